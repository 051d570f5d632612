package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.AutoTradeManager;
import com.quadetec.android.quadetec.ui.base.util.AppActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.q98.R;
import java.util.HashMap;

/**
 * Screen for editing one stock's trade settings for a single side, long or short. The layout and
 * the preference keys both depend on isAutoTrade: the auto screen uses plain key names, and the
 * manual screen uses names prefixed with "m_". Values are saved to the "q98_auto_trade"
 * preferences and also mirrored in autoTradeSettings.
 */
public class Q98_ActionPlan_Trade extends AppActivity {

    /**
     * Keyed by stock code, then "long" or "short", then a volume key name. Each save puts a fresh
     * map holding only the current side, so saving one side drops the other side's entry for that
     * stock.
     */
    public static HashMap<String, HashMap<String, HashMap<String, Object>>> autoTradeSettings = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
    private boolean isLong = true;
    private boolean isAutoTrade = true;
    private String stockCode = "";

    Activity activity;
    RealtimeQuoteCache quote;

    HorizontalScrollView headerScroll;

    RadioButton firstModeRadio;
    EditText firstModeInput;
    TextView block2TitleAlt, highMoreLabel2;
    TextView lossLabel;

    FontFitTextView fitLabel;

    float profit = 0, loss = 0;
    /**
     * These volume fields are written under "volume_" keys. The *Stored fields below are written
     * under "selltype_" keys.
     */
    int profitVolume = 0;
    int lossVolume = 0;
    int painGainValue = 0;
    int painStopValue = 0;
    int painBullishVolume = 0;
    int painBearishVolume = 0;
    int lastPainBullishOut = 0;
    int fourthTargetIndex = 0;
    int prePriceVolume = 0;
    int lastPrePriceOut = 0;

    /**
     * Filled by addToActionList and written back as-is by the save methods. A key missing from
     * preferences loads as 0.
     */
    int painBullishStored = 0;
    int painBearishStored = 0;
    int painBullishOutStored = 0;
    int painBearishOutStored = 0;
    int painGainStored = 0;
    int lossStored = 0;
    int profitStored = 0;
    int prePriceStored = 0;

    int prePriceOutStored = 0;
    int painStopStored = 0;
    int cellWidth = -1;

    RadioButton percentRadio;
    EditText percentEdit;
    RadioButton allRadio;

    /**
     * 0 means the first mode, 1 the percent mode and 2 the all mode. Only modeClickListener sets
     * it.
     */
    int checkedMode = 0;

    /**
     * Keeps the three radios mutually exclusive by unchecking the other two by hand. Only the
     * input next to the checked radio can take focus.
     */
    View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This cast throws ClassCastException if the listener is attached to any view that is
            // not a RadioButton.
            RadioButton rd = (RadioButton) v;

