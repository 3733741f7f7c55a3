// Stand-in for the searchview library's OnPredictionClickListener: told which suggestion was picked.
package com.amsen.par.searchview.prediction;

public interface OnPredictionClickListener {

    void onClick(int position, Prediction prediction);
}
