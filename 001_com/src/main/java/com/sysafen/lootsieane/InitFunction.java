/*
 * Starts the Garmeza SDK from an AIR native-extension call. It passes the public key from the
 * first argument and the host Application, and this object receives the init result, which is only
 * logged.
 */
package com.sysafen.lootsieane;

import android.app.Application;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.garmeza.Garmeza;
import com.garmeza.callbacks.model.IInitializationCallback;

public class InitFunction implements FREFunction, IInitializationCallback
{
	private String tag;
	private static Application application;
	
	public static final String KEY="initFunctionKey";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ExtensionContext extensionContext = (ExtensionContext) context;
		// Set before init so the success and failure callbacks, which log under this tag, have it.
		this.tag = extensionContext.getIdentifier() + "." + KEY;
		Log.d(tag,"Invoked " + KEY);
		try {
			String publicKey = args[0].getAsString();
			
			application = context.getActivity().getApplication();
			
			Log.d(tag, "PublicKey received, attempting to init v1.4");
			
			Garmeza.init(application, publicKey, this);
			
			} 
			catch (Exception e) {
		      // A missing argument or a throwing init call ends up here. Null is returned to the
		      // caller in every case.
		      Log.d(tag,"ERROR");
		      Log.d(tag,e.getMessage());
		      e.printStackTrace();
			}
		return null;
	}

	@Override
	public void onInitFailure() {
		Log.e(tag,"Garmeza initialization Failure");
	}

	@Override
	public void onInitSuccess() {
		Log.d(tag,"Garmeza initialization Success");
		
	}

}
