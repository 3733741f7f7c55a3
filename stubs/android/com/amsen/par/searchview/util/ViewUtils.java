// Stand-in for the searchview library's ViewUtils: finds the activity's toolbar.
package com.amsen.par.searchview.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

public class ViewUtils {

    private ViewUtils() {
    }

    /** A Toolbar do androidx na arvore da janela, ou null. */
    public static ViewGroup findActionBar(Activity activity) {
        return procurar(activity.getWindow().getDecorView());
    }

    private static ViewGroup procurar(View v) {
        if (v instanceof Toolbar) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewGroup achada = procurar(g.getChildAt(i));
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }
}
