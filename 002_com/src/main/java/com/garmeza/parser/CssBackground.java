/*
 * Holds the parsed background of one element: image and mask URLs with their bitmaps, a CssColor,
 * an optional position offset, the parent's size, image and text opacity, and an ImageRender
 * reference. The class stores values through its setters and returns them through its getters. It
 * makes no rendering decisions itself; the position getters supply a default of 0 for unset
 * values.
 */
package com.garmeza.parser;

import android.graphics.Bitmap;

import com.garmeza.render.ImageRender;
import com.garmeza.utils.Logs;

public class CssBackground{
	public static final String TAG = CssBackground.class.getName();
	private String imageUrl;
    private Bitmap image;
	private String maskUrl;
	private Bitmap maskImage;
    private CssColor color;
    /**
     * Boxed so that null means not set; the getters turn null into 0, and
     * hasBackgroundPositionOffset uses the nulls to tell unset apart from an explicit 0.
     */
    private Integer backgroundPositionX = null;
	private Integer backgroundPositionY = null;
	/**
	 * Parent size stays 0 until a caller sets it.
	 */
	private int parentWidth = 0;
	private int parentHeight = 0;
    private float imageOpacity;
    private float textOpacity;

	private ImageRender imageRender = null;
    /**
     * Image opacity starts at 1.0, fully opaque, while textOpacity keeps the float default of 0.
     */
    CssBackground()
    {
        imageUrl = null;
        image = null;
        color = null;
        maskImage = null;
        maskUrl = null;
        imageOpacity = 1.0f;
    }

    public String getImageUrl() {
        return imageUrl;
    }



    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public CssColor getColor() {
        return color;
    }

    public void setColor(CssColor color) {
        this.color = color;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Writes to the same field as setImage, but also emits an error-level log line on each call.
     */
    void setDrawable(Bitmap drawable) {
        Logs.e(TAG, "Setting image ");
        this.image = drawable;
    }


    public void setImage(Bitmap image) {
        this.image = image;
    }

	
	public String getMaskUrl() {
		return maskUrl;
	}
	
	public void setMaskUrl(String maskUrl) {
		this.maskUrl = maskUrl;
	}
	
	public Bitmap getMaskImage() {
		return maskImage;
	}
	
	public void setMaskImage(Bitmap maskImage) {
		this.maskImage = maskImage;
	}

	public void setBackgroundPositionX(int x){
		backgroundPositionX = x;
	}

	/**
	 * An unset X gives 0, and setBackgroundPositionX(12) gives 12.
	 */
	public int getBackgroundPositionX() {
		if(backgroundPositionX != null){
			return backgroundPositionX;
		}
		return 0;
	}

	public void setBackgroundPositionY(int y){
		backgroundPositionY = y;
	}

	public int getBackgroundPositionY() {
		if(backgroundPositionY != null){
			return backgroundPositionY;
		}
		return 0;
	}

	/**
	 * True as soon as either axis has been set, even to 0, so setting only Y to 0 still counts as
	 * an offset.
	 */
	public boolean hasBackgroundPositionOffset(){
		if(backgroundPositionX == null && backgroundPositionY == null){
			return false;
		}
		return true;
	}

	public void setParentWidth(int width){
		this.parentWidth = width;
	}
	public void setParentHeight(int height){
		this.parentHeight = height;
	}

	public int getParentWidth(){
		return parentWidth;
	}
	public int getParentHeight(){
		return parentHeight;
	}

	public void setImageRender(ImageRender inputImageRender){
		this.imageRender = inputImageRender;
	}

	public ImageRender getImageRender(){
		return this.imageRender;
	}

    public float getImageOpacity() {
        return imageOpacity;
    }

    public void setImageOpacity(float imageOpacity) {
        this.imageOpacity = imageOpacity;
    }

    public void setTextOpacity(float textOpacity) {
        this.textOpacity = textOpacity;
    }

    public float getTextOpacity() {
        return textOpacity;
    }
}
