/*
 * Forwards session-token success, with its JSON string, or failure to the one registered
 * IGetSessionTokens; with none registered, or after unregister(), both calls do nothing.
 */
package com.garmeza.callbacks.handlers;

import com.garmeza.callbacks.model.IGetSessionTokens;

public class GetSessionTokensCallbackHandler
{
	private IGetSessionTokens	callback	= null;

	public void register(IGetSessionTokens cb)
	{
		callback = cb;
	}

	public void onGarmezaGetSessionTokensSucess(String jsonStr)
	{
		if (callback != null)
			callback.onGarmezaGetSessionTokensSucess(jsonStr);
	}

	public void onGarmezaGetSessionTokensFailed()
	{
		if (callback != null)
		{
			callback.onGarmezaGetSessionTokensFailed();
		}
	}

	public void unregister()
	{
		callback = null;
	}

}
