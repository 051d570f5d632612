/*
 * Exercises WatchListNotifyStore on the app's SQLite database. setCondition(symbol, side) writes a
 * plan for one side, and loadConditions(side) reads that side into commodityIds and conditionMap,
 * returning whether any plan was found. Side 1 is the long side, as getLongCommodityIds shows.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The action-plan conditions store (db_NotifyAndAlertCondition): the plan of each side per symbol. */
@RunWith(RobolectricTestRunner.class)
public class WatchListNotifyStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aLongPlanIsStoredOnTheLongSideWithTheDefaultPercentages() {
		WatchListNotifyStore store = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
		store.setCondition("AAPL:US", 1);

		assertTrue(store.loadConditions(1));
		assertEquals(Arrays.asList("AAPL:US"), store.commodityIds);
		WatchListNotifyStore.ConditionInfo plan = store.conditionMap.get("AAPL:US");
		// The delta of 0 requires exactly the default percentages parsed from Q98_ActionPlan.
		assertEquals(Float.parseFloat(Q98_ActionPlan.defaultPeriod), plan.atProfit, 0f);
		assertEquals(Float.parseFloat(Q98_ActionPlan.defaultAlertValue), plan.atLoss, 0f);
		assertEquals(-1, plan.strategyIn);
		// Nothing was stored on side 2, so loading that side reports false.
		assertFalse(store.loadConditions(2));
	}

	@Test
	public void switchingSidesMarksTheBaseRowAsBothAndKeepsOneBaseRow() {
		WatchListNotifyStore store = new WatchListNotifyStore(context, "db_NotifyAndAlertCondition");
		store.setCondition("MSFT:US", 1);
		// The same symbol set on the second side as well.
		store.setCondition("MSFT:US", 2);

		Cursor base = store.queryByCommodity("WatchListNotifyCondition", "MSFT:US");
		assertEquals(1, base.getCount());
		base.moveToFirst();
		// After sides 1 and 2, the single base row holds 3, which the test name reads as both.
		assertEquals(3, base.getInt(base.getColumnIndex("_action")));
		base.close();
		assertTrue(store.loadConditions(1));
		assertTrue(store.loadConditions(2));
		// There is one condition for each side of the one symbol.
		assertEquals(2, store.countConditions());
	}

	@Test
	public void aStoreOfAnOlderVersionIsUpgradedAndTakesAPlan() {
		android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase("old.db", 0, null);
		old.execSQL("CREATE TABLE WatchListNotifyCondition (_commodityID TEXT,_gainValue TEXT,_stopValue TEXT,_unusualValue TEXT)");
		// Version 4 and this four-column table are the older layout that the store must upgrade
		// before setCondition can write to it.
		old.setVersion(4);
		old.close();
		WatchListNotifyStore store = new WatchListNotifyStore(context, "old");
		store.setCondition("AAPL:US", 1);
		assertTrue(store.loadConditions(1));
		assertEquals(Arrays.asList("AAPL:US"), store.getLongCommodityIds());
	}
}
