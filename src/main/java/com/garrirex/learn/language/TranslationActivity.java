/*
 * A screen that translates text between two chosen languages over HTTP and can read either text
 * box aloud through a streamed MediaPlayer. A search click builds a GET query from the box's text
 * and the current fromIndex and toIndex, and runs it on a TranslateThread. That thread posts the
 * raw response to resultHandler, which closes the progress dialog and writes the first parsed
 * string into the other box. A voice click builds a speech address in requestSpeech, and a
 * SpeechThread passes it to playAudio, whose asynchronous prepare ends in onPrepared or onError.
 * The language indexes are saved to preferences on each swap or pick, and onCreate picks one of
 * two ad sources, which can show only when the click count has reached a nonzero multiple of five
 * (the 6th, 11th, and so on).
 */
package com.garrirex.learn.language;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.arabic.free.R;
import com.google.analytics.tracking.android.TrackedActivity;
import com.google.analytics.tracking.android.k;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrirex.util.AlertDialogMenu;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.AppLog;
import com.garrirex.util.CodedException;
import com.garrirex.util.HttpRequestUtil;
import com.garrirex.util.LanguageMenuPopup;
import com.garrirex.util.PreferencesWrapper;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity passes itself as the click listener, the language picker's listener and all three
 * MediaPlayer listeners, so every callback lands on this one object and shares its fields.
 */
public class TranslationActivity extends TrackedActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, OnClickListener, LanguageMenuPopup.OnLanguageSelectedListener {

    private ImageView beforeClearButton;
    private ImageView afterClearButton;
    private ImageView beforeVoiceButton;
    private ImageView afterVoiceButton;
    private ImageButton exchangeButton;
    private TextView fromLanguageButton;
    private TextView toLanguageButton;
    private TextView toLanguageLabel;
    private TextView fromLanguageLabel;
    private LinearLayout fromLanguageLayout;
    private LinearLayout toLanguageLayout;
    private LinearLayout titleIconLayout;
    /**
     * One dialog serves both translation and speech requests; each path shows it after starting
     * its worker thread and closes it when a result or error arrives.
     */
    private ProgressDialog progressDialog;
    private LanguageMenuPopup languagePicker;
    /**
     * Base address for translation; onClick appends a query string built in builder to it.
     */
    public static String translateUrl = "https://translate.google.com/translate_a/single?client=t";
    /**
     * Base address for speech; requestSpeech appends the target language and encoded text to it.
     */
    public static String ttsUrl = "http://translate.google.com/translate_tts?ie=UTF-8";
    private ImageView beforeSearchButton;
    private ImageView afterSearchButton;

