/*
 * Shows a long scrolling help guide. Its text comes from HTML string resources filled in with
 * String.format, and its pictures are set only when the user scrolls near them. onCreate reads an
 * optional target section from the launching intent, binds the views and fills the text. When the
 * window gains focus, the tops of the section layouts are recorded and the view jumps once to the
 * requested section. Each scroll event compares the position with those recorded tops and sets the
 * picture for the band it falls in if that view holds none. Back returns result code 2, and
 * onDestroy empties six of the image views.
 */
package com.quadetec.android.quadetec.ui.guide;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.HelpScrollView;
import com.quadetec.android.q98.AppResources;

/**
 * The activity is the scroll listener of its own HelpScrollView, registered in bindViews, so
 * onScrolled receives every vertical position the view reports.
 */
public class help_home extends ParentActivity implements HelpScrollView.OnScrollListener{

    /**
     * Top picture of the guide; set eagerly when no target section is given, otherwise lazily by
     * onScrolled once the position is above forewordTop1.
     */
    ImageView helpImage;
    ImageView helpImage3;
    ImageView helpImage4;
    ImageView helpImage5;
    ImageView helpImage6;
    
    /**
     * Filled by setHelpTexts: forewordText from a ten-part title format, forewordTextMid from four
     * parts and forewordTextLast from five.
     */
    TextView forewordText;
    TextView forewordTextMid;
    TextView forewordTextLast;

    /**
     * Each of the four titles gets one title/body pair formatted with the shared two-placeholder
     * content2 format.
     */
    TextView contentTitle;
    TextView contentTitle1;
    TextView contentTitle2;
    TextView contentTitle3;

    /**
     * Picture for the second foreword band, set lazily in onScrolled and emptied in onDestroy.
     */
    ImageView forewordImage2;

    //英文版背景圖
    ImageView enHelpImage30;
    ImageView enHelpImage31;
    ImageView enHelpImage32;
    ImageView enHelpImage33;
    ImageView enHelpImage34;
    ImageView enHelpImage35;
    ImageView enHelpImage36Image;

    /**
     * Source of the onScrolled callbacks and target of the one-time jump in onWindowFocusChanged.
     */
    HelpScrollView scrollView;
    LinearLayout forewordTop1;
    LinearLayout forewordTop2;
    LinearLayout foreword2;
    /**
     * Tops of the foreword layouts, read from getTop() in onWindowFocusChanged; until then they
     * are 0, so range checks such as scrollY < forewordTop1Offset match no position.
     */
    int forewordTop1Offset;
    int forewordTop2Offset;
    int foreword2Offset;
    int scrollMarkH;
    int scrollMarkI;

    LinearLayout contentTop2;
    /**
     * Together with the six part offsets below, this forms seven consecutive bands in onScrolled,
     * each tied to one of enHelpImage30 to enHelpImage36Image.
     */
    int contentTop2Offset;
    int scrollMarkJ;
    int scrollMarkK;
    int scrollMarkL;
    int scrollMarkM;
    int scrollMarkN;
    int scrollMarkO;
    LinearLayout contentTop2Part1;
    LinearLayout contentTop2Part2;
    LinearLayout contentTop2Part3;
    LinearLayout contentTop2Part4;
    LinearLayout contentTop2Part5;
    LinearLayout contentTop2Part6;
    int contentTop2Part1Offset;
    int contentTop2Part2Offset;
    int contentTop2Part3Offset;
    int contentTop2Part4Offset;
    int contentTop2Part5Offset;
    int contentTop2Part6Offset;
    
    
    int scrollMarkW;
    int scrollMarkX;
    int scrollMarkY;
    int scrollMarkZ;
    
    int scrollMarkAA;
    int scrollMarkAB;
    int scrollMarkAC;
    int scrollMarkAD;
    int scrollMarkAE;
    int scrollMarkAF;
    int scrollMarkAG;
    int scrollMarkAH;
    int scrollMarkAI;
    
    /**
     * Layouts whose tops are the scroll targets for moveTo values 0 and 1.
     */
    LinearLayout contentTitleLayout;
    LinearLayout contentTitle1Layout;
    int contentTitleTop;
    int contentTitle1Top;
    
    
    /**
     * Scroll targets for moveTo values 2 to 20, read only by the switch in onWindowFocusChanged
     * and compared with the scroll position in onScrolled.
     */
    int sectionOffset2;
    int sectionOffset3;
    int sectionOffset4;
    int sectionOffset5;
    int sectionOffset6;
    int sectionOffset7;
    
