/*
 * Holds the screen orientation the webapp asked for and applies it to an Activity. A request
 * arrives as a word or as one of the int constants and is stored; renderScreenWith() later turns
 * it into an ActivityInfo orientation. Until a request is set, it stays SCREEN_AUTO.
 */
package com.garmeza.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

/**
 * Renders the orientation provided - set by WEBAPP 
 */
public class GarmezaScreenOrientation 
{
	private static final String TAG = "GarmezaScreenOrientation";
	
	/**
	 * Though written as bit values, these are compared by equality, so a combined value such as
	 * 0x03 is rendered like SCREEN_AUTO.
	 */
	public static  int SCREEN_PORTRAIT   = 0x01;
	public static  int SCREEN_LANDSCAPE  = 0x02;
	public static  int SCREEN_AUTO       = 0x04;
	
	private String WEBAPP_SCREEN_PORTRAIT  = "portrait";
	private String WEBAPP_SCREEN_LANDSCAPE = "landscape";
	private String WEBAPP_SCREEN_AUTO      = "automatic";
	
	private int reqScreenOrientation = SCREEN_AUTO;
	
	public int getOrientationState()
	{
		return reqScreenOrientation;
	}
	
	/**
	 * Stores any int without checking it; renderScreenWith treats unknown values as automatic.
	 */
	public void setRequestedScreenOrientation(int reqOrientationState)
	{
		
		DebugLog("GarmezaScreenOrientation: Orientation requested set to %d",reqOrientationState);
		 reqScreenOrientation = reqOrientationState;	
	}
	
	/**
	 * Matches "portrait", "landscape" or "automatic" ignoring case, so "LANDSCAPE" gives
	 * SCREEN_LANDSCAPE; any other word falls back to SCREEN_AUTO. requestedState must not be null,
	 * as equalsIgnoreCase is called on it.
	 */
	public void setRequestedScreenOrientation(String requestedState)
	{
		DebugLog("GarmezaScreenOrientation: Webapp requested Orientation : %s",requestedState);
		int reqOrientationState  = SCREEN_AUTO;
				
		if(requestedState.equalsIgnoreCase(WEBAPP_SCREEN_PORTRAIT)) {
			 reqOrientationState = SCREEN_PORTRAIT;
		}	
		else if(requestedState.equalsIgnoreCase(WEBAPP_SCREEN_LANDSCAPE)) {
			reqOrientationState = SCREEN_LANDSCAPE;
		}	
		else if(requestedState.equalsIgnoreCase(WEBAPP_SCREEN_AUTO)) {
			reqOrientationState = SCREEN_AUTO;
		}	
		else
		{
			// Not a recognised state
			 reqOrientationState	=SCREEN_AUTO;
		}
		setRequestedScreenOrientation(reqOrientationState);
	}

	public void renderScreenWith(Activity act)
	{
		if(act==null) {
			Logs.e(TAG,"Activity context null , No further action is required for rendering");
			return;
		}
		
		if(reqScreenOrientation == SCREEN_PORTRAIT) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(reqScreenOrientation == SCREEN_LANDSCAPE) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else 
		{
			// Automatic maps to SCREEN_ORIENTATION_SENSOR, letting the sensor pick the rotation.
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
	}
	
	

	private void DebugLog(String msg,Object... args)
	{
    	if (GarmezaGlobals.debugLevel > 0)
    	{
    		Logs.v(TAG,String.format(msg,args));
    	}
	}

	 
}
