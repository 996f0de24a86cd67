/*
 * Holds one current GarmezaWindow and the portrait and landscape markup needed to rebuild it. The
 * store methods save the HTML and CSS pairs. prepareShowInAppNotification picks a pair by device
 * orientation. showInAppNotification closes the current window, then builds and shows a new one on
 * the UI thread, hopping there with runOnUiThread when needed. onConfigurationChanged rebuilds
 * only for the activity it was given, and in test mode it replays the single test string. Each
 * window registers itself back through registerWindow from its onCreate.
 */
package com.garmeza.window;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.garmeza.GarmezaManager;
import com.garmeza.device.Device;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;

public class GarmezaWindowManager
{
	private final String TAG = "GarmezaWindowManager";
	private Activity activityContext;
	private GarmezaWindow currentWindow;		//dialog window which is used to display the iAN
	/**
	 * Only prepareShowInAppNotification checks this flag. Direct calls to showInAppNotification or
	 * showTestingHooks still show a window.
	 */
	private boolean enabled = true;
	
	
	private String htmlPortraitStr;			//html string for portrait
	private String cssPortraitStr;			//css string for portrait
	private String htmlLandscapeStr;		// html string for landscape
	private String cssLandscapeStr;			//css string for landscape
	
	
	
	/**
	 * The last string passed to showTestingHooks, replayed when the configuration changes in test
	 * mode.
	 */
	private String htmlCssStr;
	
	
	public GarmezaWindowManager()
	{
		activityContext = null;
		currentWindow = null;
		htmlPortraitStr = null;
		cssPortraitStr = null;
		htmlLandscapeStr = null;
		cssLandscapeStr = null;
		htmlCssStr = null;
	}
	
	
	public boolean isEnabled(){
    	return enabled;
    }
    
    public void disableLWM(){
    	enabled = false;
    }
    
    public void enableLWM(){
    	enabled = true;
    }
	 
	
	
	/**
	 * Compares activities by reference. A null current window does not stop the rebuild; only a
	 * window that exists but is hidden does.
	 */
	public void onConfigurationChanged (Activity activityContext)
	{
		if (activityContext != this.activityContext)
		{
			Logs.e(TAG, "Garmeza IAN is not running under this banner ");
			return;
		}

		DebugLog("Lootise window will be delivered according to the orientation changes");
		
		if (currentWindow != null && !currentWindow.isShowing())
		{
			Logs.e(TAG, "Garmeza IAN is not running,so ignore configuration changes ");
			return;
		}
		if (GarmezaGlobals.getTestBanner())
		{
			Logs.e(TAG, "TEST IAN on configuration changes ");
			showTestingHooks(activityContext, htmlCssStr);
			return;
		}
		
		prepareShowInAppNotification();
	}
	
