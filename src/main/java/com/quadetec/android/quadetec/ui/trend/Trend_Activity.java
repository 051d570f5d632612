/*
 * Shows a grid of either trend channels or candlestick patterns and, in typed mode, the screener
 * hit count for each channel. Tab buttons set kind and period. The channel list from TrendDatabase
 * is filtered by period into filteredTrends, stored spotlight rows from AlertScreener are filtered
 * into filteredResults, and the adapter reads both plus a shared bitmap cache. Counts are
 * refreshed by screener queries whose callback writes rows back into AlertScreener before the
 * spotlight list is reread, while a background timer closes the progress dialog if no answer
 * comes. Tapping a channel opens the trend list for a result; tapping a pattern opens the
 * candlestick tools.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener;
import com.quadetec.android.quadetec.data.equationscreener.AlertScreener.SearchType;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreenerCriteria;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.equationscreener.ScreenerService;
import com.quadetec.android.quadetec.data.equationscreener.ScreenerService.ResultListener;
import com.quadetec.android.quadetec.data.equationscreener.ScreenerService.ResultRow;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.candlestick.CandlestickToolsActivity;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationActivity;
import com.quadetec.android.quadetec.ui.guide.help_diy;
import com.quadetec.android.quadetec.ui.guide.help_typical;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ResponsiveProgressDialog;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the grid state (kind, mode, period) that the adapter, tab listener and search callback all
 * read, so each change to it must be followed by a reload of the lists and a redraw.
 */
public class Trend_Activity extends ParentActivity
{
	/**
	 * Ordinals matter: they go to TrendDatabase, are compared to each row's "type" and to a
	 * channel's period, and loadQueryValue picks a period by index_ / 6, so slots 0 to 5 are LONG
	 * and 6 to 11 are SHORT.
	 */
	public enum Period
	{
		LONG,
		SHORT,
		TRADE
	}
	
	/**
	 * Chooses the data the grid shows: PATTERN reads patternFiltered and TREND reads
	 * filteredTrends; getCount, getView and refreshResults all branch on it.
	 */
	public enum ListKind
	{
		PATTERN,
		TREND
	}
	
	/**
	 * Read from the launch extra "trend_activity" as an ordinal, so 0 gives TYPED and 1 gives DIY;
	 * the ordinal is also passed to loadChannels and sent as the "fun" extra.
	 */
	public enum ActivityMode
	{
		TYPED,
		DIY
	}
	
	/**
	 * Fixed once when the class loads; query names are this prefix plus an id, and the search
	 * callback strips it off again to recover the id.
	 */
	public static final String prefix = Quadetec.isToggleEnabled() ? "CHA" : "TPD"; 

	/**
	 * Preference key that a channel tap fills with the value stored under eodPrefKey before the
	 * list screen opens.
	 */
	private final String trendPrefKey = "trendactivitysearchadv";
	private final String eodPrefKey = "eodsearchadv";
	
	/**
	 * Maps the pressed button to a kind and period, sets the grid's column count and click
	 * listener for that kind, and reloads data only when the pair changed. The last branch catches
	 * every other view, so patternZeroButton selects short patterns.
	 */
	private class TabClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			ListKind new_kind;
			Period new_period;
		
			// Trend tabs use two columns and the channel listener; the pattern tabs below use
			// three columns and the pattern listener.
			if (v.getId() == moreButton.getId())
			{
				new_kind = ListKind.TREND;
				new_period = Period.LONG;
				
				gridView.setNumColumns(2);
				gridView.setOnItemClickListener(trendClickListener);
			}
			else if (v.getId() == zeroButton.getId())
			{
				new_kind = ListKind.TREND;
				new_period = Period.SHORT;
				
				gridView.setNumColumns(2);
				gridView.setOnItemClickListener(trendClickListener);
			}
			else if (tradeButton != null && v.getId() == tradeButton.getId())
			{
				new_kind = ListKind.TREND;
				new_period = Period.TRADE;
				
				gridView.setNumColumns(2);
				gridView.setOnItemClickListener(trendClickListener);
			}
			else if (v.getId() == patternMoreButton.getId())
			{
				new_kind = ListKind.PATTERN;
				new_period = Period.LONG;
				
				// Filtering runs even when this tab is already selected, and it also recycles the
				// cached bitmaps.
				filterPatterns(0);
				gridView.setNumColumns(3);
				gridView.setOnItemClickListener(patternClickListener);
			}
			else
			{
				new_kind = ListKind.PATTERN;;
				new_period = Period.SHORT;
				
				filterPatterns(1);
				gridView.setNumColumns(3);
				gridView.setOnItemClickListener(patternClickListener);
			}
			
			// When the same tab is pressed again nothing is reloaded and the grid only redraws.
			if (!period.equals(new_period) || !kind.equals(new_kind))
			{
				kind = new_kind;
				period = new_period;
				updateSelection();
				titleText.setText(getResources().getString(AppResources.StringRes.q98_menu3_7));
				
				// Channels are reloaded for the new period, then results are refiltered (trend
				// kind only) and the channel list is refiltered, and each of these ends in a
				// redraw.
				trendList.clear();
				trendList.addAll(TrendDatabase.loadChannels(Quadetec
						.appContext(), mode.ordinal(), period.ordinal()));
				refreshResults();
				refreshList();
			}
			else
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds each cell from the activity's lists rather than from data of its own, so it must be
	 * notified after any change to kind, period, filteredTrends, filteredResults or
	 * patternFiltered. getItem and getItemId return fixed values, and the click listeners use the
	 * position directly.
	 */
	private class TrendAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		Context context;
		/**
		 * Stored as the cell's tag; getView fills a new one on every call and never reads it back.
		 */
		class ViewHolder
		{
			TextView label;
			ImageView image;
			FontFitTextView countText;
			DIYTrendView diyView;
			RelativeLayout diyContainer;
		}
		
