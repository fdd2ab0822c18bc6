package com.garrirex.sentencedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.garrirex.util.SentenceProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sentence table. The column order is fixed, as the cursors are read by index: 0 _id,
 * 1 category_id (chapter * 100 + category), 2 local_en, 3 local_zh, 4 pronunciation,
 * 5 foreign_lang, 6 favorite, 7 audio, 8 note, 9 level. The three texts are blobs in the form
 * CipherUtil.decrypt reads. A new database is filled from assets/sentences.tsv, whose first line
 * names the columns of the rows below it.
 */
public final class SentenceDao {
	private static final String TABLE = "sentence";
	private static final List<String> BLOB_COLUMNS = Arrays.asList("local_en", "local_zh", "foreign_lang");

	private final Context context;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public SentenceDao(Context context, String dbName) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				database.execSQL("CREATE TABLE sentence (_id INTEGER PRIMARY KEY, category_id INTEGER,"
						+ " local_en BLOB, local_zh BLOB, pronunciation TEXT, foreign_lang BLOB,"
						+ " favorite INTEGER NOT NULL DEFAULT 0, audio TEXT, note TEXT,"
						+ " level REAL NOT NULL DEFAULT 0)");
				loadSentences(database);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		};
	}

	private void loadSentences(SQLiteDatabase database) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("sentences.tsv"), "UTF-8"));
			String[] columns = reader.readLine().split("\t");
			String[] marks = new String[columns.length];
			Arrays.fill(marks, "?");
			SQLiteStatement insert = database.compileStatement("INSERT INTO sentence ("
					+ TextUtils.join(",", columns) + ") VALUES (" + TextUtils.join(",", marks) + ")");
			String line;
			while ((line = reader.readLine()) != null) {
				String[] values = line.split("\t");
				for (int i = 0; i < columns.length; i++) {
					if (BLOB_COLUMNS.contains(columns[i])) {
						insert.bindBlob(i + 1, values[i].getBytes("UTF-8"));
					} else {
						insert.bindString(i + 1, values[i]);
					}
				}
				insert.executeInsert();
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("The sentence data can't be read", e);
		}
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/** The sentences of one category, in _id order. */
	public Cursor querySentences(String categoryId) {
		return db.query(TABLE, null, "category_id=?", new String[] { categoryId }, null, null, "_id");
	}

	/** The _id values of querySentences, in the same order. */
	public ArrayList<String> getSentenceIds(String categoryId) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = querySentences(categoryId);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		return ids;
	}

	public SentenceProfile getSentence(String id) {
		SentenceProfile profile = new SentenceProfile();
		Cursor cursor = db.query(TABLE, null, "_id=?", new String[] { id }, null, null, null);
		if (cursor.moveToFirst()) {
			profile.readFromCursor(cursor);
		}
		cursor.close();
		return profile;
	}

	public int updateSentence(ContentValues values, String id) {
		return db.update(TABLE, values, "_id=?", new String[] { id });
	}

	/** _id, local_en, foreign_lang and local_zh of every sentence, for the search. */
	public Cursor queryAllWords() {
		return db.query(TABLE, new String[] { "_id", "local_en", "foreign_lang", "local_zh" },
				null, null, null, null, "_id");
	}

	public Cursor queryWordsByIds(String[] ids) {
		String[] marks = new String[ids.length];
		Arrays.fill(marks, "?");
		return db.query(TABLE, null, "_id IN (" + TextUtils.join(",", marks) + ")", ids, null, null, "_id");
	}

	/** The starred sentences, grouped by chapter. */
	public Cursor queryStarredWords() {
		return db.query(TABLE, null, "favorite=1", null, null, null, "category_id/100, _id");
	}

	/** Each chapter with starred sentences and their number, in the order of queryStarredWords. */
	public Cursor queryStarredCategories() {
		return db.rawQuery("SELECT category_id/100 AS chapter, COUNT(*) FROM sentence WHERE favorite=1"
				+ " GROUP BY chapter ORDER BY chapter", null);
	}

	/** The sentences that have a favourite or a level, for the backup. */
	public Cursor queryFavoritesOrLevel() {
		return db.query(TABLE, null, "favorite<>0 OR level<>0", null, null, null, "_id");
	}
}
