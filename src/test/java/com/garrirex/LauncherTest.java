/*
 * Checks the launcher screen under Robolectric: its category list, and the side-menu buttons. Each
 * button only records the intent it starts, and the test reads that intent back from the shadow
 * activity. The list adapter also acts as a SectionIndexer whose sections are the chapter titles.
 * The second test also runs a search through SearchTest.search, leaves the search with back, and
 * then checks that the side menu still opens its screens.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.DailyChapter;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.learn.language.StarredActivity;
import com.garrirex.learn.language.TranslationActivity;
import com.garrirex.ui.prefs.PrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void listsCategoriesUnderChapterTitlesAndOpensOne() {
		SpeakLanguagePinned activity = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals(36, list.getAdapter().getCount());
		// Item 0 is a category name, not a chapter title, so the titles are not adapter rows; they
		// are reached only through the SectionIndexer sections.
		assertEquals("Greetings", list.getAdapter().getItem(0));
		assertEquals("Information", ((SectionIndexer) list.getAdapter()).getSections()[1]);
		// Row 4 is passed as both position and id. The started lesson receives the category id and
		// title as string extras, not the row index.
		list.performItemClick(null, 4, 4);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(DailyChapter.class.getName(), opened.getComponent().getClassName());
		assertEquals("202", opened.getStringExtra("daily_cat_id"));
		assertEquals("Time and Date", opened.getStringExtra("daily_chapter_title"));
	}

	@Test
	public void sideMenuOpensTranslationFavouritesSettingsAndAnotherAppsStorePageAlsoAfterASearch() throws InterruptedException {
		SpeakLanguagePinned activity = Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.main_tab_trans).performClick();
		assertEquals(TranslationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.main_tab_favorite).performClick();
		assertEquals(StarredActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.main_tab_settings).performClick();
		assertEquals(PrefsSettings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.onClickLearnKorean).performClick();
		// This button opens a store page for another app through a market URI rather than starting
		// one of this app's screens, so only the data string is compared.
		assertEquals("market://details?id=com.bokay.learn.language.korean.free", shadow.getNextStartedActivity().getDataString());

		// After the search and the back press, the side-menu buttons are reached again through the
		// title icon, and the translation tab must still start its screen.
		activity.findViewById(R.id.action_title_icon).performClick();
		activity.findViewById(R.id.searchbox).performClick();
		assertEquals(List.of("Thank you."), SearchTest.search(activity, "thank"));
		activity.onBackPressed();
		activity.findViewById(R.id.action_title_icon).performClick();
		activity.findViewById(R.id.main_tab_trans).performClick();
		assertEquals(TranslationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
