/*
 * Drives the WebView's download listener with several urls and checks where each goes. A
 * portal-host download becomes a DownloadManager request that carries the CookieManager session.
 * An outside host opens through a started activity. Apks, whether by extension or by mime type,
 * and an ftp url produce nothing.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void portalDownloadsAreSavedWithTheSessionOutsideOnesOpenOutsideAndApksAreRefused() {
        Device.launch();
        DownloadListener downloads = shadowOf(Device.web()).getDownloadListener();
        String pdf = "application/pdf";
        DownloadManager dm = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        CookieManager.getInstance().setCookie("https://print.portal.example/", "session=1");
        // The arguments are url, user agent, content disposition, mime type and length.
        downloads.onDownloadStart("https://print.portal.example/bill.pdf", "", "", pdf, 10);
        DownloadManager.Request saved = shadowOf(dm).getRequest(0);
        assertEquals("https://print.portal.example/bill.pdf", shadowOf(saved).getUri().toString());
        // The cookie set for print.portal.example must reach the request as a Cookie header.
        assertTrue(shadowOf(saved).getRequestHeaders().contains(Pair.create("Cookie", "session=1")));
        downloads.onDownloadStart("https://files.other.example/a.pdf", "", "", pdf, 10);
        assertEquals("https://files.other.example/a.pdf", Device.started().getDataString());

        downloads.onDownloadStart("https://portal.example/app.apk", "", "", "application/octet-stream", 10);
        downloads.onDownloadStart("https://files.other.example/get?id=1", "", "", "application/vnd.android.package-archive", 10);
        downloads.onDownloadStart("ftp://portal.example/a.pdf", "", "", pdf, 10);
        // The three refused downloads started no activity and added no second request.
        assertNull(Device.started());
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertNull(shadowOf(Device.web()).getLastLoadedUrl()); // none loaded in the WebView
    }
}
