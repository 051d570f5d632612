/*
 * Shows a scrolling help page and, on the first window focus gain, scrolls it to the part chosen
 * by the integer extra key_moveTo from the launching Intent. onCreate reads that extra, binds the
 * HelpScrollView, two images and the title layout, runs the format calls and loads both images.
 * onWindowFocusChanged maps moveTo to one of the int offset fields, to titleTop, or to a full
 * scroll to the bottom, and movedToTarget limits that jump to one per activity instance. As the
 * page scrolls, onScrolled logs each offset and, from titleTop down, reloads both images when
 * helpImage holds no drawable. Back returns result code 2.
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
public class help_diary extends ParentActivity implements HelpScrollView.OnScrollListener
{
    /* 要跳轉的段落 */
    int moveTo;
    /**
     * False until the first focus gain; once set, later focus gains only refresh titleTop and skip
     * the jump.
     */
    boolean movedToTarget;
    
    /**
     * Scroll offsets in pixels, compared against the current scroll position in onScrolled; an int
     * field that is never assigned is 0, which any offset of 0 or more passes.
     */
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
     * Jump targets for moveTo: 0 to 9 map to sectionF through sectionO, and 10 to 19 map to
     * sectionQ through sectionZ, so sectionP is not a jump target.
     */
    int sectionF;
    int sectionG;
    int sectionH;
    int sectionI;
    int sectionJ;
    int sectionK;
    int sectionL;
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
     * Top edge of titleLayout within its parent, read again on every focus gain; it is the target
     * for moveTo 20 on the US branch and the lower bound for the image check in onScrolled.
     */
    int titleTop;

    
    /* view */
    HelpScrollView scrollView;
    LinearLayout titleLayout;
    /**
     * helpImage has its drawable cleared in onDestroy; onScrolled uses it to decide whether both
     * images need reloading.
     */
    ImageView helpImage;
    ImageView enHelpImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before bindViews, because findViewById only finds views in the layout set here.
        setContentView(R.layout.layout_guide_diary);
        
        // moveTo is only stored here; it is acted on later, when the window first gains focus and
        // the layout has been measured.
        readMoveTo();
        bindViews();
        // Runs after bindViews because it sets drawables on helpImage and enHelpImage.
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
        helpImage.setImageDrawable(null);
        
        // Only asks the runtime to collect garbage; the call may have no effect.
        System.gc();
    }
    
    private void readMoveTo()
    {
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            // With no extras, or extras without key_moveTo, moveTo is -1, which matches no switch
            // case, so the first focus gain scrolls to offset 0.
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
        // Registers this activity so that each scroll change reaches onScrolled with the new
        // vertical offset.
        scrollView.setOnScrollListener(this);
        helpImage = (ImageView) findViewById(R.id.im_help31);
        enHelpImage = (ImageView) findViewById(R.id.im_en_help56);
        titleLayout = (LinearLayout) findViewById(R.id.layout_content_title_20);
    }
    
    private void fillTexts()
    {
    	// If a format string has more specifiers than the arguments passed, String.format throws
    	// MissingFormatArgumentException and onCreate fails; surplus arguments are ignored.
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
    	
    	String content2ItemFormat = getString(R.string.help_en_content2_format);
    	// The same two-argument format is applied to four title and text pairs, next with a, next1
    	// with a1, next2 with a2 and next3 with a3.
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
    	
    	// Both images get drawables at creation; if helpImage is later found without a drawable,
    	// the check in onScrolled loads both again.
    	helpImage.setImageResource(R.drawable.en_help55);
    	enHelpImage.setImageResource(R.drawable.en_help56);
    }
    
    /**
     * This runs again on every focus gain, for example after a dialog closes, but the jump to
     * moveTo happens only on the first one.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus)
        {
            // Read before the movedToTarget guard, so titleTop follows the layout on every focus
            // gain, even after the jump has already been made.
            titleTop = titleLayout.getTop();
            if (movedToTarget)
                return;
            // Set before the switch, so moveTo 20 also counts as done when it takes the
            // early-return branch.
            movedToTarget = true;
            // Stays 0 for any moveTo that no case handles, for example -1, so such a value scrolls
            // to the top.
            int scrollY = 0;
            switch (moveTo)
            {
                case 0:
                    scrollY = sectionF;
                    break;
                
                case 1:
                    scrollY = sectionG;
                    break;
                    
                case 2:
                    scrollY = sectionH;
                    break;
                
                case 3:
                	scrollY = sectionI;
                	break;
                
                case 4:
                	scrollY = sectionJ;
                    break;
                
                case 5:
                	scrollY = sectionK;
                    break;
                    
                case 6:
                    scrollY = sectionL;
                    break;
                    
                case 7:
                    scrollY = sectionM;
                    break;
                    
                case 8:
                    scrollY = sectionN;
                    break;
                
                case 9:
                	scrollY = sectionO;
                	break;
                
                case 10:
                	scrollY = sectionQ;
                	break;
                
                case 11:
                    scrollY = sectionR;
                    break;
                
                case 12:
                    scrollY = sectionS;
                    break;
                
                case 13:
                	scrollY = sectionT;
                	break;
                
                case 14:
                	scrollY = sectionU;
                	break;
                
                case 15:
                    scrollY = sectionV;
                    break;
                
                case 16:
                	scrollY = sectionW;
                	break;
                
                case 17:
                    scrollY = sectionX;
                    break;
                    
                case 18:
                	scrollY = sectionY;
                	break;
                
                case 19:
                    scrollY = sectionZ;
                    break;
                
                // titleTop is used only for US-market builds that are not the simplified-Chinese
                // variant; every other build scrolls to the bottom and returns, so the scrollTo
                // below cannot override the full scroll.
                case 20:
                	scrollY = titleTop;
                    if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant())
                    {
                        scrollY = titleTop;
                    }
                    else
                    {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        return;
                    }
            }
            // The horizontal position is always 0; only the vertical offset comes from the chosen
            // case.
            scrollView.scrollTo(0, scrollY);
        }
    }
    
    @Override
    public void onScrolled(int scrollY)
    {
        // Logs every offset under the tag HelpGuide, which helps when measuring where each section
        // begins.
        Log.d("HelpGuide", "scrollY : " + scrollY);
        
        if (scrollY >= 0)
        {
        }
        if (scrollY >= anchorC)
        {
        }
        if (scrollY >= sectionH)
        {
        }
        if (scrollY >= anchorE)
        {
        }
        if (scrollY >= anchorG)
        {
        }
        if (scrollY >= anchorG)
        {
        }
        if (scrollY >= anchorI)
        {
        }
        if (scrollY >= sectionO)
        {
        }
        if (scrollY >= anchorL)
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
        if (scrollY >= anchorK)
        {
        }  
        if (scrollY >= sectionK)
        {
        }
        if (scrollY >= sectionL)
        {
        }
        if (scrollY >= sectionM)
        {
        }
        if (scrollY >= sectionP)
        {
        }
        if (scrollY >= sectionO && scrollY < sectionQ)
        {
            try {
                Log.d("HelpGuide", "recycle");
            } catch (NullPointerException e) { }
        }
        if (scrollY >= sectionQ)
        {
        }
        if (scrollY >= sectionR)
        {
        }
        if (scrollY >= anchorV)
        {
        }
        if (scrollY >= anchorW)
        {
        }
        if (scrollY >= anchorT)
        {
        }
        if (scrollY >= anchorU)
        {
        }
        if (scrollY >= sectionS)
        {
        }
        if (scrollY >= anchorX)
        {
        }
        if (scrollY >= anchorY)
        {
        }
        if (scrollY >= anchorZ)
        {
        }
        if (scrollY >= sectionT)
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
        if (scrollY >= anchorAb)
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
        // Casting a null drawable succeeds, but getBitmap on it then throws NullPointerException,
        // and the catch reloads both images. For example, with titleTop 1200, offset 1199 skips
        // this check and 1200 runs it.
        if (scrollY >= titleTop)
        {
        	try {
                Log.d("HelpGuide", "recycle");
                                
                ((BitmapDrawable)helpImage.getDrawable()).getBitmap();
            } catch (NullPointerException e) { 
            	/* 圖片已釋放時重新載入 */
            	helpImage.setImageResource(R.drawable.en_help55);
            	enHelpImage.setImageResource(R.drawable.en_help56);
            }
        }
    }
    
    /**
     * Replaces the default back behaviour: the activity finishes with result code 2 and an Intent
     * carrying an empty Bundle.
     */
    @Override
    public void onBackPressed() 
    {
        Bundle options = new Bundle();
        Intent res = new Intent();
        res.putExtras(options);
        
        // The caller's onActivityResult receives 2, which is neither RESULT_OK (-1) nor
        // RESULT_CANCELED (0).
        setResult(2, res);
        finish();
    }
}
