/*
 * Plays the device side for the tests: network state, launcher starts, intents sent elsewhere, the
 * local portal process and the WebView's cookie handling. Tests call online before launch when the
 * portal should load. They call launch to run MainActivity through setup, and started to read
 * intents the app sent out. portal and loadPage use relative paths under stubs/ and real sockets,
 * so they need the project root as the working directory.
 */
package com.zendano.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The host's part: a device network and the launcher's start of the app, as Android gives them. */
final class Device {
    private Device() {
    }

    static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Without INTERNET on the active network the app shows its retry page, as StartTest's
        // second case checks.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Clearing it keeps started() limited to what the app opens later.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission request
        return controller;
    }

    static WebView web() {
        return SafwatApp.get().runtime().webView();
    }

    /** The next activity that the app started, outside MainActivity (browser, dialer, mail). */
    static Intent started() {
        // Each call removes the intent it returns; null means nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the portal's stand-in (stubs/PortalStandIn.java) on this machine; its request lines go to log. */
    static Process portal(Path events, List<String> log) throws Exception {
        Process portal = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PortalStandIn.java",
                events.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(portal.getInputStream(), StandardCharsets.UTF_8));
        // valueOf turns a null line, from a process that exited without output, into "null", so
        // the check below throws with it.
        String first = String.valueOf(out.readLine());
        if (!first.contains("listening")) throw new IllegalStateException("stand-in: " + first);
        // The daemon thread keeps draining output so the process does not stall on a full pipe.
        // log must accept writes from this thread while the test reads it.
        Thread reader = new Thread(() -> out.lines().forEach(log::add));
        reader.setDaemon(true);
        reader.start();
        return portal;
    }

    /** The WebView's network part for a page: fetches it and keeps its cookies, for each host that their Domain covers. */
    static void loadPage(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Forces the request, so the headers below exist.
        page.getResponseCode();
        List<String> hosts = List.of(Files.readString(Path.of("stubs/hosts")).trim().split("\\s+"));
        // Index 0 is the status line, so keys start at 1. The loop ends at the first missing key.
        for (int i = 1; page.getHeaderFieldKey(i) != null; i++) {
            if (!page.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) continue;
            String cookie = page.getHeaderField(i);
            Matcher domain = Pattern.compile("(?i);\\s*Domain=\\.?([^;]+)").matcher(cookie);
            // Example: Domain=.portal.example gives portal.example, which covers the hosts
            // portal.example and wifi.portal.example but not otherportal.example. With no Domain
            // attribute the cookie covers only the page's own host.
            String covered = domain.find() ? domain.group(1) : page.getURL().getHost();
            for (String host : hosts) {
                if (host.equals(covered) || host.endsWith("." + covered)) CookieManager.getInstance().setCookie("https://" + host + "/", cookie);
            }
        }
        page.disconnect();
    }
}
