/*
 * Manages the lifecycle of the engine's web app view. It creates a GarmezaWebviewManager for the
 * engine's web app URL, with the WebApp object as the page's response handler, and starts a
 * WebviewMonitor thread whose timeout receivedJSResponse resets. Creation is first posted from the
 * constructor and can be refused by the main-thread, network or recent-event checks; outside
 * persistence mode, queueJSFunction creates the view on demand when none exists. Commands go out
 * through callJSFunction and queueJSFunction. Attach, detach, pause, resume and destroy calls are
 * forwarded to the GarmezaWebviewManager after a null check.
 */
package com.garmeza.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.PreferencesHandler;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONObject;

public class WebviewManager {
    private static final String TAG = WebviewManager.class.getName();
    private GarmezaEngine garmeza;
    private IGarmezaNativeWebapp responseHandler = null;
    /**
     * Cached from garmezaWeb after each start, so loadurl and getWebview reach the current view
     * directly.
     */
    private WebView webview = null;
    /**
     * Null until a start passes the checks in startWebview or queueJSFunction creates it, and null
     * again after destroy or onDestroy; most methods here log and do nothing while it is null.
     */
    GarmezaWebviewManager garmezaWeb = null;
    private Context context = null;
    private Handler handler = null;
    private WebApp webapp;
    /**
     * Created at most once per start-to-destroy cycle and only outside persistence mode; destroy
     * and onDestroy finish it and clear both references.
     */
    private WebviewMonitor garmezaMonitor = null;
    private Thread garmezaMonitorThread = null;
    
    public WebviewManager(GarmezaEngine engine) {
        DebugLog("WebviewManager:");
        context = GarmezaManager.getApp();
        garmeza = engine;
        webapp = new WebApp(this);

        // Handler() binds to the looper of the calling thread, so the posted start runs later on
        // that thread, and startWebview refuses to run unless that is the main thread.
        handler = new Handler();

        Runnable webviewStarter = new Runnable() {
            public void run() {
                startWebview();
            }
        };
        handler.post(webviewStarter);

    }
    
    public void startWebview() {
        // Each guard returns without touching garmezaWeb, so outside persistence mode a refused
        // start can still be made up by a later queueJSFunction.
        if (garmeza == null) {
            return;
        }
        // A WebView must be created and used on the main thread, so calls from other threads are
        // rejected.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logs.e(TAG, "WebViewManager: startWebview:" + garmeza.getWebAppURL() + " ERROR function not called on the main thread!");
            return;
        }

        if (!GarmezaManager.isInternetAvailable()) {
            Logs.e(TAG, "WebViewManager: Internet not available .Webview is not going to start!! Aborted");
            return;
        }

