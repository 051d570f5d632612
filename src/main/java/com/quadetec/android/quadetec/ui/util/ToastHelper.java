/*
 * Shows toasts built from a custom layout with the app's toast text size, keeping the most recent
 * Toast in a static field so cancelToast can dismiss it. showToast and showToastRes each create a
 * new Toast, show it for the long duration and store it. showToastWithDuration reuses the stored
 * Toast with a new view and the chosen duration, so it depends on one of the other two having run
 * first. The show methods are synchronized on the class, so their writes to the shared field don't
 * interleave.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetec.android.q98.AppResources;

public class ToastHelper {
	
	/**
	 * The last toast created. It is null until showToast or showToastRes runs.
	 */
	private static Toast toast;
	
	public static synchronized void showToastWithDuration(Context context, String msg,int duration){
		
		View view = null;
		
		LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		view = inflater.inflate(AppResources.LayoutRes.layout_custom_toast, null);
		
		TextView textMsg = (TextView) view.findViewById(AppResources.IdRes.message);
		textMsg.setText(msg);
		textMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(AppResources.DimenRes.q98_toast_text_size));
		// Puts the new view on the existing toast instead of creating one, so the stored toast
		// object shows the new text.
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}

	public static synchronized void showToast(Context context, String msg){
		toast = new Toast(context);
		View view = null;
		LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		view = inflater.inflate(AppResources.LayoutRes.layout_custom_toast, null);
		
		TextView textMsg = (TextView) view.findViewById(AppResources.IdRes.message);
		textMsg.setText(msg);
		textMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(AppResources.DimenRes.q98_toast_text_size));
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	public static synchronized void showToastRes(Context context, int msg){
		
		toast = new Toast(context);
		View view = null;
		LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		view = inflater.inflate(AppResources.LayoutRes.layout_custom_toast, null);
		
		TextView textMsg = (TextView) view.findViewById(AppResources.IdRes.message);
		// msg is a string resource id, resolved through the given context.
		textMsg.setText(context.getResources().getString(msg));
		textMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(AppResources.DimenRes.q98_toast_text_size));
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Cancels only the stored toast and does nothing when none has been created yet.
	 */
	public static void cancelToast(Context context){
		
		if(toast != null){
			toast.cancel();
		}
	}
}
