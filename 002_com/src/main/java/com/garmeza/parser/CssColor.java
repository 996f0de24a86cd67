/*
 * Stores an RGB color with an alpha channel and converts it to Android packed int colors or to a
 * 0–1 opacity. Calling any channel setter marks the color as present.
 */
package com.garmeza.parser;

import android.graphics.Color;

public class CssColor {

    private int red;
    private int green;
    private int blue;
    private int alpha;
    private boolean colorExist = false;

    /**
     * Alpha starts at 255, so getArgb is opaque until an opacity is set; channels start at 0.
     */
    CssColor()
    {
        alpha = 255;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        colorExist = true;
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        colorExist = true;
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        colorExist = true;
        this.blue = blue;
    }

    /**
     * Packs the channels with full alpha, ignoring the stored alpha.
     */
    public int getRgb(){
        return Color.rgb(red, green, blue);
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * A plain int literal picks this overload, so setOpacity(1) gives alpha 1 rather than full
     * opacity; pass 1.0f for that.
     */
    public void setOpacity(int alpha) {
        this.alpha = alpha;
    }

    /**
     * An alpha of 128 gives 128/255 ≈ 0.502.
     */
    public float getOpacity(){
        float opacity = (alpha*1.0f)/255;
        return opacity;
    }

    /**
     * Rounds to the nearest int, so 0.5 gives round(127.5) = 128; values outside 0–1 are not
     * clamped.
     */
    public void setOpacity(float opacity){
        int op = Math.round(255*opacity);
        this.alpha = op;
    }

    public int getArgb(){
        return Color.argb(alpha, red, green, blue);
    }

    public boolean isColorExist(){
        return colorExist;
    }


	public void setColorExist(boolean colorExist) {
		this.colorExist = colorExist;
	}

	@Override
	public String toString(){
	    String result="";
	    result += "rgb(" + red + "," + green + "," + blue + ")";
	    return result;
	}
}
