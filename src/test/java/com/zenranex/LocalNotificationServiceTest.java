/*
 * Exercises LocalNotificationService through the intents the game sends. Each intent carries a
 * Status extra: 0 schedules a notice of a type at a time in ms, 1 cancels one type, and 2 cancels
 * all. The tests read back each type's state, stored as TYPE_status in the LocalNotification
 * preferences, and the notifications posted under the type's hashCode. They wait in real time
 * because the service checks on its own timer thread.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = context.getSharedPreferences("LocalNotification",
            Context.MODE_PRIVATE);

    @Test
    public void dueNoticeIsShownAtTheNextCheckThenSavedAsCancelled() throws Exception {
        ServiceController<LocalNotificationService> service = Robolectric
                .buildService(LocalNotificationService.class).create();
        // The notice is already a second overdue, yet it is only saved as pending, status 0, and
        // left for the timer to post.
        service.withIntent(schedule("PNS_FreeLottery", "A free draw is waiting", 1000)).startCommand(0, 1);
        assertEquals(0, prefs.getInt("PNS_FreeLottery_status", -1));

        // the timer checks every minute
        Notification notice = await("PNS_FreeLottery", 70000);
        // The title is IamMT whatever the type, and tapping the notice opens IamMT.
        assertEquals("IamMT", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A free draw is waiting", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(IamMT.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // The status may be written after the notice appears, on the timer thread, so it is polled
        // for up to 5 s (50 × 100 ms).
        for (int i = 0; i < 50 && prefs.getInt("PNS_FreeLottery_status", -1) != 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, prefs.getInt("PNS_FreeLottery_status", -1));
    }

    @Test
    public void noticeScheduledBeforeTheServiceStopsIsShownByTheNextOne() throws Exception {
        // due after this service's first check, and long before its next one
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // An ago of -1500 puts the due time 1.5 s ahead, so the check this service makes at start
        // finds it not yet due.
        ServiceController<LocalNotificationService> stopped = Robolectric
                .buildService(LocalNotificationService.class).create()
                .withIntent(schedule("PNS_QuestReward", "Your quest reward is ready", -1500)).startCommand(0, 1);
        // The service's timer is the one new Timer- thread since the snapshot.
        Thread timer = NoticeReceiverTest.timerSince(before);
        stopped.destroy();
        timer.join(2000);
        assertFalse(timer.isAlive()); // the stopped service checks no more
        // The 2 s sleep lets the due time pass while no service runs, so only the next service can
        // show the notice, from what the first one saved.
        Thread.sleep(2000);

        // A new service with no start intent still posts it within 5 s, so its first check comes
        // soon after create rather than a minute later.
        Robolectric.buildService(LocalNotificationService.class).create();
        assertEquals("Your quest reward is ready",
                await("PNS_QuestReward", 5000).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelRemovesOneTypeAndCancelAllRemovesEveryNotice() {
        ServiceController<LocalNotificationService> service = Robolectric
                .buildService(LocalNotificationService.class).create();
        // Both notices fall due an hour ahead, so the timer cannot post them during the test;
        // showNotification posts them here directly.
        service.withIntent(schedule("PNS_BossEscape", "The boss is escaping", -3600000)).startCommand(0, 1);
        service.withIntent(schedule("PNS_ButtonReward", "A reward is waiting", -3600000)).startCommand(0, 1);
        service.get().showNotification("PNS_BossEscape", "The boss is escaping", "", 0);
        service.get().showNotification("PNS_ButtonReward", "A reward is waiting", "", 0);

        // Status 1 with a type cancels the notification whose id is that type's hashCode and saves
        // the type as 1. The other notice stays.
        service.withIntent(status(1).putExtra("type", "PNS_BossEscape")).startCommand(0, 2);
        assertNull(shadowOf(manager).getNotification("PNS_BossEscape".hashCode()));
        assertEquals(1, shadowOf(manager).size());
        assertEquals(1, prefs.getInt("PNS_BossEscape_status", -1));

        // Status 2 needs no type: every posted notification is removed.
        service.withIntent(status(2)).startCommand(0, 3);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, prefs.getInt("PNS_ButtonReward_status", -1)); // still pending before: now cancelled
    }

    private Intent status(int status) {
        return new Intent(context, LocalNotificationService.class).putExtra("Status", status);
    }

    /** The game's intent for a notice of that type, due that many ms before now. */
    private Intent schedule(String type, String content, long ago) {
        // ago is subtracted from now, so a negative value lies ahead. For example, -3600000 gives
        // one hour from now, and 1000 gives one second past.
        return status(0).putExtra("type", type).putExtra("content", content).putExtra("uri", "")
                .putExtra("when", System.currentTimeMillis() - ago);
    }

    private Notification await(String type, long millis) throws InterruptedException {
        // Polls every 100 ms for the notification under the type's hashCode and fails once millis
        // have passed.
        for (long waited = 0; waited < millis; waited += 100) {
            Notification notice = shadowOf(manager).getNotification(type.hashCode());
            if (notice != null) {
                return notice;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no notice of " + type);
    }
}
