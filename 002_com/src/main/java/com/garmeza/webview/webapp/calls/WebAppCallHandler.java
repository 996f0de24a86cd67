/*
 * Sends JavaScript calls into the web view and routes each reply back to a response object.
 * callJSFunction picks a path by Android version: before KitKat the call is loaded as a
 * javascript: URL, and the page returns its value through onData, which hands it to the oldest
 * queued callback. From KitKat on, evaluateJavascript delivers the value straight to a
 * ValueCallback that decodes it and calls the response object. Calls off the main thread are moved
 * onto it with AsyncTask, depending on GarmezaGlobals flags. The callback queue is shared by
 * callJsFunction_preKitkat, deliverData and clearCallbacks.
 */
package com.garmeza.webview.webapp.calls;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.garmeza.callbacks.model.IGarmezaWebappResponse;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

public class WebAppCallHandler {

	private static final String TAG = "WebAppCallHandler";


	/**
	 * Taken once from the WebApp in the constructor, but getWebview() is checked for null on every
	 * use because the web view it returns may not exist yet or anymore.
	 */
	private WebviewManager wvm;
	private WebApp webapp;

	// List of registered callbacks (for callJSFunction)
	private List<GenericWebappResponse>callbackList;



	public WebAppCallHandler(WebApp webApp) {
		this.webapp = webApp;
		wvm = webapp.getWebViewManager();
		callbackList = new ArrayList<GenericWebappResponse>();
	}

	/**
	 * Counts only pending pre-KitKat calls; the KitKat path never adds to callbackList, so there
	 * this stays 0.
	 */
	public int getCallbackListSize() {
		return callbackList.size();
	}



