// Stand-in for the searchview library's AutoCompleteSearchView: a SearchView with a predictions popup and a progress bar in the toolbar.
package com.amsen.par.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.amsen.par.searchview.prediction.OnPredictionClickListener;
import com.amsen.par.searchview.prediction.Prediction;
import com.amsen.par.searchview.prediction.adapter.BasePredictionAdapter;
import com.amsen.par.searchview.prediction.view.BasePredictionPopupWindow;
import com.amsen.par.searchview.prediction.view.PredictionPopupWindow;
import com.amsen.par.searchview.util.ViewUtils;

import java.util.List;

public class AutoCompleteSearchView extends SearchView {

    private boolean useDefaultProgressBar = true;
    private boolean useDefaultPredictionPopupWindow = true;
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

    public void setUseDefaultPredictionPopupWindow(boolean use) {
        this.useDefaultPredictionPopupWindow = use;
    }

    /** So aceito depois de setUseDefaultPredictionPopupWindow(false). */
    public void setPredictionPopupWindow(PredictionPopupWindow popupWindow) {
        if (useDefaultPredictionPopupWindow) {
            throw new IllegalStateException("Desligue o popup padrao com setUseDefaultPredictionPopupWindow(false)");
        }
        this.popupWindow = popupWindow;
        popupWindow.setOnPredictionClickListener(predictionClickListener);
    }

    public void setOnPredictionClickListener(OnPredictionClickListener listener) {
        this.predictionClickListener = listener;
        if (popupWindow != null) {
            popupWindow.setOnPredictionClickListener(listener);
        }
    }

    /** Entrega as sugestoes ao popup (o padrao, abaixo deste campo, se nenhum outro foi dado). */
    public void applyPredictions(List<Prediction> predictions) {
        if (popupWindow == null && useDefaultPredictionPopupWindow) {
            popupWindow = new BasePredictionPopupWindow(getContext(), new BasePredictionAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                    t.setPadding(32, 24, 32, 24);
                    t.setText(getItem(position).displayString);
                    return t;
                }
            }, this) {
            };
            popupWindow.setOnPredictionClickListener(predictionClickListener);
        }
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
