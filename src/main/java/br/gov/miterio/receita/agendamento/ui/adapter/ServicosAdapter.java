/*
 * Feeds an expandable list with service groups (Agrupamento) and their services, and filters them
 * by a search text. The constructor copies the given list twice: listAgrupamentos keeps the full
 * data, and listFiltrada is what every count, getter and view reads. filterData rebuilds
 * listFiltrada from listAgrupamentos and then notifies the list, so a search never alters the full
 * data.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agrupamento;
import br.gov.miterio.receita.agendamento.model.Servico;

import java.util.ArrayList;
import java.util.List;

public class ServicosAdapter extends BaseExpandableListAdapter {

    private final Context context;
    public List<Agrupamento> listAgrupamentos;
    public List<Agrupamento> listFiltrada;

    public ServicosAdapter(Context context, List<Agrupamento> lista) {
        this.context = context;
        // Separate copies mean that clearing listFiltrada during filtering empties neither the
        // caller's list nor listAgrupamentos.
        this.listAgrupamentos = new ArrayList<>();
        this.listAgrupamentos.addAll(lista);
        this.listFiltrada = new ArrayList<>();
        this.listFiltrada.addAll(lista);
    }

    @Override
    public int getGroupCount() {
        return listFiltrada.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listFiltrada.get(groupPosition).servicos.size();
    }

    @Override
    public Agrupamento getGroup(int groupPosition) {
        return listFiltrada.get(groupPosition);
    }

    @Override
    public Servico getChild(int groupPosition, int childPosition) {
        return listFiltrada.get(groupPosition).servicos.get(childPosition);
    }

    /**
     * Ids are the group and service codes, so after filtering an id still refers to the same
     * group or service.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).agrupamento;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).codigoServico;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        TextView text;
        TextView numero;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Group rows use a cached ViewHolder: text1 gets the group's toString and text2 its number
        // of services.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_servico_group, null);

            holder = new ViewHolder();
            holder.text = convertView.findViewById(android.R.id.text1);
            holder.numero = convertView.findViewById(android.R.id.text2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(getGroup(groupPosition).toString());

        // A group with no services shows an empty count instead of 0. After a non-empty filter
        // this cannot happen, since groups without matches are dropped.
        if (getChildrenCount(groupPosition) > 0) {
            holder.numero.setText(String.valueOf(getChildrenCount(groupPosition)));
        } else {
            holder.numero.setText("");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows keep no holder, so text1 is looked up on every call, whether the row is
        // recycled or not.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_servico_child, null);
        }

        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(getChild(groupPosition, childPosition).toString());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Matching is a case-insensitive substring test on nomeServico, lower-cased with the default
     * locale. For example, the query "CPF" becomes "cpf". A group with the services "Inscrição no
     * CPF" and "Certidão" is then replaced by a new Agrupamento with the same code and name
     * holding only the first service, and a group with no match is left out. An empty query
     * restores every group in full. A null query throws on the first line.
     */
    public void filterData(String query) {
        query = query.toLowerCase();

        listFiltrada.clear();

        if (query.isEmpty()) {
            listFiltrada.addAll(listAgrupamentos);
        } else {
            for (Agrupamento agrupamento : listAgrupamentos) {
                List<Servico> servicos = agrupamento.servicos;
                List<Servico> listServicos = new ArrayList<>();
                for (Servico servico : servicos) {
                    if (servico.nomeServico.toLowerCase().contains(query)) {
                        listServicos.add(servico);
                    }
                }

                if (listServicos.size() > 0) {
                    // A new Agrupamento is built so the original group keeps its complete service
                    // list for later searches.
                    Agrupamento agrupamentoFiltrado = new Agrupamento(agrupamento.agrupamento, agrupamento.nomeAgrupamento, listServicos);
                    listFiltrada.add(agrupamentoFiltrado);
                }
            }
        }

        notifyDataSetChanged();
    }
}
