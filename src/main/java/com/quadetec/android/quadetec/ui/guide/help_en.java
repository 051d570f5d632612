/*
 * Shows a long English help page in a scroll view and keeps its many images from all holding
 * bitmaps at once. onCreate sets the layout, reads an optional target section from the launching
 * intent, binds the views and fills the text from HTML format resources. On focus gain the tops of
 * the section layouts are copied into int fields, and the first time the page jumps to the target,
 * preloading that section's images. Scroll callbacks then clear images in far bands. They load a
 * section's images when its range of stored tops contains the offset and a probed view is empty.
 */
package com.quadetec.android.quadetec.ui.guide;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.HelpScrollView;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

import static com.quadetec.android.q98.AppResources.DrawableRes.*;

/**
 * Implementing the HelpScrollView listener lets bindViews register this activity, so onScrolled
 * receives the offset of every scroll callback.
 */
public class help_en extends ParentActivity implements HelpScrollView.OnScrollListener
{
	/**
	 * Foreword text views. setTextContent fills them from HTML built out of format resources, so
	 * tags in those strings show as styling, not as literal text.
	 */
	TextView forewordText;
	TextView forewordText1;
	TextView forewordText2;
	/**
	 * Four subtitle views that share one two-argument format resource, each filled with its own
	 * title and body pair.
	 */
	TextView helpContent2Title;
	TextView helpContent2Title1;
	TextView helpContent2Title2;
	TextView helpContent2Title3;
	/**
	 * Sub-section layouts read only for their top edges. Those edges become the range bounds that
	 * decide which images onScrolled loads.
	 */
	LinearLayout forewordTop1Layout;
	LinearLayout forewordTop2Layout;
	LinearLayout foreword2Layout;
	LinearLayout textNext2Layout;
	LinearLayout title4_2EnLayout;
	LinearLayout title4_3EnLayout;
	LinearLayout title4_3Layout;
	LinearLayout text7UnderscoreLayout;
	LinearLayout text7Layout;
	LinearLayout text8Layout;
	LinearLayout title9NextLayout;
	
	/**
	 * Boundary layouts for the later sub-sections. Consecutive tops, such as contentTopP2_1 and
	 * contentTopP2_2, bound one image range each.
	 */
	LinearLayout contentTopP2Layout;
	LinearLayout contentTopP2_1Layout;
	LinearLayout contentTopP2_2Layout;
	LinearLayout contentTopP2_3Layout;
	LinearLayout contentTopP2_4Layout;
	LinearLayout contentTopP2_5Layout;
	LinearLayout contentTopP2_6Layout;
	LinearLayout contentP2_1Layout;
	LinearLayout contentP2_2Layout;
	LinearLayout text11_1Layout;
	LinearLayout text11_2Layout;
	LinearLayout title12_2Layout;
	LinearLayout title13_1Layout;
	LinearLayout title12_3Layout;
	LinearLayout title12_4Layout;
	LinearLayout title19_1Layout;
	LinearLayout title19_2Layout;
	LinearLayout title19_3Layout;
	LinearLayout title19_4Layout;
	LinearLayout title19_5Layout;
	
	/**
	 * The scroll container. Its callback drives image release and loading while the user scrolls,
	 * and onWindowFocusChanged scrolls it to the requested section.
	 */
	HelpScrollView scrollView;

	/**
	 * Main section headings. Their tops are the jump targets for moveToIndex 0 to 20, and they
	 * also bound many of the scroll ranges.
	 */
	LinearLayout titleLayout;
	LinearLayout title1Layout;
	LinearLayout title2Layout;
	LinearLayout title3Layout;
	LinearLayout title4Layout;
	LinearLayout title5Layout;
	LinearLayout title6Layout;
	LinearLayout title7Layout;
	LinearLayout title8Layout;
	LinearLayout title8aLayout;
	LinearLayout title9aLayout;
	LinearLayout title9Layout;
	LinearLayout title10Layout;
	LinearLayout title11Layout;
	LinearLayout title12Layout;
	LinearLayout title13Layout;
	LinearLayout title14Layout;
	LinearLayout title15Layout;
	LinearLayout title16Layout;
	LinearLayout title17Layout;
	LinearLayout title18Layout;
	LinearLayout title19Layout;
	LinearLayout title20Layout;
	
	/**
	 * Section images. The jump switch or onScrolled gives them resources when their section is
	 * reached, and recycleOffscreenImages clears them again when the page is far away.
	 */
	ImageView helpImage;
	ImageView helpImage1;
	// never bound to a view
	ImageView helpImage2;
	ImageView helpImage2_1;
	ImageView helpImage2_2;
	ImageView helpImage2_3;
	ImageView helpImage2_4;
	ImageView helpImage2_5;
	ImageView helpImage2_6;
	ImageView helpImage3;
	ImageView helpImage4;
	ImageView helpImage5;
	ImageView helpImage6;
	ImageView helpImage7;
	ImageView helpImage8;
	ImageView helpImage9;
	ImageView helpImage10;
	ImageView helpImage11;
	ImageView helpImage12;
	ImageView helpImage13;
	ImageView helpImage13a;
	ImageView helpImage14;
	ImageView helpImage14a;
	ImageView helpImage14b;
	ImageView helpImage14c;
	ImageView helpImage15;
	ImageView helpImage19;
	ImageView helpImage20;
	ImageView helpImage21;
	ImageView helpImage21_22;
	ImageView helpImage23;
	ImageView helpImage24;
	ImageView helpImage25;
	ImageView helpImage26;
	ImageView helpImage27;
	ImageView helpImage28;
	ImageView helpImage29;
	ImageView helpImage30;
	ImageView helpImage31;
	
	/**
	 * Title icons. Apart from binding, the only code that touches them is the release in
	 * onDestroy; the scroll logic never does.
	 */
	ImageView titleIcon;
	ImageView titleIcon5;
	ImageView titleIcon6;
	ImageView titleIcon11;
	
