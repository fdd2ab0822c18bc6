/*
 * Exercises the sentence card screen, WordDetailView, reached the way a user reaches it: launcher
 * row, then DailyChapter, then a sentence row. The static helpers card, pager, app and played are
 * package-visible, so other tests reuse them. Checks cover the pager's pages and texts, the voice,
 * favourite and share buttons, and the spoken-level rating. They also cover the side list of the
 * category's sentences and automatic play with automatic page switching. Each played() call takes
 * the next started service Intent, so checks must follow the order in which clips are sent.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.DailyChapter;
import com.garrirex.learn.language.MusicService;
import com.garrirex.learn.language.MusicServiceTest;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.AlertDialogMenu;
import com.garrirex.util.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

	/** The card of row {@code row} of the first lesson (Greetings: 1 Hello, 2 Good morning). */
	static WordDetailView card(int row) {
		return card(0, row);
	}

	/** The card of row {@code row} of the launcher's list row {@code lesson}. */
	static WordDetailView card(int lesson, int row) {
		// The looper is idled so the chapter's list has its rows before one is clicked.
		DailyChapter chapter = Launch.lesson(lesson);
		Launch.idle();
		ListView list = chapter.findViewById(android.R.id.list);
		// The clicked row's index serves as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		return Launch.next(chapter, WordDetailView.class);
	}

	static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	static ViewPager pager(Activity card) {
		// The pager's pages are built only after the main looper runs.
		Launch.idle();
		return card.findViewById(R.id.word_detail_view_pager);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The voice name of the last PLAY sent to MusicService. */
	static String played() {
		// getNextStartedService removes the Intent it returns, so each call checks a different
		// PLAY.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.garrirex.learn.language.arabic.musicplayer.action.PLAY", intent.getAction());
		return intent.getStringExtra("voice_name");
	}

	@Test
	public void pagesFollowTheCategoryFromTheChosenSentenceWithTextsAndLevel() {
		// With detail_show_lang set to "1", the card's second text shows the local_zh text
		// ("早上好。").
		Launch.prefs().putString("detail_show_lang", "1");
		Launch.launcher();
		ContentValues level = new ContentValues();
		level.put("level", 3.5f);
		// The level is written before the card opens, so the page reads 3.5 from the database.
		app().database.updateSentence(level, "2");
		ViewPager pager = pager(card(1));
		// Category 101 has two sentences. Row 1 opens the pager at item 1, and the page tagged 0
		// holds the first sentence.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View page = pager.findViewWithTag(1);
		assertEquals("صباح الخير", text(page, R.id.flashcard_zhText1));
		assertEquals("早上好。", text(page, R.id.flashcard_enText1));
		assertEquals(3.5f, ((RatingBar) page.findViewById(R.id.flashcard_level1)).getRating(), 0);
		assertEquals("مرحبا", text(pager.findViewWithTag(0), R.id.flashcard_zhText1));
	}

	@Test
	public void voiceFavouriteAndShareButtons() {
		WordDetailView card = card(1);
		ViewPager pager = pager(card);
		card.findViewById(R.id.flashcard_voice_play).performClick();
		// The voice name is "101_2": category 101 and the second sentence.
		assertEquals("101_2", played());

		ImageButton favorite = card.findViewById(R.id.action_favorite);
		favorite.performClick();
		// Each press flips the stored favourite between 1 and 0 and switches the icon to match.
		assertEquals(1, app().database.getSentence("2").favorite);
		assertEquals(R.drawable.ic_fav, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		favorite.performClick();
		assertEquals(0, app().database.getSentence("2").favorite);
		assertEquals(R.drawable.ic_favorite, shadowOf(favorite.getDrawable()).getCreatedFromResId());

		pager.findViewWithTag(1).findViewById(R.id.content_share_word).performClick();
		Intent chooser = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Good morning.\nصباح الخير \n \n http://play.google.com/store/apps/details?id=com.bokay.learn.language.arabic.free",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateButtonStoresTheSpokenLevelOrOffersTheNetworkMenu() {
		WordDetailView card = card(1);
		ViewPager pager = pager(card);
		// The rate button starts speech recognition. A result list containing the sentence's text
		// stores level 5.5 and plays "high", while the rating bar shows 5.
		card.findViewById(R.id.flashcard_rate_level).performClick();
		Intent listen = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals("android.speech.action.RECOGNIZE_SPEECH", listen.getAction());
		Intent heard = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS",
				new ArrayList<String>(Arrays.asList("صباح النور", "صباح الخير")));
		shadowOf(card).receiveResult(listen, Activity.RESULT_OK, heard);
		assertEquals(5.5f, app().database.getSentence("2").level, 0.001);
		assertEquals("high", played());
		assertEquals(5f, ((RatingBar) pager.findViewWithTag(1).findViewById(R.id.flashcard_level1)).getRating(), 0);

		card.findViewById(R.id.flashcard_rate_level).performClick();
		listen = shadowOf(card).getNextStartedActivityForResult().intent;
		// A result list without the sentence's text plays "low".
		heard.putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<String>(Arrays.asList("مساء")));
		shadowOf(card).receiveResult(listen, Activity.RESULT_OK, heard);
		assertEquals("low", played());

		ConnectivityManager network = (ConnectivityManager) card.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the rate button opens an AlertDialogMenu instead of the
		// recognizer.
		shadowOf(network).setActiveNetworkInfo(null);
		card.findViewById(R.id.flashcard_rate_level).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialogMenu);
	}

	@Test
	public void sideMenuListsTheCategoryAndMovesThePager() {
		WordDetailView card = card(1);
		// The menu key opens the side list, which holds both sentences of the category. Tapping
		// its first entry moves the pager to item 0.
		card.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ViewPager pager = pager(card);
		ListView words = card.findViewById(android.R.id.list);
		assertEquals(2, words.getCount());
		words.performItemClick(words.getChildAt(0), 0, 0);
		Launch.idle();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void autoPlayPlaysEachCardShownAndAutoSwitchMovesOnWhenTheClipEnds() throws IOException {
		Launch.prefs().putBoolean("auto_play_audio", true);
		Launch.prefs().putBoolean("auto_switch_card", true);
		ViewPager pager = pager(card(0));
		MusicServiceTest.sound("101_1");
		// peek leaves the PLAY Intent queued, so played() can still take it after it has been used
		// to start the service.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("101_1", played());
		Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
		// After 1.1 s the pager still shows item 0. One more second moves it to item 1, whose clip
		// "101_2" is then sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("101_2", played());
	}
}
