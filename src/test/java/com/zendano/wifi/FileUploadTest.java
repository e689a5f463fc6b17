package com.zendano.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    private final List<Uri[]> delivered = new ArrayList<>();
    private final ValueCallback<Uri[]> callback = delivered::add;
    private final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    };

    private boolean choose() {
        WebView web = Device.web();
        return shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params);
    }

    @Test
    public void thePickedFileGoesBackToThePageAndACancelGivesNull() {
        MainActivity activity = Device.launch().get();
        assertTrue(choose());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, delivered.get(0));

        choose();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(delivered.get(1));
    }

    @Test
    public void aSecondRequestCancelsThePendingOneAndNoActivityIsRefused() {
        ActivityController<MainActivity> controller = Device.launch();
        choose();
        choose();
        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));

        controller.pause().stop().destroy();
        assertFalse(choose());
    }
}
