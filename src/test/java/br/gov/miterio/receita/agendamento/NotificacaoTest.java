/*
 * Checks the screen listing the messages received for one appointment, opened from its detail
 * screen. Status messages delivered through the fake server show up in the list, and draining the
 * pending pushes leaves the empty notice in view. Three messages fed straight to the messaging
 * service around a year change must come back newest first, which only works if the sort uses date
 * and time together.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import br.gov.miterio.receita.agendamento.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.Notificacao;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NotificacaoActivity;
import br.gov.miterio.receita.agendamento.util.FCM;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Job 12: the messages received for an appointment. */
@RunWith(RobolectricTestRunner.class)
public class NotificacaoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void listaAsMensagensDoAgendamento() {
        // The pushes queued by the booking are not drained here, so with the status message the
        // test expects two entries.
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        servidor.backend.setSituacao(ag.siglaSenha, ag.numeroSenha, Agendamento.SITUACAO_AGUARDANDO, "Seu atendimento é hoje");
        servidor.entregarPushes();

        NotificacaoActivity n = abrirNotificacoes();
        ListView lista = n.findViewById(R.id.listview_notificacoes);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(View.GONE, n.findViewById(R.id.layout_sem_notificacao).getVisibility());
    }

    @Test
    public void semMensagensMostraOAvisoVazio() {
        Fluxo.agendar(servidor, "12345678909", 101, false);
        // Draining the pushes means no message is ever stored for this appointment.
        servidor.backend.takePushes(FCM.getRegistrationId());

        assertEquals(View.VISIBLE, abrirNotificacoes().findViewById(R.id.layout_sem_notificacao).getVisibility());
    }

    @Test
    public void maisRecenteVemPrimeiroMesmoNaViradaDoMes() {
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        ProcessoMessagingService servico = Robolectric.setupService(ProcessoMessagingService.class);
        // Delivered out of order: by date and time the order is 00:01:00 on the new day, then
        // 00:00:30, then 23:59:00 on the day before; sorting by time alone would wrongly put
        // 23:59:00 first.
        servico.onMessageReceived(mensagem(ag, "2026-12-31", "23:59:00", "antiga"));
        servico.onMessageReceived(mensagem(ag, "2027-01-01", "00:01:00", "nova"));
        servico.onMessageReceived(mensagem(ag, "2027-01-01", "00:00:30", "meio"));

        List<Notificacao> lista = Notificacao.obterNotificacoes(ag.siglaSenha, ag.numeroSenha, ag.dataEmissao);
        assertEquals("nova", lista.get(0).mensagem);
        assertEquals("meio", lista.get(1).mensagem);
        assertEquals("antiga", lista.get(2).mensagem);
    }

    /** A message in the form the back office sends it. */
    private static RemoteMessage mensagem(Agendamento ag, String data, String hora, String texto) {
        return new RemoteMessage(Map.of("data", data, "hora", hora, "siglaSenha", ag.siglaSenha,
                "numeroSenha", ag.numeroSenha, "dataEmissao", ag.dataEmissao, "mensagem", texto));
    }

    /**
     * The notification button sits in a floating menu, which has to be expanded before its item
     * can be clicked.
     */
    private static NotificacaoActivity abrirNotificacoes() {
        DetalheAgendamentoActivity d = DetalheAgendamentoTest.abrirPelaLista();
        d.findViewById(R.id.fab_menu).performClick();
        d.findViewById(R.id.fab_notificacao).performClick();
        return Driver.proxima(d, NotificacaoActivity.class);
    }
}
