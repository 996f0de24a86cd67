/*
 * Builds an Android view tree from parsed CSS elements. createWindowParamsFromCssElement records
 * the body element and window sizing, then garmezaBadgeHook fills a RelativeLayout container with
 * one LinearLayout per section element, placing floated sections through NativeFloating and adding
 * background images and text. Every view gets an integer tag: 0 for the body, 100, 200, … for
 * sections, and section+10 for their children. Views that carry animations are stored in
 * animationDictionary under those tags. Started image loads are kept in imgRenderList so callers
 * can poll whether all have loaded, and calculateAnimationDuration reports the longest animation.
 */
package com.garmeza.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jknack.css.RuleCSSParameters;
import com.garmeza.GarmezaEngine;
import com.garmeza.parser.CssBackground;
import com.garmeza.parser.CssColor;
import com.garmeza.parser.CssElement;
import com.garmeza.parser.CssFont;
import com.garmeza.parser.CssText;
import com.garmeza.parser.GarmezaWindowParams;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.render.custom.BannerHookRender;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeRender {

	/**
	 * Section elements in render order, taken from the window params at construction; each one
	 * becomes one LinearLayout in garmezaBadgeHook.
	 */
	List<CssElement> cssElementList;
	private CssElement bodyElement = null;
	public Context activityContext;
	public GarmezaWindowParams windowParams;
	
	/**
	 * Keyed by view tag, 0 for the body container and 100, 200, … for sections, so a tag read from
	 * a view leads back to its animation and CSS element.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer ,AnimationView> animationDictionary = new HashMap<Integer, AnimationView>();
    /**
     * Holds every ImageRender created by renderImage; both load-status queries iterate this list,
     * so replacing it through setImgRenderList changes what they report.
     */
    private List<ImageRender> imgRenderList = new ArrayList<ImageRender>();	
	RuleCSSParameters bodyCssParameters = null;
    List<RuleCSSParameters> cssParametersList = new ArrayList<RuleCSSParameters>();
    private AnimationView bodyAnimView = null;
    /**
     * A new instance is made on each garmezaBadgeHook call, so float positions restart at the
     * top-left corner for every rendering pass.
     */
    NativeFloating floatingRender;

    private NativeRenderManager nativeRenderManager;
    
	private static final String TAG = "Native Render";

	/**
	 * The context comes from the manager and the section list from lwp, so both must be non-null
	 * here.
	 */
	public NativeRender(NativeRenderManager nrm, GarmezaWindowParams lwp){
		nativeRenderManager = nrm;
		activityContext = nrm.getContext();
		windowParams = lwp;
		cssElementList = windowParams.getCssElementList();
		DebugLog("NAtive Render started successfully");
	}

	
	/**
	 * Input CssElement for body element and left over CSSParameter.
	 * 
	 * @param inputBodyElement
	 * @param cssParameters
	 */
	public void createWindowParamsFromCssElement(CssElement inputBodyElement, RuleCSSParameters cssParameters) {
		// Must run before garmezaBadgeHook, which dereferences bodyElement without a null check.
		bodyElement = inputBodyElement;
		// The same leftover CSS parameters that size the window are also stored as
		// bodyCssParameters.
		windowParams.setWindowDimensions(inputBodyElement, cssParameters);
		setBodyCSSParameters(cssParameters);
	}

	public GarmezaWindowParams getWindowParams() {
		return windowParams;
	}



	public List<CssElement> getCssElementList() {
		return cssElementList;
	}




	/*Helper functions*/
	
	public void setBodyCSSParameters(RuleCSSParameters inputBodyCSSParam) {
		bodyCssParameters = inputBodyCSSParam;
	}
	
	
	public void setBodyAnimationView(AnimationView inputBodyAnimView) {
		bodyAnimView = inputBodyAnimView;
	}	
	
	public Map<Integer, AnimationView> getAnimationDictionary() {
		return animationDictionary;
	}


	// **************************** Render Banner ********************************

	BannerHookRender bannerHookRender;
	
	/**
	 * Banner rendering is handed to BannerHookRender, which gets this renderer and the container;
	 * a null container only logs an error and returns without building anything.
	 */
	public void bannerHook(RelativeLayout container, Window window) {
		if (container == null) {
			Logs.e(TAG, "This should not happen. Container cannot be empty!!");
			return;
		}
		bannerHookRender = new BannerHookRender(this, container);
		bannerHookRender.start(window);
	}
	
	

	// **************************** Render Garmeza/Badge ********************************
	public void garmezaBadgeHook(RelativeLayout container, Window window) {
		// A null container leaves the view tree and animationDictionary untouched.
		if (container == null) {
			Logs.e(TAG, "This should not happen. Container cannot be empty!!");
			return;
		}
		// Layout (body) dimensions and content rendering
		floatingRender = new NativeFloating(windowParams.getWidth(), windowParams.getWidth());
		
		
		// Render Body
		int viewTagIndex = 0;
		// The body draws into the container itself rather than a LinearLayout of its own, so its
		// background ImageView is tagged 0, the same tag the container gets below.
		if (bodyElement.getBackground() != null){
			bodyElement.setParentLayout(container);
			CssElement css = bodyElement;
			 DebugLog("========================================");
			 DebugLog("\t Mainwindow (%s) width: %d height: %d LinearLayout: Tag[%d]", css.getName(), css.getWidth(), css.getHeight(), viewTagIndex);
			 DebugLog("========================================");
			renderBackground(css, viewTagIndex);
		}

		// Render window sections
		Iterator<CssElement> it = cssElementList.iterator();
		while (it.hasNext()) {
			{
				// Tags step by 100 so a section's children at section+10 never clash with the next
				// section: the first section is 100 with children at 110, the second is 200 with
				// children at 210.
				viewTagIndex += 100;
				final CssElement css = it.next();
				 DebugLog("========================================");
				 DebugLog("\t LayoutWindowSections (%s) width: %d height: %d LinearLayout: Tag[%d]", css.getName(), css.getWidth(), css.getHeight(), viewTagIndex);
				 DebugLog("========================================");
				 // Creating the layout also advances the shared float state, so the order of
				 // cssElementList decides where floated sections land.
				 LinearLayout layout = createLinearLayoutFromCSSElement(css, viewTagIndex);				

				// save the animation for reference
				AnimationView animationView = css.getAnimationView();
				if (animationView != null) {
					/*	
					 *	 keep reference between animator and linear layout (for getting start x and y) -
					 *  enabling mapping between changed values of object animator and view
					 */
					animationView.view = layout;
					animationView.cssElement = css;
					// The key is the Integer viewTagIndex set as the layout's tag during creation,
					// which keeps the cast valid.
					animationDictionary.put((Integer) layout.getTag(), animationView);
				}
				
				// In a RelativeLayout, children added later draw over earlier ones where they
				// overlap.
				container.addView(layout); // Adding Div region to container
			}
		}
		 
		DebugLog("Container width and height %d %d",windowParams.getWidth(), windowParams.getHeight());
		
		// Tag 0 marks the body container, which lets it share animationDictionary with sections
		// tagged 100 and up.
		container.setTag(0);
		
		// An animation view supplied earlier through setBodyAnimationView or setBodyAnimView is
		// reused; otherwise an empty one is created, so the body always gets a dictionary entry.
		if (bodyAnimView == null) {
			AnimationView animationView = new AnimationView();
			bodyAnimView = animationView;
		}
		bodyAnimView.view = container;
		bodyAnimView.window = window;
		bodyAnimView.cssElement = bodyElement;
		animationDictionary.put((Integer) container.getTag(), bodyAnimView);
		// print the contents
		if (GarmezaGlobals.debugRenderLevel > 0) {
			printContainerContents(container, 0);
		}
	}
	
	/**
	 * Recursively logs the view tree, indenting one tab per depth. Only the root prints its own
	 * line at depth 0; children are printed by their parent with their index, and only
	 * LinearLayout children are descended into.
	 */
	public void printContainerContents(View container, int depth) {
		String prefix = "";
		if (depth > 0) {
			for (int i =0; i < depth; i++) {
				prefix += "\t";
			}
		}
		
		if (depth == 0) {
			if (container instanceof RelativeLayout) {
				 DebugLog("%sRelativeLayout: Tag[%d]", prefix, container.getTag());
			} else if (container instanceof LinearLayout) {
				 DebugLog("%sLinearLayout: Tag[%d]", prefix, container.getTag());
			} else {
				DebugLog("%s(unknown view type): Tag[%d]", prefix, container.getTag());				
			}
		}
		if (container instanceof ViewGroup) {
			 ViewGroup containerViewGroup = (ViewGroup)container;
			for (int index = 0; index < containerViewGroup.getChildCount(); index++) {
				View containerView = containerViewGroup.getChildAt(index);
				if (containerView instanceof LinearLayout) {
					LinearLayout ll = (LinearLayout)containerView;
					if (ll.getTag() instanceof Integer) {
						 DebugLog("%s[%d]LinearLayout: Tag[%d]", prefix, index, ll.getTag());
					} else {
						 DebugLog("%s[%d]LinearLayout:", prefix, index);
					}
					printContainerContents(containerView, depth + 1);
				} else if (containerView instanceof TextView) {
					 TextView textView = (TextView)containerView;
					 if (textView.getTag() instanceof Integer) {
						 DebugLog("%s[%d]TextView: Tag[%d] %s", prefix, index, textView.getTag(), textView.getText());
					} else {
						 DebugLog("%s[%d]TextView: %s", prefix, index, textView.getText());
					}
				} else if (containerView instanceof ImageView) {
					 ImageView iv = (ImageView)containerView;
					 if (iv.getTag() instanceof Integer) {
						 DebugLog("%s[%d]ImageView: Tag[%d]", prefix, index, iv.getTag());
					} else {
						 DebugLog("%s[%d]ImageView:", prefix, index);
					}
				} else {
					 DebugLog("%s[%d](unknown view type):", prefix, index);
				}
			} // end for
		} // end if
	} // end func printContainerContents


	// All css dimension are interpolated to pixel FOR UI renders 
	private LinearLayout createLinearLayoutFromCSSElement(final CssElement css, int viewTagIndex){
		String FLOAT_LEFT = "left";
		String FLOAT_RIGHT = "right";
		// If padding and margins are not involved : linearLayout params(width and height) = css.getwidth() && css.getHeight()
		// Therefore we need to offset any width and height by Margin and Padding
		int w = css.getWidth() - css.getPaddingLeft() - css.getPaddingRight() - css.getMarginLeft() - css.getMarginRight();
		int h = css.getHeight() - css.getPaddingTop() - css.getPaddingBottom() - css.getMarginTop() - css.getMarginBottom();

		int top = css.getTop(); // offset of the top of the parent view
		int left = css.getLeft(); // offset of the left of parent view;
		
		// Values other than left or right (compared without case) keep the element's own top and
		// left. getCssFloat must not return null.
		if (css.getCssFloat().equalsIgnoreCase(FLOAT_LEFT)) {
			// populate the left offset and top offset
			floatingRender.handleLeftFloating(css);
			// For left floats, the position is read after NativeFloating has placed the element,
			// and that placement may already have wrapped it to a new row.
			top = floatingRender.getUpdatedTop();
			left = floatingRender.getUpdatedLeft();
			
		} else if (css.getCssFloat().equalsIgnoreCase(FLOAT_RIGHT)) {
			floatingRender.handleRightFloating(css);
			top = floatingRender.getUpdatedTop();
			// Handling the right meant to correct left offset from right end - new calculation for left based on elem width
			left = floatingRender.getUpdatedRight();
		}
		LinearLayout layout = new LinearLayout(activityContext);
		// This tag is the key later used in animationDictionary and the value shown in the debug
		// dump.
		layout.setTag(viewTagIndex);
		// renderBackground and renderText both find this layout through getParentLayout, so it
		// must be set before either of them runs.
		css.setParentLayout(layout); // set parent layout is linear layout
		
        // temporary hack to force the top numbers
		if ((css.getTextElementList().size() > 0) && (GarmezaGlobals.GARMEZA_FORCE_TOP_OFFSET) ) {
			// Heights under 10 are treated as unset and replaced with half the window height.
			if (css.getHeight() < 10) {
	    		h = (int)windowParams.getHeight() / 2; // default to half
	    	}
	        // force the text down on the layout
			int idealRightTop = (int) (windowParams.getHeight() / 100 * 60);
			// The target top is 60% of the window height; for example, height 800 gives 480, and
			// any text section starting above that is pushed down to 480.
			if (css.getTop() < idealRightTop) {
				 DebugLog("%s Top margin starts at  %d", css.getName(), top);
				top = idealRightTop;
			} 
			 DebugLog("%s New top %d", css.getName(), top);
     }	
		
		// The size passed here is the content size, with padding and margins already removed.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h); // width and height layout
		// need to redefine margins here because creating a new LayoutParams removes the parent layout defined margins
		lp.setMargins(css.getMarginLeft(), css.getMarginTop(), css.getMarginRight(), css.getMarginBottom());
		// Of the margins just set, top and left are replaced by position plus padding plus margin,
		// while right and bottom keep the plain CSS margins. Example: left 40, padding-left 10 and
		// margin-left 5 give leftMargin 55.
		lp.topMargin = top + css.getPaddingTop() + css.getMarginTop();
		lp.leftMargin = left + css.getPaddingLeft() + css.getMarginLeft();
		layout.setLayoutParams(lp);
		layout.setPadding(css.getPaddingLeft(), css.getPaddingTop(), css.getPaddingRight(), css.getPaddingBottom());

		// Background and text share the sub-tag section+10, for example 110 for section 100.
		int viewTagSubIndex = viewTagIndex + 10;
		// The background is added first, so its ImageView comes before the text view in the
		// LinearLayout.
		if (css.getBackground() != null) {
			renderBackground(css, viewTagSubIndex);
		}
		if (css.getTextElementList().size() > 0) {
			 DebugLog("text element exist for %s", css.getName());
			viewTagSubIndex = viewTagIndex + 10;
			renderText(css, viewTagSubIndex);
		}
		
		 DebugLog("NativeRender: createLinearLayoutFromCSSElement[%s]: LayoutParams width:%d height:%d leftMargin:%d topMargin:%d", css.getName(), lp.width, lp.height, lp.leftMargin, lp.topMargin);
		return layout;
	}
	
	@SuppressLint("NewApi")
	private void renderText(CssElement css, int viewTagIndex) {
		LinearLayout layout = (LinearLayout)css.getParentLayout();
		if (layout == null) {
			Logs.e(TAG, "Layout is still not created..");
		} else {
			List<CssText> txtElementList = css.getTextElementList();
			// Only the first CssText is rendered; the list is non-empty here because the caller
			// checks its size before calling.
			CssText txtElement = txtElementList.get(0);
			CssFont font = txtElement.getFont();
			 TextView tv = new TextView(activityContext);
			// The addView adds the element in linear layout created above (layout) added to container
			RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			
			// When forced, the text view's own top margin is moved to 60% of the window height if
			// the section starts above that line.
			if (GarmezaGlobals.GARMEZA_FORCE_TOP_OFFSET) {
        // force the text down on the layout
				int idealRightTop = (int) (windowParams.getHeight() / 100 * 60);
				if (css.getTop() < idealRightTop) {
					int top = css.getTop();
					 DebugLog("%s Top margin starts at  %d", css.getName(), top);
					tvLayoutParams.topMargin = idealRightTop;
					 DebugLog("%s New top %d", css.getName(), tvLayoutParams.topMargin);
				} 	
			}
			tv.setLayoutParams(tvLayoutParams);

			css.addTextView(tv);	
			layout.addView(tv);
			tv.setTag(viewTagIndex);

			// setTextAlignment exists only from API 17, and with TEXT_ALIGNMENT_GRAVITY the
			// gravity set next controls alignment, so both paths align by gravity.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				 DebugLog("NativeRender: calling text allignment ");
				tv.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
				tv.setGravity(txtElement.getAlign());
			}
			else{
				 tv.setGravity(txtElement.getAlign());
			}
			if (font != null) {
				tv.setTypeface(font.getFontFamily(), font.getFontStyle());
				float fontsize = font.getFontsize();
				// The size is applied in dp, so the text scales with screen density.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
			}
			tv.setText(txtElement.getText());
			CssColor txtColor = txtElement.getColor();
			if (txtColor != null) {
				tv.setTextColor(txtColor.getArgb());
			}			
		}
	}
	
	
	/**
	 * Applies the element's background to its parent layout: either a color, or transparency when
	 * the color object holds none. An ImageView backed by an ImageRender is added when an image
	 * URL or a mask URL is present.
	 */
	private void renderBackground(CssElement css, int viewTagIndex) {
		ViewGroup layout = css.getParentLayout(); // Div region - Linear Layout for now
		if (layout == null) {
			DebugLog("NativeRender: renderBackground["+css.getName()+"]: Layout is still not created..");
		} else {
			CssBackground bg = css.getBackground(); // Div Background
			CssColor bc = bg.getColor();
			if (bc != null) {
				// A color object with no color makes a LinearLayout transparent; any other layout
				// type keeps its current background.
				if (!bc.isColorExist()) {
					if (layout instanceof LinearLayout) {
						LinearLayout llayout = (LinearLayout) layout;
						setTransparentBackground(llayout);
					}
				} else {
					layout.setBackgroundColor(bc.getArgb());
				}
			}
			// The ImageView is created and assigned to the element in every case, but it is added
			// to the layout only in the URL branches.
			ImageView view = new ImageView(activityContext);
			css.setImageView(view);   
			/*
			 * The addView adds the element in linear layout created above (layout) added to
			 * container
			 */
			if (bg.getImageUrl() != null && bg.getMaskUrl() != null) {
				// All three URL cases tag, attach and hand off to renderImage in the same way and
				// differ only in their log text.
				DebugLog("NativeRender: renderBackground[%s]: bg url & maskUrl exist, so download and render", css.getName());
				view.setTag(viewTagIndex);
				layout.addView(view);
				css.setImageView(view);
				//render bg and mask
				renderImage(css);
			} else if (bg.getImageUrl() != null) {
				DebugLog("NativeRender: renderBackground["+css.getName()+"]: Only bg url exist so download and render");
				view.setTag(viewTagIndex);
				layout.addView(view);
				css.setImageView(view);
										
				//render bg and mask
				renderImage(css);
			
			} else if (bg.getMaskUrl() != null){
				DebugLog("NativeRender: renderBackground["+css.getName()+"]: Only mask url exist so download and render");
				view.setTag(viewTagIndex);
				layout.addView(view);
				css.setImageView(view);
						
				renderImage(css);
				
			} else {
				// Nothing to do
				DebugLog("NativeRender: renderBackground["+css.getName()+"]: no bg url or mask url exist");	
			}
		}
	}
