/*
 * A notification tap opens MainActivity at a portal url, and a later intent with an outside url
 * leaves the page where it is. tap posts a real message notification and returns the intent saved
 * in its PendingIntent, which then launches the activity.
 */
package com.zendano.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {
    private static Intent tap(String url) {
        SafwatNotify.showMessage(RuntimeEnvironment.getApplication(), "رسالة", "نص", url);
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Only one notification exists in this test, so index 0 is the one just posted.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    private static String shownUrl() {
        // Runs pending main-looper work first, so a posted load is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Device.web()).getLastLoadedUrl();
    }

    @Test
    public void aTapOpensTheAppAtThePortalUrlAndIgnoresAnOutsideOne() {
        Device.online();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                tap("https://portal.example/calls/7")).setup();
        assertEquals("https://portal.example/calls/7", shownUrl());
        controller.newIntent(new Intent().putExtra(SafwatNotify.EXTRA_URL, "https://evil.example/x"));
        assertEquals("https://portal.example/calls/7", shownUrl());
        controller.newIntent(new Intent().putExtra(SafwatNotify.EXTRA_URL, "https://wifi.portal.example/inbox"));
        assertEquals("https://wifi.portal.example/inbox", shownUrl());
    }
}
