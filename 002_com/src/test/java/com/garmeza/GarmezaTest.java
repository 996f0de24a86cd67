/*
 * Robolectric tests drive the SDK's public entry points and check what reaches Android and the
 * page. setUp starts VendorServer and resets WebAppPage, whose static state records the page's
 * calls, device data, settings and confirmed achievements and lets a test change what is served.
 * WebAppPage is also the shadow of the SDK's web view. Most tests call start() first, then act and
 * poll with waitFor, which runs Robolectric's main looper while background work proceeds. Dialog
 * checks rely on ShadowDialog's latest dialog, so each helper records the dialog before acting and
 * waits for a new one that shows. tearDown destroys the engine and waits so its threads end before
 * the next test.
 */
package com.garmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeza.callbacks.model.IAchievementReached;
import com.garmeza.callbacks.model.IGetSessionTokens;
import com.garmeza.callbacks.model.IInitializationCallback;
import com.garmeza.webview.GarmezaWebView;
import com.garmeza.webview.WebviewActivity;
import com.garmeza.window.GarmezaWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vendor.webapp.VendorServer;
import vendor.webapp.WebAppPage;

@RunWith(RobolectricTestRunner.class)
public class GarmezaTest {
	/**
	 * The Robolectric application, fetched again for every test.
	 */
	private Application app;

	/**
	 * Flags are volatile so a write from any thread is seen by the waitFor loop.
	 */
	public static class InitCallback implements IInitializationCallback {
		public volatile boolean success;
		volatile boolean failure;
		public void onInitSuccess() { success = true; }
		public void onInitFailure() { failure = true; }
	}

	/**
	 * Counts each event so tests can assert an exact number of calls.
	 */
	static class BarCallback implements IAchievementReached {
		volatile int success, failed, expanded, closed;
		public void onGarmezaSuccess() { success++; }
		public void onGarmezaFailed() { failed++; }
		public void onGarmezaBarExpanded() { expanded++; }
		public void onGarmezaBarClosed() { closed++; }
	}

	/**
	 * tokens stays null until success, which is what waitFor polls for.
	 */
	static class TokensCallback implements IGetSessionTokens {
		volatile String tokens;
		volatile boolean failed;
		public void onGarmezaGetSessionTokensSucess(String sessionTokens) { tokens = sessionTokens; }
		public void onGarmezaGetSessionTokensFailed() { failed = true; }
	}