//-----------------Rendering of Image: ----------------------------------
	
	private void renderImage(CssElement css) {
		// ImageRender receives the element, and through it the ImageView, plus this renderer; the
		// list keeps it reachable for the status queries.
		ImageRender imgRender = new ImageRender(css, this);	
		//To maintain the reference for the loaded images:
		imgRenderList.add(imgRender);
	}
	
	
	/**
	 * Returns true when the list is empty or every ImageRender reports loaded, and false as soon
	 * as one is still loading.
	 */
	public boolean queryAllImagesLoaded(){
		boolean imagesloaded = false;
		
		if (imgRenderList.size() == 0){  //No images to load at all
			imagesloaded = true;
		}else{
			for (ImageRender imgRender : imgRenderList) {
				 imagesloaded = imgRender.queryImagesLoaded();
				 if (imagesloaded ==  false){  // return if still one image has not loaded
					 return false;
				 }
			}	
		}
		return true;
	}
	
	/**
	 * Counts the ImageRenders not yet loaded, with 0 for an empty list; for example, three renders
	 * with one finished give 2.
	 */
	public int queryImagesLeftToLoad(){
		int imagesLeftToLoad = 0;
		
		if (imgRenderList.size() == 0){  //No images to load at all
			imagesLeftToLoad = 0;
		}else{
			for (ImageRender imgRender : imgRenderList) {
				 // increment if image is not loaded yet
				 if (!imgRender.queryImagesLoaded()){  
					 imagesLeftToLoad++;
				 }
			}	
		}
		return imagesLeftToLoad;
	}
	
	

	/**
	 * All animation are measured in seconds
	 * @return
	 */
	public float calculateAnimationDuration() {
		// The result is the longest total among all entries, body included, not their sum: 1.5 s
		// and 3 s give 3 s, and an empty dictionary gives 0.
		float durationSec = 0; // default to none
		for (Map.Entry<Integer, AnimationView> entry :  animationDictionary.entrySet()) {
			Integer key = entry.getKey();
			AnimationView animView = entry.getValue();
			float animViewDurationSec = animView.calculateAnimationDurationTotal();
			DebugLog1("NativeRender: calculateAnimationDuration: %d duration: %f", key, animViewDurationSec);
			durationSec = Math.max(durationSec, animViewDurationSec);
		}
		DebugLog1("NativeRender: calculateAnimationDuration: max duration: %f", durationSec);
		
		return durationSec;
	}

	public NativeRenderManager getNativeRenderManager() {
		return nativeRenderManager;
	}

	public void setNativeRenderManager(NativeRenderManager nativeRenderManager) {
		this.nativeRenderManager = nativeRenderManager;
	}

	/**
	 * Below API 11 nothing changes. Otherwise the layout switches to software layering, ignoring a
	 * NoSuchMethodError, and then clears the background color, drawable and resource, using
	 * setBackground from API 16 and setBackgroundDrawable before that.
	 */
	@SuppressLint("NewApi")
	public void setTransparentBackground(LinearLayout ll) {
		// Hack for alpha/transparent white background
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    try {
			    ll.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    } catch (NoSuchMethodError e) {
		    	
		    }
		    ll.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    		ll.setBackgroundDrawable(null);
	    	} else {
	    		ll.setBackground(null);
	    	}
		    ll.setBackgroundResource(0);
		}
	}
	
	/**
	 * Logs only when debugRenderLevel is above 0; DebugLog1 needs a level above 1 for its noisier
	 * output.
	 */
	private void DebugLog(String msg, Object... args) {
		if (GarmezaGlobals.debugRenderLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
	
	
	private void DebugLog1(String msg, Object... args) {
		if (GarmezaGlobals.debugRenderLevel > 1) {
			Logs.v(TAG, String.format(msg, args));
		}
	}


	public AnimationView getBodyAnimView() {
		return bodyAnimView;
	}


	public void setBodyAnimView(AnimationView bodyAnimView) {
		this.bodyAnimView = bodyAnimView;
	}


	public CssElement getBodyElement() {
		return bodyElement;
	}


	public void setBodyElement(CssElement bodyElement) {
		this.bodyElement = bodyElement;
	}


	public List<ImageRender> getImgRenderList() {
		return imgRenderList;
	}

	public void setImgRenderList(List<ImageRender> imgRenderList) {
		this.imgRenderList = imgRenderList;
	}

	/**
	 * The engine is reached through whichever render manager is currently set.
	 */
	public GarmezaEngine getGarmeza() {
		return getNativeRenderManager().getGarmeza();
	}
	
}
