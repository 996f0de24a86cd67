/*
 * Applies one opacity value to a parsed CSS element. The element's layout background is cleared,
 * the alpha of each text color is set and pushed to its TextView, and the background image is
 * redrawn through the element's ImageRender. The ImageRender is looked up once in the constructor,
 * so it must already be registered on the background before this object is built.
 */
package com.garmeza.parser;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeza.render.ImageRender;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.List;

public class OpacityRendering {
    CssElement css;
    ImageRender imageRender=null;

    private static final String     TAG         = OpacityRendering.class.getName();
    OpacityRendering(CssElement css)
    {
        this.css=css;
        if(css.getBackground()!=null)
        imageRender=css.getBackground().getImageRender();
    }

    public void applyWith(float opacity)
    {
        renderLayoutOpacity(opacity);
        renderTextOpacity(opacity);
        renderImageOpacity(opacity);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void renderLayoutOpacity(float opacity)
    {
        ViewGroup layout =css.getParentLayout();
        CssBackground bg=css.getBackground();
        // Elements without a layout or a background are left as they are. Otherwise every way of
        // setting a background is cleared, with the drawable call chosen by API level because
        // setBackground exists only from Jelly Bean.
        if(layout==null||bg==null) {
            DebugLog("OpacityRendering: This Div Element doesnt have Background element");
            return;
        }
        layout.setBackgroundColor(Color.TRANSPARENT) ;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
        {
            layout.setBackgroundDrawable(null);
        }
        else
        {
            layout.setBackground(null);
        }
        layout.setBackgroundResource(0);
    }

    public void renderTextOpacity(float opacity)
    {
        List<TextView> textViewList = css.getTextViewList();
        if(textViewList.size()==0) {
            DebugLog("OpacityRendering: This Div Element doesnt have Text view");
            return;
        }
        // Text elements and TextViews are paired by index, so the view list needs at least as many
        // entries as the element list.
        List<CssText> txtElementList = css.getTextElementList();

        for (int i = 0; i < txtElementList.size(); i++) {
            TextView textView = textViewList.get(i);
            CssText txtElement = txtElementList.get(i);
            CssColor color = txtElement.getColor();
            // A missing color becomes a new default CssColor that only feeds this TextView and is
            // not stored back on the element.
            if(color==null) {
                color=new CssColor();
            }
            color.setOpacity(opacity);
            textView.setTextColor(color.getArgb());
        }
    }

    public void renderImageOpacity(float opacity)
    {
        if(imageRender!=null)
            imageRender.updateBackgroundOpacity(opacity);
    }

    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugLevel > 0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }

}
