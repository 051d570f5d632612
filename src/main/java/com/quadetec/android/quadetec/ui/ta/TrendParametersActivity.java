/*
 * Shows an editable table of technical-indicator periods, one row per term and one column each for
 * daily, weekly, monthly and minutely charts. onCreate restores the saved values into the
 * IndicatorParam constants and starts TermLoader; when terms arrive, the handler stores them in
 * SharedPreferences, reads back the slice this screen needs and installs the adapter. Tapping a
 * period cell selects the matching IndicatorParam into the static selectedParameter and opens an
 * edit dialog. Confirming the dialog writes the parsed number into that enum constant, refreshes
 * the list and rewrites the whole parameter file. The enum constants are process-wide singletons,
 * so any edit is seen by every other user of IndicatorParam.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.loader.TermLoader;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Term lists and the adapter are only built once the handler receives message 1, so listView has
 * no adapter until TermLoader reports back.
 */
public class TrendParametersActivity extends ParentActivity {
	Context context;
	public String dataPath;
	/**
	 * Set from the "fromMain" intent extra: 0 gives true, 1 gives false, and any other value or a
	 * missing extra keeps the default true.
	 */
	public boolean fromMain = true;
	/**
	 * Static and reassigned on every onCreate, so the newest instance's editor is the one
	 * saveUrlList writes through.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	public ListView listView;
	/**
	 * Set by row taps or cell clicks and read by the dialog's OK handler; it stays null when no
	 * constant matches, and the dialog then neither fills nor saves a value.
	 */
	public static IndicatorParam selectedParameter = null;
	private static final String emptyKey = null;
	/**
	 * Static so the dialog's OK handler can call notifyDataSetChanged; it holds the adapter of the
	 * last screen that finished loading terms.
	 */
	public static TrendParameterAdapter adapter;
	private EditText valueEdit;
	private TextView titleView;

	/**
	 * Parallel lists filled by loadTermList: index i of abbreviations and termIds describe the
	 * same term.
	 */
	List<String> abbreviations = new ArrayList<String>();
	List<String> termIds = new ArrayList<String>();

	/**
	 * Runs on the main thread, so a term callback arriving from another thread can still touch
	 * views through this message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Saving must come before loadTermList, because loadTermList reads its rows back from
			// the preferences saveUrlList has just written.
			if (msg.what == 1) {
				saveUrlList();
				loadTermList();
				adapter = new TrendParameterAdapter(context, abbreviations,termIds);
				listView.setAdapter(adapter);
				listView.setCacheColorHint(Color.parseColor("#00000000"));

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to -1 so a missing value leaves fromMain untouched.
		int intType = getIntent().getIntExtra("fromMain", -1);

		if(intType ==0){
			this.fromMain = true;
		}else if(intType ==1){
			this.fromMain = false;
		}
		dataPath = PortfolioManager.getDefaultItem();
		setContentView(R.layout.trend_parameters_activity);
		context = this;
		prefs = context.getSharedPreferences("GetUpdateTime", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		listView = (ListView) findViewById(R.id.list);
		// Restores persisted values before any row is drawn; without the file the constructor
		// defaults stay.
		IndicatorParam.loadAll(context);
		// The listener must be registered before loadTerms so that a quick completion is not
		// missed.
		TermLoader.setTermListener(new TermLoader.TermListener() {
			@Override
			public void onTermsLoaded() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		TermLoader.loadTerms(context);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				onParameterClick((ListView) parent, view, position, id);
			}
		});

		// Trend builds restyle the header with a gradient background, so its labels are switched
		// to white to stay readable.
		if(Quadetec.isTrendProduct()){
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_trendParameters);
			TextView textViewIndicator = (TextView) findViewById(R.id.tv_indicator);
			TextView textViewDaily = (TextView) findViewById(R.id.tv_daily_chart);
			TextView textViewWeekly = (TextView) findViewById(R.id.tv_weekly_chart);
			TextView textViewMonthly = (TextView) findViewById(R.id.tv_monthly_chart);
			TextView textViewMinutely = (TextView) findViewById(R.id.tv_minutely_chart);

			ViewUtils.setBackground(linearLayout,getResources().getDrawable(R.drawable.earlylearner_gradientbackground_blacktowhite));
			textViewIndicator.setTextColor(Color.WHITE);
			textViewDaily.setTextColor(Color.WHITE);
			textViewWeekly.setTextColor(Color.WHITE);
			textViewMonthly.setTextColor(Color.WHITE);
			textViewMinutely.setTextColor(Color.WHITE);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("Jordan", "TrendParametersActivity onDestroy~~~~~~~~~~~~~~~~~~~~~");
	}

	/**
	 * Stores each term as "term_id"+i and "abbreviation"+i plus the total under "url_lengeth". An
	 * empty list writes nothing, so any count stored earlier remains in place.
	 */
	private void saveUrlList() {
		List<TermLoader.TermInfo> url_list = TermLoader.getTerms();
		Log.e("Morgan", "url_list" + url_list.size());

		for (int i = 0; i < url_list.size(); i++) {
			prefsEditor.putString("term_id" + i, url_list.get(i).getTermId());
			prefsEditor.putString("abbreviation" + i, url_list.get(i).getAbbreviation());
			// The count and the commit are repeated on every pass; the values written are the same
			// each time, so only the final state matters.
			prefsEditor.putInt("url_lengeth", url_list.size());
			prefsEditor.commit();
		}
	}

