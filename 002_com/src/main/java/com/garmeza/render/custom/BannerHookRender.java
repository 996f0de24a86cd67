/*
 * Builds an Android view tree for a banner from the CSS elements held by a NativeRender. start
 * first gives the body's background to the container, then turns each CSS element into a vertical
 * LinearLayout (with a nested inner layout when a border is set), fills it with a background, text
 * views and queued image renders, and adds it to the container. Each animated element's layout,
 * and the container under tag 0, is registered in the NativeRender's animation dictionary keyed by
 * view tag. Layout tags step by 100 per element, and child views get their layout's tag plus 10.
 */
package com.garmeza.render.custom;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.garmeza.device.Device;
import com.garmeza.parser.CssBackground;
import com.garmeza.parser.CssColor;
import com.garmeza.parser.CssElement;
import com.garmeza.parser.CssFont;
import com.garmeza.parser.CssText;
import com.garmeza.render.AnimationView;
import com.garmeza.render.ImageRender;
import com.garmeza.render.NativeFloating;
import com.garmeza.render.NativeRender;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.List;
import java.util.Map;

public class BannerHookRender {

	private final static String TAG = "BannerHookRender";
	private NativeRender nativeRender;
	private CssElement bodyElement;
	private RelativeLayout container;
	private AnimationView bodyAnimView;
	private List<CssElement> cssElementList;
	/**
	 * Keyed by a view's integer tag; innerWindowLayout adds an entry for each element that has an
	 * animation and one for the container under key 0.
	 */
	private Map<Integer, AnimationView> animationDictionary;

	private static final String FLOAT_LEFT = "left";
	private static final String FLOAT_RIGHT = "right";
	/**
	 * Set in start before any element is laid out; createLinearLayoutFromCSSElement reads it for
	 * every left- or right-floated element.
	 */
	private NativeFloating floatingRender;

	public BannerHookRender(NativeRender nr, RelativeLayout rl) {
		nativeRender = nr;
		container = rl;
		bodyAnimView = nativeRender.getBodyAnimView();
		cssElementList = nativeRender.getCssElementList();
		animationDictionary = nativeRender.getAnimationDictionary();

		bodyElement = nr.getBodyElement();
	}

	public void start(Window window) {
		floatingRender = new NativeFloating(nativeRender.windowParams.getWidth(), nativeRender.windowParams.getWidth());

		// The body uses tag 0; innerWindowLayout gets its own copy of this int, so the increments
		// it makes are not seen here.
		int viewTagIndex = 0;

		mainWindowlayout(viewTagIndex);

		innerWindowLayout(window, viewTagIndex);

	}

	private void mainWindowlayout(int viewTagIndex) {

		// The body's parent layout is set to the container itself, so the body background (color
		// and any image view) goes straight onto the container.
		if (bodyElement.getBackground() != null) {
			bodyElement.setParentLayout(container);
			CssElement css = bodyElement;

			DebugLog("========================================");
			DebugLog("\t Mainwindow (%s) width: %d height: %d LinearLayout: Tag[%d]", css.getName(),
			        css.getWidth(), css.getHeight(), viewTagIndex);
			DebugLog("========================================");

			renderBackground(css, viewTagIndex, css.getParentLayout());
		}
	}

