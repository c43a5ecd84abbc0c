// Stand-in for the map SDK's marker.
package com.amap.api.maps.model;

/**
 * Answers position and icon from the options it was built with, so later changes to those options
 * show through.
 */
public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
