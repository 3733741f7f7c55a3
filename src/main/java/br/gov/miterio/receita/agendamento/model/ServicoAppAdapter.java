/*
 * Shows a list of ServicoApp items in a RecyclerView as cards, each with an icon, a name and a
 * description. onCreateViewHolder inflates the row layout and keeps the parent's context in a
 * field. onBindViewHolder then uses that context twice: to load the icon with Glide, and, cast to
 * Activity, as the argument to selecionaServico when the card is tapped. The icon address comes
 * from a fixed template with the folder "servicos" and the item's icone filled in. Counts and
 * lookups read the constructor's list directly.
 */
package br.gov.miterio.receita.agendamento.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.agendamento.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ServicoAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each holder made by onCreateViewHolder is appended here. Holders are recycled, so this grows
     * with the number of inflated rows, not with the number of items.
     */
    private final ArrayList<ServicoViewHolder> listServicoView = new ArrayList<>();
    /**
     * Held by reference, not copied. getItemCount and getItem read it on every call.
     */
    private final List<ServicoApp> list;
    /**
     * Assigned in onCreateViewHolder and read in onBindViewHolder. RecyclerView creates a holder
     * before binding it, so the field is set by the time binding runs.
     */
    private Context context;

    public ServicoAppAdapter(List<ServicoApp> list){
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.listview_servicos_item, parent, false);
        ServicoViewHolder servicoViewHolder = new ServicoViewHolder(view);
        listServicoView.add(servicoViewHolder);
        return servicoViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ServicoApp item = getItem(position);
        ServicoViewHolder viewHolder = (ServicoViewHolder) holder;
        String imageURL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/{PARAM_FOLDER}%2F{PARAM_IMAGE}?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        // The template separates folder and file with the encoded slash %2F, so icone is inserted
        // as a bare file name.
        imageURL = imageURL.replace("{PARAM_FOLDER}", "servicos").replace("{PARAM_IMAGE}", item.icone);
        // When the load fails, the logo_receita drawable is shown instead.
        Glide.with(context).load(imageURL).error(R.drawable.logo_receita).into(viewHolder.imageServico);
        viewHolder.nomeServico.setText(item.nome);
        viewHolder.descricaoServico.setText(item.descricao);
        // The lambda captures this position's item. A recycled holder gets a new listener on every
        // bind, which replaces the old one. The click path needs context to be an Activity for the
        // cast.
        viewHolder.cardServico.setOnClickListener(view -> item.selecionaServico((Activity) context));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns list.get(position) directly, so a position outside 0..size-1 throws.
     */
    public ServicoApp getItem(int position){
        return list.get(position);
    }

    /**
     * Finds the four views once per inflated row, so binding does not repeat findViewById.
     */
    public static class ServicoViewHolder extends RecyclerView.ViewHolder{

        private final CardView cardServico;
        private final ImageView imageServico;
        private final TextView nomeServico;
        private final TextView descricaoServico;

        public ServicoViewHolder(View view) {
            super(view);
            cardServico = view.findViewById(R.id.card_servico);
            imageServico = view.findViewById(R.id.image_icone);
            nomeServico = view.findViewById(R.id.tv_nome);
            descricaoServico = view.findViewById(R.id.tv_descricao);
        }

        public CardView getCardServico(){ return cardServico; }

        public ImageView getImageServico(){
            return imageServico;
        }

        public TextView getNomeServico(){
            return nomeServico;
        }

        public TextView getDescricaoServico(){
            return descricaoServico;
        }

    }
}