		public TrendAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * A new view is inflated on every call and convertView is not reused. Trend cells take a
		 * third of the grid height and pattern cells a quarter, so the cell height follows the
		 * grid's current size.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			
			if (kind == ListKind.TREND)
			{
				holder = new ViewHolder();
				
				convertView =
						inflater.inflate(AppResources.LayoutRes.trend_icon,
								null);
				holder.label =
						(TextView) convertView
								.findViewById(AppResources.IdRes.grid_label);
				holder.image =
						(ImageView) convertView
								.findViewById(AppResources.IdRes.grid_image);
				holder.countText = (FontFitTextView) convertView
						.findViewById(AppResources.IdRes.grid_count);
				holder.diyView = (DIYTrendView) convertView
						.findViewById(AppResources.IdRes.DIYTrendView);
				holder.diyContainer = (RelativeLayout) convertView
						.findViewById(AppResources.IdRes.dit_container);
				convertView.setTag(holder);
				convertView
						.setLayoutParams(new
								AbsListView.LayoutParams(
								android.view.ViewGroup.LayoutParams.FILL_PARENT,
								gridView.getHeight() / 3));
				// The image and the drawn DIY view are shown one at a time; DIY mode starts with
				// the drawn view and may switch back below.
				holder.image
						.setVisibility((mode.equals(ActivityMode.DIY) ? View.GONE
								: View.VISIBLE));
				holder.diyContainer
						.setVisibility((mode.equals(ActivityMode.DIY) ?
								View.VISIBLE : View.GONE));
				if (mode.equals(ActivityMode.DIY))
				{
					holder.countText.setVisibility(View.GONE);
					TrendDatabase.TrendSettings settings =
							filteredTrends.get(position).getSettings();
	
					// A slot with no saved settings shows a placeholder that alternates between
					// two drawables by index parity: index 4 gives the first and index 5 the
					// second.
					if (settings.isEmpty())
					{
						holder.diyContainer.setVisibility(View.GONE);
						holder.image.setVisibility(View.VISIBLE);
						holder.image
								.setImageResource((filteredTrends.get(position)
										.getIndex() % 2) == 0
										? AppResources.DrawableRes.trend_empty_1
										: AppResources.DrawableRes.trend_empty_2);
					}
					else
					{
						holder.diyContainer.setVisibility(View.VISIBLE);
						holder.image.setVisibility(View.GONE);
						holder.diyView.setPosition(settings.getPosition());
						holder.diyView.setIsIcon(true);
					}
	
					holder.label.setText(filteredTrends.get(position).getTitle());
				}
				else
				{
					// When nothing has been filtered yet, rows are taken straight from
					// searchResults: in the trade period those whose type equals the TRADE
					// ordinal, and in other periods those with type 0.
					if (filteredResults.size() <= 0 || filteredResults == null)
					{
						int type_ = period.equals(Period.TRADE) ? period.ordinal() : 0;
						
						for (int i = 0; i < searchResults.size(); ++i)
							if (searchResults.get(i).get("type") == type_)
								filteredResults.add(searchResults.get(i));
					}
					
					synchronized (lock)
					{
						// Trade counts are found by matching a row's "id" to the grid position; a
						// cell with no matching row, or a row with a null "tol", shows an empty
						// label.
						if (period.equals(Period.TRADE))
						{
							String countLabel = "";
							
							for (HashMap<String, Integer> r : filteredResults)
							{
								Integer key = r.get("id");
								Integer count = r.get("tol");
								
								if (key == position && count != null)
								{	
									countLabel = String.format("%s", count);
									break;
								}
							}
							
							holder.countText.setText(countLabel);
						}
						else 
						{
							// Long and short counts need at least twelve rows, and the row at the
							// cell's own position must have a non-null "tol". Positions 0 to 5
							// then read fixed rows: LONG uses 2, 0, 4, 5, 3, 1 and SHORT uses 8,
							// 6, 10, 11, 9, 7. For example, position 3 in the short period shows
							// the "tol" of row 11. Positions past 5 keep the layout's default
							// text.
							if (filteredResults.size() >= 12)
							{
								if (filteredResults.get(position).get("tol") != null)
								{
									switch (position)
									{
										case 0:
											holder.countText
													.setText("" +
													(period
															.equals(Period.SHORT) ? String
															.valueOf(filteredResults
																	.get(8).get(
																			"tol")) : String
															.valueOf(filteredResults
																	.get(2).get(
																			"tol"))));
											break;
										case 1:
											holder.countText
													.setText("" +
													(period
															.equals(Period.SHORT) ? String
															.valueOf(filteredResults
																	.get(6).get(
																			"tol")) : String
															.valueOf(filteredResults
																	.get(0).get(
																			"tol"))));
											break;
										case 2:
											holder.countText
													.setText("" +
													(period
															.equals(Period.SHORT) ? String
															.valueOf(filteredResults
																	.get(10).get(
																			"tol")) : String
															.valueOf(filteredResults
																	.get(4).get(
																			"tol"))));
											break;
										case 3:
											holder.countText
													.setText("" +
													(period
															.equals(Period.SHORT) ? String
															.valueOf(filteredResults
																	.get(11).get(
																			"tol")) : String
															.valueOf(filteredResults
																	.get(5).get(
																			"tol"))));
											break;
										case 4:
											holder.countText
													.setText("" +
													(period
															.equals(Period.SHORT) ? String
															.valueOf(filteredResults
																	.get(9).get(
																			"tol")) : String
															.valueOf(filteredResults
																	.get(3).get(
																			"tol"))));
											break;
										case 5:
											holder.countText
													.setText("" +
													(period
															.equals(Period.SHORT) ? String
															.valueOf(filteredResults
																	.get(7).get(
																			"tol")) : String
															.valueOf(filteredResults
																	.get(1).get(
																			"tol"))));
											break;
										default:
											break;
									}
								}
							}
							else
							{
								// Fewer than twelve rows means the counts are incomplete, so the
								// label is blanked.
								holder.countText.setText("");
							}
						}
						
					}
	
					// The count style depends on the product: a theme text appearance for the
					// trend product, plain bold otherwise.
					if (Quadetec.isTrendProduct())
						holder.countText
								.setTextAppearance(context, AppResources.StyleRes.AppBaseTheme);
					else
						holder.countText.setTypeface(null, Typeface.BOLD);
	
					holder.label.setText(filteredTrends.get(position).getTitle());
					// The icon is picked from the channel's index and period.
					holder.image.setImageDrawable(TrendDatabase
							.getIconDrawable(context, filteredTrends
									.get(position).getIndex(),
									filteredTrends.get(position).getPeriod()));
				}
			}
			else
			{
				holder = new ViewHolder();
				
				// Pattern cells use a layout that differs by market.
				convertView =
						inflater
								.inflate((Quadetec.isUsMarket() ? AppResources.LayoutRes.candlestick_icon2
										: AppResources.LayoutRes.candlestick_icon2_tw),
										null);
				holder.image =
						(ImageView) convertView
								.findViewById(AppResources.IdRes.imageButton1);
				holder.label =
						(TextView) convertView
								.findViewById(AppResources.IdRes.textView1);
				convertView.setTag(holder);
				
				// Bitmaps are loaded lazily per position and kept in the shared array until
				// releaseBitmaps or recycleBitmaps clears it; the "id" in the pattern map selects
				// the label image.
				if (bitmaps[position] == null)
				{
					bitmaps[position] =
							BitmapLoader
									.loadBitmap(Trend_Activity.this.context, KlineStore
											.getLabelId(Integer.valueOf(patternFiltered
													.get(position)
													.get("id").toString())));
				}
				
				// An OutOfMemoryError while setting the bitmap is caught so that one cell fails
				// without closing the screen; a message is shown and a collection is requested.
				try
				{
					holder.image.setImageBitmap(bitmaps[position]);
				}
				catch (OutOfMemoryError e)
				{
					Quadetec.showStringRes(AppResources.StringRes.memory_error);
					e.printStackTrace();
					System.gc();
				}
				
				holder.label
						.setText(patternFiltered.get(position).get("name")
								.toString());
				convertView
						.setLayoutParams(new
								AbsListView.LayoutParams(
								android.view.ViewGroup.LayoutParams.FILL_PARENT,
								gridView.getHeight() / 4));
			} 
			
