/*
 * Receives a webapp response as a single string.
 */
package com.garmeza.callbacks.model;

public interface IGarmezaWebappResponse
{
	public void onResponse(String response);
}