	//picks the stored html and css for the current orientation and shows the window
	public void prepareShowInAppNotification()
	{
		if (!isEnabled()){
			Logs.e(TAG, "GarmezaWindowManager: prepareShowInAppNotification LWM is disabled! So dont show IAN");
			return;
		}
		
		Device garmezaDevice = GarmezaManager.getInstance().getGarmeza().getDevice();
		int orientation = garmezaDevice.getOrientation();
		
		// Any orientation that is not portrait or reverse portrait, including unspecified values,
		// uses the landscape pair.
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
			DebugLog("HTML Portrait HTML\n %s", htmlPortraitStr);
			DebugLog("HTML Portrait CSS \n %s", cssPortraitStr);
			showInAppNotification(htmlPortraitStr, cssPortraitStr);
		} else{			
			DebugLog("HTML Landscape HTML\n %s", htmlLandscapeStr);
			DebugLog("HTML Landscape CSS \n %s", cssLandscapeStr);
			showInAppNotification(htmlLandscapeStr, cssLandscapeStr);				
		}
		
	}
	
	
	/**
	 * The activity is stored here and also in the web view manager. getActivityContext reads it
	 * back from the web view manager, not from this field.
	 */
	public void setActivityContext(Activity ctx){
		activityContext = ctx;

		GarmezaManager.getInstance().getWebviewManager().setWebviewActivity(ctx);
	}
	
	public Activity getActivityContext(){
		return GarmezaManager.getInstance().getWebviewManager().getWebviewActivity();
	}



	//used when garmeza hook is tested with a single html string
	public void showTestingHooks (Activity context, final String htmlStr)
	{
		activityContext = context;
		htmlCssStr = htmlStr;
		
		closeWindow();

		DebugLog("Testing Garmeza hook is gonna start");
		GarmezaGlobals.setTestBanner(true);
		
		// Dialogs must be created on the main thread. Calls from any other thread are posted to
		// the activity's UI thread.
		if (Looper.getMainLooper().equals(Looper.myLooper()))
        {
            currentWindow = new GarmezaWindow(activityContext, htmlStr);
            currentWindow.show();
        }
        else
        {
        	DebugLog("GarmezaWindowManager: showWindow called from non ui thread: %s", Utilities.getThreadSignature());
            
            activityContext.runOnUiThread(new Runnable() {            	
                public void run()
                {
                	Logs.e(TAG,"GarmezaWindowManager: showWindow called from thread: " + Utilities.getThreadSignature());
                    // A window shown since the close above is closed before this one replaces it.
                    closeWindow();
                    currentWindow = new GarmezaWindow(activityContext, htmlStr);
                    currentWindow.show();
                }
            });
        }
		
	}

	
	


	/**
	 * Called from GarmezaWindow.onCreate; the new window replaces the reference.
	 */
	public void registerWindow (GarmezaWindow inputGarmezaWindow)
	{
		DebugLog("GarmezaWindowManager: registerWindow");

		currentWindow = inputGarmezaWindow;
	}
	
	public void storePortraitParameters(String htmlStr, String cssStr){
		this.htmlPortraitStr = htmlStr;
		this.cssPortraitStr = cssStr;
	}
	
	public void storeLandscapeParameters(String htmlStr, String cssStr){
		this.htmlLandscapeStr = htmlStr;
		this.cssLandscapeStr = cssStr;
	}
	
	/**
	 * Only null is rejected, so empty strings still reach the window constructor.
	 */
	public void showInAppNotification (final String html, final String css)
	{	
		if (html == null || css == null)
		{
			Logs.e(TAG, "Html or css is empty so in app hook wont be displayed");
			return;
		}

		closeWindow();
		
		DebugLog("Garmeza hook is gonna start");
		
		if (Looper.getMainLooper().equals(Looper.myLooper()))
        {
            currentWindow = new GarmezaWindow(activityContext, html, css);
            currentWindow.show();
        }
        else
        {
        	DebugLog("GarmezaWindowManager: showWindow called from non ui thread: %s", Utilities.getThreadSignature());
            
            activityContext.runOnUiThread(new Runnable() {            	
                public void run()
                {
                	DebugLog("GarmezaWindowManager: showWindow called from thread: %s", Utilities.getThreadSignature());
                    // A window shown since the close above is closed before this one replaces it.
                    closeWindow();
                    currentWindow = new GarmezaWindow(activityContext, html, css);
                    currentWindow.show();
                }
            });
        }		
	}
	
	/**
	 * Does nothing while no window is registered; a window that has been killed still receives the
	 * call.
	 */
	public void startAnimation(){
		
		if(currentWindow == null)
		{
			Logs.e(TAG,"Garmeza hook is not running, So no point in running animation!");
			return;
		}
		
		currentWindow.startAnimation();
	}
	
	/**
	 * Dismisses a showing window and calls killme, which also destroys the shared render manager.
	 * The reference is cleared in every case.
	 */
	public void closeWindow(){
		if (currentWindow != null)
		{
			if (currentWindow.isShowing())
			{
				currentWindow.dismiss();
			}
			currentWindow.killme();
			
			DebugLog("killed garmeza window");
		}

		this.currentWindow = null;
	}
	
	/**
	 * This logger uses debugLevel above 1, while the window's logger uses debugRenderLevel above
	 * 0.
	 */
	private void DebugLog (String msg, Object... args)
	{
		if (GarmezaGlobals.debugLevel > 1)
		{
			Logs.v(TAG, String.format(msg, args));
		}

	}
}
