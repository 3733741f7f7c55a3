/*
 * Lets the user pick a service from a searchable, grouped list, then leads to the next booking
 * step. When the activity's transport parameter asks to skip the unit step, the service is
 * validated for the already chosen unit and its open days are fetched, followed by a move to the
 * date-and-time fragment. Otherwise location access is checked (runtime permissions on Android 6
 * and later), GPS is turned on, and a single location fix is used to fetch the units offering the
 * service before moving to the unit-selection fragment. Refused permission or GPS goes straight to
 * unit selection. Results and selections are stored on the host NovoAgendamentoActivity for later
 * fragments.
 */
package br.gov.miterio.receita.agendamento.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.model.resultado.ObterDataVaga;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.agendamento.model.resultado.ValidarServico;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.adapter.ServicosAdapter;
import br.gov.miterio.receita.agendamento.ui.task.ObterDataVagaTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterUAServicoTask;
import br.gov.miterio.receita.agendamento.ui.task.ValidarServicoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.unidadesrfb.util.GpsUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelecionaServicoFragment extends Fragment implements
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    private TextView tvNI;

    private TextView tvNome;

    private ExpandableListView listServico;

    private SearchView search;

    private ServicosAdapter adapter;

    private NovoAgendamentoActivity activity;

    private static final String TAG = SelecionaServicoFragment.class.getSimpleName();

    /**
     * Set by the GpsUtils callback and by onActivityResult; getCurrentLocation asks for a location
     * only while it is true.
     */
    private boolean isGPS = false;

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationRequest locationRequest;

    /**
     * Kept as a field so the same callback can be removed after the first fix, when setup runs
     * again, and in onDestroy.
     */
    private LocationCallback locationCallback;

    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be a NovoAgendamentoActivity; any other activity makes this cast throw.
        this.activity = (NovoAgendamentoActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the location client, callback and flags
        // stay set while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seleciona_servico, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            tvNI = getView().findViewById(R.id.tv_cabecalho_ni);
            tvNome = getView().findViewById(R.id.tv_cabecalho_nome);
            search = getView().findViewById(R.id.pesquisar_servico);
            listServico = getView().findViewById(R.id.listview_servico);
        }

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // The SearchView takes its searchable configuration from the host activity's component.
        search.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        search.setIconifiedByDefault(false);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);

        setCabecalho();
        setAdapter();
        initListeners();
    }

    private void setCabecalho() {
        if (activity.objCadastralNI != null) {
            String niContribuinte = activity.objCadastralNI.tipoContribuinte == TipoContribuinte.PESSOA_FISICA
                    ? CPF.formatar(activity.objCadastralNI.niContribuinte)
                    : CNPJ.formatar(activity.objCadastralNI.niContribuinte);
            tvNI.setText(niContribuinte);
            tvNome.setText(activity.objCadastralNI.nomeContribuinte);
        }
    }

    /**
     * Popula a expandable list com os serviços disponíveis para agendar
     */
    private void setAdapter() {
        adapter = new ServicosAdapter(activity, activity.objObterServico != null
                ? activity.objObterServico.gruposServico : new ArrayList<>());
        listServico.setAdapter(adapter);
    }

    /**
     * Inicia os listeners da expandable list
     */
    private void initListeners() {
        listServico.setOnGroupExpandListener(this::selecionaAgrupamento);
        listServico.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> selecionaServico(groupPosition, childPosition));
    }

    private void selecionaAgrupamento(int groupPosition) {
        // Only one group stays open: expanding group 3 while group 1 is open collapses group 1,
        // and 3 is then remembered.
        if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
            listServico.collapseGroup(lastExpandedPosition);
        }
        lastExpandedPosition = groupPosition;
    }

    private boolean selecionaServico(int groupPosition, int childPosition) {

        // The child comes from the adapter's current, possibly filtered, data, so the positions
        // refer to what is on screen.
        activity.servicoSelecionado = adapter.getChild(groupPosition, childPosition);

        setAnalytics();

        // pulaUnidade skips location and unit lookup; validarServicoTask then relies on
        // uaSelecionada already being set on the activity.
        if (activity.transporteParam != null && activity.transporteParam.pulaUnidade) {
            validarServicoTask();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                setupLocation();
            }
        }
        // Returning false reports the click as not consumed by this listener.
        return false;
    }

    private void setAnalytics() {
        Analytics analytics = new Analytics(activity);
        analytics.setServico(activity.servicoSelecionado.nomeServico);
        analytics.setCodServico(String.valueOf(activity.servicoSelecionado.codigoServico));
        analytics.setScreenHint("Selecionou serviço");
    }

    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String permission : getLocationPermissions()) {
            // PermissionUtil.addPermission decides for each location permission whether it goes
            // into the list to request.
            PermissionUtil.addPermission(activity, permissions, permission);
        }
        // With nothing to request, location setup starts at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[0]), 195);
        } else {
            setupLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 195 is the request code passed to requestPermissions above, so only that request is
        // handled here.
        if (requestCode == 195) {
            // Both location permissions must be held to go on; otherwise the flow moves to unit
            // selection without fetching units.
            if (PermissionUtil.hasPermissions(activity, getLocationPermissions())) {
                setupLocation();
            } else {
                Objects.requireNonNull(activity).setFragment(activity.FRAGMENT_SELECIONA_UA);
            }
        }
    }

    public static String[] getLocationPermissions() {
        return new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Configura a obtenção da localização do usuário
     */
    private void setupLocation() {
        // An earlier choice still waiting for its fix stops waiting.
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // A new client and request are created each time a service is chosen.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // The first non-null location is stored, further updates are stopped, and units
                // are fetched once, so one request yields one lookup.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        activity.lastLocation = location;
                        mFusedLocationClient.removeLocationUpdates(locationCallback);
                        obterUAServicoTask(location.getLatitude(), location.getLongitude());
                        break;
                    }
                }
            }
        };

        // The callback only records whether GPS is on; the outcome of a system dialog also reaches
        // onActivityResult.
        new GpsUtils(activity).turnGPSOn(isGPSEnable -> {
            isGPS = isGPSEnable;
        });

        // getCurrentLocation reads whatever isGPS holds at this moment; if it is still false,
        // nothing happens until onActivityResult sets it and calls again.
        getCurrentLocation();
    }

    /**
     * Obtém a localização
     */
    private void getCurrentLocation() {
        if (isGPS) {
            // The last known location is used when there is one. When it is null, fresh
            // high-accuracy updates are requested and locationCallback handles the first fix.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                Log.i(TAG, "location: " + location);
                if (location != null) {
                    activity.lastLocation = location;
                    obterUAServicoTask(location.getLatitude(), location.getLongitude());
                } else {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Location updates still waiting for a fix are released with the screen.
        if (locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Função para receber resposta de que o GPS foi habilitado ou não
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the GPS enable request from GpsUtils is handled: accepting it fetches a location,
        // and cancelling it moves to unit selection without units.
        if (requestCode == GpsUtils.GPS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                isGPS = true;
                getCurrentLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Objects.requireNonNull(activity).setFragment(activity.FRAGMENT_SELECIONA_UA);
            }
        }
    }

    /**
     * Task de obter as UA disponíveis para determinado serviço
     */
    private void obterUAServicoTask(double latitude, double longitude) {
        ObterUAServicoTask task = new ObterUAServicoTask(activity, false) {

            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterUA objObterUA) {
                super.onPostExecute(objObterUA);

                // An empty result, signalled by NenhumRegistroEncontradoException, is not treated
                // as an error. The result, possibly null, is stored and the flow still moves to
                // unit selection.
                if (exception != null && !(exception instanceof NenhumRegistroEncontradoException)) {
                    context.tratarExcecao(exception);
                } else {
                    context.objObterUA = objObterUA;
                    Objects.requireNonNull(context).setFragment(context.FRAGMENT_SELECIONA_UA);
                }
            }
        };

        task.setLatitude(latitude);
        task.setLongitude(longitude);
        task.setServico(activity.servicoSelecionado);
        // The request gets both the coordinates and the whole Location object that was stored on
        // the activity just before this call.
        task.setLastLocation(activity.lastLocation);
        // objCadastralNI must be set, because the contributor number and type are read without a
        // null check.
        task.setNiContribuinte(activity.objCadastralNI.niContribuinte);
        task.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);

        task.execute();

    }

    @Override
    public boolean onClose() {
        // Closing the search view filters with empty text.
        adapter.filterData("");
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a submitted query is logged; each text change refilters without logging.
        Analytics.setScreenHint(activity, "Pesquisou serviço");
        adapter.filterData(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filterData(newText);
        return false;
    }

    /**
     * Task de validar o servico
     */
    private void validarServicoTask() {
        // The progress dialog of this task stays open on success and is passed on to
        // obterDataVagaTask, which dismisses it, so one dialog covers both requests.
        ValidarServicoTask task = new ValidarServicoTask(activity, false) {
            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ValidarServico objValidarServico) {

                if (exception != null) {
                    // When the error message contains "Vagas esgotadas", the service is added to
                    // listaDemandaReprimida and the selection is cleared before the error is
                    // handled.
                    if (exception.getMessage() != null && exception.getMessage().contains("Vagas esgotadas")) {
                        context.listaDemandaReprimida.add(context.servicoSelecionado);
                        context.servicoSelecionado = null;
                    }
                    context.tratarExcecao(exception);
                    getDialog().dismiss();
                } else {
                    context.objValidarServico = objValidarServico;

                    // With no exception but a null result, the result is stored and no day lookup
                    // starts.
                    if (objValidarServico != null) {
                        obterDataVagaTask(objValidarServico.idPerfil, getDialog());
                    }
                }
            }
        };

        // The unit code is the chosen unit's numeroCAC, so this path needs uaSelecionada to be set
        // beforehand.
        task.setCodigoUA(activity.uaSelecionada.numeroCAC);
        task.setCodigoServico(activity.servicoSelecionado.codigoServico);
        task.setCpfRepresentante(activity.objCadastralNI.cpfRepresentante);
        task.setNiContribuinte(activity.objCadastralNI.niContribuinte);
        task.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);

        task.execute();

    }

    /**
     * Task para obter os dias disponíveis para fazer agendamento
     */
    private void obterDataVagaTask(Integer perfil, ProgressDialog dialog) {

        ObterDataVagaTask task = new ObterDataVagaTask(activity) {

            final NovoAgendamentoActivity context = (NovoAgendamentoActivity) activity;

            @Override
            protected void onPostExecute(ObterDataVaga objObterDataVaga) {
                super.onPostExecute(objObterDataVaga);

                // The dialog is dismissed before the result is checked, so it closes on success
                // and on failure alike.
                dialog.dismiss();

                if (exception != null) {
                    context.tratarExcecao(exception);
                } else {
                    // The open days are stored on the activity, where the date-and-time fragment
                    // reads them to mark its calendar.
                    context.objObterDataVaga = objObterDataVaga;
                    Objects.requireNonNull(context).setFragment(context.FRAGMENT_SELECIONA_DATA_HORA);
                }
            }
        };

        task.setNumeroCAC(activity.uaSelecionada.numeroCAC);
        task.setTipoContribuinte(activity.objCadastralNI.tipoContribuinte);
        // The profile is the idPerfil returned by service validation; the time lookup on the next
        // screen uses the same value.
        task.setPerfil(perfil);

        task.execute();
    }

}
