/*
 * Two static helpers: one opens a URL in a Custom Tab themed with the app's primary colors, with
 * WebviewFallback passed in as the fallback. The other finds the device's first non-loopback IPv4
 * address. Both catch and log exceptions, and the address lookup returns "" in that case. The
 * private constructor prevents instances.
 */
package br.gov.miterio.receita.agendamento.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.agendamento.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Objects;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class WebUtil {

    private static final String TAG = WebUtil.class.getSimpleName();

    private WebUtil(){}

    public static void openLink(Context context, final String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT,
            new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.ColorPrimary))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.ColorPrimaryDark))
                    .build());
        builder.setShowTitle(true);

        try {
            // The context is cast to Activity. A context of another kind throws
            // ClassCastException, which is caught and logged, and no page opens.
            CustomTabActivityHelper.openCustomTab((Activity) context, builder.build(), url, new WebviewFallback());
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }

    }

    public static String getMobileIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // First non-loopback IPv4 address (no ':' in it)
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress() != null && inetAddress.getHostAddress().indexOf(':')<0) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, Objects.requireNonNull(ex.getMessage()));
        }
        // Reached when no interface has a qualifying address, or after an exception.
        return "";
    }

}
