/*
 * Opens UnidadesRFBMapActivity against the Servidor rule's backend and checks its toolbar and the
 * markers placed for the backend's units. It also checks the day stored under
 * unidades_data_setores in the preferences and the page opened for a marker's info window. The
 * mapa helper fetches the GoogleMap that the screen's SupportMapFragment holds.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.activity.UnidadesRFBMapActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.chromium.customtabsclient.WebviewActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Job 18: the map of the units, through the hooks UnidadesRFBMapActivity supplies. */
@RunWith(RobolectricTestRunner.class)
public class UnidadesMapaTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void mapaMostraAsUnidadesDoServidorEAbreOLocalDeUma() {
        UnidadesRFBMapActivity tela = Robolectric.buildActivity(UnidadesRFBMapActivity.class).setup().get();
        Driver.esperarTarefas();
        Toolbar barra = tela.findViewById(R.id.unidades_toolbar);
        assertEquals(tela.getString(R.string.unidades_titulo), barra.getTitle().toString());
        assertNotNull(barra.getNavigationIcon());

        GoogleMap mapa = mapa(tela, R.id.unidades_map);
        List<Marker> unidades = mapa.getMarkers();
        assertEquals(6, unidades.size());
        assertEquals("Delegacia de Brasília", unidades.get(0).getTitle());
        // The stored value is today's date as yyyyMMdd, eight digits, read through
        // AgendamentoApplication's preferences.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                AgendamentoApplication.getPreferences().getString("unidades_data_setores", null));

        mapa.performInfoWindowClick(unidades.get(0));
        Intent local = Driver.proximaIntent(tela);
        assertEquals(WebviewActivity.class.getName(), local.getComponent().getClassName());
        // The page is a map search for the marker's latitude and longitude, opened inside
        // WebviewActivity.
        assertEquals("https://www.google.com/maps/search/?api=1&query=-15.8021,-47.8825", local.getStringExtra("extra.url"));
    }

    /** The map the fragment holds, as the screen got it. */
    static GoogleMap mapa(androidx.fragment.app.FragmentActivity tela, int fragmento) {
        // A one-slot array, because a lambda may only capture effectively final locals, so the
        // callback writes into it.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) tela.getSupportFragmentManager().findFragmentById(fragmento)).getMapAsync(m -> mapa[0] = m);
        // getMapAsync hands the map over in a callback, so the helper waits through Driver.esperar
        // until the slot is filled.
        Driver.esperar(() -> mapa[0] != null);
        return mapa[0];
    }
}
