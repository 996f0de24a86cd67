/*
 * Holds one queued JavaScript call: function name, JSON argument object and response callback.
 */
package com.garmeza.webview.webapp;

import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONObject;

public class JSCommand {
	
	String functionName;
	JSONObject json;
	GenericWebappResponse callback;

	
	public JSCommand(String functionName, JSONObject json, GenericWebappResponse callback) {
		this.functionName = functionName;
		this.json = json;
		this.callback = callback;
	}
	
	
}