    int sectionOffsetS;
    int sectionOffset8;
    int sectionOffset9;
    int sectionOffset10;
    int sectionOffset11;
    int sectionOffset12;
    int sectionOffset13;
    int sectionOffset14;
    int sectionOffset15;
    int sectionOffset16;
    int sectionOffset17;
    int sectionOffset18;
    int sectionOffset19;
    int sectionOffset20;
    
    /**
     * Holds -1 when the intent has no extras or no int under key_moveTo; -1 and any value outside
     * 0..20 scroll to the top.
     */
    int moveTo;	//最後跳去哪個Title
    /**
     * Starts false in every new instance, so a recreated activity performs its jump again.
     */
    boolean movedToTarget;


    /**
     * The layout must be set before bindViews, because findViewById searches the content view, and
     * bindViews must run before setHelpTexts, which writes into the bound TextViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(AppResources.LayoutRes.layout_guide_home);
        readMoveTo();
        bindViews();
        setHelpTexts();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Empties the six image views that can hold guide pictures, so those views no longer reference
     * the drawables, then asks the runtime for a collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        helpImage.setImageDrawable(null);
        helpImage3.setImageDrawable(null);
        helpImage4.setImageDrawable(null);
        helpImage5.setImageDrawable(null);
        helpImage6.setImageDrawable(null);
        forewordImage2.setImageDrawable(null);

        // Only a request; the VM may run a collection later or not at all.
        System.gc();
    }
    
    /**
     * Bundle.getInt returns the given default of -1 when the key is absent, so both the no-extras
     * and the no-key paths give -1.
     */
    private void readMoveTo() {
	    Bundle bundle = this.getIntent().getExtras();
    	if (bundle != null) {
    		moveTo = bundle.getInt("key_moveTo", -1);
    	} else {
    		moveTo = -1;
    	}
    }
    
    /**
     * Each cast assumes the layout has a view of that type under the id; if an id is not found the
     * field stays null and its first later use throws.
     */
    private void bindViews() {
	    forewordTextLast = (TextView) findViewById(AppResources.IdRes.foreword_text_2);
	    forewordTextMid = (TextView) findViewById(AppResources.IdRes.foreword_text_);
	    forewordText = (TextView) findViewById(AppResources.IdRes.foreword_text);
    	        
	    scrollView = (HelpScrollView) findViewById(AppResources.IdRes.scrollView);
	    // Registered before any offsets are read, so scroll events that arrive before the first
	    // window focus compare against tops that are all still 0.
	    scrollView.setOnScrollListener(this);
    	  
	    forewordTop1 = (LinearLayout) findViewById(AppResources.IdRes.foreword_top_1);
	    forewordTop2 = (LinearLayout) findViewById(AppResources.IdRes.foreword_top_2);
	    foreword2 = (LinearLayout) findViewById(AppResources.IdRes.foreword_2);
	    contentTop2 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2);

