/*
 * A RelativeLayout title bar whose measure pass finds its TextView children and, for certain
 * Quadetec products, adds a share button and a guide button to a left-hand horizontal container,
 * plus a home button. Each added view is tagged, and findViewWithTag checks stop later measure
 * passes from adding it twice, while visibility is re-evaluated on every pass. The share and guide
 * buttons show only while the screen is taller than it is wide. The home button restarts the
 * Quadetec activity with CLEAR_TOP. Which buttons may appear comes from styled attributes read in
 * the constructor; setQuestionClickListener and setIsHomeIconVisable can change it later.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.R;
import com.quadetec.android.q98.share.ShareMenu;

public class TitleBar extends RelativeLayout{

    /**
     * These tags are the keys for the findViewWithTag duplicate checks, so changing a tag string
     * changes which views count as already added.
     */
    public static String fbBarTag = "fbbar";
    public static String questionBarTag = "questionbar";
    public static String homeBarTag = "homebar";
	/**
	 * This is the last TextView with non-empty text found by collectTextViews. It stays null until
	 * the first measure, and addHomeBar adds nothing while it is null.
	 */
	TextView titleView;
	View fbView;
	ShareMenu fbBar;
	private ImageView questionView;
	private ImageView homeView;
	private OnClickListener questionClickListener;
	private OnClickListener homeClickListener;
    private Context context;
    private LinearLayout container;

    boolean fbVisible;
    boolean questionVisible;
    boolean homeVisible;
    public static String titleBarTag = "titlebar";
    /**
     * The map is keyed by view id. TextViews without an id share View.NO_ID, so each later one
     * overwrites the earlier entry.
     */
    SparseArray<TextView> textViews = new SparseArray<TextView>();



    public TitleBar(Context ctx) {
		this(ctx, null);
        context = ctx;
	}

	public TitleBar(Context ctx, AttributeSet attrs) {
		this(ctx, attrs, R.attr.titleBarStyle);
        context = ctx;

	}

	/**
	 * All three flags default to true when the attribute is absent. fbBar is created only when
	 * fbVisible is true, so it stays null otherwise.
	 */
	public TitleBar(Context ctx, AttributeSet attrs, int defStyle) {
	    super(ctx, attrs, defStyle);
        context = ctx;
	    setTag(titleBarTag);

        TypedArray a = ctx.obtainStyledAttributes(attrs,
                R.styleable.titlebar);

        if(a!=null)
            {
            fbVisible = a.getBoolean(R.styleable.titlebar_fbVisiable, true);
            questionVisible = a.getBoolean(R.styleable.titlebar_questionVisiable, true);
            homeVisible = a.getBoolean(R.styleable.titlebar_homeVisiable, true);
        a.recycle();
        }

if(fbVisible){
        fbBar = new ShareMenu(context);
    }
	}

    /**
     * The container carries this id so that the home button can be placed RIGHT_OF it.
     */
    public final int containerId = R.id.linear_layout_rl;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are collected and the buttons are added or updated between two super measures.
        // These updates run on every measure pass; tag checks keep the adds to once.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        collectTextViews(this);


        // The share and guide buttons are enabled for five product checks, the home button for
        // three of them.
        if(Quadetec.isPatternTraderFamily() || Quadetec.isPatternTipsProduct() || Quadetec.isDivergenceTipsProduct()|| Quadetec.isTrendProduct()||Quadetec.isTimingProduct()) {

            updateFbBar();
            updateQuestionBar();

        }
        if (Quadetec.isPatternTraderFamily() || Quadetec.isTrendProduct()|| Quadetec.isTimingProduct()) {
            updateHomeBarPosition();
        }
        // the steps above add views and give the title new params: measure again, or they lay out at 0x0
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void updateFbBar(){
        if(!fbVisible)
            return;


            // Creating the container here puts the share button first in it, ahead of any guide
            // button added later.
            if (findViewWithTag(fbBarTag) == null) {


                // Horizontal container aligned to the left of the bar
                container = new LinearLayout(context);



                int heightPixels = getResources().getDimensionPixelSize(R.dimen.q98_top_title_height );
                LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,heightPixels);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setLayoutParams(containerParam);

                fbView = fbBar.getShareButton();
                final LinearLayout.LayoutParams fbViewParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,heightPixels);

                fbView.setPadding(0,0,0,0);
                fbView.setLayoutParams(fbViewParam);
                fbView.setTag(fbBarTag);
                container.addView(fbView);



                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleParams.addRule(ALIGN_PARENT_LEFT, TRUE);
                titleParams.addRule(CENTER_IN_PARENT, TRUE);

                container.setId(containerId);
                addView(container, titleParams);



            }

        // Visibility is re-checked on every pass, so rotating to landscape hides the share button.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        if(fbView!=null && height>width) {
            fbView.setVisibility(View.VISIBLE);
        }else{
            fbView.setVisibility(View.GONE);
        }
    }


    private void updateQuestionBar(){

        if(!questionVisible)
            return;

        if (findViewWithTag(questionBarTag) == null) {

            int heightPixels = getResources().getDimensionPixelSize(R.dimen.q98_top_title_height );


            // When no container exists yet, this path creates one with plain layout params instead
            // of the left-aligned rules used in updateFbBar.
            if(container==null) {
                container = new LinearLayout(context);
                LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, heightPixels );
                container.setLayoutParams(containerParam);
                container.setId(containerId);
                addView(container);

            }



            // the guide and home art are plain shapes: each carries its word
            questionView = new WordImageButton(context);
            questionView.setContentDescription(getResources().getString(R.string.title_guide));


            LayoutParams questionViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, heightPixels );
            questionViewParam.addRule(RelativeLayout.CENTER_IN_PARENT,TRUE);
            questionViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);

            questionView.setLayoutParams(questionViewParam);

            // getDimension returns a float that the cast truncates. The left padding equal to the
            // title height shifts the image right within its bounds.
            questionView.setPadding((int) getResources().getDimension(R.dimen.q98_top_title_height), 0, 0, 0);
            questionView.setImageResource(R.drawable.position_guid_bg);

            questionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            questionView.setAdjustViewBounds(true);
            questionView.setTag(questionBarTag);

            container.addView(questionView);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Both a listener and portrait orientation are needed. setQuestionClickListener shows the
        // view at once, but the next measure pass reapplies this rule.
        if(questionClickListener!=null && height >width){
            questionView.setVisibility(View.VISIBLE);
            questionView.setOnClickListener(questionClickListener);
        }else{
            questionView.setVisibility(View.GONE);
        }
    }

    public void setExtraShareItem(ShareMenu.ShareContent shareMenuData){
        // This is a no-op when the share feature is disabled, because fbBar was never created.
        if(fbBar != null) {
            fbBar.setShareData(shareMenuData);
        }
    }

    public void setQuestionClickListener(
                                         OnClickListener questionClickListener) {
        this.questionClickListener = questionClickListener;

        if(questionView !=null) {
            questionView.setVisibility(View.VISIBLE);
            questionView.setOnClickListener(questionClickListener);
        }

    }

    /**
     * Only the flag changes here; it takes effect in addHomeBar and on the next onDraw.
     */
    public void setIsHomeIconVisable(boolean isHomeIconVisable){

        if(isHomeIconVisable){
            homeVisible = true;
        }else{
            homeVisible = false;
        }
    }


    private int getVisibleChildCount(){
        int count = 0;
        // Only direct children count, and INVISIBLE and GONE children are skipped.
        for(int i=0;i<getChildCount();i++){
            if(getChildAt(i).getVisibility()==VISIBLE)
                count++;
        }
        return count;
    }


    public void removeHomeView(){
        if(homeView!=null) {
            ViewParent p = homeView.getParent();
            // The view is removed only when this bar is its direct parent; the bar then
            // repositions through updateHomeBarPosition.
            if (p == this) {
                removeView(homeView);
                updateHomeBarPosition();
            }
        }
    }


    private void updateHomeBarPosition(){
        // 1: at the parent's right edge, 2: right of the left container
        int homebaralign = getVisibleChildCount() < 3 ? 1 : 2;
        addHomeBar(homebaralign);
    }

    /**
     * align 1 pins the home button to the right edge, 2 places it right of the container with a
     * margin of one eighth of the height, and any other value places it right of the title.
     */
    public void addHomeBar(int align){

        if(!homeVisible)
            return;


        if (findViewWithTag(homeBarTag) == null) {

            int heightPixels = getResources().getDimensionPixelSize(R.dimen.q98_top_title_height_with_button);

            if(titleView!=null){

                // The title is re-laid out centered horizontally at the taller with-button height.
                LayoutParams titleViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT,heightPixels);
                titleViewParam.addRule(CENTER_HORIZONTAL,TRUE);
                titleView.setLayoutParams(titleViewParam);


                homeView = new WordImageButton(context);
                homeView.setContentDescription(getResources().getString(R.string.title_home));
                LayoutParams hometViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT,heightPixels);
                if(align==1) {
                    hometViewParam.addRule(ALIGN_PARENT_RIGHT,TRUE);

                }
                else if(align==2) {
                    hometViewParam.addRule(RIGHT_OF, containerId);
                    hometViewParam.leftMargin = heightPixels / 8;

                }else {

                    hometViewParam.addRule(RIGHT_OF, titleView.getId());
                }
                homeView.setLayoutParams(hometViewParam);
                homeView.setImageResource(R.drawable.onlinehelper_mainmenu);
                homeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                homeView.setAdjustViewBounds(true);
                homeView.setTag(homeBarTag);
                addView(homeView);
            }

        }


        // A new listener replaces any earlier one on every call. setHomeClickListener also forces
        // the view VISIBLE, which the homeVisible check below then corrects.
        setHomeClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Quadetec.class);
                // CLEAR_TOP finishes the activities above an existing Quadetec instance instead
                // of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);


            }
        });


        if(homeView !=null) {
            if(homeVisible){
                homeView.setVisibility(View.VISIBLE);
            }else{
                homeView.setVisibility(View.GONE);
            }
        }
    }


    public void setHomeClickListener(OnClickListener homeClickListener) {
        this.homeClickListener = homeClickListener;

        if(homeView !=null) {
            homeView.setVisibility(View.VISIBLE);
            homeView.setOnClickListener(homeClickListener);
        }

    }

    /**
     * Depth-first, so TextViews nested inside child groups are visited too, and the last non-empty
     * one becomes titleView.
     */
    private void collectTextViews(ViewGroup vg) {
        int c = vg.getChildCount();
        for (int i = 0; i < c; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ViewGroup)
                collectTextViews((ViewGroup) v);
            else if (v instanceof TextView) {
                TextView tv = (TextView) v;
                textViews.put(tv.getId(), tv);
                if(!tv.getText().equals("")){
                    titleView = tv;
                }
            }
        }



    }

    @Override
    protected void onDraw(Canvas canvas) {
        // homeVisible is reapplied on every draw, so a change made through setIsHomeIconVisable
        // appears on the next frame.
        super.onDraw(canvas);

        if(homeView!=null){
        if(!homeVisible){
            homeView.setVisibility(GONE);
        }else{
            homeView.setVisibility(View.VISIBLE);
        }}
    }
}
