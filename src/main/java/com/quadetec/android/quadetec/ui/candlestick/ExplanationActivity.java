/*
 * Shows a titled explanation page in an ExplanationView, restoring the zoom level saved on the
 * previous visit and saving it again in onPause. The intent extras supply the title and one
 * content source, and a contact tip is shown for tips products except on URL pages.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.AppResources;

/**
 * 說明的Activity Explanation
 */
public class ExplanationActivity extends ParentActivity {
	
	ExplanationView explanationView;
	TextView titleText;
	TitleBar titleBar;
	TextView tipText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.explanation_activity);

		titleText= (TextView) findViewById(AppResources.IdRes.tv_title);
		tipText = (TextView) findViewById(AppResources.IdRes.tv_title2);
		titleBar= (TitleBar) findViewById(AppResources.IdRes.titlebar2);
		explanationView= (ExplanationView) findViewById(AppResources.IdRes.webView1);

		// The stored scale becomes a percentage, so 1.5 gives 150; ExplanationView.setInitialScale
		// uses 250 instead on SDK levels above 18 unless its context is a WebViewActivity.
		float scale=PreferenceStore.getInstance(this).getExplanationScale(this);
		int minus_one_hundred=(int) (scale*100);
		explanationView.setInitialScale(minus_one_hundred);
		
		
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleText.setText(extras.getString("title_bdkey"));
			
			// Only one source is loaded, checked in order: asset file, then inline HTML, then URL.
			if (extras.containsKey("file_bdkey"))
				explanationView.setMsgFromFile(extras.getString("file_bdkey"));
			else if (extras.containsKey("msg_bdkey"))
				explanationView.setmsg(extras.getString("msg_bdkey"));
			else if (extras.containsKey("url"))
				explanationView.setUrl(extras.getString("url"));
		}
		
		// show the service contact tip
		if (Quadetec.isTipsProduct() && (extras == null || !extras.containsKey("url"))) {
			// The tip also shows when there are no extras; the phone string is used for the Taiwan
			// market and the email string otherwise.
			titleBar.setVisibility(View.VISIBLE);
			if (Quadetec.isTaiwanMarket()) {
				tipText.setText(getString(AppResources.StringRes.tip_connection_service_phone));
			}else {
				tipText.setText(getString(AppResources.StringRes.tip_connection_service_email));
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
		// Saves the zoom the page was left at, which onCreate reads back on the next visit.
		if (explanationView!=null){
			float scale = explanationView.getScale();
			PreferenceStore.getInstance(this).setExplanationScale(scale);
		}
	}

}
