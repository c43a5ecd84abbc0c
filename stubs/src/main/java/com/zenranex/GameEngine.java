// Stand-in for the native game engine, which the real app reaches through JNI: it logs each call
// that the shell makes into the game.
package com.zenranex;

import android.util.Log;

public class GameEngine {

    public static final String TAG = "GameEngine";

    public static void accountSwitched() {
        Log.i(TAG, "account switched");
    }

    public static void showUserInfo(int index) {
        Log.i(TAG, "show user info " + index);
    }

    public static void updateMyLocation(double la, double lo, int type) {
        Log.i(TAG, "my location " + la + "," + lo + " type " + type);
    }
}
