package com.garmeza.callbacks.model;

import org.json.JSONArray;

/**
 * Do implement this interface to get Garmeza webapp/Native implementation
 * iterations class
 */
public interface IGarmezaNativeWebapp
{
	/**
	 * Gets functionname and Parameters which is passed from WEBAPP to Android UI
	 * 
	 * @param functionName
	 * @param parameters
	 */
	public void callAndroidFunction(String functionName, JSONArray parameters);

	/**
	 * Call back when the webpage is finished loading
	 * 
	 * @param url
	 */
	public void webViewFinishedLoading(String url);
}
