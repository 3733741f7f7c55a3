package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as the user and the system would: waits for the AsyncTasks'
 * background threads, runs what they post to the main looper, and launches the next screen from
 * the intent an activity recorded.
 */
public final class Driver {

    private Driver() {
    }

    /** Runs the main looper until the AsyncTasks are done and nothing is left to run now. */
    public static void esperarTarefas() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quietas = 0;
        long limite = System.currentTimeMillis() + 20000;
        while (quietas < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            quietas = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quietas + 1 : 0;
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("tarefas não terminaram");
            }
            dormir();
        }
    }

    /** Waits for the AsyncTasks' background threads, leaving what they post to the main looper. */
    public static void esperarSegundoPlano() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long limite = System.currentTimeMillis() + 20000;
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("tarefas não terminaram");
            }
            dormir();
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condição não atingida");
            }
            dormir();
        }
    }

    /** The user allows the permissions the activity asked for last. */
    public static void permitir(Activity activity) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        int[] concedidas = new int[pedido.requestedPermissions.length];
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidas);
        esperarTarefas();
    }

    /** Clicks the button of the dialog shown last and runs what follows. */
    public static void responderDialogo(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        esperarTarefas();
    }

    /** The message of the dialog shown last. */
    public static CharSequence mensagemDialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** The next screen the activity started, leaving out the system's permission dialog. */
    public static Intent proximaIntent(Activity origem) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(origem).getNextStartedActivity();
        }
        return intent;
    }

    /** The next screen the activity started for a result, leaving out the system's permission dialog. */
    public static ShadowActivity.IntentForResult proximaParaResultado(Activity origem) {
        ShadowActivity.IntentForResult pedido = shadowOf(origem).getNextStartedActivityForResult();
        while (pedido != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pedido.intent.getAction())) {
            pedido = shadowOf(origem).getNextStartedActivityForResult();
        }
        return pedido;
    }

    /** Launches the activity that the given one started next, checking its class. */
    public static <T extends Activity> T proxima(Activity origem, Class<T> esperada) {
        Intent intent = proximaIntent(origem);
        assertNotNull("nenhuma tela aberta por " + origem.getClass().getSimpleName(), intent);
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(esperada, intent).setup().get();
    }

    /** The user pulls the list down until it refreshes. */
    public static void puxarParaAtualizar(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
        ouvinte.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(swipe)).onRefresh();
        esperarTarefas();
    }

    /** Installs an app whose activity answers the filter. */
    public static void instalar(String pacote, IntentFilter filtro) {
        ComponentName atividade = new ComponentName(pacote, pacote + ".Principal");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(atividade);
        pm.addIntentFilterForActivity(atividade, filtro);
    }

    /** The device loses its network. */
    public static void semConexao() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The text a TextView of the screen shows. */
    public static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts the screen shows now, one per line, in the order of its view tree. */
    public static String telaComoTexto(Activity activity) {
        StringBuilder texto = new StringBuilder();
        juntarTextos(activity.getWindow().getDecorView(), texto);
        return texto.toString();
    }

    private static void juntarTextos(View view, StringBuilder texto) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texto.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                juntarTextos(((ViewGroup) view).getChildAt(i), texto);
            }
        }
    }

    private static void dormir() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