            if (rd.getId() == firstModeRadio.getId()) {
                allRadio.setChecked(false);
                percentRadio.setChecked(false);

                // The inactive field stops being focusable and gives up focus, so typing goes only
                // to the active mode's input.
                percentEdit.setFocusable(false);
                percentEdit.setFocusableInTouchMode(false);
                percentEdit.clearFocus();

                firstModeInput.setFocusable(true);
                firstModeInput.setFocusableInTouchMode(true);
                firstModeInput.requestFocus();
                checkedMode = 0;
            } else if (rd.getId() == percentRadio.getId()) {
                allRadio.setChecked(false);
                firstModeRadio.setChecked(false);

                firstModeInput.setFocusable(false);
                firstModeInput.setFocusableInTouchMode(false);
                firstModeInput.clearFocus();

                percentEdit.setFocusable(true);
                percentEdit.setFocusableInTouchMode(true);
                percentEdit.requestFocus();
                checkedMode = 1;
            } else if (rd.getId() == allRadio.getId()) {
                percentRadio.setChecked(false);

                percentEdit.setFocusable(false);
                percentEdit.setFocusableInTouchMode(false);
                percentEdit.clearFocus();

                firstModeRadio.setChecked(false);

                firstModeInput.setFocusable(false);
                firstModeInput.setFocusableInTouchMode(false);
                firstModeInput.clearFocus();
                checkedMode = 2;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadIntentExtras();
        // The reload runs only when the cache has no entry for this code. Since stockCode starts
        // as "", it is null only if set to null elsewhere.
        if (stockCode != null) {
            if (WiselyNotifySetting.itemsByCode.get(stockCode) == null) {
                WiselyNotifySetting.reloadAll();
            }
        }
        if (isAutoTrade) {
            setContentView(R.layout.q98_k_action_plan_trade);
        } else {
            setContentView(R.layout.q98_k_action_plan_trade_manual);
        }

        updateDateKey();
        initViews();
        refreshTradeModeUi();
        applyLayoutSizes();
        refreshView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after every returning child activity, whatever the request or result code.
        updateDetailsText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and cleared in onPause, so callbacks arrive only while this screen is in
        // the foreground.
        RealtimeQuoteCache.setUpdateListener(itemUpdateListener);
        AutoTradeManager.setListener(messageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cast picks which setter overload receives the null argument.
        RealtimeQuoteCache.setUpdateListener((RealtimeQuoteCache.ItemUpdateListener) null);
        AutoTradeManager.setListener((AutoTradeManager.MessageListener) null);
    }

    /**
     * Loads the ten sell-type values into the *Stored fields. Key names end in "0" for long or "1"
     * for short, followed by the date argument.
     */
    public void addToActionList(String date) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getSharedPreferences("q98_auto_trade", 0);
        if (isAutoTrade) {
            painBullishStored = settings.getInt("selltype_painBullish" + (isLong ? "0" : "1") + date, 0);
            painBearishStored = settings.getInt("selltype_painBearish" + (isLong ? "0" : "1") + date, 0);
            painGainStored = settings.getInt("selltype_painGainValue" + (isLong ? "0" : "1") + date, 0);
            lossStored = settings.getInt("selltype_Loss" + (isLong ? "0" : "1") + date, 0);
            profitStored = settings.getInt("selltype_Profit" + (isLong ? "0" : "1") + date, 0);
            prePriceStored = settings.getInt("selltype_prePrice" + (isLong ? "0" : "1") + date, 0);
            painStopStored = settings.getInt("selltype_painStopValue" + (isLong ? "0" : "1") + date, 0);
            prePriceOutStored = settings.getInt("selltype_prePrice_out" + (isLong ? "0" : "1") + date, 0);
            painBullishOutStored = settings.getInt("selltype_painBullish_out" + (isLong ? "0" : "1") + date, 0);
            painBearishOutStored = settings.getInt("selltype_painBearish_out" + (isLong ? "0" : "1") + date, 0);
        } else {
            painBullishStored = settings.getInt("m_selltype_painBullish" + (isLong ? "0" : "1") + date, 0);
            painBearishStored = settings.getInt("m_selltype_painBearish" + (isLong ? "0" : "1") + date, 0);
            painGainStored = settings.getInt("m_selltype_painGainValue" + (isLong ? "0" : "1") + date, 0);
            lossStored = settings.getInt("m_selltype_Loss" + (isLong ? "0" : "1") + date, 0);
            profitStored = settings.getInt("m_selltype_Profit" + (isLong ? "0" : "1") + date, 0);
            prePriceStored = settings.getInt("m_selltype_prePrice" + (isLong ? "0" : "1") + date, 0);
            painStopStored = settings.getInt("m_selltype_painStopValue" + (isLong ? "0" : "1") + date, 0);
            prePriceOutStored = settings.getInt("m_selltype_prePrice_out" + (isLong ? "0" : "1") + date, 0);
            painBullishOutStored = settings.getInt("m_selltype_painBullish_out" + (isLong ? "0" : "1") + date, 0);
            painBearishOutStored = settings.getInt("m_selltype_painBearish_out" + (isLong ? "0" : "1") + date, 0);
        }
    }

    /**
     * Maps a "volume_" key name to the matching *Stored field loaded by addToActionList. An
     * unrecognised key returns 0, and a null key throws NullPointerException.
     */
    public int getVolumeByKey(String key, String date) {
        if (key.equals("volume_prePrice")) {
            return prePriceStored;
        } else if (key.equals("volume_Profit")) {
            return profitStored;
        } else if (key.equals("volume_Loss")) {
            return lossStored;
        } else if (key.equals("volume_painGainValue")) {
            return painGainStored;
        } else if (key.equals("volume_painStopValue")) {
            return painStopStored;
        } else if (key.equals("volume_painBullish")) {
            return painBullishStored;
        } else if (key.equals("volume_painBearish")) {
            return painBearishStored;
        } else if (key.equals("volume_prePrice_out")) {
            return prePriceOutStored;
        } else if (key.equals("volume_painBullish_out")) {
            return painBullishOutStored;
        } else if (key.equals("volume_painBearish_out")) {
            return painBearishOutStored;
        } else {
            return 0;
        }
    }

