/*
 * Keeps no WebView of its own: PortalRuntime from SafwatApp owns it, and this activity attaches in
 * onCreate and detaches in onDestroy, so a recreated activity takes over the same view. onCreate
 * attaches before it asks the runtime to open a notification url. The runtime starts a file pick
 * through startFileChooser, and onActivityResult passes the answer back through deliverFile.
 */
package com.zendano.wifi;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** The launcher activity: shows the app-wide WebView and hands it the activity's events. */
public class MainActivity extends Activity {
    private static final int PICK_FILE = 1;
    private PortalRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runtime = SafwatApp.get().runtime();
        runtime.attach(this);
        // Its result is not used here; the call uses up any fresh start left by markClosed, so a
        // later call returns false.
        runtime.consumeStartFresh();
        // A launcher start carries no url extra, so openUrl may receive null.
        runtime.openUrl(getIntent().getStringExtra(SafwatNotify.EXTRA_URL));
        // Only on a first creation, so a recreated activity does not ask again.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        runtime.openUrl(intent.getStringExtra(SafwatNotify.EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        runtime.resume();
    }

    @Override
    protected void onDestroy() {
        runtime.detach(this);
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (runtime.canGoBack()) {
            runtime.goBack();
        } else {
            runtime.markClosed();
            finish();
        }
    }

    void startFileChooser(Intent chooser) {
        startActivityForResult(chooser, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FILE) return;
        Uri[] files = null;
        // Several picked files arrive as ClipData and a single one only through getData. A cancel
        // or an empty result leaves files null, and null is still delivered so the page's pending
        // request ends.
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                files = new Uri[clip.getItemCount()];
                for (int i = 0; i < files.length; i++) files[i] = clip.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                files = new Uri[]{data.getData()};
            }
        }
        runtime.deliverFile(files);
    }
}
