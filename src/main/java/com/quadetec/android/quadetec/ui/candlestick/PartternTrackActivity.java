/*
 * Activity that lists tracked pattern statistics; each row gives three candidate counts, and a
 * non-zero count opens TrackListActivity. onCreate fixes the set of pattern ids for the product
 * type and wires the two filter buttons. onResume reloads all stats through TrackManager and
 * refilters them into filteredPatterns, which the inner adapter reads. For the non-trend product
 * the buttons switch between stats that are below their limit and those that are not. For the
 * trend product, ids above 190 appear only when trend settings are saved for them, and ids encode
 * their group by range: under 90, under 190, and above.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager;
import com.quadetec.android.quadetec.data.equationscreener.TrackManager.TrackStat;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.trend.TrendDatabase.TrendSettings;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.trend.DIYTrendView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class PartternTrackActivity extends ParentActivity {
    TrackManager screener;
    MainButton moreButton;
    MainButton zeroButton;
    TitleBar titleBar;
    /**
     * Subset of allPatterns shown by the adapter. refreshList rebuilds it in place, so the adapter
     * keeps reading the same list object.
     */
    List<TrackStat> filteredPatterns;
    /**
     * Every stat loaded for patternIds; it is reloaded on each resume.
     */
    List<TrackStat> allPatterns;
    LinearLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partterntrack);
        container = (LinearLayout) findViewById(R.id.ll1);
        titleBar = (TitleBar)findViewById(R.id.title);
        moreButton = (MainButton)findViewById(R.id.bt_more);
        zeroButton = (MainButton)findViewById(R.id.bt_zero);
        patternList = (ListView)findViewById(R.id.listView1);
        filteredPatterns = new ArrayList<TrackStat>();
        allPatterns = new ArrayList<TrackStat>();
        adapter = new PatternAdapter(this);
        patternList.setAdapter(adapter);
        screener = new TrackManager(this);
        
        // Non-trend products get one highlighted filter button chosen by market, a help handler
        // and 24 ids. Trend products hide the ll1 container and use 18 ids.
        if(!Quadetec.isTrendProduct()){
         if(Quadetec.isUsMarket()){
          moreButton.setBackgroundResource(R.drawable.main_button_green);
         }else{
          zeroButton.setBackgroundResource(R.drawable.main_button_green);
         }
         
         // The help button opens ExplanationActivity with a page URL and a title. Taiwan is
         // checked first, then China or the PatternTraderUsCn case, and every other market gets
         // the third page.
         titleBar.setQuestionClickListener(new OnClickListener(){
          public void onClick(View v){
           Bundle bundle = new Bundle();
           if(Quadetec.isTaiwanMarket()){
            bundle.putString("url", "https://www.stockapp.example/app/twcharttrade/edu/9.html");
            bundle.putString("title_bdkey", getString(R.string.Parttern_track));
           }else if(Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn()){
            bundle.putString("url", "https://www.stockapp.example/app/cncharttrade/edu/9.html");
            bundle.putString("title_bdkey", getString(R.string.Parttern_track));
           }else{
            bundle.putString("url", "https://www.stockapp.example/app/uscharttrade/edu/9.html");
            bundle.putString("title_bdkey", getString(R.string.Parttern_track));
           }
           Intent intent = new Intent(Quadetec.appContext(), ExplanationActivity.class).putExtras(bundle);
           startActivity(intent);
         }});     
         
         // Fills ids 0 to 11 and 100 to 111; for example, i = 3 puts 3 in slot 3 and 103 in slot
         // 15.
         patternIds = new int[24];
         for(int i = 0; i < 12; i++) {
          patternIds[i] = i;
          patternIds[i+12] = i+100;
      }
        }else{
         container.setVisibility(View.GONE);
         // Three groups of six ids: 0-5, 100-105 and 200-205. The hundreds group decides
         // short-period, long-period or saved-settings handling in refreshList, getView and
         // openTrackList.
         patternIds = new int[18];
         for(int i = 0; i < 6; i++) {
             patternIds[i] = i;
             patternIds[i+6] = i+100;
             patternIds[i+12] = i+200;
         }
        }
        
        // Each button gets its own listener instance; both route by comparing view ids.
        moreButton.setOnClickListener(new TabClickListener());
        zeroButton.setOnClickListener(new TabClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up stats that changed while another screen was open.
        // loadPatterns must run first because refreshList only filters what was loaded.
        loadPatterns();
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set once in onCreate; loadPatterns needs it to be non-null.
     */
    int[] patternIds;
    public void loadPatterns() {
        allPatterns.clear();
        // Replaces the contents rather than the list object, so refreshList keeps iterating the
        // same reference.
        allPatterns.addAll(screener.loadTrackStats(patternIds, 0));
    }
    
    public void refreshList() {
        // Syncs button selection with filterMode before filtering.
        updateButtons();
        filteredPatterns.clear();
        for(TrackStat stat : allPatterns) {
            if(!Quadetec.isTrendProduct()) {
                // Mode 0 keeps stats flagged below their limit and mode 1 keeps the rest, so each
                // stat appears under exactly one button.
                if(filterMode == 0) {
                    if(stat.isBelowLimit()) 
                        filteredPatterns.add(stat);
                    
                } else {
                    if(!stat.isBelowLimit())
                        filteredPatterns.add(stat);
                }
            }else{
              // Example: sn 203 uses settings key 3 and is shown only if those settings are
              // non-empty, while sn 3 or 103 is always shown.
              if(stat.getSn() > 190){
               if(!TrendDatabase.loadSettings(stat.getSn()%100, 0).isEmpty()){
                filteredPatterns.add(stat);
               }
              }else{
               filteredPatterns.add(stat);
              }
            }
        }
        // The adapter reads filteredPatterns directly, so this notification is what redraws the
        // list.
        adapter.notifyDataSetChanged();
    }

    ListView patternList;
    PatternAdapter adapter;
    /**
     * Starts on FILTER_BY_MORE, which is mode 0 in refreshList.
     */
    int filterMode = FILTER_BY_MORE;
    private static final int FILTER_BY_MORE = 0;
    private static final int FILTER_BY_ZERO = 1;

    private void updateButtons() {
        moreButton.setSelected(filterMode == FILTER_BY_MORE);
        zeroButton.setSelected(filterMode == FILTER_BY_ZERO);
    }

    private class PatternAdapter extends BaseAdapter {
        public class ViewHolder{
            TextView labelText1;
            TextView labelText2;
            TextView labelText3;
            TextView candidateText1;
            TextView candidateText2;
            TextView candidateText3;
            ImageView patternIcon;
            LinearLayout row1;
            LinearLayout row2;
            LinearLayout row3;
            TextView trendCountText;
            DIYTrendView trendView;
        }
        LayoutInflater inflater;
        Context context;

        public PatternAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * The row count follows filteredPatterns, so any change to that list must be followed by
         * notifyDataSetChanged.
         */
        public int getCount() {
            return filteredPatterns.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Builds a new row or recycles one through its ViewHolder tag. Because rows are reused,
         * the click handlers, backgrounds and text colours are set on both branches of each count
         * check.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if(convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.partterntrackitem, null);
                holder.candidateText1 = (TextView)view.findViewById(R.id.textView1);
                holder.candidateText2 = (TextView)view.findViewById(R.id.textView2);
                holder.candidateText3 = (TextView)view.findViewById(R.id.textView3);
                holder.patternIcon = (ImageView)view.findViewById(R.id.imageView1);
                holder.row1 = (LinearLayout)view.findViewById(R.id.LinearLayout1);
                holder.row2 = (LinearLayout)view.findViewById(R.id.LinearLayout2);
                holder.row3 = (LinearLayout)view.findViewById(R.id.LinearLayout3);
                holder.labelText1 = (TextView)view.findViewById(R.id.tv1);
                holder.labelText2 = (TextView)view.findViewById(R.id.tv2);
                holder.labelText3 = (TextView)view.findViewById(R.id.tv3);
                holder.trendCountText=(TextView)view.findViewById(R.id.textView4);
                holder.trendView = (DIYTrendView)view.findViewById(R.id.DIYTrendView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            
            // Clears any icon listener left over from the view's previous use.
            holder.patternIcon.setOnClickListener(null);

            // counts needs at least three entries, one per row.
            int[] counts = filteredPatterns.get(position).getCounts();
            
            // US markets left-align the labels; other markets centre them.
            holder.labelText1.setGravity(Quadetec.isUsMarket()?Gravity.LEFT|Gravity.CENTER_VERTICAL:Gravity.CENTER);            
            holder.labelText2.setGravity(Quadetec.isUsMarket()?Gravity.LEFT|Gravity.CENTER_VERTICAL:Gravity.CENTER);            
            holder.labelText3.setGravity(Quadetec.isUsMarket()?Gravity.LEFT|Gravity.CENTER_VERTICAL:Gravity.CENTER);
            
            if(!Quadetec.isTrendProduct()){ 
                holder.patternIcon.setImageResource(KlineStore.getLabelId(filteredPatterns.get(position).getSn()));
            }else{
               holder.trendCountText.setVisibility(View.VISIBLE);
               // Ids below 190 use a stored icon keyed by sn%100. Below 90 the row shows the short
               // period, and from 90 to 189 the long period; for example, sn 104 gives icon 4 and
               // the long period.
               if(filteredPatterns.get(position).getSn()<190){
            	   holder.trendView.setVisibility(View.GONE);
            	   holder.patternIcon.setVisibility(View.VISIBLE);
            	   Drawable patternDrawable=TrendDatabase.getIconDrawable(Quadetec.appContext(), filteredPatterns.get(position).getSn()%100, 0);
            	   holder.patternIcon.setImageDrawable(patternDrawable);
            	   if(filteredPatterns.get(position).getSn()<90)
            		   holder.trendCountText.setText(Integer.toString(TrendCriteria.shortPeriod));
            	   else
            		   holder.trendCountText.setText(Integer.toString(TrendCriteria.longPeriod));
               }else{
            	   // Ids from 190 draw the saved trend shape instead. The icon is made INVISIBLE
            	   // rather than GONE, so it still takes up its space in the row.
            	   TrendSettings settings = TrendDatabase.loadSettings(filteredPatterns.get(position).getSn()%100, 0);
            	   holder.trendView.setPositionDelayed(settings.getPosition(), 100);
            	   holder.trendView.setIsIcon(true);
            	   holder.trendView.setVisibility(View.VISIBLE);
            	   holder.patternIcon.setVisibility(View.INVISIBLE);
            	   holder.trendCountText.setText(""+settings.getPeriodCount());
               }
            }
            
            // Each row shows a count followed by the candidates label.
            holder.candidateText1.setText(counts[0]+" "+getResources().getString(R.string.track_candidates));
            holder.candidateText2.setText(counts[1]+" "+getResources().getString(R.string.track_candidates));
            holder.candidateText3.setText(counts[2]+" "+getResources().getString(R.string.track_candidates));

             
            // A row with candidates gets a click handler, the icon_bg background and blue text. A
            // zero count removes the handler and background and restores the default text colour.
            if(counts[0] > 0) {
             holder.row1.setOnClickListener(new OnClickListener(){
              public void onClick(View v){
                // position is final, so the handler reads filteredPatterns at click time. The row
                // index (0, 1 or 2) becomes the Dtype extra.
                openTrackList(filteredPatterns.get(position).getSn(), 0);
              }});
             holder.row1.setBackgroundResource(R.drawable.icon_bg);
             holder.labelText1.setTextColor(Color.BLUE);
             holder.candidateText1.setTextColor(Color.BLUE);
            } else {
             holder.row1.setOnClickListener(null);
             holder.row1.setBackgroundResource(0);
             holder.labelText1.setTextColor(getResources().getColor(R.color.q98_default_text_color));
             holder.candidateText1.setTextColor(getResources().getColor(R.color.q98_default_text_color));
            }

            if(counts[1] > 0) {
             holder.row2.setOnClickListener(new OnClickListener(){
              public void onClick(View v){
                openTrackList(filteredPatterns.get(position).getSn(), 1);
              }});
             holder.row2.setBackgroundResource(R.drawable.icon_bg);
             holder.labelText2.setTextColor(Color.BLUE);
             holder.candidateText2.setTextColor(Color.BLUE);
            } else {
             holder.row2.setOnClickListener(null);
             holder.row2.setBackgroundResource(0);
             holder.labelText2.setTextColor(getResources().getColor(R.color.q98_default_text_color));
             holder.candidateText2.setTextColor(getResources().getColor(R.color.q98_default_text_color));
            }

            if(counts[2] > 0) {
             holder.row3.setOnClickListener(new OnClickListener(){
              public void onClick(View v){
               openTrackList(filteredPatterns.get(position).getSn(), 2);
              }});
             holder.row3.setBackgroundResource(R.drawable.icon_bg);
             holder.labelText3.setTextColor(Color.BLUE);
             holder.candidateText3.setTextColor(Color.BLUE);
            } else {
             holder.row3.setOnClickListener(null);
             holder.row3.setBackgroundResource(0);
             holder.labelText3.setTextColor(getResources().getColor(R.color.q98_default_text_color));
             holder.candidateText3.setTextColor(getResources().getColor(R.color.q98_default_text_color));
            }
            // Row height is a quarter of the list height, or a fifth for the trend product, so
            // that many rows fill the visible list; the list must already be laid out.
            if(!Quadetec.isTrendProduct()) 
             view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, patternList.getHeight()/4));
            else
             view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, patternList.getHeight()/5));
            return view;
        }
    }
    
    /**
     * Passes the pattern id as Id, a fixed Datatype of 0, the row index as Dtype, and a display
     * name to TrackListActivity.
     */
    private void openTrackList(int trackId, int type) {
     Bundle bundle = new Bundle();
     bundle.putInt("Id", trackId);
     bundle.putInt("Datatype", 0);
     bundle.putInt("Dtype", type);
     if(!Quadetec.isTrendProduct()) {
      bundle.putString("name",getResources().getString(KlineStore.getLabelStringId(trackId)));
     }else{
      // Trend ids pick their name and period by range: below 90 short, below 190 long, otherwise
      // the saved title and period count for id%100. For example, 104 gives title 4 with the
      // long-date suffix and the long period.
      if(trackId<90){
       bundle.putString("name",TrendDatabase.getTitleText(this, trackId%100, 0)+" ("+getResources().getString(R.string.short_date)+")");
       bundle.putInt("trend_count", TrendCriteria.shortPeriod);
      }else if(trackId<190){
       bundle.putString("name",TrendDatabase.getTitleText(this, trackId%100, 0)+" ("+getResources().getString(R.string.long_date)+")");
       bundle.putInt("trend_count", TrendCriteria.longPeriod);
      }else{
       bundle.putString("name",TrendDatabase.loadTitle(this, 1, trackId%100, 0));
       bundle.putInt("trend_count", TrendDatabase.loadSettings(trackId%100, 0).getPeriodCount());
      }
     }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, TrackListActivity.class);
        startActivity(intent);
    }
    
    private class TabClickListener implements OnClickListener {
     public void onClick(View v) {
      int newFilterMode;
      // Any view other than moreButton selects zero mode.
      if(v.getId() == moreButton.getId()) {
       newFilterMode = FILTER_BY_MORE; 
      } else {
       newFilterMode = FILTER_BY_ZERO;
      }
      // Refiltering only on a change skips a needless refresh when the already selected button is
      // tapped again.
      if(newFilterMode != filterMode) {
       filterMode = newFilterMode;
       refreshList();
      }
     }
    }
 }
