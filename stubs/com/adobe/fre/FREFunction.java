// Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions.jar), which no registry
// serves. The host calls a function with the context and the ActionScript arguments.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
