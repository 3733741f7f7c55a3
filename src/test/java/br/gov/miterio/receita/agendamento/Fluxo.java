package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.adapter.ServicosAdapter;
import br.gov.miterio.receita.agendamento.ui.fragment.ConcluirAgendamentoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaServicoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaUAFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** Walks the booking flow's steps as the user does, from the dashboard's add button. */
public final class Fluxo {

    private Fluxo() {
    }

    public static NovoAgendamentoActivity novoAgendamento() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();
        dashboard.findViewById(R.id.fab).performClick();
        return Driver.proxima(dashboard, NovoAgendamentoActivity.class);
    }

    /** Step 1: the form; proprio is the own-appointment answer (null leaves it unanswered). */
    public static void preencher(NovoAgendamentoActivity a, String ni, Boolean proprio, String cpfRepresentante, String telefone) {
        texto(a, R.id.ni_contribuinte, ni);
        if (proprio != null) {
            a.findViewById(proprio ? R.id.rb_sim : R.id.rb_nao).performClick();
        }
        if (cpfRepresentante != null) {
            texto(a, R.id.cpf_representante, cpfRepresentante);
        }
        texto(a, R.id.telefone_contato, telefone);
    }

    /** Prosseguir: the token request, its push two seconds later at most, the lookup and the services. */
    public static void prosseguir(NovoAgendamentoActivity a, Servidor servidor) {
        a.findViewById(R.id.button_prosseguir).performClick();
        esperarToken(servidor, true);
    }

    /** Waits for the token request and the two seconds the app gives its push, delivered or not. */
    public static void esperarToken(Servidor servidor, boolean comPush) {
        Driver.esperarTarefas();
        if (comPush) {
            servidor.entregarPushes();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Driver.esperarTarefas();
    }

    /** Steps 1 and 2 for a taxpayer who books for himself. */
    public static NovoAgendamentoActivity ateServicos(Servidor servidor, String cpf) {
        NovoAgendamentoActivity a = novoAgendamento();
        preencher(a, cpf, true, null, "61987654321");
        prosseguir(a, servidor);
        assertTrue(etapa(a) instanceof SelecionaServicoFragment);
        return a;
    }

    /** The device is at this point, with GPS on. */
    public static void posicionar(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location local = new Location(LocationManager.GPS_PROVIDER);
        local.setLatitude(latitude);
        local.setLongitude(longitude);
        local.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, local);
    }

    /** Step 2: taps the service with that code; location permission is allowed when asked. */
    public static void escolherServico(NovoAgendamentoActivity a, int codigoServico) {
        ExpandableListView lista = a.findViewById(R.id.listview_servico);
        ServicosAdapter adapter = (ServicosAdapter) lista.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c).codigoServico == codigoServico) {
                    lista.expandGroup(g);
                    lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    Driver.esperarTarefas();
                    if (shadowOf(a).getLastRequestedPermission() != null) {
                        Driver.permitir(a);
                    }
                    return;
                }
            }
        }
        throw new AssertionError("serviço " + codigoServico + " não listado");
    }

    /** Steps 1 to 3: the service chosen with the device in Brasília. */
    public static NovoAgendamentoActivity ateUnidades(Servidor servidor, String cpf, int codigoServico) {
        NovoAgendamentoActivity a = ateServicos(servidor, cpf);
        posicionar(-15.79, -47.88);
        escolherServico(a, codigoServico);
        assertTrue(etapa(a) instanceof SelecionaUAFragment);
        return a;
    }

    /** Step 3: taps a unit in the list, answering the Libras question when asked. */
    public static void escolherUnidade(NovoAgendamentoActivity a, int posicao, boolean libras) {
        ListView lista = a.findViewById(R.id.listview_unidades);
        lista.performItemClick(null, posicao, 0);
        Driver.esperarTarefas();
        if (a.uaSelecionada.libras == 1) {
            Driver.responderDialogo(libras ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE);
        }
    }

    /** Step 4: the first date the calendar marks (next month's when this one has none). */
    public static void escolherData(NovoAgendamentoActivity a) {
        View calendario = a.findViewById(R.id.calendar_view);
        if (diaMarcado(calendario) == null) {
            proximoMes(a);
        }
        diaMarcado(calendario).performClick();
        Driver.esperarTarefas();
    }

    /** The calendar's ">" button. */
    public static void proximoMes(NovoAgendamentoActivity a) {
        ArrayList<View> botoes = new ArrayList<>();
        a.findViewById(R.id.calendar_view).findViewsWithText(botoes, ">", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        botoes.get(0).performClick();
    }

    private static View diaMarcado(View calendario) {
        View dia = calendario.findViewWithTag("marca1");
        return dia != null ? dia : calendario.findViewWithTag("marca2");
    }

    /** Steps 1 to 5 for service 101 at the nearest unit, without Libras. */
    public static NovoAgendamentoActivity ateConfirmacao(Servidor servidor, String cpf) {
        return ateConfirmacao(servidor, cpf, 101, false);
    }

    public static NovoAgendamentoActivity ateConfirmacao(Servidor servidor, String cpf, int codigoServico, boolean libras) {
        NovoAgendamentoActivity a = ateUnidades(servidor, cpf, codigoServico);
        escolherUnidade(a, 0, libras);
        escolherData(a);
        ((GridView) a.findViewById(R.id.grid_horario)).performItemClick(null, 0, 0);
        Driver.esperarTarefas();
        assertTrue(etapa(a) instanceof ConcluirAgendamentoFragment);
        return a;
    }

    /** Books through the whole flow and returns the appointment the app stored. */
    public static Agendamento agendar(Servidor servidor, String cpf, int codigoServico, boolean libras) {
        NovoAgendamentoActivity a = ateConfirmacao(servidor, cpf, codigoServico, libras);
        a.findViewById(R.id.button_confirmar_agendamento).performClick();
        Driver.esperarTarefas();
        return Agendamento.obterAgendamento(a.agendamento._id);
    }

    public static Fragment etapa(NovoAgendamentoActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void texto(NovoAgendamentoActivity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }
}
