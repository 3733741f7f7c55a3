// Stand-in for the searchview library's BasePredictionAdapter: holds the suggestions; subclasses draw the rows.
package com.amsen.par.searchview.prediction.adapter;

import android.widget.BaseAdapter;

import com.amsen.par.searchview.prediction.Prediction;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePredictionAdapter extends BaseAdapter {

    protected List<Prediction> predictions = new ArrayList<>();

    /** Troca as sugestoes e avisa a lista. */
    public void apply(List<Prediction> predictions) {
        this.predictions = new ArrayList<>(predictions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Prediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
