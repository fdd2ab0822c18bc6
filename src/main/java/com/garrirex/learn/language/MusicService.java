/*
 * Plays short MP3 clips from the app's assets in a started, unbound service driven by intent
 * actions. onStartCommand reads the action and, depending on playbackState, loads a clip through
 * playVoice, pauses, resumes, stops or seeks. playVoice prepares the shared MediaPlayer
 * asynchronously, and onPrepared starts playback once it is ready. The player, the state field and
 * the Wi-Fi lock are shared by all callbacks, and releaseResources drops the lock and, when asked,
 * the player. A broadcast is sent when a clip ends, and a player error releases everything.
 */
package com.garrirex.learn.language;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class MusicService extends Service implements OnCompletionListener,
		OnPreparedListener, OnErrorListener {
	enum PlaybackState {
		Retrieving, Stopped, Preparing, Playing, Paused
	};

	MediaPlayer mediaPlayer = null;
	PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * Name of the last clip requested by PLAY; SKIP reloads this same clip from the start.
	 */
	String voiceName = "";

	/**
	 * Acquired each time a clip is prepared and let go in releaseResources.
	 */
	WifiLock wifiLock;

	@Override
	public void onCreate() {
		Log.i("RandomMusicPlayer", "debug: Creating service");

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
	}

	/**
	 * Any exception lands in the empty catch, including the one thrown when the intent is null, so
	 * that command is dropped; START_NOT_STICKY is returned either way, so the system does not
	 * restart the service with a null intent after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			String action = intent.getAction();
			Log.i("RandomMusicPlayer", "action=" + action);
			if (!TextUtils.isEmpty(action)) {
				if (action
						.equals("com.garrirex.learn.language.arabic.musicplayer.action.PLAY")) {
					// In Playing or Stopped, PLAY loads the clip named by the "voice_name" extra,
					// e.g. "hello" opens sounds/hello.mp3; a PLAY that arrives in Preparing is
					// ignored.
					if (playbackState == PlaybackState.Playing
							|| playbackState == PlaybackState.Stopped) {
						if (intent.getExtras() != null) {
							voiceName = intent.getExtras().getString(
									"voice_name");
							playVoice(voiceName);
						}
					} else if (playbackState == PlaybackState.Paused) {
						// togglePlayback resumes here because a paused player reports isPlaying
						// false, so it calls start.
						playbackState = PlaybackState.Playing;
						togglePlayback();
					}
				} else if (action
						.equals("com.garrirex.learn.language.arabic.musicplayer.action.PAUSE")) {
					if (playbackState == PlaybackState.Playing) {
						playbackState = PlaybackState.Paused;
						mediaPlayer.pause();
						// Only the foreground state and the Wi-Fi lock are dropped; the player is
						// kept so PLAY can resume at the same point.
						releaseResources(false);
					}
				} else if (action
						.equals("com.garrirex.learn.language.arabic.musicplayer.action.SKIP")) {
					if (playbackState == PlaybackState.Playing
							|| playbackState == PlaybackState.Paused) {
						playVoice(voiceName);
					}
				} else if (action
						.equals("com.garrirex.learn.language.arabic.musicplayer.action.STOP")) {
					if (playbackState == PlaybackState.Playing
							|| playbackState == PlaybackState.Paused) {
						playbackState = PlaybackState.Stopped;
						// A full release frees the player, so a later PLAY builds a new one in
						// playVoice.
						releaseResources(true);
						stopSelf();
					}
				} else if (action
						.equals("com.garrirex.learn.language.arabic.musicplayer.action.REWIND")) {
					if (playbackState == PlaybackState.Playing
							|| playbackState == PlaybackState.Paused) {
						mediaPlayer.seekTo(0);
					}
				}
			}
		} catch (Exception e) {
		}
		return START_NOT_STICKY;
	}

	/**
	 * false keeps the player for resume or reuse; true resets, releases and nulls it so the next
	 * playVoice creates a fresh one.
	 */
	private void releaseResources(boolean releaseMediaPlayer) {
		stopForeground(true);

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (wifiLock.isHeld())
			wifiLock.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void togglePlayback() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
		else
			mediaPlayer.start();
	}

	private void playVoice(String manualUrl) {
		Log.i("RandomMusicPlayer", "manualUrl=" + manualUrl);
		// Marking Stopped first means a failure to open the asset leaves the service Stopped with
		// no Wi-Fi lock held.
		playbackState = PlaybackState.Stopped;
		releaseResources(false);

		try {
			// A new player gets a partial wake lock and this service as its prepared, completion
			// and error listener; an existing one is reset so a new data source can be set.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setWakeMode(getApplicationContext(),
						PowerManager.PARTIAL_WAKE_LOCK);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
			} else
				mediaPlayer.reset();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			AssetManager assets = getResources().getAssets();
			AssetFileDescriptor afd = assets.openFd("sounds/" + manualUrl
					+ ".mp3");
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// The player keeps its own copy of the descriptor.
			afd.close();

			playbackState = PlaybackState.Preparing;

			// Returns at once; playback starts later in onPrepared, and until then playbackState
			// stays Preparing.
			mediaPlayer.prepareAsync();

			wifiLock.acquire();
		} catch (IOException ex) {
			Log.e("MusicService",
					"IOException playing next song: " + ex.getMessage());
			ex.printStackTrace();
		}

	}

	/**
	 * Sent after every finished clip; the state stays Playing, so a later PLAY loads the requested
	 * clip again.
	 */
	public void onCompletion(MediaPlayer mp) {
		Intent intent = new Intent();
		intent.setAction("com.garrirex.voiceplay.broadcast");
		sendBroadcast(intent);
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		playbackState = PlaybackState.Playing;
		togglePlayback();
	}

	/**
	 * Returning true marks the error as handled, so the player does not go on to call
	 * onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(getApplicationContext(),
				"Media player error! Resetting.", Toast.LENGTH_SHORT).show();
		Log.e("RandomMusicPlayer", "Error: what=" + what
				+ ", extra=" + extra);

		playbackState = PlaybackState.Stopped;
		releaseResources(true);
		return true;
	}

	@Override
	public void onDestroy() {
		playbackState = PlaybackState.Stopped;
		releaseResources(true);
	}
}
