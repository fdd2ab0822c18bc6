package com.garrirex.util;

import android.app.Application;

import com.garrirex.sentencedb.SentenceDao;

/**
 * The database is created and opened only when CipherUtil.isReady reports true. Otherwise database
 * stays null until something else creates it, as SentenceBackup.openDatabase does.
 */
public class ApplicationContext extends Application {

	public SentenceDao database;
	/**
	 * A name of language. An auto detect language entry is included.
	 */
	public static final String[] languageNames = {
		"[ Detect ]", 
		"中文",   //Chinese
		"English",    //English
		 "Françai", //French 
		 "Españo", //Spanish
		"Melayu",//Bahasa Melayu
	    	"العربية", //Arabic
		"Deutsch",//Deutsch
		 "日本語", //Japanese
		 "português",//Portuguese
		 "FILIPINO",
		 "한국의",//Korean
		};

	/**
	 * A code of language, in the same order as the language names.
	 * The auto detect entry uses the code "auto".
	 */
	public static final String[] languageCodes = {
		"auto", 
		"zh-CN",   //Chinese
		"en", //English
		"fr",  //French
		"es",  //Spanish
		"ms", //Bahasa Melayu
		"ar", 
		"de",
		"ja",//Japanese
		"pt",
		"tl",
		"ko",//Korean	
		};

	@Override
	public void onCreate() {
		super.onCreate();
		if(CipherUtil.isReady(this)){
			database = new SentenceDao(ApplicationContext.this,".learnar");
		    database.open();
		}
	} 

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	public static String decryptKey ="";
}