	private void innerWindowLayout(Window window, int viewTagIndex) {

		LinearLayout layoutVertical;
		for (CssElement css : cssElementList) {
			// Each element gets the next multiple of 100: the first is 100, the second 200, and so
			// on.
			viewTagIndex += 100;
			DebugLog("========================================");
			DebugLog("\t LayoutWindowSections (%s) width: %d height: %d LinearLayout: Tag[%d]", css.getName(),
			        css.getWidth(), css.getHeight(), viewTagIndex);
			DebugLog("========================================");

			layoutVertical = createLinearLayoutFromCSSElement(css, viewTagIndex);

			// Inner MOst animation
			AnimationView animationView = css.getAnimationView();
			if (animationView != null) {
				animationView.view = layoutVertical;
				animationView.cssElement = css;
				// The key is the layout's tag, which is viewTagIndex, so the animation can be
				// found from the view's tag.
				animationDictionary.put((int) layoutVertical.getTag(), animationView);
			}

			container.addView(layoutVertical);
		}

		DebugLog("Container width and height %d %d", nativeRender.windowParams.getWidth(),
		        nativeRender.windowParams.getHeight());

		// Main window
		container.setTag(0);
		// Register the body animation
		if (bodyAnimView == null) {
			// Reuses the body animation from NativeRender when one exists; otherwise a new one is
			// made so key 0 always has an entry.
			bodyAnimView = new AnimationView();
		}

		bodyAnimView.view = container;
		bodyAnimView.window = window;
		bodyAnimView.cssElement = bodyElement;

		animationDictionary.put((int) container.getTag(), bodyAnimView);
	}

