package com.garmeza.callbacks.model;

/**
 *  Implement this to receive log event callbacks
 */
public interface ILogData 
{
	/**
	 * called with a log event
	 * @param eventLogJsonString
	 */
	void onLogEvent(String eventLogJsonString); 
	
}
