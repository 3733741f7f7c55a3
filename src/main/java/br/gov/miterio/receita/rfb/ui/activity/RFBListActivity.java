package br.gov.miterio.receita.rfb.ui.activity;

import android.app.ProgressDialog;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

/**
 * Tela de lista: a subclasse monta a tela em onCreate e carrega os dados em updateData, que esta
 * base chama a cada onResume (ao abrir a tela e ao voltar a ela).
 */
public abstract class RFBListActivity<T> extends AppCompatActivity {

    protected ProgressDialog dialog;
    protected Toolbar toolBar;
    protected List<T> listData = new ArrayList<>();
    protected RFBBaseAdapter<T> listAdapter;

    /** Monta a toolbar da tela; a base nao tem toolbar propria. */
    protected void initToolBar() {
    }

    /** Carrega (ou recarrega) os dados da lista. */
    protected abstract void updateData();

    @Override
    protected void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /** Converte dp em pixels. */
    protected int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
