// Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions.jar), which no registry
// serves. Thrown when a value is read as a type it does not have.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException(String message) {
		super(message);
	}
}
