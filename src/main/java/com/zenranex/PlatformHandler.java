/*
 * Posts player-info and own-location requests as messages to the Handler passed to init, which
 * must therefore run first. The player index or the location type rides in arg1, and a location's
 * latitude and longitude ride in obj as {la, lo}.
 */
package com.zenranex;

import android.app.Activity;
import android.os.Handler;

/**
 * Hands the platform's and the map's events to the activity's handler.
 */
public class PlatformHandler {

    public static final int SHOW_USER_INFO = 2577;
    public static final int UPDATE_MY_LOCATION = 2578;

    private static Handler handler;

    public static void init(Activity activity, Handler h, String channelId, String extra) {
        handler = h;
    }

    // 查看玩家信息
    public static void showUserInfo(int index) {
        handler.obtainMessage(SHOW_USER_INFO, index, 0).sendToTarget();
    }

    // 玩家的位置
    public static void updateMyLocation(double la, double lo, int type) {
        handler.obtainMessage(UPDATE_MY_LOCATION, type, 0, new double[] { la, lo }).sendToTarget();
    }
}