    /**
     * Each value goes through its own edit and commit, and every commit is a synchronous write. If
     * the process stops partway, only some keys are updated. This method ends by closing the
     * screen.
     */
    public void saveSettings() {
        SharedPreferences settings = getSharedPreferences("q98_auto_trade", 0);
        // keys carry "0" for a long and "1" for a short position, followed by the stock code
        settings.edit().putInt("volume_Profit" + (isLong ? "0" : "1") + stockCode, profitVolume).commit();
        settings.edit().putInt("volume_Loss" + (isLong ? "0" : "1") + stockCode, lossVolume).commit();
        settings.edit().putInt("volume_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainValue).commit();
        settings.edit().putInt("volume_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopValue).commit();
        settings.edit().putInt("volume_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishVolume).commit();
        settings.edit().putInt("volume_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishVolume).commit();
        settings.edit().putInt("volume_painBullish_out" + (isLong ? "0" : "1") + stockCode, lastPainBullishOut).commit();
        settings.edit().putInt("volume_painBearish_out" + (isLong ? "0" : "1") + stockCode, fourthTargetIndex).commit();
        settings.edit().putInt("volume_prePrice" + (isLong ? "0" : "1") + stockCode, prePriceVolume).commit();
        settings.edit().putInt("volume_prePrice_out" + (isLong ? "0" : "1") + stockCode, lastPrePriceOut).commit();
        settings.edit().putInt("selltype_Profit" + (isLong ? "0" : "1") + stockCode, profitStored).commit();
        settings.edit().putInt("selltype_Loss" + (isLong ? "0" : "1") + stockCode, lossStored).commit();
        settings.edit().putInt("selltype_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainStored).commit();
        settings.edit().putInt("selltype_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopStored).commit();
        settings.edit().putInt("selltype_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishStored).commit();
        settings.edit().putInt("selltype_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishStored).commit();
        settings.edit().putInt("selltype_painBullish_out" + (isLong ? "0" : "1") + stockCode, painBullishOutStored).commit();
        settings.edit().putInt("selltype_painBearish_out" + (isLong ? "0" : "1") + stockCode, painBearishOutStored).commit();
        settings.edit().putInt("selltype_prePrice" + (isLong ? "0" : "1") + stockCode, prePriceStored).commit();
        settings.edit().putInt("selltype_prePrice_out" + (isLong ? "0" : "1") + stockCode, prePriceOutStored).commit();
        // For each changed setting, either its "_tradeDay" counter is reset to 0 or a flag on
        // quote is cleared. Which one happens depends on the setting and the side. quote must be
        // non-null whenever any long/short flag branch is taken.
        if (prePriceChanged) {
            settings.edit().putInt("volume_prePrice_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
        }
        if (painGainChanged) {
            if (isLong) {
                quote.setLongPainGain(false);
            } else {
                settings.edit().putInt("volume_painGainValue_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
            }
        }
        if (painStopChanged) {
            if (isLong) {
                settings.edit().putInt("volume_painStopValue_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
            } else {
                quote.setShortPainStop(false);
            }
        }
        if (painBullishChanged) {
            settings.edit().putInt("volume_painBullish_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
        }
        if (painBullishOutChanged) {
            if (isLong) {
                quote.setLongPainBullishOut(false);
            } else {
                quote.setShortPainBullishOut(false);
            }
        }
        if (painBearishChanged) {
            settings.edit().putInt("volume_painBearish_tradeDay" + (isLong ? "0" : "1") + stockCode, 0).commit();
        }
        if (painBearishOutChanged) {
            if (isLong) {
                quote.setLongPainBearishOut(false);
            } else {
                quote.setShortPainBearishOut(false);
            }
        }
        if (lossChanged) {
            if (isLong) {
                quote.setLongLoss(false);
            } else {
                quote.setShortLoss(false);
            }
        }
        if (alertChanged) {
            if (isLong) {
                quote.setLongAlert(false);
            } else {
                quote.setShortAlert(false);
            }
        }
        // This in-memory copy holds the ten volume values as boxed Integers, under the same key
        // names as the preferences but without the side suffix or stock code.
        HashMap<String, HashMap<String, Object>> setting = new HashMap<String, HashMap<String, Object>>();
        HashMap<String, Object> volumes = new HashMap<String, Object>();
        volumes.put("volume_Profit", profitVolume);
        volumes.put("volume_Loss", lossVolume);
        volumes.put("volume_painGainValue", painGainValue);
        volumes.put("volume_painStopValue", painStopValue);
        volumes.put("volume_painBullish", painBullishVolume);
        volumes.put("volume_painBearish", painBearishVolume);
        volumes.put("volume_painBullish_out", lastPainBullishOut);
        volumes.put("volume_painBearish_out", fourthTargetIndex);
        volumes.put("volume_prePrice", prePriceVolume);
        volumes.put("volume_prePrice_out", lastPrePriceOut);
        if (isLong) {
            setting.put("long", volumes);
        } else {
            setting.put("short", volumes);
        }
        // Replaces the whole entry for stockCode, including the other side's map.
        autoTradeSettings.put(stockCode, setting);
        finish();
    }

    /**
     * Manual counterpart of saveSettings, using "m_" keys. It writes only six sell-type keys,
     * leaving out the prePrice and "_out" ones. It neither looks at the change flags nor finishes
     * the activity.
     */
    public void saveManualSettings() {
        SharedPreferences settings = getSharedPreferences("q98_auto_trade", 0);
        settings.edit().putInt("m_volume_Profit" + (isLong ? "0" : "1") + stockCode, profitVolume).commit();
        settings.edit().putInt("m_volume_Loss" + (isLong ? "0" : "1") + stockCode, lossVolume).commit();
        settings.edit().putInt("m_volume_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainValue).commit();
        settings.edit().putInt("m_volume_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopValue).commit();
        settings.edit().putInt("m_volume_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishVolume).commit();
        settings.edit().putInt("m_volume_painBullish_out" + (isLong ? "0" : "1") + stockCode, lastPainBullishOut).commit();
        settings.edit().putInt("m_volume_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishVolume).commit();
        settings.edit().putInt("m_volume_painBearish_out" + (isLong ? "0" : "1") + stockCode, fourthTargetIndex).commit();
        settings.edit().putInt("m_volume_prePrice" + (isLong ? "0" : "1") + stockCode, prePriceVolume).commit();
        settings.edit().putInt("m_volume_prePrice_out" + (isLong ? "0" : "1") + stockCode, lastPrePriceOut).commit();
        settings.edit().putInt("m_selltype_Profit" + (isLong ? "0" : "1") + stockCode, profitStored).commit();
        settings.edit().putInt("m_selltype_Loss" + (isLong ? "0" : "1") + stockCode, lossStored).commit();
        settings.edit().putInt("m_selltype_painGainValue" + (isLong ? "0" : "1") + stockCode, painGainStored).commit();
        settings.edit().putInt("m_selltype_painStopValue" + (isLong ? "0" : "1") + stockCode, painStopStored).commit();
        settings.edit().putInt("m_selltype_painBullish" + (isLong ? "0" : "1") + stockCode, painBullishStored).commit();
        settings.edit().putInt("m_selltype_painBearish" + (isLong ? "0" : "1") + stockCode, painBearishStored).commit();
        HashMap<String, HashMap<String, Object>> setting = new HashMap<String, HashMap<String, Object>>();
        HashMap<String, Object> volumes = new HashMap<String, Object>();
        volumes.put("volume_Profit", profitVolume);
        volumes.put("volume_Loss", lossVolume);
        volumes.put("volume_painGainValue", painGainValue);
        volumes.put("volume_painStopValue", painStopValue);
        volumes.put("volume_painBullish", painBullishVolume);
        volumes.put("volume_painBearish", painBearishVolume);
        volumes.put("volume_painBullish_out", lastPainBullishOut);
        volumes.put("volume_painBearish_out", fourthTargetIndex);
        volumes.put("volume_prePrice", prePriceVolume);
        volumes.put("volume_prePrice_out", lastPrePriceOut);
        if (isLong) {
            setting.put("long", volumes);
        } else {
            setting.put("short", volumes);
        }
        autoTradeSettings.put(stockCode, setting);
    }

    /**
     * Read by saveSettings to decide which trade-day counters or quote flags to reset. They stay
     * false unless set elsewhere.
     */
    protected boolean prePriceChanged = false;
    protected boolean prePriceOutChanged = false;
    protected boolean painGainChanged = false;
    protected boolean painStopChanged = false;
    protected boolean painBullishChanged = false;
    protected boolean painBearishChanged = false;
    protected boolean painBullishOutChanged = false;
    protected boolean painBearishOutChanged = false;
    protected boolean alertChanged = false;
    protected boolean lossChanged = false;

    int blockHeightOne = 0;
    int blockHeightTwo = 0;
    int blockHeightThree = 0;
    int retryCount = 0;
    int lastWidth = 0;
    int lastHeight = 0;

    private double maxAmount = 0;

}
