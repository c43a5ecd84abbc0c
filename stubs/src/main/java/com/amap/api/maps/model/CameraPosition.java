// Stand-in for the map SDK's camera position; a run turns the camera by setting its bearing.
package com.amap.api.maps.model;

public class CameraPosition {

    public float bearing;
}