	/**
	 * Images for the English-specific sub-sections. They are loaded and cleared by the same range
	 * checks and release groups as the other images.
	 */
	ImageView forewordImage2;
	ImageView enHelpImage9;
	ImageView enHelpImage10;
	ImageView enHelpImage11;
	ImageView enHelpImage12;
	ImageView enHelpImage13;
	ImageView enHelpImage14;
	ImageView enHelpImage17;
	ImageView enHelpImage23;
	ImageView enHelpImage24;
	ImageView enHelpImage25;
	ImageView enHelpImage26;
	ImageView enHelpImage27;
	ImageView enHelpImage28;
	ImageView enHelpImage29;
	ImageView enHelpImage30;
	ImageView enHelpImage31;
	ImageView enHelpImage32;
	ImageView enHelpImage33;
	ImageView enHelpImage34;
	ImageView enHelpImage35;
	ImageView enHelpImage36;
	ImageView enHelpImage38;
	ImageView enHelpImage39;
	ImageView enHelpImage40;
	ImageView enHelpImage41;
	ImageView enHelpImage43;
	ImageView enHelpImage44;
	ImageView enHelpImage45;
	ImageView enHelpImage50;
	ImageView enHelpImage51;
	ImageView enHelpImage52;
	ImageView enHelpImage53;
	ImageView enHelpImage54;
	ImageView enHelpImage56;
	
	/**
	 * Pixel tops of the section layouts, copied from getTop in onWindowFocusChanged and so
	 * relative to each layout's parent. They stay 0 until the first focus gain, so any range check
	 * made before then compares against 0.
	 */
	int titleTop;
	int title1Top;
	int title2Top;
	int title3Top;
	int title4Top;
	int title5Top;
	int title6Top;
	int title7Top;
	int title8Top;
	int title8aTop;
	int title9Top;
	int title9aTop;
	int title10Top;
	int title11Top;
	int title12Top;
	int title13Top;
	int title14Top;
	int title15Top;
	int title16Top;
	int title17Top;
	int title18Top;
	int title19Top;
	int title20Top;
	
	int forewordTop1Top;
	int forewordTop2Top;
	int foreword2Top;
	int textNext2Top;
	int title4_2EnTop;
	int title4_3EnTop;
	int title4_3Top;
	int text7UnderscoreTop;
	int text7Top;
	int text8Top;
	int title9NextTop;
	
	int contentTopP2Top;
	int contentTopP2_1Top;
	int contentTopP2_2Top;
	int contentTopP2_3Top;
	int contentTopP2_4Top;
	int contentTopP2_5Top;
	int contentTopP2_6Top;
	int contentP2_1Top;
	int contentP2_2Top;
	int text11_1Top;
	int text11_2Top;
	int title12_2Top;
	int title12_3Top;
	int title12_4Top;
	int title13_1Top;
	
	int title19_1Top;
	int title19_2Top;
	int title19_3Top;
	int title19_4Top;
	int title19_5Top;
	
	
	int helpImage1Top;
	int helpImage1Bottom;
	
	/**
	 * The jump target from the key_moveTo extra. It is -1 when absent and 0 to 20 for a heading;
	 * any other value falls to the default case and shows the top.
	 */
	int moveToIndex;
	/**
	 * Starts false and is set to true by onWindowFocusChanged after its first pass with focus.
	 */
	boolean moveToDone;
	
	/**
	 * The order of these calls matters. The content view must be set before bindViews can find
	 * anything, and readIntentExtras must run before setTextContent, which checks moveToIndex for
	 * 19 and 20.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.layout_guide_en);
		readIntentExtras();
		bindViews();
		setTextContent();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	
	/**
	 * Releases the drawables of the image views after the superclass teardown, then requests a
	 * collection.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// One catch covers the whole sequence. The first view that throws, for example one with no
		// drawable or a drawable that is not a BitmapDrawable, stops every release after it. Any
		// exception is swallowed, so destruction itself never fails here.
		try
		{
			// Each bitmap is checked for a non-zero byte count before it is released.
			if(((BitmapDrawable)helpImage.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage1.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage1.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2_1.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2_1.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2_2.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2_2.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2_3.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2_3.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2_4.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2_4.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2_5.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2_5.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage2_6.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage2_6.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage3.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage3.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage4.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage4.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage5.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage5.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage6.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage6.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage7.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage7.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage8.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage8.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage9.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage9.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage10.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage10.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage11.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage11.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage12.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage12.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage13.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage13.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage14.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage14.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage15.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage15.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage19.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage19.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage20.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage20.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage21.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage21.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage21_22.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage21_22.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage23.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage23.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage24.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage24.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage25.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage25.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage26.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage26.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage27.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage27.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage28.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage28.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage29.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage29.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage30.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage30.setImageDrawable(null);
	
			if(((BitmapDrawable)helpImage31.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage31.setImageDrawable(null);
			
			if(((BitmapDrawable)titleIcon.getDrawable()).getBitmap().getByteCount() > 0)
				titleIcon.setImageDrawable(null);
			
			if(((BitmapDrawable)titleIcon5.getDrawable()).getBitmap().getByteCount() > 0)
				titleIcon5.setImageDrawable(null);
			
			if(((BitmapDrawable)titleIcon6.getDrawable()).getBitmap().getByteCount() > 0)
				titleIcon6.setImageDrawable(null);
			
			if(((BitmapDrawable)titleIcon11.getDrawable()).getBitmap().getByteCount() > 0)
				titleIcon11.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage13a.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage13a.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage14a.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage14a.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage14b.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage14b.setImageDrawable(null);
			
			if(((BitmapDrawable)helpImage14c.getDrawable()).getBitmap().getByteCount() > 0)
				helpImage14c.setImageDrawable(null);
			
			if(((BitmapDrawable)forewordImage2.getDrawable()).getBitmap().getByteCount() > 0)
				forewordImage2.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage9.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage9.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage10.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage10.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage11.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage11.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage12.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage12.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage13.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage13.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage14.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage14.setImageDrawable(null);
			
			if(((BitmapDrawable)enHelpImage17.getDrawable()).getBitmap().getByteCount() > 0)
				enHelpImage17.setImageDrawable(null);
			
		}catch(Exception e ) { }
		// System.gc is only a request, and the runtime may skip it. It runs even when the try
		// block above stopped early.
		System.gc();
	}
	
	/**
	 * Sets moveToIndex from the launching intent. With no extras bundle, or a bundle that lacks
	 * key_moveTo, the result is -1, which opens the page at the top with the first image loaded.
	 * For example, an extra of 7 opens section 7 with its five images preloaded.
	 */
	private void readIntentExtras()
    {
		// getExtras returns null when the intent carries no extras, so the null check picks the -1
		// branch instead of calling getInt on null.
		Bundle b = getIntent().getExtras();
        if (b != null)
        {
        	moveToIndex = b.getInt("key_moveTo", -1);
        }
        else
        {
        	moveToIndex = -1;
        }
    }
	
