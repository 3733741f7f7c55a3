/*
 * Tests for the appointment detail screen. Each test first books through the whole flow with
 * Fluxo.agendar against the Servidor backend, and two of them then open the details by tapping the
 * first dashboard row in abrirPelaLista. The first test checks the fields against the stored
 * Agendamento and clicks each floating-menu action, reading the intent each one starts through
 * Driver.proximaIntent. The cancel test confirms a dialog and checks the new situation on screen,
 * in storage and in the pushes; the last one checks that a situation set on the server is copied
 * into the stored appointment.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.SituacaoAgendamento;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NotificacaoActivity;
import br.gov.miterio.receita.agendamento.util.FCM;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 11: the details of an appointment and the actions of its floating menu. */
@RunWith(RobolectricTestRunner.class)
public class DetalheAgendamentoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void detalheMostraOAgendamentoEOMenuAbreMapaCalendarioCompartilharENotificacoes() {
        // Booking with libras true answers yes to the Libras question, and the libras view is then
        // expected to be visible.
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, true);
        DetalheAgendamentoActivity d = abrirPelaLista();

        // The password line joins the label resource, a space, then the sigla and number with no
        // separator between those two.
        assertEquals(d.getString(R.string.label_senha) + " " + ag.siglaSenha + ag.numeroSenha, Driver.texto(d, R.id.textview_senha));
        // A fresh booking is expected in situation 1, described through the same
        // SituacaoAgendamento lookup.
        assertEquals(SituacaoAgendamento.getDescricao(1), Driver.texto(d, R.id.textview_situacao));
        assertEquals(ag.dataVaga, Driver.texto(d, R.id.textview_data));
        assertEquals(ag.horaVaga, Driver.texto(d, R.id.textview_hora));
        // The CPF is shown masked, with dots and a dash inserted into its eleven digits.
        assertEquals("123.456.789-09", Driver.texto(d, R.id.textview_cpf));
        assertEquals("MARIA DA SILVA SOUZA", Driver.texto(d, R.id.textview_nome));
        assertTrue(Driver.texto(d, R.id.textview_servico).startsWith(ag.nomeServico));
        assertEquals(ag.nomeCAC, Driver.texto(d, R.id.textview_ua_nome));
        assertEquals(ag.endereco, Driver.texto(d, R.id.textview_ua_endereco));
        assertEquals(View.VISIBLE, d.findViewById(R.id.libras).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.card_pesquisa_satisfacao).getVisibility());
        // The cast to BitmapDrawable and the non-null bitmap check that a QR image was actually
        // generated for the survey card.
        assertNotNull(((BitmapDrawable) ((ImageView) d.findViewById(R.id.qrcode_pesquisa_satisfacao)).getDrawable()).getBitmap());

        // The menu button must open the floating menu before any action button is clicked.
        d.findViewById(R.id.fab_menu).performClick();
        d.findViewById(R.id.fab_mapa).performClick();
        // With no app answering geo: intents, the map action sends the user to the maps app's
        // store page instead.
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.apps.maps", Driver.proximaIntent(d).getDataString());
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Once a package with a geo: VIEW filter is installed, the same click opens a geo: URI
        // starting with the appointment's latitude and longitude.
        Driver.instalar("com.google.android.apps.maps", geo);
        d.findViewById(R.id.fab_mapa).performClick();
        assertTrue(Driver.proximaIntent(d).getDataString().startsWith("geo:" + ag.latitude + "," + ag.longitude));

        d.findViewById(R.id.fab_calendario).performClick();
        Intent evento = Driver.proximaIntent(d);
        // The calendar action opens an edit intent whose eventLocation extra is the unit's
        // address.
        assertEquals(Intent.ACTION_EDIT, evento.getAction());
        assertEquals(ag.endereco, evento.getStringExtra("eventLocation"));

        d.findViewById(R.id.fab_compartilhar).performClick();
        Intent escolha = Driver.proximaIntent(d);
        // The share action wraps its send intent in a chooser; the image Uri sits in the inner
        // intent's EXTRA_STREAM and must come from the app's own provider authority.
        Uri imagem = escolha.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("br.gov.miterio.receita.agendamento.provider", imagem.getAuthority());

        d.findViewById(R.id.fab_notificacao).performClick();
        Driver.proxima(d, NotificacaoActivity.class);
    }

    @Test
    public void cancelarPedeConfirmacaoCancelaNoServidorERepintaASituacao() {
        // Pushes produced by booking are drained first, so the single push counted at the end is
        // the one the cancellation sends.
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        servidor.backend.takePushes(FCM.getRegistrationId());
        DetalheAgendamentoActivity d = abrirPelaLista();

        d.findViewById(R.id.fab_menu).performClick();
        d.findViewById(R.id.fab_cancelar).performClick();
        assertEquals(d.getString(R.string.alertDialogCancelarMessage), Driver.mensagemDialogo());
        // The positive button runs the cancellation; idling one second then lets the floating
        // menu's closing animations end.
        Driver.responderDialogo(AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After closing, the menu is flagged closed, the cancel button is back at offset 0 and its
        // label is hidden.
        assertFalse(d.isFABOpen);
        assertEquals(0f, d.findViewById(R.id.fab_cancelar).getTranslationY(), 0f);
        assertEquals(View.GONE, d.findViewById(R.id.label_cancelar).getVisibility());

        // The success message is a second dialog, shown after the server call returns.
        assertEquals("Agendamento cancelado com sucesso", Driver.mensagemDialogo());
        assertEquals(SituacaoAgendamento.getDescricao(Agendamento.SITUACAO_CANCELADO), Driver.texto(d, R.id.textview_situacao));
        // The row is read again by _id to show the new situation was saved, not only painted.
        assertEquals(Agendamento.SITUACAO_CANCELADO, Agendamento.obterAgendamento(ag._id).situacao);
        assertEquals(1, servidor.backend.takePushes(FCM.getRegistrationId()).size());
    }

    @Test
    public void situacaoBloqueadoDoServidorEAceitaNaConsultaDeUmAgendamento() {
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        // Only the backend's record changes here; the local row keeps the booked situation until
        // obterSituacaoAgendamento fetches the new one.
        servidor.backend.setSituacao(ag.siglaSenha, ag.numeroSenha, Agendamento.SITUACAO_BLOQUEADO, null);

        Agendamento.obterSituacaoAgendamento(ag);
        assertEquals(Agendamento.SITUACAO_BLOQUEADO, Agendamento.obterAgendamento(ag._id).situacao);
    }

    /** The user taps the first appointment of the list; its details open once it is refreshed. */
    static DetalheAgendamentoActivity abrirPelaLista() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard loads its list in the background, so the tap waits for it.
        Driver.esperarTarefas();
        ((ListView) dashboard.findViewById(R.id.listview_agendamentos)).performItemClick(null, 0, 0);
        // The tap starts work before the details open, so the wait comes before proxima.
        Driver.esperarTarefas();
        DetalheAgendamentoActivity d = Driver.proxima(dashboard, DetalheAgendamentoActivity.class);
        // The detail screen loads too; returning only after this lets callers read its fields at
        // once.
        Driver.esperarTarefas();
        return d;
    }
}
