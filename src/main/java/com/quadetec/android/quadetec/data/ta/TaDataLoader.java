/*
 * Requests technical-analysis values for one stock from the server and parses the XML reply into a
 * static cache shared by every instance. requestData clears that cache when the calendar date
 * differs from the date of the last stored result, or once after 13:30. Then, unless
 * Quadetec.isQ98FProduct(), it builds the request XML from the commodity's code and exchange and
 * passes it to startRequest. onUpdate saves the reply to a file, reopens it and parses it; each
 * ta_data_result element becomes a map stored under "symbol:ident_code", and both listeners then
 * get a result code. calculateSignal and crossSignal turn such values into an up, down or no KD
 * cross signal.
 */
package com.quadetec.android.quadetec.data.ta;

import android.content.Context;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.ServerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaDataLoader extends ServerRequest {

    /**
     * True once the cache has been cleared after 13:30 on the current cached date, so that
     * afternoon clear runs at most once per date.
     */
    public static boolean cacheCleared                              = false;
    /**
     * Date of the last result stored by parseResponse; cachedMonth holds Calendar.MONTH, which is
     * zero-based, and all three start at 0, so the first requestData always clears the cache.
     */
    public static int     cachedDay                                 = 0;
    public static int     cachedYear                                = 0;
    public static int     cachedMonth                               = 0;

    // Query server's module URL
    private final  String  url                                       = Client.getServerUrl() + "query/tadata";

    private String stockCode ="";

    /**
     * Per-instance callback, while statusListener below is static and so shared by all instances.
     */
    public DataListener dataListener;//callback when parser is done
    private Context context2;

    List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
    /**
     * Each value maps tag names and indicator names to parsed text or a truncated Float, and the
     * whole map is cleared at the start of each parse.
     */
    public static HashMap<String, HashMap<String, Object>> cache = new HashMap<String, HashMap<String, Object>>();

    /**
     * onUpdate writes each reply to this file and parses it from there.
     */
    public final String fileName  = "ta_data_get_down_sample.xml";

    public static StatusListener statusListener;

    /**
     * Any other text in a <code> element ends parsing with result code 0.
     */
    private final String successCode = "200";
    DataCache keys = new DataCache();

    /**
     * Interface for callback when parsing is done
     */
    public interface DataListener {

        /**
         * Called when parse method is done
         * 
         * @param results
         *            Parsed results keyed by "symbol:ident_code"
         * @param resultCode
         *            1 on success, 0 otherwise
         */
        public void onDataLoaded(HashMap<String, HashMap<String, Object>> results, int resultCode);
    }

    public interface StatusListener {
        public void onStatus(int result);
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context of use
     */
    public TaDataLoader(Context context, DataListener lis) {
        super();
        // Kept for saving and reopening the reply file in onUpdate.
        this.context2 = context;
        setDataListener(lis);
    }

    /**
     * Set data listener
     * @param lis - listener from class
     */
    public void setDataListener(DataListener lis) {
        dataListener = lis;
    }

    public static void setStatusListener(StatusListener lis) {
        statusListener = lis;
    }

    @Override
    protected void onUpdate(InputStream content) {
        // Parsing reads the stored copy rather than content; if openStream yields null,
        // parseResponse returns at once and neither listener is called.
        super.saveToFile(content, fileName, context2);
        //start Parsing XML
        InputStream stored = super.openStream(this.fileName, this.context2);
        try {
            parseResponse(stored);
        } finally {
            if (stored != null) {
                try {
                    stored.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * These responses are ignored: nothing is parsed and neither listener is notified.
     */
    @Override
    protected void onLatest(InputStream content) {
    }

    @Override
    protected void onNoData(InputStream content) {
    }

    @Override
    protected void onError(InputStream content) {
    }

    /**
     * Request data of a specific stock code
     * @param stockCode
     */
    public void requestData(String stockCode) {
        Log.d("test", "requestXML");

        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DATE);
        int thisYear = calendar.get(Calendar.YEAR);
        int thisMonth = calendar.get(Calendar.MONTH);
        // Time as HHMM, e.g. 14:05 gives 14*100+5 = 1405, compared below with 1330, i.e. 13:30.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);


        // Trace: the first call on a new date at 09:00 clears and sets cacheCleared to false since
        // 900 is not above 1330; after that request's parse stores a result, a call at 14:00 takes
        // the second branch, clears again and sets it true; later calls that date leave the cache
        // alone. The stored date only moves when a parse stores a result, so until then each call
        // takes this first branch and clears.
        if (today != cachedDay || thisMonth != cachedMonth || thisYear != cachedYear) {
            cache.clear();
            cacheCleared = currentTime > 1330;
        } else if (today == cachedDay && thisMonth == cachedMonth && thisYear == cachedYear && currentTime > 1330) {
            if (!cacheCleared) {
                cache.clear();
                cacheCleared = true;
            }
        }

        // For Q98F products only the cache handling above runs and no request is sent; the
        // stockCode field is updated only here.
        if (!Quadetec.isQ98FProduct()) {
            this.stockCode = stockCode;
            super.startRequest(this.buildRequestXml(this.stockCode), this.url);
        }
    }

    /**
     * To handle the response of the request: Parse response, get corresponding data
     * 
     * @param inputStream
     *            Input stream
     */
    public void parseResponse(InputStream inputStream) {
        // A null stream returns without calling either listener.
        if (inputStream == null) {
            return;
        }

        XmlPullParserFactory pullParserFactory;
        int resultCode = 0;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();

            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();

            HashMap<String, Object> currentResult = null;
            // Supplies the tag names for ident code, symbol and type id, which also serve as keys
            // in each result map.
            DataCache tagKeys = new DataCache();
            // Empties the shared cache before reading, so it holds only this reply's results, and
            // a failed parse leaves only the results read before the failure.
            cache.clear();
            String key = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                float data = 0.0f;

                name = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A non-"200" code notifies both listeners with 0 and returns at once,
                        // with the cache holding only results read before this element.
                        if (name.equals("code")) {
                            String text = parser.nextText();
                            if (!successCode.equals(text)) {
                                if(dataListener!=null)
                                    dataListener.onDataLoaded(TaDataLoader.cache, 0);

                                if(statusListener!=null)
                                    statusListener.onStatus(0);

                                return;
                            }
                        }
                        else if(name.equals("message")) {
                            // Sets resultCode to 1 only for the exact text "success"; if several
                            // message elements occur, the last one decides.
                            String text =parser.nextText();

                            if(text.equals("success"))
                                resultCode = 1;
                            else
                                resultCode = 0;
                        }

                        if (name.equals("ta_data_result")) {
                            // Each ta_data_result starts a new map, and the child tags that follow
                            // write into the latest one.
                            currentResult = new HashMap<String, Object>();
                        }
                        else if (name.equals(tagKeys.identCode)) {
                            currentResult.put(tagKeys.identCode, parser.nextText());
                        }
                        else if (name.equals(tagKeys.symbol)) {
                            currentResult.put(tagKeys.symbol, parser.nextText());
                        }
                        else if (name.equals(tagKeys.typeID)) {
                            currentResult.put(tagKeys.typeID, parser.nextText());
                        }
                        else if (name.equals(tagKeys.identCode)) {
                            currentResult.put(tagKeys.identCode, parser.nextText());
                        }
                        else if (name.equals("ta_name")) {
                            // The indicator name becomes the key for the following data element,
                            // so each value is stored under the ta_name read before it, e.g.
                            // "D1KD_K9"; a data element before any ta_name goes under "".
                            key = parser.nextText();
                        }
                        else if (name.equals("data")) {
                            // Non-numeric text throws NumberFormatException, which is not caught
                            // here, so neither listener is called.
                            data = Float.parseFloat(parser.nextText());

                            // Truncate to two decimals
                            data += 0.0001f; // Just to smoothen the corner case
                            // Worked example: a value read as 12.339999 becomes 12.340099, times
                            // 100 is 1234.0099, floor gives 1234, so 12.34; without the offset it
                            // would be 12.33. Floor moves negatives away from zero: -1.234 becomes
                            // -1.24.
                            data = (float) (Math.floor(data * 100) / 100f);
                            currentResult.put(key, data);

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equals("ta_data_result")) {
                            // A missing symbol or ident code appears as "null" in the key, and a
                            // repeated symbol and code pair replaces the earlier map.
                            String stockCodeHash = String.valueOf(currentResult.get(tagKeys.symbol)) + ":" + currentResult.get(tagKeys.identCode);
                            cache.put(stockCodeHash, currentResult);
                            
                            // The stored date is refreshed on each stored result and is what
                            // requestData compares against.
                            Calendar calendar = Calendar.getInstance();
                            int today = calendar.get(Calendar.DATE);
                            int thisYear = calendar.get(Calendar.YEAR);
                            int thisMonth = calendar.get(Calendar.MONTH);

                            cachedDay = today;
                            cachedYear = thisYear;
                            cachedMonth = thisMonth;
                        }
                        break;
                }
                // After nextText the parser sits on that element's END_TAG, so next() moves past
                // it without passing it through the switch.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error, the listeners below still fire with the partial cache and
            // a resultCode of 0.
            resultCode = 0;
            e.printStackTrace();
        } catch (IOException e) {
            resultCode = 0;
            e.printStackTrace();
        }

        Log.d("test", "KDparser");

        // Both listeners get the shared cache itself, so a later parse or requestData clears the
        // map they were handed.
        if(dataListener!=null)
            dataListener.onDataLoaded(TaDataLoader.cache, resultCode);

        if(statusListener!=null)
            statusListener.onStatus(resultCode);
    }

    /**
     * An empty stockCode yields an empty body; otherwise the commodity's getCode() and
     * getExchange() fill ident_code and symbol.
     */
    private String buildRequestXml(String stockCode) {

        String ident_code="";
        String symbol="";

        if(stockCode.equals(""))
            return "";
        else
        {
            // get stock class
            CommodityRepository stock = CommodityRepository.cache.getCommodity(stockCode);
            ident_code=stock.getCode();
            symbol=stock.getExchange();
        }

        String requestXml = "";

        requestXml += "<ta_data_get_up>";
        requestXml += "<ta_requests>";
        requestXml += "<ta_request_count>1</ta_request_count>";
        requestXml += "<ta_request>";
        requestXml += "<security>";
        requestXml += "<ident_code>" + ident_code + "</ident_code>";
        requestXml += "<symbol>" + symbol + "</symbol>";
        requestXml += "<type_id>1</type_id>";
        requestXml += "</security>";
        requestXml += "<tas>";
        // ta_name_count must match the four ta_name elements that follow.
        requestXml += "<ta_name_count>4</ta_name_count>";
    	requestXml += "<ta_name>MAX8(D1HIGH)</ta_name>";
    	requestXml += "<ta_name>MIN8(D1LOW)</ta_name>";
    	requestXml += "<ta_name>D1KD_K9</ta_name>";
    	requestXml += "<ta_name>D1KD_D9</ta_name>"; 

        requestXml += "</tas>";
        requestXml += "</ta_request>";
        requestXml += "</ta_requests>";
        requestXml += "</ta_data_get_up>";
        Log.d("test", requestXml);
        return requestXml;
    }

    /**
     * The range [k, h] is widened to include l, then the raw value (l - k)/(h - k)*100 is smoothed
     * as K = raw/3 + 2d/3 and D = K/3 + 2dk/3. Example: l=12, h=11, k=8, d=30, dk=40 gives h=12,
     * raw 100, K 53.33, D 44.44, and crossSignal returns 0 since K > D and 30 < 40. If h equals k
     * after widening, 0/0 gives NaN, every comparison in crossSignal fails and it returns 2.
     */
    public int calculateSignal(float l, float h, float k, float d, float dk) {

        //l = current; h = 8-day highest; k = 8-day lowest; d = previous 9-day K; dk = previous 9-day D

        Log.d("test", "D1HIGH:" + h + "  D1LOW:" + k + "  D1KD_K9:" + d + "  D1KD_D9:" + dk);

        //higher of h & current
        if (l > h) {
            h = l;
        }

        //lower of k & current
        if (l < k) {
            k = l;
        }

        float ratio_before = (l - k) / (h - k) * 100;
        float k_current = 1 * ratio_before / 3 + 2 * d / 3;
        float d_current = 1 * k_current / 3 + 2 * dk / 3;

        //0 = Up cross, 1 = Down cross, 2 = no cross
        return crossSignal(k_current, d_current, d, dk);
    }

    // static method to decide if it should be "up" or "down" circle
    public static int crossSignal(float K, float D, float prevK, float prevD) {

        // Crossing at up, i.e. K crossing D up
        if (K > D && prevK < prevD) {
            // Both comparisons are strict, so previous values that were equal never count as a
            // cross: previous 40 and 40, then 55 and 45, returns 2.
            return 0;
        }
        // Crossing at down, i.e. K crossing D down
        else if (D > K && prevD < prevK) {
            return 1;
        }
        // Not crossing
        else {
            return 2;
        }
    }
}
