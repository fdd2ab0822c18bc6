/*
 * Exercises the lesson screen that a launcher row opens. Each row shows a foreign sentence and a
 * translation chosen by the detail_show_lang preference. Its speaker starts MusicService when the
 * row is unlocked and shows a lock when it is not. The tests also cover a side menu of chapters
 * and categories that must survive recreation, long-press copy and share, and the
 * network-or-checkout path for locked rows. Preferences are written before the lesson starts,
 * because the rows read them when they are built.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.DailyChapter;
import com.garrirex.billing.BillingSession;
import com.garrirex.learn.language.MusicService;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.AlertDialogMenu;
import com.garrirex.util.CipherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	/**
	 * Idles the main looper first so the list has laid out its children. getChildAt counts only
	 * attached views, so index is relative to the first visible row.
	 */
	private static View row(DailyChapter lesson, int index) {
		Launch.idle();
		return ((ListView) lesson.findViewById(android.R.id.list)).getChildAt(index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowTheChosenTranslationAndTheSpeakerPlaysTheRowsAudio() {
		// Written before Launch.lesson so the new lesson reads it. With "2" the translation line
		// shows the Chinese text instead of English, as the asserts below expect.
		Launch.prefs().putString("detail_show_lang", "2");
		DailyChapter lesson = Launch.lesson(1);
		assertEquals(2, ((ListView) lesson.findViewById(android.R.id.list)).getCount());
		View row = row(lesson, 0);
		assertEquals("شكرا", text(row, R.id.sentence_foreign));
		assertEquals("謝謝。", text(row, R.id.sentence));
		assertEquals(R.drawable.play, shadowOf(row.findViewById(R.id.ivspeaker).getBackground()).getCreatedFromResId());
		row.findViewById(R.id.ivspeaker).performClick();
		// The speaker does not play audio itself. It starts MusicService with a PLAY action and
		// the row's voice name, and the application shadow records that start.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
		assertEquals("com.garrirex.learn.language.arabic.musicplayer.action.PLAY", play.getAction());
		assertEquals("102_1", play.getStringExtra("voice_name"));
	}

	@Test
	public void lockedCategoryShowsTheLockAndEnglishByDefault() {
		// With no detail_show_lang written in this test, the translation line falls back to
		// English.
		DailyChapter lesson = Launch.lesson(5);
		View row = row(lesson, 0);
		assertEquals("It is hot today.", text(row, R.id.sentence));
		assertEquals(R.drawable.lock, shadowOf(row.findViewById(R.id.ivspeaker).getBackground()).getCreatedFromResId());
		// A locked speaker is not clickable, so no service start can come from it.
		assertFalse(row.findViewById(R.id.ivspeaker).isClickable());
	}

	@Test
	public void sideMenuExpandsAChapterAndLoadsTheChosenCategory() {
		DailyChapter lesson = Launch.lesson(0);
		// The menu key opens the side menu. Idling lets its ExpandableListView lay out before its
		// children are looked up.
		lesson.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Launch.idle();
		ExpandableListView menu = lesson.findViewById(R.id.myExpandableListView);
		// Flat position 2 is the third chapter group. Clicking it expands the group, which the
		// next check confirms.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		Launch.idle();
		assertTrue(menu.isGroupExpanded(2));
		// Once group 2 is expanded, its first child sits at flat position 3. Subtracting the first
		// visible position turns that flat position into a child view index, e.g. 3 - 0 = 3 when
		// nothing has scrolled.
		menu.performItemClick(menu.getChildAt(3 - menu.getFirstVisiblePosition()), 3, 3);
		assertEquals("Ordering", ((TextView) lesson.findViewById(R.id.action_title_view)).getText().toString());
		assertEquals("القائمة من فضلك", text(row(lesson, 0), R.id.sentence_foreign));
	}

	@Test
	public void aChapterLeftOpenWhenTheLessonIsRecreatedGivesItsOwnCategories() {
		SpeakLanguagePinned launcher = Launch.launcher();
		((ListView) launcher.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Built from the intent the launcher recorded and kept as a controller, so the same
		// activity can be recreated; Launch.lesson would return only the activity.
		ActivityController<DailyChapter> controller = Robolectric.buildActivity(DailyChapter.class,
				shadowOf(launcher).getNextStartedActivity()).setup();
		((ExpandableListView) controller.get().findViewById(R.id.myExpandableListView)).performItemClick(null, 2, 2);
		// recreate saves the state, destroys the activity and rebuilds it, so group 2 must come
		// back expanded from the saved state.
		DailyChapter lesson = controller.recreate().get();
		lesson.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Launch.idle();
		ExpandableListView menu = null;
		// Looks through every fragment for a menu with group 2 expanded. If none is expanded, the
		// last fragment's menu is used and the click below loads the wrong category.
		for (Fragment fragment : lesson.getSupportFragmentManager().getFragments()) {
			menu = fragment.getView().findViewById(R.id.myExpandableListView);
			if (menu.isGroupExpanded(2)) {
				break;
			}
		}
		// Uses the same flat-to-child conversion as the side-menu test, and must load the same
		// category that test loads.
		menu.performItemClick(menu.getChildAt(3 - menu.getFirstVisiblePosition()), 3, 3);
		assertEquals("القائمة من فضلك", text(row(lesson, 0), R.id.sentence_foreign));
	}

	@Test
	public void longPressCopiesTheSentenceWithTheStoreLinkAndShares() {
		DailyChapter lesson = Launch.lesson(0);
		ListView list = lesson.findViewById(android.R.id.list);
		// Calls the long-click listener directly instead of simulating a touch, passing the row
		// view at position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row(lesson, 0), 0, 0);
		ClipboardManager clipboard = (ClipboardManager) lesson.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is the English line, a newline, the Arabic line with a trailing space, then
		// blank lines and the app's store link, in exactly this layout.
		assertEquals("Hello.\nمرحبا \n \n http://play.google.com/store/apps/details?id=com.bokay.learn.language.arabic.free",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Sharing goes through a chooser intent, and a toast confirms the copy.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(lesson).getNextStartedActivity().getAction());
		assertEquals("The sentence has been copied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLockedRowOffersTheNetworkMenuOrCheckoutAndOpensOncePaid() {
		DailyChapter lesson = Launch.lesson(2);
		ListView list = lesson.findViewById(android.R.id.list);
		ConnectivityManager network = (ConnectivityManager) lesson.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the offline check.
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no active network, tapping a locked row opens an AlertDialogMenu instead of
		// checkout. Its second item opens the Wi-Fi settings.
		shadowOf(network).setActiveNetworkInfo(null);
		list.performItemClick(row(lesson, 0), 0, 0);
		AlertDialogMenu menu = (AlertDialogMenu) ShadowDialog.getLatestDialog();
		ListView items = menu.findViewById(R.id.content_list);
		// Idles so the dialog's list has child views before they are counted and clicked.
		Launch.idle();
		assertEquals(3, items.getCount());
		items.performItemClick(items.getChildAt(1), 1, 1);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(lesson).getNextStartedActivity().getAction());

		shadowOf(network).setActiveNetworkInfo(connected);
		// Back online, checkout runs. The payment is not answered as paid, so an error alert
		// appears and no activity starts.
		list.performItemClick(row(lesson, 0), 0, 0);
		assertEquals("Error: Payment fails or is canceled,Please try again later.Thank you!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(lesson).getNextStartedActivity());

		// answerPaid is static state. Restoring it in the finally block keeps a failing click from
		// leaving later tests answered as paid.
		BillingSession.answerPaid(true);
		try {
			list.performItemClick(row(lesson, 0), 0, 0);
		} finally {
			BillingSession.answerPaid(false);
		}
		// A paid checkout stores the unlock in preferences. After that the row shows the play
		// icon, and a tap opens WordDetailView instead of checkout.
		assertTrue(CipherUtil.isUnlocked(Launch.prefs()));
		assertEquals(R.drawable.play, shadowOf(row(lesson, 0).findViewById(R.id.ivspeaker).getBackground()).getCreatedFromResId());
		list.performItemClick(row(lesson, 0), 0, 0);
		assertEquals(WordDetailView.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
	}
}