	@Before
	public void setUp() throws Exception {
		// Server started and page state reset before each test, so recorded calls and changed
		// settings do not leak between tests.
		VendorServer.start();
		WebAppPage.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Init, as the app does it, until the page has enabled the SDK. */
	private Activity start() throws InterruptedException {
		InitCallback callback = new InitCallback();
		// The key reaches the page as device appKey, which the init test asserts.
		Garmeza.init(app, "key-1", callback);
		waitFor(() -> callback.success);
		// The activity is built only after init succeeded; setup() takes it through create, start
		// and resume.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The notification window of an achievement, once it shows. */
	private Dialog notification(Activity activity, BarCallback callback) throws InterruptedException {
		// The earlier dialog is recorded so the wait below ignores it and only a newly shown one
		// counts.
		Dialog before = ShadowDialog.getLatestDialog();
		Garmeza.AchievementReached(activity, "first-win", Garmeza.TOP_LEFT_POSITION, callback);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** A notification window of the given page and style, as the SDK shows it. */
	private Dialog window(Activity activity, String html, String css) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		// Bypasses the achievement call and hands the page and style straight to the window
		// manager; it must be bound to the activity before showInAppNotification.
		GarmezaWindowManager windows = GarmezaManager.getInstance().getGarmeza().getLwm();
		windows.setActivityContext(activity);
		windows.showInAppNotification(html, css);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Android starts the activity that the SDK asked for. */
	private WebviewActivity launchWebview() throws InterruptedException {
		// Robolectric records started intents instead of starting activities, so the test waits
		// for one, takes it and builds WebviewActivity from it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
	}

	/**
	 * Holds the list's monitor while iterating; true once any recorded call starts with the
	 * prefix, so "getCSSElements(" matches a call with any arguments.
	 */
	private static boolean called(String prefix) {
		synchronized (WebAppPage.calls) {
			for (String call : WebAppPage.calls) {
				if (call.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
	}

	/** All the text that a view tree shows. */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@After
	public void tearDown() throws InterruptedException {
		// Runs after every test, so each init starts with no engine left from the previous one.
		Garmeza.onDestroy();
		// The queue and monitor threads see that they are finished within their one second sleep.
		Thread.sleep(1500);
	}

	/**
	 * Polls for up to 20 seconds; a timeout fails with an AssertionError, which also ends the
	 * loop.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each round runs main-looper tasks due within 50 ms of Robolectric's clock, so
			// delayed tasks such as a window closing itself run, then sleeps 50 ms of real time
			// for background threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	@Test
	public void initLoadsThePageThatIndexJsonNames() throws Exception {
		InitCallback callback = new InitCallback();
		Garmeza.init(app, "key-1", callback);
		waitFor(() -> callback.success);
		assertEquals("http://webapp.vendor.example/app/index.html", shadowOf(GarmezaManager.getInstance().getGarmeza().getWebviewManager().getWebview()).getLastLoadedUrl());
		assertEquals("key-1", WebAppPage.device.getString("appKey"));
		assertFalse(WebAppPage.contentsDebugging);
	}

	@Test
	public void anIndexThatIsNotJsonLoadsTheDefaultPage() throws Exception {
		// replaced maps a path to the bytes served instead; a non-JSON index makes init load the
		// default page, and clearing in finally restores the real index for later tests.
		VendorServer.replaced.put("/index.json", "<html>Bad gateway</html>".getBytes());
		try {
			InitCallback callback = new InitCallback();
			Garmeza.init(app, "key-1", callback);
			waitFor(() -> callback.success);
			assertEquals("http://webapp.vendor.example/prod-default/index.html", shadowOf(GarmezaManager.getInstance().getGarmeza().getWebviewManager().getWebview()).getLastLoadedUrl());
		} finally {
			VendorServer.replaced.clear();
		}
	}

	@Test
	public void theWebViewOpensWhenAskedBeforeTheEngineHasStarted() throws Exception {
		// showWebViewFromWebapp is called straight after init, before success, and must still
		// start WebviewActivity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InitCallback callback = new InitCallback();
		Garmeza.init(app, "key-1", callback);
		GarmezaManager.showWebViewFromWebapp(activity);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(WebviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Waits for init to finish so the engine is fully started before tearDown destroys it.
		waitFor(() -> callback.success);
	}

	@Test
	public void achievementShowsTheNotificationWhichAnimatesAndClosesItself() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		Dialog window = notification(activity, callback);
		// The success callback has already run once by the time the dialog shows.
		assertEquals(1, callback.success);
		// The text is waited for because it appears in the window some time after the dialog
		// shows.
		waitFor(() -> text(window.getWindow().getDecorView()).contains("Achievement first-win"));
		waitFor(() -> !window.isShowing());
		assertTrue(WebAppPage.calls.contains("achievementReached({\"id\":\"first-win\"})"));

		// At the centre right, with the page's text decoded as it was escaped.
		Dialog before = ShadowDialog.getLatestDialog();
		// The Java literal is back, one backslash, slash; the shown text must contain one
		// backslash, so the escaping used for the page has been undone.
		Garmeza.AchievementReached(activity, "back\\slash", Garmeza.CENTER_RIGHT_POSITION, callback);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog right = ShadowDialog.getLatestDialog();
		// CENTER_RIGHT_POSITION must give the window a vertically centred, right-aligned gravity.
		assertEquals(Gravity.CENTER_VERTICAL | Gravity.RIGHT, right.getWindow().getAttributes().gravity);
		waitFor(() -> text(right.getWindow().getDecorView()).contains("Achievement back\\slash\n"));
	}

	@Test
	public void childAnimationsWithoutKeyframesOrWithAScaleEndWithTheWindow() throws Exception {
		// Only the window closing by itself is asserted: neither #idle's infinite stepped
		// animation with a background image nor #grow's scale keyframes may keep it open.
		Dialog window = window(start(), "<html><body><div id=\"grow\"></div><div id=\"idle\"></div></body></html>",
				"<style>body { width: 200px; height: 100px; top: 0px; left: 0px; animation: fade 1s 1; }\n"
						+ "#idle { width: 50px; height: 50px; background-image: url(images/sprite.png); animation: fade 1s steps(2) infinite; }\n"
						+ "#grow { width: 50px; height: 50px; animation: grow 1s 1; }\n"
						+ "@keyframes fade { from { opacity: 1; } to { opacity: 0.5; } }\n"
						+ "@keyframes grow { from { transform: scale(2); } to { transform: scale(1); } }</style>");
		waitFor(() -> !window.isShowing());
	}

	@Test
	public void floatsAndBorderedSectionsAreLaidOutApart() throws Exception {
		// Each entry is float side, width and height in pixels; entry i becomes div #fi inside a
		// 300-pixel-wide body.
		String[] floats = {"left 200 50", "left 200 20", "left 100 60", "right 250 10", "left 100 30", "right 250 40", "right 50 60", "left 300 10"};
		StringBuilder html = new StringBuilder("<html><body>");
		StringBuilder css = new StringBuilder("<style>body { width: 300px; height: 200px; top: 0px; left: 0px; }\n");
		for (int i = 0; i < floats.length; i++) {
			String[] box = floats[i].split(" ");
			html.append("<div id=\"f").append(i).append("\"></div>");
			css.append("#f").append(i).append(" { float: ").append(box[0]).append("; width: ").append(box[1])
					.append("px; height: ").append(box[2]).append("px; }\n");
		}
		html.append("<div id=\"box\"></div></body></html>");
		css.append("#box { top: 20px; left: 30px; width: 100px; height: 60px; padding: 3px; border: 2px solid #ffffff; }</style>");
		View decor = window(start(), html.toString(), css.toString()).getWindow().getDecorView();
		// The view tagged 900 is waited for as the sign that layout is built; float i is then
		// found by tag 100 * (i + 1).
		waitFor(() -> decor.findViewWithTag(900) != null);

		// top,left of each float: a row starts below all that is above it, and floats of one row keep apart.
		String[] expected = {"0,0", "50,0", "50,200", "110,50", "120,0", "150,50", "150,0", "210,0"};
		for (int i = 0; i < expected.length; i++) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) decor.findViewWithTag(100 * (i + 1)).getLayoutParams();
			assertEquals("#f" + i, expected[i], params.topMargin + "," + params.leftMargin);
		}
		// The bordered section's inner layout lies within its outer one: top,left,width,height.
		ViewGroup outer = (ViewGroup) decor.findViewWithTag(900);
		ViewGroup.MarginLayoutParams params = null;
		// Takes the last LinearLayout child of the bordered section.
		for (int i = 0; i < outer.getChildCount(); i++) {
			if (outer.getChildAt(i) instanceof LinearLayout) {
				params = (ViewGroup.MarginLayoutParams) outer.getChildAt(i).getLayoutParams();
			}
		}
		// Border 2 plus padding 3 puts the inner layout at 5,5; width 100-2*5 is 90 and height
		// 60-2*5 is 50.
		assertEquals("5,5,90,50", params.topMargin + "," + params.leftMargin + "," + params.width + "," + params.height);
	}

	@Test
	public void anEmptyAchievementIdFails() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		// An empty id must call onGarmezaFailed once and never onGarmezaSuccess.
		Garmeza.AchievementReached(activity, "", Garmeza.DEFAULT_POSITION, callback);
		waitFor(() -> callback.failed == 1);
		assertEquals(0, callback.success);
	}

	@Test
	public void theTwoArgumentFormReportsTheAchievement() throws Exception {
		Activity activity = start();
		// The form without a callback gives nothing to wait on, so the test waits until the page
		// has confirmed the id.
		Garmeza.AchievementReached(activity, "second-win");
		waitFor(() -> WebAppPage.confirmedAchievements.contains("second-win"));
	}

	@Test
	public void theButtonOpensTheWebViewWhenTappedAndHides() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		Dialog notification = notification(activity, callback);
		assertEquals(1, callback.success);
		// The notification must close first so the next new showing dialog is the button window.
		waitFor(() -> !notification.isShowing());
		Garmeza.showGarmezaButton(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() != notification && ShadowDialog.getLatestDialog().isShowing());
		Dialog button = ShadowDialog.getLatestDialog();
		// The button's views appear after the dialog shows, so the test waits for the decor view
		// to have children before clicking.
		waitFor(() -> ((ViewGroup) button.getWindow().getDecorView()).getChildCount() > 0);
		View content = button.getWindow().findViewById(android.R.id.content);
		((ViewGroup) content).getChildAt(0).performClick();
		// getNextStartedActivity takes the recorded intent off the queue; the click must start an
		// activity and count onGarmezaBarExpanded once.
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
		assertEquals(1, callback.expanded);
		Garmeza.hideGarmezaButton(activity);
		// Checked without waiting, so hideGarmezaButton must close the button before it returns.
		assertTrue(!button.isShowing());
	}

	@Test
	public void initFailsWhenThePageDisablesTheSdk() throws Exception {
		// With sdk.enabled false the page disables the SDK and init must report failure, not
		// success.
		WebAppPage.settings.put("sdk.enabled", false);
		InitCallback callback = new InitCallback();
		Garmeza.init(app, "key-1", callback);
		waitFor(() -> callback.failure);
		assertFalse(callback.success);

		// A page with no such setting.
		Garmeza.onDestroy();
		// The same pause as tearDown, so the first engine's threads end before the second init.
		Thread.sleep(1500);
		WebAppPage.settings.remove("sdk.enabled");
		InitCallback none = new InitCallback();
		Garmeza.init(app, "key-1", none);
		waitFor(() -> none.failure);
		// Without the setting, init must also fail; a missing setting does not count as enabled.
		assertFalse(none.success);
	}

	@Test
	public void showWebViewHoldsTheWebviewUntilThePageExits() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		// The achievement must succeed before the webview is opened.
		Garmeza.AchievementReached(activity, "first-win", Garmeza.DEFAULT_POSITION, callback);
		waitFor(() -> callback.success == 1);
		Garmeza.showWebView(activity);
		WebviewActivity webview = launchWebview();
		// The page must receive openPage({}) once the webview activity is up.
		waitFor(() -> called("openPage({})"));
		GarmezaWebView view = (GarmezaWebView) GarmezaManager.getInstance().getWebviewManager().getWebview();
		// The SDK's web view must be attached inside the launched WebviewActivity.
		assertTrue(view.getParent() != null && ((View) view.getParent()).getContext() == webview);
		// The web view's shadow is the WebAppPage, and exit() makes the page ask to close; the
		// activity must finish and the achievement's callback must see onGarmezaBarClosed once.
		WebAppPage page = Shadow.extract(view);
		page.exit();
		waitFor(() -> webview.isFinishing());
		assertEquals(1, callback.closed);
	}

	@Test
	public void sessionTokensCarryTheRegisteredEmail() throws Exception {
		start();
		Garmeza.registerUserEmail("player@example.com");
		TokensCallback callback = new TokensCallback();
		Garmeza.getSessionTokens(callback);
		waitFor(() -> callback.tokens != null);
		// The tokens are a JSON object carrying the registered email and the app key.
		assertEquals("player@example.com", new org.json.JSONObject(callback.tokens).getString("email"));
		assertEquals("key-1", new org.json.JSONObject(callback.tokens).getString("appKey"));

		TokensCallback offMain = new TokensCallback();
		Thread thread = new Thread(() -> Garmeza.getSessionTokens(offMain));
		thread.start();
		// join returns only when the thread has ended, so the failure must be reported on that
		// thread before it ends.
		thread.join();
		assertTrue(offMain.failed);
	}

	@Test
	public void renderingModeAndConfigurationReachTheActivityAndThePage() throws Exception {
		InitCallback initCallback = new InitCallback();
		Garmeza.init(app, "key-1", initCallback);
		// Configurations are set after init but before its success is waited for.
		Garmeza.setConfiguration(Garmeza.GARMEZA_CONFIGURATION.DISABLE_GPS);
		Garmeza.setConfiguration(Garmeza.GARMEZA_CONFIGURATION.DISABLE_IN_GAME_HOOK_WINDOW);
		waitFor(() -> initCallback.success);
		Garmeza.setRenderingMode(Garmeza.RENDER_LANDSCAPE);
		// With GPS disabled the page receives "-1.0,-1.0" as the location.
		assertEquals("-1.0,-1.0", WebAppPage.device.getString("location"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BarCallback callback = new BarCallback();
		Dialog before = ShadowDialog.getLatestDialog();
		Garmeza.AchievementReached(activity, "first-win", Garmeza.DEFAULT_POSITION, callback);
		// The achievement reaches the page, but with the in-game window disabled no new dialog may
		// appear.
		waitFor(() -> called("getCSSElements("));
		assertTrue(ShadowDialog.getLatestDialog() == before);

		Garmeza.showWebView(activity);
		// Landscape rendering mode must make WebviewActivity request landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launchWebview().getRequestedOrientation());
	}

	@Test
	public void aRotationRebuildsTheNotificationFromTheLandscapePair() throws Exception {
		Activity activity = start();
		Dialog portrait = notification(activity, new BarCallback());
		// The portrait notification is 300 pixels wide.
		assertEquals(300, portrait.getWindow().getAttributes().width);
		// Landscape qualifiers and a 90-degree rotation are set before onConfigurationChanged is
		// called.
		RuntimeEnvironment.setQualifiers("+land");
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Garmeza.onConfigurationChanged(activity);
		Dialog landscape = ShadowDialog.getLatestDialog();
		// Checked with no waiting, so onConfigurationChanged must replace the dialog with a new
		// showing one, 480 wide, before it returns.
		assertTrue(landscape != portrait && landscape.isShowing());
		assertEquals(480, landscape.getWindow().getAttributes().width);
	}

	@Test
	public void logLevelFillsTheBufferAndTheCallbackAndOnDestroyStops() throws Exception {
		start();
		List<String> events = new ArrayList<String>();
		GarmezaManager.getInstance().getGarmeza().setLogCallback(event -> events.add(event));
		// At VERBOSE, registerUserEmail must write a line to the log buffer and send the callback
		// a JSON event with level V.
		Garmeza.setLogLevel(com.garmeza.utils.GarmezaGlobals.GARMEZA_LOGGING_LEVEL.VERBOSE);
		Garmeza.registerUserEmail("player@example.com");
		assertTrue(GarmezaManager.getLogBuffer().contains("V/Garmeza Engine: GarmezaEngine: registerUserEmail:player@example.com"));
		assertTrue(events.toString().contains("\"level\":\"V\""));
		// An email containing % must come back unchanged in the tokens.
		Garmeza.registerUserEmail("100%player@example.com");
		TokensCallback tokens = new TokensCallback();
		Garmeza.getSessionTokens(tokens);
		waitFor(() -> tokens.tokens != null);
		assertEquals("100%player@example.com", new org.json.JSONObject(tokens.tokens).getString("email"));
		// Logging and the callback are reset before destroying, so later tests add nothing to this
		// list.
		Garmeza.setLogLevel(com.garmeza.utils.GarmezaGlobals.GARMEZA_LOGGING_LEVEL.NONE);
		GarmezaManager.getInstance().getGarmeza().setLogCallback(null);

		Garmeza.onDestroy();
		// Checked straight after onDestroy, so the engine must stop running before the call
		// returns.
		assertFalse(Garmeza.isRunning());
	}

	@Test
	public void userAchievementsAndSessionMetricsReachThePage() throws Exception {
		Activity activity = start();
		Garmeza.AchievementReached(activity, "second-win");
		waitFor(() -> WebAppPage.confirmedAchievements.contains("second-win"));
		List<String> answers = new ArrayList<String>();
		// The answer is a JSON array of the confirmed achievement ids.
		GarmezaManager.getInstance().getUserAchievements(answers::add);
		waitFor(() -> !answers.isEmpty());
		assertEquals("[\"second-win\"]", answers.get(0));

		GarmezaManager.getInstance().onPause();
		GarmezaManager.getInstance().onResume();
		// onPause and onResume send session end and begin metrics; once the begin metric is
		// recorded the end one must be too.
		waitFor(() -> called("sendUserActivity({\"metric\":\"SessionBeginTimestamp\""));
		assertTrue(called("sendUserActivity({\"metric\":\"SessionEndTimestamp\""));
	}

	@Test
	public void initOfflineStartsWhenTheNetworkReturns() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		InitCallback callback = new InitCallback();
		Garmeza.init(app, "key-1", callback);
		// With no active network, init must not start the engine.
		assertFalse(Garmeza.isRunning());

		// Calls made before there is an engine do nothing, and a tokens request fails.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TokensCallback tokens = new TokensCallback();
		GarmezaManager.AchievementReached(activity, "first-win");
		GarmezaManager.getSessionTokens(tokens);
		GarmezaManager.registerUserEmail("player@example.com");
		GarmezaManager.showGarmezaButton(activity);
		GarmezaManager.hideGarmezaButton(activity);
		GarmezaManager.getInstance().onPause();
		GarmezaManager.getInstance().onResume();
		// Runs all queued main-looper work before checking that the tokens request failed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tokens.failed);

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Restoring the network and broadcasting the change must start init and report success on
		// the original callback.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> callback.success);
		assertTrue(Garmeza.isRunning());
	}
}
