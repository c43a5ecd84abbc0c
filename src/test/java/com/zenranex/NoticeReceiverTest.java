/*
 * Runs NoticeReceiver against a PushServer process that answers from a temp file of notices, with
 * push.url set to the server's address. The receiver is built from the intent the IamMT activity
 * issued and polls on a Timer thread. It posts the first notice as notification 1213 and keeps
 * that notice's id and timestamp in the fields ID and when. Destroying the service must end the
 * timer thread; a later service then gets an empty reply.
 */
package com.zenranex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NoticeReceiverTest {

    private Process server;

    @After
    public void stopServer() {
        // @After runs even when the test fails, so the server process is killed after every run.
        server.destroy();
    }

    @Test
    public void showsTheFirstNoticeAndKeepsItsIdForTheNextPoll() throws Exception {
        File notices = File.createTempFile("notices", ".txt");
        // Each line holds an id, a timestamp and text. The server answers with the first notice
        // whose id is above the request's ID, so the first poll gets notice 1.
        Files.write(notices.toPath(), "1 1781308800 Arena opens at eight\n2 1781395200 Double rewards\n"
                .getBytes(StandardCharsets.UTF_8));
        int port = startPushServer(notices);
        System.setProperty("push.url", "http://127.0.0.1:" + port);

        IamMT activity = Robolectric.buildActivity(IamMT.class).setup().get();
        // Robolectric only records startService, so the service is built here from the recorded
        // intent.
        Intent started = shadowOf(activity).getNextStartedService();
        // The snapshot is taken just before create, so timerSince can single out the receiver's
        // timer.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<NoticeReceiver> service = Robolectric.buildService(NoticeReceiver.class, started)
                .create().startCommand(0, 1);
        NoticeReceiver receiver = service.get();
        Thread timer = timerSince(before);
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 10 s (100 × 100 ms) for the first notification.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(100);
        }
        // The notice is looked up under the fixed id 1213, not under its own id 1.
        Notification notice = shadowOf(manager).getNotification(1213);
        assertEquals("IamMT", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Arena opens at eight", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(IamMT.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        // ID and when now hold the shown notice's id and timestamp, kept for the next poll.
        assertEquals(1, receiver.ID);
        assertEquals(1781308800L, receiver.when);

        // stopped, it polls and counts no more
        service.destroy();
        timer.join(2000);
        assertFalse(timer.isAlive());
        // Two seconds of main-looper time pass with no HELP log, so nothing keeps counting after
        // destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowLog.getLogsForTag("HELP").isEmpty());

        // a reply with no notice
        manager.cancelAll();
        Files.write(notices.toPath(), new byte[0]);
        // The new service polls without a startCommand. mresult11 already holds a line from the
        // earlier service, so the second line is this service's empty reply.
        Robolectric.buildService(NoticeReceiver.class, started).create();
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("mresult11").size() < 2; i++) {
            Thread.sleep(100);
        }
        // The pause gives the receiver time to act on the reply before the count is checked.
        Thread.sleep(200);
        assertEquals("", ShadowLog.getLogsForTag("mresult11").get(1).msg);
        assertEquals(0, shadowOf(manager).size());
    }

    /** The one timer thread started since that record of the running threads. */
    static Thread timerSince(Set<Thread> before) {
        List<Thread> timers = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread Timer-N by default, which is how the service's
            // timer is told apart; exactly one must be new.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        assertEquals(1, timers.size());
        return timers.get(0);
    }

    /** Starts stubs/push/PushServer.java on a free port of 127.0.0.1 and waits until it listens. */
    private int startPushServer(File notices) throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket is closed at once so that the
        // server process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The same JDK runs the server straight from its source file, and inheritIO sends its
        // output to the test's console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/push/PushServer.java", String.valueOf(port), notices.getPath()).inheritIO().start();
        // Polls for up to 30 s (300 × 100 ms) until a connection succeeds, since the process needs
        // time to compile and bind.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return port;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("push server did not start");
    }
}
