package br.gov.miterio.receita.rfb.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter de lista sobre uma copia da lista recebida (null vira lista vazia). As subclasses
 * implementam getView.
 */
public abstract class RFBBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> lista;
    /** Posicoes marcadas. */
    protected Collection<Integer> checkedItems = new HashSet<>();

    public RFBBaseAdapter(Context context, List<T> lista) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.lista = lista == null ? new ArrayList<>() : new ArrayList<>(lista);
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public T getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Esvazia os dados sem notificar nem tocar em views; pode ser chamado fora da thread principal. */
    public void clear() {
        lista.clear();
        checkedItems.clear();
    }
}
