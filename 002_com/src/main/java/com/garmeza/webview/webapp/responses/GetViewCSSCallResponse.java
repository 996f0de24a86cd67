/*
 * Takes the CSS step of the notification sequence: a non-empty reply is passed to
 * showNotification_Final, and an empty or null one is only logged.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;

public class GetViewCSSCallResponse extends GenericWebappResponse {
	private final String TAG = "GetViewCSSCallResponse";

	private WebApp webapp;
	public GetViewCSSCallResponse(WebApp wa) {
		this.webapp		= wa;
	}



	@Override
	public void onResponse(String message) {
		DebugLog("  GetViewCSSCallback: onResponse: %s",message);
		if (GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "css <-----");
		}
		// An empty reply ends the sequence here, since nothing further is called.
		if (message != null && message.length() != 0) {
			webapp.getAchievementReachedCmdSequence().showNotification_Final(message);
		} else {
			Logs.e(TAG, "showNotification: GetViewCSSCallback: onResponse: invalid response: "+message);
		}
	}





}
