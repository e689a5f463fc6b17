/*
 * Recreating MainActivity moves the same WebView into the new activity's content, with the new
 * activity as its context and without a reload. Destroying the activity leaves the runtime's
 * WebView in place.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecreateTest {
    @Test
    public void aRecreatedActivityGetsTheWebViewBackAtTheSameUrl() {
        Device.online();
        ActivityController<MainActivity> controller = Device.launch();
        Device.web().loadUrl("https://portal.example/cards");

        controller.recreate();
        assertSame(controller.get(), Device.web().getContext());
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertSame(Device.web(), ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        // Still the cards url, so attaching to the new activity did not reload the login page.
        assertEquals("https://portal.example/cards", shadowOf(Device.web()).getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertNotNull(Device.web());
    }
}
