/*
 * Keeps one long-lived WebView that shows the login page at PORTAL. It rebuilds that WebView onto
 * a live activity when its old context has finished, and creates it on the application context
 * when no activity exists. Navigation, pop-ups and downloads pass through handleUrl and isPortal,
 * so web links to non-portal hosts open in an external app. Main-frame errors feed handleLoadFail,
 * which retries through retryPortal with a growing delay and then shows an in-page retry page.
 * failTries is shared state that resume, the network callback and onPageFinished check and reset.
 */
package com.zendano.wifi;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/** مكوّن واحد يخص تطبيق المجموعة: WebView + صفحة عطل شبكة + كل وصلات النظام. */
public class PortalRuntime {
    static final String APP_KIND = "group";
    static final String PORTAL = "https://portal.example/login";
    /**
     * Added as a path segment to the retry page's base URL, so onPageFinished and ensureWebView
     * can tell that page from a real portal page with a contains() check.
     */
    private static final String RETRY_MARK = "__app_retry";
    /**
     * Fires a 'safwat-wake' DOM event on the current document. The try/catch keeps a script error
     * from escaping.
     */
    private static final String WAKE_JS =
        "(function(){try{document.dispatchEvent(new Event('safwat-wake'));}catch(e){}})();";

    private final Context app;
    private final SafwatPhone phone;
    /**
     * Delayed retries and cross-thread WebView calls are posted here, because WebView methods must
     * run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable instance, so removeCallbacks can cancel a pending retry before
     * another one is scheduled.
     */
    private final Runnable retryPortal = this::loadPortalNow;

    /**
     * Weak, so a runtime that outlives its activities does not keep a finished MainActivity alive.
     * It stays empty until attach.
     */
    private WeakReference<MainActivity> host = new WeakReference<>(null);
    // عدد المحاولات الأقصى قبل إظهار صفحة العطل.
    private static final int MAX_LOAD_TRIES = 6;
    /**
     * Counts consecutive main-frame failures. Zero means the last load was healthy; any positive
     * value makes resume and the network callback reload the portal.
     */
    private int failTries = 0;
    // the main-frame address that failed last; the WebView then reports it finished, which is no real load
    private String failedUrl;

    /**
     * Set by openHome, so the next finished page clears history and canGoBack then starts from the
     * fresh home page.
     */
    private boolean homeOnFinish = false;
    /**
     * Set by markClosed. It stops ensureWebView from restoring the old URL when it rebuilds, and
     * consumeStartFresh reads and clears it.
     */
    private boolean startFresh = false;
    private WebView webView;
    /**
     * Holds the pending callback from onShowFileChooser; deliverFile answers it and then clears
     * it.
     */
    ValueCallback<Uri[]> fileCallback;

    PortalRuntime(Context context) {
        app = context.getApplicationContext();
        phone = new SafwatPhone(app);
        watchNetwork();
    }

    /**
     * Passes no preferred context, so only the host activity, if it is still usable, can be
     * chosen.
     */
    synchronized void ensureWebView() {
        ensureWebView(null);
    }

    /**
     * Looks for an activity context first from the caller, then from the host. A new WebView falls
     * back to the application context when no usable activity exists. An existing WebView is
     * rebuilt only when its own context is no longer a live activity and a live one is now
     * available.
     */
    synchronized void ensureWebView(Context preferredContext) {
        Context createContext = usableActivity(preferredContext);
        if (createContext == null) {
            createContext = usableActivity(host.get());
        }

        if (webView != null) {
            // Example: a WebView created on the application context gives null here, so it moves
            // onto the activity's context once one attaches. A WebView already on a live activity
            // is kept as it is.
            if (usableActivity(webView.getContext()) == null && createContext != null) {
                String current = webView.getUrl();
                destroyWebView();
                createWebView(createContext);
                // The old address is reloaded only when it was a real page: not the retry page,
                // not a data: page, and not after markClosed asked for a fresh start.
                if (!startFresh && current != null && !current.isEmpty() && !current.contains(RETRY_MARK) && !current.startsWith("data:")) {
                    webView.loadUrl(current);
                } else {
                    loadPortalNow();
                }
            }
            return;
        }

        // On first creation the application context is used when no activity is available, for
        // example when wakeJs runs with nothing on screen.
        createWebView(createContext == null ? app : createContext);
        loadPortalNow();
    }

