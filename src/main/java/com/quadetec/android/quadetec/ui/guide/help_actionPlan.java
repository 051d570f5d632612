/*
 * Shows a scrollable help page inside a HelpScrollView. It jumps to a requested section on the
 * first focus and restores section images as the user scrolls over them. onCreate reads the int
 * extra "key_moveTo", binds the views, registers this activity as the scroll listener and builds
 * the formatted texts. Each focus gain caches the current tops of several section layouts, and
 * onScrolled compares the scroll offset with those cached tops to decide which image to reload.
 * onDestroy drops the drawables of five image views, and Back returns result code 2 to the caller.
 */
package com.quadetec.android.quadetec.ui.guide;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.HelpScrollView;
import com.quadetec.android.q98.AppResources;

public class help_actionPlan extends ParentActivity implements HelpScrollView.OnScrollListener
{
	LinearLayout contentTitle11Layout;
	LinearLayout contentText11Layout1;
	LinearLayout contentText11Layout2;
	LinearLayout paragraph2Layout1, paragraph2Layout2;
	LinearLayout contentTitle12Layout, contentTitle12Layout2, contentTitle12Layout3, contentTitle12Layout4;
	LinearLayout contentTitle13Layout, contentTitle13Layout1;
	/**
	 * These are cached getTop() values of the matching layouts, refreshed on every focus gain.
	 * They stay 0 until the first focus, and onScrolled uses consecutive values as half-open
	 * ranges of scroll offset.
	 */
	int contentTitle11Top, contentTitle12Top, contentTitle13Top;
	int contentText11Top1, contentText11Top2;
	int paragraph2Top1, paragraph2Top2;
	int contentTitle12Top2, contentTitle12Top3, contentTitle12Top4, contentTitle13Top1;
	HelpScrollView scrollView;
	
	ImageView titleIcon11;
	ImageView helpImage21, helpImage21_22;
	ImageView helpImage23, helpImage24;
	ImageView helpImage38, helpImage39, helpImage40, helpImage41;
	ImageView helpImage43, helpImage44, helpImage45;
	
	int sectionOffset0, sectionOffset1, sectionOffset2, sectionOffset3, sectionOffset4, 
		sectionOffset5, sectionOffset6, sectionOffset7, sectionOffset8, sectionOffset9, 
		sectionOffset10, sectionOffset11, sectionOffset14, sectionOffset15,
		sectionOffset16, sectionOffset17, sectionOffset18, sectionOffset19, sectionOffset20;
	
	int scrollThreshold21, scrollThreshold22, scrollThreshold23, scrollThreshold24, scrollThreshold25,
		scrollThreshold26, scrollThreshold27, scrollThreshold28, scrollThreshold29, 
		scrollThreshold30, scrollThreshold31, scrollThreshold32, scrollThreshold33, 
		scrollThreshold34, scrollThreshold35, scrollThreshold36, scrollThreshold37, 
		scrollThreshold38, scrollThreshold39, scrollThreshold40, scrollThreshold41, 
		scrollThreshold42, scrollThreshold43;
	
	/**
	 * Target section from the "key_moveTo" extra, or -1 when it is absent. Values 0 to 20 pick a
	 * position in onWindowFocusChanged, and any other value scrolls to 0.
	 */
	int moveTo;
	/**
	 * Guards the initial jump so it runs once, while the caching of tops before the check still
	 * runs on every focus gain.
	 */
	boolean hasMoved;
	
