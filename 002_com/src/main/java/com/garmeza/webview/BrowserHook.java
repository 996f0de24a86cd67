package com.garmeza.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.model.IGarmezaNativeWebapp;
import com.garmeza.utils.Logs;
import com.garmeza.webview.webapp.WebApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * The web app's WebViewClient. It reports each page load to the web app, and turns the page's
 * messages, {"functionName": name, "parameters": [...]}, into calls of the web app's native
 * functions on the main thread. A message arrives either as a navigation to
 * WebApp.GARMEZA_JS_BRIDGE_PREFIX followed by the URL-encoded message, or through decodeJSON from
 * the AndroidInterface JavaScript object.
 */
public class BrowserHook extends WebViewClient {
	private static final String TAG = "BrowserHook";
	private IGarmezaNativeWebapp responseHandler;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public BrowserHook(IGarmezaNativeWebapp responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith(WebApp.GARMEZA_JS_BRIDGE_PREFIX)) {
			return false;
		}
		try {
			decodeJSON(URLDecoder.decode(url.substring(WebApp.GARMEZA_JS_BRIDGE_PREFIX.length()), "UTF-8"));
		} catch (Exception e) {
			Logs.e(TAG, "BrowserHook: bad bridge url: " + e.getMessage());
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (url.startsWith(WebApp.GARMEZA_JS_BRIDGE_PREFIX)) {
			return;
		}
		try {
			responseHandler.webViewFinishedLoading(url);
		} catch (Exception e) {
			Logs.e(TAG, "BrowserHook: webViewFinishedLoading: " + e.getMessage());
		}
	}

	void decodeJSON(String jsonStr) {
		try {
			JSONObject message = new JSONObject(jsonStr);
			final String functionName = message.getString("functionName");
			JSONArray args = message.optJSONArray("parameters");
			final JSONArray parameters = args != null ? args : new JSONArray();
			mainHandler.post(new Runnable() {
				public void run() {
					try {
						// Each message keeps the webview monitor from destroying a busy webview.
						GarmezaManager lm = GarmezaManager.getInstance();
						if (lm != null && lm.getWebviewManager() != null) {
							lm.getWebviewManager().receivedJSResponse();
						}
						responseHandler.callAndroidFunction(functionName, parameters);
					} catch (Exception e) {
						Logs.e(TAG, "BrowserHook: " + functionName + ": " + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			Logs.e(TAG, "BrowserHook: bad message " + jsonStr + ": " + e.getMessage());
		}
	}
}
