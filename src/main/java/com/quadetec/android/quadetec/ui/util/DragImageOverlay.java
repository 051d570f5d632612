/*
 * Floats a snapshot of a view as a translucent window that follows a drag. startDrag copies the
 * view's drawing cache into a bitmap and adds an ImageView to the window manager at x,y. moveDrag
 * repositions it by updating the same layout params, and stopDrag removes it. The imageView,
 * windowManager and layoutParams fields are shared by these three calls, so moveDrag and stopDrag
 * do nothing until startDrag has run.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class DragImageOverlay {
	Object tag;
	Context context;
	boolean dragging = false;

	private ImageView imageView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	public DragImageOverlay(Context context) {
		this.context = context;

	}

	public boolean isDragging(){
		return dragging;
	}

	public void setTag(Object tag){
		this.tag = tag;
	}

	public ImageView getImageView(){
		return imageView;
	}
	public void startDrag(View v, int x, int y){

		v.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
		// Any earlier overlay is removed first, so only one floating image exists at a time.
		stopDrag();

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window is neither focusable nor touchable, so touches reach the views beneath, which
		// keep driving the drag. Together with top-left gravity, the layout-in-screen flag makes x
		// and y offsets from the screen's top-left corner.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		// Draws the snapshot at 80 percent opacity.
		layoutParams.alpha = 0.8f;

		ImageView view = new ImageView(context);
		view.setImageBitmap(bm);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, layoutParams);
		imageView = view;
		dragging = true;
	}

	public void stopDrag(){
		if(imageView != null){
			if(((BitmapDrawable)imageView.getDrawable()).getBitmap().isRecycled()){
				((BitmapDrawable)imageView.getDrawable()).getBitmap().isRecycled();
			}
			windowManager.removeView( imageView );
			imageView = null;
			dragging = false;
		}
	}

	public void moveDrag(int x, int y){
		if(imageView != null){
			dragging = true;
			layoutParams.x = x;
			layoutParams.y = y;
			windowManager.updateViewLayout(imageView, layoutParams);
		}
	}
}
