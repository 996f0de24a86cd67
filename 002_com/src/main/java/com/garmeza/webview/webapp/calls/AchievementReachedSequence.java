/*
 * Shows the achievement-reached notification by driving a chain of asynchronous webapp calls.
 * start queues achievementReached with the achievement id. showNotification then requests the
 * notification HTML for portrait, and each inner response class, on a non-empty reply, calls the
 * next step in turn: landscape HTML, portrait CSS, landscape CSS, then showNotification_Final.
 * Each step stores the previous reply in one of four fields, so all four are set only once the
 * chain reaches the final step. Replies are routed through
 * webapp.getAchievementReachedCmdSequence(), so the instance that collects the strings is the one
 * the webapp returns. A null or empty reply logs an error and ends the chain.
 */
package com.garmeza.webview.webapp.calls;

import android.app.Activity;

import com.garmeza.GarmezaEngine;
import com.garmeza.parser.NativeParser;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.webview.webapp.WebApp;
import com.garmeza.webview.webapp.responses.GenericWebappResponse;
import com.garmeza.webview.webapp.responses.GetViewHtmlCustomizedCallResponse;
import com.garmeza.window.GarmezaWindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Achievement Reached WebView Call Sequence
 * 
 * Shows the Garmeza Achievement Reached Popup which tells the user that they earned and achievement
 * 
 */
public class AchievementReachedSequence
{
   private final String TAG = "AchievementReachedSequence";
   
   /**
    * Key under which start sends the achievement id to the webapp.
    */
   private final String JSONKEY_ID = "id";
   /**
    * Opening of the getViewHTML and getViewCSS argument; callers append the notification location
    * and an orientation, so location top left with portrait gives
    * {"id":"notification","location":"top left","orientation":"portrait"}.
    */
   private final String WEBAPP_GETVIEWCSS_ID_PREFIX = "{\"id\":\"notification\",\"location\":\"";
   private final String WEBAPP_GETVIEWCSS_ID_POSTFIX = "\"}";
   
   private WebApp webapp;
   /**
    * Activity saved by start and handed to the window manager in showNotification_Final; start is
    * the only method that sets it.
    */
   private Activity ctx;
   
   /**
    * The four view strings are filled in chain order, each staying null until its step runs; start
    * does not reset them.
    */
   private String htmlPortrait;
   private String htmlLandscape;
   private String cssPortrait;
   private String cssLandscape;


   public AchievementReachedSequence(WebApp wa)
   {
      this.webapp = wa;
      htmlPortrait = null;
      htmlLandscape = null;
      cssPortrait = null;
      cssLandscape = null;
   }

   /**
    * Sends {"id": achievementId} to the webapp through the WebView manager queue with no response
    * callback; it does not itself fetch the notification views.
    */
   public void start(Activity activityContext, String achievementId)
   {
      DebugLog("AchievementReachedSequence: start: %s", achievementId);

      ctx = activityContext;
      JSONObject json = new JSONObject();
      try 
      {
         json.put(JSONKEY_ID, achievementId);
      }
      catch(JSONException e) 
      {
         // If the id cannot be added, failure goes to the achievement callback handler and the
         // queue call is skipped.
         webapp.getGarmeza().getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler().onfail();
         e.printStackTrace();
         return;
      }
      
      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "achievementReached ----->");
      
