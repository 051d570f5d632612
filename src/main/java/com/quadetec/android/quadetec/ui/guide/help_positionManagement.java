/*
 * Shows a scrolling help page, jumps once to a section the caller picks, and reloads its help
 * images as the user scrolls. onCreate reads the requested section index from the launching
 * intent, finds the views and sets the first two images. When the window gains focus, the section
 * title offsets are read from the finished layout, and on the first focus the page scrolls to the
 * chosen section. Each scroll event compares the offset with those title offsets and reloads any
 * image in a matching range whose drawable is gone. Back returns result code 2 and closes the
 * page.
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
 * Registers itself as the scroll listener of its HelpScrollView, so onScrolled is called with the
 * current vertical offset whenever the page moves.
 */
public class help_positionManagement extends ParentActivity implements HelpScrollView.OnScrollListener {

    /**
     * Found and given this activity as its listener in initViews; both onWindowFocusChanged and
     * onScrolled use it, so initViews must run before either.
     */
    HelpScrollView scrollView;
    /**
     * Title rows of the sections; their getTop() values become the titleTop fields that bound the
     * image reload ranges in onScrolled.
     */
    LinearLayout titleLayout19_1;
    LinearLayout titleLayout19_2;
    LinearLayout titleLayout19_3;
    LinearLayout titleLayout19_4;
    LinearLayout titleLayout19_5;
    LinearLayout titleLayout19;
    LinearLayout titleLayout20;


    /**
     * Holds the en_help48 drawable; set in initContent, cleared in onDestroy, and restored by
     * onScrolled if its drawable is null.
     */
    ImageView helpImage30;
    /**
     * The enHelpImage fields are filled in onScrolled from en_help49 to en_help53, so each view
     * shows the drawable one number below its own name.
     */
    ImageView enHelpImage50;
    ImageView enHelpImage51;
    ImageView enHelpImage52;
    ImageView enHelpImage53;
    ImageView enHelpImage54;

    // scroll Y的位置標記值
    int scrollMarkL, scrollMarkM, scrollMarkN, scrollMarkO, scrollMarkP;
    int scrollMarkQ, scrollMarkR, scrollMarkS, scrollMarkT, scrollMarkU, scrollMarkV;
    int scrollMarkW, scrollMarkX, scrollMarkY, scrollMarkZ;
    int scrollMarkAa, scrollMarkAb, scrollMarkAc, scrollMarkAd, scrollMarkAe, scrollMarkAf, scrollMarkAg, scrollMarkAh, scrollMarkAi, scrollMarkAj, scrollMarkAk;

    /**
     * Offsets of the section titles, read from the layout on focus. They stay 0 until then, so
     * every reload range in onScrolled is empty before the first focus.
     */
    int titleTop19_1, titleTop19_2, titleTop19_3, titleTop19_4, titleTop19_5;

    //各搜尋點
    int scrollTarget0;
    /**
     * Picked by the moveTo switch in onWindowFocusChanged for indexes 0 to 18; onScrolled also
     * compares the offset with several of them.
     */
    int scrollTarget1;
    int scrollTarget2;
    int scrollTarget3;
    int scrollTarget4;
    int scrollTarget5;
    int scrollTarget6;
    int scrollTarget7;
    int scrollTarget8;
    int scrollTarget9;
    int scrollTarget10;
    int scrollTarget11;
    int scrollTarget12;
    int scrollTarget13;
    int scrollTarget14;
    int scrollTarget15;
    int scrollTarget16;
    int scrollTarget17;
    int scrollTarget18;
    int scrollTarget102;
    /**
     * Set in onWindowFocusChanged; the targets for moveTo 19 and 20, and the bounds of the
     * helpImage30 reload range.
     */
    int titleTop19;
    int titleTop20;

