/*
 * Copies each sentence's favorite and level values from a separate database file named
 * learnjalitebg.jpg into the application's database, through a JSON string held in memory.
 * exportSentences builds an array holding one object, with tableName "sentence" and a values array
 * of _id, favorite and level entries. importSentences parses that string and updates each row by
 * _id through appContext.database. So importSentences needs exportSentences to have run and
 * release not to have been called. openDatabase makes sure the application database exists and is
 * open before an import.
 */
package com.garrirex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.garrirex.sentencedb.SentenceDao;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class SentenceBackup{
	private JSONStringer jsonWriter;

	private Context context;
	private ApplicationContext appContext;
	
	public SentenceBackup(Context context, ApplicationContext appContext) {
		this.context = context;
		this.appContext = appContext;
	}


	// Writes the favorite and level of the backup database's sentences as JSON.
	public void exportSentences() {
		try {
			jsonWriter = new JSONStringer();
			jsonWriter.array();

			for (int i = 0; i <=0; i++) {
				writeSentenceTable();
			}
			jsonWriter.endArray();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void writeSentenceTable() {
		try {
			jsonWriter.object();
			{
				jsonWriter.key("tableName").value("sentence");
				jsonWriter.key("values");
				{
					jsonWriter.array();
					{
						SentenceDao backupDatabase = new SentenceDao(context,"learnjalitebg.jpg");
						backupDatabase.open();
						// The columns are read by index: 0 as the id, 6 as favorite and 9 as
						// level. These indexes depend on the column order of this query.
						Cursor sentenceCursor = backupDatabase.queryFavoritesOrLevel();
						if (sentenceCursor != null) {
							int count = sentenceCursor.getCount();
							// The loop is bounded by the count, so an empty cursor writes an empty
							// values array.
							sentenceCursor.moveToFirst();
							for (int i = 0; i < count; i++) {
								final String id = sentenceCursor.getString(0);
								final String favorite = sentenceCursor.getString(6);
								final String level = sentenceCursor.getString(9);

								jsonWriter.object();
								{
									jsonWriter.key("_id").value(id);

									jsonWriter.key("favorite").value(favorite);

									jsonWriter.key("level").value(level);
								}
								jsonWriter.endObject();

								sentenceCursor.moveToNext();
							}
							sentenceCursor.close();
						}
						backupDatabase.close();
					}
					jsonWriter.endArray();
				}
			}
			jsonWriter.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Applies the exported favorite and level values to the application's database.
	public void importSentences(){
		try {
			// Only JSONException is caught, so a null jsonWriter left by no export, or by release,
			// throws NullPointerException here.
			JSONArray data = new JSONArray(jsonWriter.toString());
			for (int i = 0; i < data.length(); i++) {
				JSONObject rowObj = data.getJSONObject(i);
				String tableName = rowObj.getString("tableName");
				if (tableName.equalsIgnoreCase("sentence")) {
					JSONArray values = rowObj.getJSONArray("values");
					if (values != null) {
						// One ContentValues is reused for every row and cleared before each
						// update, so values from the previous row can't carry over.
						ContentValues vs = new ContentValues();
						for (int j = 0; j < values.length(); j++) {
							JSONObject vobj = values.getJSONObject(j);
							final String id = vobj.getString("_id");
							final String favorite = vobj.getString("favorite");
							final String level = vobj.getString("level");
							vs.clear();
							vs.put("favorite",favorite);
							vs.put("level",level);
							// The values are passed on as strings, and appContext.database must
							// already be non-null and open, which openDatabase ensures.
							appContext.database.updateSentence(vs, id);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void clearBackupData(){
		context.deleteDatabase("learnjalitebg.jpg");
		// This deletes the same-named file in an ExampleLangApp folder at the root of external
		// storage.
		File backupfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator
				+"ExampleLangApp"+File.separator+"learnjalitebg.jpg");
		backupfile.delete();
	}
	
	public void release(){
		appContext = null;
		jsonWriter = null;
		
	}
	
	public void openDatabase(){
		if(appContext.database ==null){
			appContext.database = new SentenceDao(context,".learnar");
		}
		if(!appContext.database.isOpen()){
			appContext.database.open();
		}	
	}

}
