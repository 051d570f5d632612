/*
 * Shows a scrolling help page and, on the first window focus gain, scrolls to the part chosen by
 * the integer extra key_moveTo from the launching Intent. onCreate reads that extra, binds the
 * HelpScrollView, two content images, a title icon and the title layout, then runs the format
 * calls. In this class the two content images get drawables only in the moveTo 5 jump or in the
 * reload inside onScrolled. onWindowFocusChanged maps moveTo to an int offset field, to titleTop,
 * or to a full scroll to the bottom, and movedToTarget keeps the jump to one per instance.
 * onScrolled logs each offset and reloads the images when either is empty in the title range; back
 * returns result code 2.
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
import com.quadetec.android.q98.R;

/**
 * 使用說明提示頁面
 */
public class help_diy extends ParentActivity implements HelpScrollView.OnScrollListener 
{
    /* 要跳轉的段落 */
    int moveTo;
    /**
     * False until the first focus gain; after that, focus gains only refresh titleTop.
     */
    boolean movedToTarget;
    
    /**
     * anchorA is the jump target for moveTo 19 and anchorB for moveTo 20 on the US branch; an int
     * field that is never assigned is 0.
     */
    int anchorA;
    int anchorB;
    int anchorC;
    int anchorD;
    int anchorE;
    int anchorF;
    int anchorG;
    int anchorH;
    int anchorI;
    int anchorJ;
    
    /**
     * Jump targets: moveTo 0 to 4 map to sectionG through sectionK, 6 to 9 to sectionM through
     * sectionP, and 10 to 18 to sectionR through sectionZ, so sectionQ is not a jump target.
     */
    int sectionG;
    int sectionH;
    int sectionI;
    int sectionJ;
    int sectionK;
    int sectionM;
    int sectionN;
    int sectionO;
    int sectionP;
    int sectionQ;
    int sectionR;
    int sectionS;
    int sectionT;
    int sectionU;
    int sectionV;
    int sectionW;
    int sectionX;
    int sectionY;
    int sectionZ;
    int anchorAa;
    int anchorAb;
    int anchorAc;
    int anchorAd;
    int anchorAe;
    int anchorAf;
    int anchorAg;
    
    int anchorK;
    int anchorL;
    int anchorM;
    int anchorN;
    int anchorO;
    int anchorP;
    int anchorQ;
    int anchorR;
    int anchorS;
    int anchorT;
    int anchorU;
    int anchorV;
    int anchorW;
    int anchorX;
    int anchorY;
    int anchorZ;
    
    /**
     * Top edge of titleLayout within its parent, refreshed on every focus gain; it is the target
     * for moveTo 5 and the lower bound of the image check range in onScrolled.
     */
    int titleTop;
    
    /* view */
    HelpScrollView scrollView;
    LinearLayout titleLayout;
    /**
     * imageTop and imageBottom are filled by the moveTo 5 case or by onScrolled, and both are
     * cleared in onDestroy.
     */
    ImageView imageTop;
    ImageView imageBottom;
    /**
     * In this class titleIcon is only looked up and cleared; no drawable is set on it here.
     */
    ImageView titleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must precede bindViews, because findViewById only searches the layout set here.
        setContentView(R.layout.layout_guide_diy);
        
        readMoveTo();
        // Must run before the first focus gain and scroll event, since both dereference
        // scrollView, titleLayout and the two content images.
        bindViews();
        fillTexts();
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
        
        /* free resources */
        imageTop.setImageDrawable(null);
        imageBottom.setImageDrawable(null);
        // All three image views are emptied, so the bitmaps they held can be collected once the
        // activity is gone.
        titleIcon.setImageDrawable(null);
        
