/*
 * Online, MainActivity shows the runtime's WebView inside a container that fills the screen. The
 * WebView loads the login page with JavaScript and DOM storage on, a user agent ending in
 * SafwatApp/group, and both bridge names registered. Offline, the launch shows the retry page's
 * offline text instead.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsThePortalInTheWholeScreenWebView() {
        Device.online();
        MainActivity activity = Device.launch().get();
        WebView web = Device.web();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView sits one level down, inside the first child of the content view.
        assertSame(web, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
        assertEquals("https://portal.example/login", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" SafwatApp/group"));
        assertNotNull(shadowOf(web).getJavascriptInterface("SafwatPhone"));
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
    }

    @Test
    public void withoutInternetTheRetryPageIsShown() {
        // There is no Device.online call here, so the active network lacks INTERNET.
        Device.launch();
        assertTrue(shadowOf(Device.web()).getLastLoadDataWithBaseURL().data.contains("لا يوجد اتصال بالإنترنت"));
    }
}
