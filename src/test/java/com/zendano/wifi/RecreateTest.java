package com.zendano.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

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
        PortalRuntime runtime = SafwatApp.get().runtime();
        runtime.webView().loadUrl("https://portal.example/cards");

        controller.recreate();
        WebView web = runtime.webView();
        assertSame(controller.get(), web.getContext());
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertSame(web, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals("https://portal.example/cards", shadowOf(web).getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertNotNull(runtime.webView());
    }
}
