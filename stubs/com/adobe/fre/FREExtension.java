// Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions.jar), which no registry
// serves. AIR loads the class that the extension descriptor names and calls these in order.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
