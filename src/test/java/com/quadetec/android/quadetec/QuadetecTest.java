package com.quadetec.android.quadetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.q98.R;
import com.quadetec.android.q98.ui.webview.WebViewActivity;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.ui.guide.guide;
import com.quadetec.android.quadetec.ui.guide.help_home;
import com.quadetec.android.quadetec.ui.q98.menu.MenuFrameView;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.util.TitleToolBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandInServer;

/** The start (launcher, main screen, login on resume) and the drawer of the trend build. */
@RunWith(RobolectricTestRunner.class)
public class QuadetecTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.startForApp();
		// the client keeps its session in statics: a token of the previous test's server would skip the auth request
		Client.getAuthManager().resetServiceInfo();
	}

	@After
	public void stopServer() {
		Client.onLoginFailure();
		server.stop();
	}

	private Quadetec startMain() {
		QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Quadetec.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(Quadetec.class, next).setup().get();
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void startShowsTrendMainScreenAndLogsIn() throws Exception {
		Quadetec main = startMain();
		assertTrue(main.findViewById(R.id.toolbar) instanceof TitleToolBar);
		assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
		ViewPager pager = main.findViewById(R.id.viewpager);
		// icon menu, then the two ad pages
		assertEquals(3, pager.getAdapter().getCount());
		// the seven trend icons of the icon page
		View lastIcon = main.findViewById(R.id.ImageView7);
		assertNotNull(lastIcon);
		android.view.ViewParent page = lastIcon.getParent();
		while (page != null && !(page instanceof MenuFrameView))
			page = page.getParent();
		assertNotNull(page);
		// its label stands above the page indicator on the default screen (320x470)
		View label = ((android.view.ViewGroup) lastIcon.getParent()).getChildAt(1);
		int[] at = new int[2], bar = new int[2];
		label.getLocationInWindow(at);
		main.findViewById(R.id.postindexview).getLocationInWindow(bar);
		assertTrue((at[1] + label.getHeight()) + " > " + bar[1], label.getHeight() > 0 && at[1] + label.getHeight() <= bar[1]);
		// resume logged in through the client against the stand-in server
		for (int i = 0; i < 100 && !Client.isLoggedIn(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(Client.isLoggedIn());
	}

	@Test
	public void drawerOpensItsScreens() {
		Quadetec main = startMain();
		ListView drawer = main.findViewById(R.id.left_drawer);
		// US build: header, help, settings, share, about, footer icons (no store)
		assertEquals(6, drawer.getAdapter().getCount());
		drawer.getAdapter().getView(1, null, drawer).performClick();
		assertEquals(help_home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		drawer.getAdapter().getView(2, null, drawer).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingConnection.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("trendmode", 0));
		drawer.getAdapter().getView(4, null, drawer).performClick();
		assertEquals(guide.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		View footer = drawer.getAdapter().getView(5, null, drawer);
		// the Q&A and payment icons show their art
		assertTrue(((android.widget.ImageView) footer.findViewById(R.id.ibt_qna)).getDrawable() != null && ((android.widget.ImageView) footer.findViewById(R.id.ibt_payment)).getDrawable() != null);
		footer.findViewById(R.id.ibt_setting).performClick();
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("trendmode", 0));
		// Q&A: the messenger link of the US build
		footer.findViewById(R.id.ibt_qna).performClick();
		assertEquals("fb", shadowOf(main).getNextStartedActivity().getData().getScheme());
		// payment: the stored account's payment page
		footer.findViewById(R.id.ibt_payment).performClick();
		Intent payment = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals(WebViewActivity.getPaymentUrl(), payment.getStringExtra("url"));

		// share: a choice of screenshot or text, then the list of apps to share with
		drawer.getAdapter().getView(3, null, drawer).performClick();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView kinds = choice.getListView();
		assertEquals(main.getResources().getStringArray(R.array.share_list).length, kinds.getAdapter().getCount());
		kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// the app list pops up over the main screen's window
		java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(main.getWindowManager())).getViews();
		View popup = windows.get(windows.size() - 1);
		assertTrue(popup.toString(), popup.getClass().getName().contains("PopupDecorView"));
	}
}
