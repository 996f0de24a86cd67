package com.garmeza.callbacks.model;

/**
 * Callback for the result of getting session tokens.
 */
public interface IGetSessionTokens
{
	/**
	 * Receives the raw response JSON string, and the implementer parses it.
	 */
	public void onGarmezaGetSessionTokensSucess(String jsonStr);

	public void onGarmezaGetSessionTokensFailed();
}
