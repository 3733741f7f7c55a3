// Stand-in for the searchview library's AutoCompleteSearchView: a SearchView with a predictions popup and a progress bar in the toolbar.
package com.amsen.par.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;

import com.amsen.par.searchview.prediction.OnPredictionClickListener;
import com.amsen.par.searchview.prediction.Prediction;
import com.amsen.par.searchview.prediction.view.PredictionPopupWindow;
import com.amsen.par.searchview.util.ViewUtils;

import java.util.List;

public class AutoCompleteSearchView extends SearchView {

    private boolean useDefaultProgressBar = true;
    private PredictionPopupWindow popupWindow;
    private OnPredictionClickListener predictionClickListener;
    private ProgressBar progressBar;

    public AutoCompleteSearchView(Context context) {
        super(context);
    }

    public AutoCompleteSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseDefaultProgressBar(boolean use) {
        this.useDefaultProgressBar = use;
    }

    /** This stand-in has no popup of its own: the predictions go to the one given. */
    public void setUseDefaultPredictionPopupWindow(boolean use) {
    }

    public void setPredictionPopupWindow(PredictionPopupWindow popupWindow) {
        this.popupWindow = popupWindow;
        popupWindow.setOnPredictionClickListener(predictionClickListener);
    }

    public void setOnPredictionClickListener(OnPredictionClickListener listener) {
        this.predictionClickListener = listener;
        if (popupWindow != null) {
            popupWindow.setOnPredictionClickListener(listener);
        }
    }

    /** Entrega as sugestoes ao popup. */
    public void applyPredictions(List<Prediction> predictions) {
        if (popupWindow != null) {
            popupWindow.applyPredictions(predictions);
        }
    }

    /** Mostra uma ProgressBar indeterminada na toolbar da activity (se o padrao estiver ligado). */
    public void showProgressBar() {
        if (!useDefaultProgressBar) {
            return;
        }
        if (progressBar == null) {
            Context c = getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            ViewGroup barra = c instanceof Activity ? ViewUtils.findActionBar((Activity) c) : null;
            progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            int tamanho = (int) (24 * getResources().getDisplayMetrics().density);
            (barra != null ? barra : this).addView(progressBar, new ViewGroup.LayoutParams(tamanho, tamanho));
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
