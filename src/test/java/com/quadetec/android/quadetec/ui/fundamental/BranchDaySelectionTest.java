/*
 * Tests the BranchDaySelection period picker without a server. Each test opens it with the
 * caller's name in "from" and the needCalendar flag, clicks a choice and OK, then reads the
 * activity result and the static fields the picker writes. A day button gives result code 1 with a
 * Days extra. The date choice gives code 2 with start and end ints and sets the period unit to
 * ZERO. For the FundamentalBroker_Main caller, the period is written to
 * FundamentalFragment.quantity.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The period picker of the broker and branch screens: days or a date range, as the callers read it. */
@RunWith(RobolectricTestRunner.class)
public class BranchDaySelectionTest {

	/**
	 * The intent carries only the two extras the picker reads, so every test starts from the same
	 * state.
	 */
	private static BranchDaySelection open(String from, boolean needCalendar) {
		Intent intent = new Intent().putExtra("from", from).putExtra("needCalendar", needCalendar);
		return Robolectric.buildActivity(BranchDaySelection.class, intent).setup().get();
	}

	@Test
	public void pickedDaysReturnAsResultOneForTheBranchScreen() {
		BranchDaySelection screen = open("BrokerBranchInOut", false);
		// button02 is the five-day choice, shown by the Days extra of 5 and the FIVE unit checked
		// below.
		screen.findViewById(R.id.button02).performClick();
		screen.findViewById(R.id.ok_btn).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("Days", 0));
		assertEquals(FinancialStatements.BrokerSelection.FIVE, FundamentalBroker.periodUnit);
	}

	@Test
	public void dateRangeReturnsPackedStartAndEndAsResultTwo() {
		BranchDaySelection screen = open("BrokerBranchInOut", true);
		// Picking the start date chooses a range instead of a day count.
		screen.findViewById(R.id.start_date).performClick();
		screen.findViewById(R.id.ok_btn).performClick();

		assertEquals(2, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		int start = result.getIntExtra("start", 0);
		assertEquals(start, FundamentalBroker.startDate);
		// The range is ordered, so the start is never after the end.
		assertTrue(start <= result.getIntExtra("end", 0));
		assertEquals(FinancialStatements.BrokerSelection.ZERO, FundamentalBroker.periodUnit);

		// the branch page reopens the picker on that range: its start date is the one lit
		BranchDaySelection again = open("FundamentalBroker_MainPlus", true);
		// Reopened for a range, the picker lights start_date and not the day button.
		assertTrue(again.findViewById(R.id.start_date).isSelected());
		assertFalse(again.findViewById(R.id.button01).isSelected());
	}

	@Test
	public void brokerRankingPeriodIsWrittenToTheRankingScreen() {
		BranchDaySelection screen = open("FundamentalBroker_Main", false);
		// button03 maps to the ten-day choice, as the TEN assertion below shows.
		screen.findViewById(R.id.button03).performClick();
		screen.findViewById(R.id.ok_btn).performClick();

		assertEquals(FinancialStatements.BrokerSelection.TEN, FundamentalFragment.quantity);
		assertTrue(screen.isFinishing());
	}
}
