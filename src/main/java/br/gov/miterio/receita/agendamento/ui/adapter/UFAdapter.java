/*
 * Lists plain strings in a RecyclerView using the bottom_sheet_item layout and reports the tapped
 * string to an ItemListener. Each holder registers itself as its row's click listener once, when
 * created. setData stores the bound string, so a click reports whichever item the holder currently
 * shows.
 */
package br.gov.miterio.receita.agendamento.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.agendamento.R;

import java.util.List;

public class UFAdapter extends RecyclerView.Adapter<UFAdapter.ViewHolder> {

    private final List<String> mItems;
    private final ItemListener mListener;

    public UFAdapter(List<String> items, ItemListener listener) {
        mItems = items;
        mListener = listener;
    }

    @Override
    public UFAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item, parent, false);
        return new UFAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UFAdapter.ViewHolder holder, int position) {
        holder.setData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface ItemListener {
        void onItemClick(String item);
    }

    /**
     * Non-static, so onClick can reach the adapter's mListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String item;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textView = itemView.findViewById(R.id.textView);
        }

        void setData(String item) {
            this.item = item;
            textView.setText(item);
        }

        @Override
        public void onClick(View v) {
            // A null listener is accepted, and clicks are then ignored.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }
}
