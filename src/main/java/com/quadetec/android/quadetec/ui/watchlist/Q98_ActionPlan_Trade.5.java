package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;
import java.util.HashMap;

public class Q98_ActionPlan_Trade extends ParentActivity {
	WatchListNotifyStore notifyDb4;
	/**
	 * Keyed by stock code, then by "long" or "short", then by volume field name. It is static, so
	 * it outlives this activity.
	 */
	public static HashMap<String, HashMap<String, HashMap<String, Object>>> autoTradeSettings = new HashMap<String, HashMap<String, HashMap<String, Object>>>();

	TextView nameView;
	private Button actionButtonOne;
	private LinearLayout block2;
	private LinearLayout block3Alt;
	private FontFitTextView block3M1;
	private FontFitTextView block3M2;
	private FontFitTextView block3_4_0;
	private FontFitTextView block3_4_1;
	private FontFitTextView block3_4_2;
	private LinearLayout actionLayout;
	private FontFitTextView block2Item41;
	private LinearLayout block2Alt;
	private FontFitTextView block3_6_2Alt;
	private FontFitTextView block3_7_2Alt;
	private boolean isAutoTrade = true;

	private String stockCode = "";
	private boolean isLong = true;
	int profitVolume = 0, lossVolume = 0, painGainValue = 0, painStopValue = 0,
			painBullishVolume = 0, painBearishVolume = 0,
			lastPainBullishOut = 0, fourthTargetIndex = 0, 
			lastPrePriceOut = 0,lossStored = 0,heldVolume = 0;
	boolean inVolumeMode = false;
	float orderAmount = 0;
	FontFitTextView fitLabel;
	int colorBuy = Color.rgb(236, 122, 161), colorSell = Color.rgb(169, 208,
			107);
	PortfolioEntry stock;
	Activity activity;

	Q98_ActionPlanActivity.ActionPlanFlags actionPlanFlags;

	RealtimeQuoteCache quote;
	TextView block3TitleAlt;
	/**
	 * -1 means no volume cell has been chosen. confirmOrder then submits a plain trade instead of
	 * a cell-based auto trade.
	 */
	int cellWidth = -1;

	/**
	 * Views are only touched inside runOnUiThread, so this can be called off the UI thread.
	 */
	private void updateButtonStates() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// In the US market the buy and sell colours swap. Setting them on every call gives
				// the same result each time.
				if (Quadetec.isUsMarket()) {

					colorBuy = Color.rgb(169, 208, 107);
					colorSell = Color.rgb(236, 122, 161);
				}

