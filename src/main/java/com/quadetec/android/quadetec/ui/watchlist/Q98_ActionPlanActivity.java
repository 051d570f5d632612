package com.quadetec.android.quadetec.ui.watchlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The action-plan grid of the ActionPlan edition (MenuBuilder's Action item): one cell per symbol
 * of the current portfolio with its long and short plan counts; a tap opens the per-stock plan.
 */
public class Q98_ActionPlanActivity extends ParentActivity {

	/** Action-plan names by symbol, shared with Q98_ActionPlan_V2.actionPlanNames. */
	public static HashMap<String, String> actionFlags = new HashMap<String, String>();
	/** Default profit and loss percentages of a new plan row (_at_profit, _at_loss). */
	public static String defaultProfit = "15";
	public static String defaultLoss = "8";

	/** The signals and switches of one symbol's plan on one side. */
	public static class ActionPlanFlags {
		public boolean entrySignal, upperSignal, lowerSignal, stopSignal;
		public boolean buyActive, sellActive, mainActive, strategyAlert;
		public int longCount, shortCount;
	}

	private final HashMap<String, HashMap<Boolean, ActionPlanFlags>> stockFlags = new HashMap<String, HashMap<Boolean, ActionPlanFlags>>();
	private boolean longMode = true;
	private ActionPlanAdapter adapter;
	private List<String> symbols = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		longMode = getSharedPreferences("q98_action_plan", MODE_PRIVATE).getBoolean("BtnMoreDown", true);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		setContentView(grid);
		adapter = new ActionPlanAdapter(this, this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= symbols.size()) return;
				Intent intent = new Intent(Q98_ActionPlanActivity.this, Q98_ActionPlan_V2.class);
				intent.putExtra("CommodityKeyId", symbols.get(position));
				intent.putStringArrayListExtra("CommodityKeyArrayId", new ArrayList<String>(symbols));
				intent.putExtra("shortOrlong", longMode);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PortfolioManager portfolio = PortfolioManager.getCurrentPortfolio();
		symbols = portfolio == null ? new ArrayList<String>() : new ArrayList<String>(portfolio.symbols);
		stockFlags.clear();
		for (String symbol : symbols) {
			NotifySetting setting = WiselyNotifySetting.itemsByCode.get(symbol);
			ActionPlanFlags flags = new ActionPlanFlags();
			if (setting != null) {
				flags.longCount = countPlan(setting.longSide);
				flags.shortCount = countPlan(setting.shortSide);
			}
			HashMap<Boolean, ActionPlanFlags> bySide = new HashMap<Boolean, ActionPlanFlags>();
			bySide.put(true, flags);
			bySide.put(false, flags);
			stockFlags.put(symbol, bySide);
		}
		adapter.setStockFlags(stockFlags, false);
		adapter.setItems(symbols);
	}

	/** The number of prices set in one side's plan: entry, exit, take-profit and stop. */
	static int countPlan(NotifySetting.Side side) {
		int count = 0;
		for (String value : new String[] { side.targetIn, side.targetOut, side.gainValue, side.stopValue }) {
			if (value != null && value.length() > 0 && !value.equals("0")) count++;
		}
		return count;
	}

	public HashMap<String, HashMap<Boolean, ActionPlanFlags>> getStockFlags() {
		return stockFlags;
	}

	public boolean isLongMode() {
		return longMode;
	}
}
