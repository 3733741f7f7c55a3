// Stand-in for Google Maps' BitmapDescriptor: a marker's icon, which this map without tiles does not draw.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
