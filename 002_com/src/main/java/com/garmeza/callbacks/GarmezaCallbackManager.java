/*
 * Owns one instance each of the achievement, init and session-token callback handlers: register()
 * creates them, the getters hand them out, and destroyAllHandlers() clears each handler's callback
 * and drops it.
 */
package com.garmeza.callbacks;

import com.garmeza.callbacks.handlers.AchievementReachedHandler;
import com.garmeza.callbacks.handlers.GetSessionTokensCallbackHandler;
import com.garmeza.callbacks.handlers.InitCallBackHandler;

public class GarmezaCallbackManager
{
	private AchievementReachedHandler	achievementReachedCBHandler;
	private InitCallBackHandler			initCallbackHandler;
	private GetSessionTokensCallbackHandler	getSessionTokensCBHandler;

	/**
	 * Each call replaces the handlers with fresh ones that have no callback set, so callbacks
	 * registered on earlier instances are lost.
	 */
	public void register()
	{

		achievementReachedCBHandler = new AchievementReachedHandler();
		initCallbackHandler = new InitCallBackHandler();
		getSessionTokensCBHandler = new GetSessionTokensCallbackHandler();
	}

	/**
	 * The null checks let this run before register() or twice in a row; afterwards every getter
	 * returns null until register() is called again.
	 */
	public void destroyAllHandlers()
	{
		if (achievementReachedCBHandler != null)
		{
			achievementReachedCBHandler.unregister();
			achievementReachedCBHandler = null;
		}

		if (initCallbackHandler != null)
		{
			initCallbackHandler.unregister();
			initCallbackHandler = null;
		}

		if (getSessionTokensCBHandler != null)
		{
			getSessionTokensCBHandler.unregister();
			getSessionTokensCBHandler = null;
		}

	}

	public AchievementReachedHandler getAchievementReachedCBHandler()
	{
		return achievementReachedCBHandler;
	}

	public InitCallBackHandler getInitCallbackHandler()
	{
		return initCallbackHandler;
	}

	public GetSessionTokensCallbackHandler getSessionTokensCBHandler()
	{
		return getSessionTokensCBHandler;
	}

}
