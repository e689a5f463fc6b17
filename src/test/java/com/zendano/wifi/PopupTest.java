package com.zendano.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
    private static WebView popup() {
        WebView web = Device.web();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
        return transport.getWebView();
    }

    @Test
    public void aPopupsNavigationGoesToTheMainWebViewOrOutside() {
        Device.online();
        Device.launch();
        WebView popup = popup();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://portal.example/receipt");
        assertEquals("https://portal.example/receipt", shadowOf(Device.web()).getLastLoadedUrl());

        popup = popup();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://pay.other.example/");
        assertEquals("https://pay.other.example/", Device.started().getDataString());
        assertEquals("https://portal.example/receipt", shadowOf(Device.web()).getLastLoadedUrl());
    }
}
