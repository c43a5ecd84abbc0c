/*
 * Base activity that forwards each lifecycle callback, and the saved state, to AMapManager, and
 * turns platform messages into GameEngine calls. Its Handler runs on the main looper, so a message
 * that PlatformHandler posts from any thread reaches the game on the UI thread. onCreate hands the
 * map its saved state first and then runs initOther, which starts NoticeReceiver as a service.
 */
package com.zenranex.comm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.zenranex.GameEngine;
import com.zenranex.NoticeReceiver;
import com.zenranex.PlatformHandler;
import com.zenranex.comm.map.AMapManager;

public class MyActivity extends Activity {

    // 把平台的消息交给游戏
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2576:
                    GameEngine.accountSwitched();
                    break;
                case PlatformHandler.SHOW_USER_INFO:
                    GameEngine.showUserInfo(msg.arg1);
                    break;
                case PlatformHandler.UPDATE_MY_LOCATION:
                    // PlatformHandler.updateMyLocation packs the point as {latitude, longitude} in
                    // obj and the type in arg1, so the indexes here must match that order.
                    double[] point = (double[]) msg.obj;
                    GameEngine.updateMyLocation(point[0], point[1], msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapManager.getInstance(this).onCreate(savedInstanceState);
        // Subclasses can override initOther; the base one only starts NoticeReceiver.
        initOther();
    }

    protected void initOther() {
        startService(new Intent(this, NoticeReceiver.class));
    }

    protected void addLoadingView() {
        // addContentView lays the ProgressBar over whatever content is already set, filling the
        // whole area.
        addContentView(new ProgressBar(this), new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AMapManager.getInstance(this).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AMapManager.getInstance(this).onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AMapManager.getInstance(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Here the map is torn down before super.onDestroy, the reverse of the other callbacks,
        // which call super first.
        AMapManager.getInstance(this).onDestroy();
        super.onDestroy();
    }
}
