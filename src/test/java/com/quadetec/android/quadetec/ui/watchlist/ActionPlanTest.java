package com.quadetec.android.quadetec.ui.watchlist;

import static com.quadetec.android.quadetec.ui.watchlist.StandInSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.q98.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The action plans (MenuBuilder's Action item), behind the account's action-plan right. */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanTest {
	private StandInSession session;

	@Before
	public void start() throws Exception {
		session = new StandInSession();
	}

	@After
	public void stop() {
		session.stop();
	}

	@Test
	public void theUnpaidAccountGetsNoPlans() throws Exception {
		Quadetec main = startMain();
		assertFalse(Client.getAuthManager().getUser().getPermissions().canUseActionPlan());
		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		// no plan screen: the offer to pay, with the explanation page behind its other button
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.billing_tip_message),
				((android.widget.TextView) pick(-1).findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void withTheRightTheLongPlansAreListed() throws Exception {
		session.server.grant("action_plan");
		Quadetec main = startMain();
		addToGroup(0, "QXTR:US", "ZNVA:US");
		new WatchListNotifyStore(RuntimeEnvironment.getApplication(), "db_NotifyAndAlertCondition").setCondition("QXTR:US", 1);

		MenuBuilder.handleClick(main, MenuBuilder.MenuItem2.Action);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Q98_ActionPlan.class.getName(), next.getComponent().getClassName());
		Q98_ActionPlan plans = Robolectric.buildActivity(Q98_ActionPlan.class, next).setup().get();
		ListView list = plans.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(plans.findViewById(R.id.bt_more).isSelected());
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list);
	}
}
