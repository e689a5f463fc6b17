package com.zendano.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric, its host here, and prints what the screen shows. Run: mvn -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() {
        Device.online();
        Device.launch();
        WebView web = Device.web();
        System.out.println(shadowOf(web).getLastLoadDataWithBaseURL() != null
                ? "screen: the retry page" : "screen: " + web.getUrl());
    }
}