        // Outside persistence mode the view is built only if a command was stored within the last
        // 5 seconds or the stored time is 0. With the last event 3 s ago the start proceeds and
        // stores the new time; at 7 s it is skipped. queueJSFunction writes this same time.
        if (!GarmezaGlobals.webview_persistance_mode) {
            long currentTimeMs = System.currentTimeMillis();
            long lastEventTimeMs = PreferencesHandler.getLong("GarmezaWebviewLastEventTime", context);
            long timeDiffMs = currentTimeMs - lastEventTimeMs;
            long timeDiffSec = timeDiffMs / 1000;
            long timeDiffMinutes = timeDiffSec / 60;
            long timeDiffHours = timeDiffMinutes / 60;
            if ((lastEventTimeMs != 0) && (timeDiffSec >= 5)) {
                DebugLog("GarmezaWebviewManager: startWebview: skipped - too much time has elapsed since last cmd %d timeDiffSec", timeDiffSec);
            } else {
                PreferencesHandler.saveLong("GarmezaWebviewLastEventTime", currentTimeMs, context);
                DebugLog("GarmezaWebviewManager: startWebview: event at time %d", currentTimeMs);
                garmezaWeb = new GarmezaWebviewManager(context);

                initializeLocalWebView();
            }
        } else {
            garmezaWeb = new GarmezaWebviewManager(context);
            
            initializeLocalWebView();
        }
    }

    private void initializeLocalWebView() {
        if (null == garmezaWeb) {
            Logs.e(TAG, "WebviewManager: initializeLocalWebView: garmezaWeb isn't initialized!");
            return;
        }

        //pass the webapp interface over to the webview
        garmezaWeb.startWebview(garmeza.getWebAppURL(),
                webapp);

        // The view exists once startWebview returns, because loadWebview creates it before
        // checking the URL.
        webview = garmezaWeb.getWebview();

        // Below API 17 every public method of a bridged object is reachable from the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webview.addJavascriptInterface(webapp.getWebappHandler(), "android");
        }

        // A running monitor is kept when the view is rebuilt, so repeated starts do not launch a
        // second thread while garmezaMonitor is set.
        if (null == garmezaMonitor) {
            if (!GarmezaGlobals.webview_persistance_mode) {
                garmezaMonitor = new WebviewMonitor();
                garmezaMonitor.setWebviewManager(this);
                garmezaMonitorThread = new Thread(garmezaMonitor);
                garmezaMonitorThread.start();
            }
        }
    }

    public void loadurl(String url) {
        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "load url ----->");
        }
        // Throws NullPointerException if no view has been created yet or after destroy.
        webview.loadUrl(url);
    }

    public void receivedJSResponse() {
       // Each JavaScript response pushes the monitor's timeout back; without a monitor, as in
       // persistence mode, nothing happens.
       if (null != garmezaMonitor) {
           garmezaMonitor.resetTimeout();
       }
    }

    /**
     * Unlike onDestroy, this also empties the web app's command queue and destroys the web app
     * before the monitor and view; the same WebApp object stays in the field afterwards.
     */
    public void destroy() {
        DebugLog("WebviewManager: destroy");

        if (GarmezaGlobals.getSequenceLogging()) {
            GarmezaGlobals.printSequence(TAG, "destroy webview ---->");
        }

        if (null != webapp) {
            webapp.clearCmdQ();
            webapp.destroy();
        }

        if (null != garmezaMonitor) {
            garmezaMonitor.finishMonitor();
            garmezaMonitor = null;
            garmezaMonitorThread = null;
        }

        if (null != garmezaWeb) {
            garmezaWeb.destroy();
            garmezaWeb = null;
            webview = null;
        } else {
            Logs.e(TAG, "WebviewManager: destroy: webview is uninitialized!");
        }
    }

    /**
     * Returns null when no view manager exists, so callers must handle a missing view; outside
     * persistence mode the monitor is suspended while the view is shown.
     */
    public GarmezaWebView attachWebview() {
        DebugLog("WebviewManager: attachWebview");
        if (null == garmezaWeb) {
            Logs.e(TAG, "WebviewManager: attachWebview: webview is uninitialized!");
            return null;
        }
        if (!GarmezaGlobals.webview_persistance_mode) {
            if (null != garmezaMonitor) {
                garmezaMonitor.suspendMonitor();
            }
        }
        return garmezaWeb.attachWebview();
    }


    public void detachWebview() {
        DebugLog("WebviewManager: detachWebview");
        if (null != garmezaWeb) {
            garmezaWeb.detachWebview();
        } else {
            Logs.e(TAG, "WebviewManager: detachWebview: webview is uninitialized!");
        }
    }

    public WebviewMonitor getWebviewMonitor() {
        return garmezaMonitor;
    }


    public void onPause() {
        if (null != garmezaWeb) {
            garmezaWeb.onPause();
        } else {
            Logs.e(TAG, "WebviewManager: onPause: webview is uninitialized!");
        }
    }

    public void onResume() {
        if (null != garmezaWeb) {
            garmezaWeb.onResume();
        } else {
            Logs.e(TAG, "WebviewManager: onResume: webview is uninitialized!");
        }
    }

    public Activity getWebviewActivity() {
        if (null != garmezaWeb) {
            return garmezaWeb.getWebviewActivity();
        } else {
            Logs.e(TAG, "WebviewManager: onResume: webview is uninitialized!");
            return null;
        }
    }

    public WebApp getWebapp() {
        return webapp;
    }

    public WebView getWebview() {
        return webview;
    }

    public void setWebapp(WebApp webapp) {
        this.webapp = webapp;
    }

    public void setWebviewActivity(Activity webviewActivity) {
        if (null != garmezaWeb) {
            garmezaWeb.setWebviewActivity(webviewActivity);
        } else {
            Logs.e(TAG, "WebviewManager: setWebviewActivity: webview is uninitialized!");
        }
    }

    public void onDestroy() {
        if (null != garmezaMonitor) {
            garmezaMonitor.finishMonitor();
            garmezaMonitor = null;
            garmezaMonitorThread = null;
        }
        if (null != garmezaWeb) {
            garmezaWeb.destroy();
            garmezaWeb = null;
            webview = null;
        } else {
            Logs.e(TAG, "WebviewManager: onDestroy: webview is uninitialized!");
        }
    }

    public IGarmezaNativeWebapp getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(IGarmezaNativeWebapp responseHandler) {
        this.responseHandler = responseHandler;
    }

    public GarmezaEngine getGarmeza() {
        return garmeza;
    }

    /**
     * Calls a javascript function through the webapp
     *
     * @param functionName The name of the global js function
     * @param json         A json object with the arguments to the function. All basic data types
     *                     are supported, but no functions in the json object
     * @param callback     Callback to use for the response
     * @return an empty string
     */
    public String callJSFunction(String functionName, JSONObject json, GenericWebappResponse callback) {
        // json.toString() is evaluated even with logging off, so json must not be null; the method
        // always returns an empty string, and any result arrives through the callback.
        DebugJSLog("callJSFunction: %s (%s)", functionName, json.toString());
        webapp.callJSFunction(functionName, json.toString(), callback);
        return "";
    }

    /**
     * Puts json on the webapp based queue for responding to the cmd specified in functionName
     *
     * @param functionName Name of webapp cmd to send this data to
     * @param json         Data to send
     * @param callback     Callback to use for when a response to the cmd occurs
     */
    public void queueJSFunction(String functionName, JSONObject json, GenericWebappResponse callback) {
        DebugJSLog("queueJSFunction: %s (%s)", functionName, json.toString());
        // The command is queued first. Outside persistence mode a missing view is then created at
        // once, and the stored event time lets a later startWebview within 5 seconds proceed too.
        webapp.queueJSFunction(functionName, json, callback);
        if (!GarmezaGlobals.webview_persistance_mode) {
            if (garmezaWeb == null) {
                long currentTimeMs = System.currentTimeMillis();
                PreferencesHandler.saveLong("GarmezaWebviewLastEventTime", currentTimeMs, context);
                DebugLog("GarmezaWebviewManager: queueJSFunction -> startWebview: event at time %d", currentTimeMs);
                garmezaWeb = new GarmezaWebviewManager(context);

                initializeLocalWebView();
            }
        }
    }

    public void clearCallbacks() {
        webapp.clearCmdQ();
    }

    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
    private void DebugLog1(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 1) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

    /**
     * Uses its own debugJavascriptLevel, so command traffic can be logged apart from general debug
     * output.
     */
    private void DebugJSLog(String msg, Object... args) {
        if (GarmezaGlobals.debugJavascriptLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
