/*
 * Lets the user pick a service unit for a new appointment, using state shared through the host
 * NovoAgendamentoActivity: taxpayer data, the chosen service, the last device location and the
 * current unit list. It shows the taxpayer and service, then lists units from the activity's
 * existing result, from a point returned by LocalizacaoActivity, or from a state chosen in a
 * bottom sheet. Tapping a unit may first ask about Libras, then runs ValidarServicoTask and
 * ObterDataVagaTask in turn. Each task stores its result on the activity before the screen
 * refreshes or moves on to the date and time fragment.
 */
package br.gov.miterio.receita.agendamento.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.model.resultado.ObterDataVaga;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.agendamento.model.resultado.ValidarServico;
import br.gov.miterio.receita.agendamento.ui.activity.LocalizacaoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.adapter.UAAdapter;
import br.gov.miterio.receita.agendamento.ui.adapter.UFAdapter;
import br.gov.miterio.receita.agendamento.ui.task.ObterDataVagaTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterUAServicoTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterUATask;
import br.gov.miterio.receita.agendamento.ui.task.ValidarServicoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelecionaUAFragment extends Fragment {

    private NovoAgendamentoActivity activity;
    /**
     * The 27 state codes shown in the bottom sheet; tapping one fills ufSelecionada and searches
     * units for that state.
     */
    private final String[] estados = {"AC",
                                      "AL",
                                      "AP",
                                      "AM",
                                      "BA",
                                      "CE",
                                      "DF",
                                      "ES",
                                      "GO",
                                      "MA",
                                      "MT",
                                      "MS",
                                      "MG",
                                      "PR",
                                      "PB",
                                      "PA",
                                      "PE",
                                      "PI",
                                      "RJ",
                                      "RN",
                                      "RS",
                                      "RO",
                                      "RR",
                                      "SC",
                                      "SE",
                                      "SP",
                                      "TO"};
    private TextView tvNI;
    private TextView tvNome;
    private TextView tvServico;
    private TextView tvUnidades;
    private ListView listaUnidades;
    private Button buttonAlterarLocalizacao;
    private Button buttonListarUnidades;
    private View mViewBg;
    /**
     * Rebuilt by setAdapterListaUnidades on every refresh, so the positions read in
     * selecionouUnidade always index the list currently on screen.
     */
    private UAAdapter adapter;
    /**
     * Set by the bottom sheet before obterUATask runs; that task sends it as a parameter and also
     * shows it in the result label.
     */
    private String ufSelecionada;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException under any other host; the whole fragment reads
        // and writes public fields of that activity.
        this.activity = (NovoAgendamentoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as ufSelecionada and adapter across
        // configuration changes, while the view fields are bound again in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seleciona_ua, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            tvNI = getView().findViewById(R.id.tv_cabecalho_ni);
            tvNome = getView().findViewById(R.id.tv_cabecalho_nome);
            tvServico = getView().findViewById(R.id.textview_servico);
            tvUnidades = getView().findViewById(R.id.textview_unidades);
            listaUnidades = getView().findViewById(R.id.listview_unidades);
            buttonAlterarLocalizacao = getView().findViewById(R.id.button_alterar_localizacao);
            buttonListarUnidades = getView().findViewById(R.id.button_listar_unidades);
        }

        // Order matters: the views must be bound before validaLocalizacao fills them, and
        // setBottomSheet must set activity.behavior before either button can use it.
        setCabecalho();

        setServico();

        validaLocalizacao();

        setBottomSheet();

        // The position indexes the adapter's sorted copy, not activity.objObterUA.uas.
        listaUnidades.setOnItemClickListener((parent, itemView, position, id) -> selecionouUnidade(position));

        buttonAlterarLocalizacao.setOnClickListener(v -> alterarLocalizacao());
        buttonListarUnidades.setOnClickListener(v -> alterarUnidade());
    }

    private void alterarUnidade() {
        Analytics.setScreenHint(activity, "Listou unidades");
        // Expanding fires onSlide in the callback from setBottomSheet, which makes the sheet and
        // its background visible.
        activity.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void selecionouUnidade(int position) {
        // Stored first because setAnalytics, both dialog buttons and the task setup all read
        // activity.uaSelecionada.
        activity.uaSelecionada = adapter.getItem(position);

        setAnalytics();

        // Only a value of exactly 1 opens the question; any other value continues with usarLibras
        // false. Closing the dialog without a button starts no task.
        if (activity.uaSelecionada.libras == 1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(activity.getString(R.string.alertDialogTitle));
            alert.setPositiveButton(activity.getString(R.string.alertDialogSimButton), (dialog, which) -> {
                validarServico(true);
            });
            alert.setNegativeButton(activity.getString(R.string.alertDialogNaoButton), (dialog, which) -> {
                validarServico(false);
            });
            alert.setMessage(activity.getString(R.string.alertDialogLibrasMessage));
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            validarServico(false);
        }
    }

    private void validarServico(boolean usarLibras) {
        // Stored on the activity before the task starts; this fragment doesn't read it again.
        activity.usarLibras = usarLibras;
        validarServicoTask();
    }

    private void setAnalytics() {
        Analytics analytics = new Analytics(activity);
        analytics.setUnidade(activity.uaSelecionada.nomeCAC);
        analytics.setCodUnidade(String.valueOf(activity.uaSelecionada.numeroCAC));
        analytics.setScreenHint("Selecionou unidade");
    }

    private void alterarLocalizacao() {
        Analytics.setScreenHint(activity, "Alterou localiza\u00e7\u00e3o");
        // The reply arrives in onActivityResult, which doesn't check the request code.
        startActivityForResult(new Intent(activity, LocalizacaoActivity.class), Constantes.REQUEST_CODE_ALTERAR_LOCALIZACAO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Extras missing from the reply default to 0, so a result with no coordinates searches
        // from latitude 0, longitude 0.
        if (resultCode == Activity.RESULT_OK && data != null) {
            obterUAServicoTask(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        }
    }

    private void validarServicoTask() {
        // This override doesn't call super, so the task's progress dialog stays open after
        // validation. It is dismissed here on error, or handed to obterDataVagaTask, which
        // dismisses it.
        ValidarServicoTask validarServicoTask = new ValidarServicoTask(activity, false) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ValidarServico objValidarServico) {
                if (exception != null) {
                    // On a "Vagas esgotadas" failure the selected service is added to the
                    // activity's pending-demand list before the error is handled. Each such
                    // failure adds it again.
                    if (exception.getMessage() != null && exception.getMessage().contains("Vagas esgotadas"))
                        context.listaDemandaReprimida.add(context.servicoSelecionado);

                    context.tratarExcecao(exception);
                    getDialog().dismiss();
                } else {
                    context.objValidarServico = objValidarServico;

                    if (objValidarServico != null) {
                        obterDataVagaTask(objValidarServico.idPerfil, getDialog());
                    }
                }
            }
        };

        // All inputs come from the activity. Unlike setCabecalho, these lines need objCadastralNI
        // to be non-null.
        validarServicoTask.setCodigoUA(activity.uaSelecionada.numeroCAC);
        validarServicoTask.setCodigoServico(activity.servicoSelecionado.codigoServico);
        validarServicoTask.setCpfRepresentante(activity.objCadastralNI.cpfRepresentante);
        validarServicoTask.setNiContribuinte(activity.objCadastralNI.niContribuinte);
        validarServicoTask.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);
        validarServicoTask.execute();
    }

    /**
     * The dialog comes from the validation task and is closed first, so it closes on success and
     * on failure alike.
     */
    private void obterDataVagaTask(Integer idPerfil, ProgressDialog dialog) {
        ObterDataVagaTask obterDataVagaTask = new ObterDataVagaTask(activity) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterDataVaga objObterDataVaga) {
                super.onPostExecute(objObterDataVaga);

                dialog.dismiss();

                if (exception != null) {
                    context.tratarExcecao(exception);
                } else {
                    context.objObterDataVaga = objObterDataVaga;
                    // The switch happens only after the date result is stored, since the next
                    // fragment works from the activity's state.
                    context.setFragment(context.FRAGMENT_SELECIONA_DATA_HORA);
                }
            }
        };

        obterDataVagaTask.setNumeroCAC(activity.uaSelecionada.numeroCAC);
        obterDataVagaTask.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);
        obterDataVagaTask.setPerfil(idPerfil);
        obterDataVagaTask.execute();
    }

    private void obterUAServicoTask(double latitude, double longitude) {
        ObterUAServicoTask obterUAServicoTask = new ObterUAServicoTask(activity, false) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterUA objObterUA) {
                super.onPostExecute(objObterUA);

                // A no-records exception counts as an empty result rather than an error. For
                // example, with a device location and a null result, validaLocalizacao shows the
                // no-records label and hides the list.
                if (exception != null && !(exception instanceof NenhumRegistroEncontradoException)) {
                    context.tratarExcecao(exception);
                } else {
                    context.objObterUA = objObterUA;

                    validaLocalizacao();
                }
            }
        };

        obterUAServicoTask.setLatitude(latitude);
        obterUAServicoTask.setLongitude(longitude);
        obterUAServicoTask.setServico(activity.servicoSelecionado);
        // The last device location is sent along with the chosen point.
        obterUAServicoTask.setLastLocation(activity.lastLocation);
        obterUAServicoTask.setNiContribuinte(activity.objCadastralNI.niContribuinte);
        obterUAServicoTask.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);

        obterUAServicoTask.execute();
    }

    /**
     * Three states: no device location and no units (none searched), location but no units, or
     * units to list, also those searched from a chosen point. The list is hidden in the first two.
     */
    private void validaLocalizacao() {
        if (activity.lastLocation == null && activity.objObterUA == null) {
            tvUnidades.setText(getString(R.string.label_unidades_atendimento_sem_localizacao));

            listaUnidades.setVisibility(View.INVISIBLE);
        } else if (activity.objObterUA == null) {
            tvUnidades.setText(getString(R.string.label_unidades_atendimento_nenhum_registro));

            listaUnidades.setVisibility(View.INVISIBLE);
        } else {
            tvUnidades.setText(getString(R.string.label_unidades_atendimento_servico_selecionado));

            listaUnidades.setVisibility(View.VISIBLE);

            // A new adapter is built here so that click positions match the refreshed list.
            setAdapterListaUnidades();
        }
    }

    /**
     * Null or missing units give an empty list. Otherwise the copy is ordered by the element
     * type's own compareTo, which needs every element to be Comparable, and
     * activity.objObterUA.uas keeps its original order.
     */
    private void setAdapterListaUnidades() {
        List uas;

        if (activity.objObterUA == null || activity.objObterUA.uas == null) {
            uas = Collections.emptyList();
        } else {
            uas = new ArrayList<>(activity.objObterUA.uas);
            Collections.sort(uas); // Ordena uma cópia da lista de unidades
        }

        adapter = new UAAdapter(activity, uas);
        listaUnidades.setAdapter(adapter);
    }

    private void setBottomSheet() {
        // Tapping the dimmed background behind the sheet collapses it.
        mViewBg = activity.findViewById(R.id.bg);
        mViewBg.setOnClickListener(v -> activity.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        activity.bottomSheet = activity.findViewById(R.id.bottom_sheet);
        activity.behavior = BottomSheetBehavior.from(activity.bottomSheet);
        activity.behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsing hides both the background and the sheet, and any slide shows them
                // again. The background's alpha follows slideOffset, so a sheet halfway open gives
                // alpha 0.5.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mViewBg.setVisibility(View.GONE);
                    bottomSheet.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                mViewBg.setVisibility(View.VISIBLE);
                mViewBg.setAlpha(slideOffset);
                bottomSheet.setVisibility(View.VISIBLE);
            }
        });

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The sheet collapses first, then the UF is recorded before obterUATask, which reads
        // ufSelecionada.
        recyclerView.setAdapter(new UFAdapter(Arrays.asList(estados), uf -> {
            activity.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            ufSelecionada = uf;
            obterUATask();
        }));
    }

    private void setCabecalho() {
        // With no taxpayer data the header keeps its layout defaults.
        if (activity.objCadastralNI != null) {
            String ni;

            // PESSOA_FISICA is formatted as a CPF and every other type as a CNPJ.
            if (activity.objCadastralNI.tipoContribuinte == TipoContribuinte.PESSOA_FISICA) {
                ni = CPF.formatar(activity.objCadastralNI.niContribuinte);
            } else {
                ni = CNPJ.formatar(activity.objCadastralNI.niContribuinte);
            }

            tvNI.setText(ni);
            tvNome.setText(activity.objCadastralNI.nomeContribuinte);
        }
    }

    /**
     * The label, a space, then the service's toString, parsed as HTML so markup in it is rendered.
     * With no service, only the label is shown.
     */
    private void setServico() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.label_servico));
        sb.append(" ");

        if (activity.servicoSelecionado != null) {
            sb.append(activity.servicoSelecionado.toString());
        }

        tvServico.setText(Html.fromHtml(sb.toString()));
    }

    private void obterUATask() {
        ObterUATask obterUATask = new ObterUATask(activity, false) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterUA objObterUA) {
                super.onPostExecute(objObterUA);

                // Unlike the location search, this result is stored without checking for an
                // exception; a null result shows the no-records label and hides the list.
                context.objObterUA = objObterUA;

                if (context.objObterUA == null) {
                    tvUnidades.setText(getString(R.string.label_unidades_atendimento_nenhum_registro));

                    listaUnidades.setVisibility(View.INVISIBLE);
                } else {
                    // For example, after choosing SP the label reads the state label, a space,
                    // then "SP".
                    tvUnidades.setText(getString(R.string.label_unidades_atendimento_uf) + " " + ufSelecionada);

                    listaUnidades.setVisibility(View.VISIBLE);

                    setAdapterListaUnidades();
                }
            }
        };

        // The device location is sent too, so the service can use it alongside the chosen state.
        obterUATask.setUf(ufSelecionada);
        obterUATask.setLastLocation(activity.lastLocation);
        obterUATask.setNiContribuinte(activity.objCadastralNI.niContribuinte);
        obterUATask.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);

        obterUATask.execute();
    }
}