	/**
	 * Rebuilds both lists from preferences rather than from TermLoader, using a fixed split at
	 * index 13: with fromMain the first 13 entries (indices 0 to 12), otherwise every entry from
	 * 13 up to the stored count.
	 */
	private void loadTermList() {
		int url_length =  prefs.getInt("url_lengeth", 0);
		abbreviations.clear();
		termIds.clear();

		if (!fromMain) {
			// A stored count of 0, as on a fresh install with no saved terms, leaves both lists
			// empty.
			if (url_length != 0) {
				for (int i = 13; i < url_length; i++) {
					// Trend builds drop the MA_4, MA_5 and MA_6 terms, so their list indices no
					// longer line up with the preference indices.
					if(Quadetec.isTrendProduct()){
					if((prefs.getString("term_id" + i, "")).equals("MA_4") || 
						(prefs.getString("term_id" + i, "")).equals("MA_5") || 
						(prefs.getString("term_id" + i, "")).equals("MA_6")){
						continue;
					}
					}
					Log.d("tapa", prefs.getString("abbreviation" + i, ""));
					termIds.add(prefs.getString("term_id" + i, ""));
					abbreviations.add(prefs.getString("abbreviation" + i, ""));
				}
			}

			
		} else if (fromMain) {
			// Entries past 13 are ignored here even when more are stored; missing keys read back
			// as empty strings and are still added.
			url_length = 13;
			

			for (int i = 0; i < url_length; i++) {
				if(Quadetec.isTrendProduct()){
				if((prefs.getString("term_id" + i, "")).equals("MA_4") || 
					(prefs.getString("term_id" + i, "")).equals("MA_5") || 
					(prefs.getString("term_id" + i, "")).equals("MA_6")){
					continue;
				}
				}
				Log.d("tapa", prefs.getString("abbreviation" + i, ""));
				
				termIds.add(prefs.getString("term_id" + i, ""));
				abbreviations.add(prefs.getString("abbreviation" + i, ""));
			}

		}
	}

	/**
	 * Q98F builds map the row to an enum ordinal: rows above MA3's ordinal (2) skip MA4 to MA6 by
	 * adding 3, so row 3 becomes ordinal 6, SAR. Other builds look the constant up by the row's
	 * term id.
	 */
	protected void onParameterClick(ListView parent, View view, int position, long id) {
		if (Quadetec.isQ98FProduct()) {
			if(position > IndicatorParam.MA3.ordinal()){
				position += 3;
			}
			selectedParameter = IndicatorParam.values()[position];
		} else {
			selectedParameter = getActionType(termIds.get(position));
		}
	}

	/**
	 * Despite the parameter names, the activity passes abbreviations as terms (shown as the row
	 * name) and term ids as labels (used for colours and lookups).
	 */
	public class TrendParameterAdapter extends BaseAdapter {
		private List<String> terms;
		private List<String> labels;
		private LayoutInflater inflater;

