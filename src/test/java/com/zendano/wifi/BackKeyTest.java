package com.zendano.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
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
        PortalRuntime runtime = SafwatApp.get().runtime();
        WebView first = runtime.webView();
        shadowOf(first).pushEntryToHistory("https://portal.example/login");
        shadowOf(first).pushEntryToHistory("https://portal.example/cards");

        controller.get().onBackPressed();
        assertEquals("https://portal.example/login", first.getUrl());
        assertFalse(controller.get().isFinishing());

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        Device.launch();
        assertNotSame(first, runtime.webView());
        assertEquals("https://portal.example/login", runtime.webView().getUrl());
        assertFalse(runtime.consumeStartFresh());
    }
}
