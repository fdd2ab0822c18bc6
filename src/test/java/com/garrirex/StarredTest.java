/*
 * Checks the favourites screen. Sentences are starred on card screens and directly in the app
 * database; StarredActivity then lists them grouped by chapter. The first row of each chapter's
 * group also shows the chapter title, and a pinned header follows scrolling. Unstarring from a
 * card opened from the list removes that sentence after the list activity is paused and resumed.
 * With nothing starred, the list is empty.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.learn.language.StarredActivity;
import com.garrirex.learn.language.WordDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarredTest {

	/** Stars row {@code row} of the launcher's list row {@code lesson} on its card. */
	private static void star(int lesson, int row) {
		// CardTest.card opens the card for that launcher row and sentence row. The card's
		// favourite button stars it.
		CardTest.card(lesson, row).findViewById(R.id.action_favorite).performClick();
	}

	/**
	 * Returns the controller rather than the activity, so the test can pause and resume the list
	 * later.
	 */
	private static ActivityController<StarredActivity> favourites() {
		SpeakLanguagePinned launcher = Launch.launcher();
		launcher.findViewById(R.id.action_favorite).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(StarredActivity.class, intent).setup();
	}

	/** The texts a list row shows: its chapter header, if any, and its sentence. */
	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<String>();
		// Every child of a row is treated as a TextView. Only visible children count, so a row
		// without a chapter title yields just its sentence. The asserts show the sentence comes
		// before the title.
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			View child = ((ViewGroup) row).getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void starredSentencesAreGroupedUnderTheirChapterWithAPinnedHeader() {
		star(3, 0);
		star(0, 0);
		ContentValues starred = new ContentValues();
		starred.put("favorite", 1);
		// Marks ids 2 through 18 as favourites directly through the app database, without opening
		// their cards, so the list has enough rows to scroll.
		for (int id = 2; id <= 18; id++) {
			CardTest.app().database.updateSentence(starred, String.valueOf(id));
		}
		ActivityController<StarredActivity> controller = favourites();
		ListView list = controller.get().getListView();
		Launch.idle();
		assertEquals(18, list.getCount());
		assertEquals(List.of("Hello.", "Common Expressions"), texts(list.getChildAt(0)));
		assertEquals(List.of("Good morning."), texts(list.getChildAt(1)));
		// headerView is a private field of the list, read by reflection. Its text must follow the
		// chapter of the top row.
		View header = ReflectionHelpers.getField(list, "headerView");
		assertEquals("Common Expressions", ((TextView) header.findViewById(R.id.header_text)).getText());
		// Selecting row 6 scrolls it to the top. It is the first row of the next chapter, so it
		// shows that title and the pinned header switches to it.
		list.setSelection(6);
		Launch.idle();
		assertEquals(List.of("What is your name?", "Information"), texts(list.getChildAt(0)));
		assertEquals("Information", ((TextView) header.findViewById(R.id.header_text)).getText());

		// The card opened from list position 6 shows that row's chapter as its title and that
		// sentence on pager page 0.
		list.performItemClick(list.getChildAt(0), 6, 6);
		WordDetailView card = Launch.next(controller.get(), WordDetailView.class);
		assertEquals("Information", ((TextView) card.findViewById(R.id.action_title_view)).getText());
		assertEquals("ما اسمك؟", ((TextView) CardTest.pager(card).findViewWithTag(0).findViewById(R.id.flashcard_zhText1)).getText());
		// Unstars the sentence. The pause and resume make the list reload, so the count drops from
		// 18 to 17.
		card.findViewById(R.id.action_favorite).performClick();
		controller.pause().resume();
		Launch.idle();
		assertEquals(17, list.getCount());
	}

	@Test
	public void withNothingStarredTheListIsEmpty() {
		assertEquals(0, favourites().get().getListView().getCount());
	}
}
