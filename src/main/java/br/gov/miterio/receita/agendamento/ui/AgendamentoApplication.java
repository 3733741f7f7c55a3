package br.gov.miterio.receita.agendamento.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import br.gov.miterio.receita.rfb.util.LocaleManager;

import com.alienlabz.AlienDroid;
import com.alienlabz.activerecord.event.DatabaseCreated;
import com.alienlabz.activerecord.event.DatabaseUpgrade;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import roboguice.event.Observes;

/**
 * Application entry point: sets the app locale before any activity starts, keeps the static
 * context used for shared preferences, and migrates the Agendamento table on database upgrade
 * events.
 */
public class AgendamentoApplication extends Application {

    private static final String TAG = "AgendamentoApplication";

    private static Context context;
    public static LocaleManager localeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AlienDroid.init(this);
        context = this;

        // Enable Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Must be created before super.attachBaseContext so the base context already carries the
        // chosen locale. Activities read this static field in their own attachBaseContext, which
        // Android calls after the Application is attached.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen locale, which a system configuration change (rotation, system
        // language) could otherwise replace.
        localeManager.setLocale(this);
    }

    public static SharedPreferences getPreferences() {
        // The context is only set in onCreate, so this must not be called earlier.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static String[] getStoragePermissions() {
        // A new array is built on each call, so a caller that changes it cannot affect other
        // callers.
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return PERMISSIONS_STORAGE;
    }

    /**
     * Atualiza a tabela Agendamento conforme a versao do banco de dados.
     *
     * @param evento
     */
    public void databaseUpgrade(@Observes DatabaseUpgrade evento) {

        // Each step between the old and the new version runs, so an upgrade that skips versions
        // (e.g. 1 to 4) still gets every earlier change.
        if (evento.getOldVersion() < 2 && evento.getNewVersion() >= 2) {
            // Alter table para adicionar a coluna libras
            evento.getDatabase().execSQL("ALTER TABLE Agendamento ADD COLUMN libras INTEGER");
        }
        if (evento.getOldVersion() < 3 && evento.getNewVersion() >= 3) {

            // Atualiza os campos da coluna libras com valor NULL por 0
            evento.getDatabase().execSQL("UPDATE Agendamento SET libras = 0 WHERE libras is null");
        }

        if (evento.getOldVersion() < 4 && evento.getNewVersion() >= 4) {
            // Alter table para adicionar a coluna que contem o texto de pesquisa de satisfacao
            evento.getDatabase().execSQL("ALTER TABLE Agendamento ADD COLUMN textoPesqSatisfacao TEXT");

            // Alter table para adicionar a URL/Link para o formulário de pesquisa de satisfacao
            evento.getDatabase().execSQL("ALTER TABLE Agendamento ADD COLUMN urlPesqSatisfacao TEXT");

            // Alter table para adicionar o QR Code da pesquisa de satisfacao
            evento.getDatabase().execSQL("ALTER TABLE Agendamento ADD COLUMN qrCodePesqSatisfacao TEXT");
        }
    }

    public void databaseCreated(@Observes DatabaseCreated evento) {
    }
}
