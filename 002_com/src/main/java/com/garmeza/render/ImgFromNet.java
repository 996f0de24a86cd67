/*
 * Wraps an Android AsyncTask that fetches an image off the main thread. AsyncTask() runs the task
 * with the url field, the background step passes the first URL to loadImageFromNetwork, and
 * onPostExecute receives the Bitmap on the main thread.
 */
package com.garmeza.render;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.InputStream;

public class ImgFromNet {
	
	String imageUrl;
	String url;
	boolean bgexist;
	ImageRender imgrender;
	
	public ImgFromNet(String imageUrl, ImageRender ir, boolean bgimagewithmask){
	}


    private void AsyncTask() {
        new ImageDownloadTask().execute(url);
    }


    protected static final String TAG = "ImageDownloadTask";
    
    

    private class ImageDownloadTask extends
            AsyncTask<String, Void, Bitmap> {
    	
    	
        public void onPostExecute(Bitmap bm) {
        }

        // doInBackground runs in worker thread (spawned from main thread).
        protected Bitmap doInBackground(String... url) {
            // Only the first of the varargs URLs is used, and any further ones are ignored.
            return loadImageFromNetwork(url[0]);
        }
    }


    private Bitmap loadImageFromNetwork(String image_url) {
        InputStream in = null;
        Bitmap bm = null;
        return bm;
    }
}
