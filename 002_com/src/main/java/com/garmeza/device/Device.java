/*
 * Gathers device facts (model, OS release, language, country, identifiers, screen size and
 * density, optional location) and serializes them to JSON. The constructor fills placeholder
 * defaults and measures the screen; build() then replaces the defaults with real values and may
 * start a one-shot location request; getJsonRepresentation() reads whatever the fields hold at
 * that moment. Screen size is re-read on every width or height getter call, while dpi and density
 * are captured once in the constructor.
 */
package com.garmeza.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device class collects the current device info for garmeza.
 */
public class Device
{
	public  static final String TAG = "Device";

	/**
	 * These placeholders are reported until build() runs, which replaces language with a locale
	 * language code and country with the locale's country.
	 */
	final String	PLATFORM_DEFAULT	= "Android";
	final String	COUNTRY_DEFAULT		= "US";
	final String	LANGUAGE_DEFAULT	= "English";

	private String			platform;
	private String			device;
	private String			firmware;
	private String			language;
	private String			country;
	private String			idfa;
	private String			idfv;
	private int				screenWidth;
	private int				screenHeight;
	private int				screenDpi;
	private float            deviceDensity;
	private LocationUpdates	location = null;
	private GarmezaEngine		garmeza;

	/**
	 * Device constructor. Sets all the default values of device
	 */
	public Device(GarmezaEngine engine)
	{
		garmeza  = engine;
		platform = PLATFORM_DEFAULT;
		device   = "";
		firmware = "";
		language = LANGUAGE_DEFAULT;
		country  = COUNTRY_DEFAULT;
		idfa     = "";
		idfv     = "";
		// Screen size comes from GarmezaManager.getApp(), while the next two lines go through
		// engine. Both must already return a usable context.
		setDeviceDimensions();
	    // The raw densityDpi and density are stored once here, without the bucketing done by
	    // calculateDensity or calculateScreenDensity.
	    screenDpi = garmeza.getApp().getResources().getDisplayMetrics().densityDpi;
	    deviceDensity = garmeza.getApp().getResources().getDisplayMetrics().density;
		location = null;
	}

	
	/**
	 * Snaps the display density to 1.0, 1.5 or 2.0: for example 0.8 and 1.2 become 1.0, 1.3
	 * becomes 1.5, and 1.8 or 3.0 become 2.0; values at or below 0.75 pass through.
	 */
	private float calculateDensity()
	{
	    float density =  garmeza.getApp().getResources().getDisplayMetrics().density;
	    if(density > 0.75 && density <= 1.0)
	    {
	    	density = 1.0f;
	    }
	    else if(density > 1 && density <= 1.25)
	    {
	    	density = 1.0f;
	    }
	    else if(density > 1.25 && density <= 1.5)
	    {
	    	density = 1.5f;
	    }
	    
	    else if(density > 1.7 && density <= 2.0)
	    {
	    	density = 2.0f;
	    }
	    
	    else if(density > 2.0 )
	    {
	    	density = 2.0f;
	    }
	    
		return density;
	}

	/**
	 * build method that sets the device environment before sending it to Garmeza
	 * 
	 * @param locationSvcEnabled
	 */
	public void build(boolean locationSvcEnabled)
	{
		DebugLog("Device: build: locationSvcEnabled: %s",String.valueOf(locationSvcEnabled));

		if (locationSvcEnabled)
		{
			location = new LocationUpdates();
		}

		device   = Build.MODEL;
		firmware = Build.VERSION.RELEASE;
		language = java.util.Locale.getDefault().getLanguage();
		country  = GarmezaManager.getApp().getResources().getConfiguration().locale.getCountry();
		// idfa takes the Secure ANDROID_ID and idfv the MAC address of the current Wi-Fi
		// connection, both read through the application context from GarmezaManager.
		idfa     = Settings.Secure.getString(GarmezaManager.getApp().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		WifiManager wifiMan       = (WifiManager) GarmezaManager.getApp().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf          = wifiMan.getConnectionInfo();
		idfv                      = wifiInf.getMacAddress();
		

		// getCurrentLocation only registers a listener; the fix arrives later, so JSON built
		// straight after this may carry a null location.
		if (location != null) 
		{
			location.getCurrentLocation();
		}

	}

	private void setDeviceDimensions()
	{
		WindowManager wm = (WindowManager) GarmezaManager.getApp().getSystemService(Context.WINDOW_SERVICE);
		Display display  = wm.getDefaultDisplay();
		Point size       = new Point();
		display.getSize(size);
		screenWidth  = size.x;
		screenHeight = size.y;
	}
	/**
	 * returns devices screen width
	 */
	public int getScreenWidth()
	{
		// Re-measures on every call so a rotation since construction is reflected; this also
		// refreshes the width getJsonRepresentation reports.
		setDeviceDimensions();
		return screenWidth;
	}
	
	
	/**
	 * returns device Dpi
	 */
	public int getScreenDpi()
	{
		return screenDpi;
	}

	
	/**
	 * returns device density
	 */
	public float getDeviceDensity()
	{
		return deviceDensity;
	}
	
	

	/**
	 * returns devices screen height
	 */
	public int getScreenHeight()
	{
		// Re-measures for the same reason as getScreenWidth.
		setDeviceDimensions();
		return screenHeight;
	}

	/**
	 * Computes screenDpi as density times densityDpi, overwriting the constructor's value; e.g.
	 * density 2.0 and densityDpi 320 give 640. Only when debugLevel is above 0 is a densityDpi
	 * outside the low, medium, high and extra-high buckets replaced by DENSITY_DEFAULT before
	 * being returned; otherwise the raw value comes back.
	 */
	private int calculateScreenDensity()
	{
		Context ctx = GarmezaManager.getApp();
		int densityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
		
		 DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		 screenDpi = (int) (metrics.density * densityDpi);
		
		DebugLog("Device: Device densityDPI is %d ", densityDpi);
		
		DebugLog("Device: Device density is  %f", ctx.getResources().getDisplayMetrics().density);
		
		DebugLog("Device: Screen DPi %d ", screenDpi);
		
		if(GarmezaGlobals.debugLevel > 0 )
		{
			switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				DebugLog("Device density is LDPI " + densityDpi);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				DebugLog("Device density is MDPI " + densityDpi);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				DebugLog("Device density is HDPI " + densityDpi);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				DebugLog("Device density is XHDPI " + densityDpi);
				break;
			default:
				densityDpi = DisplayMetrics.DENSITY_DEFAULT;
				DebugLog("Device density is  " + densityDpi);
				break;
			}
		}
		
		return densityDpi;
	}

