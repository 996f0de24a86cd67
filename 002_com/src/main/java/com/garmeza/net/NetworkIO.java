/*
 * Helpers for plain HTTP calls with the Apache HttpClient API: a GET that returns the body as a
 * string, a POST and a GET against the fixed index endpoint, and a factory for a client with
 * timeouts and a thread-safe connection manager. get reports failures in-band as strings starting
 * with "error_", which callers such as the index parser detect by searching for "error". Network
 * and URI errors are thrown from get and send, while DynamicSend catches and logs them.
 */
package com.garmeza.net;

import com.garmeza.utils.Logs;
import com.garmeza.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkIO {

	private final String TAG = "Garmeza NetworkIO";


	/**
	 * A new DefaultHttpClient is built on each call, so no connections are shared between calls; a
	 * malformed URL throws URISyntaxException before any request is sent.
	 */
	public static String get(String url) throws IllegalStateException,
			IOException, URISyntaxException {

		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();

		request.setURI(new URI(url));
		HttpResponse response = client.execute(request);

		HttpEntity ent = response.getEntity();
		InputStream content = response.getEntity().getContent();

		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			if (content == null) {
				return "error_empty_content";
			}
			// readFully decodes the body as UTF-8; a null result is turned into an error string
			// instead of being returned.
			String json = Utilities.readFully(content, "UTF-8");

			if (json == null) {
				return "error_empty_json";
			}
			return json;

		case HttpStatus.SC_UNAUTHORIZED:
		case HttpStatus.SC_NOT_FOUND:
			// consumeContent drains the unread body so the connection's resources are released
			// before returning.
			ent.consumeContent();
			return "error_404_401_error";
		default:
			ent.consumeContent();
			return "error_someproblem";
		}
	}

	public static boolean send() throws IllegalCharsetNameException,
			UnsupportedCharsetException, ClientProtocolException, IOException {

		final DefaultHttpClient httpclient = new DefaultHttpClient();
		// Forces HTTP/1.1 for this request; the POST carries no body.
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		final HttpPost httpost = new HttpPost("http://webapp.vendor.example/index.json");
		final HttpResponse response = httpclient.execute(httpost);

		final HttpEntity ent = response.getEntity();

		switch (response.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			// EntityUtils.toString reads the whole body; only a null result makes a 200 count as
			// failure, so an empty body still returns true.
			final String s = EntityUtils
					.toString(ent);
			if (s == null)
				return false;
			else
				return true;
		default:
			ent.consumeContent();
			return false;
		}
	}

	public static final DefaultHttpClient createHttpClient() {
		
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		final SocketFactory sf = PlainSocketFactory.getSocketFactory();
		final SSLSocketFactory sslf = SSLSocketFactory.getSocketFactory();

		supportedSchemes.register(new Scheme("http", sf, 80));
		supportedSchemes.register(new Scheme("https", sslf, 443));

		final HttpParams httpParams = createHttpParams();
		// Redirects are turned off, so a 3xx response is returned to the caller rather than
		// followed.
		HttpClientParams.setRedirecting(httpParams, false);

		// ThreadSafeClientConnManager lets one returned client be used from several threads; http
		// maps to port 80 and https to 443.
		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				httpParams, supportedSchemes);

		return new DefaultHttpClient(ccm, httpParams);
	}

	private static final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// Stale-connection checking is off, so pooled connections are not probed before reuse;
		// connects and socket reads each time out after 10 * 1000 = 10,000 ms.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params,
				10 * 1000);
		HttpConnectionParams.setSoTimeout(params,
				10 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return params;
	}

	public static void DynamicSend() {
		try {

			HttpClient httpclient = new DefaultHttpClient();
			String url =  "http://webapp.vendor.example/index.json";
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity ent = response.getEntity();

			InputStream content = ent.getContent();

			switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_OK:

				if (content == null) {
					Logs.e("NetWorkIO", "conttent is null  ");
					return;
				}

				// The body is read and then discarded; the call only logs when the content stream
				// or the decoded body is null.
				String s = Utilities.readFully(content, "UTF-8");

				if (s == null) {
					Logs.e("NetWorkIO", "HTTP index.Json Response is null");
					return;
				}
				break;

			default:
				break;
			}
			ent.consumeContent();
		} catch (Exception e) {
			Logs.e("[GET REQUEST]","Network exception" + e);
		}
	}

}
