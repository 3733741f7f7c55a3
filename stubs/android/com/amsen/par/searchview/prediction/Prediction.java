// Stand-in for the searchview library's Prediction: one suggestion, its value and the text shown.
package com.amsen.par.searchview.prediction;

public class Prediction {

    public Object value;
    public String displayString;

    public Prediction(Object value, String displayString) {
        this.value = value;
        this.displayString = displayString;
    }
}
