/*
 * Formats numbers and prices as display strings and shows two kinds of alert dialogs for the
 * portfolio screens. All methods are static and keep no state between calls. The two price
 * formatters format the magnitude first and then prepend the minus sign themselves. formatPrice
 * also depends on the global market flag read from Quadetec.
 */
package com.quadetec.android.quadetec.data.portfolio;

import android.content.Context;
import android.content.DialogInterface;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class NumberFormats {

    /**
     * Formats a number to at most 2 decimal places with grouping disabled.
     */
    public static String formatDecimal(Object value) {
        // A DecimalFormat built without a pattern uses the default locale's symbols and rounds
        // half-even. value must be a Number, or format throws IllegalArgumentException.
        DecimalFormat format = new DecimalFormat();

        format.setMaximumFractionDigits(2);
        format.setGroupingSize(0);

        return format.format(value);
    }

    static public Double roundTo2Decimals(Double value) {
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding applies to that
        // value rather than to its decimal text. A null argument fails on unboxing.
        BigDecimal bdValue = new BigDecimal(value);
        return bdValue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Formats an integer with grouping enabled.
     */
    public static String formatGroupedInteger(Object value) {
        return formatGroupedNumber(value, false);
    }



    /**
     * Formats a number with grouping enabled, with two decimals when isDouble is set.
     */
    public static String formatGroupedNumber(Object value, boolean isDouble) {
        // "#,###" groups digits by three, so 1234567 becomes "1,234,567". With isDouble, ".00"
        // forces exactly two decimals: 1234.5 becomes "1,234.50", and 0.5 becomes ".50" because no
        // integer digit is required.
        DecimalFormat format = !isDouble ? new DecimalFormat("#,###;#,###") :
                new DecimalFormat("#,###.00;#,###.00");

        return format.format(value);
    }



    public static void showConfirmDialog(final Context context, final String title, final String message, final DialogInterface.OnClickListener positiveClickListener){
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button runs the caller's listener, and the negative button gets no listener
        // of its own.
        builder.setPositiveButton(context.getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_positiveButton),positiveClickListener);
        builder.setNegativeButton(context.getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_negativeButton), null);
        builder.show();//建立
    }

    public static void showAlertDialog(final Context context, final String title, final String message){
        // Uses the BaseDialogTheme style and offers a single neutral button with no listener, for
        // messages that need no choice.
        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context, AppResources.StyleRes.BaseDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton(context.getResources().getString(AppResources.StringRes.stockmanage_portfolio_management_AlertDialog_NeutralButton),null);
        builder.show();//建立
    }



    public static String formatPrice(double value, boolean noDecimal) {

        // NaN and infinite values print as a fixed placeholder instead of a number.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "----";
        }
        String mius = "";
        if(value < 0){
            mius = "-";
        }

        // From here value is the magnitude, and the sign kept in mius is added back to the
        // formatted text.
        value = Math.abs(value);

        // For the Taiwan market, two truncated decimals are used only when noDecimal is true.
        // Otherwise %.0f rounds half-up to a whole number, so 12.5 gives "13".
        if (Quadetec.isTaiwanMarket()) {
            if (noDecimal) {
                // Adding 0.0001 before flooring stops values like 1.15, whose double times 100
                // falls just under 115, from dropping to "1.14". The floor then truncates, so
                // 12.349 gives "12.34".
                String price = String.format(Locale.US, "%.2f",
                        (Math.floor((value + 0.0001f) * 100) / 100));
                // A value that truncates to "0.00" is returned without a sign, so -0.004 shows as
                // "0.00" rather than "-0.00".
                if (price.equals("0.00")) {
                    return price;
                } else {
                    return mius + String.format(Locale.US, "%.2f",
                            (Math.floor((value + 0.0001f) * 100) / 100));
                }
            }
            return mius + String.format(Locale.US, "%.0f", value);
        } else {

            if (noDecimal) {

                String price = String.format(Locale.US, "%.2f",
                        (Math.floor((value + 0.0001f) * 100) / 100));
                if (price.equals("0.00")) {
                    return price;
                } else {
                    return mius + String.format(Locale.US, "%.2f",
                            (Math.floor((value + 0.0001f) * 100) / 100));
                }
            }

            // Other markets keep two truncated decimals for magnitudes below 10000. Magnitudes of
            // 10000 and above fall through to a rounded whole number, so 12345.67 gives "12346".
            if (value < 10000.0) {
                String price = String.format(Locale.US, "%.2f",
                        (Math.floor((value + 0.0001f) * 100) / 100));
                if (price.equals("0.00")) {
                    return price;
                } else {
                    return mius + String.format(Locale.US, "%.2f",
                            (Math.floor((value + 0.0001f) * 100) / 100));
                }
            }
            return mius + String.format(Locale.US, "%.0f", value);
        }
    }

    public static String formatPriceString(String price, boolean b) {

        // Text that is not a number throws NumberFormatException here.
        double dprice = Double.valueOf(price);
        String mius = "";
        if(dprice < 0){
            mius = "-";
        }
        String positive = String.valueOf(Math.abs(dprice));

        BigDecimal bd = new BigDecimal(positive);
        // Rounds the magnitude half-up to two places, so "-3.456" becomes "3.46" at this point.
        String columnPrice = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

        // The minus sign is restored only when b is false, and never on "0.00". With b true,
        // negative input comes back unsigned.
        if(b == false) {
            if (columnPrice.equals("0.00")) {
                return columnPrice;
            } else {
                columnPrice = mius + columnPrice;
            }
        }
        return columnPrice;
    }
}
