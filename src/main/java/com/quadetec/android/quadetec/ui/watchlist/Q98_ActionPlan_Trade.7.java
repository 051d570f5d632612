package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources.ColorRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;
import com.quadetec.android.q98.AppResources.StyleRes;

/**
 * This screen edits the sell or cover volume of each action-plan setting for one stock, as shares,
 * percent of holdings, or all.
 */
public class Q98_ActionPlan_Trade extends ParentActivity
{
	FontFitTextView fitLabel;

	PortfolioEntry stock;

	RealtimeQuoteCache quote;

	Activity activity;

	RadioButton firstModeRadio;
	RadioButton percentRadio;
	RadioButton allRadio;
	
	EditText firstModeInput;
	EditText percentEdit;
	
	TextView titleText;
	
	TextView block3Title;

	// 是否是多單賣出
	private boolean isLong = true;
	
	private boolean isAutoTrade = true;

	private String stockCode = "";

	String bullishText = "";

	/**
	 * Each volume field holds a share count, -999 for all, or in auto trade a negated percent such
	 * as -30 for 30%. 0 means nothing set.
	 */
	int profitVolume = 0;

	int lossVolume = 0;
	int painGainValue = 0;
	int painStopValue = 0;

	int painBullishVolume = 0;
	int painBearishVolume = 0;

	int lastPainBullishOut = 0;
	int fourthTargetIndex = 0;

	int prePriceVolume = 0;
	int lastPrePriceOut = 0;

	/**
	 * Each of these receives checkedMode when its matching setting is confirmed in the dialog.
	 */
	int painBullishStored = 0;
	int painBearishStored = 0;
	int painBullishOutStored = 0;
	int painBearishOutStored = 0;
	int painGainStored = 0;
	int lossStored = 0;
	int profitStored = 0;
	int prePriceStored = 0;
	int prePriceOutStored = 0;
	int painStopStored = 0;
	/**
	 * 記錄股票持有的總數量
	 */
	int heldVolume = 0;
	
	boolean dialogOpen = false;

	int checkedMode = 0;
	
	/**
	 * These are set when a confirmed setting needs persisting: a nonzero value, all in auto trade,
	 * or a mode that differs from the saved one. Each flag is reset at the start of its own key's
	 * branch.
	 */
	protected boolean prePriceOutChanged = false;
	protected boolean painGainChanged = false;
	protected boolean painStopChanged = false;
	protected boolean painBullishChanged = false;
	protected boolean painBearishChanged = false;
	protected boolean painBullishOutChanged = false;
	protected boolean painBearishOutChanged = false;
	protected boolean alertChanged = false;
	protected boolean lossChanged = false;
	
	// Shows the dialog that sets the volume (shares, percent or all) for the setting named by key,
	// writes the result to tv and stores it in the matching field.
	private void showSellDialog(String msg, final TextView tv, final String key)
	{
		final StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);
		
		LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
		final View v = inflater.inflate(LayoutRes.edit_volume_sell_dialog, null);

		titleText = (TextView) v.findViewById(IdRes.text_3);

		firstModeInput = (EditText) v.findViewById(IdRes.edit_text_1);

		percentEdit = (EditText) v.findViewById(IdRes.edit_text_2);

		firstModeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		percentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		firstModeRadio = (RadioButton) v.findViewById(IdRes.radio01);
		percentRadio = (RadioButton) v.findViewById(IdRes.radio02);
		allRadio = (RadioButton) v.findViewById(IdRes.radio03);

		// The title reads sell-all for a long position and cover-all for a short one.
		titleText.setText(isLong ? getResources().getString(StringRes.Q98K_sell_all) : getResources().getString(StringRes.Q98K_cover_all));

		firstModeInput.setFocusable(true);
		// The returned mode picks the radio: 0 shares, 1 percent, 2 all. Any other value leaves
		// the layout's default checks.
		final int currentSetting = getVolumeByKey(key, stockCode);

