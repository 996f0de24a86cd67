/*
 * Holds one text item from the parsed CSS: its string, alignment, color, font, opacity and an
 * optional LinearLayout that contains it. A CSS text-align keyword is stored in a single alignment
 * int. setAlign fills it with Gravity constants and setNewAlign with View text-alignment
 * constants, so whoever reads getAlign has to know which setter ran last.
 */
package com.garmeza.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CssText {

    private static final String TAG = CssText .class.getName();

    private String txt;
    /**
     * Starts as Gravity.CENTER and is then overwritten with a Gravity or View.TEXT_ALIGNMENT
     * value, depending on the setter called last.
     */
    private int align;
    private CssColor color;
    private CssFont font;
    /**
     * -1 marks opacity as not set. This is a raw float, unlike the 0 to 255 int kept by CssFont.
     */
    private float opacity;
    /**
     * Stays null until setLayout is called.
     */
    private LinearLayout layout; //layout to hold the text

    private static final String ALIGN_CENTER = "center";
    private static final String ALIGN_RIGHT = "right";
    private static final String ALIGN_LEFT = "left";
    private static final String ALIGN_JUSTIFY = "justify";

    CssText() {
        this.txt = "";
        this.font = null;
        this.align = Gravity.CENTER;
        this.color = null;
        this.opacity = -1;
        this.layout = null;
    }

    public String getText() {
        return txt;
    }

    public void setText(String content) {
        this.txt = content;
    }

    public int getAlign() {
        return align;
    }

    /**
     * Stores a Gravity constant in align. alignment must be non-null, and unknown values give CENTER.
     */
    public void setAlign(String alignment) {

        if (alignment.equalsIgnoreCase(ALIGN_CENTER))
            align = Gravity.CENTER;
        else if (alignment.equalsIgnoreCase(ALIGN_LEFT))
            align = Gravity.LEFT;
        else if (alignment.equalsIgnoreCase(ALIGN_RIGHT))
            align = Gravity.RIGHT;
        else if (alignment.equalsIgnoreCase(ALIGN_JUSTIFY))
            align = Gravity.LEFT;
        else
            align = Gravity.CENTER;  //send center by default if everything fails
    }

    /**
     * Needs API 17 for the View.TEXT_ALIGNMENT constants. As in setAlign, alignment must be
     * non-null, justify maps to start and unknown values to center. Start and end follow the text
     * direction instead of fixed left and right.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setNewAlign(String alignment) {

        if (alignment.equalsIgnoreCase(ALIGN_CENTER))
            align = View.TEXT_ALIGNMENT_CENTER;
        else if (alignment.equalsIgnoreCase(ALIGN_LEFT))
            align = View.TEXT_ALIGNMENT_TEXT_START;
        else if (alignment.equalsIgnoreCase(ALIGN_RIGHT))
            align = View.TEXT_ALIGNMENT_TEXT_END;
        else if (alignment.equalsIgnoreCase(ALIGN_JUSTIFY))
            align = View.TEXT_ALIGNMENT_TEXT_START;
        else
            align = View.TEXT_ALIGNMENT_CENTER;  //send center by default if everything fails
    }

    public CssColor getColor() {
        return color;
    }

    public void setColor(CssColor color) {
        this.color = color;
    }

    public CssFont getFont() {
        return font;
    }

    public void setFont(CssFont font) {
        this.font = font;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }
}
