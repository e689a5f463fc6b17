/*
 * Feeds urls to shouldOverrideUrlLoading and checks each routing rule. Portal hosts, their
 * subdomains, about: and data: stay in the WebView. Other hosts, tel: and mailto: leave through an
 * ACTION_VIEW intent. An intent: url for a portal host loads in the WebView as its https form, and
 * market: is consumed without starting anything.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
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
        Device.launch();
        WebView web = Device.web();
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String inApp : new String[]{"https://portal.example/cards", "https://shop.portal.example/", "about:blank", "data:text/html,hi"}) {
            assertFalse(client.shouldOverrideUrlLoading(web, inApp));
        }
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
