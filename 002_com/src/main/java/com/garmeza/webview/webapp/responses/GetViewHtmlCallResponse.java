/*
 * Takes the HTML reply of the notification sequence and passes non-empty HTML to
 * showNotification_GetViewCSS, which continues with the CSS step.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;

public class GetViewHtmlCallResponse extends GenericWebappResponse {
	private final String TAG = "GetViewHtmlCallResponse";

	private WebApp webapp;

	public GetViewHtmlCallResponse(WebApp wa) {
		this.webapp		= wa;
	}



	@Override
	public void onResponse(String message) {
		DebugLog("GarmezaEngine: showNotification: GetViewHtmlCallback: onResponse: "+message);
		if (GarmezaGlobals.getSequenceLogging()) {
			GarmezaGlobals.printSequence(TAG, "html <-----");
		}

		// A null or empty reply stops the chain and writes an error to the log.
		if (message != null && message.length() != 0) {
			webapp.getAchievementReachedCmdSequence().showNotification_GetViewCSS(message);
		} else {
			Logs.e(TAG, "showNotification: GetViewHtmlCallback: onResponse: invalid response: "+message);
		}
	}




}
