/*
 * Checks which origins the app's web view lets use the camera and microphone. granted() hands a
 * fake PermissionRequest to the WebChromeClient held by the Robolectric shadow of Device.web(),
 * runs pending main-looper tasks and returns what was granted; the test launches Device before
 * asking.
 */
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
    private static final String[] ASKED = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};

    /** What a page at origin is granted when it asks for the camera and microphone; none when denied. */
    private static String[] granted(String origin) {
        // A one-slot array lets the anonymous request record its answer, and it stays null if
        // neither grant nor deny is called.
        String[][] granted = new String[1][];
        shadowOf(Device.web()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return ASKED; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { granted[0] = new String[0]; }
        });
        // Runs tasks posted to the main looper, so an answer given there is recorded before being
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return granted[0];
    }

    @Test
    public void cameraAndMicrophoneRequestsAreGrantedToThePortalOnly() {
        Device.launch();
        assertArrayEquals(ASKED, granted("https://wifi.portal.example"));
        assertArrayEquals(new String[0], granted("https://ads.other.example"));
    }
}
