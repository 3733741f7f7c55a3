// Stand-in for the searchview library's BasePredictionPopupWindow: a popup list of suggestions below an anchor.
package com.amsen.par.searchview.prediction.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amsen.par.searchview.prediction.OnPredictionClickListener;
import com.amsen.par.searchview.prediction.Prediction;
import com.amsen.par.searchview.prediction.adapter.BasePredictionAdapter;

import java.util.List;

/** O conteudo (getContentView()) e uma ListView sobre o adapter; clicar numa linha avisa o listener e fecha. */
public class BasePredictionPopupWindow extends PopupWindow implements PredictionPopupWindow {

    private final BasePredictionAdapter adapter;
    private final ViewGroup anchor;
    private OnPredictionClickListener listener;

    protected BasePredictionPopupWindow(Context context, BasePredictionAdapter adapter, ViewGroup anchor) {
        super(context);
        this.adapter = adapter;
        this.anchor = anchor;
        ListView lista = new ListView(context);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onClick(position, adapter.getItem(position));
            }
            dismiss();
        });
        setContentView(lista);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    @Override
    public void applyPredictions(List<Prediction> predictions) {
        adapter.apply(predictions);
        if (predictions.isEmpty()) {
            dismiss();
        } else if (!isShowing()) {
            setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
            showAsDropDown(anchor);
        }
    }

    @Override
    public void setOnPredictionClickListener(OnPredictionClickListener listener) {
        this.listener = listener;
    }
}
