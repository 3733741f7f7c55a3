/*
 * Opens the dashboard's navigation drawer and triggers each menu item in turn, checking the intent
 * each one starts. The guidance item opens the in-app web view on the scheduling rules page and
 * closes the drawer. The site item opens a browser view intent, which is aimed at a browser
 * package once one offering a custom tab service is registered. The other three items start the
 * about, services and unit map screens.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import br.gov.miterio.receita.agendamento.ui.activity.AboutActivity;
import br.gov.miterio.receita.agendamento.ui.activity.DashboardActivity;
import br.gov.miterio.receita.agendamento.ui.activity.ServicosActivity;
import br.gov.miterio.receita.agendamento.ui.activity.UnidadesRFBMapActivity;

import org.chromium.customtabsclient.WebviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: each item of the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

    @Test
    public void cadaItemAbreOSeuDestino() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Driver.esperarTarefas();
        DrawerLayout gaveta = dashboard.findViewById(R.id.drawerLayout);
        NavigationView menu = dashboard.findViewById(R.id.navView);

        // The drawer is opened first so that closing it on selection can be checked afterwards.
        gaveta.openDrawer(Gravity.START);
        menu.getMenu().performIdentifierAction(R.id.nav_item_orientacoes, 0);
        Intent regras = Driver.proximaIntent(dashboard);
        assertEquals(WebviewActivity.class.getName(), regras.getComponent().getClassName());
        assertEquals("https://www.gov.br/receitafederal/pt-br/canais_atendimento/atendimento-presencial/regras-de-agendamento",
                regras.getStringExtra("extra.url"));
        assertFalse(gaveta.isDrawerOpen(Gravity.START));

        // Registers a fake browser whose service answers the custom tab action, so the site item
        // finds a provider to open the page in.
        ComponentName navegador = new ComponentName("com.exemplo.navegador", "CustomTabsService");
        shadowOf(dashboard.getPackageManager()).addServiceIfNotPresent(navegador);
        shadowOf(dashboard.getPackageManager()).addIntentFilterForService(navegador,
                new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        menu.getMenu().performIdentifierAction(R.id.nav_item_site, 0);
        Intent site = Driver.proximaIntent(dashboard);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.gov.br/receitafederal/", site.getDataString());
        // The view intent is pinned to the registered browser's package.
        assertEquals("com.exemplo.navegador", site.getPackage());

        // Each remaining item starts a different screen, read from the latest started intent.
        menu.getMenu().performIdentifierAction(R.id.nav_item_sobre, 0);
        assertEquals(AboutActivity.class.getName(), Driver.proximaIntent(dashboard).getComponent().getClassName());
        menu.getMenu().performIdentifierAction(R.id.nav_item_tela_outros, 0);
        assertEquals(ServicosActivity.class.getName(), Driver.proximaIntent(dashboard).getComponent().getClassName());
        menu.getMenu().performIdentifierAction(R.id.nav_item_unidades, 0);
        assertEquals(UnidadesRFBMapActivity.class.getName(), Driver.proximaIntent(dashboard).getComponent().getClassName());
    }
}
