/*
 * Lets the user add cash to a portfolio or withdraw cash from it, on a chosen date no later than
 * today. The amount field regroups digits as they are typed. A calendar dialog fills the year,
 * month and day fields and the display string `date`. A chooser sets `selectType`, which is kept
 * in shared preferences across pauses. On confirm the input is checked, and a withdrawal is also
 * checked against the cash balance from its date onward. The result is written as a Cash
 * transaction through `TradeRepository`, and the screen then closes.
 */
package com.quadetec.android.quadetec.ui.stockmanage;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.portfolio.NumberFormats;
import com.quadetec.android.quadetec.data.portfolio.TradeRepository;
import com.quadetec.android.quadetec.data.portfolio.Transaction;
import com.quadetec.android.quadetec.data.portfolio.TransactionData;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.AlertDialogHelper;
import com.quadetec.android.quadetec.ui.util.CalendarView;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StockManage_add_or_reduce_itemV2 extends ParentActivity {

    /**
     * Display form of the chosen date, built by addToActionList. Confirm does not read it; it
     * packs year, month and day instead.
     */
    protected String date;
    private Button confirmButton;
    private Button cancelButton;
    private EditText dateEdit;
    private EditText cashEdit;

    private FakeSpinnerButton typeSpinner;

    /**
     * Static, so it is shared by every instance of this activity: 0 means add cash and 1 means
     * withdraw. onPause writes it to the "pref" preferences and onResume reads it back.
     */
    private static int selectType;

    private  String cashText;

    /**
     * Nine digits cap the amount at 999,999,999. That is below the int maximum, so Integer.valueOf
     * on confirm stays in range.
     */
    private static int maxDigits = 9;

    /**
     * Parsed from the amount text on confirm. It is negated just before a withdrawal is stored.
     */
    private double amount;

    /**
     * Set in onResume, first from StockManage_portfolio_managementV2.mode and then from the
     * intent's "add" extra when extras exist. Confirm passes it to TradeRepository.
     */
    private int portfolioId;

    /**
     * Packed by SystemUtils.packDate and compared with stored transaction dates using <= and >.
     * The balance check depends on that ordering.
     */
    private int dateKey;

    private String reduceCashLabel;
    private String addCashLabel;
    /**
     * Indexed by selectType: 0 is the add label and 1 is the withdraw label. Both the chooser and
     * onResume read it this way.
     */
    private String[] typeLabels;
    private String[] typeChoices;

    /**
     * Any choice other than the first is treated as a withdrawal. The spinner text is updated and
     * the dialog closed in either case.
     */
    private DialogInterface.OnClickListener typeClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int item) {

            if (item == 0) {
                selectType = 0;
                typeSpinner.setText(typeLabels[selectType]);
                dialog.dismiss();

            }
            else {
                selectType = 1;
                typeSpinner.setText(typeLabels[selectType]);
                dialog.dismiss();

            }
        }
    };

    /**
     * Month is held one-based here, because it is formatted straight into the date strings.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set whenever a day is tapped in the calendar and cleared by either dialog button. The OK
     * button uses it to tell a picked day from no pick at all.
     */
    protected boolean dateChanged;
    // Set once the caller-supplied date has been shown, or when a restored date takes its place.
    private boolean extrasDateApplied;
    /**
     * CalendarView reports the month zero-based. It is passed unchanged to Calendar.set and stored
     * with one added.
     */
    private CalendarView.DateChangeListener dateChangeListener = new CalendarView.DateChangeListener() {
        @Override
        public void onDateChange(CalendarView view, int year, int month, int dayOfMonth) {
            dateChanged = true;
            StockManage_add_or_reduce_itemV2.this.year = year;
            StockManage_add_or_reduce_itemV2.this.month = month+1;
            StockManage_add_or_reduce_itemV2.this.day=dayOfMonth;
            // c keeps the time of day from its creation, which is just before `today`. Picking
            // today therefore compares as not later than now and is accepted.
            Calendar c = Calendar.getInstance();
            c.set(year, month, dayOfMonth);
            Long selectDate = c.getTimeInMillis();
            Date now = new Date( );
            Calendar today = Calendar.getInstance();
            today.setTime(now);
            Long toDate=  today.getTimeInMillis();
            // A date in the future falls back to today
           if(selectDate>toDate){
                // The fields and `date` are rewritten to today, so a later OK shows today instead
                // of the future pick.
                ToastHelper.showToast(StockManage_add_or_reduce_itemV2.this, getString(R.string.stockmanage_portfolio_management_Toast_Message));
                Calendar cal = Calendar.getInstance();
                StockManage_add_or_reduce_itemV2.this.year = cal.get(Calendar.YEAR);
                StockManage_add_or_reduce_itemV2.this.month = cal.get(Calendar.MONTH);
                StockManage_add_or_reduce_itemV2.this.month++;
                StockManage_add_or_reduce_itemV2.this.day = cal.get(Calendar.DAY_OF_MONTH);
                date = StockManage_add_or_reduce_itemV2.this.year +"/"+ StockManage_add_or_reduce_itemV2.this.month +"/" + day;
                date = addToActionList(date);

            }
            else{
                StockManage_add_or_reduce_itemV2.this.year = year;
                StockManage_add_or_reduce_itemV2.this.month = month+1;
                StockManage_add_or_reduce_itemV2.this.day=dayOfMonth;
                date = StockManage_add_or_reduce_itemV2.this.year +"/"+ StockManage_add_or_reduce_itemV2.this.month +"/" + StockManage_add_or_reduce_itemV2.this.day;
                date = addToActionList(date);

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.stockmanage_add_assests_itemv2);
        cashEdit=(EditText) findViewById(R.id.amount_cash);

        // After recreation, the saved date and amount replace the defaults. extrasDateApplied
        // stops onResume from overwriting them with the intent's date.
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(STATE_YEAR);
            month = savedInstanceState.getInt(STATE_MONTH);
            day = savedInstanceState.getInt(STATE_DAY);
            cashText =  savedInstanceState.getString(STATE_CASH);
            cashEdit.setText(cashText);
            extrasDateApplied = true;
        }
        else{
            // A fresh start shows today. Calendar.MONTH is zero-based, hence the increment.
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            month++;
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        // The limit counts every character. The watcher below widens it to leave room for
        // separators.
        cashEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});

        // Strips leading zeros and regroups the amount with thousands separators
        cashEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {

                // The listener is detached while it edits the text. Otherwise the setText calls
                // below would fire it again and recurse.
                cashEdit.removeTextChangedListener(this);
                // The limit is reset to nine first, so a paste or typing cannot add digits beyond
                // nine before the width is recomputed.
                cashEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits)});

                cashText = cashEdit.getText().toString().trim();
                cashText = cashText.replace(",", "");

                if (cashText.length() > 0) {

                    // Leading zeros are dropped: "00" or "000" becomes "0" and "0123" becomes
                    // "123". A single character is left as it is.
                    if (cashText.length() > 1) {

                        if (cashText.equals("00") )
                        {cashText = "0";}
                        else if  (cashText.matches("^0+$")){
                            cashText = "0";
                        }
                        else {cashText = cashText.replaceFirst("^0*", "");}}

                    if (cashText.equals("") || cashText.length() < 1) {
                        cashEdit.setText("");

                    } else {
                        // The plain digit string is parsed, then regrouped for display.
                        double value = Double.valueOf(cashText).doubleValue();

                        cashText = NumberFormats.formatGroupedInteger(value);
                        // If the grouped text uses commas, "123,456,789" has 2 of them. The limit
                        // then becomes 9 + 2 = 11, so the nine digits still fit.
                        int count_comma = countChar(cashText, ",");
                        // Separators do not count against the digit limit
                        final int write_volume = maxDigits + count_comma;
                        cashEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(write_volume)});
                        cashEdit.setText(cashText);

                    }

                }
                // setText puts the cursor at the start, so it is moved back to the end for the
                // next keystroke.
                if (cashEdit.length()>0) {
                    cashEdit.setSelection(cashEdit.getText().length());
                }
                // Reattached so the next edit is formatted too.
                cashEdit.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
        addCashLabel = getResources().getString(R.string.stockmanage_portfolio_management_addCash_type);
        reduceCashLabel = getResources().getString(R.string.stockmanage_portfolio_management_reduceCash_type);
        typeLabels =  new String[]{addCashLabel,reduceCashLabel};
        // typeChoices is the text shown in the chooser dialog. typeLabels is what the spinner
        // shows after a choice.
        typeChoices = getResources().getStringArray(R.array.stockmanage_add_or_reduce_cash);

        dateEdit=(EditText) findViewById(R.id.edit_add_or_reduce_cash_date);
        date = year +"/"+ month +"/" + day;
        date = addToActionList(date);
        // With no input type the keyboard does not open, so the date can only be changed through
        // the calendar dialog.
        dateEdit.setInputType(InputType.TYPE_NULL);
        String editDate = StockManage_add_or_reduce_itemV2.this.year+"/"+ StockManage_add_or_reduce_itemV2.this.month+"/"+ StockManage_add_or_reduce_itemV2.this.day;
        editDate = addToActionList(editDate);
        dateEdit.setText(editDate);
        dateEdit.setOnClickListener(new View.OnClickListener() {

            private CalendarView calendarView;

            @Override
            public void onClick(View v) {
                // The date shown before the dialog opens, restored if the dialog is cancelled.
                final int shownYear = year;
                final int shownMonth = month;
                final int shownDay = day;
                final String shownDate = date;
                // A new calendar view is inflated on each click, so no state is left over from an
                // earlier dialog.
                LayoutInflater inflater = LayoutInflater
                        .from(StockManage_add_or_reduce_itemV2.this);
                View view = inflater.inflate(R.layout.stockmanage_dialog_calendarview,
                        null);
                calendarView = (CalendarView) view
                        .findViewById(R.id.calendar);
                calendarView.setOnDateChangeListener(dateChangeListener);

                new StyledAlertDialogBuilder(StockManage_add_or_reduce_itemV2.this)
                        .setTitle(R.string.stockmanage_portfolio_management_calendarViewDialog_titleMessage)
                        .setView(view)

                        .setPositiveButton(R.string.ok_btn,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // With no day picked, OK resets the date to today rather
                                        // than keeping the date that was shown.
                                        if (!dateChanged) {
                                            Calendar c = Calendar
                                                    .getInstance();
                                            year = c.get(Calendar.YEAR);
                                            month = c.get(Calendar.MONTH);
                                            month++;
                                            day = c
                                                    .get(Calendar.DAY_OF_MONTH);
                                            date = year +"/"+ month +"/" + day;
                                            date = addToActionList(date);

                                            dateEdit.setText(date);
                                        }
                                        else {
                                            // The listener has already set the fields and `date`.
                                            // Only the visible text changes here.
                                            dateEdit.setText(date);
                                            dateChanged = false;

                                        }
                                    }

                                }).setNegativeButton(R.string.cancal_btn,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        // The calendar listener may have changed these fields
                                        // while the dialog was open. Cancel puts back the captured
                                        // values, and dateEdit never changed, so it needs no
                                        // update.
                                        year = shownYear;
                                        month = shownMonth;
                                        day = shownDay;
                                        date = shownDate;
                                        dateChanged = false;
                                    }

                                }).show();

            }
        });

        typeSpinner = (FakeSpinnerButton)findViewById(R.id.btn_spinner_addassests_type);

        typeSpinner.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View outerView) {
                    // The current selectType is passed so the chooser opens with the active choice
                    // marked.
                    new AlertDialogHelper(StockManage_add_or_reduce_itemV2.this).showSingleChoiceDialog(
                            typeChoices, selectType,
                            getResources().getString(R.string.stockmanage_portfolio_management_FkSpiner_Message), typeClickListener);

            }

        });

        cancelButton=(Button) findViewById(R.id.button4);
        cancelButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without writing anything.
                finish();
            }

        });

        confirmButton=(Button) findViewById(R.id.button2);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            // A field of the listener, so it keeps its value between clicks when the text yields
            // no new parse.
            int amountValue;
            @Override
            public void onClick(View v) {

                cashEdit = (EditText)findViewById(R.id.amount_cash);
                cashText=cashEdit.getText().toString();
                // All leading zeros go first, then separators. "0" becomes empty and ends at the
                // empty-input alert below.
                cashText = cashText.replaceFirst("^0*", "");
                cashText = cashText.replace(",", "");

                if (cashText.length() > 0) {
                    // This catches text that still begins with zero after both steps. For example,
                    // "0,000" loses its first zero to become ",000", and removing the comma leaves
                    // "000".
                    if (cashText.matches("^[0]{1}[0-9]*\\.?[0]*$")) {
                        if (Quadetec.isTwMarket() || Quadetec.isCnMarket()) {
                            NumberFormats.showAlertDialog(
                                    StockManage_add_or_reduce_itemV2.this,
                                    getResources().getString(
                                            R.string.stockmanage_portfolio_management_addAsserts_title),
                                    getResources()
                                            .getString(
                                                    R.string.stockmanage_portfolio_management_AlertDialog_Message_cash));
                        } else if (Quadetec.isUsMarket()) {
                            NumberFormats.showAlertDialog(
                                    StockManage_add_or_reduce_itemV2.this,
                                    getResources().getString(
                                            R.string.stockmanage_portfolio_management_addAsserts_title),
                                    getResources()
                                            .getString(
                                                    R.string.stockmanage_portfolio_management_AlertDialog_Message8));
                        }
                        return;
                    } else {
                        // At most nine digits reach here, so the value fits in an int.
                        amountValue = Integer.valueOf(cashText);

                    }
                }

                // Both an amount and a shown date are required; otherwise the alert at the end is
                // shown.
                if (cashText.length()>=1&&dateEdit.length()>=1) {

                    // A zero amount is refused with the same alert as a leading-zero amount.
                    if (amountValue==0){

                        if (Quadetec.isTwMarket() || Quadetec.isCnMarket()) {
                            NumberFormats.showAlertDialog(
                                    StockManage_add_or_reduce_itemV2.this,
                                    getResources().getString(
                                            R.string.stockmanage_portfolio_management_addAsserts_title),
                                    getResources()
                                            .getString(
                                                    R.string.stockmanage_portfolio_management_AlertDialog_Message_cash));
                        } else if (Quadetec.isUsMarket()) {
                            NumberFormats.showAlertDialog(
                                    StockManage_add_or_reduce_itemV2.this,
                                    getResources().getString(
                                            R.string.stockmanage_portfolio_management_addAsserts_title),
                                    getResources()
                                            .getString(
                                                    R.string.stockmanage_portfolio_management_AlertDialog_Message8));
                        }
                        return;
                    }

                    // The date is packed from the fields, not parsed from the shown text.
                    dateKey = SystemUtils.packDate(year, month, day);
                    amount = Double.parseDouble(cashText);

                    // The repository is opened for this portfolio and must be closed on every path
                    // that opened it.
                    TradeRepository trade = new TradeRepository(getBaseContext(), "stockmanage_details", portfolioId);

                    if (selectType==0){
                        // A deposit is stored as a positive Cash amount with price 0.
                        trade.addTrade(dateKey, null, Transaction.TransactionType.Cash, 0, amount);
                        // finish() only schedules the close. The toast and the close() below still
                        // run.
                        finish();
                        ToastHelper.showToast(StockManage_add_or_reduce_itemV2.this,
                                String.format((getText(R.string.stockmanage_portfolio_management_AlertDialog_Message10).toString()), NumberFormats.formatGroupedInteger(Integer.valueOf(cashText))));

                    }
                    else {

                        // A withdrawal must be covered by the cash on record, so every stored
                        // transaction is loaded.
                        List<Transaction> results  = trade.getAllTrades();
                        dateKey = SystemUtils.packDate(year, month, day);
                        // Cash available up to the selected date
                        long sum = 0;
                        for (int i =0; i < results.size(); i  ++) {
                            TransactionData data = (TransactionData) results.get(i);

                            // Only Cash entries dated on or before the chosen day count. Entries
                            // after that date are checked below.
                            if (data.getType().toString().equals("Cash") &&  data.getDate()<=dateKey) {
                                double price = data.getPrice();
                                Double value = Double.valueOf(price);

                                // Each amount is truncated to an int before it is added, so
                                // fractions are dropped.
                                sum += (long)value.intValue();

                            }

                        }

                        // A withdrawal also lowers the balance on every later date, so the
                        // balance on each later Cash entry date is used when it is smaller.
                        for (int i = 0; i < results.size(); i++) {
                            TransactionData later = (TransactionData) results.get(i);
                            if (later.getType().toString().equals("Cash") && later.getDate() > dateKey) {
                                long laterSum = 0;
                                for (int j = 0; j < results.size(); j++) {
                                    TransactionData data = (TransactionData) results.get(j);
                                    if (data.getType().toString().equals("Cash") && data.getDate() <= later.getDate()) {
                                        laterSum += (long)Double.valueOf(data.getPrice()).intValue();
                                    }
                                }
                                // Example: +1000 on day 1 and -800 on day 5, with a withdrawal on
                                // day 3. The balance on day 3 is 1000, but on day 5 it is 200, so
                                // the limit becomes 200.
                                sum = Math.min(sum, laterSum);
                            }
                        }

                        // A withdrawal larger than the lowest balance from that date on is
                        // refused. The repository is closed before returning.
                        if (amount>sum) {
                            trade.close();
                            NumberFormats.showAlertDialog(
                                    StockManage_add_or_reduce_itemV2.this,
                                    getResources().getString(
                                            R.string.stockmanage_portfolio_management_addAsserts_title),
                                    getResources()
                                            .getString(
                                                    R.string.stockmanage_portfolio_management_AlertDialog_Message11));
                            return;

                        }
                        // A withdrawal is stored as a negative Cash amount, which the sums above
                        // then count as a reduction.
                        amount = -amount;

                        trade.addTrade(dateKey, null, Transaction.TransactionType.Cash, 0, amount);
                        finish();

                        ToastHelper.showToast(StockManage_add_or_reduce_itemV2.this,
                                String.format((getText(R.string.stockmanage_portfolio_management_AlertDialog_Message12).toString()), NumberFormats.formatGroupedInteger(Integer.valueOf(cashText))));
                    }

                    // Reached after either a deposit or an accepted withdrawal. It closes the
                    // repository opened above.
                    trade.close();

                }
                else{
                    // Reached when the amount is empty after stripping, or when the date field is
                    // empty.
                    if (Quadetec.isTwMarket()||Quadetec.isCnMarket()) {
                        NumberFormats.showAlertDialog(StockManage_add_or_reduce_itemV2.this,getResources().getString(R.string.stockmanage_portfolio_management_addAsserts_title),
                                getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message_cash));
                    }
                    else if (Quadetec.isUsMarket()) {
                        NumberFormats.showAlertDialog(StockManage_add_or_reduce_itemV2.this,getResources().getString(R.string.stockmanage_portfolio_management_addAsserts_title),
                                getResources().getString(R.string.stockmanage_portfolio_management_AlertDialog_Message));
                    }

                }

            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);

        // Defaults to 0 when neither the management screen's mode nor the intent gives a
        // portfolio.
        portfolioId = 0;

        if (StockManage_portfolio_managementV2.mode != null) {
            portfolioId = StockManage_portfolio_managementV2.mode.toCode();
        }

        // Caller-supplied year, month (one-based, as it is formatted directly) and day replace the
        // date shown and the one used on confirm, once, when no date was restored.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 for a missing key. When extras exist, the portfolio
            // therefore becomes 0 unless "add" is present.
            int add = b.getInt("add");
            if (!extrasDateApplied) {
                year = b.getInt("year");
                month = b.getInt("month");
                day = b.getInt("day");
                String editDate = year+"/"+ month+"/"+ day;
                editDate = addToActionList(editDate);
                dateEdit.setText(editDate);
                // Only the fields, text and dateKey are set here; `date` keeps its earlier value.
                // Confirm repacks the date from the fields anyway.
                dateKey = SystemUtils.packDate(year, month, day);
                extrasDateApplied = true;
            }
            portfolioId = add;
        }

        // The last choice is restored from preferences, and anything not above 0 falls back to
        // adding cash.
        selectType = prefs.getInt("selectType", 0);

        if (selectType > 0) {
            typeSpinner.setText(typeLabels[selectType]);
        }
        else {
            typeSpinner.setText(addCashLabel);
            selectType = 0;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // typeLabels is set in onCreate. Its check means a choice is saved only once the screen
        // has been set up.
        if (typeLabels != null) {
            SharedPreferences prefs = getSharedPreferences("pref",
                    MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("selectType", selectType);
            // commit writes synchronously, so the value is on disk before the next onResume reads
            // it.
            editor.commit();
        }
    }

    // Turns "y/m/d" into a zero-padded MM/DD/YYYY or YYYY/MM/DD string
    private String addToActionList(String d) {

        // The US market, in neither the UsTw nor the UsCn edition, gets month/day/year order.
        // Every other case keeps year/month/day.
        if (Quadetec.isUsMarket()&&(!Quadetec.isUsTwEdition()&&!Quadetec.isUsCnEdition()))
        {

            // The input must be "y/m/d" with three parts. One-digit month and day are padded, so
            // "Y/5/7" becomes "05/07/Y" or "Y/05/07".
            String[] result = d.split("/");
            if (result[1].length() < 2) {
                result[1] = "0" + result[1];
            }
            if (result[2].length() < 2) {
                result[2] = "0" + result[2];
            }
            return result[1] + "/" + result[2] + "/" + result[0];
        }
        else{
            String[] result = d.split("/");
            if (result[1].length() < 2) {
                result[1] = "0" + result[1];
            }
            if (result[2].length() < 2) {
                result[2] = "0" + result[2];
            }
            return result[0] + "/" + result[1] + "/" + result[2];
        }

    }

    /**
     * Each character is compared as a one-character string. A target longer than one character
     * therefore never matches, and the count is 0.
     */
    public static int countChar(String str, String target) {
        int count = 0;
        for (int i = 0; i < str.length(); i++)
            if (String.valueOf(str.charAt(i)).equals(target)) {
                count++;
            }

        return count;
    }
    /**
     * Keys for the bundle written in onSaveInstanceState and read back in onCreate.
     */
    static final String STATE_YEAR = "YEAR";
    static final String STATE_MONTH = "MONTH";
    static final String STATE_DAY = "DAY";
    static final String STATE_CASH = "cash";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The amount is saved as shown, separators included. onCreate restores it before the
        // watcher is attached, so the text is not regrouped.
        outState.putString(STATE_CASH, cashEdit.getText().toString().trim());
        outState.putInt(STATE_YEAR, year);
        outState.putInt(STATE_MONTH, month);
        outState.putInt(STATE_DAY, day);
        super.onSaveInstanceState(outState);
    }

}
