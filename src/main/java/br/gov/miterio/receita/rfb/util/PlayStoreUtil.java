package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import br.gov.miterio.receita.rfb.R;

/**
 * Abre a Play Store; sem o aplicativo da loja, abre a mesma pagina no navegador.
 */
public class PlayStoreUtil {

    /** Abre a pagina do aplicativo packageName na loja. */
    public static void chamarPlayStore(Activity activity, String packageName) {
        abrir(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Mostra a mensagem e, se o usuario aceitar, abre a pagina de packageName ou, quando ele e
     * null, a busca por searchQuery na loja.
     */
    public static void chamarPlayStore(final Activity activity, final String packageName, String message,
                                       final String searchQuery) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.rfb_playstore_abrir, (dialog, which) -> {
                    if (packageName != null) {
                        chamarPlayStore(activity, packageName);
                    } else {
                        abrir(activity, "market://search?q=" + Uri.encode(searchQuery),
                                "https://play.google.com/store/search?c=apps&q=" + Uri.encode(searchQuery));
                    }
                })
                .setNegativeButton(R.string.rfb_cancelar, null)
                .create()
                .show();
    }

    /** Abre a pagina deste aplicativo na loja, para avaliacao. */
    public static void rateThisApp(Activity activity) {
        chamarPlayStore(activity, activity.getPackageName());
    }

    private static void abrir(Activity activity, String loja, String web) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loja));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        }
        activity.startActivity(intent);
    }
}
