/*
 * Builds a settings screen in code with two categories: a checkbox whose clicks copy its checked
 * state into the private "InfoPanel_preference" preferences file, and an entry that opens a
 * managed list dialog. Choosing the first or second dialog item stores 1 or 2 under
 * "watchlayout_choose_preference" in a preferences file of the same name. Both files are opened in
 * onCreate before the screen is built, so they are set before any listener can write to them.
 */
package com.quadetec.android.quadetec.ui.watchlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class WatchListPreferences extends PreferenceActivity {

	CheckBoxPreference infoPanelCheckBox;
	PreferenceCategory infoCategory, layoutCategory;
	SharedPreferences prefs, infoPrefs;
	PreferenceScreen layoutChoosePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoPrefs = getSharedPreferences("InfoPanel_preference",
				android.content.Context.MODE_PRIVATE);

		// The info-panel checkbox writes into infoPrefs; the layout dialog writes into the
		// "watchlayout_choose_preference" file.
		prefs = getSharedPreferences("watchlayout_choose_preference",
				android.content.Context.MODE_PRIVATE);
		setPreferenceScreen(buildScreen());

	}

	private PreferenceScreen buildScreen() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		infoCategory = new PreferenceCategory(this);
		infoCategory.setTitle("顯示資訊");
		root.addPreference(infoCategory);

		infoPanelCheckBox = new CheckBoxPreference(this);
		// Setting a key also lets the preference manager persist the checkbox under this key in
		// its own default preferences, apart from the copy the listener writes to infoPrefs.
		infoPanelCheckBox.setKey("InfoPanel_preference");
		infoPanelCheckBox.setTitle("資訊區");
		infoPanelCheckBox.setSummary("WatchList加入資訊區");

		infoPanelCheckBox
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The listener copies whatever isChecked() reports at click time into
						// infoPrefs; commit() writes synchronously, and returning true marks the
						// click as handled.
						if (infoPanelCheckBox.isChecked()) {
							infoPrefs.edit()
									.putBoolean("InfoPanel_preference", true)
									.commit();
						} else {
							infoPrefs.edit()
									.putBoolean("InfoPanel_preference", false)
									.commit();
						}
						return true;
					}
				});
		infoCategory.addPreference(infoPanelCheckBox);

		layoutCategory = new PreferenceCategory(this);
		layoutCategory.setTitle("版面配置");
		root.addPreference(layoutCategory);

		layoutChoosePreference = getPreferenceManager()
				.createPreferenceScreen(this);
		layoutChoosePreference.setTitle("選擇WatchList的排版方式");
		layoutChoosePreference.setSummary("一列一行 or 一列兩行");
		layoutChoosePreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// 10 is the id that onCreateDialog switches on; with managed dialogs the
						// activity builds the dialog on the first call and reuses the same Dialog
						// afterwards.
						showDialog(10);
						return true;
					}
				});
		layoutCategory.addPreference(layoutChoosePreference);
		return root;
	}

	/**
	 * Any id other than 10 leaves the builder null, so null is returned and no dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		AlertDialog.Builder b = null;
		switch (id) {
		case 10:
			b = new AlertDialog.Builder(this)
					.setTitle("選擇WatchList的排版方式")
					.setItems(com.quadetec.android.q98.R.array.watchlistlayoutchoose_list_preference,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The list index maps to a stored value one higher: tapping
									// item 0 writes 1, item 1 writes 2, and any other index writes
									// nothing, so the previous choice stays.
									if (which == 0) {
										prefs.edit()
												.putInt("watchlayout_choose_preference",
														1).commit();
									}
									if (which == 1) {
										prefs.edit()
												.putInt("watchlayout_choose_preference",
														2).commit();
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Cancel only dismisses the dialog and leaves the stored layout
								// value unchanged.
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			break;
		}
		if (null != b) {
			d = b.create();
		} else {
			d = null;
		}
		return d;
	}
}
