/*
 * Stores screener alert state in a SQLite file named eod.db. The action table holds per-stock
 * alert rows, spolight holds per-slot counters and divergence holds per-symbol condition hits, and
 * each is keyed by a SearchType ordinal kept in a fun column. A static initializer copies the
 * database from assets and creates one shared helper. Most reads and writes go through private
 * helpers that call ensureInit first and select all columns, so the getInt and getString calls by
 * position depend on the column order DatabaseHelper declares. The class also holds per-market
 * minute-of-day limits and calendar shifts to a fixed raw UTC offset, which pick packed trade
 * dates and decide through daysBetween whether a stored alert date is stale.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so the helper and the tables it opens are shared by every caller in the
 * process.
 */
public class AlertScreener {
    /**
     * The single helper that every storage call uses. It is set during class loading and recreated
     * by ensureInit when absent. insertRow and resetSpolight read it directly without that check.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Holds 28 condition expressions. findMismatchIndex treats each array index as a divergence
     * row id, so index i here and divergence id i refer to the same condition. Within the shown
     * code only the length is read.
     */
    public static final String[] conditions;

    static {
        // init runs before conditions is assigned, so the database copy and the helper exist as
        // soon as any static member is first touched.
        AlertScreener.init();
        // Strings 0 to 15 are each an OR of three alternatives that step the day prefix by one (D0
        // with D1, D1 with D2, D2 with D3). Strings 16 to 27 test only D0 fields, and the
        // if(a>b)then(a-b)else(b-a)end form in them is the absolute difference, which must stay
        // under 7.
        conditions = new String[]{"(DUR30v0LOW < DUR30v1LOW and DUR30v0VOLUME > DUR30v1VOLUME and D0LAST > 0 and D1LAST > 0) or (DUR30_1v0LOW < DUR30_1v1LOW and DUR30_1v0VOLUME > DUR30_1v1VOLUME and D1LAST > 0 and D2LAST > 0) or (DUR30_2v0LOW < DUR30_2v1LOW and DUR30_2v0VOLUME > DUR30_2v1VOLUME and D2LAST > 0 and D3LAST > 0)", "(DUR30v0LOW < DUR30v1LOW and DUR30v0KD_K9 > DUR30v1KD_K9 and D0LAST > 0 and D1LAST > 0) or (DUR30_1v0LOW < DUR30_1v1LOW and DUR30_1v0KD_K9 > DUR30_1v1KD_K9 and D1LAST > 0 and D2LAST > 0) or (DUR30_2v0LOW < DUR30_2v1LOW and DUR30_2v0KD_K9 > DUR30_2v1KD_K9 and D2LAST > 0 and D3LAST > 0)", "(DUR30v0LOW < DUR30v1LOW and DUR30v0RSI5 > DUR30v1RSI5 and D0LAST > 0 and D1LAST > 0) or (DUR30_1v0LOW < DUR30_1v1LOW and DUR30_1v0RSI5 > DUR30_1v1RSI5 and D1LAST > 0 and D2LAST > 0) or (DUR30_2v0LOW < DUR30_2v1LOW and DUR30_2v0RSI5 > DUR30_2v1RSI5 and D2LAST > 0 and D3LAST > 0)", "(DUR30v0LOW < DUR30v1LOW and DUR30v0MACD9 > DUR30v1MACD9 and D0LAST > 0 and D1LAST > 0) or (DUR30_1v0LOW < DUR30_1v1LOW and DUR30_1v0MACD9 > DUR30_1v1MACD9 and D1LAST > 0 and D2LAST > 0) or (DUR30_2v0LOW < DUR30_2v1LOW and DUR30_2v0MACD9 > DUR30_2v1MACD9 and D2LAST > 0 and D3LAST > 0)", "(DUR30v0LOW < DUR30v1LOW and DUR30v0OBV60 > DUR30v1OBV60 and D0LAST > 0 and D1LAST > 0) or (DUR30_1v0LOW < DUR30_1v1LOW and DUR30_1v0OBV60 > DUR30_1v1OBV60 and D1LAST > 0 and D2LAST > 0) or (DUR30_2v0LOW < DUR30_2v1LOW and DUR30_2v0OBV60 > DUR30_2v1OBV60 and D2LAST > 0 and D3LAST > 0)", "(DUR30p0HIGH > DUR30p1HIGH and DUR30p0VOLUME < DUR30p1VOLUME and D0LAST > 0 and D1LAST > 0) or (DUR30_1p0HIGH > DUR30_1p1HIGH and DUR30_1p0VOLUME < DUR30_1p1VOLUME and D1LAST > 0 and D2LAST > 0) or (DUR30_2p0HIGH > DUR30_2p1HIGH and DUR30_2p0VOLUME < DUR30_2p1VOLUME and D2LAST > 0 and D3LAST > 0)", "(DUR30p0HIGH > DUR30p1HIGH and DUR30p0KD_K9 < DUR30p1KD_K9 and D0LAST > 0 and D1LAST > 0) or (DUR30_1p0HIGH > DUR30_1p1HIGH and DUR30_1p0KD_K9 < DUR30_1p1KD_K9 and D1LAST > 0 and D2LAST > 0) or (DUR30_2p0HIGH > DUR30_2p1HIGH and DUR30_2p0KD_K9 < DUR30_2p1KD_K9 and D2LAST > 0 and D3LAST > 0)", "(DUR30p0HIGH > DUR30p1HIGH and DUR30p0RSI5 < DUR30p1RSI5 and D0LAST > 0 and D1LAST > 0) or (DUR30_1p0HIGH > DUR30_1p1HIGH and DUR30_1p0RSI5 < DUR30_1p1RSI5 and D1LAST > 0 and D2LAST > 0) or (DUR30_2p0HIGH > DUR30_2p1HIGH and DUR30_2p0RSI5 < DUR30_2p1RSI5 and D2LAST > 0 and D3LAST > 0)", "(DUR30p0HIGH > DUR30p1HIGH and DUR30p0MACD9 < DUR30p1MACD9 and D0LAST > 0 and D1LAST > 0) or (DUR30_1p0HIGH > DUR30_1p1HIGH and DUR30_1p0MACD9 < DUR30_1p1MACD9 and D1LAST > 0 and D2LAST > 0) or (DUR30_2p0HIGH > DUR30_2p1HIGH and DUR30_2p0MACD9 < DUR30_2p1MACD9 and D2LAST > 0 and D3LAST > 0)", "(DUR30p0HIGH > DUR30p1HIGH and DUR30p0OBV60 < DUR30p1OBV60 and D0LAST > 0 and D1LAST > 0) or (DUR30_1p0HIGH > DUR30_1p1HIGH and DUR30_1p0OBV60 < DUR30_1p1OBV60 and D1LAST > 0 and D2LAST > 0) or (DUR30_2p0HIGH > DUR30_2p1HIGH and DUR30_2p0OBV60 < DUR30_2p1OBV60 and D2LAST > 0 and D3LAST > 0)", "(D0PRC_MA5 > D0PRC_MA20 and D1PRC_MA5 < D1PRC_MA20) or (D1PRC_MA5 > D1PRC_MA20 and D2PRC_MA5 < D2PRC_MA20) or (D2PRC_MA5 > D2PRC_MA20 and D3PRC_MA5 < D3PRC_MA20)", "(D0PRC_MA5 < D0PRC_MA20 and D1PRC_MA5 > D1PRC_MA20) or (D1PRC_MA5 < D1PRC_MA20 and D2PRC_MA5 > D2PRC_MA20) or (D2PRC_MA5 < D2PRC_MA20 and D3PRC_MA5 > D3PRC_MA20)", "(D0PRC_MA20 > D0PRC_MA60 and D1PRC_MA20 < D1PRC_MA60) or (D1PRC_MA20 > D1PRC_MA60 and D2PRC_MA20 < D2PRC_MA60) or (D2PRC_MA20 > D2PRC_MA60 and D3PRC_MA20 < D3PRC_MA60)", "(D0PRC_MA20 < D0PRC_MA60 and D1PRC_MA20 > D1PRC_MA60) or (D1PRC_MA20 < D1PRC_MA60 and D2PRC_MA20 > D2PRC_MA60) or (D2PRC_MA20 < D2PRC_MA60 and D3PRC_MA20 > D3PRC_MA60)", "(D0BIAS20 > 10) or (D1BIAS20 > 10) or (D2BIAS20 > 10)", "(D0BIAS20 < -10) or (D1BIAS20 < -10) or (D2BIAS20 < -10)", "D0SPT_SLP30 > 10 and D0SPT_SLP30 < 30 and D0RST_SLP30 > 10 and D0RST_SLP30 < 30 and if(D0SPT_SLP30>D0RST_SLP30)then(D0SPT_SLP30-D0RST_SLP30)else(D0RST_SLP30-D0SPT_SLP30)end<7", "D0SPT_SLP30 > 30 and D0RST_SLP30  > 30 and if(D0SPT_SLP30 > D0RST_SLP30)then(D0SPT_SLP30 - D0RST_SLP30)else(D0RST_SLP30 - D0SPT_SLP30)end<7", "D0RST_SLP30<7 and D0RST_SLP30>-7 and D0SPT_SLP30<7 and D0SPT_SLP30>-7 and D0VOLA_SPT30> 0.2", "D0RST_SLP30<7 and D0RST_SLP30>-7 and D0SPT_SLP30<7 and D0SPT_SLP30>-7 and D0VOLA_SPT30> 0 and D0VOLA_SPT30< 0.2", "D0SPT_SLP30<-10 and D0SPT_SLP30>-30 and D0RST_SLP30<-10 and D0RST_SLP30>-30 and if(D0SPT_SLP30>D0RST_SLP30)then(D0SPT_SLP30-D0RST_SLP30)else(D0RST_SLP30-D0SPT_SLP30)end<7", "D0SPT_SLP30 < -30 and D0RST_SLP30 < -30 and if(D0SPT_SLP30>D0RST_SLP30)then(D0SPT_SLP30-D0RST_SLP30)else(D0RST_SLP30-D0SPT_SLP30)end<7", "D0SPT_SLP60 > 10 and D0SPT_SLP60 < 30 and D0RST_SLP60 > 10 and D0RST_SLP60 < 30 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7", "D0SPT_SLP60 > 30 and D0RST_SLP60  > 30 and if(D0SPT_SLP60 > D0RST_SLP60)then(D0SPT_SLP60 - D0RST_SLP60)else(D0RST_SLP60 - D0SPT_SLP60)end<7", "D0RST_SLP60<7 and D0RST_SLP60>-7 and D0SPT_SLP60<7 and D0SPT_SLP60>-7 and D0VOLA_SPT60> 0.2", "D0RST_SLP60<7 and D0RST_SLP60>-7 and D0SPT_SLP60<7 and D0SPT_SLP60>-7 and D0VOLA_SPT60> 0 and D0VOLA_SPT60< 0.2", "D0SPT_SLP60<-10 and D0SPT_SLP60>-30 and D0RST_SLP60<-10 and D0RST_SLP60>-30 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7", "D0SPT_SLP60 < -30 and D0RST_SLP60 < -30 and if(D0SPT_SLP60>D0RST_SLP60)then(D0SPT_SLP60-D0RST_SLP60)else(D0RST_SLP60-D0SPT_SLP60)end<7"};
    }

