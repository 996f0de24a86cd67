/*
 * Feeds queued JavaScript commands to the webapp on its own thread, at most one per second. Each
 * pass first checks the webapp's outstanding callbacks: while the webapp is ENABLED and callbacks
 * are pending, it waits up to five passes and then clears them. It then takes the head of the
 * shared command list, hands the call to the main thread through an AsyncTask, and removes it.
 * Before KitKat a command goes out only when no callbacks are pending.
 */
package com.garmeza.webview.webapp;

import android.os.AsyncTask;
import android.os.Build;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.garmeza.webview.WebviewManager;

import java.util.ArrayList;

public class GarmezaJSCommandQueue implements Runnable {
	
	// Queue that takes the Javscript commands and serves it to the Webapp.
	private static ArrayList<JSCommand> webappComQueue = null;
	private WebviewManager wvm = null;
	/**
	 * Also static: finishQueue on any instance stops every running loop, and each new instance
	 * clears it for all.
	 */
	private static boolean finished = false;
	private static String TAG = GarmezaJSCommandQueue.class.getName();

	public GarmezaJSCommandQueue(WebviewManager inputWVM, ArrayList<JSCommand> inputCommandQueue) {
		finished = false;
		wvm = inputWVM;
		webappComQueue = inputCommandQueue;
	}

	public void finishQueue() {
		finished = true;
	}

	public void run() {
		int queueFullChecks = 0;
		int queueDrainCheckLimit = 5;
		DebugLog("GarmezaEngine: GarmezaJSCommandQueue: starting ");
		while ((!Thread.interrupted()) && (!finished))
		{
			try {
				int callbackQueueSize = wvm.getWebapp().getWebappHandler().getCallbackListSize();
				if ( (callbackQueueSize > 0) && (wvm.getWebapp().getWebappState() == WebApp.GARMEZA_WEBAPP_STATE.ENABLED)) {
					// Pending-callback passes count from 0 to 5; on the sixth such pass the
					// callbacks are cleared and counting restarts.
					if (queueFullChecks < queueDrainCheckLimit) {
						DebugLog("GarmezaJSCommandQueue: waiting for callbackQueue to drain: %d", callbackQueueSize);
						queueFullChecks ++;
					} else {
						queueFullChecks = 0;
						DebugLog("GarmezaJSCommandQueue: clearing callbackQueue");
						wvm.getWebapp().getWebappHandler().clearCallbacks();
					}
				}
				if ( ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && (webappComQueue.size() > 0) && (callbackQueueSize == 0)) ||
					 ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (webappComQueue.size() > 0)) ) {
					// Final so the deferred task still holds the command after it leaves the list.
					final JSCommand jsCommand = webappComQueue.get(0);
					DebugLog1("GarmezaEngine: webappComThread(outer): "+jsCommand.functionName+" "+Utilities.getThreadSignature());
					class PostJSFunctionTask extends AsyncTask <String, Void, String>{
						protected String doInBackground(String... params) {
							return null;
						}
						protected void onPostExecute(String result) {
							DebugLog1("GarmezaEngine: webappComThread(inner): "+jsCommand.functionName+" "+Utilities.getThreadSignature());
							wvm.getWebapp().callJSFunction(jsCommand.functionName, jsCommand.json.toString(), jsCommand.callback);
						}
					}
					// Need to post JS functions in asynch manner
					new PostJSFunctionTask().execute("");
					// Removed once scheduled, not once run, so the next pass moves to the
					// following command.
					webappComQueue.remove(0);
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				DebugLog("GarmezaEngine: webappComThread: thread interrupted! "+Utilities.getThreadSignature());
				Logs.e(TAG, "GarmezaJSCommandQueue: run exception " + e.getMessage());
				e.printStackTrace();
			}
		}
		DebugLog("GarmezaEngine: GarmezaJSCommandQueue: finished ");
	}
	
	
	// logging
	private void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
	private void DebugLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 1) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
}
