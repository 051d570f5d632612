/*
 * Stores and reads trend-screening data for two modes, TYPED and DIY, in a SQLite file named
 * trend.db, with one set of tables per mode. A trend is identified by id, type and period, and
 * findTrendSn turns that triple into an sn key. The sn then keys the advance rows (query date and
 * data time) and the result rows (commodity code, cost, change range). DIY channels also keep one
 * diymodule row per (id, type), which holds the name and the drawing settings that loadSettings
 * and saveModule read and write. Every method is static and shares one lazily built helper.
 * Inserts go through beginWrite, insertRow and commitWrite, which must be called in that order.
 */
package com.quadetec.android.quadetec.data.trend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.eq_paser;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class TrendDatabase
{
    /**
     * Builds the shared helper from the application context. SystemUtils.copyDatabaseFromAssets
     * runs for "trend.db" first, and only then does the helper open a database under that same
     * name.
     */
    private static void createHelper()
    {
        Context appContext = Quadetec.appContext();
        SystemUtils.copyDatabaseFromAssets(appContext, "trend.db");
        dbHelper = new TrendOpenHelper(appContext, "trend.db");
    }

	/**
	 * Holds the handle opened by beginWrite. insertRow and commitWrite use it, so they only work
	 * after beginWrite has set it and started a transaction.
	 */
	static SQLiteDatabase database;
    static TrendOpenHelper dbHelper;
	/**
	 * Runs once when the class loads, so dbHelper is normally set before any method uses it. The
	 * null checks in the row helpers rebuild it if it is ever missing.
	 */
	static
	{
		createHelper();
	}
	
	/**
	 * Opens the writable database and starts a transaction on the shared handle. A commitWrite
	 * call must follow, or the inserts made in between are not kept.
	 */
	public static void beginWrite()
	{
		database=dbHelper.getWritableDatabase();
		database.beginTransaction();
	}
	public static void insertRow(String table,ContentValues r)
	{
		try
		{
			database.insertOrThrow(table,null, r);
	    }
		catch(SQLException e)
		{
			e.getStackTrace();
		}
	}
    /**
     * Marks the transaction begun by beginWrite as successful and ends it, which commits every
     * insertRow made since then.
     */
    public static void commitWrite()
    {
    	database.setTransactionSuccessful();
    	database.endTransaction();
    }
	/**
	 * Deletes, updates and queries go through their own handle from the helper, outside any
	 * transaction begun by beginWrite. The where string is passed with no bind arguments, so
	 * callers build it by string concatenation.
	 */
	private static void deleteRows(String table,String sn)
	{
        if(dbHelper==null)
        {
            createHelper();
        }
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		db.delete(table, sn, null);		
	}
	private static void updateRows(String table,ContentValues r,String sn)
	{
        if(dbHelper==null)
        {
            createHelper();
        }
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		db.update(table, r,sn, null);		
	}
	/**
	 * index is passed as the ORDER BY clause. A null or empty value leaves the order up to SQLite.
	 */
	private static Cursor queryRows(String table,String sn,String index)
	{
        if(dbHelper==null)
        {
            createHelper();
        }
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		return db.query(table, null, sn, null, null, null, index);
	}
	private static class TrendOpenHelper extends SQLiteOpenHelper
	{
		/**
		 * Version 3 of the schema. Opening a file that has an older version runs onUpgrade.
		 */
		private static final int VERSION=3;
  		public TrendOpenHelper(Context context, String name) 
  		{
			super(context, name, null, VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db)
		{
            // Each mode has four tables: trend keys (typetrendtype/diytrendtype, whose
            // AUTOINCREMENT sn is column 0), advance rows, result rows and the plain trend table.
            // diymodule holds per-channel settings. Its columns in order are id, type, name,
            // period_count, supline_angle, preline_angle, Volatility, position and isempty, which
            // gives the indices 0 to 8 that loadTitle and loadSettings read.
            db.execSQL("CREATE TABLE typetrend(id INTEGER ,type INTEGER,period INTEGER);");
    		db.execSQL("CREATE TABLE typetrendtype(sn INTEGER PRIMARY KEY AUTOINCREMENT ,id INTEGER ,type INTEGER,period INTEGER);");
    		db.execSQL("CREATE TABLE typeadvance(sn INTEGER ,querydate INTEGER ,datatime INTEGER );");
    		db.execSQL("CREATE TABLE typeresult(sn INTEGER ,commodityid TEXT,cost Float,change_range Float);");
    		db.execSQL("CREATE TABLE diytrend(id INTEGER ,type INTEGER,period INTEGER);");
    		db.execSQL("CREATE TABLE diytrendtype(sn INTEGER PRIMARY KEY AUTOINCREMENT ,id INTEGER ,type INTEGER,period INTEGER);");
    		db.execSQL("CREATE TABLE diyadvance(sn INTEGER ,querydate INTEGER ,datatime INTEGER );");
    		db.execSQL("CREATE TABLE diyresult(sn INTEGER ,commodityid TEXT,cost Float,change_range Float);");
    		db.execSQL("CREATE TABLE diymodule(id INTEGER ,type INTEGER ,name TEXT ,period_count INTEGER ,supline_angle FLOAT ,preline_angle FLOAT ,Volatility FLOAT ,position TEXT  ,isempty BOOL);");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			if(newVersion>oldVersion)
			{
				switch(oldVersion)
				{
				// Case 1 has no break and falls through into case 2. Upgrading from version 1
				// therefore adds the change_range columns and also renames the channels. Upgrading
				// from version 2 only renames them.
				case 1:
					//typeresult
					db.execSQL("ALTER TABLE typeresult ADD change_range FLOAT ");
					//diyresult
					db.execSQL("ALTER TABLE diyresult ADD change_range FLOAT ");
				case 2:
					// rename the DIY channels of both types with the current prefix
					for(int i = 0; i < 6; i++)
					{
						// Rows for type 0 and type 1 get the same new name. For example, i = 2
						// sets the name to the current prefix followed by 3, matching the id + 1
						// numbering used everywhere else.
						String whereType = "id = " + i + " and type = 0";
						String whereDiy = "id = " + i + " and type = 1";
						ContentValues value = new ContentValues();
						value.put("name", channelPrefix() + (i + 1));
						db.update("diymodule", value, whereType, null);
						db.update("diymodule", value, whereDiy, null);
					}
					break;
				default:
					break;
				}
			}
			else
			{
				// When newVersion is not greater than oldVersion, every table is dropped and
				// recreated. All stored trends, results and channel settings are lost.
				db.execSQL("DROP TABLE IF EXISTS typetrend"); 
				db.execSQL("DROP TABLE IF EXISTS typetrendtype"); 
				db.execSQL("DROP TABLE IF EXISTS typeadvance"); 
				db.execSQL("DROP TABLE IF EXISTS typeresult"); 		
				db.execSQL("DROP TABLE IF EXISTS diytrend"); 
				db.execSQL("DROP TABLE IF EXISTS diytrendtype"); 
				db.execSQL("DROP TABLE IF EXISTS diyadvance");
				db.execSQL("DROP TABLE IF EXISTS diymodule");
				db.execSQL("DROP TABLE IF EXISTS diyresult");
				onCreate(db);
			}
		}
	}
	/**
	 * One stored result row as read back by loadResults. The boxed Float setters are unboxed on
	 * assignment, so passing null throws a NullPointerException.
	 */
	public static class TrendResult
	{
		private String commodityId;
		private float changeRange;
		private float cost;
		public String getCommodityId() {
			return commodityId;
		}
		public void setCommodityId(String commodityId) {
			this.commodityId = commodityId;
		}
		public void setChangeRange(Float changeRange) {
			this.changeRange = changeRange;
		}
		public float getCost() {
			return cost;
		}
		public void setCost(Float cost) {
			this.cost = cost;
		}
	}
	/**
	 * Settings for one DIY channel. position holds four fractions and defaults to 0.05, 0.05,
	 * 0.95, 0.95. loadSettings keeps that default when it has to create the row.
	 */
	public static class TrendSettings{
		int periodCount;
		float supLineAngle;
		float preLineAngle;
		float volatility;
		boolean isEmpty;
		float[] position = {0.05f, 0.05f, 0.95f, 0.95f};
		public boolean isEmpty() {
			return isEmpty;
		}
		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
		}
		public float[] getPosition() {
			return position;
		}
		public void setPosition(float[] position) {
			this.position = position;
		}
		public int getPeriodCount() {
			return periodCount;
		}
		public void setPeriodCount(int periodCount) {
			this.periodCount = periodCount;
		}
		public float getSupLineAngle() {
			return supLineAngle;
		}
		public void setSupLineAngle(float supLineAngle) {
			this.supLineAngle = supLineAngle;
		}
		public float getPreLineAngle() {
			return preLineAngle;
		}
		public void setPreLineAngle(float preLineAngle) {
			this.preLineAngle = preLineAngle;
		}
		public float getVolatility() {
			return volatility;
		}
		public void setVolatility(float volatility) {
			this.volatility = volatility;
		}
	}
	/**
	 * One entry in the channel list: its index from 0 to 5, its period, its display title and, in
	 * DIY mode only, its settings.
	 */
	public static class TrendChannel {
		int index;
		int period;
		String title;
		TrendSettings settings;

		public TrendSettings getSettings() {
			return settings;
		}

		public void setSettings(TrendSettings settings) {
			this.settings = settings;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getPeriod() {
			return period;
		}

		public void setPeriod(int period) {
			this.period = period;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Always returns exactly six channels with indices 0 to 5. The period is set to the type
	 * argument. In DIY mode each channel's loadSettings call may insert a default diymodule row,
	 * so listing the channels can write to the database.
	 */
	public static List<TrendChannel> loadChannels(Context ctx, int mode, int type) {
		List<TrendChannel> channels = new ArrayList<TrendChannel>();
		for (int i = 0; i < 6; i++) {
			TrendChannel channel = new TrendChannel();
			channel.setIndex(i);
			channel.setTitle(loadTitle(ctx, mode, i, type));
			channel.setPeriod(type);
			if (mode == Trend_Activity.ActivityMode.DIY.ordinal()) {
				channel.setSettings(loadSettings(i, type));
			}
			channels.add(channel);
		}
		return channels;
	}
	
	/**
	 * Chooses the channel name prefix from the Quadetec market checks. The channel number is
	 * appended to it, as in prefix + (id + 1).
	 */
	private static String channelPrefix() {
		if(Quadetec.isTaiwanMarket())
			return "通道 ";
		else if(Quadetec.isChinaMarket() || Quadetec.isUsSimplifiedCnVariant())
			return "通道 ";
		else
			return "DIY Channel ";
	}

	/**
	 * TYPED mode takes the title from string resources through getTitleText. Any other mode reads
	 * the name column (index 2) of the matching diymodule row. With no row, it returns the prefix
	 * plus id + 1 without inserting anything, so id 0 gives the prefix followed by 1.
	 */
	public static String loadTitle(Context ctx, int mode ,int id, int type){
		String title = "";
		if (mode == Trend_Activity.ActivityMode.TYPED.ordinal()) {
			title = getTitleText(ctx, id, type);
		} else {
			Cursor c = queryRows("diymodule",
					"id = " + id + " and type = " + type, null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					title = c.getString(2);
				}
			} else {
				title = channelPrefix() + (id + 1);
			}
			c.close();
		}
		return title;
	}
	/**
	 * Default settings for a module. The position string uses the same '&'-separated format that
	 * loadSettings splits, and isempty = 1 makes loadSettings report period count 40. The name, id
	 * and type are left untouched.
	 */
	private static void putDefaultModule(ContentValues value) {
		if(value != null) {
			value.put("period_count", 40);
			value.put("supline_angle", 0);
			value.put("preline_angle", 0);
			value.put("Volatility", 0);
			value.put("position", "0.05&0.05&0.95&0.95");
			value.put("isempty", 1);
		}
	}
	/**
	 * An existing row is reset to the defaults but keeps its name. A missing row is inserted with
	 * the defaults and the standard prefix name.
	 */
	public static void ensureModule(int id, int type){
		String where="id = "+id+" and type = "+type;
		Cursor c=queryRows("diymodule", where, null);
		if(c.getCount()>0){
			c.close();
			ContentValues newData=new ContentValues();
			putDefaultModule(newData);
			updateRows("diymodule", newData, where);
		}
		else{
			c.close();
			ContentValues newData = new ContentValues();
			newData.put("id", id);
			newData.put("type", type);
			newData.put("name", channelPrefix() + (id + 1));
			putDefaultModule(newData);
			beginWrite();
			insertRow("diymodule", newData);
			commitWrite();
		}
	}
	
	/**
	 * Only the name changes on an existing row. A missing row is created with this name and the
	 * default settings.
	 */
	public static void saveModuleName(int id, int type, String name){
		String where="id = "+id+" and type = "+type;
		Cursor c = queryRows("diymodule", where, null);
		if (c.getCount() > 0) {
			c.close();
			ContentValues newData = new ContentValues();
			newData.put("name", name);
			updateRows("diymodule", newData, where);
		} else {
			c.close();
			ContentValues newData = new ContentValues();
			newData.put("id", id);
			newData.put("type", type);
			newData.put("name", name);
			putDefaultModule(newData);
			beginWrite();
			insertRow("diymodule", newData);
			commitWrite();
		}
	}

	/**
	 * Reads the module row by column index. When isempty is 1, the period count is forced to 40
	 * whatever period_count holds. When the row is missing, a default row is inserted and default
	 * settings are returned.
	 */
	public static TrendSettings loadSettings(int id, int type){
		Cursor c= queryRows("diymodule", "id = "+id+" and type = "+type, null);
		TrendSettings settings =new TrendSettings();
		if(c.getCount()>0){
			if(c.moveToFirst()){
				settings.setSupLineAngle(c.getFloat(4));
				settings.setPreLineAngle(c.getFloat(5));
				settings.setVolatility(c.getFloat(6));
				settings.setEmpty(c.getInt(8) == 1);
				if(c.getInt(8) == 1)
					settings.setPeriodCount(40);
				else
					settings.setPeriodCount(c.getInt(3));
				// "0.05&0.05&0.95&0.95" splits into four parts, which are parsed in order into
				// positions. Any other number of parts falls back to the default rectangle.
				String[] position = c.getString(7).split("&");
				float[] positions = new float[4];
				if (position.length == 4) {
					for (int i = 0; i < position.length; i++) {
						positions[i] = Float.valueOf(position[i]);
					}
				} else {
					positions = new float[] { 0.05f, 0.05f, 0.95f, 0.95f };
				}
				settings.setPosition(positions);
			}
			c.close();
		}
		else{
			c.close();
			ContentValues newData = new ContentValues();
			newData.put("id", id);
			newData.put("type", type);
			newData.put("name", channelPrefix() + (id + 1));
			putDefaultModule(newData);
			beginWrite();
			insertRow("diymodule", newData);
			commitWrite();
			settings.setPeriodCount(40);
			settings.setSupLineAngle(0);
			settings.setPreLineAngle(0);
			settings.setVolatility(0);
			settings.setEmpty(true);
		}
		
		return settings;
	}
	
	/**
	 * 更新模组参数，若模组不存在则新增一个模组
	 */
	public static void saveModule(int id, int type, int periodCount,
			float supLineAngle, float preLineAngle, float volatility,
			float[] position) {
		// The position array must have at least four elements. For example, {0.1f, 0.2f, 0.9f,
		// 0.8f} becomes "0.1&0.2&0.9&0.8", which loadSettings later splits back apart.
		String where = "id = " + id + " and type = " + type;
		Cursor c = queryRows("diymodule", where, null);
		String pString = position[0] + "&" + position[1] + "&" + position[2]
				+ "&" + position[3];

		if (c.getCount() > 0) {
			c.close();
			ContentValues newData = new ContentValues();
			newData.put("period_count", periodCount);
			newData.put("supline_angle", supLineAngle);
			newData.put("preline_angle", preLineAngle);
			newData.put("Volatility", volatility);
			newData.put("position", pString);
			// Clearing isempty makes loadSettings return the stored period_count instead of the
			// default 40.
			newData.put("isempty", 0);
			updateRows("diymodule", newData, where);
		} else {
			c.close();
			ContentValues newData = new ContentValues();
			newData.put("id", id);
			newData.put("type", type);
			newData.put("name", channelPrefix() + (id + 1));
			newData.put("period_count", periodCount);
			newData.put("supline_angle", supLineAngle);
			newData.put("preline_angle", preLineAngle);
			newData.put("Volatility", volatility);
			newData.put("position", pString);
			newData.put("isempty", 0);
			beginWrite();
			insertRow("diymodule", newData);
			commitWrite();
		}
	}
	
	/**
	 * Returns the sn of the row matching id, type and period, and creates that row when none
	 * exists. After inserting, it queries again to read the sn that AUTOINCREMENT assigned. It
	 * returns -1 only if no row is found even after the insert. DIY mode uses diytrendtype and
	 * every other mode uses typetrendtype.
	 */
	public static int findTrendSn(int mode,int id,int type,int period){
		int sn=-1;
		String where="id = "+id+" and type = "+type+" and period = "+period;
		if(mode==Trend_Activity.ActivityMode.DIY.ordinal()){
			Cursor c=queryRows("diytrendtype", where, null);
			if(c.getCount()>0){
				if(c.moveToFirst()){
					sn=c.getInt(0);
				}
				c.close();
			}else{
				c.close();
				ContentValues newData=new ContentValues();
				newData.put("id", id);
				newData.put("type", type);
				newData.put("period", period);
				beginWrite();
				insertRow("diytrendtype", newData);
				commitWrite();
				c=queryRows("diytrendtype", where, null);
				if(c.getCount()>0){
					if(c.moveToFirst()){
						sn=c.getInt(0);
					}
				}
				c.close();
			}
			
		}else{
			// In the typed branch, rows are ordered by id, and the first row gives the sn if the
			// triple has been stored more than once.
			Cursor c=queryRows("typetrendtype", where, "id");
			if(c.getCount()>0){
				if(c.moveToFirst()){
					sn=c.getInt(0);
				}
				c.close();
			}else{
				c.close();
				ContentValues newData=new ContentValues();
				newData.put("id", id);
				newData.put("type", type);
				newData.put("period", period);
				beginWrite();
				insertRow("typetrendtype", newData);
				commitWrite();
				c=queryRows("typetrendtype", where, "id");
				if(c.getCount()>0){
					if(c.moveToFirst()){
						sn=c.getInt(0);
					}
				}
				c.close();
			}
		}
		return sn;
	}
	
	/**
	 * Returns column 2 (datatime) of the advance row for this sn, or -1 when there is no row.
	 * getAdvanceQueryDate is the same method reading column 1 instead.
	 */
	public static int getAdvanceDatatime(int mode,int sn){
		int dateTime=-1;
		if(mode==Trend_Activity.ActivityMode.DIY.ordinal()){
			Cursor c=queryRows("diyadvance", "sn = "+sn, null);
			if(c.getCount()>0 && c.moveToFirst()){
				dateTime=c.getInt(2);
			}
				
			c.close();
		}
		else{
			Cursor c=queryRows("typeadvance", "sn = "+sn, null);
			if(c.getCount()>0 && c.moveToFirst()){
				dateTime=c.getInt(2);
			}
			c.close();
		}
		
		return dateTime;
	}
	public static int getAdvanceQueryDate(int mode,int sn){
		int queryDate=-1;
		if(mode==Trend_Activity.ActivityMode.DIY.ordinal()){
			Cursor c=queryRows("diyadvance", "sn = "+sn, null);
			if(c.getCount()>0 && c.moveToFirst()){
				queryDate=c.getInt(1);
			}
			c.close();
		}
		else{
			Cursor c=queryRows("typeadvance", "sn = "+sn, null);
			if(c.getCount()>0 && c.moveToFirst()){
				queryDate=c.getInt(1);
			}
			c.close();
		}
		
		return queryDate;
	}

	/**
	 * Upserts by sn. An existing row has its two values overwritten, and a missing row is inserted
	 * inside its own transaction.
	 */
	public static void saveAdvance(int mode,int sn,int querryDate,int dataTime){
		String where="sn = "+sn;
		if(mode==Trend_Activity.ActivityMode.DIY.ordinal()){
			Cursor c=queryRows("diyadvance", where, null);
			if(c.getCount()>0){
				c.close();
				ContentValues newData=new ContentValues();
				newData.put("querydate", querryDate);
				newData.put("datatime", dataTime);
				updateRows("diyadvance", newData, where);
			}else{
				c.close();
				ContentValues newData=new ContentValues();
				newData.put("sn", sn);
				newData.put("querydate", querryDate);
				newData.put("datatime", dataTime);
				beginWrite();
				insertRow("diyadvance", newData);
				commitWrite();
			}
		}
		else{
			Cursor c=queryRows("typeadvance", where, null);
			if(c.getCount()>0){
				c.close();
				ContentValues newData=new ContentValues();
				newData.put("querydate", querryDate);
				newData.put("datatime", dataTime);
				updateRows("typeadvance", newData, where);
			}else{
				c.close();
				ContentValues newData=new ContentValues();
				newData.put("sn", sn);
				newData.put("querydate", querryDate);
				newData.put("datatime", dataTime);
				beginWrite();
				insertRow("typeadvance", newData);
				commitWrite();
			}
		}
		
	}
	
	/**
	 * Replaces all result rows for this sn. Old rows are deleted first, then every new item is
	 * inserted in one transaction. A null list only clears the rows. Here only TYPED selects
	 * typeresult, and any other mode writes to the diy tables.
	 */
	public static void saveResults(int mode,int sn,List<eq_paser.resultitem> results){
		String where="sn = "+sn;
		if(mode==Trend_Activity.ActivityMode.TYPED.ordinal()){
			deleteRows("typeresult", where);
			if(results!=null){
				beginWrite();
				for(int i=0;i<results.size();i++){
					ContentValues newData=new ContentValues();
					newData.put("sn", sn);
					newData.put("commodityid",results.get(i).getCode());
					newData.put("cost", results.get(i).getValue());
					newData.put("change_range", results.get(i).getChangeRate());
					insertRow("typeresult", newData);				
				}
				commitWrite();
			}
		}
		else{
			deleteRows("diyresult", where);
			if(results!=null){
				beginWrite();
				for(int i=0;i<results.size();i++){
					ContentValues newData=new ContentValues();
					newData.put("sn", sn);
					newData.put("commodityid",results.get(i).getCode());
					newData.put("cost", results.get(i).getValue());
					newData.put("change_range", results.get(i).getChangeRate());
					insertRow("diyresult", newData);				
				}
				commitWrite();
			}
		}
		
	}
	
	/**
	 * Only DIY selects diyresult here, and any other mode reads typeresult. On an empty cursor,
	 * moveToFirst leaves it after the last row, so the loop does not run and an empty list is
	 * returned.
	 */
	public static List<TrendResult> loadResults(int mode,int sn){
		Cursor c=queryRows(mode==Trend_Activity.ActivityMode.DIY.ordinal()?"diyresult":"typeresult", "sn = "+sn, "");
		List<TrendResult> results=new ArrayList<TrendResult>();
		for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){
			TrendResult temp=new TrendResult();
			// Columns follow the result schema: 1 is commodityid, 2 is cost and 3 is change_range.
			temp.setCommodityId(c.getString(1));
			temp.setChangeRange(c.getFloat(3));
			temp.setCost(c.getFloat(2));
			results.add(temp);
		}
		c.close();
		return results;
	}
	

	/**
	 * Type 2 maps ids 0 to 5 onto the typical buy, short, sell, cover, break-up and break-down
	 * strings. Every other type uses trend_long_0 to trend_long_5. An id outside 0 to 5 returns an
	 * empty string.
	 */
	public static String getTitleText(Context context,int id,int type){
		String tempString="";
		if(type==2){
			switch(id){
			case 0:
				tempString=context.getResources().getString(AppResources.StringRes.typical_buy_point);
				break;
			case 1:
				tempString=context.getResources().getString(AppResources.StringRes.typical_short_point);
				break;
			case 2:
				tempString=context.getResources().getString(AppResources.StringRes.typical_sell_point);
				break;
			case 3:
				tempString=context.getResources().getString(AppResources.StringRes.typical_cover_point);
				break;
			case 4:
				tempString=context.getResources().getString(AppResources.StringRes.typical_break_up);
				break;
			case 5:
				tempString=context.getResources().getString(AppResources.StringRes.typical_break_down);
				break;
				
			}
		}
		else{
			switch(id){
			case 0:
				tempString=context.getResources().getString(AppResources.StringRes.trend_long_0);
				break;
			case 1:
				tempString=context.getResources().getString(AppResources.StringRes.trend_long_1);
				break;
			case 2:
				tempString=context.getResources().getString(AppResources.StringRes.trend_long_2);
				break;
			case 3:
				tempString=context.getResources().getString(AppResources.StringRes.trend_long_3);
				break;
			case 4:
				tempString=context.getResources().getString(AppResources.StringRes.trend_long_4);
				break;
			case 5:
				tempString=context.getResources().getString(AppResources.StringRes.trend_long_5);
				break;				
			}
		}
		return tempString;
	}
	/**
	 * In type 2, buy and sell (ids 0 and 2) share trend_1, short and cover (ids 1 and 3) share
	 * trend_5, and both breaks (ids 4 and 5) share trend_4. Other types map ids 0 to 5 to trend_1
	 * to trend_6. Any other id returns null.
	 */
	public static Drawable getIconDrawable(Context context,int id,int type){
		Drawable tempDrawable=null;
		if(type==2){
			switch (id) {
			case 0:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_1);
				break;
			case 1:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_5);
				break;
			case 2:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_1);
				break;
			case 3:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_5);
				break;
			case 4:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_4);
				break;
			case 5:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_4);
				break;
			}
		}
		else{
			switch (id) {
			case 0:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_1);
				break;
			case 1:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_2);
				break;
			case 2:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_3);
				break;
			case 3:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_4);
				break;
			case 4:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_5);
				break;
			case 5:
				tempDrawable=context.getResources().getDrawable(AppResources.DrawableRes.trend_6);
				break;
			}
		}
		return tempDrawable;
	}
	

}
