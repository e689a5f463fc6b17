/*
 * Prints to standard output instead of asserting. It turns the network on, launches MainActivity
 * and prints either the retry page or the loaded url. When the events property names an events
 * file, it also starts the local portal process and stores the page's cookies. For the seconds
 * property it then prints each new notification and each page wake.
 */
package com.zendano.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app under Robolectric, its host here, and prints what it shows (see the README). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        String events = System.getProperty("events");
        // Without an events file no portal process starts, and the run ends after the first
        // screen.
        Process portal = events == null ? null : Device.portal(Path.of(events), new CopyOnWriteArrayList<>());
        try {
            Device.online();
            Device.launch();
            WebView web = Device.web();
            System.out.println(shadowOf(web).getLastLoadDataWithBaseURL() != null
                    ? "screen: the retry page" : "screen: " + web.getUrl());
            if (portal == null) return;
            Device.loadPage(web.getUrl());
            NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            Set<Notification> printed = new HashSet<>();
            // Example: with no seconds property the loop runs 1000 * 30 = 30000 ms of wall time.
            long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 30);
            while (System.currentTimeMillis() < end) {
                // Real sleep lets the push threads reach the portal. The idle then runs what they
                // posted to the main looper.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    if (printed.add(n)) {
                        System.out.println("notification [" + n.getChannelId() + "] " + n.extras.getString(Notification.EXTRA_TITLE)
                                + ": " + n.extras.getString(Notification.EXTRA_TEXT));
                    }
                }
                if (shadowOf(web).getLastEvaluatedJavascript() != null) {
                    System.out.println("page woken (safwat-wake)");
                    // Clearing the recorded script lets the next wake show up as a new one.
                    ReflectionHelpers.setField(shadowOf(web), "lastEvaluatedJavascript", null);
                }
            }
        } finally {
            if (portal != null) portal.destroy();
        }
    }
}
