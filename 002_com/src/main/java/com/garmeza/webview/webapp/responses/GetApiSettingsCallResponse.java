package com.garmeza.webview.webapp.responses;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;

public class GetApiSettingsCallResponse extends GenericWebappResponse {
	private final String TAG = "GetApiSettingsCallResponse";

	private WebApp webapp;
	public GetApiSettingsCallResponse(WebApp wa) {
		this.webapp		= wa;
	}


	@Override
	public void onResponse(String message) {
		DebugLog("GarmezaEngine: getApiSettingJS: onResponse: %s", message);
		// An empty or "null" reply disables the SDK and reports init failure, like a false one.
		if (message == null || message.equalsIgnoreCase("null") || message.length() == 0) {
			// Javascript failed to return anything
			Logs.e(TAG, "getApiSettingJS: invalid response: " + message);
			GarmezaGlobals.printSequence(TAG, "sdk Disabled <-----");
			webapp.getGarmeza().setSDKEnabled(false);
			webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getInitCallbackHandler().onInitFailure();
			webapp.initCmdDone();
		} else {
			// Any other non-empty reply besides "true" disables the SDK and reports init failure.
			if (message.equalsIgnoreCase("true")) {
				webapp.getGarmeza().setSDKEnabled(true);
				webapp.getGarmeza().setWebappLoaded(true);
				webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getInitCallbackHandler().onInitSuccess();
				webapp.setWebappState(WebApp.GARMEZA_WEBAPP_STATE.ENABLED);
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "sdk Enabled <-----");
				}
			} else {
				webapp.getGarmeza().setSDKEnabled(false);
				webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getInitCallbackHandler().onInitFailure();
				if (GarmezaGlobals.getSequenceLogging()) {
					GarmezaGlobals.printSequence(TAG, "sdk Disabled <-----");
				}
			}
			// Runs after both true and false replies; the invalid reply above runs it too.
			webapp.initCmdDone();
		}

	}









}
