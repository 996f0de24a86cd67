package com.garmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garmeza.callbacks.model.IInitializationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@Before
	public void setUp() throws Exception {
		VendorServer.start();
		WebAppPage.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Garmeza.onDestroy();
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
}
