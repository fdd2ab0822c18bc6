/*
 * Drives MusicService through Robolectric with start-command intents and checks its MediaPlayer
 * against a shadowed clip one second long. sound registers the clip's media info with
 * ShadowMediaPlayer, command builds an action intent, and play advances the main looper, which
 * also moves the shadow player's clock. Each test calls sound before the service is built, so the
 * shadow player already knows the data source the service gives it. The second test reuses one
 * service for every command, so each step starts from the player state the previous command left.
 */
package com.garrirex.learn.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	/**
	 * The host's part: the clip assets/sounds/{@code name}.mp3, one second long, known to the
	 * shadow MediaPlayer by its place in the resource package.
	 */
	public static DataSource sound(String name) throws IOException {
		// Turns any asset descriptor into a key made from its start offset, so the source built
		// below matches the one formed when the service hands the player this asset's descriptor
		// and offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor clip = RuntimeEnvironment.getApplication().getAssets().openFd("sounds/" + name + ".mp3");
		DataSource source = DataSource.toDataSource("asset at " + clip.getStartOffset());
		clip.close();
		// A 1000 ms clip with no preparation delay, so it completes after one second of looper
		// time.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		return source;
	}

	/**
	 * Each action is this fixed prefix plus a verb such as PLAY or PAUSE; voice_name carries the
	 * clip name and may be null.
	 */
	static Intent command(String action, String voice) {
		return new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
				.setAction("com.garrirex.learn.language.arabic.musicplayer.action." + action)
				.putExtra("voice_name", voice);
	}

	/**
	 * Idling the main looper for this long lets the shadow player advance its position and fire
	 * its completion.
	 */
	private static void play(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	@Test
	public void playPlaysTheNamedClipAndAnnouncesItsEnd() throws IOException {
		DataSource clip = sound("101_1");
		MusicService service = Robolectric.buildService(MusicService.class, command("PLAY", "101_1"))
				.create().startCommand(0, 1).get();
		play(Duration.ofMillis(100));
		assertEquals(clip, shadowOf(service.mediaPlayer).getDataSource());
		assertTrue(service.mediaPlayer.isPlaying());
		// Passing the clip's one-second length completes it, and the service's broadcast is then
		// the first one recorded.
		play(Duration.ofSeconds(1));
		Intent end = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.garrirex.voiceplay.broadcast", end.getAction());
	}

	@Test
	public void pauseResumeRewindSkipAndStop() throws IOException {
		sound("101_1");
		ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class,
				command("PLAY", "101_1")).create().startCommand(0, 1);
		MusicService service = controller.get();
		play(Duration.ofMillis(400));
		controller.withIntent(command("PAUSE", null)).startCommand(0, 2);
		assertFalse(service.mediaPlayer.isPlaying());
		// PLAY while paused resumes the paused clip instead of loading 101_2, which the position
		// of at least 400 ms shows.
		controller.withIntent(command("PLAY", "101_2")).startCommand(0, 3);
		assertTrue(service.mediaPlayer.isPlaying());
		assertTrue(service.mediaPlayer.getCurrentPosition() >= 400);
		// REWIND restarts the clip, so shortly afterwards the position is under 100 ms.
		controller.withIntent(command("REWIND", null)).startCommand(0, 4);
		play(Duration.ofMillis(10));
		assertTrue(service.mediaPlayer.getCurrentPosition() < 100);
		play(Duration.ofMillis(300));
		controller.withIntent(command("PAUSE", null)).startCommand(0, 5);
		// SKIP after a pause starts playing again from near the start.
		controller.withIntent(command("SKIP", null)).startCommand(0, 6);
		play(Duration.ofMillis(10));
		assertTrue(service.mediaPlayer.isPlaying());
		assertTrue(service.mediaPlayer.getCurrentPosition() < 100);
		// STOP releases the player, clears the field and stops the service itself.
		controller.withIntent(command("STOP", null)).startCommand(0, 7);
		assertNull(service.mediaPlayer);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
