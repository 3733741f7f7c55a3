/*
 * Adapts the shared map screen of RFB units to this app. It supplies the context, toolbar styling,
 * locale, preferences and analytics to the base class, and opens links in a Custom Tab using the
 * app's colors.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.unidadesrfb.ui.activity.UnidadesRFBMapBaseActivity;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class UnidadesRFBMapActivity extends UnidadesRFBMapBaseActivity {

    private Analytics analytics;

    @Override
    public void setContext() {
        // Hands the base class this activity as the context it works with.
        this.context = UnidadesRFBMapActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the base class must have assigned toolBar by then.
        this.toolBar.setTitleTextColor(getResources().getColor(R.color.toolbar_icone_tint));
        this.toolBar.setNavigationIcon(R.drawable.ic_action_back);
    }

    @Override
    public void openLink(String url){
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        intentBuilder.setShowTitle(true);
        // WebviewFallback is used when no browser can show a Custom Tab.
        CustomTabActivityHelper.openCustomTab(this, intentBuilder.build(), url, new WebviewFallback());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = AgendamentoApplication.localeManager.setLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public SharedPreferences getSharedPreferences(){
        // Returns the app-wide preferences from AgendamentoApplication instead of a preferences
        // file of this activity.
        return AgendamentoApplication.getPreferences();
    }

    @Override
    public void setAnalytics(String screen){
        // Created once on first use, then reused for every later screen hint.
        if(analytics == null){
            this.analytics = new Analytics(this);
        }
        analytics.setScreenHint(screen);
    }

}
