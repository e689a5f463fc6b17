package com.zendano.wifi;

import android.content.Context;

import java.lang.ref.WeakReference;

/** The page's bridge object (JavaScript names SafwatPhone and Android); holds the current activity. */
final class SafwatPhone {
    private final Context app;
    private WeakReference<MainActivity> activity = new WeakReference<>(null);

    SafwatPhone(Context context) { app = context; }

    void setActivity(MainActivity activity) { this.activity = new WeakReference<>(activity); }
}