	// callJSFunction(functionname,args,callbackobj)
	@JavascriptInterface
	public String callJSFunction(String functionName, String args, GenericWebappResponse garmezaCallback) {
		// Never reassigned in either branch, so callers always get ""; the real value reaches the
		// callback later and asynchronously.
		String result = "";
		DebugJSLog("callJSFunction: %s (%s)", functionName, args);
		// Null callback (in case they dont want/need one)
		if (garmezaCallback == null) {
			// A GenericWebappResponse only logs the reply, but it still takes its place in the
			// queue, so later replies stay matched to the right callers.
			garmezaCallback = new GenericWebappResponse();
		}
		garmezaCallback.setInputCmd(functionName);
		// Determine callback method by Android version runtime
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Code for older then Kitkat
			callJsFunction_preKitkat(functionName, args, garmezaCallback);
		} else {
			// Code for Kitkat and newer
			result = callJSFunction_Kitkat(functionName, args, garmezaCallback);
		}
		return result;
	}



	// callJsFunction_preKitkat(functionname,args,callbackobj)
	private void callJsFunction_preKitkat(String functionName, String args, GenericWebappResponse garmezaCallback) {
		// Pre-Kitkat: the result comes back through the android.onData() JavaScript interface
		final String webAppFunction = "javascript:android.onData(" + functionName + "(" + args + "))";
		// Add to callback list...
		callbackList.add(garmezaCallback);
		// When this flag is false, loadUrl runs on whatever thread made the call.
		if (GarmezaGlobals.WEBVIEW_CALL_JS_FUNCTION_ON_MAIN_THREAD) {
			if (Looper.getMainLooper().equals(Looper.myLooper())) {
				if (wvm.getWebview() != null) {
					wvm.getWebview().loadUrl(webAppFunction);
				} else {
					Logs.e(TAG, "WebAppCallHandler: callJsFunction_preKitkat webview is invalid!");
				}
			} else {
				// doInBackground does nothing; the task exists only because onPostExecute runs on
				// the main thread, which is where loadUrl is made here.
				class RunOnUIThreadTask extends AsyncTask<String, Void, String> {
					@Override
					protected String doInBackground(String... params) {
						return null;
					}
					@Override
					protected void onPostExecute(String result) {
						DebugJSLog("WebAppCallHandler: callJsFunction_preKitkat called from thread: %s", Utilities.getThreadSignature());
						if (wvm.getWebview() != null) {
							wvm.getWebview().loadUrl(webAppFunction);
						} else {
							Logs.e(TAG, "WebAppCallHandler: callJsFunction_preKitkat webview is invalid!");
						}
					}
				}
				// Start
				RunOnUIThreadTask runOnUIThreadTask = new RunOnUIThreadTask();
				// The "" argument is ignored by doInBackground.
				runOnUIThreadTask.execute("");
			}
		} else {
			// Dont force the call onto the main thread
			if (wvm.getWebview() != null) {
				wvm.getWebview().loadUrl(webAppFunction);
			} else {
				Logs.e(TAG, "WebAppCallHandler: callJsFunction_preKitkat webview is invalid!");
			}
		}
	}



	//
	// JavaScript - Android Interface
	//
	@JavascriptInterface
	public void onData(final String message) {
		DebugJSLog("WebAppCallHandler: JavascriptInterface: onData: %s", message);
		String normalizedMessage = message;
		if (normalizedMessage == null) {
			Logs.e(TAG, "WebAppCallHandler: JavascriptInterface: onData: NULL Message");
			normalizedMessage = "";
		}
		// "null" is matched in any case but "undefined" only exactly, so "NULL" becomes "" while
		// "Undefined" is passed on unchanged.
		if (normalizedMessage.equalsIgnoreCase("") || normalizedMessage.equalsIgnoreCase("null") || normalizedMessage.compareTo("undefined")==0) {
			normalizedMessage = "";
		}

		// Force callback onto UI thread if flag set
		if (GarmezaGlobals.WEBVIEW_CALLBACKS_ON_MAIN_THREAD) {
			// Already on the main thread, so the reply is delivered directly with no task.
			if (Looper.getMainLooper().equals(Looper.myLooper())) {
				deliverData(normalizedMessage);
			} else {
				DebugJSLog("WebAppCallHandler: onData called from non ui thread: %s", Utilities.getThreadSignature());
				class RunOnUIThreadTask extends AsyncTask<String, Void, String> {
					String messageInThread = null;

					/**
					 * The message is passed in through the constructor because onPostExecute does
					 * not receive it.
					 */
					public RunOnUIThreadTask(String messageInput) {
						this.messageInThread = messageInput;
					}
					@Override
					protected String doInBackground(String... params) {
						return null;
					}
					@Override
					protected void onPostExecute(String result) {
						deliverData(this.messageInThread);
					}
				}
				// Start
				RunOnUIThreadTask runOnUIThreadTask = new RunOnUIThreadTask(normalizedMessage);
				runOnUIThreadTask.execute("");
			}
		} else {
			// Run in regular thread
			deliverData(normalizedMessage);
		}
	}


	/**
	 * Replies are matched to calls purely by order: the first reply goes to the first queued
	 * callback. For example, after calls A then B, the first onData goes to A's callback and the
	 * second to B's.
	 */
	private void deliverData(String message) {
		try {
			DebugJSLog("WebAppCallHandler: JavascriptInterface: callbacks: %d", callbackList.size());
			for (int i=0; i<callbackList.size(); i++) {
				GenericWebappResponse callback = callbackList.get(i);
				if (callback != null) {
					DebugJSLog("WebAppCallHandler: JavascriptInterface: callback[%d]: %s -> %s", i, callback.getInputCmd(), callback.getClass().getName());
				} else {
					DebugJSLog("WebAppCallHandler: JavascriptInterface: callback[%d]: is null!", i);
				}
			}
			if (callbackList.size() > 0) {
				// Callbacks are answered in the order they were registered,
				// so the first object in the callback list gets this message.
				IGarmezaWebappResponse callback = callbackList.get(0);
				if (callback != null) {
					callback.onResponse(message);
				}
				// The head entry is removed even when it is null, so each message uses up exactly
				// one queue slot.
				callbackList.remove(0);
			} else {
				DebugJSLog("WebAppCallHandler: JavascriptInterface: no callback exists for message");
			}
		} catch (Exception e) {
			// Errors from a callback are logged and not thrown, so they never get back to the
			// JavaScript side.
			Logs.e(TAG, "WebAppCallHandler: JavascriptInterface: excecption " + e.getMessage());
			e.printStackTrace();
		}
	}




	//
	// Kitkat: evaluateJavascript() with a ValueCallback that decodes the
	// returned value and passes it to the given response handler.
	//
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private String callJSFunction_Kitkat(String functionName,String args, IGarmezaWebappResponse garmezaCallback) {
		String result = "";
		DebugJSLog("callJSFunction_Kitkat: %s (%s)", functionName, args);

		// Holds its own command name only for logging; garmezaCallback is taken from the enclosing
		// method's parameter.
		class Callback implements ValueCallback<String> {
			String jscommand = "unknown";
			public void setInputCmd(String inputCmd) {
				this.jscommand = inputCmd;
			}
			public void onReceiveValue (String message) {
				DebugJSLog1("WebviewManager: callJSFunction_Kitkat: ValueCallback: onReceiveValue: %s", message);
				if (garmezaCallback != null) {
					// message is the result as JSON. A string is decoded with all its escapes;
					// objects, arrays, numbers, booleans and null are passed on as their JSON text.
					String decoded = message;
					try {
						// evaluateJavascript gives the result as JSON text. For example,
						// "\"a\\nb\"" is decoded to a, a newline and b, while 42 or null stays as
						// the text "42" or "null".
						Object value = new JSONTokener(message).nextValue();
						if (value instanceof String) {
							decoded = (String) value;
						}
					} catch (JSONException e) {
						// Not JSON: passed on as it came.
					}

					// LOGGING
					DebugJSLog("WebviewManager: callJSFunction_Kitkat: ValueCallback: onReceiveValue: %s -> decoded: %s ...",jscommand, decoded.substring(0,Math.min(decoded.length(),20)));
					DebugJSLog1("WebviewManager: callJSFunction_Kitkat: ValueCallback: onReceiveValue: %s -> decoded: %s",jscommand, decoded);

					// Finally, now that we decoded it, pass it to handler.
					garmezaCallback.onResponse(decoded);
				}
			}
		}
		// Unlike the pre-KitKat path, this one always runs evaluateJavascript on the main thread,
		// whatever WEBVIEW_CALL_JS_FUNCTION_ON_MAIN_THREAD says.
		Callback callback = new Callback();

		// Force onto UI thread
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			DebugJSLog("WebviewManager: callJSFunction_Kitkat called from UI thread: %s", Utilities.getThreadSignature());

			callback.setInputCmd(functionName);
			if (wvm.getWebview() != null) {
				// args is inserted as raw JavaScript source, so args "'x',1" produces the call
				// fn('x',1).
				wvm.getWebview().evaluateJavascript(functionName + "(" + args + ")", callback);
			} else {
				Logs.e(TAG, "WebAppCallHandler: callJSFunction_Kitkat webview is invalid!");
			}


		} else {

			class RunOnUIThreadTask extends AsyncTask<String, Void, String> {
				@Override
				protected String doInBackground(String... params) {
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					DebugJSLog("WebviewManager: callJSFunction_Kitkat called from thread: %s", Utilities.getThreadSignature());

					if (wvm.getWebview() != null) {
						// The task uses functionName, args and callback from the enclosing method,
						// so no parameters are passed to execute.
						wvm.getWebview().evaluateJavascript(functionName + "(" + args + ")", callback);
					} else {
						Logs.e(TAG, "WebAppCallHandler: callJSFunction_Kitkat webview is invalid!");
					}
				}
			}
			// Start
			RunOnUIThreadTask runOnUIThreadTask = new RunOnUIThreadTask();
			runOnUIThreadTask.execute("");

		} // if (UI Thread)
		return result;
	}



    /**
     * Formats and logs only when debugJavascriptLevel is at least 1; DebugJSLog1 below needs at
     * least 2.
     */
    private static void DebugJSLog(String msg, Object... args) {
        if (GarmezaGlobals.debugJavascriptLevel > 0) {
            Logs.v(TAG, String.format(msg,args));
        }
    }

	private void DebugJSLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugJavascriptLevel > 1) {
			Logs.v(TAG, String.format(msg,args));
		}
	}

	/**
	 * Drops every pending pre-KitKat callback; any replies still on their way are then logged as
	 * having no callback.
	 */
	public void clearCallbacks() {
		callbackList.clear();
	}
};
