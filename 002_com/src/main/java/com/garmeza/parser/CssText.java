package com.garmeza.parser;

import android.annotation.TargetApi;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Text content with its alignment, color, font and opacity for one CSS text item.
 */
public class CssText {

    private static final String TAG = CssText .class.getName();

    private String txt;
    private int align;
    private CssColor color;
    private CssFont font;
    /**
     * Float here, unlike CssFont's 0 to 255 int. -1 means unset.
     */
    private float opacity;
    private LinearLayout layout; //layout to hold the text

    private static final String ALLIGN_CENTER = "center";
    private static final String ALLIGN_RIGHT = "right";
    private static final String ALLIGN_LEFT = "left";
    private static final String ALLIGN_JUSTIFY = "justify";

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
     * Stores a Gravity constant in align. malign must be non-null, and unknown values give CENTER.
     */
    public void setAlign(String malign) {

        if (malign.equalsIgnoreCase(ALLIGN_CENTER))
            align = Gravity.CENTER;
        else if (malign.equalsIgnoreCase(ALLIGN_LEFT))
            align = Gravity.LEFT;
        else if (malign.equalsIgnoreCase(ALLIGN_RIGHT))
            align = Gravity.RIGHT;
        else if (malign.equalsIgnoreCase(ALLIGN_JUSTIFY))
            align = Gravity.LEFT;
        else
            align = Gravity.CENTER;  //send center by default if everything fails
    }

    /**
     * Stores View.TEXT_ALIGNMENT_* values in the same align field that setAlign fills with Gravity
     * constants, so the field's meaning depends on which setter ran last. These constants need API
     * 17.
     */
    @TargetApi(17)
    public void setNewAlign(String malign) {

        if (malign.equalsIgnoreCase(ALLIGN_CENTER))
            align = View.TEXT_ALIGNMENT_CENTER;
        else if (malign.equalsIgnoreCase(ALLIGN_LEFT))
            align = View.TEXT_ALIGNMENT_TEXT_START;
        else if (malign.equalsIgnoreCase(ALLIGN_RIGHT))
            align = View.TEXT_ALIGNMENT_TEXT_END;
        else if (malign.equalsIgnoreCase(ALLIGN_JUSTIFY))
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
