/*
 * Fetches the button HTML and CSS from the webapp and passes them to the window manager for the
 * in-game hook window. start sets the activity context and queues the HTML request. A non-empty
 * HTML reply reaches getGarmezaButtonCSS, which keeps the HTML and requests the CSS with the
 * button id and notification location. A null or empty reply at either step logs an error and ends
 * the chain.
 */
package com.garmeza.webview.webapp.calls;

import android.app.Activity;

import com.garmeza.GarmezaEngine;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;
import com.garmeza.window.GarmezaWindowManager;

import org.json.JSONObject;

/**
 * Garmeza Button WebView Call Sequence
 * 
 * Fetches the Garmeza button HTML and CSS and shows the button
 * in the in game hook window
 * 
 */
public class GarmezaButtonSequence
{
   /**
    * Chain: start queues getGarmezaButtonHtml, getGarmezaButtonCSS stores the HTML and requests
    * the CSS, and showNotification_Final shows the button.
    */
   private final static String TAG = GarmezaButtonSequence.class.getName();
   private WebApp webapp;   
   /**
    * HTML from the first reply, read by showNotification_Final; null until that reply arrives.
    */
   private String html;

   public GarmezaButtonSequence(WebApp wa)
   {
      this.webapp = wa;
      this.html = null;      
   }

   public void start(Activity activityContext)
   {
      DebugLog("GarmezaButtonSequence: start:");
      
      // The context is set before anything is queued, so the window manager already has it when
      // the button is shown later.
      webapp.getGarmeza().getLwm().setActivityContext(activityContext);
      
      // getGarmezaButtonHtml takes no arguments, so an empty object is sent.
      JSONObject json = new JSONObject();

      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getGarmezaButtonHtml ----->");

      GetGarmezaButtonHtmlCallResponse callback = new GetGarmezaButtonHtmlCallResponse(webapp);
      webapp.getWebViewManager().queueJSFunction("getGarmezaButtonHtml", json, callback);
   }



   class GetGarmezaButtonHtmlCallResponse extends GenericWebappResponse
   {
      private WebApp webapp;

      public GetGarmezaButtonHtmlCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }

      @Override
      public void onResponse(String message)
      {
         DebugLog("GetGarmezaButtonHtmlCallback: onResponse: %s", message);

         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "html <-----");

         if(message != null && message.length() != 0)
         {
            // Routed through the webapp, so the HTML is stored on the instance
            // getGarmezaButtonCmdSequence() returns. That instance's showNotification_Final reads
            // it later.
            webapp.getGarmezaButtonCmdSequence().getGarmezaButtonCSS(message);
         } else 
         {
            Logs.e(TAG, "GetGarmezaButtonHtmlCallback: onResponse: invalid response: " + message);
         }
      }
   }

   public void getGarmezaButtonCSS(String htmlStr)
   {
      // The HTML must be kept here because the CSS reply carries only CSS.
      this.UpdateHTML(htmlStr);
      DebugLog("In Game hook location : %s", webapp.getGarmeza().getNotificationLocation());
      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append("{\"id\":\"button\",\"location\":\"");
      jsonBuilder.append(webapp.getGarmeza().getNotificationLocation());
      jsonBuilder.append("\"}"); // {"id":"button","location":"top left"}
      String jsonStr = jsonBuilder.toString();
      DebugLog("GarmezaButtonSequence: getGarmezaButtonCSS: json: %s", jsonStr);

      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getGarmezaButtonCSS ----->");
      
      GetGarmezaButtonCSSCallResponse response = new GetGarmezaButtonCSSCallResponse(
               webapp);
      webapp.getWebappHandler().callJSFunction("getGarmezaButtonCSS", jsonStr, response);
   }

   /**
    * Uses the same HTML and CSS for both portrait and landscape. When the in-game hook window is
    * disabled, nothing is stored or shown.
    */
   public void showNotification_Final(String css)
   {
      
      GarmezaEngine garmeza = webapp.getGarmeza();
      GarmezaWindowManager lwm = garmeza.getLwm();
      
      if(garmeza.isInGameHookWindowEnabled())
      {
         DebugLog("in game hook window enabled!");  
         
         lwm.storePortraitParameters(html, css);
         lwm.storeLandscapeParameters(html, css);
         lwm.prepareShowInAppNotification();
      }
      
   }

   class GetGarmezaButtonCSSCallResponse extends GenericWebappResponse
   {
      /**
       * Shadows the outer TAG for this class's logs.
       */
      private final String TAG="GetViewCSSCallResponse";
      private WebApp webapp;

      public GetGarmezaButtonCSSCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }

      @Override
      public void onResponse(String message)
      {
         DebugLog(" GetGarmezaButtonCSSCallback: onResponse: %s", message);

         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "css <-----");

         if(message != null && message.length() != 0)
         {
            webapp.getGarmezaButtonCmdSequence().showNotification_Final(message);
         } else 
         {
            Logs.e(TAG, "GetGarmezaButtonCSSCallback: onResponse: invalid response: " + message);
         }
      }
   }

   private void UpdateHTML(String htmlStr)
   {
      this.html = htmlStr;
   }

   /**
    * Logs only at debug level 2 and above, a higher threshold than the level 1 used by DebugLog in
    * the other sequences.
    */
   private void DebugLog(String msg, Object ... args)
   {
      if(GarmezaGlobals.debugLevel > 1)
      {
         Logs.v(TAG, String.format(msg, args));
      }
   }
}
