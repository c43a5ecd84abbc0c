/*
 * A MapView built from a Context alone, adding no behaviour.
 */
package com.zenranex.comm.map;

import android.content.Context;

import com.amap.api.maps.MapView;

public class MyMapView extends MapView {

    public MyMapView(Context context) {
        super(context);
    }
}
