/*
 * Checks what the launcher's first start does with a backup database. A SentenceDao opened under
 * the backup file name is given one favourite and one level before the launcher runs. The test
 * then expects those values in the new database, with the backup file removed. A favourite set
 * afterwards must survive closing the database, app.onCreate() and a second launch. Sentences left
 * untouched keep their defaults.
 */
package com.garrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.garrirex.sentencedb.SentenceDao;
import com.garrirex.util.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void theFirstStartCarriesABackupsFavouritesAndLevelsOverAndALaterStartKeepsTheDatabase() {
		ApplicationContext app = CardTest.app();
		// No database is open before the first launch, so the launcher takes the setup path.
		assertNull(app.database);
		// The backup file name is the one the launcher checks. Opening it creates the sentence
		// table from the bundled data.
		SentenceDao backup = new SentenceDao(app, "learnjalitebg.jpg");
		backup.open();
		ContentValues values = new ContentValues();
		values.put("favorite", 1);
		backup.updateSentence(values, "3");
		values.clear();
		values.put("level", 4f);
		backup.updateSentence(values, "5");
		backup.close();

		Launch.launcher();
		assertEquals(1, app.database.getSentence("3").favorite);
		assertEquals(4f, app.database.getSentence("5").level, 0);
		// Sentence 4 was not marked in the backup, so it keeps favourite 0.
		assertEquals(0, app.database.getSentence("4").favorite);
		// The backup file is deleted once its values have been imported.
		assertFalse(app.getDatabasePath("learnjalitebg.jpg").exists());

		values.clear();
		values.put("favorite", 1);
		app.database.updateSentence(values, "7");
		app.database.close();
		// app.onCreate() reopens the database. The next launch finds it set and skips the setup,
		// so the favourite on sentence 7 stays.
		app.onCreate();
		assertTrue(app.database.isOpen());
		Launch.launcher();
		assertEquals(1, app.database.getSentence("3").favorite);
		assertEquals(1, app.database.getSentence("7").favorite);
		assertEquals(4f, app.database.getSentence("5").level, 0);
	}
}