    /**
     * Builds one flag string per code, made of six "1:" or "0:" parts for hasDivergence groups 0
     * to 5 in order. For example, a code with hits only in group 1 maps to "0:1:0:0:0:0:",
     * including the trailing colon.
     */
    public static HashMap<String, String> buildDivergenceMap(final List<String> stockCodes) {
        List<String> copy;
        // Copies the list while holding its monitor, so callers that lock the same list while
        // editing it cannot change it during the copy. The loop then runs on the copy without the
        // lock.
        synchronized(stockCodes) {
            copy = new ArrayList<String>(stockCodes);
        }

        // An empty list gives null rather than an empty map, so callers must check for null.
        if(copy.size() == 0) {
            return null;
        }

        HashMap<String, String> divergenceScreener = new HashMap<String, String>();
        String flags;
        for(int i = 0; i < copy.size(); ++i) {
            flags = "";
            // The bound 6 limits the flags to hasDivergence groups 0 to 5, which are the group
            // numbers that map to ids 0 to 15.
            for(int j = 0; j < 6; ++j) {
                if(hasDivergence(copy.get(i), j)) {
                    flags += "1:";
                } else {
                    flags += "0:";
                }
            }

            divergenceScreener.put(copy.get(i), flags);
        }
        return divergenceScreener;
    }

    /**
     * Creating the helper does not open the database. The file is opened lazily by the first
     * getWritableDatabase call.
     */
    private static void init() {
        Context context = Quadetec.appContext();
        // The copy happens before the helper is built, so the helper opens the copied file under
        // the same name.
        SystemUtils.copyDatabaseFromAssets(context, "eod.db");
        AlertScreener.dbHelper = new DatabaseHelper(context, "eod.db");
    }

    /**
     * True only when exactly 12 TREN rows (fun 1) of type 0 have count 0. With 11 or 13 such rows
     * the answer is false, and it is also false when no helper is available.
     */
    public static boolean isSpolightCleared() {
        Cursor query = AlertScreener.queryRows("spolight", "count = 0 and fun = 1 and type = 0", "id");
        Boolean result = false;
        if(query != null) {
            // After resetSpolight or a fresh onCreate there are exactly 12 TREN type 0 rows, so
            // this holds until one of them gets a nonzero count.
            result = query.getCount() == 12;
            query.close();
        }
        return result;
    }

    /**
     * Checks whether all 12 TREN type 0 rows carry currentDate as their querydate. The date is
     * spliced into the SQL as a number, so it must be the same packed int that the writes store.
     */
    public static boolean isSpolightQueried(int currentDate) {
        Cursor query = AlertScreener.queryRows("spolight", "querydate = " + currentDate + " and fun = 1" + " and type = 0", "id");
        Boolean result = false;
        if(query != null) {
            result = query.getCount() == 12;
            query.close();
        }
        return result;
    }

    /**
     * A lazy guard used by the query, update and delete helpers. It rebuilds the helper only when
     * the field is null.
     */
    private static void ensureInit() {
        if(AlertScreener.dbHelper == null) {
            AlertScreener.init();
        }
    }

