/*
 * Holds the font settings of one parsed CSS element as Android values: a Typeface family, one int
 * for style and weight, a size, a variant string and an opacity on a 0 to 255 scale. A family name
 * is looked up in a name-to-Typeface map built by the constructor, then in the CSS generic family,
 * then set to sans-serif. Style and weight share one int, so setFontStyle, which overwrites it,
 * must run before setFontWeight, which only ORs bits in. Debug output goes to Logs only when
 * GarmezaGlobals.debugParserLevel is above zero.
 */
package com.garmeza.parser;

import android.graphics.Typeface;

import com.github.jknack.css.types.CSSFontStyleEnumType;
import com.github.jknack.css.types.CSSFontWeightEnumType;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.HashMap;
import java.util.Map;

public class CssFont {

    private static final String TAG = CssFont.class.getName();

    float fontsize;
    private Typeface fontFamily;
    /**
     * Holds Typeface flags: NORMAL 0, BOLD 1, ITALIC 2, so italic followed by bold gives 2 | 1 =
     * 3, which is Typeface.BOLD_ITALIC.
     */
    int fontStyle; //define the weight & style
    /**
     * -1 means no opacity was set.
     */
    int opacity;
    private String fontVariant;
    /**
     * Keys are lower-case, and setFontFamily matches them exactly, spaces included.
     */
    private Map<String, Typeface> androidfontFamily;


    CssFont() {


        initializeMapping();
        fontStyle = Typeface.NORMAL;
        fontFamily = null;
        fontVariant = null;
        fontsize = 0;
        opacity = -1;
    }


    /**
     * Every entry maps to SERIF, SANS_SERIF or MONOSPACE, and a name missing from this map falls
     * through to the generic family in setFontFamily.
     */
    private void initializeMapping() {
        androidfontFamily = new HashMap<String, Typeface>();
        androidfontFamily.put("palatino", Typeface.SERIF);
        androidfontFamily.put("times", Typeface.SERIF);
        androidfontFamily.put("serif", Typeface.SERIF);
        androidfontFamily.put("timesnewroman", Typeface.SERIF);
        androidfontFamily.put("bookman", Typeface.SERIF);
        androidfontFamily.put("new century schoolbook", Typeface.SERIF);
        androidfontFamily.put("helvetica", Typeface.SANS_SERIF);
        androidfontFamily.put("lucida", Typeface.SANS_SERIF);
        androidfontFamily.put("trebuchet", Typeface.SANS_SERIF);
        androidfontFamily.put("trebuchetms", Typeface.SANS_SERIF);
        androidfontFamily.put("courier", Typeface.MONOSPACE);
        androidfontFamily.put("lucidatypewriter", Typeface.MONOSPACE);
        androidfontFamily.put("lucidatypewriter", Typeface.MONOSPACE);
    }


    public int getFontStyle() {
        return fontStyle;
    }

    /**
     * Assigns the whole fontStyle value, which clears any bold bit set earlier. Italic and oblique
     * both give ITALIC, and anything else gives NORMAL.
     */
    public void setFontStyle(String style) {

        if (style == null || style == "") {
            fontStyle = Typeface.NORMAL;

        } else if (style.equalsIgnoreCase(CSSFontStyleEnumType.ITALIC.name()) || style.equalsIgnoreCase(CSSFontStyleEnumType.OBLIQUE.name()))
            fontStyle = Typeface.ITALIC;
        else
            fontStyle = Typeface.NORMAL;

        DebugLog("CssFont: fontstyle set to  " + fontStyle);
    }

    public Typeface getFontFamily() {
        return fontFamily;
    }

    /**
     * After this call fontFamily is never null. The map lookup is case-sensitive, while the
     * generic-family fallbacks ignore case. genericFamily must be non-null whenever font is not a
     * map key.
     */
    public void setFontFamily(String font, String genericFamily) {

        this.fontFamily = null;
        if (androidfontFamily.containsKey(font)) {
            this.fontFamily = androidfontFamily.get(font);
        } else if (genericFamily.equalsIgnoreCase("serif")) {
            this.fontFamily = Typeface.SERIF;
        } else if (genericFamily.equalsIgnoreCase("monospace")) {
            this.fontFamily = Typeface.MONOSPACE;
        } else if (genericFamily.equalsIgnoreCase("sans-serif")) {
            this.fontFamily = Typeface.SANS_SERIF;
        } else {
            DebugLog("CssFont: setFontFamily: %s %s not found, defaulting to sans-serif", font, genericFamily);
            this.fontFamily = Typeface.SANS_SERIF;
        }

        DebugLog("CssFont: setFontFamily: %s,%s -> %s", font, genericFamily, this.fontFamily.toString());
    }

    public String getFontVariant() {
        return fontVariant;
    }

    public void setFontVariant(String fontVariant) {
        this.fontVariant = fontVariant;
    }

    public float getFontsize() {
        return fontsize;
    }

    public void setFontsize(float fontsize) {
        this.fontsize = fontsize;
        DebugLog("CssFont: Font size " + fontsize);
    }

    /**
     * Returns the same combined int as getFontStyle, not a separate weight, so bold after italic
     * reads as 3.
     */
    public int getFontWeight() {
        return fontStyle;
    }

    /**
     * ORs into fontStyle instead of assigning, so it keeps italic from setFontStyle and can only
     * add BOLD. NORMAL is 0, so a null, empty or unmatched weight leaves the value as it was. Only
     * the bold and bolder enum names match, so a numeric weight such as 700 adds nothing.
     */
    public void setFontWeight(String fontWeight) {

        if (fontWeight == null || fontWeight == "") {
            fontStyle |= Typeface.NORMAL;
            DebugLog("CssFont: fontweight NULL.final fontstyle set to  " + fontStyle);
            return;
        } else if (fontWeight.equalsIgnoreCase(CSSFontWeightEnumType.BOLD.name()) || fontWeight.equalsIgnoreCase(CSSFontWeightEnumType.BOLDER.name()))
            fontStyle |= Typeface.BOLD;
        else
            fontStyle |= Typeface.NORMAL;

        DebugLog("CssFont: final fontstyle set to  " + fontStyle);

    }

    public void setFontFamily(Typeface fontFamily) {
        this.fontFamily = fontFamily;
    }

    public Map<String, Typeface> getAndroidfontFamily() {
        return androidfontFamily;
    }

    public void setAndroidfontFamily(Map<String, Typeface> androidfontFamily) {
        this.androidfontFamily = androidfontFamily;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Scales a 0 to 1 fraction to 0 to 255 with rounding: 0.5 gives round(127.5) = 128. The result
     * is not clamped, so 1.2 gives 306.
     */
    public void setOpacity(float fraction) {
        int op = Math.round(255.0f * fraction);
        this.opacity = op;
    }

    /**
     * Formats and logs only at debug level 1 or higher, but callers build the message string
     * before the call at every level.
     */
    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugParserLevel > 0)
            Logs.v(TAG, String.format(msg, args));

    }


    /**
     * Same as DebugLog, but it needs a debug level of at least 2.
     */
    private void DebugLog1(String msg, Object... args) {
        if (GarmezaGlobals.debugParserLevel > 1)
            Logs.v(TAG, String.format(msg, args));

    }
}
