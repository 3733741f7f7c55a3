/*
 * Shows the service groups and services that Firebase Remote Config holds under the key "servicos"
 * as a JSON array, which Gson parses into GrupoServicoApp objects. onCreate reads the
 * EXIBIR_CABECALHO extra, binds the views, hides the header and starts or hides the group
 * placeholder, then sets up the toolbar and starts the remote fetch. When the fetch succeeds in
 * header mode, the groups that have active services are listed, and the first one's name and
 * services are shown. Without header mode, the active services of every group are merged into one
 * list. atualizaServicos and atualizaHeader are the shared steps that fill the service list and
 * the header.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.GrupoServicoApp;
import br.gov.miterio.receita.agendamento.model.ServicoApp;
import br.gov.miterio.receita.agendamento.model.ServicoAppAdapter;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.adapter.GrupoServicoAppAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ServicosActivity extends AppCompatActivity {
    private static final String TAG = "ServicosActivity";
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public RecyclerView listViewGrupos;
    public ShimmerFrameLayout shimmerLayoutGrupos;
    public GrupoServicoAppAdapter grupoAdapter;
    protected Toolbar toolBar;
    public List<GrupoServicoApp> listGrupos;
    public TextView headerServico;
    public RecyclerView listViewServicos;
    public ShimmerFrameLayout shimmerLayoutServicos;
    public ServicoAppAdapter servicoAdapter;

    /**
     * Defaults to true and is replaced only when the launching intent carries extras; when false,
     * the group list and header stay hidden and every active service goes into one flat list.
     */
    public boolean exibirCabecalho = true;

    /**
     * Key of the boolean intent extra that onCreate reads into exibirCabecalho.
     */
    public static final String EXIBIR_CABECALHO = "exibir_cabecalho";

    @Override
    protected void attachBaseContext(Context context) {
        // The context is wrapped by the app's locale manager before super, so this activity's
        // resources resolve in the chosen locale.
        context = AgendamentoApplication.localeManager.setLocale(context);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicos);
        // If extras exist but lack this key, getBooleanExtra falls back to true, the same as the
        // field default.
        if(getIntent().getExtras() !=null) this.exibirCabecalho = getIntent().getBooleanExtra(EXIBIR_CABECALHO, true);

        this.shimmerLayoutGrupos = findViewById(R.id.shimmerLayoutGrupos);
        this.shimmerLayoutServicos = findViewById(R.id.shimmerLayoutServicos);
        this.listViewGrupos = findViewById(R.id.listview_grupos);
        this.listViewServicos = findViewById(R.id.listview_servicos);
        this.headerServico = findViewById(R.id.textview_header_servico);
        // The header stays hidden until atualizaHeader runs after a successful fetch with at least
        // one group kept.
        this.headerServico.setVisibility(View.GONE);
        if(this.exibirCabecalho) {
            this.shimmerLayoutGrupos.startShimmer();
        } else{
            this.shimmerLayoutGrupos.setVisibility(View.GONE);
        }
        initToolBar();
        // Called last because its completion callback uses the views bound above.
        this.initFirebaseRemoteConfig();

    }

    protected void initToolBar() {
        this.toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(this.toolBar);

        this.toolBar.setTitleTextColor(getResources().getColor(R.color.toolbar_icone_tint));
        this.toolBar.setNavigationIcon(R.drawable.ic_action_back);
        this.toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public void initFirebaseRemoteConfig() {
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 0 lets each fetchAndActivate go to the server instead of
        // reusing an earlier fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .setFetchTimeoutInSeconds(5000)
                .build();
        this.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        this.mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        Log.d(TAG, "Config params updated: " + updated);

                        Gson gson = new Gson();
                        GrupoServicoApp[] listGrupoServico = gson.fromJson(this.mFirebaseRemoteConfig.getValue("servicos").asString(), GrupoServicoApp[].class);
                        if(this.exibirCabecalho) {
                            this.shimmerLayoutGrupos.startShimmer();
                            this.listGrupos = new ArrayList<>();
                            for(GrupoServicoApp grupo : listGrupoServico){
                                // Groups without active services are dropped; for example, three
                                // groups where one has none leave two entries in the list.
                                if(!grupo.getServicosAtivos().isEmpty()){
                                    this.listGrupos.add(grupo);
                                }
                            }
                            this.grupoAdapter = new GrupoServicoAppAdapter(this.listGrupos);
                            this.grupoAdapter.notifyDataSetChanged();
                            this.listViewGrupos.setAdapter(this.grupoAdapter);
                            // The header and service list start on the first group that was kept;
                            // with none kept, the service list is empty.
                            if (!this.listGrupos.isEmpty()) {
                                this.atualizaHeader(this.grupoAdapter.getItem(0).nome);
                                this.atualizaServicos(this.grupoAdapter.getItem(0).getServicosAtivos());
                            } else {
                                this.atualizaServicos(new ArrayList<>());
                            }

                            this.shimmerLayoutGrupos.stopShimmer();
                            this.shimmerLayoutGrupos.setVisibility(View.GONE);
                        } else {
                            // Services are appended in group order; for example, groups with 2 and
                            // 3 active services give one list of 5.
                            List<ServicoApp> listServicos = new ArrayList<>();
                            for(GrupoServicoApp grupo : listGrupoServico) {
                                listServicos.addAll(grupo.getServicosAtivos());
                            }
                            this.atualizaServicos(listServicos);
                        }
                    }
                });
    }

    /**
     * Builds a new adapter for each call, replacing the previous one; the placeholder is started
     * and stopped within the same call, then hidden for good.
     */
    public void atualizaServicos(List<ServicoApp> listServicos){
        this.shimmerLayoutServicos.startShimmer();

        this.servicoAdapter = new ServicoAppAdapter(listServicos);
        this.servicoAdapter.notifyDataSetChanged();
        this.listViewServicos.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.listViewServicos.setAdapter(this.servicoAdapter);

        this.shimmerLayoutServicos.stopShimmer();
        this.shimmerLayoutServicos.setVisibility(View.GONE);
    }

    /**
     * Sets the group name as the header text and makes it visible, since onCreate hid it.
     */
    public void atualizaHeader(String nomeGrupo){
        this.headerServico.setText(nomeGrupo);
        this.headerServico.setVisibility(View.VISIBLE);
    }

}
