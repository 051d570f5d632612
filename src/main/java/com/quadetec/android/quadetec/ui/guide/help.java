/*
 * Shows a long scrolling help guide, moves to a section the caller asks for, and loads each
 * section's pictures only while the scroll offset is inside that section. onCreate reads the
 * requested section index from the intent extras, looks up the views and fills two formatted
 * titles. When the window gains focus, the top of each section header is recorded and the scroll
 * view moves to the requested section. Each scroll event then reaches onScrolled, which first
 * clears pictures of far-away sections and then reattaches any picture of the current section
 * whose drawable is gone. The recorded section tops are the state that the focus and scroll paths
 * share.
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
import com.quadetec.android.q98.AppResources;

/**
 * Implements the scroll view's listener so that onScrolled receives the vertical offset. bindViews
 * registers this activity on the scroll view, and no scroll callbacks arrive before that.
 */
public class help extends ParentActivity implements HelpScrollView.OnScrollListener {
    /**
     * Top edge of the foreword layout, recorded on focus. onScrolled reattaches the first picture
     * only while the offset is at least 0 and below this value.
     */
    int forewordTop;
    /**
     * Scroll container whose callbacks drive loading and clearing of pictures.
     * onWindowFocusChanged also uses it to jump to the requested section.
     */
    HelpScrollView scrollView;
    /**
     * Section header layouts. Only their top edges are used: each top marks where a section starts
     * in the scroll offset space that onScrolled compares against. The 8a and 9a headers are bound
     * and measured like the numbered ones.
     */
    LinearLayout forewordTopLayout, layoutContentTitle,
            layoutContentTitle1, layoutContentTitle2, layoutContentTitle3,
            layoutContentTitle4, layoutContentTitle5, layoutContentTitle6,
            layoutContentTitle7, layoutContentTitle8,layoutContentTitle8a, layoutContentTitle9,
            layoutContentTitle9a, layoutContentTitle10, layoutContentTitle11, layoutContentTitle12,
            layoutContentTitle13, layoutContentTitle14, layoutContentTitle15, layoutContentTitle16,
            layoutContentTitle17, layoutContentTitle18, layoutContentTitle19, layoutContentTitle20;
    /**
     * Guide pictures. Throughout this class a null drawable means the picture is not loaded:
     * onScrolled probes each one and sets its resource again when the drawable is missing, and
     * recycleOffscreenImages sets it back to null.
     */
    ImageView imageHelp, imageHelp1, helpImageC, imageHelp2_1, imageHelp2_2,
            imageHelp2_3, imageHelp2_4, imageHelp2_5, imageHelp2_6, imageHelp3,
            imageHelp4, imageHelp5, imageHelp6, imageHelp7, imageHelp8,
            imageHelp9, imageHelp10, imageHelp11, imageHelp12, imageHelp13,
            imageHelp14, imageHelp15, imageHelp16, imageHelp17, imageHelp18,
            imageHelp19, imageHelp20, imageHelp21,imageHelp21_22, imageHelp23, imageHelp24, imageHelp25,
            imageHelp26, imageHelp27, imageHelp28,imageHelp29, imageHelp31,imageHelp30;
    /**
     * Further pictures handled the same way as the ones above. help13a and help14a belong to the
     * 9a range and help18a to help18d to section 9 in onScrolled.
     */
    ImageView titleIcon, titleIcon5, titleIcon6, titleIcon11,help13a,help14a,help18a,help18b,help18c,help18d;
    /**
     * Shows an HTML-formatted title built by setHelpTexts from a shared format string and two
     * string resources.
     */
    TextView helpContentTitle;
    TextView helpContentTitle1;
    /**
     * Section index from the intent extras, or -1 when none was passed. onWindowFocusChanged
     * handles -1 and 0 to 20, and any other value leaves the guide at its top.
     */
    int moveTo;
    /**
     * Pixel tops of the headers, filled on every focus gain. Until then each is 0, so ranges of
     * the form [0, 0) in onScrolled are empty while y >= title20Top holds for any y of 0 or more.
     */
    int imageHelp1Top, imageHelp1Bottom, titleTop, title1Top,
            title2Top, title3Top, title4Top, title5Top, title6Top, title7Top,
            title8Top,title8aTop,title9Top, title9aTop, title10Top, title11Top, title12Top,
            title13Top, title14Top, title15Top, title16Top, title17Top,
            title18Top, title19Top, title20Top;

