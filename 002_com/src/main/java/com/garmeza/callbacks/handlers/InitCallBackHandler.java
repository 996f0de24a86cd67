package com.garmeza.callbacks.handlers;

import com.garmeza.callbacks.model.IInitializationCallback;

/**
 * Initialization callback handler. Forwards init success or failure to the
 * registered callback.
 */
public class InitCallBackHandler
{
	/**
	 * Holds one callback, and registering again replaces it. With none set, both success and
	 * failure are ignored.
	 */
	private IInitializationCallback	initCallback	= null;

	public void register(IInitializationCallback cb)
	{
		initCallback = cb;
	}

	/**
	 * Runs on initialisation success
	 */
	public void onInitSuccess()
	{
		if (initCallback != null)
			initCallback.onInitSuccess();
	}

	/**
	 * Runs on initialisation failure
	 */
	public void onInitFailure()
	{
		if (initCallback != null)
			initCallback.onInitFailure();
	}

	/**
	 * Events arriving after this are dropped.
	 */
	public void unregister()
	{
		initCallback = null;
	}
}
