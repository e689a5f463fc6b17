/*
 * Runs the app against a local portal process fed by an events file, where each line holds host,
 * kind, title, body and url separated by tabs. Polling starts only once cookies exist. A host
 * whose session is refused gets no notification and no stored cursor. Each accepted event yields a
 * notification, a page wake and a cursor advance kept in the safwat preferences. The last part
 * checks that restarting the watcher while its polls wait shows a new event once.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void eventsBecomeNotificationsWakeThePageAndMoveTheCursor() throws Exception {
        Path events = Files.createTempFile("events", ".tsv");
        Files.writeString(events, "portal.example\tcall\tمكالمة واردة\tأحمد\thttps://portal.example/calls/1\n"
                + "wifi.portal.example\tmessage\tكرت جديد\tتم الشحن\thttps://wifi.portal.example/cards\n"
                + "print.portal.example\tmessage\tممنوع\tبلا جلسة\thttps://print.portal.example/\n");
        List<String> log = new CopyOnWriteArrayList<>();
        Process portal = Device.portal(events, log);
        try {
            Device.online();
            Device.launch();
            // One second of real time gives the watcher room to poll, and the log must still be
            // empty after it.
            Thread.sleep(1000);
            assertEquals(List.of(), log); // no cookie yet, so no request

            Device.loadPage(PortalRuntime.PORTAL);
            // This cookie gives print.portal.example a session that the portal answers with 401.
            CookieManager.getInstance().setCookie("https://print.portal.example/", "session=expired; Secure");
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("safwat", 0);
            // Cursor keys are push_after_ plus the hashCode of each host's poll url. The wifi host
            // polls push-wait.php and the others push-wait.
            String portalCursor = "push_after_" + "https://portal.example/push-wait".hashCode();
            String wifiCursor = "push_after_" + "https://wifi.portal.example/push-wait.php".hashCode();
            String refused = "GET print.portal.example/push-wait?after=0 401";
            // Waits up to 200 × 100 ms = 20 s for both cursors and the refused request.
            for (int i = 0; i < 200 && !(prefs.contains(portalCursor) && prefs.contains(wifiCursor) && log.contains(refused)); i++) {
                Thread.sleep(100);
            }
            // Runs the work the poll threads posted to the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            assertEquals(2, shown.size());
            Notification call = shown.stream().filter(n -> SafwatNotify.CALLS.equals(n.getChannelId())).findFirst().get();
            assertEquals("مكالمة واردة", call.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(nm.getNotificationChannel(SafwatNotify.CALLS).getSound().toString().endsWith("/" + R.raw.voice_ring));
            assertTrue(shown.stream().anyMatch(n -> SafwatNotify.MESSAGES.equals(n.getChannelId())
                    && "كرت جديد".equals(n.extras.getString(Notification.EXTRA_TITLE))));
            assertTrue(shadowOf(Device.web()).getLastEvaluatedJavascript().contains("safwat-wake"));
            // Each host served one event, so each cursor stands at 1.
            assertEquals(1, prefs.getLong(portalCursor, 0));
            assertEquals(1, prefs.getLong(wifiCursor, 0));
            assertFalse(prefs.contains("push_after_" + "https://print.portal.example/push-wait".hashCode()));
            assertTrue(log.contains(refused));

            // stopped and started again while its polls wait: the old workers end, so an event shows once
            Field push = SafwatApp.class.getDeclaredField("push");
            push.setAccessible(true);
            PushWatch watch = (PushWatch) push.get(SafwatApp.get());
            watch.stop();
            watch.start();
            Files.writeString(events, "portal.example\tmessage\tرسالة\tثانية\t/\n", StandardOpenOption.APPEND);
            // Waits until the appended event moves the portal cursor to 2, then one more second so
            // a leftover old worker would have time to post a duplicate.
            for (int i = 0; i < 100 && prefs.getLong(portalCursor, 0) < 2; i++) Thread.sleep(100);
            Thread.sleep(1000);
            // Two notifications from before plus the new one; a fourth would mean the event was
            // shown twice.
            assertEquals(3, shadowOf(nm).getAllNotifications().size());
        } finally {
            portal.destroy();
        }
    }
}
