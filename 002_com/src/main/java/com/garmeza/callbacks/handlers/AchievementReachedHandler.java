package com.garmeza.callbacks.handlers;

import com.garmeza.callbacks.model.IAchievementReached;
import com.garmeza.utils.GarmezaGlobals;

/**
 * This Handles the callbacks when an achievement is done!
 */
public class AchievementReachedHandler
{

	private static final String TAG = "AchievementReachedHandler";

	/**
	 * Holds a single callback: a later register() replaces the earlier one, and while it is null
	 * every event is dropped.
	 */
	IAchievementReached	callback;

	public void register(IAchievementReached cb)
	{
		callback = cb;
	}

	/**
	 * This is called when the achievement failed
	 */
	public void onfail()
	{
		// Only failure and success are sequence-logged; close and expand events are not.
		if(GarmezaGlobals.getSequenceLogging())
			GarmezaGlobals.printSequence(TAG,"achievementFailed <-----");
		
		if (callback != null)
			callback.onGarmezaFailed();
	}

	/**
	 * called when the bar is closed
	 */
	public void onclose()
	{

		if (callback != null)
			callback.onGarmezaBarClosed();
	}

	/**
	 * called When the bar is expanded.
	 */
	public void onexpand()
	{

		if (callback != null)
			callback.onGarmezaBarExpanded();
	}

	/**
	 * When the achievement is confirmed!.
	 */
	public void onSuccess()
	{
		if(GarmezaGlobals.getSequenceLogging())
			GarmezaGlobals.printSequence(TAG,"achievementConfirmed <-----");
		
		if (callback != null)
			callback.onGarmezaSuccess();
	}

	/**
	 * Until register() is called again, every event is ignored.
	 */
	public void unregister()
	{
		callback = null;
	}

}
