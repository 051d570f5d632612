/*
 * Builds and shows themed alert dialogs for one Context. Each method creates a fresh
 * StyledAlertDialogBuilder with the base dialog theme, chains a title or message, a content source
 * (string items, a view or an adapter) and at most one button, then calls show. The void methods
 * show the dialog and keep nothing. The create methods return the dialog that show produced, so
 * the caller can dismiss it or read from it later. No builder or dialog is kept between calls, so
 * each call yields an independent dialog and the stored Context is the only shared state.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.widget.ListAdapter;

import com.quadetec.android.q98.AppResources;

public class AlertDialogHelper {
	
	/**
	 * Context handed to every builder this helper creates, kept for the helper's whole lifetime.
	 */
	private Context context;
	
	public AlertDialogHelper(Context context) {
		
		this.context = context;
	}
	
	/**
	 * selectedItem marks the initially checked entry of dataList. The Cancel button gets a null
	 * listener, so no caller code runs when it is pressed.
	 */
	public void showSingleChoiceDialog(String[] dataList, int selectedItem, String title, final OnClickListener actionOnClickListener){
		
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		alertDialogBuilder.withTitle(title)
				          .withItems(dataList, selectedItem, actionOnClickListener)
				          .withButton(AppResources.StringRes.alert_dialog_cancel, null)
				          .show();
			
	}

	
	/**
	 * Same dialog as showSingleChoiceDialog, but it takes CharSequence items, so styled text can
	 * be shown as choices.
	 */
	public void showCharSequenceChoiceDialog(CharSequence[] dataList, int selectedItem, String title, final OnClickListener actionOnClickListener){
		
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);

		alertDialogBuilder.withTitle(title)
				          .withItems(dataList, selectedItem, actionOnClickListener)
				          .withButton(AppResources.StringRes.alert_dialog_cancel, null)
				          .show();
		
	}
	
	/**
	 * Differs from showCharSequenceChoiceDialog only in passing cancelActionOnClickListener to the
	 * Cancel button, so the caller is told when the user backs out instead of choosing.
	 */
	public void showChoiceDialogWithCancel(CharSequence[] dataList, int selectedItem, String title, final OnClickListener actionOnClickListener, final OnClickListener cancelActionOnClickListener){
		
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		alertDialogBuilder.withTitle(title)
				          .withItems(dataList, selectedItem, actionOnClickListener)
				          .withButton(AppResources.StringRes.alert_dialog_cancel, cancelActionOnClickListener)
				          .show();
		
	}
	
	/**
	 * Plain list with no preselected entry. It uses the withItems overload without selectedItem,
	 * so onClickListener receives the tapped index.
	 */
	public void showListDialog(String[] dataList, String title, final OnClickListener onClickListener){
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		alertDialogBuilder.withTitle(title)
		                  .withItems(dataList,  onClickListener)
		                  .withButton(AppResources.StringRes.alert_dialog_cancel, null)
		                  .show();
	}
	
	/**
	 * Title, custom view and an OK button that runs actionOnClickListener. The dialog is already
	 * showing when it is returned.
	 */
	public androidx.appcompat.app.AlertDialog createViewDialogWithOk(String title,  View v, DialogInterface.OnClickListener actionOnClickListener){
		
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);

		androidx.appcompat.app.AlertDialog alertDiaAlertDialog=alertDialogBuilder.withTitle(title)
						                                  .withView(v)
						                                  .withButton(AppResources.StringRes.alert_dialog_ok, actionOnClickListener)
						                                  .show();
		
		
		return alertDiaAlertDialog;
	}
	
	/**
	 * Same content as showSingleChoiceDialog, but the shown dialog is returned so the caller can
	 * close it from the item listener.
	 */
	public androidx.appcompat.app.AlertDialog  createSingleChoiceDialog(String[] dataList, int selectedItem, String title, OnClickListener onClickListener){
		
		androidx.appcompat.app.AlertDialog returnDialog = null;	
		
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
                                                                                                               
		
		builder.withTitle(title)
		       .withItems(dataList, selectedItem, onClickListener)
		       .withButton(AppResources.StringRes.alert_dialog_cancel, null);
			
		returnDialog = builder.show();
		
		return returnDialog;
		
	}
	
	/**
	 * No button is added, so closing is left to onClickListener or to the dialog's default cancel
	 * behaviour.
	 */
	public androidx.appcompat.app.AlertDialog  createSingleChoiceDialogNoCancel(String[] dataList, int selectedItem, String title, OnClickListener onClickListener){
		androidx.appcompat.app.AlertDialog returnDialog = null;
		
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		builder.withTitle(title)
		       .withItems(dataList, selectedItem, onClickListener);
			
		returnDialog = builder.show();
		
		return returnDialog;
		
	}

	/**
	 * The text goes in through withMessage rather than withTitle, so it appears as message text
	 * above v and not in the title bar.
	 */
	public androidx.appcompat.app.AlertDialog  createViewDialog(String title, View v){
		
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		androidx.appcompat.app.AlertDialog alertDiaAlertDialog= alertDialogBuilder.withMessage(title)
						                                   .withView(v)
						                                   .withButton(AppResources.StringRes.alert_dialog_cancel, null)
						                                   .show();
		
		return alertDiaAlertDialog;
	}
	
	/**
	 * Like createViewDialog, with the text passed as a message, but it ends with an OK button that
	 * has a null listener instead of Cancel.
	 */
	public androidx.appcompat.app.AlertDialog createViewDialogOk(String title,  View v, boolean noNetWork){
		
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);

		androidx.appcompat.app.AlertDialog alertDiaAlertDialog=alertDialogBuilder.withMessage(title)
		                                                  .withView(v)
		                                                  .withButton(AppResources.StringRes.alert_dialog_ok, null)
		                                                  .show();
		
		return alertDiaAlertDialog;
	}


	/**
	 * No title is set. The adapter supplies the rows, and selectedItem picks the row shown as
	 * checked.
	 */
	public androidx.appcompat.app.AlertDialog createAdapterDialog(ListAdapter adapter, int selectedItem, String title, OnClickListener onClickListener) {
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		builder.withAdapter(adapter, selectedItem, onClickListener);
			
		
		
		return builder.withButton(AppResources.StringRes.alert_dialog_cancel, null).show();
	}


	/**
	 * titleView goes to withCustomView in place of a text title, and values are offered through
	 * withChoiceItems with selectedItem preselected.
	 */
	public androidx.appcompat.app.AlertDialog createCustomTitleChoiceDialog(View titleView, String[] values, int selectedItem, OnClickListener onClickListener) {
		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(context,AppResources.StyleRes.BaseDialogTheme);
		
		builder.withCustomView(titleView)
	           .withChoiceItems(values, selectedItem, onClickListener);

		
		return builder.withButton(AppResources.StringRes.alert_dialog_cancel, null).show();
	}
	
}
