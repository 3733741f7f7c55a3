/*
 * Shows a rating screen for one appointment passed in the starting intent. If the appointment's
 * state rules out an evaluation, the three rating bars and the send button are blocked. Otherwise
 * the three star values are sent through an asynchronous task. onCreate binds the views, reads the
 * appointment, checks availability and pre-fills earlier ratings before wiring the button. The
 * task's onPostExecute routes either to tratarExcecao, which maps exception types to dialog
 * messages, or to mensagemSucesso, which finishes with RESULT_OK; the agendamento field is the
 * state shared by the check and the task.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.task.AvaliarAtendimentoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CategoriasNaoAvaliadasException;
import br.gov.miterio.receita.rfb.exception.EmailInvalidoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.Utils;
import br.gov.miterio.receita.rfb.util.WidgetUtil;

public class AvaliacaoActivity extends AppCompatActivity {

    private RelativeLayout layoutRating;
    private RatingBar ratingAvaliacaoAtendimento;
    private RatingBar ratingOrientacoesRecebidas;
    private RatingBar ratingNotaAtendimento;
    private Button btnAvaliar;

    public Toolbar toolBar;

    /**
     * Filled from the starting intent in onCreate; the availability check, the pre-fill and the
     * rating task all read it.
     */
    public Agendamento agendamento;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the application's locale manager, so every getString call
        // in this screen resolves in the locale it sets.
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avaliacao);

        initToolBar();
        this.layoutRating = findViewById(R.id.layout_rating);
        this.ratingAvaliacaoAtendimento = findViewById(R.id.rating_avaliacao_atendimento);
        this.ratingOrientacoesRecebidas = findViewById(R.id.rating_avaliacao_orientacoes);
        this.ratingNotaAtendimento = findViewById(R.id.rating_avaliacao_nota);
        this.btnAvaliar = findViewById(R.id.button_avaliar);

        // The serialized appointment arrives under "agendamento", and its _id is then overwritten
        // with the separate "id_agendamento" int extra; getInt yields 0 when that key is absent.
        if (getIntent().getExtras() != null) {
            this.agendamento = (Agendamento) getIntent().getSerializableExtra("agendamento");
            this.agendamento._id = getIntent().getExtras().getInt("id_agendamento");
        }

        // Runs before the pre-fill, so an appointment that was already evaluated gets the blocking
        // dialog and still shows its stored ratings in the disabled bars.
        verificarDisponibilidadeAvaliacao();
        // A non-null dataAvaliacao marks a stored evaluation, whose three values are copied into
        // the bars.
        if (this.agendamento.dataAvaliacao != null){
            this.ratingAvaliacaoAtendimento.setRating(this.agendamento.ratingAvaliacaoAtendimento);
            this.ratingOrientacoesRecebidas.setRating(this.agendamento.ratingOrientacoesRecebidas);
            this.ratingNotaAtendimento.setRating(this.agendamento.ratingNotaAtendimento);
        }

        // Wired unconditionally; when the availability check blocked the screen, the button is
        // already disabled, so no click reaches avaliar.
        btnAvaliar.setOnClickListener(view -> avaliar());

        Analytics.setScreenHint(this, "Iniciou avaliação");
    }

    /**
     * The back arrow calls onBackPressed, which leaves without setting a result, unlike the
     * success dialog.
     */
    protected void initToolBar() {
        this.toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(this.toolBar);
        this.toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        this.toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void avaliar() {
        AvaliarAtendimentoTask task = new AvaliarAtendimentoTask(this, false) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The exception field is filled by the task during its work and is checked first,
                // so a failure shows the mapped dialog without consulting result; a false result
                // with no exception shows nothing.
                if (exception != null) { // se houver excessao
                    AvaliacaoActivity.this.tratarExcecao(exception);
                } else {
                    if (result) {
                        setAnalytics();
                        AvaliacaoActivity.this.mensagemSucesso();
                    }
                }
            }

            // Sends the three ratings as strings, so a bar showing four stars is recorded as
            // "4.0".
            private void setAnalytics() {
                Analytics analytics = new Analytics(this.activity);
                analytics.setPergunta1(String.valueOf(AvaliacaoActivity.this.ratingAvaliacaoAtendimento.getRating()));
                analytics.setPergunta2(String.valueOf(AvaliacaoActivity.this.ratingOrientacoesRecebidas.getRating()));
                analytics.setPergunta3(String.valueOf(AvaliacaoActivity.this.ratingNotaAtendimento.getRating()));
                analytics.setScreenHint("Enviou avaliação");
            }
        };

        // The ratings are read from the bars at click time; later changes to the bars do not
        // affect a task already started.
        task.setAgendamento(this.agendamento);
        task.setRatingAvaliacaoAtendimento(this.ratingAvaliacaoAtendimento.getRating());
        task.setRatingOrientacoesRecebidas(this.ratingOrientacoesRecebidas.getRating());
        task.setRatingNotaAtendimento(this.ratingNotaAtendimento.getRating());
        task.execute();
    }

    /**
     * The activity closes only when the user taps the positive button, reporting RESULT_OK to the
     * caller.
     */
    private void mensagemSucesso() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AvaliacaoActivity.this);
        builder.setTitle(getString(R.string.alertDialogObrigadoTitle));
        builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, id) -> {
            setResult(AppCompatActivity.RESULT_OK);
            finish();
        });

        builder.setMessage(getString(R.string.alertDialogAvaliacaoMessage));
        builder.create().show();
    }

    /**
     * The first matching type picks the message. ErroGenericoServidorException shows the
     * exception's own text, and any unmatched type falls back to Erro99, the same text used for
     * AmbienteIndisponivelException. The positive button has no listener, so it only dismisses the
     * dialog and the screen stays open for another try.
     */
    public void tratarExcecao(Exception exception) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alertDialogTitle));
        builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

        if (exception instanceof AmbienteIndisponivelException) {
            builder.setMessage(getString(R.string.Erro99));

        } else if (exception instanceof NenhumRegistroEncontradoException) {
            builder.setMessage(getString(R.string.Erro03));

        } else if (exception instanceof ParametrosInformadosNaoInformadosException) {
            builder.setMessage(getString(R.string.Erro01));

        } else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
            builder.setMessage(getString(R.string.Erro02));

        } else if (exception instanceof NoNetworkException) {
            builder.setMessage(getString(R.string.erroSemConexao));

        } else if (exception instanceof TimeoutException) {
            builder.setMessage(getString(R.string.erroTimeout));

        } else if (exception instanceof ErroGenericoServidorException) {
            builder.setMessage(exception.getMessage());

        } else if (exception instanceof EmailInvalidoException) {
            builder.setMessage(getString(R.string.mensagem_email_invalido));

        } else if (exception instanceof CategoriasNaoAvaliadasException) {
            builder.setMessage(getString(R.string.mensagem_categoria_nao_avaliada));

        } else {
            builder.setMessage(getString(R.string.Erro99));
        }

        builder.create().show();
    }

    /**
     * The first matching state picks the message, so an appointment that is both cancelled and
     * past its deadline shows the cancellation text. The screen stays enabled only when none of
     * the seven checks matches.
     */
    private void verificarDisponibilidadeAvaliacao() {
        String mensagem = null;
        if (this.agendamento.estaAgendado()) {
            mensagem = getString(R.string.mensagem_avaliacao_indisponivel);
        } else if (this.agendamento.estaNaoCompareceu()) {
            mensagem = getString(R.string.mensagem_avaliacao_nao_compareceu);
        } else if (this.agendamento.jaAvaliouAtendimento()) {
            mensagem = getString(R.string.mensagem_avaliacao_realizada);
        } else if (this.agendamento.estaCancelado()) {
            mensagem = getString(R.string.mensagem_avaliacao_atendimento_cancelado);
        } else if (this.agendamento.estaExcluido()) {
            mensagem = getString(R.string.mensagem_avaliacao_atendimento_excluido);
        } else if (this.agendamento.foiAtendimentoParcial()) {
            mensagem = getString(R.string.mensagem_avaliacao_atendimento_parcial);
        } else if (this.agendamento.esgotouPrazoAvaliacao()) {
            mensagem = getString(R.string.mensagem_avaliacao_perdeu_prazo);
        }
        if (mensagem != null) {
            this.bloquearAvaliacao();
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this, mensagem);
        }
    }

    /**
     * Disables the views inside the rating layout through WidgetUtil and disables the send button
     * explicitly.
     */
    private void bloquearAvaliacao() {
        WidgetUtil.disabledViews(this.layoutRating);
        this.btnAvaliar.setEnabled(false);
    }
}