	/**
	 * Looks up every field's view by id in the content view set in onCreate. If an id is absent
	 * from that layout, findViewById returns null and the field stays null.
	 */
	private void bindViews()
	{
		forewordText2 = (TextView) findViewById(IdRes.foreword_text_2);
		forewordText1 = (TextView) findViewById(IdRes.foreword_text_);
		forewordText = (TextView) findViewById(IdRes.foreword_text);
		scrollView = (HelpScrollView) findViewById(IdRes.scrollView);
		// The listener is registered before onWindowFocusChanged stores any section top. Until
		// then every top is 0, so of the range checks only the open-ended title20Top block can
		// match, and any positive offset passes the title11Top release test.
		scrollView.setOnScrollListener(this);
		forewordTop1Layout = (LinearLayout)findViewById(IdRes.foreword_top_1);
		forewordTop2Layout = (LinearLayout)findViewById(IdRes.foreword_top_2);
		foreword2Layout = (LinearLayout)findViewById(IdRes.foreword_2);
		text7UnderscoreLayout = (LinearLayout)findViewById(IdRes.layout_content_text_7_);
		text7Layout = (LinearLayout)findViewById(IdRes.layout_content_text_7);
		text8Layout = (LinearLayout)findViewById(IdRes.layout_content_text_8);
		title9NextLayout = (LinearLayout)findViewById(IdRes.layout_content_title_9_next);
		
		contentTopP2Layout = (LinearLayout)findViewById(IdRes.content_top_p2);
		contentTopP2_1Layout = (LinearLayout)findViewById(IdRes.content_top_p2_1);
		contentTopP2_2Layout = (LinearLayout)findViewById(IdRes.content_top_p2_2);
		contentTopP2_3Layout = (LinearLayout)findViewById(IdRes.content_top_p2_3);
		contentTopP2_4Layout = (LinearLayout)findViewById(IdRes.content_top_p2_4);
		contentTopP2_5Layout = (LinearLayout)findViewById(IdRes.content_top_p2_5);
		contentTopP2_6Layout = (LinearLayout)findViewById(IdRes.content_top_p2_6);
		contentP2_1Layout = (LinearLayout)findViewById(IdRes.content_p2_1);
		contentP2_2Layout = (LinearLayout)findViewById(IdRes.content_p2_2);
		
		text11_2Layout = (LinearLayout)findViewById(IdRes.layout_content_text_11_2);
		text11_1Layout = (LinearLayout)findViewById(IdRes.layout_content_text_11_1);
		
		
		title12_2Layout =(LinearLayout)findViewById(IdRes.layout_content_title_12_2);
		title12_3Layout =(LinearLayout)findViewById(IdRes.layout_content_title_12_3);
		title12_4Layout =(LinearLayout)findViewById(IdRes.layout_content_title_12_4);
		title19_1Layout =(LinearLayout)findViewById(IdRes.layout_content_title_19_1);
		title19_2Layout =(LinearLayout)findViewById(IdRes.layout_content_title_19_2);
		title19_3Layout =(LinearLayout)findViewById(IdRes.layout_content_title_19_3);
		title19_4Layout =(LinearLayout)findViewById(IdRes.layout_content_title_19_4);
		title19_5Layout =(LinearLayout)findViewById(IdRes.layout_content_title_19_5);
		title13_1Layout =(LinearLayout)findViewById(IdRes.layout_content_title_13_1);
		textNext2Layout = (LinearLayout)findViewById(IdRes.layout_content_text_4_next2);
		title4_2EnLayout = (LinearLayout)findViewById(IdRes.layout_content_title_4_2_en);
		title4_3EnLayout = (LinearLayout)findViewById(IdRes.layout_content_title_4_3_en);
		title4_3Layout = (LinearLayout)findViewById(IdRes.layout_content_title_4_3);
		titleLayout = (LinearLayout)findViewById(IdRes.layout_content_title);
		title1Layout = (LinearLayout)findViewById(IdRes.layout_content_title_1);
		title2Layout = (LinearLayout)findViewById(IdRes.layout_content_title_2);
		title3Layout = (LinearLayout)findViewById(IdRes.layout_content_title_3);
		title4Layout = (LinearLayout)findViewById(IdRes.layout_content_title_4);
		title5Layout = (LinearLayout)findViewById(IdRes.layout_content_title_5);
		title6Layout = (LinearLayout)findViewById(IdRes.layout_content_title_6);
		title7Layout = (LinearLayout)findViewById(IdRes.layout_content_title_7);
		title8Layout = (LinearLayout)findViewById(IdRes.layout_content_title_8);
		title8aLayout = (LinearLayout)findViewById(IdRes.layout_content_title_8a);
		title9Layout = (LinearLayout)findViewById(IdRes.layout_content_title_9);
		title9aLayout = (LinearLayout)findViewById(IdRes.layout_content_title_9a);
		title10Layout = (LinearLayout)findViewById(IdRes.layout_content_title_10);
		title11Layout = (LinearLayout)findViewById(IdRes.layout_content_title_11);
		title12Layout = (LinearLayout)findViewById(IdRes.layout_content_title_12);
		title13Layout = (LinearLayout)findViewById(IdRes.layout_content_title_13);
		title14Layout = (LinearLayout)findViewById(IdRes.layout_content_title_14);
		title15Layout = (LinearLayout)findViewById(IdRes.layout_content_title_15);
		title16Layout = (LinearLayout)findViewById(IdRes.layout_content_title_16);
		title17Layout = (LinearLayout)findViewById(IdRes.layout_content_title_17);
		title18Layout = (LinearLayout)findViewById(IdRes.layout_content_title_18);
		title19Layout = (LinearLayout)findViewById(IdRes.layout_content_title_19);
		title20Layout = (LinearLayout)findViewById(IdRes.layout_content_title_20);
		
		helpImage = (ImageView) findViewById(IdRes.im_help);
		helpImage1 = (ImageView) findViewById(IdRes.im_help1);
		helpImage2_1 = (ImageView) findViewById(IdRes.im_help2_1);
		helpImage2_2 = (ImageView) findViewById(IdRes.im_help2_2);
		helpImage2_3 = (ImageView) findViewById(IdRes.im_help2_3);
		helpImage2_4 = (ImageView) findViewById(IdRes.im_help2_4);
		helpImage2_5 = (ImageView) findViewById(IdRes.im_help2_5);
		helpImage2_6 = (ImageView) findViewById(IdRes.im_help2_6);
		helpImage3 = (ImageView) findViewById(IdRes.im_help3);
		helpImage4 = (ImageView) findViewById(IdRes.im_help4);
		helpImage5 = (ImageView) findViewById(IdRes.im_help5);
		helpImage6 = (ImageView) findViewById(IdRes.im_help6);
		helpImage7 = (ImageView) findViewById(IdRes.im_help7);
		helpImage8 = (ImageView) findViewById(IdRes.im_help8);
		helpImage9 = (ImageView) findViewById(IdRes.im_help9);
		helpImage10 = (ImageView) findViewById(IdRes.im_help10);
		helpImage11 = (ImageView) findViewById(IdRes.im_help11);
		helpImage12 = (ImageView) findViewById(IdRes.im_help12);
		helpImage13 = (ImageView) findViewById(IdRes.im_help13);
		helpImage14 = (ImageView) findViewById(IdRes.im_help14);
		helpImage15 = (ImageView) findViewById(IdRes.im_help15);
		helpImage19 = (ImageView) findViewById(IdRes.im_help19);
		helpImage20 = (ImageView) findViewById(IdRes.im_help20);
		helpImage21 = (ImageView) findViewById(IdRes.im_help21);
		helpImage21_22 = (ImageView) findViewById(IdRes.im_help21_22);
		helpImage23 = (ImageView) findViewById(IdRes.im_help23);
		helpImage24 = (ImageView) findViewById(IdRes.im_help24);
		helpImage25 = (ImageView) findViewById(IdRes.im_help25);
		helpImage26 = (ImageView) findViewById(IdRes.im_help26);
		helpImage27 = (ImageView) findViewById(IdRes.im_help27);
		helpImage28 = (ImageView) findViewById(IdRes.im_help28);
		helpImage29 = (ImageView) findViewById(IdRes.im_help29);
		helpImage31 = (ImageView) findViewById(IdRes.im_help31);
		helpImage30 = (ImageView) findViewById(IdRes.im_help30);
		
		titleIcon = (ImageView) findViewById(IdRes.title_icon);
		titleIcon5 = (ImageView) findViewById(IdRes.title_icon5);
		titleIcon6 = (ImageView) findViewById(IdRes.title_icon6);
		titleIcon11 = (ImageView) findViewById(IdRes.title_icon11);
		helpImage13a = (ImageView) findViewById(IdRes.im_help13a);
		helpImage14a = (ImageView) findViewById(IdRes.im_help14a);
		helpImage14b = (ImageView) findViewById(IdRes.im_help14b);
		helpImage14c = (ImageView) findViewById(IdRes.im_help14c);
		
		helpContent2Title3 = (TextView) findViewById(IdRes.help_content_2_title3);
		helpContent2Title2 = (TextView) findViewById(IdRes.help_content_2_title2);
		helpContent2Title1 = (TextView) findViewById(IdRes.help_content_2_title1);
		helpContent2Title =  (TextView) findViewById(IdRes.help_content_2_title);
			
		forewordImage2 = (ImageView) findViewById(IdRes.im_help_foreword_2);
		enHelpImage9 = (ImageView) findViewById(IdRes.im_en_help9);
		enHelpImage10 = (ImageView) findViewById(IdRes.im_en_help10);
		enHelpImage11 = (ImageView) findViewById(IdRes.im_en_help11);
		enHelpImage12 = (ImageView) findViewById(IdRes.im_en_help12);
		enHelpImage13 = (ImageView) findViewById(IdRes.im_en_help13);
		enHelpImage14 = (ImageView) findViewById(IdRes.im_en_help14);
		enHelpImage17 = (ImageView) findViewById(IdRes.im_en_help17);
		enHelpImage23 = (ImageView) findViewById(IdRes.im_en_help23);
		enHelpImage24 = (ImageView) findViewById(IdRes.im_en_help24);
		enHelpImage25 = (ImageView) findViewById(IdRes.im_en_help25);
		enHelpImage26 = (ImageView) findViewById(IdRes.im_en_help26);
		enHelpImage27 = (ImageView) findViewById(IdRes.im_en_help27);
		enHelpImage28 = (ImageView) findViewById(IdRes.im_en_help28);
		enHelpImage29 = (ImageView) findViewById(IdRes.im_en_help29);
		enHelpImage30 = (ImageView) findViewById(IdRes.im_en_help30);
		enHelpImage31 = (ImageView) findViewById(IdRes.im_en_help31);
		enHelpImage32 = (ImageView) findViewById(IdRes.im_en_help32);
		enHelpImage33 = (ImageView) findViewById(IdRes.im_en_help33);
		enHelpImage34 = (ImageView) findViewById(IdRes.im_en_help34);
		enHelpImage35 = (ImageView) findViewById(IdRes.im_en_help35);
		enHelpImage36 = (ImageView) findViewById(IdRes.im_en_help36);
		enHelpImage38 = (ImageView) findViewById(IdRes.im_en_help38);
		enHelpImage39 = (ImageView) findViewById(IdRes.im_en_help39);
		enHelpImage40 = (ImageView) findViewById(IdRes.im_en_help40);
		enHelpImage41 = (ImageView) findViewById(IdRes.im_en_help41);
		enHelpImage43 = (ImageView) findViewById(IdRes.im_en_help43);
		enHelpImage44 = (ImageView) findViewById(IdRes.im_en_help44);
		enHelpImage45 = (ImageView) findViewById(IdRes.im_en_help45);
		enHelpImage50 = (ImageView) findViewById(IdRes.im_en_help50);
		enHelpImage51 = (ImageView) findViewById(IdRes.im_en_help51);
		enHelpImage52 = (ImageView) findViewById(IdRes.im_en_help52);
		enHelpImage53 = (ImageView) findViewById(IdRes.im_en_help53);
		enHelpImage54 = (ImageView) findViewById(IdRes.im_en_help54);
		enHelpImage56 = (ImageView) findViewById(IdRes.im_en_help56);
	}
	
