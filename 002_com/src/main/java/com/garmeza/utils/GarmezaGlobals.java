package com.garmeza.utils;

/**
 * SDK-wide switches and log levels. A debug level of 0 is quiet; the DebugLog helpers log above
 * 0 and the DebugLog1 helpers above 1.
 */
public class GarmezaGlobals {

	public enum GARMEZA_LOGGING_LEVEL {
		NONE,
		DEBUG,
		VERBOSE
	}

	public static int debugLevel = 0;
	public static int debugRenderLevel = 0;
	public static int debugParserLevel = 0;
	public static int debugJavascriptLevel = 0;
	public static int debugAnimationLevel = 0;

	private static boolean sequenceLogging = false;
	private static boolean testBanner = false;

	// A webview built on demand and destroyed by its monitor when idle, and destroyed with the
	// webview activity.
	public static final boolean webview_persistance_mode = false;
	public static final boolean webview_activity_detach_mode = false;
	public static final boolean webapp_3_0_compatible_notification_mode = false;

	public static final boolean GARMEZA_ENABLE_RENDERER_MARGINS = false;
	public static final boolean GARMEZA_FORCE_TOP_OFFSET = false;
	public static final boolean GARMEZA_ENABLE_DOWNLOAD_SPEED_TEST = true;
	public static final boolean GARMEZA_ENABLE_JAVASCRIPT_INTERFACE = true;
	public static final boolean WEBVIEW_CACHE_RESET_PERIOD_ENABLED = true;
	public static final boolean WEBVIEW_CALL_JS_FUNCTION_ON_MAIN_THREAD = true;
	public static final boolean WEBVIEW_CALLBACKS_ON_MAIN_THREAD = true;

	public static void setLogLevel(GARMEZA_LOGGING_LEVEL level) {
		int value = level.ordinal();
		debugLevel = value;
		debugRenderLevel = value;
		debugParserLevel = value;
		debugJavascriptLevel = value;
		debugAnimationLevel = value;
		sequenceLogging = level == GARMEZA_LOGGING_LEVEL.VERBOSE;
	}

	public static boolean getSequenceLogging() {
		return sequenceLogging;
	}

	public static void printSequence(String tag, String msg) {
		Logs.v(tag, "SEQUENCE: " + msg);
	}

	public static boolean getNetworkFeature() {
		return true;
	}

	public static boolean getBannerHook() {
		return true;
	}

	public static boolean getTestBanner() {
		return testBanner;
	}

	public static void setTestBanner(boolean enabled) {
		testBanner = enabled;
	}
}
