/*
 * Shows one bundled HTML page, help or about, in a WebView under the shared title bar and custom
 * background. The intent extra http_url picks the page: 1 loads the help file, and any other
 * value, including no extras at all, loads the about file. The file name ends with the
 * language_prefix string, so each translation needs its own page in assets. onResume repaints the
 * navigation bar from the picture CustomImageView saves, or from a default chosen by orientation.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.google.analytics.tracking.android.TrackedActivity;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.ImageUtil;

import java.io.File;

public class HttpWebView extends TrackedActivity implements View.OnClickListener {

    private WebView webView;
    private String pageUrl;
    /**
     * Stays 0 when the intent has no extras, which selects the about page.
     */
    private int urlType;
    private LinearLayout titleIconLayout;
    private TextView titleView;
    private Button menuButton;
    private ImageButton favoriteButton;
    private int titleResId;
    private LinearLayout navLayout;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.http_web);

        navLayout = (LinearLayout) findViewById(R.id.nav_layout);

        titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
        titleIconLayout.setVisibility(View.VISIBLE);
        titleIconLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.action_title_view);

        favoriteButton = (ImageButton) findViewById(R.id.action_favorite);
        favoriteButton.setOnClickListener(this);
        menuButton = (Button) findViewById(R.id.action_menu);
        menuButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            urlType = extras.getInt("http_url");
        }
        if (urlType == 1) {
            // A prefix of "en", for example, gives help_info_en.htm under assets/doc/default.
            pageUrl = "file:///android_asset/doc/default/help_info_" + getString(R.string.language_prefix) + ".htm";
            titleResId = R.string.settings_feedbackui_title;
        } else {
            pageUrl = "file:///android_asset/doc/default/about_info_" + getString(R.string.language_prefix) + ".htm";
            titleResId = R.string.settings_about;
        }

        titleView.setText(titleResId);
        webView.loadUrl(pageUrl);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so a background changed in CustomImageView shows on return.
        File myphoto = new File(ImageUtil.getImageDirectory(this).getAbsoluteFile() + File.separator + CustomImageView.imageFileName);
        if (myphoto.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                navLayout.setBackground(new BitmapDrawable(getResources(), myphoto.getAbsolutePath()));
            } else {
                navLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), myphoto.getAbsolutePath()));
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A wider-than-tall screen gets imageh; a portrait or square screen gets images.
            if (dm.widthPixels > dm.heightPixels) {
                navLayout.setBackgroundResource(R.drawable.imageh);
            } else {
                navLayout.setBackgroundResource(R.drawable.images);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only forwards the call. urlType is read in onCreate alone, so a new intent leaves the
        // loaded page unchanged.
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The menu button opens settings, the favorite button opens the starred list, and the
            // title icon closes this screen.
            case R.id.action_menu:
                intent = new Intent(HttpWebView.this, PrefsSettings.class);
                startActivity(intent);
                break;
            case R.id.action_favorite:
                intent = new Intent(HttpWebView.this, StarredActivity.class);
                startActivity(intent);
                break;
            case R.id.action_title_icon:
                finish();
                break;
        }

    }

}
