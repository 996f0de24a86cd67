/*
 * Tears down the webview manager after more than 15 seconds with no recorded event, checking once
 * a second on its own thread. Main-thread callers move the idle clock forward with resetTimeout,
 * pause checking with suspendMonitor and restart it with resumeMonitor. On timeout the loop ends
 * itself and passes destruction to the main thread through an AsyncTask.
 */
package com.garmeza.webview;

import android.os.AsyncTask;

import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;

public class WebviewMonitor implements Runnable {
	
	// globals
	private final String TAG = WebviewMonitor.class.getName();
	/**
	 * Each monitor has its own state, written from the main thread and read by its own thread.
	 */
	private volatile long lastEventTimeMs = 0;
	private WebviewManager wvm = null;
	private volatile boolean suspended = false;
	private volatile boolean finished = false;
	
	public WebviewMonitor() {
		lastEventTimeMs = System.currentTimeMillis();
		suspended = false;
		finished = false;
		DebugLog("WebviewMonitor:");
	}
	
	
	public void setWebviewManager(WebviewManager inputWvm) {
		wvm = inputWvm;
	}
	
	
	public void resetTimeout() {
		lastEventTimeMs = System.currentTimeMillis();
	}
	
	
	public void suspendMonitor() {
		DebugLog("WebviewMonitor: suspendMonitor");
		suspended = true;
	}
	
	
	public void resumeMonitor() {
		DebugLog("WebviewMonitor: resumeMonitor");
		// Restarting the clock means time spent suspended never counts toward the timeout.
		lastEventTimeMs = System.currentTimeMillis();
		suspended = false;
	}
	
	
	public void finishMonitor() {
		DebugLog("WebviewMonitor: finishMonitor");
		lastEventTimeMs = System.currentTimeMillis();
		finished = true;
	}
	
	
	public void run() {
		
		while ((!Thread.interrupted()) && (!finished))
		{
			try {
				if (!suspended) {
					long currentTimeMs = System.currentTimeMillis();
					long timeDiffMs = currentTimeMs-lastEventTimeMs;
					// Integer division truncates: 15,999 ms gives 15 and does not fire, while
					// 16,000 ms gives 16 and does, so teardown lands about 16 to 17 seconds after
					// the last event.
					long timeDiffSec = timeDiffMs/1000;
					long timeDiffMinutes = timeDiffSec/60;
					long timeDiffHours = timeDiffMinutes/60;
					if (timeDiffSec > 15) {
						DebugLog("WebviewMonitor: timeout after %d seconds", timeDiffSec);
						// Set before teardown so the loop exits after this pass and destroy is
						// requested once.
						finished = true;
						if (wvm != null) {
							destroyWebViewManager();
						}
					}
				}
				// a second
				Thread.sleep(1000);
			} catch (Exception e) {
				// Any exception is logged and polling continues.
				Logs.e(TAG, "WebviewMonitor: run exception "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	
	private void destroyWebViewManager() 
	{
		// The empty background step exists so onPostExecute, which AsyncTask runs on the main
		// thread, can call destroy there.
		class DestroyWebviewManagerTask extends AsyncTask <String, Void, String>{
			protected String doInBackground(String... params) {
				return null;
			}
			protected void onPostExecute(String result) {
				DebugLog("WebviewMonitor: destroyWebViewManager(inner): "+Utilities.getThreadSignature());
				wvm.destroy();
			}
		}
		// Need to do this on main thread
		new DestroyWebviewManagerTask().execute("");
	}
	
	
	// logging
	private void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
	
}