	private LinearLayout createLinearLayoutFromCSSElement(CssElement css, int viewTagIndex) {
		// Layout
		int widthOuter = updatedCssWidth(css);
		// Sizes fall back from the element to its parent CSS and then to the window (see
		// updatedCssWidth).
		int heightOuter = updatedCssHeight(css);

		int widthInner = widthOuter;
		int heightInner = heightOuter;

		// The outer box loses its margins, and with a border the inner box also loses padding and
		// both border sides; for example, width 300, margins 10 and 10, padding 5 and 5 and border
		// 2 give outer 280 and inner 280 - 10 - 4 = 266.
		widthOuter = widthOuter - css.getMarginLeft() - css.getMarginRight();
		heightOuter = heightOuter - css.getMarginTop() - css.getMarginBottom();

		if (css.getBorderWidth() > 0) {
			widthInner = widthOuter - css.getPaddingLeft() - css.getPaddingRight() - (2 * css.getBorderWidth());
			heightInner = heightOuter - css.getPaddingTop() - css.getPaddingBottom() - (2 * css.getBorderWidth());
		}

		int top = css.getTop();
		int left = css.getLeft();
		// getCssFloat is called without a null check, so every element must supply a float value;
		// floated elements take their position from floatingRender instead of their own top and
		// left.
		if (css.getCssFloat().equalsIgnoreCase(FLOAT_LEFT)) {
			floatingRender.handleLeftFloating(css);
			top = floatingRender.getUpdatedTop();
			left = floatingRender.getUpdatedLeft();
		} else if (css.getCssFloat().equalsIgnoreCase(FLOAT_RIGHT)) {
			floatingRender.handleRightFloating(css);
			top = floatingRender.getUpdatedTop();
			// A right-floated box is moved left by both border widths from the edge the helper
			// reports.
			left = floatingRender.getUpdatedRight() - (2 * css.getBorderWidth());
		}

		LinearLayout layoutOuter = new LinearLayout(nativeRender.activityContext);
		layoutOuter.setOrientation(LinearLayout.VERTICAL);
		layoutOuter.setTag(viewTagIndex);

		LinearLayout layoutInner = null;
		if (css.getBorderWidth() > 0) {
			layoutInner = new LinearLayout(nativeRender.activityContext);
			layoutInner.setOrientation(LinearLayout.VERTICAL);
			layoutInner.setTag(viewTagIndex);
		}

		css.setParentLayout(layoutOuter);
		// Layout params
		LayoutParams lpOuter = new LayoutParams(widthOuter, heightOuter);
		// setMargins writes all four sides, then top and left are replaced with the absolute
		// position plus the margin, because the RelativeLayout places the child by its top-left
		// margins; for example, top 50 and marginTop 10 give topMargin 60.
		lpOuter.setMargins(css.getMarginLeft(), css.getMarginTop(), css.getMarginRight(), css.getMarginBottom());
		lpOuter.topMargin = top + css.getMarginTop();
		lpOuter.leftMargin = left + css.getMarginLeft();
		layoutOuter.setLayoutParams(lpOuter);
		layoutOuter.setPadding(css.getPaddingLeft(), css.getPaddingTop(), css.getPaddingRight(), css.getPaddingBottom());

		LayoutParams lpInner = null;

		if (css.getBorderWidth() > 0) {
			// Centers the inner box inside the outer one.
			layoutOuter.setGravity(Gravity.CENTER);
			lpInner = new LayoutParams(widthInner, heightInner);
			// The inner layout sits inside the outer one, offset from it by the border and padding.
			lpInner.topMargin = css.getBorderWidth() + css.getPaddingTop();
			lpInner.leftMargin = css.getBorderWidth() + css.getPaddingLeft();
			layoutInner.setLayoutParams(lpInner);
			layoutInner.setPadding(css.getPaddingLeft(), css.getPaddingTop(), css.getPaddingRight(),
			        css.getPaddingBottom());
		}

		// Child views of this element (image view and text views) share the layout's tag plus 10,
		// for example 110 for the first element.
		int viewTagSubIndex = viewTagIndex + 10;
		// Background
		if (css.getBackground() != null) {
			// With a border, the outer layout is painted with the border color and the inner
			// layout with the real background, so the border shows as the ring of outer area left
			// around the inner box.
			if (css.getBorderWidth() > 0) {
				renderBackgroundOuter(css, viewTagSubIndex, layoutOuter);
				renderBackground(css, viewTagSubIndex, layoutInner);
			} else {
				renderBackground(css, viewTagSubIndex, layoutOuter);
			}
		}

		// Text
		if (css.getTextElementList().size() > 0) {
			DebugLog("BannerHookRender: Text element exist for %s", css.getName());
			viewTagSubIndex = viewTagIndex + 10;
			// Text goes into the inner layout when there is a border, otherwise into the outer one
			if (css.getBorderWidth() > 0) {
				renderText(css, viewTagSubIndex, layoutInner);
			} else {
				renderText(css, viewTagSubIndex, layoutOuter);
			}
		}

		DebugLog(
		        "BannerHookRender: createLinearLayoutFromCSSElement[%s]: LayoutParamsOuter width:%d height:%d leftMargin:%d topMargin:%d",
		        css.getName(), lpOuter.width, lpOuter.height, lpOuter.leftMargin, lpOuter.topMargin);

		if (css.getBorderWidth() > 0) {
			DebugLog(
			        "BannerHookRender: createLinearLayoutFromCSSElement[%s]: LayoutParamsInner width:%d height:%d leftMargin:%d topMargin:%d",
			        css.getName(), lpInner.width, lpInner.height, lpInner.leftMargin, lpInner.topMargin);

			// The inner layout is added after the outer background is set and after its own
			// background and text are filled in.
			layoutOuter.addView(layoutInner);
		}

		return layoutOuter;
	}

	/**
	 * Uses the element's width, then the parent CSS width if that is 0, then the window width if
	 * both are 0; a width of 0 on the element and its parent thus yields the full window width.
	 */
	private int updatedCssWidth(CssElement css) {
		int w = css.getWidth();
		if (w == 0 && css.getParentCSS() != null) {
			w = css.getParentCSS().getWidth();
		}

		if (w == 0) {
			w = nativeRender.windowParams.getWidth();
		}

		return w;
	}

	private int updatedCssHeight(CssElement css) {
		int h = css.getHeight();

		if (h == 0 && css.getParentCSS() != null) {
			h = css.getParentCSS().getHeight();
		}

		if (h == 0) {
			h = nativeRender.windowParams.getHeight();
		}

		return h;
	}

