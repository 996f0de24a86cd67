// Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions.jar), which no registry
// serves. AIR builds the context through the extension's FREExtension and hands it the activity.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** What the host does when it runs the context in an activity. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
