package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado da conexao de rede.
 */
public class HttpUtil {

    /**
     * Indica se ha uma rede ativa conectada.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
        return rede != null && rede.isConnected();
    }
}