			return convertView;
		}
		
		/**
		 * The count follows kind, so after kind changes the grid must be notified before it asks
		 * for cells.
		 */
		@Override
		public int getCount()
		{
			return kind.equals(ListKind.PATTERN) ? patternFiltered.size() :
					filteredTrends.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
	}
	
	/**
	 * Shared by pattern cells and loadResults: loadResults resizes it to the number of filtered
	 * results, filterPatterns only grows it, and pattern cells index it by position.
	 */
	Bitmap[] bitmaps;
	
	/**
	 * A static flag read in onActivityResult: a returned count is stored only while it is true,
	 * and it is cleared there.
	 */
	public static boolean waitingResult = false;
	/**
	 * Assigned only in typed mode with the channel menu, so it stays null in every other setup.
	 */
	private MainButton tradeButton;
	/**
	 * patternMoreButton and patternZeroButton are found only in typed mode of the timing product.
	 */
	MainButton moreButton, zeroButton, patternMoreButton, patternZeroButton;
	TitleBar titleBar;
	
	GridView gridView;
	TextView titleText;
	
	Context context;
	Activity activity;

	ImageButton requeryButton;
	ImageButton questionButton;
	ResponsiveProgressDialog progressDialog;
	RelativeLayout diyLayout;
	LinearLayout bottomLayout;
	/**
	 * patternItems holds all 24 pattern entries, and patternFiltered holds the twelve of the
	 * current type.
	 */
	List<HashMap<String, Object>> patternItems, patternFiltered;
	HashMap<String, Object> tempItem;
	
	OnItemClickListener trendClickListener, patternClickListener;
	TrendAdapter adapter;
	/**
	 * trendList holds the channels loaded for the current mode and period; filteredTrends keeps
	 * those whose own period matches.
	 */
	List<TrendDatabase.TrendChannel> trendList, filteredTrends;
	/**
	 * Spotlight rows keyed by "id", "type" and "tol". Both lists are assigned only in typed mode
	 * and stay null in DIY mode, which onResume checks for.
	 */
	List<HashMap<String, Integer>> searchResults, filteredResults;
	/**
	 * The last preference string read, either from eodPrefKey in onCreate or from a slot key in
	 * loadQueryValue.
	 */
	String lastQuery;
	/**
	 * getView holds this lock while it reads filteredResults.
	 */
	Object lock = new Object();
	
	Trend_Activity.ListKind kind = Trend_Activity.ListKind.TREND;
	ActivityMode mode = ActivityMode.TYPED;
	Period period = Period.LONG;
	
	/**
	 * Set when a search runs without a login while the spotlight is cleared; the next onCreate, or
	 * a matching onActivityResult, clears it and runs a search that ignores the cache.
	 */
	public static boolean loginPending = false;
	
	/**
	 * Receives screener answers, and only code 200 updates anything. The rest of each row name
	 * after prefix is parsed as an id, mapped to a slot and stored with its count for the latest
	 * trade date. For example, with the toggle on, prefix plus "5" gives id 5 and slot 4. The
	 * spotlight list is then reread and refiltered.
	 */
	private ResultListener searchCallback = new ResultListener()
	{	
		@Override
		public void onResult(int id_, List<ResultRow> rows_, int err_code_, String msg_)
		{
			if (err_code_ == 200)
			{
				if (rows_.size() > 0)
				{
					for (int i = 0; i < rows_.size(); ++i)
					{
						ScreenerService.ResultRow rr = rows_.get(i);
						String condition_name = rr.getName();
						Log.e("Dana", condition_name + "已跑更新");
						if (condition_name.startsWith(prefix))
						{
							String index_str = condition_name.substring(prefix.length()).trim();
							int id = Integer.valueOf(index_str);
							int index = mapIdToIndex(id);
							
							AlertScreener.upsertSpolight(SearchType.TREN, index, 0,
									rr.getCount(), AlertScreener.getLatestTradeDate());
						}
					}
				}
				
				searchResults = new ArrayList<HashMap<String, Integer>>(AlertScreener.getSpolightList(SearchType.TREN));
				refreshResults();
			}
			
			// The dialog closes here only when the spotlight counts as queried for the latest
			// date, whatever the code was; otherwise the timeout thread closes it.
			if (AlertScreener.isSpolightQueried(AlertScreener.getLatestTradeDate()))
				progressDialog.cancel();
		}
	};
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		activity = this;
		this.setContentView(AppResources.LayoutRes.trend_activity);
		
		moreButton = (MainButton) findViewById(AppResources.IdRes.bt_more);
		zeroButton = (MainButton) findViewById(AppResources.IdRes.bt_zero);
		
		gridView = (GridView) findViewById(AppResources.IdRes.gridView1);
		titleText = (TextView) findViewById(AppResources.IdRes.tv_title);
		bottomLayout = (LinearLayout) findViewById(AppResources.IdRes.ll1);
		titleBar = (TitleBar) findViewById(AppResources.IdRes.title);
		diyLayout =
				(RelativeLayout) findViewById(AppResources.IdRes.ll3);
		requeryButton =
				(ImageButton) findViewById(AppResources.IdRes.bt_requery);
		questionButton =
				(ImageButton) findViewById(AppResources.IdRes.bt_question);
		//Set the mode

		Bundle bd = this.getIntent().getExtras();
		// The extra holds an ActivityMode ordinal; without extras the mode stays TYPED.
		if (bd != null)
			mode = ActivityMode.values()[bd.getInt("trend_activity")];
		
		// The trade tab exists only in typed mode with the channel menu, the same condition
		// updateSelection checks.
		if (Quadetec.hasChannelMenu() && mode.equals(ActivityMode.TYPED))
		{
			tradeButton = (MainButton) findViewById(AppResources.IdRes.bt_trade);
			tradeButton.setVisibility(View.VISIBLE);
			tradeButton.setOnClickListener(new TabClickListener());
		}
		
		// In typed mode the timing product starts on the first pattern set with three columns; the
		// pattern list must be built before it is filtered.
		if (Quadetec.isTimingProduct() && mode.equals(ActivityMode.TYPED))
		{
			patternMoreButton = (MainButton) findViewById(AppResources.IdRes.pattern_more);
			patternZeroButton = (MainButton) findViewById(AppResources.IdRes.pattern_zero);
			patternMoreButton.setVisibility(View.VISIBLE);
			patternZeroButton.setVisibility(View.VISIBLE);
			
			kind = ListKind.PATTERN;
			patternItems = new ArrayList<HashMap<String, Object>>();
			patternFiltered = new ArrayList<HashMap<String, Object>>();
			buildPatternItems();
			filterPatterns(0);
			
			gridView.setNumColumns(3);
			patternMoreButton.setOnClickListener(new TabClickListener());
			patternZeroButton.setOnClickListener(new TabClickListener());
		}
		else if (Quadetec.isTimingProduct() && mode.equals(ActivityMode.DIY))
		{ 
			kind = ListKind.TREND;
			gridView.setNumColumns(2);
		}
		else
		{
			gridView.setNumColumns(2);
			// In DIY mode outside the timing product, the requery button opens the DIY help at a
			// fixed page.
			if (mode.equals(ActivityMode.DIY))
			{
				diyLayout.setVisibility(View.VISIBLE);
				requeryButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bundle args = new Bundle();
						Intent intent = new Intent();
						args.putInt("key_moveTo", 5);
						intent.setClass(Trend_Activity.this, help_diy.class);
						intent.putExtras(args);
						startActivity(intent);
					}
				});
			}
		}
	
		// One dialog is shared by all searches: the timeout threads poll it and the callback
		// cancels it.
		progressDialog = new ResponsiveProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(this.getResources().getString(AppResources.StringRes.q98_menu3_7));
		progressDialog.setCanceledOnTouchOutside(false);
		// Both channel lists are created before any channel loading below writes to them.
		filteredTrends = new ArrayList<TrendDatabase.TrendChannel>();
		trendList = new ArrayList<TrendDatabase.TrendChannel>();

		//Question button
		if (mode.equals(ActivityMode.TYPED))
		{
			questionButton.setVisibility(View.VISIBLE);
			questionButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle args = new Bundle();
					
					if (mode.equals(ActivityMode.TYPED))
					{
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						bundle.putInt("key_moveTo", 2);
						intent.setClass(Trend_Activity.this, help_typical.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					else
					{
						args.putString("url", "http://www.trendapp.example/app/" + 
								Client.getAppId() + "/edu/3.html");
						args.putString("title_bdkey",
								getString(AppResources.StringRes.Kline_myprofile));
						
						Intent intent = new Intent(Quadetec.appContext(), 
								ExplanationActivity.class).putExtras(args);
						startActivity(intent);
					}
				}
			});
		}
		
		if (mode.equals(ActivityMode.TYPED))
		{
			titleText.setText(getResources().getString(AppResources.StringRes.q98_menu3_7));
			
			// Typed mode starts on the short period, or on the long one when the first pattern set is shown.
			period = kind == ListKind.PATTERN ? Period.LONG : Period.SHORT;
			trendList.clear();
			trendList.addAll(TrendDatabase.loadChannels(this,
						mode.ordinal(), period.ordinal()));
			bottomLayout.setVisibility(View.VISIBLE);
			// Typed mode starts from the stored spotlight rows, and an empty store is reset first.
			searchResults = new ArrayList<HashMap<String, Integer>>();
			filteredResults = new ArrayList<HashMap<String, Integer>>();
			searchResults.addAll(AlertScreener.getSpolightList(SearchType.TREN));

			if (searchResults.isEmpty())
				AlertScreener.resetSpolight();
		}
		else
		{
			bottomLayout.setVisibility(View.GONE);
			titleText.setText(getResources().getString(AppResources.StringRes.Kline_myprofile));
		}
		
		// The long and short buttons are wired in every mode.
		moreButton.setOnClickListener(new TabClickListener());
		zeroButton.setOnClickListener(new TabClickListener());
		updateSelection();
		
		// The adapter must exist before refreshResults, which notifies it.
		adapter = new TrendAdapter(this);
		gridView.setSelector(AppResources.DrawableRes.gridview_trend_button);
		gridView.setAdapter(adapter);
		// initListeners must run before a grid listener is chosen, because both listener fields
		// are null until then.
		initListeners();
		
		// Matches the starting kind: the pattern listener for the typed timing product, the
		// channel listener otherwise.
		if (Quadetec.isTimingProduct() && !mode.equals(ActivityMode.DIY))
			gridView.setOnItemClickListener(patternClickListener);
		else
			gridView.setOnItemClickListener(trendClickListener);
		
		// In typed mode, stored counts are shown first and searches run next; a pending login
		// forces a search that skips the date check.
		if (mode.equals(ActivityMode.TYPED))
		{
			refreshResults();
			lastQuery = PreferenceStore.getInstance(this).getString(eodPrefKey, 4);	
			
			if (!loginPending)
				searchAll(true);
			else
			{
				loginPending = false;
				searchAll(false);
			}
		}
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		// Channels and, in typed mode, spotlight rows are reloaded on every resume, so changes
		// made on other screens show up here.
		trendList.clear();
		trendList.addAll(TrendDatabase.loadChannels(this,
				mode.ordinal(), period.ordinal()));
		
		if (mode.equals(ActivityMode.TYPED) && searchResults != null)
		{
			searchResults.clear();
			searchResults.addAll(AlertScreener.getSpolightList(SearchType.TREN));
			refreshResults();
		}
		
		refreshList();
	}
	
	@Override
	protected void onPause()
	{
		// Bitmaps are freed and the screener callback is detached so no result reaches a paused
		// screen.
		releaseBitmaps();
		ScreenerService.setEvaluator(null);
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 8888 is the request code used when this screen opens Trend_List_activity, and 999 is the
		// default when no index comes back.
		if (requestCode == 8888 && resultCode == Activity.RESULT_OK)
		{
			int index = data.getIntExtra("query_index", 999);
			int count = data.getIntExtra("query_count", 0);
			
			// A returned index is stored only while waitingResult is set. No index, or a pending
			// login, triggers a fresh search that ignores the cache.
			if (index != 999 && !loginPending)
			{
				if (waitingResult)
				{
					waitingResult = false;
					
					// Indices 0 to 11 are long and short slots, passed through the id mapping;
					// without the toggle and outside Taiwan, index 2 gives id 29 and then slot 4.
					// Indices of 12 and up are trade slots, so 14 becomes trade slot 2.
					if (index < 12)
					{
						AlertScreener.upsertSpolight(SearchType.TREN, mapIdToIndex(mapIndexToId(index)), 0, count,
								AlertScreener.getLatestTradeDate());
					}
					else
					{
						index -= 12;
						AlertScreener.updateSpolight(SearchType.TREN, index,
								Period.TRADE.ordinal(), count,
								AlertScreener.getLatestTradeDate());
					}
					
					searchResults.clear();
					searchResults.addAll(
							AlertScreener.getSpolightList(SearchType.TREN));
					refreshResults();
				}
			}
			else
			{
				loginPending = false;
				searchAll(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Highlights only the tab that matches both kind and period; the optional buttons are guarded
	 * by the same conditions that created them.
	 */
	private void updateSelection()
	{
		moreButton.setSelected(period.equals(Period.LONG) &&
				kind.equals(ListKind.TREND));
		zeroButton.setSelected(period.equals(Period.SHORT) &&
				kind.equals(ListKind.TREND));
		
		if (Quadetec.hasChannelMenu() && mode.equals(ActivityMode.TYPED))
			tradeButton.setSelected(period.equals(Period.TRADE) &&
					kind.equals(ListKind.TREND));
	
		if (Quadetec.isTimingProduct() && mode.equals(ActivityMode.TYPED))
		{
			patternMoreButton.setSelected(period.equals(Period.LONG) &&
					kind.equals(ListKind.PATTERN));
			patternZeroButton.setSelected(period.equals(Period.SHORT) &&
					kind.equals(ListKind.PATTERN));
		}
	}
	
	/**
	 * Keeps only the channels whose own period equals the selected one, then redraws on the UI
	 * thread.
	 */
	private void refreshList()
	{
		filteredTrends.clear();
		
		for (int i = 0; i < trendList.size(); i++)
		{
			if (trendList.get(i).getPeriod() == period.ordinal())
				filteredTrends.add(trendList.get(i));
		}
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Results only matter for trend cells, so pattern kind skips the reload; runOnUiThread runs it
	 * at once on the UI thread and posts it from any other thread.
	 */
	private void refreshResults()
	{
		if (kind == ListKind.TREND)
			runOnUiThread(() -> loadResults());
	}
	
	/**
	 * Rebuilds filteredResults from searchResults by comparing each row's "type" with the period
	 * ordinal, then replaces the bitmap array with one sized to the result count before redrawing.
	 */
	private void loadResults()
	{
		filteredResults.clear();
		
		List<HashMap<String,Integer>> results = searchResults;
		
		for (int i = 0; i < results.size(); ++i)
		{
			if (results.get(i).get("type") == period.ordinal())
				filteredResults.add(results.get(i));
		}

		releaseBitmaps();
		bitmaps = new Bitmap[filteredResults.size()];
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Recycles and drops every cached bitmap but keeps the array itself; callers that need a new
	 * size allocate it afterwards.
	 */
	private void releaseBitmaps()
	{
		if (bitmaps != null)
		{
			for (int i = 0; i < bitmaps.length; ++i)
			{
				if (bitmaps[i] != null)
				{
					if (!bitmaps[i].isRecycled())
						bitmaps[i].recycle();
					
					bitmaps[i] = null;
				}
			}
		}
		
		System.gc();
	}
	
	/* Search all EOD data */
	private void runSearch(boolean enable_cache_, int index_)
	{
		/* Not logged in */
		if (!Client.isLoggedIn())
		{
			// Without a login no query is sent: a toast is shown and, if the spotlight is cleared,
			// loginPending marks the search to be run again.
			ToastHelper.cancelToast(this);
			ToastHelper.showToast(context,context.getResources().getString(AppResources.StringRes.login_failure_error));		
			
			if (AlertScreener.isSpolightCleared())
				loginPending = true;
			return;
		}
	
		List<String> queries = new ArrayList<String>();
		int latest_date = AlertScreener.getLatestTradeDate();
		
		// The callback is attached before any query goes out so that answers reach searchCallback.
		ScreenerService.setEvaluator(searchCallback);
		if (enable_cache_)
		{
			// With the cache enabled, queries go out only when the latest trade date is newer than
			// the last trend spotlight query date; otherwise the stored counts stand.
			if (latest_date > AlertScreener.getSpolightQueryDate(SearchType.TREN))
			{
				// The dialog is shown only when a query goes out below; a single slot without
				// saved criteria sends none.
				if (index_ == -1 || loadQueryValue(index_).length() > 0) {
					progressDialog.setMessage(getResources().getString(AppResources.StringRes.eq_searchingforwaiting)); 
					progressDialog.show();
				}

				/* Send query */
				if (index_ != -1)
				{
					// A single slot queries its own id, while index -1 collects the ids of all
					// twelve slots that have no saved criteria. For example, without the toggle
					// and outside Taiwan, slot 2 queries prefix plus 29.
					int id = mapIndexToId(index_);
					queries.add(prefix + id);
				}
				else
				{
					for (int i = 0; i < 12; ++i)
					{
						int id = mapIndexToId(i);
						
						if (loadQueryValue(i).length() == 0)
							queries.add(prefix + id);
					}
				}
	
				// Index -1 sends the batch with empty criteria, and a single slot is sent only
				// with its saved criteria, so searchAll issues one batch plus one query per
				// configured slot.
				if (index_ == -1)
				{	
					ScreenerService.sendQuery(latest_date, queries, "");
					waitForTimeout();
				}
				else
				{
					if (loadQueryValue(index_).length() > 0)
					{
						ScreenerService.sendQuery(latest_date, queries, loadQueryValue(index_));
						waitForTimeout();
					}
				}
			}
		}
		else
		{
			// The same steps as the cached path, without the date check.
			if (index_ == -1 || loadQueryValue(index_).length() > 0) {
				progressDialog.setMessage(getResources().getString(AppResources.StringRes.eq_searchingforwaiting));
				progressDialog.show();
			}

			/* Send query */
			if (index_ != -1)
			{
				int id = mapIndexToId(index_);
				queries.add(prefix + id);
			}
			else
			{
				for (int i = 0; i < 12; ++i)
				{
					int id = mapIndexToId(i);
					
					if (loadQueryValue(i).length() == 0)
						queries.add(prefix + id);
				}
			}
	
			if (index_ == -1)
			{	
				ScreenerService.sendQuery(latest_date, queries, "");
				waitForTimeout();
			}
			else
			{
				if (loadQueryValue(index_).length() > 0)
				{
					ScreenerService.sendQuery(latest_date, queries, loadQueryValue(index_));
					waitForTimeout();
				}
			}
		}
	}
	
	/**
	 * A fixed table from grid slot to screener id, and slots outside 0 to 11 give 0. Without the
	 * toggle, Taiwan shifts four ids by 2, so slot 2 is 29 elsewhere and 31 in Taiwan.
	 */
	private int mapIndexToId(int index_)
	{
		int re = 0;
		
		if (Quadetec.isToggleEnabled()) 
		{
			switch (index_)
			{
				case 0:
					re = 3;
					break;
				case 1:
					re = 1;
					break;
				case 2:
					re = 5;
					break;
				case 3:
					re = 6;
					break;
				case 4:
					re = 4;
					break;
				case 5:
					re = 2;
					break;
				case 6:
					re = 9;
					break;
				case 7:
					re = 7;
					break;
				case 8:
					re = 11;
					break;
				case 9:
					re = 12;
					break;
				case 10:
					re = 10;
					break;
				case 11:
					re = 8;
					break;
				default:
					break;
			}
		}
		else
		{
			int offset =  Quadetec.isTaiwanMarket() ? 2 : 0;
			
			switch (index_)
			{
				case 0:
					re = 41;
					break;
				case 1:
					re = 39;
					break;
				case 2:
					re = 29 + offset;
					break;
				case 3:
					re = 30 + offset;
					break;
				case 4:
					re = 42;
					break;
				case 5:
					re = 40;
					break;
				case 6:
					re = 45;
					break;
				case 7:
					re = 43;
					break;
				case 8:
					re = 35 + offset;
					break;
				case 9:
					re = 36 + offset;
					break;
				case 10:
					re = 46;
					break;
				case 11:
					re = 44;
					break;
				default:
					break;
			}
		}
		
		return re;
	}
	
	/**
	 * Turns a screener id back into a stored slot. With the toggle it is id - 1. Otherwise the
	 * market-specific ids go to 4, 5, 10 and 11 (29 - 25 = 4, or 31 - 27 = 4 in Taiwan), 39 to 42
	 * go to 0 to 3, and 43 to 46 go to 6 to 9. Any other id gives 0.
	 */
	private int mapIdToIndex(int id)
	{
		if (Quadetec.isToggleEnabled())
			return id - 1;
		else
		{
			if (!Quadetec.isTaiwanMarket())
			{
				if (id == 29 || id == 30 || id == 35 || id == 36)
					return id - 25;
			}
			else
			{
				if (id == 31 || id == 32 || id == 37 || id == 38)
					return id - 27;
			}
			
			if (id >= 39 && id <= 42)
				return id - 39;
			
			if (id >= 43 && id <= 46)
				return id - 37;
		}
		
		return 0;
	}
	
	/**
	 * Each sent query starts a thread that polls once a second for up to 30 seconds while logged
	 * in and while the dialog is showing. However the loop ends, if the dialog is still up, the UI
	 * thread detaches the callback, cancels the dialog and shows a server error toast.
	 */
	private void waitForTimeout()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int timeout = 30;
				
				while (Client.isLoggedIn() && timeout > 0 && progressDialog.isShowing())
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
					
					--timeout;
				}
				
				if (progressDialog.isShowing())
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ScreenerService.setEvaluator(null);
							progressDialog.cancel();
							ToastHelper.showToast(context,context.getResources().getString(AppResources.StringRes.server_respond_error));
						}
					});
				}
			}
		}).start();
	}
	
	/** Load query result */
	public String loadQueryValue(int index_)
	{
		// The index splits into a query slot and a period: index 8 gives slot 2 of SHORT, and
		// index 3 gives slot 3 of LONG.
		int queryIndex = index_ % 6;
		Period period_ = Period.values()[index_ / 6];
		String value = "";
		
		// Reads the saved criteria for that slot and builds a screener criteria string only when
		// the value is not empty. As a side effect it copies the raw value to the temporary key
		// and overwrites lastQuery on every call.
		lastQuery = PreferenceStore.getInstance(context).getString(
				Trend_List_activity.buildAdvKey(queryIndex, mode, period_, 0), 4);	
		
		if (lastQuery.length() > 0)
			value = EquationScreenerCriteria.buildTrendCriteria(lastQuery, 0);
			
		PreferenceStore.getInstance(context).putString(Trend_List_activity.buildAdvTmpKey(queryIndex, mode, period_, 0), lastQuery, 4);
		
		return value;
	}
	
	/** Query trend count */
	public void searchAll(boolean enable_cache_)
	{
		// Runs the batch at -1 first, then slots 0 to 11.
		for (int i = -1; i < 12; ++i) runSearch(enable_cache_, i);
	}
	
	public void buildPatternItems()
	{
		// Builds 24 interleaved entries from two label arrays: type 0 with ids 0 to 11, and type 1
		// with ids 100 to 111; both arrays need at least twelve labels.
		String name[] = KlineStore.getLabels(context, true);
		String oriname[] = KlineStore.getLabels(context, false);
	
		patternItems.clear();
		
		for (int i = 0; i < 12; i++)
		{
			tempItem = new HashMap<String, Object>();
			tempItem.put("name", name[i]);
			tempItem.put("id", i);
			tempItem.put("type", 0);
			
			patternItems.add(tempItem);
			
			tempItem = new HashMap<String, Object>();
			tempItem.put("name", oriname[i]);
			tempItem.put("id", i + 100);
			tempItem.put("type", 1);
			
			patternItems.add(tempItem);
		}
	}
	
	public void filterPatterns(Integer index)
	{
		// Cached bitmaps are recycled first because the positions now point at different patterns.
		// Entries are kept when their stored boxed "type" equals index by value.
		recycleBitmaps();
		patternFiltered.clear();
			
		for (HashMap<String, Object> map : patternItems)
			if (map.get("type").equals(index))
				patternFiltered.add(map);

		// The array is only replaced when it is missing or too short, so a larger one left by
		// loadResults is reused.
		if (bitmaps == null || bitmaps.length < patternFiltered.size())
			bitmaps = new Bitmap[patternFiltered.size()];
	}
	
	public void recycleBitmaps()
	{
		// Does the same work as releaseBitmaps.
		if (bitmaps != null)
		{
			for (int i = 0; i < bitmaps.length; ++i)
			{
				if (bitmaps[i] != null)
				{
					if (!bitmaps[i].isRecycled())
						bitmaps[i].recycle();
					
					bitmaps[i] = null;
				}
			}
		}
		
		System.gc();
	}
	
	public void initListeners()
	{
		// Opens Trend_List_activity for a result with the tapped channel's index, period and mode.
		// Before that it copies the eod preference to the trend key and sets
		// Trend_List_activity.lastQueryCount to the count the cell shows.
		trendClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				PreferenceStore.getInstance(context)
					.putString(trendPrefKey,
							PreferenceStore.getInstance(context).getString(eodPrefKey, 4), 4);
				
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 1);
		
				if (mode.equals(ActivityMode.TYPED))
				{	
					// The same fallback fill as in getView, so a tap gives the count the cell
					// displays even before results were filtered.
					if (filteredResults.size() <= 0 || filteredResults == null)
					{
						int type_ = period.equals(Period.TRADE) ? period.ordinal() : 0;
						
						for (int i = 0; i < searchResults.size(); ++i)
						{
							if (searchResults.get(i).get("type") == type_)
								filteredResults.add(searchResults.get(i));
						}
					}

					if (period.equals(Period.TRADE))
					{
						// In the trade period the count starts at -1 and stays there when no row's
						// id matches the position.
						Trend_List_activity.lastQueryCount = -1;
						
						for (HashMap<String, Integer> r : filteredResults)
						{
							Integer key = r.get("id");
							Integer count = r.get("tol");
							
							if (key == position && count != null)
							{
								Trend_List_activity.lastQueryCount = count;
								break;
							}
						}
					}
					else
					{
						// Other periods default to 0 and use the same row table as getView; for
						// example, position 0 reads row 2 for LONG and row 8 for SHORT.
						Trend_List_activity.lastQueryCount = 0;
						
						// Counts exist only once all twelve results are loaded
						if (filteredResults.size() >= 12)
						{
							switch (position)
							{
								case 0:
									if (period.equals(Period.LONG))
										Trend_List_activity.lastQueryCount = filteredResults.get(2).get("tol");
									else if (period.equals(Period.SHORT))
										Trend_List_activity.lastQueryCount = filteredResults.get(8).get("tol");
									
									break;
								case 1:
									if (period.equals(Period.LONG))
										Trend_List_activity.lastQueryCount = filteredResults.get(0).get("tol");
									else if (period.equals(Period.SHORT))
										Trend_List_activity.lastQueryCount = filteredResults.get(6).get("tol");
									
									break;
								case 2:
									if (period.equals(Period.LONG))
										Trend_List_activity.lastQueryCount = filteredResults.get(4).get("tol");
									else if (period.equals(Period.SHORT))
										Trend_List_activity.lastQueryCount = filteredResults.get(10).get("tol");
									
									break;
								case 3:
									if (period.equals(Period.LONG))
										Trend_List_activity.lastQueryCount = filteredResults.get(5).get("tol");
									else if (period.equals(Period.SHORT))
										Trend_List_activity.lastQueryCount = filteredResults.get(11).get("tol");
									
									break;
								case 4:
									if (period.equals(Period.LONG))
										Trend_List_activity.lastQueryCount = filteredResults.get(3).get("tol");
									else if (period.equals(Period.SHORT))
										Trend_List_activity.lastQueryCount = filteredResults.get(9).get("tol");
									
									break;
								case 5:
									if (period.equals(Period.LONG))
										Trend_List_activity.lastQueryCount = filteredResults.get(1).get("tol");
									else if (period.equals(Period.SHORT))
										Trend_List_activity.lastQueryCount = filteredResults.get(7).get("tol");
									
									break;
								default:
									break;
							}
						}
					}
				}
				
				bundle.putInt("id", filteredTrends.get(position).getIndex());
				bundle.putInt("type", filteredTrends.get(position).getPeriod());
				bundle.putInt("fun", mode.ordinal());
		
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(activity, Trend_List_activity.class);
				// Request code 8888 brings the result back to onActivityResult.
				activity.startActivityForResult(intent, 8888);
			}
		};
		
		// Opens the candlestick tools for the tapped pattern's id, which is 0 to 11 or 100 to 111
		// depending on the set shown.
		patternClickListener = new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("isdefault", true);
				bundle.putInt("Id", Integer.valueOf(patternFiltered.get(position).get("id").toString()));
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(Trend_Activity.this, CandlestickToolsActivity.class);
				context.startActivity(intent);
			}
		};
	}
}
