package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.garrirex.learn.language.DailyChapter;
import com.garrirex.learn.language.SpeakLanguagePinned;
import com.garrirex.util.PreferencesWrapper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts screens the way the app starts them. */
public final class Launch {

	public static SpeakLanguagePinned launcher() {
		return Robolectric.buildActivity(SpeakLanguagePinned.class).setup().get();
	}

	/** The activity that {@code from} started last, started in its turn. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The lesson of the launcher's list row {@code position}. */
	public static DailyChapter lesson(int position) {
		SpeakLanguagePinned launcher = launcher();
		((ListView) launcher.findViewById(android.R.id.list)).performItemClick(null, position, position);
		return next(launcher, DailyChapter.class);
	}

	public static PreferencesWrapper prefs() {
		return new PreferencesWrapper(RuntimeEnvironment.getApplication());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to five seconds for work of other threads to reach the main looper. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int wait = 0; wait < 250 && !done.getAsBoolean(); wait++) {
			Thread.sleep(20);
			idle();
		}
		idle();
	}
}
