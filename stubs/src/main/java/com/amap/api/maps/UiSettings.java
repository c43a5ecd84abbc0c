// Stand-in for the map SDK's UI settings: it keeps whether the my-location button shows.
package com.amap.api.maps;

public class UiSettings {

    public boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
