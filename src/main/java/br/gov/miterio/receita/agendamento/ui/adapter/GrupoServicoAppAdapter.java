/*
 * Shows service groups in a RecyclerView as cards, each with a remotely loaded icon and a name,
 * and tracks one selected card. Tapping a card tells the hosting ServicosActivity to update its
 * header and its list of active services. It then moves the selection and asks for both the old
 * and the new position to be rebound, so that only the selected card's overlay is marked selected.
 * The context is taken from the parent in onCreateViewHolder and used later by binding and the
 * click handler, so the list must live inside a ServicosActivity.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.GrupoServicoApp;
import br.gov.miterio.receita.agendamento.ui.activity.ServicosActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GrupoServicoAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<GrupoServicoApp> list;

    private Context context;

    private final ArrayList<GroupViewHolder> listGroupView = new ArrayList<>();

    /**
     * Position of the selected card; it starts at 0, so the first group is selected before any
     * tap.
     */
    private int selectedPos = 0;

    public GrupoServicoAppAdapter(List<GrupoServicoApp> list) {
        this.list = list;
    }

    public GrupoServicoApp getItem(int position) {
        return list.get(position);
    }

    /**
     * Holds the card, icon, name and overlay image of one group row, looked up once when the row
     * is created.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardGrupo;
        private final ImageView imageGrupo;
        private final TextView textGrupo;
        private final ImageView imageEsmaecer;

        public GroupViewHolder(View itemView) {
            super(itemView);

            cardGrupo = itemView.findViewById(R.id.card_grupo_servico);
            imageGrupo = itemView.findViewById(R.id.imageview_grupo_servico);
            textGrupo = itemView.findViewById(R.id.textview_nome_grupo);
            imageEsmaecer = itemView.findViewById(R.id.imageview_esmaecer);
        }

        public CardView getCardGrupo() {
            return cardGrupo;
        }

        public ImageView getImageGrupo() {
            return imageGrupo;
        }

        public TextView getTextGrupo() {
            return textGrupo;
        }

        public ImageView getImageEsmaecer() {
            return imageEsmaecer;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Saved here because onBindViewHolder has no parent to read it from; RecyclerView always
        // creates a holder before it binds one.
        context = viewGroup.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.listview_grupo_servicos_item, viewGroup, false);

        GroupViewHolder holder = new GroupViewHolder(view);

        listGroupView.add(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GrupoServicoApp model = getItem(position);

        final GroupViewHolder groupViewHolder = ((GroupViewHolder) holder);

        // Builds a Firebase Storage download address: the folder placeholder becomes "servicos"
        // and the image placeholder becomes the group's icone value, with the slash between them
        // already encoded as %2F.
        String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/{PARAM_FOLDER}%2F{PARAM_IMAGE}?alt=media&token=YOUR_STORAGE_TOKEN"
                .replace("{PARAM_FOLDER}", "servicos")
                .replace("{PARAM_IMAGE}", model.icone);

        // Glide loads the icon asynchronously into the card and falls back to the logo_receita
        // drawable when the load fails.
        Glide.with(context)
                .load(url)
                .error(R.drawable.logo_receita)
                .into(groupViewHolder.getImageGrupo());

        groupViewHolder.getTextGrupo().setText(model.nome);

        // Set on every bind, so only the card at selectedPos shows its overlay as selected and a
        // recycled card drops a stale selection.
        groupViewHolder.getImageEsmaecer().setSelected(selectedPos == position);

        exibirCard(position, groupViewHolder);

        // The context is cast to ServicosActivity, so a click inside any other host throws
        // ClassCastException.
        groupViewHolder.getCardGrupo().setOnClickListener(view -> {

            ((ServicosActivity) context).atualizaHeader(model.nome);

            ((ServicosActivity) context).atualizaServicos(model.getServicosAtivos());

            // The old card is refreshed before selectedPos changes and the new one after, so both
            // rebind and swap their overlay state. getLayoutPosition gives the holder's current
            // position, not the one captured when the listener was set.
            notifyItemChanged(selectedPos);

            selectedPos = groupViewHolder.getLayoutPosition();

            notifyItemChanged(selectedPos);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void exibirCard(int position, GroupViewHolder groupViewHolder) {
        groupViewHolder.cardGrupo.setBackgroundResource(R.drawable.statelist_item_background);
    }
}
