package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import br.gov.miterio.receita.rfb.R;

/**
 * Bloqueio de emuladores com problemas conhecidos.
 */
public class RFBSecurity {

    /** Build.HARDWARE do emulador antigo, baseado no QEMU classico (imagens anteriores ao Android 7). */
    public static final String HARDWARE_GOLDFISH = "goldfish";
    /** Build.PRODUCT das imagens do emulador do SDK antigo com APIs do Google. */
    public static final String PRODUCT_GOOGLE_SDK = "google_sdk";

    /**
     * Em um emulador problematico, mostra um aviso e encerra a activity quando ele e fechado.
     *
     * @return true quando o aparelho foi bloqueado
     */
    public static boolean bloquearEmuladorProblematico(final Activity activity) {
        if (!HARDWARE_GOLDFISH.equals(Build.HARDWARE) && !PRODUCT_GOOGLE_SDK.equals(Build.PRODUCT)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rfb_emulador_titulo)
                .setMessage(R.string.rfb_emulador_mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.rfb_ok, (dialog, which) -> activity.finish())
                .create()
                .show();
        return true;
    }
}
