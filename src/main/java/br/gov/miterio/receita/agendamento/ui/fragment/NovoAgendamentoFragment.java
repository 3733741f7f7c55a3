/*
 * Drives the form that starts a new appointment request, then runs the remote calls that follow
 * it. The form takes a taxpayer number (11 characters for a CPF, 14 for a CNPJ), an optional
 * representative CPF and a contact phone. Once the form validates, background tasks run in a
 * chain: obtain a token, look up the number's registration status, then fetch the list of
 * services. When all of them succeed, the host activity switches to the service-selection
 * fragment. Results go back to the host activity through its fields objCadastralNI, telefone and
 * objObterServico. If the lookup asks for a captcha, CaptchaActivity is started, and its result
 * feeds back into the lookup.
 */
package br.gov.miterio.receita.agendamento.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.exception.ExibirCaptchaException;
import br.gov.miterio.receita.agendamento.model.Captcha;
import br.gov.miterio.receita.agendamento.model.SituacaoCadastralNI;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.model.resultado.ObterServico;
import br.gov.miterio.receita.agendamento.ui.activity.CaptchaActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.task.ConsultaSituacaoNITask;
import br.gov.miterio.receita.agendamento.ui.task.ObterListaServicosTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterTokenTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.util.Mask;
import br.gov.miterio.receita.rfb.util.Validador;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Objects;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

/**
 * The host must be a NovoAgendamentoActivity, because onAttach casts to it and every task callback
 * reaches the shared state through it.
 */
public class NovoAgendamentoFragment extends Fragment {

    private TextInputLayout layoutNiContribuinte;
    private TextInputEditText niContribuinte;
    private TextInputLayout layoutCpfRepresentante;
    private TextInputEditText cpfRepresentante;
    private TextInputLayout layoutTelefoneContato;
    private TextInputEditText telefoneContato;
    private LinearLayout layoutPerguntaProprioAtendimento;
    private RadioGroup rgPergunta;
    private RadioButton rbSim;
    private RadioButton rbNao;
    private Button btnProsseguir;

    /**
     * Set in onAttach and used as the context for dialogs, tasks, colours and analytics, so none
     * of those calls can run before attachment.
     */
    private NovoAgendamentoActivity activity;
    /**
     * Holds the captcha carried by the last ExibirCaptchaException, which is the one sent to
     * CaptchaActivity.
     */
    private Captcha captcha;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = (NovoAgendamentoActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields and running task
        // callbacks survive an Activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_novo_agendamento, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view references are bound here before initListeners runs, because it dereferences
        // all of them without null checks.
        if (getView() != null) {
            layoutNiContribuinte = getView().findViewById(R.id.layout_ni_contribuinte);
            niContribuinte = getView().findViewById(R.id.ni_contribuinte);
            layoutCpfRepresentante = getView().findViewById(R.id.layout_cpf_representante);
            cpfRepresentante = getView().findViewById(R.id.cpf_representante);
            layoutTelefoneContato = getView().findViewById(R.id.layout_telefone_contato);
            telefoneContato = getView().findViewById(R.id.telefone_contato);
            layoutPerguntaProprioAtendimento = getView().findViewById(R.id.layoutPerguntaProprioAtendimento);
            rgPergunta = getView().findViewById(R.id.rg_pergunta);
            rbSim = getView().findViewById(R.id.rb_sim);
            rbNao = getView().findViewById(R.id.rb_nao);
            btnProsseguir = getView().findViewById(R.id.button_prosseguir);
        }

        initListeners();
    }

