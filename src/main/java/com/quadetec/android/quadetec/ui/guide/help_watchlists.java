/*
 * Shows a scrollable help guide for watchlists and loads its pictures lazily as the reader
 * scrolls. onCreate inflates the layout, reads an optional target index from the launching intent
 * and binds the views. When the window first gains focus, the code records view tops, loads the
 * pictures for the target section and scrolls there. Each later scroll event passes an offset to
 * onScrolled, which compares it with those tops and reloads any picture in the visible band whose
 * drawable is gone. onDestroy clears most pictures, and Back returns result code 2 to the caller.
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

/**
 * Registers itself as the HelpScrollView listener, so the view calls onScrolled. The int fields
 * are shared state: onWindowFocusChanged writes the view tops and onScrolled reads them to decide
 * which image groups to check.
 */
public class help_watchlists extends ParentActivity implements HelpScrollView.OnScrollListener{
	HelpScrollView scrollView ;
	/**
	 * Containers whose getTop() values act as band edges, both for the first jump and for the
	 * scroll checks.
	 */
	LinearLayout layoutContentTitle9Next ;
	LinearLayout layoutContentTitle6;
	LinearLayout layoutContentTitle9a;
	LinearLayout layoutContentTitle8;
	LinearLayout layoutContentTitle8a;
	LinearLayout layoutContentTitle7;
	LinearLayout layoutContentTitle9;
	LinearLayout layoutContentText7Underscore;
	LinearLayout layoutContentText7 ;
	LinearLayout layoutContentText8 ;
	
	/**
	 * Image views filled on demand. The layout may leave them empty until a jump or a scroll band
	 * calls setImageResource on them.
	 */
	ImageView help9Image;
	ImageView help10Image;
	ImageView help11Image;
	ImageView help12Image;
	ImageView help13Image;
	ImageView help14Image;
	ImageView help15Image;
	ImageView help13aImage;
	ImageView help14aImage;
	ImageView help14bImage;
	ImageView help14cImage;
	ImageView enHelp17Image;
	ImageView enHelp23Image;
	ImageView enHelp24Image;
	ImageView enHelp25Image;
	ImageView enHelp26Image;
	ImageView enHelp27Image;
	ImageView enHelp28Image;
	ImageView enHelp29Image;
	
	int sectionTop0,sectionTop1,sectionTop2,sectionTop3,sectionTop4,sectionTop5 ;
    /**
     * Each is a view's top offset within its parent, in pixels. Each stays at the int default 0
     * until the window first gains focus, so a scroll event before that compares against zeros.
     */
    int titleTop6,titleTop7,titleTop8,titleTop8a,titleTop9a,titleTop9  ;
    int anchorTop10,anchorTop11,anchorTop12,anchorTop13,anchorTop14,anchorTop15,anchorTop16,anchorTop17,anchorTop18,anchorTop19,anchorTop20;
    int scrollTarget,scrollMarkA,scrollMarkB,scrollMarkC,scrollMarkD,scrollMarkE,scrollMarkF,scrollMarkG;
    int textTop7a,textTop7,textTop8,titleTop9Next,scrollMarkH,scrollMarkI,scrollMarkJ,scrollMarkK,scrollMarkL;
    int scrollMarkM,scrollMarkN,scrollMarkO,scrollMarkP,scrollMarkQ,scrollMarkR,scrollMarkS,scrollMarkT,scrollMarkU;
    int scrollMarkV,scrollMarkW,scrollMarkX,scrollMarkY,scrollMarkZ,scrollMarkAa;
    /**
     * Starts false and becomes true on the first focus gain. After that, later focus gains refresh
     * the tops but never jump again.
     */
    boolean movedToTarget ;
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // setContentView must run before bindViews, because findViewById searches the inflated
	    // layout. Without it every lookup would return null, and the focus, scroll and destroy
	    // handlers would dereference nulls.
	    super.onCreate(savedInstanceState);
  	    setContentView(AppResources.LayoutRes.layout_guide_watchlists);
	    // Only reads the intent, so it could run at any point in this sequence. scrollTarget must
	    // be set before the first onWindowFocusChanged, which always comes after onCreate.
	    readMoveToExtra();
		bindViews();
		formatHelpText() ;
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy() ;
			
