/*
 * Plays a GIF in an ImageView through GifDrawable, then posts a Runnable that fires after the
 * animation's duration in milliseconds. It either clears the view, restores a default image, or
 * sets the same drawable again. new Handler() binds to the calling thread's Looper, so these
 * methods must be called on such a thread. If loading fails, the stack trace is printed before the
 * view is touched.
 */
package com.framework.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifHelper {

	public static void animateGifAssetFile(final Context context, final ImageView iv, String filename) {

		try {

			// ".gif" is appended, so filename is passed without its extension.
			GifDrawable gifDrawableResult = new GifDrawable(context.getAssets(), filename+".gif");

			int duration = gifDrawableResult.getDuration();

			iv.setImageDrawable(gifDrawableResult);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Resource id 0 removes the image, leaving the view empty.
					iv.setImageResource(0);
				}
			}, duration);


		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void animateGifRes(final Context context, final ImageView iv, final int gifRes, final boolean isRepeated) {

		try {
			final GifDrawable gifDrawableResult = new GifDrawable(context.getResources(), gifRes);
			int duration = gifDrawableResult.getDuration();
            int numLoops = gifDrawableResult.getLoopCount();
            Log.d("Kodak", "Animation- duration="+duration+", numLoops="+numLoops);

            iv.setImageResource(0);
            iv.clearAnimation();
            iv.setImageDrawable(gifDrawableResult);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Runnable runs once; when repeated, it sets the drawable a single time
                    // more and posts nothing further.
                    if (!isRepeated)
                        iv.setImageResource(0);
                    else
                        iv.setImageDrawable(gifDrawableResult);
                }
            }, duration);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void animateGifRes(final Context context, final ImageView iv, final int gifRes, final int defaultImage) {

		try {
			GifDrawable gifDrawableResult = new GifDrawable(context.getResources(), gifRes);
			int duration = gifDrawableResult.getDuration();

			iv.setImageDrawable(gifDrawableResult);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					iv.setImageResource(defaultImage);
				}
			}, duration);


		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
