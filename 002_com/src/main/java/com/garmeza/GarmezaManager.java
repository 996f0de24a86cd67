package com.garmeza;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garmeza.callbacks.model.IAchievementReached;
import com.garmeza.callbacks.model.IGetSessionTokens;
import com.garmeza.callbacks.model.IInitializationCallback;
import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.net.NetworkChecker;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.GarmezaWebView;
import com.garmeza.webview.WebviewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GarmezaManager {
	
	private static final String TAG = GarmezaManager.class.getName();
	private static final String APP_KEY = "appkey"; // key for settings file	
	private static Application garmezaAppcontext = null;
	private static IInitializationCallback initcb;
	private static boolean isConnected = false;
	public static boolean preInitPass = false;
	private SharedPreferences garmezaPrefs = null;
	private GarmezaEngine garmeza = null;
	private String appKey;
	private static GarmezaManager garmezaManager = null;
	private NetworkChecker network;
	
	/**
	 * Note : This is the first call that the publisher needs to do before starting to use GarmezaEngine to initialize the engine and start Garmeza Engine.
	 * 
	 * <br>Call this function in the Application class to initialize Garmeza, and that's it!
	 * Be sure that you have implemented your own custom Application class
	 * in AndroidManifest.xml using the <br>android:name="..." attribute
	 * 
	 * @param application Your custom Application class instance
	 */
	
	public static void init(Application application,String applicationKey,IInitializationCallback callback) {
		// The context is stored before the key because setApplicationKey opens the default
		// preferences through it. The context, key and callback are replaced on every call, even
		// when the manager already exists.
		garmezaAppcontext = application;
		setApplicationKey(applicationKey);
		initcb = callback;
		if(garmezaManager != null){
			DebugLog("Garmeza is already initialized");
			return;
		}
		garmezaManager = new GarmezaManager();
	}
	
	public Application getAppContext(){
		return garmezaAppcontext;
	}
	
	public static void restart(){
		if(null == garmezaAppcontext){
			Logs.e(TAG,"App context is null "+".We cannot restart Garmeza Manager at this point.");
			return;
		}
		
		// restart needs init to have supplied the context. It reuses an existing manager and only
		// retries building the engine.
		if(garmezaManager == null){
			Logs.e(TAG,"Lm is null,so fresh starting");
			garmezaManager = new GarmezaManager();
		}
		
		garmezaManager.initializeGarmezaEngine();
	}
	
	private boolean preInitializationChecks(){		
		
		// Devices below API level 19 never get an engine. preInitPass is only ever set to true
		// here and is never cleared.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logs.e(TAG,"Garmeza Engine cannot be started as the device OS is not in the acceptable range ");
            return false;
        }
		
		 if(!isInternetAvailable()){
			 Logs.e(TAG,"Garmeza Engine cannot be started as net is down ");
			 	return false;
		 }
		 
		 preInitPass = true;
		 return true;
		
	}
	
	public static boolean isInternetAvailable(){
        return isConnected;
    }
	
	public static void setConnected(boolean isConnected) {
		GarmezaManager.isConnected = isConnected;
	}
	
	public void updateNetWorkStatus(){		
        // The checker is built once per manager, and the receiver is registered only on that first
        // creation. Later calls just refresh the cached flag.
        if(network == null){
            DebugLog("Network checker is NULL, creating new one ");
            network = new NetworkChecker(getApp());
            registerNetworkReceiver();                                  
        }
        
        setConnected(network.isInternetAvailable());
        DebugLog("Updated network status : "+isConnected);
    }
	
	public void registerNetworkReceiver(){
		// With the network feature off, no receiver is registered and the connection flag changes
		// only through updateNetWorkStatus or setConnected.
		if(!GarmezaGlobals.getNetworkFeature()){
			return;
		}
        if ( network != null ){
        	network.registerNetworkReceiver();        	
        }
    }
	
	public void unRegisterNetworkReceiver(){
        if ( network != null ){
        	network.unRegisterNetworkReceiver();        	
        }
    }
	
	/**
	 * Call this function from within your Android Activity when an achievement has been reached.
	 * <br><b>Call this from the main thread!</b>
	 * @param activity The current Activity of your app.
	 * @param achievementId The text ID of your achievement as setup in the Garmeza webapp
	 */
	
	public static void AchievementReached (final Activity activity, final String achievementId) {
		
		DebugLog("AchievementReached: %s", achievementId);
		
	   	if(!isWebAppLoaded()){
    		Logs.e(TAG, "AchievementReached:Garmeza SDK is not running, we'll queue this achievement");
    	}
	   	
	   	// new Handler() binds to the calling thread's Looper, so this must run on a thread that
	   	// has one. The engine is looked up when the runnable runs, not when it is posted, and
	   	// without an engine the achievement is dropped.
	   	Handler achievementReachedHandler = new Handler();
	   	achievementReachedHandler.post(new Runnable(){
			@Override 
			public void run(){
				DebugLog("GarmezaManager: handler starting Achievement reached in game hook");
				if(!engineExists()) return;
				GarmezaManager.getInstance().getGarmeza().achievementReached(activity,achievementId,null,null);
			}				
		});
    }
	
	// Hops back onto the main thread via AsyncTask.onPostExecute before reporting the achievement.
	private static void AchievementReachedFromBackgroundThread(final Activity activity, final String achievementId, 
    		final String location, final IAchievementReached callback ) {
		// doInBackground does nothing; the task exists so that onPostExecute runs on the main
		// thread. There the call re-enters AchievementReached and passes its looper check.
		class AchievementReachedTask extends AsyncTask<String, Void, String> {
	        @Override
	        protected String doInBackground(String... params) {
	            return null;
	        }
	        
	        @Override
	        protected void onPostExecute(String result) {
	            DebugLog("GarmezaEngine: AchievementReached(inner): %s %s", achievementId, Utilities.getThreadSignature());
	            AchievementReached(activity, achievementId, location, callback);
	        }
	    }
	            
		AchievementReachedTask task = new AchievementReachedTask();
		task.execute("");
	}
	
    /**
     * Call this function from within your Android Activity when an achievement has been reached, also using an optional callback.
	 * <br><b>Call this from the main thread!</b>
	 * <br><br><b>Note:</b> If your code runs this call on a non-UI thread, then it's okay. But please beware,
	 * there will be a slight delay before the "AchievementReached" becomes visible to the user.<br>
     * @param activity The current Activity of your app.
     * @param achievementId The text ID of your achievement as setup in the Garmeza webapp
     * @param location Location where the activity occurred
     * @param callback Optional callback passed on to the engine for this achievement.
     */
    public static void AchievementReached (final Activity activity, final String achievementId, 
    		final String location, final IAchievementReached callback ) {    	 
    	
    	DebugLog("AchievementReached: %s", achievementId);
    	
    	// Unlike the two-argument form, this returns silently when the SDK is not running, and the
    	// callback is never invoked.
    	if(!GarmezaManager.isRunning()) return;
    	
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		Logs.w(TAG, "GarmezaManager: AchievementReached:"+achievementId+" function not called on the main thread!");
    		AchievementReachedFromBackgroundThread(activity, achievementId, location, callback);
    		return;
    	}

    	Handler achievementReachedHandler = new Handler();
    	// This only logs; the achievement is posted whether or not the webapp is loaded.
    	if(!isWebAppLoaded()){
    		DebugLog("AchievementReached:Garmeza SDK is not running, we'll queue this achievement");
    	}
    	
    	achievementReachedHandler.post(new Runnable(){
			public void run(){
				DebugLog("GarmezaManager: handler starting Achievement reached in game hook");
				GarmezaManager.getInstance().getGarmeza().achievementReached(activity, achievementId, location, callback);				
			}
		}); 
    }
    
    public static void onConfigurationChanged(final Activity activity) {
    	
    	if(!GarmezaManager.isRunning()) return;    	
    	
    	GarmezaManager.getInstance().getGarmeza().onConfigurationChanged(activity);
    }
    
    // register user email
    public static void registerUserEmail(String emailStr) {
    	DebugLog("GarmezaManager: registerUserEmail: %s", emailStr);
    	if(!engineExists()) return;
    	GarmezaManager.getInstance().getGarmeza().registerUserEmail(emailStr);
    }
    
    /**
     * <b>Note:</b> this function needs to be called on the UI thread. If it is not called on the UI thread then
     * it would return immediately after reporting failure to the callback.
     * @param callback which will be called with success/failure
     */
    public static void getSessionTokens(final IGetSessionTokens callback) {
    	
    	DebugLog("GarmezaManager: getSessionTokens");
    	
    	// Off the main thread, failure is reported synchronously and nothing is queued. A null
    	// callback means the call just returns.
    	if (Looper.myLooper() != Looper.getMainLooper()) {
    		Logs.w(TAG, "GarmezaManager: getSessionTokens function not called on the main thread!");
    		if (callback != null) {
    			callback.onGarmezaGetSessionTokensFailed();
    		}
    		return;
    	}
    	    	
    	Handler getSessionTokenHandler = new Handler();
    	if(!isWebAppLoaded()){
    		Logs.e(TAG, "GarmezaManager: getSessionTokens: Garmeza SDK is not running, we'll queue this achievement");
    	}
    	
			getSessionTokenHandler.post(new Runnable(){
			public void run(){
				DebugLog("GarmezaManager: handler starting Achievement reached in game hook");
				if(!engineExists()) {
					if (callback != null) {
						callback.onGarmezaGetSessionTokensFailed();
					}
					return;
				}
				GarmezaManager.getInstance().getGarmeza().getSessionTokens(callback);				
			}
		}); 
    }	
    
    /**
     * Call this function to show the garmeza webview.
     * @param activity The current Activity of your app.
     */
    public static void showWebView(final Activity activity) {
		
		DebugLog("GarmezaManager: showWebView");
		
		Handler showWebviewHandler = new Handler();
		try{
			// If the webapp is not loaded, nothing is posted and the call is dropped rather than
			// queued.
			if(!isWebAppLoaded()){
				Logs.e(TAG, "showWebView:WebApp not loaded, No action is taken at this moment returning back");
				return;
			}
			showWebviewHandler.post(new Runnable(){
				public void run(){
					DebugLog("GarmezaManager:  Handler starting the lootsiewebview");
					if(GarmezaGlobals.getSequenceLogging()){
						GarmezaGlobals.printSequence(TAG,"openPage ----->");
					}
					// The openPage call with empty arguments is queued before displayWebview, so
					// it is pending when the webview opens. showWebViewFromWebapp skips this step.
					JSONObject obj = new JSONObject();
					GarmezaManager.getInstance().getGarmeza().getWebviewManager().queueJSFunction("openPage", obj, null);
					GarmezaManager.getInstance().garmeza.displayWebview(activity);								
				}				
			});
		}catch(Exception e){
			Logs.e(TAG, "showWebView: unknown Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
    
    public static void showWebViewFromWebapp(final Activity activity) {
		
		DebugLog("GarmezaManager: showWebViewFromWebapp");
		
		Handler showWebviewHandler = new Handler();
		try{
			if(!isWebAppLoaded()){
				Logs.e(TAG, "showWebView:WebApp not loaded, No action is taken at this moment returning back");
				return;
			}
			showWebviewHandler.post(new Runnable(){
				public void run(){
					DebugLog("GarmezaManager: Handler starting the lootsiewebview");
					GarmezaManager.getInstance().garmeza.displayWebview(activity);								
				}				
			});
		}catch(Exception e){
			Logs.e(TAG, "showWebView: unknown Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
    
    /**
     * Call this function to show the Garmeza button in your app.
     */
    public static void showGarmezaButton(Activity activity){
    	
    	DebugLog("GarmezaManager: showGarmezaButton");
    	if(!engineExists()) return;
    	GarmezaManager.getInstance().getGarmeza().showGarmezaButton(activity);
    }
    
    /**
     * Call this function to hide the Garmeza button.
     */
    public static void hideGarmezaButton(Activity activity){
    	
    	DebugLog("GarmezaManager: showGarmezaButton");
    	if(!engineExists()) return;
    	GarmezaManager.getInstance().getGarmeza().hideGarmezaButton(activity);
		
	}
    
    /**
     * This function can be used to manually set the rendering mode for Garmeza's webviews. 
     * @param requestedState ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
     */
   public static void setRenderingMode(final int requestedState) {    	
    	
    	if (!isRunning()){
    		Logs.e(TAG, "setRenderingMode:Garmeza SDK is not running OOPS!! NoAction is required!! ");	
    		return;
    	}
    		
    	GarmezaManager.getInstance().getGarmeza().setScreenOrientation(requestedState);
    }
    
   public static void setConfiguration(final Garmeza.GARMEZA_CONFIGURATION requestedConfiguration) {    	
   	
	   	if (!isRunning()){
	   		Logs.e(TAG, "setConfiguration SDK is not running OOPS!! NoAction is required!! ");	
	   		return;
	   	}
   		
   		GarmezaManager.getInstance().getGarmeza().setConfiguration(requestedConfiguration);
   }
    
	/**
	 * The checks run in this order so that getInstance() is known to be non-null before
	 * getGarmeza() is called on it. A missing manager, no connectivity or a missing engine each
	 * give false.
	 */
	public static boolean isRunning(){
		if(getInstance() == null){
   			Logs.e(TAG, "Garmeza Manager is not running !!!");
   			return false;
   		}
		
		if (!isInternetAvailable()) {
			Logs.e(TAG, "Internet is down!!!");
			return false;
		}
		
		if(null == getInstance().getGarmeza()){
			Logs.e(TAG, "Garmeza Engine is not running !!!");
   			return false;
		}
		
		return true;
	}
	
	/**
	 * True once the manager has built its engine, with or without connectivity, unlike isRunning.
	 */
	private static boolean engineExists(){
		return getInstance() != null && getInstance().getGarmeza() != null;
	}
	
	public static GarmezaManager getInstance() {
		return garmezaManager;
	}
	
	/**
	 * Only in persistence mode does the engine's own loaded state count. Otherwise a running
	 * engine is treated as loaded.
	 */
	private static boolean isWebAppLoaded(){
		if(isRunning() && GarmezaGlobals.webview_persistance_mode)
			return getInstance().getGarmeza().isWebappLoaded();
		else if(!GarmezaGlobals.webview_persistance_mode && isRunning())
			return true;
		else
			return false;
	}
	
	public static void onDestroy(){
		// Torn down whenever a manager exists, with or without connectivity or an engine.
		if(getInstance() == null) return;
		getInstance().terminate();
	}

	public static void setLogLevel(final GarmezaGlobals.GARMEZA_LOGGING_LEVEL loglevel) {
		DebugLog("setLogLevel");	
		if(!GarmezaManager.isRunning()) return;

    	getInstance().getGarmeza().setLogLevel(loglevel);
		
	}
	
	/*
	 * Propagates the current log-buffer.
	 */
	public static String getLogBuffer() {
		if(!GarmezaManager.isRunning()) return null;
		
		return getInstance().getGarmeza().getLogBuffer();
	}
    
	private GarmezaManager() {		

		DebugLog("GarmezaManager");
		
		initializeGarmezaEngine();
	}
	
	private void initializeGarmezaEngine(){
		
		appKey = getApplicationKey();
		garmezaPrefs = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext);
		// Must run before preInitializationChecks, which reads only the cached isConnected flag
		// set here rather than probing the network itself.
		updateNetWorkStatus();
		if (preInitializationChecks()) {
    		DebugLog("Garmeza pre-initialization checks are met."
					+ "Initializing Garmeza Engine");
    		// An existing engine is kept, so a restart after a failed check builds the engine only
    		// once the checks pass.
    		if(null == garmeza){
    			garmeza = new GarmezaEngine(this, initcb);	
    		}    		
		}
	}
	
	public void start(final String webappURL) {
		// Posts to the calling thread's Looper. The garmeza field is read when the runnable runs,
		// so it must still be set then.
		Handler garmezaEngineStarter = new Handler();
		garmezaEngineStarter.post(new Runnable() {
			public void run() {
				
				DebugLog("GarmezaManager: started garmeza handler");

				GarmezaManager.this.garmeza.start(webappURL);

			}		    	
		}); 
	}
	
	/**
	 * This call is made to retrieve the achievements for your user.
	 * <p>
	 * @param callback
	 *            which will be called with success/failure
	 */
	public void getUserAchievements(final IGarmezaWebappResponse callback){
		DebugLog("getUserAchievements");
		// Without persistence mode, a running engine is asked directly. In persistence mode the
		// webapp must also be loaded, or the request is dropped without calling back.
		if(!GarmezaGlobals.webview_persistance_mode && isRunning()) {
			garmeza.getUserAchievements(callback);
			return;
		}
		if(!isRunning() || !isWebAppLoaded()) {
			Logs.e(TAG, "Either Garmeza is not up and running or Webapp is not loaded!!"+"Not taking any further action");
			return;
		}

		garmeza.getUserAchievements(callback);
	}
	
	private void sendSessionTime(String type){
		
		JSONObject json = new JSONObject();
		
		try{
			json.put("metric", type);
			// Seconds since the epoch as an int. For example, 1,700,000,000,123 ms gives
			// 1,700,000,000.
			json.put("time",(int)(System.currentTimeMillis()/1000));
			json.put("value", 1);
		}catch(JSONException e){
			e.printStackTrace();
		}
		sendUserActivity(json);
	}
	
	public void onPause() {
		sendSessionTime("SessionEndTimestamp");		
	}
		
	public void onResume() {				
		sendSessionTime("SessionBeginTimestamp");
	}	
	
	private void sendUserActivity(JSONObject json){
		
		DebugLog("sendUserActivity");
		
		// Without an engine (offline at startup), onPause, onResume and setLocation send nothing.
		if(garmeza == null) return;
		garmeza.sendUserActivity(json);
		
	}
	
	public void setLocation(JSONObject json){
		
		DebugLog("setLocation");
		if(garmeza == null) return;
		garmeza.setLocation(json);
		
	}
	
	public void saveWebviewActivity(Activity activity){		
		DebugLog("saveWebviewActivity");
		if(!isRunning()){
			Logs.e(TAG, "saveWebviewActivity:Garmeza Engine not running , No action is taken at this moment returning back");
			return;
		}
		garmeza.saveCurrentlyRunningWebActivity(activity);				
	}
	
	public GarmezaWebView getWebview() throws Exception{
		if(!isRunning()){
			Logs.e(TAG, "getWebview:Garmeza Engine not running , No action is taken at this moment returning back");
			return null;
		}
		
		// Returns null both when the SDK is not running and when the engine has no webview
		// manager.
		if(null == garmeza.getWebviewManager())
			return null;		
		return garmeza.getWebviewManager().attachWebview();
	}
	
	public void detachWebview(){
		
		if(!isRunning()){
			Logs.e(TAG, "detachWebview: Garmeza Engine not running , No action is taken at this moment returning back");
			return;
		}
		
		// Detaching happens only when detach mode is enabled; otherwise the webview stays
		// attached.
		if (!GarmezaGlobals.webview_activity_detach_mode)
		{
			DebugLog("GarmezaManager: detachWebview disabled - cannot detach!");
		}
		else
		{
			garmeza.getWebviewManager().detachWebview();			
		}
	}
	
	public void destroyWebview(){
		if(!isRunning()){
			Logs.e(TAG, "destroyWebview: Garmeza Engine not running , No action is taken at this moment returning back");
			return;
		}
		garmeza.getWebviewManager().destroy();
	}
	
	public WebviewManager getWebviewManager(){
		if(!isRunning()){
			Logs.e(TAG, "getWebviewManager:Garmeza Engine not running , No action is taken at this moment returning back");
			return null;
		}
		
		return garmeza.getWebviewManager();
	}
	
	public NativeRenderManager getNativeRenderManager(){
		if(!isRunning()){
			Logs.e(TAG, "getNativeRenderManager:Garmeza Engine not running , No action is taken at this moment returning back");
			return null;
		}
		
		return garmeza.getRenderManager();
	}
	
	public GarmezaEngine getGarmeza(){
		return garmeza;
	}
	
	/**
	 * The engine is terminated before the receiver is unregistered, and the receiver before
	 * network is cleared, since unregistering needs that reference. Clearing garmezaManager makes
	 * the next init or restart build a fresh manager.
	 */
	private void terminate() {
		if (garmezaManager.garmeza != null) {			
			garmezaManager.garmeza.terminate();			
		}
		unRegisterNetworkReceiver();
		garmeza = null;
		garmezaManager = null;
		network = null;
	}
	
	public static Application getApp(){
		return garmezaAppcontext;
	}
	
	public String getAppKey(){
		return appKey;
	}
	
	// Get the Application Key 
    private static String getApplicationKey() {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext);
		// Returns null when no key has been stored.
		String appKey = preferences.getString(APP_KEY, null);		
		return appKey;
    }
    
    // Stores the Application Key to the Preferences
    private static void setApplicationKey(String appKey) {
    	// commit writes synchronously, so the constructor that runs right after in init reads the
    	// new key back. A null key removes the entry, and getApplicationKey then returns null.
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(garmezaAppcontext);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString(APP_KEY, appKey);
    	editor.commit();
    }	
    
    public SharedPreferences getGarmezaPrefs(){    	    	
    	return garmezaPrefs;
    }
	
	private static void DebugLog(String msg, Object... args) {
		// Level 1 and above enables DebugLog, and DebugLog1 needs level 2 and above. The message
		// is a String.format pattern filled with args.
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
	
	private void DebugLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 1) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
}
