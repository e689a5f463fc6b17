package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Test
    public void portalDownloadsLoadInTheAppOutsideOnesOpenOutsideAndApksAreRefused() {
        Device.launch();
        DownloadListener downloads = shadowOf(Device.web()).getDownloadListener();
        String pdf = "application/pdf";
        downloads.onDownloadStart("https://print.portal.example/bill.pdf", "", "", pdf, 10);
        assertEquals("https://print.portal.example/bill.pdf", shadowOf(Device.web()).getLastLoadedUrl());
        downloads.onDownloadStart("https://files.other.example/a.pdf", "", "", pdf, 10);
        assertEquals("https://files.other.example/a.pdf", Device.started().getDataString());

        downloads.onDownloadStart("https://portal.example/app.apk", "", "", "application/octet-stream", 10);
        downloads.onDownloadStart("https://files.other.example/get?id=1", "", "", "application/vnd.android.package-archive", 10);
        downloads.onDownloadStart("ftp://portal.example/a.pdf", "", "", pdf, 10);
        assertNull(Device.started());
        assertEquals("https://print.portal.example/bill.pdf", shadowOf(Device.web()).getLastLoadedUrl());
    }
}
