/*
 * Hosts a FundamentalBroker view configured from intent extras and handles the back key. In
 * multi-select mode, back resets the chart's option B or option C sub chart before normal
 * handling. In mode 8, back steps from the branch list to the header, or finishes from the header.
 * The activity finishes whenever an activity it started returns.
 */
package com.quadetec.android.quadetec.ui.fundamental;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.quadetec.android.quadetec.ResumeAwareActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.q98.R;

public class stockerActivity extends ResumeAwareActivity{
	
// menu	
	
	private void showOnlineHelp()
	{

	}
	
// Main
	FundamentalBroker broker ;
	int mode ;
	/**
	 * Static, so a value from an earlier launch stays when the new intent has no extras; null is
	 * handled at the check below.
	 */
	public static Boolean homePageFlag ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_stocker);

	    /* Get mode or StockManage_HomePagev3 passed from previous activity */
	    Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	        // A missing key gives 0 for getInt and false for getBoolean.
	        mode = bundle.getInt("mode");
	        homePageFlag = bundle.getBoolean("StockManage_HomePagev3");
	    }

	    // A true flag resets the broker view; otherwise the section for mode is shown.
	    if (homePageFlag != null && homePageFlag) {
	        broker = (FundamentalBroker) findViewById(R.id.fundamental_LinearLayout);
	        broker.resetView(homePageFlag);
	    }
	    else {
	        broker = (FundamentalBroker) findViewById(R.id.fundamental_LinearLayout);
	        broker.showSection(mode);
	    }
	}
	
    /**
     * Finishes this activity once a started activity returns.
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
		
		
	}
	
    /* Back key: reset the sub chart in multi-select mode, or step back from the branch list in mode 8. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Resets the active sub chart's labels, index and visibility and re-enables drawing before
		// the default back handling runs.
		if( keyCode == KeyEvent.KEYCODE_BACK && FundamentalBroker.multiSelectMode ){
			if(TaChartFragment.isOptionB())
			{
				TaChartFragment.getSubChartStyleC().setLabels(null);
				TaChartFragment.getSubChartStyleC().setIndex(0);		
				TaChartFragment.getSubChartStyleC().setVisible(true);
				TaChartFragment.drawEnabled = true;
			}
			else if(TaChartFragment.isOptionC())
			{
				TaChartFragment.getSubChartStyleD().setLabels(null);
				TaChartFragment.getSubChartStyleD().setIndex(0);		
				TaChartFragment.getSubChartStyleD().setVisible(true);
				TaChartFragment.drawEnabled = true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		if( keyCode == KeyEvent.KEYCODE_BACK && mode==8 ) {
	          // From the header, back finishes the broker's hosting activity; from the branch list
	          // it clears the branch name, restores the company header and swaps the layouts
	          // without calling the default handling, so the activity stays open.
	          if( broker.headerLayout.getVisibility() == View.VISIBLE ) {
	              ((Activity)broker.context).finish();
	              return super.onKeyDown(keyCode, event);
	          }
	          else if( broker.branchLayout.getVisibility() == View.VISIBLE ) {
                  broker.branchNameText.setText("");
                  broker.companyHeaderText.setText(getResources().getString(R.string.head_company));                  
	              broker.headerLayout.setVisibility(View.VISIBLE);
	              broker.branchLayout.setVisibility(View.GONE);
	              return false	;
	          }
	          return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only the online-help title is acted on, and the method returns false for every item.
		if (item.getTitle().equals(getResources().getString(R.string.online_helper_on))) {
			showOnlineHelp();
		}
		return false;
	}

}