	    contentTop2Part1 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2_1);
	    contentTop2Part2 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2_2);
	    contentTop2Part3 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2_3);
	    contentTop2Part4 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2_4);
	    contentTop2Part5 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2_5);
	    contentTop2Part6 = (LinearLayout) findViewById(AppResources.IdRes.content_top_p2_6);
	    
	    contentTitleLayout = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title);
	    contentTitle1Layout = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_1);
    	            
	    helpImage = (ImageView)findViewById(AppResources.IdRes.im_help);
	    helpImage3 = (ImageView)findViewById(AppResources.IdRes.im_help3);
	    helpImage4 = (ImageView)findViewById(AppResources.IdRes.im_help4);
	    helpImage5 = (ImageView)findViewById(AppResources.IdRes.im_help5);
	    helpImage6 = (ImageView)findViewById(AppResources.IdRes.im_help6);
	    
	    contentTitle3 = (TextView)findViewById(AppResources.IdRes.help_content_2_title3);
	    contentTitle2 = (TextView)findViewById(AppResources.IdRes.help_content_2_title2);
	    contentTitle1 = (TextView)findViewById(AppResources.IdRes.help_content_2_title1);
	    contentTitle = (TextView)findViewById(AppResources.IdRes.help_content_2_title);
	    
	    forewordImage2 = (ImageView)findViewById(AppResources.IdRes.im_help_foreword_2);

	    enHelpImage30 = (ImageView)findViewById(AppResources.IdRes.im_en_help30);
	    enHelpImage31 = (ImageView)findViewById(AppResources.IdRes.im_en_help31);
	    enHelpImage32 = (ImageView)findViewById(AppResources.IdRes.im_en_help32);
	    enHelpImage33 = (ImageView)findViewById(AppResources.IdRes.im_en_help33);
	    enHelpImage34 = (ImageView)findViewById(AppResources.IdRes.im_en_help34);
	    enHelpImage35 = (ImageView)findViewById(AppResources.IdRes.im_en_help35);
	    enHelpImage36Image = (ImageView)findViewById(AppResources.IdRes.im_en_help36);
	  
	}
    
    /**
     * Each block loads a format string and its pieces, joins them with String.format and renders
     * the result as HTML. Too few pieces for the placeholders throw
     * MissingFormatArgumentException, while extra pieces are ignored.
     */
    private void setHelpTexts() {
	    final String formatString1 = getString(AppResources.StringRes.help_en_title_format);
	    
	    final String helpTitle1 = getString(AppResources.StringRes.help_en_title_content1);
	    final String helpTitle2 = getString(AppResources.StringRes.help_en_title_content2);
	    final String helpTitle3 = getString(AppResources.StringRes.help_en_title_content3);
	    final String helpTitle4 = getString(AppResources.StringRes.help_en_title_content4);
	    final String helpTitle5 = getString(AppResources.StringRes.help_en_title_content5);
	    final String helpTitle6 = getString(AppResources.StringRes.help_en_title_content6);
	    final String helpTitle7 = getString(AppResources.StringRes.help_en_title_content7);
	    final String helpTitle8 = getString(AppResources.StringRes.help_en_title_content8);
	    final String helpTitle9 = getString(AppResources.StringRes.help_en_title_content9);
	    final String helpTitle10 = getString(AppResources.StringRes.help_en_title_content10);

	    // Ten pieces are passed, so the title format may use up to ten placeholders; every piece
	    // must be present for the first ten %s slots.
	    String helpTitle = String.format(formatString1, helpTitle1, helpTitle2, helpTitle3, helpTitle4,
	                                         helpTitle5, helpTitle6, helpTitle7, helpTitle8, helpTitle9, helpTitle10);
	    // fromHtml turns the markup in the formatted text into styled spans, so the resources can
	    // carry tags such as bold or line breaks.
	    forewordText.setText( Html.fromHtml(helpTitle));
	    
	    final String formatString2 = getString(AppResources.StringRes.help_en_content_format);
	    final String helpTitle21 = getString(AppResources.StringRes.help_en_content_1);
	    final String helpTitle22 = getString(AppResources.StringRes.help_en_content_2);
	    final String helpTitle23 = getString(AppResources.StringRes.help_en_content_3);
	    final String helpTitle24 = getString(AppResources.StringRes.help_en_content_4);
	    String helpTitle2t = String.format(formatString2, helpTitle21, helpTitle22, helpTitle23, helpTitle24);
	    forewordTextMid.setText(Html.fromHtml(helpTitle2t));
	    
	    
	    final String formatString3 = getString(AppResources.StringRes.help_en_content1_format);
	    final String helpTitle31 = getString(AppResources.StringRes.help_en_content1_1);
	    final String helpTitle32 = getString(AppResources.StringRes.help_en_content1_2);
	    final String helpTitle33 = getString(AppResources.StringRes.help_en_content1_3);
	    final String helpTitle34 = getString(AppResources.StringRes.help_en_content1_4);
	    final String helpTitle35 = getString(AppResources.StringRes.help_en_content1_5);
	    String helpTitle3t = String.format(formatString3, helpTitle31, helpTitle32, helpTitle33, helpTitle34, helpTitle35);
	    forewordTextLast.setText(Html.fromHtml(helpTitle3t));
	    
	    
	    // The same content2 format is used for all four titles, each time with a different
	    // title/body pair.
	    final String formatString4 = getString(AppResources.StringRes.help_en_content2_format);
	    final String helpTitle41 = getString(AppResources.StringRes.help_en_content2_title_next);
	    final String helpTitle42 = getString(AppResources.StringRes.help_en_content2_title_a);
	    String helpTitle4t = String.format(formatString4, helpTitle41, helpTitle42);
	    
	    final String formatStringN1 = getString(AppResources.StringRes.help_en_content2_format);
	    final String helpTitleN1A = getString(AppResources.StringRes.help_en_content2_title_next1);
	    final String helpTitleN1B = getString(AppResources.StringRes.help_en_content2_a1);
	    String helpTitleN1 = String.format(formatStringN1, helpTitleN1A, helpTitleN1B);
	    
	    final String formatStringN2 = getString(AppResources.StringRes.help_en_content2_format);
	    final String helpTitleN2A = getString(AppResources.StringRes.help_en_content2_title_next2);
	    final String helpTitleN2B = getString(AppResources.StringRes.help_en_content2_a2);
	    String helpTitleN2 = String.format(formatStringN2, helpTitleN2A, helpTitleN2B);
	    
	    final String formatStringN3 = getString(AppResources.StringRes.help_en_content2_format);
	    final String helpTitleN3A = getString(AppResources.StringRes.help_en_content2_title_next3);
	    final String helpTitleN3B = getString(AppResources.StringRes.help_en_content2_a3);
	    String helpTitleN3 = String.format(formatStringN3, helpTitleN3A, helpTitleN3B);
	    
	    
	    // Order does not matter here. contentTitle gets the _next/_a pair, and contentTitle1 to
	    // contentTitle3 get the next1 to next3 pairs.
	    contentTitle1.setText(Html.fromHtml(helpTitleN1));
	    contentTitle.setText(Html.fromHtml(helpTitle4t));
	    contentTitle2.setText(Html.fromHtml(helpTitleN2));
	    contentTitle3.setText(Html.fromHtml(helpTitleN3));
	    
	    
	}

    
    /**
     * 在此將Scrollview上元件往上移動的距離計算好
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    
	    // Positions are read here rather than in onCreate because getTop() returns 0 until the
	    // first layout pass, and window focus arrives after the window is laid out. This block
	    // runs on every focus gain, so returning to the screen re-reads the tops, but the jump to
	    // moveTo happens only once.
	    if(hasFocus){
		    contentTitleTop = contentTitleLayout.getTop();
		    contentTitle1Top = contentTitle1Layout.getTop();
		    forewordTop1Offset = forewordTop1.getTop();
		    forewordTop2Offset = forewordTop2.getTop();
		    foreword2Offset = foreword2.getTop();
		    
		    // getTop() is relative to a view's direct parent, while scrollY is measured in the
		    // scroll view's child, so these tops line up with scrollY only for layouts placed
		    // directly in that child.
		    contentTop2Offset = contentTop2.getTop();
		    contentTop2Part1Offset = contentTop2Part1.getTop();
		    contentTop2Part2Offset = contentTop2Part2.getTop();
		    contentTop2Part3Offset = contentTop2Part3.getTop();
		    contentTop2Part4Offset = contentTop2Part4.getTop();
		    contentTop2Part5Offset = contentTop2Part5.getTop();
		    contentTop2Part6Offset = contentTop2Part6.getTop();
		    
		    if (movedToTarget) {
		    	return;
		    }
		    movedToTarget = true;
		    // Starts at 0, so the -1 and default paths scroll to the very top.
		    int movey = 0;
	    	// Case -1 sets the top picture and then falls through into default, so both scroll to
	    	// y 0. For example, moveTo 1 with contentTitle1Top 850 scrolls to y 850, and moveTo 42
	    	// lands in default at y 0.
	    	switch (moveTo) {
			    case -1:
			    	// With this picture already set, onScrolled's first band finds a drawable and
			    	// does not set it again.
			    	helpImage.setImageResource(AppResources.DrawableRes.help);
	            default:
	            	scrollView.scrollTo(0, movey);
	        		break;
	            case 0:
	            	movey = contentTitleTop;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 1:
	            	movey = contentTitle1Top;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 2:
	            	movey = sectionOffset2;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 3:
	            	movey = sectionOffset3;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 4:
	            	movey = sectionOffset4;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 5:
	            	movey = sectionOffset5;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 6:
	            	movey = sectionOffset6;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 7:
	            	movey = sectionOffset7;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 8:
	            	movey = sectionOffset8;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 9:
	            	movey = sectionOffset9;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 10:
	            	movey = sectionOffset10;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 11:
	            	movey = sectionOffset11;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 12:
	            	movey = sectionOffset12;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 13:
	            	movey = sectionOffset13;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 14:
	            	movey = sectionOffset14;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 15:
	            	movey = sectionOffset15;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 16:
	            	movey = sectionOffset16;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 17:
	            	movey = sectionOffset17;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 18:
	            	movey = sectionOffset18;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 19:
	            	movey = sectionOffset19;
	            	scrollView.scrollTo(0, movey);
	            	break;
	            case 20:
	            	movey = sectionOffset20;
	            	// When isUsMarket() is false or isUsSimplifiedCnVariant() is true, fullScroll
	            	// with FOCUS_DOWN goes to the end of the content instead of a recorded offset.
	            	// Otherwise the view scrolls to sectionOffset20 like the other cases.
	            	if(!Quadetec.isUsMarket() || Quadetec.isUsSimplifiedCnVariant()){
	            		scrollView.fullScroll(scrollView.FOCUS_DOWN);
	            	}
	            	else{
	            		movey = sectionOffset20;
	            		scrollView.scrollTo(0, movey);
	            	}
	            	break;	
	            	
	    	}
	    }
    }
    
    /**
     * 在onWindowFocusChanged中得到準備往上（0,0）移動的位置（哪個Title）
     * 在onScrolled中調整移動到該點後尚未暫時實現的Lazy Loading 圖片
     */
    @Override
	public void onScrolled(int scrollY) {
    	// Lazy loading works through an exception. When an ImageView has no drawable, getDrawable
    	// returns null, casting null succeeds, and getBitmap throws NullPointerException, whose
    	// handler sets the picture. A view that already shows a drawable is left unchanged. Each
    	// scroll event is also logged under the devlog tag.
    	Log.d("devlog", "scrollY : " + scrollY );
    	
		// First band runs from the top to just above forewordTop1. For example, with
		// forewordTop1Offset 1200, scrollY 300 loads helpImage, while scrollY 1200 does not.
		if (scrollY >= 0 && scrollY < forewordTop1Offset){
    		try {
    			BitmapDrawable drawable = (BitmapDrawable)helpImage.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	helpImage.setImageResource(AppResources.DrawableRes.help);
            }
    	
    	}
		// Band from forewordTop2 up to foreword2. If foreword2's top is not below forewordTop2's
		// top, the range is empty and forewordImage2 is never set here.
		if (scrollY >= forewordTop2Offset && scrollY < foreword2Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)forewordImage2.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	forewordImage2.setImageResource(AppResources.DrawableRes.en_help1);
            }
    	
    	}
		
		
		if (scrollY >= sectionOffset2){
            final int offset = sectionOffset3;
    	}
        if (scrollY >= scrollMarkH){
            final int offset = scrollMarkI;
    	}
        
        if (scrollY >= scrollMarkJ){
            final int offset = scrollMarkK;
    	}
        
        if (scrollY >= scrollMarkJ){
            final int offset = scrollMarkK;
    	}
        
        
        if (scrollY >= scrollMarkL){
            final int offset = sectionOffset9;
    	}
        if (scrollY >= sectionOffset9){
            final int offset = scrollMarkO;
    	}
        
        if (scrollY >= scrollMarkO){
            final int offset = sectionOffset11;
    	}
        
        
        
        // The seven bands are chained: each upper bound is the next band's lower bound, so with
        // ascending tops a position falls in at most one band and only that view is checked. For
        // example, tops 4000, 4600 and 5200 with scrollY 4700 match only the second band, which
        // sets enHelpImage31.
        if (scrollY >= contentTop2Offset && scrollY < contentTop2Part1Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage30.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage30.setImageResource(AppResources.DrawableRes.en_help30);
            }
    	
    	}
		if (scrollY >= contentTop2Part1Offset && scrollY < contentTop2Part2Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage31.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage31.setImageResource(AppResources.DrawableRes.en_help31);
            }
    	
    	}
		if (scrollY >= contentTop2Part2Offset && scrollY < contentTop2Part3Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage32.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage32.setImageResource(AppResources.DrawableRes.en_help32);
            }
    	
    	}
		if (scrollY >= contentTop2Part3Offset && scrollY < contentTop2Part4Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage33.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage33.setImageResource(AppResources.DrawableRes.en_help33);
            }
    	
    	}
		if (scrollY >= contentTop2Part4Offset && scrollY < contentTop2Part5Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage34.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage34.setImageResource(AppResources.DrawableRes.en_help34);
            }
    	
    	}
		if (scrollY >= contentTop2Part5Offset && scrollY < contentTop2Part6Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage35.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage35.setImageResource(AppResources.DrawableRes.en_help35);
            }
    	
    	}
		// The last band has no upper bound, so every position at or below contentTop2Part6 checks
		// enHelpImage36Image. While all tops are still 0, every earlier band is empty but this one
		// matches any scrollY of 0 or more.
		if (scrollY >= contentTop2Part6Offset){
    		try {
    			Log.d("devlog", "recycle");
    			BitmapDrawable drawable = (BitmapDrawable)enHelpImage36Image.getDrawable();
                drawable.getBitmap();
            } catch( NullPointerException e ) {
            	enHelpImage36Image.setImageResource(AppResources.DrawableRes.en_help36);
            }
    	
    	}
        
        
        if (scrollY >= scrollMarkN){
            final int offset = scrollMarkM;
    	}
        if (scrollY >= sectionOffset5){
            final int offset = sectionOffset6;
    	}
        if (scrollY >= sectionOffset6){
            final int offset = sectionOffset7;
    	}
		if (scrollY >= sectionOffset7){
            final int offset = sectionOffsetS;
    	}
		if (scrollY >= sectionOffsetS){
            final int offset = sectionOffset9;
    	}
		if (scrollY >= sectionOffset9 && scrollY < sectionOffset10){
	    	try {
	    		Log.d("devlog", "recycle");
	            
	        }catch( NullPointerException e ) {
	            	
	        }
		}
		if (scrollY >= sectionOffset10){
            final int offset = sectionOffset11;
    	}
    	
        if (scrollY >= sectionOffset11){
            final int offset = scrollMarkY;
    	}
        
        if (scrollY >= scrollMarkY){
            final int offset = scrollMarkZ;
    	}
        if (scrollY >= scrollMarkZ){
            final int offset = scrollMarkW;
    	}
        
        if (scrollY >= scrollMarkW){
            final int offset = scrollMarkX;
    	}
        if (scrollY >= scrollMarkX){
            final int offset = sectionOffset12;
    	}
        
        
        if (scrollY >= sectionOffset12){
            final int offset = scrollMarkAA;
    	}
        if (scrollY >= scrollMarkAA){
            final int offset = scrollMarkAB;
    	}
        if (scrollY >= scrollMarkAB){
            final int offset = scrollMarkAC;
    	}
        if (scrollY >= scrollMarkAC){
            final int offset = scrollMarkAD;
    	}
        
        if (scrollY >= sectionOffset13){
            final int offset = sectionOffset14;
    	}
        if (scrollY >= sectionOffset14){
            final int offset = sectionOffset15;
    	}
        if (scrollY >= sectionOffset15){
            final int offset = sectionOffset16;
    	}
        
        if (scrollY >= sectionOffset16){
            final int offset = sectionOffset17;
    	}
        if (scrollY >= sectionOffset17){
            final int offset = sectionOffset18;
    	}
        if (scrollY >= sectionOffset18){
            final int offset = sectionOffset19;
    	}
        if (scrollY >= sectionOffset19){
            final int offset = sectionOffset20;
    	}
        if (scrollY >= scrollMarkAE){
            final int offset = scrollMarkAF;
    	}
        if (scrollY >= scrollMarkAF){
            final int offset = scrollMarkAG;
    	}
        if (scrollY >= scrollMarkAG){
            final int offset = scrollMarkAH;
    	}
        if (scrollY >= scrollMarkAH){
            final int offset = scrollMarkAI;
    	}
        
        int pageBreak = sectionOffset20;
    }


	/**
	 * Replaces the default back handling without calling super. It passes an empty extras Bundle
	 * with result code 2 and closes the screen, so a caller that used startActivityForResult
	 * receives 2 in onActivityResult instead of RESULT_CANCELED.
	 */
	@Override
    public void onBackPressed() {
    	
		Bundle bundle = new Bundle();
    	Intent intent = new Intent();
    	intent.putExtras(bundle);
    	setResult(2, intent);
        finish();
    }

}
