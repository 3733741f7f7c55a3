/*
 * Shows each search prediction's displayString in a one-line platform list row, reusing recycled
 * rows when the list offers them.
 */
package br.gov.miterio.receita.unidadesrfb.ui.prediction;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amsen.par.searchview.prediction.adapter.BasePredictionAdapter;

/**
 * Shows each prediction's text in a simple row.
 */
public class CustomPredictionAdapter extends BasePredictionAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view; otherwise the old row just gets
        // its text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).displayString);
        return convertView;
    }
}
