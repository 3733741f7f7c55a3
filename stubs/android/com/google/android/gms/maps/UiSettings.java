// Stand-in for Google Maps' UiSettings: the map's controls, which this map without tiles has none of.
package com.google.android.gms.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
