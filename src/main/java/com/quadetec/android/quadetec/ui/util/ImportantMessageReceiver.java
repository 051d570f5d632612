package com.quadetec.android.quadetec.ui.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.quadetec.android.quadetec.Quadetec;

public class ImportantMessageReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		try
		{
			// When the app is in the background, the Quadetec activity is brought up with
			// CLEAR_TOP. The notice follows 500 ms later, after the launch has been sent.
			if ( !Quadetec.isInForeground() )
			{
				PendingIntent.getActivity(
						context, 
						0, 
						new Intent( context, Quadetec.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ), 
						PendingIntent.FLAG_IMMUTABLE).send();
				
				new Handler().postDelayed( new Runnable(){ @Override public void run(){
					Quadetec.showExpiryNotice() ;
				}}, 500);
			}
			else
			{
				Quadetec.showExpiryNotice() ;
			}
		}
		catch( PendingIntent.CanceledException e ) {
			e.printStackTrace();
		}
	}
}
