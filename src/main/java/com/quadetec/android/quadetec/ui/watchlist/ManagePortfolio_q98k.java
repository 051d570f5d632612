/*
 * Hosts a PortfolioManageView that fills the activity's LinearLayout in both directions. The view
 * is built once in onCreate, and each resume re-applies its group selection. On pause, any edit
 * field that still has focus loses it first, and then changed conditions and the sort position are
 * saved in that order.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.quadetec.android.quadetec.ui.commodityselector.PortfolioManageView;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.AppResources;

public class ManagePortfolio_q98k extends ParentActivity {
	LinearLayout manageLayout;
	PortfolioManageView manageView;
	LinearLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(AppResources.LayoutRes.manageportfolio_acticity_q98_k);
		manageLayout = (LinearLayout) findViewById(AppResources.IdRes.manageportfolioLayout);
		this.manageView = new PortfolioManageView(this,null);
		this.layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		manageLayout.addView(manageView.getView(), layoutParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		manageView.applyGroupSelection();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// focusedEdit is null when no field has focus, so focus is cleared only when one does.
		if (this.manageView.focusedEdit != null) {
			this.manageView.focusedEdit.clearFocus();
		}
		manageView.saveChangedConditions();
		manageView.saveSortPosition();
	}
}
