/*
 * Stand-in for Google Maps' Marker (not served by any registry): a marker the stand-in GoogleMap
 * keeps; showInfoWindow() has the map show its info window.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title, snippet;

    public Marker(GoogleMap map, LatLng position, String title, String snippet) {
        this.map = map;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
