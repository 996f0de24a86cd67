/*
 * Runs the SDK side of an embedded web app: it chooses which web app URL to start from, builds the
 * WebView, native window and orientation helpers, and forwards game requests to the web app. The
 * constructor registers the callback handlers and then posts one of two tasks to a Handler. The
 * first task refreshes the index JSON if it was never checked or was last checked more than 12
 * hours ago. The second passes the saved URL to GarmezaManager's start. start() stores the URL and
 * builds the device, WebviewManager, NativeRenderManager, window manager and orientation objects,
 * in that order. Most request methods first check sdkEnabled, then queue or call a JavaScript
 * function through the WebviewManager. displayWebview() disables the window manager and
 * closeWebviewActivity() enables it again; terminate() destroys what start() built.
 */
package com.garmeza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.garmeza.callbacks.GarmezaCallbackManager;
import com.garmeza.callbacks.model.IAchievementReached;
import com.garmeza.callbacks.model.IGetSessionTokens;
import com.garmeza.callbacks.model.IInitializationCallback;
import com.garmeza.callbacks.model.ILogData;
import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.device.Device;
import com.garmeza.device.GarmezaScreenOrientation;
import com.garmeza.net.DownloadSpeedTest;
import com.garmeza.net.IndexJsonParsing;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.PreferencesHandler;
import com.garmeza.webview.WebviewActivity;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;
import com.garmeza.window.GarmezaWindowManager;

import org.json.JSONObject;

public class GarmezaEngine
{
    /**
     * Log tag for both Logs and the sequence printer.
     */
    private static final String TAG = "Garmeza Engine";
    /**
     * Null until start() stores the URL; the download speed test and getWebAppURL() read it.
     */
    private String webAppUrl = null;
    /**
     * Built by startWebviewManager(), or lazily by displayWebview(). Several methods below use it
     * without a null check, so they expect one of these to have run first.
     */
    private WebviewManager wvm = null;
    private NativeRenderManager renderManager = null;
    /**
     * Taken from renderManager in start(); null before that, which the null checks in
     * onConfigurationChanged and hideGarmezaButton's catch block allow for.
     */
    private GarmezaWindowManager lwm = null;
    private GarmezaCallbackManager globalCallbackHandler;
    private GarmezaManager garmezaManager;
    /**
     * Stays "default" unless achievementReached() gets a non-null location or
     * setNotificationLocation() changes it.
     */
    private String notificationLocation;
    private Device device;
    /**
     * Cleared whenever a new WebviewManager is made; only setWebappLoaded() sets it to true.
     */
    private boolean webappLoaded = false;
    /**
     * Only getUserAchievements, achievementReached, getSessionTokens, showGarmezaButton and
     * hideGarmezaButton check this flag. sendUserActivity, setLocation, registerUserEmail and
     * callJS run whatever its value.
     */
    private boolean sdkEnabled = true;
    private boolean locationSvcEnabled = true;
    private boolean inGameHookWindowEnabled;
    private GarmezaScreenOrientation screenOrientation;

