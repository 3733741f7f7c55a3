/*
 * Checks the dashboard's appointment list against a fake server. With no appointments it shows the
 * empty notice and an idle refresh indicator. With two bookings it orders the still-active one
 * first, stores the status the server reports when the screen opens, fills each row and refreshes
 * again on a pull. Without a connection it shows an error dialog that closes the screen.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.util.FCM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the appointment list. */
@RunWith(RobolectricTestRunner.class)
public class ListaAgendamentosTest {

    @Test
    public void semAgendamentosMostraAvisoVazio() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_sem_agendamento).getVisibility());
        // The adapter exists and reports zero rows, so the empty notice replaces the list rather
        // than covering an unfilled one.
        assertEquals(0, ((ListView) dashboard.findViewById(R.id.listview_agendamentos)).getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(R.id.listview_agendamentos_swipe_refresh_layout)).isRefreshing());
    }

    /**
     * A fresh fake server for each test, which the booking helpers and pushes go through.
     */
    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void listaEmOrdemAtualizaPeloServidorAoAbrirEAoPuxar() throws Exception {
        // The two bookings differ in the last argument, and the row checks below expect the notice
        // marked libras only on the one booked with true.
        Agendamento primeiro = Fluxo.agendar(servidor, "12345678909", 101, true);
        Agendamento segundo = Fluxo.agendar(servidor, "52998224725", 201, false);
        // Drains the pushes queued by the bookings for this device, so that only the status change
        // set next is delivered.
        servidor.backend.takePushes(FCM.getRegistrationId());
        servidor.backend.setSituacao(primeiro.siglaSenha, primeiro.numeroSenha, Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, "Atendimento concluído");
        // The status change reaches the app while no dashboard is open, so the next screen has to
        // show the stored result.
        servidor.entregarPushes();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.texto_inicial).getVisibility());
        ListView lista = dashboard.findViewById(R.id.listview_agendamentos);
        // The concluded booking sorts after the active one, so index 0 must be the second booking
        // even though it was made later.
        assertEquals(2, lista.getAdapter().getCount());
        Agendamento ativo = (Agendamento) lista.getAdapter().getItem(0);
        assertEquals(segundo.siglaSenha + segundo.numeroSenha, ativo.siglaSenha + ativo.numeroSenha);
        assertEquals(Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, Agendamento.obterAgendamento(primeiro._id).situacao);

        // Row 1 is the concluded first booking; building it with getView checks the adapter's own
        // rendering without scrolling the list.
        View linha = lista.getAdapter().getView(1, null, lista);
        assertEquals(primeiro.dataVaga + " " + primeiro.horaVaga, ((TextView) linha.findViewById(R.id.data_hora)).getText().toString());
        assertEquals("MARIA DA SILVA SOUZA", ((TextView) linha.findViewById(R.id.nome_contribuinte)).getText().toString());
        // The location text of the concluded row is expected in the app's red colour.
        assertEquals(dashboard.getColor(R.color.red), ((TextView) linha.findViewById(R.id.local)).getCurrentTextColor());
        assertEquals(View.VISIBLE, linha.findViewById(R.id.libras).getVisibility());
        assertEquals(View.GONE, lista.getAdapter().getView(0, null, lista).findViewById(R.id.libras).getVisibility());

        // No push is delivered for this change, so only the pull-to-refresh below can bring the
        // new status in.
        servidor.backend.setSituacao(segundo.siglaSenha, segundo.numeroSenha, Agendamento.SITUACAO_NAO_COMPARECEU, null);
        SwipeRefreshLayout swipe = dashboard.findViewById(R.id.listview_agendamentos_swipe_refresh_layout);
        Driver.puxarParaAtualizar(swipe);
        assertEquals(Agendamento.SITUACAO_NAO_COMPARECEU, Agendamento.obterAgendamento(segundo._id).situacao);
        // The indicator has to be cleared once the refresh completes, or the list stays in its
        // loading state.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void semConexaoESemTextoGuardadoAvisaEFecha() {
        // The connection is cut before the screen opens, and the test name says there is no saved
        // text either, so the first load has nothing to show.
        Driver.semConexao();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();

        assertEquals(dashboard.getString(R.string.erroSemConexao), Driver.mensagemDialogo());
        // The positive button of the error dialog is what closes the dashboard.
        Driver.responderDialogo(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }
}
