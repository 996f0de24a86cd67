package com.sysafen.lootsieane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The class that the extension descriptor names as its initializer: AIR calls initialize, then
 * createContext, and dispose when the extension is unloaded.
 */
public class Extension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new ExtensionContext();
	}

	@Override
	public void dispose() {
	}
}
