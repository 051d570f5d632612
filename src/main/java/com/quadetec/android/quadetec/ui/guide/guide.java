/*
 * Shows a guide screen: it fills a foreword and six content sections from string resources, hides
 * the content title and text views, and on the first window focus scrolls to one section. The
 * section index arrives as the int extra "key" and is read in onCreate before the views are bound.
 * bindTexts must run after bindViews because it writes into the view fields that bindViews fills.
 * The scroll waits for onWindowFocusChanged because getTop() values are only meaningful once the
 * view tree has been laid out, and the scrolled flag limits it to one jump.
 */
package com.quadetec.android.quadetec.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

public class guide extends ParentActivity {
	/**
	 * Set after the first scroll, so later focus gains leave the user's current position alone.
	 */
	private boolean scrolled = false;
	/**
	 * Section to jump to. 0 to 5 select contentTitleLayout through contentTitleLayout5, and -1 or
	 * any other value keeps the view at the top.
	 */
	int scrollIndex;
	ScrollView scrollView;
	LinearLayout contentTitleLayout;
	LinearLayout contentTitleLayout1;
	LinearLayout contentTitleLayout2;
	LinearLayout contentTitleLayout3;
	LinearLayout contentTitleLayout4;
	LinearLayout contentTitleLayout5;	
	LinearLayout forewordTitleLayout1;
	TextView mainTitle;
	TextView forewordTitle;
	TextView forewordText;
	
