/*
 * Shows parsed HTML and CSS as a transparent dialog with no title bar, sized and placed from the
 * parsed body element, and runs its animations once all images have loaded. A constructor hands
 * the markup to the shared native render manager and keeps the window parameters and renderer it
 * produces. onCreate builds the container, posts section rendering to the handler and registers
 * with the window manager. startAnimation waits for images in the background, then animates.
 * killme stops animations, dismisses the dialog, destroys the render manager and sets goDead.
 * Errors, timeouts, the end of the animation, onStop and the back key all call it, and onCreate
 * checks goDead before building anything.
 */
package com.garmeza.window;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garmeza.Garmeza;
import com.garmeza.GarmezaManager;
import com.garmeza.parser.CssElement;
import com.garmeza.parser.GarmezaWindowParams;
import com.garmeza.parser.NativeRenderManager;
import com.garmeza.render.AnimationManager;
import com.garmeza.render.NativeRender;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

public class GarmezaWindow extends Dialog implements
		android.view.View.OnClickListener
{

	private static final String TAG = "DialogWindow";
	/**
	 * Holds the parsed left, right, top and bottom offsets and the click command. It is filled
	 * only when a constructor gets as far as parsing.
	 */
	private GarmezaWindowParams lwParams;
	private NativeRender render;
	/**
	 * Stays null until createMainWindowContainer runs in onCreate, so positionThisWindow and the
	 * section hooks depend on that order.
	 */
	private Window window;
	public Activity activityContext;
	NativeRenderManager renderManager;

	private RelativeLayout mainWindowContainer;
	/**
	 * Set true only by the animation start callback and cleared by killme. startAnimation uses it
	 * to refuse a second run.
	 */
	private boolean animationStarted;

	/**
	 * Polls the renderer for images still loading, once a second for up to timeOutTries rounds, on
	 * a background thread. onPostExecute then decides on the UI thread whether to animate or tear
	 * down.
	 */
	class WaitForImageLoadTask extends AsyncTask<String, Void, String>
	{
		int totalTries = 0;
		int timeOutTries = 10;

		@Override
		protected String doInBackground(String... params)
		{

			int noOfImagesLeftToLoad = render.queryImagesLeftToLoad();
			while ((this.totalTries < this.timeOutTries)
					&& (noOfImagesLeftToLoad > 0))
			{
				DebugLog("GarmezaWindow: WaitForImageLoadTask: waiting for %d images[%d/%d]...",
						noOfImagesLeftToLoad, this.totalTries, this.timeOutTries);
				try
				{
					// An interrupt is only printed: the round still counts and polling goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// If three images never finish, the loop sleeps ten times and exits with
				// totalTries at 10, after about ten seconds.
				this.totalTries++;
				noOfImagesLeftToLoad = render.queryImagesLeftToLoad();

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

			// The start callback marks the animation as running. The finish callback closes the
			// whole window, so a finished animation always ends the dialog.
			class AnimationManagerCallback implements
					AnimationManager.IAnimationManagerCallback
			{

				@Override
				public void onAnimationStart()
				{
					animationStarted = true;
				}

				@Override
				public void onAnimationFinish()
				{
					DebugLog("finished animating !!");
					killme();
				}
			}
			;

			AnimationManager.IAnimationManagerCallback callback = new AnimationManagerCallback();

			// Asks the renderer again instead of trusting the last count. If the loop stopped on
			// the try limit with images pending, the window is killed without animating.
			if (render.queryAllImagesLoaded() == false)
			{
				Logs.e(TAG,
						"GarmezaWindow: WaitForImageLoadTask timeout ERROR!");
				killme();
			} else
			{

				try
				{
					// Any exception thrown while animating ends in teardown rather than leaving a
					// half-animated dialog.
					animationManager.animateAll(mainWindowContainer, callback);
				} catch (Exception e)
				{
					e.printStackTrace();
					killme();
				}
			}

		}

	}; // end class WaitForImageLoadTask

	/**
	 * Null until a constructor reaches parsing and null again after killme. The posted animation
	 * runnable checks for that.
	 */
	AnimationManager animationManager = null;

	/**
	 * Set by killme. onCreate reads it to abort a dialog whose constructor already failed.
	 */
	boolean goDead;

	/**
	 * Sets the HTML and the CSS separately, then calls startParsing with null, which parses the
	 * strings just set. Every failure calls killme, so goDead is true before show() triggers
	 * onCreate.
	 */
	public GarmezaWindow(Activity context, String portraitHtml,
			String portraitCss)
	{
		super(context);

		activityContext = context;
		goDead = false;
		mainWindowContainer = null;
		animationStarted = false;
		
		if (GarmezaManager.isRunning())
		{
			DebugLog("GarmezaWindow: Garmeza running get the parse manager");
			renderManager = GarmezaManager.getInstance()
					.getNativeRenderManager();
			if (renderManager == null)
			{
				Logs.e(TAG,
						"Render Manager is not initiated properly, commiting suicide");
				killme();
				return;
			}

			if (portraitHtml == null || portraitCss == null)
			{
				Logs.e(TAG,
						"CSS and HTML are invalids, Cant go on like this ,So commiting suicide");
				killme();
				return;
			}

			// The HTML and CSS must be set before parsing, and the parameters and renderer are
			// only read after parsing.
			renderManager.setHtml(portraitHtml);
			renderManager.setCSS(portraitCss);
			renderManager.startParsing(null);

			lwParams = renderManager.getGarmezaWindowParameters();
			render = renderManager.getNativeRender();
			animationManager = new AnimationManager();
		} else
		{
			Logs.e(TAG, "Garmeza not running");
			killme();
		}

		DebugLog("Garmeza window");

	}

	/**
	 * Passes the single string straight to startParsing. Its failures only log and return without
	 * killme, which leaves render null, so onCreate stops when createMainWindowContainer returns
	 * false.
	 */
	public GarmezaWindow(Activity context, String inputHtmlReference)
	{
		super(context);
		goDead = false;
		animationStarted = false;
		
		activityContext = context;

		if (inputHtmlReference == null || inputHtmlReference.isEmpty())
		{
			Logs.e(TAG, "Input Html is NULL");
			return;
		}

		if (GarmezaManager.isRunning())
		{
			DebugLog("GarmezaWindow: Garmeza running get the parse manager");
			renderManager = GarmezaManager.getInstance()
					.getNativeRenderManager();
			if (renderManager == null)
			{
				Logs.e(TAG,
						"GarmezaWindow: Garmeza running get the parse manager");
				return;
			}
			renderManager.startParsing(inputHtmlReference);
			render = renderManager.getNativeRender();
			lwParams = renderManager.getGarmezaWindowParameters();
			animationManager = new AnimationManager();
		} else
		{
			Logs.e(TAG, "Garmeza not running");
		}

		DebugLog("Garmeza window");

	}

	/**
	 * The order matters: the container and window must exist before the deferred section load
	 * runs, and registration happens only for a dialog that was built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		DebugLog("GarmezaWindow: onCreate");

		if (goDead == true)
		{
			Logs.e(TAG,
					"GarmezaWindow: onCreate: goDead is true. So dont continue, kill GarmezaWindow");
			killme();
			this.dismiss();
			return;
		}

		if (createMainWindowContainer() == false)
		{
			Logs.e(TAG,
					"GarmezaWindow: onCreate: can't create main window container. So dont continue, kill GarmezaWindow");
			killme();
			this.dismiss();
			return;
		}

		DebugLog("Main container window is ready for display");

		if (mainWindowContainer == null)
		{
			Logs.e(TAG,
					"WTF Main Layout is Null. So dont continue. This shouldnt happen. Some thing is wrong!!");
			killme();
			this.dismiss();
			return;
		}
		
		// Posting defers the banner or badge rendering until onCreate has returned and the content
		// view is set. The handler belongs to the looper of the thread that built the dialog.
		handler.post(loadWindow);

		mainWindowContainer.setOnClickListener(this);
		GarmezaManager.getInstance().getGarmeza().getLwm()
				.registerWindow(GarmezaWindow.this);
		
		// render is non-null here because createMainWindowContainer returns false without it.
		DebugLog(" oncreate end " + render.getCssElementList().size());

	}
	
	Handler handler = new Handler();
	Runnable loadWindow = new Runnable() {
		public void run() {
			loadWindowSections();
		};
	};

	/**
	 * A global flag chooses between the banner hook and the badge hook. Both draw into the
	 * container and window built in onCreate.
	 */
	protected void loadWindowSections()
	{
		if (GarmezaGlobals.getBannerHook())
		{
			render.bannerHook(mainWindowContainer, window);
		} else
		{
			render.garmezaBadgeHook(mainWindowContainer, window);
		}

		DebugLog("All Lootise Hook layouts are rendered");
	}

	/**
	 * Does the work in a runnable posted to a new handler: it refreshes the animation dictionary
	 * from the renderer, resets the animation state, sets the activity, and starts the image wait
	 * task that then animates.
	 */
	public void startAnimation()
	{
		DebugLog(" starting Animation");

		if (animationStarted)
		{
			Logs.e(TAG, " startAnimation is in progress");
			return;
		}

		
		Handler animHandler = new Handler();
		Runnable animation = new Runnable() {
			public void run() {
				DebugLog("animation thread");

				if (animationManager == null)
				{
					Logs.e(TAG, " Animation manager is NULL");
					return;
				}
				
				animationManager.setAnimationDictionary(render
						.getAnimationDictionary());
				animationManager.resetAnimationState();
				
				animationManager.setActivityContext(activityContext);
				
				new WaitForImageLoadTask().execute("");	
			};
		};
		animHandler.post(animation);	
	}

	/**
	 * The expiry is in seconds: 2.5 becomes a 2500 ms delay before killme.
	 */
	private void hideBannerAfterTime(float expiryTime)
	{
		DebugLog("GarmezaWindow: hideBannerAfterTime: " + expiryTime);
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run()
			{
				killme();
			}
		}, (long) (expiryTime * 1000));
	}

	/**
	 * Returns false if there is no renderer or the parser gave no body element. Otherwise it sets
	 * up the dialog window and installs a RelativeLayout as its only content.
	 */
	private boolean createMainWindowContainer()
	{
		DebugLog("GarmezaWindow: createMainWindow");

		if (render == null)
		{
			Logs.e(TAG, "Render Manager is null , dont run");
			return false;
		}

		CssElement bodyElement = render.getWindowParams().getBodyElement();
		if (bodyElement == null)
		{
			Logs.e(TAG,
					"Body Element is Null. This shouldnt happen.  Blame the parser!");
			return false;
		}

		// create the window
		int nBodyH = bodyElement.getHeight();
		int nBodyW = bodyElement.getWidth();

		// fall back to a default size when the body has none
		if (nBodyH == 0)
		{
			nBodyH = 400;
		}
		if (nBodyW == 0)
		{
			nBodyW = 600;
		}

		// requestWindowFeature must come before setContentView, which is why the content is set
		// last.
		window = this.getWindow();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
		// LAYOUT_NO_LIMITS lets the dialog extend past the screen edges. The dim flag is paired
		// with an amount of 0 below, so nothing is darkened.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		window.setDimAmount(0); // make background tranperant

		// window should be a tranperant
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Rect displayRectangle = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		DebugLog("Body Width :" + nBodyW + " BodyHeight : " + nBodyH);

		// The dialog takes the full body size. positionThisWindow needs window to be assigned,
		// which happened just above.
		window.setLayout(nBodyW, nBodyH);
		positionThisWindow(bodyElement);

		mainWindowContainer = new RelativeLayout(activityContext);
		mainWindowContainer.setPadding(bodyElement.getPaddingLeft(),
				bodyElement.getPaddingTop(), bodyElement.getPaddingRight(),
				bodyElement.getPaddingBottom());

		// The inner layout shrinks by padding and margin: a 600-wide body with 10 px padding and 5
		// px margin on each side gives 600-10-10-5-5 = 570.
		nBodyW = nBodyW - bodyElement.getPaddingLeft()
				- bodyElement.getPaddingRight() - bodyElement.getMarginLeft()
				- bodyElement.getMarginRight();

		nBodyH = nBodyH - bodyElement.getPaddingTop()
				- bodyElement.getPaddingBottom() - bodyElement.getMarginTop()
				- bodyElement.getMarginBottom();

		RelativeLayout.LayoutParams windowParams = new RelativeLayout.LayoutParams(
				nBodyW, nBodyH);

		windowParams.setMargins(bodyElement.getMarginLeft(),
				bodyElement.getMarginTop(), bodyElement.getMarginRight(),
				bodyElement.getMarginBottom());

		mainWindowContainer.setLayoutParams(windowParams);
		mainWindowContainer.setBackgroundColor(Color.TRANSPARENT);

		window.setContentView(mainWindowContainer);

		return true;
	}

	/**
	 * The body's top or bottom edge, if set, picks the vertical gravity and y; otherwise the
	 * window is centred vertically with y from getTop. The body's left or right edge picks the
	 * horizontal gravity, with x taken from lwParams. Centred layouts use the left offset. The
	 * body's left and top padding are then added, and the result is written into the window's
	 * attribute object.
	 */
	void positionThisWindow(CssElement bodyElement)
	{

		int gravity = Gravity.CENTER;
		int top = lwParams.getTop();
		int bottom = lwParams.getBottom();
		int right = lwParams.getRight();
		int left = lwParams.getLeft();

		DebugLog("GarmezaWindow: positionThisWindow: Left  " + left + " Top  "
				+ top + " Right  " + right + " Bottom  " + bottom);

		int x = 0;
		int y = 0;

		if (bodyElement.topElementExist())
		{
			// top aligned
			gravity = Gravity.TOP;

			y = bodyElement.getTop();

			if (bodyElement.leftElementExist())
			{
				// left, top
				gravity = gravity | Gravity.LEFT;
				x = left;
				DebugLog("GarmezaWindow: positionThisWindow: top, left x:"
						+ x + " y:" + y);
			} else if (bodyElement.rightElementExist())
			{
				// right, top
				gravity = gravity | Gravity.RIGHT;
				x = right;
				DebugLog("GarmezaWindow: positionThisWindow: top, right x:"
						+ x + " y:" + y);
			} else
			{
				// center, top
				gravity = gravity | Gravity.CENTER_HORIZONTAL;
				x = left;
				DebugLog("GarmezaWindow: positionThisWindow: top, center x:"
						+ x + " y:" + y);
			}
		} else if (bodyElement.bottomElementExist())
		{
			// bottom aligned
			gravity = Gravity.BOTTOM;
			y = bodyElement.getBottom();

			if (bodyElement.leftElementExist())
			{
				// bottom , left
				gravity = gravity | Gravity.LEFT;
				x = left;
				DebugLog("GarmezaWindow: positionThisWindow: bottom, left x:"
						+ x + " y:" + y);
			} else if (bodyElement.rightElementExist())
			{
				// bottom, right
				gravity = gravity | Gravity.RIGHT;
				x = right;
				DebugLog("GarmezaWindow: positionThisWindow: bottom, right x:"
						+ x + " y:" + y);
			} else
			{
				// centre , bottom
				gravity = gravity | Gravity.CENTER_HORIZONTAL;
				x = left;
				DebugLog("GarmezaWindow: positionThisWindow: bottom, center x:"
						+ x + " y:" + y);
			}

		} else
		{
			// vertical centered
			gravity = Gravity.CENTER_VERTICAL;
			y = bodyElement.getTop();

			if (bodyElement.leftElementExist())
			{
				// center, left
				gravity = gravity | Gravity.LEFT;
				x = left;
				DebugLog("GarmezaWindow: positionThisWindow: center, left x:"
						+ x + " y:" + y);
			} else if (bodyElement.rightElementExist())
			{
				// center right
				gravity = gravity | Gravity.RIGHT;
				x = right;
				DebugLog("GarmezaWindow: positionThisWindow: center, right x:"
						+ x + " y:" + y);
			} else
			{
				// center,
				gravity = gravity | Gravity.CENTER_HORIZONTAL;
				x = left;
				DebugLog("GarmezaWindow: positionThisWindow: center, center x:"
						+ x + " y:" + y);
			}
		}

		// check padding
		x = x + bodyElement.getPaddingLeft();
		y = y + bodyElement.getPaddingTop();

		WindowManager.LayoutParams windowParams = window.getAttributes();

		windowParams.gravity = gravity;
		windowParams.x = x;
		windowParams.y = y;

	}

	@Override
	public void onClick(View view)
	{
		// The expand callback fires before the running check, so it is called even when Garmeza is
		// not running.
		if(renderManager.getAchievementReachedCBHandler() != null){
			renderManager.getAchievementReachedCBHandler().onexpand();
		}
		if (GarmezaManager.isRunning() == false)
		{
			Logs.e(TAG, "Garmeza not running");
			return;
		}

		// A non-empty click command is run as JavaScript through the Garmeza instance. Otherwise
		// the click opens the web view for the activity.
		if ((lwParams.getOnClickFunction() != null)
				&& (lwParams.getOnClickFunction().length() > 0))
		{
			String commands = lwParams.getOnClickFunction();
			DebugLog("GarmezaWindow: onClick: %s", commands);

			if (GarmezaGlobals.getSequenceLogging()){
				GarmezaGlobals.printSequence(TAG, "initrewards ----->");				
			}
			GarmezaManager.getInstance().getGarmeza().callJS(commands);

		} else
		{
			DebugLog("GarmezaWindow: onClick: directly calling ");
			Garmeza.showWebView(activityContext);
		}
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

	}

	@Override
	protected void onStop()
	{
		// Any stop of the dialog, including a dismiss, tears it down, so a stopped window cannot
		// be shown again.
		super.onStop();
		killme();
	}

	@Override
	public void onBackPressed()
	{
		// Teardown runs before the default back handling.
		killme();
		super.onBackPressed();
	}

	public boolean isWindowDead()
	{
		return goDead;
	}

	/**
	 * Each step checks for null or for showing, so it tolerates a partly built window and repeated
	 * calls. Afterwards isWindowDead reports true and startAnimation's runnable sees no animation
	 * manager.
	 */
	void killme()
	{
		if (animationManager != null)
		{
			animationManager.stopAllAnimations();
		}

		if (this.isShowing())
		{
			this.dismiss();
		}

		if (renderManager != null)
		{
			renderManager.destroy();
		}
		goDead = true;
		animationManager = null;
		animationStarted = false;
	}

	/**
	 * Formats only when debugRenderLevel is above 0. The msg placeholders must match args, or
	 * String.format throws.
	 */
	private static void DebugLog(String msg, Object... args)
	{
		if (GarmezaGlobals.debugRenderLevel > 0)
		{
			Logs.v(TAG, String.format(msg, args));
		}

	}

}
