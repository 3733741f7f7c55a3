/*
 * Predictions popup fed by CustomPredictionAdapter; it passes the context, adapter and app bar
 * straight to the base popup.
 */
package br.gov.miterio.receita.unidadesrfb.ui.prediction;

import android.content.Context;
import android.view.ViewGroup;

import com.amsen.par.searchview.prediction.view.BasePredictionPopupWindow;

/**
 * Predictions popup anchored below the app bar.
 */
public class CustomPredictionPopupWindow extends BasePredictionPopupWindow {

    public CustomPredictionPopupWindow(Context context, CustomPredictionAdapter adapter, ViewGroup appBar) {
        super(context, adapter, appBar);
    }
}
