package br.gov.miterio.receita.agendamento;

import backend.BackendServer;
import br.gov.miterio.receita.agendamento.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.agendamento.util.FCM;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Runs the backend stand-in on this machine for one test, points the app at it, and plays the
 * host's part of delivering its pushes to the app.
 */
public class Servidor extends ExternalResource {

    public BackendServer backend;

    @Override
    protected void before() {
        backend = BackendServer.start(0);
        System.setProperty(URLConnectionUtil.PROPRIEDADE_URL, backend.url());
    }

    @Override
    protected void after() {
        System.clearProperty(URLConnectionUtil.PROPRIEDADE_URL);
        backend.stop();
    }

    /** Hands the pushes queued for this device to the app's messaging service. */
    public void entregarPushes() {
        ProcessoMessagingService servico = Robolectric.setupService(ProcessoMessagingService.class);
        for (Map<String, String> push : backend.takePushes(FCM.getRegistrationId())) {
            servico.onMessageReceived(new RemoteMessage(push));
        }
    }
}
