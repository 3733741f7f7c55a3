/*
 * Covers the service step of the new-appointment flow and the unit list after it, run on
 * Robolectric against the Servidor rule's backend. Each test reaches the services through Fluxo
 * and acts through views, the permission result or the shadow LocationManager. It then checks the
 * step from Fluxo.etapa and fields of NovoAgendamentoActivity. The location is either known,
 * refused with a point picked on the map instead, or still pending when the user moves on.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.fragment.NovoAgendamentoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaUAFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 7: the services, their search, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class SelecionaServicoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void pesquisaEscolheELocalizaAsUnidadesQueOferecemOServico() {
        NovoAgendamentoActivity a = Fluxo.ateServicos(servidor, "12345678909");
        ExpandableListView lista = a.findViewById(R.id.listview_servico);
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());

        ((SearchView) a.findViewById(R.id.pesquisar_servico)).setQuery("declaração", false);
        assertEquals(1, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("Orientação sobre a declaração", lista.getExpandableListAdapter().getChild(0, 0).toString());

        // The position is set before the service is chosen, so the unit list is built from it; its
        // latitude is read back below within 1e-9.
        Fluxo.posicionar(-15.79, -47.88);
        Fluxo.escolherServico(a, 201);

        assertTrue(Fluxo.etapa(a) instanceof SelecionaUAFragment);
        assertEquals(201, a.servicoSelecionado.codigoServico);
        assertEquals(-15.79, a.lastLocation.getLatitude(), 1e-9);
        ListView unidades = a.findViewById(R.id.listview_unidades);
        assertEquals(View.VISIBLE, unidades.getVisibility());
        assertEquals("0101", ((UA) unidades.getAdapter().getItem(0)).numeroCAC);
    }

    @Test
    public void servicoSemVagasAvisaEGuardaADemanda() {
        // With service 202, choosing a unit brings a dialog whose message contains "Vagas
        // esgotadas", keeps 202 in listaDemandaReprimida and leaves the flow on the unit step.
        NovoAgendamentoActivity a = Fluxo.ateUnidades(servidor, "12345678909", 202);
        Fluxo.escolherUnidade(a, 0, false);

        assertTrue(Driver.mensagemDialogo().toString().contains("Vagas esgotadas"));
        assertEquals(202, a.listaDemandaReprimida.get(0).codigoServico);
        assertTrue(Fluxo.etapa(a) instanceof SelecionaUAFragment);
    }

    @Test
    public void localizacaoNegadaSegueSemUnidades() {
        NovoAgendamentoActivity a = Fluxo.ateServicos(servidor, "12345678909");
        ExpandableListView lista = a.findViewById(R.id.listview_servico);
        lista.expandGroup(0);
        // After group 0 is expanded, flat position 0 is the group header and position 1 is its
        // first child, so this taps the first service.
        lista.performItemClick(null, 1, 0);
        Driver.esperarTarefas();
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        // Each -1 is PackageManager.PERMISSION_DENIED, so the request is answered as refused. The
        // step must still move on, with the no-location label and the unit list made invisible.
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{-1, -1});
        Driver.esperarTarefas();

        assertTrue(Fluxo.etapa(a) instanceof SelecionaUAFragment);
        assertEquals(a.getString(R.string.label_unidades_atendimento_sem_localizacao),
                ((TextView) a.findViewById(R.id.textview_unidades)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.listview_unidades).getVisibility());

        // A point chosen on the map lists the units near it.
        a.findViewById(R.id.button_alterar_localizacao).performClick();
        // The map picker is started for a result; answering it with RESULT_OK, a latitude and a
        // longitude lists the units around that point.
        ShadowActivity.IntentForResult pedidoLocal = Driver.proximaParaResultado(a);
        shadowOf(a).receiveResult(pedidoLocal.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", -15.79).putExtra("longitude", -47.88));
        Driver.esperarTarefas();
        assertEquals(View.VISIBLE, a.findViewById(R.id.listview_unidades).getVisibility());
        assertEquals("0101", ((UA) ((ListView) a.findViewById(R.id.listview_unidades)).getAdapter().getItem(0)).numeroCAC);
    }

    @Test
    public void semPosicaoAindaOutraEscolhaOuSairDeixamDeEsperarPelaPosicao() {
        NovoAgendamentoActivity a = Fluxo.ateServicos(servidor, "12345678909");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Fluxo.escolherServico(a, 101);
        Fluxo.escolherServico(a, 102);
        // Choosing a second service while the first still waits for a fix must leave just one
        // update listener on the GPS provider, not two.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        a.onBackPressed();
        Driver.esperarTarefas();
        Location posicao = new Location(LocationManager.GPS_PROVIDER);
        posicao.setLatitude(-15.79);
        posicao.setLongitude(-47.88);
        // The fix arrives only after the back press, and the flow must stay on
        // NovoAgendamentoFragment instead of moving on to the units.
        shadowOf(lm).simulateLocation(posicao);
        Driver.esperarTarefas();
        assertTrue(Fluxo.etapa(a) instanceof NovoAgendamentoFragment);
    }
}
