/*
 * Only checks the customized HTML reply: a non-empty one is accepted without further action, and
 * an empty or null one is logged as an error.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.utils.Logs;
import com.garmeza.webview.webapp.WebApp;

public class GetViewHtmlCustomizedCallResponse extends GenericWebappResponse {
	/**
	 * Reuses the string "GetViewHtmlCallResponse", so errors from this class appear under that log
	 * tag.
	 */
	private final String TAG = "GetViewHtmlCallResponse";

	private WebApp webapp;

	public GetViewHtmlCustomizedCallResponse(WebApp wa) {
		this.webapp		= wa;
	}


	@Override
	public void onResponse(String message) {
		DebugLog("GarmezaEngine: showNotification: GetViewHtmlCustomizedCallResponse: onResponse: "+message);
		if (message != null && message.length() != 0) {
			// Nothing to do for a valid response
		} else {
			Logs.e(TAG, "showNotification: GetViewHtmlCustomizedCallResponse: onResponse: invalid response: "+message);
		}
	}




}
