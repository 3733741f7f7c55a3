/*
 * Lets the user pick a point on a map and returns it to the caller as latitude and longitude
 * extras. When the map is ready, location permissions are checked, then the last known location or
 * one live location fix places a draggable marker; each placement reverse-geocodes an address,
 * moves the camera and fills the address text. Typing in the search box suggests municipality and
 * state names built from unit sectors, which are loaded from a cache file or a service at most
 * once per day. Submitting text or choosing a suggestion geocodes it on a Timer thread and moves
 * the marker. latLng holds the chosen point, and networkCall holds the single pending timer job.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.rfb.util.Utils;
import br.gov.miterio.receita.unidadesrfb.model.SetorUA;
import br.gov.miterio.receita.unidadesrfb.ui.prediction.CustomPredictionAdapter;
import br.gov.miterio.receita.unidadesrfb.ui.prediction.CustomPredictionPopupWindow;
import br.gov.miterio.receita.unidadesrfb.ui.task.ObterSetorUATask;
import br.gov.miterio.receita.unidadesrfb.util.GpsUtils;

import com.amsen.par.searchview.AutoCompleteSearchView;
import com.amsen.par.searchview.prediction.Prediction;
import com.amsen.par.searchview.util.ViewUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalizacaoActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, SearchView.OnQueryTextListener {
    private static final String PROPERTY_CHECK_DATE_SETORUA = "check_date_setorua";
    private static final String TAG = LocalizacaoActivity.class.getSimpleName();

    /**
     * Set only on the first onMapReady; later callbacks, triggered by setUpMap in onResume, return
     * early.
     */
    private GoogleMap mMap;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private MenuItem searchViewItem;

    /**
     * Once a location is known, getLocation does not query the provider again.
     */
    private Location lastLocation = null;
    private boolean isGPS = false;

    /**
     * Position of the current marker; it stays null until the first marker is placed.
     */
    private LatLng latLng;
    private Marker startMarker;
    private AppCompatTextView fromLocationTxt;

    protected Toolbar toolBar;
    protected AutoCompleteSearchView mSearchView;
    /**
     * Stays empty until the cache file or the service supplies sectors.
     */
    private List<SetorUA> listSetorUA = Collections.emptyList();
    /**
     * Turns false after the first non-empty sector list is processed; later lists then add no
     * suggestions.
     */
    private boolean loadAutoComplete = true;
    // Read by the timer thread while the main thread adds to it.
    private List<String> listAutoComplete = new CopyOnWriteArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the file is deleted before any map
        // fragment is restored or inflated.
        fixGoogleMapBug();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localizacao);

        fromLocationTxt = findViewById(R.id.fromLocationTxt);
        MaterialButton setStartPoint = findViewById(R.id.setStartPoint);
        setStartPoint.setOnClickListener(btnStartPoint -> {
            Intent intent = new Intent();
            // Without a placed marker, RESULT_OK is returned with no extras, so callers must check
            // that the extras are present.
            if(latLng != null) {
                intent.putExtra("latitude", latLng.latitude);
                intent.putExtra("longitude", latLng.longitude);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        initToolBar();
        setUpMap();

        // A single Timer thread runs the prediction and geocoding jobs in order; it is cancelled
        // in onDestroy.
        networkThread = new Timer();

        carregarListaSetorUA();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; the guard in onMapReady turns repeat calls into no-ops once the
        // map is set.
        setUpMap();
    }

    @Override
    protected void onDestroy() {
        // Released with the screen: location updates still waiting for a fix and the search timer.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        networkThread.cancel();
        super.onDestroy();
    }

    /**
     * Configura a barra de ferramentas
     */
    protected void initToolBar()
    {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setTitleTextColor(getResources().getColor(R.color.toolbar_icone_tint));
        toolBar.setNavigationIcon(R.drawable.ic_action_back);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    // Apaga uma única vez o arquivo de zoom do Google Maps
    private void fixGoogleMapBug() {
        SharedPreferences googleBug = getSharedPreferences("google_bug", Context.MODE_PRIVATE);
        // The delete result is ignored, so the flag is stored even when the file does not exist,
        // and the deletion happens at most once per install.
        if (!googleBug.contains("fixed")) {
            File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
            corruptedZoomTables.delete();
            googleBug.edit().putBoolean("fixed", true).apply();
        }
    }

    /**
     * Inicia o SupportMapFragment
     */
    private void setUpMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.requireView().setBackgroundColor(Color.WHITE);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Tratamento para componente do mapa
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMap != null) {
            return;
        }
        mMap = googleMap;

        // Runtime permissions exist from Android 6; on older versions the permissions are granted
        // at install, so location starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            setupLocation();
            initMap();
        }
    }

    /**
     * Verifica as permissões em caso de Android 6 ou superior
     */
    private void checkPermissions() {
        List<String> requests = new ArrayList<>();
        for (String permission : getLocationPermissions()) {
            PermissionUtil.addPermission(this, requests, permission);
        }

        // An empty request list means there is nothing to ask, so location starts immediately.
        if (requests.size() > 0) {
            // Request code 195 must match the check in onRequestPermissionsResult.
            requestPermissions(requests.toArray(new String[requests.size()]), 195);
        } else {
            setupLocation();
            initMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 195) {
            // If either permission is still missing, nothing further happens: the map gets no
            // location layer and no marker.
            if (PermissionUtil.hasPermissions(this, getLocationPermissions())) {
                setupLocation();
                initMap();
            }
        }
    }

    public static String[] getLocationPermissions() {
        return new String[] {
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    /**
     * Pega a localização do usuário, verificando se a localização está ligada
     */
    private void setupLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Each non-null location in a result moves the marker, and updates are removed right
        // after, making this a one-shot fix; in a batch the last location wins.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if(location != null) {
                        lastLocation = location;
                        setMarker(lastLocation.getLatitude(), lastLocation.getLongitude());
                        mFusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                }
            }
        };
        // The GPS prompt result is only stored in isGPS.
        new GpsUtils(this).turnGPSOn(isGPSEnable -> {
            isGPS = isGPSEnable;
        });
    }

    /**
     * Obtém a última localização do usuário
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        if(lastLocation == null) {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                Log.i(TAG, "location: "+ location);
                if (location != null) {
                    lastLocation = location;
                    setMarker(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    // With no last known location, high-accuracy updates are requested; the
                    // callback above removes itself after the first fix.
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Cria e inicia o componente da caixa de pesquisa
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_localizacao, menu);

        searchViewItem = menu.findItem(R.id.menuitem_pesquisar);
        mSearchView = (AutoCompleteSearchView) searchViewItem.getActionView();

        mSearchView.setUseDefaultProgressBar(true);
        // The default popup is replaced by a custom one anchored to the action bar.
        mSearchView.setUseDefaultPredictionPopupWindow(false);
        mSearchView.setPredictionPopupWindow(new CustomPredictionPopupWindow(this, new CustomPredictionAdapter(), ViewUtils.findActionBar(this)));
        // Picking a suggestion geocodes its display text, exactly as a submitted query would.
        mSearchView.setOnPredictionClickListener((position, prediction) -> {
            mSearchView.showProgressBar();
            findAndMoveToAddress(prediction.displayString);
        });

        mSearchView.setOnQueryTextListener(this);
        return true;
    }

    private void setMarker(double latitude, double longitude) {
        // Reverse geocoding runs synchronously on the calling thread before the marker is drawn.
        String address = getAddress(latitude, longitude);
        setMarker(latitude, longitude, address);
    }

    private void setMarker(double latitude, double longitude, String address) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pickup));

        // Only one marker exists at a time; the old one is removed before a new one is added.
        if (startMarker != null) {
            startMarker.remove();
        }

        // This is the value the confirm button returns.
        latLng = new LatLng(latitude, longitude);

        startMarker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .snippet(address)
                .icon(icon)
                .draggable(true));

        moveToAddress(latitude, longitude);
        fromLocationTxt.setText(address);
    }

    /**
     * Obtém o endereço do usuário com base na latitude e longitude
     */
    private String getAddress(double latitude, double longitude) {
        // Returned when the geocoder finds nothing or throws.
        String addressText = "Nenhum endereço encontrado";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for at most one result and uses only its first address line.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                addressText = address.getAddressLine(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressText;
    }

    /**
     * Efetua a procura pelo endereço
     */
    private Address searchAddress(String addressText) {
        Address address = null;

        Geocoder geocoder = new Geocoder(this);
        List<Address> addresses;
        try {
            if (addressText != null) {
                // Up to ten matches are requested but only the first is used; null text, no match
                // or an IOException all yield null, which shows a toast.
                addresses = geocoder.getFromLocationName(addressText, 10);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            }

        } catch (IOException e) {
        }
        return address;
    }

    /**
     * Inicia o mapa do Google Maps
     */
    @SuppressLint("MissingPermission")
    private void initMap() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Reached only after both permissions are granted, or on versions before Android 6.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMarkerDragListener(this);
        getLocation();
    }

    /**
     * Move a visualização do mapa para a latitude e longitude informada.
     */
    private void moveToAddress(double latitude, double longitude) {
        // This local shadows the field; only the camera moves, to zoom level 17.
        LatLng latLng = new LatLng(latitude, longitude);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Ao concluir o movimento do pino é feita a obtenção do novo endereço
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dropping the pin re-geocodes the new position and recreates the marker, which also
        // updates latLng and the address text.
        setMarker(marker.getPosition().latitude, marker.getPosition().longitude);
    }

    /**
     * Efetua a pesquisa do endereço
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchView.showProgressBar();
        findAndMoveToAddress(query);
        return true;
    }

    /**
     * Traz os dados de autocompletar
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // An empty query schedules nothing, so the popup keeps whatever it last showed.
        if (newText.length() > 0) {
            mSearchView.showProgressBar();
            loadPredictions(newText);
        }
        return true;
    }

    /**
     * Shared by prediction and address jobs: scheduling one cancels the pending one, so keystrokes
     * within 100 ms of each other only run the last query.
     */
    private TimerTask networkCall;
    private Timer networkThread;

    private void loadPredictions(final String query) {

        // A cancelled TimerTask does not run if it has not started; one already running still
        // posts its UI update.
        if (this.networkCall != null) {
            this.networkCall.cancel();
            this.networkCall = null;
        }

        this.networkCall = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer thread, reading listAutoComplete while the main thread may be
                // adding to it.
                List<String> list = getPredictions(query);
                final List<Prediction> result = toSearchViewPredictions(list);

                runOnUiThread(() -> {
                    LocalizacaoActivity.this.networkCall = null;
                    // An empty match list is not applied to the search view, but the progress bar
                    // is still hidden.
                    if (result.size() > 0) {
                        mSearchView.applyPredictions(result);
                    }
                    mSearchView.hideProgressBar();
                });
            }
        };
        networkThread.schedule(this.networkCall, 100);
    }

    private List<Prediction> toSearchViewPredictions(List<String> list) {
        List<Prediction> predictions = new ArrayList<>();
        for (String s : list) {
            // The same string is used for both Prediction arguments.
            predictions.add(new Prediction(s, s));
        }
        return predictions;
    }

    protected List<String> getPredictions(String query) {
        final List<String> result = new ArrayList<>();

        if (query.length() > 0) {
            for (String entry : listAutoComplete) {
                String normalized = Utils.removerAcentos(entry);
                // The size is checked before adding, so up to nine entries are returned. The query
                // is accent-stripped and upper-cased and matched case-sensitively against the
                // accent-stripped entry, while the original entry is the one returned.
                if (result.size() <= 8 && normalized.contains(Utils.removerAcentos(query).toUpperCase()))
                    result.add(entry);
            }
        }
        return result;
    }

    /**
     * Utiliza o Geocoder do Android para verificar se o endereço informado é válido.
     * Se o endereço for válido, imediatamente marca e move para este endereço no
     * mapa.
     */
    private void findAndMoveToAddress(String strAddress) {

        if (this.networkCall != null) {
            this.networkCall.cancel();
            this.networkCall = null;
        }

        this.networkCall = new TimerTask() {
            @Override
            public void run() {
                // The blocking geocoder call runs on the Timer thread; only the marker and toast
                // updates go back to the UI thread.
                final Address result = searchAddress(strAddress);
                runOnUiThread(() -> {
                    LocalizacaoActivity.this.networkCall = null;
                    if (result != null) {
                        setMarker(result.getLatitude(), result.getLongitude(), result.getAddressLine(0));
                    } else {
                        Toast.makeText(LocalizacaoActivity.this, "Nenhum resultado encontrado.", Toast.LENGTH_SHORT).show();
                    }
                    mSearchView.hideProgressBar();
                    // The search view collapses after every search, whether or not an address was
                    // found.
                    searchViewItem.collapseActionView();
                });
            }
        };
        networkThread.schedule(this.networkCall, 100);

    }

    private void addItens() {
        // An empty list leaves loadAutoComplete true, so a later non-empty list can still fill the
        // suggestions.
        if(listSetorUA.size() > 0) {
            for (SetorUA setorUA : listSetorUA) {
                // Sectors without end coordinates add no suggestion.
                if(setorUA.latitudeEnd != null && setorUA.longitudeEnd != null) {
                    loadAutoClomplete(setorUA);
                }
            }
            loadAutoComplete = false;
        }
    }

    private void loadAutoClomplete(SetorUA item) {
        if(loadAutoComplete) {
            if (item.nomeMunicipio != null && item.siglaUf != null) {
                // Entries have the form "municipio, UF"; for example, nomeMunicipio Recife and
                // siglaUf PE give "Recife, PE".
                addItemAutoComplete(item.nomeMunicipio + ", " + item.siglaUf);
            }
        }
    }

    private void addItemAutoComplete(String item) {
        // Duplicates are checked case-insensitively and the first spelling wins: after "Recife,
        // PE", "RECIFE, PE" is skipped.
        boolean isEquals = false;
        if(listAutoComplete.size() > 0) {
            for (String existing : listAutoComplete) {
                if(existing.equalsIgnoreCase(item)) {
                    isEquals = true;
                    break;
                }
            }
            if(!isEquals) {
                listAutoComplete.add(item);
            }
        } else {
            listAutoComplete.add(item);
        }
    }

    /**
     * Ao chamar esta método ele inicia a a execução da chamada do WebService ou
     * chama o método de verificação do cache para buscar a lista de Setores de Unidades
     */
    private void carregarListaSetorUA() {

        SharedPreferences prefs = AgendamentoApplication.getPreferences();
        // The stored value is the date of the last service call, formatted as yyyyMMdd.
        String checkDate = prefs.getString(PROPERTY_CHECK_DATE_SETORUA, null);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", DataUtil.LOC_PtBr);
        String today = null;
        try {
            today = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On the same calendar day the cache is used; otherwise the service is called and today is
        // stored. If formatting fails, today is null, so the service is called and null is stored.
        if (checkDate != null && checkDate.equals(today)) {
            verificaCacheSetorUA();
        } else {
            chamarServicoSetorUA();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_CHECK_DATE_SETORUA, today);
            editor.apply();
        }
    }

    /**
     * Verifica se existe cache; se existe vai carregar a lista de localidades,
     * senão chama o webservice
     */
    private void verificaCacheSetorUA() {
        // If the file is missing, the service is called instead, even on the same day.
        File file = new File(this.getCacheDir(), "setorUa.json");
        if (!file.exists()) {
            chamarServicoSetorUA();
        } else {
            try (FileInputStream fis = new FileInputStream(file);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are dropped and the rest are joined with no separator before
                    // parsing.
                    if (!line.trim().equals("")) {
                        sb.append(line);
                    }
                }
                Gson gson = new Gson();
                // An empty file parses to null and adds no suggestions; any read or parse error is
                // swallowed, leaving the list empty and not calling the service.
                SetorUA[] listaSetorUA = gson.fromJson(sb.toString(), SetorUA[].class);
                if(listaSetorUA != null) {
                    this.listSetorUA = Arrays.asList(listaSetorUA);
                    addItens();
                }
            }
            catch (Exception e){ }
        }
    }

    /**
     * Task com o WebService para carregar a lista de localidades
     */
    private void chamarServicoSetorUA() {
        new ObterSetorUATask(this, "pro", "Agendamento") {
            @Override
            protected void onPostExecute(final List<SetorUA> lista) {
                super.onPostExecute(lista);
                // A task exception goes to the error dialog; a null list with no exception is
                // ignored.
                if (exception != null) {
                    tratarExcecao(exception);
                } else {
                    if (lista != null) {
                        listSetorUA = lista;
                        addItens();
                    }
                }
            }
        }.execute();
    }

    /**
     * Método para tratamento de erro, valida com o tipo de exceção disparada, e exibe mensagem de erro pertinente
     */
    public void tratarExcecao(final Exception exception) {
        // The dialog is built from a weak reference to this activity.
        tratarExcecao(exception, new WeakReference<LocalizacaoActivity>(this));
    }

    private void tratarExcecao(Exception exception, WeakReference<LocalizacaoActivity> activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.get());
        builder.setTitle(getString(R.string.alertDialogTitle));
        // Every error dialog closes this screen when its button is pressed.
        builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) -> finish());

        // The first matching type chooses the message; a generic server error shows the
        // exception's own text, and any other exception shows the unexpected-error string.
        if (exception instanceof AmbienteIndisponivelException)
            builder.setMessage(getString(R.string.Erro99));
        else if (exception instanceof ParametrosInformadosNaoInformadosException)
            builder.setMessage(getString(R.string.Erro01));
        else if (exception instanceof UsuarioSemPermissaoDeAcessoException)
            builder.setMessage(getString(R.string.Erro02));
        else if (exception instanceof NoNetworkException)
            builder.setMessage(getString(R.string.erroSemConexao));
        else if (exception instanceof TimeoutException)
            builder.setMessage(getString(R.string.erroTimeout));
        else if (exception instanceof ErroGenericoServidorException)
            builder.setMessage(exception.getMessage());
        else
            builder.setMessage(getString(R.string.erroNaoPrevisto));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