		public TrendParameterAdapter(Context context, List<String> terms, List<String> labels) {
			super();
			this.terms = terms;
			this.labels = labels;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.terms.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the term string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: new rows inflate and cache their five TextViews in the
			// tag, recycled rows fetch them back.
			ParameterViewHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ta_settings_item, null);
				vh = new ParameterViewHolder();
				vh.nameView = (TextView) convertView.findViewById(R.id.indicator_name);
				vh.dailyView = (TextView) convertView.findViewById(R.id.daily_params);
				vh.weeklyView = (TextView) convertView.findViewById(R.id.weekly_params);
				vh.monthlyView = (TextView) convertView.findViewById(R.id.monthly_params);
				vh.minutelyView = (TextView) convertView.findViewById(R.id.minutely_params);

				convertView.setTag(vh);
			} else {
				vh = (ParameterViewHolder) convertView.getTag();
			}

			// The unshifted position is kept for the click listeners before the Q98F shift below
			// changes position.
			final int rowPosition = position;
			// The same +3 shift as onParameterClick; the shifted value is also used to index terms
			// and labels below.
			if (Quadetec.isQ98FProduct()) {
				if(position > IndicatorParam.MA3.ordinal()){
					position += 3;
				}
			}
			
			// A zero width with weight 1.6 lets the name column share the row by weight and wrap
			// onto several lines.
			if(Quadetec.isTrendProduct()){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1.6f);
			    vh.nameView.setLayoutParams(layoutParams);
			    vh.nameView.setSingleLine(false);
			}
			
			// Guards the list reads, which matters when the Q98F shift has pushed position past
			// the end; such a row keeps whatever its recycled view last showed.
			if(terms.size() > position){
				String item = terms.get(position);
				String temp = labels.get(position);

				vh.nameView.setText(item);
				// For trend builds in these markets, the SD, EMA1 and COEF rows show a text
				// resource in place of the abbreviation.
				if(Quadetec.isTrendProduct() && (Quadetec.isTaiwanMarket() || 
				   Quadetec.isChinaMarket() || Quadetec.isUsSimplifiedCnVariant())){
					if(temp.equals("SD")){
						vh.nameView.setText(getResources().getString(R.string.trend_parameters_SD));
					} else if (temp.equals("EMA1")) {
						vh.nameView.setText(getResources().getString(R.string.trend_parameters_EMA1));
					} else if (temp.equals("COEF")) {
						vh.nameView.setText(getResources().getString(R.string.trend_parameters_COEF));
					}
					
				}
				

				// Line colours come from TrendLineView and SubChart; EMA1 to EMA3 are coloured
				// only in trend builds, and every unmatched id falls back to black.
				if (temp.equals("MA_1")) {
					vh.nameView.setTextColor(TrendLineView.colorPurple);
				} else if (temp.equals("MA_2")) {
					vh.nameView.setTextColor(TrendLineView.colorOrange);
				} else if (temp.equals("MA_3")) {
					vh.nameView.setTextColor(TrendLineView.colorBlue);
				} else if (temp.equals("MA_4")) {
					vh.nameView.setTextColor(TrendLineView.colorGreen);
				} else if (temp.equals("MA_5")) {
					vh.nameView.setTextColor(TrendLineView.colorPink);
				} else if (temp.equals("MA_6")) {
					vh.nameView.setTextColor(TrendLineView.colorCyan);
				} else if (Quadetec.isTrendProduct() && temp.equals("EMA1")) {
					vh.nameView.setTextColor(TrendLineView.colorPurple);
				} else if (Quadetec.isTrendProduct() && temp.equals("EMA2")) {
					vh.nameView.setTextColor(TrendLineView.colorOrange);
				} else if (Quadetec.isTrendProduct() && temp.equals("EMA3")) {
					vh.nameView.setTextColor(TrendLineView.colorBlue);
				} else if (temp.equals("MAV_1")) {
					vh.nameView.setTextColor(Color.MAGENTA);
				} else if (temp.equals("MAV_2")) {
					vh.nameView.setTextColor(SubChart.COLOR_BLUE);
				} else if (temp.equals("RSI_1")) {
					vh.nameView.setTextColor(Color.MAGENTA);
				} else if (temp.equals("RSI_2")) {
					vh.nameView.setTextColor(SubChart.COLOR_BLUE);
				} else if (temp.equals("AR")) {
					vh.nameView.setTextColor(Color.MAGENTA);
				} else if (temp.equals("BR")) {
					vh.nameView.setTextColor(SubChart.COLOR_BLUE);
				} else {
					vh.nameView.setTextColor(Color.BLACK);
				}

				// Backgrounds alternate sky blue and white by indicator group. An unmatched id
				// sets nothing, so a recycled view keeps its previous background.
				if (temp.equals("MA_1") 
				|| temp.equals("MA_2")
				|| temp.equals("MA_3")
				|| temp.equals("MA_4") 
				|| temp.equals("MA_5") 
				|| temp.equals("MA_6")) {
				  convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				  
				} else if (temp.equals("SAR")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("BB")
						|| temp.equals("SD")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("EMA1") || temp.equals("EMA2") || temp.equals("EMA3")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("COEF")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("MAV_1") || temp.equals("MAV_2")) {					
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("RSI_1") || temp.equals("RSI_2")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("KD")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("EMA_1") || temp.equals("EMA_2")
						|| temp.equals("MACD")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("BIAS")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("OBV")){
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("PSY")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("W%R")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("MTM")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("Swing")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("AR") || temp.equals("BR")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("DMI")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("VR")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("ATR")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("CCI")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				} else if (temp.equals("MFI")) {
					convertView.setBackgroundColor(Color.WHITE);
				} else if (temp.equals("ROC")) {
					convertView.setBackgroundColor(getResources().getColor(R.color.sky_blue));
				}

			  // Fills the four period cells from the constant whose display name equals this row's
			  // id; with no match the cells keep their old text and listeners.
			  IndicatorParam actionType = getActionType(labels.get(position));
			  if (actionType != null) {
				vh.dailyView.setText(String.valueOf(actionType.dailyValue));
				vh.weeklyView.setText(String.valueOf(actionType.weeklyValue));
				vh.monthlyView.setText(String.valueOf(actionType.monthlyValue));
				vh.minutelyView.setText(String.valueOf(actionType.minutelyValue));

				// The listeners capture the raw list position; applyParameterChange applies the shift.
				final int fixedPosition = rowPosition;
				vh.dailyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyParameterChange(fixedPosition, 0);
					}
				});

				vh.weeklyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyParameterChange(fixedPosition, 1);
					}
				});

				vh.monthlyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyParameterChange(fixedPosition, 2);
					}
				});

				vh.minutelyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyParameterChange(fixedPosition, 3);
					}
				});

			  }
			}

			return convertView;
			
		}

		/**
		 * Picks selectedParameter using the same Q98F shift or term-id lookup as a row tap. The
		 * shifted position is also handed to the dialog, which uses it to index abbreviations for
		 * its message. timeIndex 0 to 3 means daily, weekly, monthly and minutely.
		 */
		private void applyParameterChange(int position, int timeIndex) {
			if (Quadetec.isQ98FProduct()) {
			  if(position > IndicatorParam.MA3.ordinal()){
				position += 3;
			  }
				selectedParameter = IndicatorParam.values()[position];
			} else {
				selectedParameter = getActionType(labels.get(position));
			}

			showParameterEditDialog(position, timeIndex);
		}

		/**
		 * Cached in each row's tag so recycled rows skip findViewById.
		 */
		private class ParameterViewHolder {
			TextView nameView;
			TextView dailyView;
			TextView weeklyView;
			TextView monthlyView;
			TextView minutelyView;
		}
	}

	/**
	 * Each constant holds its four periods as shorts, and edits mutate the constant itself.
	 * Declaration order matters, because ordinals index the ta_settings array in toString and the
	 * Q98F row mapping.
	 */
	public enum IndicatorParam {
		// default: daily, weekly, monthly, minutely
		MA1(5, 5, 3, 6), MA2(10, 13, 6, 12), MA3(20, 26, 12, 24), MA4(60, 52,24, 36), MA5(120, 104, 60, 48), MA6(240, 260, 120, 54),
		SAR(10, 13, 12, 12),
		BB(20, 13, 12, 12),
		SD(2, 2, 2, 2),
		EMA_1(5, 5, 6, 35),
		EMA_2(20, 13, 12, 60),
		EMA_3(60, 26, 24, 200),
		COEF(10, 10, 10, 10),
		VOL1(5, 5, 6, 6),
		VOL2(10, 13, 12, 12),
		RSI1(5, 5, 6, 6),
		RSI2(10, 13, 12, 12),
		KD(9, 9, 9, 9),
		EMA1(12, 12, 12, 12),
		EMA2(26, 26, 26, 26),
		MACD(9, 9, 9, 9),
		BIAS(20, 13, 12, 12),
		OBV(60, 52, 24, 36),
		PSY(20, 13, 12, 12),
		WR(9, 9, 9, 9),
		MTM(10, 13, 12, 12),
		OSC(10, 13, 12, 12),
		AR(20, 26, 24, 24),
		BR(20, 26, 24, 24),
		DMI(10, 13, 12, 12),
		VR(20, 26, 24, 24),
		ATR(14, 14, 14, 14),
		CCI(20, 13, 12, 60),
		MFI(14, 14, 14, 14),
		ROC(14, 14, 14, 14);
		/**
		 * Set to name(), and used as the record key in the saved file.
		 */
		public String code;
		public short dailyValue;
		public short weeklyValue;
		public short monthlyValue;
		public short minutelyValue;

		/**
		 * Localized label from the current activity's resources; returns "" when there is no
		 * current activity, and getActionType then only matches an empty name.
		 */
		public static String getDisplayName(IndicatorParam param) {
			Context context = Quadetec.currentActivity();
			if (context == null)
				return "";
			switch (param) {
			case MA1:
				return context.getResources().getString(R.string.setting_MA1);
			case MA2:
				return context.getResources().getString(R.string.setting_MA2);
			case MA3:
				return context.getResources().getString(R.string.setting_MA3);
			case MA4:
				return context.getResources().getString(R.string.setting_MA4);
			case MA5:
				return context.getResources().getString(R.string.setting_MA5);
			case MA6:
				return context.getResources().getString(R.string.setting_MA6);
			case SAR:
				return context.getResources().getString(R.string.setting_sar);
			case BB:
				return context.getResources().getString(R.string.setting_BB);
			case SD:
				return context.getResources().getString(R.string.setting_SD);
			case EMA_1:
				return context.getResources().getString(R.string.setting_EMA1);
			case EMA_2:
				return context.getResources().getString(R.string.setting_EMA2);
			case EMA_3:
				return context.getResources().getString(R.string.setting_EMA3);
			case COEF:
				return context.getResources().getString(R.string.setting_coef);
			case VOL1:
				return context.getResources().getString(R.string.setting_Vol1);
			case VOL2:
				return context.getResources().getString(R.string.setting_Vol2);
			case RSI1:
				return context.getResources().getString(R.string.setting_Rsi1);
			case RSI2:
				return context.getResources().getString(R.string.setting_Rsi2);
			case KD:
				return context.getResources().getString(R.string.setting_KD);
			case EMA1:
				return context.getResources().getString(R.string.setting_EMA_1);
			case EMA2:
				return context.getResources().getString(R.string.setting_EMA_2);
			case MACD:
				return context.getResources().getString(R.string.setting_MACD);
			case BIAS:
				return context.getResources().getString(R.string.setting_BIAS);
			case OBV:
				return context.getResources().getString(R.string.setting_OBV);
			case PSY:
				return context.getResources().getString(R.string.setting_PSY);
			case WR:
				return context.getResources().getString(R.string.setting_WR);
			case MTM:
				return context.getResources().getString(R.string.setting_MTM);
			case OSC:
				return context.getResources().getString(R.string.setting_OSC);
			case AR:
				return context.getResources().getString(R.string.setting_AR);
			case BR:
				return context.getResources().getString(R.string.setting_BR);
			case DMI:
				return context.getResources().getString(R.string.setting_DMI);
			case VR:
				return context.getResources().getString(R.string.setting_VR);
			case ATR:
				return context.getResources().getString(R.string.setting_ATR);
			case CCI:
				return context.getResources().getString(R.string.setting_CCI);
			case MFI:
				return context.getResources().getString(R.string.setting_MFI);
			case ROC:
				return context.getResources().getString(R.string.setting_ROC);
			default:
				return "";
			}
		}

		/**
		 * Index 0 to 5 maps to MA1 to MA6; any other index returns null.
		 */
		public static IndicatorParam ofMaIndex(int index) {
			switch (index) {
			case 0:
				return MA1;
			case 1:
				return MA2;
			case 2:
				return MA3;
			case 3:
				return MA4;
			case 4:
				return MA5;
			case 5:
				return MA6;
			default:
				return null;
			}
		}
		
		/**
		 * Index 0 to 2 maps to EMA_1 to EMA_3, not to EMA1 or EMA2; any other index returns null.
		 */
		public static IndicatorParam ofEmaIndex(int index) {
			switch (index) {
			case 0:
				return EMA_1;
			case 1:
				return EMA_2;
			case 2:
				return EMA_3;
			default:
				return null;
			}
		}

		/**
		 * Takes ints and narrows them to short; every default listed is far below the short range.
		 */
		IndicatorParam(int dailyValue, int weeklyValue, int monthlyValue,
				int minutelyValue) {
			this.code = this.name();
			this.dailyValue = (short) dailyValue;
			this.weeklyValue = (short) weeklyValue;
			this.monthlyValue = (short) monthlyValue;
			this.minutelyValue = (short) minutelyValue;
		}

		/**
		 * A null period gives 0. DAILY, WEEKLY and MONTHLY have their own fields, and every other
		 * period, MINUTE_5 included, falls through to minutelyValue.
		 */
		public int getValue(QuoteCache.Period timeIndex) {
			if (timeIndex == null) {
				return 0;
			}
			switch (timeIndex) {
			case DAILY:
				return this.dailyValue;
			case WEEKLY:
				return this.weeklyValue;
			case MONTHLY:
				return this.monthlyValue;
			}
			return this.minutelyValue;
		}

		/**
		 * Values above 999 are capped, and zero, negatives or non-numeric text keep currentValue.
		 * For example "1500" gives 999, while "0", "-3" or "abc" keep the old value.
		 */
		public short parseValue(EditText editView, short currentValue) {
			// Text beyond the int range also throws NumberFormatException, so the old value is
			// kept.
			try {
				int newValue = Integer.parseInt(editView.getText()
						.toString());
				if (newValue > 999) {
					newValue = 999;
				} else if (newValue <= 0) {
					newValue = currentValue;
				}
				return (short) newValue;
			} catch (NumberFormatException e) {
				return currentValue;
			}
		}

		/**
		 * Like the three setters below, it changes only memory; saveAll must run for the change to
		 * survive a restart.
		 */
		public void setDailyFromText(EditText editView) {
			this.dailyValue = parseValue(editView, this.dailyValue);
		}

		public void setWeeklyFromText(EditText editView) {
			this.weeklyValue = parseValue(editView, this.weeklyValue);
		}

		public void setMonthlyFromText(EditText editView) {
			this.monthlyValue = parseValue(editView, this.monthlyValue);
		}

		public void setMinutelyFromText(EditText editView) {
			this.minutelyValue = parseValue(editView, this.minutelyValue);
		}

		/**
		 * Uses the ordinal as an index into ta_settings, so that array must list at least every
		 * constant in declaration order; returns "" with no current activity.
		 */
		@Override
		public String toString() {
			Context context = Quadetec.currentActivity();
			if (context == null) {
				return "";
			}
			return context.getResources().getStringArray(R.array.ta_settings)[this.ordinal()];
		}

		/**
		 * Each record is the UTF code followed by four shorts in daily, weekly, monthly, minutely
		 * order; readFrom must read the shorts in the same order.
		 */
		public void writeTo(DataOutputStream out) throws IOException {
			out.writeUTF(code);
			out.writeShort(dailyValue);
			out.writeShort(weeklyValue);
			out.writeShort(monthlyValue);
			out.writeShort(minutelyValue);
		}

		/**
		 * Expects the code to be consumed already; loadAll reads it first to find the constant.
		 */
		public void readFrom(DataInputStream in) throws IOException {
			dailyValue = in.readShort();
			weeklyValue = in.readShort();
			monthlyValue = in.readShort();
			minutelyValue = in.readShort();
		}

		/**
		 * Rewrites the whole file with one record per constant in declaration order. An
		 * IOException is printed and swallowed, and if it happens before close the stream is left
		 * open.
		 */
		public static void saveAll(Context context) {
			try {
				DataOutputStream out = new DataOutputStream(
						new BufferedOutputStream(context.openFileOutput(
								"TaParamsV2.dat", Context.MODE_PRIVATE)));
				for (IndicatorParam param : IndicatorParam.values()) {
					param.writeTo(out);
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A missing file returns early and keeps the current values. Records are matched by name,
		 * so their order in the file does not matter.
		 */
		public static void loadAll(Context context) {
			try {
				if (!new File(context.getFilesDir(), "TaParamsV2.dat")
						.exists())
					return;
				DataInputStream in = new DataInputStream(
						new BufferedInputStream(
								context.openFileInput("TaParamsV2.dat")));
				try {
					// Reads until the buffered stream reports no more bytes. A partial final
					// record throws an IOException after earlier records are applied, and those
					// values stay.
					while (in.available() > 0) {
						String code = in.readUTF();
						IndicatorParam param = IndicatorParam.valueOf(code);
						if (param != null) {
							param.readFrom(in);
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * type 0 to 3 selects daily, weekly, monthly or minutely; position indexes abbreviations for
	 * the dialog message. valueEdit and titleView are fields replaced on every call, and the OK
	 * handler reads valueEdit.
	 */
	public void showParameterEditDialog(int position, int type) {
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
		View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.ta_settings_edit, null);
		valueEdit = (EditText) view.findViewById(R.id.daily_edit);
		titleView = (TextView) view.findViewById(R.id.daily_tv);

		if (selectedParameter != null) {
			switch (type) {
			case 0:
				valueEdit.setText("" + selectedParameter.getValue(QuoteCache.Period.DAILY));
				titleView.setText(context.getString(R.string.daily_edit));
				break;
			case 1:
				valueEdit.setText("" + selectedParameter.getValue(QuoteCache.Period.WEEKLY));
				titleView.setText(context.getString(R.string.weekly_edit));
				break;
			case 2:
				valueEdit.setText("" + selectedParameter.getValue(QuoteCache.Period.MONTHLY));
				titleView.setText(context.getString(R.string.monthly_edit));
				break;
			case 3:
				// getValue has no minutely case, so MINUTE_5 falls through to minutelyValue.
				valueEdit.setText("" + selectedParameter.getValue(QuoteCache.Period.MINUTE_5));
				titleView.setText(context.getString(R.string.minutely_edit));
				break;
			}
		}

		// Throws IndexOutOfBoundsException if position is not below the size of abbreviations.
		builder.withMessage(abbreviations.get(position));
		builder.withCustomView(view);
		builder.setNegativeButton(R.string.cancal_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.ok_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order matters: the constant is changed first, then the list redraws from
						// it, then every constant is written to disk.
						if (selectedParameter != null) {
							switch (type) {
							case 0:
								selectedParameter.setDailyFromText(valueEdit);
								break;
							case 1:
								selectedParameter.setWeeklyFromText(valueEdit);
								break;
							case 2:
								selectedParameter.setMonthlyFromText(valueEdit);
								break;
							case 3:
								selectedParameter.setMinutelyFromText(valueEdit);
								break;
							}
							adapter.notifyDataSetChanged();
							IndicatorParam.saveAll(context);
						}
					}
				});
		
		// The keyboard request is tied to the show event, because the edit field has no window to
		// attach to before the dialog is shown.
		final androidx.appcompat.app.AlertDialog dialog = builder.create();
		valueEdit.setFocusable(true);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        // Posting to the view queue delays the request until after the current show pass.
		        view.post(() -> showKeyboard());
		    }
		 
		    private void showKeyboard() {
		        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(valueEdit, InputMethodManager.SHOW_IMPLICIT);
		    }
		});
		dialog.show();
	}

	/**
	 * Scans every constant and returns the last one whose localized display name equals name, or
	 * null if none does.
	 */
	private static IndicatorParam getActionType(String name) {
		IndicatorParam actionType = null;
		for (IndicatorParam param : IndicatorParam.values()) {
			if (IndicatorParam.getDisplayName(param).equals(name)) {
				actionType = param;
			}
		}
		return actionType;
	}
}
