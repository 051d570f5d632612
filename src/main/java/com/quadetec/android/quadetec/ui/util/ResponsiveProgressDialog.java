/*
 * Progress dialog that uses custom title and message layouts on devices whose smallest screen
 * width is at least 600dp, and acts as a plain ProgressDialog otherwise. On large screens the
 * title, icon and message setters write into inflated views instead of the dialog's own fields.
 * The message layout becomes the dialog's content view unless another view has been set first.
 * messageSet and viewSet record whether setMessage or setView has already run, so the message is
 * kept whichever order they come in. createAndShow builds, fills and shows a dialog in one call.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.q98.AppResources;

public class ResponsiveProgressDialog extends ProgressDialog {

	private final Context context;
	private boolean viewSet;
	private boolean messageSet;
	private TextView titleText;
	private ImageView iconView;
	private TextView messageText;
	private String messageString;

	private View titleView;
	private View messageView;
	/**
	 * Read once in the constructor. The custom views exist only when this value is at least 600.
	 */
	private int screenWidthDp;

	public ResponsiveProgressDialog(Context context) {
		super(context, AppResources.StyleRes.BaseDialogTheme);
		this.context=context;
		screenWidthDp = this.context.getResources().getConfiguration().smallestScreenWidthDp;
		// Large screens (smallest width >= 600dp) use custom title and message layouts
		if (screenWidthDp >= 600){
			initCustomLayout();
		}
	}

	private void initCustomLayout() {
		titleView = View.inflate(context, AppResources.LayoutRes.progress_dialog_title, null);
		titleText = (TextView) titleView.findViewById(AppResources.IdRes.alertTitle);
		iconView = (ImageView) titleView.findViewById(AppResources.IdRes.icon);
		// The size is given in pixels because getDimension already converts the dimension resource
		// to px.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(AppResources.DimenRes.q98_text_size));
		iconView.setScaleX(1.2f);
		iconView.setScaleY(1.2f);
		messageView = View.inflate(context,AppResources.LayoutRes.alert_dialog_message, null);
		messageText = (TextView) messageView.findViewById(AppResources.IdRes.message);
		messageSet=false;
		viewSet=false;
	}

	@Override
	public void setTitle(int resId) {

		if (screenWidthDp >= 600){
			titleText.setText(resId);		
			this.setCustomTitle(titleView);
		}else{
			super.setTitle(resId);
		}
	}
	
	@Override
	public void setTitle(CharSequence title){
		
		if (screenWidthDp >= 600){
			titleText.setText(title);
			this.setCustomTitle(titleView);
		}else{
			
			super.setTitle(title);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		// message must be non-null here because toString is called on it. messageString is kept so
		// setView can replay the message. If a custom view already fills the content, the text
		// goes through the platform message so it does not replace that view.
		if (screenWidthDp >= 600) {
			messageText.setText(message);
			messageString = message.toString();
			messageSet = true;
			if (viewSet){
				super.setMessage(message);
			}else{
				super.setView(messageView); 
			}
		}else {
			super.setMessage(message);
		}
	}

	@Override 
	public void setIcon(int resId){

		if (screenWidthDp >= 600){
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(resId);
		}else {
			super.setIcon(resId);
		}
	}

	@Override 
	public void setIcon(Drawable icon){
		if (screenWidthDp >= 600){
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageDrawable(icon);
		}
		else{ 
			super.setIcon(icon);
		}
	}

	@Override 
	public void setView(View view){
		// Marks the view as set and re-sends any earlier message. With viewSet now true, that call
		// goes to the platform message, and the given view then replaces the message layout.
		if (screenWidthDp >= 600){
			viewSet = true;
			if (messageSet) {	
				setMessage(messageString);
			}
			super.setView(view);
		}else {
			super.setView(view);
		}
	}

	public static ResponsiveProgressDialog createAndShow(Context context, CharSequence title, CharSequence message) {

		ResponsiveProgressDialog progress = new ResponsiveProgressDialog(context);
		// A null or empty title or message is skipped and the dialog's default is left in place.
		if (title != null && !title.equals("")) {
			progress.setTitle(title);
		}
		if (message != null && !message.equals("")) {
			progress.setMessage(message);
		}
		progress.show();

		return progress;
	}
}
