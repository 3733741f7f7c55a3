/*
 * Fills the inherited About screen with this app's icon, name, version and package, and shows a
 * ministry name taken from Firebase Remote Config. When a fetch succeeds, the remote value is
 * saved to the application preferences. The label is always filled from those preferences, so a
 * failed fetch falls back to the last saved name or to the bundled string resource.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.agendamento.util.WebUtil;
import br.gov.miterio.receita.rfb.ui.activity.RFBAboutActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Objects;

public class AboutActivity extends RFBAboutActivity {

    private static final String TAG = "AboutActivity";

    protected String strNomeMinisterio;
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Key in the application-wide preferences, the same file DashboardActivity writes its cached
     * text to, so the keys must stay distinct.
     */
    private static final String PROPERTY_NOME_MINISTERIO_CACHE = "nome_ministerio_cache";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }

    @Override
    public void openLink(String link) {
        WebUtil.openLink(this, link);
    }

    @Override
    public void setContext() {
        this.context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the asynchronous fetch before the screen fields below are set; the ministry label
        // is written later, in the completion callback.
        initFirebaseRemoteConfig();

        this.icon = R.drawable.ic_launcher;
        this.name = getString(R.string.app_name);
        super.version = "1.3.0";
        this.versionSO = Constantes.VERSAO;
        this.packageApp = "br.gov.miterio.receita.agendamento";
        preencherTela();
    }

    public void initFirebaseRemoteConfig() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of zero makes each fetch go to the backend instead of reusing
        // values the library cached.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).setFetchTimeoutInSeconds(5000L).build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // The listener is tied to this activity, so it is dropped once the activity stops, and it
        // runs on the main thread, which lets it set the label directly.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Config params updated: " + task.getResult());

                strNomeMinisterio = mFirebaseRemoteConfig.getValue("nome_ministerio").asString();

                // apply updates the in-memory preferences at once, so the read just below already
                // sees this value even though the disk write is asynchronous.
                saveRemoteConfig(PROPERTY_NOME_MINISTERIO_CACHE, strNomeMinisterio);
            }
            //Processa os valores
            strNomeMinisterio = AgendamentoApplication.getPreferences().getString(PROPERTY_NOME_MINISTERIO_CACHE, getString(R.string.sobre_ministerio_name));
            // The read has a non-null default, so on failure this shows the last saved name, or
            // the string resource if none was ever saved, in upper case.
            nomeMinisterio.setText(Objects.requireNonNull(strNomeMinisterio).toUpperCase());
        });
    }

    private static void saveRemoteConfig(String key, String value) {
        SharedPreferences.Editor editor = AgendamentoApplication.getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
