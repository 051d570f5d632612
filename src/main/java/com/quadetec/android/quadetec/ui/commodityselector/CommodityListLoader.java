/*
 * Loads the commodity ids of one sector on a background thread and passes them to a callback.
 * loadAsync looks up the sector by id and starts a thread that calls loadSymbols. loadSymbols
 * picks the query from the sector's country code: China, Hong Kong and US markets each use their
 * own query, and any other code uses the cache's sector query. The callback runs on that worker
 * thread, not the caller's.
 */
package com.quadetec.android.quadetec.ui.commodityselector;

import android.database.Cursor;

import com.quadetec.android.quadetec.data.commodity.CommodityCursor;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.CommodityRow;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CommodityListLoader {
	
	private static List<String> loadSymbols( Sector sector ){
		String sectorType = sector.getType().getCountryCode();
		// The US match is an exact comparison with "US".
		boolean isUS = sectorType.equals("US");
		boolean isCN = SystemUtils.isChinaMarket(sectorType);
		boolean isHK = SystemUtils.isHongKongMarket(sectorType);
		boolean marketSpecific = ( isUS || isCN || isHK );
		if( marketSpecific ){
			// Query this sector's commodities by market.
			Cursor cursor;
			int sectorId = sector.getId();
			if (isCN) {
				cursor = CommodityRepository.cache.queryBySector(sectorId);
			}
			else
				if (isHK) {
					cursor = CommodityRepository.queryHkByClassification(sectorId,
							null, "_id");
				}
				else {
					// US
					cursor = CommodityRepository.queryUsByClassification(sectorId,
							null, "_id");
				}
			// A null cursor gives a null list, so the callback must accept null symbols.
			if( cursor == null ){
				return null;
			}
			CommodityCursor c = new CommodityCursor(cursor);
			List<String> symbols = new ArrayList<String>();
			
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped
			// and an empty list is returned.
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false ){
				String symbol = c.getCommodityId();
				symbols.add(symbol);
				cursor.moveToNext();
			}
			
			cursor.close();
			return symbols;
		}
		else{
			Cursor cursor = CommodityRepository.cache.queryBySectors(
					sector.getId());
			CommodityRow row = new CommodityRow(cursor);
			List<String> symbols = new ArrayList<String>();
			cursor.moveToFirst();
			while( cursor.isAfterLast() == false ){
				String symbol = row.getId();
				symbols.add(symbol);
				cursor.moveToNext();
			}
			cursor.close();
			return symbols;
		}
	}
	
	public static void loadAsync( int sectorID, final LoadCallback callback ){
		
		// For an unknown id the sector is null, no thread starts and the callback is never called.
		final Sector sector = Sector.sectors.get(sectorID);
		if( sector != null ){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// With a null callback, no query is run.
					if (callback != null) {
						List<String> symbols = loadSymbols(sector);
						callback.onLoaded(sector, symbols);
					}
				}
			});
			t.start();
		}
	}
	
	interface LoadCallback{
		void onLoaded( Sector sector, List<String> symbols );
	}

}