				if (actionPlanFlags.entrySignal) {


					// Inside this branch isAutoTrade is true, so the button is always hidden here.
					// The yellow background is what marks the active signal.
					if (isAutoTrade) {

						actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
								: View.VISIBLE);
						ViewUtils.setBackground(
								block2Item41,
								(getResources()
										.getDrawable(
												AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
						actionButtonOne.setText(isLong ? getResources()
								.getString(AppResources.StringRes.Q98K_Buy)
								: getResources()
										.getString(
												AppResources.StringRes.Q98K_short));
					}
				} else {

					actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					if (isAutoTrade) {
						ViewUtils
								.setBackground(
										block2Item41,
										(getResources()
												.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					}
				}
				if (actionPlanFlags.stopSignal) {

					if (isAutoTrade) {

						actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
								: View.VISIBLE);
						ViewUtils
								.setBackground(
										block3_4_0,
										(getResources()
												.getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
						actionButtonOne.setText(isLong ? getResources()
								.getString(AppResources.StringRes.Q98K_Buy)
								: getResources()
										.getString(
												AppResources.StringRes.Q98K_short));
					}
				} else {

					actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					if (isAutoTrade) {
						ViewUtils
								.setBackground(
										block3_4_0,
										(getResources()
												.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					}
				}
				if (actionPlanFlags.upperSignal) {

					block3M1.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					block3M1.setText(isLong ? getResources()
							.getString(AppResources.StringRes.Q98K_Sell)
							: getResources()
									.getString(
											AppResources.StringRes.Q98K_cover));
					ViewUtils
							.setBackground(
									block3_4_1,
									(getResources()
											.getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
					if (!isAutoTrade) {
						block3_4_1.setVisibility(View.VISIBLE);
					}
				} else {

					block3M1.setVisibility(View.INVISIBLE);
					ViewUtils
							.setBackground(
									block3_4_1,
									(getResources()
											.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					if (!isAutoTrade) {
						block3_4_1.setVisibility(View.INVISIBLE);
					}
				}
				if (actionPlanFlags.lowerSignal) {

					block3M2.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);
					block3M2.setText(isLong ? getResources()
							.getString(AppResources.StringRes.Q98K_Sell)
							: getResources()
									.getString(
											AppResources.StringRes.Q98K_cover));
					ViewUtils
							.setBackground(
									block3_4_2,
									(getResources()
											.getDrawable(AppResources.DrawableRes.earlylearner_smallbutton_press_yellow)));
					if (!isAutoTrade) {
						block3_4_2.setVisibility(View.VISIBLE);
					}
				} else {

					block3M2.setVisibility(View.INVISIBLE);
					ViewUtils
							.setBackground(
									block3_4_2,
									(getResources()
											.getDrawable(AppResources.DrawableRes.actionplan_smallbutton_unpress)));
					if (!isAutoTrade) {
						block3_4_2.setVisibility(View.INVISIBLE);
					}

				}
				// In manual mode the action button stays visible whatever the signals are.
				if (!isAutoTrade) {

					actionButtonOne.setVisibility(isAutoTrade ? View.INVISIBLE
							: View.VISIBLE);

				}

			}
		});
	}

	/**
	 * Recomputes the four action-plan flags from the stored notify limits and the last traded
	 * price. The stock entry and its quote are looked up once and then reused. It returns early,
	 * leaving the flags unchanged, while either one is missing. A code with no notify settings
	 * leaves data null; the NullPointerException is swallowed, so the flags keep whatever values
	 * were set before it.
	 */
	private void updateSignalFlags() {
		try {
			NotifySetting data = WiselyNotifySetting.itemsByCode
					.get(stockCode);

			if (stock == null) {

				stock = PortfolioManager.cacheBySymbol.get(stockCode);
			}

			if (stock == null) {
				return;
			}
			if (quote == null) {

				quote = stock.quote;
			}
			if (quote == null) {
				return;
			}
			float d = quote.getLastPrice();
			// Entry fires for a long position when the price is at or below the long entry limit,
			// and for a short position when it is at or above the short entry limit. A blank or
			// zero limit, or a price of zero or less, never fires.
			if (isLong) {
				actionPlanFlags.entrySignal = false;
				if (data.getLongEntryLimit() != null
						&& !data.getLongEntryLimit().equals("")
						&& Float.valueOf(data.getLongEntryLimit()) >= quote.getLastPrice()
						&& d > 0
						&& Float.valueOf(data.getLongEntryLimit()) > 0) {
					actionPlanFlags.entrySignal = true;

				}
			} else {
				actionPlanFlags.entrySignal = false;
				if (data.getShortEntryLimit() != null
						&& !data.getShortEntryLimit().equals("")
						&& Float.valueOf(data.getShortEntryLimit()) <= quote.getLastPrice()
						&& d > 0
						&& Float.valueOf(data.getShortEntryLimit()) > 0) {
					actionPlanFlags.entrySignal  = true;

				}
			}
			// Stop comparisons run the opposite way: the long stop fires at or above its limit,
			// the short stop at or below.
			if (isLong) {
				actionPlanFlags.stopSignal = false;
				if (data.getLongStopLimit() != null
						&& !data.getLongStopLimit().equals("")
						&& Float.valueOf(data.getLongStopLimit()) <= quote.getLastPrice()
						&& d > 0 && Float.valueOf(data.getLongStopLimit()) > 0) {
					actionPlanFlags.stopSignal  = true;

				}
			} else {
				actionPlanFlags.stopSignal = false;
				if (data.getShortStopLimit() != null
						&& !data.getShortStopLimit().equals("")
						&& Float.valueOf(data.getShortStopLimit()) >= quote.getLastPrice()
						&& d > 0 && Float.valueOf(data.getShortStopLimit()) > 0) {
					actionPlanFlags.stopSignal  = true;

				}
			}
			// Upper and lower signals are only possible while something is held. The lower limit
			// is checked first, and the upper limit sits in an else-if. If both conditions hold,
			// only lowerSignal is set.
			if (isLong) {
				if (heldVolume > 0) {
	
					actionPlanFlags.upperSignal  = false;
					actionPlanFlags.lowerSignal  = false;
					if (data.getLongLowerLimit() != null
							&& !data.getLongLowerLimit().equals("")
							&& Float.valueOf(data
									.getLongLowerLimit()) != 0
							&& Float.valueOf(data.getLongLowerLimit()) <= quote
									.getLastPrice() && quote.getLastPrice() != 0) {
						actionPlanFlags.lowerSignal  = true;
					
					} else if (data.getLongUpperLimit() != null
							&& !data.getLongUpperLimit().equals("")
							&& Float.valueOf(data.getLongUpperLimit()) != 0
							&& Float.valueOf(data.getLongUpperLimit()) >= quote
									.getLastPrice() && quote.getLastPrice() != 0) {
						actionPlanFlags.upperSignal  = true;
					
					}
				} else {
					actionPlanFlags.upperSignal  = false;
					actionPlanFlags.lowerSignal  = false;
				}
			} else {
				if (heldVolume> 0) {
		
					actionPlanFlags.upperSignal  = false;
					actionPlanFlags.lowerSignal  = false;
					if (data.getShortLowerLimit() != null
							&& !data.getShortLowerLimit().equals("")
							&& Float.valueOf(data
									.getShortLowerLimit()) != 0
							&& Float.valueOf(data.getShortLowerLimit()) >= quote
									.getLastPrice() && quote.getLastPrice() != 0) {
						actionPlanFlags.lowerSignal = true;
					
					} else if (data.getShortUpperLimit() != null
							&& !data.getShortUpperLimit().equals("")
							&& (Float.valueOf(data
									.getShortUpperLimit()) != 0 && Float
									.valueOf(data.getShortUpperLimit()) <= quote
									.getLastPrice()) && quote.getLastPrice() != 0) {
						actionPlanFlags.upperSignal = true;
					
					}
				} else {
					actionPlanFlags.upperSignal = false;
					actionPlanFlags.lowerSignal = false;
				}

			}
		} catch (NullPointerException npe) {}
	}

	/**
	 * Preference keys are the field name, then "0" for long or "1" for short, then the code. For
	 * example, a long Profit volume for code 2330 is stored under "volume_Profit02330". Missing
	 * keys read as 0.
	 */
	public static void loadVolumeSettings(String code, boolean isLong) {

		SharedPreferences q98_auto_trade = Quadetec.appContext()
				.getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
		int profit = q98_auto_trade.getInt("volume_Profit"
				+ (isLong ? "0" : "1") + code, 0);
		int loss = q98_auto_trade.getInt("volume_Loss" + (isLong ? "0" : "1")
				+ code, 0);
		int painGain = q98_auto_trade.getInt("volume_painGainValue"+ (isLong ? "0" : "1")+ code, 0);
		int painStop = q98_auto_trade.getInt("volume_painStopValue"+ (isLong ? "0" : "1")+ code, 0);
		int painBullish = q98_auto_trade.getInt("volume_painBullish"+ (isLong ? "0" : "1")+ code, 0);
		int painBearish = q98_auto_trade.getInt("volume_painBearish"+ (isLong ? "0" : "1")+ code, 0);
		int painBullishOut = q98_auto_trade.getInt("volume_painBullish_out"+ (isLong ? "0" : "1")+ code, 0);
		int painBearishOut = q98_auto_trade.getInt("volume_painBearish_out"+ (isLong ? "0" : "1")+ code, 0);
		int prePrice = q98_auto_trade.getInt("volume_prePrice"+ (isLong ? "0" : "1")+ code, 0);
		int prePriceOut = q98_auto_trade.getInt("volume_prePrice_out"+ (isLong ? "0" : "1")+ code, 0);
		HashMap<String, HashMap<String, Object>> volume = new HashMap<String, HashMap<String, Object>>();

		HashMap<String, Object> type = new HashMap<String, Object>();

		type.put("volume_Profit", profit);
		type.put("volume_Loss", loss);
		type.put("volume_painGainValue", painGain);
		type.put("volume_painStopValue", painStop);
		type.put("volume_painBullish", painBullish);
		type.put("volume_painBearish", painBearish);
		type.put("volume_painBullish_out", painBullishOut);
		type.put("volume_painBearish_out", painBearishOut);
		type.put("volume_prePrice", prePrice);
		type.put("volume_prePrice_out", prePriceOut);

		if (isLong) {
			volume.put("long", type);
		} else {

			volume.put("short", type);
		}
		// This replaces the whole entry for the code, so only the side loaded last survives under
		// "long" or "short".
		autoTradeSettings.put(code, volume);
	}

	/**
	 * Reads the "m_"-prefixed keys but stores them under the unprefixed names in the same shared
	 * map. Whichever of the two loaders runs last for a code decides its entry.
	 */
	public static void loadMVolumeSettings(String code, boolean isLong) {

		SharedPreferences q98_auto_trade = Quadetec.appContext()
				.getSharedPreferences("q98_auto_trade", Context.MODE_PRIVATE);
		int profit = q98_auto_trade.getInt("m_volume_Profit"+ (isLong ? "0" : "1")+ code, 0);
		int loss = q98_auto_trade.getInt("m_volume_Loss"+ (isLong ? "0" : "1")+ code, 0);
		int painGain = q98_auto_trade.getInt("m_volume_painGainValue"+ (isLong ? "0" : "1")+ code, 0);
		int painStop = q98_auto_trade.getInt("m_volume_painStopValue"+ (isLong ? "0" : "1")+ code,0);
		int painBullish = q98_auto_trade.getInt("m_volume_painBullish"+ (isLong ? "0" : "1")+ code, 0);
		int painBearish = q98_auto_trade.getInt("m_volume_painBearish"+ (isLong ? "0" : "1")+ code, 0);
		int painBullishOut = q98_auto_trade.getInt("m_volume_painBullish_out"+ (isLong ? "0" : "1")+ code, 0);
		int painBearishOut = q98_auto_trade.getInt("m_volume_painBearish_out"+ (isLong ? "0" : "1")+ code, 0);
		int prePrice = q98_auto_trade.getInt("m_volume_prePrice"+ (isLong ? "0" : "1")+ code, 0);
		int prePriceOut = q98_auto_trade.getInt("m_volume_prePrice_out"+ (isLong ? "0" : "1")+ code, 0);
		HashMap<String, HashMap<String, Object>> volume = new HashMap<String, HashMap<String, Object>>();

		HashMap<String, Object> type = new HashMap<String, Object>();

		type.put("volume_Profit", profit);
		type.put("volume_Loss", loss);
		type.put("volume_painGainValue", painGain);
		type.put("volume_painStopValue", painStop);
		type.put("volume_painBullish", painBullish);
		type.put("volume_painBearish", painBearish);
		type.put("volume_painBullish_out", painBullishOut);
		type.put("volume_painBearish_out", painBearishOut);
		type.put("volume_prePrice", prePrice);
		type.put("volume_prePrice_out", prePriceOut);

		if (isLong) {
			volume.put("long", type);
		} else {

			volume.put("short", type);
		}
		autoTradeSettings.put(code, volume);
	}

	/**
	 * The store is opened on first use. Long and short conditions go to separate tables, keyed by
	 * the current stock code.
	 */
	private void saveNotifyCondition(ContentValues vals) {

		if (notifyDb4 == null) {
			notifyDb4 = new WatchListNotifyStore(activity,
					"db_NotifyAndAlertCondition");
		}
		if (isLong) {
			notifyDb4.updateByCommodity(
					"WatchListNotifyCondition_long", vals, stockCode);
		} else {
			notifyDb4.updateByCommodity(
					"WatchListNotifyCondition_short", vals,
					stockCode);
		}
	}

	protected void confirmOrder(final String stockCode, final float price,
			final int volume, double totalCash, final boolean isLong,
			final boolean isBuy, final int cellType) {
		String title = getResources()
				.getString(
						AppResources.StringRes.Order);
		String msg;
		if (isLong) {
			if (isBuy) {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_buy);
			} else {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_sell);
			}
		} else {
			if (isBuy) {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_short);
			} else {
				msg = getResources()
						.getString(
								AppResources.StringRes.Q98T_check_cover);
			}

		}
		final Context context = this;

		 StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(
				context);

		builder.withMessage(title);
		builder.withTitle(msg);

		builder.withNegativeButton(
				getResources().getString(
						AppResources.StringRes.cancal_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).withPositiveButton(
				getResources().getString(
						AppResources.StringRes.ok_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						AutoTradeManager atm = new AutoTradeManager();

						// With a cell chosen, the cell type drives the order and the activity's
						// own stockCode is used. The volume argument only applies to a plain
						// submitTrade.
						if (cellWidth == -1) {
							atm.submitTrade(stockCode, price, volume, isLong,
									isBuy);
						} else {
							atm.tryAutoTradeWithFlag(cellType,
									Q98_ActionPlan_Trade.this.stockCode, price,
									isLong, isBuy, false,null);
						}
						// Cash is checked before sellability, so a trade that lacks cash only
						// shows the cash alert.
						if (!atm.hasCash) {
							showAlertDialog();
						} else {
							if (!atm.canSell) {
								NumberFormats.showAlertDialog(
										activity,
										getResources()
												.getString(
														AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
										getResources()
												.getString(
														AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message2));
							} else {
								
								// After a sell the edit panel comes back. After a buy the
								// secondary panel is hidden.
								if (!isBuy) {
									showEditPanel();
								}else{
									Q98_ActionPlan_Trade.this
									.hideSecondaryPanel(cellWidth);
								}
								Bundle bundle = new Bundle();
								Intent mIntent = new Intent();
								mIntent.putExtras(bundle);
								// Result code 1 with an empty bundle tells the caller an order
								// went through.
								setResult(1, mIntent);

							}
						}

					}
				});

		builder.show();

	}

	protected void showEditPanel() {
		inVolumeMode = false;
		block2.setVisibility(View.VISIBLE);
		block3Alt.setVisibility(View.GONE);
		actionLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the tapped cell key to a cell type and the volume to trade. The bullish and bearish
	 * "_out" keys share cell types 5 and 6 with their plain keys. An unknown key leaves cellWidth
	 * unchanged and the volume at 0, which stops at the first alert.
	 */
	protected void getActionType(String cellKey) {
		int targetVolume = 0;

		if (cellKey.equals("volume_prePrice_out")) {
			targetVolume = lastPrePriceOut;
			cellWidth = 7;
		} else if (cellKey.equals("volume_Profit")) {
			cellWidth = 2;
			targetVolume = profitVolume;
		} else if (cellKey.equals("volume_Loss")) {
			cellWidth = 1;
			targetVolume = lossVolume;
		} else if (cellKey.equals("volume_painGainValue")) {
			cellWidth = 3;
			targetVolume = painGainValue;
		} else if (cellKey.equals("volume_painStopValue")) {
			cellWidth = 4;
			targetVolume = painStopValue;
		} else if (cellKey.equals("volume_painBullish")) {
			cellWidth = 5;
			targetVolume = painBullishVolume;
		} else if (cellKey.equals("volume_painBearish")) {
			cellWidth = 6;
			targetVolume = painBearishVolume;
		} else if (cellKey.equals("volume_painBullish_out")) {
			cellWidth = 5;
			targetVolume = lastPainBullishOut;
		} else if (cellKey.equals("volume_painBearish_out")) {
			cellWidth = 6;
			targetVolume = fourthTargetIndex;
		}

		// The checks run in order: a positive volume, then a positive price, then enough held
		// shares. Each failure shows its own alert and leaves the panels as they were.
		if (targetVolume <= 0) {

			NumberFormats
					.showAlertDialog(
							activity,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message4));
			return;
		}
		// Written as a negated test, so a NaN price is rejected too.
		if (!(quote.getLastPrice() > 0)) {

			NumberFormats
					.showAlertDialog(
							activity,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message7_));
			return;
		}
		// Too little held also clears the stored pre-price exit volume and its label.
		if (heldVolume < targetVolume) {
			lastPrePriceOut = 0;
			block3_4_0.setText("");

			NumberFormats
					.showAlertDialog(
							activity,
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_add_to_portfolio),
							getResources()
									.getString(
											AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_Message2));

			return;
		}

		// Switches to the volume view, showing the chosen volume and its order amount.
		inVolumeMode = true;
		actionLayout.setVisibility(View.GONE);
		block3Alt.setVisibility(View.VISIBLE);
		block2.setVisibility(View.GONE);
		block3_6_2Alt.setText(targetVolume + "");

		// Taiwan quotes are per lot of 1000 shares
		if (Quadetec.isTaiwanMarket()) {
			// For example, 2 lots at 50.5 gives 2 × 50.5 × 1000 = 101000. Elsewhere the same
			// inputs give 101. The value is a float, so very large amounts lose precision.
			orderAmount = targetVolume * quote.getLastPrice() * 1000;
		} else {
			orderAmount = targetVolume * quote.getLastPrice();
		}

		block3_7_2Alt.setText(NumberFormats
				.formatGroupedInteger(orderAmount));

	}

	protected void hideSecondaryPanel(int cellType) {
		inVolumeMode = false;
		block2Alt.setVisibility(View.GONE);
		block2.setVisibility(View.VISIBLE);
		actionLayout.setVisibility(View.VISIBLE);
	}

}
