/*
 * Shows the sentences of one category as swipeable flashcards, with a sliding side menu listing
 * the same sentences. onCreate loads the ordered id list for the category and points the pager at
 * the requested id. Each page change calls loadCurrentWord, which reads that sentence from the
 * database into the activity's fields that the buttons then use. The rate button starts speech
 * recognition, and onActivityResult scores the best match, stores it as the sentence level and
 * plays a feedback sound. A registered broadcast receiver can advance to the next card when auto
 * switching is on and no recognition is running.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokay.learn.language.arabic.free.R;
import com.google.analytics.tracking.android.k;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.AlertDialogMenu;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.CipherUtil;
import com.garrirex.util.ImageUtil;
import com.garrirex.util.PreferencesWrapper;
import com.garrirex.util.SentenceProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class WordDetailView extends FragmentActivity implements
		View.OnClickListener, WordListFragment.OnWordSelectedListener {
	private ApplicationContext appContext;
	private SlidingMenu slidingMenu;
	private PreferencesWrapper settings;
	private WordPagerAdapter pagerAdapter;
	private ViewPager pager;
	/**
	 * Index into wordIds of the page on screen, kept in step by onPageSelected and onWordSelected.
	 */
	private int currentPosition = 0;
	private SentenceProfile currentSentence;
	/**
	 * 1 shows the simplified Chinese translation, 2 the traditional one, any other value English
	 */
	private int viewMode = 1;
	private ImageButton voicePlayButton;
	private ImageButton rateLevelButton;
	private String wordId = "1";
	private String categoryId;
	private String foreignText;
	private String translation;
	boolean speaking = false;
	private int offset = 0;
	private ImageButton favoriteButton;
	private TextView titleView;
	private LinearLayout titleIconLayout;
	private int star = 0;
	private Bundle extras;
	private float level = 0;
	private WordListFragment menuFragment;

	private View currentPageView;
	private RatingBar ratingBar;
	private LinearLayout navLayout;
	private Button menuButton;
	private ArrayList<String> wordIds = null;
	private boolean autoPlayAudio = false;
	private boolean autoSwitchCard = false;
	/**
	 * True from the start of speech recognition until the next onResume, and blocks auto advance
	 * in between.
	 */
	private boolean recognizing = false;
	private Locale arabicLocale;
	private String voiceName;
	/**
	 * 1 when opened from the pinned screen: the title then reads Main, and the title icon returns
	 * to that screen.
	 */
	private int intentSource = 0;
	private AutoAdvanceReceiver voiceReceiver;
	public static boolean sPendingSelection = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.word_detail);

		appContext = (ApplicationContext) getApplicationContext();

		navLayout = (LinearLayout) findViewById(R.id.nav_layout);
		// change the title icon
		titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
		titleIconLayout.setVisibility(View.VISIBLE);
		titleIconLayout.setOnClickListener(this);

		// add menu button
		menuButton = (Button) findViewById(R.id.action_menu);
		menuButton.setOnClickListener(this);

		// the favorite icon
		favoriteButton = (ImageButton) findViewById(R.id.action_favorite);
		favoriteButton.setOnClickListener(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.arabicLocale = new Locale("ar");
		settings = new PreferencesWrapper(this);
		autoPlayAudio = settings.getBoolean("auto_play_audio");

		titleView = (TextView) findViewById(R.id.action_title_view);
		voicePlayButton = (ImageButton) findViewById(R.id.flashcard_voice_play);
		voicePlayButton.setOnClickListener(this);
		rateLevelButton = (ImageButton) findViewById(R.id.flashcard_rate_level);
		rateLevelButton.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.word_detail_view_pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public final void onPageSelected(int position) {
				// Every page change reloads the fields for the new sentence, which also plays its
				// audio when auto play is on.
				currentPosition = position;
				loadCurrentWord();
				// The first card shows a notice and gets a different touch mode setting from every
				// other card.
				switch (position) {
				case 0:
					Toast.makeText(WordDetailView.this,
							R.string.word_detail_first_notice,
							Toast.LENGTH_SHORT).show();
					slidingMenu.c(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					slidingMenu.c(SlidingMenu.TOUCHMODE_MARGIN);
					break;
				}
			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageScrollStateChanged(int state) {
			}
		});

		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.c(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.k();
		slidingMenu.d(R.drawable.shadow);
		slidingMenu.j();
		slidingMenu.a(0.35f);
		slidingMenu.a(this, 1);
		slidingMenu.a(R.layout.menu_frame);
		menuFragment = new WordListFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, menuFragment).commit();

		extras = getIntent().getExtras();
		// Without extras, wordId stays "1" and categoryId stays null.
		if (extras != null) {

			wordId = extras.getString("word_detail_id");
			categoryId = extras.getString("daily_cat_id");
			// The source stays 0 when the key is absent.
			if (extras.containsKey("daily_intent_from"))
				intentSource = extras.getInt("daily_intent_from", 0);
			if (intentSource == 1) {
				titleView.setText("Main");
			} else
				titleView.setText(extras
						.getString("daily_chapter_title"));
			star = extras.getInt("daily_sentence_star", 0);

		}

		wordIds = appContext.database.getSentenceIds(categoryId);
		// wordId must be in the category's list; otherwise indexOf gives -1 and the get in
		// loadCurrentWord throws.
		currentPosition = wordIds.indexOf(wordId);

		pagerAdapter = new WordPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		// Loads the fields directly, since setCurrentItem to the page already shown, such as 0,
		// fires no page-selected callback.
		loadCurrentWord();

		pager.setCurrentItem(currentPosition);
		// Registered until onDestroy; each broadcast may advance one card.
		voiceReceiver = new AutoAdvanceReceiver();
		registerReceiver(voiceReceiver, new IntentFilter(
				"com.garrirex.voiceplay.broadcast"));
	}

	public String getCategoryId() {
		return categoryId;
	}

	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();
		this.recognizing = false;
		// Settings are reread on each resume, so changes made in the settings screen take effect
		// on return.
		autoPlayAudio = settings.getBoolean("auto_play_audio");
		autoSwitchCard = settings.getBoolean("auto_switch_card");

		// background image
		File imgFile = new File(
				ImageUtil.getImageDirectory(this).getAbsoluteFile()
						+ File.separator + CustomImageView.imageFileName);

		// A saved custom image takes priority; otherwise the stock background is chosen by
		// orientation, with a separate one for landscape.
		if (imgFile.exists()) {
			// setBackground exists from Jelly Bean on; older releases use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				navLayout.setBackground(new BitmapDrawable(getResources(),
						imgFile.getAbsolutePath()));
			} else {
				navLayout.setBackgroundDrawable(new BitmapDrawable(
						getResources(), imgFile.getAbsolutePath()));
			}

		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			if (width > height) {
				navLayout.setBackgroundResource(R.drawable.imageh);
			} else {

				navLayout.setBackgroundResource(R.drawable.images);
			}
		}

		// Only pages built after this use the new mode; pages already in the pager keep their
		// text.
		viewMode = settings.getDetailShowLang();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(voiceReceiver);
	}

	public void loadCurrentWord() {
		// Depends on currentPosition being a valid index into wordIds.
		wordId = wordIds.get(currentPosition);
		currentSentence = appContext.database.getSentence(wordId);
		foreignText = currentSentence.foreignLang;
		// The activity's translation field always takes the English text, whatever viewMode is;
		// only the pages switch the translation language.
		translation = currentSentence.localEnglish;
		voiceName = currentSentence.audio;
		level = currentSentence.level;
		star = currentSentence.favorite;
		updateFavoriteIcon();
		if (autoPlayAudio) {
			playVoice(voiceName);
		}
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
	protected void onNewIntent(Intent newIntent) {
		setIntent(newIntent);
		super.onNewIntent(newIntent);
	}

	private void updateFavoriteIcon() {
		if (star == 1)
			favoriteButton.setImageResource(R.drawable.ic_fav);
		else
			favoriteButton.setImageResource(R.drawable.ic_favorite);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one used when the rate button starts speech recognition.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra("android.speech.extra.RESULTS");

			// Punctuation is stripped from the expected text before comparing, and the field keeps
			// the stripped form afterwards, also for later prompts.
			this.foreignText = this.foreignText.replaceAll(
					"[，。！？、：（）():;,.!-]", "");
			float localScore = 0.0F;
			// Each candidate is scored as positional matches divided by the longer of the two
			// lengths, and the best ratio is kept.
			for (int i = 0; i < matches.size(); i++) {
				Log.i("WordView", "--=" + matches.get(i));
				String s = matches.get(i);

				float ss = (float) (countMatchingChars(s, this.foreignText) * 1.0
						/ Math.max(s.length(), this.foreignText.length()));
				if (ss > localScore) {
					localScore = ss;
				}
			}
			// Maps the best ratio to the rating scale with a 0.1 bonus, so a perfect match gives
			// 5.5 and no match gives 0.5. For expected "abcd" and heard "abxd", 3 of 4 chars
			// match, so 5 × 0.85 = 4.25, which counts as mid.
			float score = (float) (5.0D * (localScore + 0.1D));

			// save the level to database
			ContentValues values = new ContentValues();
			values.put("level", score);
			appContext.database.updateSentence(values, wordId);

			String voiceKey = "";
			if (score > 4.5) {
				voiceKey = "high";
			} else if (score > 3.0F) {
				voiceKey = "mid";
			} else {
				voiceKey = "low";
			}
			playVoice(voiceKey);
			// Pages carry their position as their tag, so this finds the page on screen while it
			// is attached and shows the new score on it at once.
			currentPageView = pager.findViewWithTag(currentPosition);
			if (currentPageView != null) {
				ratingBar = (RatingBar) currentPageView
						.findViewById(R.id.flashcard_level1);
				ratingBar.setRating(score);
			}

		}
	}

	/**
	 * Compares characters only at the same index, up to the shorter length, so one inserted char
	 * shifts every later one: "salam" against "salaam" gives 4. An empty spoken string gives 0.
	 */
	private static final int countMatchingChars(String spoken,
			String expected) {
		int count = 0;
		if (!TextUtils.isEmpty(spoken)) {
			int matchLength = Math.min(spoken.length(),
					expected.length());
			for (int i = 0; i < matchLength; i++) {
				if (spoken.charAt(i) == expected.charAt(i))
					count++;
			}
		}
		return count;
	}

	/**
	 * Asks MusicService to play the named audio; the same action serves both sentence audio and
	 * the high, mid and low feedback.
	 */
	private void playVoice(String voiceName) {
		Intent intent = new Intent();
		intent.setClass(WordDetailView.this, MusicService.class);
		intent.setAction("com.garrirex.learn.language.arabic.musicplayer.action.PLAY");
		intent.putExtra("voice_name", voiceName);
		startService(intent);
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.content_share_word:
			// get the text to be share
			String text = v.getTag(R.id.content_share_word).toString();
			try {
				if (!TextUtils.isEmpty(text)) {

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT,
							getResources().getString(R.string.app_name));
					shareIntent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(shareIntent,
							"Please select the application for sharing."));
					Toast.makeText(WordDetailView.this,
							R.string.app_sentence_copy, Toast.LENGTH_SHORT)
							.show();

				}

			} catch (Exception e) {

			}
			break;
		case R.id.flashcard_voice_play:
			playVoice(voiceName);
			break;
		case R.id.flashcard_rate_level:
			// recognise speech from user, check the level
			if (settings.isNetworkUsable()) {
				// start listen speech
				try {
					recognizing = true;
					Intent speechIntent = new Intent(
							"android.speech.action.RECOGNIZE_SPEECH");
					// Recognition runs in Arabic and shows the sentence as its prompt; the result
					// comes back to onActivityResult with request code 0.
					speechIntent.putExtra("android.speech.extra.LANGUAGE",
							this.arabicLocale.toString());
					speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL",
							"free_form");
					speechIntent.putExtra("android.speech.extra.PROMPT",
							this.foreignText);
					startActivityForResult(speechIntent, 0);
				} catch (ActivityNotFoundException notFound) {
					// With no recognizer installed, a store page for one is opened instead, and a
					// failure to open it is ignored.
					try {
						Intent marketIntent = new Intent(
								"android.intent.action.VIEW",
								Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch"));
						startActivity(marketIntent);
					} catch (Exception ignored) {
					}
				}
			} else {
				ArrayList<Integer> lists = new ArrayList<Integer>();
				lists.add(0, AlertDialogMenu.TITLE);
				lists.add(AlertDialogMenu.NETWORK);
				lists.add(AlertDialogMenu.CANCEL);
				new AlertDialogMenu(
						WordDetailView.this,
						getResources()
								.getString(
										R.string.app_check_the_network_set),
						lists).show();
			}
			break;

		case R.id.action_menu:
			// settings
			Intent i = new Intent(this, PrefsSettings.class);
			startActivity(i);
			break;

		case R.id.action_favorite:
			Animation animFlash;
			// Toggles favorite between 0 and 1, then updates the icon, saves the value to the
			// database and plays the matching animation.
			if (star == 1) {
				star = 0;
				animFlash = AnimationUtils.loadAnimation(this,
						R.anim.favorite_off);
			} else {
				star = 1;
				animFlash = AnimationUtils.loadAnimation(this,
						R.anim.favorite_on);
			}

			updateFavoriteIcon();

			ContentValues values = new ContentValues();
			values.put("favorite", star);
			appContext.database.updateSentence(values, wordId);

			// start animation
			favoriteButton.startAnimation(animFlash);

			break;

		case R.id.action_title_icon:
			// When opened from the pinned screen, that screen is started again without history
			// before this one finishes.
			if (intentSource == 1) {
				// opened from the pinned activity, go back to it
				Intent pinnedIntent = new Intent(this, SpeakLanguagePinned.class);
				pinnedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(pinnedIntent);
			}

			this.finish();
			break;
		}
	}

	// handle the back key event
	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.h()) {
			slidingMenu.g();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (slidingMenu != null) {
				if (slidingMenu.h()) {
					slidingMenu.g();
				} else {
					slidingMenu.e();
				}
			}
			// The menu key is always consumed, even without a sliding menu; every other key gets
			// the default handling.
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private static final class PageViewHolder {
		TextView primaryText;
		TextView secondaryText;
		RatingBar levelBar;
		Button shareButton;
	}

	/**
	 * Builds one page per id in wordIds, reading each sentence straight from the database when the
	 * pager asks for it; destroyed pages are simply removed from the container.
	 */
	private final class WordPagerAdapter extends android.support.v4.view.PagerAdapter {
		private LayoutInflater inflater;
		private String currentWordId;
		private SentenceProfile currentSentence;
		private String contentText;
		private String translationText;

		public WordPagerAdapter(final Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return wordIds.size();
		}

		@Override
		public final boolean isViewFromObject(final View view, final Object obj) {
			// Each page is returned as its own key object, so an identity comparison is enough.
			return view == obj;
		}

		@Override
		public final void destroyItem(final ViewGroup container, final int position,
				final Object object) {
			Log.i("WordView", "destroyItem position=" + position);
			final ViewPager pager = (ViewPager) container;
			final ViewGroup pageView = (ViewGroup) object;
			pager.removeView(pageView);
		}

		@Override
		public final Object instantiateItem(final ViewGroup container, final int position) {
			PageViewHolder holder = new PageViewHolder();
			final View page = this.inflater.inflate(R.layout.word_detail_item,
					null);
			holder.primaryText = (TextView) page.findViewById(R.id.flashcard_zhText1);
			holder.secondaryText = (TextView) page.findViewById(R.id.flashcard_enText1);
			holder.levelBar = (RatingBar) page.findViewById(R.id.flashcard_level1);
			holder.shareButton = (Button) page.findViewById(R.id.content_share_word);
			holder.shareButton.setOnClickListener(WordDetailView.this);

			this.currentWordId = wordIds.get(position);
			this.currentSentence = appContext.database
					.getSentence(this.currentWordId);
			// Same choice as the list rows: modes 1 and 2 use the Chinese text, with 2 converted
			// to traditional, and other modes use English.
			if (viewMode == 2 || viewMode == 1) {
				this.translationText = this.currentSentence.localChinese;
				if (viewMode == 2) {
					this.translationText = CipherUtil
							.toTraditional(this.translationText);
				}
			} else {
				this.translationText = this.currentSentence.localEnglish;
			}

			this.contentText = this.currentSentence.foreignLang;
			holder.primaryText.setText(this.contentText);
			holder.secondaryText.setText(this.translationText);
			holder.levelBar.setRating(this.currentSentence.level);
			// The position tag lets onActivityResult find this page again with findViewWithTag.
			page.setTag(position);
			// String.valueOf turns a null translation into "null" instead of throwing.
			StringBuilder stringBuilder = new StringBuilder(
					String.valueOf(this.translationText));
			// text includes app market link
			String text = stringBuilder.append("\n").append(this.contentText)
					.toString();
			// The builder is shared, so the final text holds the translation, the foreign text and
			// a store link formed from the stored preference value.
			text = stringBuilder
					.append(" \n \n http://play.google.com/store/apps/details?id=")
					.append(settings.getString("learnarabicbilling"))
					.toString();
			holder.shareButton.setTag(R.id.content_share_word, text);
			container.addView(page);
			return page;

		}
	}

	@Override
	public void onWordSelected(String word) {

		if (slidingMenu != null && slidingMenu.h()) {
			slidingMenu.g();
		}
		// setCurrentItem fires onPageSelected when the page changes, and that loads the word;
		// choosing the card already shown loads nothing.
		this.currentPosition = wordIds.indexOf(word);
		pager.setCurrentItem(currentPosition);

	}

	/**
	 * auto advance listener
	 * */
	final class AutoAdvanceReceiver extends BroadcastReceiver {
		public AutoAdvanceReceiver() {
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Advances only when auto switch is on, no recognition is running, the current card is
			// not the last, and the sliding-menu condition holds.
			if (autoSwitchCard && !recognizing
					&& currentPosition < wordIds.size() - 1
					&& !slidingMenu.h()) {
				// Moves to the next card after 600 ms, without holding the main thread meanwhile;
				// onPageSelected sets currentPosition.
				pager.postDelayed(new Runnable() {
					@Override
					public void run() {
						pager.setCurrentItem(currentPosition + 1);
					}
				}, 600);
			}
		}
	}
}
