/*
 * Reports an achievement to Garmeza from an AIR native-extension call. The first argument is the
 * achievement id, sent with the current activity and a fixed "default" value. This object then
 * receives bar and result events, each only logged.
 */
package com.sysafen.lootsieane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.garmeza.Garmeza;
import com.garmeza.callbacks.model.IAchievementReached;

public class ShowAchievementFunction implements FREFunction, IAchievementReached{
	private String tag;
	private static Activity activity;
	
	public static final String KEY="showAchievementFunctionKey";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ExtensionContext extensionContext = (ExtensionContext) context;
		this.tag = extensionContext.getIdentifier() + "." + KEY;
		Log.i(tag,"Invoked " + KEY);
		try {
			String achievementId = args[0].getAsString();
			activity = extensionContext.getActivity();
			
			// This object is the listener, so the callbacks below log under the tag set at the
			// start of call.
			Garmeza.AchievementReached(activity, achievementId,"default", this);
			} 
			catch (Exception e) {
				Log.d(tag,e.getMessage());
				e.printStackTrace();
			}
		// Null is returned whether or not the report went through; the outcome arrives only
		// through the callbacks.
		return null;
	}

	@Override
	public void onGarmezaBarClosed() {
		Log.d(tag,"onGarmezaBarClosed");		
	}

	@Override
	public void onGarmezaBarExpanded() {
		Log.d(tag,"onGarmezaBarExpanded");		
	}

	@Override
	public void onGarmezaFailed() {
		Log.e(tag,"onGarmezaFailed");		
	}

	@Override
	public void onGarmezaSuccess() {
		Log.d(tag,"onGarmezaSuccess");		
	}
	
}
