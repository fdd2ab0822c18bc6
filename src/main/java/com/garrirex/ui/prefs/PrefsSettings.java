/*
 * Settings screen built on GenericPrefs. The title hook wires up the title bar buttons and the
 * preference store. The preferences hook shows the installed version name and registers this class
 * as the click listener for seven preferences. onPreferenceClick branches on the clicked key to
 * open store pages, a share chooser, a support email or HttpWebView. The store links use an app id
 * and a publisher name read from PreferencesWrapper.
 */
package com.garrirex.ui.prefs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.learn.language.HttpWebView;
import com.garrirex.learn.language.StarredActivity;
import com.garrirex.util.PreferencesWrapper;

public class PrefsSettings extends GenericPrefs implements Preference.OnPreferenceClickListener,View.OnClickListener
{
    private ImageButton favoriteButton;
    
    private String mediaTag="PrefsMedia";
    
	private Preference sharePref,versionPref,versionCheckPref,aboutPref, tipsPref, supportPref,rateAppPref,moreAppsPref;
	
	private String appVersion = "0.0.01";
	
	private PreferencesWrapper prefStore;
	private TextView actionTitleView;
	private LinearLayout titleIcon;
	private Button menuButton;

	@Override
	protected final void onTitleViewReady(View view) {
		
		super.onTitleViewReady(view);

		// prefStore is created here because onPreferenceClick reads it, and GenericPrefs calls
		// this hook before any preference exists to be clicked.
		prefStore = new PreferencesWrapper(this);
		
		titleIcon = (LinearLayout)findViewById(R.id.action_title_icon);
		// The title icon is made visible and acts as a back button: clicking it finishes the
		// activity.
		titleIcon.setVisibility(View.VISIBLE);
		titleIcon.setOnClickListener(this);
		
		actionTitleView = (TextView)view.findViewById(R.id.action_title_view);
		actionTitleView.setText(R.string.tab_name_str_settings);

		
		favoriteButton = (ImageButton)findViewById(R.id.action_favorite);
		favoriteButton.setOnClickListener(this);
		
		menuButton = (Button)findViewById(R.id.action_menu);
		
		menuButton.setVisibility(View.INVISIBLE);
	}

    @Override
	protected final void onPreferencesReady() {
    	
		super.onPreferencesReady();
		
		try {
			// If the package lookup fails, the default 0.0.01 stays as the summary.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		
		// Each key looked up here must exist in settings_pref; findPreference returns null for an
		// absent key, and the next call would throw.
		versionPref = findPreference("settings_version");
		
		versionPref.setSummary(appVersion);
		
		
	
		rateAppPref = findPreference("settings_rate_app");
		rateAppPref.setOnPreferenceClickListener(this);
    	
    	versionCheckPref = findPreference("settings_version_check");
    	versionCheckPref.setOnPreferenceClickListener(this);
    	
		sharePref = findPreference("settings_share_apps");
		 
		sharePref.setOnPreferenceClickListener(this);
		
		moreAppsPref = findPreference("settings_more_apps");
		moreAppsPref.setOnPreferenceClickListener(this);
		
		aboutPref = findPreference("settings_about");
		aboutPref.setOnPreferenceClickListener(this);
		
		supportPref = findPreference("settings_support");
		supportPref.setOnPreferenceClickListener(this);
		
		tipsPref = findPreference("settings_tips");
		tipsPref.setOnPreferenceClickListener(this);

	}
    
  @Override
protected void onPause() {
	super.onPause();
	
	
}


	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();

		
		// Keys are compared ignoring case; an unmatched key does nothing.
		if (key.equalsIgnoreCase("settings_version_check"))
		{
			
			// Version check and rate both open the same store page, using the app id stored under
			// learnarabicbilling.
			String appId = prefStore.getString("learnarabicbilling");
			openMarketPage(this, appId);
		}else if (key.equalsIgnoreCase("settings_more_apps"))
		{
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens a publisher search in the store app. If no activity handles the market
				// scheme, a web search is tried instead, and any failure there is ignored.
				intent.setData(Uri.parse("market://search?q=pub:" + prefStore.getString("publisher")));
				this.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/search?q=pub:"
							+ prefStore.getString("publisher")));
					this.startActivity(intent);
				} catch (Exception e) {
				}
			}
		}else if (key.equalsIgnoreCase("settings_rate_app"))
		{
			String appId = prefStore.getString("learnarabicbilling");
			openMarketPage(this, appId);
		}else if (key.equalsIgnoreCase("settings_share_apps"))
		{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			
			String appId = prefStore.getString("learnarabicbilling");
			// The shared text ends with a store web link built from the same stored app id.
			String appUrl = "http://play.google.com/store/apps/details?id="+appId;
			
			
			String shareBody =  "I found a great app of learning Japanese on the Android.You should check it out. " + appUrl;
		    
			sendIntent.setType("text/plain");
			
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A good learn Japanese.");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		    startActivity(Intent.createChooser(sendIntent, "Please pick your preferred share application."));
		
		}else if (key.equalsIgnoreCase("settings_about"))
		{
			
			openHttpPage(0);
		}else if (key.equalsIgnoreCase("settings_support"))
		{
			// Three leading newlines leave room for the user's own text above the formatted
			// Android release and device model.
			String message = "\n\n\n" + String.format(this.getResources().getString(R.string.mail_message), Build.VERSION.RELEASE, Build.MODEL);
			
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "About Learn Japanese");
			String[] recipients = {"feedback@app.example"};    
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
			// The message/rfc822 type limits the chooser to apps that handle email.
			emailIntent.setType("message/rfc822");

			startActivity(Intent.createChooser(emailIntent, "CHOOSER DIALOG TEXT"));
			
		}else if (key.equalsIgnoreCase("settings_tips"))
		{
			
			openHttpPage(1);
		}
		// Returning false leaves the click unconsumed, so the default preference handling still
		// runs.
		return false;
	}
	
	private void openHttpPage(int which)
	{
		Intent intent = new Intent(this, HttpWebView.class);
		// HttpWebView receives 0 for the about entry and 1 for the tips entry under the http_url
		// extra.
		intent.putExtra("http_url",which);
		startActivity(intent);
	}

	/**
	 * Takes any Context. It tries the store app's market scheme first and falls back to the web
	 * page, ignoring a failure there.
	 */
	public static void openMarketPage(Context context, String appId)
	{
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + appId));
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// no market app installed, fall back to the web page
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://market.android.com/details?id=" + appId)));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_favorite:
		
			
			// The favourite button opens StarredActivity on top of the settings screen.
			startActivity(new Intent(this, StarredActivity.class));
			
			break;
			
		case R.id.action_title_icon:
			
			this.finish();
			
		default:
			break;
		}
		
	}
}
