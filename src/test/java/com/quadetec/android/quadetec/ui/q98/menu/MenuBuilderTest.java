package com.quadetec.android.quadetec.ui.q98.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.webview.WebViewActivity;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.quadetec.ui.watchlist.Watchlist_ActionPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The trend icon page and the submenus, for an account without paid rights (not logged in). */
@RunWith(RobolectricTestRunner.class)
public class MenuBuilderTest {

	private static Intent tap(Activity host, MenuFrameView icons, int id) {
		icons.findViewById(id).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void trendIconsOpenTheirScreensOrAskToLogIn() {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MenuFrameView icons = new MenuFrameView(host, 0);
		Intent typed = tap(host, icons, R.id.ImageView1);
		assertEquals(Trend_Activity.class.getName(), typed.getComponent().getClassName());
		assertEquals(Trend_Activity.ActivityMode.TYPED.ordinal(), typed.getIntExtra("trend_activity", -1));
		assertEquals(Trend_Activity.ActivityMode.DIY.ordinal(), tap(host, icons, R.id.ImageView2).getIntExtra("trend_activity", -1));
		assertEquals(Watchlist_ActionPlan.class.getName(), tap(host, icons, R.id.ImageView3).getComponent().getClassName());
		// no action-plan right before a login: the action icon asks to log in first
		assertNull(tap(host, icons, R.id.ImageView5));
		AlertDialog askLogin = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(host.getString(R.string.billing_tip_login),
				((android.widget.TextView) askLogin.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void trendLineWithoutTheRightAsksForAnUpgrade() {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		new MenuFrameView(host, 0).findViewById(R.id.ImageView4).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// an unregistered trend user is sent to the register page first
		assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceOpensTheSubmenuGrid() {
		Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MenuBuilder.handleClick(host, MenuBuilder.MenuItem2.Service);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(stockmenuActivity.class.getName(), next.getComponent().getClassName());
		stockmenuActivity menu = Robolectric.buildActivity(stockmenuActivity.class, next).setup().get();
		GridView grid = menu.findViewById(R.id.q98_grid_view);
		assertTrue(grid.getAdapter().getCount() > 0);
	}
}
