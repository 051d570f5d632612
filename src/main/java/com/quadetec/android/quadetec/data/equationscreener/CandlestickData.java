/*
 * Reads and writes candlestick pattern definitions through a CandlestickDataProvider, keyed by an
 * integer csn. Codes below 100 form one group and codes from 100 up form a second group, the split
 * that existsByName and getNames select with their original flag. Stored data covers the prices,
 * name, seven bar items, per-session settings and saved search results. Most readers query by csn,
 * then scan the cursor for the row whose column 1 equals csn and fall back to a default when no
 * row matches. loadCandlestick joins these readers into a ChartData, and createStyledView builds
 * icon views either from stored definitions or from bitmaps.
 */
package com.quadetec.android.quadetec.data.equationscreener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.trend.TrendCriteria;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.data.util.BitmapLoader;
import com.quadetec.android.quadetec.ui.candlestick.CandlestickIconHolder;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class CandlestickData {

    /**
     * Each limit is fixed once, when the class loads, from the market check: 100, 200 and 300 for
     * the US or China markets, and 10, 50 and 100 otherwise.
     */
    public static final int MAX_ITEMS_SHORT = Quadetec.isUsMarket() || Quadetec.isChinaMarket()? 100 : 10;
    public static final int MAX_RESULTS_SHORT = Quadetec.isUsMarket() || Quadetec.isChinaMarket()? 200 : 50;
    public static final int MAX_ITEMS =
            Quadetec.isUsMarket() || Quadetec.isChinaMarket() ? 300 : 100;

    /**
     * One zero for each of the five setting columns. getSettings returns this same array instance
     * when it creates a default row, so callers must not write into the returned array.
     */
    public static final int[] DEFAULT_SETTINGS = {0,0,0,0,0,};
    /**
     * Three default prices. getPrices returns this same instance when the candlestick query is
     * empty, and reset stores it, so it must not be changed in place.
     */
    public static final float[] DEFAULT_SIZES = Quadetec.isUsMarket() || Quadetec.isChinaMarket() ?
            new float[]{5, 10, 15,} : new float[]{5, 7, 10,};
    /**
     * Created only on the first initialize call. Later calls keep this provider but replace the
     * context.
     */
    CandlestickDataProvider database;
    Context context;

    public CandlestickDataProvider getDatabase() {
        return database;
    }

    public CandlestickData(Context context) {
        initialize(context);
    }

    /**
     * The context must be set before getName runs, because getName reads its default name string
     * from the context's resources.
     */
    public void initialize(Context context) {
        if (database == null) database = new CandlestickDataProvider(context);
        this.context = context;
    }

    public CandlestickItem createItem() {
        return new CandlestickItem();
    }

    /**
     * Copies columns 3 to 5 of the first row whose column 1 equals csn. An empty query yields
     * DEFAULT_SIZES. If the query has rows but none matches, the result stays {-1,-1,-1}.
     */
    public float[] getPrices(int csn) {
        Cursor cp = getDatabase().queryCandlesticks(csn);
        float[] sizes = {-1,-1,-1,};
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            while (!cp.isAfterLast()) {
                if (cp.getInt(1) == csn ) {
                    sizes[0] = cp.getFloat(3);
                    sizes[1] = cp.getFloat(4);
                    sizes[2] = cp.getFloat(5);
                    break;
                }
                cp.moveToNext();
            }
        } else {
            sizes = DEFAULT_SIZES;
        }
        cp.close();
        return sizes;
    }

    public String getName(int csn) {
        Cursor cp = getDatabase().queryCandlesticks(csn);
        String def = context.getResources().getString(R.string.Kline_Initname);
        String name =  null;
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            while (!cp.isAfterLast()) {
                if (cp.getInt(1) == csn) {
                    name = cp.getString(2);
                    break;
                }
                cp.moveToNext();
            }
        }
        cp.close();
        // The fallback numbers names within each group from 1. For example, csn 103 gives the
        // default text plus "4", and csn 2 gives the default text plus "3".
        return  name == null ?  def + (csn%100  + 1) : name;
    }

    public boolean existsByName(String name, boolean original) {
        // Only the group chosen by original is searched. The name is quoted with sqlEscapeString,
        // so quotes inside it cannot break the selection.
        String selection = "Csn" + ((original) ? " < 100": " >= 100") + " and " +
                        "CNAME" + " = " + DatabaseUtils.sqlEscapeString(name);

        Cursor cp =getDatabase().queryTable("Candlestick", selection);
        boolean exists = cp.getCount() > 0;
        cp.close();
        return exists;
    }

    /**
     * Returns column 2 of every row in the chosen group, in cursor order. The array is empty when
     * the group has no rows.
     */
    public String[] getNames(boolean original) {
        String selection = "Csn" + ((original) ? " < 100": " >= 100");
        Cursor cp =getDatabase().queryTable("Candlestick", selection);
        List<String> names = new ArrayList<String>();
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            while (!cp.isAfterLast()) {
                names.add(cp.getString(2));
                cp.moveToNext();
            }
        }
        cp.close();
        return names.toArray(new String[names.size()]);
    }

    public void savePrices(int csn, float[] sizes) {
        getDatabase().updateUpDown(csn, sizes);
    }

    public void saveResults(int csn, int date, int type, List<eq_paser.resultitem> rs) {
        getDatabase().saveResults(csn, date, type, rs);
    }

    public void saveSearch(int csn, int date, int type, String text, int count, int instrumentFlag) {
        getDatabase().saveSearch(csn, date, type, text, count, instrumentFlag);
    }

    /**
     * Placeholder bar marked empty, built from the SHAPE_1 offsets: high 3.5, low -3.5, open -1.5
     * (from offsetY2) and close 1.5 (from offsetY1).
     */
    public CandlestickItem createShapedItem(int type) {
        CandlestickItem item = new CandlestickItem();
        item.setType(type);
        item.setEmpty(true);
        item.setHigh(CandlestickShape.SHAPE_1.getOffsetX1());
        item.setLow(CandlestickShape.SHAPE_1.getOffsetX2());
        item.setOpen(CandlestickShape.SHAPE_1.getOffsetY2());
        item.setClose(CandlestickShape.SHAPE_1.getOffsetY1());
        return item;
    }

    /**
     * Always returns seven items indexed by type. Every slot starts as a placeholder, and each row
     * matching csn overwrites the slot named by its column 2. A stored type must therefore lie in
     * 0 to 6, and a later row with the same type replaces an earlier one.
     */
    public CandlestickItem[] getItems(int csn) {
        Cursor cp = getDatabase().queryItems(csn);
        CandlestickItem[] as = new CandlestickItem[7];
        for (int i = 0; i < as.length; i++) {
            as[i] = createShapedItem(i);
        }
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            while (!cp.isAfterLast()) {
                if (cp.getInt(1) == csn) {
                    int type = cp.getInt(2);
                    as[type] = new CandlestickItem();
                    as[type].setType(type);
                    // Column 7 holds the empty flag, and only the value 1 means empty. Columns 3
                    // to 6 hold high, low, open and close.
                    as[type].setEmpty(cp.getInt(7) == 1);
                    as[type].setHigh(cp.getFloat(3));
                    as[type].setLow(cp.getFloat(4));
                    as[type].setOpen(cp.getFloat(5));
                    as[type].setClose(cp.getFloat(6));
                }
                cp.moveToNext();
            }
        }
        cp.close();
        return as;
    }

    /**
     * Only the items and settings of this one type are reset, but the prices go back to
     * DEFAULT_SIZES for the whole csn.
     */
    public void reset(int csn, int type) {
        getDatabase().deleteItems(csn, type);
        getDatabase().updateSettings(csn, type, DEFAULT_SETTINGS);
        getDatabase().updateUpDown(csn, DEFAULT_SIZES);
    }

    public void saveItem(int csn, CandlestickItem item) {
        // The old row for this csn and type is deleted first, outside the transaction, and then
        // the new row is inserted and committed. Each save therefore replaces the earlier row.
        getDatabase().deleteItems(csn, item.getType());
        getDatabase().beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put("Csn", csn);
        cv.put("type", item.getType());
        cv.put("High", item.getHigh());
        cv.put("LOW", item.getLow());
        cv.put("OPEN", item.getOpen());
        cv.put("CLOSE", item.getClose());
        cv.put("empty", item.isEmpty() ? 1 : 0);
        getDatabase().insertRow("CandlestickItem", cv);
        getDatabase().commitTransaction();
    }

    public void saveName(int csn, String name) {
        getDatabase().updateName(csn, name);
    }

    /**
     * Clears the results and the search summaries of this csn for every date and session type.
     */
    public void clearSearch(int csn) {
        getDatabase().deleteRows("CandlestickResult", "Csn =  " + csn);
        getDatabase().deleteRows("Candlesticksearch", "Csn =  " + csn);
    }

    public List<eq_paser.resultitem> getResults(int csn, int date, int type) {
        List<eq_paser.resultitem> rs = new ArrayList<eq_paser.resultitem>();
        rs.clear();
        Cursor cp = getDatabase().queryResults(csn);
        // No count check is needed here: on an empty cursor moveToFirst fails and isAfterLast is
        // true, so the loop is skipped and the list stays empty.
        cp.moveToFirst();
        while (!cp.isAfterLast()) {
            // Filters in Java on csn (column 1), date (column 3) and type (column 4). Each result
            // is built from column 2 as text, column 5 as a float and column 7 as an int.
            if (cp.getInt(1) == csn && cp.getInt(3) == date && cp.getInt(4) == type)
                rs.add(new eq_paser.resultitem(cp.getString(2), cp.getFloat(5), cp.getInt(7)));
            cp.moveToNext();
        }
        cp.close();

        return rs;
    }

    public int getSearchValue(int csn, int date, int type) {
        String selection = "Csn =  " + csn + " and search_date = " + date + " and search_sessiontype = " + type;
        Cursor cp = getDatabase().queryTable("Candlesticksearch", selection);
        // Reads column 5 of the first matching search row, or -1 if no row exists for this csn,
        // date and session type.
        int value = cp.moveToFirst() ? cp.getInt(5) : -1;
        cp.close();

        return value;
    }

    public String getSearchText(int csn, int date, int type) {
        String selection = "Csn =  " + csn + " and search_date = " + date + " and search_sessiontype = " + type;
        Cursor cp = getDatabase().queryTable("Candlesticksearch", selection);
        // Reads column 4 of the first matching search row, or an empty string when no row exists.
        String text = cp.moveToFirst() ? cp.getString(4) : "";
        cp.close();

        return text;
    }

    public int getSearchCount(int csn, int date, int type) {
        String selection = "Csn =  " + csn + " and search_date = " + date + " and search_sessiontype = " + type;
        Cursor cp = getDatabase().queryTable("Candlesticksearch", selection);
        // Reads column 6 of the first matching search row, or 0 when no row exists.
        int count = cp.moveToFirst() ? cp.getInt(6) : 0;
        cp.close();

        return count;
    }

    public void saveSettings(int csn, int session, int[] settings) {
        getDatabase().updateSettings(csn, session, settings);
    }

    public void saveOffset(int csn, int session, int mode, int offset) {
        getDatabase().updateSetting(csn, session, mode, offset);
    }

    /**
     * The first read of a csn and session pair that has no row inserts a default row of zeros and
     * returns DEFAULT_SETTINGS. Later reads then find that row.
     */
    public int[] getSettings(int csn, int session) {
        String selection = "(Csn = " + csn + " and type = " + session + ")";
        Cursor cp = getDatabase().queryTable("CandlestickSetting", selection);
        // Stays all zeros if the cursor has rows but none passes the check on columns 1 and 2.
        int[] settings = new int[5];
        if (cp.getCount() == 0) {
            cp.close();
            settings = DEFAULT_SETTINGS;
            ContentValues cv = new ContentValues();
            cv.put("Csn", csn);
            cv.put("type", session);
            cv.put("setting_top", settings[0]);
            cv.put("setting_body", settings[1]);
            cv.put("setting_redBlack", settings[2]);
            cv.put("setting_bottom", settings[3]);
            cv.put("setting_updown", settings[4]);
            getDatabase().beginTransaction();
            getDatabase().insertRow("CandlestickSetting", cv);
            getDatabase().commitTransaction();
        } else {

            cp.moveToFirst();
            while (!cp.isAfterLast()) {
                // The stored column order differs from the array order: array slots 0 to 4 come
                // from columns 5, 6, 4, 7 and 3.
                if(cp.getInt(1)==csn
                        && cp.getInt(2)==session) {
                    settings[0] = cp.getInt(5);  // top
                    settings[1] = cp.getInt(6);  // body
                    settings[2] = cp.getInt(4);  // redBlack
                    settings[3] = cp.getInt(7);  // bottom
                    settings[4] = cp.getInt(3);  // updown
                    break;
                }
                cp.moveToNext();
            }
            cp.close();
        }
        return settings;
    }

    public void clearItem(int csn, int column) {
        getDatabase().updateTrendline(csn, column);
    }

    /**
     * Column 7 of the matching row, or -1 when no row matches. loadCandlestick uses this value as
     * the session.
     */
    public int getType(int csn) {
        Cursor cp = getDatabase().queryCandlesticks(csn);
        int type = -1;
        cp.moveToFirst();
        while (!cp.isAfterLast()) {
            if (cp.getInt(1) == csn ) {
                type = cp.getInt(7);
                break;
            }
            cp.moveToNext();
        }
        cp.close();
        return type;
    }

    public void saveLayout(int csn, int trends, int rows) {
        getDatabase().updateTrend(csn, trends, rows);
    }

    /**
     * Type 0, 1 and 2 read column 8, 9 and 10. Any other type keeps the default and scans to the
     * end without breaking. The result is raised to at least 5, so a stored 3 becomes 5 while a
     * stored 8 stays 8.
     */
    public int getLevel(int csn, int type) {
        Cursor cp = getDatabase().queryCandlesticks(csn);
        int level = 5;
        cp.moveToFirst();
        while (!cp.isAfterLast()) {
            if (cp.getInt(1) == csn ) {
                if(type == 0) {
                    level = cp.getInt(8);
                    break;
                } else if(type == 1) {
                    level = cp.getInt(9);
                    break;
                } else if(type == 2) {
                    level = cp.getInt(10);
                    break;
                }
            }
            cp.moveToNext();
        }
        cp.close();

        if(level < 5) level = 5;
        return level;
    }

    public void saveDescription(int csn, String msg) {
        getDatabase().updateMsg(csn, msg);
    }

    public String getNote(int csn) {
        Cursor cp = getDatabase().queryCandlesticks(csn);
        String msg = "";
        cp.moveToFirst();
        while (!cp.isAfterLast()) {
            if (cp.getInt(1) == csn ) {
                msg = cp.getString(11);
                break;
            }
            cp.moveToNext();
        }
        cp.close();
        return msg;
    }

    /**
     * Defaults are 3 for type 0, 5 for type 1 and 10 for any other type. Stored values come from
     * column 12, 13 or 14 for types 0 to 2. Other types always get 10.
     */
    public int getSize(int csn, int type) {
        Cursor cp = getDatabase().queryCandlesticks(csn);
        int size = type == 0 ? 3 : type == 1 ? 5 : 10;
        cp.moveToFirst();
        while (!cp.isAfterLast()) {
            if (cp.getInt(1) == csn ) {
                if(type == 0) {
                    size = cp.getInt(12);
                    break;
                } else if(type == 1) {
                    size = cp.getInt(13);
                    break;
                } else if(type == 2) {
                    size = cp.getInt(14);
                    break;
                }
            }
            cp.moveToNext();
        }
        cp.close();
        return size;
    }

    public void deleteSearch(int csn, int date, int type) {
        getDatabase().updateFlatTrendPeriod(csn, date, type);
    }

    /**
     * Splits csn into a row and a column: csn 7 gives row 7 and column 0, and csn 105 gives row 5
     * and column 1. The scale is the first price. All seven settings sessions are read, and a
     * missing one inserts a default row.
     */
    public ChartData loadCandlestick(int csn) {
        ChartData data = new ChartData();
        data.setCandles(getItems(csn));
        data.setScale(getPrices(csn)[0]);
        data.setRowCount(csn < 100 ? csn : csn - 100);
        data.setColumnCount(csn < 100 ? 0 : 1);
        int[][] settings = new int[7][5];
        for(int k = 0; k < settings.length; k++)
            settings[k] = getSettings(csn, k);
        data.setMatrix(settings);
        data.setSession(getType(csn));
        // The start index comes from the level of the stored session. If no session is stored,
        // getType gives -1 and getLevel falls back to 5.
        data.setStartIndex(getLevel(csn, data.getSession()));
        data.setEndIndex(getSize(csn, 0));
        return data;
    }

    public List<ChartData> loadAll() {
        List<ChartData> datas = new ArrayList<ChartData>();
        // A null selection reads every candlestick row. One ChartData is built per row from its
        // column 1, so repeated csn values load more than once.
        Cursor cp = getDatabase().queryTable("Candlestick", null);
        if (cp.getCount() > 0) {
            cp.moveToFirst();
            while (!cp.isAfterLast()) {
                ChartData data = loadCandlestick(cp.getInt(1));
                datas.add(data);
                cp.moveToNext();
            }
        }
        cp.close();
        return datas;
    }

    /**
     * Holds nothing to free: the method body is empty.
     */
    public void release() {}

    public static View createView(Context context, int drawing, int bg, int shape, int mode) {
        // Same as createStyledView with style 0, which shows only the short period in the drawing
        // 2 layout.
        return createStyledView(context, drawing, bg, shape, mode, 0);
    }

    /**
     * drawing 0 loads a label bitmap for shape, or for shape + 100 when bg is nonzero. drawing 1
     * renders the stored candlestick. drawing 2 shows a trend icon. In drawing 0 and 1, shape -1
     * gives an empty icon holder. Any other drawing value, or drawing 2 with a nonzero bg and a
     * real shape, returns null.
     */
    public static View createStyledView(Context context, int drawing, int bg, int shape, int mode, int s) {
        if (drawing == 0) {
            if (shape == -1) {
                CandlestickIconHolder ih = new CandlestickIconHolder(context, mode);
                ih.showEmpty(bg == 0);
                return ih.getView();
            } else {
                if (bg == 0) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageBitmap(BitmapLoader.loadBitmap(context, KlineStore.getLabelId(shape)));
                    return imageView;
                } else {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageBitmap(BitmapLoader.loadBitmap(context, KlineStore.getLabelId(shape + 100)));
                    return imageView;
                }
            }
        } else if (drawing == 1) {
            if (shape == -1) {
                CandlestickIconHolder ih = new CandlestickIconHolder(context, mode);
                ih.showEmpty(bg == 0);
                return ih.getView();
            }
            // Each call opens a new CandlestickData, and so a new provider, to read the
            // definition.
            CandlestickData cd = new CandlestickData(context);
            // A nonzero bg selects the 100-and-up group, so shape 3 is read as csn 103.
            if (bg != 0) shape += 100;
            CandlestickIconHolder iconHolder = new CandlestickIconHolder(context, mode);
            // Reading the settings can insert default rows for sessions that have none, so drawing
            // a view may write to the database.
            int[] s0 = cd.getSettings(shape, 0);
            int[] s1 = cd.getSettings(shape, 1);
            int[] s2 = cd.getSettings(shape, 2);
            int[] s3 = cd.getSettings(shape, 3);
            int[] s4 = cd.getSettings(shape, 4);
            int[] s5 = cd.getSettings(shape, 5);
            int[] s6 = cd.getSettings(shape, 6);
            CandlestickItem[] items = cd.getItems(shape);
            float size = cd.getPrices(shape)[0];
            int session = cd.getType(shape);
            iconHolder.update(items, size, session, new int[][]{s0, s1, s2, s3, s4, s5, s6}, bg == 0);
            return iconHolder.getView();
        } else if (drawing == 2) {
            if (shape == -1) {
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(BitmapLoader.loadBitmap(context, R.drawable.trend_empty_1));
                return imageView;
            } else {
                if (bg == 0) {
                    // Inflated from the application context with no parent, not from the context
                    // passed in.
                    LayoutInflater inflater = LayoutInflater.from(Quadetec.appContext());
                    View view = inflater.inflate(R.layout.candlestick_icon2, null);
                    TextView textView = (TextView) view.findViewById(R.id.textView1);
                    textView.setVisibility(View.GONE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageButton1);
                    imageView.setImageDrawable(TrendDatabase.getIconDrawable(context, shape, bg));
                    TextView rate1 = (TextView) view.findViewById(R.id.textView2);
                    TextView rate2 = (TextView) view.findViewById(R.id.textView3);
                    // s 0 shows the short period, s 1 the long one, s 2 both, and any other value
                    // acts like 0.
                    switch (s) {
                        case 0:
                            rate1.setVisibility(View.VISIBLE);
                            rate2.setVisibility(View.GONE);
                            rate1.setText(Integer.toString(TrendCriteria.shortPeriod));
                            break;
                        case 1:
                            rate1.setVisibility(View.VISIBLE);
                            rate2.setVisibility(View.GONE);
                            rate1.setText(Integer.toString(TrendCriteria.longPeriod));
                            break;
                        case 2:
                            rate1.setVisibility(View.VISIBLE);
                            rate2.setVisibility(View.VISIBLE);
                            rate1.setText(Integer.toString(TrendCriteria.shortPeriod));
                            rate2.setText(Integer.toString(TrendCriteria.longPeriod));
                            break;
                        default:
                            rate1.setVisibility(View.VISIBLE);
                            rate2.setVisibility(View.GONE);
                            rate1.setText(Integer.toString(TrendCriteria.shortPeriod));
                            break;
                    }
                    return view;
                }
            }
        }
        return null;
    }
    /**
     * One bar of a pattern, with type as its slot 0 to 6 in getItems. The constructors are
     * private, so items come only from createItem, createShapedItem or CREATOR.
     */
    public static class CandlestickItem implements Parcelable {
        int type;
        float high;
        float low;
        float open;
        float close;
        boolean empty;

        public float getHigh() {
            return high;
        }

        public void setHigh(float high) {
            this.high = high;
        }

        public float getLow() {
            return low;
        }

        public void setLow(float low) {
            this.low = low;
        }

        public float getOpen() {
            return open;
        }

        public void setOpen(float open) {
            this.open = open;
        }

        public float getClose() {
            return close;
        }

        public void setClose(float close) {
            this.close = close;
        }

        public boolean isEmpty() {
            return empty;
        }

        public void setEmpty(boolean e) {
            this.empty = e;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeFloat(high);
            dest.writeFloat(low);
            dest.writeFloat(open);
            dest.writeFloat(close);
            // The empty flag is sent as one byte, 1 or 0. The field order here must match the
            // Parcel constructor below.
            dest.writeByte((byte) (empty ? 1 : 0));
        }

        private CandlestickItem(Parcel in) {
            type = in.readInt();
            high = in.readFloat();
            low = in.readFloat();
            open = in.readFloat();
            close = in.readFloat();
            // Any nonzero byte reads back as empty.
            empty = in.readByte() != 0;
        }

        private CandlestickItem() {}

        public static final Parcelable.Creator<CandlestickItem> CREATOR = new Parcelable.Creator<CandlestickItem>() {
            @Override
            public CandlestickItem createFromParcel(Parcel in) {
                return new CandlestickItem(in);
            }

            @Override
            public CandlestickItem[] newArray(int size) {
                return new CandlestickItem[size];
            }
        };
    }
    /**
     * Four fixed offsets per shape. createShapedItem maps X1 to high, X2 to low, Y2 to open and Y1
     * to close.
     */
    public static enum CandlestickShape {
        SHAPE_1(3.5f, -3.5f, 1.5f, -1.5f),
        SHAPE_2(3.5f, -3.5f, -1.5f, 1.5f),
        SHAPE_3(3.5f, -3.5f, 3.5f, 1.5f),
        SHAPE_4(3.5f, -3.5f, 1.5f, 3.5f),
        SHAPE_5(3.5f, -3.5f, -1.5f, -3.5f),
        SHAPE_6(3.5f, -3.5f, -3.5f, -1.5f),
        SHAPE_7(3.5f, -3.5f, 3.5f, -3.5f),
        SHAPE_8(3.5f, -3.5f, -3.5f, 3.5f),
        SHAPE_9(3.5f, -3.5f, 1.5f, 1.5f),
        SHAPE_10(3.5f, -3.5f, -3.5f, -3.5f),
        SHAPE_11(3.5f, -3.5f, 3.5f, 3.5f),
        SHAPE_12(-1.5f, -1.5f, -1.5f, -1.5f);
        float offsetX1, offsetX2, offsetY1, offsetY2;
        CandlestickShape(float offsetX1, float offsetX2, float offsetY1, float offsetY2) {
            this.offsetX1 = offsetX1;
            this.offsetX2 = offsetX2;
            this.offsetY1 = offsetY1;
            this.offsetY2 = offsetY2;
        }
        public float getOffsetX1() {
            return offsetX1;
        }

        public float getOffsetX2() {
            return offsetX2;
        }

        public float getOffsetY1() {
            return offsetY1;
        }

        public float getOffsetY2() {
            return offsetY2;
        }
    }
}
