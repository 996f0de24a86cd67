package com.garmeza;

import android.app.Activity;
import android.app.Application;

import com.garmeza.callbacks.model.IAchievementReached;
import com.garmeza.callbacks.model.IGetSessionTokens;
import com.garmeza.callbacks.model.IInitializationCallback;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

/**
 * Static entry point over GarmezaManager. Except for setLogLevel, every call catches any
 * Exception, logs it and returns normally. Callers therefore never see a failure.
 */
public class Garmeza {

	/* Constant valued used by the library */
	private static final String TAG = "Garmeza Library";
	/**
	 * Values for the windowPosition argument of AchievementReached.
	 */
	public static final String DEFAULT_POSITION = "default";
	public static final String TOP_LEFT_POSITION = "topLeft";
	public static final String TOP_RIGHT_POSITION = "topRight";
	public static final String BOTTOM_LEFT_POSITION = "bottomLeft";
	public static final String BOTTOM_RIGHT_POSITION = "bottomRight";
	public static final String CENTER_LEFT_POSITION = "centerLeft";
	public static final String CENTER_RIGHT_POSITION = "centerRight";

	public enum GARMEZA_CONFIGURATION { 
		DEFAULT, 
		ENABLE_GPS, 
		ENABLE_IN_GAME_HOOK_WINDOW, 
		DISABLE_GPS, 
		DISABLE_IN_GAME_HOOK_WINDOW;

		/**
		 * Keeps the first letter and lowercases the rest, so ENABLE_GPS prints as "Enable_gps".
		 */
		public String toString() {
			String orig = super.toString();
			return orig.substring(0, 1) + orig.substring(1).toLowerCase(java.util.Locale.ROOT);
		}
	};

    /* Defines (for set Rendering Mode) */
    public static final int RENDER_PORTRAIT = 1;
    /**
     * Values passed as requestedState to setRenderingMode.
     */
    public static final int RENDER_LANDSCAPE = 2;
    public static final int RENDER_DEFAULT = 4;

	/**
	 * This function will register an Instance of the Garmeza Library,
	 * with the given initialization Call Back
	 * @param application
	 * @param appKey
	 * @param callback
	 */
	public static void init(Application application, String appKey, IInitializationCallback callback) {
        try {
            GarmezaManager.init(application, appKey, callback);
            // Printed only when GarmezaManager.init returned without throwing.
            DebugLog("Garmeza has been registered successfully !");
        } catch (Exception e) {
            Logs.e(TAG, "init:Some Unexpected exception during init()");
            e.printStackTrace();
        }
	}
	
	/**
	 * This function will register an Instance of the Garmeza Library,
	 * with no initialization Call Back
	 * @param application
	 * @param appKey
	 */
	public static void init(Application application, String appKey) {
        try {
            // Behaves like the three-argument init with a null callback.
            GarmezaManager.init(application, appKey, null);
            DebugLog("Garmeza has been registered successfully !");
        } catch (Exception e) {
            Logs.e(TAG, "init:Some Unexpected exception during init()");
            e.printStackTrace();
        }
	}
	
	/**
	 * Set Log Level to external library (enum)
	 * @param loglevel loglevel
	 */
	public static void setLogLevel(GarmezaGlobals.GARMEZA_LOGGING_LEVEL loglevel) {
        // Not wrapped in a try block, so any exception thrown here reaches the caller.
        GarmezaManager.setLogLevel(loglevel);
	}
	
	/**
	 * Returns if Garmeza is running
	 * @return boolean indicating if an instance of the library is running
	 */
	public static boolean isRunning() {
		try {
			return GarmezaManager.isRunning();
		}
		catch (Exception e) {
            Logs.e(TAG, "isRunning:Some Unexpected exception during isRunning()");
			e.printStackTrace();
		}
		// Reached only when GarmezaManager.isRunning threw, so an error is reported as not
		// running.
		return false;
	}
	
	/**
	 * Report a reached achievement, with a Window Position
	 * and a Call Back Implementation
	 * @param activity
	 * @param achievementId String achievement Id
	 * @param windowPosition String indicating Window Position
	 * @param callback 
	 */
	public static void AchievementReached(Activity activity,String achievementId,String windowPosition ,IAchievementReached callback) {
        try {
            // A failure is logged only and is not passed to the callback here.
            GarmezaManager.AchievementReached(activity, achievementId, windowPosition, callback);
        } catch (Exception e) {
            Logs.e(TAG, "ARwithCb:Some Unexpected exception during AchievementReached()");
            e.printStackTrace();
        }
	}
	
