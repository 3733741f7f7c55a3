/*
 * Shows the notifications attached to one scheduling handed over by the previous screen.
 * attachBaseContext wraps the base context with the application's locale manager, so resources
 * load in the chosen language before any view is built. onCreate sets up the toolbar, reads the
 * serialized Agendamento and its id from the intent extras, and then either binds the notificacoes
 * list to the ListView through NotificacaoAdapter or shows the empty-state layout instead.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.adapter.NotificacaoAdapter;

public class NotificacaoActivity extends AppCompatActivity {

    public ListView lvNotificacoes;
    private NotificacaoAdapter listAdapter;
    private RelativeLayout layoutSemNotificacao;

    public Agendamento agendamento;

    public Toolbar toolBar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notificacao);

        initToolBar();

        lvNotificacoes = findViewById(R.id.listview_notificacoes);
        layoutSemNotificacao = findViewById(R.id.layout_sem_notificacao);

        //Se recebe dados da Activity anterior
        if (getIntent().getExtras() != null) {
            //Extrai os dados pelo ID
            agendamento = (Agendamento) getIntent().getSerializableExtra("agendamento");
            // The id comes from its own int extra and overwrites the _id of the deserialized
            // object; Bundle.getInt returns 0 when the "id_agendamento" key is absent.
            agendamento._id = getIntent().getExtras().getInt("id_agendamento");
        }

        // An empty list is treated like a null one: both show the empty-state layout and leave the
        // ListView without an adapter.
        if (agendamento.notificacoes != null && agendamento.notificacoes.size() > 0) {
            listAdapter = new NotificacaoAdapter(this, agendamento.notificacoes);
            listAdapter.notifyDataSetChanged();
            lvNotificacoes.setAdapter(listAdapter);
            layoutSemNotificacao.setVisibility(View.GONE);
        } else {
            layoutSemNotificacao.setVisibility(View.VISIBLE);
        }
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setTitleTextColor(getResources().getColor(R.color.toolbar_icone_tint));
        toolBar.setNavigationIcon(R.drawable.ic_action_back);

        // The toolbar arrow goes through onBackPressed, so it acts exactly like the system back
        // key.
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
