// Stand-in for the map SDK's view (a renderer): a plain view in one solid colour holding one AMap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class MapView extends View {

    private final AMap map = new AMap();
    public boolean resumed = false;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(170, 211, 223));
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            map.getCameraPosition().bearing = savedInstanceState.getFloat("map.bearing");
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    // The stand-in draws nothing, so it holds nothing to release.
    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("map.bearing", map.getCameraPosition().bearing);
    }
}
