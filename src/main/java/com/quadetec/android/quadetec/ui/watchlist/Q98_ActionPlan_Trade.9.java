package com.quadetec.android.quadetec.ui.watchlist;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.q98.AppResources;
import java.util.HashMap;

public class Q98_ActionPlan_Trade extends ParentActivity{

	// globe var. 
	public static HashMap<String,HashMap<String,HashMap<String,Object>> > autoTradeSettings = new HashMap<String,HashMap<String,HashMap<String,Object>> >();
	
	private LinearLayout 			AutoTradeLayout;
	private LinearLayout 			block3Auto; 
	
	// 進場點位
	private FontFitTextView			block2Item41;
	private FontFitTextView			block2Item42;
	private FontFitTextView			block2Item43;
	private FontFitTextView			block2Item44;
	
	// 出場點位
	private FontFitTextView			block3_4_0;
	private FontFitTextView			block3_4_1;
	private FontFitTextView			block3_4_2;
	private FontFitTextView			block3_4_3;
	private FontFitTextView			block3_4_4;
	private FontFitTextView			block3_4_5;
	
	private Button					actionButtonOne;
	private Button					actionButtonTwo;
	private Button					actionButtonThree;
	private Button					actionButtonFour;
	
	FontFitTextView fitLabel;
	TextView subject;
	TextView highLabel;
	TextView lowMoreLabel2;
	TextView highMoreLabel2;
	
	
	/**
	 * Picks which side's settings are read, and which labels and cells show which values.
	 */
	private boolean isLong = true;		//true:多/false:空  default:多
	/**
	 * Selects which refresh method does work and which layout setViewStatu shows.
	 */
	private boolean isAutoTrade = true; //true:自動單/false:手動單
	private String stockCode ="";
	
