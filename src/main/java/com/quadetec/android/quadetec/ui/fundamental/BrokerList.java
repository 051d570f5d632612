/*
 * Shows a per-broker buy and sell table for one stock, in one of two layouts chosen by
 * Quadetec.isTrendProduct(). onCreate reads the stock name and id from the launching intent and
 * binds the header views. It then attaches either TrendPowerAdapter (with BranchNameAdapter
 * feeding a separate name list) or LegacyBrokerAdapter, and registers dataListener with
 * ReportSync. Every adapter reads its rows live from ReportSync.getRatioSync().getRatioItems(), so
 * a sync only needs to post notifyDataSetChanged on the UI thread. onResume resizes the header
 * columns from the screen width and applies the orientation lock. Each row shows net volume, buy
 * volume, sell volume, and average buy and sell prices computed as amount divided by volume.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.data.broker.ReportSync;
import com.quadetec.android.quadetec.data.broker.ReportSync.RatioSync.RatioItem;
import com.quadetec.android.quadetec.data.broker.ReportSync.SyncListener;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ListScrollSync;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewItemScroll;
import com.quadetec.android.quadetec.ui.util.ListViewScroll;
import com.quadetec.android.quadetec.ui.util.NameBlock;
import com.quadetec.android.quadetec.ui.util.OrientationHelper;
import com.quadetec.android.q98.AppResources;

public class BrokerList extends ResumeAwareActivity {

	/**
	 * Only one of the two adapters is created, chosen by isTrendProduct(); dataListener checks the
	 * same flag, so it only ever touches the adapter that exists.
	 */
	private TrendPowerAdapter trendPowerAdapter;
	private LegacyBrokerAdapter legacyAdapter;

	/**
	 * Horizontally scrolling header; legacy rows copy its scrollX so their cells stay under the
	 * matching header columns.
	 */
	ListViewHeadScroll headScroll;
	/**
	 * Pixel heights, truncated from float dimensions in onCreate; trend rows and the trend header
	 * use itemHeight, the legacy header uses headerHeight.
	 */
	private int itemHeight;
	private int headerHeight;

	LinearLayout titleLayout;
	TextView headerName02;
	private ImageView swipeSign;
	FontFitTextView headerView01;
	FontFitTextView  headerView02;

	TextView headerName01;
	/**
	 * Key for CommodityRepository.cache; the commodity found there is passed to every
	 * PriceFormatter call when rows are drawn.
	 */
	String stockId = null;
	String stockName = null;
	
	NameBlock nameBlock;
	FontFitTextView  column1View;
	FontFitTextView  column2View;
	FontFitTextView  column3View;
	FontFitTextView  column4View;
	FontFitTextView  column5View;

	private ListView listView;
	private final int minVisibleItems = 3;
	private final int maxVisibleItems = 5;


	Activity activity;
	
	/**
	 * Written by each trend row's scroll listener: true on scroll state 0, false on state 2, and
	 * left as it is for any other state.
	 */
	private boolean canScrollHead = true;

	
	/**
	 * 初使init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is read again further down, so views looked up outside those checks are
		// expected to exist in both layouts.
		if (Quadetec.isTrendProduct()) {
			setContentView(AppResources.LayoutRes.fundamental_broker_trendpower);
		} else {
			setContentView(AppResources.LayoutRes.fundamental_broker);
		}

		itemHeight = (int) this.getResources().getDimension(AppResources.DimenRes.q98_listview_item_height);
		headerHeight = (int) this.getResources().getDimension(AppResources.DimenRes.q98_listview_header_height);
		activity = this;
		
		Bundle extras = getIntent().getExtras();
		// All view binding, adapter setup and listener registration below run only when the intent
		// carries extras.
		if (extras != null) {
			/* 接收上一頁傳過來的股票代號跟股票名 */

			stockName = extras.getString("stock_name");

			stockId = extras.getString("stock_id");

			headerName01 = (TextView) findViewById(AppResources.IdRes.Broker_HeaderName01);

			headerName02 = (TextView) findViewById(AppResources.IdRes.Broker_HeaderName02);

			titleLayout = (LinearLayout)findViewById(AppResources.IdRes.linearTitle);

			headerView01 = (FontFitTextView) findViewById(AppResources.IdRes.Broker_HearderView01);

			headerView02 = (FontFitTextView) findViewById(AppResources.IdRes.Broker_HearderView02);

			nameBlock = (NameBlock) findViewById(AppResources.IdRes.fa_textview01);
			column1View = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview02);
			column2View = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview03);
			column3View = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview04);
			column4View = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview05);
			column5View = (FontFitTextView) findViewById(AppResources.IdRes.fa_textview06);

            headScroll = (ListViewHeadScroll) findViewById(AppResources.IdRes.listHead);
			
			listView = (ListView) findViewById(AppResources.IdRes.FA_ListView);

			// The list is handed to the header before any adapter is attached; the adapter is then
			// set through headScroll.getListView().
			headScroll.setListView(listView);
			
			if (Quadetec.isTrendProduct()) {
				trendPowerAdapter = new TrendPowerAdapter(this);
				headScroll.getListView().setAdapter(trendPowerAdapter);
				
				// In trend mode, broker names live in their own list. One ListScrollSync listens
				// on both lists so they scroll vertically together.
				final ListView branchList = (ListView) findViewById(AppResources.IdRes.listview_branchName);
				branchList.setAdapter(new BranchNameAdapter(this));
				
				ListViewScroll itemScroll = (ListViewScroll) findViewById(AppResources.IdRes.linear_item_scroll);
				// The header and the item scroll container each get a reference to the other,
				// linking their horizontal scrolling in both directions.
				headScroll.setListViewScroll(itemScroll);
				itemScroll.setListViewHeadScroll(headScroll);

				ListScrollSync scrollSync = new ListScrollSync();
				scrollSync.setTopList(listView);
				scrollSync.setBottomList(branchList);

				listView.setOnScrollListener(scrollSync);
				branchList.setOnScrollListener(scrollSync);
				
			} else {
				legacyAdapter = new LegacyBrokerAdapter(this);
				headScroll.getListView().setAdapter(legacyAdapter);
			}

			column1View.setText(this.getResources().getString(AppResources.StringRes.fa_2_78_10));
			// The code shown in the header comes from the static FundamentalBroker.selectedCode
			// rather than from the intent extras.
			headerView01.setText(FundamentalBroker.selectedCode);
			headerView02.setText(stockName);


			// The listener is registered on ReportSync itself, not on an instance; from here on
			// every sync refreshes whichever adapter is active.
			ReportSync.setListener( dataListener );

			if (Quadetec.isTrendProduct()) {
				findViewById(AppResources.IdRes.linear1).setBackgroundColor(Color.BLACK);
				
				swipeSign = (ImageView)findViewById(AppResources.IdRes.swipe_sign);
				swipeSign.setVisibility(View.VISIBLE);
				// The swipe hint is one third of a row tall and pinned bottom-right; for example,
				// an itemHeight of 90 px gives a 30 px high image.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, itemHeight / 3);
				layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				swipeSign.setLayoutParams(layoutParams);
				swipeSign.setScaleType(ImageView.ScaleType.FIT_XY);
				
				headerName02.setTextColor(Color.WHITE);
				headerView02.setTextColor(Color.WHITE);
				((LinearLayout.LayoutParams)headerView02.getLayoutParams()).weight = 0;
				headerName01.setVisibility(View.GONE);
				headerView01.setVisibility(View.GONE);
			} else {
				headerView01.setText(FundamentalBroker.selectedCode);
			}
		}
	}

	/**
	 * 復原init
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so column widths are recomputed from the current screen width (for
		// example after a rotation) before the orientation lock is applied.
		updateLayout();
		showPopup();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Matches the selected menu item by its title text against a string resource, not by item
		// id; the method returns false whatever was selected.
		if (item.getTitle().equals(this.getResources().getString(AppResources.StringRes.online_helper_on))){  
			toggleOnlineHelper();
				
		}
		
		super.onOptionsItemSelected(item);

		
		return false;

	}
	
	private void updateLayout() {
		
		if (Quadetec.isTrendProduct()) {
			nameBlock.setText(FundamentalBroker.selectedCode);
		} else {
			nameBlock.setText(AppResources.StringRes.fa_2_78_01);
		}

		// Worked example: a 1080 px screen and a 30 px text size give a 180 px name column and
		// (1080 - 180) / 3 = 300 px per data column. Five 300 px columns need 1500 px, so only
		// three fit in the remaining 900 px and the rest are reached by scrolling horizontally.
		int screenWidth = this.getWindowManager()
				.getDefaultDisplay().getWidth();
		int nameColumnWidth = (int) (this.getResources().getDimension(
				AppResources.DimenRes.q98_text_size) * 6);
		int columnWidth = (screenWidth - nameColumnWidth) / 3;
		
		// The trend header matches the row height so it lines up with the rows; the legacy header
		// uses its own dimension.
		int headHeight = (Quadetec.isTrendProduct()) ? itemHeight : headerHeight;
		
		headScroll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, headHeight));

		nameBlock.setLayoutParams(new LinearLayout.LayoutParams(
						nameColumnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		column1View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		column2View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		column3View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		column4View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		column5View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, LinearLayout.LayoutParams.FILL_PARENT));
		
		if (Quadetec.isTrendProduct()) {
			titleLayout.setBackgroundResource(AppResources.ColorRes.earlylearner_gray);
			headerName01.setTextColor(Color.WHITE);
			headerName02.setTextColor(Color.WHITE);
			headerView01.setTextColor(Color.WHITE);
			headerView02.setTextColor(Color.WHITE);
			
			// These margin changes edit the LayoutParams objects created just above, so they must
			// come after them; the values are in pixels.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameBlock.getLayoutParams();
			params.setMargins(0, 2, 0, 2);
			nameBlock.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

			params = (LinearLayout.LayoutParams) column1View.getLayoutParams();
			params.setMargins(2, 2, 0, 2);
			column1View.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

			params = (LinearLayout.LayoutParams) column2View.getLayoutParams();
			params.setMargins(2, 2, 0, 2);
			column2View.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

			params = (LinearLayout.LayoutParams) column3View.getLayoutParams();
			params.setMargins(2, 2, 0, 2);
			column3View.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

			params = (LinearLayout.LayoutParams) column4View.getLayoutParams();
			params.setMargins(2, 2, 0, 2);
			column4View.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);

			params = (LinearLayout.LayoutParams) column5View.getLayoutParams();
			params.setMargins(2, 2, 0, 2);
			column5View.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
			
		} else {
			// The legacy branch sets the same label text already applied at the top of this
			// method.
			nameBlock.setText(AppResources.StringRes.fa_2_78_01);
		}
	}
		
	public void showPopup() {

		// A new locker is built on every call, so the orientation rule is applied again on each
		// resume.
		OrientationHelper.OrientationLocker locker = new OrientationHelper.OrientationLocker(this);
		locker.applyOrientation();

	}

	/**
	 * ReportSync may call onSynced from any thread; runOnUiThread makes sure the adapter is
	 * notified on the UI thread.
	 */
	private SyncListener dataListener = new SyncListener() {
		@Override
		public void onSynced() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Quadetec.isTrendProduct()) {
						trendPowerAdapter.notifyDataSetChanged();
					} else {
						legacyAdapter.notifyDataSetChanged();
					}
				}
			});

		}
	};

	private void toggleOnlineHelper() {
		
	}
	

	/**
	 * Trend-mode rows hold only the five data columns; broker names come from BranchNameAdapter in
	 * the parallel list.
	 */
	private class TrendPowerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int screenWidth;
		private int nameColumnWidth;
		private int columnWidth;

		public TrendPowerAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is read live from ReportSync on each call, so the list reflects the data
			// at the time of the last notifyDataSetChanged.
			return ReportSync.getRatioSync().getRatioItems().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as the item; row data is always looked up from
			// ReportSync by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(AppResources.LayoutRes.fa_listitem_broker_trendpower, null);
				holder = new ItemHolder();
				holder.column1View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview02);
				holder.column2View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview03);
				holder.column3View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview04);
				holder.column4View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview05);
				holder.column5View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview06);

				// Widths are recomputed whenever a new row view is inflated. The formula matches
				// updateLayout, so row cells line up with the header columns.
				screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				nameColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 6);
				columnWidth = (screenWidth - nameColumnWidth) / 3;
				
				holder.itemScroll = (ListViewItemScroll) convertView.findViewById(AppResources.IdRes.linear_item_scroll);
				// Each row's horizontal scroller is linked to the list and the header so it can
				// scroll together with them.
				holder.itemScroll.setListView(listView);
				holder.itemScroll.setListViewHeadScroll(headScroll);

				holder.itemScroll.setOnScrollListener(new ListViewItemScroll.ItemScrollListener() {
					@Override
					public void onScrolled(int firstVisiblePosition, int visibleItemCount, int totalItemCount, int scrollPosition) {
				    }

					@Override
					public void onScrollEnd() {
				    }
					@Override
					public void onScrollStateChanged(ListViewItemScroll listViewFootScroll, int scrollState) {
						// Only state changes are handled here; scroll progress and scroll end are
						// ignored.
						if (scrollState == 0) {
							canScrollHead = true;
				    	} else if (scrollState == 2) {
				    		canScrollHead = false;
				    	}
				    }
				});

				holder.itemScroll.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, itemHeight));
				
				holder.column1View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column2View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column3View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column4View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column5View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			// Rows are fetched by position from the live list; the commodity is looked up by
			// stockId on every bind and used only for formatting.
			RatioItem column = ReportSync.getRatioSync().getRatioItems().get(position);
			CommodityRepository report = CommodityRepository.cache.getCommodity(stockId);
			
			// Only a strictly positive net (buy minus sell) gets the up color; zero and negative
			// both get the down color.
			holder.column1View.setTextColor((column.getBuyVolume() - column.getSellVolume() > 0) ? 
					ColorPalette.upTextColor : ColorPalette.downTextColor);

			// Net volume is buy minus sell; for example, buy 500 and sell 200 give 300, shown in
			// the up color.
			holder.column1View.setText(PriceFormatter.formatNetVolume(report, column.getBuyVolume() - column.getSellVolume(), true));
			holder.column2View.setText(
					column.getBuyVolume() == 0 ? "0" : PriceFormatter.formatVolume(report, column.getBuyVolume()) );
			holder.column3View.setText(
					column.getSellVolume() == 0 ? "0" : PriceFormatter.formatVolume(report, column.getSellVolume()));
			// a and b only feed the checks below. Column 4 shows "----" when buy volume is zero or
			// the quotient is infinite; otherwise it shows the recomputed average, for example
			// 5000 / 100 = 50.
			float a = column.getBuyAmount() / column.getBuyVolume();
			float b = column.getSellAmount() / column.getSellVolume();
			if (column.getBuyVolume() == 0 || a == Float.POSITIVE_INFINITY || a == Float.NEGATIVE_INFINITY) {
				holder.column4View.setText("----");
			} else {
				holder.column4View.setText(PriceFormatter.formatPrice(report, column.getBuyAmount() / column.getBuyVolume()));
			}
	
			// Same rule for the sell side: zero sell volume or an infinite quotient shows "----"
			// in column 5 instead of the average sell price.
			if (column.getSellVolume() == 0 || b == Float.POSITIVE_INFINITY || b == Float.NEGATIVE_INFINITY) {
				holder.column5View.setText("----");
			} else {
				holder.column5View.setText(PriceFormatter.formatPrice(report, column.getSellAmount() / column.getSellVolume()));
			}
			return convertView;
		}
	}

	/**
	 * Shared by both adapters: trend rows fill the five columns and itemScroll, while legacy rows
	 * fill nameView, the columns and headScroll.
	 */
	class ItemHolder {
		FontFitTextView nameView;
		FontFitTextView column1View;
		FontFitTextView column2View;
		FontFitTextView column3View;
		FontFitTextView column4View;
		FontFitTextView column5View;

		ListViewHeadScroll headScroll;
		ListViewItemScroll itemScroll;
	}
	
	
	/**
	 * Legacy rows include the broker name cell and their own listHead scroller. Each row is
	 * colored as a whole by the sign of the net volume.
	 */
	private class LegacyBrokerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int screenWidth;
		private int nameColumnWidth;
		private int columnWidth;



		public LegacyBrokerAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ReportSync.getRatioSync().getRatioItems().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(AppResources.LayoutRes.fa_listitem_broker, null);
				holder = new ItemHolder();

				holder.nameView = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview01);
				holder.column1View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview02);
				holder.column2View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview03);
				holder.column3View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview04);
				holder.column4View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview05);
				holder.column5View = (FontFitTextView) convertView.findViewById(AppResources.IdRes.fa_textview06);

				
				// Same width formula as updateLayout, recomputed only when a new row view is
				// inflated.
				screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				nameColumnWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 6);
				columnWidth = (screenWidth - nameColumnWidth) / 3;
				

				// Each row's own scroller gets the full width and the row height; it is a separate
				// view from the activity's header headScroll.
				holder.headScroll = (ListViewHeadScroll) convertView.findViewById(AppResources.IdRes.listHead);
				holder.headScroll.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, itemHeight));

				holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(
						nameColumnWidth, itemHeight));
				holder.column1View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column2View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column3View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column4View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				holder.column5View.setLayoutParams(new LinearLayout.LayoutParams(
						columnWidth, itemHeight));
				
				
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();

			}
			
			final RatioItem column = ReportSync.getRatioSync().getRatioItems().get(position);

			CommodityRepository report = CommodityRepository.cache.getCommodity(stockId);
			// The broker name is formatted from the item's sequence value.
			holder.nameView.setText(PriceFormatter.formatBrokerName(column.getSequence()));
			// This color is overridden by the whole-row coloring below, and is kept only until
			// then.
			holder.column1View.setTextColor((column.getBuyVolume() - column.getSellVolume() > 0) ? ColorPalette.upTextColor : ColorPalette.downTextColor);
			holder.column1View.setText(PriceFormatter.formatNetVolume(report, column.getBuyVolume() - column.getSellVolume(), true));
			holder.column2View.setText(
					column.getBuyVolume() == 0 ? "0" : PriceFormatter.formatVolume(report, column.getBuyVolume()) );
			holder.column3View.setText(
					column.getSellVolume() == 0 ? "0" : PriceFormatter.formatVolume(report, column.getSellVolume()));
			float a = column.getBuyAmount() / column.getBuyVolume();
			float b = column.getSellAmount() / column.getSellVolume();
			if (column.getBuyVolume() == 0.0f || a == Float.POSITIVE_INFINITY || a == Float.NEGATIVE_INFINITY) {
				holder.column4View.setText("----");
			} else {
				holder.column4View.setText(PriceFormatter.formatPrice(report, column.getBuyAmount() / column.getBuyVolume()));
			}
	
			if (column.getSellVolume() == 0.0f || b == Float.POSITIVE_INFINITY || b == Float.NEGATIVE_INFINITY) {
				holder.column5View.setText("----");
			} else {
				holder.column5View.setText(PriceFormatter.formatPrice(report, column.getSellAmount() / column.getSellVolume()));
			}
			
			// Whole-row color follows the sign of buy minus sell: positive gives the up color,
			// negative the down color, and exactly zero the neutral color.
			if (column.getBuyVolume() - column.getSellVolume() > 0) {
				holder.column1View.setTextColor(ColorPalette.upTextColor);
				holder.column2View.setTextColor(ColorPalette.upTextColor);
				holder.column3View.setTextColor(ColorPalette.upTextColor);
				holder.column4View.setTextColor(ColorPalette.upTextColor);
				holder.column5View.setTextColor(ColorPalette.upTextColor);
			} else if (column.getBuyVolume() - column.getSellVolume() < 0) {
				holder.column1View.setTextColor(ColorPalette.downTextColor);
				holder.column2View.setTextColor(ColorPalette.downTextColor);
				holder.column3View.setTextColor(ColorPalette.downTextColor);
				holder.column4View.setTextColor(ColorPalette.downTextColor);
				holder.column5View.setTextColor(ColorPalette.downTextColor);
			} else {
				holder.column1View.setTextColor(ColorPalette.neutralColorAlt);
				holder.column2View.setTextColor(ColorPalette.neutralColorAlt);
				holder.column3View.setTextColor(ColorPalette.neutralColorAlt);
				holder.column4View.setTextColor(ColorPalette.neutralColorAlt);
				holder.column5View.setTextColor(ColorPalette.neutralColorAlt);
			}
			// Any cell that ended up showing the "----" placeholder is redrawn in black, whatever
			// the row's sign color was.
			if (holder.column1View.getText().equals("----")) {
				holder.column1View.setTextColor(Color.BLACK);
			}
			if (holder.column2View.getText().equals("----")) {
				holder.column2View.setTextColor(Color.BLACK);
			}
			if (holder.column3View.getText().equals("----")) {
				holder.column3View.setTextColor(Color.BLACK);
			}
			if (holder.column4View.getText().equals("----")) {
				holder.column4View.setTextColor(Color.BLACK);
			}
			if (holder.column5View.getText().equals("----")) {
				holder.column5View.setTextColor(Color.BLACK);
			}
			
			// Keep the row's scrollable part aligned with the header scroll position
			ViewGroup viewGroup = (ViewGroup) convertView;
			// Relies on the row layout having a ViewGroup as child 1 whose first child is the
			// horizontally scrolled content. A recycled row keeps its old scrollX, so it is moved
			// only when it differs from the header's.
			viewGroup = (ViewGroup) viewGroup.getChildAt(1);
			View scrollChild = viewGroup.getChildAt(0);
			
			int headScrollX = headScroll.getScrollX();
			if (scrollChild.getScrollX() != headScrollX) {
				scrollChild.scrollTo(headScroll.getScrollX(), 0);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Builds name rows in code rather than from a layout: a LinearLayout holding one white
	 * TextView, one row high, with the text size given in pixels.
	 */
	private class BranchNameAdapter extends BaseAdapter {

		private int screenWidth;
		private int nameWidth;
		private Activity activity = null;
		

		
		public BranchNameAdapter(Context context) {
			this.activity = (Activity) context;
		}
		
		@Override
		public int getCount() {

			
			return ReportSync.getRatioSync().getRatioItems().size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BranchNameHolder holder;
			if (convertView == null) {
				// nameWidth uses the same text size × 6 rule as nameColumnWidth, so this list
				// matches the header's name column width.
				screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				nameWidth = (int) (getResources().getDimension(AppResources.DimenRes.q98_text_size) * 6);

				holder = new BranchNameHolder();
				convertView = new LinearLayout(activity);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT
				));
				
				TextView textView = new TextView(activity);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, itemHeight));
				// COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing the
				// value as sp would scale it a second time.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size));
				((ViewGroup) convertView).addView(textView);
				// Resizes the parent list's width in place, and only while creating a new row
				// view; recycled rows skip this step.
				parent.getLayoutParams().width = nameWidth;
				
				holder.textView = textView;
				convertView.setTag(holder);
			} else {
				holder = (BranchNameHolder) convertView.getTag();
			}


			 // Names are looked up by position in the same ReportSync list the data adapter reads,
			 // which keeps the name rows aligned with the data rows.
			 final RatioItem column = ReportSync.getRatioSync().getRatioItems().get(position);
			 holder.textView.setText(PriceFormatter.formatBrokerName(column.getSequence()));
			 holder.textView.setTextColor(Color.WHITE);
			
			return convertView;
		}
		
		
		
		
		/**
		 * Holds the single TextView so recycled rows skip another lookup.
		 */
		class BranchNameHolder {
			TextView textView;
		}
		
	}
	
	
}