	@SuppressLint("NewApi")
	private void renderText(CssElement css, int viewTagIndex, LinearLayout layout) {
		// Logs and returns without adding text when the target layout has not been built.
		if (layout == null) {
			LogError(TAG, "Layout is still not created..");
			return;
		}
		List<CssText> txtElementList = css.getTextElementList();

		for (int i = 0; i < txtElementList.size(); i++) {
			CssText txtElement = txtElementList.get(i);
			CssFont font = txtElement.getFont();
			TextView tv = new TextView(nativeRender.activityContext);
			ViewGroup.LayoutParams tvLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			        ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(tvLayoutParams);

			tv.setTag(viewTagIndex);
			// From API 17, text alignment is set to follow gravity so the setGravity call that
			// follows governs the alignment; older versions rely on gravity alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				DebugLog("BannerHookRender: renderText: calling text allignment ");
				tv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
				tv.setGravity(txtElement.getAlign());
			} else {
				tv.setGravity(txtElement.getAlign());
			}

			if (font != null) {

				tv.setTypeface(font.getFontFamily(), font.getFontStyle());
				Device device = nativeRender.getGarmeza().getDevice();
				DebugLog("ScreenDpi :" + device.getScreenDpi());
				float f = device.getDeviceDensity();
				DebugLog("deviceDensity :" + f);
				DebugLog("Font size :" + font.getFontsize());
				// The font size is applied in raw pixels; device density is only logged, not used
				// for scaling.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getFontsize());
			}
			tv.setText(txtElement.getText());

			CssColor txtColor = txtElement.getColor();
			if (txtColor != null) {
				tv.setTextColor(txtColor.getArgb());
			}

			// The view has not been laid out yet at this point, so the logged size is taken before
			// any layout pass.
			DebugLog("BannerHookRender: renderText: Textview %dx%d", tv.getWidth(), tv.getHeight());

			// Each text view is also recorded on the CSS element as well as added to the layout.
			css.addTextView(tv);

			// add the text view into the layout
			layout.addView(tv);

		}
	}

	@SuppressLint("NewApi")
	void renderBackgroundOuter(CssElement css, int viewTagIndex, ViewGroup layout) {
		if (layout == null) {
			LogError(TAG, String.format("BannerHookRender: renderBackground[%s]: Layout is still not created..",
			        css.getName()));
			return;
		}

		CssColor bc = css.getBorderColor();
		if (bc != null) {
			if (bc.isColorExist()) {

				// Creating custom shape

				float[] roundedCorner = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
				// All eight radii (an x and y value for each corner) get the same border radius.
				for (int i = 0; i < 8; i++) {
					roundedCorner[i] = css.getBorderRadius();
				}
				RoundRectShape rs = new RoundRectShape(roundedCorner, null, null);
				ShapeDrawable sd = new ShapeDrawable(rs);
				// SRC mode replaces the shape's paint with the border's RGB color, so the whole
				// rounded rectangle is filled with it.
				sd.setColorFilter(new PorterDuffColorFilter(bc.getRgb(), PorterDuff.Mode.SRC));
				// setBackground exists from API 16; older versions use the older
				// setBackgroundDrawable call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(sd);
				} else {
					layout.setBackgroundDrawable(sd);
				}

				DebugLog("BannerHookRender: renderBackground[" + css.getName()
				        + "]: set background color of " + bc.toString());
			} else if (layout instanceof LinearLayout) {
				LinearLayout llayout = (LinearLayout) layout;
				setTransparentBackground(llayout);
			}
		}
	}

	@SuppressLint("NewApi")
	void renderBackground(CssElement css, int viewTagIndex, ViewGroup layout) {
		if (layout == null) {
			LogError(TAG, String.format("BannerHookRender: renderBackground[%s]: Layout is still not created..",
			        css.getName()));
			return;
		}

		// add background image
		CssBackground bg = css.getBackground();

		// set background color
		CssColor bc = bg.getColor();
		if (bc != null) {
			if (bc.isColorExist()) {
				// The background color uses the ARGB value, unlike the border, which uses RGB.
				layout.setBackgroundColor(bc.getArgb());
				DebugLog("BannerHookRender: renderBackground[" + css.getName()
				        + "]: set background color of " + bc.toString());
			} else if (layout instanceof LinearLayout) {
				LinearLayout llayout = (LinearLayout) layout;
				setTransparentBackground(llayout);
			}
		}

		// render background image per CssBackground data
		ImageView view = new ImageView(nativeRender.activityContext);
		css.setImageView(view);
		if (bg.getImageUrl() != null && bg.getMaskUrl() != null) {
			DebugLog("BannerHookRender: renderBackground[" + css.getName()
			        + "]: bg url & maskUrl exist, so download and render");
			view.setTag(viewTagIndex);
			layout.addView(view);
			css.setImageView(view);
			renderImage(css);
		} else if (bg.getImageUrl() != null) {
			DebugLog(
			        "BannerHookRender: renderBackground[" + css.getName()
			                + "]: Only bg url exist so download and render");
			// Add to the layout
			view.setTag(viewTagIndex);
			layout.addView(view);
			css.setImageView(view);
			renderImage(css);
		} else if (bg.getMaskUrl() != null) {
			DebugLog(
			        "BannerHookRender: renderBackground[" + css.getName()
			                + "]: Only mask url exist so download and render");
			// Add to the layout
			view.setTag(viewTagIndex);
			layout.addView(view);
			css.setImageView(view);
			renderImage(css);
		} else {
			DebugLog("BannerHookRender: renderBackground[" + css.getName()
			        + "]: no bg url or mask url exist");
		}

	}

	private void renderImage(CssElement css) {
		// ImageRender is built from the element after its image view is set, and is queued on the
		// NativeRender's list rather than drawn here.
		ImageRender imgRender = new ImageRender(css, nativeRender);
		nativeRender.getImgRenderList().add(imgRender);
	}

	@SuppressLint("NewApi")
	public void setTransparentBackground(LinearLayout ll) {
		// Below Honeycomb this method changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Switches the layout to software rendering; a NoSuchMethodError from this call is
				// ignored so the background is still cleared.
				ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (java.lang.NoSuchMethodError e) {
			}
			ll.setBackgroundColor(Color.TRANSPARENT);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ll.setBackgroundDrawable(null);
			else
				ll.setBackground(null);
			// Color, drawable and resource are all cleared in turn so no earlier background is
			// left on the layout.
			ll.setBackgroundResource(0);
		}
	}

	private void DebugLog(String msg, Object... args) {
		// Debug output is formatted and written only when the global render debug level is above
		// 0.
		if (GarmezaGlobals.debugRenderLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}

	private void LogError(String tag, String Msg) {
		Logs.e("BannerHookRender", Msg);
	}

	@SuppressWarnings("unused")
	private float getRightTextSize(String text, int width, int height) {
		Paint paint = new Paint();

		float textWidth = paint.measureText(text);
		// Scales the paint's current size by how much the text must grow to fill the width; for
		// example, size 12 and a measured width of 60 against a width of 300 give 60.
		float textSize = (int) ((width / textWidth) * paint.getTextSize());
		paint.setTextSize(textSize);

		// Reset text size after finding out initial text width
		textWidth = paint.measureText(text);
		// A second measurement at the new size corrects for text width not scaling exactly with
		// size; the result is truncated to a whole number.
		textSize = (int) ((width / textWidth) * paint.getTextSize());
		paint.setTextSize(textSize);

		FontMetricsInt metrics = paint.getFontMetricsInt();
		float textHeight = metrics.descent - metrics.ascent;
		// If the line height (descent minus ascent) exceeds the height, the size shrinks by the
		// same ratio; for example, a line height of 80 against a height of 40 halves the size.
		if (textHeight > height) {
			textSize = (int) (textSize * (height / textHeight));
			paint.setTextSize(textSize);
		}

		return textSize;
	}

}
