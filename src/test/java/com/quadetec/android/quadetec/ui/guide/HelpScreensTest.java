/*
 * Builds each help and guide activity under Robolectric and checks what it shows. It counts the
 * visible non-empty texts under each page's scroll view, checks texts filled in from string
 * resources, checks the guide's title and hidden section text, and checks the scroll position when
 * a page is opened at a given section in a short window.
 */
package com.quadetec.android.quadetec.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetec.android.q98.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each help and guide page opens and shows its texts. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	/**
	 * Counts the non-empty TextViews reachable only through visible views. A view that is not
	 * VISIBLE contributes 0 for its whole subtree, and a TextView's own children are not visited.
	 * A visible title, one visible text and one gone text give 2.
	 */
	private static int shownTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return 0;
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? 1 : 0;
		int count = 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				count += shownTexts(((ViewGroup) view).getChildAt(i));
		return count;
	}

	@Test
	public void everyHelpPageShowsItsTexts() {
		Class<?>[] pages = {help_home.class, guide.class, help_typical.class, help_diy.class, help_diary.class,
				help_positionManagement.class, help_watchlists.class};
		for (Class<?> page : pages) {
			Activity activity = Robolectric.buildActivity(page.asSubclass(Activity.class)).setup().get();
			View scroll = activity.findViewById(R.id.scrollView);
			// the page's title and at least one text of its content
			assertTrue(page.getSimpleName(), shownTexts(scroll) > 1);
		}
	}

	@Test
	public void helpPageFillsItsFormatsWithTheirParts() {
		help_home page = Robolectric.buildActivity(help_home.class).setup().get();
		String menu = ((TextView) page.findViewById(R.id.foreword_text)).getText().toString();
		// The menu text must contain both the first and the tenth content titles.
		assertTrue(menu, menu.contains(page.getString(R.string.help_en_title_content1)) && menu.contains(page.getString(R.string.help_en_title_content10)));
		String topic = ((TextView) page.findViewById(R.id.help_content_2_title3)).getText().toString();
		assertTrue(topic, topic.contains(page.getString(R.string.help_en_content2_title_next3)) && topic.contains(page.getString(R.string.help_en_content2_a3)));
	}

	@Test
	public void guideShowsItsTitleAndHidesTheSectionTexts() {
		guide page = Robolectric.buildActivity(guide.class).setup().get();
		assertEquals(page.getString(R.string.guide_title_main), ((TextView) page.findViewById(R.id.main_title)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.content_text_1).getVisibility());
	}

	@Test
	@Config(qualifiers = "w320dp-h100dp")
	public void sectionPageOpensAtTheSectionAsked() {
		// a window shorter than the page, so a jump to section 3 moves it off the top
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), help_typical.class).putExtra("key_moveTo", 3);
		// Window focus is delivered after setup, and the scroll position is checked only after
		// that.
		help_typical page = Robolectric.buildActivity(help_typical.class, intent).setup().windowFocusChanged(true).get();
		View scroll = page.findViewById(R.id.scrollView);
		int section = page.findViewById(R.id.layout_content_title_3).getTop();
		// The section's top must lie in the visible band from scrollY up to scrollY plus the
		// height; with scrollY 400 and height 100, a top from 400 to 499 passes.
		assertTrue(scroll.getScrollY() + " " + section, scroll.getScrollY() <= section && section < scroll.getScrollY() + scroll.getHeight());
	}
}
