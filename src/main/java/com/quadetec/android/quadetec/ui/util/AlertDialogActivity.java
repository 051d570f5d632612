/*
 * Shows a trade summary as a dialog over an empty layout, so the activity exists only to host that
 * dialog. onCreate reads the launching intent's extras into fields, and showDialog then picks its
 * content by the case number read there. Only case 0 builds content: the commodity name or
 * exchange, a trade-type label, price, volume and a total. The OK button, cancelling and the back
 * key each finish the activity.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.q98.AppResources;

public class AlertDialogActivity extends Activity
{
	/**
	 * Set from the "case_number" extra, which defaults to 0 and so selects the trade summary.
	 */
	int caseNumber = 0 ;
	Activity activity ;
	private boolean shortOrLong ; 
	String commodityId; 
    String title;
    private float price = 0F ;
    private int volume = 0 ;
    private boolean buyOrSell; 
    private float totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.layout_empty);
		// Kept so that showDialog can build its inflater from this activity.
		this.activity = this ;
		
		// Must run before showDialog, which switches on the case number read here.
		readExtras() ;
		
		showDialog();
		
	}
	
	private void readExtras()
	{
		Bundle extras = getIntent().getExtras(); 
		
		caseNumber = extras.getInt( "case_number" , 0 ) ;
		
		switch ( caseNumber ) 
		{
			case 0 : 
				// A missing key takes the default given here. For example, with no "price" key the
				// price is 0, so the total shown is 0.
				shortOrLong = extras.getBoolean( "shortOrlong" , true ) ;
				commodityId = extras.getString( "commoID" , "" ) ;
				title = extras.getString( "title" , "" ) ;
				price = extras.getFloat("price", 0F);
				volume = extras.getInt("volume", 0);
				buyOrSell = extras.getBoolean("buyOrSell", true);
				break ;
				
			default :
				break ;
		}
		
	}
	
	private void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this ) ;
		
		switch ( caseNumber ) 
		{
			case 0 : 
				LayoutInflater mLayoutFactory = LayoutInflater.from(activity);
				View view = mLayoutFactory.inflate(AppResources.LayoutRes.edit_trade_dialog, null);
				
				TextView tv_totalPrice = (TextView) view.findViewById(AppResources.IdRes.total_price),
							tv_volume = (TextView) view.findViewById(AppResources.IdRes.volume),
							tv_price = (TextView) view.findViewById(AppResources.IdRes.price),
							tv_delaType = (TextView) view.findViewById(AppResources.IdRes.delaType),
							tv_stockName = (TextView) view.findViewById(AppResources.IdRes.stock_name);
				
				// The cached commodity is used without a check, so an entry for commodityId must
				// be in the cache before the dialog opens.
				CommodityRepository commodity = CommodityRepository.cache.getCommodity(commodityId);
				
				if(Quadetec.isUsMarket())
				{
					tv_stockName.setText(commodity.getExchange());
				}
				else
				{
					tv_stockName.setText(commodity.getName());
				}
				
				// shortOrLong picks the pair of labels and buyOrSell picks within it: true and
				// true give the Buy string, while false and false give the cover string.
				if(shortOrLong)
				{
					tv_delaType.setText( buyOrSell ? getResources().getString(AppResources.StringRes.Q98K_Buy) : getResources().getString(AppResources.StringRes.Q98K_Sell) );
				}
				else
				{
					tv_delaType.setText( buyOrSell ? getResources().getString(AppResources.StringRes.Q98K_short) : getResources().getString(AppResources.StringRes.Q98K_cover) );
				}
				
				tv_price.setText(PriceFormatter.format(commodityId, price));
				tv_volume.setText(volume + "");
				
				// In the Taiwan market the volume is scaled by 1000. Volume 2 at price 35.5 gives
				// 71,000 there and 71 elsewhere, computed in float.
				if(Quadetec.isTaiwanMarket())
				{
					totalPrice = volume * price * 1000;
				}
				else
				{
					totalPrice = volume * price;
				}
				tv_totalPrice.setText(NumberFormats.formatGroupedInteger(Float.valueOf(totalPrice)));
				// Because the dialog is cancelable, cancelling reaches the listener below, which
				// finishes the activity just as OK does.
				builder.setTitle(title).setView(view).setCancelable(true).setPositiveButton( 
				getResources().getString(AppResources.StringRes.ok_btn) , 
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						AlertDialogActivity.this.finish() ;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						AlertDialogActivity.this.finish() ;
					}
				});
				break ;
		}
		
		AlertDialog dialog = builder.create() ;
		dialog.show() ;
	}
	
	
	@Override
	public void onBackPressed() {
		finish() ;
	}

}