    /**
     * Builds and configures a WebView and wires up all its clients without loading anything.
     * Callers follow it with loadPortalNow or loadUrl.
     */
    private void createWebView(Context context) {
        webView = new WebView(context);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Enabling multiple windows sends window.open to onCreateWindow below instead of replacing
        // the current page.
        settings.setSupportMultipleWindows(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Example: the stock agent string gains the suffix ' SafwatApp/group'.
        settings.setUserAgentString(settings.getUserAgentString() + " SafwatApp/" + APP_KIND);

        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so it has to be applied to each new
        // instance.
        cookies.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load the URL itself; true means handleUrl has
                // dealt with it.
                return handleUrl(view, request.getUrl());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older platform versions call this string overload, which routes through the same
                // handleUrl.
                return handleUrl(view, Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a real http(s) page resets the counter. The failed address (which the
                // WebView still reports as finished) does not, and neither does the retry page or
                // a data/about page. So a failure followed by its own finish event still counts.
                if (url != null && !url.equals(failedUrl) && !url.contains(RETRY_MARK) && (url.startsWith("https://") || url.startsWith("http://"))) {
                    // a real page loaded → reset the failure counter
                    failTries = 0;
                    main.removeCallbacks(retryPortal);
                }
                // Cleared after every finish, so a later successful load of that same address
                // resets failTries again.
                failedUrl = null;
                if (homeOnFinish) {
                    homeOnFinish = false;
                    try {
                        view.clearHistory();
                    } catch (Exception ignored) {
                    }
                }
                try {
                    // Writes session cookies to storage; PushWatch reads them from CookieManager
                    // for its own requests.
                    CookieManager.getInstance().flush();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
                // Errors on sub-resources such as images are ignored; only a main-frame failure
                // counts toward the retries.
                if (request != null && !request.isForMainFrame()) return;
                if (request != null) failedUrl = String.valueOf(request.getUrl());
                // A null error or a null description gives an empty reason, which showRetryPage
                // leaves out.
                String desc = err == null || err.getDescription() == null ? "" : err.getDescription().toString();
                handleLoadFail(desc);
            }
        });

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Links containing .apk, or with a package-archive mime type, are dropped without any
            // download.
            if (url == null || url.isEmpty() || url.contains(".apk")) return;
            if (mimetype != null && mimetype.contains("package-archive")) return;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https downloads go further; blob, data and other schemes are dropped
            // here.
            if (scheme == null || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))) return;
            // A download from a non-portal host opens in an external app instead of going to the
            // download manager.
            if (!isPortal(uri)) {
                openExternal(uri);
                return;
            }
            // hand it to the system's downloads with the session; loading it here would only start this download again
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                    .addRequestHeader("User-Agent", userAgent)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message msg) {
                if (view == null || msg == null || !(msg.obj instanceof WebView.WebViewTransport)) return false;
                // This pop-up WebView only captures the first URL the new window navigates to;
                // that URL is then handled on the original view.
                WebView popupView = new WebView(view.getContext());
                popupView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupWebView, WebResourceRequest request) {
                        // When handleUrl leaves the URL to the WebView (a portal page or an
                        // in-page scheme), the URL loads in the main view instead of the pop-up.
                        if (request != null && request.getUrl() != null && !handleUrl(view, request.getUrl())) {
                            view.loadUrl(request.getUrl().toString());
                        }
                        main.post(popupWebView::destroy); // the pop-up is never shown: its first navigation is all it is for
                        return true;
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupWebView, String url) {
                        // Same routing as the request overload, for platform versions that report
                        // only the string.
                        if (url != null && !url.isEmpty() && !handleUrl(view, Uri.parse(url))) view.loadUrl(url);
                        main.post(popupWebView::destroy);
                        return true;
                    }
                });
                ((WebView.WebViewTransport) msg.obj).setWebView(popupView);
                // Sending the message hands the new WebView back to the engine, which then starts
                // the pop-up's navigation in it.
                msg.sendToTarget();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Answered on the main thread. Portal origins get every requested resource; any
                // other origin is denied.
                main.post(() -> {
                    if (isPortal(request.getOrigin())) request.grant(request.getResources());
                    else request.deny();
                });
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                MainActivity activity = host.get();
                // A chooser that is still pending is answered with null before the new callback
                // replaces it, so its page is not left waiting.
                if (fileCallback != null) fileCallback.onReceiveValue(null);
                fileCallback = callback;
                // With no host activity nothing can launch the picker, so returning false cancels
                // the request.
                if (activity == null) {
                    fileCallback = null;
                    return false;
                }
                try {
                    // The chosen files come back later through deliverFile, which answers and
                    // clears fileCallback.
                    activity.startFileChooser(params.createIntent());
                    return true;
                } catch (Exception error) {
                    fileCallback = null;
                    return false;
                }
            }
        });

        // The same SafwatPhone object is exposed under two names, so page scripts can reach it as
        // SafwatPhone or as Android.
        webView.addJavascriptInterface(phone, "SafwatPhone");
        webView.addJavascriptInterface(phone, "Android");
    }

    /**
     * Called once, from the constructor, for any network with internet capability. When a network
     * appears after a failure, the main thread resets the count and reloads the portal at once
     * instead of waiting for the next retry.
     */
    private void watchNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return;
            NetworkRequest req = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            cm.registerNetworkCallback(req, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    main.post(() -> {
                        if (failTries > 0) {
                            failTries = 0;
                            loadPortalNow();
                        }
                    });
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when the service is missing or the check throws, so an unknown state still
     * tries the load. Returns false only when there is no active network or that network lacks
     * internet capability.
     */
    private boolean hasInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            Network active = cm.getActiveNetwork();
            if (active == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return true;
        }
    }

    private void loadPortalNow() {
        if (webView == null) return;
        // Cancels any queued retry first, so a direct load and a delayed one do not both run.
        main.removeCallbacks(retryPortal);
        if (!hasInternet()) {
            // count it as a failure so a resume or a returning network reloads the portal
            failTries = Math.max(failTries, 1);
            showRetryPage("لا يوجد اتصال بالإنترنت");
            return;
        }
        webView.loadUrl(PORTAL);
    }

    /** Reset the failure state and load the portal home page fresh. */
    void openHome() {
        // Makes sure a WebView exists first. If none can be made, failTries and homeOnFinish are
        // still reset below before the early return.
        ensureWebView();
        failTries = 0;
        homeOnFinish = true;
        if (webView == null) return;
        try {
            webView.stopLoading();
            // History is cleared here and again when the home page finishes, through homeOnFinish.
            webView.clearHistory();
        } catch (Exception ignored) {
        }
        loadPortalNow();
    }

    void markClosed() {
        // Order matters: startFresh is set before openHome, so a rebuild inside ensureWebView
        // loads the portal instead of the old URL.
        startFresh = true;
        openHome();
    }

    /**
     * Example: failures 1 to 6 schedule retries after 700, 1400, 2100, 2800, 3500 and 4200 ms. The
     * seventh shows the retry page with the reason, which stays until resume, the network
     * callback, openHome or the page's own link loads the portal.
     */
    private void handleLoadFail(String reason) {
        failTries++;
        if (failTries <= MAX_LOAD_TRIES) {
            // retry silently with a growing delay
            main.removeCallbacks(retryPortal);
            // The previous retry was removed first, so at most one retry is ever queued however
            // many errors arrive.
            main.postDelayed(retryPortal, 700L * failTries);
        } else {
            // retries used up → show the retry page
            showRetryPage(reason);
        }
    }

    private void showRetryPage(String reason) {
        if (webView == null) return;
        // Angle brackets are stripped from the error text before it goes into the HTML.
        String detail = reason == null ? "" : reason.replace("<", "").replace(">", "");
        String html = "<!doctype html><html lang=\"ar\" dir=\"rtl\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>body{margin:0;padding:28px 20px;background:#161311;color:#f6f1e7;font-family:Tahoma,sans-serif;text-align:center}"
                + "h1{font-size:1.45rem;line-height:1.4}p{color:#d7cfc0;line-height:1.7}a{display:block;margin-top:22px;padding:14px 16px;border-radius:999px;background:#c6a15a;color:#161311;font-weight:800;text-decoration:none}</style></head><body>"
                + "<h1>تعذر فتح صفحة الدخول</h1><p>الموبايل مش واصل لموقع مجموعة المثال. شغّل نت الموبايل أو شبكة ثانية، وبعدين اضغط إعادة المحاولة.</p>"
                + (detail.isEmpty() ? "" : "<p>" + detail + "</p>")
                + "<a href=\"" + PORTAL + "\">إعادة المحاولة</a></body></html>";
        String baseUrl = PORTAL.replaceAll("/+$", "") + "/" + RETRY_MARK;
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", PORTAL);
    }

    /**
     * Cancels queued retries, takes the view off its parent and swaps in a plain WebViewClient
     * before destroy, so the old clients get no more callbacks. webView becomes null even when
     * teardown throws.
     */
    private void destroyWebView() {
        main.removeCallbacks(retryPortal);
        if (webView == null) return;
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        try {
            webView.stopLoading();
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);
            webView.destroy();
        } catch (Exception ignored) {
        }
        webView = null;
    }

    /**
     * Returns the context as an Activity only while it is neither finishing nor destroyed; an
     * application context or any other context gives null.
     */
    private static Activity usableActivity(Context context) {
        if (!(context instanceof Activity)) return null;
        Activity activity = (Activity) context;
        if (activity.isFinishing()) return null;
        if (activity.isDestroyed()) return null;
        return activity;
    }

    /**
     * Order matters: the host is recorded first so ensureWebView can pick this activity. The
     * WebView is then removed from any previous parent before it is wrapped in a new full-screen
     * FrameLayout, because a view can have only one parent.
     */
    void attach(MainActivity activity) {
        host = new WeakReference<>(activity);
        ensureWebView(activity);
        phone.setActivity(activity);
        ViewGroup parent = webView.getParent() instanceof ViewGroup ? (ViewGroup) webView.getParent() : null;
        if (parent != null) parent.removeView(webView);
        FrameLayout shell = new FrameLayout(activity);
        shell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shell.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(shell);
        webView.requestFocus();
        // resume also reloads the portal if an earlier load had failed.
        resume();
    }

    /**
     * The host is cleared only when it is the leaving activity, so a newer activity that has
     * already attached is kept. The WebView itself survives for the next attach.
     */
    void detach(MainActivity activity) {
        if (host.get() == activity) {
            phone.setActivity(null);
            host = new WeakReference<>(null);
        }
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // The WebView is resumed even after detaching, so its timers keep running with no visible
        // activity.
        resume();
    }

    /**
     * Restarts the WebView and its timers. After any failure it resets the count and loads the
     * portal again.
     */
    void resume() {
        if (webView == null) return;
        try {
            webView.onResume();
            webView.resumeTimers();
        } catch (Exception ignored) {
        }
        if (failTries > 0) {
            failTries = 0;
            loadPortalNow();
        }
    }

    void wakeJs() {
        // create the WebView even when no activity is shown
        if (webView == null) ensureWebView();
        if (webView == null) return;
        // resume runs first, so timers are running and any failed state starts a reload before the
        // wake event is dispatched.
        resume();
        try {
            webView.evaluateJavascript(WAKE_JS, null);
        } catch (Exception ignored) {
        }
        try {
            // Writes cookies to storage so PushWatch reads the current session.
            CookieManager.getInstance().flush();
        } catch (Exception ignored) {
        }
    }

    void openUrl(String url) {
        ensureWebView();
        // Any URL that is not on a portal host is ignored. The load is posted to the main thread,
        // so this method can be called from any thread.
        if (url == null || url.isEmpty() || !isPortal(Uri.parse(url))) return;
        main.post(() -> {
            if (webView != null) webView.loadUrl(url);
        });
    }

    boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    void goBack() {
        if (webView != null) webView.goBack();
    }

    /**
     * Answers the pending chooser once and clears it; a null result tells the page nothing was
     * picked. With nothing pending, the call does nothing.
     */
    void deliverFile(Uri[] result) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
    }

    /**
     * Returns false to let the WebView load the URI, and true when it was handled here or dropped.
     * Example: https on a portal host gives false; https elsewhere opens externally and gives
     * true; about, data, blob and javascript load in place; an unknown scheme is swallowed with
     * true.
     */
    private boolean handleUrl(WebView view, Uri uri) {
        if (uri == null) return false;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.isEmpty()) return false;
        String safeScheme = scheme.toLowerCase();
        if (safeScheme.equals("http") || safeScheme.equals("https")) {
            if (isPortal(uri)) return false;
            openExternal(uri);
            return true;
        }
        if (safeScheme.equals("about") || safeScheme.equals("data")
                || safeScheme.equals("blob") || safeScheme.equals("javascript")) {
            return false;
        }
        // For intent: URIs, an http(s) data URI is used as the target. It opens externally, or in
        // this view when it is a portal page. The intent itself is never started.
        if (safeScheme.equals("intent")) {
            try {
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                Uri fallback = intent.getData();
                if (fallback != null) {
                    String fallbackScheme = fallback.getScheme();
                    if (fallbackScheme != null && (fallbackScheme.equalsIgnoreCase("http") || fallbackScheme.equalsIgnoreCase("https"))) {
                        if (!isPortal(fallback)) {
                            openExternal(fallback);
                        } else if (view != null) {
                            view.loadUrl(fallback.toString());
                        }
                        return true;
                    }
                }
                String packageName = intent.getPackage();
                String safePackage = packageName == null ? "" : packageName.toLowerCase();
                // Browser packages, parse errors and all other intents end in true, so such a link
                // does nothing.
                if (safePackage.contains("chrome") || safePackage.contains("browser")) return true;
            } catch (Exception ignored) {
            }
            return true;
        }
        // These schemes go to whichever app handles ACTION_VIEW. NEW_TASK is needed because the
        // application context, not an activity, starts the intent.
        if (safeScheme.equals("tel") || safeScheme.equals("mailto") || safeScheme.equals("sms")
                || safeScheme.equals("whatsapp") || safeScheme.equals("geo")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            } catch (Exception ignored) {
            }
            return true;
        }
        return true;
    }

    /**
     * When no app can handle the link, the error is swallowed and the link does nothing.
     */
    private void openExternal(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the bare domain and any subdomain, ignoring case; the listed subdomains are also
     * covered by the suffix check. A host such as 'xportal.example' fails, because the suffix
     * needs the leading dot.
     */
    static boolean isPortal(Uri uri) {
        if (uri == null) return false;
        String host = uri.getHost();
        if (host == null || host.isEmpty()) return false;
        host = host.toLowerCase();
        return host.equals("portal.example") ||
               host.equals("www.portal.example") ||
               host.equals("wifi.portal.example") ||
               host.equals("print.portal.example") ||
               host.endsWith(".portal.example");
    }

    /**
     * Returns true only once after markClosed and clears the flag, so the caller acts on a fresh
     * start a single time.
     */
    boolean consumeStartFresh() {
        if (!startFresh) return false;
        startFresh = false;
        return true;
    }

    SafwatPhone phone() { return phone; }
    WebView webView() { return webView; }
}
