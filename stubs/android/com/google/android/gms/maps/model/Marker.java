// Stand-in for Google Maps' Marker: one marker kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> map;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;

    /** A marker made from options, on the map whose marker list is given. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        map.remove(this);
    }
}