      webapp.getWebViewManager().queueJSFunction("achievementReached", json, null);
   }
  
   
   /**
    * Handles the portrait HTML response
    */
   class GetViewHtmlPortraitCallResponse extends GenericWebappResponse
   {
      private WebApp webapp;
      
      public GetViewHtmlPortraitCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }
      
      @Override
      public void onResponse(String message)
      {
         // At debug level 1 only the first 20 characters are logged, with Math.min keeping
         // substring in range for shorter replies; DebugLog1 logs the whole reply from level 2.
         DebugLog("AchievementReachedSequence: GetViewHtmlPortraitCallback: onResponse: %s ...", message == null ? null : message.substring(0, Math.min(message.length(), 20)));
         DebugLog1("AchievementReachedSequence: GetViewHtmlPortraitCallback: onResponse: %s", message);
         
         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "html <-----");
         
         if(message != null && message.length() != 0)
         {
            // The result is routed through the webapp, so it is stored on the instance
            // getAchievementReachedCmdSequence() returns.
            webapp.getAchievementReachedCmdSequence().showNotification_GetViewHtmlLandscape(message);
         } else {
            Logs.e(TAG, "showNotification: GetViewHtmlPortraitCallback: onResponse: invalid response: " + message);
         }
      }
   }
   
   /**
    * Second link: receives the landscape HTML and passes it to
    * showNotification_GetViewCSSPortrait, which stores it and asks for the portrait CSS.
    */
   class GetViewHtmlLandscapeCallResponse extends GenericWebappResponse
   {
      private WebApp webapp;
      
      public GetViewHtmlLandscapeCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }
      
      @Override
      public void onResponse(String message)
      {
         DebugLog("AchievementReachedSequence: GetViewHtmlLandscapeCallback: onResponse: %s ...", message == null ? null : message.substring(0, Math.min(message.length(), 20)));
         DebugLog1("AchievementReachedSequence:  GetViewHtmlLandscapeCallback: onResponse: %s", message);
         
         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "html <-----");
         
         if(message != null && message.length() != 0)
         {
            webapp.getAchievementReachedCmdSequence().showNotification_GetViewCSSPortrait(message);
         } else {
            Logs.e(TAG, "showNotification: GetViewHtmlLandscapeCallback: onResponse: invalid response: " + message);
         }
      }
   }


   /**
    * Third link: receives the portrait CSS and passes it to showNotification_GetViewCSSLandscape.
    */
   class GetViewCSSPortraitCallResponse extends GenericWebappResponse
   {
      /**
       * Shadows the outer TAG, so this class's error and sequence logs use this tag instead.
       */
      private final String TAG = "GetViewCSSCallResponse";
      private WebApp webapp;

      public GetViewCSSPortraitCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }

      @Override
      public void onResponse(String message)
      {
         DebugLog("AchievementReachedSequence: GetViewCSSPortraitCallback: onResponse: %s ...", message == null ? null : message.substring(0, Math.min(message.length(), 20)));
         DebugLog1("AchievementReachedSequence: GetViewCSSPortraitCallback: onResponse: %s", message);

         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "css <-----");

         if(message != null && message.length() != 0)
         {
            webapp.getAchievementReachedCmdSequence().showNotification_GetViewCSSLandscape(message);
         } else
         {
            Logs.e(TAG, "showNotification: GetViewCSSPortraitCallback: onResponse: invalid response: " + message);
         }
      }
   }
   
   /**
    * Last link: receives the landscape CSS and passes it to showNotification_Final.
    */
   class GetViewCSSLandscapeCallResponse extends GenericWebappResponse
   {
      private final String TAG = "GetViewCSSCallResponse";
      private WebApp webapp;

      public GetViewCSSLandscapeCallResponse(WebApp wa)
      {
         this.webapp = wa;
      }

      @Override
      public void onResponse(String message)
      {
         DebugLog("AchievementReachedSequence: GetViewCSSLandscapeCallback: onResponse: %s ...", message == null ? null : message.substring(0, Math.min(message.length(), 20)));
         DebugLog1("AchievementReachedSequence: GetViewCSSLandscapeCallback: onResponse: %s", message);

         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "css <-----");

         if(message != null && message.length() != 0)
         {
            webapp.getAchievementReachedCmdSequence().showNotification_Final(message);
         } else
         {
            Logs.e(TAG, "showNotification: GetViewCSSLandscapeCallback: onResponse: invalid response: " + message);
         }
      }
   }

   /**
    * Step 1 of showing notification
    */
   public void showNotification()
   {
      GetViewHtmlPortraitCallResponse callback = new GetViewHtmlPortraitCallResponse(webapp);
      // Used only when the in-game hook window is disabled; that branch calls getCSSElements
      // instead of the view chain, so none of the four fields are filled from here.
      GetViewHtmlCustomizedCallResponse cb = new GetViewHtmlCustomizedCallResponse(webapp);           
      // With the in-game hook window enabled, the chain begins with the portrait HTML request.
      if(webapp.getGarmeza().isInGameHookWindowEnabled())
      {
         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getViewHTML ----->");

         StringBuilder jsonBuilder = new StringBuilder();
         jsonBuilder.append(WEBAPP_GETVIEWCSS_ID_PREFIX);
         jsonBuilder.append(webapp.getGarmeza().getNotificationLocation());
         jsonBuilder.append("\",\"orientation\":\"");
         jsonBuilder.append("portrait");
         jsonBuilder.append("\"}");

         String jsonStr = jsonBuilder.toString();
         webapp.getWebappHandler().callJSFunction("getViewHTML", jsonStr, callback);  
      }
      else
      {
         if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getCSSElements ----->");
         webapp.getWebappHandler().callJSFunction("getCSSElements", "{\"id\":\"notification\"}", cb);
      }
   }
   /**
    * Step 2: stores the portrait HTML, then requests the same view with orientation landscape,
    * replying to GetViewHtmlLandscapeCallResponse.
    */
   public void showNotification_GetViewHtmlLandscape(String htmlStr)
   {
      UpdateHTMLPortrait(htmlStr);
      GetViewHtmlLandscapeCallResponse callback = new GetViewHtmlLandscapeCallResponse(
            webapp);

      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getViewHTML ----->");

      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append(WEBAPP_GETVIEWCSS_ID_PREFIX);
      jsonBuilder.append(webapp.getGarmeza().getNotificationLocation());
      jsonBuilder.append("\",\"orientation\":\"");
      jsonBuilder.append("landscape");
      jsonBuilder.append("\"}");

      String jsonStr = jsonBuilder.toString();
      webapp.getWebappHandler().callJSFunction("getViewHTML", jsonStr, callback);
   }
   
   public void showNotification_GetViewCSS(String htmlStr)
   {
      // deprecated: showNotification_GetViewCSSPortrait() and showNotification_GetViewCSSLandscape() should be used instead
      Logs.e(TAG, "AchievementReachedSequence: ERROR: showNotification_GetViewCSS has been deprecated! Use showNotification_GetViewCSSPortrait and showNotification_GetViewCSSLandscape isntead!");
   }
   /**
    * Step 3: despite its name, htmlStr holds the landscape HTML from step 2, so it is stored as
    * htmlLandscape before getViewCSS is called for portrait.
    */
   public void showNotification_GetViewCSSPortrait(String htmlStr)
   {
      UpdateHTMLLandscape(htmlStr);
      DebugLog("AchievementReachedSequence: In Game hook location : %s", webapp.getGarmeza().getNotificationLocation());
      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append(WEBAPP_GETVIEWCSS_ID_PREFIX);
      jsonBuilder.append(webapp.getGarmeza().getNotificationLocation());
      jsonBuilder.append("\",");
      jsonBuilder.append("\"orientation\":\"portrait\"");
      jsonBuilder.append("}"); 
      String jsonStr = jsonBuilder.toString();
      DebugLog("AchievementReachedSequence: showNotification: getViewCSS: json: %s", jsonStr);

      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getViewCSS ----->");
      
      GetViewCSSPortraitCallResponse response = new GetViewCSSPortraitCallResponse(
               webapp);
      webapp.getWebappHandler().callJSFunction("getViewCSS", jsonStr, response);
   }

   /**
    * Step 4: stores the portrait CSS and requests the landscape CSS with the same argument layout
    * as step 3.
    */
   public void showNotification_GetViewCSSLandscape(String cssStr)
   {
      UpdateCSSPortrait(cssStr);
      DebugLog("AchievementReachedSequence: In Game hook location : %s", webapp.getGarmeza().getNotificationLocation());
      StringBuilder jsonBuilder = new StringBuilder();
      jsonBuilder.append(WEBAPP_GETVIEWCSS_ID_PREFIX);
      jsonBuilder.append(webapp.getGarmeza().getNotificationLocation());
      jsonBuilder.append("\",");
      jsonBuilder.append("\"orientation\":\"landscape\"");
      jsonBuilder.append("}"); 
      String jsonStr = jsonBuilder.toString();
      DebugLog("AchievementReachedSequence: showNotification: getViewCSS: json: %s", jsonStr);

      if(GarmezaGlobals.getSequenceLogging()) GarmezaGlobals.printSequence(TAG, "getViewCSS ----->");
      
      GetViewCSSLandscapeCallResponse response = new GetViewCSSLandscapeCallResponse(
               webapp);
      webapp.getWebappHandler().callJSFunction("getViewCSS", jsonStr, response);
   }
   
   /**
    * Final step: stores the landscape CSS and hands both orientation pairs to the window manager.
    * It then shows the notification through the window manager or, with the hook window disabled,
    * parses the portrait pair natively.
    */
   public void showNotification_Final(String css)
   {
      UpdateCSSLandscape(css);
      
      GarmezaEngine garmeza = webapp.getGarmeza();
      GarmezaWindowManager lwm = garmeza.getLwm();
      
      // Both pairs are stored before the enabled checks, so the window manager holds them even
      // when it is disabled.
      lwm.storePortraitParameters(htmlPortrait, cssPortrait);
      lwm.storeLandscapeParameters(htmlLandscape, cssLandscape);
      
      if(garmeza.isInGameHookWindowEnabled())
      {
         DebugLog("AchievementReachedSequence: in game hook window enabled!");
         
         // When the window manager is disabled, nothing is shown from here.
         if(lwm.isEnabled())
         {
            DebugLog("AchievementReachedSequence: context: %s", ctx.toString());
            // The window manager receives the activity saved by start before
            // prepareShowInAppNotification runs.
            webapp.getGarmeza().getLwm().setActivityContext(ctx);
            lwm.prepareShowInAppNotification();
         }
         else
         {
            DebugLog("AchievementReachedSequence: lwm has been disabled - webapp may be using context");
         }
      }
      else
      {
         DebugLog("AchievementReachedSequence: showNotification_Final in game hook window disabled!");
         showNotificationWithoutInGameHookWindow(htmlPortrait, cssPortrait);         
      }
      
   }

   /*
    * native parse potrait only
    */
   public void showNotificationWithoutInGameHookWindow(String htmlStr, String cssStr)
   {
      // Parses the given HTML and CSS with the engine's render manager; the string from getStuff
      // is only logged.
      NativeParser parser = new NativeParser(webapp.getGarmeza().getRenderManager());
      parser.parse(htmlStr, cssStr);
      String jsonStr = parser.getStuff();
      DebugLog("AchievementReachedSequence: json from getstuff: %s", jsonStr);
   }
   
   /**
    * Besides the constructor, these four setters are the only writers of the view fields, each
    * called first in its chain step.
    */
   private void UpdateHTMLPortrait(String htmlStr)
   {
      this.htmlPortrait = htmlStr;
   }
   
   private void UpdateHTMLLandscape(String htmlStr)
   {
      this.htmlLandscape = htmlStr;
   }
   
   private void UpdateCSSPortrait(String cssStr)
   {
      this.cssPortrait = cssStr;
   }
   
   private void UpdateCSSLandscape(String cssStr)
   {
      this.cssLandscape = cssStr;
   }
   
   /**
    * Returns the stored HTML, which is null until the matching chain step has run.
    */
   public String getHtmlPortrait()
   {
      return htmlPortrait;
   }
   
   public String getHtmlLandscape()
   {
      return htmlLandscape;
   }
   
   /**
    * Logs at debug level 1 and above; String.format runs only when logging is on.
    */
   private void DebugLog(String msg, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 0)
      {
         Logs.v(TAG, String.format(msg, args));
      }
   }
   
   /**
    * Like DebugLog but only from debug level 2, used here for whole reply bodies.
    */
   private void DebugLog1(String msg, Object... args)
   {
      if(GarmezaGlobals.debugLevel > 1)
      {
         Logs.v(TAG, String.format(msg, args));
      }
   }
}
