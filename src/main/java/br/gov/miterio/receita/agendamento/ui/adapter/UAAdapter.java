/*
 * Builds rows listing service units (UA) on top of RFBBaseAdapter, reusing a cached ViewHolder per
 * row. Each row shows the unit name in bold, followed by its address when one is present, an
 * optional distance and a sign-language icon.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class UAAdapter extends RFBBaseAdapter<UA> {

    public UAAdapter(Context context, List<UA> lista) {
        super(context, lista);
    }

    public static class ViewHolder {
        TextView unidade;
        TextView distancia;
        ImageView libras;
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_ua_item, null);
            holder = new ViewHolder();
            holder.unidade = convertView.findViewById(android.R.id.text1);
            holder.distancia = convertView.findViewById(android.R.id.text2);
            holder.libras = convertView.findViewById(R.id.libras);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UA ua = getItem(position);

        StringBuilder sb = new StringBuilder();
        // The text is built as HTML and passed to Html.fromHtml so only the name renders bold.
        // With name N and address A it reads "<b>N</b> - A"; with a null or empty address it is
        // just the bold name.
        sb.append("<b>").append(ua.nomeCAC).append("</b>");

        if (ua.endereco != null && !ua.endereco.isEmpty()) {
            sb.append(" - ").append(ua.endereco);
        }
        holder.unidade.setText(Html.fromHtml(sb.toString()));

        // A distance shows as its value followed by " Km", such as "12 Km". Null, zero or a
        // negative value hides the line with GONE.
        if (ua.distance != null && ua.distance > 0) {
            holder.distancia.setText(ua.distance + " Km");
            holder.distancia.setVisibility(View.VISIBLE);
        } else {
            holder.distancia.setVisibility(View.GONE);
        }

        // The icon appears only when libras is exactly 1; null hides it like any other value.
        holder.libras.setVisibility((ua.libras != null && ua.libras == 1) ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