	 @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.layout_guide_actionplan);
		
		loadExtras();
		bindViews();
		bindTexts();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Setting the drawables to null detaches the images of these five views from the activity
        // being destroyed. System.gc() only requests a collection and does not force one.
        helpImage21.setImageDrawable(null);
        helpImage21_22.setImageDrawable(null);
        helpImage23.setImageDrawable(null);
        helpImage24.setImageDrawable(null);
        titleIcon11.setImageDrawable(null);
        System.gc();
    }
		
	/**
	 * As in the guide screen, a missing bundle or missing key both give -1, which leads to the
	 * default scroll to offset 0.
	 */
	private void loadExtras()
    {
	  Bundle bundle = this.getIntent().getExtras();
	  if (bundle != null)
	  {
	     moveTo = bundle.getInt("key_moveTo", -1);
	  }
	  else
		moveTo = -1;
    }
	private void bindViews() 
	{
		// The cast requires the layout's scrollView id to be a HelpScrollView. Registering the
		// listener here means onScrolled receives the vertical offset on each scroll change from
		// the start.
		scrollView = (HelpScrollView) findViewById(AppResources.IdRes.scrollView);
		scrollView.setOnScrollListener(this);
		
		paragraph2Layout1 = (LinearLayout) findViewById(AppResources.IdRes.content_p2_1);
		paragraph2Layout2 = (LinearLayout) findViewById(AppResources.IdRes.content_p2_2);
		contentText11Layout2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_11_2);
		contentText11Layout1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_11_1);
		contentTitle12Layout2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_12_2);
		contentTitle12Layout3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_12_3);
		contentTitle12Layout4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_12_4);
		contentTitle13Layout1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_13_1);
		
		contentTitle11Layout = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_11);
		contentTitle12Layout = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_12);
		contentTitle13Layout = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_13);
		
		helpImage21 = (ImageView) findViewById(AppResources.IdRes.im_help21);
		helpImage21_22 = (ImageView) findViewById(AppResources.IdRes.im_help21_22);
		helpImage23 = (ImageView) findViewById(AppResources.IdRes.im_help23);
		helpImage24 = (ImageView) findViewById(AppResources.IdRes.im_help24);
		
		titleIcon11 = (ImageView) findViewById(AppResources.IdRes.title_icon11);
		
		helpImage38 = (ImageView) findViewById(AppResources.IdRes.im_en_help38);
		helpImage39 = (ImageView) findViewById(AppResources.IdRes.im_en_help39);
		helpImage40 = (ImageView) findViewById(AppResources.IdRes.im_en_help40);
		helpImage41 = (ImageView) findViewById(AppResources.IdRes.im_en_help41);
		helpImage43 = (ImageView) findViewById(AppResources.IdRes.im_en_help43);
		helpImage44 = (ImageView) findViewById(AppResources.IdRes.im_en_help44);
		helpImage45 = (ImageView) findViewById(AppResources.IdRes.im_en_help45);
	}
	
	private void bindTexts() 
	{
		// String.format fills each format resource's specifiers in order from the listed strings.
		// Extra arguments are ignored, and a format with more specifiers than arguments throws
		// MissingFormatArgumentException.
		String title01_13 = String.format(getString(AppResources.StringRes.help_en_title_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_title_content1),
					getString(AppResources.StringRes.help_en_title_content2),
					getString(AppResources.StringRes.help_en_title_content3),
					getString(AppResources.StringRes.help_en_title_content4),
					getString(AppResources.StringRes.help_en_title_content5),
					getString(AppResources.StringRes.help_en_title_content6),
					getString(AppResources.StringRes.help_en_title_content7),
					getString(AppResources.StringRes.help_en_title_content8),
					getString(AppResources.StringRes.help_en_title_content9),
					getString(AppResources.StringRes.help_en_title_content10)
				});
		
		String content1 = String.format(getString(AppResources.StringRes.help_en_content_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_content_1),
					getString(AppResources.StringRes.help_en_content_2),
					getString(AppResources.StringRes.help_en_content_3),
					getString(AppResources.StringRes.help_en_content_4)
				});
		
		String content2 = String.format(getString(AppResources.StringRes.help_en_content1_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_content1_1),
					getString(AppResources.StringRes.help_en_content1_2),
					getString(AppResources.StringRes.help_en_content1_3),
					getString(AppResources.StringRes.help_en_content1_4),
					getString(AppResources.StringRes.help_en_content1_5)
				});
		
		// The same two-argument format help_en_content2_format is reused for content31 to
		// content34. Each one pairs a title_next string with its matching body string.
		String content31 = String.format(getString(AppResources.StringRes.help_en_content2_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_content2_title_next),
					getString(AppResources.StringRes.help_en_content2_title_a),
				});
		
		String content32 = String.format(getString(AppResources.StringRes.help_en_content2_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_content2_title_next1),
					getString(AppResources.StringRes.help_en_content2_a1),
				});
		
		String content33 = String.format(getString(AppResources.StringRes.help_en_content2_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_content2_title_next2),
					getString(AppResources.StringRes.help_en_content2_a2),
				});
		
		String content34 = String.format(getString(AppResources.StringRes.help_en_content2_format), 
				new Object[] {
					getString(AppResources.StringRes.help_en_content2_title_next3),
					getString(AppResources.StringRes.help_en_content2_a3),
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			// The tops are read again on each focus gain because getTop() is only valid after
			// layout. It can also change if content above a section changes height, for example
			// when an image is loaded.
			contentTitle11Top = contentTitle11Layout.getTop();
			contentTitle12Top = contentTitle12Layout.getTop();
			contentTitle13Top = contentTitle13Layout.getTop();
			paragraph2Top1 = paragraph2Layout1.getTop();
			paragraph2Top2 = paragraph2Layout2.getTop();
			contentText11Top1 = contentText11Layout1.getTop();
			contentText11Top2 = contentText11Layout2.getTop();
			contentTitle12Top2 = contentTitle12Layout2.getTop();
			contentTitle12Top3 = contentTitle12Layout3.getTop();
			contentTitle12Top4 = contentTitle12Layout4.getTop();
			contentTitle13Top1 = contentTitle13Layout1.getTop();
			
			// Returning here skips the jump but keeps the cached tops above up to date for
			// onScrolled.
			if (hasMoved)
				return;
			hasMoved = true;
			
			int to = 0;
			// moveTo 12 scrolls to contentTitle12Top, the value cached just above. moveTo 11
			// scrolls to contentTitle11Top and also loads en_help37 into helpImage21 and en_help38
			// into helpImage38, so that section shows its images on arrival. moveTo 10 reads
			// sectionOffset11.
			switch (moveTo) 
			{
				case 0: to = sectionOffset0; break;
				case 1: to = sectionOffset1; break;
				case 2: to = sectionOffset2; break;
				case 3: to = sectionOffset3; break;
				case 4: to = sectionOffset4; break;
				case 5: to = sectionOffset5; break;
				case 6: to = sectionOffset6; break;
				case 7: to = sectionOffset7; break;
				case 8: to = sectionOffset8; break;
				case 9: to = sectionOffset9; break;
				case 10: to = sectionOffset11; break;
				case 11: 
					to = contentTitle11Top;
					helpImage21.setImageResource(AppResources.DrawableRes.en_help37);
					helpImage38.setImageResource(AppResources.DrawableRes.en_help38);
					break;
				case 12: 
					to = contentTitle12Top; 
					break;
				case 13: to = contentTitle13Top; break;
				case 14: to = sectionOffset14; break;
				case 15: to = sectionOffset15; break;
				case 16: to = sectionOffset16; break;
				case 17: to = sectionOffset17; break;
				case 18: to = sectionOffset18; break;
				case 19: to = sectionOffset19; break;
				// For moveTo 20, when Quadetec.isUsMarket() is false or isUsSimplifiedCnVariant()
				// is true, the page jumps to its bottom with fullScroll and returns before
				// scrollTo. Otherwise it scrolls to sectionOffset20.
				case 20: to = sectionOffset20; 
					if(!Quadetec.isUsMarket() || Quadetec.isUsSimplifiedCnVariant()) {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						return;
					}
					break;
				default: to = 0; break;			
			}
			scrollView.scrollTo(0, to);
		}
	}
	
	/**
	 * Called with each new vertical offset. The image checks below use ranges of the form [start,
	 * next start), chained from contentTitle11Top through contentTitle13Top1, so one offset falls
	 * in at most one of them when those tops increase down the page.
	 */
	@Override
	public void onScrolled(int scrollY) 
	{
		Log.d("devtag", "scrollY : "+scrollY);
		if(scrollY >= 0){int contentTitle01_21 = scrollThreshold21;}
		if(scrollY >= scrollThreshold22){int contentText21_22 = scrollThreshold23; }
		if(scrollY >= sectionOffset2){int contentTitle22 = sectionOffset3; }
		if(scrollY >= scrollThreshold24){int contentText22_23 = scrollThreshold25; }
		if(scrollY >= scrollThreshold26){int contentTitle23 = scrollThreshold27; }
		if(scrollY >= scrollThreshold26){int contentText23_24 = scrollThreshold27; }
		if(scrollY >= scrollThreshold28){int contentText24_25 = sectionOffset9; }
		if(scrollY >= sectionOffset9){int contentTitle25 = scrollThreshold31; }
		if(scrollY >= scrollThreshold31){int contentText25_end = contentTitle11Top; }
		if(scrollY >= scrollThreshold32){int contentEnd = scrollThreshold33; }
		if(scrollY >= scrollThreshold33){int end = scrollThreshold34; }
		if(scrollY >= scrollThreshold34){int contentTitle01_11 = scrollThreshold35; }
		if(scrollY >= scrollThreshold35){int contentText01_11 = scrollThreshold36; }
		
		if(scrollY >= scrollThreshold36){int contentText01_11_end = scrollThreshold37; 
		}
		if(scrollY >= scrollThreshold37){int contentTitle11 = scrollThreshold38; }
		if(scrollY >= scrollThreshold38){int contentText11_ENDLN1 = contentTitle11Top; }
		if(scrollY >= scrollThreshold30){int contentTitle23_31_1 = scrollThreshold29; }
		if(scrollY >= sectionOffset5){int contentTitle23_31_2 = sectionOffset6; }
		if(scrollY >= sectionOffset6){int contentText31_2 = sectionOffset7; }
		if(scrollY >= sectionOffset7){int contentText32 = sectionOffset10; }
		if(scrollY >= sectionOffset10){int contentText33 = sectionOffset9; }
		if(scrollY >= sectionOffset9 && scrollY < sectionOffset11)
		{
			try{
				Log.d("devtag", "recycle");
			}
			catch(NullPointerException e){}
		}
		
		if(scrollY >= sectionOffset11){int contentTitle11_img = contentTitle11Top; 
		}
		// Reload each section's image when it is scrolled into view and its drawable is missing
		if( scrollY >= contentTitle11Top && scrollY < contentText11Top1 ) {
			// getDrawable() returns null when the view holds no image. Casting null to
			// BitmapDrawable yields null, so getBitmap() throws NullPointerException, and the
			// catch treats that as the signal to load en_help37.
			try{
				Log.d("devtag", "recycle");
				((BitmapDrawable)helpImage21.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){
				helpImage21.setImageResource(AppResources.DrawableRes.en_help37); }
		}
		
		// Unlike the checks that test the drawable first, helpImage38 here and helpImage39 below
		// are given their resource on every scroll event inside their range, even when the image
		// is already shown.
		if( scrollY >= contentText11Top1 && scrollY < contentText11Top2 ) {
			try{
				Log.d("devtag", "recycle");
				helpImage38.setImageResource(AppResources.DrawableRes.en_help38);
			}
			catch(NullPointerException e){ 
				helpImage38.setImageResource(AppResources.DrawableRes.en_help38); }
		}
		
		if( scrollY >= contentText11Top2 && scrollY < paragraph2Top1 ) {
			try{
				Log.d("devtag", "recycle");
				helpImage39.setImageResource(AppResources.DrawableRes.en_help39);
			}
			catch(NullPointerException e){ 
				helpImage39.setImageResource(AppResources.DrawableRes.en_help39); }
		}
		
		// The same pattern holds from here on: the current drawable is probed and reloaded only
		// when it is null, with each range bounded by the next cached top.
		if( scrollY >= paragraph2Top1 && scrollY < paragraph2Top2 ) {
			try{
				Log.d("devtag", "recycle");
					((BitmapDrawable)helpImage40.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ 
					helpImage40.setImageResource(AppResources.DrawableRes.en_help40); }
		}
		
		if( scrollY >= paragraph2Top2 && scrollY < contentTitle12Top ) {
			try{
				Log.d("devtag", "recycle");
					((BitmapDrawable)helpImage41.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ 
					helpImage41.setImageResource(AppResources.DrawableRes.en_help41); }
		}
		
		// Example: with contentTitle12Top at 3000 and contentTitle12Top2 at 3800, an offset of
		// 3200 checks helpImage21_22 and loads en_help42 if it is empty. An offset of exactly 3800
		// falls into the next range instead.
		if( scrollY >= contentTitle12Top && scrollY < contentTitle12Top2 ) {
			try{
				Log.d("devtag", "recycle");
				((BitmapDrawable)helpImage21_22.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ helpImage21_22.setImageResource(AppResources.DrawableRes.en_help42); }
		}
		if( scrollY >= contentTitle12Top2 && scrollY < contentTitle12Top3 ) {
			try{
				Log.d("devtag", "recycle");
				((BitmapDrawable)helpImage43.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ helpImage43.setImageResource(AppResources.DrawableRes.en_help43); }
		}
		if( scrollY >= contentTitle12Top3 && scrollY < contentTitle12Top4 ) {
			try{
				Log.d("devtag", "recycle");
				((BitmapDrawable)helpImage44.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ helpImage44.setImageResource(AppResources.DrawableRes.en_help44); }
		}
		if( scrollY >= contentTitle12Top4 && scrollY < contentTitle13Top1 ) {
			try{
				Log.d("devtag", "recycle");
				((BitmapDrawable)helpImage45.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ helpImage45.setImageResource(AppResources.DrawableRes.en_help45); }
		}
		// This check has no upper bound, so any offset at or past contentTitle13Top runs it. If
		// either image view is empty, the exception skips the rest of the try block and both views
		// are reloaded, with en_help46 and en_help47.
		if( scrollY >= contentTitle13Top ) { 
			try{
				Log.d("devtag", "recycle");
				((BitmapDrawable)helpImage23.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage24.getDrawable()).getBitmap();
			}
			catch(NullPointerException e){ 
					helpImage23.setImageResource(AppResources.DrawableRes.en_help46);
					helpImage24.setImageResource(AppResources.DrawableRes.en_help47); }
		}
		if(scrollY >= sectionOffset14){int contentTitle03_13_1 = sectionOffset15; }
		if(scrollY >= sectionOffset15){int contentTitle03_13_2 = sectionOffset16; }
		if(scrollY >= sectionOffset16){int contentText03_13_1 = sectionOffset17; }
		if(scrollY >= sectionOffset17){int contentText13_2 = sectionOffset18; }
		if(scrollY >= sectionOffset18){int contentText13_2_end = sectionOffset19; }
		if(scrollY >= sectionOffset19){int contentTitle13_end = sectionOffset20; }
		if(scrollY >= scrollThreshold39){int contentText13_end_1 = scrollThreshold40; }
		if(scrollY >= scrollThreshold40){int contentText13_end_2 = scrollThreshold41; }
		if(scrollY >= scrollThreshold41){int contentEND_IMG = scrollThreshold42; }
		if(scrollY >= scrollThreshold42){int contentEND_TXT = scrollThreshold43; }
		int contentText13_end = sectionOffset20;
	}
	
	/**
	 * Back does not call the superclass method. It always finishes with result code 2 and an
	 * intent carrying an empty extras bundle, so the caller's onActivityResult sees 2 rather than
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() 
	{
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(bundle);
        setResult(2, intent);
        this.finish();
	}
}