		if ( currentSetting == 0)
		{
			firstModeRadio.setChecked(true);
			percentRadio.setChecked(false);
			allRadio.setChecked(false);
			
			// Only the input of the checked mode is focusable, so typing goes to that mode's
			// field.
			percentEdit.setFocusable(false);
			percentEdit.setFocusableInTouchMode(false);
			percentEdit.clearFocus();
		} else if (currentSetting == 1)
		{
			allRadio.setChecked(false);
			percentRadio.setChecked(true);
			firstModeRadio.setChecked(false);
			
			firstModeInput.setFocusable(false);
			firstModeInput.setFocusableInTouchMode(false);
			firstModeInput.clearFocus();
			
			percentEdit.setFocusable(true);
			percentEdit.setFocusableInTouchMode(true);
			percentEdit.requestFocus();
		} else if (currentSetting == 2)
		{
			firstModeRadio.setChecked(false);
			percentRadio.setChecked(false);
			allRadio.setChecked(true);
			
			percentEdit.setFocusable(false);
			percentEdit.setFocusableInTouchMode(false);
			percentEdit.clearFocus();
			
			firstModeInput.setFocusable(false);
			firstModeInput.setFocusableInTouchMode(false);
			firstModeInput.clearFocus();
		}

		
		firstModeRadio.setOnClickListener(modeClickListener);
		percentRadio.setOnClickListener(modeClickListener);
		allRadio.setOnClickListener(modeClickListener);
		
		firstModeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		percentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		InputFilter[] FilterArray = new InputFilter[1];
		// Seven characters keep a parsed share count within int range, since 9,999,999 is below
		// 2^31.
		FilterArray[0] = new InputFilter.LengthFilter(7);
		firstModeInput.setFilters(FilterArray);
		percentEdit.setFilters(FilterArray);

		if (Quadetec.isTrendProduct())
		{
			firstModeInput.setTextAppearance(activity, StyleRes.AppBaseTheme);
			percentEdit.setTextAppearance(activity, StyleRes.AppBaseTheme);
		}

		percentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String ds = percentEdit.getText().toString();
				if (ds.length() > 0)
				{
					if (isNumeric(ds))
					{
						float d = Float.parseFloat(ds);

						if (d > 100)
						{
							ds = "100";
							// setText runs this watcher again. The second pass sees "100", which
							// is in range and changes nothing, so it does not loop.
							percentEdit.setText("100");
						}

						if (d < 0)
						{
							ds = "0";
							percentEdit.setText("0");
						}

						// This keeps the cursor at the end after the text was replaced.
						percentEdit.setSelection(ds.length());

					} else
					{
						// Clearing the text re-enters the watcher with an empty string, which the
						// length check skips.
						percentEdit.setText("");
						percentEdit.setSelection(0);
					}

				}

			}
		});

		dialogOpen =true;
		dialog.withMessage(msg).withCustomView(v).withNegativeButton(getResources().getString(StringRes.cancal_btn), new DialogInterface.OnClickListener()
		{

			// Cancel only dismisses the dialog. No field or label changes.
			public void onClick(DialogInterface dialog, int which)
			{
			}

		}).withPositiveButton(getResources().getString(StringRes.ok_btn), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				String symbol = stockCode;
				String number;
				
				EditText editText = null;
				
				// With all checked, editText stays null and is never read.
				if (firstModeRadio.isChecked() == true)
				{
					editText = firstModeInput;
				} else if (percentRadio.isChecked() == true)
				{
					editText = percentEdit;
				}

				if (allRadio.isChecked() == true)
				{
					number = getResources().getString(StringRes.portfolio_all);
				} else
				{
					String ds = editText.getText().toString();
					if (ds.length() > 0)
					{
						if (ds.charAt(0) == '.')
						{
							// A leading point gets a zero, so ".5" becomes "0.5" and later parsing
							// sees a digit first.
							ds = "0" + ds;
							editText.setText(ds);
						}

						if (ds.charAt(ds.length() - 1) == '.')
						{
							editText.setText(String.format("%.2f", ds));
						}

					}

					if (editText.getText().toString().equals("") == false)
					{
						if (editText.getText().toString().contains(".") == true)
						{
							editText.setText("" + Float.valueOf(editText.getText()
									.toString()));
						} else
						{
							// Round-tripping through Integer drops leading zeros, so "007" becomes
							// "7".
							editText.setText("" + Integer.valueOf(editText.getText()
									.toString()));
						}
					}

					// A zero entry is cleared so it shows the placeholder and is stored as an
					// empty value.
					if (editText.getText().length() > 0 && Float.valueOf(editText.getText().toString()) == 0)
					{
						editText.setText("");
					}

					//顯示在tv上面的資料先暫存
					number = editText.getText().toString();

				}
				//引進quote物件查看是否有取得資料
				if (stock == null){
					
					// The stock is looked up by symbol when not already set. If it is missing, the
					// dialog closes without updating the label or any field.
					stock = PortfolioManager.cacheBySymbol.get(stockCode);
				}
					
				//如果得不到資料就離開
				if (stock == null)
					return;
					
				if (quote == null)
				{
					quote = stock.realtime;
				}
				quote.refreshQuotes();

				//做判斷，如果是數字才進一步運作
				if (isNumeric(number))
				{
					if(isAutoTrade == false){
						//手動設定時，需做判斷，是否在股數上面試成交單位取整數
						int tmp_num = Integer.parseInt(number);
						int tmp_getDigit = Integer.parseInt(number);
						float tmp_float = Float.parseFloat(number);
						
						if (percentRadio.isChecked())
						{
							//如果是用百分比設定
							int volume = tmp_num * heldVolume / 100;
							if (volume == 0)
							{
								//手動做個判斷，看看是不是整數
								int tmp_int = tmp_getDigit * heldVolume % 100;
								if (tmp_int > 0)
								{
									volume = heldVolume;
								}
							} else {
								// This is recomputed in float and rounded rather than truncated.
								// For example, 35% of 1010 is 353.5 and becomes 354, where integer
								// division would give 353.
								volume = Math.round(tmp_float * heldVolume / 100);
							}
							number = String.valueOf(volume);
						} 
					}

				} 
				else
				{

					// For all in manual mode, the whole holding is written as the share count. In
					// auto trade the all label text is kept for display, and the -999 branches
					// below apply.
					if (allRadio.isChecked())
					{
						if(isAutoTrade == false){
							number = String.valueOf(heldVolume);
						}
					}
					else {
						// Non-numeric input in shares or percent mode counts as empty.
						number = "";
					}

					
				}

				try
				{

					String display = number;
					// A percent is shown with "%" only in auto trade. An empty percent is stored
					// as "0" and shown as "0%", which is not caught by the gray placeholder check
					// below.
					if (percentRadio.isChecked() && isAutoTrade == true)
					{
						if (number.equals(""))
						{
							number = "0";
							display = "0" + "%";
						} else
						{
							display = number + "%";
						}
					}

					// "0" or empty shows the placeholder text in gray. Any other value shows in
					// black.
					tv.setText("" + (display.equals("0") || display.equals("") ?
							getResources().getString(StringRes.pieces_of) : display));
					tv.setTextColor(display.equals("0") || display.equals("") ? getResources().getColor(ColorRes.gray) : Color.BLACK);
				} catch (Exception e)
				{
					// Any failure while formatting falls back to the gray placeholder.
					tv.setText(getResources().getString(StringRes.pieces_of));
					tv.setTextColor(getResources().getColor(ColorRes.gray));
				}

				if (key.equals("volume_prePrice_out"))
				{
					prePriceOutChanged = false;
					
					if(isAutoTrade == false){
						// In manual mode an empty value makes parseInt throw. The catch resets the
						// label to the placeholder and leaves lastPrePriceOut unchanged.
						try {
							lastPrePriceOut = Integer.parseInt(number);
						} catch (Exception e)
						{
							tv.setText("" + getResources().getString(StringRes.pieces_of));
							tv.setTextColor(getResources().getColor(ColorRes.gray));
						}

					} else {
						
						//選擇全部
						if (allRadio.isChecked()){
							if (isAutoTrade == true)
							{
								//> 以 -999 表示全部(all)
								lastPrePriceOut = -999;
								
								prePriceOutChanged = true;
							} else {
								//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
								if (isNumeric(number)){
									lastPrePriceOut = Integer.parseInt(number);
									if (lastPrePriceOut > 0 )
									prePriceOutChanged = true;
								}else{
									lastPrePriceOut = 0;
								}
								
							}
						} else if (percentRadio.isChecked()){
							if (isAutoTrade == true)
							{
								if (isNumeric(number))
								{
									if(number != null && !number.equals("")){
										// In auto trade a percent is stored negated, so 30%
										// becomes -30. The watcher caps percent at 100, so this
										// range (-1 to -100) never reaches the -999 used for all.
										lastPrePriceOut = -Integer.parseInt(number);
									} else {
										lastPrePriceOut = 0;
									}
								}
		
							} else {
								//手動設定時，用的是原始數值，不過要判斷是不是空白
								if(number != null && !number.equals("")){
									lastPrePriceOut = Integer.parseInt(number);
								} else {
									lastPrePriceOut = 0;
								}
							}
							
						} else if (firstModeRadio.isChecked()){
							//此段是所有輸入股數能夠作動的地方
							if(number != null && !number.equals("")){
								lastPrePriceOut = Integer.parseInt(number);
							} else {
								lastPrePriceOut = 0;
							}
							
							if (lastPrePriceOut > 0)
								prePriceOutChanged = true;
							else {
								// A zero volume still counts as a change when the checked mode
								// differs from the mode saved for this side ("0" long, "1" short)
								// and symbol. Each key must be spelled exactly as it was saved,
								// and the prefix case differs between settings.
								int tmpPrePriceOut = getSharedPreferences("q98_auto_trade", 0).getInt("selltype_prePrice_out"
										+ (isLong ? "0" : "1") + symbol, 0);
								
								if(checkedMode != tmpPrePriceOut){
									prePriceOutChanged = true;
								}
							}
							
						}
						// The mode is kept here only on the auto-trade path. Manual mode persists
						// through saveManualSettings instead.
						prePriceOutStored = checkedMode;
					}
					//結束 key.equals("volume_prePrice_out")
				} else if (key.equals("volume_prePrice"))
				{
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							prePriceVolume = -999;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								prePriceVolume = Integer.parseInt(number);
							}else{
								prePriceVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									prePriceVolume = -Integer.parseInt(number);
								} else {
									prePriceVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								prePriceVolume = Integer.parseInt(number);
							} else {
								prePriceVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							prePriceVolume = Integer.parseInt(number);
						} else {
							prePriceVolume = 0;
						}
					}
					
					// This setting records its mode but has no change flag.
					prePriceStored = checkedMode;
					
				} else if (key.equals("volume_Profit"))
				{
					alertChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							profitVolume = -999;
							
							alertChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								profitVolume = Integer.parseInt(number);
							}else{
								profitVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									profitVolume = -Integer.parseInt(number);
									
									if (profitVolume != 0 )
										alertChanged = true;
								} else {
									profitVolume = 0;
									
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								profitVolume = Integer.parseInt(number);
							} else {
								profitVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							profitVolume = Integer.parseInt(number);
						} else {
							profitVolume = 0;
						}
						
						if (profitVolume != 0)
							alertChanged = true;
						else {
							int tmpProfitVolume = getSharedPreferences("q98_auto_trade", 0).getInt("selltype_Profit"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpProfitVolume){
								alertChanged = true;
							}
						}
					}
					
					profitStored = checkedMode;

				} else if (key.equals("volume_Loss"))
				{
					lossChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							lossVolume = -999;
							lossChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								lossVolume = Integer.parseInt(number);
							}else{
								lossVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									lossVolume = -Integer.parseInt(number);
									if (lossVolume != 0 )
										lossChanged = true;
								} else {
									lossVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								lossVolume = Integer.parseInt(number);
							} else {
								lossVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
												
						if(number != null && !number.equals("")){
							lossVolume = Integer.parseInt(number);
						} else {
							lossVolume = 0;
						}
						
						if (lossVolume != 0)
							lossChanged = true;
						else {
							int tmpLossVolume = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_Loss"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpLossVolume){
								lossChanged = true;
							}
						}
					}
					lossStored = checkedMode;

				} else if (key.equals("volume_painGainValue"))
				{
					painGainChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painGainValue = -999;
							painGainChanged = true;
							
						} else {
														
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painGainValue = Integer.parseInt(number);
							}else{
								painGainValue = 0;
							}
							
						}
						
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painGainValue = -Integer.parseInt(number);
									
									if (painGainValue != 0)
										painGainChanged = true;
									
								} else {
									painGainValue = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painGainValue = Integer.parseInt(number);
							} else {
								painGainValue = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							painGainValue = Integer.parseInt(number);
						} else {
							painGainValue = 0;
						}
						
						if (painGainValue != 0)
							painGainChanged = true;
						else {
							int tmpPainGainValue = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_painGainValue"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainGainValue){
								painGainChanged = true;
							}
							
						}
					}
					
					painGainStored = checkedMode;
				
				} else if (key.equals("volume_painStopValue"))
				{
					
					painStopChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painStopValue = -999;
							painStopChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painStopValue = Integer.parseInt(number);
							}else{
								painStopValue = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painStopValue = -Integer.parseInt(number);
									if (painStopValue != 0)
										painStopChanged = true;
								} else {
									painStopValue = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painStopValue = Integer.parseInt(number);
							} else {
								painStopValue = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						if(number != null && !number.equals("")){
							painStopValue = Integer.parseInt(number);
						} else {
							painStopValue = 0;
						}
						
						if (painStopValue != 0)
							painStopChanged = true;
						else {
							int tmpPainStopValue = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_painStopValue"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainStopValue){
								painStopChanged = true;
							}
						}
					}
					
					painStopStored = checkedMode;
					
				} else if (key.equals("volume_painBullish"))
				{
					
					painBullishChanged = false ;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painBullishVolume = -999;
							painBullishChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painBullishVolume = Integer.parseInt(number);
							}else{
								painBullishVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painBullishVolume = -Integer.parseInt(number);
									if (painBullishVolume != 0)
										painBullishChanged = true;
									
								} else {
									painBullishVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painBullishVolume = Integer.parseInt(number);
							} else {
								painBullishVolume = 0;
							}
						}
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							painBullishVolume = Integer.parseInt(number);
						} else {
							painBullishVolume = 0;
						}
						
						if (painBullishVolume != 0)
							painBullishChanged = true;
						else {
							int tmpPainBullishValue = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_painBullish"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBullishValue){
								painBullishChanged = true;
							}
						}
					}
					
					painBullishStored = checkedMode;

				} else if (key.equals("volume_painBearish"))
				{
					painBearishChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							painBearishVolume = -999;
							painBearishChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								painBearishVolume = Integer.parseInt(number);
							}else{
								painBearishVolume = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									painBearishVolume = -Integer.parseInt(number);
									if (painBearishVolume != 0)
										painBearishChanged = true;
									
								} else {
									painBearishVolume = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								painBearishVolume = Integer.parseInt(number);
							} else {
								painBearishVolume = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							painBearishVolume = Integer.parseInt(number);
						} else {
							painBearishVolume = 0;
						}
						
						if (painBearishVolume != 0)
							painBearishChanged = true;
						else {
							int tmpPainBearishValue = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_painBearish"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBearishValue){
								painBearishChanged = true;
							}
						}
					}
					
					painBearishStored = checkedMode;
					
				} else if (key.equals("volume_painBullish_out"))
				{
					painBullishOutChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							lastPainBullishOut = -999;
							painBullishOutChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								lastPainBullishOut = Integer.parseInt(number);
							}else{
								lastPainBullishOut = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									lastPainBullishOut = -Integer.parseInt(number);
									if (lastPainBullishOut != 0)
										painBullishOutChanged = true;
									
								} else {
									lastPainBullishOut = 0;

								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								lastPainBullishOut = Integer.parseInt(number);
							} else {
								lastPainBullishOut = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							lastPainBullishOut = Integer.parseInt(number);
						} else {
							lastPainBullishOut = 0;
						}
						
						if (lastPainBullishOut != 0)
							painBullishOutChanged = true;
						else {
							int tmpPainBullishOutValue = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_painBullish_out"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBullishOutValue){
								painBullishOutChanged = true;
							}

						}
					}
					
					painBullishOutStored = checkedMode;
					
				} else if (key.equals("volume_painBearish_out"))
				{
					painBearishOutChanged = false;
					
					if (allRadio.isChecked()){
						if (isAutoTrade == true)
						{
							//> 以 -999 表示全部(all)
							fourthTargetIndex = -999;
							painBearishOutChanged = true;
						} else {
							//如果有數值成立，就拿這個數值，如果不是數字，就轉為零 
							if (isNumeric(number)){
								fourthTargetIndex = Integer.parseInt(number);
							}else{
								fourthTargetIndex = 0;
							}
							
						}
					} else if (percentRadio.isChecked()){
						
						
						if (isAutoTrade == true)
						{
							if (isNumeric(number))
							{
								if(number != null && !number.equals("")){
									fourthTargetIndex = -Integer.parseInt(number);

									if (fourthTargetIndex != 0) 
										painBearishOutChanged = true;
									
								} else {
									fourthTargetIndex = 0;
								}
							}
	
						} else {
							//手動設定時，用的是原始數值，不過要判斷是不是空白
							if(number != null && !number.equals("")){
								fourthTargetIndex = Integer.parseInt(number);
							} else {
								fourthTargetIndex = 0;
							}
						}
						
						
					} else if (firstModeRadio.isChecked()){
						
						
						if(number != null && !number.equals("")){
							fourthTargetIndex = Integer.parseInt(number);
						} else {
							fourthTargetIndex = 0;
						}
						
						if (fourthTargetIndex != 0) 
							painBearishOutChanged = true;
						else {
							int tmpPainBearishOutValue = getSharedPreferences("q98_auto_trade", 0).getInt("sellType_painBearish_out"
									+ (isLong ? "0" : "1") + symbol, 0);
							
							if(checkedMode != tmpPainBearishOutValue){
								painBearishOutChanged = true;
							}

						}
					}
					
					painBearishOutStored = checkedMode;
				}
				//如果不是自動交易，儲存目前設定
				if (isAutoTrade == false){
					// Manual mode saves at once. Auto trade only sets the change flags and the
					// stored modes.
					saveManualSettings();
				}
				
			}
		});

		final androidx.appcompat.app.d dialog2 = dialog.create();

		dialog2.setOnShowListener(new DialogInterface.OnShowListener()
		{

			public void onShow(DialogInterface arg0)
			{
				// This is deferred with post so the keyboard request runs after the dialog window
				// is attached. An immediate request can be ignored.
				v.post(() ->
				{
					focusInput();
				});
			}

			private void focusInput()
			{
				InputMethodManager imm = (InputMethodManager) Q98_ActionPlan_Trade.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(firstModeInput, InputMethodManager.SHOW_IMPLICIT);
			}

		});

		dialog2.show();
	
		// This is called after show() so the margins apply to the view inside a live dialog
		// window.
		StyledAlertDialogBuilder.applyDialogMargins(this, v);
		
	}

}
