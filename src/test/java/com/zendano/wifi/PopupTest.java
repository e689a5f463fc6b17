/*
 * A pop-up's first navigation is handed off. A portal url loads in the main WebView, and an
 * outside url opens through an ACTION_VIEW intent while the main page stays put.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    /** Opens a pop-up as the page would and follows its first navigation to url. */
    private static void popupGoesTo(String url) {
        WebView web = Device.web();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The message carries the transport the way WebView hands it to onCreateWindow. The client
        // puts its pop-up WebView into that transport.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
        WebView popup = transport.getWebView();
        // true means the pop-up itself does not load the url.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url));
    }

    @Test
    public void aPopupsNavigationGoesToTheMainWebViewOrOutside() {
        Device.launch();
        popupGoesTo("https://portal.example/receipt");
        assertEquals("https://portal.example/receipt", shadowOf(Device.web()).getLastLoadedUrl());
        popupGoesTo("https://pay.other.example/");
        assertEquals("https://pay.other.example/", Device.started().getDataString());
        assertEquals("https://portal.example/receipt", shadowOf(Device.web()).getLastLoadedUrl());
    }
}
