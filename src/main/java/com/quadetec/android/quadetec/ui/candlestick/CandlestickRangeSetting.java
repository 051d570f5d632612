/*
 * Screen that edits three numeric ranges (day, week, month) for one stored candlestick entry.
 * onCreate reads the entry id and date type from the intent, loads the saved values from
 * CandlestickData and shows them, while onResume and onPause open and release that store. Leaving
 * goes through the back key: onKeyDown refills empty fields or resets an out-of-range one and
 * stays, otherwise confirmChanges compares the fields with the loaded values and, if they differ,
 * asks whether to save before finishing.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

public class CandlestickRangeSetting extends ParentActivity
{
	EditText dayEdit,weekEdit,monthEdit;
	int id;
	TableRow row1,row2,row3;
	/**
	 * Values as loaded, in day, week, month order; confirmChanges compares the fields against
	 * them, and the dialog's positive button replaces them with the values it saves.
	 */
	float prices[];
	int settings[];
	TextView hintView;
	CandlestickData candlestickData;
	Context context;
	int dateType;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(AppResources.LayoutRes.candlestick_rangesetting);
	    context = this;
	    dayEdit 	= (EditText) findViewById(AppResources.IdRes.et_day);
	    weekEdit    = (EditText) findViewById(AppResources.IdRes.et_week);
	    monthEdit   = (EditText) findViewById(AppResources.IdRes.et_month);
        row1 = (TableRow) findViewById(AppResources.IdRes.TableRow001);
        row2 = (TableRow) findViewById(AppResources.IdRes.TableRow002);
        row3 = (TableRow) findViewById(AppResources.IdRes.tableRow003);
        hintView = (TextView) findViewById(AppResources.IdRes.textView2);
        candlestickData = new CandlestickData(this);
        
	    Bundle mBundle = getIntent().getExtras();
        if (mBundle != null)
        {
        	// Bundle.getInt yields 0 for a missing key, and id also stays 0 when there are no
        	// extras, so the store is then queried for entry 0.
        	id = mBundle.getInt("sn");
        	dateType = mBundle.getInt("datetype");
        }
        prices = candlestickData.getPrices(id);
        
        // -1 marks a range that has not been set
        if (prices[0]!=-1) dayEdit	.setText(formatValue(prices[0]));
        if (prices[1]!=-1) weekEdit	.setText(formatValue(prices[1]));
        if (prices[2]!=-1) monthEdit.setText(formatValue(prices[2]));
        settings = candlestickData.getSettings(id, dateType);

	    // Puts each cursor after the loaded text so typing continues from the end of it.
	    dayEdit.setSelection(dayEdit.getText().toString().length());
	    weekEdit.setSelection(weekEdit.getText().toString().length());
	    monthEdit.setSelection(monthEdit.getText().toString().length());
	    hintView.setText(getResources().getString(AppResources.StringRes.rangeSetting_updown));
	}
	
	protected void onResume()
	{
		super.onResume();
		// Paired with release() in onPause, so each return to the foreground reopens the store.
		candlestickData.initialize(this);
	}
	
	/**
	 * Drops a trailing ".0" so whole numbers show without decimals: 5.0f gives "5.0", which ends
	 * with ".0" and is reformatted as "5"; 2.5f stays "2.5".
	 */
	public String formatValue(float value)
	{
		String str = String.valueOf(value);
		if (str.endsWith(".0"))
		{
			return String.format("%.0f", value);
		}
		return str;
	}
	
	/**
	 * onKeyDown calls this only after every field has parsed as a nonzero number within its limit,
	 * so the parses below do not fail on that path.
	 */
	public void confirmChanges()
	{
		float[] tempP = new float[]{
				Float.valueOf(dayEdit.getText().toString()),
				Float.valueOf(weekEdit.getText().toString()),
				Float.valueOf(monthEdit.getText().toString()),
		};
		// Exact float comparison; if all three match the loaded values the screen closes without
		// prompting or writing anything.
		if(prices[0]==tempP[0]&&prices[1]==tempP[1]&&prices[2]==tempP[2])
		{
			finish();
		}
		else
		{
			StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
			builder.setTitle(AppResources.StringRes.Kline_myprofile);
			builder.setMessage(getResources().getString(AppResources.StringRes.kline_tip_rangeisupdata));
			builder.setNegativeButton(getResources().getString(AppResources.StringRes.eq_alertcancel), new DialogInterface.OnClickListener()
	        {
				// Cancel discards the edits and leaves without saving.
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
					dialog.cancel();
				} 
			});
			builder.setPositiveButton(getResources().getString(AppResources.StringRes.ok_btn), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// The fields are parsed again and become the new prices before being written
					// under the same id.
					prices = new float[]{
							Float.valueOf(dayEdit.getText().toString()),
							Float.valueOf(weekEdit.getText().toString()),
							Float.valueOf(monthEdit.getText().toString()),
					};
					candlestickData.savePrices(id, prices);
					finish();
					dialog.cancel();
				}
			});
			builder.create().show();
		}
	}
	
	protected void onPause()
	{
		super.onPause();
		candlestickData.release();
	}
	
	
	/**
	 * Only the back key is handled here, and every branch for it returns false without calling
	 * super.onKeyDown, so in the shown code the screen is closed by the finish() calls in
	 * confirmChanges.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			boolean isEmpty = false;
			float factor = 0;
			// Every empty field is refilled from its loaded value, not just the first, and a
			// single toast covers all of them.
			if(dayEdit.getText().toString().length() == 0)
			{
				isEmpty = true;
				dayEdit.setText(String.valueOf(prices[0]));
			}
			if(weekEdit.getText().toString().length() == 0)
			{
				isEmpty = true;
				weekEdit.setText(String.valueOf(prices[1]));
			}
			if(monthEdit.getText().toString().length() == 0)
			{
				isEmpty = true;
				monthEdit.setText(String.valueOf(prices[2]));
			}
			if(isEmpty)
			{
				ToastHelper.showToast(this, getResources().getString(AppResources.StringRes.kline_tip_empty));
				return false;
			}
				// Fields are checked in order against their own ceilings (MAX_ITEMS_SHORT,
				// MAX_RESULTS_SHORT, MAX_ITEMS), and the first failure resets only that field and
				// returns; e.g. a day of "0" or "abc" gives factor 0 and is replaced by
				// formatValue(prices[0]).
				if(dayEdit.getText().toString().length() > 0)
				{
					try { factor = Float.valueOf(dayEdit.getText().toString()); } catch (NumberFormatException e) { factor = 0; }
					// Zero is rejected along with values above the ceiling, which also catches
					// unparsable text because the catch sets factor to 0.
					if((CandlestickData.MAX_ITEMS_SHORT < factor)||(factor==0))
					{
						dayEdit.setText(formatValue(prices[0]));
						ToastHelper.showToast(this, getResources().getString(AppResources.StringRes.kline_tip_maxrange));
						return false;
					}
				}
				if(weekEdit.getText().toString().length() > 0)
				{
					try { factor = Float.valueOf(weekEdit.getText().toString()); } catch (NumberFormatException e) { factor = 0; }
					if((CandlestickData.MAX_RESULTS_SHORT < factor)||(factor==0))
					{
						weekEdit.setText(formatValue(prices[1]));
						ToastHelper.showToast(this, getResources().getString(AppResources.StringRes.kline_tip_maxrange));
						return false;
					}
				}
				if(monthEdit.getText().toString().length() > 0)
				{
					try { factor = Float.valueOf(monthEdit.getText().toString()); } catch (NumberFormatException e) { factor = 0; }
					if((CandlestickData.MAX_ITEMS < factor)||(factor==0))
					{
						monthEdit.setText(formatValue(prices[2]));
						ToastHelper.showToast(this, getResources().getString(AppResources.StringRes.kline_tip_maxrange));
						return false;
					}
				}
				confirmChanges();
			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
