/*
 * Remembers an activity and, when a relaunch is forced, resets the stored state to 0 and starts
 * the main Quadetec activity with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an
 * existing instance. It also reorders the client's deadline date for the US market.
 */
package com.quadetec.android.quadetec.data.util;

import android.app.Activity;
import android.content.Intent;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;

import java.text.SimpleDateFormat;

public class SessionRestarter {

	private Activity activity;
	private SimpleDateFormat dateFormat= new SimpleDateFormat ("yyyy-MM-dd");

	public void startWith(Activity activity, boolean forceRelaunch) {
		this.activity = activity;
		// start passes false here, so it only records the activity.
		if (forceRelaunch)
			relaunch();
	}
	
	public void start(Activity activity){
		startWith(activity, false);
	}

	private void relaunch(){
		clearState();
		launchMain();
	}

	private void launchMain() {
		Intent main = new Intent(this.activity, Quadetec.class);
		main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(main);
	}

	private void clearState() {
		PreferenceStore
				.getInstance(this.activity)
				.setState(0);
	}
	
	/**
	 * For the US market, a dash-separated deadline is rearranged from first-second-third parts to
	 * second-third-first. Otherwise, or when there is no dash, the string is returned unchanged.
	 */
	public String getDateString(){
		if(Quadetec.isUsMarket()){
			if(Client
					.getDeadlineDate()
					.contains("-")){
				
				String [] deadlineDates = Client.getDeadlineDate()
						.split("-");
						
				return deadlineDates[1]+"-"+ deadlineDates[2]+"-"+ deadlineDates[0];
			}
			
		}
		
		return Client.getDeadlineDate();
	}
}
