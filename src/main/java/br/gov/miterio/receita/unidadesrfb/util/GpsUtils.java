package br.gov.miterio.receita.unidadesrfb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Checks that the GPS is on and, when it is off, asks the user to turn it on.
 */
public class GpsUtils {

    /**
     * Request code of the location settings screen, answered in the caller's onActivityResult.
     */
    public static final int GPS_REQUEST = 1001;

    private final Context context;

    public GpsUtils(Context context) {
        this.context = context;
    }

    /**
     * With the GPS on, the listener is called back at once with true. Otherwise the system
     * location settings open for result (code 1001) on the activity and there is no call back.
     */
    public void turnGPSOn(onGpsListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.gpsStatus(true);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST);
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
