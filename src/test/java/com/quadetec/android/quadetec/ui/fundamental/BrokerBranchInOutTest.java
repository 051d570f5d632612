package com.quadetec.android.quadetec.ui.fundamental;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quadetec.android.q98.R;
import com.quadetec.android.quadetec.data.broker.BrokerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A branch's in/out screen opened while no account is logged in. */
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
}
