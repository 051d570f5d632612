/*
 * Screen for editing one user-made trend: it loads the title and saved settings for the id passed
 * in the intent and shows them on a DIYTrendView and a seek bar. The view's handle heights are
 * restored in onResume with a short retry delay, because the view may not have a height yet.
 * Saving stores the seek bar value together with the angles, volume and height fractions from the
 * view's last draw, sets the list screen's dirty flags and closes the screen. A rename dialog
 * edits the title separately and saves it at once.
 */
package com.quadetec.android.quadetec.ui.trend;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.trend.TrendDatabase;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources.DrawableRes;
import com.quadetec.android.q98.AppResources.IdRes;
import com.quadetec.android.q98.AppResources.LayoutRes;
import com.quadetec.android.q98.AppResources.StringRes;

public class DIY_Trend_Acivity extends ParentActivity {

	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int trendId;
	DIYTrendView trendView;
	CustomSeekBar seekBar;
	/**
	 * Variant index used for loading and saving settings; this class never reassigns it.
	 */
	int variant = 0;
	TrendDatabase.TrendSettings trendData;
	MainButton nameButton;
	TitleBar titleBar;
	SecondFloorButton saveButton;
	SecondFloorButton renameButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.diy_trend_activity);
		trendView = (DIYTrendView) findViewById(IdRes.diytrendview);
		seekBar = (CustomSeekBar) findViewById(IdRes.seekBar1);
		titleBar = (TitleBar) findViewById(IdRes.title);
		nameButton = (MainButton) findViewById(IdRes.tv_name);
		saveButton = (SecondFloorButton) findViewById(IdRes.button1);

		renameButton = (SecondFloorButton) findViewById(IdRes.button_rename);

		titleBar.addHomeBar(1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			trendId = extras.getInt("id");
		}

		nameButton.setText(TrendDatabase.loadTitle(this, Trend_Activity.ActivityMode.DIY.ordinal(), trendId, 0));
		renameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRenameDialog();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Angles and volume are read as of the view's last onDraw. The seek bar progress
				// is truncated to int.
				TrendDatabase.saveModule(trendId, variant, (int) seekBar.getProgress(), trendView.getSup_degress(), trendView.getPress_degress(), trendView.getVol(), trendView.getPosition());

				Log.e("Ian", "period count" + (int) seekBar.getProgress());
				Log.e("Ian", "Sup_degress" + trendView.getSup_degress());
				Log.e("Ian", "Press_degress" + trendView.getPress_degress());
				Log.e("Ian", "Vol" + trendView.getVol());

				// Sets all three dirty flags on the list screen before closing.
				Trend_List_activity.dailyDirty = true;
				Trend_List_activity.weeklyDirty = true;
				Trend_List_activity.monthlyDirty = true;
				ToastHelper.showToast(DIY_Trend_Acivity.this, getResources().getString(StringRes.store_success));
				finish();
			}
		});

		trendData = TrendDatabase.loadSettings(trendId, variant);
		// Period count range is 15 to 90, and the saved count is applied after the range is set.
		seekBar.setMax(90);
		seekBar.setMin(15);
		seekBar.setProgress(trendData.getPeriodCount());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Heights are applied once the view has a height, retrying every 30 ms until it does.
		trendView.setPositionDelayed(trendData.getPosition(), 30);
		trendView.invalidate();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void showRenameDialog() {
		StyledAlertDialogBuilder alertDialogBuilder = new StyledAlertDialogBuilder(DIY_Trend_Acivity.this);
		alertDialogBuilder.withMessageRes(StringRes.rename);
		final EditText editText = new EditText(DIY_Trend_Acivity.this);
		editText.setText(nameButton.getText().toString());

		// Names are capped at 20 characters.
		InputFilter fix = new InputFilter.LengthFilter(20);
		editText.setFilters(new InputFilter[] { fix });
		ViewUtils.setBackground(editText, getResources().getDrawable(DrawableRes.textfield_selected));
		editText.setSelectAllOnFocus(true);
		editText.setSingleLine(true);
		editText.setFocusable(true);
		editText.setTextColor(Color.BLACK);
		alertDialogBuilder.withCustomView(editText);

		alertDialogBuilder.withNegativeButton(getResources().getString(StringRes.eq_alertcancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Both button handlers are replaced in onShow below.
		alertDialogBuilder.withPositiveButton(getResources().getString(StringRes.eq_alertok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String newName = editText.getText().toString();

				if (newName.length() > 0) {
					TrendDatabase.saveModuleName(trendId, 0, newName);
					nameButton.setText(TrendDatabase.loadTitle(Quadetec.appContext(), Trend_Activity.ActivityMode.DIY.ordinal(), trendId, 0));
					dialog.cancel();
				} else {
					ToastHelper.showToastWithDuration(Quadetec.appContext(), getResources().getString(StringRes.Kline_tip_name_notempty), Toast.LENGTH_SHORT);
				}
			}
		});

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Posted so the keyboard request runs after the field is attached to the shown
				// dialog.
				editText.post(() -> showKeyboard(editText));
				Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				Button n = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});

				// Setting the button's own click listener bypasses the dialog's dismiss-on-click.
				// An empty name only shows a toast and leaves the dialog open; a non-empty name is
				// saved, the shown title is reloaded from storage, and the dialog closes.
				n.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String newName = editText.getText().toString();
						if (newName.length() > 0) {
							TrendDatabase.saveModuleName(trendId, 0, newName);
							nameButton.setText(TrendDatabase.loadTitle(Quadetec.appContext(), Trend_Activity.ActivityMode.DIY.ordinal(), trendId, 0));
							dialog.cancel();
						} else {
							ToastHelper.showToastWithDuration(Quadetec.appContext(), getResources().getString(StringRes.Kline_tip_name_notempty), Toast.LENGTH_SHORT);
						}
					}
				});

			}

			private void showKeyboard(EditText editText) {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		dialog.show();
		StyledAlertDialogBuilder.applyDefaultMargins(DIY_Trend_Acivity.this, alertDialogBuilder.getCustomView());
		StyledAlertDialogBuilder.applyDialogMargins(DIY_Trend_Acivity.this, editText);
	}
}
