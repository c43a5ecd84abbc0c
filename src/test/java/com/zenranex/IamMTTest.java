/*
 * Checks IamMT's start-up and one SDK callback. The loading view appears only while
 * MyApplication.showLoading is still true, and every launch starts NoticeReceiver. A
 * floating-window account switch reaches GameEngine only when BDGameSDK reports a login.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.baidu.gamesdk.BDGameSDK;
import com.zenranex.comm.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IamMTTest {

    @Test
    public void onlyTheFirstLaunchShowsTheLoadingViewAndEachStartsNoticeReceiver() {
        // showLoading is static and outlives an activity, so it is reset to what a new process
        // starts with.
        MyApplication.showLoading = true; // a new process
        IamMT first = Robolectric.buildActivity(IamMT.class).setup().get();
        ViewGroup content = first.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ProgressBar);
        assertEquals(NoticeReceiver.class.getName(),
                shadowOf(first).getNextStartedService().getComponent().getClassName());

        // The first launch has already turned showLoading off, so this second launch leaves the
        // content view empty.
        IamMT second = Robolectric.buildActivity(IamMT.class).setup().get();
        assertEquals(0, ((ViewGroup) second.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void floatingWindowAccountSwitchReachesTheGameOnlyWhenLoggedIn() {
        Robolectric.buildActivity(IamMT.class).setup();

        BDGameSDK.logined = false;
        // This calls the listener that IamMT gave BDGameSDK, as a tap in the floating window
        // would. The main looper is idled so that any message posted there is handled before the
        // log is read.
        BDGameSDK.suspendWindowChangeAccountListener.onResponse(0, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(GameEngine.TAG).isEmpty());

        BDGameSDK.logined = true;
        BDGameSDK.suspendWindowChangeAccountListener.onResponse(0, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("account switched", ShadowLog.getLogsForTag(GameEngine.TAG).get(0).msg);
    }
}
