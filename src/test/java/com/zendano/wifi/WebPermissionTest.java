package com.zendano.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPermissionTest {
    @Test
    public void cameraAndMicrophoneRequestsAreGranted() {
        Device.launch();
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        String[][] granted = new String[1][];
        shadowOf(Device.web()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://portal.example"); }
            @Override public String[] getResources() { return asked; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(asked, granted[0]);
    }
}
