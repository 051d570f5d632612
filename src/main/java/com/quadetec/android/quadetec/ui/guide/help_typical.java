/*
 * Shows a scrolling help screen from the typical-guide layout and can jump to a section picked by
 * the launching Intent's "key_moveTo" extra. onCreate reads that extra and binds the views. The
 * first time the window gains focus, onWindowFocusChanged reads layout positions and scrolls to
 * the chosen offset. On each report from the HelpScrollView, onScrolled makes the next non-visible
 * block visible, in a fixed order, and reloads help images whose drawable is missing when the
 * scroll position is in their range. Back returns result code 2, and onDestroy clears the image
 * drawables.
 */
package com.quadetec.android.quadetec.ui.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadetec.android.q98.AppResources;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.util.HelpScrollView;

/**
 * Registered in bindViews as the HelpScrollView's scroll listener, so onScrolled runs for this
 * activity's own scroll view.
 */
public class help_typical extends com.quadetec.android.quadetec.ui.base.util.ParentActivity implements HelpScrollView.OnScrollListener {

  /**
   * Section index from the Intent, or -1 when the extra or the extras are absent; -1 matches no
   * switch case in onWindowFocusChanged, so the jump offset stays 0 and the view goes to the top.
   */
  int moveTo;
  /**
   * Set on the first focus gain so the jump runs once, even though focus can return many times.
   */
  boolean movedToTarget;
  int offsetCase0;
  int offsetCase1;
  int offsetCase2;
  /**
   * Filled with titleBlock3.getTop() on each focus gain; with offsetCase2 it bounds the scroll
   * range in which onScrolled checks helpImage1.
   */
  int offsetCase3;
  int offsetCase4;
  int offsetCase5;
  int offsetCase6;
  int offsetCase7;
  int offsetCase8;
  int offsetCase9;
  int offsetCase10;
  int offsetCase11;
  int offsetCase12;
  int offsetCase13;
  int offsetCase14;
  int offsetCase15;
  int offsetCase16;
  int offsetCase17;
  int offsetCase18;
  int offsetCase19;
  int offsetCase20;
  /**
   * Each start/end pair is a half-open range [start, end) that onScrolled compares with scrollY to
   * decide when to check one group of images.
   */
  int rangeStart5;
  int rangeEnd5;
  int rangeStart6;
  int rangeEnd6;
  /**
   * Captured from helpImage1's layout bounds on each focus gain.
   */
  int helpImageTop;
  int helpImageBottom;
  HelpScrollView scrollView;
  LinearLayout titleBlock3;
  LinearLayout textBlock3;
  LinearLayout titleBlock4;
  LinearLayout textBlock4;
  LinearLayout titleBlock4_1;
  LinearLayout textBlock4Next1;
  LinearLayout titleBlock4_2En;
  LinearLayout titleBlock4_2;
  LinearLayout textBlock4Next2;
  LinearLayout titleBlock4_3En;
  LinearLayout titleBlock4_3;
  LinearLayout textBlock4Next3;
  LinearLayout textBlock4T2;
  LinearLayout textBlock4T3;
  LinearLayout textBlock4T4;
  LinearLayout textBlock4T5;
  LinearLayout content4_1;
  LinearLayout content4_2;
  LinearLayout content4_3;
  LinearLayout content4_4;
  LinearLayout helpArea1;
  LinearLayout helpArea2;
  LinearLayout helpArea3;
  LinearLayout helpArea4;
  LinearLayout helpArea5;
  LinearLayout helpArea6;
  ImageView helpImage1;
  ImageView helpImage2_1;
  ImageView helpImage2_2;
  ImageView helpImage2_3;
  ImageView helpImage2_4;
  ImageView helpImage2_5;
  ImageView helpImage2_6;
  /**
   * helpImageExtra and helpImage9 to helpImage14 are not set by bindViews, so onDestroy checks
   * each one for null before clearing it.
   */
  ImageView helpImageExtra;
  ImageView helpImage9;
  ImageView helpImage10;
  ImageView helpImage11;
  ImageView helpImage12;
  ImageView helpImage13;
  ImageView helpImage14;
  TextView helpText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before bindViews, since findViewById searches the content view set here.
    setContentView(AppResources.LayoutRes.layout_guide_typical);

    readMoveTo();
    bindViews();

