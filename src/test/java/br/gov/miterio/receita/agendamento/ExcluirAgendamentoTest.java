/*
 * Tests deleting appointments from the dashboard's swipe list and the rule behind it. The first
 * books two appointments, marks the second cancelled on the server and expects it at list position
 * 1; deleting it asks for confirmation, runs in the background and removes the row only once the
 * result reaches the main thread, while deleting the still-booked one is refused with a message.
 * The second checks podeExcluirAtendimento for situations 1 to 10, where only 2 to 5 are allowed.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: deleting an appointment from the list by swiping it. */
@RunWith(RobolectricTestRunner.class)
public class ExcluirAgendamentoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void excluiOCanceladoAposConfirmarEAvisaNoAgendado() {
        // Services 101 and 201 give two distinct appointments for the same CPF.
        Agendamento agendado = Fluxo.agendar(servidor, "12345678909", 101, false);
        Agendamento cancelado = Fluxo.agendar(servidor, "12345678909", 201, false);
        // Only the server learns of the cancellation; the dashboard's load on opening is what
        // brings it into the list.
        servidor.backend.setSituacao(cancelado.siglaSenha, cancelado.numeroSenha, Agendamento.SITUACAO_CANCELADO, null);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();
        SwipeMenuListView lista = dashboard.findViewById(R.id.listview_agendamentos);
        assertEquals(Agendamento.SITUACAO_CANCELADO, ((Agendamento) lista.getAdapter().getItem(1)).situacao);

        excluir(lista, 1);
        assertEquals(dashboard.getString(R.string.alertDialogHistoricoMessage), Driver.mensagemDialogo());
        // The button is clicked and the looper idled once, instead of Driver.responderDialogo, so
        // the background work can be observed before its result is run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The deletion is done in the background; the list shown keeps its rows until the result
        // reaches the main thread.
        Driver.esperarSegundoPlano();
        assertTrue("lista esvaziada fora da thread principal", lista.getAdapter().getCount() > 0);
        Driver.esperarTarefas();
        // After the main looper runs the result, the cancelled row is gone from storage and from
        // the list, leaving one row.
        assertNull(Agendamento.obterAgendamento(cancelado._id));
        assertEquals(1, lista.getAdapter().getCount());

        // The booked appointment is now at position 0; deleting it shows the not-allowed message
        // and leaves its stored row intact.
        excluir(lista, 0);
        assertEquals(dashboard.getString(R.string.mensagem_excluir_agendamento_nao_permitido), Driver.mensagemDialogo());
        assertEquals(agendado.siglaSenha, Agendamento.obterAgendamento(agendado._id).siglaSenha);
    }

    @Test
    public void soSituacoesDeDoisACincoPodemSerExcluidas() {
        Agendamento agendamento = new Agendamento();
        // Situation 1 and situations 6 to 10 must return false; for example 2 returns true and 6
        // false.
        for (int situacao = 1; situacao <= 10; situacao++) {
            agendamento.situacao = situacao;
            assertEquals("situação " + situacao, situacao >= 2 && situacao <= 5, agendamento.podeExcluirAtendimento());
        }
    }

    /** Swipes the row open and taps its delete item. */
    private static void excluir(SwipeMenuListView lista, int posicao) {
        // Measuring and laying out at 1080 by 1920 gives the list child rows and gives the swipe
        // menu room to open.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        lista.smoothOpenMenu(posicao);
        // getChildAt counts visible children, so the adapter position is shifted by the first
        // visible one; with the first visible at 0, position 1 is child 1.
        View linha = lista.getChildAt(posicao - lista.getFirstVisiblePosition());
        // The menu's first item, tagged swipe_menu_item_0, is the delete action this helper taps.
        linha.findViewWithTag("swipe_menu_item_0").performClick();
        // The wait lets the dialog or deletion the tap starts appear before the caller checks it.
        Driver.esperarTarefas();
    }
}
