/*
 * Feeds push messages through the manifest's receiver and the GarrirexIntentService it starts,
 * then checks what they change: notifications, stored preferences and the screens those lead to.
 * deliver sends the RECEIVE broadcast, checks that the receiver started the service while holding
 * a wake lock, runs onHandleIntent directly and checks that the lock is then released. A type 1
 * message carries a daily phrase, type 3 a list of app links and type 4 a count stored as
 * all_number. Messages with pkgv 54, unknown types, non-JSON text and the error or
 * deleted-messages types change nothing.
 */
package com.garrirex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.Launch;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.learn.language.WordDetailView;
import com.garrirex.util.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The push service's part: delivers a message to the manifest's receiver, then runs the
	 * service the receiver started. Checks that the receiver's wake lock ends released.
	 */
	private static void deliver(String type, String message) {
		Application app = RuntimeEnvironment.getApplication();
		// Addressed as a push delivery would be: the RECEIVE action with the app's own package
		// name as its category.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		push.putExtra("message_type", type).putExtra("message", message).putExtra("from", "push");
		app.sendBroadcast(push);
		// Lets the receiver run before the service it started is looked up.
		Launch.idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GarrirexIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The handler runs on the test thread, so its work, and the lock release, have finished
		// before the next check.
		Robolectric.buildService(GarrirexIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * A type 1 message: loc becomes the notification title and forg its text and big text.
	 */
	private static final String DAILY = "{\"type\":1,\"data\":{\"pkgv\":55,\"senid\":\"2\",\"catid\":\"101\","
			+ "\"loc\":\"Good morning.\",\"forg\":\"صباح الخير\"}}";

	@Test
	public void aDailyPhraseIsNotifiedAndOpensItsCard() {
		Launch.launcher();
		deliver(null, DAILY);
		Notification daily = notifications().get(0);
		assertEquals("Good morning.", daily.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("صباح الخير", daily.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("صباح الخير", daily.extras.getString(Notification.EXTRA_BIG_TEXT));
		assertTrue(daily.vibrate.length > 0);

		// The notification's content intent opens WordDetailView; its title reads Main and the
		// pager page tagged 1 shows the phrase.
		Intent open = shadowOf(daily.contentIntent).getSavedIntent();
		WordDetailView card = Robolectric.buildActivity(WordDetailView.class, open).setup().get();
		assertEquals("Main", ((TextView) card.findViewById(R.id.action_title_view)).getText());
		assertEquals("صباح الخير", ((TextView) card.findViewById(R.id.word_detail_view_pager)
				.findViewWithTag(1).findViewById(R.id.flashcard_zhText1)).getText());
		// The title icon starts the launcher screen and finishes the card.
		card.findViewById(R.id.action_title_icon).performClick();
		assertEquals(SpeakLanguagePinned.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
		assertTrue(card.isFinishing());
	}

	@Test
	public void notificationSettingsDecideWhetherItShowsAndVibrates() {
		// With vibration turned off the notification is still posted, but it has no vibrate
		// pattern.
		Launch.prefs().putBoolean("set_notification_vibrate", false);
		deliver(null, DAILY);
		assertNull(notifications().get(0).vibrate);
		Launch.prefs().putBoolean("set_show_notification", false);
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		deliver(null, DAILY);
		assertEquals(0, notifications().size());
	}

	@Test
	public void appLinksAndTheAdRotationAreStored() {
		// A type 3 message stores app links by key; the launcher's Korean button then opens the
		// market page of the stored package.
		deliver("gcm", "{\"type\":3,\"data\":{\"pkgv\":55,\"apps\":[{\"key\":\"spokenkoreanpro\",\"pkg\":\"com.example.korean\"}]}}");
		deliver("gcm", "{\"type\":4,\"data\":{\"pkgv\":55,\"all\":\"5\"}}");
		assertEquals("5", Launch.prefs().getString("all_number"));
		SpeakLanguagePinned launcher = Launch.launcher();
		launcher.findViewById(R.id.onClickLearnKorean).performClick();
		assertEquals("market://details?id=com.example.korean", shadowOf(launcher).getNextStartedActivity().getDataString());
	}

	@Test
	public void otherMessagesChangeNothing() {
		// pkgv 54 and type 9 are dropped, and so are non-JSON text and the error and
		// deleted-messages types; all_number keeps its default of 3 and nothing is posted.
		deliver("gcm", "{\"type\":4,\"data\":{\"pkgv\":54,\"all\":\"5\"}}");
		deliver("gcm", "{\"type\":9,\"data\":{\"pkgv\":55,\"all\":\"5\"}}");
		deliver("gcm", "not json");
		deliver("send_error", DAILY);
		deliver("deleted_messages", DAILY);
		assertEquals("3", Launch.prefs().getString("all_number"));
		assertEquals(0, notifications().size());
	}
}