    /**
     * Order matters: the layout must be set before views are looked up, and setHelpTexts needs
     * both the bound views and moveTo, so loadMoveTo and bindViews run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the guide layout. Header positions are not known yet, because measuring and
        // layout happen later, so they are read in onWindowFocusChanged instead.
        setContentView(AppResources.LayoutRes.layout_guide1);

        loadMoveTo();
        bindViews();
        setHelpTexts();
    }

    /**
     * Only defers to the parent class. Pictures come back through the focus and scroll callbacks,
     * not here.
     */
    @Override
    protected void onResume() {           
        super.onResume();        
    }
    /**
     * Tries to drop each picture's drawable after the parent's teardown, then asks the runtime for
     * a garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A single try covers every view below. The first view that throws ends the whole pass,
        // and the views after it are not released. The empty catch discards any exception.
        try {
            // Casts the drawable and reads its bitmap size. If getDrawable() returns null, the
            // getBitmap call throws NullPointerException. A drawable of another class throws
            // ClassCastException. Either one lands in the catch below.
            if (((BitmapDrawable) imageHelp.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp.setImageDrawable(null);

            if (((BitmapDrawable) imageHelp1.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp1.setImageDrawable(null);

            if (((BitmapDrawable) helpImageC.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                helpImageC.setImageDrawable(null);

            if (((BitmapDrawable) imageHelp2_1.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp2_1.setImageDrawable(null);

            if (((BitmapDrawable) imageHelp2_2.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp2_2.setImageDrawable(null);

            if (((BitmapDrawable) imageHelp2_3.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp2_3.setImageDrawable(null);

            if (((BitmapDrawable) imageHelp2_4.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp2_4.setImageDrawable(null);
            
            if (((BitmapDrawable) imageHelp2_5.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp2_5.setImageDrawable(null);
            
            if (((BitmapDrawable) imageHelp2_6.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp2_6.setImageDrawable(null);

            if (((BitmapDrawable) imageHelp3.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp3.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp4.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp4.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp5.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp5.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp6.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp6.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp7.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp7.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp8.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp8.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp9.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp9.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp10.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp10.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp11.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp11.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp12.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp12.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp13.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp13.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp14.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp14.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp15.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp15.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp16.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp16.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp17.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp17.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp18.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp18.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp19.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp19.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp20.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp20.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp21.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp21.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp21_22.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp21_22.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp23.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp23.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp24.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp24.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp25.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp25.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp26.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp26.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp27.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp27.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp28.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp28.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp29.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp29.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp30.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp30.setImageDrawable(null);
            if (((BitmapDrawable) imageHelp31.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                imageHelp31.setImageDrawable(null);
            if (((BitmapDrawable) titleIcon.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                titleIcon.setImageDrawable(null);
            if (((BitmapDrawable) titleIcon5.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                titleIcon5.setImageDrawable(null);
            if (((BitmapDrawable) titleIcon6.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                titleIcon6.setImageDrawable(null);
            if (((BitmapDrawable) titleIcon11.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                titleIcon11.setImageDrawable(null);
            if (((BitmapDrawable) help13a.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                help13a.setImageDrawable(null);
            
            if (((BitmapDrawable) help14a.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                help14a.setImageDrawable(null);
            
            if (((BitmapDrawable) help18a.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                help18a.setImageDrawable(null);
            
            if (((BitmapDrawable) help18b.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                help18b.setImageDrawable(null);
            
            if (((BitmapDrawable) help18c.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                help18c.setImageDrawable(null);
            
            if (((BitmapDrawable) help18d.getDrawable()).getBitmap()
                    .getByteCount() > 0)
                help18d.setImageDrawable(null);
        } catch (Exception ex) {
        }
        // Runs after the try whether or not it finished, and is only a request to the runtime to
        // collect.
        System.gc();
    }

    /**
     * Reads the section index passed by the caller under "key_moveTo". For example, an intent with
     * key_moveTo = 9 sets moveTo to 9. An intent without extras, or with extras but no such key,
     * gives -1.
     */
    private void loadMoveTo() {
        Bundle bundle = this.getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so the check avoids a
        // NullPointerException and falls back to -1.
        if (null != bundle)
            moveTo = bundle.getInt("key_moveTo", -1);
        else
            moveTo = -1;
    }

