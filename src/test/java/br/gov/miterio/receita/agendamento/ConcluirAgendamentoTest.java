/*
 * Follows the booking flow to the confirmation step and checks that the date shown is the chosen
 * slot's. It then checks that the map button turns comma decimals into a geo URI with dots.
 * Finally it confirms the booking and checks the single stored appointment and the details screen
 * that replaces the booking screen.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 10: confirming books on the server, stores the appointment and opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ConcluirAgendamentoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void confirmarGuardaOAgendamentoComASenhaDoServidorEAbreODetalhe() {
        NovoAgendamentoActivity a = Fluxo.ateConfirmacao(servidor, "12345678909");
        String data = ((TextView) a.findViewById(R.id.textview_data)).getText().toString();
        assertEquals(a.dataVagaSelecionada.data, data);

        // The unit's coordinates may come with a decimal comma; the map gets them with a dot.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registers a Maps app for geo view intents, so the map button's intent has a handler to
        // resolve to.
        Driver.instalar("com.google.android.apps.maps", geo);
        a.uaSelecionada.latitude = "-15,8021";
        a.uaSelecionada.longitude = "-47,8825";
        a.findViewById(R.id.button_map).performClick();
        // "-15,8021" and "-47,8825" must appear as -15.8021 and -47.8825, both in the geo point
        // and in the q query that follows it.
        assertTrue(Driver.proximaIntent(a).getDataString().startsWith("geo:-15.8021,-47.8825?q=-15.8021,-47.8825("));

        a.findViewById(R.id.button_confirmar_agendamento).performClick();
        Driver.esperarTarefas();

        List<Agendamento> guardados = Agendamento.obterAgendamentos();
        // One confirmation stores exactly one record, carrying the AG code, an access code, the
        // booked situation and the date shown on screen.
        assertEquals(1, guardados.size());
        Agendamento ag = guardados.get(0);
        assertEquals("AG", ag.siglaSenha);
        assertNotNull(ag.codigoAcesso);
        assertEquals(Agendamento.SITUACAO_AGENDADO, ag.situacao);
        assertEquals(data, ag.dataVaga);

        DetalheAgendamentoActivity detalhe = Driver.proxima(a, DetalheAgendamentoActivity.class);
        // The booking screen finishes once the details screen starts, so Back does not return to
        // the confirmation step.
        assertTrue(a.isFinishing());
        Driver.esperarTarefas();
        // The details screen's next intent opens this app's store page.
        Intent loja = Driver.proximaIntent(detalhe);
        assertEquals("https://play.google.com/store/apps/details?id=br.gov.miterio.receita.agendamento", loja.getDataString());
        // The sigla and number are joined with no space, after the label and one space.
        assertEquals(detalhe.getString(R.string.label_senha) + " " + ag.siglaSenha + ag.numeroSenha,
                ((TextView) detalhe.findViewById(R.id.textview_senha)).getText().toString());
    }
}
