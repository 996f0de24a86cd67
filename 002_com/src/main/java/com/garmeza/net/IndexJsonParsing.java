/*
 * Fetches an index JSON on a background task and picks the web app URL stored under the key "3.2".
 * It falls back to a fixed default URL when the download fails, the body is not JSON, or the key
 * is missing. The chosen URL gets "/index.html" appended when lacking it, is saved in preferences,
 * and is passed to GarmezaManager to start. A static flag, set in onPreExecute and cleared in
 * onPostExecute, stops a second fetch from starting while one is in flight.
 */
package com.garmeza.net;

import android.app.Application;
import android.os.AsyncTask;

import com.garmeza.GarmezaManager;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.PreferencesHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexJsonParsing {
	protected static final String TAG = "IndexJsonParsing";
	/**
	 * Static, so it is shared by every instance; the constructor resets it to false.
	 */
	private static boolean isFetchRunning = false;
	private static Application appContext = null;
	
	public IndexJsonParsing(Application inputAppContext)
	{
		appContext = inputAppContext;
		isFetchRunning = false;
	}

	public void start() {
		
		if (!GarmezaManager.isInternetAvailable()) {
			Logs.e(TAG,"Internet not available .Garmeza is not going to start!! Abort");
			return;
		}
		
		DebugLog("Garmeza initiating Index json parsing");
		fetch("http://webapp.vendor.example/index.json");
		
	}

	private void fetch(String url) {
		
		if (!GarmezaManager.isInternetAvailable() || isFetchRunning){
			Logs.e(TAG,"Index.Json parsing aborted for network unavialability reasons");
			return;
		}
	
		startFetchTask(url);
	}

	private void startFetchTask(String url) {
		new FetchTask().execute(url);
	}

	private class FetchTask extends AsyncTask<String, Void, String> {
		@Override
		public void onPreExecute() {
			isFetchRunning = true;
		}
		@Override
		public void onPostExecute(String json) {
			isFetchRunning = false;
			// "fail" is the value doInBackground returns for any error; the null passed below
			// selects the default URL.
			if (!json.equals("fail")) {
				jsonLookup(json);
			}
			else{
				//json download failed, use default json
				jsonLookup(null);
			}
		}
		@Override
		protected String doInBackground(String... url) {

			try {
				String response = NetworkIO.get(url[0]);
				DebugLog("index json return status %s", response);
				// NetworkIO.get reports failures as strings containing "error", so this test
				// catches them, and it also rejects any body that happens to contain that word.
				if (response.contains("error"))
					return "fail";
				else
					return response;
			} catch (Exception e) {
				return "fail";
			}
		}
	}

	private void jsonLookup(String json) {
		try {

			String webappURL = null;
			if( json == null )
			{
				webappURL = "http://webapp.vendor.example/prod-default";
				DebugLog("IndexJsonParsing: jsonLookup: json is null! using default webappURL:%s",webappURL);
			}
			else
			{
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.has("3.2"))
				{
					webappURL = jsonObj.getString("3.2");
					DebugLog("IndexJsonParsing: jsonLookup: %s => webappURL:%s","3.2", webappURL);
				}
				else
				{
					DebugLog("IndexJsonParsing: jsonLookup: %s => not found!","3.2");
				}
				
				if( webappURL == null )
				{
					webappURL = "http://webapp.vendor.example/prod-default";
					DebugLog("IndexJsonParsing: jsonLookup: %s failed, using default webappURL:%s","3.2", webappURL);
				}
			}

			// harden the URL with index.html where needed
			if (webappURL.indexOf("/index.html") == -1) {

				// Example: a value ending in "/app" becomes ".../app/index.html", while a value
				// already containing "/index.html" anywhere is left unchanged.
				webappURL = webappURL.concat("/index.html");
			}
			
			DebugLog("IndexJsonParsing: current webapp url %s", webappURL);
			PreferencesHandler.saveString("GarmezaIndexJsonURL", webappURL, appContext);
			GarmezaManager.getInstance().start(webappURL);
			
		} catch (JSONException e) {
			// A body that is not JSON, such as an error page, falls back to the default URL.
			e.printStackTrace();
			// Retrying with null always takes the default branch, which parses no JSON, so this
			// recursion ends after one more call.
			jsonLookup(null);
		}
	}

	private void DebugLog(String msg, Object...args)
	{
		if (GarmezaGlobals.debugLevel > 0)
			Logs.v(TAG, String.format(msg, args));
	}
		
}
