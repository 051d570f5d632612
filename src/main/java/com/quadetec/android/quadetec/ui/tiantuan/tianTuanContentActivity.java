/*
 * Detail screen for a grid entry: reads the MenuItem2 from the intent extras, shows its title and
 * icon, and switches between an introduction panel and a short commodity list. The list holds
 * three cached commodities chosen by market region. The mode field is the shared state: showMode
 * applies it to both panels and the arrow icon, and ToggleClickListener flips it on each arrow tap
 * before applying it again. The screen starts in ShowContent.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class tianTuanContentActivity extends ParentActivity {  
  
        /**
         * The two panels the screen can show; exactly one is visible at a time.
         */
        public enum DisplayMode {  
         
            ShowStock, ShowContent;  
        }  
  
        private TextView titleView;
        private TextView introductionView;
        private ImageView authorImage;
        private ImageView arrowImage;
        private LinearLayout contentLayout;
        private LinearLayout stockLayout;
        private ListView stockList;
        private MenuItem2 menuItem;
        private CommodityAdapter adapter;
        
        
        
        private Context context;
        /**
         * Starts as ShowContent, so initViews opens the screen on the introduction panel.
         */
        private DisplayMode mode = DisplayMode.ShowContent;
        private List<CommodityRepository> stocks = new ArrayList<CommodityRepository>();
        
        
        @Override  
        protected void onCreate(Bundle savedInstanceState) {  
            super.onCreate(savedInstanceState);
            setContentView(AppResources.LayoutRes.tiantuan_content);
            context = this;
            // Runs after setContentView, since every findViewById call in initViews needs the
            // layout in place.
            initViews();    
            
        }  
        
        private void initViews() {
               
        	   Bundle bundle = this.getIntent().getExtras();
        	    titleView = (TextView) findViewById(AppResources.IdRes.tv_title);
        	    introductionView = (TextView) findViewById(AppResources.IdRes.introduction_tv);
        	    authorImage = (ImageView) findViewById(AppResources.IdRes.author_iv);
        	    arrowImage = (ImageView) findViewById(AppResources.IdRes.arrow_iv);
        	    contentLayout = (LinearLayout) findViewById(AppResources.IdRes.content_ll);
        	    stockLayout = (LinearLayout) findViewById(AppResources.IdRes.stock_ll);
        	    stockList = (ListView) findViewById(AppResources.IdRes.stock_lv);
        	    
                if (bundle != null)
                {
                    // Reads the entry TiantuanFragment stored under this same key.
                    menuItem = (MenuItem2) bundle.getSerializable("mTianTuanMenuItem");
                }
                
                titleView.setText(menuItem.getTitle());
                authorImage.setImageResource(menuItem.getIconRes());
                arrowImage.setOnClickListener(new ToggleClickListener());
                
                // Each listed region adds three symbols from the cache; any other region leaves
                // the list empty, so no stock rows are shown.
                switch (Quadetec.getMarketRegion())
                {
                    case TW:
                    	stocks.add(CommodityRepository.cache.getCommodity("^tse01:TW"));
                    	stocks.add(CommodityRepository.cache.getCommodity("2330:TW"));
                    	stocks.add(CommodityRepository.cache.getCommodity("2881:TW"));
                        break;
                    case US:
                    	stocks.add(CommodityRepository.cache.getCommodity("GOOG:US"));
                    	stocks.add(CommodityRepository.cache.getCommodity("AMZN:US"));
                    	stocks.add(CommodityRepository.cache.getCommodity("AAPL:US"));
                        break;
                    case CN:
                    	stocks.add(CommodityRepository.cache.getCommodity("600519:SS"));
                    	stocks.add(CommodityRepository.cache.getCommodity("600000:SS"));
                    	stocks.add(CommodityRepository.cache.getCommodity("600019:SS"));
                        break;
                    default:
                        break;
                }
                
                // The adapter copies stocks here, so anything added to stocks later does not
                // appear in the list.
                adapter=new CommodityAdapter(context, stocks);          
                stockList.setAdapter(adapter);
                // Applies the starting mode once all views are found and the adapter is set.
                showMode(mode);
        }  
        
       
       /**
        * Sets the visibility of both panels and the arrow image from the mode it is given; it does
        * not change the mode field.
        */
       private   void showMode(DisplayMode mode) {
            switch (mode) {
            case  ShowContent:
                // GONE also gives up the panel's space, so the visible panel can take the whole
                // area.
                stockLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                arrowImage.setImageResource(AppResources.DrawableRes.green_arrow_us);
                break;
            case  ShowStock:
                stockLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                arrowImage.setImageResource(AppResources.DrawableRes.green_arrow);
                break;
                
            default:
                break;
            } 
           
    }  
  
      /**
       * Two-state toggle: a tap in ShowContent switches to ShowStock, showing the list with the
       * green_arrow image, and the next tap switches back.
       */
      public class ToggleClickListener implements View.OnClickListener {  
  
        @Override  
        public void onClick(View v) {  
            switch (mode) {  
            case  ShowContent:  
                mode = DisplayMode.ShowStock;  
                break;  
            case  ShowStock: 
                 mode = DisplayMode.ShowContent;  
                 break;  
            default:  
                break;  
            }  
            showMode(mode);  
        }  
    }  
  
  
    @Override  
    protected void onResume() {  
        super.onResume();  
    }  
  
    @Override  
    protected void onPause() {  
        super.onPause();  
    }  
}
