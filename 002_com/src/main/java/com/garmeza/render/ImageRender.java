/*
 * Loads an element's background image and optional mask with Picasso, combines them, and draws the
 * result into the element's ImageView. The constructor starts both downloads on the UI thread and
 * registers itself on the CssBackground, so other code can later change the offset or opacity and
 * have the bitmap redrawn. Each arrival callback stores its bitmap and tries to draw, but drawing
 * happens only once every expected bitmap is present. The background callback also starts the
 * window animation when there is no mask. Sprite sheets are handled by cutting one frame out at
 * the background position offset.
 */
package com.garmeza.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garmeza.parser.CssBackground;
import com.garmeza.parser.CssElement;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;
import com.garmeza.utils.Utilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ImageRender {

    private final String TAG = "ImageRender";

    private Context     ctx = null;
    private ImageView   view = null;

    /**
     * Set in the constructor from whether the background has an image or mask URL; the rendering
     * and loaded checks test these before looking at the bitmaps.
     */
    boolean bgexist = true;
    boolean maskexist = true;

    private CssBackground bg = null;
    private CssElement css;

    private NativeRender parentNativeRender;

    private Bitmap image = null;
    private Bitmap maskImage = null;
    private String imageurl = null;
    private String maskurl = null;

    Handler handler;


    public ImageRender(CssElement inputCssBg, NativeRender nativeRender) {

        handler = new Handler();

        parentNativeRender = nativeRender;
        ctx = nativeRender.getNativeRenderManager().getContext();
        image = null;
        maskImage = null;
        css = inputCssBg;
        view=inputCssBg.getImageView();
        bg = css.getBackground();
        imageurl = bg.getImageUrl();
        maskurl = bg.getMaskUrl();
        bgexist = (bg.getImageUrl()!=null);
        maskexist = (bg.getMaskUrl()!=null);

        if (bgexist) {

            DebugLog("Downloading %s  Image from %s", css.getName(), imageurl);
            // Picasso's into must run on the main thread, so a call from any other thread is
            // posted to the ImageView, which runs it on the UI thread.
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                DebugLog("ImageRender() called on ui thread: ");
                Picasso.with(ctx).load(imageurl).into(imageBMTarget);
            } else {
                DebugLog("ImageRender() called from non ui thread: %s", Utilities.getThreadSignature());
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        Picasso.with(ctx).load(imageurl).into(imageBMTarget);
                    }
                });
            }
        }


        if (maskexist) {
            DebugLog("Downloading %s Mask Image from %s", css.getName(), maskurl);
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                Picasso.with(ctx).load(maskurl).into(maskBMTarget);
            } else {
                DebugLog("ImageRender called from non ui thread: %s", Utilities.getThreadSignature());
                view.post(new Runnable() {

                    @Override
                    public void run() {
                        Picasso.with(ctx).load(maskurl).into(maskBMTarget);
                    }
                });

            }

        }

        // Registering here lets OpacityRendering and offset updates reach this object through the
        // background.
        bg.setImageRender(this);

    }
    private void render(final Bitmap bm)
    {

        // Opacity is applied and the ImageView updated inside the posted Runnable, since views may
        // only be touched on the UI thread; the result is also stored on the element.
        view.post(new Runnable() {

            @Override
            public void run() {

                Bitmap result = drawImageOpacity(bm);
                view.setImageBitmap(result);
                css.setRenderedBitmap(result);

                if (result == null) {
                    Logs.e(TAG, "Couldnt Render Image not loaded ?? ");
                }
            }
        });
    }

    private void startBitMapRendering()
    {
        // Only two cases draw: a background without a mask once the image is in, or both once the
        // image and the mask are in. Any other state, such as a mask still downloading, draws
        // nothing and waits for the next callback.
        if (!maskexist && bgexist && image!=null) {
            if(bg.hasBackgroundPositionOffset())
            {
                Bitmap slicedBitmap = slice(image);

                render(slicedBitmap);
                DebugLog("sliced bg rended " );
            }
            else
            {
                render(image);
                DebugLog("bg image Rendered  " );
            }
            return;
        }

        if (maskexist && bgexist && image!=null && maskImage!=null) {
            DebugLog("ImageRender[%s]: start: bg image will be rendered WITH mask", imageurl);
            Bitmap bitmap = applyMaskImage();

            if(bg.hasBackgroundPositionOffset())
            {
                Bitmap slicedBitmap =slice(bitmap);
                render(slicedBitmap);
                DebugLog("masked Rendered slicedBitmap " );
            }
            else {
                render(bitmap);
                DebugLog("masked bg image Rendered  " );
            }
        }
    }

    /**
     * Runs when the background image arrives. The unmasked case is drawn here, and this is the
     * only path that starts the window animation. A masked image is drawn here when its mask came
     * first, otherwise when the mask arrives.
     */
    private void coinSpriteBitMapRendering()
    {

        if (!maskexist && bgexist && image != null) {
            DebugLog("coinSpriteBitMapRendering: bg image will be rendered without mask");

            if (bg.hasBackgroundPositionOffset()) {
                Bitmap slicedBitmap = slice(image);

                render(slicedBitmap);

                DebugLog("coinSpriteBitMapRendering:bg Rendered slicedBitmap ");
            } else {
                render(image);
                DebugLog("coinSpriteBitMapRendering:bg wholeimage Rendered  ");
            }

            parentNativeRender.getNativeRenderManager().getGarmezaWindowManager().startAnimation();
            return;
        }
        startBitMapRendering();
    }

    private Bitmap applyMaskImage() {
        DebugLog1("ImageRender: merge");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;

        Bitmap bitmap;

        // Canvas needs a mutable bitmap, so an immutable download is copied as ARGB_8888, while a
        // mutable one is drawn into directly.
        if (image.isMutable()) {
            bitmap = image;
        }else{
            bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmap.setHasAlpha(true);
        Bitmap mask = maskImage;

        DebugLog1("ImageRender: css:%dx%d image: %dx%d maskImage: %dx%d",
                css.getWidth(),css.getHeight(),
                bitmap.getWidth(),bitmap.getHeight(),
                mask.getWidth(),mask.getHeight());
        // Without an offset, a bitmap larger than the element in either dimension is scaled to
        // exactly the element's width and height; with an offset the full sheet is kept for
        // slicing.
        if(!bg.hasBackgroundPositionOffset()) {
            if ((bitmap.getWidth() > css.getWidth()) || (bitmap.getHeight() > css.getHeight())) {
                bitmap = Bitmap.createScaledBitmap(bitmap, css.getWidth(), css.getHeight(), false);
            }

            if (mask.getWidth() > css.getWidth() || mask.getHeight() > css.getHeight())
                mask = Bitmap.createScaledBitmap(mask, css.getWidth(), css.getHeight(), false);
        }


        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        // DST_IN keeps the image's pixels only where the mask is opaque, multiplying the image
        // alpha by the mask alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Paint alpha scales the mask, so opacity 0.5 gives round(127.5) = 128 and halves what
        // survives.
        if (bg.getImageOpacity() != 1.0f) {
            int op = Math.round(255.f * bg.getImageOpacity());
            paint.setAlpha(op);
        }

        canvas.drawBitmap(mask, 0.f, 0.f, paint);
        DebugLog("applyMaskImage: Successful masking");
        return bitmap;
    }

    /**
     * Copies one frame of the parent's size from the sprite sheet at the background position.
     * Example: position 100,0 with a 50 by 50 parent copies the source rect 100,0 to 150,50 into a
     * new 50 by 50 bitmap.
     */
    private Bitmap slice(Bitmap bmSource) {

        int xStartBG = bg.getBackgroundPositionX();

        int yStartBG =  bg.getBackgroundPositionY();

        int frameWidth = bg.getParentWidth();
        int frameHeight = bg.getParentHeight();

        DebugLog("slice: width:%d height:%d", frameWidth, frameHeight );

        Bitmap bmTarget = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);


        Canvas c = new Canvas(bmTarget);

        Rect src = new Rect(xStartBG,yStartBG,xStartBG+frameWidth,yStartBG+frameHeight);

        Rect dst = new Rect(0, 0, frameWidth, frameHeight);

        c.drawBitmap(bmSource,src, dst, null);

        return bmTarget;
    }


    /**
     * The offset setters store the new position on the background and redraw through
     * startBitMapRendering, which slices again when an offset is present. They draw nothing until
     * the needed bitmaps have arrived.
     */
    public void updateBackgroundOffset( int xStartBG, int yStartBG)
    {
        bg.setBackgroundPositionX(xStartBG);
        bg.setBackgroundPositionY(yStartBG);
        // push this new image to the screen
        startBitMapRendering();

    }

    public void updateBackgroundOffsetX( int xStartBG)
    {
        bg.setBackgroundPositionX(xStartBG);

        // push this new image to the screen
        startBitMapRendering();

    }

    public void updateBackgroundOffsetY( int yStartBG)
    {
        bg.setBackgroundPositionY(yStartBG);

        // push this new image to the screen
        startBitMapRendering();

    }

    /**
     * Stores the opacity on the background and redraws; without a mask it is applied in
     * drawImageOpacity, and with a mask in applyMaskImage.
     */
    public void updateBackgroundOpacity(float opacity)
    {
        bg.setImageOpacity(opacity);
        startBitMapRendering();
    }

    public void setImage(Bitmap image)
    {
        this.image=image;
    }
    public void setMaskImage(Bitmap maskImage)
    {
        this.maskImage=maskImage;
    }

    /**
     * Both Picasso targets are fields of this object, so the loads keep a reachable target for as
     * long as this object lives.
     */
    private Target imageBMTarget = new Target()
    {
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            DebugLog("onBitmapLoaded:"+ css.getName() +" Image w:%d h:%d", bitmap.getWidth(),bitmap.getHeight());
            image = bitmap;
            coinSpriteBitMapRendering();
        }

        public void onBitmapFailed(Drawable d) {

            // A failed background load leaves image null, so nothing is drawn and
            // queryImagesLoaded keeps returning false.
            Logs.e(TAG, "Orig Bitmap failure !!!!");

            if (d==null) {
                Logs.e(TAG, "Orig Bitmap null !!!!");
            }
        }

        public void onPrepareLoad(Drawable placeHolderDrawable) { }

    };
    private Target maskBMTarget = new Target() {
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            DebugLog("onBitmapLoaded(maskImage): w:%d h:%d", bitmap.getWidth(), bitmap.getHeight());
            // A mask that arrives before the background image draws nothing here, because image is
            // still null; the image's callback draws both.
            maskImage = bitmap;
            startBitMapRendering();
        }

        public void onBitmapFailed(Drawable errorDrawable) {  Logs.e(TAG, "Mask Bitmap failure !!!!");
        }

        public void onPrepareLoad(Drawable placeHolderDrawable) { }
    };
    /**
     * True once every expected bitmap is present; an element with neither URL reports true at
     * once.
     */
    public boolean queryImagesLoaded() {

        if (bgexist && image==null) {
            DebugLog(" queryImagesLoaded: waiting for bg image: %s",imageurl);
            return false;
        }
        if (maskexist && maskImage==null) {
            DebugLog(" queryImagesLoaded: waiting for mask image: %s",maskurl);
            return false;
        }
        return true;
    }


    private Bitmap drawImageOpacity(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Without a mask the source is drawn onto a new transparent bitmap with the opacity as
        // paint alpha, for example 0.25 giving 64. With a mask the source is returned as is, since
        // applyMaskImage already applied the opacity.
        if (maskImage == null) {
            DebugLog1(" drawImageOpacity: %f", bg.getImageOpacity());
            Bitmap transBitmap = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transBitmap);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            int op = Math.round(255.f * bg.getImageOpacity());
            paint.setAlpha(op);
            canvas.drawBitmap(src, 0, 0, paint);
            DebugLog("drawImageOpacity : returning masked bg image");
            return transBitmap;
        }
        DebugLog("drawImageOpacity : returning non-masked bg image");
        return src;
    }

    /**
     * Scales a drawable resource to the given size with a separate factor per axis, so a 200 by
     * 100 resource at 50 by 50 uses 0.25 and 0.5 and does not keep its aspect ratio.
     */
    public Bitmap resizeImage(Context ctx, int resId, int iconWidth, int iconHeight) {
        Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(), resId);

        int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = iconWidth;
        int newHeight = iconHeight;

        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true);
    }


    private void DebugLog(String msg, Object... args) {
        if (GarmezaGlobals.debugRenderLevel>0) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
    /**
     * DebugLog needs debugRenderLevel above 0 and DebugLog1 needs it above 1; both pass msg to
     * String.format.
     */
    private void DebugLog1(String msg, Object... args) {
        if (GarmezaGlobals.debugRenderLevel>1) {
            Logs.v(TAG, String.format(msg, args));
        }
    }
}