    /**
     * Swaps the URLSpan for a ClickableSpan over the same start, end and flags. A tap then logs an
     * analytics hint and opens the fixed rules page, whatever URL the span held.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Analytics.setScreenHint(activity, "Acionou ver regras");
                openLink("https://www.gov.br/receitafederal/pt-br/canais_atendimento/atendimento-presencial/regras-de-agendamento");
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Opens the link in a Custom Tab coloured with the app's primary and dark primary colours,
     * showing the page title. WebviewFallback is passed as the fallback for
     * CustomTabActivityHelper.
     */
    public void openLink(String link) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.ColorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.ColorPrimaryDark));

        builder.setShowTitle(true);

        CustomTabActivityHelper.openCustomTab(activity, builder.build(), link, new WebviewFallback());
    }


    /**
     * Parses the HTML and rewrites every URLSpan through makeLinkClickable. Setting
     * LinkMovementMethod is what lets the TextView pass taps on to the spans.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());


    }

    private void initListeners() {
        // Ties the number's length to the self-service question and the representative field,
        // without looking at the characters themselves.
        niContribuinte.addTextChangedListener(new TextWatcher() {

            // Set to the old length before each change, then overwritten with the new length in
            // onTextChanged, so afterTextChanged sees the length after the edit.
            int totalSize = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                totalSize = s.length();
                layoutNiContribuinte.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                totalSize = s.length();

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Up to 11 characters, the "is this your own appointment" question is shown with
                // no answer. Longer input hides it and forces "Não", since a CNPJ always needs a
                // separate representative.
                if (totalSize <= 11) {
                    rgPergunta.clearCheck();
                    layoutPerguntaProprioAtendimento.setVisibility(View.VISIBLE);
                } else {
                    rgPergunta.check(rbNao.getId());
                    layoutPerguntaProprioAtendimento.setVisibility(View.GONE);
                }

                // Worked cases: at 11 characters both radios and the representative field are
                // enabled. At 14 the question stays hidden with "Não" checked and the field
                // enabled. At 12, or at 10, everything is disabled. Every branch clears the
                // representative field, so any edit to the number wipes it.
                if (totalSize == 11) {
                    rbSim.setEnabled(true);
                    rbNao.setEnabled(true);
                    cpfRepresentante.setText("");
                    cpfRepresentante.setEnabled(true);
                } else if (totalSize == 14) {
                    cpfRepresentante.setText("");
                    cpfRepresentante.setEnabled(true);
                } else {
                    rbSim.setEnabled(false);
                    rbNao.setEnabled(false);
                    cpfRepresentante.setText("");
                    cpfRepresentante.setEnabled(false);
                }
            }
        });

        // Each of these watchers only clears its layout's error before a change, so a stale
        // message disappears as soon as the user types.
        cpfRepresentante.addTextChangedListener(setTextWatcher(layoutCpfRepresentante));
        telefoneContato.addTextChangedListener(setTextWatcher(layoutTelefoneContato));

        // Answering "Sim" means the taxpayer is the representative, so the number is copied into
        // the representative field and the field is locked.
        rbSim.setOnClickListener(view -> {
            cpfRepresentante.setText(niContribuinte.getText());
            cpfRepresentante.setEnabled(false);
            layoutCpfRepresentante.setError(null);
            rbNao.setError(null);
        });

        // Answering "Não" empties and unlocks the field so a different CPF can be typed. Both
        // handlers clear the missing-answer error that validarNiContribuinte puts on rbNao.
        rbNao.setOnClickListener(view -> {
            cpfRepresentante.setText("");
            cpfRepresentante.setEnabled(true);
            layoutCpfRepresentante.setError(null);
            rbNao.setError(null);
        });

        // Added after the error-clearing watcher, so each edit first clears the error and then the
        // text is reformatted into the phone mask.
        telefoneContato.addTextChangedListener(Mask.insert("(##) #####-####", telefoneContato));

        btnProsseguir.setOnClickListener(view -> validarFormulario());
    }

    /**
     * Despite its name, builds a new watcher for the given layout rather than setting anything. It
     * clears that layout's error before each change.
     */
    private TextWatcher setTextWatcher(TextInputLayout textInputLayout) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textInputLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }


    /**
     * Returns true only when the number, and any representative it needs, is valid. Each failure
     * puts an error on the field and moves focus there.
     */
    private boolean validarNiContribuinte() {
        String numeroInscricao = Objects.requireNonNull(niContribuinte.getText()).toString();
        if (numeroInscricao.isEmpty()) {
            setError(layoutNiContribuinte, niContribuinte, R.string.mensagem_ni_contribuinte_vazio);
            return false;
        }

        // For a CPF, three cases: with "Sim" checked it passes with no representative check; with
        // "Não" the representative CPF decides the result; with no answer the error goes on rbNao.
        if (numeroInscricao.length() == 11) {
            if (!Validador.isCPFValido(numeroInscricao)) {
                setError(layoutNiContribuinte, niContribuinte, R.string.mensagem_ni_contribuinte_invalido);
                return false;
            }
            if (rbNao.isChecked()) {
                return validarCpfRepresentante();
            } else if (!rbSim.isChecked() && !rbNao.isChecked()) {
                rbNao.setError(getString(R.string.mensagem_atendimento_proprio_vazio));
                rbNao.requestFocus();
                return false;
            }
        } else if (numeroInscricao.length() == 14) {
            if (!Validador.isCNPJValido(numeroInscricao)) {
                setError(layoutNiContribuinte, niContribuinte, R.string.mensagem_ni_contribuinte_invalido);
                return false;
            }

            return validarCpfRepresentante();
        } else {
            setError(layoutNiContribuinte, niContribuinte, R.string.mensagem_ni_contribuinte_invalido);
            return false;
        }

        return true;
    }

    /**
     * Rejects an empty field with its own message before running the CPF check.
     */
    private boolean validarCpfRepresentante() {
        String cpf = Objects.requireNonNull(cpfRepresentante.getText()).toString();
        if (cpf.isEmpty()) {
            setError(layoutCpfRepresentante, cpfRepresentante, R.string.mensagem_cpf_representante_vazio);
            return false;
        }

        if (!Validador.isCPFValido(cpf)) {
            setError(layoutCpfRepresentante, cpfRepresentante, R.string.mensagem_cpf_representante_invalido);
            return false;
        }

        return true;
    }

    /**
     * The empty check runs on the unmasked text, so a field holding only mask characters counts as
     * empty. The validity check then gets the masked text.
     */
    private boolean validarTelefoneContato() {
        if (Mask.unmask(Objects.requireNonNull(telefoneContato.getText()).toString()).isEmpty()) {
            setError(layoutTelefoneContato, telefoneContato, R.string.mensagem_telefone_contato_vazio);
            return false;
        }

        if (!Validador.isCelularValido(telefoneContato.getText().toString())) {
            setError(layoutTelefoneContato, telefoneContato, R.string.mensagem_telefone_contato_invalido);
            return false;
        }

        return true;
    }

    private void setError(TextInputLayout textInputLayout, TextInputEditText textInputEditText, int resourceText) {
        textInputLayout.setError(getString(resourceText));
        textInputEditText.requestFocus();
    }

    /**
     * Validation stops at the first failing field, so only one error is shown at a time, and no
     * network call starts unless both the number and the phone pass.
     */
    private void validarFormulario() {
        if (!validarNiContribuinte()) return;
        if (!validarTelefoneContato()) return;

        ObterTokenTask obterTokenTask = new ObterTokenTask(activity, false) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;
            long inicio, fim;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // fim is reset here, so the branch in onPostExecute always measures the elapsed
                // time.
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception != null) {
                    getDialog().dismiss();
                    context.tratarExcecao(exception);
                } else {
                    // Garante que o diálogo fique visível por pelo menos 2 segundos
                    long tempo = 2000;
                    // Keeps the token dialog visible for at least 2000 ms before the lookup
                    // starts. For example, a token returned after 500 ms waits 1500 more, and one
                    // taking 2500 ms continues at once. The same dialog is passed along so the
                    // chain reuses it.
                    if (fim == 0) {
                        fim = Calendar.getInstance().getTimeInMillis();
                        tempo = fim - inicio;
                        if (tempo < 2000) {
                            tempo = 2000 - tempo;
                        } else {
                            tempo = 0;
                        }
                    }
                    new Handler().postDelayed(() -> consultaSituacaoTask(getDialog()), tempo);
                }
            }
        };

        obterTokenTask.execute();
    }

    /**
     * The first attempt carries no captcha token or answer.
     */
    public void consultaSituacaoTask(final ProgressDialog progressDialog) {
        consultaSituacaoTask(null, null, progressDialog);
    }

    /**
     * Runs the registration lookup. Its callback decides between captcha, error handling or moving
     * on to the service list. The second constructor argument is true only when a dialog is handed
     * in.
     */
    public void consultaSituacaoTask(String token, String resposta, final ProgressDialog progressDialog) {
        String ni = Objects.requireNonNull(niContribuinte.getText()).toString();
        String cpfRep = Objects.requireNonNull(cpfRepresentante.getText()).toString();
        int tipoContribuinte = TipoContribuinte.getTipoContribuinte(ni);

        if (tipoContribuinte == TipoContribuinte.PESSOA_FISICA) {
            Analytics.setScreenHint(activity, "Informou CPF");
        } else {
            Analytics.setScreenHint(activity, "Informou CNPJ");
        }

        ConsultaSituacaoNITask consultaSituacaoNITask = new ConsultaSituacaoNITask(activity, progressDialog != null) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(SituacaoCadastralNI objCadastralNI) {
                // On failure, closes whichever dialog is showing: the one passed in, or else the
                // task's own.
                if (exception != null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    } else if (getDialog() != null && getDialog().isShowing()) {
                        getDialog().dismiss();
                    }

                    // A captcha challenge is not treated as an error. The captcha is stored, sent
                    // to CaptchaActivity as JSON under "result", and the lookup resumes in
                    // onActivityResult.
                    if (exception instanceof ExibirCaptchaException) {
                        captcha = ((ExibirCaptchaException) exception).captcha;
                        Intent intent = new Intent(activity, CaptchaActivity.class);
                        intent.putExtra("result", new Gson().toJson(captcha));
                        startActivityForResult(intent, Constantes.REQUEST_CODE_CAPTCHA);
                    } else {
                        context.tratarExcecao(exception);
                    }

                } else {
                    // The phone is stored unmasked, so the host activity keeps digits without the
                    // "(##) #####-####" formatting.
                    context.objCadastralNI = objCadastralNI;
                    context.telefone = Mask.unmask(Objects.requireNonNull(telefoneContato.getText()).toString());

                    // Passes on the dialog already in use, so one progress dialog covers the whole
                    // chain until the service list returns.
                    obterListaServicos(progressDialog == null ? getDialog() : progressDialog);
                }
            }
        };

        consultaSituacaoNITask.setNiContribuinte(ni);

        // For a CPF answered "Sim", the taxpayer number itself is sent as the representative, not
        // the field's text.
        if (ni.length() == 11 && rbSim.isChecked()) {
            consultaSituacaoNITask.setCpfRepresentante(ni);
        } else {
            consultaSituacaoNITask.setCpfRepresentante(cpfRep);
        }

        consultaSituacaoNITask.setTipoContribuinte(tipoContribuinte);
        // Both values are null on the first attempt and carry the captcha outcome on a retry.
        consultaSituacaoNITask.setResposta(resposta);
        consultaSituacaoNITask.setToken(token);
        consultaSituacaoNITask.execute();
    }

    /**
     * Fetches the services for the contributor type worked out from the number, stores them on the
     * host activity, and then switches to the service-selection fragment.
     */
    private void obterListaServicos(ProgressDialog progressDialog) {
        String ni = Objects.requireNonNull(niContribuinte.getText()).toString();

        ObterListaServicosTask obterListaServicosTask = new ObterListaServicosTask(activity) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterServico objObterServico) {
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (exception != null) {
                    context.tratarExcecao(exception);
                } else {
                    context.objObterServico = objObterServico;
                    context.setFragment(context.FRAGMENT_SELECIONA_SERVICO);
                }
            }
        };

        obterListaServicosTask.setTipoContribuinte(TipoContribuinte.getTipoContribuinte(ni));
        obterListaServicosTask.execute();
    }

    /**
     * Downloads a new captcha when the previous one expired. Its result string is sent under the
     * same "result" key that the lookup path uses.
     */
    private void exibirCaptcha() {
        CaptchaTask captchaTask = new CaptchaTask(activity, false) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(String resultado) {
                super.onPostExecute(resultado);

                if (exception != null) {
                    context.tratarExcecao(exception);
                } else {
                    if (resultado != null) {
                        Intent intent = new Intent(context, CaptchaActivity.class);
                        intent.putExtra("result", resultado);
                        startActivityForResult(intent, Constantes.REQUEST_CODE_CAPTCHA);
                    } else {
                        // A null captcha with no exception is reported as an unavailable
                        // environment.
                        context.tratarExcecao(new AmbienteIndisponivelException());
                    }
                }
            }
        };

        captchaTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.REQUEST_CODE_CAPTCHA) {
            // O Captcha expirou e é necessário baixar um novo
            if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
                exibirCaptcha();
            } else if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the code reads data without a null check, so the captcha screen
                // must return an Intent. The retry passes no dialog, so the lookup falls back to
                // its own.
                String token = data.getStringExtra("token");
                String resposta = data.getStringExtra("resposta");
                consultaSituacaoTask(token, resposta, null);
            }
        }
    }
}