	/**
	 * Returns JSON format of device.
	 */
	public JSONObject getJsonRepresentation()
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("country", country);
			// With location enabled the value is getLocation(), which is null until the first fix
			// arrives; without location the fixed "-1.0,-1.0" is used.
			if (location != null)
			{
				obj.put("location", location.getLocation());
			}
			else
			{
				obj.put("location", "-1.0,-1.0");
			}
			obj.put("platform", platform);
			obj.put("device", device);
			obj.put("firmware", firmware);
			obj.put("language", language);
			obj.put("country", country);
			obj.put("idfa", idfa);
			obj.put("idfv", idfv);
			obj.put("nativeSDKVersion", "2.2.20141111");

			// These hold whatever the most recent setDeviceDimensions call measured, from the
			// constructor or a width or height getter.
			obj.put("screenwidth", screenWidth);
			obj.put("screenheight", screenHeight);
			obj.put("screendpi",screenDpi);
			obj.put("deviceDensity",deviceDensity);
              
		}
		catch (JSONException e)
		{
			Logs.e(TAG, "Device: getJsonRepresentation: json exception: " + e);
		}
		return obj;
	}

	/**
	 * String.format runs only when debugLevel is above 0, so callers passing a concatenated
	 * message with no args work as long as it holds no % sign.
	 */
	private void DebugLog(String msg,Object... args)
	{
    	if (GarmezaGlobals.debugLevel > 0)
    	{
    		Logs.v(TAG,String.format(msg,args));
    	}
	}

	/**
	 * Method to give device orientation state. It can be either landscape
	 * Configuration.ORIENTATION_LANDSCAPE or portrait Configuration.ORIENTATION_PORTRAIT
	 * 
	 * @return  Orientation state of device - landscape or portrait
	 */
	public int getScreenOrientation()
	{
		// Returns a Configuration orientation value, unlike getOrientation, which returns an
		// ActivityInfo screen orientation constant.
		return GarmezaManager.getApp().getResources().getConfiguration().orientation;
	}
	
	/**
	 *  Method to find screen orientation to lock in orientation in Landscape or Portrait.
	 *  This method also decides if a phone or tablet is held in landscape or potrait orientation. 
	 */
	public int getOrientation() {
		WindowManager windowMgr = (WindowManager) GarmezaManager.getApp().getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowMgr.getDefaultDisplay();
	    
	    
	    // Rotation alone cannot tell landscape from portrait, because a device whose natural
	    // orientation is landscape reports ROTATION_0 while wide; comparing width to height
	    // against rotation settles it.
	    int rotation = display.getRotation();

	    Point size = new Point();

	    display.getSize(size);

	    int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	    // At 90 or 270 degrees a wide display means a naturally portrait device turned sideways:
	    // e.g. 1920x1080 at ROTATION_90 gives LANDSCAPE, at ROTATION_270 REVERSE_LANDSCAPE; a tall
	    // display here gives REVERSE_PORTRAIT at 90 and PORTRAIT otherwise.
	    if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) 
	    {
	    	if (size.x > size.y)
	    	{
	    		DebugLog("We have a phone");
	    		if (rotation == Surface.ROTATION_90)
	    		{
	    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    		}
	    		else
	    		{
	    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	    		}
	    	}
	    	else
	    	{
	    		DebugLog("We have a tablet");
	    		if (rotation == Surface.ROTATION_90)
	    		{
	    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	    		}
	    		else
	    		{
	    			screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    		}
	    	}
	    }
	    else if (size.x > size.y)
	    {
	    	DebugLog("We have a tablet");
	    	if (rotation == Surface.ROTATION_0)
	    	{
	    		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    	}
	    	else
	    	{
	    		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
	    	}
	    }
	    else
	    {
	    	// Tall at 0 or 180 degrees: e.g. 800x1280 at ROTATION_0 gives PORTRAIT and at
	    	// ROTATION_180 REVERSE_PORTRAIT.
	    	DebugLog("We have a phone");
	    	if (rotation == Surface.ROTATION_0)
	    	{
	    		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    	}
	    	else
	    	{
	    		screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	    	}
	    }
	    return  screenOrientation;
	}
	
}
