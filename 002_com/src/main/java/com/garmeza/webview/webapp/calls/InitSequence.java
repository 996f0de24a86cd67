/*
 * Sends the one-time init call to the webapp and later asks it for the sdk.enabled API setting.
 * start checks that the WebView manager exists and that init has not been sent. It then builds the
 * device description as JSON, adds the app key and calls init with InitCallResponse.
 * getApiSettingJS first requires the webapp to report itself initialized, then calls getAPISetting
 * with GetApiSettingsCallResponse.
 */
package com.garmeza.webview.webapp.calls;

import com.garmeza.device.Device;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.WebviewManager;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GetApiSettingsCallResponse;
import com.garmeza.webview.webapp.responses.InitCallResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Init WebView Call Sequence
 * 
 * Initializes the Webapp
 * 
 */
public class InitSequence
{
   private final static String TAG = "InitJS";
   private final String JSON_KEY_APPKEY = "appKey";
   private WebApp webapp;
   /**
    * Once true, later start calls log an error and return without sending init again.
    */
   private boolean initJSCalled;

   public InitSequence(WebApp wa)
   {
      webapp = wa;
      initJSCalled = false;
   }

   /**
    * Lets the caller mark init as already sent, in which case start only logs an error.
    */
   public InitSequence(WebApp wa, boolean jsCalled)
   {
      webapp = wa;
      initJSCalled = jsCalled;
   }

   public void start()
   {
      DebugLog("GarmezaEngine: initJS:");

      WebviewManager wvm = this.webapp.getGarmeza().getWebviewManager();
      if(wvm == null)
      {
         // uninitialzed webviewmanager!;
         Logs.e(TAG, "GarmezaEngine: initJS:  webviewmanager not initialized!");
         return;
      }

      if(initJSCalled)
      {
         Logs
               .e(TAG,
                     "GarmezaEngine: initJS: was already called!");
         return;
      }

      Device device = webapp.getGarmeza().getDevice();

      // component: location services
      boolean locationSvcEnabled = this.webapp.getGarmeza().getLocationSvcEnabled();
      // The device is built with the current location-services flag before its JSON is read.
      device.build(locationSvcEnabled);

      JSONObject obj = device.getJsonRepresentation();

      try
      {
         obj.put(JSON_KEY_APPKEY, webapp.getGarmeza().getAppKey());

         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "Init ----> ");

         InitCallResponse callback = 
               new InitCallResponse(webapp);
         webapp.getWebappHandler().callJSFunction("init", obj.toString(), callback);

         // Set only after callJSFunction returns, so a JSONException from adding the app key
         // leaves the flag false and a later start can try again.
         initJSCalled = true;
      } catch(JSONException e)
      {
         Logs.e(TAG, "GarmezaEngine: initJS: json exception: " + e);
         e.printStackTrace();
      }
   }

   public void getApiSettingJS()
   {
      DebugLog("GarmezaEngine: getApiSettingJS:");

      // Unlike start, this checks that the webapp is initialized, so it sends nothing before init
      // has taken effect.
      if (!webapp.isWebappInitialized())
      {
         Logs.e(TAG, "getApiSettingJS:  webapp is not initialized!");
         return;
      }
      
      WebviewManager wvm = this.webapp.getGarmeza().getWebviewManager();
      if(wvm == null)
      {
         // uninitialzed webviewmanager!;
         Logs.e(TAG, "getApiSettingJS:  webviewmanager not initialized!");
         return;
      }
      GetApiSettingsCallResponse callback = 
            new GetApiSettingsCallResponse(webapp);
      // The argument is a quoted JavaScript string literal, not a JSON object as in the other
      // calls.
      webapp.getWebappHandler().callJSFunction("getAPISetting", "'sdk.enabled'", callback);
      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "ApiSettings ----> ");
   }

   private void DebugLog(String msg, Object ... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
      {
         Logs.v(TAG, String.format(msg, args));
      }
   }
}
