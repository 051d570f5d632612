/*
 * Hosts TiantuanFragment: sets the activity layout, finds the title view, and puts a new fragment
 * into the content container in one committed transaction.
 */
package com.quadetec.android.quadetec.ui.tiantuan;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.q98.AppResources;

public class tianTuanActivity extends ParentActivity {

	TextView titleView;
	TiantuanFragment contentFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.LayoutRes.taintuan_activity_layout);
		titleView = (TextView) findViewById(AppResources.IdRes.tv_title);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
	    contentFragment = new TiantuanFragment();
		// replace removes any fragment already in that container before adding the new one.
		ft.replace(AppResources.IdRes.content, contentFragment);
		ft.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

}
