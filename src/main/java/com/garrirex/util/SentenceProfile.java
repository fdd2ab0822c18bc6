/*
 * Holds one sentence row, filled by readFromCursor from the cursor's current row. Plain columns
 * overwrite the field defaults only when present and non-null. The foreign_lang, local_en and
 * local_zh columns are read as bytes, passed through CipherUtil.decrypt with
 * ApplicationContext.decryptKey, and turned into strings with the platform default charset.
 */
package com.garrirex.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class SentenceProfile implements Parcelable{

	public int rowId =-1;
	public int categoryId = 101;
	public String audio = null;
	public int favorite = 0;
	public float level = 0;
	public String foreignLang = "";
	public String pronunciation = null;
	public String localEnglish = null;
	public String localChinese = null;
		
	public final void readFromCursor(Cursor cursor) {
		ContentValues values = new ContentValues();
		// This copies the whole current row, so the cursor must already be positioned on a row.
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		
		// A column that is missing or null keeps the field default: rowId -1, categoryId 101,
		// favorite 0, level 0.
		Integer rowIdValue = values.getAsInteger("_id");
		if(rowIdValue !=null){
			rowId = rowIdValue.intValue();
		}
		
		Integer categoryIdValue = values.getAsInteger("category_id");
		if(categoryIdValue !=null){
			categoryId = categoryIdValue.intValue();
		}
		
		String audioValue = values.getAsString("audio");
		if(audioValue !=null){
			audio = audioValue;
		}
		
		Integer favoriteValue = values.getAsInteger("favorite");
		if(favoriteValue !=null){
			favorite = favoriteValue.intValue();
		}
		
		Float levelValue = values.getAsFloat("level");
		if(levelValue !=null){
			level = levelValue.floatValue();
		}
		
		//decrypt
		try {
			// The first exception stops the later decryptions. For example, if local_en fails,
			// foreignLang is set while localEnglish and localChinese keep their earlier values.
			// The error is only printed.
			foreignLang = new String(CipherUtil.decrypt(values.getAsByteArray("foreign_lang"),ApplicationContext.decryptKey));
			localEnglish = new String(CipherUtil.decrypt(values.getAsByteArray("local_en"),ApplicationContext.decryptKey));
			localChinese = new String(CipherUtil.decrypt(values.getAsByteArray("local_zh"),ApplicationContext.decryptKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pronunciation is read after the try block, so it is set even when decryption fails.
		String pronValue = values.getAsString("pronunciation");
		if(pronValue !=null){
			pronunciation = pronValue;
		}
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
