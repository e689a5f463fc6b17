/*
 * Covers failed main-frame loads of the portal. fail imitates WebView reporting an error and then
 * a finished page. reloadedWithin loads another url and advances the main looper's clock to see
 * whether the portal reloads in that time. The cases are growing retry delays ending in the retry
 * page, an ignored sub-resource error, a real load resetting the count, and reloads on network
 * return and on resume.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    private static final String PORTAL = "https://portal.example/login";

    /** A load of the portal fails, and the WebView then reports it finished, as it does. */
    private static void fail(boolean mainFrame, String text) {
        WebView web = Device.web();
        // The proxy answers getUrl with the portal url and every other call with mainFrame, which
        // covers isForMainFrame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(RetryTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(PORTAL) : mainFrame);
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP.
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return text; }
        });
        shadowOf(web).getWebViewClient().onPageFinished(web, PORTAL);
    }

    /** Lets the main looper run for ms, then tells whether the portal was loaded in that time. */
    private static boolean reloadedWithin(long ms) {
        // Loading another url first means only a new portal load can make the last loaded url
        // PORTAL again.
        Device.web().loadUrl("https://portal.example/cards");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return PORTAL.equals(shadowOf(Device.web()).getLastLoadedUrl());
    }

    @Test
    public void failedLoadsRetrySilentlyWithAGrowingDelayThenShowTheRetryPage() {
        Device.online();
        Device.launch();
        for (int tries = 1; tries <= 6; tries++) {
            fail(true, "net::ERR_NAME_NOT_RESOLVED");
            // Example: on the third try nothing reloads after 2099 ms and the reload comes at 2100
            // ms, so the delay is 700 ms times the try count.
            assertFalse(reloadedWithin(700L * tries - 1));
            assertTrue(reloadedWithin(1));
        }
        assertNull(shadowOf(Device.web()).getLastLoadDataWithBaseURL());
        fail(true, "<b>net::ERR_TIMED_OUT</b>");
        // The seventh failure shows the retry page, with the description's angle brackets removed.
        assertTrue(shadowOf(Device.web()).getLastLoadDataWithBaseURL().data.contains("<p>bnet::ERR_TIMED_OUT/b</p>"));
    }

    @Test
    public void aSubResourceErrorIsIgnored() {
        Device.online();
        Device.launch();
        fail(false, "net::ERR_FAILED");
        assertFalse(reloadedWithin(60_000));
        assertNull(shadowOf(Device.web()).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aRealPageLoadResetsTheCount() {
        Device.online();
        Device.launch();
        fail(true, "net::ERR_FAILED");
        // A finished page without an error resets the count, and the pending retry does not fire.
        shadowOf(Device.web()).getWebViewClient().onPageFinished(Device.web(), "https://portal.example/cards");
        assertFalse(reloadedWithin(60_000));
        fail(true, "net::ERR_FAILED");
        // A reload after 700 ms, the first-try delay, shows the count restarted.
        assertTrue(reloadedWithin(700));
    }

    @Test
    public void theReturningNetworkAndResumeReloadThePortal() {
        ActivityController<MainActivity> controller = Device.launch();
        Device.online();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onAvailable(cm.getActiveNetwork()));
        // Launched offline, the app shows the retry page, and the returned network reloads the
        // portal without any delay.
        assertTrue(reloadedWithin(0));

        fail(true, "net::ERR_FAILED");
        Device.web().loadUrl("https://portal.example/cards");
        controller.pause().resume();
        assertEquals(PORTAL, shadowOf(Device.web()).getLastLoadedUrl());
    }
}