    /**
     * registerCallbackHandlers() must come before the init callback is registered, because it
     * creates globalCallbackHandler.
     */
    GarmezaEngine(final GarmezaManager lm, final IInitializationCallback initCallback)
    {
        DebugLog("GarmezaEngine:");
        garmezaManager = lm;
        notificationLocation = "default";

        inGameHookWindowEnabled = true;
        registerCallbackHandlers();
        globalCallbackHandler.getInitCallbackHandler().register(initCallback);

        //Check if we have met the time threshold to contact the server for any updates to the index.js
        //file
        long currentTime = System.currentTimeMillis();
        // A stored value of 0 is treated as "never checked", which forces a fetch.
        long lastCheckTime = PreferencesHandler.getLong("GarmezaIndexJsonLastCheckTime", lm.getAppContext());
        long timeDiffMs = currentTime-lastCheckTime;
        long timeDiffSeconds = timeDiffMs/1000;
        long timeDiffMinutes = timeDiffSeconds/60;
        // Each division truncates. An elapsed 12 h 59 min gives 12 hours, which is not more than
        // 12, so a fetch only happens after 13 whole hours.
        long timeDiffHours = timeDiffMinutes/60;
        if (lastCheckTime == 0 || timeDiffHours > 12) {
            //Save the current time
            PreferencesHandler.saveLong("GarmezaIndexJsonLastCheckTime", currentTime, lm.getAppContext());

            DebugLog("GarmezaEngine: index json check at time %d", currentTime);
            // new Handler() binds to the calling thread's Looper, so the constructor must run on a
            // thread that has one. Posting the task puts the work off until the constructor has
            // returned.
            Handler h = new Handler();
            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    IndexJsonParsing jsonIndexFinder = new IndexJsonParsing(lm.getAppContext());
                    jsonIndexFinder.start();
                }
            });
        } else {
            DebugLog("GarmezaEngine: index json check skipped - not enough time has elapsed %d hours", timeDiffHours);
            Handler h = new Handler();
            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reads the URL stored under the "GarmezaIndexJsonURL" key and hands it on
                    // without checking it.
                    String webappURL = PreferencesHandler.getString("GarmezaIndexJsonURL", lm.getAppContext());
                    DebugLog("GarmezaEngine: starting using saved URL: %s", webappURL);
                    GarmezaManager.getInstance().start(webappURL);
                }
            });
        }
    }

    /**
     * The steps run in order: the URL is stored before the speed test thread reads it, and
     * renderManager is built before lwm is taken from it.
     */
    void start(String argUrl)
    {
        if (GarmezaGlobals.getSequenceLogging())
        {
            GarmezaGlobals.printSequence(TAG, "LEG-->SDK:Init");
        }
        webAppUrl = argUrl;

        //Kick off the download test
        if (GarmezaGlobals.GARMEZA_ENABLE_DOWNLOAD_SPEED_TEST)
        {
            // Runs on its own thread so the speed test does not block the caller. It reads the
            // webAppUrl field when the thread runs.
            Thread downloadSpeedTest = new Thread(new Runnable()
            {
                public void run()
                {
                    DownloadSpeedTest.testDownloadSpeed(webAppUrl);
                }
            });
            downloadSpeedTest.start();
        }
        device = new Device(this);
        startWebviewManager();
        renderManager = new NativeRenderManager(GarmezaManager.getApp());
        lwm = renderManager.getGarmezaWindowManager();
        screenOrientation = new GarmezaScreenOrientation();
    }


    public void startWebviewManager()
    {
        // The new manager has not loaded the web app yet, so the flag is reset along with it.
        webappLoaded =false;
        wvm = new WebviewManager(this);
    }

    private void registerCallbackHandlers()
    {
        globalCallbackHandler = new GarmezaCallbackManager();
        globalCallbackHandler.register();
    }

    private void unRegisterCallbackHandlers()
    {
        globalCallbackHandler.destroyAllHandlers();
        globalCallbackHandler = null;
    }

    public void displayWebview(Activity currentActivity)
    {
        // Covers a call made before start(), so the activity below has a manager to report to.
        if (wvm == null) {
            wvm = new WebviewManager(this);
        }
        DebugLog("GarmezaEngine: WebviewActivity called by %s", currentActivity.getLocalClassName());
        Intent intent = new Intent(GarmezaManager.getApp(), WebviewActivity.class);

        GarmezaWindowManager lwManager = GarmezaManager.getInstance().getGarmeza().getLwm();
        // The window manager is disabled while the webview is shown. closeWebviewActivity()
        // enables it again. Before start() there is no window manager yet.
        if (lwManager != null) {
            lwManager.disableLWM();
        }
        // Starting an activity from a non-Activity context needs NEW_TASK. CLEAR_TOP reuses an
        // existing WebviewActivity and finishes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.getBaseContext().startActivity(intent);
    }

    /**
     * Stores the activity so closeWebviewActivity() can finish it later. A null manager or
     * activity is logged and ignored.
     */
    public void saveCurrentlyRunningWebActivity(Activity currentActivity)
    {
        if (wvm == null || currentActivity == null)
        {
            Logs.e(TAG, "WebviewManager is down or calling webview activity is null");
            return;
        }
        wvm.setWebviewActivity(currentActivity);
    }

    public WebviewManager getWebviewManager()
    {
        return wvm;
    }

    public GarmezaWindowManager getLwm()
    {
        return lwm;
    }

    public Application getApp()
    {
        return GarmezaManager.getApp();
    }

    public String getAppKey()
    {
        return garmezaManager.getAppKey();
    }


    public GarmezaCallbackManager getGarmezaGlobalCallbackHandler()
    {
        return globalCallbackHandler;
    }

    /**
     * Returns false without calling the callback when the SDK is disabled. Otherwise it queues
     * "getUserAchievements" with an empty JSON object and returns true right away; the response
     * string arrives later.
     */
    boolean getUserAchievements(final IGarmezaWebappResponse callback)
    {
        DebugLog("GarmezaEngine: getUserAchievements:");
        if (!sdkEnabled)
        {
            DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
            return false;
        }
        JSONObject obj = new JSONObject();
        ///////////////////////////////////////
        //Get achievements and emit callbacks//
        ///////////////////////////////////////
        class EncapsulatedWebappResponse extends GenericWebappResponse
        {
            IGarmezaWebappResponse callback;

            public EncapsulatedWebappResponse(IGarmezaWebappResponse inputCallback)
            {
                callback = inputCallback;
            }

            @Override
            public void onResponse(String response)
            {
                callback.onResponse(response);
            }
        }
        EncapsulatedWebappResponse encapsulatedCallback = new EncapsulatedWebappResponse(callback);
        wvm.queueJSFunction("getUserAchievements", obj, encapsulatedCallback);
        return true;
    }

    boolean sendUserActivity(JSONObject jsonObject)
    {
        DebugLog("GarmezaEngine: sendUserActivity:");

        // Fire and forget: no response handler, and it always returns true.
        wvm.queueJSFunction("sendUserActivity", jsonObject, null);
        return true;
    }

    boolean setLocation(JSONObject json)
    {
        DebugLog("GarmezaEngine: setLocation");

        if (GarmezaGlobals.getSequenceLogging())
        {
            GarmezaGlobals.printSequence(TAG, "set location ----->");
        }
        wvm.queueJSFunction("setLocation", json, null);
        return true;
    }

    /**
     * Passes a null location, so the overload below resets notificationLocation to "default".
     */
    void achievementReached(Activity ctx, final String id, final IAchievementReached callback)
    {
        DebugLog("GarmezaEngine: achievementReached:" + id);

        achievementReached(ctx, id, null, callback);
    }
    /**
     * Call Garmeza's Achievement Reached method
     * @param ctx Activity
     * @param achievementId String identifying the achievement
     * @param location String denoting the source of the achievement
     * @param callback IAchievementReached
     */
    public void achievementReached(Activity ctx, final String achievementId, final String location, final IAchievementReached callback)
    {
        DebugLog("GarmezaEngine: achievementReached:" + achievementId);

        if (location == null) {
            notificationLocation = "default";
        } else {
            notificationLocation = location;
        }

        // The callback is registered before the enabled check so that onfail() reaches it when the
        // SDK is disabled.
        globalCallbackHandler.getAchievementReachedCBHandler().register(callback);
        if (!sdkEnabled)
        {
            DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
            globalCallbackHandler.getAchievementReachedCBHandler().onfail();
            return;
        }

        // If the web app does not exist yet, the callback stays registered and no command is sent.
        if (wvm != null && wvm.getWebapp()!=null)
        {
            wvm.getWebapp().initiateAchievementReachedCmd(ctx, achievementId);
        }

    }

    public void registerUserEmail(String userEmail)
    {
        DebugLog("GarmezaEngine: registerUserEmail:%s", userEmail);

        String emailRegister = "{\"email\":"+JSONObject.quote(userEmail)+"}";
        DebugLog("GarmezaButtonSequence: getGarmezaButtonCSS: json: %s", emailRegister);

        if (GarmezaGlobals.getSequenceLogging())
        {
            GarmezaGlobals.printSequence(TAG, "registerUser ----->");
        }
        wvm.getWebapp().getWebappHandler().callJSFunction("registerUser", emailRegister, null);
    }

    public void getSessionTokens(final IGetSessionTokens callback)
    {
        DebugLog("GarmezaEngine: getSessionTokens");
        // Follows the same order as achievementReached: register first, so the failure callback
        // can fire when the SDK is disabled.
        globalCallbackHandler.getSessionTokensCBHandler().register(callback);
        if (!sdkEnabled)
        {
            DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
            globalCallbackHandler.getSessionTokensCBHandler().onGarmezaGetSessionTokensFailed();
            return;
        }

        wvm.getWebapp().initiateGetSessionTokensCmd();
    }

    public void showGarmezaButton(Activity ctx)
    {
        DebugLog("GarmezaEngine: showGarmezaButton:");
        if (!sdkEnabled)
        {
            DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
            return;
        }

        wvm.getWebapp().initiateGarmezaButtonCmd(ctx);
    }

    public void hideGarmezaButton(Activity ctx)
    {
        DebugLog("GarmezaEngine: hideGarmezaButton:");
        if (!sdkEnabled)
        {
            DebugLog("GarmezaEngine: SDK is NOT ENABLED for this application");
            return;
        }

        // Any exception, including a null window manager before start(), is logged instead of
        // passed to the game.
        try
        {
            GarmezaWindowManager manager = getLwm();
            manager.closeWindow();
        } catch (Exception e)
        {
            DebugLog("GarmezaEngine: hideGarmezaButton failure: " + e.getMessage());
        }
    }

    public void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL loglevel)
    {
        GarmezaGlobals.setLogLevel(loglevel);
    }

    public String getLogBuffer()
    {
        return Logs.getBufferDump();
    }

    public void setLogCallback(ILogData callback)
    {
        Logs.setLogCallback(callback);
    }


    public void onConfigurationChanged(Activity activity)
    {
        if (lwm != null)
        {
            lwm.onConfigurationChanged(activity);
        }
    }

    /**
     * Finishes the activity and clears the stored reference and queued callbacks, then sends
     * onclose to achievement listeners. Last, it re-enables the window manager that
     * displayWebview() disabled.
     */
    public void closeWebviewActivity()
    {
        if (wvm == null)
        {
            Logs.e(TAG, "WebView Manager is NULL.This can never happen!!");
            return;
        }

        if (wvm.getWebviewActivity() == null)
        {
            Logs.e(TAG, "WebView Activity is NULL.Some thing is wrong!! May be its system performance issue!");
            return;
        }

        wvm.getWebviewActivity().finish();
        wvm.setWebviewActivity(null);
        wvm.clearCallbacks();

        globalCallbackHandler.getAchievementReachedCBHandler().onclose();


        GarmezaWindowManager lwManager = GarmezaManager.getInstance().getGarmeza().getLwm();
        if (lwManager != null) {
            lwManager.enableLWM();
        }
    }

    /**
     * Call Javascript functions defined in the SDK
     *
     * @param funcStr String containing function calls separated by semicolon
     */
    public void callJS(String funcStr)
    {
        DebugLog("GarmezaEngine: callJS: %s", funcStr);
        String[] func = funcStr.split(";");

        for (int i = 0; i < func.length; i++)
        {
            DebugLog("GarmezaEngine: callJS: %s", func[i]);
            wvm.getWebapp().getWebappHandler().callJSFunction(func[i], "{}", null);
        }
    }


    public NativeRenderManager getRenderManager()
    {
        return renderManager;
    }

    public GarmezaManager getGarmezaManager()
    {
        return garmezaManager;
    }

    public String getNotificationLocation() {
        return notificationLocation;
    }

    public void setNotificationLocation(String notificationLocation) {
        this.notificationLocation = notificationLocation;
    }

    /**
     * The callback handlers are always unregistered, so globalCallbackHandler is null afterwards.
     * Any later call that registers a callback would then fail.
     */
    void terminate()
    {
        // Both are made by start(), which may not have run yet.
        if (wvm != null) {
            wvm.destroy();
        }
        if (renderManager != null) {
            renderManager.destroy();
        }

        unRegisterCallbackHandlers();
    }

    /**
     * Logs an error each time it is asked while the web app is not loaded.
     */
    public boolean isWebappLoaded() {
        if (!webappLoaded) {
            Logs.e(TAG, "WebApp is not loaded properly!");
        }
        return webappLoaded;
    }

    public void setWebappLoaded(boolean webappLoaded) {
        this.webappLoaded = webappLoaded;
    }

    public void setScreenOrientation(int state)
    {
        if (screenOrientation != null)
        {
            screenOrientation.setRequestedScreenOrientation(state);
        }
    }

    /**
     * DEFAULT turns both features on; every other value changes just one flag and leaves the other
     * as it is.
     */
    public void setConfiguration(Garmeza.GARMEZA_CONFIGURATION config) {

        DebugLog("GarmezaEngine: setConfiguration: %s", config.toString());
        switch (config)
        {
            case DEFAULT:
                locationSvcEnabled = true;
                inGameHookWindowEnabled = true;
                break;

            case ENABLE_GPS:
                locationSvcEnabled = true;
                break;

            case ENABLE_IN_GAME_HOOK_WINDOW:
                inGameHookWindowEnabled = true;
                break;

            case DISABLE_GPS:
                locationSvcEnabled = false;
                break;

            case DISABLE_IN_GAME_HOOK_WINDOW:
                inGameHookWindowEnabled = false;
                break;

            default:
                break;
        }
    }

    public boolean isInGameHookWindowEnabled() {
        return inGameHookWindowEnabled;
    }

    public void setInGameHookWindowEnabled(boolean inGameHookWindowEnabled) {
        this.inGameHookWindowEnabled = inGameHookWindowEnabled;
    }

    public void setScreenOrientation(String state)
    {
        if (screenOrientation != null)
        {
            screenOrientation.setRequestedScreenOrientation(state);
        }
    }

    public void renderWebviewWith(Activity activity)
    {
        if (screenOrientation != null)
        {
            screenOrientation.renderScreenWith(activity);
        }
    }

    /**
     * Falls back to SCREEN_AUTO before start() has created the orientation helper.
     */
    public int getScreenOrientation()
    {
        if (screenOrientation != null)
        {
            return screenOrientation.getOrientationState();
        }
        Logs.e(TAG, "Orientation class is not running. never happen ever !!");
        return GarmezaScreenOrientation.SCREEN_AUTO;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /*
        INTERNAL HELPER METHODS
     */
    private void DebugLog(String format, Object... args)
    {
        if (GarmezaGlobals.debugLevel > 0)
        {
            Logs.v(TAG, String.format(format, args));
        }
    }

    public String getWebAppURL()
    {
        return webAppUrl;
    }

    public boolean getLocationSvcEnabled()
    {
        return locationSvcEnabled;
    }

    /**
     * Only changes this flag; objects that are already built or registered are not touched.
     */
    public void setSDKEnabled(boolean enabled)
    {
        sdkEnabled = enabled;
    }

    public boolean getSDKEnabled()
    {
        return sdkEnabled;
    }

    public Device getDevice() { return device; }
}
