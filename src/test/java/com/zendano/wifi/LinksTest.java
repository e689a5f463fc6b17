package com.zendano.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    @Test
    public void eachSchemeAndHostGoesWhereItsRuleSays() {
        Device.online();
        Device.launch();
        WebView web = Device.web();
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web, "https://portal.example/cards"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.portal.example/"));
        assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertFalse(client.shouldOverrideUrlLoading(web, "data:text/html,hi"));
        assertNull(Device.started());

        for (String outside : new String[]{"https://other.example/page", "tel:+201000000000", "mailto:help@portal.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, outside));
            Intent started = Device.started();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(outside, started.getDataString());
        }

        assertTrue(client.shouldOverrideUrlLoading(web, "intent://wifi.portal.example/plans#Intent;scheme=https;end"));
        assertEquals("https://wifi.portal.example/plans", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertNull(Device.started());
    }
}
