/*
 * Drives the extension through the entry points AIR uses, and checks the results through the log
 * lines it writes and the state that the SDK and WebAppPage expose. Before each test, setUp starts
 * VendorServer, resets WebAppPage, loads Extension by class name and gives its context a
 * Robolectric activity; tearDown then shuts the SDK down. SDK work finishes asynchronously, so
 * tests block in waitForLog until a message appears under the function's tag, which is the
 * context's identifier, a dot and the function key.
 */
package com.sysafen.lootsieane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import air.com.differencegames.happycombopack.GetVersionCode;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.garmeza.Garmeza;
import com.garmeza.GarmezaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import vendor.webapp.VendorServer;
import vendor.webapp.WebAppPage;

/** The extension's functions, called as AIR calls them. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	/**
	 * Recreated in setUp for every test; each getFunctions call on it builds fresh function
	 * objects.
	 */
	private FREContext context;

	@Before
	public void setUp() throws Exception {
		VendorServer.start();
		WebAppPage.reset();
		FREExtension extension = (FREExtension) Class.forName("com.sysafen.lootsieane.Extension").getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void tearDown() throws InterruptedException {
		Garmeza.onDestroy();
		Thread.sleep(1500);
	}

	static void waitForLog(String tag, String message) throws InterruptedException {
		waitForLog(tag, message, 1);
	}

	/** Waits, as the app's main thread runs, until the ANE has logged the message that often. */
	static void waitForLog(String tag, String message, int times) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Counts every matching line logged under the tag so far in the test, so a times of 2
		// needs a second identical message, not just one new one.
		while (ShadowLog.getLogsForTag(tag).stream().filter(log -> message.equals(log.msg)).count() < times) {
			if (System.currentTimeMillis() > end) {
				fail("not logged: " + tag + " " + message);
			}
			// Runs due main-thread tasks on Robolectric's clock, while the real sleep lets
			// background threads advance.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void call(String key, FREObject argument) {
		context.getFunctions().get(key).call(context, new FREObject[] {argument});
	}

	@Test
	public void initWithAKeyRunsTheSdk() throws Exception {
		call(InitFunction.KEY, FREObject.newObject("key-1"));
		waitForLog("GarmezaANE.initFunctionKey", "Garmeza initialization Success");
		assertEquals("key-1", WebAppPage.device.getString("appKey"));
	}

	@Test
	public void initWithANumberIsLoggedAndSkipped() throws Exception {
		call(InitFunction.KEY, FREObject.newObject(7));
		waitForLog("GarmezaANE.initFunctionKey", "not a String: 7");
		// A rejected key must leave no manager instance behind.
		assertNull(GarmezaManager.getInstance());
	}

	@Test
	public void showAchievementReportsSuccess() throws Exception {
		call(InitFunction.KEY, FREObject.newObject("key-1"));
		waitForLog("GarmezaANE.initFunctionKey", "Garmeza initialization Success");
		call(ShowAchievementFunction.KEY, FREObject.newObject("first-win"));
		waitForLog("GarmezaANE.showAchievementFunctionKey", "onGarmezaSuccess");
	}

	@Test
	public void getVersionCodePrintsTheVersion() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1.0.28", printed.toString().trim());
	}
}
