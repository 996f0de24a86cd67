package com.garmeza.callbacks.model;

/**
 * This is the interface for Initialisation callback of garmeza. This callback
 * would be called when the init success happens or it fails to do it.
 */
public interface IInitializationCallback
{
	/**
	 * Delivered through InitCallBackHandler, only while that handler holds this callback.
	 */
	public void onInitSuccess();

	public void onInitFailure();
}
