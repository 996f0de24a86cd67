/*
 * Builds, configures and holds one GarmezaWebView that loads a given URL, and moves it in and out
 * of a host layout. startWebview stores the URL and response handler, then calls loadWebview.
 * loadWebview makes a fresh view from the application context and installs a BrowserHook built on
 * that handler. It may also bridge a JsObject whose JSResponse forwards page JSON to that hook,
 * then resets the cache, applies settings and starts loading while the view stays hidden.
 * attachWebview later unparents, sizes and shows the same view, and detachWebview hides and
 * unparents it. onPause, onResume and destroy forward the lifecycle to it; destroy nulls the view,
 * so a later attachWebview rebuilds it from the stored URL and handler.
 */
package com.garmeza.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.PreferencesHandler;

/**
 * One instance wraps one view at a time: each loadWebview replaces the webview field, and destroy
 * sets it to null, after which onPause, onResume, detachWebview and destroy return early.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GarmezaWebviewManager {
    private static final String TAG = "GarmezaWebview";
    private Context context;
    private Activity hostActivity;
    private GarmezaWebView webview;
    /**
     * Created anew in each loadWebview from responseHandler, and JsObject.JSResponse hands page
     * JSON to it, so it must exist before the page can call the bridge.
     */
    private BrowserHook wvClient = null;
    private JsObject jsObject = null;
    /**
     * Kept after loading so attachWebview can rebuild the view after destroy; when it is null,
     * loadWebview stops before loading anything.
     */
    private String webviewUrl = null;
    private IGarmezaNativeWebapp responseHandler = null;
    /**
     * Name under which this manager itself is exposed to page script, which happens only on API 17
     * and 18.
     */
    private static final String WEBAPP_JS_ANDROID_INTERFACE_INSTANCE = "android";
    private static final String WEBAPP_DATABASE = "cache_database";

    /**
     * Package-private; the host activity starts as null and is set only through
     * setWebviewActivity.
     */
    GarmezaWebviewManager(Context ctx) {
        DebugLog("GarmezaWebviewManager:");
        context = ctx;
        hostActivity = null;
    }

    public GarmezaWebView getWebview() {
        return webview;
    }

    /**
     * The cast throws ClassCastException if the given view is not a GarmezaWebView.
     */
    public void setWebview(WebView webview) {
        this.webview = (GarmezaWebView) webview;
    }

    @SuppressLint("JavascriptInterface")
    private void setWebviewSettings() {
        webview.getSettings().setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // Below API 17 every public method of a bridged object is reachable from the page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webview.addJavascriptInterface(this, WEBAPP_JS_ANDROID_INTERFACE_INSTANCE);
            }
            // Below KitKat the page database is kept in a private app directory named
            // cache_database; from KitKat on no database path is set here.
            String databasePath = context.getDir(WEBAPP_DATABASE, Context.MODE_PRIVATE).getPath();
            webview.getSettings().setDatabasePath(databasePath);
        }
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // A scale of 1 percent is below any fitting scale, so with overview mode and wide viewport
        // the page first shows zoomed out to the screen width.
        webview.setInitialScale(1);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * KITKAT specific settings
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWebviewSettingsKitkat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging only for a debuggable build of the app.
            GarmezaWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * Both values are stored before loading because loadWebview reads them from fields, and
     * attachWebview reuses them when it has to rebuild the view.
     */
    public void startWebview(String url, IGarmezaNativeWebapp inputResponseHandler) {
        DebugLog("GarmezaWebviewManager: startWebview: %s", url);

        webviewUrl = url;
        responseHandler = inputResponseHandler;

        loadWebview();
    }

    /**
     * Bridge exposed to page script as AndroidInterface when the global flag is on; on API 17 and
     * later only methods marked with JavascriptInterface are reachable from the page.
     */
    class JsObject {
        public JsObject() {
            Logs.i(TAG, "JsObject: AndroidInterface");
        }

        @Override
        @JavascriptInterface
        public String toString() {
            return "JsObject";
        }

        @JavascriptInterface
        public void JSResponse(String jsonStr) {
            Logs.i(TAG, "AndroidInterface: " + jsonStr);
            wvClient.decodeJSON(jsonStr);
        }
    }

    public void loadWebview() {
        // The constructor's context is replaced with the one from GarmezaManager.getApp(), which
        // the new view, the cache timestamp and the database path then use.
        context = GarmezaManager.getApp();
        // Each call makes a new view and replaces the field, so getWebview returns the newest one.
        webview = new GarmezaWebView(context);

        wvClient = new BrowserHook(responseHandler);
        webview.setWebViewClient(wvClient);

        if (GarmezaGlobals.GARMEZA_ENABLE_JAVASCRIPT_INTERFACE) {
            jsObject = new JsObject();
            webview.addJavascriptInterface(jsObject, "AndroidInterface");
        }
        
        // Kept hidden until attachWebview makes it visible, so the page can load in the
        // background.
        webview.setVisibility(View.GONE);

        webview.getSettings().setDomStorageEnabled(true);

        // With no URL the view, client and bridge still exist, but scroll bars, cache reset,
        // settings and loading are skipped.
        if (null == webviewUrl) {
            Logs.e(TAG, "GarmezaWebviewManager: loadWebview: URL is invalid!");
             return;
        }

        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);

        // When periodic reset is on, disk and memory cache are fully cleared at most about once a
        // day. The hour count is truncated, so 24 h 50 min elapsed gives timeDiffHours 24 and only
        // the memory cache is cleared; at 25 h the full clear runs and the time is saved. A stored
        // value of 0 forces a full clear.
        if (GarmezaGlobals.WEBVIEW_CACHE_RESET_PERIOD_ENABLED) {
            long currentTimeMs = System.currentTimeMillis();
            long lastResetTimeMs = PreferencesHandler.getLong("GarmezaWebviewCacheLastResetTime", context);
            long timeDiffMs = currentTimeMs - lastResetTimeMs;
            long timeDiffSec = timeDiffMs / 1000;
            long timeDiffMinutes = timeDiffSec / 60;
            long timeDiffHours = timeDiffMinutes / 60;
            if ((lastResetTimeMs == 0) || (timeDiffHours > 24)) {
                webview.clearCache(true);
                PreferencesHandler.saveLong("GarmezaWebviewCacheLastResetTime", currentTimeMs, context);
                DebugLog("GarmezaWebviewManager: loadWebview: clearCache at time %d", currentTimeMs);
            } else {
                DebugLog("GarmezaWebviewManager: loadWebview: clearCache skipped - not enough time has elapsed %d hours", timeDiffHours);
                webview.clearCache(false);
            }
        } else {
            // With periodic reset off, the whole cache, including disk files, is cleared on every
            // load.
            webview.clearCache(true);
        }


        // Settings are applied before loadUrl, so the first request already runs with JavaScript
        // and DOM storage enabled.
        setWebviewSettings();
        setWebviewSettingsKitkat();

        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "load(index.html) -------> ");
        }
        webview.loadUrl(webviewUrl);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public GarmezaWebView attachWebview() {
        // A null view means destroy ran or no load happened; startWebview rebuilds it from the
        // last URL and handler, which stay in their fields after destroy.
        if (null == webview) {
            Logs.e(TAG, "GarmezaWebviewManager: attachWebview: webview is uninitialized!");
            startWebview(webviewUrl, responseHandler);
        }

        // A view can have only one parent, so the old host layout is emptied entirely, other
        // children included, before the view goes to a new host.
        if (webview.getParent() != null) {
            Logs.e(TAG, "GarmezaWebviewManager: attachWebview: This webview has a parent view still");
            ViewGroup parent = (ViewGroup) webview.getParent();
            parent.removeAllViews();
        }

        webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webview.setVisibility(View.VISIBLE);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.setLongClickable(true);

        // Returning true consumes every long press, which suppresses the default long-press
        // handling such as text selection even though the view is long-clickable.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true ;
            }
        });

        webview.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        return webview;
    }


    public void detachWebview() {
        if (null == webview) {
            Logs.e(TAG, "GarmezaWebviewManager: detachWebview: webview is uninitialized!");
            return;
        }

        // Detaching keeps the view and its loaded page alive for a later attachWebview; only
        // destroy releases it.
        webview.setVisibility(View.GONE);

        if (null != webview) {
            final ViewGroup parentViewGroup = (ViewGroup) webview.getParent();
            if (null != parentViewGroup) {
                // removeAllViewsInLayout empties the parent without requesting a new layout pass.
                parentViewGroup.removeAllViewsInLayout();
            }
        }

        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setSupportZoom(false);
        webview.setLongClickable(false);

        DebugLog("GarmezaWebviewManager: detachWebview: This webview is detached/destroyed");
    }

    public Activity getWebviewActivity() {
        return hostActivity;
    }

    public void setWebviewActivity(Activity webviewActivity) {
        hostActivity = webviewActivity;
    }


    public void onPause() {
        if (null == webview) {
            Logs.e(TAG, "GarmezaWebviewManager: onPause: webview is uninitialized!");
            return;
        }
        // pauseTimers is global to the process, so it pauses JavaScript timers in every WebView
        // until resumeTimers runs in onResume.
        webview.onPause();
        webview.pauseTimers();
        webview.clearFocus();
    }

    public void onResume() {
        if (null == webview) {
            Logs.e(TAG, "GarmezaWebviewManager: onResume: webview is uninitialized!");
            return;
        }
        webview.onResume();
        webview.resumeTimers();
        webview.requestFocus(View.FOCUS_DOWN);
    }

    public void destroy() {
        DebugLog("GarmezaWebviewManager: destroy");
        if (null == webview) {
            Logs.e(TAG, "GarmezaWebview: destroy: webview is uninitialized!");
            return;
        }
        // Child views are removed before destroy, and the field is nulled afterwards so the
        // lifecycle methods treat the view as uninitialized and attachWebview rebuilds it.
        webview.removeAllViews();
        webview.destroy();
        webview = null;
    }

    public void reset() {
        Logs.e(TAG, "GarmezaWebviewManager: reset: JS has been restarted");
    }
    /**
     * Formats only when debugLevel is above 0, so msg must be a String.format pattern whose
     * placeholders match args.
     */
    private static void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
