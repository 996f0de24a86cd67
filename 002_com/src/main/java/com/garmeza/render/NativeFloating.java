package com.garmeza.render;

import com.garmeza.parser.CssElement;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

/*
 * NativeFloating aims to position text, etc. after an image element.
 * <div>
 *   <img src="xxx.jpg" style="display:block; float:left; width: 250px; height: 150px; "/>
 *   <span>some text here</span>
 * </div>
 */
public class NativeFloating {
	
    private static final String TAG = "NativeFloating";
    int windowFrameWidth;
    int windowFrameHeight;
    
	/**
	 * current* values describe the element just placed, and next* values are where the following
	 * float on that side starts. Left positions grow from 0, and right positions shrink from the
	 * frame width.
	 */
	private int currentLeft = 0;
	private int nextLeft = 0;
	private int nextTop = 0;
	private int currentTop = 0;
	private int nextRight;
	private int currentRight;

	
	public NativeFloating(int winWidth, int winHeight) {
		this.windowFrameWidth = winWidth;
		this.windowFrameHeight = winHeight;
		
		this.currentRight = winWidth;
		this.currentTop = 0;
		this.currentLeft = 0;
		this.nextLeft = 0;
		this.nextRight = winWidth;
		this.nextTop = 0;
	}
	
	public void handleLeftFloating(CssElement css) {
		// float:left;
		this.currentLeft = this.nextLeft;
		// The element fits if its right edge stays left of the right floats (the frame edge when
		// there are none). Example: nextLeft 200, width 250, frame 400 gives 450 > 400, so the
		// element overflows to a new row.
		if ((this.currentLeft + css.getWidth() <= this.nextRight)&&
				(this.currentLeft != this.nextRight)) {
			// There will be space available when "Image" is positioned
			/*
			 *      nextTop             windowFrameWidth
			 *  -------------------------------------------------
			 *  | ------------------
			 *  | | [Left Top Img] |
			 *  | ------------------
			 *  | ... The Remaining Content
			 *  |                        |
			 *  |                        |
			 *  |------------------------|
			 */
			DebugLog("NativeFloating: left Space available for "+ css.getName() + " nextTop: "+nextTop+" currentTop: "+currentTop+ " leftoffset: "+currentLeft+" nextLeft: "+nextLeft+ " currentRight :"+currentRight+ " nxtRight "+nextRight );
			if (this.currentTop + css.getHeight() > this.nextTop) {
				// The element is the higher possible one for the next tops
				this.nextTop = this.currentTop + css.getHeight();
			} else {
				// The previous one is higher, so no more things hit, no need to update
				// Do nothing
			}
		} else {
			handleFloatingOverflow(css);
		}
		
		// set next left floating position
		this.nextLeft = this.currentLeft + css.getWidth();
	}	
	
	/**
	 * Right Floating
	 * @param css
	 */
	public void handleRightFloating(CssElement css) {
		// float: right
		this.currentRight = this.nextRight;
		// Right floats fill leftward from nextRight and must stay right of the left floats.
		// Example: frame 400, width 150 fits, and the element spans 250..400.
		if ((this.currentRight - css.getWidth() >= this.nextLeft)&&(this.currentRight !=this.nextLeft)) {
			// There is space available for right Floating
			/*
			 *      nextTop             windowFrameWidth
			 *  -------------------------------------------------
			 *  |                               ------------------
			 *  |                               | [right Top Img]|
			 *  |                               ------------------
			 *  |                           | ... The Remaining Content
			 *  |                           |
			 *  |---------------------------|
			 */
			if (this.currentTop + css.getHeight() > this.nextTop) {
				// The element is the higher possible one for the next tops
				this.nextTop = this.currentTop + css.getHeight();
			} else {
				// The previous one is higher, so no more things hit, no need to update
				// Do nothing
			}
			DebugLog("NativeFloating: right Space available for "+css.getName()+" nextTop: "+nextTop+" currentTop: "+currentTop+ " leftoffset: "+currentLeft+" nextLeft: "+nextLeft+ " currentRight :"+currentRight+ " nxtRight "+nextRight );
			
		} else {
			handleFloatingOverflow(css);
		}
		// After an overflow currentRight is back at the frame width. Subtracting the width then
		// gives the element's left edge, which getUpdatedRight returns as its left offset.
		this.currentRight = this.currentRight - css.getWidth();
		
		// set next right floating position
		this.nextRight = this.currentRight;	
	}

	
	/**
	 * Starts a new row: both sides reset to the frame edges, and the row begins at the old
	 * nextTop. Example: nextTop 150, height 100 puts the row at 150 and the next one at 250.
	 */
	private void handleFloatingOverflow(CssElement css) {
		// No more things will be floating to hit the element
		this.currentTop = this.nextTop;
		this.nextTop = this.nextTop + css.getHeight();
		this.currentRight = this.windowFrameWidth;
		this.nextRight = this.windowFrameWidth;
		this.currentLeft = 0;
		this.nextLeft = 0;
		DebugLog("NativeFloating: Overflow detected for "+css.getName()+" updated nextTop: "+nextTop+" currentTop: "+currentTop+ " leftoffset: "+currentLeft+" nextLeft: "+nextLeft+ " currentRight :"+currentRight+ " nxtRight "+nextRight );		
	}

	
	public int getUpdatedTop() {
		return this.currentTop;
	}

	
	public int getUpdatedLeft() {
		return this.currentLeft;
	}
	
	public int getUpdatedRight() {
		return this.currentRight;
	}
	
	
	/**
	 * msg is a format pattern, so any '%' inside concatenated text is read as a conversion.
	 */
	private void DebugLog(String msg, Object...args) {
		if (GarmezaGlobals.debugRenderLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
}
