/*
 * Builds notification rows for a list on top of RFBBaseAdapter. A row layout is inflated once and
 * its two text views are cached in a ViewHolder tag. Each call then fills them with the
 * notification's date and time, joined by one space, and its message.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Notificacao;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class NotificacaoAdapter extends RFBBaseAdapter<Notificacao> {

    public NotificacaoAdapter(Context context, List<Notificacao> lista) {
        super(context, lista);
    }

    public static class ViewHolder {
        TextView dataHora;
        TextView mensagem;
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Without a recycled row, the layout is inflated and the holder is attached as its tag. A
        // recycled row reuses that tag, whose position field keeps only the first position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_notificacao_item, null);
            holder = new ViewHolder();
            holder.dataHora = convertView.findViewById(R.id.textview_dataHora);
            holder.mensagem = convertView.findViewById(R.id.textview_mensagem);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notificacao notificacao = getItem(position);
        String dataHora = notificacao.data + " " + notificacao.hora;
        holder.dataHora.setText(dataHora);
        holder.mensagem.setText(notificacao.mensagem);

        return convertView;
    }
}