	TextView contentTitle;
	TextView contentText;
	TextView contentTitle1;
	TextView contentText1;
	TextView contentTitle2;
	TextView contentText2;
	TextView contentTitle3;
	TextView contentText3;
	TextView contentTitle4;
	TextView contentText4;
	TextView contentTitle5;
	TextView contentText5;
	TextView forewordText1;
	TextView forewordTitle1;
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layout_guide);

		activity = this;
		
		loadExtras();
		bindViews();
		bindTexts();
	}
	/**
	 * A missing extras bundle and a bundle without "key" both give -1, which the switch in
	 * onWindowFocusChanged sends to its default branch, scroll offset 0.
	 */
	private void loadExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			scrollIndex = bundle.getInt("key", -1);
		}else {
			scrollIndex = -1;
		}
	}
	
	/**
	 * Every lookup must match a view in layout_guide. A missing id leaves the field null, and
	 * bindTexts would then throw when it sets text.
	 */
	private void bindViews() {
		mainTitle = (TextView) findViewById(IdRes.main_title);
		forewordTitle = (TextView) findViewById(IdRes.foreword_title_1);
		forewordText = (TextView) findViewById(IdRes.foreword_text);
		
		contentTitle = (TextView) findViewById(IdRes.content_title);
		contentText = (TextView) findViewById(IdRes.content_text);
		contentTitle1 = (TextView) findViewById(IdRes.content_title_1);
		contentText1 = (TextView) findViewById(IdRes.content_text_1);		
		contentTitle2 = (TextView) findViewById(IdRes.content_title_2);
		contentText2 = (TextView) findViewById(IdRes.content_text_2);
		contentTitle3 = (TextView) findViewById(IdRes.content_title_3);
		contentText3 = (TextView) findViewById(IdRes.content_text_3);
		contentTitle4 = (TextView) findViewById(IdRes.content_title_4);
		contentText4 = (TextView) findViewById(IdRes.content_text_4);
		contentTitle5 = (TextView) findViewById(IdRes.content_title_5);
		contentText5 = (TextView) findViewById(IdRes.content_text_5);
		forewordText1 = (TextView) findViewById(IdRes.foreword_text1);		
		forewordTitle1 = (TextView) findViewById(IdRes.foreword_title1);	
		
		scrollView = (ScrollView) findViewById(IdRes.scrollView);
		
		contentTitleLayout = (LinearLayout) findViewById(IdRes.layout_content_title);
		contentTitleLayout1 = (LinearLayout) findViewById(IdRes.layout_content_title_1);
		contentTitleLayout2 = (LinearLayout) findViewById(IdRes.layout_content_title_2);
		contentTitleLayout3 = (LinearLayout) findViewById(IdRes.layout_content_title_3);
		contentTitleLayout4 = (LinearLayout) findViewById(IdRes.layout_content_title_4);
		contentTitleLayout5 = (LinearLayout) findViewById(IdRes.layout_content_title_5);		
		forewordTitleLayout1 = (LinearLayout) findViewById(IdRes.layout_foreword_title1);	
	}

	/**
	 * The jump only happens when focus is gained and before the first scroll. For example,
	 * scrollIndex 3 reads contentTitleLayout3.getTop(), which is its y offset within its own
	 * parent, and scrollTo(0, that y) puts that point at the top of the ScrollView.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !scrolled) {
			int to = 0;
			switch (scrollIndex) {
			case 0:
				to = contentTitleLayout.getTop();
				break;
			case 1:
				to = contentTitleLayout1.getTop();
				break;
			case 2:
				to = contentTitleLayout2.getTop();
				break;
			case 3:
				to = contentTitleLayout3.getTop();
				break;
			case 4:
				to = contentTitleLayout4.getTop();
				break;
			case 5:
				to = contentTitleLayout5.getTop();
				break;
			default:
				to = 0;
				break;
			}
			// The default branch also reaches this line, so an unknown index still marks the
			// scroll as done after scrolling to 0.
			scrollView.scrollTo(0, to);
			scrolled = true;
		}
	}
	
	/**
	 * The string resources are numbered one above the view suffix. contentTitle gets
	 * guide_title_1, contentTitle1 gets guide_title_2, and so on up to contentTitle5 with
	 * guide_title_6. The same holds for the content texts.
	 */
	private void bindTexts() {
		mainTitle.setText(this.getResources().getString(StringRes.guide_title_main));
		forewordTitle.setText(this.getResources().getString(StringRes.guide_title_foreword));
		forewordText.setText(this.getResources().getString(StringRes.guide_foreword));
		forewordTitle1.setText(this.getResources().getString(StringRes.guide_foreword_title1));
		forewordText1.setText(this.getResources().getString(StringRes.guide_foreword1));		
		contentTitle.setText(this.getResources().getString(StringRes.guide_title_1));
		contentText.setText(this.getResources().getString(StringRes.guide_content_1));
		contentTitle1.setText(this.getResources().getString(StringRes.guide_title_2));
		contentText1.setText(this.getResources().getString(StringRes.guide_content_2));
		contentTitle2.setText(this.getResources().getString(StringRes.guide_title_3));
		contentText2.setText(this.getResources().getString(StringRes.guide_content_3));
		contentTitle3.setText(this.getResources().getString(StringRes.guide_title_4));
		contentText3.setText(this.getResources().getString(StringRes.guide_content_4));
		contentTitle4.setText(this.getResources().getString(StringRes.guide_title_5));
		contentText4.setText(this.getResources().getString(StringRes.guide_content_5));		
		contentTitle5.setText(this.getResources().getString(StringRes.guide_title_6));
		contentText5.setText(this.getResources().getString(StringRes.guide_content_6));
		
		// All twelve content title and text views are set to GONE right after being filled. They
		// take no space in the layout, so only the two foreword title and text pairs stay shown.
		// The section LinearLayouts used as scroll targets are not hidden here.
		contentTitle.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		contentTitle1.setVisibility(View.GONE);
		contentText1.setVisibility(View.GONE);		
		contentTitle2.setVisibility(View.GONE);
		contentText2.setVisibility(View.GONE);
		contentTitle3.setVisibility(View.GONE);
		contentText3.setVisibility(View.GONE);
		contentTitle4.setVisibility(View.GONE);
		contentText4.setVisibility(View.GONE);
		contentTitle5.setVisibility(View.GONE);
		contentText5.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	

}
