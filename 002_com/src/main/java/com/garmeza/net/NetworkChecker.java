/*
 * Tracks device connectivity for Garmeza through a broadcast receiver for connectivity changes and
 * a cached NetworkInfo. On a lost connection or a failover the receiver marks GarmezaManager
 * disconnected; when a connection returns it restarts Garmeza if it is not running, or tells the
 * running instance to update its network status.
 */
package com.garmeza.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garmeza.GarmezaManager;
import com.garmeza.utils.Logs;

public class NetworkChecker 
{
	protected static final String TAG ="NetWork Checker";
	private NetworkInfo activeNetwork= null;
	/**
	 * Static, so the context from the most recently constructed instance is used by all instances.
	 */
	private static Context appCtx = null;
	private boolean connected;
   
	public NetworkChecker(Context context)
	{
		appCtx = context;
		activeNetwork = null;
		connected = false;
	}
	
	/**
	 * Register the network change receiver
	 */
	public void registerNetworkReceiver() {
		if (appCtx != null) {
			appCtx.registerReceiver(mConnReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Un-register the network change receiver
	 */
	public void unRegisterNetworkReceiver() {
		if (appCtx != null && mConnReceiver != null) {
			// Android throws IllegalArgumentException when unregistering a receiver that is not
			// registered, so call this only after registerNetworkReceiver.
			appCtx.unregisterReceiver(mConnReceiver);
		}
	}
	
	  /*
     * Network state change reciever object
     */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);

			if (noConnectivity || isFailover) {
				Logs.i(TAG,"Recieved noconnectivity: " + noConnectivity);
				Logs.i(TAG,"Recieved isfailover: " + isFailover);
				
				// mark Garmeza as disconnected
				GarmezaManager.setConnected(false);
				return;
			}
			
			// This call refreshes activeNetwork; if it reports no connection, the event is ignored
			// and nothing is changed.
			boolean connected = isInternetAvailable();
			Logs.i(TAG,"Recieved Network event with status :"+connected);
			if (connected) {
				if (!GarmezaManager.isRunning()) {
					Logs.i(TAG,"Restarting Garmeza");
					GarmezaManager.restart();
				} else {
					GarmezaManager.getInstance().updateNetWorkStatus();
				}
			}

		}
	};
	
	public void updateActiveNetwork() {
		if (appCtx == null) {
			return;
		}

		// If the app does not have persmission to access the network state, exit
		PackageManager pm = appCtx.getPackageManager();
		// Without the permission, or without a context, activeNetwork keeps its previous value
		// rather than being cleared.
		if (pm.checkPermission("android.permission.ACCESS_NETWORK_STATE",
				appCtx.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		ConnectivityManager cm = (ConnectivityManager) appCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		activeNetwork = cm.getActiveNetworkInfo();

	}
	
	public NetworkInfo getActiveNetwork() {
		return activeNetwork;
	}

	/*
	 * Checks availability of internet access on the devices
	 */

	public final boolean isInternetAvailable() 
	{
		updateActiveNetwork();
		if (activeNetwork != null && activeNetwork.isConnected())
			return true;
		return false;
	}

	/*
	 * Checks if network is connected
	 */
	public final boolean isConnected() 
	{
		// Unlike isInternetAvailable, this reads the cached network without refreshing it, so it
		// reflects the last updateActiveNetwork call and is false before any update.
		connected = activeNetwork != null && activeNetwork.isConnected();
		return connected;
	}

}
