package br.gov.miterio.receita.rfb.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Utilitarios de componentes de tela.
 */
public class WidgetUtil {

    /** Desabilita o grupo e todas as views dentro dele, em qualquer nivel. */
    public static void disabledViews(ViewGroup grupo) {
        grupo.setEnabled(false);
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View filho = grupo.getChildAt(i);
            if (filho instanceof ViewGroup) {
                disabledViews((ViewGroup) filho);
            } else {
                filho.setEnabled(false);
            }
        }
    }
}