    /**
     * Updates the count of the spolight row that matches id, function ordinal and type, or inserts
     * that row when no row matches. A date of -1 means keep the stored querydate on update and
     * write 0 on insert.
     */
    public static void upsertSpolight(AlertScreener.SearchType function, int id, int type, int tol, int date) {
        AlertScreener.ensureInit();
        if(AlertScreener.dbHelper == null) {
            return;
        }

        SQLiteDatabase database = AlertScreener.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("count", Integer.valueOf(tol));
        // The -1 sentinel leaves querydate out of the values, so an update does not touch it.
        if(date != -1) {
            values.put("querydate", Integer.valueOf(date));
        }

        // The where clause is built from ints and an ordinal, so no argument binding is needed.
        // The update returns how many rows changed.
        int i = database.update("spolight", values, "id = " + id + " and fun = " + function.ordinal() + " and type = " + type, null);
        // No row changed, so the row is missing. The same values object is extended with the key
        // columns, so the insert carries count, and querydate when one was given.
        if(i == 0) {
            values.put("id", Integer.valueOf(id));
            values.put("period", Integer.valueOf(0));
            values.put("type", Integer.valueOf(type));
            values.put("fun", Integer.valueOf(function.ordinal()));
            // For example, upsertSpolight(TREN, 3, 0, 5, -1) on a missing row inserts id 3, fun 1,
            // type 0, count 5, period 0 and querydate 0.
            if(date == -1) {
                values.put("querydate", Integer.valueOf(0));
            }

            // CONFLICT_REPLACE only matters when a uniqueness constraint exists on the table. The
            // onCreate schema declares none.
            database.insertWithOnConflict("spolight", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Same matching and -1 querydate rule as upsertSpolight, but it never inserts. When no row
     * matches id, fun and type, nothing is written.
     */
    public static void updateSpolight(AlertScreener.SearchType function, int id, int type, int tol, int date) {
        ContentValues values = new ContentValues();
        values.put("count", Integer.valueOf(tol));
        if(date != -1) {
            values.put("querydate", Integer.valueOf(date));
        }

        AlertScreener.updateRows("spolight", values, "id = " + id + " and fun = " + function.ordinal() + " and type = " + type);
    }

    /**
     * Empties spolight, action and divergence. It then seeds 24 PATTERN rows (ids 0 to 11, each
     * with type 0 and type 1) and 12 TREN rows (ids 0 to 11, type 0), all with count and querydate
     * 0.
     */
    public static void resetSpolight() {
        // Precondition: dbHelper must already be set. This path does not go through ensureInit,
        // and it clears action and divergence as well as spolight.
        AlertScreener.dbHelper.getWritableDatabase().delete("spolight", null, null);
        AlertScreener.dbHelper.getWritableDatabase().delete("action", null, null);
        AlertScreener.dbHelper.getWritableDatabase().delete("divergence", null, null);
        ContentValues values;
        for(int i = 0; i < 12; ++i) {
            values = new ContentValues();
            values.put("id", Integer.valueOf(i));
            values.put("fun", Integer.valueOf(AlertScreener.SearchType.PATTERN.ordinal()));
            values.put("period", Integer.valueOf(0));
            values.put("type", Integer.valueOf(0));
            values.put("count", Integer.valueOf(0));
            values.put("querydate", Integer.valueOf(0));
            AlertScreener.insertRow("spolight", values);
            // The second row of each pair differs only in type 1, so each PATTERN id has one row
            // per type.
            ContentValues shortValues = new ContentValues();
            shortValues.put("id", Integer.valueOf(i));
            shortValues.put("fun", Integer.valueOf(AlertScreener.SearchType.PATTERN.ordinal()));
            shortValues.put("period", Integer.valueOf(0));
            shortValues.put("type", Integer.valueOf(1));
            shortValues.put("count", Integer.valueOf(0));
            shortValues.put("querydate", Integer.valueOf(0));
            AlertScreener.insertRow("spolight", shortValues);
        }

        // TREN gets only type 0 rows, which is why isSpolightCleared and isSpolightQueried expect
        // exactly 12 rows of fun 1 and type 0.
        for(int i = 0; i < 12; ++i) {
            values = new ContentValues();
            values.put("id", Integer.valueOf(i));
            values.put("fun", Integer.valueOf(AlertScreener.SearchType.TREN.ordinal()));
            values.put("period", Integer.valueOf(0));
            values.put("type", Integer.valueOf(0));
            values.put("count", Integer.valueOf(0));
            values.put("querydate", Integer.valueOf(0));
            AlertScreener.insertRow("spolight", values);
        }
    }

    /**
     * Returns the rows of one function ordered by id, each as a map with keys id, type and tol. An
     * empty table gives an empty list, and a missing helper also gives an empty list.
     */
    public static List<HashMap<String, Integer>> getSpolightList(AlertScreener.SearchType function) {
        Cursor query = AlertScreener.queryRows("spolight", "fun = " + function.ordinal(), "id");
        int i;
        List<HashMap<String, Integer>> list = new ArrayList<HashMap<String, Integer>>();
        if(query != null) {
            query.moveToFirst();
            while(!query.isAfterLast()) {
                // Column indexes follow the spolight order in onCreate: 0 id, 2 type, 3 count. The
                // count value is published under the key "tol".
                i = query.getInt(0);
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                map.put("id", i);
                map.put("type", query.getInt(2));
                map.put("tol", query.getInt(3));
                list.add(map);
                query.moveToNext();
            }

            query.close();
        }

        return list;
    }

    /**
     * Returns the querydate of the lowest-id row for the function, or 0 when there are no rows.
     * Other rows may hold other dates, but only the first is read.
     */
    public static int getSpolightQueryDate(AlertScreener.SearchType function) {
        Cursor query = AlertScreener.queryRows("spolight", "fun = " + function.ordinal(), "id");
        int queryDate = 0;
        if(query != null) {
            // moveToFirst is false on an empty cursor, which keeps queryDate at 0.
            if(query.moveToFirst()) {
                queryDate = query.getInt(4);
            }
            query.close();
        }
        return queryDate;
    }

    /**
     * Lists every action row of the function in table order, with keys id (commodityid), type and
     * value (alertvalue). On an empty cursor isAfterLast is already true, so the loop does not
     * run.
     */
    public static List<HashMap<String, String>> getActionList(AlertScreener.SearchType function) {
        Cursor query = AlertScreener.queryRows("action", "fun = " + function.ordinal(), null);
        String id;
        String type;
        String alertValue;
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if(query != null) {
            query.moveToFirst();
            while(!query.isAfterLast()) {
                // Columns follow the action order in onCreate: 0 commodityid, 2 type, 3
                // alertvalue.
                id = query.getString(0);
                type = query.getString(2);
                alertValue = query.getString(3);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("type", type);
                map.put("value", alertValue);
                list.add(map);
                query.moveToNext();
            }

            query.close();
        }

        return list;
    }

    /**
     * Removes the token custom_long_N (side 0) or custom_short_N (any other side) from the
     * &-separated alertvalue of each action row of the function that contains it, keeping the
     * other tokens in order.
     */
    public static void clearCustomAlert(int position, int side, AlertScreener.SearchType function) {
        int i;
        String alertName;
        int period;

        if(side == 0) {
            alertName = "custom_long_";
        } else {
            alertName = "custom_short_";
        }

        // The position is appended as decimal text, for example position 1 with side 0 gives
        // "custom_long_1".
        alertName = alertName + position;
        // The LIKE pattern is a substring match, so "custom_long_1" also selects rows that hold
        // only "custom_long_12". Those rows are rewritten unchanged because the split step below
        // keeps only tokens that are not an exact match.
        Cursor query = AlertScreener.queryRows("action", "alertvalue LIKE \"%" + alertName + "%\" and fun = " + function.ordinal(), null);
        if(query != null) {
            query.moveToFirst();
            while(!query.isAfterLast()) {
                String stockId = query.getString(0);
                period = query.getInt(1);
                String alertValue = query.getString(3);
                // For example, "custom_long_1&custom_long_12" becomes "custom_long_12", and
                // "custom_long_1" alone becomes an empty string.
                String[] split = alertValue.split("&");
                alertValue = "";
                for(i = 0; i < split.length; ++i) {
                    // Tokens are compared whole with equals, and the first kept token is written
                    // without a leading "&".
                    if(!split[i].equals(alertName)) {
                        if(alertValue.length() == 0) {
                            alertValue = alertValue + split[i];
                        } else {
                            alertValue = alertValue + "&" + split[i];
                        }
                    }
                }

                // Rows are rewritten by commodityid, function and the period read from the row.
                String where = "commodityid = ? and period = " + period + " and fun = ?";
                ContentValues values = new ContentValues();
                values.put("alertvalue", alertValue);
                AlertScreener.updateRows("action", values, where, new String[]{stockId, String.valueOf(function.ordinal())});
                query.moveToNext();
            }
            query.close();
        }
    }

    /**
     * Writes values as the whole alertvalue of the stock's action row for the function, inserting
     * a row when none exists. On update only alertvalue and querydate change, so a stored type is
     * kept and the type argument is used only for a new row.
     */
    public static void setAlertValue(String stockId, String values, AlertScreener.SearchType function, int date, int type) {
        String where = "commodityid = ? and fun = " + function.ordinal();
        String[] whereArgs = new String[]{stockId};
        Cursor query = AlertScreener.queryRows("action", where, whereArgs, null);
        if(query != null) {
            int count = query.getCount();
            query.close();
            // The count is taken and the cursor closed before writing, so no cursor stays open
            // across the insert or update.
            if(count == 0) {
                ContentValues insertor = new ContentValues();
                insertor.put("commodityid", stockId);
                insertor.put("fun", Integer.valueOf(function.ordinal()));
                insertor.put("alertvalue", values);
                insertor.put("period", Integer.valueOf(0));
                insertor.put("type", Integer.valueOf(type));
                insertor.put("querydate", Integer.valueOf(date));
                AlertScreener.insertRow("action", insertor);
            } else {
                ContentValues updator = new ContentValues();
                updator.put("alertvalue", values);
                updator.put("querydate", Integer.valueOf(date));
                AlertScreener.updateRows("action", updator, where, whereArgs);
            }
        }
    }

    /**
     * Merges the &-separated tokens in values into the stock's stored alertvalue, stores the
     * result with grade as type and date as querydate, and returns it. With no stored row it
     * inserts values as given. When values is empty it only reads. A null cursor returns an empty
     * string without writing.
     */
    public static String mergeAlertValue(String stockId, String values, AlertScreener.SearchType funcType, int date, int grade) {
        String where = "commodityid = ? and fun = " + funcType.ordinal();
        String[] whereArgs = new String[]{stockId};
        Cursor query = AlertScreener.queryRows("action", where, whereArgs, null);
        int i;

        String alertValues = "";
        if(query != null) {
            int countResult = query.getCount();
            // First case: there is no row yet. The returned string is exactly what was inserted.
            if(countResult == 0) {
                query.close();
                ContentValues insertor = new ContentValues();
                insertor.put("commodityid", stockId);
                insertor.put("fun", Integer.valueOf(funcType.ordinal()));
                insertor.put("alertvalue", values);
                insertor.put("period", Integer.valueOf(0));
                insertor.put("type", Integer.valueOf(grade));
                insertor.put("querydate", Integer.valueOf(date));
                AlertScreener.insertRow("action", insertor);
                return values;
            } else if(values.length() == 0) {
                if(query.moveToFirst()) {
                    alertValues = query.getString(3);
                }

                query.close();
                return alertValues;
            } else {
                // Third case: only the first matching row is read, while the update below rewrites
                // every row of this stock and function.
                if(query.moveToFirst()) {
                    alertValues = query.getString(3);
                    if(alertValues.length() > 0) {
                        String[] split = values.split("&");
                        for(i = 0; i < split.length; ++i) {
                            // Presence is a substring test, and each missing token is put in
                            // front. For example, stored "a&b" with values "c&a" gives "c&a&b".
                            if(alertValues.indexOf(split[i]) == -1) {
                                alertValues = split[i] + "&" + alertValues;
                            }
                        }
                    } else {
                        alertValues = values;
                    }
                }

                query.close();
                ContentValues updator = new ContentValues();
                updator.put("alertvalue", alertValues);
                // The grade and date are written even when every token was already present.
                updator.put("type", Integer.valueOf(grade));
                updator.put("querydate", Integer.valueOf(date));
                AlertScreener.updateRows("action", updator, where, whereArgs);
            }
        }

        return alertValues;
    }

    /**
     * The key an unsaved stock passes on: the stored alert value of the stock with the new tokens
     * of found added, as mergeAlertValue would store it, but nothing is written.
     */
    public static String buildSearchKey(String stockId, String found, AlertScreener.SearchType funcType, int date, int grade) {
        String stored = "";
        Cursor query = AlertScreener.queryRows("action", "commodityid = ? and fun = " + funcType.ordinal(), new String[]{stockId}, null);
        if (query != null) {
            if (query.moveToFirst()) {
                stored = query.getString(3);
            }
            query.close();
        }
        // When either side is empty the other is returned: an unsaved stock with no stored row
        // gets found unchanged, and an empty found gets the stored value.
        if (stored.length() == 0 || found.length() == 0) {
            return found.length() == 0 ? stored : found;
        }
        // Uses the same substring test and front insertion as mergeAlertValue. For example, stored
        // "x" with found "y&x" returns "y&x".
        for (String token : found.split("&")) {
            if (stored.indexOf(token) == -1) {
                stored = token + "&" + stored;
            }
        }
        return stored;
    }

    /**
     * Turns the action rows of a function into StockItem objects, using each row's querydate
     * relative to targetDate to choose between the saved pattern keys and the keys drained from
     * PatternScreener's queue.
     */
    public static List<PatternScreener.StockItem> getStockItems(int targetDate, AlertScreener.SearchType searchType) {
        Cursor cursor = AlertScreener.queryRows("action", "fun = " + searchType.ordinal(), null);
        ArrayList<PatternScreener.StockItem> stocks = new ArrayList<>();
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                // Keys are drained only when action rows exist, and they are drained before the
                // function check, so a TREN call with rows still empties the queue.
                ArrayList keys = new ArrayList(PatternScreener.drainQueuedKeys());
                // Only PATTERN produces items. Any other function returns an empty list once the
                // cursor is closed.
                if (!searchType.equals(AlertScreener.SearchType.PATTERN)) {
                    cursor.close();
                    return stocks;
                }
                List<String> matchedPatterns = PatternScreener.buildKeys();
                // convertTimeZone shifts this fresh calendar to the market offset before the
                // day-end test.
                boolean beforeDayEnd = AlertScreener.isBeforeDayEnd(AlertScreener.convertTimeZone(Calendar.getInstance()));
                cursor.moveToFirst();
                while(true) {
                    if(cursor.isAfterLast()) {
                        break;
                    }
                    int daysDiff = 0;
                    // Column 4 is querydate in the action schema. A value of 0 means no date has
                    // been recorded.
                    int signDate = cursor.getInt(4);
                    if(signDate > 0) {
                        daysDiff = AlertScreener.daysBetween(targetDate, signDate);
                    }
                    PatternScreener.StockItem stockItem;
                    // An undated row is always listed as saved with the pattern keys from
                    // buildKeys.
                    if(signDate == 0) {
                        stockItem = new PatternScreener.StockItem();
                        stockItem.setCode(cursor.getString(0));
                        stockItem.setPeriod(cursor.getInt(2));
                        stockItem.setPatterns(matchedPatterns);
                        stockItem.setSaved(true);
                        stocks.add(stockItem);
                    } else if(daysDiff < 1) {
                        if(!beforeDayEnd) {
                            if(daysDiff > 0) {
                                stockItem = new PatternScreener.StockItem();
                                stockItem.setCode(cursor.getString(0));
                                stockItem.setPeriod(cursor.getInt(2));
                                stockItem.setPatterns(matchedPatterns);
                                stockItem.setSaved(true);
                                stocks.add(stockItem);
                            } else if(keys.size() > 0) {
                                stockItem = new PatternScreener.StockItem();
                                stockItem.setCode(cursor.getString(0));
                                stockItem.setPeriod(cursor.getInt(2));
                                stockItem.setPatterns(keys);
                                stockItem.setSaved(false);
                                stocks.add(stockItem);
                            }
                        } else if(keys.size() > 0) {
                            stockItem = new PatternScreener.StockItem();
                            stockItem.setCode(cursor.getString(0));
                            stockItem.setPeriod(cursor.getInt(2));
                            stockItem.setPatterns(keys);
                            stockItem.setSaved(false);
                            stocks.add(stockItem);
                        }
                    } else {
                        // A daysDiff of 1 or more, for example targetDate two days after
                        // querydate, lists the row as saved with the buildKeys list.
                        stockItem = new PatternScreener.StockItem();
                        stockItem.setCode(cursor.getString(0));
                        stockItem.setPeriod(cursor.getInt(2));
                        stockItem.setPatterns(matchedPatterns);
                        stockItem.setSaved(true);
                        stocks.add(stockItem);
                    }
                    cursor.moveToNext();
                }

                // Both lists are cleared after the items are built. The items were given these
                // same list objects through setPatterns.
                keys.clear();
                matchedPatterns.clear();
            }
            cursor.close();
            return stocks;
        }

        return stocks;
    }

    /**
     * Lists every action row of the function as a saved item carrying the buildKeys list, with no
     * date test. The date argument is not read.
     */
    public static List<PatternScreener.StockItem> loadStockItems(int date, AlertScreener.SearchType funcType) {
        Cursor query = AlertScreener.queryRows("action", "fun = " + funcType.ordinal(), null);
        ArrayList<PatternScreener.StockItem> stockItems = new ArrayList<PatternScreener.StockItem>();
        if(query != null) {
            int count = query.getCount();
            // The queue is drained on every call that gets a cursor, even when the function is not
            // PATTERN or there are no rows.
            ArrayList<String> customKeys = new ArrayList<String>(PatternScreener.drainQueuedKeys());
            if(!funcType.equals(AlertScreener.SearchType.PATTERN)) {
                query.close();
                return stockItems;
            }

            List<String> patternKeys = PatternScreener.buildKeys();
            if(count > 0) {
                query.moveToFirst();
                while(!query.isAfterLast()) {
                    PatternScreener.StockItem stockItem = new PatternScreener.StockItem();
                    stockItem.setCode(query.getString(0));
                    stockItem.setPeriod(query.getInt(2));
                    stockItem.setPatterns(patternKeys);
                    stockItem.setSaved(true);
                    stockItems.add(stockItem);
                    query.moveToNext();
                }
            }
            query.close();

            customKeys.clear();
            patternKeys.clear();
        }

        return stockItems;
    }

    /**
     * Uses the device's local clock without a market shift. The bound is inclusive, so for a
     * Taiwan session end of 810 the time 13:30 still counts as before.
     */
    public static boolean isBeforeCloseMinute() {
        Calendar c = Calendar.getInstance();
        int minuteOfDay = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return minuteOfDay <= getSessionEnd();
    }

    /**
     * Reads the calendar as given, so callers shift it first. With no market flag set the limit is
     * 0, and only 00:00 passes.
     */
    public static boolean isBeforeNightEnd(Calendar calendar) {
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return minuteOfDay <= getEarlyEnd();
    }

    /**
     * Inclusive test against getLateEnd on an already shifted calendar. For example, US 1380 means
     * times up to 23:00 pass.
     */
    public static boolean isBeforeDayEnd(Calendar calendar) {
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return minuteOfDay <= getLateEnd();
    }

    /**
     * convertTimeZone shifts the caller's calendar in place, so the passed object reads as market
     * time afterwards.
     */
    public static boolean isInTradingHours(Calendar calendar) {
        Calendar cloneCal = convertTimeZone(calendar);
        int minute = cloneCal.get(Calendar.HOUR_OF_DAY) * 60 + cloneCal.get(Calendar.MINUTE);
        // Both ends are inclusive, for example minutes 540 to 810 (09:00 to 13:30) when the Taiwan
        // flag is set.
        return minute <= getSessionEnd() && getOpenMinute() <= minute;
    }

    /**
     * Market flags are tested in the order Taiwan, China, US. The first true flag wins, and 905 is
     * used when none is set.
     */
    public static int getSessionEnd() {
        if(Quadetec.isTaiwanMarket()) {
            return 810;
        } else {
            if(Quadetec.isChinaMarket()) {
                return 900;
            } else if(Quadetec.isUsMarket()) {
                return 960;
            }
        }

        return 905;
    }

    /**
     * Same flag order as getSessionEnd. The fallback of 905 equals the session end fallback.
     */
    public static int getCloseMinute() {
        if(Quadetec.isTaiwanMarket()) {
            return 1115;
        } else {
            if(Quadetec.isChinaMarket()) {
                return 1045;
            } else if(Quadetec.isUsMarket()) {
                return 1380;
            }
        }

        return 905;
    }

    /**
     * Minute of day at which isInTradingHours starts accepting, for example 540 (09:00) for Taiwan
     * and 485 when no flag is set.
     */
    public static int getOpenMinute() {
        if(Quadetec.isTaiwanMarket()) {
            return 540;
        } else {
            if(Quadetec.isChinaMarket()) {
                return 565;
            }else if(Quadetec.isUsMarket()) {
                return 510;
            }
        }

        return 485;
    }

    /**
     * Limit for isBeforeNightEnd. With no flag set it returns 0, so the day rollback in
     * getLatestTradeDate then happens only at 00:00.
     */
    public static int getEarlyEnd() {
        if(Quadetec.isTaiwanMarket()) {
            return 1115;
        } else {
            if(Quadetec.isChinaMarket()) {
                return 1045;
            } else {
                if(Quadetec.isUsMarket()) {
                    return 720;
                }
            }
        }

        return 0;
    }

    /**
     * Limit for isBeforeDayEnd. It equals getEarlyEnd for Taiwan and China, and is later for US
     * (1380 against 720).
     */
    public static int getLateEnd() {
        if(Quadetec.isTaiwanMarket()) {
            return 1115;
        } else {
            if(Quadetec.isChinaMarket()) {
                return 1045;
            }
            if(Quadetec.isUsMarket()) {
                return 1380;
            }
        }

        return 0;
    }

    /**
     * Computes a packed trade date from the device clock shifted to a raw UTC+8 offset for every
     * market, then steps back one day for US and one more day while the shifted time is at or
     * before getEarlyEnd.
     */
    public static int getLatestTradeDate() {
        int rawOffsetHours;
        int year;
        int month;
        int day;
        Calendar cal = Calendar.getInstance();

        // getRawOffset excludes daylight saving, and the difference is cut to whole hours. For
        // example, UTC+9 gives (32400000-28800000)/3600000 = 1, so one hour is subtracted.
        if(cal.getTimeZone().getRawOffset() != 28800000) {
            if(cal.getTimeZone().getRawOffset() > 28800000) {
                rawOffsetHours = (cal.getTimeZone().getRawOffset() - 28800000) / 3600000;
                cal.add(Calendar.HOUR_OF_DAY, -rawOffsetHours);
            } else {
                // For example, a UTC-5 device gives (28800000+18000000)/3600000 = 13 hours added.
                // A UTC+5:30 device gives 9000000/3600000, which truncates to 2.
                rawOffsetHours = (28800000 - cal.getTimeZone().getRawOffset()) / 3600000;
                cal.add(Calendar.HOUR_OF_DAY, rawOffsetHours);
            }
        }

        if(Quadetec.isUsMarket()) {
            cal.add(Calendar.DATE, -1);
        }

        // For example, Taiwan at shifted 10:00 is minute 600, which is at most 1115, so the
        // previous calendar date is returned.
        if(isBeforeNightEnd(cal)) {
            cal.add(Calendar.DATE, -1);
        }

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE);
        return SystemUtils.packDate(year, month, day);
    }

