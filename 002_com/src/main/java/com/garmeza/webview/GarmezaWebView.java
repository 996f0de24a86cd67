package com.garmeza.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web app's WebView. It lives hidden and detached, built with the Application context, and is
 * moved into WebviewActivity when the web app is shown.
 */
public class GarmezaWebView extends WebView {

	public GarmezaWebView(Context context) {
		super(context);
	}
}
