/*
 * Long-polls three push endpoints, one daemon thread each, using the session cookie the WebView
 * keeps in CookieManager. Each thread stores its own cursor in SharedPreferences and asks for
 * events after that cursor. It turns each event into a call or message notification and posts
 * PortalRuntime.wakeJs to the main thread. start and stop change running under the object lock,
 * and a worker leaves its loop once it is no longer in workers.
 */
package com.zendano.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class PushWatch {
    private volatile boolean running;
    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The live workers. Membership in this list, not only running, decides whether a thread keeps
     * looping, so a stop followed by a start cannot revive old threads.
     */
    private final List<Thread> workers = Collections.synchronizedList(new ArrayList<>());

    PushWatch(Context context) { app = context.getApplicationContext(); }

    synchronized void start() {
        // A second start while running does nothing; otherwise one thread is started for each
        // endpoint.
        if (running) return;
        running = true;
        for (String endpoint : endpoints()) {
            Thread thread = new Thread(() -> loop(endpoint), "safwat-push");
            thread.setDaemon(true);
            workers.add(thread);
            thread.start();
        }
    }

    synchronized void stop() {
        running = false;
        for (Thread thread : workers) thread.interrupt();
        workers.clear();
    }

    private void loop(String endpoint) {
        SharedPreferences prefs = app.getSharedPreferences("safwat", Context.MODE_PRIVATE);
        // The key uses the endpoint's hashCode, so each endpoint keeps its own cursor across
        // restarts; the cursor starts at 0.
        String key = "push_after_" + endpoint.hashCode();
        long after = prefs.getLong(key, 0);
        while (running && workers.contains(Thread.currentThread())) { // a worker that stop() let go ends, even once started again
            try {
                CookieManager cm = CookieManager.getInstance();
                try { cm.flush(); } catch (Exception ignored) {}
                String cookie = cm.getCookie(endpoint);
                // Without a session cookie nothing is requested; the thread checks again every 4
                // seconds.
                if (cookie == null || cookie.isEmpty()) { sleepQuiet(4000); continue; }

                JSONObject json = get(endpoint + (endpoint.contains("?") ? "&" : "?") + "after=" + after, cookie);
                // Checked again after the long request, because stop may have run while it was
                // waiting.
                if (!workers.contains(Thread.currentThread())) break;
                // A null result (non-2xx or 401) or ok false waits 2.5 seconds before the next
                // poll.
                if (json == null || !json.optBoolean("ok", false)) { sleepQuiet(2500); continue; }

                JSONArray events = json.optJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.optJSONObject(i);
                        if (event != null) deliver(event);
                    }
                }
                // The cursor only moves forward. A missing or lower 'last' keeps it, so the next
                // request asks again from the same point.
                long next = json.optLong("last", after);
                if (next > after) {
                    after = next;
                    try { prefs.edit().putLong(key, after).apply(); } catch (Exception ignored) { sleepQuiet(4000); }
                }
            } catch (Exception ignored) {
                sleepQuiet(4000);
            }
        }
    }

    private void deliver(JSONObject event) {
        // Missing fields fall back to type 'message', an empty title and body, and url '/'. Only
        // type 'call' shows a call notification.
        String type = event.optString("type", "message");
        String title = event.optString("title", "");
        String body = event.optString("body", "");
        String url = event.optString("url", "/");
        if ("call".equals(type)) SafwatNotify.showCall(app, title, body, url);
        else SafwatNotify.showMessage(app, title, body, url);

        SafwatApp application = SafwatApp.get();
        if (application != null && application.runtime() != null) {
            main.post(application.runtime()::wakeJs); // WebView calls belong on the main thread
        }
    }

    /**
     * Times out after 8 s when connecting and 28 s when reading, which leaves room for a held
     * long-poll. A 401 sleeps 8 s and returns null, slowing retries while logged out; any other
     * non-2xx returns null at once. The body is read line by line with line breaks dropped, then
     * parsed as JSON.
     */
    private JSONObject get(String url, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(28000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Cookie", cookie);
        conn.setRequestProperty("User-Agent", "SafwatApp/" + PortalRuntime.APP_KIND + " PushWatch");
        int code = conn.getResponseCode();
        if (code == 401) { conn.disconnect(); sleepQuiet(8000); return null; }
        if (code < 200 || code >= 300) { conn.disconnect(); return null; }
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) out.append(line);
        } finally {
            conn.disconnect();
        }
        return new JSONObject(out.toString());
    }

    private void sleepQuiet(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * start gives each address here its own worker thread.
     */
    private static List<String> endpoints() {
        List<String> list = new ArrayList<>();
        list.add("https://portal.example/push-wait");
        list.add("https://wifi.portal.example/push-wait.php");
        list.add("https://print.portal.example/push-wait");
        return list;
    }
}
