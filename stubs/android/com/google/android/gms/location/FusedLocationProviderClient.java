// Stand-in for Play services' fused location client: hands on to Android's LocationManager (the
// application's, so that all screens share one device position).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CompletableTask;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};

    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> ouvintes = new HashMap<>();

    FusedLocationProviderClient(Activity activity) {
        manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the enabled providers; null when there is none. */
    public Task<Location> getLastLocation() {
        Location melhor = null;
        for (String p : PROVEDORES) {
            if (manager.isProviderEnabled(p)) {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (melhor == null || l.getTime() > melhor.getTime())) {
                    melhor = l;
                }
            }
        }
        CompletableTask<Location> task = new CompletableTask<>();
        task.setResult(melhor);
        return task;
    }

    /**
     * Updates from the GPS provider for high accuracy (network when GPS is off or for other
     * priorities), on the looper given or the main one.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        String provedor = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener ouvinte = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        removeLocationUpdates(callback);
        ouvintes.put(callback, ouvinte);
        manager.requestLocationUpdates(provedor, 0, 0, ouvinte, looper != null ? looper : Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener ouvinte = ouvintes.remove(callback);
        if (ouvinte != null) {
            manager.removeUpdates(ouvinte);
        }
    }
}
