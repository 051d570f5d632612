/*
 * Shows a single stock-detail page built by a StockManageDetailView. onCreate follows the same
 * steps as the other details screen: it loads the shared details layout, shows the info text,
 * hides the upper panel and wraps the panel's view in a one-page ViewPager. The inner
 * ViewListAdapter hands out views from the list passed to its constructor, adding and removing
 * them by position. Nothing is saved through the adapter, so every new activity instance builds
 * the page again from scratch.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 此class是看個股明細的部份
 */
public class StockManage_details_management_performanceV2 extends ParentActivity {
    ViewPager viewPager;//顯示上方股票內容的viewpager
    TextView infoText;//顯示info
    LinearLayout panelLayout;//上方股票內容的layout
    ViewListAdapter adapter;//viewpager的adapter
    List<View> views;
    /**
     * The panel that supplies the only pager page; its view is taken once in onCreate.
     */
    StockManageDetailView performancePanel;
    Context context;

    @Override
    // onCreate起始這個app的畫面設定,和人可以點選的反應
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.stockmanage_details);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        infoText = (TextView) findViewById(R.id.TextView01);
        infoText.setVisibility(View.VISIBLE);
        panelLayout = (LinearLayout) findViewById(R.id.ll1);
        // The upper panel layout from the shared layout is not used here and stays gone.
        panelLayout.setVisibility(View.GONE);


        views = new ArrayList<View>();
        performancePanel = new StockManageDetailView(this);
        // The top button is set to position 0 before the view is taken, so the page starts from
        // that selection.
        performancePanel.setTopButton(0);
        views.add(performancePanel.getView());

        // The adapter and this activity share one list object; getCount reads its size directly,
        // here always 1.
        adapter = new ViewListAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);//viewpager基本設定

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // viewpager的adapter
    public class ViewListAdapter extends PagerAdapter {

        List<View> views;

        public ViewListAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * The view returned here is the page key that isViewFromObject later compares by
         * reference.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        /**
         * Removes the view stored at this position; it is the same object instantiateItem added
         * for that position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved or restored; the page is recreated in onCreate.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }
}