		// Setting a null drawable makes each ImageView drop its reference to the loaded picture,
		// so the bitmap can be collected once nothing else holds it.
		help9Image.setImageDrawable(null);
		help10Image.setImageDrawable(null);
		help11Image.setImageDrawable(null);
		help12Image.setImageDrawable(null);
		help13Image.setImageDrawable(null);
		help14Image.setImageDrawable(null);
		help15Image.setImageDrawable(null);
		help13aImage.setImageDrawable(null);
		help14aImage.setImageDrawable(null);
		help14bImage.setImageDrawable(null);
		help14cImage.setImageDrawable(null);
		enHelp17Image.setImageDrawable(null);
		
		// Only a request to the runtime; the collection may run later or not at all.
		System.gc() ;
	}

	//========================================================================
	//==
	//== Private methods
	//==
	//========================================================================
	private void readMoveToExtra() {
		// getExtras() returns null when the intent carries no extras at all, hence the null check.
		// A missing key also yields -1. For example, a launch without key_moveTo gives -1, which
		// matches no switch case, so the first focus gain scrolls to offset 0.
		Bundle b = getIntent().getExtras() ;
		if (b != null) scrollTarget = b.getInt("key_moveTo", -1) ;
		else scrollTarget = -1 ;
	}
	
	private void bindViews() {
		// The cast requires the layout's scrollView id to be a HelpScrollView, or a
		// ClassCastException is thrown at startup. Setting the listener here means scroll events
		// can arrive as soon as the view is laid out.
		scrollView = (HelpScrollView)findViewById(AppResources.IdRes.scrollView) ;
		scrollView.setOnScrollListener(this);
		layoutContentText7Underscore = (LinearLayout)findViewById(AppResources.IdRes.layout_content_text_7_);
		layoutContentText7 = (LinearLayout)findViewById(AppResources.IdRes.layout_content_text_7);
		layoutContentText8 = (LinearLayout)findViewById(AppResources.IdRes.layout_content_text_8);
		layoutContentTitle9Next = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_9_next);
		layoutContentTitle6 = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_6);
		layoutContentTitle7 = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_7);
		layoutContentTitle8 = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_8);
		layoutContentTitle8a = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_8a);
		layoutContentTitle9 = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_9);
		layoutContentTitle9a = (LinearLayout)findViewById(AppResources.IdRes.layout_content_title_9a);
		
		
		help9Image = (ImageView)findViewById(AppResources.IdRes.im_help9) ;
		help10Image = (ImageView)findViewById(AppResources.IdRes.im_help10) ;
		help11Image = (ImageView)findViewById(AppResources.IdRes.im_help11) ;
		help12Image = (ImageView)findViewById(AppResources.IdRes.im_help12) ;
		help13Image = (ImageView)findViewById(AppResources.IdRes.im_help13) ;
		help14Image = (ImageView)findViewById(AppResources.IdRes.im_help14) ;
		help15Image = (ImageView)findViewById(AppResources.IdRes.im_help15) ;
		help13aImage = (ImageView)findViewById(AppResources.IdRes.im_help13a) ;
		help14aImage = (ImageView)findViewById(AppResources.IdRes.im_help14a) ;
		help14bImage = (ImageView)findViewById(AppResources.IdRes.im_help14b) ;
		help14cImage = (ImageView)findViewById(AppResources.IdRes.im_help14c) ;
		enHelp17Image = (ImageView)findViewById(AppResources.IdRes.im_en_help17) ;
		enHelp23Image = (ImageView)findViewById(AppResources.IdRes.im_en_help23) ;
		enHelp24Image = (ImageView)findViewById(AppResources.IdRes.im_en_help24) ;
		enHelp25Image = (ImageView)findViewById(AppResources.IdRes.im_en_help25) ;
		enHelp26Image = (ImageView)findViewById(AppResources.IdRes.im_en_help26) ;
		enHelp27Image = (ImageView)findViewById(AppResources.IdRes.im_en_help27) ;
		enHelp28Image = (ImageView)findViewById(AppResources.IdRes.im_en_help28) ;
		enHelp29Image = (ImageView)findViewById(AppResources.IdRes.im_en_help29) ;
	}
	
	/**
	 * getString resolves each resource for the current locale. String.format then fills the
	 * format's specifiers in argument order. Extra arguments are ignored, but a format that refers
	 * to more arguments than the ten passed throws MissingFormatArgumentException.
	 */
	private void formatHelpText() {
		String.format(getString(AppResources.StringRes.help_en_title_format)
				, getString(AppResources.StringRes.help_en_title_content1)
				, getString(AppResources.StringRes.help_en_title_content2)
				, getString(AppResources.StringRes.help_en_title_content3)
				, getString(AppResources.StringRes.help_en_title_content4)
				, getString(AppResources.StringRes.help_en_title_content5)
				, getString(AppResources.StringRes.help_en_title_content6)
				, getString(AppResources.StringRes.help_en_title_content7)
				, getString(AppResources.StringRes.help_en_title_content8)
				, getString(AppResources.StringRes.help_en_title_content9)
				, getString(AppResources.StringRes.help_en_title_content10)
				);
		
		String.format(getString(AppResources.StringRes.help_en_content_format)
				, getString(AppResources.StringRes.help_en_content_1) 
				, getString(AppResources.StringRes.help_en_content_2) 
				, getString(AppResources.StringRes.help_en_content_3)
				, getString(AppResources.StringRes.help_en_content_4)
				);
		
		String.format(getString(AppResources.StringRes.help_en_content1_format)
				, getString(AppResources.StringRes.help_en_content1_1) 	
				, getString(AppResources.StringRes.help_en_content1_2) 	
				, getString(AppResources.StringRes.help_en_content1_3) 	
				, getString(AppResources.StringRes.help_en_content1_4) 	
				, getString(AppResources.StringRes.help_en_content1_5) 	
				);
		
		
		// The same two-argument format resource is reused four times, each time with a different
		// title and body pair.
		String.format(getString(AppResources.StringRes.help_en_content2_format)
				, getString(AppResources.StringRes.help_en_content2_title_next) 	
				, getString(AppResources.StringRes.help_en_content2_title_a) 	
				
				);
		String.format(getString(AppResources.StringRes.help_en_content2_format)
				, getString(AppResources.StringRes.help_en_content2_title_next1) 	
				, getString(AppResources.StringRes.help_en_content2_a1) 	
				
				);
		String.format(getString(AppResources.StringRes.help_en_content2_format)
				, getString(AppResources.StringRes.help_en_content2_title_next2) 	
				, getString(AppResources.StringRes.help_en_content2_a2) 	
				
				);
		String.format(getString(AppResources.StringRes.help_en_content2_format)
				, getString(AppResources.StringRes.help_en_content2_title_next3) 	
				, getString(AppResources.StringRes.help_en_content2_a3) 	
				);
		
	}
	
	//========================================================================
	//==
	//== Public methods
	//==
	//========================================================================
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Tops are read here rather than in onCreate because views have no position until the
		// first layout pass, and that pass has run by the time the window gains focus. This runs
		// on every focus gain, but the jump to scrollTarget happens only on the first one, so a
		// closing dialog keeps the user's position.
		if (hasFocus) {
			//计算锚点上下边界
			titleTop6 = layoutContentTitle6.getTop() ;
			// getTop() is relative to the direct parent. These values match scroll offsets only
			// when each container sits directly inside the scrolled content.
			titleTop7 = layoutContentTitle7.getTop() ;
			titleTop8 = layoutContentTitle8.getTop() ;
			titleTop8a = layoutContentTitle8a.getTop() ;
			titleTop9a = layoutContentTitle9a.getTop() ;
			titleTop9 = layoutContentTitle9.getTop() ;
			textTop7a = layoutContentText7Underscore.getTop() ;
			textTop7 = layoutContentText7.getTop() ;
			textTop8 = layoutContentText8.getTop() ;
			titleTop9Next = layoutContentTitle9Next.getTop() ;
			
			
			if (movedToTarget) return ;
			movedToTarget = true ;
			// Stays 0 when scrollTarget matches no case. For example, -1 from a launch without
			// extras ends in scrollTo(0, 0).
			int scrollY = 0 ;
			switch(scrollTarget) {
				case 0: scrollY = sectionTop0 ; break ;
				case 1: scrollY = sectionTop1 ; break ;
				case 2: scrollY = sectionTop2 ; break ;
				case 3: scrollY = sectionTop3 ; break ;
				case 4: scrollY = sectionTop4 ; break ;
				case 5: scrollY = sectionTop5 ; break ;
				// The pictures are set before scrolling so the section is drawn with them on
				// arrival. onScrolled would otherwise fill them only after a scroll callback
				// reports an offset in that band.
				case 6: 
					scrollY = titleTop6 ;
					help9Image.setImageResource(AppResources.DrawableRes.help7);
					help10Image.setImageResource(AppResources.DrawableRes.help10);
				break ;
				// Loads the same five pictures that the scroll bands starting at titleTop7 and
				// titleTop9a would load, covering the section from titleTop7 onward.
				case 7: 
					scrollY = titleTop7 ;
					help11Image.setImageResource(AppResources.DrawableRes.en_help18);
					help13aImage.setImageResource(AppResources.DrawableRes.en_help19);
					help14aImage.setImageResource(AppResources.DrawableRes.en_help20);
					help14bImage.setImageResource(AppResources.DrawableRes.en_help21);
					help14cImage.setImageResource(AppResources.DrawableRes.en_help22);
				break ;
				// Matches the band from titleTop8 to titleTop8a in onScrolled, which reloads the
				// same three pictures.
				case 8:
					scrollY = titleTop8 ; 
					help13Image.setImageResource(AppResources.DrawableRes.help13);
					help14Image.setImageResource(AppResources.DrawableRes.help14);
					help15Image.setImageResource(AppResources.DrawableRes.help15);
				break ;
				case 9: scrollY = titleTop9 ; break ;
				case 10: scrollY = anchorTop10 ; break ;
				case 11: scrollY = anchorTop11 ; break ;
				case 12: scrollY = anchorTop12 ; break ;
				case 13: scrollY = anchorTop13 ; break ;
				case 14: scrollY = anchorTop14 ; break ;
				case 15: scrollY = anchorTop15 ; break ;
				case 16: scrollY = anchorTop16 ; break ;
				case 17: scrollY = anchorTop17 ; break ;
				case 18: scrollY = anchorTop18 ; break ;
				case 19: scrollY = anchorTop19 ; break ;
				// For the US market, except the simplified Chinese variant, the break falls
				// through to scrollTo(anchorTop20). Every other build jumps to the very end with
				// fullScroll(FOCUS_DOWN) and returns, skipping scrollTo.
				case 20: 
					scrollY = anchorTop20 ;
					if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) break ;
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					return ;
			}
			// ScrollView.scrollTo clamps the offset to the scrollable range, so a top beyond the
			// content height stops at the bottom edge.
			scrollView.scrollTo(0, scrollY) ;
		}
	}
	
	// A missing drawable makes getBitmap() throw, and the catch reloads the image.
	@Override
	public void onScrolled(int scrollY) {
		
		// scrollY is compared with view tops as a vertical scroll offset. The checks are separate
		// ifs, not else-ifs, so bands can overlap and one call can test several image groups. For
		// example, with textTop7a at 3000, textTop7 at 3400 and titleTop9 at 5000, an offset of
		// 3200 checks enHelp23 to enHelp25 and also enHelp17.
		Log.d("morgan", "scrollY : "+ scrollY);
		
		
		if (scrollY >= 0 && scrollY < scrollMarkA) {
			
		}
		if (scrollY >= scrollMarkB && scrollY < scrollMarkC) {
			
		}
		if (scrollY >= sectionTop2 && scrollY < sectionTop3) {
			
		}
		if (scrollY >= scrollMarkD && scrollY < scrollMarkE) {
			
		}
		if (scrollY >= scrollMarkF && scrollY < scrollMarkG) {
			
		}
		if (scrollY >= scrollMarkF && scrollY < scrollMarkG) {
			
		}
		// The nested ifs together mean textTop7a <= scrollY < titleTop9. A null drawable makes the
		// cast yield null and getBitmap() throw. The catch then resets all three views, even those
		// already loaded. For example, if enHelp24 has a picture but enHelp25 does not, the second
		// line throws and all three get setImageResource again.
		if (scrollY >= textTop7a 	) {
			if (scrollY < titleTop9) {
				try {
					Log.d("morgan", "recycle");
					((BitmapDrawable)enHelp24Image.getDrawable()).getBitmap() ;
					((BitmapDrawable)enHelp25Image.getDrawable()).getBitmap() ;
					((BitmapDrawable)enHelp23Image.getDrawable()).getBitmap() ;
				}	
				catch (NullPointerException e) { 
					enHelp23Image.setImageResource(AppResources.DrawableRes.en_help23);
					enHelp24Image.setImageResource(AppResources.DrawableRes.en_help24);
					enHelp25Image.setImageResource(AppResources.DrawableRes.en_help25);
				}
			}
		}
		// The band is titleTop9 <= scrollY < titleTop9Next. It starts where the enHelp23 to
		// enHelp25 band ends, so the two never overlap.
		if (scrollY >= titleTop9 	) {
			if (scrollY < titleTop9Next) {
				try {
					Log.d("morgan", "recycle");
					((BitmapDrawable)enHelp26Image.getDrawable()).getBitmap() ;
					((BitmapDrawable)enHelp27Image.getDrawable()).getBitmap() ;
					((BitmapDrawable)enHelp28Image.getDrawable()).getBitmap() ;
				}	
				catch (NullPointerException e) { 
					enHelp26Image.setImageResource(AppResources.DrawableRes.en_help26);
					enHelp27Image.setImageResource(AppResources.DrawableRes.en_help27);
					enHelp28Image.setImageResource(AppResources.DrawableRes.en_help28);
				}
			}
		}
		// Open-ended: it applies at any offset from titleTop9Next down to the end of the content.
		if (scrollY >= titleTop9Next 	) {
			try {
				Log.d("morgan", "recycle");
				((BitmapDrawable)enHelp29Image.getDrawable()).getBitmap() ;
			}	
			catch (NullPointerException e) { enHelp29Image.setImageResource(AppResources.DrawableRes.en_help29);}
		}
		if (scrollY >= scrollMarkH && scrollY < scrollMarkI) {
			
		}
		if (scrollY >= scrollMarkI && scrollY < scrollMarkJ) {
			
		}
		if (scrollY >= scrollMarkJ && scrollY < scrollMarkK) {
			
		}
		if (scrollY >= scrollMarkK && scrollY < scrollMarkL) {
			
		}
		if (scrollY >= scrollMarkL && scrollY < scrollMarkM) {
			
		}
		if (scrollY >= scrollMarkM && scrollY < scrollMarkN) {
			
		}
		if (scrollY >= scrollMarkN && scrollY < anchorTop11) {
			
		}
		// This band sits inside the band starting at textTop7a. Both run on one call, as the
		// worked example above shows.
		if (scrollY >= textTop7a && scrollY < textTop7) {
			try {
				Log.d("morgan", "recycle");
				((BitmapDrawable)enHelp17Image.getDrawable()).getBitmap() ;
			}	
			catch (NullPointerException e) { enHelp17Image.setImageResource(AppResources.DrawableRes.en_help17);}
		}
		if (scrollY >= sectionTop5 && scrollY < titleTop6) {
			
		}
		// The band is titleTop6 <= scrollY < titleTop7. It reloads the same two pictures that a
		// jump to section 6 sets up front.
		if (scrollY >= titleTop6 ) {
			if (scrollY < titleTop7) {
				try {
					Log.d("morgan", "recycle");
					((BitmapDrawable)help9Image.getDrawable()).getBitmap() ;
					((BitmapDrawable)help10Image.getDrawable()).getBitmap() ;
				}	
				catch (NullPointerException e) { 
					help9Image.setImageResource(AppResources.DrawableRes.help7);
					help10Image.setImageResource(AppResources.DrawableRes.help10);
				}
			}
		}
		// The band is titleTop8 <= scrollY < titleTop8a. It may overlap the titleTop7 band, in
		// which case both groups are checked on one call.
		if (scrollY >= titleTop8 && scrollY < titleTop8a) {
			try {
				Log.d("morgan", "recycle");
				((BitmapDrawable)help13Image.getDrawable()).getBitmap() ;
				((BitmapDrawable)help14Image.getDrawable()).getBitmap() ;
				((BitmapDrawable)help15Image.getDrawable()).getBitmap() ;
			}	
			catch (NullPointerException e) { 
				help13Image.setImageResource(AppResources.DrawableRes.help13);
				help14Image.setImageResource(AppResources.DrawableRes.help14);
				help15Image.setImageResource(AppResources.DrawableRes.help15);
			}
		}
		// Covers titleTop7 <= scrollY < titleTop9a. help11Image gets the same picture that the
		// jump to section 7 sets.
		if (scrollY >= titleTop7 && scrollY < titleTop9a) {
			try {
				Log.d("morgan", "recycle");
				((BitmapDrawable)help11Image.getDrawable()).getBitmap() ;
				((BitmapDrawable)help12Image.getDrawable()).getBitmap() ;
			}	
			catch (NullPointerException e) { help11Image.setImageResource(AppResources.DrawableRes.en_help18);
			}
		}
		// Covers titleTop9a <= scrollY < titleTop9. All four views are reset together whenever any
		// one of them lacks a drawable.
		if (scrollY >= titleTop9a && scrollY < titleTop9) {
			try {
				Log.d("morgan", "recycle");
				((BitmapDrawable)help13aImage.getDrawable()).getBitmap() ;
				((BitmapDrawable)help14aImage.getDrawable()).getBitmap() ;
				((BitmapDrawable)help14bImage.getDrawable()).getBitmap() ;
				((BitmapDrawable)help14cImage.getDrawable()).getBitmap() ;
			}	
			catch (NullPointerException e) { 
				help13aImage.setImageResource(AppResources.DrawableRes.en_help19);
				help14aImage.setImageResource(AppResources.DrawableRes.en_help20);
				help14bImage.setImageResource(AppResources.DrawableRes.en_help21);
				help14cImage.setImageResource(AppResources.DrawableRes.en_help22);
			}
		}
		if (scrollY >= titleTop9 && scrollY < anchorTop10) {
			try {
				Log.d("morgan", "recycle");
			}	
			catch (NullPointerException e) { }
		}
		
		if (scrollY >= anchorTop10 && scrollY < anchorTop11) {
			
		}
		if (scrollY >= anchorTop11 && scrollY < scrollMarkQ) {
			
		}
		if (scrollY >= scrollMarkQ && scrollY < scrollMarkR) {
			
		}
		if (scrollY >= scrollMarkR && scrollY < scrollMarkO) {
			
		}
		if (scrollY >= scrollMarkO && scrollY < scrollMarkP) {
			
		}
		if (scrollY >= scrollMarkP && scrollY < anchorTop12) {
			
		}
		if (scrollY >= anchorTop12 && scrollY < scrollMarkS) {
			
		}
		if (scrollY >= scrollMarkS && scrollY < scrollMarkT) {
			
		}
		if (scrollY >= scrollMarkT && scrollY < scrollMarkU) {
			
		}
		if (scrollY >= scrollMarkU && scrollY < scrollMarkV) {
			
		}
		if (scrollY >= anchorTop13 && scrollY < anchorTop14) {
			
		}
		if (scrollY >= anchorTop14 && scrollY < anchorTop15) {
			
		}
		if (scrollY >= anchorTop15 && scrollY < anchorTop16) {
			
		}
		if (scrollY >= anchorTop16 && scrollY < anchorTop17) {
			
		}
		if (scrollY >= anchorTop17 && scrollY < anchorTop18) {
			
		}
		if (scrollY >= anchorTop18 && scrollY < anchorTop19) {
			
		}
		if (scrollY >= anchorTop19 && scrollY < anchorTop20) {
			
		}
		if (scrollY >= scrollMarkW && scrollY < scrollMarkX) {
			
		}
		if (scrollY >= scrollMarkX && scrollY < scrollMarkY) {
			
		}
		if (scrollY >= scrollMarkY && scrollY < scrollMarkZ) {
			
		}
		if (scrollY >= scrollMarkZ && scrollY < scrollMarkAa) {
			
		}
		if (scrollY >= anchorTop20 	) {
			
		}
			
	}

	
	/**
	 * Does not call super.onBackPressed(). It sets result code 2 with an empty extras bundle, then
	 * finishes. setResult comes first so a caller that used startActivityForResult receives code 2
	 * instead of RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		Bundle b = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(2, intent);
        finish();
	}
}