    private EditText sourceEdit;
    private EditText translatedEdit;
    private PreferencesWrapper prefs;
    private String logTag = "speakResponse";
    private MediaPlayer mediaPlayer = null;
    /**
     * Written on the worker thread just before the HTTP call and read in resultHandler to report
     * the elapsed milliseconds of a request.
     */
    private long lastRequestTime = 0;
    /**
     * fromIndex and toIndex index both ApplicationContext.languageNames and
     * ApplicationContext.languageCodes, so the same number gives a language's label and its
     * request code.
     */
    private int fromIndex = 0;
    private int toIndex = 0;
    private ImageView beforeCopyButton;
    private ImageView afterCopyButton;
    private InterstitialAd interstitialAd;
    /**
     * Kept after the request starts so that resultHandler can report the text that got no result.
     */
    private String sourceText;
    /**
     * Reused by both the translation and speech paths; each call replaces it with a new
     * StringBuilder before appending.
     */
    private StringBuilder builder;
    /**
     * Counts search clicks since onCreate and decides when an interstitial may be shown.
     */
    private int searchCount=0;
    /**
     * Stays null unless onCreate takes the StartApp path, so onResume, onPause and the search
     * click check it before use.
     */
    private StartAppAd startAppAd=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.note_edit);

        // Hardware volume keys then adjust the music stream, the same stream the MediaPlayer uses
        // in playAudio.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = new PreferencesWrapper(this);
        // The saved indexes pick the starting labels below, and they must lie within the language
        // arrays or the lookups throw.
        fromIndex = prefs.getInt("trnas_lang_from_index");
        toIndex = prefs.getInt("trnas_lang_to_index");

        //titlebar
        titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
        titleIconLayout.setOnClickListener(this);

        beforeSearchButton = (ImageView) findViewById(R.id.trans_before_search_button);
        beforeSearchButton.setOnClickListener(this);
        fromLanguageLabel = (TextView) findViewById(R.id.trans_before_language_tv);
        fromLanguageLabel.setText(ApplicationContext.languageNames[fromIndex]);

        fromLanguageButton = (TextView) findViewById(R.id.btn_langExchangeFromButton);
        fromLanguageButton.setText(ApplicationContext.languageNames[fromIndex]);

        sourceEdit = (EditText) findViewById(R.id.note_edit_view);
        beforeClearButton = (ImageView) findViewById(R.id.trans_before_clear_button);
        beforeClearButton.setOnClickListener(this);

        beforeCopyButton = (ImageView) findViewById(R.id.trans_before_copy_button);
        beforeCopyButton.setOnClickListener(this);
        fromLanguageLayout = (LinearLayout) findViewById(R.id.btn_langExchangeFromLayout);
        fromLanguageLayout.setOnClickListener(this);

        //after
        afterSearchButton = (ImageView) findViewById(R.id.trans_after_search_button);
        afterSearchButton.setOnClickListener(this);
        toLanguageLabel = (TextView) findViewById(R.id.trans_after_language_tv);
        toLanguageLabel.setText(ApplicationContext.languageNames[toIndex]);

        toLanguageButton = (TextView) findViewById(R.id.btn_langExchangeToButton);
        toLanguageButton.setText(ApplicationContext.languageNames[toIndex]);

        translatedEdit = (EditText) findViewById(R.id.note_edit_trans_view);
        afterClearButton = (ImageView) findViewById(R.id.trans_after_clear_button);
        afterClearButton.setOnClickListener(this);

        afterCopyButton = (ImageView) findViewById(R.id.trans_after_copy_button);
        afterCopyButton.setOnClickListener(this);
        toLanguageLayout = (LinearLayout) findViewById(R.id.btn_langExchangeToLayout);
        toLanguageLayout.setOnClickListener(this);

        beforeVoiceButton = (ImageView) findViewById(R.id.trans_before_voice_button);
        beforeVoiceButton.setOnClickListener(this);


        afterVoiceButton = (ImageView) findViewById(R.id.trans_after_voice_button);
        afterVoiceButton.setOnClickListener(this);

        exchangeButton = (ImageButton) findViewById(R.id.btn_langExchange);
        exchangeButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wating));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        searchCount=0;

        // Picks the ad source once per screen. Example: with all_number 3, a device_use_number of
        // 6 gives remainder 0 and sets up StartApp, while 7 loads an AdMob interstitial instead.
        if((prefs.getInt("device_use_number") % prefs.getInt("all_number"))==0){
            StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
            startAppAd = new StartAppAd(this);
        }else{
            loadInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(startAppAd!=null)  startAppAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(startAppAd != null)  startAppAd.onPause();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.action_title_icon:
            	finish();
                break;
            case R.id.btn_langExchangeFromLayout:
                showLanguagePicker(view, 1);
                break;
            case R.id.btn_langExchange:
                // The swap is refused while the source index is 0. Index 0 is also the value that
                // disables the source voice button.
                if (fromIndex == 0) {
                    return;
                }
                int temp = fromIndex;
                fromIndex = toIndex;
                toIndex = temp;

                // The swapped indexes are saved at once, so the next onCreate reads them back.
                prefs.putString("trnas_lang_from_index",String.valueOf(fromIndex));
                prefs.putString("trnas_lang_to_index", String.valueOf(toIndex));

                fromLanguageButton.setText(ApplicationContext.languageNames[fromIndex]);
                fromLanguageLabel.setText(ApplicationContext.languageNames[fromIndex]);
                toLanguageButton.setText(ApplicationContext.languageNames[toIndex]);
                toLanguageLabel.setText(ApplicationContext.languageNames[toIndex]);
                break;
            case R.id.btn_langExchangeToLayout:
                showLanguagePicker(view, 2);
                break;

            case R.id.trans_before_copy_button:
            case R.id.trans_after_copy_button:
            	// Both copy buttons share this branch, and the clicked view's id picks which box
            	// is copied.
            	String string = viewId==R.id.trans_before_copy_button?sourceEdit.getText().toString():translatedEdit.getText().toString();
            	ClipboardManager manager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            	manager.setText(new SpannableStringBuilder(string));
            	Toast.makeText(this, R.string.translate_copy_notice, Toast.LENGTH_SHORT).show();
            	break;
            	
            case R.id.trans_before_voice_button:
                if (!prefs.isNetworkUsable()) {
                    showNetworkDialog();
                } else {
                    k.b().a("ui_action", "button_press", "Translation Play Voice Before", 0l);
                    // Speech for the source box uses the source language code; only a tl parameter
                    // is sent, and requestSpeech adds the text.
                    String languagesStr = "&tl=" + ApplicationContext.languageCodes[fromIndex];
                    String voiceStr = sourceEdit.getText().toString();
                    requestSpeech(languagesStr, voiceStr);
                }
                break;
            case R.id.trans_before_search_button:
            case R.id.trans_after_search_button:
                // The ad check comes before the increment. Clicks 1 to 5 see counts 0 to 4, and
                // the sixth click sees 5 and may show an ad, only if one has finished loading.
                if(searchCount!=0 && searchCount % 5==0){
                    // 在适当的时候展示广告
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        AppLog.info("Attachment", "=====z立刻展示=====");
                        interstitialAd.show();
                        // A new interstitial is requested right after showing, so one may be ready
                        // by the next fifth click.
                        loadInterstitialAd();
                    }else if(startAppAd!=null && startAppAd.isReady()){
                        AppLog.info("Attachment", "=====z立刻展示=====");
                        startAppAd.showAd();
                        startAppAd.loadAd();
                    }
                }
                // The count grows even when the network is off or the text is empty, so those
                // clicks also move the ad schedule.
                searchCount++;
                if (!prefs.isNetworkUsable()) {
                    showNetworkDialog();
                } else {
                    // The after-box button translates in reverse: its own text is sent, and the
                    // result goes back into the source box.
                    if(viewId==R.id.trans_before_search_button){
                        sourceText = sourceEdit.getText().toString();
                    }else{
                        sourceText = translatedEdit.getText().toString();
                    }

                    AppLog.info(logTag, "translateStr=" + sourceText);
                    // Text that is only whitespace sends no request and shows a notice instead.
                    if (TextUtils.isEmpty(sourceText.trim())) {
                        Toast.makeText(this, R.string.translate_empty_notice, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            builder = new StringBuilder("&sc=1&hl=en&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw&dt=rm&dt=ss&dt=t&dt=at");
                            // The direction follows the button: the before-button sends source to
                            // target, and the after-button swaps the sl and tl codes.
                            if(viewId==R.id.trans_before_search_button){
                                builder.append("&sl=" + ApplicationContext.languageCodes[fromIndex]);
                                builder.append("&tl=" + ApplicationContext.languageCodes[toIndex]);
                            }else{
                                builder.append("&sl=" + ApplicationContext.languageCodes[toIndex]);
                                builder.append("&tl=" + ApplicationContext.languageCodes[fromIndex]);
                            }
                            builder.append("&ie=UTF-8");
                            builder.append("&oe=UTF-8");
                            builder.append("&ssel=3");
                            builder.append("&tsel=4");
                            // The q parameter comes last, so the encoded text finishes the query.
                            builder.append("&q=");

                            StringBuilder queryBuilder = new StringBuilder();
                            // Words are split on single spaces, encoded one by one, and joined
                            // with '+'. Example: "good night" becomes "good+night", while "a  b"
                            // (two spaces) splits into "a", "" and "b" and becomes "a++b".
                            String[] queryStrs = sourceText.split(" ");
                            for(int i=0; i < queryStrs.length; i++){
                                queryBuilder.append(URLEncoder.encode(queryStrs[i], "UTF-8"));
                                if(i != queryStrs.length - 1){
                                    queryBuilder.append("+");
                                }
                            }
                            builder.append(queryBuilder);

                            String url = translateUrl + builder;
                            // The network call runs off the main thread. Its result comes back
                            // through resultHandler, which closes the dialog shown on the next
                            // line.
                            new TranslateThread(url, viewId).start();
                            progressDialog.show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The keyboard is hidden after every search click, whatever the outcome.
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.trans_before_clear_button:
                sourceEdit.setText("");
                break;

            case R.id.trans_after_voice_button:
                if (!prefs.isNetworkUsable()) {
                    showNetworkDialog();
                } else {
                    k.b().a("ui_action", "button_press", "Translation Play Voice After", 0l);
                    String languagesStr = "&tl=" + ApplicationContext.languageCodes[toIndex];
                    String voiceStr = translatedEdit.getText().toString();
                    requestSpeech(languagesStr, voiceStr);
                }
                break;
            case R.id.trans_after_clear_button:
                translatedEdit.setText("");
                break;
        }
    }

    /**
     * flag 1 means the source side and 2 the target side; onLanguageSelected gets the flag back.
     * The popup is made on first use and then reused.
     */
    private void showLanguagePicker(View view, int flag) {
        if (languagePicker == null) {
            languagePicker = new LanguageMenuPopup(this, this);
        }
        languagePicker.show(view, flag);
    }

    private void showNetworkDialog() {
        String showText = getResources().getString(R.string.app_check_the_network_set);
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        // Inserts TITLE at position 0, so the list ends up as [TITLE, NETWORK, CANCEL].
        menuItems.add(0, AlertDialogMenu.TITLE);
        menuItems.add(AlertDialogMenu.NETWORK);
        menuItems.add(AlertDialogMenu.CANCEL);
        // AlertDialogMenu gets the network message and the ordered item list built above.
        AlertDialogMenu menu = new AlertDialogMenu(this, showText, menuItems);
        menu.show();
    }

    /**
     * Carries the request address and the clicked button id, so the handler knows which box should
     * receive the result.
     */
    final private class TranslateThread extends Thread {
        String url ;
        int buttonId;

        TranslateThread(String url, int buttonId) {
            this.url = url;
            this.buttonId = buttonId;
        }

        @Override
        public final void run() {
            super.run();
            try {
                lastRequestTime = System.currentTimeMillis();
                AppLog.info(logTag, "url=" + url);
                // A blocking HTTP GET, which is why it runs on this thread rather than the main
                // thread.
                String response = HttpRequestUtil.execute(url, "GET");
                AppLog.info(logTag, "response=" + response);
                // Message what is 1, arg1 is the clicked button id and obj is the raw response
                // text.
                resultHandler.sendMessage(resultHandler.obtainMessage(1, buttonId, 0, response));
            } catch (java.lang.IllegalStateException e) {
                // This branch only logs and posts no message, unlike the CodedException branch
                // below.
                AppLog.info(logTag, "IOException e=" + e);
            } catch (CodedException e) {
                e.printStackTrace();
                // An empty result closes the progress dialog and tells the user that none came.
                resultHandler.sendMessage(resultHandler.obtainMessage(1, buttonId, 0, ""));
            }
        }
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, the
     * main thread. This lets handleMessage touch views that the worker thread must not.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Messages with what 0 and 1 are handled the same way.
                case 0:
                case 1:
                    String resultStr = "";
                    int buttonId = msg.arg1;
                    try {
                        Object obj = msg.obj;
                        // The dialog closes before any parsing, so it also goes away for empty or
                        // unparseable responses.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        resultStr = String.valueOf(obj);
                        // An empty response, which is what the CodedException branch posts, shows
                        // a failure notice instead of changing either box.
                        if (TextUtils.isEmpty(resultStr)) {
                            Toast.makeText(TranslationActivity.this, R.string.translate_failed_notice, Toast.LENGTH_SHORT).show();
                            k.b().a("Translation", "Translation no result", sourceText, System.currentTimeMillis()-lastRequestTime);
                        } else {
                            try {
                                // The source voice button is enabled again on each non-empty
                                // response, unless the source index is 0.
                                if (fromIndex == 0) {
                                    beforeVoiceButton.setEnabled(false);
                                } else {
                                    beforeVoiceButton.setEnabled(true);
                                }

                                // Takes the first string of the first inner array of the first
                                // array. Example: a response beginning [[["hola","hello",...]]]
                                // gives "hola". A different shape throws JSONException, which is
                                // caught below.
                                String translatedStr = new JSONArray(resultStr).getJSONArray(0).getJSONArray(0).getString(0);
                                // arg1 carries the clicked button id: the before-button fills the
                                // translated box, and any other id fills the source box.
                                if (buttonId == R.id.trans_before_search_button) {
                                    translatedEdit.setText(translatedStr);
                                } else {
                                    sourceEdit.setText(translatedStr);
                                }
                                k.b().a("Translation", "Translation results and time", translatedStr, System.currentTimeMillis()-lastRequestTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                k.b().a("Translation", "JSonException", resultStr, System.currentTimeMillis()-lastRequestTime);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
            }
        }
    };

    /**
     * Moves playAudio off the main thread. Its own work is to set the data source and start an
     * asynchronous prepare.
     */
    private final class SpeechThread extends Thread {
        String url;

        SpeechThread(String url) {
            this.url = url;
        }

        @Override
        public final void run() {
            super.run();
            playAudio(url);
        }
    }

    /**
     * Builds the speech address from languagesStr plus the text, encoded the same way as a
     * translation query. Example: code "en" and text "hi there" append "&tl=en&q=hi+there" to
     * ttsUrl.
     */
    private void requestSpeech(String languagesStr, String voiceStr) {
        AppLog.info(logTag, "voiceStr=" + voiceStr);
        if (TextUtils.isEmpty(voiceStr.trim())) {
            Toast.makeText(this, R.string.translate_empty_notice, Toast.LENGTH_SHORT).show();
        } else {
            try {
                builder = new StringBuilder(languagesStr);
                builder.append("&q=");
                StringBuilder queryBuilder = new StringBuilder();
                String[] queryStrs = voiceStr.split(" ");
                for (int i = 0; i < queryStrs.length; i++) {
                    queryBuilder.append(URLEncoder.encode(queryStrs[i], "UTF-8"));
                    if (i != queryStrs.length - 1) {
                        queryBuilder.append("+");
                    }
                }
                builder.append(queryBuilder);
                String url = ttsUrl + builder;

                new SpeechThread(url).start();
                // The dialog stays up until onPrepared or onError closes it.
                progressDialog.show();
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Synchronized with releaseMediaPlayer, so a SpeechThread cannot reset or create the player
     * while the main thread is releasing it.
     */
    final synchronized void playAudio(String url) {
        AppLog.info(logTag, "play voice manualUrl=" + url);
        if (url != null) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    // A partial wake lock keeps the CPU running while the stream plays with the
                    // screen off. The listeners are set only once, when the player is created.
                    mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                } else {
                    // reset returns a reused player to the idle state, which setDataSource
                    // requires.
                    mediaPlayer.reset();
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                // Returns at once; onPrepared or onError is called later.
                mediaPlayer.prepareAsync();
            } catch (IOException ex) {
                AppLog.error("MusicService", "IOException playing next song: " + ex.getMessage());
                ex.printStackTrace();
                // Fails as a player error does: on the main thread, closing the progress dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                });
            } catch (IllegalStateException e) {
                // An illegal-state failure is only logged, and the progress dialog is left open.
                AppLog.error("MusicService", "IOException playing next song: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * After release the field is null, so the next playAudio call builds a new player with its
     * listeners.
     */
    private synchronized void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismissProgress();
        Toast.makeText(this.getApplicationContext(), "Audio Play Failed,Please check the network!", Toast.LENGTH_SHORT).show();
        AppLog.error(logTag, "Error: what=" + what + ", extra=" + extra);
        releaseMediaPlayer();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        dismissProgress();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onLanguageSelected(int flag, int languageIndex) {
        if (flag == 1) {
            fromIndex = languageIndex;
            if (fromIndex == 0) {
                beforeVoiceButton.setEnabled(false);
            } else {
                beforeVoiceButton.setEnabled(true);
            }
            prefs.putString("trnas_lang_from_index", String.valueOf(fromIndex));
            fromLanguageButton.setText(ApplicationContext.languageNames[fromIndex]);
            fromLanguageLabel.setText(ApplicationContext.languageNames[fromIndex]);
        } else {
            toIndex = languageIndex;
            prefs.putString("trnas_lang_to_index", String.valueOf(toIndex));
            toLanguageButton.setText(ApplicationContext.languageNames[toIndex]);
            toLanguageLabel.setText(ApplicationContext.languageNames[toIndex]);
        }
    }

    /**
     * Each call makes a new InterstitialAd and replaces the field, so the search branch checks
     * isLoaded on the newest one.
     */
    private void loadInterstitialAd() {
        // Create the interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }
}
