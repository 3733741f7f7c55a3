/*
 * Handles Firebase Cloud Messaging events. A refreshed registration token goes to
 * FCM.storeRegistrationId, and each incoming data message either stores a JWT through TokenStore
 * or becomes a user notification. For a notification, sendNotification copies the scheduling
 * fields from the payload into a saved Notificacao record and marks the matching Agendamento as
 * unread. It then posts a notification that opens SplashActivity with the same fields as extras
 * when tapped.
 */
package br.gov.miterio.receita.agendamento.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.Notificacao;
import br.gov.miterio.receita.agendamento.ui.activity.SplashActivity;
import br.gov.miterio.receita.agendamento.util.FCM;
import br.gov.miterio.receita.agendamento.util.TokenStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ProcessoMessagingService extends FirebaseMessagingService {


    private static final String TAG = "ProcessoMessagingService";
    private static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Geral";




    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        FCM.storeRegistrationId(token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer ( String token ) {

    }

    /**
     * Only the data map is read. A payload with a tokenJWT key counts as a token update and shows
     * nothing. Any other payload is shown, and the "OK" argument is replaced inside
     * sendNotification by the payload's mensagem value.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData().get("tokenJWT") != null) {
            TokenStore.storeTokenId(  remoteMessage.getData().get("tokenJWT")  );
        } else {
            sendNotification(remoteMessage.getData(),"OK");
        }
    }

    /**
     * dados must not be null; keys missing from it become null extras and null record fields.
     */
    public void sendNotification(Map<String, String> dados, String mensagem) {

        Intent it;
        Bundle bundle = new Bundle();

        bundle.putString("data", dados.get("data"));
        bundle.putString("hora", dados.get("hora"));
        bundle.putString("siglaSenha", dados.get("siglaSenha"));
        bundle.putString("numeroSenha", dados.get("numeroSenha"));
        bundle.putString("dataEmissao", dados.get("dataEmissao"));

        it = new Intent();
        it.setComponent ( new ComponentName(this, SplashActivity.class) );
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK makes the
        // splash screen the only activity in that task.
        it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        it.putExtras(bundle);

        // The value is in 0..59999 (Math.random() 0.5 gives 30000). It is also the PendingIntent
        // request code, so separate notifications normally keep separate intents and extras.
        int notificationId = (int)(Math.random() * 60000);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23, so older versions get only FLAG_UPDATE_CURRENT, which
        // replaces the extras of a matching pending intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, notificationId, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, notificationId,  it,PendingIntent.FLAG_UPDATE_CURRENT );
        }

        // Storage errors are caught and printed so the notification is still posted. The display
        // text is taken from the payload before save, so it survives a save failure.
        try {

            Notificacao notif = new Notificacao ( );
            notif.data = dados.get("data");
            notif.hora = dados.get("hora");
            notif.siglaSenha = dados.get("siglaSenha");
            notif.numeroSenha = dados.get("numeroSenha");
            notif.dataEmissao = dados.get("dataEmissao");
            notif.mensagem = dados.get("mensagem");
            mensagem = notif.mensagem;
            notif.save();

            // The ticket is matched by sigla, number and issue date; with no match, only the
            // Notificacao record is stored.
            Agendamento ag = Agendamento.obterAgendamento ( notif.siglaSenha, notif.numeroSenha, notif.dataEmissao );
            if ( ag != null ) {
                ag.naoLido = 1;
                ag.save();
            }
        } catch (Exception ex ) {
            ex.printStackTrace();
        }


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString (R.string.app_name))
                        .setContentText(mensagem)
                        .setTicker(mensagem)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent)
                        .setLights ( Color.RED, 1000, 300 )
                        .setDefaults ( Notification.DEFAULT_ALL )
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(mensagem));

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.ColorAccent));
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from API 26. Creating one again with the same id on each message
        // keeps any settings the user has changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel;

            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }

        // Using the random id means each message adds a new notification instead of replacing the
        // previous one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
