/*
 * Obtains a single location fix for the device and stores it. getCurrentLocation() picks the
 * network provider, else GPS, and registers a listener. The first fix saves latitude and
 * longitude, pushes them to GarmezaManager via setLocation, removes the listener and marks the fix
 * as sent. getLocation() returns the stored coordinates only after that has happened.
 */
package com.garmeza.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.garmeza.GarmezaManager;
import com.garmeza.utils.Logs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationUpdates class handles location updates of the device. It provides
 * other classes to get the device location through getLocation().
 */
public class LocationUpdates 
{

	private boolean				locationSent		= false;
	/**
	 * These are static, so every instance shares them, and each new LocationUpdates resets them to
	 * -1.0.
	 */
	private static double		latitude;
	private static double		longitude;
	/**
	 * Minimum interval between updates, 120 seconds, passed to requestLocationUpdates.
	 */
	public static final int		LOCATION_REQUEST_MS	= 120 * 1000;
	private static final String TAG = LocationUpdates.class.getName();
	LocationManager				lm;
	private LocationListener	locationListener;

	public LocationUpdates()
	{
		latitude = -1.0;
		longitude = -1.0;

	}

	/**
	 * Returns location in format of say lat,long
	 * @return location
	 */
	public String getLocation()
	{
		// Null until this instance has received its first fix; afterwards e.g. 37.5 and -122.25
		// format as "37.500000,-122.250000" in an English locale.
		if (locationSent)
		{
		
			
			return String.format(Locale.getDefault(), "%f,%f", latitude,longitude);
				
		}
		else
		{
			return null;
		}
	}
 
	private void sendLocation()
	{

		JSONObject obj = new JSONObject();
		try
		{
			
			obj.put("location", String.format(Locale.getDefault(), "%f,%f", latitude,longitude));
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}

		GarmezaManager.getInstance().setLocation(obj);

	}

	/**
	 * This method first access the locationManger and get the Location details like latitude and longitude.
	 */
	void getCurrentLocation()
	{
		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		// Any exception, such as a SecurityException when location permission is missing, is
		// printed and swallowed, leaving no listener registered.
		try
		{
			lm = (LocationManager)GarmezaManager.getApp().getSystemService(Context.LOCATION_SERVICE);
			
			if(lm == null) 
			{
				Logs.e(TAG,"LocationUpdates: LocationManager NULL , return");
				return;
			}
			
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			String locationSvcProvider = null;

			// The network provider wins whenever it is enabled; GPS is used only when network is
			// off.
			if (networkEnabled)
			{
				locationSvcProvider = LocationManager.NETWORK_PROVIDER;
			}
			else if(gpsEnabled) 
			{
				locationSvcProvider = LocationManager.GPS_PROVIDER;
			}
			else 
			{
				Logs.e(TAG,"LocationUpdates: Location Service Providers are DISABLED");
				return;
			}
			
	        getLocationFixes( locationSvcProvider);
	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	void getLocationFixes( String locationSvcProvider)
	{

		locationListener = new LocationListener()
		{
			public void onLocationChanged(Location location)
			{
				
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				sendLocation();
				// removeUpdates uses lm, so lm can only be cleared after it; once cleared, a new
				// request needs getCurrentLocation to fetch the manager again.
				removeUpdates();
				locationSent = true;
				lm = null;
			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}
		};
		// Updates are requested at least 120 s and 10 m apart, but the listener removes itself
		// after the first one.
		lm.requestLocationUpdates(locationSvcProvider, LOCATION_REQUEST_MS, 10, locationListener);
	

	}

	private void removeUpdates()
	{
		 lm.removeUpdates(locationListener);
		
	}

}
