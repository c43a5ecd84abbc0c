/*
 * Launches IamMT under Robolectric, runs each service it started, and waits up to 10 s for a first
 * notification. It then prints the window's view tree and the title and text of every posted
 * notification. main runs the class through JUnit so that it starts as a program, exiting 0 on
 * success and 1 otherwise.
 */
package com.zenranex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android does, inside Robolectric, then prints the screen and the
 * notifications posted. Not a test: run it through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The app's android.util.Log output goes to the console alongside the printed screen.
        ShadowLog.stream = System.out;
        IamMT activity = Robolectric.buildActivity(IamMT.class).setup().get();
        startServices(activity);
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(100);
        }
        System.out.println("== screen of " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== notifications");
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Robolectric only records startService: run each service that the activity started. */
    @SuppressWarnings("unchecked")
    static void startServices(IamMT activity) throws ClassNotFoundException {
        Intent intent;
        // getNextStartedService pops one recorded intent at a time, so each service runs once. Its
        // class comes from the intent's component name.
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class
                    .forName(intent.getComponent().getClassName());
            // Each service gets create and then a single startCommand, as a startService call
            // would give it; none is destroyed here.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        // Idling runs whatever the services posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of children is indented two more spaces, so the output shows the
                // hierarchy.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
