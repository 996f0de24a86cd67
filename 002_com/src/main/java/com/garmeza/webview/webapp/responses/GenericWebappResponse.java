package com.garmeza.webview.webapp.responses;

import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

/**
 * Default handler that only logs the reply. It is also the placeholder queued when callJSFunction
 * is given no callback.
 */
public class GenericWebappResponse implements IGarmezaWebappResponse {

	private final String TAG = "GenericWebappResponse";

	// onResponse(message) - Generic response to handle JS data
	public void onResponse(String message) {
		DebugLog("GarmezaEngine: GenericWebappResponse: onResponse: %s", message);
	}


	// Name of the JS command this callback answers
	String jscommand = "unknown";

	// setInputCmd() - Lets caller give a name to this callback
	public void setInputCmd(String inputCmd) {
		// Used only to label the callback in log output.
		this.jscommand = inputCmd;
	}

	// getInputCmd() - Returns the callbacks name
	public String getInputCmd() {
		return this.jscommand;
	}



	protected void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg,args));
		}
	}


}
