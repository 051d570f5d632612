/*
 * Shows the menu frame: a function title, a progress spinner and, in the standard layout, a title
 * bar with setting, login and question buttons. onCreateView inflates the compact layout for trend
 * products and the standard one for all others. Only the standard layout wires the setting icon
 * and question button and re-aligns the title after each layout pass. The public show, hide and
 * set methods check for null because the compact layout, or a call before onCreateView, leaves
 * some views unset.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.AppResources;

public class MenuFrameFragment extends Fragment {
    View rootView;
    private TextView functionTitle;
    private ProgressBar progressBar;
    ImageButton settingButton;
    ImageView settingIcon;
    TitleBar titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The compact path skips the layout listener, because alignFunctionTitle reads titleBar
        // and only the standard layout sets it.
        if(Quadetec.isTrendProduct()){
            inflateCompactLayout(inflater, container);
        }else{
            inflateStandardLayout(inflater, container);
            // Fires after every layout pass of the root view, so the title is re-aligned whenever
            // the bar or the window changes size.
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    alignFunctionTitle();
                }
            });
        }

        return rootView;
    }

    public void inflateStandardLayout(LayoutInflater inflater, ViewGroup container){
        rootView = inflater.inflate(AppResources.LayoutRes.q98_main_frame_fragment3, container, false);
        functionTitle = (TextView) rootView.findViewById(AppResources.IdRes.q98_function_title);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.IdRes.q98_progressBar);
        settingButton = (ImageButton) rootView.findViewById(AppResources.IdRes.ib_setting);
        settingIcon = (ImageView) rootView.findViewById(AppResources.IdRes.ib_setting2);
        titleBar = (TitleBar) rootView.findViewById(AppResources.IdRes.header);
        // Only these product families show the setting icon and get the question listener; for the
        // others, both stay as the layout file defines them.
        if(Quadetec.isPatternTraderFamily() || Quadetec.isDivergenceTraderProduct() || Quadetec.isTrendProduct()
                || Quadetec.isTimingProduct()){
            settingIcon.setVisibility(View.VISIBLE);
            // Pads top, right and bottom by five times the dimension and the left by nothing; for
            // example, 4 px gives (0, 20, 20, 20), which shrinks the drawn icon inside the view's
            // bounds.
            int defaultItemPadding = (int)getResources().getDimension(AppResources.DimenRes.q98_buttom_item_margin_top);
            settingIcon.setPadding(0, defaultItemPadding * 5, defaultItemPadding * 5, defaultItemPadding * 5);
            settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // US and China markets open the Service item. All other markets open
                    // Quadetec_Service_Page.
                    if (Quadetec.isUsMarket() || Quadetec.isChinaMarket()) {
                        MenuBuilder.handleClick(getActivity(), MenuBuilder.MenuItem2.Service);
                    } else {
                        MenuBuilder.handleClick(getActivity(), MenuBuilder.MenuItem2.Quadetec_Service_Page);
                    }
                }
            });
            titleBar.setQuestionClickListener(educationClickListener);
        }
        progressBar.setVisibility(View.GONE);
    }

    public void inflateCompactLayout(LayoutInflater inflater, ViewGroup container){
        // The compact layout provides only the title and progress bar, so settingButton,
        // settingIcon and titleBar stay null.
        rootView = inflater.inflate(AppResources.LayoutRes.q98_main_frame_fragment4, container, false);
        functionTitle = (TextView) rootView.findViewById(AppResources.IdRes.q98_function_title);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.IdRes.q98_progressBar);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setSettingIconVisible(boolean visible){
        // Has no effect before onCreateView or in the compact layout, where settingIcon stays
        // null.
        if(settingIcon != null){
            settingIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The setting button of the standard layout doubles as the login button while logged out. */
    public void showLoginButton() {
        if (settingButton != null) {
            settingButton.setVisibility(View.VISIBLE);
            // Replaces any earlier click listener, so repeated calls don't stack handlers;
            // getActivity is read at click time.
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Quadetec.showLoginDialog(getActivity());
                }
            });
        }
    }

    public void hideLoginButton() {
        if (settingButton != null) {
            // Hides the button but leaves its login listener attached for the next
            // showLoginButton.
            settingButton.setVisibility(View.GONE);
        }
    }

    public void setFunctionTitle(String title) {
        // Ignored until onCreateView has found the title view.
        if(functionTitle == null){
            return;
        }
        functionTitle.setText(title);
    }

    // keeps the title clear of the title bar's left container
    private void alignFunctionTitle(){
        int[] functionTitleLocation = new int[2];
        functionTitle.getLocationInWindow(functionTitleLocation);
        int functionTitleWidth = functionTitle.getWidth();

        // Compares the title's x position in the window with the width of the title bar's
        // container. If the container is wider, the title moves to start at that width and keeps
        // its own width; for example, x 80, container 120 and width 300 give left 120 and right
        // 420.
        if (titleBar.findViewById(titleBar.containerId).getWidth() > functionTitleLocation[0]) {
            // setLeft and setRight change the bounds without requesting layout, so a later layout
            // pass resets them and the listener applies them again.
            functionTitle.setLeft(titleBar.findViewById(titleBar.containerId).getWidth());
            functionTitle.setRight(functionTitleWidth + titleBar.findViewById(titleBar.containerId).getWidth());
        }
        functionTitle.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void showProgress() {
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ExplanationActivity with the app name under title_bdkey and a page address under url.
     */
    private View.OnClickListener educationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Activity activity = getActivity();
            // Does nothing if the fragment is detached, since getActivity then returns null.
            if (activity == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("title_bdkey", Quadetec.getAppName(activity));
            // isPatternTraderFsProduct products use a fixed page; all others build the path from
            // Client.getAppId().
            if(Quadetec.isPatternTraderFsProduct()){
                bundle.putString("url", "http://www.stockapp.example/app/twcharttrade/edu/1.html");
            }else{
                bundle.putString("url", "http://www.stockapp.example/app/" + Client.getAppId() + "/edu/1.html");
            }

            Intent intent = new Intent();
            // SINGLE_TOP reuses an ExplanationActivity already at the top of the stack, which then
            // gets this intent through onNewIntent, instead of starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
            intent.setClass(activity, ExplanationActivity.class);
            activity.startActivity(intent);
        }
    };

}
