/*
 * Tests the rating screen against the backend held by the Servidor rule. An appointment is booked
 * through Fluxo, its situation is changed on the backend and refreshed, and then AvaliacaoActivity
 * opens with it, the three rating bars are set and the rating is submitted. The cases are the
 * thanks dialog and the stored result, the refusal for a merely booked appointment, the warning
 * when one category has no stars, and the seven-day deadline.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.activity.AvaliacaoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Job 16: rating an appointment that was attended. */
@RunWith(RobolectricTestRunner.class)
public class AvaliacaoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void atendimentoConcluidoEAvaliadoEAgradece() {
        Agendamento ag = concluido();
        AvaliacaoActivity tela = abrir(ag);
        avaliar(tela, 5, 4, 3);

        assertEquals(tela.getString(R.string.alertDialogAvaliacaoMessage), Driver.mensagemDialogo());
        Driver.responderDialogo(AlertDialog.BUTTON_POSITIVE);
        // Only after the dialog's positive button does the screen end with RESULT_OK. The stored
        // record then holds the rated situation, the orientacoes value of 4 and a rating date.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Agendamento avaliado = Agendamento.obterAgendamento(ag._id);
        assertEquals(Agendamento.SITUACAO_CONCLUIDO_COM_AVALIACAO, avaliado.situacao);
        assertEquals(4f, avaliado.ratingOrientacoesRecebidas, 0);
        assertNotNull(avaliado.dataAvaliacao);
    }

    @Test
    public void agendadoNaoPodeSerAvaliado() {
        // A booked but unattended appointment: the screen warns at once and leaves the rate button
        // disabled.
        AvaliacaoActivity tela = abrir(Fluxo.agendar(servidor, "12345678909", 101, false));
        assertEquals(tela.getString(R.string.mensagem_avaliacao_indisponivel), Driver.mensagemDialogo());
        assertFalse(tela.findViewById(R.id.button_avaliar).isEnabled());
    }

    @Test
    public void categoriaSemNotaEAvisada() {
        AvaliacaoActivity tela = abrir(concluido());
        // Zero stars on orientacoes counts as unrated. The button stays enabled so the user can
        // fix it and submit again.
        avaliar(tela, 5, 0, 3);
        assertEquals(tela.getString(R.string.mensagem_categoria_nao_avaliada), Driver.mensagemDialogo());
        assertTrue(tela.findViewById(R.id.button_avaliar).isEnabled());
    }

    @Test
    public void prazoDeAvaliacaoAcabaSeteDiasAposOAtendimento() {
        // Runs on a plain object without the server. Concluded without a rating: 8 days ago is
        // past the deadline and 6 days ago is not. Once rated, even 8 days ago is never past.
        Agendamento ag = new Agendamento();
        ag.situacao = Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO;
        ag.dataVaga = diasAtras(8);
        assertTrue(ag.esgotouPrazoAvaliacao());
        ag.dataVaga = diasAtras(6);
        assertFalse(ag.esgotouPrazoAvaliacao());
        ag.dataVaga = diasAtras(8);
        ag.situacao = Agendamento.SITUACAO_CONCLUIDO_COM_AVALIACAO;
        assertFalse(ag.esgotouPrazoAvaliacao());
    }

    /** Booked through the app, then attended: the back office concludes it and the app refreshes it. */
    private Agendamento concluido() {
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        // The back office marks the appointment attended. obterSituacaoAgendamento then pulls that
        // situation into the local record, which is what AvaliacaoActivity reads.
        servidor.backend.setSituacao(ag.siglaSenha, ag.numeroSenha, Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, null);
        Agendamento.obterSituacaoAgendamento(ag);
        return ag;
    }

    private static AvaliacaoActivity abrir(Agendamento ag) {
        Intent intent = new Intent().putExtra("agendamento", ag).putExtra("id_agendamento", ag._id);
        AvaliacaoActivity tela = Robolectric.buildActivity(AvaliacaoActivity.class, intent).setup().get();
        // Lets the tasks started while the screen opens finish before the test inspects it.
        Driver.esperarTarefas();
        return tela;
    }

    private static void avaliar(AvaliacaoActivity tela, int atendimento, int orientacoes, int nota) {
        ((RatingBar) tela.findViewById(R.id.rating_avaliacao_atendimento)).setRating(atendimento);
        ((RatingBar) tela.findViewById(R.id.rating_avaliacao_orientacoes)).setRating(orientacoes);
        ((RatingBar) tela.findViewById(R.id.rating_avaliacao_nota)).setRating(nota);
        tela.findViewById(R.id.button_avaliar).performClick();
        Driver.esperarTarefas();
    }

    private static String diasAtras(int dias) {
        // Same dd/MM/yyyy text as dataVaga. Using the default time zone, 8 days means 8 times 24
        // hours before now.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(dias)));
    }
}
