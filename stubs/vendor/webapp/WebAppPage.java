// Stand-in for the vendor's web app page, which can't be had and whose JavaScript Robolectric's
// WebView doesn't run: a Robolectric shadow of WebView, registered in robolectric.properties, that
// answers the SDK's evaluateJavascript calls from its input and its state, and sends the page's
// messages to the SDK through its WebViewClient and its AndroidInterface object.
package vendor.webapp;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(WebView.class)
public class WebAppPage extends ShadowWebView {
	private static final String BRIDGE = "https://garmeza-bridge/";

	/** The web app's account state, kept on its server: it outlives each page. */
	public static final Map<String, Object> settings = new HashMap<>();
	public static final List<String> calls = new ArrayList<>();
	public static final Set<String> confirmedAchievements = new LinkedHashSet<>();
	public static JSONObject device;
	public static String email;
	private static String lastAchievement = "";
	/** Whether the app let remote debugging reach its pages. */
	public static boolean contentsDebugging;

	@RealObject
	private WebView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int sent;

	/** A new account: the SDK enabled, nothing recorded. */
	public static void reset() {
		settings.clear();
		settings.put("sdk.enabled", true);
		calls.clear();
		confirmedAchievements.clear();
		device = null;
		email = null;
		lastAchievement = "";
		contentsDebugging = false;
	}

	static {
		reset();
	}

	@Implementation
	public static void setWebContentsDebuggingEnabled(boolean enabled) {
		contentsDebugging = enabled;
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		main.post(() -> {
			WebViewClient client = getWebViewClient();
			if (client != null) {
				client.onPageStarted(view, url, null);
				client.onPageFinished(view, url);
			}
		});
	}

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		super.evaluateJavascript(script, callback);
		String name = script.substring(0, script.indexOf('('));
		String args = script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
		synchronized (calls) {
			calls.add(script);
		}
		Object answer;
		try {
			answer = call(name, args);
		} catch (Exception e) {
			answer = null;
		}
		String value = encode(answer);
		if (callback != null) {
			main.post(() -> callback.onReceiveValue(value));
		}
	}

	/** The user taps the web app's close button. */
	public void exit() {
		send("exit");
	}

	private Object call(String name, String args) throws Exception {
		JSONObject input = args.startsWith("{") ? new JSONObject(args) : new JSONObject();
		switch (name) {
			case "init":
				device = input;
				send("initialized", true);
				return true;
			case "getAPISetting":
				return settings.get(args.replace("'", ""));
			case "achievementReached":
				String id = input.optString("id");
				if (id.isEmpty()) {
					send("achievementFailed");
				} else {
					lastAchievement = id;
					confirmedAchievements.add(id);
					send("achievementConfirmed");
				}
				return null;
			case "getViewHTML":
				return page("notification.html");
			case "getViewCSS":
				return style("notification-" + input.optString("orientation") + ".css", input);
			case "getGarmezaButtonHtml":
				return page("button.html");
			case "getGarmezaButtonCSS":
				return style("button.css", input);
			case "getCSSElements":
				return new JSONObject().put("id", input.optString("id")).put("achievement", lastAchievement);
			case "registerUser":
				email = input.getString("email");
				return null;
			case "getSessionTokens":
				String appKey = device == null ? "" : device.optString("appKey");
				String account = appKey + ":" + (email == null ? "" : email);
				StringBuilder token = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8))) {
					token.append(String.format("%02x", b));
				}
				return new JSONObject().put("appKey", appKey).put("email", email == null ? "" : email)
						.put("sessionToken", token.toString());
			case "getUserAchievements":
				return new JSONArray(confirmedAchievements);
			case "initrewards":
				send("showWebView");
				return null;
			default:
				// sendUserActivity, setLocation and openPage are only recorded
				return null;
		}
	}

	private static String page(String file) throws Exception {
		return text(file).replace("{{achievement}}", lastAchievement);
	}

	/** The CSS of a view inside <style>, with the body placed at the requested location. */
	private static String style(String file, JSONObject input) throws Exception {
		String location = input.optString("location");
		String place = location.contains("bottom") ? "bottom: 10px;" : location.contains("center") ? "" : "top: 10px;";
		place += location.contains("Left") ? " left: 10px;" : location.contains("Right") ? " right: 10px;" : "";
		return "<style>" + text(file).replace("/*location*/", place) + "</style>";
	}

	private static String text(String file) throws Exception {
		return new String(VendorServer.read("site/app/" + file), StandardCharsets.UTF_8);
	}

	/**
	 * A message of the page: every other one through the AndroidInterface object, on a thread of
	 * its own as WebView's JavaBridge calls it, the rest as a navigation to the bridge address.
	 */
	private void send(String function, Object... parameters) {
		String message;
		try {
			message = new JSONObject().put("functionName", function).put("parameters", new JSONArray(parameters)).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Object bridge = getJavascriptInterface("AndroidInterface");
		if (bridge != null && sent++ % 2 == 0) {
			new Thread(() -> {
				try {
					Method method = bridge.getClass().getMethod("JSResponse", String.class);
					method.setAccessible(true);
					method.invoke(bridge, message);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).start();
		} else {
			main.post(() -> {
				String url = BRIDGE + URLEncoder.encode(message, StandardCharsets.UTF_8);
				WebViewClient client = getWebViewClient();
				if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
					loadUrl(url);
				}
			});
		}
	}

	/** A value as WebView hands it to a ValueCallback: JSON, with < and > escaped. */
	private static String encode(Object value) {
		if (value == null || value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
			return String.valueOf(value);
		}
		return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
				.replace("<", "\\u003C").replace(">", "\\u003E") + "\"";
	}
}
