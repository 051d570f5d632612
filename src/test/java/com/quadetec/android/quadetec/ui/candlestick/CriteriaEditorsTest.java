/*
 * Opens each criteria editor with an intent that names the result key "adv", a starting code and
 * page 0. It toggles row checkboxes, presses back and reads the code returned under that key. In
 * that code, T and F mark ticked and unticked criteria, joined by '&'. Ranked criteria carry their
 * rank, and a rank row ticked without one takes 500.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quadetec.android.q98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The three criteria editors, opened with the extras of CandlestickSearchView and Trend_List_activity. */
@RunWith(RobolectricTestRunner.class)
public class CriteriaEditorsTest {

	@Test
	public void conditionEditorReturnsTheTickedCriterion() {
		Intent result = tickFirstAndBack(Robolectric.buildActivity(AdvancedConditionActivity.class, editorIntent(AdvancedConditionActivity.class, "")).setup().get());
		// The first box was unticked under the empty code, so the tick makes it T while the next
		// one stays F.
		assertTrue(result.getStringExtra("adv").startsWith("T#0_-20/20&F#1_-10/20&"));
		assertEquals(0, result.getIntExtra("page", -1));
	}

	@Test
	public void criteriaEditorReturnsTheTickedCriterionOfItsPage() {
		// Built without the helper so that row 3 can be ticked before tickFirstAndBack ticks row
		// 0.
		AdvancedCriteriaActivity editor = Robolectric.buildActivity(AdvancedCriteriaActivity.class, editorIntent(AdvancedCriteriaActivity.class, "")).setup().get();
		// an unranked criterion (top volatility) takes the rank its row highlights outside Taiwan: top 500
		ListView rows = (ListView) editor.findViewById(R.id.listView1);
		((CheckBox) rows.getAdapter().getView(3, null, rows).findViewById(R.id.checkBox1)).performClick();
		Intent result = tickFirstAndBack(editor);
		assertTrue(result.getStringExtra("adv").contains("&T#30_0/200&"));
		assertTrue(result.getStringExtra("adv").contains("&T#33_0/500&"));
		assertEquals(0, result.getIntExtra("page", -1));
	}

	@Test
	public void equationEditorListsOnlyTheCheckedCriteriaAndReturnsTheUntickedOne() {
		EquationCriteriaActivity editor = Robolectric.buildActivity(EquationCriteriaActivity.class, editorIntent(EquationCriteriaActivity.class, "T#0_-20/20")).setup().get();
		// Only the criterion in the given code is listed, so row 0 is T#0 and the tick flips it to
		// F.
		assertEquals(1, ((ListView) editor.findViewById(R.id.listView1)).getAdapter().getCount());
		Intent result = tickFirstAndBack(editor);
		assertTrue(result.getStringExtra("adv").startsWith("F#0_-20/20&F#1_-10/20&"));
	}

	@Test
	public void equationEditorRankRowsKeepTheirRankOrTakeTheHighlightedDefault() {
		// top daily volume (37) with no rank yet, 52-week high (31) ranked 2; each box unticked and ticked again
		EquationCriteriaActivity editor = Robolectric.buildActivity(EquationCriteriaActivity.class, editorIntent(EquationCriteriaActivity.class, "T#31_0/2&T#37")).setup().get();
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) editor.findViewById(R.id.listView1);
		// Two clicks leave each box ticked but make the editor apply the rank again: 31 keeps its
		// 2, and 37 takes the default 500.
		for (int row = 0; row < 2; row++) {
			CheckBox box = (CheckBox) rows.getAdapter().getView(row, null, rows).findViewById(R.id.checkBox1);
			box.performClick();
			box.performClick();
		}
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Read directly, since tickFirstAndBack would toggle row 0 once more.
		String adv = shadowOf(editor).getResultIntent().getStringExtra("adv");
		assertTrue(adv, adv.contains("&T#31_0/2&") && adv.contains("&T#37_0/500&"));
	}

	private static Intent editorIntent(Class<?> editor, String code) {
		// key names the extra under which the editor returns its code. code seeds the ticks, and
		// page comes back in the result.
		return new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("key", "adv").putExtra("code", code).putExtra("page", 0);
	}

	/** Toggles the first row's box, then backs out as the user does; the code comes back under the caller's key. */
	private static Intent tickFirstAndBack(Activity editor) {
		ShadowLooper.idleMainLooper();
		ListView rows = (ListView) editor.findViewById(R.id.listView1);
		((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkBox1)).performClick();
		// Back is how the editor returns: it must finish with RESULT_OK and put the code in its
		// result intent.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return shadowOf(editor).getResultIntent();
	}

}
