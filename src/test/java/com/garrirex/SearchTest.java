/*
 * Tests launcher search. The search runs on a background thread and hands a new cursor to the
 * result list's CursorAdapter. search types a query, polls until the adapter's cursor object
 * changes, then reads the sentence text of each visible result row. searchMenu opens the search
 * box and sends the menu key before any typing. The tests search in English (any case), Arabic and
 * Chinese, try a query with no match, and open free and locked results.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.AlertDialogMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Types into the search box and waits for the search thread's results. */
	static List<String> search(SpeakLanguagePinned launcher, String text) throws InterruptedException {
		ListView results = launcher.findViewById(R.id.searchListView);
		CursorAdapter adapter = (CursorAdapter) results.getAdapter();
		// The cursor held before typing is the reference. Any new cursor object means the thread
		// has delivered, even one with no rows.
		Cursor before = adapter.getCursor();
		((EditText) launcher.findViewById(R.id.search_query)).setText(text);
		// Polls at most 250 times with 20 ms sleeps, about five seconds, and idles the main looper
		// each time so posted results get applied. On timeout it reads whatever rows are showing.
		for (int wait = 0; wait < 250 && adapter.getCursor() == before; wait++) {
			Thread.sleep(20);
			Launch.idle();
		}
		// One more idle lets the list lay out rows for the new cursor.
		Launch.idle();
		List<String> found = new ArrayList<String>();
		// Only attached child views are read, so results below the visible area are not returned.
		for (int i = 0; i < results.getChildCount(); i++) {
			found.add(((TextView) results.getChildAt(i).findViewById(R.id.sentence)).getText().toString());
		}
		return found;
	}

	private static SpeakLanguagePinned searchMenu() {
		SpeakLanguagePinned launcher = Launch.launcher();
		launcher.findViewById(R.id.searchbox).performClick();
		// The menu key is sent with a null event, so the activity's handling of this key must not
		// read the event.
		launcher.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		return launcher;
	}

	@Test
	public void findsEnglishInAnyCaseArabicAndChineseAndClears() throws InterruptedException {
		SpeakLanguagePinned launcher = searchMenu();
		// The status layout hides while a query is shown and comes back once the query is emptied.
		View status = launcher.findViewById(R.id.text_chat_login_status_layout);
		assertEquals(List.of("Thank you."), search(launcher, "THANK"));
		assertEquals(View.GONE, status.getVisibility());
		assertEquals(List.of("Good morning."), search(launcher, "صباح"));
		assertEquals(List.of("I miss you."), search(launcher, "想你"));
		assertEquals(List.of(), search(launcher, "no such phrase"));
		// Every search thread must end within a second of the last search. Threads are found by a
		// class name ending in $SearchThread.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$SearchThread")) {
				thread.join(1000);
				assertFalse(thread.isAlive());
			}
		}
		((EditText) launcher.findViewById(R.id.search_query)).setText("");
		assertEquals(View.VISIBLE, status.getVisibility());
		((EditText) launcher.findViewById(R.id.search_query)).setText("hot");
		launcher.findViewById(R.id.search_clear_bt).performClick();
		assertEquals("", ((EditText) launcher.findViewById(R.id.search_query)).getText().toString());
	}

	@Test
	public void aFreeResultOpensItsCardAndALockedOneOffersNetworkOrCheckout() throws InterruptedException {
		SpeakLanguagePinned launcher = searchMenu();
		// The first result of this query is free. Tapping it opens WordDetailView with the chapter
		// title as an extra.
		search(launcher, "where is the station");
		ListView results = launcher.findViewById(R.id.searchListView);
		results.performItemClick(results.getChildAt(0), 0, 0);
		Intent card = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WordDetailView.class.getName(), card.getComponent().getClassName());
		assertEquals("Directions", card.getStringExtra("daily_chapter_title"));

		assertEquals(List.of("It is hot today."), search(launcher, "is hot"));
		// The same ListView is reused for the new results. While online, the locked result goes to
		// checkout, which fails with the error alert because nothing answers the payment as paid.
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertEquals("Error: Payment fails or is canceled,Please try again later.Thank you!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ConnectivityManager network = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the network removed, the same locked result offers the network AlertDialogMenu
		// instead of checkout.
		shadowOf(network).setActiveNetworkInfo(null);
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialogMenu);
	}
}
