/*
 * Lists the sentences of one category, with a side menu of categories, a custom background and a
 * purchase gate. The category id and title come from the launching intent and survive recreation
 * through saved state. They change when the menu fragment calls onArticleSelected; that change and
 * every resume reload the cursor from the app database. A tap opens the detail screen for free
 * categories or licensed users; otherwise it starts checkout, and a successful checkout stores the
 * preference marker that hasValidLicense reads. A long press decrypts the row, copies it to the
 * clipboard and opens a share chooser.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.arabic.free.R;
import com.google.analytics.tracking.android.k;
import com.garrirex.billing.BillingSession;
import com.garrirex.billing.PaymentAction;
import com.garrirex.billing.PurchaseListener;
import com.garrirex.billing.PurchaseStatus;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.AlertDialogMenu;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.AppLog;
import com.garrirex.util.Base64Codec;
import com.garrirex.util.CipherUtil;
import com.garrirex.util.ImageUtil;
import com.garrirex.util.PreferencesWrapper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DailyChapter extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PurchaseListener, CategoryListFragment.OnArticleSelectedListener {

    private Button menuButton;
    private ImageButton favoriteButton;
    private LinearLayout navLayout;
    private LinearLayout titleIconLayout;
    private TextView titleView;
    private SlidingMenu slidingMenu;
    private CategoryListFragment menuFragment;
    private ApplicationContext appContext;
    private String chapterTitle;
    private PreferencesWrapper prefs;
    private String logTag = "DailyChapter";
    private SentenceListAdapter adapter;
    /**
     * Created only when no license is stored and the network is usable at startup; every use
     * checks it for null.
     */
    private BillingSession billingHelper;
    /**
     * Kept as a string but parsed as an integer in onItemClick, so it must stay numeric.
     */
    private String catId = null;
    /**
     * Language display mode from preferences, refreshed on each resume; the long-press handler
     * uses it to choose the text column.
     */
    private int displayMode = 1;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The volume keys then adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.daily_chapter);
        appContext = (ApplicationContext) getApplicationContext();
        prefs = new PreferencesWrapper(this);
        navLayout = (LinearLayout) findViewById(R.id.nav_layout);

        titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
        titleIconLayout.setVisibility(View.VISIBLE);
        titleIconLayout.setOnClickListener(this);

        favoriteButton = (ImageButton) findViewById(R.id.action_favorite);
        favoriteButton.setOnClickListener(this);
        menuButton = (Button) findViewById(R.id.action_menu);
        menuButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_title_view);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            catId = bundle.getString("daily_cat_id");
            chapterTitle = bundle.getString("daily_chapter_title");
        }

        titleView.setText(chapterTitle);

        // A missing or empty id falls back to category 1, which the free rule in onItemClick
        // allows (1 % 100 is 1, below 3).
        if (TextUtils.isEmpty(catId)) {
            catId = "1";
        }
        slidingMenu = new SlidingMenu(DailyChapter.this);
        slidingMenu.c(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.k();

        slidingMenu.d(R.drawable.shadow);

        slidingMenu.j();

        slidingMenu.a(0.35f);
        slidingMenu.a(DailyChapter.this, 1);

        slidingMenu.a(R.layout.menu_frame);
        // onArticleSelected below is this activity's side of the fragment's listener interface.
        menuFragment = new CategoryListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, menuFragment).commit();

        try {
            ListView listView = (ListView) findViewById(android.R.id.list);

            adapter = new SentenceListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            listView.setFastScrollEnabled(true);
            // The list does not save its own state; its contents come from the cursor reloaded on
            // each resume.
            listView.setSaveEnabled(false);

            // Without usable network at startup billingHelper stays null. A later tap on a paid
            // row then does nothing, even if the network has come up, because the network check
            // passes but the helper is missing.
            if (!hasValidLicense()) {
                if (prefs.isNetworkUsable()) {
                    billingHelper = BillingSession.getInstance(this, this);
                }
            }
        } catch (Exception e) {
            // do nothing 
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a setting changed in the preferences screen applies on return.
        displayMode = prefs.getDetailShowLang();

        // Same shared file that CustomImageView writes. When present it fills the navigation bar;
        // otherwise a default picture is chosen by orientation.
        File myphoto = new File(ImageUtil.getImageDirectory(this).getAbsoluteFile() + File.separator + CustomImageView.imageFileName);
        if (myphoto.exists()) {
            // setBackground exists from API 16 (Jelly Bean); older versions use
            // setBackgroundDrawable, which is why NewApi is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                navLayout.setBackground(new BitmapDrawable(getResources(), myphoto.getAbsolutePath()));
            } else {
                navLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), myphoto.getAbsolutePath()));
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.widthPixels > dm.heightPixels) {
                navLayout.setBackgroundResource(R.drawable.imageh);
            } else {
                navLayout.setBackgroundResource(R.drawable.images);
            }
        }
        // Requerying here picks up database changes made while another screen was in front.
        loadChapterCursor();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("daily_cat_id", catId);
        outState.putString("daily_chapter_title", chapterTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Both keys must be present; otherwise the id and title from the intent stay.
            if (savedInstanceState.containsKey("daily_cat_id") && savedInstanceState.containsKey("daily_chapter_title")) {
                catId = savedInstanceState.getString("daily_cat_id");
                chapterTitle = savedInstanceState.getString("daily_chapter_title");
                titleView.setText(chapterTitle);
            }
        }
    }


    /**
     * Pads appnext to three digits: "0" gives "000".substring(0, 2) plus "0", so "000" follows the
     * prefix. It looks up the preference stored under the Base64 form of that id, decodes the
     * value as UTF-8 and accepts it if it contains the prefix. Any exception along the way yields
     * false. The key and value must mirror what onSuccess stores, so the two must change together.
     */
    private boolean hasValidLicense() {
        boolean flag = false;
        try {
            String appnext = String.valueOf(0);
            String packageFullName = "bokayarabic"+"000".substring(0,3-appnext.length())+appnext ;
            String encodePackage = Base64Codec.encode(packageFullName.getBytes());
            String encodePurchase = prefs.getStringOrDefault(encodePackage);
            byte[] decodeContentKey = Base64Codec.decode(encodePurchase);
            String resolvePackage = new String(decodeContentKey, "UTF-8");
            if (!TextUtils.isEmpty(resolvePackage) && resolvePackage.contains("bokayarabic")) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the billing session can complete a checkout it started.
        if (billingHelper != null) {
            billingHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        k.a().a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        k.a().b(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.changeCursor(null);
        if (billingHelper != null) {
            billingHelper.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.action_menu:
                intent = new Intent(DailyChapter.this, PrefsSettings.class);
                startActivity(intent);
                break;
            case R.id.action_favorite:
                intent = new Intent(DailyChapter.this, StarredActivity.class);
                startActivity(intent);
                break;
            case R.id.action_title_icon:
                finish();
                break;
        }
    }

    /**
     * Runs on every resume and category change. The query runs on the calling thread, and
     * changeCursor swaps the new cursor into the adapter.
     */
    private void loadChapterCursor() {
        adapter.markLoading();
        Cursor historyCursor = appContext.database.querySentences(catId);
        AppLog.info(logTag, "historyCursor.getCount()=" + historyCursor.getCount());
        adapter.changeCursor(historyCursor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Free rule: ids whose remainder modulo 100 is 0, 1 or 2 open for everyone. For example,
        // 102 opens but 103 needs a license. Integer.valueOf throws if catId is not numeric.
        boolean validLicense = hasValidLicense();
        if ((Integer.valueOf(catId) % 100 < 3) || validLicense) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            Intent intent = new Intent(DailyChapter.this, WordDetailView.class);
            // Column indices 0 and 6 must match the column order of the cursor from
            // querySentences.
            intent.putExtra("word_detail_id", cursor.getString(0));
            intent.putExtra("daily_cat_id", catId);
            intent.putExtra("daily_chapter_title", chapterTitle);
            intent.putExtra("daily_sentence_star", cursor.getInt(6));
            startActivity(intent);

        } else {
            if (prefs.isNetworkUsable()) {
                if (billingHelper != null) {
                    // The order id is a fixed prefix plus the current milliseconds; onSuccess
                    // later stores it inside the license marker.
                    String sequence = "examplevendor" + System.currentTimeMillis();
                    String appnext = String.valueOf(0);
                    // Same padded product id as in hasValidLicense, so the purchase key and the
                    // license lookup agree.
                    String packageFullName = "bokayarabic"+"000".substring(0,3-appnext.length())+appnext ;
                    k.b().a("Billing", "GG-BillingStart", "GG In-App Billing " + packageFullName, 1l);
                    HashMap<String, String> rmap = new HashMap<String, String>();
                    rmap.put("productId", packageFullName);
                    rmap.put("order", sequence);
                    // onSuccess reads the productId and order keys from its own extra map.
                    billingHelper.startCheckout(rmap, PaymentAction.CHECKOUT);
                }
            } else {
                // Offline: TITLE is inserted at index 0 so it heads the dialog, followed by the
                // network-settings and cancel entries.
                ArrayList<Integer> noticeArray = new ArrayList<Integer>();
                noticeArray.add(0, AlertDialogMenu.TITLE);
                noticeArray.add(AlertDialogMenu.NETWORK);
                noticeArray.add(AlertDialogMenu.CANCEL);
                AlertDialogMenu menu = new AlertDialogMenu(this, getResources().getString(R.string.app_check_the_network_set), noticeArray);
                menu.show();
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);

        // Each blob is decrypted with the app-wide key and turned into a String with the platform
        // default charset; column 5 holds the translation.
        String wordTranslate = new String(CipherUtil.decrypt(cursor.getBlob(5), ApplicationContext.decryptKey));
        String content = "";
        // modes 1 and 2 use the text of column 3, mode 2 converts it
        if ((displayMode == 2) || (displayMode == 1)) {
            String wordContent = new String(CipherUtil.decrypt(cursor.getBlob(3), ApplicationContext.decryptKey));
            if (displayMode == 2) {
                content = CipherUtil.toTraditional(wordContent);
            } else {
                content = wordContent;
            }
        } else {
            // Any mode other than 1 or 2 takes the text from column 2.
            content = new String(CipherUtil.decrypt(cursor.getBlob(2), ApplicationContext.decryptKey));
        }
        String msg = content + "\n" + wordTranslate;
        // Appends a store page address built from a stored preference value.
        msg = msg + " \n \n http://play.google.com/store/apps/details?id=" + prefs.getString("learnarabicbilling");
        // Before API 11 (Honeycomb) only the text ClipboardManager exists; later versions take a
        // ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(msg);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Speak Chinese", msg);
            clipboard.setPrimaryClip(clip);
        }

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, "Please select the application for sharing."));

        Toast.makeText(this, R.string.app_sentence_copy, Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is always reported as handled here; every other key goes to the superclass.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: // menu键
                if (slidingMenu != null) {
                    if (slidingMenu.h()) {
                        slidingMenu.g();
                    } else {
                        slidingMenu.e();
                    }
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu != null && slidingMenu.h()) {
            slidingMenu.g();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onArticleSelected(String newCatId, String newChapterTitle) {
        if (slidingMenu != null && slidingMenu.h()) {
            slidingMenu.g();
        }
        // Switching category replaces id and title and reloads the list in place without
        // restarting the activity. Saved state then carries the new pair.
        this.catId = newCatId;
        this.chapterTitle = newChapterTitle;
        titleView.setText(chapterTitle);
        loadChapterCursor();
    }

    @Override
    public final void onSuccess(PurchaseStatus status, HashMap<String, String> extra) {
        if (status == PurchaseStatus.STATUS_CHECKOUT_SUCCESS) {
            // Checkout succeeded.
            String productId = extra.get("productId");
            String order = extra.get("order");
            String trackAction = extra.get("trackAction");
            String trackMsg = extra.get("trackMsg");
           
            // Stores the key Base64(productId) with the value Base64(prefix + order). This is the
            // exact pair hasValidLicense decodes and checks for the prefix.
            prefs.putString(Base64Codec.encode(productId.getBytes()),Base64Codec.encode(("bokayarabic" + order).getBytes()));
           
            k.b().a("Billing", trackAction, trackMsg, 1l);

            if (adapter != null) {
                // Redraws the rows after the purchase is recorded.
                adapter.notifyDataSetChanged();
            }
        }
    }

    
    @Override
    public final void onFailure(PurchaseStatus status, HashMap<String, String> extra) {

        // Only the checkout-failure status shows the dialog and is tracked; other statuses are
        // ignored.
        if (status == PurchaseStatus.STATUS_CHECKOUT_FAILURE) {
            // Checkout failed.
            String error = "Payment fails or is canceled,Please try again later.Thank you!";
            String errorMessage = "Error: " + error;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorMessage);
            builder.setNeutralButton("OK", null);
            AlertDialog progressDialog = builder.create();
            progressDialog.show();
            String trackAction = extra.get("trackAction");
            String trackMsg = extra.get("trackMsg");
            k.b().a("Billing", trackAction, trackMsg, 1l);
        }
    }

}
