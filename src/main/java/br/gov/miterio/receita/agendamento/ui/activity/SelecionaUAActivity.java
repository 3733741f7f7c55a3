/*
 * Lists the units of an ObterUA received in the objObterUA extra and returns the one tapped to the
 * caller. A tap sends it back under uaSelecionada with RESULT_OK, and back sends RESULT_CANCELED.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.agendamento.ui.adapter.UAAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class SelecionaUAActivity extends Activity {

    private ListView listaUnidades;
    private UAAdapter adapter;
    private ObterUA objObterUA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_seleciona_ua);
        listaUnidades = findViewById(R.id.listview_unidades);
        listaUnidades.setOnItemClickListener((parent, v, position, id) -> selecionouUnidade(position));

        if (getIntent().getExtras() != null) {
            // Without the extra, the list stays empty and only back leaves the screen.
            objObterUA = (ObterUA) getIntent().getExtras().getSerializable("objObterUA");
            if (objObterUA != null) {
                setAdapterListaUnidades();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void setAdapterListaUnidades() {
        // The units are copied before sorting, so the received list keeps its order;
        // Collections.sort uses UA's own natural ordering.
        ArrayList<UA> lstUnidades = new ArrayList<>(this.objObterUA.uas);
        Collections.sort(lstUnidades);

        adapter = new UAAdapter(this, lstUnidades);
        listaUnidades.setAdapter(adapter);
    }

    private void selecionouUnidade(int position) {
        Intent intent = new Intent();
        // The tapped unit comes from the adapter built over the sorted copy.
        intent.putExtra("uaSelecionada", adapter.getItem(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