        // Only a request to the runtime, which may ignore it.
        System.gc();
    }
    
    private void readMoveTo()
    {
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            // Without extras or without key_moveTo, moveTo becomes -1, which no switch case
            // handles, so the first focus gain scrolls to offset 0.
            moveTo = b.getInt("key_moveTo", -1);
        }
        else
        {
            moveTo = -1;
        }
    }
    
    private void bindViews()
    {
        scrollView = (HelpScrollView) findViewById(R.id.scrollView);
        // Routes every scroll change to onScrolled with the new vertical offset.
        scrollView.setOnScrollListener(this);
        imageTop = (ImageView) findViewById(R.id.im_help7);
        imageBottom = (ImageView) findViewById(R.id.im_help8);
        titleIcon = (ImageView) findViewById(R.id.title_icon5);
        titleLayout = (LinearLayout) findViewById(R.id.layout_content_title_5);
    }
    
    private void fillTexts()
    {
    	// A format with more specifiers than the arguments given makes String.format throw
    	// MissingFormatArgumentException, which aborts onCreate; surplus arguments are ignored.
    	String titleItemFormat = getString(R.string.help_en_title_format);
    	String.format(titleItemFormat,
                getString(R.string.help_en_title_content1), 
                getString(R.string.help_en_title_content2), 
                getString(R.string.help_en_title_content3), 
                getString(R.string.help_en_title_content4), 
    			getString(R.string.help_en_title_content5), 
                getString(R.string.help_en_title_content6),
                getString(R.string.help_en_title_content7), 
                getString(R.string.help_en_title_content8), 
                getString(R.string.help_en_title_content9), 
                getString(R.string.help_en_title_content10));
    	
    	String contentItemFormat = getString(R.string.help_en_content_format);
    	String.format(contentItemFormat,
                getString(R.string.help_en_content_1), 
                getString(R.string.help_en_content_2),
                getString(R.string.help_en_content_3), 
                getString(R.string.help_en_content_4));
    	
    	String content1ItemFormat = getString(R.string.help_en_content1_format);
    	String.format(content1ItemFormat,
                getString(R.string.help_en_content1_1), 
                getString(R.string.help_en_content1_2), 
                getString(R.string.help_en_content1_3), 
                getString(R.string.help_en_content1_4),
                getString(R.string.help_en_content1_5));
    	
    	// One two-argument format is reused for four pairs: next with a, next1 with a1, next2 with
    	// a2 and next3 with a3.
    	String content2ItemFormat = getString(R.string.help_en_content2_format);
    	String.format(content2ItemFormat,
                getString(R.string.help_en_content2_title_next), 
                getString(R.string.help_en_content2_title_a));
    	String.format(content2ItemFormat,
                getString(R.string.help_en_content2_title_next1), 
                getString(R.string.help_en_content2_a1));
    	String.format(content2ItemFormat,
                getString(R.string.help_en_content2_title_next2), 
                getString(R.string.help_en_content2_a2));
    	String.format(content2ItemFormat,
            	getString(R.string.help_en_content2_title_next3), 
            	getString(R.string.help_en_content2_a3));
    }
    
    /**
     * This runs again on every focus gain, for example after a dialog closes, but the jump and the
     * case 5 image load happen only on the first one.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus)
        {
            // Read before the guard, so the image range check in onScrolled uses the current
            // layout even after the jump has been made.
            titleTop = titleLayout.getTop();
            if (movedToTarget)
                return;
            // Set before the switch, so the early return in case 20 also marks the jump as done.
            movedToTarget = true;
            // Stays 0 for unhandled values such as -1, which puts the page at the top.
            int scrollY = 0;
            switch (moveTo)
            {
                case 0:
                    scrollY = sectionG;
                    break;
                
                case 1:
                    scrollY = sectionH;
                    break;
                    
                case 2:
                    scrollY = sectionI;
                    break;
                
                case 3:
                	scrollY = sectionJ;
                	break;
                
                case 4:
                	scrollY = sectionK;
                    break;
                
                // The jump lands at the start of the range that onScrolled checks, and both images
                // are loaded at once, so they appear without waiting for a scroll event.
                case 5:
                	scrollY = titleTop;
                	imageTop.setImageResource(R.drawable.en_help15);
                    imageBottom.setImageResource(R.drawable.en_help16);
                    break;
                    
                case 6:
                    scrollY = sectionM;
                    break;
                    
                case 7:
                    scrollY = sectionN;
                    break;
                    
                case 8:
                    scrollY = sectionO;
                    break;
                
                case 9:
                	scrollY = sectionP;
                	break;
                
                case 10:
                	scrollY = sectionR;
                	break;
                
                case 11:
                    scrollY = sectionS;
                    break;
                
                case 12:
                    scrollY = sectionT;
                    break;
                
                case 13:
                	scrollY = sectionU;
                    break;
                
                case 14:
                	scrollY = sectionV;
                	break;
                
                case 15:
                    scrollY = sectionW;
                    break;
                
                case 16:
                	scrollY = sectionX;
                	break;
                
                case 17:
                    scrollY = sectionY;
                    break;
                    
                case 18:
                	scrollY = sectionZ;
                	break;
                
                case 19:
                    scrollY = anchorA;
                    break;
                
                // Only US-market builds that are not the simplified-Chinese variant scroll to
                // anchorB; all others scroll to the bottom and return, which keeps the scrollTo
                // below from undoing the full scroll.
                case 20:
                	scrollY = anchorB;
                    if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
                    {
                        scrollY = anchorB;
                    }
                    else
                    {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        return;
                    }
            }
            // The horizontal position is always 0; the vertical offset is the one the case chose.
            scrollView.scrollTo(0, scrollY);
        }
    }

    @Override
    public void onScrolled(int scrollY)
    {
        // Every scroll change is logged under the tag HelpGuide, which shows the offsets the
        // thresholds are compared against.
        Log.d("HelpGuide", "scrollY : " + scrollY);
        
        if (scrollY >= 0)
        {
        }
        if (scrollY >= anchorD)
        {
        }
        if (scrollY >= sectionI)
        {
        }
        if (scrollY >= anchorF)
        {
        }
        if (scrollY >= anchorH)
        {
        }
        if (scrollY >= anchorH)
        {
        }
        if (scrollY >= anchorJ)
        {
        }
        if (scrollY >= sectionP)
        {
        }
        if (scrollY >= anchorM)
        {
        }
        if (scrollY >= anchorN)
        {
        }
        if (scrollY >= anchorO)
        {
        }
        if (scrollY >= anchorP)
        {
        }
        if (scrollY >= anchorQ)
        {
        }
        if (scrollY >= anchorR)
        {
        }
        if (scrollY >= anchorS)
        {
        }
        if (scrollY >= anchorT)
        {
        }
        if (scrollY >= anchorL)
        {
        }
        // The images are only checked while the offset is from titleTop up to, but not including,
        // sectionM. For example, with titleTop 1200 and sectionM 2400, offsets 1200 through 2399
        // trigger the check. While sectionM is not above titleTop, every offset from titleTop on does.
        if (scrollY >= titleTop && (sectionM <= titleTop || scrollY < sectionM))
        {
            // If either view holds no drawable, the null cast succeeds but getBitmap throws
            // NullPointerException; the catch then reloads both images, even if only one of them
            // was empty.
            try {
                Log.d("HelpGuide", "recycle");
                
                ((BitmapDrawable)imageTop.getDrawable()).getBitmap();
                ((BitmapDrawable)imageBottom.getDrawable()).getBitmap();
            } catch (NullPointerException e) { 
            	/* 圖片尚未載入或已釋放時重新載入 */
            	imageTop.setImageResource(R.drawable.en_help15);
                imageBottom.setImageResource(R.drawable.en_help16);
            }
        }
        if (scrollY >= sectionM)
        {
        }
        if (scrollY >= sectionN)
        {
        }
        if (scrollY >= sectionQ)
        {
        }
        if (scrollY >= sectionP && scrollY < sectionR)
        {
            try {
                Log.d("HelpGuide", "recycle");
            } catch (NullPointerException e) { }
        }
        if (scrollY >= sectionR)
        {
        }
        if (scrollY >= sectionS)
        {
        }
        if (scrollY >= anchorW)
        {
        }
        if (scrollY >= anchorX)
        {
        }
        if (scrollY >= anchorU)
        {
        }
        if (scrollY >= anchorV)
        {
        }
        if (scrollY >= sectionT)
        {
        }
        if (scrollY >= anchorY)
        {
        }
        if (scrollY >= anchorZ)
        {
        }
        if (scrollY >= anchorAa)
        {
        }
        if (scrollY >= sectionU)
        {
        }
        if (scrollY >= sectionV)
        {
        }
        if (scrollY >= sectionW)
        {
        }
        if (scrollY >= sectionX)
        {
        }
        if (scrollY >= sectionY)
        {
        }
        if (scrollY >= sectionZ)
        {
        }
        if (scrollY >= anchorA)
        {
        }
        if (scrollY >= anchorAc)
        {
        }
        if (scrollY >= anchorAd)
        {
        }
        if (scrollY >= anchorAe)
        {
        }
        if (scrollY >= anchorAf)
        {
        }
    }
    
    @Override
    public void onBackPressed() 
    {
        // The caller always receives an Intent with an empty extras Bundle, so it has to rely on
        // the result code alone.
        Bundle options = new Bundle();
        Intent res = new Intent();
        res.putExtras(options);
        
        // Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller's
        // onActivityResult must check for 2 explicitly.
        setResult(2, res);
        finish();
    }
}
