/*
 * Drives the splash screen through its start-up. The first test checks the storage permission
 * request, the creation of the appointment table once permission is granted, and the timed switch
 * to the dashboard by advancing the main looper's clock. The second test denies both permissions
 * and shows that start-up still creates the table and reaches the dashboard. The table check opens
 * the app's database file directly.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** Job 1: the start asks for storage, creates the table and opens the dashboard after a second. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Test
    public void inicioPedePermissaoCriaTabelaEAbreListaAposUmSegundo() {
        // setup() runs the activity through create, start and resume, which is where the
        // permission request has to have been made.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(splash).getLastRequestedPermission();
        // The permission answer must come back with this same request code, which the second test
        // reuses.
        assertEquals(195, pedido.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(pedido.requestedPermissions));

        // The table is checked right after the permission answer and before any clock advance, so
        // it has to be created in response to that answer.
        Driver.permitir(splash);
        assertTrue(tabelaExiste());

        // The paused main looper only runs delayed work whose time has passed: after 500 ms
        // nothing may have started, and after 600 ms more (1100 ms in total) the dashboard must be
        // open, which puts the delay between those two marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull("abriu antes de um segundo", Driver.proximaIntent(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DashboardActivity dashboard = Driver.proxima(splash, DashboardActivity.class);
        assertTrue(splash.isFinishing());

        // With no appointments saved, the dashboard's background load has to finish before the
        // empty-list notice can be checked.
        Driver.esperarTarefas();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_sem_agendamento).getVisibility());
    }

    @Test
    public void permissaoNegadaNaoImpedeOInicio() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] pedidas = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Both results are denied, matching the two permissions that were requested.
        splash.onRequestPermissionsResult(195, pedidas, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Driver.esperarTarefas();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(tabelaExiste());
        Driver.proxima(splash, DashboardActivity.class);
    }

    /**
     * Opens the file read-only and looks the table up in sqlite_master, so a row means the table
     * exists; the cursor is closed by try-with-resources and the database in finally. If the
     * database file was never created, the open throws rather than returning false.
     */
    static boolean tabelaExiste() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("agendamento.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"Agendamento"})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }
}
