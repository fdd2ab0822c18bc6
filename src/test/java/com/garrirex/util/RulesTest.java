/*
 * Exercises several small rules of the util package and its views: AppLog's level filter, how
 * AlphabetSectionIndexer maps sections to list positions, PinnedHeaderListView's letter strip,
 * CipherUtil's purchase check, how SentenceProfile reads a cursor, AlertDialogMenu's rows and
 * ThemeListItemView's row height. The tests that need an activity take it from Launch.launcher and
 * run queued work with Launch.idle.
 */
package com.garrirex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;

import com.garrirex.Launch;
import com.garrirex.learn.language.AlphabeticalAdapter;
import com.garrirex.learn.language.SpeakLanguagePinned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void appLogLevels() {
		int[] errors = new int[4];
		int[] infos = new int[4];
		try {
			// Across levels 0 to 3, errors are logged from level 1 up and info only at 3, while
			// level 0 logs nothing.
			for (int level = 0; level <= 3; level++) {
				AppLog.setLogLevel(level);
				AppLog.error("level" + level, "error");
				AppLog.info("level" + level, "info");
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("level" + level)) {
					if (item.msg.equals("error")) {
						errors[level]++;
					} else {
						infos[level]++;
					}
				}
			}
		} finally {
			// AppLog's level is static, so it is put back to 1 for the tests that follow.
			AppLog.setLogLevel(1);
		}
		assertArrayEquals(new int[] { 0, 1, 1, 1 }, errors);
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, infos);
	}

	@Test
	public void sectionIndexerPositionsSectionsAndNames() {
		String[] names = { " A ", null, "C", "" };
		// Names are trimmed, null becomes a single space and an empty name stays empty. Counts 3,
		// 0, 2, 1 give the start positions 0, 3, 3, 5 out of 6 rows.
		AlphabetSectionIndexer indexer = new AlphabetSectionIndexer(names, new int[] { 3, 0, 2, 1 });
		assertArrayEquals(new String[] { "A", " ", "C", "" }, indexer.getSections());
		assertEquals(0, indexer.getPositionForSection(0));
		assertEquals(3, indexer.getPositionForSection(1));
		assertEquals(3, indexer.getPositionForSection(2));
		assertEquals(5, indexer.getPositionForSection(3));
		assertEquals(-1, indexer.getPositionForSection(4));
		assertEquals(-1, indexer.getPositionForSection(-1));
		// A position maps to the last section starting at or before it, so 3 goes to section 2,
		// not to the empty section 1. Position 6 is past the 6 rows and gives -1, as a negative
		// position does.
		assertEquals(0, indexer.getSectionForPosition(2));
		assertEquals(2, indexer.getSectionForPosition(3));
		assertEquals(2, indexer.getSectionForPosition(4));
		assertEquals(3, indexer.getSectionForPosition(5));
		assertEquals(-1, indexer.getSectionForPosition(6));
		assertEquals(-1, indexer.getSectionForPosition(-1));
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void sideBarLettersSelectTheirSectionsFirstRow() {
		SpeakLanguagePinned activity = Launch.launcher();
		PinnedHeaderListView list = new PinnedHeaderListView(activity);
		list.setId(android.R.id.list);
		list.setFastScrollEnabled(true);
		activity.setContentView(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 45; i++) {
			rows.add("row " + i);
		}
		String[] letters = { "A", "C", "F" };
		int[] counts = { 15, 15, 15 };
		AlphabeticalAdapter adapter = new AlphabeticalAdapter(activity, rows, letters, counts);
		list.setAdapter(adapter);
		Launch.idle();
		long now = SystemClock.uptimeMillis();
		// A drag over the rows scrolls the list, so the strip is tried from wherever this drag
		// leaves it.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		Launch.idle();

		float density = activity.getResources().getDisplayMetrics().density;
		// The strip's column lies 15 dp inside the right edge. Its 27 rows share the height left
		// after 20 dp at the top and 20 dp at the bottom, so n + 0.5 rows down is the middle of
		// row n.
		float x = list.getWidth() - 15 * density;
		float itemHeight = (list.getHeight() - 40 * density) / 27;
		// before any section indexer, the strip takes the touch and moves nothing
		int shown = list.getFirstVisiblePosition();
		assertTrue(list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 20 * density + 3.5f * itemHeight)));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, x, 20 * density + 3.5f * itemHeight));
		assertEquals(shown, list.getFirstVisiblePosition());
		// Once the adapter has sections, the same touch scrolls the list.
		adapter.setSections(letters, counts);
		Launch.idle();
		assertTrue(list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 20 * density + 3.5f * itemHeight)));
		Launch.idle();
		// Row 3 selects C, whose first row is 15; row 4 has no section of its own and leaves the
		// list at C; row 6 selects F at 30.
		assertEquals(15, list.getFirstVisiblePosition());
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 20 * density + 4.5f * itemHeight));
		Launch.idle();
		assertEquals(15, list.getFirstVisiblePosition());
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 20 * density + 6.5f * itemHeight));
		Launch.idle();
		assertEquals(30, list.getFirstVisiblePosition());
	}

	@Test
	public void purchaseRule() {
		PreferencesWrapper prefs = Launch.prefs();
		String key = Base64Codec.encode("bokayarabic000".getBytes());
		// The key is the product id in Base64. The product stays locked with nothing stored, with
		// a stored refunded state and with text that is not Base64.
		assertFalse(CipherUtil.isUnlocked(prefs));
		prefs.putString(key, Base64Codec.encode("refunded".getBytes()));
		assertFalse(CipherUtil.isUnlocked(prefs));
		prefs.putString(key, "%%%");
		assertFalse(CipherUtil.isUnlocked(prefs));
	}

	@Test
	public void sentenceProfileKeepsItsDefaultsForNullColumns() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "category_id", "local_en", "local_zh",
				"pronunciation", "foreign_lang", "favorite", "audio", "note", "level" });
		// Nulls in category_id, pronunciation, favorite, audio and note leave the profile's
		// defaults: category 101, favorite 0, and audio and pronunciation null.
		cursor.addRow(new Object[] { 9, null, bytes("Thank you."), bytes("谢谢。"), null, bytes("شكرا"), null, null, null, 2.5f });
		cursor.moveToFirst();
		SentenceProfile profile = new SentenceProfile();
		profile.readFromCursor(cursor);
		assertEquals(9, profile.rowId);
		assertEquals(101, profile.categoryId);
		assertNull(profile.audio);
		assertEquals(0, profile.favorite);
		assertNull(profile.pronunciation);
		assertEquals(2.5f, profile.level, 0);
		assertEquals("شكرا", profile.foreignLang);
		assertEquals("Thank you.", profile.localEnglish);
		assertEquals("谢谢。", profile.localChinese);
		// In this second row only level is null, and it reads as 0.
		cursor.addRow(new Object[] { 10, 101, bytes("Sorry."), bytes("对不起。"), null, bytes("آسف"), 0, null, null, null });
		cursor.moveToNext();
		profile = new SentenceProfile();
		profile.readFromCursor(cursor);
		assertEquals(10, profile.rowId);
		assertEquals(0f, profile.level, 0);
	}

	@Test
	public void aMenuShowsARowForEachOfItsItems() {
		// Four items give four rows in the menu's list.
		AlertDialogMenu menu = new AlertDialogMenu(Launch.launcher(), "Picture", new ArrayList<Integer>(
				List.of(AlertDialogMenu.CAMERA, AlertDialogMenu.GALLERY, AlertDialogMenu.CLEAR, AlertDialogMenu.CANCEL)));
		menu.show();
		Launch.idle();
		assertEquals(4, ((ListView) menu.findViewById(R.id.content_list)).getChildCount());
	}

	/**
	 * Native graphics measure the text with real fonts, so the long title actually wraps.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongTitleGetsTheRowHeightOfItsTwoLines() {
		ThemeListItemView row = new ThemeListItemView(Launch.launcher(), null, 0);
		TextView title = row.getTitleView();
		title.setText("Phrases for asking the way to the station, the hotel and the market");
		// A fixed 320-pixel width with an unspecified height lets the title wrap to two lines and
		// the row grow to fit them.
		row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 320, row.getMeasuredHeight());
		assertEquals(2, title.getLineCount());
		// The title view is exactly as tall as its two-line layout, so neither line is clipped.
		assertEquals(title.getLayout().getHeight(), title.getHeight());
	}

	/**
	 * The text columns are given as UTF-8 bytes, which readFromCursor turns back into the strings
	 * checked above.
	 */
	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
