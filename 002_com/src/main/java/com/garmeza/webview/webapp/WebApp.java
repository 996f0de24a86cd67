/*
 * Links native code to the JavaScript webapp in the webview. Calls from the page arrive at
 * callAndroidFunction, which matches the name exactly and logs, closes windows, opens the store or
 * advances state. State becomes DISABLED on each finished page load, INITIALIZING while an init
 * sequence runs, and INITIALIZED when the page reports it. It becomes ENABLED only through
 * setWebappState, which also starts a GarmezaJSCommandQueue thread over the shared command list.
 * Outgoing calls are either queued for that thread with queueJSFunction or sent at once through
 * callJSFunction.
 */
package com.garmeza.webview.webapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.WebviewActivity;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.calls.AchievementReachedSequence;
import com.garmeza.webview.webapp.calls.GetSessionTokensSequence;
import com.garmeza.webview.webapp.calls.InitSequence;
import com.garmeza.webview.webapp.calls.GarmezaButtonSequence;
import com.garmeza.webview.webapp.calls.WebAppCallHandler;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebApp implements IGarmezaNativeWebapp {
	
	// webapp logging commands
	public static final String JS_FUNCTION_LOG = "log";
	public static final String JS_FUNCTION_DEBUG = "debug";
	public static final String JS_FUNCTION_WARN = "warn";
	public static final String JS_FUNCTION_ERROR = "error";
	// webapp actions
	public static final String JS_FUNCTION_EXIT = "exit";
	public static final String JS_FUNCTION_SHOWWEBVIEW = "showWebView";
	public static final String JS_FUNCTION_INITIALIZED = "initialized";
	public static final String JS_FUNCTION_CLOSE_NOTIFICATION = "closeNotification";
	// webapp function calls
	public static final String JS_FUNAME_INIT = "init";
	public static final String JS_FUNAME_SETLOCATION = "setLocation";
	public static final String JS_FUNAME_SENDUSERACTIVITY = "sendUserActivity";
	public static final String JS_FUNAME_GETUSERACHIEVEMENTS = "getUserAchievements";
	public static final String JS_FUNAME_GETUSERREWARDS = "getUserRewards";
	public static final String JS_FUNAME_ACHIEVEMENTREACHED = "achievementReached";
	// callback
	public static final String JS_FUNAME_ACHIEVEMENTCONFIRMED = "achievementConfirmed";
	public static final String JS_FUNAME_ACHIEVEMENTFAILED = "achievementFailed";
	// webapp function calls
	public static final String JS_FUNAME_GETAPISETTING = "getAPISetting";
	public static final String JS_FUNAME_GETVIEWHTML = "getViewHTML";
	public static final String JS_FUNAME_GETVIEWCSS = "getViewCSS";
	public static final String JS_FUNAME_SETRENDERINGMODE = "setRenderingMode";
	public static final String JS_FUNAME_APPSTOREURL = "appStoreURL";	
	public static final String JS_FUNAME_GETCSSELEMENTS = "getCSSElements";
	public static final String JS_FUNAME_INITREWARD = "initrewards";
	
	
	public static final String JS_FUNAME_GETGARMEZABUTTONHTML = "getGarmezaButtonHtml";
	public static final String JS_FUNAME_GETGARMEZABUTTONCSS = "getGarmezaButtonCSS";
	public static final String JS_FUNAME_REGISTERUSER = "registerUser";
	public static final String JS_FUNAME_GETSESSIONTOKENS = "getSessionTokens";
	public static final String JS_FUNAME_OPENPAGE = "openPage";
	
	
	
	
	// webapp options
	public static final boolean PRE_CACHE_REWARD_IMAGES_OPTION = false;
	public static final String WEBAPP_PREKITKAT_JSCMD_FUNCTION_NAME = "commandAppend";
	// constants
	public static final String WEBAPP_ANDROID_INTERFACE = "android";
	public static final String WEBAPP_PACKAGE_KEY = "id";
	public static final String WEBAPP_MARKET_URI = "market://details?id=";
	public static final String WEBAPP_MARKET_URL = "http://play.google.com/store/apps/details?id=";
	public static final String LOCATION_DEFAULT = "default";
	public static final String SDK_ENABLED = "'sdk.enabled'";
	public static final String SHOW_NOTIFICATION_ARG = "{\"id\":\"notification\"}";
	// constants
	public static final String JS_CMD_LIST_ARG = "{}";
	public static final String MSG_TRUE = "true";
	public static final String MSG_FALSE = "false";
	
	private static final String TAG = "WebApp";
	private WebviewManager wvm;
	private GarmezaEngine garmeza;
	public static final String GARMEZA_JS_BRIDGE_PREFIX = "https://garmeza-bridge/";


	// Javascript bridge.. 
	private WebAppCallHandler webappHandler;
	// INIT CMD is started every time a new url has finished loading.
	// after kill/resume it is recreated from the cache case when the webapp reports initialized.
	private InitSequence initCmdSequence;
	private AchievementReachedSequence achievementReachedCmdSequence;
	private GarmezaButtonSequence garmezaButtonCmdSequence;
	private GetSessionTokensSequence getSessionTokensCmdSequence;
	
	
	
	// enum constants
	@SuppressLint("DefaultLocale")
	public enum GARMEZA_WEBAPP_STATE {
	    DISABLED,
	    INITIALIZING,
	    INITIALIZED,
	    ENABLED;
		@Override
		public String toString(){
			// Keeps the first letter and lowercases the rest, so DISABLED prints as Disabled.
			String s = super.toString();
			return (s.substring(0, 1) + s.substring(1).toLowerCase());
		}
	}
	/**
	 * Set only by the page's initialized call and cleared on every finished load.
	 */
	private boolean webappInitialized = false;
	private GARMEZA_WEBAPP_STATE webappState = GARMEZA_WEBAPP_STATE.DISABLED;
	/**
	 * Shared by reference with each GarmezaJSCommandQueue, so commands added here reach the queue
	 * thread without copying.
	 */
	private ArrayList<JSCommand> webappComQueue = new ArrayList <JSCommand>();
	/**
	 * Set by setWebappState(ENABLED); destroy reads runnableQueue only while this is non-null.
	 */
	private Thread webappComThread = null;

	private GarmezaJSCommandQueue runnableQueue = null;
	

	private ArrayList<String> rewardImageUrls = new ArrayList <String>();


	public WebApp(final WebviewManager webviewManager) { 
		wvm = webviewManager;
		garmeza = wvm.getGarmeza();
		webappInitialized = false;
		webappState = GARMEZA_WEBAPP_STATE.DISABLED;
		webappHandler = new WebAppCallHandler(this);
	} 
	
	
	/**
	 * Only appends; nothing is sent until setWebappState(ENABLED) starts a queue thread, which
	 * then sends commands in the order added.
	 */
	public void queueJSFunction(final String functionName, final JSONObject json, GenericWebappResponse callback) {
		DebugLog("WebApp: queueJSFunction: "+functionName+" "+Utilities.getThreadSignature());
		JSCommand jsCommand = new JSCommand(functionName, json, callback);
		webappComQueue.add(jsCommand);
		
	}
	
	public void clearCmdQ() {
		// Drops unsent commands and any callbacks still awaiting replies.
		webappComQueue.clear();
		webappHandler.clearCallbacks();
	}
	
	
	
	public void destroy() {
		// kill the webappComThread
		if (webappComThread != null) {
			if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,"stop JSCommandQueue"); }
			// Only raises the stop flag; the thread leaves its loop after its current pass and
			// sleep.
			runnableQueue.finishQueue();
			webappComThread = null;
		}
	}
	
	
	// API COMMAND HANDLERS
	/**
	 * Handle requests from webapp
	 * <br>
	 * @param functionName <b>[in]</b> String
	 *        Javascript/HTML function name called from webapp
	 * <br>
	 * @param argsArray <b>[in]</b> JSONArray
	 *        arguments received from webapp
	 *        <br>
	 */
	public void callAndroidFunction(String functionName, JSONArray argsArray) {
		DebugJSLog1(" Webapp calling native function %s", functionName);
		// With no manager every call is dropped, logging included.
		if (wvm == null) {
			Logs.e(TAG, "WebApp: callNativeFunction: pointer to WebviewManager is null!");
			return;
		}
	
	
		try {
			// Names match exactly; an unknown name passes every branch and is ignored.
			if(functionName.compareTo(JS_FUNCTION_LOG) == 0) {
				// on logging, log message
				DebugJSLog ("<<<javascript<<<: %s", argsArray.getString(0));
				if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,"log <-----"); }
			} 
			else if (functionName.compareTo(JS_FUNCTION_DEBUG) == 0) {
				// on debug logging, log message
				DebugJSLog ("<<<javascript<<<(DEBUG): %s", argsArray.getString(0));
			}
			else if (functionName.compareTo(JS_FUNCTION_WARN) == 0) {
				// on debug warning logging, log message
				DebugJSLog ("<<<javascript<<<(WARN): %s", argsArray.getString(0));
			}
			else if (functionName.compareTo(JS_FUNCTION_ERROR) == 0) {
				// on error logging, log error message
				DebugJSLog ("<<<javascript<<<(ERROR): %s", argsArray.getString(0));
			}	
			else if(functionName.compareTo(JS_FUNCTION_EXIT) == 0) {
				DebugJSLog1 ("WebApp: javascript command: exiting webapp", "");
				if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,"exit<-----"); }
				// Restarts the webview monitor's idle clock and unsuspends it before the activity
				// closes, so the monitor can later time out and destroy its manager.
				garmeza.getWebviewManager().getWebviewMonitor().resumeMonitor();
				garmeza.closeWebviewActivity();
			} 
			else if(functionName.compareTo(JS_FUNCTION_SHOWWEBVIEW) == 0) {
				DebugJSLog1("WebApp: javascript command: showWebView");
				if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,"showWebView<-----"); }
				Activity activityContext = garmeza.getLwm().getActivityContext();
				if (activityContext == null) {
					Logs.e(TAG, "Error: activity context of GarmezaWindowManager is invalid!");
					return;
				}
				// When the current activity is already the webview activity nothing more is done.
				if (!(activityContext instanceof WebviewActivity)) {
					DebugLog("WebApp: javascript command: showWebView not by webviewactivity ");
					GarmezaManager.showWebViewFromWebapp(activityContext);
				}
			}
			else if (functionName.compareTo(JS_FUNCTION_CLOSE_NOTIFICATION) == 0) {
				// close notification
				if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,JS_FUNCTION_CLOSE_NOTIFICATION+"<-----"); }
				try {
					// A failure here is logged and swallowed so it never reaches the JSON catch
					// below.
					garmeza.getLwm().closeWindow();
				} catch (Exception e) {
					DebugLog("WebApp: javascript command: closeNotification failure: "+ e.getMessage());
				}
			}
			else if( functionName.compareTo(JS_FUNCTION_INITIALIZED) == 0) {
				// get flag and update initialized state
				if (argsArray.length() > 0) {
					webappInitialized = argsArray.getBoolean(0);
					// if webapp is initialized, get api settings
					if (isWebappInitialized()) {
						webappState = WebApp.GARMEZA_WEBAPP_STATE.INITIALIZED;
						if (GarmezaGlobals.getSequenceLogging()) { Logs.e(TAG,JS_FUNCTION_INITIALIZED+ " true <-------  "); }
						// A null sequence here is rebuilt with the extra true argument, including
						// after initCmdDone has cleared it.
						if (initCmdSequence == null) { DebugLog("initCmdSequence is null. kill/resume with cache case");
							initCmdSequence = new InitSequence(WebApp.this, true); }
						// webapp is initialized.. now get api settings from the server
						initCmdSequence.getApiSettingJS();
					}
					else {
						if (GarmezaGlobals.getSequenceLogging()) { Logs.e(TAG,JS_FUNCTION_INITIALIZED+" false <-------  "); }
						webappState = WebApp.GARMEZA_WEBAPP_STATE.DISABLED;
					}
				}
			}
			else if( functionName.compareTo(JS_FUNAME_SETRENDERINGMODE) == 0) {
				garmeza.setScreenOrientation(argsArray.getString(0));
			}
			else if (functionName.compareTo(JS_FUNAME_ACHIEVEMENTCONFIRMED) == 0) {
				// achievement confirmed - show notification.
				garmeza.getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler().onSuccess();
				DebugJSLog1("WebApp: javascript command: achievementConfirmed");
				if (achievementReachedCmdSequence == null) {
					Logs.e(TAG,"Achievement Reached sequence is NULL :Should Never Happen.. ");
					return;
				}
				achievementReachedCmdSequence.showNotification();
			}
			
			else if (functionName.compareTo(JS_FUNAME_ACHIEVEMENTFAILED) == 0) {
				// achievement failed
				garmeza.getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler().onfail();
				DebugJSLog1("WebApp: javascript command: achievementFailed");
			}
			
			else if( functionName.compareTo(JS_FUNAME_APPSTOREURL) == 0) {
				// Ignored unless a webview activity exists to start the store intent from.
				if (wvm.getWebviewActivity() != null) {
					DebugJSLog1("WebApp: javascript command: appStoreURL");
					// argsArray contains only the long string
					Uri uri = Uri.parse(argsArray.getString(0));
					String appPackageName = uri.getQueryParameter(WEBAPP_PACKAGE_KEY);
					try {
						wvm.getWebviewActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBAPP_MARKET_URI+appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						// With no app to handle the market scheme, the same package opens at the
						// Play web address.
						wvm.getWebviewActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBAPP_MARKET_URL+appPackageName)));
					}
				}
			}
			
		} 
		
		catch (JSONException e) { 
			// Only JSON errors are caught; other exceptions from a branch reach the caller.
			Logs.e(TAG, "JSONException: "+e.getMessage()); 
			e.printStackTrace(); 
		}
	}
	
	
	/**
	 * Function to be invoked at end of webapp page load is completed
	 * <br>
	 * @param url <b>[in]</b> String
	 *        URL loaded into the webapp
	 *        <br>
	 */
	public void webViewFinishedLoading(String url) {	
		DebugLog("WebApp: webViewDidFinishLoad: %s", url);
		if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,"url loaded <-----"); }
		// set intialized to false to avoid false initiated rewards from being displayed..
		webappInitialized = false;
		webappState = WebApp.GARMEZA_WEBAPP_STATE.DISABLED;
		// The check always passes because the flag was just cleared, so each load discards any
		// running init sequence and starts a new one.
		if (!webappInitialized) {
			// call initialization code
			initCmdSequence = null;
			webappState = WebApp.GARMEZA_WEBAPP_STATE.INITIALIZING;
			initCmdSequence = new InitSequence(WebApp.this);
			initCmdSequence.start();
		}
	}


	
	public void initiateAchievementReachedCmd(Activity ctx,String achievementId){
		achievementReachedCmdSequence = null;
		// Each call replaces the previous sequence, so achievementConfirmed only ever reaches the
		// latest one.
		achievementReachedCmdSequence = new AchievementReachedSequence(WebApp.this);
		achievementReachedCmdSequence.start(ctx,achievementId);
	}
	
	public void initiateGarmezaButtonCmd(Activity ctx){
		garmezaButtonCmdSequence = null;
		// Replaces any earlier button sequence before starting.
		garmezaButtonCmdSequence = new GarmezaButtonSequence(WebApp.this);
		garmezaButtonCmdSequence.start(ctx);
	}
	
	
	
	public void initiateGetSessionTokensCmd(){
		getSessionTokensCmdSequence = null;
		// Replaces any earlier token sequence before starting.
		getSessionTokensCmdSequence = new GetSessionTokensSequence(WebApp.this);
		getSessionTokensCmdSequence.start();
	}
	
	public boolean isWebappInitialized() {
		if (!webappInitialized) {
			// Logs an error each time it returns false, including when the initialized handler
			// calls it.
			Logs.e(TAG, "WebApp is not Initialized properly!");
		}
		return webappInitialized;
	}
	
	
	public GARMEZA_WEBAPP_STATE getWebappState() {
		return webappState;
	}
	
	
	public void setWebappState(GARMEZA_WEBAPP_STATE inputWebappState) {
		webappState = inputWebappState;
		if (webappState == GARMEZA_WEBAPP_STATE.ENABLED) {
			// Each ENABLED call starts a fresh thread on the same list, so commands queued before
			// enabling are sent once it runs.
			runnableQueue = new GarmezaJSCommandQueue(wvm, webappComQueue);
			webappComThread = new Thread( runnableQueue);
			webappComThread.start();
			if (GarmezaGlobals.getSequenceLogging()) { GarmezaGlobals.printSequence(TAG,"start JSCommandQueue: "+webappComQueue.size()); }
		}
	}
	
	
	

	
	// logging
	private void DebugLog(String msg, Object... args) {
		// The message is formatted only when the level allows.
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(WebApp.TAG, String.format(msg, args));
		}
	}
	private void DebugLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 1) {
			Logs.v(WebApp.TAG, String.format(msg, args));
		}
	}
	
	private void DebugJSLog(String msg, Object... args) {
		if (GarmezaGlobals.debugJavascriptLevel > 0) {
			Logs.v(WebApp.TAG, String.format(msg, args));
		}
	}
	private void DebugJSLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugJavascriptLevel > 1) {
			Logs.v(WebApp.TAG, String.format(msg, args));
		}
	}

	
	// Getters 
	
	public GarmezaEngine getGarmeza() {
		return garmeza;
	}
	public void initCmdDone() {
		// Clearing the sequence makes the page's next initialized call build a new one with the
		// true argument.
		initCmdSequence = null;
	
	}
	
	public AchievementReachedSequence getAchievementReachedCmdSequence(){
		return achievementReachedCmdSequence;
	}
	public GarmezaButtonSequence getGarmezaButtonCmdSequence(){
		return garmezaButtonCmdSequence;
	}
	public GetSessionTokensSequence getSessionTokensCmdSequence(){
		return getSessionTokensCmdSequence;
	}
	 
	public WebviewManager getWebViewManager() { 
		return this.wvm;
	}
	
	
	// webapp handler commands. 
	
	
	// getter
	public WebAppCallHandler getWebappHandler(){
		return webappHandler;
	}
	
	
	public void callJSFunction(final String functionName, final String json, GenericWebappResponse callback) {
		// Skips the command list and its one-per-second pacing, calling the handler directly on
		// the calling thread.
		webappHandler.callJSFunction(functionName, json, callback);
	}
	

}
