/*
 * Base settings screen. onCreate builds the custom layout, then calls onTitleViewReady with the
 * title view, loads settings_pref, calls onPreferencesReady and registers itself for preference
 * changes. Subclasses fill in these hooks, which always run in that order. onResume sets the
 * navigation bar background each time the screen returns, using a saved custom image if one exists
 * and a bundled drawable otherwise.
 */
package com.garrirex.ui.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.CustomImageView;
import com.garrirex.util.ImageUtil;

import java.io.File;

public abstract class GenericPrefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	private String logTag = "PreferenceActivity";
    private View navTitle;
    private View navLayout;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.preference_list_content_custom);
		
		navLayout = findViewById(R.id.nav_layout);
		
		navTitle = findViewById(R.id.nav_title);

		// This hook runs before the preference XML is loaded, so findPreference cannot be used
		// inside it yet.
		onTitleViewReady(navTitle);
		
		
		addPreferencesFromResource(R.xml.settings_pref);

		onPreferencesReady();
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(GenericPrefs.this);

		
		
	}
	/**
	 * Step #1 {@code onCreate}
	 */
	protected void onTitleViewReady(View view){
		
	}
	
	/**
	 * Step #2
	 */
	protected void onPreferencesReady()
	{
		
	}
	/**
	 * Step #3 The last step
	 */
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
        
        File savedFile = new File(ImageUtil.getImageDirectory(this).getAbsoluteFile() + File.separator + CustomImageView.imageFileName);

    	// The file is checked again on every resume, so an image saved elsewhere shows up when the
    	// user comes back.
    	if(savedFile.exists()){
    		// setBackground exists only from API 16 (Jelly Bean); older versions use
    		// setBackgroundDrawable.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    		{
    			navLayout.setBackground(new BitmapDrawable(this.getResources(), savedFile.getAbsolutePath()));
    		}else
    		{
    			navLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), savedFile.getAbsolutePath()));
    		}
                }else{
                	DisplayMetrics metrics = new DisplayMetrics();
                	GenericPrefs.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
                    	// Width greater than height selects imageh; otherwise images is used,
                    	// including on a square display.
                    	if(metrics.widthPixels>metrics.heightPixels){
                    		navLayout.setBackgroundResource(R.drawable.imageh);
                    	} 	else{ 
                        	navLayout.setBackgroundResource(R.drawable.images);
                    	}
                  
                }
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
}
