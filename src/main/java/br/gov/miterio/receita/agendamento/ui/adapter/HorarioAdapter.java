/*
 * Supplies the row views for a list of HoraVaga items, each showing the item's hora text. A layout
 * is inflated only when no recycled view is passed in. Its TextView is looked up once and kept in
 * a ViewHolder stored as the view's tag, so later reuse skips findViewById.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.HoraVaga;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

/**
 * Binds each free HoraVaga to a grid cell showing its hour.
 */
public class HorarioAdapter extends RFBBaseAdapter<HoraVaga> {

    public HorarioAdapter(Context context, List<HoraVaga> lista) {
        super(context, lista);
    }

    public static class ViewHolder {
        TextView hora;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null convertView means there is nothing to recycle. The view is inflated with
        // attachToRoot false because the list itself attaches the returned row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_horario_item, viewGroup, false);
            holder = new ViewHolder();
            holder.hora = convertView.findViewById(R.id.textview_horario);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem reads the base adapter's own copy of the list, so later changes to the list
        // given to the constructor do not appear here.
        holder.hora.setText(getItem(position).hora);

        return convertView;
    }
}
