package com.quadetec.android.quadetec.ui.fundamental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.QuadetecActivity;
import com.quadetec.android.quadetec.data.broker.BrokerData;
import com.quadetec.android.quadetec.data.brokerbranch.BrokerBranchCache;
import com.quadetec.android.quadetec.data.client.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/** A branch's in/out screen: the stocks one branch traded. */
@RunWith(RobolectricTestRunner.class)
public class BrokerBranchInOutTest {

	@Test
	public void notLoggedInShowsTheWarningAndAsksNothing() {
		BrokerBranchInOut screen = Robolectric.buildActivity(BrokerBranchInOut.class).setup().get();

		// The warning is a toast with the app's own view; its text is in R.id.message.
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals(screen.getString(R.string.branch_warning2), message.getText().toString());
		assertEquals(0, BrokerData.getBrokerBranchSort().getEntries().size());
	}

	/**
	 * From the main screen, logged in to the stand-in (run directly: this build hides the chip tab for
	 * US stocks): the default branch 1020 is none of the stand-in's and lists nothing; a branch it
	 * holds lists the stocks it traded, each row drawn with the stock's name.
	 */
	@Test
	public void listsTheStocksOfAKnownBranchAndNoneOfAnUnknownOne() throws Exception {
		StandInServer server = StandInServer.startForApp();
		Client.getAuthManager().resetServiceInfo();
		try {
			QuadetecActivity launcher = Robolectric.buildActivity(QuadetecActivity.class).setup().get();
			Quadetec main = Robolectric.buildActivity(Quadetec.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
			waitFor(Client::isLoggedIn);
			ActivityController<BrokerBranchInOut> screen = Robolectric.buildActivity(BrokerBranchInOut.class, new Intent(main, BrokerBranchInOut.class)).setup();
			TextView date = screen.get().findViewById(R.id.Branch_Button01);
			ListView rows = screen.get().findViewById(R.id.FA_ListView);
			// "Today" while the answer is out, then the day of the data the answer holds
			waitFor(() -> date.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d.*"));
			assertEquals(0, rows.getAdapter().getCount());

			// the branch button loads the branches; 2001 picked
			screen.get().findViewById(R.id.Branch_HearderView01).performClick();
			waitFor(() -> BrokerBranchCache.getBranch("2001") != null);
			BrokerBranchInOut.brokerIdText = "2001";
			BrokerBranchInOut.brokerId = 1001;
			screen.pause().resume();
			waitFor(() -> rows.getAdapter().getCount() > 0);
			List<String> names = new ArrayList<>();
			for (int i = 0; i < rows.getAdapter().getCount(); i++)
				names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.fa_textview01)).getText().toString());
			assertTrue(names.toString(), names.contains("Quixtar Robotics Inc") && !names.contains(""));
			// the volume columns in thousands of the branch's shares (14,900 bought, 4,400 sold of Palvona), the rate their net over the total
			android.view.View palvona = rows.getAdapter().getView(names.indexOf("Palvona Therapeutics"), null, rows);
			assertEquals("14 4 +51.81", ((TextView) palvona.findViewById(R.id.fa_textview03)).getText() + " "
					+ ((TextView) palvona.findViewById(R.id.fa_textview04)).getText() + " " + ((TextView) palvona.findViewById(R.id.fa_textview05)).getText());
			// the rising and falling colours stand on the black they are made for
			assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) rows.getBackground()).getColor());
			// a long name keeps a readable size in its narrow cell (it wraps)
			ShadowLooper.idleMainLooper();
			TextView first = rows.getChildAt(0).findViewById(R.id.fa_textview01);
			assertTrue(first.getTextSize() + " px", first.getTextSize() >= screen.get().getResources().getDimension(R.dimen.q98_text_size_small));
		} finally {
			BrokerBranchInOut.brokerIdText = "1020";
			BrokerBranchInOut.brokerId = 1020;
			BrokerData.getBrokerBranchSort().getEntries().clear();
			Client.onLoginFailure();
			server.stop();
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