	/**
	 * These mirror the last rendered values, with 0 meaning not set, and are only written at the
	 * end of a refresh.
	 */
	int  profitVolume 		= 0;
	int  lossVolume 		= 0;
	int  painGainValue 		= 0;
	int  painStopValue 		= 0;
	int  painBullishVolume 	= 0;
	int  painBearishVolume 	= 0;
	int  lastPainBullishOut = 0;
	int  fourthTargetIndex 	= 0;
	int  prePriceVolume 	= 0;
	int  lastPrePriceOut 	= 0;
	
	
	/**
	 * Returns at once in manual mode, just as refreshManualTrade returns in auto mode, so a caller
	 * can invoke both and only the one for the current mode acts.
	 */
	private void refreshAutoTrade(){
		
		// auto trade
		if(!isAutoTrade) return;
		// Shown in gray for any value that is 0, meaning not set.
		String noSet = this.getResources().getString(AppResources.StringRes.pieces_of);

		loadVolumeSettings(stockCode, isLong);
		
		// Each lookup needs the stock code, the side and the key to be present. A missing level
		// throws NullPointerException, and a missing key does too when the null is unboxed to int.
		int profitValue 	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Profit" );
		int lossValue   	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Loss" );
		int painGainValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painGainValue" );
		int painStopValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painStopValue" );
		int painBullish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish" );
		int painBearish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish" );
		
		int painBullishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish_out" );
		int painBearishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish_out" );
		
		int prePriceIn		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice" );
		int prePriceOut		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice_out" );
		   
		// Both isLong branches format prePriceOut the same way, so this cell does not depend on
		// direction.
		block3_4_0.setText(			"" + (isLong? (prePriceOut!=0?(prePriceOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(prePriceOut<0?( -prePriceOut+"%"):prePriceOut)):noSet):(  prePriceOut!=0?(prePriceOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(prePriceOut<0?( -prePriceOut+"%"):prePriceOut)):noSet) )   );
		// Display rule for the cells here: 0 shows noSet, -999 shows the portfolio_all text, other
		// negatives show a percentage with the sign dropped, and positives show the plain count.
		// For example -25 shows "25%" and 40 shows "40".
		block2Item41.setText( 		"" + (prePriceIn    == 0 ? noSet: prePriceIn));
		// Long shows the stop value here and short shows the gain value, the reverse of
		// block3_4_3.
		block2Item42.setText( 		"" + (isLong? (painStopValue != 0 ? painStopValue:noSet) : (painGainValue != 0? painGainValue: noSet)  ));
		// Items 43 and 44 swap by direction: long puts bullish in 43 and bearish in 44, and short
		// does the opposite.
		block2Item43.setText( 		"" + (isLong? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		block2Item44.setText( 		"" + (isLong==false? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		
		block3_4_1.setText(			"" + (lossValue     == 0 ? noSet: lossValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(lossValue<0?( -lossValue+"%"):lossValue) )   );
		block3_4_2.setText(			"" + (profitValue   == 0 ? noSet: profitValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(profitValue<0?( -profitValue+"%"):profitValue)));

		// Long shows the gain value and short shows the stop value.
		block3_4_3.setText(			"" + (isLong?( painGainValue != 0? (painGainValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painGainValue<0?(-painGainValue+"%"):painGainValue)):noSet ): ( painStopValue != 0? (painStopValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painStopValue<0?(-painStopValue+"%"):painStopValue)):noSet )) );
		// Cells 3_4_4 and 3_4_5 swap the bearish and bullish exit values by direction, in the same
		// way as items 43 and 44.
		block3_4_4.setText( 		"" + (isLong? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		block3_4_5.setText( 		"" + (isLong==false? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		
	
		// Each colour follows the same zero test and the same direction swap as that cell's text,
		// so a change to one must be mirrored in the other.
		block3_4_0.setTextColor(	prePriceOut == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block2Item41.setTextColor( 	prePriceIn == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK  );
		block2Item42.setTextColor( 	isLong?(painStopValue == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK): (painGainValue == 0? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  );
		block2Item43.setTextColor( 	isLong? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block2Item44.setTextColor( 	isLong==false? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		
		block3_4_1.setTextColor( 	lossValue == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_2.setTextColor( 	profitValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_3.setTextColor( 	isLong? (painGainValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painStopValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_4.setTextColor( 	isLong? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_5.setTextColor( 	isLong==false? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
	
		// The local painGainValue and painStopValue shadow the fields, so "this." is required.
		// Without it the assignment writes to the local and the field keeps its old value.
		this.profitVolume = profitValue;
		this.lossVolume   = lossValue;
		this.painGainValue = painGainValue;
		this.painStopValue = painStopValue;
		this.painBullishVolume= painBullish;
		this.painBearishVolume= painBearish;
		this.lastPainBullishOut= painBullishOut;
		// fourthTargetIndex holds the bearish exit volume.
		this.fourthTargetIndex= painBearishOut;
		this.prePriceVolume = prePriceIn;
		this.lastPrePriceOut = prePriceOut;
	}
	
	
	/**
	 * Returns at once in auto mode. It reads the same keys as the auto path after loading through
	 * loadMVolumeSettings.
	 */
	private void refreshManualTrade(){
		
		// manual trade
		if(isAutoTrade) return;
		String noSet = this.getResources().getString(AppResources.StringRes.pieces_of);

		loadMVolumeSettings(stockCode, isLong);
		
		int profitValue 	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Profit" );
		int lossValue   	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_Loss" );
		int painGainValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painGainValue" );
		int painStopValue   = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painStopValue" );
		int painBullish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish" );
		int painBearish     = (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish" );
		
		int painBullishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBullish_out" );
		int painBearishOut	= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_painBearish_out" );
		
		int prePriceIn		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice" );
		int prePriceOut		= (Integer) Q98_ActionPlan_Trade.autoTradeSettings.get(stockCode).get(					isLong?"long":"short").get("volume_prePrice_out" );
		   
		block2Item41.setText( 		"" + (prePriceIn    == 0 ? noSet: prePriceIn));
		block2Item42.setText( 		"" + (isLong? (painStopValue != 0 ? painStopValue:noSet) : (painGainValue != 0? painGainValue: noSet)  ));
		block2Item43.setText( 		"" + (isLong? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		block2Item44.setText( 		"" + (isLong==false? (painBullish != 0 ? painBullish : noSet)   : (painBearish != 0 ? painBearish : noSet)) );
		
		
		
		// Manual mode prints prePriceOut as a plain number, without the -999 or percentage
		// formatting used in auto mode.
		block3_4_0.setText(			"" + (prePriceOut    == 0 ? noSet: prePriceOut ));
		block3_4_1.setText(			"" + (lossValue     == 0 ? noSet: lossValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(lossValue<0?( -lossValue+"%"):lossValue) )   );
		block3_4_2.setText(			"" + (profitValue   == 0 ? noSet: profitValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(profitValue<0?( -profitValue+"%"):profitValue)));
		
		block3_4_3.setText(			"" + (isLong?( painGainValue != 0? (painGainValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painGainValue<0?(-painGainValue+"%"):painGainValue)):noSet ): ( painStopValue != 0? (painStopValue==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painStopValue<0?(-painStopValue+"%"):painStopValue)):noSet )) );
		// In the short branch the zero test uses painBullishOut, but the text is formatted from
		// painBullish.
		block3_4_4.setText( 		"" + (isLong? (painBearishOut != 0 ? (painBearishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearishOut<0?(-painBearishOut+"%"):painBearishOut)):noSet)   : (painBullishOut != 0 ? (painBullish==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullish<0?(-painBullish+"%"):painBullish)):noSet))   );
		block3_4_5.setText( 		"" + (isLong==false? (painBearish != 0 ? (painBearish==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBearish<0?(-painBearish+"%"):painBearish)):noSet)   : (painBullishOut != 0 ? (painBullishOut==-999? getResources().getString(AppResources.StringRes.portfolio_all):(painBullishOut<0?(-painBullishOut+"%"):painBullishOut)):noSet))   );
		
	
		block2Item41.setTextColor( 	prePriceIn == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK  );
		block2Item42.setTextColor( 	isLong?(painStopValue == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK): (painGainValue == 0? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  );
		block2Item43.setTextColor( 	isLong? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block2Item44.setTextColor( 	isLong==false? (painBullish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK)  :(painBearish == 0  ? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
	
		block3_4_0.setTextColor(	prePriceOut == 0   	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_1.setTextColor( 	lossValue 	== 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_2.setTextColor( 	profitValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK);
		block3_4_3.setTextColor( 	isLong? (painGainValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painStopValue == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		block3_4_4.setTextColor( 	isLong? (painBearishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullishOut == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		// The zero tests here use painBearish and painBullish, not the _out values.
		block3_4_5.setTextColor( 	isLong==false? (painBearish == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK):(painBullish == 0  	? this.getResources().getColor(AppResources.ColorRes.gray):Color.BLACK));
		
		// current
		this.profitVolume 	= profitValue;
		this.lossVolume   	= lossValue;
		this.painGainValue 	= painGainValue;
		this.painStopValue 	= painStopValue;
		this.painBullishVolume= painBullish;
		this.painBearishVolume= painBearish;
		this.prePriceVolume = prePriceIn;
		this.lastPrePriceOut = prePriceOut;
	}
	
	
	/**
	 * Every view used here must already be bound, or the call throws NullPointerException.
	 */
	private void setViewStatu(){

    	// button labels follow the long/short direction
    	actionButtonOne.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short) );
        actionButtonTwo.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short) );
        actionButtonThree.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short) );
        actionButtonFour.setText( isLong?getResources().getString(AppResources.StringRes.Q98K_Buy):getResources().getString(AppResources.StringRes.Q98K_short)   );

        // Auto mode hides the first three buttons with INVISIBLE, which keeps their space, while
        // the fourth button stays visible. It shows AutoTradeLayout and removes block3Auto with
        // GONE, which frees its space. Manual mode reverses this.
        if(isAutoTrade){
        	actionButtonOne.setVisibility(View.INVISIBLE);
        	actionButtonTwo.setVisibility(View.INVISIBLE);
        	actionButtonThree.setVisibility(View.INVISIBLE);
        	AutoTradeLayout.setVisibility(View.VISIBLE);
        	block3Auto.setVisibility(View.GONE);

        	subject.setText(getResources().getString(AppResources.StringRes.Q98K_auto_trade));
        }else{
        	actionButtonOne.setVisibility(View.VISIBLE);
        	actionButtonTwo.setVisibility(View.VISIBLE);
        	actionButtonThree.setVisibility(View.VISIBLE);
        	AutoTradeLayout.setVisibility(View.GONE);
        	block3Auto.setVisibility(View.VISIBLE);

        	subject.setText(getResources().getString(AppResources.StringRes.Q98K_man_trade));
        }
    }
	
}
