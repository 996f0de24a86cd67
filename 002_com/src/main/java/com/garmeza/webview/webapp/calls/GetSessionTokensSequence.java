/*
 * Asks the webapp for session tokens and reports the result to the global session-token callback
 * handler. start queues getSessionTokens with an empty argument object. A non-empty reply goes,
 * through the instance webapp.getSessionTokensCmdSequence() returns, to getSessionTokensResponse,
 * which forwards the raw string to the success callback. A null or empty reply calls the failure
 * callback instead.
 */
package com.garmeza.webview.webapp.calls;

import com.garmeza.GarmezaEngine;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;

import org.json.JSONObject;

/**
 * Get Session Tokens WebView Call Sequence
 * 
 * Requests the session tokens from the webapp and passes them
 * to the session tokens callback handler
 * 
 */
public class GetSessionTokensSequence
{
   private final static String TAG = GetSessionTokensSequence.class.getName();
   private WebApp webapp;   
   private String html;

   public GetSessionTokensSequence(WebApp wa)
   {
      this.webapp = wa;
      this.html = null;      
   }

   public void start()
   {
      GetSessionTokensCallResponse callback = new GetSessionTokensCallResponse(webapp);
      // no parameters are passed
      JSONObject json = new JSONObject();

      webapp.getWebViewManager().queueJSFunction("getSessionTokens", json, callback);
   }

   /**
    * Forwards the reply unparsed; any decoding is left to the callback handler.
    */
   public void getSessionTokensResponse(String tokenStr)
   {
      GarmezaEngine garmeza = webapp.getGarmeza();

      garmeza.getGarmezaGlobalCallbackHandler().getSessionTokensCBHandler().onGarmezaGetSessionTokensSucess(tokenStr);
   }


   class GetSessionTokensCallResponse extends GenericWebappResponse
   {
      private WebApp webapp;

      public GetSessionTokensCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }

      @Override
      public void onResponse(String message)
      {
         DebugLog("GetSessionTokensCallResponse: onResponse: %s", message);

         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "html <-----");

         if(message != null && message.length() != 0)
         {
            webapp.getSessionTokensCmdSequence().getSessionTokensResponse(message);
         } else 
         {
            Logs.e(TAG, "GetSessionTokensCallResponse: onResponse: invalid response: " + message);
            // Unlike the other sequences here, an empty reply also notifies the caller, through
            // the failure callback.
            GarmezaEngine garmeza = webapp.getGarmeza();
            garmeza.getGarmezaGlobalCallbackHandler().getSessionTokensCBHandler().onGarmezaGetSessionTokensFailed();
         }
      }
   }

   /**
    * Logs at debug level 1 and above; the string is formatted only when logging is on.
    */
   private void DebugLog(String msg, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
      {
         Logs.v(TAG, String.format(msg, args));
      }
   }
}
