/*
 * Back first walks the WebView's history, then finishes the activity once history is empty. The
 * next launch gets a new WebView at the login page. The last assert shows that
 * MainActivity.onCreate already used up the fresh start.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    @Test
    public void backWalksTheHistoryThenClosesAndTheNextOpenStartsFresh() {
        Device.online();
        ActivityController<MainActivity> controller = Device.launch();
        WebView first = Device.web();
        shadowOf(first).pushEntryToHistory("https://portal.example/login");
        shadowOf(first).pushEntryToHistory("https://portal.example/cards");

        controller.get().onBackPressed();
        assertEquals("https://portal.example/login", first.getUrl());
        assertFalse(controller.get().isFinishing());
        // Only one history entry is left, so back marks the runtime closed and finishes.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        Device.launch();
        assertNotSame(first, Device.web());
        assertEquals("https://portal.example/login", Device.web().getUrl());
        assertFalse(SafwatApp.get().runtime().consumeStartFresh());
    }
}
