/*
 * Feeds pushes to the messaging service and checks what the app keeps and shows. A push carrying a
 * token and a new registration are stored without any system notification. A status push is stored
 * as a message, marks the appointment unread and posts one notification. Opening that notification
 * through the splash screen leads to the appointment's detail, which marks it read. Once the
 * appointment is deleted, the same notification leads to the dashboard.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.gov.miterio.receita.agendamento.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.Notificacao;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.DetalheAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.SplashActivity;
import br.gov.miterio.receita.agendamento.util.FCM;
import br.gov.miterio.receita.agendamento.util.TokenStore;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Job 13: the pushes the app receives. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void tokenDoPushERegistroNovoSaoGuardados() {
        ProcessoMessagingService servico = Robolectric.setupService(ProcessoMessagingService.class);
        // A data-only message holding just the token updates the stored token and is not treated
        // as an appointment message.
        servico.onMessageReceived(new RemoteMessage(Map.of("tokenJWT", "token-do-servidor")));
        servico.onNewToken("registro-novo");

        assertEquals("token-do-servidor", TokenStore.getTokenId());
        assertEquals("registro-novo", FCM.getRegistrationId());
        // Neither the token message nor the new registration posts a notification.
        assertEquals(0, notificacoes().size());
    }

    @Test
    public void mensagemGuardaMarcaNaoLidoENotificaQuemAbreODetalhe() {
        Agendamento ag = Fluxo.agendar(servidor, "12345678909", 101, false);
        // Drains the booking's own pushes so that the status change is the only message delivered.
        servidor.backend.takePushes(FCM.getRegistrationId());
        servidor.backend.setSituacao(ag.siglaSenha, ag.numeroSenha, Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, "Atendimento concluído");
        servidor.entregarPushes();

        List<Notificacao> recebidas = Notificacao.obterNotificacoes(ag.siglaSenha, ag.numeroSenha, ag.dataEmissao);
        assertEquals("Atendimento concluído", recebidas.get(0).mensagem);
        // The unread flag is set to 1 when the message arrives for the appointment.
        assertEquals(1, Agendamento.obterAgendamento(ag._id).naoLido);
        List<Notification> avisos = notificacoes();
        assertEquals(1, avisos.size());

        // The notification's pending intent is unwrapped to the intent it would fire, which starts
        // at the splash screen.
        Intent abrir = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), abrir.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, abrir).setup().get();
        Driver.esperarTarefas();
        DetalheAgendamentoActivity d = Driver.proxima(splash, DetalheAgendamentoActivity.class);
        // The detail screen is told it was opened from a notification through this extra.
        assertTrue(d.getIntent().getBooleanExtra("notification", false));

        Agendamento lido = Agendamento.obterAgendamento(ag._id);
        // Opening the detail clears the unread flag while the stored status stays as delivered.
        assertEquals(0, lido.naoLido);
        assertEquals(Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO, lido.situacao);

        // Once the appointment is deleted, the same notification opens the list.
        lido.delete();
        SplashActivity outra = Robolectric.buildActivity(SplashActivity.class, abrir).setup().get();
        Driver.esperarTarefas();
        Driver.proxima(outra, DashboardActivity.class);
    }

    /**
     * Every notification the app posted through the notification manager in this test, as
     * Robolectric records them.
     */
    private static List<Notification> notificacoes() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }
}