    placeholder();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Setting a null drawable drops each ImageView's reference to its image. The first seven views
    // are used without a null check, so they rely on bindViews having found them in the layout.
    helpImage1.setImageDrawable(null);
    helpImage2_1.setImageDrawable(null);
    helpImage2_2.setImageDrawable(null);
    helpImage2_3.setImageDrawable(null);
    helpImage2_4.setImageDrawable(null);
    helpImage2_5.setImageDrawable(null);
    helpImage2_6.setImageDrawable(null);
    if(helpImageExtra != null)
      helpImageExtra.setImageDrawable(null);
    if(helpImage9 != null)
      helpImage9.setImageDrawable(null);
    if(helpImage10 != null)
      helpImage10.setImageDrawable(null);
    if(helpImage11 != null)
      helpImage11.setImageDrawable(null);
    if(helpImage12 != null)
      helpImage12.setImageDrawable(null);
    if(helpImage13 != null)
      helpImage13.setImageDrawable(null);
    if(helpImage14 != null)
      helpImage14.setImageDrawable(null);

    // Asks the runtime to collect now that the drawables have been released; the call is only a
    // request.
    System.gc();
  }

  private void readMoveTo() {
    Bundle extras = getIntent().getExtras();
    if(extras != null) {
      // getInt returns the -1 default when the key is missing, which matches the no-extras branch.
      moveTo = extras.getInt("key_moveTo", -1);
    } else {
      moveTo = -1;
    }
  }

  private void bindViews() {
    scrollView = (HelpScrollView) findViewById(AppResources.IdRes.scrollView);
    // Without this registration onScrolled is never called, and the hidden blocks stay hidden.
    scrollView.setOnScrollListener(this);
    textBlock4Next2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_next2);
    titleBlock4_2En = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4_2_en);
    titleBlock4_3En = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4_3_en);
    titleBlock4_3   = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4_3);
    titleBlock3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_3);
    titleBlock4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4);
    content4_1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_4_1);
    content4_2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_4_2);
    content4_3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_4_3);
    content4_4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_4_4);
    textBlock3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_3);
    textBlock4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4);
    titleBlock4_1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4_1);
    textBlock4Next1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_next1);
    titleBlock4_2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_4_2);
    textBlock4Next3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_next3);
    textBlock4T2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_t2);
    textBlock4T3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_t3);
    textBlock4T4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_t4);
    textBlock4T5 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_t5);
    helpArea1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_area_1);
    helpArea2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_area_2);
    helpArea3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_area_3);
    helpArea4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_area_4);
    helpArea5 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_area_5);
    helpArea6 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_text_4_area_6);

    helpImage1 = (ImageView) findViewById(AppResources.IdRes.im_help1);
    helpImage2_1 = (ImageView) findViewById(AppResources.IdRes.im_help2_1);
    helpImage2_2 = (ImageView) findViewById(AppResources.IdRes.im_help2_2);
    helpImage2_3 = (ImageView) findViewById(AppResources.IdRes.im_help2_3);
    helpImage2_4 = (ImageView) findViewById(AppResources.IdRes.im_help2_4);
    helpImage2_5 = (ImageView) findViewById(AppResources.IdRes.im_help2_5);
    helpImage2_6 = (ImageView) findViewById(AppResources.IdRes.im_help2_6);

    helpText = (TextView) findViewById(AppResources.IdRes.help);

  }

  /**
   * Offsets and getTop() are only meaningful after layout, which has run by the time the window
   * first gains focus. This also runs on every later regain of focus, but only the first one
   * jumps to moveTo's position.
   */
  public void onWindowFocusChanged(boolean hasFocus){
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus){
      // These positions are refreshed on every focus gain, before the one-time guard below, so
      // later reads see the current layout.
      helpImageTop = helpImage1.getTop();
      helpImageBottom = helpImage1.getBottom();
      offsetCase3 = titleBlock3.getTop();
      offsetCase4 = titleBlock4.getTop();
      if (movedToTarget)
        return;
      movedToTarget = true;

      // Stays 0 for any moveTo outside 0 to 20, because the switch has no default, so the view
      // scrolls to the top.
      int moveToOffset = 0;

      // Example: moveTo = 4 and titleBlock4.getTop() = 1200 give moveToOffset = 1200, then
      // scrollTo(0, 1200).
      switch (moveTo) {
        case 0:
          moveToOffset = offsetCase0;
          break;
        case 1:
          moveToOffset = offsetCase1;
          break;
        case 2:
          moveToOffset = offsetCase2;
          // Only this case sets the seven images before scrolling, so they have drawables when the
          // screen opens at this section.
          helpImage1.setImageResource(AppResources.DrawableRes.en_help2);
          helpImage2_1.setImageResource(AppResources.DrawableRes.en_help3);
          helpImage2_2.setImageResource(AppResources.DrawableRes.en_help4);
          helpImage2_3.setImageResource(AppResources.DrawableRes.en_help5);
          helpImage2_4.setImageResource(AppResources.DrawableRes.en_help6);
          helpImage2_5.setImageResource(AppResources.DrawableRes.en_help7);
          helpImage2_6.setImageResource(AppResources.DrawableRes.en_help8);

          break;
        case 3:
          moveToOffset = offsetCase3;
          break;
        case 4:
          moveToOffset = offsetCase4;
          break;
        case 5:
          moveToOffset = offsetCase5;
          break;
        case 6:
          moveToOffset = offsetCase6;
          break;
        case 7:
          moveToOffset = offsetCase7;
          break;
        case 8:
          moveToOffset = offsetCase8;
          break;
        case 9:
          moveToOffset = offsetCase9;
          break;
        case 10:
          moveToOffset = offsetCase10;
          break;
        case 11:
          moveToOffset = offsetCase11;
          break;
        case 12:
          moveToOffset = offsetCase12;
          break;
        case 13:
          moveToOffset = offsetCase13;
          break;
        case 14:
          moveToOffset = offsetCase14;
          break;
        case 15:
          moveToOffset = offsetCase15;
          break;
        case 16:
          moveToOffset = offsetCase16;
          break;
        case 17:
          moveToOffset = offsetCase17;
          break;
        case 18:
          moveToOffset = offsetCase18;
          break;
        case 19:
          moveToOffset = offsetCase19;
          break;
        case 20:
          moveToOffset = offsetCase20;
          // In the US market, unless the simplified variant is active, the break leads to the
          // usual scrollTo(offsetCase20). In every other case the view jumps to its bottom and
          // returns, skipping scrollTo.
          if (Quadetec.isUSMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
            break;
          }
          scrollView.fullScroll(ScrollView.FOCUS_DOWN);
          return;
      }
      scrollView.scrollTo(0, moveToOffset);
    }
  }

  public void onBackPressed(){
    // The result Intent carries an empty Bundle, so the caller gets only result code 2 in
    // onActivityResult.
    Bundle closeArg=new Bundle();

    Intent result = new Intent();
    result.putExtras(closeArg);

    setResult(2, result);
    // finish runs after setResult, so the caller receives the code when this activity closes.
    finish();
  }

  @Override
  public void onScrolled(int scrollY) {
    // reveal the next hidden block on each scroll
    if(content4_1.getVisibility() != View.VISIBLE) {
      // The else-if chain reveals at most one block per scroll callback. Any state other than
      // VISIBLE counts as hidden. With 27 blocks, showing them all takes at least 27 callbacks;
      // after that this chain changes nothing.
      content4_1.setVisibility(View.VISIBLE);
    } else if(content4_2.getVisibility() != View.VISIBLE) {
      content4_2.setVisibility(View.VISIBLE);
    } else if(content4_3.getVisibility() != View.VISIBLE) {
      content4_3.setVisibility(View.VISIBLE);
    } else if(content4_4.getVisibility() != View.VISIBLE) {
      content4_4.setVisibility(View.VISIBLE);
    } else if(titleBlock3.getVisibility() != View.VISIBLE) {
      titleBlock3.setVisibility(View.VISIBLE);
    } else if(textBlock3.getVisibility() != View.VISIBLE) {
      textBlock3.setVisibility(View.VISIBLE);
    } else if(titleBlock4.getVisibility() != View.VISIBLE) {
      titleBlock4.setVisibility(View.VISIBLE);
    } else if(textBlock4.getVisibility() != View.VISIBLE) {
      textBlock4.setVisibility(View.VISIBLE);
    } else if(titleBlock4_1.getVisibility() != View.VISIBLE) {
      titleBlock4_1.setVisibility(View.VISIBLE);
    } else if(textBlock4Next1.getVisibility() != View.VISIBLE) {
      textBlock4Next1.setVisibility(View.VISIBLE);
    } else if(titleBlock4_2En.getVisibility() != View.VISIBLE) {
      titleBlock4_2En.setVisibility(View.VISIBLE);
    } else if(titleBlock4_2.getVisibility() != View.VISIBLE) {
      titleBlock4_2.setVisibility(View.VISIBLE);
    } else if(textBlock4Next2.getVisibility() != View.VISIBLE) {
      textBlock4Next2.setVisibility(View.VISIBLE);
    } else if(titleBlock4_3En.getVisibility() != View.VISIBLE) {
      titleBlock4_3En.setVisibility(View.VISIBLE);
    } else if(titleBlock4_3.getVisibility() != View.VISIBLE) {
      titleBlock4_3.setVisibility(View.VISIBLE);
    } else if(textBlock4Next3.getVisibility() != View.VISIBLE) {
      textBlock4Next3.setVisibility(View.VISIBLE);
    } else if(textBlock4T2.getVisibility() != View.VISIBLE) {
      textBlock4T2.setVisibility(View.VISIBLE);
    } else if(textBlock4T3.getVisibility() != View.VISIBLE) {
      textBlock4T3.setVisibility(View.VISIBLE);
    } else if(textBlock4T4.getVisibility() != View.VISIBLE) {
      textBlock4T4.setVisibility(View.VISIBLE);
    } else if(textBlock4T5.getVisibility() != View.VISIBLE) {
      textBlock4T5.setVisibility(View.VISIBLE);
    } else if(helpText.getVisibility() != View.VISIBLE) {
      // helpText comes after all the text blocks and before the six help areas, so the areas
      // appear last.
      helpText.setVisibility(View.VISIBLE);
    } else if(helpArea1.getVisibility() != View.VISIBLE) {
      helpArea1.setVisibility(View.VISIBLE);
    } else if(helpArea2.getVisibility() != View.VISIBLE) {
      helpArea2.setVisibility(View.VISIBLE);
    } else if(helpArea3.getVisibility() != View.VISIBLE) {
      helpArea3.setVisibility(View.VISIBLE);
    } else if(helpArea4.getVisibility() != View.VISIBLE) {
      helpArea4.setVisibility(View.VISIBLE);
    } else if(helpArea5.getVisibility() != View.VISIBLE) {
      helpArea5.setVisibility(View.VISIBLE);
    } else if(helpArea6.getVisibility() != View.VISIBLE) {
      helpArea6.setVisibility(View.VISIBLE);
    }

    // reload images whose drawable is missing once their range is scrolled to
    if(scrollY >= offsetCase2 && scrollY < offsetCase3) {
      try {
        // If getDrawable returns null, the cast gives null and getBitmap throws the
        // NullPointerException that the catch below uses as its signal to reload the image.
        Bitmap image1 = ((BitmapDrawable)helpImage1.getDrawable()).getBitmap();
      } catch (NullPointerException e) {
        // Only reached when helpImage1 has no drawable; a loaded image is left as it is.
        helpImage1.setImageResource(AppResources.DrawableRes.en_help2);
      }
    }

    if(scrollY >= rangeStart5 && scrollY < rangeEnd5) {
      try {
        // All three views are checked in one try, so the first null drawable skips the checks that
        // follow, and the catch reloads all three, including any still loaded.
        Bitmap image9 = ((BitmapDrawable)helpImage9.getDrawable()).getBitmap();
        Bitmap image10 = ((BitmapDrawable)helpImage10.getDrawable()).getBitmap();
        Bitmap image11 = ((BitmapDrawable)helpImage11.getDrawable()).getBitmap();
      } catch (NullPointerException e) {
        helpImage9.setImageResource(AppResources.DrawableRes.en_help9);
        helpImage10.setImageResource(AppResources.DrawableRes.en_help10);
        helpImage11.setImageResource(AppResources.DrawableRes.en_help11);
      }
    }

    if(scrollY >= rangeStart6 && scrollY < rangeEnd6) {
      try {
        // Same pattern for images 12 to 14, bounded by rangeStart6 and rangeEnd6.
        Bitmap image12 = ((BitmapDrawable)helpImage12.getDrawable()).getBitmap();
        Bitmap image13 = ((BitmapDrawable)helpImage13.getDrawable()).getBitmap();
        Bitmap image14 = ((BitmapDrawable)helpImage14.getDrawable()).getBitmap();
      } catch (NullPointerException e) {
        helpImage12.setImageResource(AppResources.DrawableRes.en_help12);
        helpImage13.setImageResource(AppResources.DrawableRes.en_help13);
        helpImage14.setImageResource(AppResources.DrawableRes.en_help14);
      }
    }

    if(scrollY >= rangeStart6 && scrollY < rangeEnd6) {
      try {
        Bitmap image12 = ((BitmapDrawable)helpImage12.getDrawable()).getBitmap();
        Bitmap image13 = ((BitmapDrawable)helpImage13.getDrawable()).getBitmap();
        Bitmap image14 = ((BitmapDrawable)helpImage14.getDrawable()).getBitmap();
      } catch (NullPointerException e) {
        helpImage12.setImageResource(AppResources.DrawableRes.en_help12);
        helpImage13.setImageResource(AppResources.DrawableRes.en_help13);
        helpImage14.setImageResource(AppResources.DrawableRes.en_help14);
      }
    }
  }

  private void placeholder() {
  }


}