	/**
	 * Fills the text views by formatting resource strings into HTML templates and parsing the
	 * result with Html.fromHtml. When the jump target is 19 or 20, it then sets the two
	 * final-section images.
	 */
	private void setTextContent()
	{
		// The template receives ten arguments in order. String.format ignores surplus arguments,
		// but a %s placeholder with no matching argument throws MissingFormatArgumentException
		// from onCreate.
		String content = String.format(getString(StringRes.help_en_title_format),
						getString(StringRes.help_en_title_content1),
						getString(StringRes.help_en_title_content2),
						getString(StringRes.help_en_title_content3),
						getString(StringRes.help_en_title_content4),
						getString(StringRes.help_en_title_content5),
						getString(StringRes.help_en_title_content6),
						getString(StringRes.help_en_title_content7),
						getString(StringRes.help_en_title_content8),
						getString(StringRes.help_en_title_content9),
						getString(StringRes.help_en_title_content10));
		// Html.fromHtml turns the formatted markup into styled text, so the resources may contain
		// tags such as bold or line breaks.
		forewordText.setText(Html.fromHtml(content));
		
		content = String.format(getString(StringRes.help_en_content_format),
				getString(StringRes.help_en_content_1),
				getString(StringRes.help_en_content_2),
				getString(StringRes.help_en_content_3),
				getString(StringRes.help_en_content_4));
		forewordText1.setText(Html.fromHtml(content));
		
		content = String.format(getString(StringRes.help_en_content1_format),
				getString(StringRes.help_en_content1_1),
				getString(StringRes.help_en_content1_2),
				getString(StringRes.help_en_content1_3),
				getString(StringRes.help_en_content1_4),
				getString(StringRes.help_en_content1_5));
		forewordText2.setText(Html.fromHtml(content));

		// One two-argument format wraps every title and body pair, so content, content1, content2
		// and content3 differ only in the strings passed in.
		content = String.format(getString(StringRes.help_en_content2_format),
				getString(StringRes.help_en_content2_title_next),
				getString(StringRes.help_en_content2_title_a));
		String content1 = String.format(getString(StringRes.help_en_content2_format),
				getString(StringRes.help_en_content2_title_next1),
				getString(StringRes.help_en_content2_a1));
		String content2 = String.format(getString(StringRes.help_en_content2_format),
				getString(StringRes.help_en_content2_title_next2),
				getString(StringRes.help_en_content2_a2));
		String content3 = String.format(getString(StringRes.help_en_content2_format),
				getString(StringRes.help_en_content2_title_next3),
				getString(StringRes.help_en_content2_a3));

		helpContent2Title1.setText(Html.fromHtml(content1));
		helpContent2Title.setText(Html.fromHtml(content));
		helpContent2Title2.setText(Html.fromHtml(content2));
		helpContent2Title3.setText(Html.fromHtml(content3));
		
		
		// These are the two images that the open-ended title20Top block in onScrolled loads.
		// Setting them here means a jump to 19 or 20 does not wait for a scroll callback to fill
		// them.
		if(moveToIndex == 19 || moveToIndex == 20)
		{
			helpImage31.setImageResource(en_help55);
			enHelpImage56.setImageResource(en_help56);
		}
	}
	
