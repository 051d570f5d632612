package com.quadetec.android.quadetec.ui.watchlist;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Q98_ActionPlan extends ParentActivity {
	List<List<Map<String, String>>> stockListTmpVector = new ArrayList<List<Map<String, String>>>();

	MainButton actionButton;

	FontFitTextView changeLabel;
	String[] columnTitles;

	static String selectedSymbol;
	public boolean active;

	public boolean isPaused;

	LinearLayout headerLayout;
	LinearLayout alertLayout3;

	final String cacheKey;

	/**
	 * This adapter is also a scroll listener, so list scrolling updates the activity's isPaused
	 * flag.
	 */
	private class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
		private ViewHolder holder;
		int rowIndex;

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.d("test", "onscrollchange");
			// Fling and touch scroll set isPaused and idle clears it.
			switch (scrollState) {
				case SCROLL_STATE_FLING:
					isPaused = true;
					break;
				case SCROLL_STATE_IDLE:
					isPaused = false;
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isPaused = true;
					break;
			}

		}

		/**
		 * Writes the bid and ask texts through the adapter's single holder, which must already
		 * point at this row's views. It may also persist values through saveNotifyValues.
		 */
		private void bindPrices(NotifySetting setting, double lastPrice, float percent, float change, String symbol,
				RealtimeQuoteCache cache) {
			// Only a positive last price is bound. Zero, negative or NaN returns before any color
			// or text is set, so the holder's price texts keep their earlier content.
			if ((lastPrice == 0 && percent == 0) || !(lastPrice > 0)) {
				return;
			}

			holder.bidPriceText.setTextColor(ColorPalette.upTextColor);
			holder.askPriceText.setTextColor(ColorPalette.downTextColor);
			float highPrice;
			// Each setting is read from its Down or Up field by isMoreDown(). Null or empty text
			// becomes -1. Non-numeric text makes Float.parseFloat throw NumberFormatException.
			if (isMoreDown()) {
				if (setting.getDownHighPrice() != null && !setting.getDownHighPrice().equals("")) {
					highPrice = Float.parseFloat(setting.getDownHighPrice());
				} else {
					highPrice = -1;
				}
			} else {
				if (setting.getUpHighPrice() != null && !setting.getUpHighPrice().equals("")) {
					highPrice = Float.parseFloat(setting.getUpHighPrice());
				} else {
					highPrice = -1;
				}
			}
			float riseBack;
			if (isMoreDown()) {
				if (setting.getDownRiseBack() != null && !setting.getDownRiseBack().equals("")) {
					riseBack = Float.parseFloat(setting.getDownRiseBack());
				} else {
					riseBack = -1;
				}
			} else {
				if (setting.getUpRiseBack() != null && !setting.getUpRiseBack().equals("")) {
					riseBack = Float.parseFloat(setting.getUpRiseBack());
				} else {
					riseBack = -1;
				}
			}

			float stopPrice;
			if (isMoreDown()) {
				if (setting.getDownStopPrice() != null && !setting.getDownStopPrice().equals("")) {
					stopPrice = Float.parseFloat(setting.getDownStopPrice());
				} else {
					stopPrice = -1;
				}
			} else {
				if (setting.getUpStopPrice() != null && !setting.getUpStopPrice().equals("")) {
					stopPrice = Float.parseFloat(setting.getUpStopPrice());
				} else {
					stopPrice = -1;
				}
			}
			float costPrice;
			if (isMoreDown()) {
				if (setting.getDownCostPrice() != null && !setting.getDownCostPrice().equals("")) {
					costPrice = Float.parseFloat(setting.getDownCostPrice());
				} else {
					costPrice = -1;
				}
			} else {
				if (setting.getUpCostPrice() != null && !setting.getUpCostPrice().equals("")) {
					costPrice = Float.parseFloat(setting.getUpCostPrice());
				} else {
					costPrice = -1;
				}
			}
			// This is true when both are unset, since each is then -1. Only the up branch requires
			// it.
			boolean mn = stopPrice == costPrice;
			if (isMoreDown()) {
				// The row starts at cost only when a high price is set. If cost is unset, that
				// start is -1.
				float bidPrice = highPrice >= 0 ? costPrice : 0;
				float askPrice = 0;

				// stop profit/lost
				if (riseBack >= 0) {
					// A stop of -2 selects a calculated stop, 0 derives the stop from the
					// rise-back percentage, and any other value is used as the stop itself.
					if (stopPrice == -2) {
						// calculate stop price
						askPrice = calculateStopPrice(lastPrice, cache.getQuoteData(), riseBack, highPrice,
								stopPrice, isMoreDown());
						// The stop replaces the bid only when a high price is set and the stop is
						// not below the bid.
						if (riseBack >= 0 && highPrice >= 0 && askPrice >= bidPrice) {
							bidPrice = askPrice;
						}
						saveNotifyValues(bidPrice, askPrice, symbol);
					} else if (stopPrice == 0) {
						// stop price from rise back
						askPrice = (float) lastPrice * (1 - riseBack / 100);
						boolean reached = false;
						if (riseBack >= 0 && highPrice >= 0 && askPrice >= bidPrice) {
							bidPrice = askPrice;
							reached = true;
						}
						// Values are saved when the stop is positive or has replaced the bid.
						if (askPrice > 0 || reached) {
							saveNotifyValues(bidPrice, askPrice, symbol);
						}
					} else {
						// set new rise back
						askPrice = stopPrice;
						if (riseBack >= 0 && highPrice >= 0 && stopPrice >= bidPrice) {
							bidPrice = stopPrice;
							saveNotifyValues(bidPrice, askPrice, symbol);
						}
					}
				}

				// String.format uses the default locale, so the decimal separator may be a comma.
				holder.bidPriceText.setText(String.format("%.2f", bidPrice));
				holder.askPriceText.setText(String.format("%.2f", askPrice));
			} else {
				// This mirrors the down branch with bid and ask swapped. saveNotifyValues
				// therefore receives (ask, bid) here.
				float askPrice = highPrice >= 0 ? costPrice : 0;

				float bidPrice = 0;

				// stop profit/lost
				if (riseBack >= 0) {
					if (stopPrice == -2) {
						// calculate stop price
						bidPrice = calculateStopPrice(lastPrice, cache.getQuoteData(), riseBack, highPrice,
								stopPrice, isMoreDown());
						if (riseBack >= 0 && highPrice >= 0 && bidPrice <= askPrice && mn) {
							askPrice = bidPrice;
						}
						saveNotifyValues(askPrice, bidPrice, symbol);
					} else if (stopPrice == 0) {
						// stop price from rise back
						bidPrice = (float) lastPrice * (riseBack / 100 + 1);
						boolean reached = false;
						if (riseBack >= 0 && highPrice >= 0 && bidPrice <= askPrice && mn) {
							askPrice = bidPrice;
							reached = true;
						}
						if (bidPrice > 0 || reached) {
							saveNotifyValues(askPrice, bidPrice, symbol);
						}
					} else {
						// set new rise back
						bidPrice = stopPrice;
						if (riseBack >= 0 && highPrice >= 0 && stopPrice <= askPrice && mn) {
							askPrice = stopPrice;
							saveNotifyValues(askPrice, bidPrice, symbol);
						}
					}
				}

				holder.askPriceText.setText(String.format("%.2f", askPrice));
				holder.bidPriceText.setText(String.format("%.2f", bidPrice));
			}
		}

		class ViewHolder {
			double lastPrice = -999.0;

			LinearLayout firstCell;
			LinearLayout secondCell;
			LinearLayout thirdCell;
			LinearLayout fourthCell;
			LinearLayout fifthCell;
			LinearLayout sixthCell;
			LinearLayout seventhCell;

			LinearLayout upperRow;
			LinearLayout lowerRow;
			LinearLayout infoRow;
			LinearLayout priceRow;
			LinearLayout volumeRow;
			LinearLayout changeRow;
			LinearLayout amountRow;
			LinearLayout sellRow;
			LinearLayout buyRow;
			LinearLayout detailRow;
			LinearLayout tailRow;
			LinearLayout footRow;

			TextView codeText;
			TextView nameText;
			TextView priceText;
			TextView changeText;
			
			FrameLayout leftFrame;
			FrameLayout rightFrame;
			
			FontFitTextView codeField;
			FontFitTextView nameField;

			FontFitTextView lossText;
			FontFitTextView profitText;
			FontFitTextView stopText;
			FontFitTextView targetText;
			FontFitTextView noteText;
			FontFitTextView bidVolumeText;
			FontFitTextView bidPriceText;
			FontFitTextView askPriceText;
			FontFitTextView askVolumeText;
			
			SecondFloorButton editButton;
			SecondFloorButton doneButton;
			SecondFloorButton moreButton;

			ImageButton deleteButton;
			ImageView iconView;
			ImageView arrowUp;
			ImageView arrowDown;
			ImageView arrowFlat;
			ImageView starIcon;
			ImageView flagIcon;

			RelativeLayout rootLayout;

			int buyIndex = -999;
			int sellIndex = -999;
			int hitIndex = -999;
			int stopIndex = -999;
			int ratioIndex = -999;
			int stateIndex = -999;
			int typeIndex = -1;
		}
	}
}
