/*
 * Extends the AppCompat alert dialog builder with fluent setters that return this subclass, while
 * recording whether the dialog holds a list and which custom view it shows. Messages are shown as
 * a white TextView set as the custom view, not as the builder's own message. On show, the dialog
 * is displayed with the calling activity's system UI visibility, and then dp-based margins are
 * applied to the custom view, leaving off the bottom margin when a list sits below it. Static
 * helpers apply similar title, margin and list-divider styling to dialogs or views built
 * elsewhere.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.q98.R;

public class StyledAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Used to create the message TextView and read display metrics, and checked against Activity
     * when showing immersively.
     */
    private final Context context;
    /**
     * Set by every list or adapter setter and never cleared; show() reads it to decide whether the
     * custom view gets a bottom margin.
     */
    private boolean hasItems;
    /**
     * Holds the last view given to withCustomView, including TextViews made by withMessage, so a
     * later call replaces an earlier one.
     */
    private View customView;
    /**
     * Routed through withCustomView so views set through the base API are also recorded for
     * margins at show time.
     */
    @Override
    public AlertDialog.Builder setView(View view) {
        return withCustomView(view);
    }


    /**
     * Routed so that adapter-based single-choice lists also set hasItems.
     */
    @Override
    public AlertDialog.Builder setSingleChoiceItems(ListAdapter listAdapter, int i, DialogInterface.OnClickListener onClickListener) {
        return withAdapter(listAdapter, i, onClickListener);
    }

    @Override
    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] charSequenceArr, int i, DialogInterface.OnClickListener onClickListener) {
        return withItems(charSequenceArr, i, onClickListener);
    }

    public StyledAlertDialogBuilder(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        this.context = context;
    }

    public StyledAlertDialogBuilder(Context context, int theme) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        this.context = context;
    }

    /**
     * checkedItem is the row shown as checked; the listener receives clicks on each row.
     */
    public StyledAlertDialogBuilder withItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(items, checkedItem, listener);
        hasItems = true;
        return this;
    }

    public StyledAlertDialogBuilder withAdapter(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        super.setSingleChoiceItems(adapter, checkedItem, listener);
        hasItems = true;
        return this;
    }

    /**
     * Calls super.setView rather than setView, because the overridden setView calls back here and
     * would recurse without end.
     */
    public StyledAlertDialogBuilder withCustomView(View view) {
        super.setView(view);
        customView = view;
        return this;
    }
    public StyledAlertDialogBuilder withTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    public StyledAlertDialogBuilder withTitleRes(int titleRes) {
        super.setTitle(titleRes);
        return this;
    }

    /** A plain list from an adapter, with no checked row. */
    public StyledAlertDialogBuilder withListAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        super.setAdapter(adapter, listener);
        hasItems = true;
        return this;
    }

    public StyledAlertDialogBuilder withView(View view) {
        return withCustomView(view);
    }

    public StyledAlertDialogBuilder withChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        return withItems(items, checkedItem, listener);
    }

    /** A plain list with no checked row. */
    public StyledAlertDialogBuilder withItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        hasItems = true;
        return this;
    }

    /** The dialog's one button. */
    public StyledAlertDialogBuilder withButton(int textRes, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textRes, listener);
        return this;
    }

    public StyledAlertDialogBuilder withPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    public StyledAlertDialogBuilder withPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textRes, listener);
        return this;
    }

    /**
     * Same as withPositiveButton with a string resource.
     */
    public StyledAlertDialogBuilder setPositiveButtonRes(int textRes, DialogInterface.OnClickListener listener) {
        return withPositiveButton(textRes, listener);
    }

    public StyledAlertDialogBuilder withNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    public StyledAlertDialogBuilder withNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textRes, listener);
        return this;
    }

    public StyledAlertDialogBuilder setNegativeButtonRes(int textRes, DialogInterface.OnClickListener listener) {
        return withNegativeButton(textRes, listener);
    }

    public StyledAlertDialogBuilder withNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    public StyledAlertDialogBuilder withCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * Same as withMessage, so it also replaces any custom view set before it.
     */
    public StyledAlertDialogBuilder setContent(CharSequence message) {
        return withMessage(message);
    }

    public AlertDialog build() {
        return create();
    }

    /**
     * Goes through the overridden show(), so immersive display and margins are applied.
     */
    public AlertDialog showDialog() {
        return show();
    }

    /** Padding and background of a custom title view, like the dialogs' own titles. */
    public static void applyTitleStyle(Activity activity, TextView title) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The int cast truncates toward zero; at density 2.0, 20dp gives 40px horizontal padding
        // and 10dp gives 20px vertical padding.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, metrics);
        int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, metrics);
        title.setPadding(h, v, h, v);
        title.setBackgroundColor(Color.rgb(48, 48, 48));
    }

    public StyledAlertDialogBuilder withMessageRes(int messageRes) {
        return withMessage(context.getString(messageRes));
    }

    public StyledAlertDialogBuilder withMessage(CharSequence message) {
        // A TextView is used instead of setMessage, so the text counts as the custom view and
        // receives margins in show().
        TextView view = new TextView(context);
        view.setText(message);
        // Size is given in dip, not sp, so the user's font scale does not enlarge it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        view.setTextColor(Color.WHITE);
        return withCustomView(view);
    }

    public View getCustomView() {
        return customView;
    }

    @Override
    public AlertDialog show() {
        // create() builds the dialog; showImmersive then displays it.
        AlertDialog dialog = create();

        showImmersive(context, dialog);

        // Margins are applied after showing, once the view has layout params
        if (customView != null) {
            // When a list follows the custom view, its bottom margin is left as it was.
            applyMargins(context, customView, !hasItems);
        }
        return dialog;
    }

    public static void applyDefaultMargins(Context context, View view) {
        applyMargins(context, view, true);
    }

    /**
     * Changes nothing unless the view's layout params are MarginLayoutParams. At density 1.5, the
     * left margin becomes 30px and the top, right and optional bottom margins become 15px; without
     * includeBottom, the bottom margin keeps its old value.
     */
    private static void applyMargins(Context context, View view, boolean includeBottom) {
        ViewGroup.LayoutParams oldParams = view.getLayoutParams();
        if (oldParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) oldParams;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, metrics);
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, metrics);
            params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, metrics);
            if (includeBottom)
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.f, metrics);
            // Setting the same params object back makes the view request a new layout with the
            // changed margins.
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets only the 18dp side margins and leaves the top margin unchanged.
     */
    public static void applyDialogMargins(Context context, View view) {
        applyFlaggedMargins(context, view, true, false);
    }

    /**
     * margins sets left and right to 18dp; topMargin sets top to 13dp; at density 3.0 these are
     * 54px and 39px. Margins not selected are left unchanged, and non-margin params are ignored.
     */
    public static void applyFlaggedMargins(Context context, View view, boolean margins, boolean topMargin) {
        ViewGroup.LayoutParams oldParams = view.getLayoutParams();
        if (oldParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) oldParams;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            if (margins) {
                params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.f, metrics);
                params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.f, metrics);
            }
            if(topMargin) {
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.f, metrics);
            }
            view.setLayoutParams(params);
        }
    }

    public static void styleListView(AlertDialog dialog) {
        // No styling is done when this returns null.
        ListView view = dialog.getListView();
        if (view != null) {

            DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();

            // An alpha of 192 out of 255 gives a white divider at about 75% opacity.
            view.setDivider(new ColorDrawable(Color.argb(192, 255, 255, 255)));
            // The 1dp height is truncated to whole pixels by the int cast.
            view.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
            ViewGroup.LayoutParams oldParams = view.getLayoutParams();
            if (oldParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) oldParams;
                // Only the top margin is changed, to 8dp.
                params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.f, metrics);
                view.setLayoutParams(params);
            }
        }
    }

    // Shows the dialog without focus first so it can copy the activity's system UI visibility
    public static void showImmersive(Context context, AlertDialog dialog) {
        // When there is no window, or the context is not an Activity, the dialog is shown plainly.
        Window window = dialog.getWindow();
        if (window != null && context instanceof Activity) {
            // The flag is set before show() so the dialog window does not take focus while it is
            // first displayed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.show();

            // The activity's system UI visibility flags are copied to the dialog's decor view
            // after show(), once that view exists.
            window.getDecorView().setSystemUiVisibility(((Activity)context).getWindow().getDecorView().getSystemUiVisibility());

            // Clearing the flag afterwards lets the dialog take focus and input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            dialog.show();
        }
    }
}
