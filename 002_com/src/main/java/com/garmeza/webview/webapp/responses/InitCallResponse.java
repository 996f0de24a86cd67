/*
 * Reports init failure only when the reply is non-empty and is not "true" in any letter case.
 */
package com.garmeza.webview.webapp.responses;

import com.garmeza.utils.Logs;
import com.garmeza.webview.webapp.WebApp;

public class InitCallResponse extends GenericWebappResponse {
	private final String TAG = "InitCallResponse";

	private WebApp webapp;
	public InitCallResponse(WebApp wa) {
		this.webapp		= wa;
	}


	@Override
	public void onResponse(String message) {
		DebugLog("GarmezaEngine: initJS: InitJSCallback: onResponse: %s", message);
		// A null or empty reply is only logged; onInitFailure is not called for it.
		if (message != null && message.length() != 0) {
			if (message.equalsIgnoreCase("true")) {
			} else {
				webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getInitCallbackHandler().onInitFailure();
			}
		} else {
			Logs.e(TAG, "GarmezaEngine: initJS: InitJSCallback: onResponse: invalid response: " + message);
		}
	}

}
