package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoDeepLinkActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: agendamento://detalhe opens a stored appointment's details. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkDetalheTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void agendamentoGuardadoAbreODetalhe() {
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        // The link is built from the booked appointment's own fields, so every one of the five
        // values matches the stored record.
        DetalheAgendamentoDeepLinkActivity link = abrir(ag.niContribuinte, ag.dataVaga, ag.horaVaga, ag.siglaSenha, ag.numeroSenha);

        DetalheAgendamentoActivity d = Driver.proxima(link, DetalheAgendamentoActivity.class);
        assertTrue(d.getIntent().getBooleanExtra("usou_deep_link", false));
        assertEquals(ag.siglaSenha, ((Agendamento) d.getIntent().getSerializableExtra("agendamento")).siglaSenha);
        assertTrue(link.isFinishing());
    }

    @Test
    public void agendamentoDeOutroAparelhoAvisaEVaiParaALista() {
        // No appointment is booked in this test, so nothing stored can match these values.
        DetalheAgendamentoDeepLinkActivity link = abrir("12345678909", "10/01/2027", "09:00", "AG", "9999");

        assertEquals(link.getString(R.string.mensagem_agendamento_outro_dispositivo), Driver.mensagemDialogo());
        Driver.responderDialogo(AlertDialog.BUTTON_POSITIVE);
        Driver.proxima(link, DashboardActivity.class);
    }

    private static DetalheAgendamentoDeepLinkActivity abrir(String ni, String data, String hora, String sigla, String numero) {
        // These query parameter names are the keys the deep link screen is expected to read.
        Uri uri = Uri.parse("agendamento://detalhe").buildUpon().appendQueryParameter("ni", ni).appendQueryParameter("data", data)
                .appendQueryParameter("hora", hora).appendQueryParameter("siglaSenha", sigla).appendQueryParameter("numeroSenha", numero).build();
        DetalheAgendamentoDeepLinkActivity link = Robolectric.buildActivity(DetalheAgendamentoDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // Lets the lookup started on opening finish, so the dialog or the next activity is already
        // there.
        Driver.esperarTarefas();
        return link;
    }
}
