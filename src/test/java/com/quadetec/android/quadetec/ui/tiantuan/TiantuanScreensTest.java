/*
 * Opens the advisor grid activity under Robolectric, clicks its fifth cell, and follows the intent
 * that click starts into the advisor page activity. Along the way it checks the serialized menu
 * item the intent carries. On that page it checks the stock list's size, and that tapping the
 * arrow shows the stock panel and hides the content panel.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quadetec.android.q98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The advisor grid and an advisor's page with its fixed symbols. */
@RunWith(RobolectricTestRunner.class)
public class TiantuanScreensTest {

	@Test
	public void advisorGridOpensTheAdvisorPage() {
		tianTuanActivity grid = Robolectric.buildActivity(tianTuanActivity.class).setup().get();
		// Runs any work posted to the main looper during setup, so the grid's adapter is filled
		// before it is counted.
		ShadowLooper.idleMainLooper();
		GridView view = (GridView) grid.findViewById(R.id.tiantuan_grid_view);
		assertEquals(9, view.getAdapter().getCount());
		// Position 4 is the fifth of the nine cells, so the started intent must carry the menu
		// item whose icon is tiantuan_icon5.
		view.performItemClick(view.getAdapter().getView(4, null, view), 4, 4);
		Intent next = shadowOf(grid).getNextStartedActivity();
		assertEquals(tianTuanContentActivity.class.getName(), next.getComponent().getClassName());
		MenuItem2 advisor = (MenuItem2) next.getSerializableExtra("mTianTuanMenuItem");
		assertEquals(R.drawable.tiantuan_icon5, advisor.getIconRes());

		// The page is built from the captured intent itself, so it receives the same
		// mTianTuanMenuItem extra the grid put in.
		tianTuanContentActivity page = Robolectric.buildActivity(tianTuanContentActivity.class, next).setup().get();
		ListView stocks = (ListView) page.findViewById(R.id.stock_lv);
		assertEquals(3, stocks.getAdapter().getCount());
		// The stock panel starts hidden, and the arrow click must both show it and hide the
		// content panel.
		assertEquals(View.GONE, page.findViewById(R.id.stock_ll).getVisibility());
		page.findViewById(R.id.arrow_iv).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.stock_ll).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.content_ll).getVisibility());
	}
}
