/*
 * Covers the screen that picks another starting location for the booking flow's list of units,
 * with the Geocoder replaced by a fixed set of three places. The first test searches by name,
 * drags the map marker and sends the chosen point back, after which the booking screen lists the
 * units near it. The second shows that the sectors offered as search suggestions come from the
 * server once and then from a cache when the server is down. The third checks that the location
 * listener is removed when the user leaves before a position arrives. The helpers type into the
 * search field and read the suggestion popup and the address field.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.ui.activity.LocalizacaoActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;

import com.amsen.par.searchview.prediction.Prediction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 19: choosing another location for the units of the booking flow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderDoAparelho.class)
public class LocalizacaoTest {

    /**
     * The fake server supplies the booking flow, the units and the sector list used for
     * suggestions.
     */
    @Rule
    public Servidor servidor = new Servidor();

    /**
     * Runs before each test; the geocoder's resetter clears these places afterwards, so each test
     * starts with the same three.
     */
    @Before
    public void lugaresConhecidos() {
        GeocoderDoAparelho.lugar("Esplanada dos Ministérios, Brasília, DF", -15.79, -47.88);
        GeocoderDoAparelho.lugar("Praça da Sé, São Paulo, SP", -23.55, -46.63);
        GeocoderDoAparelho.lugar("Rua da Conceição, Niterói, RJ", -22.89, -43.12);
    }

    @Test
    public void pesquisaEArrastoMovemOMarcadorEOPontoVoltaParaAsUnidades() {
        NovoAgendamentoActivity a = Fluxo.ateUnidades(servidor, "12345678909", 101);
        a.findViewById(R.id.button_alterar_localizacao).performClick();
        // The location screen is started for a result; the captured request is needed both to
        // build that screen and to hand its result back.
        ShadowActivity.IntentForResult pedido = Driver.proximaParaResultado(a);
        LocalizacaoActivity tela = Robolectric.buildActivity(LocalizacaoActivity.class, pedido.intent).setup().get();
        Driver.esperarTarefas();
        GoogleMap mapa = UnidadesMapaTest.mapa(tela, R.id.map);
        // With no position known, the marker starts on the Brasília place, and the address field
        // shows that place's text.
        assertEquals(-15.79, mapa.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Esplanada dos Ministérios, Brasília, DF", endereco(tela));

        List<String> sugestoes = sugerir(tela, "sao");
        // Typing "sao" yields the São Paulo sector, so the suggestion matching ignores accents as
        // well as case.
        assertEquals(List.of("SÃO PAULO, SP"), sugestoes);
        ((ListView) ultimoPopup().getContentView()).performItemClick(null, 0, 0);
        Driver.esperar(() -> endereco(tela).startsWith("Praça da Sé"));
        assertEquals(-23.55, mapa.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-23.55, mapa.getCameraPosition().target.latitude, 1e-9);

        Marker marcador = mapa.getMarkers().get(0);
        // Dropping the marker at (-22.88, -43.11) reverse-geocodes to the nearest known place,
        // Niterói, which then fills both the address field and the marker snippet.
        mapa.performMarkerDrag(marcador, new LatLng(-22.88, -43.11));
        assertEquals("Rua da Conceição, Niterói, RJ", endereco(tela));
        assertEquals("Rua da Conceição, Niterói, RJ", mapa.getMarkers().get(0).getSnippet());
        // The drag moves the single marker instead of adding a second one.
        assertEquals(1, mapa.getMarkers().size());

        tela.findViewById(R.id.setStartPoint).performClick();
        // Activities built separately do not pass results to each other in Robolectric, so the
        // result of the location screen is delivered to the booking screen by hand.
        shadowOf(a).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        Driver.esperarTarefas();
        ListView unidades = a.findViewById(R.id.listview_unidades);
        List<String> proximas = new ArrayList<>();
        for (int i = 0; i < unidades.getAdapter().getCount(); i++) {
            proximas.add(((UA) unidades.getAdapter().getItem(i)).numeroCAC);
        }
        // Sorted because only the set of nearby units is asserted, not the order the adapter gives
        // them in.
        assertEquals(List.of("0701", "0702"), proximas.stream().sorted().toList());
    }

    @Test
    public void setoresVemDoServidorUmaVezPorDiaEDepoisDoCache() {
        LocalizacaoActivity primeira = Robolectric.buildActivity(LocalizacaoActivity.class).setup().get();
        Driver.esperarTarefas();
        // The first screen loads the sectors from the server, and "niteroi" matches "NITERÓI, RJ"
        // without its accent.
        assertEquals(List.of("NITERÓI, RJ"), sugerir(primeira, "niteroi"));
        primeira.finish();

        // With the server stopped, suggestions on the second screen can only come from what the
        // first screen cached.
        servidor.backend.stop();
        LocalizacaoActivity segunda = Robolectric.buildActivity(LocalizacaoActivity.class).setup().get();
        Driver.esperarTarefas();
        assertEquals(List.of("BRASÍLIA, DF"), sugerir(segunda, "Brasília"));
    }

    @Test
    public void sairAntesDaPosicaoDeixaDeEsperarPorEla() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider lets the screen register for position updates once permission
        // is granted.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<LocalizacaoActivity> tela = Robolectric.buildActivity(LocalizacaoActivity.class).setup();
        Driver.permitir(tela.get());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        tela.get().onBackPressed();
        // Leaving before any position arrives has to unregister the listener by the time the
        // screen is destroyed.
        tela.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    /** The user types in the search field; returns the predictions the popup shows. */
    private static List<String> sugerir(LocalizacaoActivity tela, String texto) {
        PopupWindow antes = ultimoPopup();
        tela.onQueryTextChange(texto);
        Driver.esperar(() -> ultimoPopup() != null && ultimoPopup() != antes && ultimoPopup().isShowing());
        ListView lista = (ListView) ultimoPopup().getContentView();
        List<String> sugestoes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            sugestoes.add(((Prediction) lista.getAdapter().getItem(i)).displayString);
        }
        return sugestoes;
    }

    /**
     * Robolectric tracks the most recently shown popup application-wide, so this reads whichever
     * popup the screen opened last.
     */
    private static PopupWindow ultimoPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The address field mirrors the geocoded place for the marker's current point.
     */
    private static String endereco(LocalizacaoActivity tela) {
        return ((TextView) tela.findViewById(R.id.fromLocationTxt)).getText().toString();
    }
}
