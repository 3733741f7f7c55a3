// Stand-in for Google Maps' UiSettings: which map controls are on.
package com.google.android.gms.maps;

public class UiSettings {

    boolean zoomControls;
    boolean mapToolbar;
    boolean myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
