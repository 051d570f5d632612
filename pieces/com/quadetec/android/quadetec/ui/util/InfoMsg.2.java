/*
 * Builds and drives a vertical strip of quote pages for the default item code taken from
 * PortfolioManager. setupInfo looks that code up in the CommodityRepository cache and records the
 * item's security type, code string and rank. It then fills infoViews with one built view per
 * PageType, chosen by code string, security type, preview flag and the Quadetec.isTaiwanMarket and
 * isLpcbSource switches, so displayMode ends on the last page chosen. onTouchEvent turns
 * horizontal swipes into moves to the previous or next PageType, and uses a 500 ms timer to tell a
 * single tap from a double tap. The static stockCode and currentType are shared by every instance,
 * so the latest setupInfo call decides what any instance sees.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.DataStore.SystemUtils;
import com.quadetec.android.quadetec.data.DataStore.SystemUtils.SecurityType;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InfoMsg extends LinearLayout
{
	/**
	 * Static, so one value serves all instances; each setupInfo call overwrites it with the
	 * current default item code.
	 */
	static String stockCode;
	/**
	 * Static security type of the last item found by setupInfo; onTouchEvent ignores swipes while
	 * it is null.
	 */
	static SecurityType currentType = SecurityType.Stock;
	/**
	 * X position at the first move event of a gesture, the reference point for swipe distance.
	 */
	float downX;
	float downY;
	/**
	 * Y positions at the first move event and at release; their difference limits how far upward a
	 * swipe may drift.
	 */
	float startY;
	float endY;
	/**
	 * Needed by the tap timer to get back onto the UI thread; when null, the delayed single-tap
	 * action is dropped.
	 */
	Activity hostActivity;
	Activity activity;
	private SecurityType marketType;
	private String market;
	/**
	 * Pages built by setupInfo, in the order they are added for the chosen market and type.
	 */
	List<View> infoViews = new ArrayList<View>();
	/**
	 * Current page; setupInfo leaves it on the last page it picks, and swipes step it with
	 * previous() or next().
	 */
	private PageType displayMode = PageType.BSD_STOCK;
	private boolean isIndex = false;
	private boolean isHongKong = false;
	/**
	 * Rank of the item; a value of 28 together with the Best5 page enables the single-tap broker
	 * dialog.
	 */
	private Integer marketCode = 0;
	/**
	 * While true, onTouchEvent swallows every event without acting.
	 */
	private boolean locked = false;
	private boolean compactMode = false;
	/**
	 * Gesture state: 1 means idle, 2 means a drag is being tracked since its first move event.
	 */
	int colorMode = 1;
	/**
	 * True while the 500 ms tap window is open; volatile because the timer thread clears it.
	 */
	private volatile boolean loading = false;
	/**
	 * Set by the first tap and cleared by a second tap in the same window, which stops the delayed
	 * single-tap action.
	 */
	private volatile boolean longPressArmed = false;

	/**
	 * Listener with a single no-argument method and no result.
	 */
	public interface Callback
	{
		void onAction();
	}

	/**
	 * Must run before onTouchEvent does anything useful, since it sets hostActivity, marketType
	 * and displayMode. An empty or null default code, or one that fails the market filter, returns
	 * at once unless previewMode is set.
	 */
	public void setupInfo(Activity act, boolean previewMode, int market)
	{
		this.hostActivity = act;
		this.setOrientation(LinearLayout.VERTICAL);
		this.compactMode = previewMode;

		stockCode = PortfolioManager.getDefaultItem();
		CommodityRepository commodityFile = CommodityRepository.cache.findByCode(stockCode);

		// false when a market filter is given and the commodity does not belong to it
		boolean foreignDefault = true;
		// Market filter values: 0 accepts only Stock items and 1 accepts only Future items. For
		// example, market 1 with a Stock item clears the flag, while -1 or a missing item keeps
		// it.
		if (market != -1 && commodityFile != null
				&& (commodityFile.getMarket() != SecurityType.Stock || market != 0)
				&& (commodityFile.getMarket() != SecurityType.Future || market != 1)) {
			foreignDefault = false;
		}
		// In preview, a mismatched or empty code still yields one Best5 page. If an item was
		// found, the block below runs next and replaces this list.
		if ((stockCode == null) || (stockCode.compareTo("") == 0) || (!foreignDefault)) {
			if (!previewMode) {
				return;
			}
			if ((commodityFile != null) && (commodityFile.getMarket() == SecurityType.Future))
				this.marketType = SecurityType.Future;
			else {
				this.marketType = SecurityType.Stock;
			}
			this.displayMode = PageType.Best5;

			this.infoViews.clear();
			this.infoViews.add(buildView(PageType.Best5));
		}

		if (commodityFile != null) {
			// Written to the static field, so every instance now sees this type.
			currentType = commodityFile.getMarket();
			this.marketType = currentType;
			if ((commodityFile.getMarket() == SecurityType.Index) || (commodityFile.getMarket() == SecurityType.MarketIndex))
			{
				this.isIndex = true;
			}
			this.market = commodityFile.getCode();

			if (this.market.equals("HK")) {
				this.isHongKong = true;
			}
			// Rank is boxed into an Integer; onTouchEvent unboxes it with intValue().
			this.marketCode = commodityFile.getRank();

			// Clears only the layout's children; the pages built below are collected in infoViews,
			// not added here.
			removeAllViews();
			if (this.marketType != null) {
				// Branch for the "TW" code. Each case clears infoViews first, then sets
				// displayMode before each buildView call, so the mode tracks the page being built.
				if (this.market.equals("TW"))
				{
					if (this.marketType == SecurityType.Stock)
					{
						this.infoViews.clear();
						// Outside preview a TW stock gets three or five pages. When the
						// Taiwan-market switch is off it gets BSD, OHL and W52; when on it gets
						// BSD, Best5, W52, OHL and Sector. The W52 page is left out when
						// isLpcbSource is true.
						if (!previewMode)
						{
							if (!Quadetec.isTaiwanMarket())
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));

								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}
							}
							else
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.Best5;
								this.infoViews.add(buildView(PageType.Best5));
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));

								this.displayMode = PageType.Sector;
								this.infoViews.add(buildView(PageType.Sector));

							}

						}
						else if (Quadetec.isTaiwanMarket()) {
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));
						}
					}
					else if (this.marketType == SecurityType.MarketIndex) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Index) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Forex) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()) {
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							if (!Quadetec.isLpcbSource()) {
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							if (!Quadetec.isLpcbSource()) {
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}

						}
					}
					else if (this.marketType == SecurityType.Future)
					{
						this.infoViews.clear();
						if (!previewMode)
						{
							if (Quadetec.isTaiwanMarket()){
								// The mode is set to the index page types while the stock layouts
								// are built, so displayMode ends on Best5 or SpreadChart rather
								// than on a built type of the same name.
								this.displayMode = PageType.BSD_INDEX;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.OHL_INDEX;
								this.infoViews.add(buildView(PageType.OHL_STOCK));
								this.displayMode = PageType.INFO_FUTURE;
								this.infoViews.add(buildView(PageType.INFO_FUTURE));
								this.displayMode = PageType.Best5;
								this.infoViews.add(buildView(PageType.Best5));
								// The spread chart page is added only when SystemUtils reports a
								// non-empty index symbol.
								if (!SystemUtils.getIndexSymbol().equals("")) {
									this.displayMode = PageType.SpreadChart;
									this.infoViews.add(buildView(PageType.SpreadChart));
								}
							}
						} else if (Quadetec.isTaiwanMarket()) {
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));
						}


					}
					else if (Quadetec.isTaiwanMarket())
					{
						this.infoViews.clear();
						this.marketType = SecurityType.Stock;
						this.displayMode = PageType.OHL_STOCK;
						this.infoViews.add(buildView(PageType.OHL_STOCK));
						this.displayMode= PageType.BSD_STOCK;
						this.infoViews.add(buildView(PageType.BSD_STOCK));
						this.displayMode = PageType.W52_STOCK;
						this.infoViews.add(buildView(PageType.W52_STOCK));
						this.displayMode = PageType.Best5;
						this.infoViews.add(buildView(PageType.Best5));

						this.displayMode = PageType.Sector;
						this.infoViews.add(buildView(PageType.Sector));
					}

				}
				else if ((!this.market.equals("SZ")) && (!this.market.equals("SS")) && (!this.market.equals("HK")))
				{
					if (this.marketType == SecurityType.Stock)
					{
						this.infoViews.clear();
						// In preview a Stock item here ends with an empty list.
						if (!previewMode)
						{
							if (!Quadetec.isTaiwanMarket())
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}
							}
							else
							{
								this.marketType = SecurityType.Stock;
								this.displayMode = PageType.OHL_STOCK;
								this.infoViews.add(buildView(PageType.OHL_STOCK));
								this.displayMode = PageType.BSD_STOCK;
								this.infoViews.add(buildView(PageType.BSD_STOCK));
								if (!Quadetec.isLpcbSource())
								{
									this.displayMode = PageType.W52_STOCK;
									this.infoViews.add(buildView(PageType.W52_STOCK));
								}

								this.displayMode = PageType.Sector;
								this.infoViews.add(buildView(PageType.Sector));
							}
						}
					}
					else if (this.marketType == SecurityType.MarketIndex) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Index) {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_INDEX));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
						else {
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_INDEX));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}
					}
					else if (this.marketType == SecurityType.Forex) {
						// Forex pages are built only when the Taiwan-market switch is on;
						// otherwise the list is left empty.
						this.infoViews.clear();
						if (Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));

							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_INDEX;
								this.infoViews.add(buildView(PageType.W52_INDEX));
							}
						}

					}
					else if (this.marketType == SecurityType.Future) {
						this.infoViews.clear();
						// Future items get four pages here, without the spread chart and without a
						// preview check.
						if (Quadetec.isTaiwanMarket()){
							this.displayMode = PageType.BSD_INDEX;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							this.displayMode = PageType.OHL_INDEX;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							this.displayMode = PageType.INFO_FUTURE;
							this.infoViews.add(buildView(PageType.INFO_FUTURE));
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));
						}

					}
					else {
						this.infoViews.clear();
						if (!Quadetec.isTaiwanMarket()) {
							this.marketType = SecurityType.Stock;
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_STOCK;
								this.infoViews.add(buildView(PageType.W52_STOCK));
							}
							// In this case displayMode ends on Best5 although no Best5 view was
							// built, so the first swipe steps from Best5.
							this.displayMode = PageType.Best5;
						} else {
							this.marketType = SecurityType.Stock;
							this.displayMode = PageType.OHL_STOCK;
							this.infoViews.add(buildView(PageType.OHL_STOCK));
							this.displayMode = PageType.BSD_STOCK;
							this.infoViews.add(buildView(PageType.BSD_STOCK));
							if (!Quadetec.isLpcbSource())
							{
								this.displayMode = PageType.W52_STOCK;
								this.infoViews.add(buildView(PageType.W52_STOCK));
							}
							this.displayMode = PageType.Best5;
							this.infoViews.add(buildView(PageType.Best5));

							this.displayMode = PageType.Sector;
							this.infoViews.add(buildView(PageType.Sector));
						}

					}

				}
				else if (this.marketType == SecurityType.Stock) {
					this.infoViews.clear();
					// Outside preview this gives BSD, Best5, W52, OHL and Sector. In preview the
					// list is left empty.
					if (!previewMode) {
						this.marketType = SecurityType.Stock;
						this.displayMode = PageType.BSD_STOCK;
						this.infoViews.add(buildView(PageType.BSD_STOCK));
						this.displayMode = PageType.Best5;
						this.infoViews.add(buildView(PageType.Best5));
						if (!Quadetec.isLpcbSource())
						{
							this.displayMode = PageType.W52_STOCK;
							this.infoViews.add(buildView(PageType.W52_STOCK));
						}
						this.displayMode = PageType.OHL_STOCK;
						this.infoViews.add(buildView(PageType.OHL_STOCK));

						this.displayMode = PageType.Sector;
						this.infoViews.add(buildView(PageType.Sector));
					}
				}
				else if (this.marketType == SecurityType.MarketIndex) {
					this.infoViews.clear();
					this.displayMode = PageType.OHL_INDEX;
					this.infoViews.add(buildView(PageType.OHL_INDEX));
					this.displayMode = PageType.BSD_INDEX;
					this.infoViews.add(buildView(PageType.BSD_INDEX));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_INDEX;
						this.infoViews.add(buildView(PageType.W52_INDEX));
					}
				}
				else if (this.marketType == SecurityType.Index) {
					this.infoViews.clear();
					this.displayMode = PageType.OHL_INDEX;
					this.infoViews.add(buildView(PageType.OHL_INDEX));
					this.displayMode = PageType.BSD_INDEX;
					this.infoViews.add(buildView(PageType.BSD_INDEX));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_INDEX;
						this.infoViews.add(buildView(PageType.W52_INDEX));
					}
				}
				else if (this.marketType == SecurityType.Forex) {
					this.infoViews.clear();
					this.displayMode = PageType.BSD_STOCK;
					this.infoViews.add(buildView(PageType.BSD_STOCK));
					this.displayMode = PageType.OHL_STOCK;
					this.infoViews.add(buildView(PageType.OHL_STOCK));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_INDEX;
						this.infoViews.add(buildView(PageType.W52_INDEX));
					}
				}
				else if (this.marketType == SecurityType.Future) {
					this.infoViews.clear();
					this.displayMode = PageType.BSD_INDEX;
					this.infoViews.add(buildView(PageType.BSD_STOCK));
					this.displayMode = PageType.OHL_INDEX;
					this.infoViews.add(buildView(PageType.OHL_STOCK));
					this.displayMode = PageType.INFO_FUTURE;
					this.infoViews.add(buildView(PageType.INFO_FUTURE));
					this.displayMode = PageType.Best5;
					this.infoViews.add(buildView(PageType.Best5));

				}
				else {//default
					this.infoViews.clear();
					this.marketType = SecurityType.Stock;
					this.displayMode = PageType.OHL_STOCK;
					this.infoViews.add(buildView(PageType.OHL_STOCK));
					this.displayMode = PageType.BSD_STOCK;
					this.infoViews.add(buildView(PageType.BSD_STOCK));
					if (!Quadetec.isLpcbSource())
					{
						this.displayMode = PageType.W52_STOCK;
						this.infoViews.add(buildView(PageType.W52_STOCK));
					}
					this.displayMode = PageType.Best5;
					this.infoViews.add(buildView(PageType.Best5));

					this.displayMode = PageType.Sector;
					this.infoViews.add(buildView(PageType.Sector));
				}
			}
			else if (this.marketType == SecurityType.Stock) {
				this.activity = act;
			}
		}

	}

	/**
	 * Always consumes the event unless a swipe hits a null currentType or finishes with no market
	 * type. Swipe distance is measured from the first move event, not from the touch-down, because
	 * tracking starts on action 2.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this.locked) {
			return true;
		}

		// Action 2 is a move and action 1 is a release. Only the first move of a gesture is
		// recorded, since colorMode flips to 2 at once.
		if ((this.colorMode == 1) && (event.getAction() == 2)) {
			this.colorMode = 2;
			this.downX = event.getX();
			this.startY = event.getY();
		}

		if ((this.colorMode == 2) && (event.getAction() == 1)) {
			this.colorMode = 1;

			// downY here holds the release X, so downY minus downX is the horizontal travel of the
			// drag.
			this.downY = event.getX();
			this.endY = event.getY();
			// Worked case: a move at x=100, y=300 and a release at x=180, y=250 give 80 > 50 and
			// 50 < 120, so the page steps back. An upward drift of 120 or more rejects the swipe;
			// downward drift is never limited.
			if ((this.downY - this.downX > 50.0F) && (this.startY - this.endY < 120.0F)) {
				if (currentType == null) {
					return false;
				}

				this.displayMode = this.displayMode.previous();
				updateTypeIndex();
				removeAllViews();
				// Right after removeAllViews the child count is normally zero, so this returns
				// false mainly when marketType is null. Otherwise the event is consumed below.
				if ((getChildCount() != 0) || (this.marketType == null)) {
					return false;
				}
			}
			else if ((this.downY - this.downX < -50.0F) && (this.startY - this.endY < 120.0F)) {
				if (currentType == null) {
					return false;
				}

				this.displayMode = this.displayMode.next();

				updateTypeIndex();

				removeAllViews();
				if ((getChildCount() != 0) || (this.marketType == null)) {
					return false;
				}
			}
			else if ((-5.0F < this.downY - this.downX) && (this.downY - this.downX < 5.0F)) {
				// a second tap within 500 ms cancels the pending single-tap action
				if (!this.loading) {
					// The first tap opens the window and arms the action. The Timer thread runs
					// the callback after 500 ms, clearing loading so the next tap starts a fresh
					// window.
					this.loading = true;
					this.longPressArmed = true;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InfoMsg.this.loading = false;
							// No activity means no UI thread to post to, so the single-tap action
							// is dropped.
							if (InfoMsg.this.hostActivity == null) {
								return;
							}
							InfoMsg.this.hostActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The dialog opens only if no second tap disarmed it, the page
									// is Best5 and the rank is 28. The release X is passed as its
									// position argument.
									if ((InfoMsg.this.longPressArmed) && (InfoMsg.this.displayMode == PageType.Best5) && (InfoMsg.this.marketCode.intValue() == 28)) {
										InfoMsg.this.showBrokerDialog(InfoMsg.this.downY);
									}

								}
							});
							// Ends the Timer's thread once this one-shot task has run.
							timer.cancel();
						}
					}
							, 500L);
				} else if (this.loading) {
					this.longPressArmed = false;
					updateSelectedItem();
				}
			}
		}

		return true;
	}
}
