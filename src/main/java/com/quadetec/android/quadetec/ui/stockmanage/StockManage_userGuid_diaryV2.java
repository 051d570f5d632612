/*
 * Shows the diary user guide in an ExplanationView. The zoom is scaled to the smallest screen
 * width, and the guide text is read from an asset picked by market.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.candlestick.ExplanationView;
import com.quadetec.android.q98.R;

@SuppressLint("WorldWriteableFiles")
public class StockManage_userGuid_diaryV2 extends ParentActivity {
    Context context;
    int screenWidthDp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.stockmanage_userguidpage_diaryv2);

        ExplanationView explanationView = (ExplanationView) findViewById(R.id.webView1);

        // For example, a 360 dp screen fails the 320 test and passes the 360 test, so the scale is
        // 2.2 and the initial scale is 220. Screens wider than 360 dp get 250.
        screenWidthDp =  getResources().getConfiguration().smallestScreenWidthDp;
        float scale = 2.5f;
        if (screenWidthDp <= 320)
            scale = 1.5f;
        else if (screenWidthDp <= 360)
            scale = 2.2f;
        explanationView.setInitialScale((int)(100*scale));
        // Only the domestic and US markets load a guide text; for other markets the view is left
        // without one.
        if( Quadetec.isDomesticMarket() ) {
            explanationView.setmsg(explanationView.readAsset("diary_guid.txt", context));
        }
        else if( Quadetec.isUsMarket() ) {
            explanationView.setmsg(explanationView.readAsset("diary_guid_us.txt", context));
        }

    }
}
