/*
 * Builds each row of a list of appointments (Agendamento) on top of RFBBaseAdapter, and uses that
 * base class's inflater, context, items and checkedItems set. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the row's tag. On every call it rebinds the
 * date and time, location, taxpayer name, short status text, a status icon chosen by
 * getBackground, the checked highlight, the sign-language icon and the unread color. Each visual
 * property is set on both branches, because a recycled row still carries whatever the previous
 * item left on it.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.SituacaoAgendamento;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;

import java.util.List;

public class AgendamentoAdapter extends RFBBaseAdapter<Agendamento> {

    public AgendamentoAdapter(Context context, List<Agendamento> lista) {
        super(context, lista);
    }

    /**
     * Caches the row's child views so a recycled row skips findViewById; position records only the
     * position at which the row was first inflated.
     */
    public static class ViewHolder {
        TextView dataHora;
        TextView local;
        TextView nomeContribuinte;
        TextView situacao;
        ImageView imgSituacao;
        CardView cardAgendamento;
        ImageView libras;
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // views are looked up once. Otherwise the holder stored as the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_agendamentos_item, null);
            holder = new ViewHolder();
            holder.dataHora = convertView.findViewById(R.id.data_hora);
            holder.local = convertView.findViewById(R.id.local);
            holder.nomeContribuinte = convertView.findViewById(R.id.nome_contribuinte);
            holder.situacao = convertView.findViewById(R.id.situacao);
            holder.imgSituacao = convertView.findViewById(R.id.image_situacao);
            holder.cardAgendamento = convertView.findViewById(R.id.card_agendamento);
            holder.libras = convertView.findViewById(R.id.libras);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Agendamento agendamento = getItem(position);

        // Date and time are joined with a single space into one line of text.
        holder.dataHora.setText(agendamento.dataVaga + " " + agendamento.horaVaga);
        holder.local.setText(agendamento.nomeCAC);
        holder.nomeContribuinte.setText(agendamento.nomeContribuinte);

        String situacaoCurta = SituacaoAgendamento.getDescricaoCurta(agendamento.situacao);
        // The short description may contain markup, so it goes through Html.fromHtml instead of
        // being set as plain text.
        holder.situacao.setText(Html.fromHtml(situacaoCurta));

        holder.imgSituacao.setImageResource(getBackground(agendamento.situacao));

        // The state-list background is applied before its state is set below. checkedItems holds
        // positions, so a row is drawn checked exactly when its position is in that set.
        holder.cardAgendamento.setBackgroundResource(R.drawable.statelist_item_background);

        if (checkedItems.contains(position)) {
            holder.cardAgendamento.getBackground().setState(new int[]{android.R.attr.state_checked});
        } else {
            holder.cardAgendamento.getBackground().setState(new int[]{-android.R.attr.state_checked});
        }

        // The icon shows only when libras is non-null and equals 1; null or any other value hides
        // it with GONE, so it takes no space.
        holder.libras.setVisibility((agendamento.libras != null && agendamento.libras == 1) ? View.VISIBLE : View.GONE);

        // Rows with naoLido equal to 1 get red text in the three main fields. Any other value
        // restores the primary color, which a recycled row needs after it has shown an unread
        // item.
        if (agendamento.naoLido == 1) {
            holder.dataHora.setTextColor(context.getResources().getColor(R.color.red));
            holder.local.setTextColor(context.getResources().getColor(R.color.red));
            holder.nomeContribuinte.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.dataHora.setTextColor(context.getResources().getColor(R.color.ColorPrimary));
            holder.local.setTextColor(context.getResources().getColor(R.color.ColorPrimary));
            holder.nomeContribuinte.setTextColor(context.getResources().getColor(R.color.ColorPrimary));
        }

        return convertView;
    }

    /**
     * Maps a status code to its icon drawable. Codes 1 through 10 each have one; for example, 4
     * gives cancelado_background. Any other code leaves the switch and returns -1.
     */
    private int getBackground(Integer situacao) {
        switch (situacao) {
            case 1:
                return R.drawable.agendado_background;
            case 2:
                return R.drawable.concluido_sem_avaliacao_background;
            case 3:
                return R.drawable.concluido_background;
            case 4:
                return R.drawable.cancelado_background;
            case 5:
                return R.drawable.nao_compareceu_background;
            case 6:
                return R.drawable.aguardando_background;
            case 7:
                return R.drawable.sem_situacao_background;
            case 8:
                return R.drawable.atendido_parcial_background;
            case 9:
                return R.drawable.excluido_background;
            case 10:
                return R.drawable.bloqueado_background;
            default:
                break;
        }

        return -1;
    }


}
