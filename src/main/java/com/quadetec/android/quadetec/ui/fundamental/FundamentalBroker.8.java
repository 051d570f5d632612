package com.quadetec.android.quadetec.ui.fundamental;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.ui.util.ColorPalette;
import com.quadetec.android.q98.R;
import java.util.Calendar;
import java.util.List;

/**
 * Fills the broker panel with buy, sell and net totals for the thirty-day, three-month and
 * six-month periods, plus a summary row. The latest record of each list is used.
 */
public class FundamentalBroker extends LinearLayout {

	BrokerTab currentTab ;
	View indexStoreView ;
	FinancialStatements brokerData ;
	PortfolioEntry brokerInfo;

	private void refreshViews(){
		TextView daysCompany01=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview01_1);
		TextView daysCompany02=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview03_2);
		TextView daysCompany03=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview03_3);
		TextView daysCompany04=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview03_4);
		TextView dayCvote02=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview04_2);
		TextView dayCvote03=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview04_3);
		TextView dayCvote04=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview04_4);
		TextView dayCvote05=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview05_2);
		TextView dayCvote06=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview05_3);
		TextView dayCvote07=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview05_4);
		TextView dayCvote08=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview06_2);
		TextView dayCvote09=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview06_3);
		TextView dayCvote10=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview06_4);
		TextView recommendation1 = (TextView)indexStoreView
				.findViewById(R.id.fa_2_4_3_textview07_2);
		TextView companyDate=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview09_2);
		TextView companyBonus=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview09_3);
		TextView companyRecommendDate=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview11_2);
		TextView companyRecommend=(TextView)indexStoreView.findViewById(R.id.fa_2_4_3_textview11_3);
		
		FinancialStatements.FundamentalRecord thisRecord 
			= new FinancialStatements.FundamentalRecord();
		FinancialStatements.FundamentalRecord thirtyRecord   
			= new FinancialStatements.FundamentalRecord() ;
		FinancialStatements.FundamentalRecord threeRecord 
			= new FinancialStatements.FundamentalRecord() ;

		// When a list is empty, the freshly built record above is kept, so the arithmetic below
		// always has a record to read.
		if ( this.brokerData.getSixMonthRecords().getItems().size() > 0 )
			thisRecord = (FinancialStatements.FundamentalRecord) this.brokerData.getSixMonthRecords().getItems().get( this.brokerData.getSixMonthRecords().getItems().size() -  1 ) ;
		if ( this.brokerData.getThirtyDayRecords().getItems().size() > 0 )
			thirtyRecord = (FinancialStatements.FundamentalRecord) this.brokerData.getThirtyDayRecords().getItems().get( this.brokerData.getThirtyDayRecords().getItems().size() -  1 ) ;
		if ( this.brokerData.getThreeMonthRecords().getItems().size() > 0 )
			threeRecord = (FinancialStatements.FundamentalRecord) this.brokerData.getThreeMonthRecords().getItems().get( this.brokerData.getThreeMonthRecords().getItems().size() -  1 ) ;

		// Amounts are shown in units of 100,000,000 and cut to two decimals. The +0.01 lifts
		// values sitting just under a step: buy 123,456,789 gives 123.466789, floor 123, shown as
		// 1.23.
		final float forty1 = (float) ((Math.floor( thirtyRecord.getBuyAmount()/1000000.0f + 0.01 ))/100.0);
		final float thirty1 = (float) ((Math.floor( thirtyRecord.getSellAmount()/1000000.0f + 0.01 ))/100.0);
		float thirty2 = 0 ;
		// Net amounts are cut toward zero instead, so a negative net is not pushed one step
		// further down: -123,456,789 gives ceil(-123.46) = -123, shown as -1.23.
		if ( thirtyRecord.getNetAmount() > 0 )
			thirty2 = (float) ((Math.floor( thirtyRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		else
			thirty2 = (float) ((Math.ceil( thirtyRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		final float Three1 = (float) ((Math.floor( threeRecord.getBuyAmount()/1000000.0f + 0.01 ))/100.0);
		final float Three2 = (float) ((Math.floor( threeRecord.getSellAmount()/1000000.0f + 0.01 ))/100.0);
		float Three3 = 0 ;
		if ( threeRecord.getNetAmount() > 0 )
			Three3 = (float) ((Math.floor( threeRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		else
			Three3 = (float) ((Math.ceil( threeRecord.getNetAmount()/1000000.0f  ))/100.0f)  ;
		final float Six1 = (float) ((Math.floor( thisRecord.getBuyAmount()/1000000.0f + 0.01 ))/100.0);
		final float Six2 = (float) ((Math.floor( thisRecord.getSellAmount()/1000000.0f + 0.01 ))/100.0);
		float Six3 = 0 ;
		if ( thisRecord.getNetAmount() > 0 )
			Six3 = (float) ((Math.floor( thisRecord.getNetAmount()/1000000.0f ))/100.0f)  ;
		else
			Six3 = (float) ((Math.ceil( thisRecord.getNetAmount()/1000000.0f ))/100.0f)  ;

		// the date is packed as (year - 1960) << 9 | month << 5 | day
		Calendar calendar = Calendar.getInstance() ;
		// The packed month is 1-based while Calendar months are zero-based, hence the -1. The
		// weekday label is read from this calendar.
		calendar.set( (thirtyRecord.getDate() >> 9) + 1960 , 
				( ((thirtyRecord.getDate() >> 5) & 0x0000000F) - 1) , 
				( thirtyRecord.getDate() & 0x0000001F) ) ;
		// A packed date of zero leaves the date labels as they were.
		if ( thirtyRecord.getDate() != 0 ){
			String brokerTimeStr = 	PriceFormatter.formatDate( thirtyRecord.getDate() , PriceFormatter.DateFormat.M_D )
 				+ "(" + this.weekdayName( calendar.get( Calendar.DAY_OF_WEEK )) + ")" ;
			// Trend builds put the date on three row labels and skip all coloring below.
			if( !Quadetec.isTrendProduct() ){
				daysCompany01.setText(brokerTimeStr);
			}else{
				((TextView) indexStoreView.findViewById(R.id.fa_2_4_3_textview03_1_date) ).setText(brokerTimeStr);
				((TextView) indexStoreView.findViewById(R.id.fa_2_4_3_textview04_1_date) ).setText(brokerTimeStr);
				((TextView) indexStoreView.findViewById(R.id.fa_2_4_3_textview05_1_date) ).setText(brokerTimeStr);
			}
		}
		daysCompany02.setText( String.format("%.2f", forty1) );
		daysCompany03.setText( String.format("%.2f", thirty1) );
		// Only a strictly positive net gets a leading "+". A negative value already carries its
		// minus sign from the format.
		if ( thirty2 > 0.0f )
			daysCompany04.setText( "+" + String.format("%.2f", (float) (Math.floor(  thirty2*100 ))/100.0f) );
		else
		daysCompany04.setText( String.format("%.2f", (float) (Math.ceil(  thirty2*100 ))/100.0f) );
		dayCvote02.setText( String.format("%.2f", Three1) );
		dayCvote03.setText( String.format("%.2f", Three2) );
		if ( Three3 > 0.0f )
			dayCvote04.setText( "+" + String.format("%.2f", (float) (Math.floor( Three3*100 ))/100.0f) );	
		else
			dayCvote04.setText( String.format("%.2f", (float) (Math.ceil( Three3*100 ))/100.0f) );		
		dayCvote05.setText( String.format("%.2f", Six1) );
		dayCvote06.setText( String.format("%.2f", Six2) );
		if ( Six3 > 0.0f )
			dayCvote07.setText( "+" + String.format("%.2f", (float) (Math.floor( Six3*100 ))/100.0f) );
		else
			dayCvote07.setText( String.format("%.2f", (float) (Math.ceil( Six3*100 ))/100.0f) );
		
		// The totals row adds the three periods' values after each was already truncated.
		dayCvote08.setText( String.format("%.2f", ( forty1*100+Three1*100+Six1*100 )/100) );
		dayCvote09.setText( String.format("%.2f", ( thirty1*100+Three2*100+Six2*100 )/100) );
		if ( (thirty2+Three3+Six3) > 0.0f )
			dayCvote10.setText( "+" + String.format("%.2f", ( thirty2*100+Three3*100+Six3*100 )/100) );
		else
			dayCvote10.setText( String.format("%.2f", ( thirty2*100+Three3*100+Six3*100 )/100) );

		// 平均現價計算
		float AverageClose = 0 ;
		List<QuoteCache.PriceBar> dailyItems = loadDailyItems( this.brokerInfo );
		if ( dailyItems.size() != 0 ){
			// Searches back from the end of the bars for the one dated like the thirty-day record.
			// If none matches, AverageClose stays 0.
			for( int index = dailyItems.size() - 1 ; index > 0 ; index-- ){
				if ( thirtyRecord.getDate() == dailyItems.get( index ).getDate() ){
					//-- close价格
					AverageClose = dailyItems.get( index ).getClose()/100000000.0f ;
					break;
				}
			}
		}
		// Half the sum of buy and sell totals over all three periods, compared against the close
		// below.
		final float dayCvote01 = ( forty1 + thirty1 + Six1 + Six2 + Three1 + Three2 ) / 2;
		recommendation1.setText( 
				PriceFormatter.formatRelative(dayCvote01, AverageClose, true, false ) ) ;

		if( !Quadetec.isTrendProduct() ){
			// Buy and sell cells take the color of their period's net change, not the color of
			// their own value.
			ColorPalette.setTextColorByChange( thirty2  , daysCompany02);
			ColorPalette.setTextColorByChange( thirty2  , daysCompany03);
			ColorPalette.setTextColorByChange( thirty2  , daysCompany04);
			ColorPalette.setTextColorByChange( Three3  , dayCvote02);
			ColorPalette.setTextColorByChange( Three3  , dayCvote03);
			ColorPalette.setTextColorByChange( Three3  , dayCvote04);
			ColorPalette.setTextColorByChange( Six3  , dayCvote05);
			ColorPalette.setTextColorByChange( Six3  , dayCvote06);
			ColorPalette.setTextColorByChange( Six3  , dayCvote07);
			ColorPalette.setTextColorByChange( (thirty2+Three3+Six3)  , dayCvote08);
			ColorPalette.setTextColorByChange( (thirty2+Three3+Six3)  , dayCvote09);
			ColorPalette.setTextColorByChange( (thirty2+Three3+Six3)  , dayCvote10);
			//如果填入“ ----”字串
			if( recommendation1.getText().equals("----") ){
				recommendation1.setTextColor(Color.BLACK);
			}else{
				recommendation1.setTextColor( ColorPalette.NEUTRAL_COLOR );
			}
		}
		FinancialStatements.SummaryTable.FundamentalSummary thisSummary = new  FinancialStatements.SummaryTable.FundamentalSummary();
		if ( this.brokerData.getSummaryRecords().getItems().size() > 0 )
			thisSummary = (FinancialStatements.SummaryTable.FundamentalSummary) this.brokerData.getSummaryRecords().getItems().get( this.brokerData.getSummaryRecords().getItems().size() - 1 );
		// The value is shown in units of 10,000, cut to two decimals: 123,456 gives 12.34.
		// String.valueOf prints a double, so a whole result shows as "12.0", not "12.00".
		companyDate.setText( String.valueOf( (Math.floor( thisSummary.getValue()/100.0f ))/100.0 ) );
		// The change is cut toward zero, like the net amounts above.
		if ( thisSummary.getValueChange() > 0 )
			companyBonus.setText( "+" + String.format("%.2f", (Math.floor( thisSummary.getValueChange()/100.0f ))/100.0 ) );
		else
			companyBonus.setText( String.format("%.2f", (Math.ceil( thisSummary.getValueChange()/100.0f ))/100.0 ) );
		companyRecommendDate.setText(PriceFormatter.formatNumber( thisSummary.getAmount() , 6));
		companyRecommend.setText(PriceFormatter.formatNumber(thisSummary.getAmountChange(), 6));
		if ( thisSummary.getAmountChange() > 0 )
			companyRecommend.setText("+"+ PriceFormatter.formatNumber(thisSummary.getAmountChange(), 6));
		else
			companyRecommend.setText(PriceFormatter.formatNumber(thisSummary.getAmountChange(), 6));
		
		if( !Quadetec.isTrendProduct() ){
			ColorPalette.setTextColorByChange( thisSummary.getValueChange() , companyDate);
			ColorPalette.setTextColorByChange( thisSummary.getValueChange() , companyBonus);
			ColorPalette.setTextColorByChange( thisSummary.getAmountChange() , companyRecommendDate);
			ColorPalette.setTextColorByChange( thisSummary.getAmountChange() , companyRecommend);
			
			// These checks must come after the coloring calls, since they override that color for
			// placeholder text.
			if( companyDate.getText().equals("----") ){
				companyDate.setTextColor(Color.BLACK);
			}
			if( companyBonus.getText().equals("----") ){
				companyBonus.setTextColor(Color.BLACK);
			}
			if( companyRecommendDate.getText().equals("----") ){
				companyRecommendDate.setTextColor(Color.BLACK);
			}
			if( companyRecommend.getText().equals("----") ){
				companyRecommend.setTextColor(Color.BLACK);
			}
		}
	}
}