	/**
	 * Report a reached achievement, No Call Back specified.
	 * @param activity Activity
	 * @param achievementId achievement Id
	 */
	public static void AchievementReached(Activity activity,String achievementId) {
        try {
            GarmezaManager.AchievementReached(activity, achievementId);
        } catch (Exception e) {
            Logs.e(TAG, "AR:Some Unexpected exception during AchievementReached()");
            e.printStackTrace();
        }
	}

    /**
     * A function that should be calles on every onConfugurationChanges of the current context.
     * @param activity Activity
     */
    public static void onConfigurationChanged(Activity activity) {
        try {
            GarmezaManager.onConfigurationChanged(activity);
        } catch (Exception e) {
            Logs.e(TAG, "AR:Some Unexpected exception during onConfigurationChanged()");
            e.printStackTrace();
        }
    }

	/**
	 * Register primary user email address.
   * @param email String
	 */
	public static void registerUserEmail(String email) {
    try {
    	GarmezaManager.registerUserEmail(email);
    } catch (Exception e) {
    	Logs.e(TAG, "registerUserEmail: Some Unexpected exception");
      e.printStackTrace();
    }
	}

  /**
   * Get user session tokens.
   * @param callback
   */
  public static void getSessionTokens(IGetSessionTokens callback) {
    try {
      GarmezaManager.getSessionTokens(callback);
    } catch (Exception e) {
      Logs.e(TAG, "getSessionTokens: Some Unexpected exception");
      e.printStackTrace();
    }
  }
	
	/**
	 * Display WebView
	 * @param activity Activity
	 */
	public static void showWebView(Activity activity) {
        try {
            GarmezaManager.showWebView(activity);
        } catch (Exception e) {
            Logs.e(TAG, "AR:Some Unexpected exception");
            e.printStackTrace();
        }
	}
	
	/**
	 * Show Button
	 * @param activity Activity
	 */
	public static void showGarmezaButton(Activity activity) {
        try {
            GarmezaManager.showGarmezaButton(activity);
        } catch (Exception e) {
            Logs.e(TAG, "AR:Some Unexpected exception");
            e.printStackTrace();
        }
	}
	
	/**
	 * Hide Garmeza Button
	 * @param activity Activity
	 */
	public static void hideGarmezaButton(Activity activity) {
        try {
            GarmezaManager.hideGarmezaButton(activity);
        } catch (Exception e) {
            Logs.e(TAG, "AR:Some Unexpected exception");
            e.printStackTrace();
        }
	}
	
	/**
	 * Notify Garmeza that the App is closing
	 */
	public static void onDestroy() {
        try {
            GarmezaManager.onDestroy();
        } catch (Exception e) {
            Logs.e(TAG, "ondestroy:Some Unexpected exception");
            e.printStackTrace();
        }
	}
	
	/**
	 * Force Garmeza to show only in landscape or only in portrait
     * mode.
	 */
	public static void setRenderingMode(int requestedState) {
        try {
            // requestedState is forwarded without any check here.
            GarmezaManager.setRenderingMode(requestedState);
        } catch (Exception e) {
            Logs.e(TAG, "rendering:Some Unexpected exception");
            e.printStackTrace();
        }
	}

	/**
	 * Allows App developer to set the library Configuration
	 */
	public static void setConfiguration(GARMEZA_CONFIGURATION requestedConfiguration) {
        try {
            GarmezaManager.setConfiguration(requestedConfiguration);
        } catch (Exception e) {
            Logs.e(TAG, "rendering:Some Unexpected exception");
            e.printStackTrace();
        }
	}
	/**
	 * String.format treats msg as a format string, so a literal '%' must be escaped. Formatting
	 * happens only when debugLevel is above zero.
	 */
	private static void DebugLog(String msg, Object ...args) {
		if(GarmezaGlobals.debugLevel > 0)
			Logs.v(TAG, String.format(msg, args));
	}

}
