/*
 * Follows a file pick from the WebChromeClient through MainActivity's picker request and back to
 * the page's callback. choose opens a chooser the way the page would and collects each answer in
 * delivered. pickerAnswers takes the started picker intent and replies to it. The cases are a
 * chosen file, a second request replacing a pending one, a cancel, and a request made with no
 * activity.
 */
package com.zendano.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private final List<Uri[]> delivered = new ArrayList<>();

    private boolean choose() {
        WebView web = Device.web();
        // delivered::add stands for the page's callback. Each answer appends one entry, null for a
        // cancel.
        return shadowOf(web).getWebChromeClient().onShowFileChooser(web, delivered::add, new FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
    }

    private void pickerAnswers(MainActivity activity, int result, Intent data) {
        // Confirms the picker went out through startActivityForResult before the result is fed to
        // onActivityResult.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, result, data);
    }

    @Test
    public void chosenFilesCancelsAndPendingRequestsGoBackToThePage() {
        ActivityController<MainActivity> controller = Device.launch();
        Uri file = Uri.parse("content://media/external/images/1");
        assertTrue(choose());
        pickerAnswers(controller.get(), Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, delivered.get(0));

        choose();
        choose(); // a second request cancels the pending one
        assertNull(delivered.get(1));
        pickerAnswers(controller.get(), Activity.RESULT_CANCELED, null);
        assertNull(delivered.get(2));

        controller.pause().stop().destroy();
        // After destroy no activity is attached, and the client returns false, leaving the request
        // to the WebView's default handling.
        assertFalse(choose());
    }
}
