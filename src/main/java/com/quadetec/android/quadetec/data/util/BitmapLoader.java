/*
 * Decodes raw drawable resources into bitmaps with memory-saving options: RGB_565 pixels,
 * purgeable and input-shareable buffers, and a chosen sample size. loadBitmap always decodes at
 * full resolution (sample size 1) and closes the resource stream even when decoding throws.
 */
package com.quadetec.android.quadetec.data.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
	public static Bitmap loadBitmap(Context context, int rawDrawableId){
		BitmapFactory.Options opts = BitmapLoader.optionsFor(1);
		InputStream in = context.getResources().openRawResource(rawDrawableId);
		try {
			return BitmapFactory.decodeStream(
					in, 
					null, 
					opts);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public static BitmapFactory.Options optionsFor(int ratio){
		return BitmapLoader.applyOptions(
					new BitmapFactory.Options(), 
					ratio );
	}
	public static BitmapFactory.Options applyOptions(BitmapFactory.Options opts, int ratio){
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// The sample size divides each dimension; a value of 2 decodes a 400x300 image as 200x150.
		opts.inSampleSize = ratio;
		// Cleared so that an options object reused from a bounds-only decode produces pixels
		// again.
		opts.inJustDecodeBounds = false;

		return opts;
	}
}