	/**
	 * Measures the section positions once the window has focus, by which time layout has run. In
	 * onCreate, getTop would still return 0 for every layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Losing focus skips everything, so the stored tops keep their last measured values.
		if(hasFocus)
		{
			helpImage1Top = helpImage1.getTop();
			helpImage1Bottom = helpImage1.getBottom();
			// Every focus gain reads every top again. A layout whose height changed while the
			// window was in the background is therefore measured anew before the next scroll
			// check.
			titleTop =titleLayout.getTop();
			title1Top =title1Layout.getTop();
			title2Top =title2Layout.getTop();
			title3Top =title3Layout.getTop();
			title4Top =title4Layout.getTop();
			title5Top =title5Layout.getTop();
			title6Top =title6Layout.getTop();
			title7Top =title7Layout.getTop();
			title8Top =title8Layout.getTop();
			title8aTop =title8aLayout.getTop();
			title9aTop =title9aLayout.getTop();
			title9Top =title9Layout.getTop();
			title10Top =title10Layout.getTop();
			title11Top =title11Layout.getTop();
			title12Top =title12Layout.getTop();
			title13Top =title13Layout.getTop();
			title14Top =title14Layout.getTop();
			title15Top =title15Layout.getTop();
			title16Top =title16Layout.getTop();
			title17Top =title17Layout.getTop();
			title18Top =title18Layout.getTop();
			title19Top =title19Layout.getTop();
			title20Top =title20Layout.getTop();
			
			// These finer boundaries split the foreword and the section 4, 7 and 9 areas into the
			// smaller ranges used by onScrolled.
			forewordTop1Top = this.forewordTop1Layout.getTop();
			forewordTop2Top = forewordTop2Layout.getTop();
			foreword2Top = foreword2Layout.getTop();
			title4_2EnTop = title4_2EnLayout.getTop();
			textNext2Top = textNext2Layout.getTop();
			title4_3EnTop = title4_3EnLayout.getTop();
			title4_3Top = title4_3Layout.getTop();
			text7UnderscoreTop = text7UnderscoreLayout.getTop();
			text7Top= text7Layout.getTop();
			text8Top=text8Layout.getTop();
			title9NextTop= title9NextLayout.getTop();
			
			// The contentTopP2 tops bound seven single-image ranges. contentP2_1Top and
			// contentP2_2Top bound the two after text11_2Top.
			contentTopP2Top = contentTopP2Layout.getTop();
			contentTopP2_1Top = contentTopP2_1Layout.getTop();
			contentTopP2_2Top = contentTopP2_2Layout.getTop();
			contentTopP2_3Top = contentTopP2_3Layout.getTop();
			contentTopP2_4Top = contentTopP2_4Layout.getTop();
			contentTopP2_5Top = contentTopP2_5Layout.getTop();
			contentTopP2_6Top = contentTopP2_6Layout.getTop();
			contentP2_1Top = contentP2_1Layout.getTop();
			contentP2_2Top = contentP2_2Layout.getTop();
			text11_1Top = text11_1Layout.getTop();
			text11_2Top = text11_2Layout.getTop();
			title12_2Top = title12_2Layout.getTop();
			title12_3Top = title12_3Layout.getTop();
			title12_4Top = title12_4Layout.getTop();
			title19_1Top= title19_1Layout.getTop();
			title19_2Top= title19_2Layout.getTop();
			title19_3Top= title19_3Layout.getTop();
			title19_4Top= title19_4Layout.getTop();
			title19_5Top= title19_5Layout.getTop();
			title13_1Top= title13_1Layout.getTop();
			// Jumps to the section chosen by the key_moveTo extra. Some cases first load that
			// section's images, so the screen does not land on empty views. This switch runs on
			// the first focus gain only, so returning to this window keeps the scroll position.
			if(!moveToDone)
			switch(moveToIndex)
			{
			// The no-extra case loads only the first image and shows the top. Its first range
			// check in onScrolled would also load that image on the first callback below
			// forewordTop1Top.
			case -1:
				helpImage.setImageResource(help);
				scrollView.scrollTo(0, 0);
				break;
			case 0:
				scrollView.scrollTo(0,titleTop);
				break;
			case 1:
				scrollView.scrollTo(0,title1Top);
				break;
			// Loads the four images that the title2Top to title3Top block would otherwise set on
			// the first callback inside that range, then scrolls to the section.
			case 2:
				helpImage1.setImageResource(en_help2);
				helpImage2_1.setImageResource(en_help3);
				helpImage2_2.setImageResource(en_help4);
				helpImage2_3.setImageResource(en_help5);
				scrollView.scrollTo(0,title2Top);
				break;
			case 3:
				scrollView.scrollTo(0,title3Top);
				break;
			case 4:
				scrollView.scrollTo(0,title4Top);
				break;
			// Sections 2, 5, 6, 7, 8, 10 and 11 preload images before scrolling. Cases 0, 1, 3, 4,
			// 9 and 12 to 19 only scroll and leave loading to onScrolled.
			case 5:
				helpImage7.setImageResource(en_help15);
				helpImage8.setImageResource(en_help16);
				scrollView.scrollTo(0,title5Top);
				break;
			case 6:
				helpImage9.setImageResource(help7);
				helpImage10.setImageResource(help10);
				scrollView.scrollTo(0,title6Top);
				break;
			// Loads helpImage11 together with the four 13a to 14c images, although onScrolled
			// loads them in two separate ranges: title7Top to title9aTop, and title9aTop to
			// title9Top.
			case 7:
				helpImage11.setImageResource(en_help18);
				helpImage13a.setImageResource(en_help19);
				helpImage14a.setImageResource(en_help20);
				helpImage14b.setImageResource(en_help21);
				helpImage14c.setImageResource(en_help22);
				scrollView.scrollTo(0,title7Top);
				break;
			// Sets the three section 8 images; no range check in onScrolled sets helpImage13,
			// helpImage14 or helpImage15.
			case 8:
				helpImage13.setImageResource(help13);
				helpImage14.setImageResource(help14);
				helpImage15.setImageResource(help15);
				scrollView.scrollTo(0,title8Top);
				break;
			case 9:
				scrollView.scrollTo(0,title9Top);
				break;
			case 10:
				helpImage19.setImageResource(help19);
				helpImage20.setImageResource(help20);
				scrollView.scrollTo(0,title10Top);
				break;
			// Loads helpImage21 and enHelpImage38, which onScrolled loads in the title11Top to
			// text11_1Top and text11_1Top to text11_2Top ranges.
			case 11:
				helpImage21.setImageResource(en_help37);
				enHelpImage38.setImageResource(en_help38);
				scrollView.scrollTo(0,title11Top);
				break;
			case 12:
				scrollView.scrollTo(0, title12Top);
				break;
			case 13:
				scrollView.scrollTo(0, title13Top);
				break;
			case 14:
				scrollView.scrollTo(0, title14Top);
				break;
			case 15:
				scrollView.scrollTo(0, title15Top);
				break;
			case 16:
				scrollView.scrollTo(0, title16Top);
				break;
			case 17:
				scrollView.scrollTo(0, title17Top);
				break;
			case 18:
				scrollView.scrollTo(0, title18Top);
				break;
			case 19:
				scrollView.scrollTo(0, title19Top);
				break;
			// title20Top is used only when the first market check passes and the second fails. In
			// every other combination, fullScroll with FOCUS_DOWN jumps to the end of the content
			// instead of a stored top.
			case 20:
				if(Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
				{
					scrollView.scrollTo(0, title20Top);
				}
				else
				{
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
				break;
			// Unknown targets, such as 21 or -2, show the top like -1 but load no image here.
			default:
				scrollView.scrollTo(0, 0);
			}
			moveToDone = true;
		}
	}
	
	/**
	 * Runs on each scroll callback with the new vertical offset. It first releases images in the
	 * far bands, then works through separate range checks. Each range is half-open, with the start
	 * included and the end excluded. The checks are independent ifs, not an else-if chain, so an
	 * offset inside several overlapping ranges loads every matching group.
	 */
	@Override
	public void onScrolled(int scrollY)
	{
	    Log.d("robin", "scrollY : " + scrollY);
		// Offscreen bitmaps are released before the range checks below run. Each check then loads
		// an image only when its view has no drawable at all.
		recycleOffscreenImages(scrollY);
		// The probe idiom used below: for an empty view getDrawable returns null, so getBitmap
		// throws NullPointerException and the catch loads the resource, while a view that still
		// holds a bitmap is left alone. The cast assumes any drawable present is a BitmapDrawable.
		// For example, with forewordTop1Top at 400, offsets 0 to 399 probe helpImage.
		if(scrollY >= 0 && scrollY < forewordTop1Top)
		{
			try
			{	
				((BitmapDrawable)helpImage.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage.setImageResource(help);
			}
		}
		// This range starts at forewordTop2Top, not forewordTop1Top. If forewordTop1Top lies above
		// forewordTop2Top, offsets between the two match neither of the first two blocks.
		if(scrollY >= forewordTop2Top && scrollY < foreword2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)forewordImage2.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				forewordImage2.setImageResource(en_help1);
			}
		}
		// In a grouped probe the first empty view throws, and the catch then reloads the whole
		// group. If only helpImage2_2 was cleared, helpImage1 and helpImage2_1 pass, the third
		// probe throws, and all four images are set again.
		if(scrollY >= title2Top && scrollY < title3Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage1.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage2_1.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage2_2.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage2_3.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage1.setImageResource(en_help2);
				helpImage2_1.setImageResource(en_help3);
				helpImage2_2.setImageResource(en_help4);
				helpImage2_3.setImageResource(en_help5);
			}
		}
		// English-only sub-section between the title4_2En and textNext2 layouts. Any of the three
		// empty views makes all three reload.
		if(scrollY >= title4_2EnTop && scrollY < textNext2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage9.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage10.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage11.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage9.setImageResource(en_help9);
				enHelpImage10.setImageResource(en_help10);
				enHelpImage11.setImageResource(en_help11);
			}
		}
		if(scrollY >= title4_3EnTop && scrollY < title4_3Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage12.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage13.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage14.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage12.setImageResource(en_help12);
				enHelpImage13.setImageResource(en_help13);
				enHelpImage14.setImageResource(en_help14);
			}
		}
		
		if(scrollY >= title4_3EnTop && scrollY < title4_3Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage12.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage13.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage14.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage12.setImageResource(en_help12);
				enHelpImage13.setImageResource(en_help13);
				enHelpImage14.setImageResource(en_help14);
			}
		}
		// The probes check 24 and 25 before 23. Whichever one throws first, the catch sets all
		// three images.
		if(scrollY >= text7UnderscoreTop && scrollY < title9Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage24.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage25.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage23.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage23.setImageResource(en_help23);
				enHelpImage24.setImageResource(en_help24);
				enHelpImage25.setImageResource(en_help25);
			}
		}
		
		// Starts where the previous range ends, at title9Top, so each offset from
		// text7UnderscoreTop to title9NextTop matches exactly one of the two blocks.
		if(scrollY >= title9Top && scrollY < title9NextTop)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage26.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage27.getDrawable()).getBitmap();
				((BitmapDrawable)enHelpImage28.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage26.setImageResource(en_help26);
				enHelpImage27.setImageResource(en_help27);
				enHelpImage28.setImageResource(en_help28);
			}
		}
		
		// Shares its upper bound title11Top with the contentTopP2_6Top block below. When both
		// starts lie at or below the offset, both blocks match the same callback.
		if(scrollY >= title9NextTop && scrollY <title11Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage29.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage29.setImageResource(en_help29);
			}
		}
		
		// Seven consecutive ranges, from contentTopP2Top through contentTopP2_6Top and ending at
		// title11Top, give one image each. With tops of 6000, 6400 and 6800, an offset of 6399
		// loads enHelpImage30 and 6400 loads enHelpImage31.
		if(scrollY >= contentTopP2Top && scrollY <contentTopP2_1Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage30.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage30.setImageResource(en_help30);
			}
		}
		if(scrollY >= contentTopP2_1Top && scrollY <contentTopP2_2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage31.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage31.setImageResource(en_help31);
			}
		}
		if(scrollY >= contentTopP2_2Top && scrollY < contentTopP2_3Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage32.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage32.setImageResource(en_help32);
			}
		}
		if(scrollY >= contentTopP2_3Top && scrollY < contentTopP2_4Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage33.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage33.setImageResource(en_help33);
			}
		}
		if(scrollY >= contentTopP2_4Top && scrollY < contentTopP2_5Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage34.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage34.setImageResource(en_help34);
			}
		}
		if(scrollY >= contentTopP2_5Top && scrollY < contentTopP2_6Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage35.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage35.setImageResource(en_help35);
			}
		}
		if(scrollY >= contentTopP2_6Top && scrollY < title11Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage36.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage36.setImageResource(en_help36);
			}
		}
		
		// The range runs from text8Top to text7Top, so it can match only when the text 8 layout
		// sits above the text 7 layout within their parent.
		if(scrollY >= text8Top && scrollY <text7Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage17.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage17.setImageResource(en_help17);
			}
		}
		// The section 5 images, also preloaded by jump case 5; either path leaves both views
		// filled.
		if(scrollY >= title5Top && scrollY < title6Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage7.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage8.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage7.setImageResource(en_help15);
				helpImage8.setImageResource(en_help16);
			}
		}
		
		// The section 6 images, also preloaded by jump case 6. An offset exactly at title7Top
		// belongs to the next range instead.
		if(scrollY >= title6Top && scrollY < title7Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage9.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage10.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage9.setImageResource(help7);
				helpImage10.setImageResource(help10);
			}
		}
		if(scrollY >= title7Top && scrollY < title9aTop)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage11.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage12.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage11.setImageResource(en_help18);
			}
		}
		
		// All four views are probed, so clearing any one of them, as the title11Top release group
		// does, reloads the set on the next callback in this range.
		if(scrollY >= title9aTop && scrollY < title9Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage13a.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage14a.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage14b.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage14c.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{	
				helpImage13a.setImageResource(en_help19);
				helpImage14a.setImageResource(en_help20);
				helpImage14b.setImageResource(en_help21);
				helpImage14c.setImageResource(en_help22);

			}
		}
		
		if(scrollY >= title9Top && scrollY < title10Top)
		{
			try
			{
				Log.d("robin", "recycle");
			}
			catch(NullPointerException e)
			{
			}
		}
		
		// helpImage19 and helpImage20 belong to the release group below title9Top. Scrolling back
		// above section 9 clears them, and re-entering this range reloads both.
		if(scrollY >= title10Top && scrollY < title11Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage19.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage20.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage19.setImageResource(help19);
				helpImage20.setImageResource(help20);
			}
		}
		
		// The first of the section 11 ranges. text11_1Top and text11_2Top split the rest of the
		// section between enHelpImage38 and enHelpImage39.
		if(scrollY >= title11Top &&  scrollY < text11_1Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage21.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{	
				helpImage21.setImageResource(en_help37);
			}
		}
		
		if(scrollY >= text11_1Top &&  scrollY < text11_2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				enHelpImage38.setImageResource(en_help38);
			}
			catch(NullPointerException e)
			{
				enHelpImage38.setImageResource(en_help38);
			}
		}
		if(scrollY >= text11_2Top &&  scrollY < contentP2_1Top)
		{
			try
			{
				Log.d("robin", "recycle");
				enHelpImage39.setImageResource(en_help39);
			}
			catch(NullPointerException e)
			{
				enHelpImage39.setImageResource(en_help39);
			}
		}
		// These two ranges follow text11_2Top and end at title12Top, one image each.
		if(scrollY >= contentP2_1Top &&  scrollY < contentP2_2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage40.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage40.setImageResource(en_help40);
			}
		}
		if(scrollY >= contentP2_2Top &&  scrollY < title12Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage41.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage41.setImageResource(en_help41);
			}
		}
		
		// Four consecutive ranges from title12Top to title13_1Top split section 12, one image
		// each.
		if(scrollY >= title12Top &&  scrollY < title12_2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage21_22.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage21_22.setImageResource(en_help42);
			}
		}
		
		if(scrollY >= title12_2Top &&  scrollY < title12_3Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage43.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage43.setImageResource(en_help43);
			}
		}
		
		if(scrollY >= title12_3Top &&  scrollY < title12_4Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage44.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage44.setImageResource(en_help44);
			}
		}
		
		if(scrollY >= title12_4Top &&  scrollY < title13_1Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage45.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage45.setImageResource(en_help45);
			}
		}
		
		// The previous block ends at title13_1Top and this one starts at title13Top. If
		// title13_1Top lies above title13Top, offsets between the two match neither block.
		if(scrollY >= title13Top &&  scrollY < title14Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage23.getDrawable()).getBitmap();
				((BitmapDrawable)helpImage24.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage23.setImageResource(en_help46);
				helpImage24.setImageResource(en_help47);
			}
		}
		// Sections 14 to 17 each map one full heading-to-heading range to a single image.
		if(scrollY >= title14Top &&  scrollY < title15Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage25.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage25.setImageResource(help25);
			}
		}
		
		if(scrollY >= title15Top &&  scrollY < title16Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage26.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage26.setImageResource(help26);
			}
		}
		
		if(scrollY >= title16Top &&  scrollY < title17Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage27.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage27.setImageResource(help27);
			}
		}
		
		if(scrollY >= title17Top &&  scrollY < title18Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage28.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage28.setImageResource(help28);
			}
		}
		
		if(scrollY >= title18Top &&  scrollY < title19Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage29.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage29.setImageResource(en_help48);
			}
		}
		
		if(scrollY >= title19Top &&  scrollY < title20Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage30.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage30.setImageResource(en_help48);
			}
		}
		// Four sub-ranges from title19_1Top to title19_5Top, one image each, apart from the last
		// pair noted below.
		if(scrollY >= title19_1Top &&  scrollY < title19_2Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage50.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage50.setImageResource(en_help49);
			}
		}
		
		
		if(scrollY >= title19_2Top &&  scrollY < title19_3Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage51.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage51.setImageResource(en_help50);
			}
		}
		
		if(scrollY >= title19_3Top &&  scrollY < title19_4Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage52.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage52.setImageResource(en_help51);
			}
		}
		
		// Only enHelpImage53 is probed, and enHelpImage54 loads alongside it. So enHelpImage54 is
		// refilled only when enHelpImage53 is also empty.
		if(scrollY >= title19_4Top &&  scrollY < title19_5Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)enHelpImage53.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				enHelpImage53.setImageResource(en_help52);
				enHelpImage54.setImageResource(en_help53);
			}
		}
		

		// The last range has no upper bound, so every offset from title20Top to the end matches.
		// Like the block above, it probes one view but loads two.
		if(scrollY >= title20Top)
		{
			try
			{
				Log.d("robin", "recycle");
				((BitmapDrawable)helpImage31.getDrawable()).getBitmap();
			}
			catch(NullPointerException e)
			{
				helpImage31.setImageResource(en_help55);
				enHelpImage56.setImageResource(en_help56);
			}
		}

	}
	/**
	 * Frees bitmaps in whole blocks on either side of the middle sections. The two tests split the
	 * page into three bands. Take title9Top = 5000 and title11Top = 8000. A scroll of 3000
	 * releases the later-section images, 9000 releases the earlier-section ones, and 6000 releases
	 * none. Both bounds are excluded from release, so at exactly 5000 or 8000 nothing is freed.
	 */
	private void recycleOffscreenImages(int scrollY)
	{
		// Releases the images loaded by the contentTopP2 ranges and by the checks from title10Top
		// onward, including the section 11, 12 and 19 sub-ranges and the final pair. If a released
		// view's own range also contains scrollY, it is cleared here and reloaded in the same
		// callback.
		if(scrollY < title9Top)
		{
			// Each release has its own try. A cleared view has no drawable, so the range checks
			// in onScrolled load it again. Only NullPointerException is
			// caught here; any other exception leaves this method.
			try{helpImage31.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage30.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage29.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage28.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage27.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage26.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage25.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage24.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage23.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage21_22.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage21.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage20.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage19.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage30.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage31.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage32.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage33.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage34.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage35.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage36.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage38.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage39.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage40.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage41.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage43.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage44.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage45.setImageDrawable(null);}catch(NullPointerException e){}

			try{enHelpImage50.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage51.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage52.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage53.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage54.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage56.setImageDrawable(null);}catch(NullPointerException e){}
			
		}
		
		// Releases the foreword images and those that the earlier range checks load, up to
		// enHelpImage29, whose range ends at title11Top. Scrolling back into any of those ranges
		// reloads them through the probes in onScrolled.
		if(scrollY >title11Top)
		{
			try{helpImage13a.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage14a.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage14b.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage14c.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage11.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage12.setImageDrawable(null);}catch(NullPointerException e){}
			
			try{helpImage9.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage10.setImageDrawable(null);}catch(NullPointerException e){}
			
			try{helpImage7.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage8.setImageDrawable(null);}catch(NullPointerException e){}
			
			try{helpImage2_1.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage2_2.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage2_3.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage2_4.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage2_5.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage2_6.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage1.setImageDrawable(null);}catch(NullPointerException e){}
			try{helpImage.setImageDrawable(null);}catch(NullPointerException e){}

			
			try{forewordImage2.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage9.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage10.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage11.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage12.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage13.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage14.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage17.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage23.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage24.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage25.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage26.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage27.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage28.setImageDrawable(null);}catch(NullPointerException e){}
			try{enHelpImage29.setImageDrawable(null);}catch(NullPointerException e){}
		}
	}
	
	/**
	 * Replaces the default back handling. It reports result code 2 with an intent whose extras
	 * bundle is empty, then finishes; the superclass onBackPressed is never called.
	 */
	@Override
	public void onBackPressed()
	{
		Bundle extras = new Bundle();
		Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(2, intent);
		finish();
	}
}
