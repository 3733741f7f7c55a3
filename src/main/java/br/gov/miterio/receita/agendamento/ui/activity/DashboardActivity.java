/*
 * Shows the stored appointments in a swipeable list, loading them from the local database on a
 * background thread and then refreshing their status through a server task; pull-to-refresh runs
 * the same refresh. Tapping an appointment fetches its current status, except for cancelled ones,
 * and opens the detail screen. Swiping reveals a delete action guarded by a confirmation dialog.
 * An initial text comes from Firebase Remote Config and is cached in the application preferences,
 * so the last good value can still be shown offline. listData and listAdapter are replaced
 * together after every load, refresh or delete, and the one progress dialog created in onCreate is
 * reused by deletion.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.adapter.AgendamentoAdapter;
import br.gov.miterio.receita.agendamento.ui.task.AtualizarSituacaoAgendamentosTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterSituacaoAgendamentoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.agendamento.util.WebUtil;
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

public class DashboardActivity extends RFBListActivity<Agendamento> implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "DashboardActivity";
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FloatingActionButton fab;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView lvAgendamento;
    private RelativeLayout layoutSemAgendamento;
    private TextView textoInicial;

    /**
     * Key for the cached initial text, stored in the same preferences file AboutActivity writes
     * to, so the two keys must not collide.
     */
    private static final String PROPERTY_TELA_INICIAL_CACHE = "tela_inicial_cache";
    protected FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Analytics.setScreenHint(this, "Listou agendamentos");

        initToolBar();
        initDrawer();
        // Creates the progress dialog and hides it at once; deletarAgendamento later shows and
        // hides this same instance around each deletion.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);
        dialog.hide();

        // componentes de tela
        layoutSemAgendamento = findViewById(R.id.layout_sem_agendamento);
        lvAgendamento = findViewById(R.id.listview_agendamentos);
        textoInicial = findViewById(R.id.texto_inicial);

        // Swipe refresh layout to update list view
        mSwipeRefreshLayout = findViewById(R.id.listview_agendamentos_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange,
                R.color.green,
                R.color.blue,
                R.color.red);
        // Pull-to-refresh runs the status refresh directly, and that task turns the spinner off
        // when it finishes.
        mSwipeRefreshLayout.setOnRefreshListener(this::atualizarSituacaoTask);


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> novoAgendamento());

        // Click and swipe handlers are set up before any data exists; the adapter itself is
        // attached only when a load or refresh completes.
        initListView();
        initSwipeActions();
        initFirebaseRemoteConfig();
    }

    public void initFirebaseRemoteConfig() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A zero minimum interval sends every fetch to the backend; a fetch that does not finish
        // within five seconds fails and goes to the else branch below.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).setFetchTimeoutInSeconds(5L).build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Config params updated: " + task.getResult());

                        // The value passes through the cache first, so a blank remote value is not
                        // saved and the previously cached text, if any, is shown instead.
                        saveRemoteConfig(PROPERTY_TELA_INICIAL_CACHE, mFirebaseRemoteConfig.getValue("tela_principal").asString());
                        carregarDadosTela(getRemoteConfig(PROPERTY_TELA_INICIAL_CACHE));
                    } else {
                        // A failure while online shows nothing and leaves the text as it was; only
                        // a missing connection prompts the user.
                        if (!HttpUtil.isOnline(this)) {
                            exibirMensagemSemConexao();
                        }
                    }
                }
        );
    }

    private void carregarDadosTela(String value) {
        // Null, meaning nothing cached, or empty text leaves the view untouched, so it keeps
        // whatever visibility the layout gave it.
        if (value != null && !value.isEmpty()) {
            textoInicial.setText(value);
            textoInicial.setVisibility(View.VISIBLE);
        }
    }

    private void exibirMensagemSemConexao() {
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setTitle(getString(R.string.alertDialogTitle));
        dlgAlert.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) -> {

            // Usa o texto em cache, se houver; senao encerra a tela
            if (getRemoteConfig(PROPERTY_TELA_INICIAL_CACHE) != null) {
                carregarDadosTela(getRemoteConfig(PROPERTY_TELA_INICIAL_CACHE));
            } else {
                finish();
            }
        });
        dlgAlert.setMessage(getString(R.string.erroSemConexao));
        dlgAlert.create().show();
    }

    private static void saveRemoteConfig(String key, String value) {
        // Empty values are never stored, so the cache only ever holds non-empty text; the value
        // itself must not be null.
        if (!value.isEmpty()) {
            SharedPreferences.Editor editor = AgendamentoApplication.getPreferences().edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    private static String getRemoteConfig(String key) {
        // Returns null when the key was never saved, which the offline dialog treats as no cached
        // text and closes the screen.
        return AgendamentoApplication.getPreferences().getString(key, null);
    }


    private void novoAgendamento() {
        Analytics.setScreenHint(this, "Acionou adicionar");
        startActivity(new Intent(this, NovoAgendamentoActivity.class));
    }

    @Override
    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
    }

    private void initListView() {
        // Cancelled appointments open the detail screen directly with no network call; any other
        // status is first refreshed from the server and then shown.
        lvAgendamento.setOnItemClickListener((parent, view, position, id) -> {
            Agendamento agendamento = (Agendamento) lvAgendamento.getAdapter().getItem(position);
            if (!agendamento.situacao.equals(Agendamento.SITUACAO_CANCELADO)) {
                obterSituacaoTask(agendamento);
            } else {
                detalharAgendamento(agendamento);
            }
        });

        // Abre o menu do item assim que o deslizamento comeca
        lvAgendamento.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                lvAgendamento.smoothOpenMenu(position);
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    @Override
    protected void updateData() {
        // Reads the local appointments off the main thread, then swaps in a new adapter on the
        // main thread when done.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // The spinner stays on until the chained status refresh ends, or is switched off
                // at once when the list is empty.
                mSwipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                listData = Agendamento.obterAgendamentos();
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                listAdapter = new AgendamentoAdapter(DashboardActivity.this, listData);
                listAdapter.notifyDataSetChanged();
                lvAgendamento.setAdapter(listAdapter);
                if (listData.size() > 0) {
                    layoutSemAgendamento.setVisibility(View.GONE);
                    // With items present, the spinner is left running, and the server refresh
                    // stops it in its own onPostExecute.
                    atualizarSituacaoTask();
                } else {
                    layoutSemAgendamento.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }.execute();
    }

    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawerLayout);
        // Needs toolBar, so initToolBar must run first; syncState sets the toolbar icon to match
        // the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolBar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.navView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigationView != null) {
            // Marks the first drawer entry as checked every time the screen resumes, after visits
            // to other drawer destinations.
            navigationView.getMenu().getItem(0).setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        getMenuInflater().inflate(R.menu.menu_versao_homologacao, menu);
        return true;
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so a second back press is needed to leave the screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unknown ids match no case, but the drawer is still closed, and returning true marks the
        // tapped item as selected.
        switch (item.getItemId()) {
            case R.id.nav_item_orientacoes:
                Analytics.setScreenHint(this, "Acionou Orienta\u00e7\u00f5es");
                WebUtil.openLink(this, "https://www.gov.br/receitafederal/pt-br/canais_atendimento/atendimento-presencial/regras-de-agendamento");
                break;
            case R.id.nav_item_site:
                Analytics.setScreenHint(this, "Acionou Site RFB");
                WebUtil.openLink(this, "https://www.gov.br/receitafederal/");
                break;
            case R.id.nav_item_sobre:
                Analytics.setScreenHint(this, "Acionou Sobre");
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.nav_item_tela_outros:
                Analytics.setScreenHint(this, "Acionou Outros Servi\u00e7os");
                startActivity(new Intent(this, ServicosActivity.class));
                break;
            case R.id.nav_item_unidades:
                Analytics.setScreenHint(this, "Acionou Unidades RFB");
                startActivity(new Intent(this, UnidadesRFBMapActivity.class));
                break;
        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    public void atualizarSituacaoTask() {
        // Sends the list currently shown to the server task. A null or empty result keeps the
        // existing list and adapter, while a non-empty one replaces both; the spinner is stopped
        // either way.
        AtualizarSituacaoAgendamentosTask atualizarSituacaoTask = new AtualizarSituacaoAgendamentosTask(this) {
            @Override
            protected void onPostExecute(List<Agendamento> agendamentos) {
                if (agendamentos != null && agendamentos.size() > 0) {
                    listData = agendamentos;
                    listAdapter = new AgendamentoAdapter(DashboardActivity.this, listData);
                    listAdapter.notifyDataSetChanged();
                    lvAgendamento.setAdapter(listAdapter);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };
        atualizarSituacaoTask.setAgendamentos(listData);
        atualizarSituacaoTask.execute();
    }

    public void obterSituacaoTask(final Agendamento agendamento) {
        obterSituacaoTask(agendamento, null);
    }

    public void obterSituacaoTask(final Agendamento agendamento, final ProgressDialog dialog) {
        // The task is told whether a dialog was passed; the one-argument overload used by the list
        // click passes none.
        ObterSituacaoAgendamentoTask obterSituacaoTask = new ObterSituacaoAgendamentoTask(this, dialog != null) {
            @Override
            protected void onPostExecute(Boolean resposta) {
                // super runs first. Then the optional dialog is hidden, and the detail screen
                // opens whatever the response is (true, false or null), so a failed lookup still
                // shows the appointment.
                super.onPostExecute(resposta);
                if (dialog != null) {
                    dialog.hide();
                }
                detalharAgendamento(agendamento);
            }
        };
        obterSituacaoTask.setAgendamento(agendamento);
        obterSituacaoTask.execute();
    }

    /**
     * Chama a tela de detalhes do agendamento
     *
     * @param agendamento Agendamento a ser exibido
     */
    private void detalharAgendamento(final Agendamento agendamento) {
        // Marca o agendamento como lido
        agendamento.naoLido = 0;
        // Persisted before navigating, so later reloads from the database see the appointment as
        // read.
        agendamento.save();

        Intent intent = new Intent(this, DetalheAgendamentoActivity.class);
        // Both the whole object and its _id travel as extras, so Agendamento must be Serializable
        // or Parcelable for this call to compile.
        intent.putExtra("agendamento", agendamento);
        intent.putExtra("id_agendamento", agendamento._id);
        startActivity(intent);
    }

    /**
     * Adiciona deslizamento das celulas
     */
    private void initSwipeActions() {
        // Recebe resposta do deslizamento e envia para a tela de tratamento correta
        SwipeMenuCreator creator = this::menuSwipeCreator;
        // The creator builds the menu for each row, so every row gets the same single delete item.
        lvAgendamento.setMenuCreator(creator);

        lvAgendamento.setOnMenuItemClickListener((position, menu, index) -> menuSwipeActions(position, index));
    }

    private void menuSwipeCreator(SwipeMenu menu) {
        // Monta opcoes do deslizamento
        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
        deleteItem.setBackground(ContextCompat.getDrawable(this, R.drawable.swipe_delete));
        // Converts 80 dp to pixels, so the button keeps the same physical width on any screen
        // density.
        deleteItem.setWidth(dp2px(80));
        deleteItem.setIcon(R.drawable.ic_action_discard);
        menu.addMenuItem(deleteItem);
    }

    private boolean menuSwipeActions(final int position, final int index) {
        // Only appointments the model allows to be deleted get a confirmation; the others get a
        // warning, and nothing is removed.
        if (listAdapter.getItem(position).podeExcluirAtendimento()) {
            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            // A concluded appointment without a rating gets its own warning text; every other
            // deletable one gets the generic history message.
            if (listAdapter.getItem(position).situacao.equals(Agendamento.SITUACAO_CONCLUIDO_SEM_AVALIACAO)) {
                dlgAlert.setMessage(getString(R.string.mensagem_excluir_agendamento_sem_avaliacao));
            } else {
                dlgAlert.setMessage(getString(R.string.alertDialogHistoricoMessage));
            }
            dlgAlert.setTitle(getString(R.string.alertDialogTitle));
            // Deletion starts only on Yes; No just closes the dialog.
            dlgAlert.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog, which) -> {
                deletarAgendamento(position);
            });
            dlgAlert.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
            dlgAlert.create().show();
        } else {
            Utils.mensagemDeAlerta(getString(R.string.alertDialogAvisoTitle),
                    getString(R.string.alertDialogButtonPositive),
                    this,
                    getString(R.string.mensagem_excluir_agendamento_nao_permitido));
        }

        return true;
    }

    private void deletarAgendamento(final int position) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Shows the dialog created in onCreate; the end of onPostExecute hides it again.
                dialog.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                // Deletes by position from the adapter attached when the menu was opened, then
                // reloads the whole list from the database instead of removing the row locally.
                listAdapter.getItem(position).delete();
                listData.clear();
                listData = Agendamento.obterAgendamentos();
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                Analytics.setScreenHint(DashboardActivity.this, "Excluiu agendamento");
                // The list shown is only changed here, on the main thread.
                listAdapter.clear();
                listAdapter = new AgendamentoAdapter(DashboardActivity.this, listData);
                listAdapter.notifyDataSetChanged();
                lvAgendamento.setAdapter(listAdapter);
                // Same empty-state handling as updateData, but no server refresh follows a
                // deletion.
                if (listData.size() > 0) {
                    layoutSemAgendamento.setVisibility(View.GONE);
                } else {
                    layoutSemAgendamento.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                lvAgendamento.setAdapter(listAdapter);
                dialog.hide();
            }
        }.execute();
    }

}
