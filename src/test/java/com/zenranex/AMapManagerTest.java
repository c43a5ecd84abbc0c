/*
 * Drives AMapManager through a Robolectric IamMT activity and the map stubs, which record markers
 * and listeners instead of drawing. The tests play taps and long presses by calling those
 * listeners, and they feed GPS fixes through Robolectric's LocationManager. Calls that reach the
 * game go through PlatformHandler's main-looper Handler, so the looper is idled after each one
 * before GameEngine's log is read. launch gives each test a new activity, manager and map.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.zenranex.comm.map.AMapManager;
import com.zenranex.comm.map.MyMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AMapManagerTest {

    private static final int ORANGE_CARD = 0xFFFFA500;
    private static final int RED_ARROW = 0xFFDC143C;

    private ActivityController<IamMT> controller;
    private AMapManager manager;
    private MyMapView mapView;
    private AMap aMap;

    @Before
    public void launch() {
        // the map of an activity that an earlier test left alive
        if (AMapManager.aMapManager != null) {
            AMapManager.aMapManager.onDestroy();
        }
        controller = Robolectric.buildActivity(IamMT.class).setup();
        manager = AMapManager.getInstance(controller.get());
        // With these arguments the first test expects the map window at x 10 and y 250, 200 wide
        // and 100 high.
        manager.init(10, 300, 200, 100);
        // The map view is found among the window manager's views, not inside the activity's
        // content view.
        mapView = mapInWindow();
        aMap = mapView.getMap();
    }

    @Test
    public void gameCallsShowPlayersAndTheTapsReachTheGame() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mapView.getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(250, params.y);
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        manager.hideMapView();
        assertEquals(View.GONE, mapView.getVisibility());
        manager.showMapView();
        assertTrue(mapView.isShown());

        // Two players given a last argument of 2 both stay on the map. The second player's icon
        // colour is read at pixel (16, 16).
        manager.addOnePlayer(30.51, 120.11, "", 7, 3, 0, 2);
        manager.addOnePlayer(30.52, 120.12, "", 8, 5, 1, 2);
        assertEquals(2, aMap.markers.size());
        assertEquals(ORANGE_CARD, aMap.markers.get(1).getIcon().getBitmap().getPixel(16, 16));
        aMap.markerClickListener.onMarkerClick(aMap.markers.get(1));
        // The tap reaches GameEngine only as a main-looper message, hence the idle. The logged 1
        // is the tapped second player's index.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("show user info 1", ShadowLog.getLogsForTag(GameEngine.TAG).get(0).msg);

        // A long press sets the player's own position. The player markers go, a single arrow
        // marker stands at the pressed point, and the game is told that point with type 0.
        aMap.mapLongClickListener.onMapLongClick(new LatLng(30.6, 120.2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, aMap.markers.size());
        Marker arrow = aMap.markers.get(0);
        assertEquals(30.6, arrow.getPosition().latitude, 0);
        assertEquals(RED_ARROW, arrow.getIcon().getBitmap().getPixel(16, 24));
        assertEquals("my location 30.6,120.2 type 0",
                ShadowLog.getLogsForTag(GameEngine.TAG).get(1).msg);
        assertFalse(aMap.markerClickListener.onMarkerClick(arrow)); // the arrow is no player
        shadowOf(Looper.getMainLooper()).idle();
        // Still two log lines, so tapping the arrow sent nothing to the game.
        assertEquals(2, ShadowLog.getLogsForTag(GameEngine.TAG).size());

        // The stub hands out one CameraPosition object, so this bearing is what the manager sees
        // at the next fix. The test expects 45 as the my-location rotation and in the saved state
        // under map.bearing.
        aMap.getCameraPosition().bearing = 45;
        assertEquals(30.7, fix(30.7).getLatitude(), 0);
        assertEquals(45, aMap.myLocationRotateAngle, 0);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals(45, state.getFloat("map.bearing"), 0);
    }

    @Test
    public void newBatchClearsOnlyPlayerMarkersPauseStopsFixesAndDestroyTakesTheMapAway() {
        aMap.mapLongClickListener.onMapLongClick(new LatLng(30.6, 120.2));
        manager.addOnePlayer(30.51, 120.11, "", 7, 3, 0, 1);
        assertEquals(2, aMap.markers.size()); // the arrow stays: no player markers yet
        // With a last argument of 1, this second player starts over and leaves a single marker.
        manager.addOnePlayer(30.52, 120.12, "", 8, 5, 0, 1);
        assertEquals(1, aMap.markers.size());

        assertTrue(mapView.resumed);
        assertEquals(30.7, fix(30.7).getLatitude(), 0);
        // Pausing pauses the map view and stops fixes: the 30.8 fix leaves the map at 30.7.
        controller.pause();
        assertFalse(mapView.resumed);
        assertEquals(30.7, fix(30.8).getLatitude(), 0);
        controller.resume();
        assertEquals(30.7, fix(30.9).getLatitude(), 0);

        controller.pause().stop().destroy();
        // Destroying the activity takes the map view out of the window.
        assertNull(mapInWindow());
    }

    private MyMapView mapInWindow() {
        ShadowWindowManagerImpl window = Shadow.extract(controller.get().getWindowManager());
        for (View view : window.getViews()) {
            if (view instanceof MyMapView) {
                return (MyMapView) view;
            }
        }
        return null;
    }

    /** Sends a GPS fix through Android's LocationManager and returns what the map then holds. */
    private Location fix(double latitude) {
        // aMap.myLocation keeps the last fix that reached the map. A fix the manager drops
        // therefore shows up as the previous latitude.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(120.2);
        LocationManager locationManager = (LocationManager) controller.get()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return aMap.myLocation;
    }
}
