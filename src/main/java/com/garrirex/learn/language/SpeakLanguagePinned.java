/*
 * Shows every category of every chapter as one list under pinned chapter titles, and opens
 * DailyChapter for the row tapped. The category names are flattened into a single list, with a
 * count per chapter, so the adapter can map any row back to its chapter and place within it. On a
 * start with no open database, the sentence database is set up first, carrying over favourites and
 * levels from a backup file if one exists. The side menu holds LeftMenuFragment, which
 * onCategorySelected can swap for a SearchFragment. The searchFragment field ties that swap to
 * closeMenu and onDestroy, which end it.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.AppLog;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.ImageUtil;
import com.garrirex.util.PinnedHeaderListView;
import com.garrirex.util.PreferencesWrapper;
import com.garrirex.util.SentenceBackup;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: every category of every chapter in one list under pinned chapter titles, with
 * the side menu of LeftMenuFragment. The first launch sets the sentence database up.
 */
public class SpeakLanguagePinned extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LeftMenuFragment.OnCategorySelectedListener {

	private ApplicationContext appContext;
	private PreferencesWrapper prefs;
	private LinearLayout navLayout;
	private SlidingMenu slidingMenu;
	private AlphabeticalAdapter adapter;
	private SearchFragment searchFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_starred);
		appContext = (ApplicationContext) getApplicationContext();
		prefs = new PreferencesWrapper(this);
		// Each start counts a use: TranslationActivity picks its ad kind from the number.
		prefs.putString("device_use_number", String.valueOf(prefs.getInt("device_use_number") + 1));
		AppLog.setLogLevel(prefs.getLogLevel());

		// The database is null only until the first setup in this process, so a later start keeps
		// the open database and its changes.
		if (appContext.database == null) {
			// A backup database left by an earlier install gives its favourites and levels to the
			// new database.
			SentenceBackup backup = new SentenceBackup(this, appContext);
			// The backup file's presence is read once, before exportSentences runs. The import and
			// clearing after openDatabase then depend on whether a backup existed at the start,
			// not on what exportSentences leaves behind.
			boolean hasBackup = getDatabasePath("learnjalitebg.jpg").exists();
			if (hasBackup) {
				backup.exportSentences();
			}
			backup.openDatabase();
			if (hasBackup) {
				backup.importSentences();
				backup.clearBackupData();
			}
			backup.release();
		}

		navLayout = (LinearLayout) findViewById(R.id.nav_layout);
		findViewById(R.id.action_title_icon).setOnClickListener(this);
		findViewById(R.id.action_favorite).setOnClickListener(this);
		findViewById(R.id.action_menu).setOnClickListener(this);
		((TextView) findViewById(R.id.action_title_view)).setText(R.string.app_name);

		// Chapter i's category names come from the array that
		// CategoryListFragment.getCategoryArrayId(i) returns. counts[i] records how many of the
		// flattened names belong to chapter i, in the same order. For example, chapters of 3 and 4
		// categories give counts {3, 4} and seven rows, with rows 3 to 6 in the second chapter. A
		// chapter with no categories gets a count of 0 and no rows.
		String[] chapterTitles = getResources().getStringArray(R.array.cate0);
		int[] counts = new int[chapterTitles.length];
		List<String> categoryNames = new ArrayList<String>();
		for (int i = 0; i < chapterTitles.length; i++) {
			String[] names = getResources().getStringArray(CategoryListFragment.getCategoryArrayId(i));
			counts[i] = names.length;
			categoryNames.addAll(Arrays.asList(names));
		}
		PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(android.R.id.list);
		adapter = new AlphabeticalAdapter(this, categoryNames, chapterTitles, counts);
		listView.setAdapter(adapter);
		adapter.setSections(chapterTitles, counts);
		// The inflated section layout is given to the list as its pinned header. The adapter also
		// receives the scroll events, since it holds the section data.
		listView.setHeaderView(getLayoutInflater().inflate(R.layout.list_section, listView, false));
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(this);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.c(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.k();
		slidingMenu.d(R.drawable.shadow);
		slidingMenu.j();
		slidingMenu.a(0.35f);
		slidingMenu.a(this, 1);
		slidingMenu.a(R.layout.menu_frame);
		// The menu's content is the fragment in menu_frame. onCategorySelected and closeMenu later
		// replace that same container.
		getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, new LeftMenuFragment()).commit();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// The custom picture is checked on every resume, not only at creation. A picture saved in
		// CustomImageView therefore shows as soon as the user returns here.
		File myphoto = new File(ImageUtil.getImageDirectory(this).getAbsoluteFile() + File.separator + CustomImageView.imageFileName);
		if (myphoto.exists()) {
			// setBackground exists from API 16 on. Older systems take the same drawable through
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				navLayout.setBackground(new BitmapDrawable(getResources(), myphoto.getAbsolutePath()));
			} else {
				navLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), myphoto.getAbsolutePath()));
			}
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Without a custom picture, a landscape screen (width greater than height) gets imageh
			// and any other screen gets images.
			if (dm.widthPixels > dm.heightPixels) {
				navLayout.setBackgroundResource(R.drawable.imageh);
			} else {
				navLayout.setBackgroundResource(R.drawable.images);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// searchFragment is set only while a search is in the menu, so billing is stopped only if
		// it was started there.
		if (searchFragment != null) {
			searchFragment.stopBilling();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Chapter and category are both counted from 1, as CategoryListFragment counts them.
		int chapter = adapter.getSectionForPosition(position);
		// The category is the row's offset from the first row of its chapter. With counts {3, 4},
		// row 5 lies in chapter index 1, whose first row is 3, so the category index is 2 and the
		// id is (1 + 1) * 100 + 2 + 1 = "203".
		int category = position - adapter.getPositionForSection(chapter);
		Intent intent = new Intent(this, DailyChapter.class);
		intent.putExtra("daily_cat_id", String.valueOf((chapter + 1) * 100 + category + 1));
		intent.putExtra("daily_chapter_title", adapter.getItem(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_menu:
				startActivity(new Intent(this, PrefsSettings.class));
				break;
			case R.id.action_favorite:
				startActivity(new Intent(this, StarredActivity.class));
				break;
			case R.id.action_title_icon:
				toggleMenu();
				break;
		}
	}

	@Override
	public void onCategorySelected(int position, String itemCatIdx) {
		// Entry 0 swaps the menu's content for a search. commitNow attaches the fragment before
		// startBilling is called on it.
		if (position == 0) {
			searchFragment = new SearchFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, searchFragment).commitNow();
			searchFragment.startBilling();
		} else if (position == 2) {
			// Entry 2 passes the preference stored under itemCatIdx to the market page.
			PrefsSettings.openMarketPage(this, prefs.getString(itemCatIdx));
		} else if (itemCatIdx == null) {
			slidingMenu.g();
		} else if (itemCatIdx.equals("1")) {
			startActivity(new Intent(this, TranslationActivity.class));
		} else if (itemCatIdx.equals("2")) {
			startActivity(new Intent(this, StarredActivity.class));
		} else if (itemCatIdx.equals("4")) {
			startActivity(new Intent(this, PrefsSettings.class));
		}
	}

	/**
	 * When h() is true, closeMenu also restores the menu entries if a search was showing;
	 * otherwise e() is called.
	 */
	private void toggleMenu() {
		if (slidingMenu.h()) {
			closeMenu();
		} else {
			slidingMenu.e();
		}
	}

	/** Hides the menu; a search in it gives way to the menu's entries, its billing ending with its view. */
	private void closeMenu() {
		slidingMenu.g();
		if (searchFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftMenuFragment()).commitNow();
			searchFragment = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the side menu and is consumed, so the system never handles
		// it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// When h() is true, back closes the side menu rather than leaving the launcher.
		if (slidingMenu.h()) {
			closeMenu();
		} else {
			super.onBackPressed();
		}
	}
}
