/*
 * Wraps an inflated description layout that holds an image and an ExplanationView. Callers can set
 * the picture and the message, and fetch the root view to place elsewhere.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quadetec.android.q98.AppResources;

public class PatternDescriptionView {
	Context context;
	View view;
	ImageView imageView;
	ExplanationView explanationView;
	
	public PatternDescriptionView(Context context) {
		this.context = context;
		// Inflated with a null parent, so layout parameters from the root tag apply only once the
		// view is attached.
		view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.descriptionview, null);
		imageView = (ImageView)view.findViewById(AppResources.IdRes.imageView1);
		explanationView = (ExplanationView)view.findViewById(AppResources.IdRes.webView1);
	}
	
	public View getView(){
		return view;
	}
	public void setImage(int imageId){
		imageView.setImageResource(imageId);
	}
	public void setMessage(String msg){
		explanationView.setmsg(msg);
	}
	public ExplanationView getExplanationView(){
		return explanationView;
		
	}
}
