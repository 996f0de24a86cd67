package com.sysafen.lootsieane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vendor.webapp.VendorServer;

/**
 * Does AIR's part against the web app stand-in: loads the extension that the descriptor names,
 * creates its context in an activity, calls initFunctionKey with -DappKey and then
 * showAchievementFunctionKey with each of -Dachievements, and prints the ANE's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		VendorServer.start();
		FREExtension extension = (FREExtension) Class.forName("com.sysafen.lootsieane.Extension").getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		ExtensionContext ane = (ExtensionContext) context;

		context.getFunctions().get(InitFunction.KEY).call(context, new FREObject[] {FREObject.newObject(System.getProperty("appKey", "demo-key"))});
		ExtensionTest.waitForLog(ane.getIdentifier() + "." + InitFunction.KEY, "Garmeza initialization Success");
		String[] achievements = System.getProperty("achievements", "first-win").split(",");
		for (int i = 0; i < achievements.length; i++) {
			context.getFunctions().get(ShowAchievementFunction.KEY).call(context, new FREObject[] {FREObject.newObject(achievements[i])});
			ExtensionTest.waitForLog(ane.getIdentifier() + "." + ShowAchievementFunction.KEY, "onGarmezaSuccess", i + 1);
		}
		context.dispose();
		extension.dispose();
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			if (log.tag.startsWith(ane.getIdentifier())) {
				System.out.println(log.tag + ": " + log.msg);
			}
		}
	}
}
