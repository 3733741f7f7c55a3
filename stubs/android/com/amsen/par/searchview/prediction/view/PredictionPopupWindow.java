// Stand-in for the searchview library's PredictionPopupWindow: what shows the suggestions of the search view.
package com.amsen.par.searchview.prediction.view;

import com.amsen.par.searchview.prediction.OnPredictionClickListener;
import com.amsen.par.searchview.prediction.Prediction;

import java.util.List;

public interface PredictionPopupWindow {

    /** Mostra quando ha sugestoes, fecha quando a lista vem vazia. */
    void applyPredictions(List<Prediction> predictions);

    void setOnPredictionClickListener(OnPredictionClickListener listener);
}
