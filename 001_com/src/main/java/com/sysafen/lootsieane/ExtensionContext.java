package com.sysafen.lootsieane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context AIR creates through Extension; ActionScript calls its functions by key.
 */
public class ExtensionContext extends FREContext {
	private static final String IDENTIFIER = "GarmezaANE";

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put(InitFunction.KEY, new InitFunction());
		functions.put(ShowAchievementFunction.KEY, new ShowAchievementFunction());
		return functions;
	}

	/**
	 * The tag that the functions log under.
	 */
	public String getIdentifier() {
		return IDENTIFIER;
	}

	@Override
	public void dispose() {
	}
}
