package com.quadetec.android.quadetec.data.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
	public static Bitmap loadBitmap(Context context, int rawDrawableId){
		BitmapFactory.Options opts = BitmapLoader.optionsFor(1);
		return BitmapFactory.decodeStream(
				context.getResources().openRawResource(rawDrawableId), 
				null, 
				opts);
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
		opts.inSampleSize = ratio;
		opts.inJustDecodeBounds = false;

		return opts;
	}
}
