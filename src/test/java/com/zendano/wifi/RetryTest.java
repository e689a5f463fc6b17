package com.zendano.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    private static final String PORTAL = "https://portal.example/login";
    private static final String ELSEWHERE = "https://portal.example/cards";

    private static void fail(boolean mainFrame, String text) {
        WebView web = Device.web();
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(PORTAL); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return text; }
        });
    }

    /** Lets the main looper run for ms, then tells whether the portal was loaded in that time. */
    private static boolean reloadedWithin(long ms) {
        Device.web().loadUrl(ELSEWHERE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return PORTAL.equals(shadowOf(Device.web()).getLastLoadedUrl());
    }

    @Test
    public void failedLoadsRetrySilentlyWithAGrowingDelayThenShowTheRetryPage() {
        Device.online();
        Device.launch();
        for (int tries = 1; tries <= 6; tries++) {
            fail(true, "net::ERR_NAME_NOT_RESOLVED");
            assertEquals(false, reloadedWithin(700L * tries - 1));
            assertTrue(reloadedWithin(1));
        }
        assertNull(shadowOf(Device.web()).getLastLoadDataWithBaseURL());
        fail(true, "<b>net::ERR_TIMED_OUT</b>");
        assertTrue(shadowOf(Device.web()).getLastLoadDataWithBaseURL().data.contains("<p>bnet::ERR_TIMED_OUT/b</p>"));
    }

    @Test
    public void aSubResourceErrorIsIgnored() {
        Device.online();
        Device.launch();
        fail(false, "net::ERR_FAILED");
        assertEquals(false, reloadedWithin(60_000));
        assertNull(shadowOf(Device.web()).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aRealPageLoadResetsTheCount() {
        Device.online();
        Device.launch();
        fail(true, "net::ERR_FAILED");
        shadowOf(Device.web()).getWebViewClient().onPageFinished(Device.web(), ELSEWHERE);
        assertEquals(false, reloadedWithin(60_000));
        fail(true, "net::ERR_FAILED");
        assertTrue(reloadedWithin(700));
    }

    @Test
    public void theReturningNetworkAndResumeReloadThePortal() {
        ActivityController<MainActivity> controller = Device.launch();
        Device.online();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        assertTrue(reloadedWithin(0));

        fail(true, "net::ERR_FAILED");
        Device.web().loadUrl(ELSEWHERE);
        controller.pause().resume();
        assertEquals(PORTAL, shadowOf(Device.web()).getLastLoadedUrl());
    }
}