    //移動到哪裡 相關設定
    int moveTo;
    /**
     * Starts false and is set on the first focus gain, so the jump to moveTo happens once even
     * though focus can return many times.
     */
    boolean movedToTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, since findViewById only finds views after the
        // layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.layout_guide_position_);
        // Order matters: initContent sets images on views that initViews looks up, so swapping
        // those two calls would throw a NullPointerException.
        loadMoveTo();
        initViews();
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the large help bitmap before calling System.gc(), so the image memory can be
        // reclaimed once the page closes.
        helpImage30.setImageDrawable(null);
        System.gc();
    }

    // 讀取移動過來的
    private void loadMoveTo() {
        // 取得傳遞過來的變數
        Bundle extras = getIntent().getExtras();
        // Without extras, or without the key, moveTo is -1. That value matches no case in the
        // switch, so target stays 0 and the page opens at the top.
        if (extras != null) {
            moveTo = extras.getInt("key_moveTo", -1);
        } else {
            moveTo = -1;
        }
    }

    private void initViews() {
        // The cast needs the layout's scrollView id to be a HelpScrollView, since
        // setOnScrollListener is only on that class.
        scrollView = (HelpScrollView) findViewById(AppResources.IdRes.scrollView);
        scrollView.setOnScrollListener(this);
        titleLayout19_1 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19_1);
        titleLayout19_2 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19_2);
        titleLayout19_3 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19_3);
        titleLayout19_4 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19_4);
        titleLayout19_5 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19_5);
        titleLayout19 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_19);
        titleLayout20 = (LinearLayout) findViewById(AppResources.IdRes.layout_content_title_20);
        helpImage30 = (ImageView) findViewById(AppResources.IdRes.im_help30);

        enHelpImage50 = (ImageView) findViewById(AppResources.IdRes.im_en_help50);
        enHelpImage51 = (ImageView) findViewById(AppResources.IdRes.im_en_help51);
        enHelpImage52 = (ImageView) findViewById(AppResources.IdRes.im_en_help52);
        enHelpImage53 = (ImageView) findViewById(AppResources.IdRes.im_en_help53);
        enHelpImage54 = (ImageView) findViewById(AppResources.IdRes.im_en_help54);
    }

    private void initContent() {
        // String.format fills the template's placeholders in order with the parts that follow.
        // Extra arguments are ignored, but a template needing more than it gets throws
        // MissingFormatArgumentException.
        String title = String.format(getString(AppResources.StringRes.help_en_title_format),
                getString(AppResources.StringRes.help_en_title_content1),
                getString(AppResources.StringRes.help_en_title_content2),
                getString(AppResources.StringRes.help_en_title_content3),
                getString(AppResources.StringRes.help_en_title_content4),
                getString(AppResources.StringRes.help_en_title_content5),
                getString(AppResources.StringRes.help_en_title_content6),
                getString(AppResources.StringRes.help_en_title_content7),
                getString(AppResources.StringRes.help_en_title_content8),
                getString(AppResources.StringRes.help_en_title_content9),
                getString(AppResources.StringRes.help_en_title_content10));

        String content0 = String.format(getString(AppResources.StringRes.help_en_content_format),
                getString(AppResources.StringRes.help_en_content_1),
                getString(AppResources.StringRes.help_en_content_2),
                getString(AppResources.StringRes.help_en_content_3),
                getString(AppResources.StringRes.help_en_content_4));

        String test = String.format(getString(AppResources.StringRes.help_en_content1_format),
                getString(AppResources.StringRes.help_en_content1_1),
                getString(AppResources.StringRes.help_en_content1_2),
                getString(AppResources.StringRes.help_en_content1_3),
                getString(AppResources.StringRes.help_en_content1_4),
                getString(AppResources.StringRes.help_en_content1_5));

        // The same help_en_content2_format template is filled four times, each with a different
        // title and body pair.
        String a = String.format(getString(AppResources.StringRes.help_en_content2_format),
                getString(AppResources.StringRes.help_en_content2_title_next),
                getString(AppResources.StringRes.help_en_content2_title_a));

        String a1 = String.format(getString(AppResources.StringRes.help_en_content2_format),
                getString(AppResources.StringRes.help_en_content2_title_next1),
                getString(AppResources.StringRes.help_en_content2_a1));

        String a2 = String.format(getString(AppResources.StringRes.help_en_content2_format),
                getString(AppResources.StringRes.help_en_content2_title_next2),
                getString(AppResources.StringRes.help_en_content2_a2));

        String a3 = String.format(getString(AppResources.StringRes.help_en_content2_format),
                getString(AppResources.StringRes.help_en_content2_title_next3),
                getString(AppResources.StringRes.help_en_content2_a3));

        // Sets the same drawables that onScrolled restores for these two views when they are found
        // empty.
        helpImage30.setImageResource(AppResources.DrawableRes.en_help48);
        enHelpImage50.setImageResource(AppResources.DrawableRes.en_help49);
    }

    /**
     * call when activity focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout is finished by the time the window gains focus, so getTop() returns real
        // positions here rather than 0. This runs on every focus gain, including a return from a
        // dialog, but it scrolls to moveTo only on the first one.
        if (hasFocus) {
            // 取得每個標題的實際距離
            titleTop19 = titleLayout19.getTop();
            // titleTop20 bounds the helpImage30 range and is the target when moveTo is 20.
            titleTop20 = titleLayout20.getTop();

            // getTop() is relative to the view's direct parent; these offsets match scroll
            // positions only when the title rows sit directly in the scrolled content.
            titleTop19_1 = titleLayout19_1.getTop();
            titleTop19_2 = titleLayout19_2.getTop();
            titleTop19_3 = titleLayout19_3.getTop();
            titleTop19_4 = titleLayout19_4.getTop();
            titleTop19_5 = titleLayout19_5.getTop();
            // 第一次進來的快速選單移動
            if (movedToTarget)
                return;
            movedToTarget = true;
            // Starting at 0 means an index outside 0..20 scrolls to the top.
            int target = 0;
            switch (moveTo) {
                case 0:
                    target = scrollTarget0;
                    break;
                case 1:
                    target = scrollTarget1;
                    break;
                case 2:
                    target = scrollTarget2;
                    break;
                case 3:
                    target = scrollTarget3;
                    break;
                case 4:
                    target = scrollTarget4;
                    break;
                case 5:
                    target = scrollTarget5;
                    break;
                case 6:
                    target = scrollTarget6;
                    break;
                case 7:
                    target = scrollTarget7;
                    break;
                case 8:
                    target = scrollTarget8;
                    break;
                case 9:
                    target = scrollTarget9;
                    break;
                case 10:
                    target = scrollTarget10;
                    break;
                case 11:
                    target = scrollTarget11;
                    break;
                case 12:
                    target = scrollTarget12;
                    break;
                case 13:
                    target = scrollTarget13;
                    break;
                case 14:
                    target = scrollTarget14;
                    break;
                case 15:
                    target = scrollTarget15;
                    break;
                case 16:
                    target = scrollTarget16;
                    break;
                case 17:
                    target = scrollTarget17;
                    break;
                case 18:
                    target = scrollTarget18;
                    break;
                // For example, moveTo 19 with titleLayout19 laid out at 3200 px scrolls the page
                // to y = 3200, so that title sits at the top edge.
                case 19:
                    target = titleTop19;
                    break;
                case 20:
                    target = titleTop20;
                    // In the US market, except its simplified Chinese variant, the page scrolls to
                    // titleTop20. In every other case it jumps to the very bottom with fullScroll
                    // and returns early, skipping scrollTo.
                    if (Quadetec.isUsMarket() && !Quadetec.isUsSimplifiedCnVariant()) {
                    } else {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        return;
                    }
                    break;
            }

            // scrollTo clamps to the scrollable range, so a target past the end lands at the
            // bottom.
            scrollView.scrollTo(0, target);
        }
    }

    /**
     * 滑動時檢查目前區段的說明圖是否還在，不在就重新載入
     */
    @Override
    public void onScrolled(int scrollY) {
        Log.d("devon", "scrollY : " + scrollY);
        // Each later comparison that holds overwrites target, so the last true check decides its
        // value; the final statement sets it to titleTop20.
        int target;
        if (scrollY >= 0) {
            target = scrollMarkL;
        }
        if (scrollY >= scrollMarkM) {
            target = scrollMarkN;
        }
        if (scrollY >= scrollTarget2) {
            target = scrollTarget3;
        }
        if (scrollY >= scrollMarkO) {
            target = scrollMarkP;
        }
        if (scrollY >= scrollMarkQ) {
            target = scrollMarkR;
        }
        if (scrollY >= scrollMarkQ) {
            target = scrollMarkR;
        }
        if (scrollY >= scrollMarkS) {
            target = scrollTarget9;
        }

        if (scrollY >= scrollTarget9) {
            target = scrollMarkV;
        }
        if (scrollY >= scrollMarkV) {
            target = scrollTarget11;
        }

        if (scrollY >= scrollMarkW) {
            target = scrollMarkX;
        }
        if (scrollY >= scrollMarkX) {
            target = scrollMarkY;
        }
        if (scrollY >= scrollMarkY) {
            target = scrollMarkZ;
        }
        if (scrollY >= scrollMarkZ) {
            target = scrollMarkAa;
        }
        if (scrollY >= scrollMarkAa) {
            target = scrollMarkAb;
        }
        if (scrollY >= scrollMarkAb) {
            target = scrollMarkAc;
        }
        if (scrollY >= scrollMarkAc) {
            target = scrollTarget11;
        }
        if (scrollY >= scrollMarkU) {
            target = scrollMarkT;
        }

        if (scrollY >= scrollTarget5) {
            target = scrollTarget6;
        }
        if (scrollY >= scrollTarget6) {
            target = scrollTarget7;
        }
        if (scrollY >= scrollTarget7) {
            target = scrollTarget102;
        }
        if (scrollY >= scrollTarget102) {
            target = scrollTarget9;
        }
        if (scrollY >= scrollTarget9 && scrollY < scrollTarget10) {
            try {
                Log.d("devon", "recycle");
            } catch (NullPointerException e) {
            }
        }
        if (scrollY >= scrollTarget10) {
            target = scrollTarget11;
        }
        if (scrollY >= scrollTarget11) {
            target = scrollMarkAf;
        }
        if (scrollY >= scrollMarkAf) {
            target = scrollMarkAg;
        }
        if (scrollY >= scrollMarkAg) {
            target = scrollMarkAd;
        }
        if (scrollY >= scrollMarkAd) {
            target = scrollMarkAe;
        }
        if (scrollY >= scrollMarkAe) {
            target = scrollTarget12;
        }
        if (scrollY >= scrollTarget12) {
            target = scrollMarkAh;
        }
        if (scrollY >= scrollMarkAh) {
            target = scrollMarkAi;
        }
        if (scrollY >= scrollMarkAi) {
            target = scrollMarkAj;
        }
        if (scrollY >= scrollMarkAj) {
            target = scrollMarkAk;
        }
        if (scrollY >= scrollTarget13) {
            target = scrollTarget14;
        }
        if (scrollY >= scrollTarget14) {
            target = scrollTarget15;
        }
        if (scrollY >= scrollTarget15) {
            target = scrollTarget16;
        }
        if (scrollY >= scrollTarget16) {
            target = scrollTarget17;
        }
        if (scrollY >= scrollTarget17) {
            target = scrollTarget18;
        }
        if (scrollY >= scrollTarget18) {
            target = titleTop19;
        }


        // Reloads the image only while the offset lies in this section. If the drawable is null,
        // getBitmap on the null cast throws NullPointerException and the catch sets the resource
        // again. For example, with titleTop19 = 3200 and titleTop20 = 5000, offset 4000 checks
        // helpImage30 and offset 5000 does not.
        if (scrollY >= titleTop19 && scrollY < titleTop20) {
            try {
                Log.d("devon", "recycle");
                ((BitmapDrawable) helpImage30.getDrawable()).getBitmap();
            } catch (NullPointerException e) {
                helpImage30.setImageResource(AppResources.DrawableRes.en_help48);
            }
        }
        // The lower bound is inclusive here but exclusive in the next three checks, so at scrollY
        // equal to titleTop19_1 only enHelpImage50 is checked.
        if (scrollY >= titleTop19_1 && scrollY < titleTop19_2) {
            try {
                Log.d("devon", "recycle");
                ((BitmapDrawable) enHelpImage50.getDrawable()).getBitmap();
            } catch (NullPointerException e) {
                enHelpImage50.setImageResource(AppResources.DrawableRes.en_help49);
            }
        }
        // These ranges all start at titleTop19_1 and end at later titles, so they overlap. For
        // example, with titles at 1200, 1800, 2400, 3000 and 3600, offset 2000 checks
        // enHelpImage51, 52 and 53 but not 50.
        if (scrollY > titleTop19_1 && scrollY < titleTop19_3) {
            try {
                Log.d("devon", "recycle");
                ((BitmapDrawable) enHelpImage51.getDrawable()).getBitmap();
            } catch (NullPointerException e) {
                enHelpImage51.setImageResource(AppResources.DrawableRes.en_help50);
            }
        }
        if (scrollY > titleTop19_1 && scrollY < titleTop19_4) {
            try {
                Log.d("devon", "recycle");
                ((BitmapDrawable) enHelpImage52.getDrawable()).getBitmap();
            } catch (NullPointerException e) {
                enHelpImage52.setImageResource(AppResources.DrawableRes.en_help51);
            }
        }
        // Only enHelpImage53 is tested, yet both it and enHelpImage54 are reloaded together when
        // it is found empty.
        if (scrollY > titleTop19_1 && scrollY < titleTop19_5) {
            try {
                Log.d("devon", "recycle");
                ((BitmapDrawable) enHelpImage53.getDrawable()).getBitmap();
            } catch (NullPointerException e) {
                enHelpImage53.setImageResource(AppResources.DrawableRes.en_help52);
                enHelpImage54.setImageResource(AppResources.DrawableRes.en_help53);
            }
        }
        target = titleTop20;
    }

    @Override
    public void onBackPressed() {
        // The empty bundle only gives the caller a non-null result intent; result code 2 is what
        // the caller can act on.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(2, intent);
        // finish() is called instead of super.onBackPressed(), so setResult above is the result
        // the caller receives.
        finish();
    }



}
