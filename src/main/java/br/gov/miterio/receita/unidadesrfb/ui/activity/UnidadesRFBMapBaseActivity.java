/*
 * Puts the Receita units on a Google map. Nothing loads until the map is ready; then the sectors
 * come from the day's cache file or, failing that, from the server through ObterSetorUATask, and
 * each sector with usable coordinates becomes a marker. Two pieces of state must agree before the
 * cache is trusted: the date preference, written here only after a successful download, and the
 * setorUa.json file, which the task writes. Tapping a marker's info window hands a Maps search URL
 * to the subclass's openLink. Subclasses supply the context, preferences, analytics and link
 * handling.
 */
package br.gov.miterio.receita.unidadesrfb.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.unidadesrfb.R;
import br.gov.miterio.receita.unidadesrfb.model.SetorUA;
import br.gov.miterio.receita.unidadesrfb.ui.task.ObterSetorUATask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Map of the RFB units. The units come from the server once a day and from the cache file
 * setorUa.json otherwise; each one with coordinates becomes a marker whose info window opens
 * the place in Google Maps. The subclass supplies the context, preferences, analytics and link
 * handling.
 */
public abstract class UnidadesRFBMapBaseActivity extends AppCompatActivity {

    /**
     * Preference with the day (yyyyMMdd) of the last successful download.
     */
    private static final String PREF_DATA_SETORES = "unidades_data_setores";

    protected Context context;
    protected Toolbar toolBar;
    private GoogleMap mapa;

    public abstract void setContext();

    public abstract void openLink(String url);

    public abstract SharedPreferences getSharedPreferences();

    public abstract void setAnalytics(String screen);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a subclass can fill the context field before anything
        // else in onCreate uses the activity.
        setContext();
        setContentView(R.layout.unidades_activity_map);

        toolBar = findViewById(R.id.unidades_toolbar);
        setSupportActionBar(toolBar);
        setTitle(R.string.unidades_titulo);
        toolBar.setNavigationOnClickListener(v -> finish());
        setAnalytics("Unidades RFB");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.unidades_map);
        // Loading has to wait for this callback, because adicionarMarcadores writes to mapa, which
        // stays null until the map is ready.
        mapFragment.getMapAsync(googleMap -> {
            mapa = googleMap;
            // The query is the marker's own position, for example latitude -15.8 and longitude
            // -47.9 give query=-15.8,-47.9.
            mapa.setOnInfoWindowClickListener(marker -> openLink("https://www.google.com/maps/search/?api=1&query="
                    + marker.getPosition().latitude + "," + marker.getPosition().longitude));
            carregarSetores();
        });
    }

    /**
     * Reads the cache when today's download is done; otherwise, or when the cache can't be read,
     * downloads.
     */
    private void carregarSetores() {
        // Locale.US keeps the digits ASCII on any device, so the string compares equal to the one
        // saved by an earlier download.
        String hoje = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File cache = new File(getCacheDir(), "setorUa.json");
        // Both checks are needed: the preference alone can name a day whose file was removed with
        // the cache, and the file alone may date from an earlier day.
        if (hoje.equals(getSharedPreferences().getString(PREF_DATA_SETORES, null)) && cache.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(cache), "UTF-8")) {
                // Gson gives null for an empty file; that case, like a parse error, falls through
                // to a fresh download.
                SetorUA[] setores = new Gson().fromJson(reader, SetorUA[].class);
                if (setores != null) {
                    adicionarMarcadores(Arrays.asList(setores));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The app's visible label is sent as the sistema field, both in the request header and in
        // the parameters.
        String sistema = getApplicationInfo().loadLabel(getPackageManager()).toString();
        new ObterSetorUATask(this, "pro", sistema) {
            @Override
            protected void onPostExecute(List<SetorUA> setores) {
                super.onPostExecute(setores);
                // The task leaves exception set and setores null on any failure. A missing network
                // gets its own message; every other failure gets the generic one.
                if (exception != null) {
                    new AlertDialog.Builder(UnidadesRFBMapBaseActivity.this)
                            .setMessage(exception instanceof NoNetworkException
                                    ? R.string.unidades_erro_sem_conexao : R.string.unidades_erro_carregar)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else if (setores != null) {
                    // The day is saved only on success, so a failed download is tried again on the
                    // next opening. An empty list still counts as a success.
                    getSharedPreferences().edit().putString(PREF_DATA_SETORES, hoje).apply();
                    adicionarMarcadores(setores);
                }
            }
        }.execute();
    }

    /**
     * One marker per unit that has both coordinates; the camera goes to the first.
     */
    private void adicionarMarcadores(List<SetorUA> setores) {
        // Stays true until the first marker is placed, so the camera moves only once.
        boolean primeiro = true;
        for (SetorUA setor : setores) {
            if (setor.latitudeEnd == null || setor.longitudeEnd == null) {
                continue;
            }
            LatLng posicao;
            try {
                // Coordinates arrive as text. A value Double.parseDouble rejects, such as "-15,8"
                // with a comma, skips that unit and does not abort the loop.
                posicao = new LatLng(Double.parseDouble(setor.latitudeEnd), Double.parseDouble(setor.longitudeEnd));
            } catch (NumberFormatException e) {
                continue;
            }
            mapa.addMarker(new MarkerOptions().position(posicao).title(setor.nomeUa).snippet(setor.endereco));
            if (primeiro) {
                // Zoom 12 centres on the first valid unit in list order.
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 12));
                primeiro = false;
            }
        }
    }
}