    /**
     * Like getLatestTradeDate, but it shifts to the offset of the current market (+8 hours for
     * Taiwan and China, -5 hours for US, 0 otherwise) and rolls back one day while the time is at
     * or before getLateEnd.
     */
    public static int getTodayDate() {
        int targetOffset;
        int rawOffsetHours;
        int year;
        int month;
        int day;
        Calendar cal = Calendar.getInstance();
        if(Quadetec.isTaiwanMarket() || Quadetec.isChinaMarket()) {
            targetOffset = 28800000;
        } else if(Quadetec.isUsMarket()) {
            targetOffset = -18000000;
        } else {
            targetOffset = 0;
        }

        if(cal.getTimeZone().getRawOffset() != targetOffset) {
            if(cal.getTimeZone().getRawOffset() > targetOffset) {
                rawOffsetHours = (cal.getTimeZone().getRawOffset() - targetOffset) / 3600000;
                cal.add(Calendar.HOUR_OF_DAY, -rawOffsetHours);
            } else {
                rawOffsetHours = (targetOffset - cal.getTimeZone().getRawOffset()) / 3600000;
                cal.add(Calendar.HOUR_OF_DAY, rawOffsetHours);
            }
        }

        // For example, US at shifted 22:00 is minute 1320, which is at most 1380, so the previous
        // date is used.
        if(AlertScreener.isBeforeDayEnd(cal)) {
            cal.add(Calendar.DATE, -1);
        }

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DATE);
        return SystemUtils.packDate(year, month, day);
    }

    /**
     * Mutates and returns the calendar it is given. Calendar.add moves the instant while the zone
     * stays the same, so the fields then read as wall-clock time at the target offset.
     */
    public static Calendar convertTimeZone(Calendar calendar) {
        int targetOffset;
        Calendar cal = calendar;
        if((Quadetec.isTaiwanMarket()) || (Quadetec.isChinaMarket())) {
            targetOffset = 28800000;
        } else {
            if(Quadetec.isUsMarket()) {
                targetOffset = -18000000;
            } else {
                targetOffset = 0;
            }
        }

        // For example, a UTC+0 device with the Taiwan flag set gets 8 hours added, and 20:00 reads
        // as 04:00 the next day.
        if(cal.getTimeZone().getRawOffset() != targetOffset) {
            if(cal.getTimeZone().getRawOffset() > targetOffset) {
                int rawOffsetHours = (cal.getTimeZone().getRawOffset() - targetOffset) / 3600000;
                cal.add(Calendar.HOUR_OF_DAY, -rawOffsetHours);
            } else {
                int rawOffsetHours = (targetOffset - cal.getTimeZone().getRawOffset()) / 3600000;
                cal.add(Calendar.HOUR_OF_DAY, rawOffsetHours);
            }
        }
        return cal;
    }

    /**
     * Same shift as convertTimeZone, on a copy so that the caller's calendar keeps the device
     * time; markets outside the three flags are not shifted at all.
     */
    public static int getMinuteOfDay(Calendar calendar) {
        int targetOffset, rawOffsetHours;
        // Working on a clone is the reason getMinuteOfDay does not mutate, unlike convertTimeZone.
        // Both use whole-hour truncation of the offset gap.
        Calendar cal = (Calendar) calendar.clone();
        if((Quadetec.isTaiwanMarket()) || (Quadetec.isChinaMarket())) {
            targetOffset = 28800000;
            if(cal.getTimeZone().getRawOffset() != targetOffset) {
                if(cal.getTimeZone().getRawOffset() > targetOffset) {
                    rawOffsetHours = (cal.getTimeZone().getRawOffset() - targetOffset) / 3600000;
                    cal.add(Calendar.HOUR_OF_DAY, -rawOffsetHours);
                } else {
                    rawOffsetHours = (targetOffset - cal.getTimeZone().getRawOffset()) / 3600000;
                    cal.add(Calendar.HOUR_OF_DAY, rawOffsetHours);
                }
            }
        } else if(Quadetec.isUsMarket()) {
            targetOffset = -18000000;
            if(cal.getTimeZone().getRawOffset() != targetOffset) {
                if(cal.getTimeZone().getRawOffset() > targetOffset) {
                    rawOffsetHours = (cal.getTimeZone().getRawOffset() - targetOffset) / 3600000;
                    cal.add(Calendar.HOUR_OF_DAY, -rawOffsetHours);
                } else {
                    rawOffsetHours = (targetOffset - cal.getTimeZone().getRawOffset()) / 3600000;
                    cal.add(Calendar.HOUR_OF_DAY, rawOffsetHours);
                }
            }
        }

        // For example, a UTC+0 device at 02:30 with the Taiwan flag set is shifted to 10:30,
        // giving 630.
        int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return minuteOfDay;
    }

    /**
     * Uses the device's local date without a market shift. Up to and including getSessionEnd it
     * returns yesterday, and after that it returns today.
     */
    public static int getPreviousTradeDate() {
        int lastday;
        int lastmonth;
        int lastyear;

        Calendar targetOffset = Calendar.getInstance();
        if(isBeforeCloseMinute()) {
            targetOffset.add(Calendar.DATE, -1);
        }
        lastyear = targetOffset.get(Calendar.YEAR);
        lastmonth = targetOffset.get(Calendar.MONTH) + 1;
        lastday = targetOffset.get(Calendar.DATE);
        return SystemUtils.packDate(lastyear, lastmonth, lastday);
    }

    /**
     * Returns date minus otherDate in whole days, which is negative when otherDate is later. Both
     * calendars keep the current time of day and change only year, month and day, so their gap is
     * close to whole days.
     */
    public static int daysBetween(int date, int otherDate) {
        Calendar calendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();
        int[] ymd = AlertScreener.decodeDate(date);
        int[] otherYmd = AlertScreener.decodeDate(otherDate);
        if(ymd != null) {
            // Calendar months are zero-based, hence the minus 1. A null decode leaves that
            // calendar at the current date.
            calendar.set(ymd[0], ymd[1] - 1, ymd[2]);
        }

        if(otherYmd != null) {
            otherCalendar.set(otherYmd[0], otherYmd[1] - 1, otherYmd[2]);
        }
        // Milliseconds are divided by 86400000, rounded half-up to one decimal, then truncated. A
        // 23-hour day gives 0.958, which rounds to 1.0 and yields 1, so a daylight-saving hour
        // does not lose a day.
        return ((int)(new BigDecimal((((float)(calendar.getTimeInMillis() - otherCalendar.getTimeInMillis()))) / (1440 * 60000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
    }

    // Unpacks a date stored as ((year - 1960) << 9) | (month << 5) | day.
    private static int[] decodeDate(int packedDate) {
        try {
            // For example, 30831 gives 30831>>9 = 60, so year 2020, then (30831>>5)&15 = 3 and
            // 30831&31 = 15, so 15 March 2020.
            int[] ymd = new int[]{(packedDate >> 9) + 1960, packedDate >> 5 & 15, packedDate & 31};
            return ymd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decides whether the stock has a pending alert for the product's function (PATTERN, TREN, or
     * false for neither). Only the first action row is read. Its alert_tadate must be 0 or at
     * least one day before getLatestTradeDate.
     */
    public static boolean hasAlert(String stockId) {
        AlertScreener.SearchType searchType = null;
        if(Quadetec.isPatternTraderFamily()) {
            searchType = AlertScreener.SearchType.PATTERN;
        } else if(Quadetec.isTrendProduct()) {
            searchType = AlertScreener.SearchType.TREN;
        } else {
            return false;
        }

        Cursor cursor = AlertScreener.queryRows(
                "action", "commodityid = ? and fun = " + searchType.ordinal(), new String[]{stockId}, null);
        boolean transformedCal;
        Calendar transTo = convertTimeZone(Calendar.getInstance());
        transformedCal = isBeforeDayEnd(transTo);

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                if(cursor.moveToFirst()) {
                    // Column 6 is alert_tadate. A value of 0 means markAlertDate has not yet
                    // stamped the row.
                    int alert_tadate = cursor.getInt(6);
                    if(alert_tadate == 0) {
                        cursor.close();
                        return true;
                    }

                    // Both branches need a positive whole-day gap. For example, a mark on the
                    // latest trade date gives 0 and hides the alert until the trade date advances.
                    int daysDiff = daysBetween(getLatestTradeDate(), alert_tadate);
                    if(transformedCal) {
                        if(daysDiff >= 1) {
                            cursor.close();
                            return true;
                        }
                    } else if(daysDiff > 0) {
                        cursor.close();
                        return true;
                    }
                }
            }
            cursor.close();
        }

        return false;
    }

    /**
     * Sets the stock's alert type for a function. Type 0 deletes the stock's rows. A missing row
     * is created with empty values. A changed type clears alertvalue and querydate, except that a
     * change from 1 or 2 to 3 keeps them.
     */
    public static void setAlertType(String stockId, AlertScreener.SearchType searchType, int alertType) {
        String where = "commodityid = ? and fun = " + searchType.ordinal();
        String[] whereArgs = new String[]{stockId};
        if(alertType == 0) {
            deleteRows("action", where, whereArgs);
        } else {
            Cursor query = queryRows("action", where, whereArgs, null);
            if(query != null) {
                if(query.getCount() == 0) {
                    query.close();
                    ContentValues insertor = new ContentValues();
                    insertor.put("commodityid", stockId);
                    insertor.put("fun", searchType.ordinal());
                    insertor.put("alertvalue", "");
                    insertor.put("alert_tadate", 0);
                    insertor.put("period", 0);
                    insertor.put("type", alertType);
                    insertor.put("querydate", 0);
                    insertRow("action", insertor);
                } else if(query.moveToFirst()) {
                    // Column 2 is type in the action schema, and only the first matching row is
                    // read.
                    int oldAlertType = query.getInt(2);
                    query.close();

                    ContentValues updator = new ContentValues();
                    if((oldAlertType == 1 || oldAlertType == 2) && alertType == 3) {
                        updator.put("type", alertType);
                        updateRows("action", updator, where, whereArgs);
                    } else if(oldAlertType != alertType) {
                        updator.put("alertvalue", "");
                        updator.put("querydate", 0);
                        updator.put("type", alertType);
                        updateRows("action", updator, where, whereArgs);
                    }
                }
            }
        }
    }

    /**
     * Stamps alert_tadate with getTodayDate for the product's function, which makes hasAlert
     * return false until the trade date moves on. Nothing happens when no client is logged in or
     * the product is neither PATTERN nor TREN.
     */
    public static void markAlertDate(String stockId) {
        AlertScreener.SearchType searchType = null;
        if(Quadetec.isPatternTraderFamily()) {
            searchType = AlertScreener.SearchType.PATTERN;
        } else if(Quadetec.isTrendProduct()) {
            searchType = AlertScreener.SearchType.TREN;
        } else {
            return;
        }

        if(Client.isLoggedIn()) {
            String where = "commodityid = ? and fun = " + searchType.ordinal();
            ContentValues updator = new ContentValues();
            updator.put("alert_tadate", Integer.valueOf(getTodayDate()));
            AlertScreener.updateRows("action", updator, where, new String[]{stockId});
        }
    }

    /**
     * Deletes the symbol's action rows for both functions, because fun is not in the where clause.
     */
    public static void clearAlert(String symbol) {
        deleteRows("action", "commodityid = ?", new String[]{symbol});
    }

    /**
     * Appends a row with no duplicate check. Repeated calls add repeated rows, which
     * findMismatchIndex counts against totalcount.
     */
    public static void insertDivergence(int id, String stockId, int alert_update, int totalcount) {
        ContentValues insertor = new ContentValues();
        insertor.put("id", id);
        insertor.put("symbolid", stockId);
        insertor.put("alert_update", alert_update);
        insertor.put("totalcount", totalcount);
        insertRow("divergence", insertor);
    }

    /**
     * True when any divergence row for the symbol's prefix falls in group id. Groups 0 to 17 map
     * to fixed id sets, and any other value adds no id filter, so any row for the symbol counts.
     */
    public static boolean hasDivergence(String symbol, int id) {
        String where = "symbolid like ? escape'@'";
        // Only the text before the first ":" is kept, and "@:" matches a literal colon. For
        // example, "2330:TW" gives "2330@:%", which matches symbolid values starting "2330:".
        String[] whereArgs = new String[]{symbol.split(":")[0] + "@:%"};
        switch(id) {
            case 0:
                where += " and id IN (0,1,2,3,4)";
                break;
            case 1:
                where += " and id IN (5,6,7,8,9)";
                break;
            case 2:
                where += " and id IN (10,12)";
                break;
            case 3:
                where += " and id IN (11,13)";
                break;
            case 4:
                where += " and id IN (14)";
                break;
            case 5:
                where += " and id IN (15)";
                break;
            case 6:
                where += " and id IN (16)";
                break;
            case 7:
                where += " and id IN (17)";
                break;
            case 8:
                where += " and id IN (18)";
                break;
            case 9:
                where += " and id IN (19)";
                break;
            case 10:
                where += " and id IN (20)";
                break;
            case 11:
                where += " and id IN (21)";
                break;
            case 12:
                where += " and id IN (22)";
                break;
            case 13:
                where += " and id IN (23)";
                break;
            case 14:
                where += " and id IN (24)";
                break;
            case 15:
                where += " and id IN (25)";
                break;
            case 16:
                where += " and id IN (26)";
                break;
            case 17:
                where += " and id IN (27)";
                break;
        }

        Cursor cursor = queryRows("divergence", where, whereArgs, null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns the alert_update column (index 2) of the first row with this id, or 0 when there is
     * none.
     */
    public static int getDivergenceAlert(int id) {
        int alert_update = 0;
        Cursor cursor = queryRows("divergence", "id =" + id, null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                alert_update = cursor.getInt(2);
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return alert_update;
    }

    /**
     * Returns the totalcount column (index 3) of the first row with this id and logs it, or 0 when
     * there is none.
     */
    public static int getDivergenceCount(int id) {
        int totalcount = 0;
        Cursor cursor = queryRows("divergence", "id =" + id, null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                totalcount = cursor.getInt(3);
                Log.e("Leo-應有資料count-" + id + ":", totalcount + "");
                cursor.close();
            } else {
                cursor.close();
            }
        }
        return totalcount;
    }

    /**
     * Walks condition indexes 0 to 27 and returns the first id whose stored row count differs from
     * its own totalcount, or 999 when none differs.
     */
    public static int findMismatchIndex() {
        for (int i = 0; i < conditions.length; i++) {
            Cursor cursor = queryRows("divergence", "id =" + i, null);
            Log.e("Leo-現有資料count-" + i + ":", cursor.getCount() + "");
            if(cursor != null){
                // A totalcount of 0 with exactly one stored row counts as a match. No rows and a
                // totalcount of 0 also match through the equality branch.
                if(getDivergenceCount(i) == 0 && cursor.getCount() == 1){
                    cursor.close();

                }else if(cursor.getCount() != getDivergenceCount(i)){
                    cursor.close();
                    return i;
                }else{
                    cursor.close();
                }
            }
        }
        return 999;
    }


    /**
     * Deletes every divergence row with this id, for all symbols.
     */
    public static void deleteDivergence(int id){
        AlertScreener.deleteRows("divergence","id =" + id);
    }

    /**
     * Returns the ids of the symbol's divergence rows in group 0 to 7, one entry per row, so
     * repeated rows repeat an id. No rows gives null, and any other group number applies no id
     * filter.
     */
    public static int[] getDivergenceIds(String symbol, int group) {
        String where = "symbolid like ? escape'@'";
        String[] whereArgs = new String[]{symbol.split(":")[0] + "@:%"};
        switch(group) {
            case 0:
                where += " and id IN (0,1,2,3,4)";
                break;
            case 1:
                where += " and id IN (5,6,7,8,9)";
                break;
            case 2:
                where += " and id IN (10,12)";
                break;
            case 3:
                where += " and id IN (11,13)";
                break;
            case 4:
                where += " and id IN (14)";
                break;
            case 5:
                where += " and id IN (15)";
                break;
            // Groups 6 and 7 span four ids here, while hasDivergence maps groups 6 and 7 to ids 16
            // and 17 alone.
            case 6:
                where += " and id IN (16,17,22,23)";
                break;
            case 7:
                where += " and id IN (20,21,26,27)";
                break;
        }
        Cursor cursor = queryRows("divergence", where, whereArgs, null);
        int[] indexes = new int[cursor.getCount()];
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                for(int i = 0;i < cursor.getCount();i++){
                    indexes[i] = cursor.getInt(0);
                    cursor.moveToNext();
                }
                cursor.close();
                return indexes;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Concatenates the row ids for the first two groups in groupList, in that order, using
     * idRangeClause. groupList must hold at least one entry, because get(0) is read before any
     * check.
     */
    public static int[] getDivergenceIdsForSymbol(String symbol, List<Integer> groupList) {
        int i;
        String where;

        int[] idsBundle0;
        int groupIndex = groupList.get(0);
        String where0 = "symbolid like ? escape'@'";
        String where1 = "symbolid like ? escape'@'";
        String[] whereArgs = new String[]{symbol.split(":")[0] + "@:%"};
        Cursor cursor = queryRows("divergence", where0 + AlertScreener.idRangeClause(groupIndex), whereArgs, null);
        int[] indexes0 = new int[cursor.getCount()];

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                for (i = 0; i < cursor.getCount(); i++) {
                    indexes0[i] = cursor.getInt(0);
                    cursor.moveToNext();
                }
                cursor.close();
                // With a single group the ids are returned here. A single group with no rows
                // reaches the final return and yields null.
                if (groupList.size() == 1) {
                    return indexes0;
                }
            }
            cursor.close();
        }

        // Entries after the second are ignored. With two groups an empty array can come back when
        // neither group has rows.
        if (groupList.size() > 1) {
            int[] indexes1;
            int groupIndex1 = groupList.get(1);
            where = where1 + AlertScreener.idRangeClause(groupIndex1);
            cursor = queryRows("divergence", where, whereArgs, null);
            indexes1 = new int[cursor.getCount()];
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (i = 0; i < cursor.getCount(); i++) {
                        indexes1[i] = cursor.getInt(0);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                cursor.close();
            }

            // For example, [0, 3] from the first group and [11] from the second give [0, 3, 11].
            idsBundle0 = new int[indexes0.length + indexes1.length];
            for (i = 0; i < idsBundle0.length; i++) {
                if (i < indexes0.length) {
                    idsBundle0[i] = indexes0[i];
                } else {
                    idsBundle0[i] = indexes1[i - indexes0.length];
                }
            }

            return idsBundle0;
        }

        return null;
    }

    /**
     * Returns the id filter with its leading " and ", in the same group layout as
     * getDivergenceIds. An unlisted group gives an empty string and therefore no id filter.
     */
    public static String idRangeClause(int group) {
        String where = "";
        switch(group) {
            case 0:
                where = " and id IN (0,1,2,3,4)";
                break;
            case 1:
                where = " and id IN (5,6,7,8,9)";
                break;
            case 2:
                where = " and id IN (10,12)";
                break;
            case 3:
                where = " and id IN (11,13)";
                break;
            case 4:
                where = " and id IN (14)";
                break;
            case 5:
                where = " and id IN (15)";
                break;
            case 6:
                where = " and id IN (16,17,22,23)";
                break;
            case 7:
                where = " and id IN (20,21,26,27)";
                break;
        }
        return where;
    }

    /**
     * Writes without ensureInit. A failing insert is printed and dropped, so callers get no sign
     * that the row is missing.
     */
    public static void insertRow(String tablename, ContentValues row) {
        try {
            dbHelper.getWritableDatabase().insertOrThrow(tablename, null, row);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the private overload with no bound arguments. The where string must already hold its
     * values.
     */
    public static void deleteRows(String table, String where) {
        AlertScreener.deleteRows(table, where, null);
    }

    /**
     * Returns quietly when no helper exists, and prints any SQLException raised by the delete
     * instead of passing it on.
     */
    private static void deleteRows(String table, String where, String[] whereArgs) {
        AlertScreener.ensureInit();
        if(AlertScreener.dbHelper != null) {
            try {
                if(AlertScreener.dbHelper.getWritableDatabase() != null) {
                    AlertScreener.dbHelper.getWritableDatabase().delete(table, where, whereArgs);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public form for where clauses that carry their values inline.
     */
    public static void updateRows(String table, ContentValues updator, String where) {
        AlertScreener.updateRows(table, updator, where, null);
    }

    /**
     * Unlike deleteRows there is no try block, so an SQLException from the update reaches the
     * caller.
     */
    private static void updateRows(String table, ContentValues updator, String where, String[] whereArgs) {
        AlertScreener.ensureInit();
        if(AlertScreener.dbHelper != null) {
            AlertScreener.dbHelper.getWritableDatabase().update(table, updator, where, whereArgs);
        }
    }

    /**
     * Public form without bound arguments. Callers own the returned cursor and must close it.
     */
    public static Cursor queryRows(String tablename, String where, String orderby) {
        return AlertScreener.queryRows(tablename, where, null, orderby);
    }

    /**
     * Returns null when no helper exists or the query throws a NullPointerException, so every
     * caller checks the cursor before use.
     */
    private static Cursor queryRows(String tablename, String where, String[] whereArgs, String orderby) {
        AlertScreener.ensureInit();
        if(AlertScreener.dbHelper == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // A null column list selects every column in table order, which the positional reads
            // elsewhere rely on.
            cursor = AlertScreener.dbHelper.getWritableDatabase().query(tablename, null, where, whereArgs, null, null, orderby);
        } catch (NullPointerException e) {
            return null;
        }
        return cursor;
    }

    /**
     * The ordinal is what is stored in each fun column: PATTERN is 0 and TREN is 1. Reordering or
     * inserting constants would change which stored rows belong to each function.
     */
    public static enum SearchType {
        PATTERN,
        TREN;

        private SearchType() {
        }
    }

    /**
     * Opens eod.db at schema version 5. It builds the three tables with seeded spolight rows for a
     * new file, and migrates older files step by step.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 5;

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // The column order here fixes the indexes used by every positional cursor read in this
            // class.
            database.execSQL("CREATE TABLE spolight(id INTEGER ,period INTEGER,type INTEGER,count INTEGER,querydate INTEGER,fun INTEGER );");
            database.execSQL("CREATE TABLE action(commodityid TEXT ,period INTEGER,type INTEGER,alertvalue TEXT,querydate INTEGER,fun INTEGER,alert_tadate INTEGER default 0);");
            // The totalcount column has no declared type, so SQLite stores whatever value
            // insertDivergence passes.
            database.execSQL("CREATE TABLE divergence(id INTEGER,symbolid TEXT,alert_update INTEGER default 0,totalcount);");
            // The rows the upgrades seed: PATTERN ids 0 to 11 of types 0 and 1, TREN ids 0 to 11.
            for (int i = 0; i < 12; ++i) {
                for (int type = 0; type < 2; ++type)
                    database.execSQL("INSERT INTO spolight (id, period, type, count, querydate, fun) VALUES (?, 0, ?, 0, 0, 0)", new Object[] { i, type });
                database.execSQL("INSERT INTO spolight (id, period, type, count, querydate, fun) VALUES (?, 0, 0, 0, 0, 1)", new Object[] { i });
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so the else
            // branch runs only on a direct call that has equal or lower versions.
            if(newVersion > oldVersion) {
                int i;
                // Each step falls through so older databases receive every later migration.
                switch(oldVersion) {
                    // From version 1 the spolight table is rebuilt and action gains fun, with
                    // existing rows set to 0, which is PATTERN.
                    case 1: {
                        db.execSQL("DROP TABLE IF EXISTS spolight");
                        db.execSQL("CREATE TABLE spolight(id INTEGER ,period INTEGER,type INTEGER,count INTEGER,querydate INTEGER,fun INTEGER );");
                        db.execSQL("ALTER TABLE action ADD fun INTEGER ");
                        db.execSQL("update action set fun = 0");
                        for(i = 0; i < 12; ++i) {
                            db.execSQL("INSERT INTO spolight ( id , period , type , count , querydate , fun)VALUES (" + i + ",0,0,0,0,0)");
                            db.execSQL("INSERT INTO spolight ( id , period , type , count , querydate , fun)VALUES (" + i + ",0,1,0,0,0)");
                        }

                        // Only TREN ids 0 to 5 are seeded here. Case 4 adds ids 6 to 11, so a
                        // version 1 file ends with the same 12 TREN rows as onCreate.
                        for(i = 0; i < 6; ++i) {
                            db.execSQL("INSERT INTO spolight ( id , period , type , count , querydate , fun)VALUES (" + i + ",0,0,0,0,1)");
                        }
                    }
                    case 2: {
                        db.execSQL("ALTER TABLE action ADD alert_tadate INTEGER default 0");
                    }
                    case 3: {
                        db.execSQL("CREATE TABLE divergence(id INTEGER,symbolid TEXT,alert_update INTEGER default 0,totalcount);");
                    }
                    case 4: {
                        // A version 4 file already has TREN ids 0 to 5 and gets ids 6 to 11 here.
                        for(i = 6; i < 12; ++i) {
                            db.execSQL("INSERT INTO spolight ( id , period , type , count , querydate , fun)VALUES (" + i + ",0,0,0,0,1)");
                        }
                    }
                }
            } else {
                // Drops all three tables and rebuilds them through onCreate, which discards every
                // stored alert and divergence row.
                db.execSQL("DROP TABLE IF EXISTS spolight");
                db.execSQL("DROP TABLE IF EXISTS action");
                db.execSQL("DROP TABLE IF EXISTS divergence");
                onCreate(db);
            }
        }
    }
}
