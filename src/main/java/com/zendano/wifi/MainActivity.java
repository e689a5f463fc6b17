package com.zendano.wifi;

import android.app.Activity;
import android.content.Intent;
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

    void startFileChooser(Intent chooser) {
        startActivityForResult(chooser, PICK_FILE);
    }
}
