/*
 * Activity that sets up the Baidu game SDK when created. It registers a listener for account
 * changes made from the SDK's floating window, and shows a loading view only when the shared
 * application flag asks for it. The static type, gameid and channelid constants are read
 * elsewhere, for example when building the push polling URL in NoticeReceiver.
 */
package com.zenranex;

import android.os.Bundle;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.zenranex.comm.MyActivity;
import com.zenranex.comm.application.MyApplication;

public class IamMT extends MyActivity {

    public static final String type = "1";
    /**
     * gameid and channelid are sent as the gameid and channel query parameters of NoticeReceiver's
     * polling request.
     */
    public static final String gameid = "50";
    public static final String channelid = "200100200";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // The flag is cleared before the view is added, so only the first creation that finds it
        // set shows the loading view.
        if (MyApplication.showLoading) {
            MyApplication.showLoading = false;
            addLoadingView();
        }
    }

    @Override
    protected void initOther() {
        super.initOther();
        // The channel id is passed after the inherited setup in super.initOther() has run.
        PlatformHandler.init(this, handler, channelid, "");
    }

    private void init() {
        setSuspendWindowChangeAccountListener();
    }

    public void setSuspendWindowChangeAccountListener() {
        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                Log.i("LJBDGameSDK onResponse", "LJBDGameSDK onResponse");
                // Message 2576 goes to the inherited handler only while the SDK still reports a
                // logged-in account. The switch that follows has no cases, so every result code
                // reaches default and nothing more happens.
                if (BDGameSDK.isLogined()) {
                    // account switched from the floating window
                    handler.sendEmptyMessage(2576);
                }
                switch (resultCode) {
                    default:
                        break;
                }
            }
        });
    }

}
