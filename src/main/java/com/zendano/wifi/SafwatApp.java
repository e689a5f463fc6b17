/*
 * Android creates the Application before any activity, so the runtime and the push watcher exist
 * before MainActivity.onCreate reads them through get().
 */
package com.zendano.wifi;

import android.app.Application;

/** The application: holds the process's one PortalRuntime and starts PushWatch. */
public class SafwatApp extends Application {
    private static SafwatApp instance;
    private PortalRuntime runtime;
    private PushWatch push;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        runtime = new PortalRuntime(this);
        push = new PushWatch(this);
        push.start();
    }

    @Override
    public void onTerminate() {
        push.stop();
        super.onTerminate();
    }

    /**
     * Null until onCreate has run.
     */
    static SafwatApp get() { return instance; }

    PortalRuntime runtime() { return runtime; }
}
