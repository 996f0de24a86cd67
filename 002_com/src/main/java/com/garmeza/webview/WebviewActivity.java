/*
 * Full-screen activity that shows the shared web view held by GarmezaManager inside a vertical
 * LinearLayout. onCreate takes that view from the manager, adds it to the layout and registers
 * this activity with the manager. onResume and onPause forward to the WebviewManager, and onResume
 * also asks the engine to render the view with this activity. On destroy the view is either
 * destroyed or only detached, depending on a global flag. Back presses first walk the page's
 * history before closing, and a few alternate keys are remapped to directional arrows.
 */
package com.garmeza.webview;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.garmeza.GarmezaManager;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

public class WebviewActivity extends Activity {
    private final static String TAG = "WebviewActivity";

    LinearLayout layout;
    GarmezaWebView webview;
    /**
     * Both fields are set at construction, before onCreate, so GarmezaManager and its engine must
     * already exist when the system creates this activity.
     */
    GarmezaManager lm = GarmezaManager.getInstance();
    WebviewManager wvm = lm.getGarmeza().getWebviewManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog("WebviewActivity: onCreate");
        super.onCreate(savedInstanceState);

        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(llParams);
        // requestFeature has to run before setContentView, which is called further down.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        webview = null;
        DebugLog("WebviewActivity created with webview ");

        // finish only schedules the close, and onCreate keeps running below, so the view lookup
        // and registration still happen.
        if (!GarmezaManager.isRunning()) {
            Logs.e(TAG, "Garmeza is not running. No way it can happen, display for user to restart the app and return");
            if (!isFinishing()) {
                finish();
            }
        }

        try {
            // A null view also ends the activity, but setContentView and saveWebviewActivity still
            // run afterwards.
            webview = lm.getWebview();
            if (null != webview) {
                layout.addView(webview);
            } else {
                Logs.e(TAG, "WebviewActivity: webview is uninitialized!");
                finish();
            }
            setContentView(layout);
        } catch (Exception e){
            Logs.e(TAG,"Webview NULL Exception");
            e.printStackTrace();
        }
        lm.saveWebviewActivity(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rendering again with this activity after a rotation or size change lets the engine lay
        // the view out anew; this override runs only if the manifest declares that the activity
        // handles those changes.
        lm.getGarmeza().renderWebviewWith(this);
    }
    
    /**
     * Retries the view lookup when onCreate got none, then always asks the engine to render with
     * this activity, even if the lookup still fails.
     */
    private void display() {
        if (null == webview) {
            Logs.e(TAG,"Webview NULL");
            try {
                webview = lm.getWebview();
            } catch (Exception e) {
                Logs.e(TAG,"Webview NULL Exception");
                e.printStackTrace();
            }
        }
        lm.getGarmeza().renderWebviewWith(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        DebugLog("WebviewActivity: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }
    
    public void onRetoreInstanceState(Bundle inState){
        DebugLog("WebviewActivity: onRetoreInstanceState");
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is paused after the activity's own pause, and onResume reverses the order so
        // the view resumes after super.onResume.
        wvm.onPause();
        DebugLog("WebviewActivity: onPause");
    }

    @Override
    public void onResume() {
        DebugLog("WebviewActivity: onResume");
        super.onResume();
        wvm.onResume();
        display();
    }
    
    @Override
    public void onDestroy() {
        DebugLog("WebviewActivity: onDestroy");
        DebugLog("WebviewActivity: onDestroy: layout children: %d", layout.getChildCount());
        // In detach mode the shared view survives this activity, and the layout is emptied so the
        // view has no parent when the next host attaches it; otherwise the view is released and
        // must be rebuilt.
        if (!GarmezaGlobals.webview_activity_detach_mode) {
            //always destroy the webview when the webview activity is destroyed
            lm.destroyWebview();
        } else {
            lm.detachWebview();
            layout.removeAllViews();
        }
        super.onDestroy();
        DebugLog("WebviewActivity: onDestroy: layout children: %d", layout.getChildCount());
        DebugLog("WebviewActivity: onDestroy completed");
    }

    @Override
    public void onBackPressed() {
        DebugLog("WebviewActivity: onBackPressed");
        if (null != webview) {
            if (webview.canGoBack()) {
                //allow page navigation in the webapp using the 'back' button of the phone
                webview.goBack();
                return;
            }
        }
        // With no page history left, the engine is told the activity is closing before the default
        // back handling runs.
        lm.getGarmeza().closeWebviewActivity();
        
        super.onBackPressed();
        
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // map the directional keys and their alternates onto directional arrow events
        int mappedKeyCode = 0;

        DebugLog("Web KEY: %d", keyCode);
        // For example, KEYCODE_PLUS arrives as a left arrow and KEYCODE_V as an up arrow; any
        // unlisted key leaves mappedKeyCode at 0 and goes to the default handling unchanged.
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_PLUS:
                mappedKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_V:
               mappedKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_NOTIFICATION:
                mappedKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MINUS:
                mappedKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
         }

        if (0 != mappedKeyCode) {
            // The replacement event carries only action and code, so the original event's repeat
            // count, meta state and time are dropped.
            KeyEvent mappedEvent = new KeyEvent(KeyEvent.ACTION_DOWN, mappedKeyCode);
            DebugLog("action key %d", mappedEvent.getKeyCode());
            return super.onKeyDown(mappedKeyCode, mappedEvent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    }
    
    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
