/*
 * Coordinates one render pass over HTML and CSS. It keeps the Android context and a window manager
 * for its whole life, and builds a fresh window parameter set, NativeRender and NativeParser on
 * each startParsing call. Callers either set HTML and CSS first and call startParsing(null), or
 * pass a string directly, which goes to parseReference instead. The parser and renderer receive
 * this manager and reach shared state through its getters. destroy drops the per-run objects, so
 * those getters return null afterwards.
 */
package com.garmeza.parser;

import android.app.Activity;
import android.content.Context;

import com.garmeza.GarmezaEngine;
import com.garmeza.GarmezaManager;
import com.garmeza.callbacks.handlers.AchievementReachedHandler;
import com.garmeza.render.NativeRender;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.window.GarmezaWindowManager;

public class NativeRenderManager {

    private static final String     TAG         = "Native Render Manager";
    private NativeParser parser;
    private NativeRender render;

    /**
     * Set by the constructor and replaceable through setCtx; ImageRender reads it through
     * getContext to load images.
     */
    private Context ctx;
    private Activity activityContext;
    private GarmezaWindowManager lwm;

    /**
     * These stay null until setHtml and setCSS are called, and startParsing(null) hands them to
     * parse as they are.
     */
    private String htmlStr = null;
    private String cssStr = null;

    private GarmezaWindowParams windowParams;

    public NativeRenderManager(Context context) {
        ctx = context;
        lwm = new GarmezaWindowManager();
        DebugLog("Parsemanager inited");
    }

    public NativeParser getNativeParser() {
        return parser;
    }

    public NativeRender getNativeRender() {
        return render;
    }


    public GarmezaWindowManager getGarmezaWindowManager() {
        return lwm;
    }

    public void setNativeParser(NativeParser parser) {
        this.parser = parser;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public  Activity getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }

    public void setHtml(String htmlStr) {
        this.htmlStr = htmlStr;

    }

    public void setCSS(String cssStr) {
        this.cssStr = cssStr;
    }

    public void startParsing(String inputHtmlStr) {

        DebugLog("NativeRenderManager: startRendering");

        // Drops the objects of any earlier run so that the new ones built below fully replace
        // them.
        if (parser!=null || render != null || windowParams!=null)  {
            windowParams = null;
            parser=null;
            render=null;
        }

        // Built in this order so that, once either parse method runs, getNativeRender and
        // getGarmezaWindowParameters already return this run's objects; the renderer gets the same
        // parameter object that the getter returns.
        windowParams = new GarmezaWindowParams();

        render = new NativeRender(this, windowParams);
        parser = new NativeParser(this);

        if (inputHtmlStr!=null) {
            DebugLog("NativeRenderManager: startRendering: inputHtmlStr is from testing suite");
            parser.parseReference(inputHtmlStr);
        }
        else{
            DebugLog("NativeRenderManager: startRendering: inputHtmlStr is from the Webapp!");
            parser.parse(htmlStr,cssStr);
        }

    }

    public void killParsing() {
        if (parser==null) return;
        parser=null;
    }

    public void killRender() {
        if (render==null) return;
        render=null;
    }

    /**
     * Afterwards getGarmezaWindowParameters logs an error and returns null until startParsing runs
     * again; the context and window manager are kept.
     */
    public void destroy() {
        killParsing();
        killRender();
        windowParams = null;
    }

    public GarmezaWindowParams getGarmezaWindowParameters() {
        if (windowParams == null) {
            Logs.e(TAG,"Window parameters structure is null, At this moment No action is taken !!!");
            return null;
        }

        return windowParams;
    }

    /**
     * Returns null while GarmezaManager is not running, so callers must check the result.
     */
    public AchievementReachedHandler getAchievementReachedCBHandler() {
        if (!GarmezaManager.isRunning())
            return null;

        return GarmezaManager.getInstance().getGarmeza().getGarmezaGlobalCallbackHandler().getAchievementReachedCBHandler();
    }

    public Context getContext() {
        return ctx;
    }

    //#####################################################
    //  debugging helpers
    //#####################################################

    private static void DebugLog(String msg, Object... args) {
        // msg is a String.format pattern, so a literal percent sign must be doubled; nothing is
        // formatted unless debugRenderLevel is above zero.
        if (GarmezaGlobals.debugRenderLevel>0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

    /**
     * Unlike getAchievementReachedCBHandler(), this does not check GarmezaManager.isRunning().
     */
    public GarmezaEngine getGarmeza() {
        return GarmezaManager.getInstance().getGarmeza();
    }

}
