package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;

import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoDeepLinkActivity;
import br.gov.miterio.receita.agendamento.ui.activity.SelecionaUAActivity;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaHorarioFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaServicoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaUAFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** Job 14: agendamento://novo opens the booking flow at the step its parameters allow. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkNovoTest {

    /**
     * Servidor is a JUnit rule, so it is set up around each test method; abrir hands it to
     * Fluxo.esperarToken to deliver the token's push.
     */
    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void comNiAbreOsServicos() {
        // With only ni, the link goes straight to NovoAgendamentoActivity; esperarTarefas lets the
        // taxpayer lookup finish before the step and the loaded name are checked.
        NovoAgendamentoActivity a = Driver.proxima(abrir("ni=12345678909"), NovoAgendamentoActivity.class);
        Driver.esperarTarefas();
        assertTrue(Fluxo.etapa(a) instanceof SelecionaServicoFragment);
        assertEquals("MARIA DA SILVA SOUZA", a.objCadastralNI.nomeContribuinte);
    }

    @Test
    public void comNiEServicoAbreAsUnidadesPertoDoAparelho() {
        // The position is set before the link opens, because the units listed later are the ones
        // near this point; posicionar also turns GPS on.
        Fluxo.posicionar(-23.55, -46.63);
        NovoAgendamentoDeepLinkActivity link = abrir("ni=12345678909&servico=101");
        // permitir reads the last permission request, so the link activity must already have asked
        // for location by this point; granting it is what lets it start the booking activity.
        Driver.permitir(link);
        NovoAgendamentoActivity a = Driver.proxima(link, NovoAgendamentoActivity.class);
        Driver.esperarTarefas();

        assertTrue(Fluxo.etapa(a) instanceof SelecionaUAFragment);
        assertEquals(101, a.servicoSelecionado.codigoServico);
        // The first row of the unit list must be unit 0801 for the position set above.
        assertEquals("0801", ((UA) ((ListView) a.findViewById(R.id.listview_unidades)).getAdapter().getItem(0)).numeroCAC);
    }

    @Test
    public void comGpsDesligadoPedeOGpsEDepoisListaAsUnidades() {
        Fluxo.posicionar(-23.55, -46.63);
        NovoAgendamentoDeepLinkActivity link = abrir("ni=12345678909&servico=101");
        // The device's GPS is off (each context has its own LocationManager here).
        LocationManager lm = (LocationManager) link.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Driver.permitir(link);
        // With GPS off, the link starts the location settings screen for a result instead of the
        // booking flow.
        ShadowActivity.IntentForResult gps = Driver.proximaParaResultado(link);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());

        // GPS is turned back on before the result arrives, so that the check made when the
        // settings screen returns finds it enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(link).receiveResult(gps.intent, Activity.RESULT_OK, null);
        // This first wait runs what the returned result triggers, so that the booking activity has
        // been started before proxima looks for it.
        Driver.esperarTarefas();
        NovoAgendamentoActivity a = Driver.proxima(link, NovoAgendamentoActivity.class);
        Driver.esperarTarefas();
        assertEquals("0801", ((UA) ((ListView) a.findViewById(R.id.listview_unidades)).getAdapter().getItem(0)).numeroCAC);
    }

    @Test
    public void comNiECodigoDaUnidadePulaAEscolhaDaUnidade() {
        // A unit code in the link preselects that unit in the booking activity.
        NovoAgendamentoActivity a = Driver.proxima(abrir("ni=12345678909&ua=0101"), NovoAgendamentoActivity.class);
        Driver.esperarTarefas();
        assertEquals("0101", a.uaSelecionada.numeroCAC);

        // Because the unit is already set, choosing a service skips the unit step and lands on the
        // time slots.
        Fluxo.escolherServico(a, 101);
        assertTrue(Fluxo.etapa(a) instanceof SelecionaHorarioFragment);
    }

    @Test
    public void comNiEULDeVariasUnidadesPerguntaQualUnidade() {
        // This ua value makes the link ask the user to pick among units instead of opening the
        // flow directly.
        NovoAgendamentoDeepLinkActivity link = abrir("ni=12345678909&ua=0110100");
        ShadowActivity.IntentForResult pedido = Driver.proximaParaResultado(link);
        assertEquals(35, pedido.requestCode);
        // The chooser is built from the very intent the link sent, so it gets whatever extras the
        // link put there.
        SelecionaUAActivity escolha = Robolectric.buildActivity(SelecionaUAActivity.class, pedido.intent).setup().get();
        ListView unidades = escolha.findViewById(R.id.listview_unidades);
        assertEquals(2, unidades.getAdapter().getCount());
        // Position 1 picks the second of the two units; the chosen UA comes back as the
        // uaSelecionada extra of the result intent.
        unidades.performItemClick(null, 1, 0);
        UA escolhida = (UA) shadowOf(escolha).getResultIntent().getSerializableExtra("uaSelecionada");

        // The chooser's own result code and intent are passed back to the link, as the system does
        // when a started-for-result screen finishes.
        shadowOf(link).receiveResult(pedido.intent, shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
        NovoAgendamentoActivity a = Driver.proxima(link, NovoAgendamentoActivity.class);
        Driver.esperarTarefas();
        assertEquals(escolhida.numeroCAC, a.uaSelecionada.numeroCAC);
        assertTrue(Fluxo.etapa(a) instanceof SelecionaServicoFragment);
    }

    /** Opens the link, with the token's push delivered as the device would. */
    private NovoAgendamentoDeepLinkActivity abrir(String consulta) {
        // The query is appended as given, so callers pass it ready to parse, as in
        // ni=12345678909&servico=101.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("agendamento://novo?" + consulta));
        // setup takes the activity through create, start and resume before it is returned.
        NovoAgendamentoDeepLinkActivity link = Robolectric.buildActivity(NovoAgendamentoDeepLinkActivity.class, intent).setup().get();
        // comPush is true, so the token's push is delivered before the two seconds the app waits
        // for it run out.
        Fluxo.esperarToken(servidor, true);
        return link;
    }
}
