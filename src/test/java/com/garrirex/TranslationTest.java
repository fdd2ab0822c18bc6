/*
 * Tests the translation screen against a TranslatorServer started on a free local port before each
 * test and stopped after it. The screen's static translateUrl and ttsUrl are pointed at that
 * server. Translation and speech run off the main thread, so the tests wait with Launch.await,
 * which polls a condition while idling the main looper. They cover both translation directions and
 * their failures, language menus whose choices persist into a new screen, copy and clear, speech
 * URLs built per box and language, and the ad shown on the sixth search.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.learn.language.TranslationActivity;
import com.garrirex.util.AlertDialogMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import translator.TranslatorServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
	/**
	 * A new server per test, created in setup and stopped in teardown. One test also stops it
	 * early to force a failed request.
	 */
	private TranslatorServer translator;

	@Before
	public void pointTheTranslatorAtTheStandIn() throws IOException {
		// Port 0 lets the system pick a free port, which getPort then reports.
		translator = new TranslatorServer(0);
		String local = "http://127.0.0.1:" + translator.getPort();
		// These URLs are static fields, so they stay set after the test ends. Each test's setup
		// overwrites them with the new server's port.
		TranslationActivity.translateUrl = local + "/translate_a/single?client=t";
		TranslationActivity.ttsUrl = local + "/translate_tts?ie=UTF-8";
	}

	@After
	public void stopTheStandIn() {
		translator.stop();
	}

	private static TranslationActivity open() {
		SpeakLanguagePinned launcher = Launch.launcher();
		launcher.findViewById(R.id.main_tab_trans).performClick();
		return Launch.next(launcher, TranslationActivity.class);
	}

	private static String text(TranslationActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void noNetwork(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void searchesTranslateEachWayThroughTheTranslator() throws InterruptedException {
		TranslationActivity screen = open();
		EditText upper = screen.findViewById(R.id.note_edit_view);
		EditText lower = screen.findViewById(R.id.note_edit_trans_view);
		upper.setText("good morning");
		screen.findViewById(R.id.trans_before_search_button).performClick();
		// The wait ends as soon as any text arrives. The asserted reply carries the language pair
		// and the input, which shows which way the request went.
		Launch.await(() -> lower.length() > 0);
		assertEquals("[en-ar] good morning", lower.getText().toString());
		lower.setText("صباح الخير");
		// The lower box's own button translates the other way, into the upper box. The wait checks
		// for the reverse pair prefix because the upper box already holds text.
		screen.findViewById(R.id.trans_after_search_button).performClick();
		Launch.await(() -> upper.getText().toString().startsWith("[ar-en]"));
		assertEquals("[ar-en] صباح الخير", upper.getText().toString());
		// With the server stopped, the request fails. The progress dialog must still close, and a
		// toast reports that no translation came back.
		translator.stop();
		screen.findViewById(R.id.trans_before_search_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Launch.await(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals("No translation came back", ShadowToast.getTextOfLatestToast());

		// Whitespace-only text gets a prompt toast and no request. With no network, an
		// AlertDialogMenu appears instead.
		upper.setText("  ");
		screen.findViewById(R.id.trans_before_search_button).performClick();
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
		noNetwork(screen);
		screen.findViewById(R.id.trans_before_search_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialogMenu);
	}

	@Test
	public void languageMenusSetStoreAndSwapTheLanguages() {
		TranslationActivity screen = open();
		screen.findViewById(R.id.btn_langExchangeFromLayout).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The "from" menu offers Detect, but the "to" menu hides it, so detection can only be the
		// source language.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.onClickDetect).getVisibility());
		menu.findViewById(R.id.onClickFrench).performClick();
		screen.findViewById(R.id.btn_langExchangeToLayout).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.onClickDetect).getVisibility());
		menu.findViewById(R.id.onClickJapanese).performClick();
		assertEquals("Françai", text(screen, R.id.trans_before_language_tv));
		assertEquals("日本語", text(screen, R.id.btn_langExchangeToButton));

		// A new screen must show the languages chosen on the previous one, so the choices are
		// stored and not just held by that activity.
		screen = open();
		assertEquals("Françai", text(screen, R.id.btn_langExchangeFromButton));
		assertEquals("日本語", text(screen, R.id.trans_after_language_tv));
		// The swap button exchanges the two sides, both in the labels and in the stored choice.
		screen.findViewById(R.id.btn_langExchange).performClick();
		assertEquals("日本語", text(screen, R.id.trans_before_language_tv));
		assertEquals("Françai", text(screen, R.id.btn_langExchangeToButton));

		// Sets a language directly, without the popup. After it, a swap leaves Detect on the
		// "from" side and Françai on the "to" side.
		screen.onLanguageSelected(1, 0);
		screen.findViewById(R.id.btn_langExchange).performClick();
		assertEquals("[ Detect ]", text(screen, R.id.btn_langExchangeFromButton));
		assertEquals("Françai", text(screen, R.id.trans_after_language_tv));
	}

	@Test
	public void copyAndClearButtons() {
		TranslationActivity screen = open();
		// This is android.text.ClipboardManager, the text-only clipboard API, so getText is read
		// instead of a clip.
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		((EditText) screen.findViewById(R.id.note_edit_view)).setText("hello");
		((EditText) screen.findViewById(R.id.note_edit_trans_view)).setText("مرحبا");
		screen.findViewById(R.id.trans_before_copy_button).performClick();
		assertEquals("hello", clipboard.getText().toString());
		assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.trans_after_copy_button).performClick();
		assertEquals("مرحبا", clipboard.getText().toString());
		screen.findViewById(R.id.trans_before_clear_button).performClick();
		screen.findViewById(R.id.trans_after_clear_button).performClick();
		assertEquals("", text(screen, R.id.note_edit_view));
		assertEquals("", text(screen, R.id.note_edit_trans_view));
	}

	@Test
	public void speakerButtonsPlayTheirBoxInItsLanguage() throws InterruptedException {
		List<DataSource> asked = new ArrayList<DataSource>();
		// Records every data source the media player is asked to load and answers with a
		// one-second clip, so the test can compare the exact speech URLs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			asked.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		TranslationActivity screen = open();
		((EditText) screen.findViewById(R.id.note_edit_view)).setText("good morning");
		((EditText) screen.findViewById(R.id.note_edit_trans_view)).setText("صباح الخير");
		screen.findViewById(R.id.trans_before_voice_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		Launch.await(() -> !progress.isShowing());
		screen.findViewById(R.id.trans_after_voice_button).performClick();
		Launch.await(() -> asked.size() == 2 && !progress.isShowing());
		// Each URL is ttsUrl plus the box's language code and its form-encoded text. For example,
		// "good morning" becomes "good+morning", and Arabic text is sent as percent-encoded UTF-8
		// bytes.
		assertEquals(List.of(DataSource.toDataSource(TranslationActivity.ttsUrl + "&tl=en&q=good+morning"),
				DataSource.toDataSource(TranslationActivity.ttsUrl + "&tl=ar&q=%D8%B5%D8%A8%D8%A7%D8%AD+%D8%A7%D9%84%D8%AE%D9%8A%D8%B1")),
				asked);
		assertFalse(progress.isShowing());

		// Makes loading the first URL throw. The dialog must still close, and a failure toast must
		// appear.
		ShadowMediaPlayer.addException(asked.get(0), new IOException("no route"));
		screen.findViewById(R.id.trans_before_voice_button).performClick();
		Launch.await(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals("Audio Play Failed,Please check the network!", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.note_edit_trans_view)).setText(" ");
		screen.findViewById(R.id.trans_after_voice_button).performClick();
		assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everySixthSearchShowsTheAdKindThatTheStartChose() {
		// Starts the launcher first so its start-up code picks which ad kind to show. On this
		// screen the sixth search logs one interstitial and the first five log none.
		Launch.launcher();
		TranslationActivity screen = open();
		for (int search = 1; search <= 5; search++) {
			screen.findViewById(R.id.trans_before_search_button).performClick();
		}
		assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
		screen.findViewById(R.id.trans_before_search_button).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

		// The search count restarts on a new screen. Its sixth search logs the other ad tag once,
		// and the interstitial count stays at 1.
		screen = open();
		for (int search = 1; search <= 6; search++) {
			screen.findViewById(R.id.trans_before_search_button).performClick();
		}
		assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
