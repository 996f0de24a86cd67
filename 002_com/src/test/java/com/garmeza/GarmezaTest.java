package com.garmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.callbacks.model.IAchievementReached;
import com.garmeza.callbacks.model.IInitializationCallback;
import com.garmeza.webview.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendor.webapp.VendorServer;
import vendor.webapp.WebAppPage;

@RunWith(RobolectricTestRunner.class)
public class GarmezaTest {
	private Application app;

	static class InitCallback implements IInitializationCallback {
		volatile boolean success;
		volatile boolean failure;
		public void onInitSuccess() { success = true; }
		public void onInitFailure() { failure = true; }
	}

	static class BarCallback implements IAchievementReached {
		volatile int success, failed, expanded, closed;
		public void onGarmezaSuccess() { success++; }
		public void onGarmezaFailed() { failed++; }
		public void onGarmezaBarExpanded() { expanded++; }
		public void onGarmezaBarClosed() { closed++; }
	}

	@Before
	public void setUp() throws Exception {
		VendorServer.start();
		WebAppPage.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** Init, as the app does it, until the page has enabled the SDK. */
	private Activity start() throws InterruptedException {
		InitCallback callback = new InitCallback();
		Garmeza.init(app, "key-1", callback);
		waitFor(() -> callback.success);
		return Robolectric.buildActivity(Activity.class).setup().get();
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
		Garmeza.onDestroy();
		// The queue and monitor threads see that they are finished within their one second sleep.
		Thread.sleep(1500);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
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
	}

	@Test
	public void achievementShowsTheNotificationWhichAnimatesAndClosesItself() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		Garmeza.AchievementReached(activity, "first-win", Garmeza.TOP_LEFT_POSITION, callback);
		waitFor(() -> callback.success == 1 && ShadowDialog.getLatestDialog() != null);
		Dialog window = ShadowDialog.getLatestDialog();
		waitFor(() -> text(window.getWindow().getDecorView()).contains("Achievement first-win"));
		waitFor(() -> !window.isShowing());
		assertTrue(WebAppPage.calls.contains("achievementReached({\"id\":\"first-win\"})"));
	}

	@Test
	public void anEmptyAchievementIdFails() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		Garmeza.AchievementReached(activity, "", Garmeza.DEFAULT_POSITION, callback);
		waitFor(() -> callback.failed == 1);
		assertEquals(0, callback.success);
	}

	@Test
	public void theTwoArgumentFormReportsTheAchievement() throws Exception {
		Activity activity = start();
		Garmeza.AchievementReached(activity, "second-win");
		waitFor(() -> WebAppPage.confirmedAchievements.contains("second-win"));
	}

	@Test
	public void theButtonOpensTheWebViewWhenTappedAndHides() throws Exception {
		Activity activity = start();
		BarCallback callback = new BarCallback();
		Garmeza.AchievementReached(activity, "first-win", Garmeza.DEFAULT_POSITION, callback);
		waitFor(() -> callback.success == 1 && ShadowDialog.getLatestDialog() != null);
		Dialog notification = ShadowDialog.getLatestDialog();
		waitFor(() -> !notification.isShowing());
		Garmeza.showGarmezaButton(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() != notification && ShadowDialog.getLatestDialog().isShowing());
		Dialog button = ShadowDialog.getLatestDialog();
		waitFor(() -> ((ViewGroup) button.getWindow().getDecorView()).getChildCount() > 0);
		View content = button.getWindow().findViewById(android.R.id.content);
		((ViewGroup) content).getChildAt(0).performClick();
		waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
		assertEquals(1, callback.expanded);
		Garmeza.hideGarmezaButton(activity);
		assertTrue(!button.isShowing());
	}
}