    /**
     * Looks up every view once so the other methods can use the fields. It must run after
     * setContentView, or findViewById finds nothing.
     */
    private void bindViews() {

        scrollView = (HelpScrollView) findViewById(AppResources.IdRes.scrollView);
        // From this point the scroll view reports offsets to onScrolled, which reads the header
        // tops recorded on focus.
        scrollView.setOnScrollListener(this);
        forewordTopLayout = (LinearLayout) findViewById(AppResources.IdRes.foreword_top_1);
        layoutContentTitle = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title);
        layoutContentTitle1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_1);
        layoutContentTitle2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_2);
        layoutContentTitle3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_3);
        layoutContentTitle4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4);
        layoutContentTitle5 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_5);
        layoutContentTitle6 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_6);
        layoutContentTitle7 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_7);
        layoutContentTitle8 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_8);
        layoutContentTitle8a = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_8a);
        layoutContentTitle9 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_9);
        layoutContentTitle9a = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_9a);
        layoutContentTitle10 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_10);
        layoutContentTitle11 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_11);
        layoutContentTitle12 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_12);
        layoutContentTitle13 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_13);
        layoutContentTitle14 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_14);
        layoutContentTitle15 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_15);
        layoutContentTitle16 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_16);
        layoutContentTitle17 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_17);
        layoutContentTitle18 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_18);
        layoutContentTitle19 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19);
        layoutContentTitle20 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_20);
        // Each picture field is bound to its own id. A field left unbound stays null, and every
        // later access to it goes through a try block in this class.
        imageHelp = (ImageView) findViewById(AppResources.IdRes.im_help);
        imageHelp1 = (ImageView) findViewById(AppResources.IdRes.im_help1);
        imageHelp2_1 = (ImageView) findViewById(AppResources.IdRes.im_help2_1);
        imageHelp2_2 = (ImageView) findViewById(AppResources.IdRes.im_help2_2);
        imageHelp2_3 = (ImageView) findViewById(AppResources.IdRes.im_help2_3);
        imageHelp2_4 = (ImageView) findViewById(AppResources.IdRes.im_help2_4);        
        imageHelp2_5 = (ImageView) findViewById(AppResources.IdRes.im_help2_5);
        imageHelp2_6 = (ImageView) findViewById(AppResources.IdRes.im_help2_6);
        imageHelp3 = (ImageView) findViewById(AppResources.IdRes.im_help3);
        imageHelp4 = (ImageView) findViewById(AppResources.IdRes.im_help4);
        imageHelp5 = (ImageView) findViewById(AppResources.IdRes.im_help5);
        imageHelp6 = (ImageView) findViewById(AppResources.IdRes.im_help6);
        imageHelp7 = (ImageView) findViewById(AppResources.IdRes.im_help7);
        imageHelp8 = (ImageView) findViewById(AppResources.IdRes.im_help8);
        imageHelp9 = (ImageView) findViewById(AppResources.IdRes.im_help9);
        imageHelp10 = (ImageView) findViewById(AppResources.IdRes.im_help10);
        imageHelp11 = (ImageView) findViewById(AppResources.IdRes.im_help11);
        imageHelp12 = (ImageView) findViewById(AppResources.IdRes.im_help12);
        imageHelp13 = (ImageView) findViewById(AppResources.IdRes.im_help13);
        imageHelp14 = (ImageView) findViewById(AppResources.IdRes.im_help14);
        imageHelp15 = (ImageView) findViewById(AppResources.IdRes.im_help15);
        imageHelp16 = (ImageView) findViewById(AppResources.IdRes.im_help16);
        imageHelp17 = (ImageView) findViewById(AppResources.IdRes.im_help17);
        imageHelp18 = (ImageView) findViewById(AppResources.IdRes.im_help18);
        imageHelp19 = (ImageView) findViewById(AppResources.IdRes.im_help19);
        imageHelp20 = (ImageView) findViewById(AppResources.IdRes.im_help20);
        imageHelp21 = (ImageView) findViewById(AppResources.IdRes.im_help21);
        imageHelp21_22 = (ImageView) findViewById(AppResources.IdRes.im_help21_22);
        imageHelp23 = (ImageView) findViewById(AppResources.IdRes.im_help23);
        imageHelp24 = (ImageView) findViewById(AppResources.IdRes.im_help24);
        imageHelp25 = (ImageView) findViewById(AppResources.IdRes.im_help25);
        imageHelp26 = (ImageView) findViewById(AppResources.IdRes.im_help26);
        imageHelp27 = (ImageView) findViewById(AppResources.IdRes.im_help27);
        imageHelp28 = (ImageView) findViewById(AppResources.IdRes.im_help28);
        imageHelp29 = (ImageView) findViewById(AppResources.IdRes.im_help29);
        imageHelp31 = (ImageView) findViewById(AppResources.IdRes.im_help31);
        imageHelp30 = (ImageView) findViewById(AppResources.IdRes.im_help30);

        // Title icons are only touched in onDestroy among the shown methods. They are never probed
        // or cleared on scroll.
        titleIcon = (ImageView) findViewById(AppResources.IdRes.title_icon);
        titleIcon5 = (ImageView) findViewById(AppResources.IdRes.title_icon5);
        titleIcon6 = (ImageView) findViewById(AppResources.IdRes.title_icon6);
        titleIcon11 = (ImageView) findViewById(AppResources.IdRes.title_icon11);
        
        // help13a and help14a are loaded for moveTo 7 and in the 9a scroll range, and cleared once
        // the offset passes section 11.
        help13a = (ImageView) findViewById(AppResources.IdRes.im_help13a);
        help14a = (ImageView) findViewById(AppResources.IdRes.im_help14a);
        
        // The four extra section 9 pictures are loaded together with imageHelp16 to imageHelp18,
        // both in case 9 and in the section 9 scroll range.
        help18a = (ImageView) findViewById(AppResources.IdRes.help18a);
        help18b = (ImageView) findViewById(AppResources.IdRes.help18b);
        help18c = (ImageView) findViewById(AppResources.IdRes.help18c);
        help18d = (ImageView) findViewById(AppResources.IdRes.help18d);
        
        // Both title views get their text in setHelpTexts, so they must be bound before that call.
        helpContentTitle1 = (TextView) findViewById(AppResources.IdRes.help_content_2_title1);
        helpContentTitle  = (TextView) findViewById(AppResources.IdRes.help_content_2_title);             
    }

    /**
     * Builds the two HTML titles and, when the caller asked for one of the last two sections,
     * preloads their pictures before the first scroll.
     */
    private void setHelpTexts() {
        // The same format resource is used for both titles, filled with a title string and its
        // companion string. The format must take two arguments, or String.format throws.
        final String titleString = String.format(
        		getString(AppResources.StringRes.help_content_2_title_format)
        		,getString(AppResources.StringRes.help_content_2_title)
        		,getString(AppResources.StringRes.help_content_2_title_a)
        		);        
        final String titleString1 = String.format(
        		getString(AppResources.StringRes.help_content_2_title_format)
        		,getString(AppResources.StringRes.help_content_2_title1)
        		,getString(AppResources.StringRes.help_content_2_title1_a)
        		);        
        
        // Html.fromHtml turns the formatted string into styled text, so markup in the resources is
        // shown as formatting rather than as raw tags.
        helpContentTitle1.setText(Html.fromHtml(titleString1));
        helpContentTitle.setText(Html.fromHtml(titleString));
        
        // Sections 19 and 20 sit at the bottom of the guide. Setting imageHelp29 to imageHelp31
        // here gives the views their picture before the jump in onWindowFocusChanged. imageHelp29
        // belongs to section 18 in onScrolled, and section 19's picture is imageHelp30.
        if (moveTo == 19 || moveTo == 20) {
            
            imageHelp29.setImageResource(AppResources.DrawableRes.help29);
            imageHelp30.setImageResource(AppResources.DrawableRes.help30);
            imageHelp31.setImageResource(AppResources.DrawableRes.help31);
        }
    }

    
    /**
     * Measures the header positions and jumps to the requested section. Layout is finished by the
     * time the window first gains focus, so getTop() returns real values here and not 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus gain, not only the first. Returning to this window from another one
        // records the tops again and scrolls back to the requested section. With moveTo -1 that
        // means back to the top.
        if (hasFocus) {
            // Each getTop() is relative to the view's parent. It matches the scroll offset only
            // for headers whose parent starts at the top of the scrolled content.
            imageHelp1Top = imageHelp1.getTop();
            imageHelp1Bottom = imageHelp1.getBottom();
            
            titleTop = layoutContentTitle.getTop();
            title1Top = layoutContentTitle1.getTop();
            title2Top = layoutContentTitle2.getTop();
            title3Top = layoutContentTitle3.getTop();
            title4Top = layoutContentTitle4.getTop();
            title5Top = layoutContentTitle5.getTop();
            title6Top = layoutContentTitle6.getTop();
            title7Top = layoutContentTitle7.getTop();
            title8Top = layoutContentTitle8.getTop();
            title8aTop = layoutContentTitle8a.getTop();         
            title9aTop = layoutContentTitle9a.getTop();
            title9Top = layoutContentTitle9.getTop();
            title10Top = layoutContentTitle10.getTop();
            title11Top = layoutContentTitle11.getTop();
            title12Top = layoutContentTitle12.getTop();
            title13Top = layoutContentTitle13.getTop();
            title14Top = layoutContentTitle14.getTop();
            title15Top = layoutContentTitle15.getTop();
            title16Top = layoutContentTitle16.getTop();
            title17Top = layoutContentTitle17.getTop();
            title18Top = layoutContentTitle18.getTop();
            title19Top = layoutContentTitle19.getTop();
            title20Top = layoutContentTitle20.getTop();
            // The foreword top bounds the range in which onScrolled reattaches the first picture.
            forewordTop = forewordTopLayout.getTop();

            // Stays 0 for -1 and for any value without a case, so those requests leave the guide
            // at its top.
            int moveToY = 0; 

            // Each case picks its header top and, for some sections, sets that section's pictures
            // right away. The other sections get their pictures only when onScrolled sees an
            // offset in their range.
            switch (moveTo) {
                // No section was requested, so only the first picture is loaded and the scroll
                // target stays 0.
                case -1: 
                    imageHelp.setImageResource(AppResources.DrawableRes.help);
                    break;
                case 0: 
                    moveToY = titleTop;
                    break;
                case 1: 
                    moveToY = title1Top;
                    break;
                // Sets imageHelp1 and the first three section 2 pictures. imageHelp2_4 to
                // imageHelp2_6 are only loaded by onScrolled, in the section 3 range.
                case 2: 
                    moveToY = title2Top;
                    imageHelp1.setImageResource(AppResources.DrawableRes.help1);
					imageHelp2_1.setImageResource(AppResources.DrawableRes.help2_1);
					imageHelp2_2.setImageResource(AppResources.DrawableRes.help2_2);
					imageHelp2_3.setImageResource(AppResources.DrawableRes.help2_3);
                    
                    break;
                case 3: 
                    moveToY = title3Top;
                    break;
                case 4: 
                    moveToY = title4Top;                
                    break;
                case 5: 
                    moveToY = title5Top;
                    imageHelp7.setImageResource(AppResources.DrawableRes.help7);
                    imageHelp8.setImageResource(AppResources.DrawableRes.help8);
                    break;
                case 6: 
                    moveToY = title6Top;
                    imageHelp11.setImageResource(AppResources.DrawableRes.help11);
                    break;
                // Loads help13a and help14a as well, which onScrolled otherwise loads only in the
                // 9a range.
                case 7: 
                    moveToY = title7Top;
                    imageHelp11.setImageResource(AppResources.DrawableRes.help11);
                    imageHelp12.setImageResource(AppResources.DrawableRes.help12);
                    help13a.setImageResource(AppResources.DrawableRes.help13a);
                    help14a.setImageResource(AppResources.DrawableRes.help14a);
                    break;
                case 8: 
                    moveToY = title8Top;
                    imageHelp13.setImageResource(AppResources.DrawableRes.help13);
                    imageHelp14.setImageResource(AppResources.DrawableRes.help14);
                    imageHelp15.setImageResource(AppResources.DrawableRes.help15);
                    break;
                case 9: 
                    moveToY = title9Top;
                    imageHelp16.setImageResource(AppResources.DrawableRes.help16);
                    imageHelp17.setImageResource(AppResources.DrawableRes.help17);
                    imageHelp18.setImageResource(AppResources.DrawableRes.help18);
                    help18a.setImageResource(AppResources.DrawableRes.help18a);
                    help18b.setImageResource(AppResources.DrawableRes.help18b);
                    help18c.setImageResource(AppResources.DrawableRes.help18c);
                    help18d.setImageResource(AppResources.DrawableRes.help18d);
                    break;
                case 10: 
                    moveToY = title10Top;
                    imageHelp19.setImageResource(AppResources.DrawableRes.help19);
                    imageHelp20.setImageResource(AppResources.DrawableRes.help20);
                    break;
                case 11: 
                    moveToY = title11Top;
                    imageHelp21.setImageResource(AppResources.DrawableRes.help21);
                    break;
                case 12: 
                    moveToY = title12Top;
                    break;
                case 13: 
                    moveToY = title13Top;
                    break;
                case 14: 
                    moveToY = title14Top;
                    break;
                case 15: 
                    moveToY = title15Top;
                    break;
                case 16: 
                    moveToY = title16Top;
                    break;
                case 17: 
                    moveToY = title17Top;
                    break;
                case 18: 
                    moveToY = title18Top;
                    break;
                // Only scrolls here. The section's pictures were already set in setHelpTexts.
                case 19: 
                    moveToY = title19Top;
                    break;
                // The last section gets special handling depending on the build's market flags.
                case 20: 
                	{
	                       moveToY = title20Top;
	
	                       // When Quadetec.isUsMarket() is false or
	                       // Quadetec.isUsSimplifiedCnVariant() is true, the guide is scrolled to
	                       // its very bottom instead of to the header top.
	                       if (!Quadetec.isUsMarket()
	                    		   || Quadetec.isUsSimplifiedCnVariant())
	                       {
	                               // fullScroll(FOCUS_DOWN) goes to the end of the content. The
	                               // return skips the scrollTo below, which would otherwise move
	                               // the view back to title20Top.
	                               scrollView.fullScroll(View.FOCUS_DOWN);
	                               return;
	                       }
            	   }
                
            }

            // Jumps without animation. For example, moveTo 5 with title5Top at 3400 scrolls to y =
            // 3400. That puts the section 5 header at the top edge, and the offset falls in
            // section 5's range in onScrolled.
            scrollView.scrollTo(0, moveToY);
        }
    }
    /**
     * Called with the scroll offset. Images far from y are released first. Then the images
     * belonging to the section that y falls in are attached if missing. Each range runs from one
     * recorded title top up to, but not including, the next one.
     */
    @Override
    public void onScrolled(int y) {

        // Logs every scroll event under the tag "HelpGuide".
        Log.d("HelpGuide","scrollY : "+y);
        // Clearing runs before reloading. A picture cleared here for being far away can still be
        // reattached below in the same call if the offset falls inside its section.
        recycleOffscreenImages(y);

        // Between forewordTop and title2Top no block matches, so scrolling there neither loads nor
        // probes anything. The same holds between title4Top and title5Top, since no block covers
        // section 4.
        if (y >= 0 && y < forewordTop) {
            // The cast and getBitmap call serve as a probe. A present drawable is left untouched,
            // while a null one throws NullPointerException, and the catch sets the resource again.
            // Only NullPointerException is caught.
            try {
                ((BitmapDrawable) imageHelp.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp.setImageResource(AppResources.DrawableRes.help);
            }
        }

        // For example, with title2Top at 1200 and title3Top at 2000, an offset of 1500 probes
        // imageHelp1. An offset of exactly 2000 moves on to the section 3 block instead.
        if (y >= title2Top && y < title3Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp1.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp1.setImageResource(AppResources.DrawableRes.help1);
            }
        }

        // The probes run in order and the first null drawable jumps to the catch. The catch then
        // sets all six pictures, including those that were still present.
        if (y >= title3Top && y < title4Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp2_1.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp2_2.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp2_3.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp2_4.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp2_5.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp2_6.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp2_1.setImageResource(AppResources.DrawableRes.help2_1);
                imageHelp2_2.setImageResource(AppResources.DrawableRes.help2_2);
                imageHelp2_3.setImageResource(AppResources.DrawableRes.help2_3);
                imageHelp2_4.setImageResource(AppResources.DrawableRes.help2_4);
                imageHelp2_5.setImageResource(AppResources.DrawableRes.help2_5);
                imageHelp2_6.setImageResource(AppResources.DrawableRes.help2_6);
            }
        }

        
        if (y >= title5Top && y < title6Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp7.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp8.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp7.setImageResource(AppResources.DrawableRes.help7);
                imageHelp8.setImageResource(AppResources.DrawableRes.help8);
            }
        }       

        
        if (y >= title6Top && y < title7Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp9.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp10.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp9.setImageResource(AppResources.DrawableRes.help7);
                imageHelp10.setImageResource(AppResources.DrawableRes.help10);
            }
        }

        // This range ends at section 9a, not section 8. Section 8's images are probed in the
        // block that follows.
        if (y >= title7Top && y < title9aTop) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp11.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp12.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp11.setImageResource(AppResources.DrawableRes.help11);
                imageHelp12.setImageResource(AppResources.DrawableRes.help12);
            }
        }

        // This range overlaps the one above. An offset in section 8 probes imageHelp11 and
        // imageHelp12 as well as imageHelp13 to imageHelp15.
        if (y >= title8Top && y < title9aTop) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp13.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp14.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp15.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp13.setImageResource(AppResources.DrawableRes.help13);
                imageHelp14.setImageResource(AppResources.DrawableRes.help14);
                imageHelp15.setImageResource(AppResources.DrawableRes.help15);
            }
        }

        // This range has any width only if header 9a lies above header 9 in the layout, that is if
        // title9aTop is less than title9Top.
        if (y >= title9aTop && y < title9Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) help13a.getDrawable()).getBitmap();
                ((BitmapDrawable) help14a.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
            	help13a.setImageResource(AppResources.DrawableRes.help13a);
            	help14a.setImageResource(AppResources.DrawableRes.help14a);
            }
        }

        // The seven section 9 pictures are handled as one group. A single missing drawable causes
        // all seven to be set again.
        if (y >= title9Top && y < title10Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp16.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp17.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp18.getDrawable()).getBitmap();
                ((BitmapDrawable) help18a.getDrawable()).getBitmap();
                ((BitmapDrawable) help18b.getDrawable()).getBitmap();
                ((BitmapDrawable) help18c.getDrawable()).getBitmap();
                ((BitmapDrawable) help18d.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp16.setImageResource(AppResources.DrawableRes.help16);
                imageHelp17.setImageResource(AppResources.DrawableRes.help17);
                imageHelp18.setImageResource(AppResources.DrawableRes.help18);
                help18a.setImageResource(AppResources.DrawableRes.help18a);
                help18b.setImageResource(AppResources.DrawableRes.help18b);
                help18c.setImageResource(AppResources.DrawableRes.help18c);
                help18d.setImageResource(AppResources.DrawableRes.help18d);
            }
        }

        if (y >= title10Top && y < title11Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp19.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp20.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp19.setImageResource(AppResources.DrawableRes.help19);
                imageHelp20.setImageResource(AppResources.DrawableRes.help20);
            }
        }

        // For example, with title11Top at 6000 and title12Top at 6500, offsets 6000 to 6499 probe
        // imageHelp21. The second rule in recycleOffscreenImages also applies from 6001 onward,
        // but it does not touch imageHelp21.
        if (y >= title11Top && y < title12Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp21.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp21.setImageResource(AppResources.DrawableRes.help21);
            }
        }
        
        // Section 12 has a single picture, imageHelp21_22.
        if (y >= title12Top && y < title13Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp21_22.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp21_22.setImageResource(AppResources.DrawableRes.help21_22);
            }
        }

        if (y >= title13Top && y < title14Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp23.getDrawable()).getBitmap();
                ((BitmapDrawable) imageHelp24.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp23.setImageResource(AppResources.DrawableRes.help23);
                imageHelp24.setImageResource(AppResources.DrawableRes.help24);               
            }
        }

        if (y >= title14Top && y < title15Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp25.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp25.setImageResource(AppResources.DrawableRes.help25);
            }
        }

        if (y >= title15Top && y < title16Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp26.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp26.setImageResource(AppResources.DrawableRes.help26);
            }
        }

        if (y >= title16Top && y < title17Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp27.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp27.setImageResource(AppResources.DrawableRes.help27);
            }
        }

        if (y >= title17Top && y < title18Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp28.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp28.setImageResource(AppResources.DrawableRes.help28);
            }
        }
      
        if (y >= title18Top && y < title19Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp29.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp29.setImageResource(AppResources.DrawableRes.help29);
            }
        }

        // imageHelp30 may already be present from setHelpTexts, in which case the probe finds a
        // drawable and nothing is reloaded.
        if (y >= title19Top && y < title20Top) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp30.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp30.setImageResource(AppResources.DrawableRes.help30);
            }
        }
        // The last range has no upper bound, so every offset at or below header 20 keeps
        // imageHelp31 loaded.
        if (y >= title20Top ) {
            try {
                Log.d("HelpGuide", "recycle");
                ((BitmapDrawable) imageHelp31.getDrawable()).getBitmap();
            } catch (NullPointerException ex) {
                imageHelp31.setImageResource(AppResources.DrawableRes.help31);
            }
        }
    }

    /**
     * The two thresholds leave a window: from title9Top up to and including title11Top, nothing is
     * released. Above section 9, the images from section 10 onward are released. Past section 11,
     * the images of sections up to 9a are released.
     */
    private void recycleOffscreenImages(int y) {
        // For example, with title9Top at 4000 and title11Top at 6000: y = 3000 clears the pictures
        // of sections 10 and later, y = 5000 or 6000 clears nothing, and y = 6001 clears the early
        // sections. Each view has its own try, so a null view reference skips only that view and
        // the rest are still cleared.
        if (y < title9Top) {           
            // Setting a null drawable is what onScrolled later reads as "not loaded", so a section
            // cleared here is reloaded once the offset returns to its range.
            try {
                imageHelp31.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp30.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp29.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp28.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp27.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp26.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp25.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }            
            try {
                imageHelp24.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp23.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp21_22.setImageDrawable(null);
            } catch (NullPointerException ex) {
            } 
            try {
                imageHelp21.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp20.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp19.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
        }


        // The comparison is strict, so an offset exactly at title11Top falls in the window where
        // nothing is cleared.
        if (y > title11Top) {
            // Clears pictures of the 9a range and of sections 7, 6, 5, 3 and 2, plus imageHelp1
            // and the first picture. Each is reloaded by onScrolled when its range comes back into
            // view.
            try {
                help13a.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                help14a.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp11.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp12.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp9.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp10.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp7.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp8.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp2_1.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp2_2.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp2_3.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp2_4.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp2_5.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
            try {
                imageHelp2_6.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp1.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }

            try {
                imageHelp.setImageDrawable(null);
            } catch (NullPointerException ex) {
            }
        }
    }

	/**
	 * Replaces the default back handling, because super.onBackPressed() is not called. The screen
	 * always closes with result code 2.
	 */
	@Override
    public void onBackPressed() {
		// The bundle is empty, so the result intent carries no data. The caller can only tell from
		// the code 2 that the guide was left with the back key.
		Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        // The result must be set before finish(), or the calling activity would not get code 2 and
        // this intent.
        setResult(2, mIntent);
        finish();
	}    

}
