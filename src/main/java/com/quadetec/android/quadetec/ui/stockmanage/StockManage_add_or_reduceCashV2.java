/*
 * Lists the cash deposits and withdrawals stored in the trade repository, showing a running
 * balance on each row, and lets the user delete one after confirming. onResume calls loadEntries,
 * which reads the "Cash"-type trades and orders them newest first. It then builds one map per
 * non-zero entry in entryList, and CashAdapter draws those maps. A delete uses sumCash to work out
 * the balance that would remain and checks it against zero and the position_cost extra; only then
 * is the trade removed by its timestamp and the list reloaded. The trend product variant hides the
 * remove controls, shows a function bar with its own add button and ties header and row scrolling
 * together.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.HeadLinearLayout;
import com.quadetec.android.quadetec.ui.util.ListViewHeadScroll;
import com.quadetec.android.quadetec.ui.util.ListViewScroll;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class StockManage_add_or_reduceCashV2 extends ParentActivity {
	/**
	 * Scratch reference for the row being built in loadEntries; each row gets a new HashMap, so
	 * rows already added are not overwritten.
	 */
	HashMap<String, Object> entryMap;
	private Activity activity;
	private Context context;
	/**
	 * Rows the adapter reads by position, newest first; each map holds "timestamp", "Date",
	 * "Name", "Cash" and "Total_cash".
	 */
	ArrayList<HashMap<String, Object>> entryList;
	private LinearLayout functionBar, functionBarContainer;
	private ListView listView;
	private long entryTimestamp;
	private FontFitTextView enterDateText, assetTypeText, cashText,
			totalCashText, removeText;
	private HeadLinearLayout headLayout;
	ListViewScroll scrollList;

	private ListViewHeadScroll headScroll;
	private StockManage_add_or_reduceCashV2.CashAdapter adapter;
	private TransactionData currentEntry;
	/**
	 * Holds the most recent cash query result; both loadEntries and sumCash overwrite it.
	 */
	List<Transaction> cashEntries;
    private ImageView addImage;
    private ImageButton addButton;
    /**
     * Read from the "position_cost" intent extra; a deletion that would leave the cash balance
     * below this value is refused.
     */
    private double positionCost = 0.0;
    
    /**
     * Selection argument for the "type = ?" query, so only cash trades are loaded.
     */
    private static final String[] cashTypeArgs = new String[] {"Cash"};
	/**
	 * Checked by CashAdapter.notifyDataSetChanged; while false, list refreshes are suppressed.
	 */
	boolean notifyEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.stockmanage_add_assestsv2);

		context = this;
		activity = this;
		// getExtras() is dereferenced directly, so the starting intent must carry an extras
		// bundle; a missing key falls back to 0.0, which then only blocks deletions that would go
		// negative.
		positionCost = getIntent().getExtras().getDouble("position_cost", 0.0);
		listView = (ListView)findViewById(AppResources.IdRes.listView1);
		functionBarContainer = (LinearLayout) findViewById(AppResources.IdRes.functionbar);
		headScroll = (ListViewHeadScroll) findViewById(AppResources.IdRes.HeadLinearLayout01);
		getResources().getDimension(AppResources.DimenRes.q98_text_size);
		enterDateText = (FontFitTextView) findViewById(AppResources.IdRes.stockmanage_portfolio_management_EnterDate);
		assetTypeText = (FontFitTextView) findViewById(AppResources.IdRes.stockmanage_portfolio_management_add_assests_type);
		cashText= (FontFitTextView) findViewById(AppResources.IdRes.stockmanage_portfolio_management_Cash);
		totalCashText =(FontFitTextView) findViewById(AppResources.IdRes.stockmanage_portfolio_management_total_cash);
		removeText = (FontFitTextView) findViewById(AppResources.IdRes.stockmanage_portfolio_management_remove);
		

		if (Quadetec.isTrendProduct()) {
			removeText.setVisibility(View.GONE);
		}
		
		headLayout = (HeadLinearLayout)findViewById(AppResources.IdRes.HeadLinearLayout011);
		functionBar = (LinearLayout) findViewById(AppResources.IdRes.functionbar);
		removeText.setGravity(Gravity.CENTER);

		addImage = (ImageView)findViewById(AppResources.IdRes.imageView1);
        addImage.setClickable(true);
        // The add icon opens the add/reduce item screen; onResume reloads the list when the user
        // returns.
        addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(StockManage_add_or_reduceCashV2.this,StockManage_add_or_reduce_itemV2.class);
				startActivity(intent);
			}
		});


		// Created once here so loadEntries can clear and refill the same list the adapter reads.
		entryList = new ArrayList<HashMap<String, Object>>();

		// Trend product swaps the inline add icon for the function bar's add button and links the
		// header and list scroll views to each other in both directions.
		if (Quadetec.isTrendProduct()) {
			headLayout.setBackgroundResource(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite);
			
			functionBar.setVisibility(View.VISIBLE);
			
			listView.setBackgroundColor(Color.BLACK);
			
			addButton = (ImageButton)this.findViewById(AppResources.IdRes.bt_add);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(StockManage_add_or_reduceCashV2.this,StockManage_add_or_reduce_itemV2.class);
					startActivity(intent);
				}
			});
			
			addImage.setVisibility(View.GONE);
			scrollList = (ListViewScroll) findViewById(AppResources.IdRes.linear_item_scroll);
			headScroll.setListViewScroll(scrollList);
			scrollList.setListViewHeadScroll(headScroll);
			scrollList.setOnScrollListener(new ListViewScroll.ScrollListener(){

				@Override
				public void onScrollStateChanged(ListViewScroll listView,
						int paramInt) {
				}
				
				@Override
				public void onScrollEnd() {

				}
			});
		} else {
			functionBar.setVisibility(View.GONE);
		}

	}

	
	@SuppressLint({"UseValueOf", "WorldWriteableFiles"})
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up entries added on the item screen; a new adapter is
		// attached each time rather than notifying the old one.
		loadEntries();
		headScroll.setListView(listView);
		this.adapter = new StockManage_add_or_reduceCashV2.CashAdapter(context);
		headScroll.getListView().setAdapter(adapter);
		headScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Resets the header's horizontal offset; in portrait, rows copy this offset when bound, so
		// they start aligned.
		headScroll.setScrollX(0);
	}
	
	/**
	 * Rebuilds entryList from the repository. It sorts newest first, keeps an oldest-first list of
	 * non-zero entries, and gives each row a total equal to the sum of all non-zero entries up to
	 * and including that row.
	 */
	void loadEntries() {
		try {
			if (entryList.size() > 0) {
				entryList.clear();
			}

			int mode = StockManage_portfolio_managementV2.mode.toCode();

			List<Transaction> transactions;
			// Opened with the portfolio screen's current mode code and closed right after the
			// query.
			TradeRepository tr = new TradeRepository(getBaseContext(), "stockmanage_details",mode);
			
			transactions = tr.queryTradesWhere(" type = ? ", cashTypeArgs);
			tr.close();
			cashEntries = transactions;
			int size = transactions.size();

			if (size > 1) {
				Collections.sort(cashEntries, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						return compareEntries((Transaction) o1,
								(Transaction) o2);
					}

					public int compareEntries(Transaction entry1,
							Transaction entry2) {
						// Later dates sort first, and entries on the same date put the larger
						// timestamp first; e.g. dates 5 and 3 give 3 - 5 = -2, so the date-5 entry
						// comes first.
						int result = entry2.getDate() - entry1.getDate();
						final long t1 = entry1.getTimestamp();
						final long t2 = entry2.getTimestamp();
						final int ordering = (t2 < t1) ? -1 : ((t2 == t1) ? 0
								: 1);
						return ((result == 0) ? ordering : result);
					}
				});
			}

			// Walks the sorted list backwards and drops zero-priced entries, so the first k items
			// are the k oldest non-zero entries.
			List<Transaction> cashEntries_1 = new ArrayList<Transaction>();
			for (int index = cashEntries.size() - 1; index >= 0; index--) {
				currentEntry = (TransactionData) cashEntries.get(index);

				final double cash = currentEntry.getPrice();
				if ((cash == 0.0) || (cash == 0.0) || (cash == 0.0)) {
				} else {
					cashEntries_1.add(currentEntry);

				}
			}

			// size starts at the count of non-zero entries and drops by one after each row. For
			// oldest-to-newest 100, -30, 50, the rows come out as 50 with total 120, then -30 with
			// total 70, then 100 with total 100.
			size = cashEntries_1.size();
			if (cashEntries.size() > 0) {
				for (int i = 0; i < cashEntries.size(); i++) {

					currentEntry = (TransactionData) cashEntries.get(i);
					this.entryTimestamp = currentEntry.getTimestamp();
					final double cash = currentEntry
							.getPrice();

					// Positive prices become deposit rows and negative ones withdrawal rows; zero
					// is skipped here just as in the filter above, which keeps size aligned with
					// cashEntries_1.
					if (cash > 0) {
						this.entryMap = new HashMap<String, Object>();
						
						this.entryMap.put("timestamp", this.entryTimestamp);
						

						this.entryMap.put("Date", PriceFormatter
								.formatDate(currentEntry.getDate()));
						
						this.entryMap
								.put("Name",
										getResources()
												.getString(
														AppResources.StringRes.stockmanage_portfolio_management_addCash_type));

						// Amounts are truncated toward zero when stored as long; 12.9 becomes 12
						// and -12.9 becomes -12, and the totals sum these truncated values.
						final long cash_1 = Double.valueOf(cash).longValue();
						this.entryMap.put("Cash", cash_1);

						// Running total of the entries that are still counted for this row
						long total_cash = 0;
						for (int j = 0; j < size; j++) {
							total_cash += Double.valueOf(
									((TransactionData) cashEntries_1.get(j))
											.getPrice()).longValue();
						}
						size--;
						this.entryMap.put("Total_cash", total_cash);
						this.entryList.add(this.entryMap);
					} else if (cash < 0) {
						// Withdrawal rows keep their negative amount in "Cash"; the adapter
						// removes the sign only when displaying it.
						this.entryMap = new HashMap<String, Object>();
						this.entryMap.put("timestamp", this.entryTimestamp);
						this.entryMap.put("Date", PriceFormatter
								.formatDate(currentEntry.getDate()));
						this.entryMap
								.put("Name",
										getResources()
												.getString(
														AppResources.StringRes.stockmanage_portfolio_management_reduceCash_type));

						final long cash_1 = Double.valueOf(cash).longValue();
						this.entryMap.put("Cash", cash_1);

						long total_cash = 0;
						for (int j = 0; j < size; j++) {
							total_cash += Double.valueOf(
									((TransactionData) cashEntries_1.get(j))
											.getPrice()).longValue();

						}
						size--;
						this.entryMap.put("Total_cash", total_cash);
						this.entryList.add(this.entryMap);
					}

				}
			}

		} catch (java.lang.NullPointerException E) {
		
			// A NullPointerException anywhere during the load closes the screen; any rows already
			// added stay in entryList.
			if (activity != null) {
				activity.finish();
			}
			return;
		}
	}
	
	/**
	 * Draws entryList rows. The count follows entryList and rows are read straight from it by
	 * position, so getItem returns null.
	 */
	public class CashAdapter extends BaseAdapter {

		double cashA = 0.0;
		double cashB = 0.0;
		double cashC = 0.0;

		private CashAdapter(Context context) {
		}

		public int getCount() {

			return StockManage_add_or_reduceCashV2.this.entryList.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Holder of the row currently being bound; getView stores it as the view tag so recycled
		 * rows reuse their view lookups.
		 */
		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater()
						.inflate(
								AppResources.LayoutRes.stockmanage_add_assests_inearlistview_itemviewv2,
								null);

				holder.dateText = (FontFitTextView) convertView.findViewById(AppResources.IdRes.textView1);
				holder.nameText = (FontFitTextView) convertView.findViewById(AppResources.IdRes.textView2);
				holder.cashValueText = (FontFitTextView) convertView.findViewById(AppResources.IdRes.textView3);
				holder.totalValueText = (FontFitTextView) convertView.findViewById(AppResources.IdRes.textView4);
				holder.removeButton = (ImageButton)convertView.findViewById(AppResources.IdRes.stockmanage_Remove);
				holder.rowLayout = (LinearLayout)convertView.findViewById(AppResources.IdRes.linearLayout);
				// Landscape rows fill the parent's width, while portrait rows wrap their content
				// width.
				int screenType = StockManage_add_or_reduceCashV2.this.getResources().getConfiguration().orientation;
				if(screenType == Configuration.ORIENTATION_LANDSCAPE ){
					holder.rowLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
				}else if(screenType == Configuration.ORIENTATION_PORTRAIT){
					holder.rowLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.FILL_PARENT));
				}
				getResources().getDimension(AppResources.DimenRes.q98_text_size);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (Quadetec.isTrendProduct()) {
				holder.removeButton.setVisibility(View.GONE);
			}
			holder.dateText.setText(StockManage_add_or_reduceCashV2.this.entryList
					.get(position).get("Date").toString());
			String name = StockManage_add_or_reduceCashV2.this.entryList
					.get(position).get("Name").toString();
			holder.nameText.setText(name);
			String cash = String.valueOf(NumberFormats.formatGroupedInteger((Long) StockManage_add_or_reduceCashV2.this.entryList
					.get(position).get("Cash")));
			// Deposit and withdrawal rows are told apart by their localized Name string; every
			// other row has any '-' stripped from its formatted amount.
			if (name.equals(getResources().getString(
					AppResources.StringRes.stockmanage_portfolio_management_addCash_type))) {
				holder.cashValueText.setText(cash);
			} else {
				if (cash.contains("-")) {
					cash = cash.replace("-", "");
				}
				holder.cashValueText.setText(cash);
			}

			String total = String.valueOf(NumberFormats.formatGroupedInteger((Long) StockManage_add_or_reduceCashV2.this.entryList
					.get(position).get("Total_cash")));
			holder.totalValueText.setText(total);
			if (Quadetec.isTrendProduct()) {
				holder.removeButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.earlylearner_trashcan));
				holder.dateText.setTextColor(Color.WHITE);
				holder.nameText.setTextColor(Color.WHITE);
				holder.cashValueText.setTextColor(Color.WHITE);
				holder.totalValueText.setTextColor(Color.WHITE);
			} else {
				holder.dateText.setTextColor(Color.BLUE);
				holder.nameText.setTextColor(Color.BLUE);
				holder.cashValueText.setTextColor(Color.BLUE);
				holder.totalValueText.setTextColor(Color.BLUE);
			}
			
			holder.removeButton.setClickable(true);
			// The listener is rebuilt on every bind and captures position, so a delete acts on
			// whichever row is currently shown at that position.
			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					NumberFormats.showConfirmDialog(
							StockManage_add_or_reduceCashV2.this,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_addCash),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message9),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									 final String cashdeposit_title = getResources()
										.getString(
												AppResources.StringRes.stockmanage_portfolio_management_addCash_type);
									 final String cashdrawn_title = getResources()
										.getString(
												AppResources.StringRes.stockmanage_portfolio_management_reduceCash_type);
									 
									// Cases 0 and 1 run the same checks; the mode only decides
									// which repository createHelper opens, and any other mode does
									// nothing.
									int mode = StockManage_portfolio_managementV2.mode.toCode();
									switch(mode){
									case 0:{
										Long Long1 = sumCash(mode);
								           final long cash1 = (Long) StockManage_add_or_reduceCashV2.this.entryList
												.get(position).get("Cash");
								           Long Long2 = cash1;
									           String Cashentry = StockManage_add_or_reduceCashV2.this.entryList
													.get(position).get("Name").toString(); 
									           if (Cashentry.equals(cashdeposit_title) ) { 
									        	   // Both branches negate the stored signed amount.
									        	   // Deleting a deposit of 50 lowers the balance by 50,
									        	   // and deleting a withdrawal stored as -30 raises it
									        	   // by 30.
									        	   Long2 = -cash1; 
									        	   } 
									           else if (Cashentry.equals(cashdrawn_title)) 
									        	   { 
									        	   Long2 = -cash1; 
									        	   } 
									           // Example: a balance of 120 minus a deleted deposit
									           // of 50 gives 70. With positionCost 80, 70 < 80, so
									           // the second alert is shown and nothing is removed.
									           Long2 = Long1+Long2;
										if(Long2<0){
											NumberFormats.showAlertDialog(
													StockManage_add_or_reduceCashV2.this,
													getResources()
													.getString(
															AppResources.StringRes.stockmanage_portfolio_management_addCash),
													getResources()
													.getString(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message19));
											break;
										}
										else if (Long2 < StockManage_add_or_reduceCashV2.this.positionCost) {
											NumberFormats.showAlertDialog(
													StockManage_add_or_reduceCashV2.this,
													getResources()
													.getString(
															AppResources.StringRes.stockmanage_portfolio_management_addCash),
													getResources()
													.getString(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message26));
											break;
										}
								          TradeRepository tr = createHelper(mode);
									   // The trade to remove is identified by the timestamp stored
									   // in the row map.
									   tr.removeTrade(Long.valueOf(StockManage_add_or_reduceCashV2.this.entryList
												.get(position).get("timestamp").toString()));
									   tr.close();
									   	// entryList is refilled before the notify, so the redrawn
									   	// rows show recomputed running totals.
									   	loadEntries();
									   	StockManage_add_or_reduceCashV2.this.adapter.notifyDataSetChanged();
									   	break;
									}
									case 1:{
										// Same balance checks as case 0, applied to the Short
										// repository that createHelper returns for mode 1.
										Long Long1 = sumCash(mode);
								           final long cash1 = (Long) StockManage_add_or_reduceCashV2.this.entryList
												.get(position).get("Cash");
								           Long Long2 = cash1;
									           String Cashentry = StockManage_add_or_reduceCashV2.this.entryList
													.get(position).get("Name").toString(); 
									           if (Cashentry.equals(cashdeposit_title) ) { 
									        	   Long2 = -cash1; 
									        	   } 
									           else if (Cashentry.equals(cashdrawn_title)) 
									        	   { 
									        	   Long2 = -cash1; 
									        	   } 
									           Long2 = Long1+Long2;
										if(Long2<0){
											NumberFormats.showAlertDialog(
													StockManage_add_or_reduceCashV2.this,
													getResources()
													.getString(
															AppResources.StringRes.stockmanage_portfolio_management_addCash),
													getResources()
													.getString(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message19));
											break;
										}
										else if (Long2 < StockManage_add_or_reduceCashV2.this.positionCost) {
											NumberFormats.showAlertDialog(
													StockManage_add_or_reduceCashV2.this,
													getResources()
													.getString(
															AppResources.StringRes.stockmanage_portfolio_management_addCash),
													getResources()
													.getString(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message26));
											break;
										}
								          TradeRepository tr = createHelper(mode);
									   tr.removeTrade(Long.valueOf(StockManage_add_or_reduceCashV2.this.entryList
												.get(position).get("timestamp").toString()));
									   tr.close();
									   	loadEntries();
									   	StockManage_add_or_reduceCashV2.this.adapter.notifyDataSetChanged();
									   	break;
									}
									}
									
								}

							});

				}
			});
			convertView.setTag(holder);
			// In portrait, the row's horizontally scrolling view is moved to the header's scroll
			// offset so recycled rows line up with the header. It is the first child of the row's
			// second child.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
				ViewGroup headView = (ViewGroup) ((ViewGroup)convertView).getChildAt(1);
				View scrollView = headView.getChildAt(0);
				int scroll_X = headScroll.getScrollX();
				if (scrollView.getScrollX() != scroll_X) {
					scrollView.scrollTo(scroll_X, 0);
				}
			}
			return convertView;
		}
		

		/**
		 * Forwards to BaseAdapter only while notifications are enabled.
		 */
		@Override
		public void notifyDataSetChanged() {
		    if(notifyEnabled){
		        super.notifyDataSetChanged();
		    }
		}

		class ViewHolder {
			FontFitTextView dateText;
			FontFitTextView nameText;
			FontFitTextView cashValueText;
			FontFitTextView totalValueText;
			LinearLayout rowLayout;
			ImageButton removeButton;
		}

	}

	/**
	 * Maps mode 0 to a repository opened with the Long position code and mode 1 to one with the
	 * Short code; any other mode returns null, so callers must pass 0 or 1.
	 */
	private TradeRepository createHelper(int mode) {
		switch (mode) {
		case 0:
			return new TradeRepository(getBaseContext(), "stockmanage_details",
					Transaction.PositionType.Long.toCode());
		case 1:
			return new TradeRepository(getBaseContext(), "stockmanage_details",
					Transaction.PositionType.Short.toCode());
		default:
			return null;
		}

	}
	
	/**
	 * Queries every cash trade for the mode and sums each price truncated to long, so zero-priced
	 * entries add nothing. It also replaces cashEntries. It is called only from the 0 and 1
	 * branches, where createHelper returns a repository.
	 */
	long sumCash (int mode){
		TradeRepository tr = createHelper(mode);
		List<Transaction> transactions;
		final String CA_db = "Cash";
		transactions = tr.queryTradesWhere("type = ? ", 
				new String[] { CA_db });         
		tr.close();
		cashEntries = transactions;
		final int size = cashEntries.size();
		long cash = 0;
		if (size > 0) {
			for (int i = 0; i < cashEntries.size(); i++) {

				TransactionData entry = (TransactionData) cashEntries.get(i);

				cash += Double.valueOf(entry.getPrice()).longValue();
			}
		}
		return cash;
	}
	

}
