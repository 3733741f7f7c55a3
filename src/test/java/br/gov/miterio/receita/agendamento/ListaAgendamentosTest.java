package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the appointment list. */
@RunWith(RobolectricTestRunner.class)
public class ListaAgendamentosTest {

    @Test
    public void semAgendamentosMostraAvisoVazio() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_sem_agendamento).getVisibility());
        assertEquals(0, ((ListView) dashboard.findViewById(R.id.listview_agendamentos)).getAdapter().getCount());
        assertFalse(((SwipeRefreshLayout) dashboard.findViewById(R.id.listview_agendamentos_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void semConexaoESemTextoGuardadoAvisaEFecha() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.erroSemConexao), shadowOf(dialogo).getMessage());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Driver.esperarTarefas();
        assertTrue(dashboard.isFinishing());
    }
}
