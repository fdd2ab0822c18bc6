/*
 * Shows the user's starred words as a list grouped under category headers, with a header pinned to
 * the top while scrolling. refreshStarredList queries the starred words and hands the cursor to
 * the inner adapter. The adapter's changeCursor runs a second query for per-category counts and
 * builds the section indexer that getView, the pinned header and the list view share. onResume
 * sets the background and display mode and reloads, while onStop drops the cursor and indexer, so
 * each return to the screen rebuilds both. Tapping a row opens the word's detail screen with its
 * ids and category title.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.google.analytics.tracking.android.TrackedListActivity;
import com.google.analytics.tracking.android.k;
import com.garrirex.ui.prefs.PrefsSettings;
import com.garrirex.util.AlphabetSectionIndexer;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.CipherUtil;
import com.garrirex.util.ImageUtil;
import com.garrirex.util.PinnedHeaderListView;
import com.garrirex.util.PreferencesWrapper;
import com.garrirex.util.ThemeListItemView;

import java.io.File;

public class StarredActivity extends TrackedListActivity implements
		OnClickListener, OnTouchListener {

	private StarredActivity.StarredCursorAdapter adapter;

	/**
	 * Category titles from the cate0 array; changeCursor indexes it with catId - 1, but
	 * onListItemClick uses catId / 100 - 1.
	 */
	private String[] chapterTitles;
	private String logTag = "StarredActivity";

	private ApplicationContext appContext;
	private Button menuButton;

	private ImageButton favoriteButton;

	private int pinnedHeaderColor;

	private LinearLayout titleIconLayout;
	private TextView titleView;

	private LinearLayout navLayout;
	private PreferencesWrapper settingsHelper;

	/**
	 * 1 and 2 show cursor column 3, and 2 also passes it through toTraditional. Any other value
	 * shows column 2.
	 */
	private int displayMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_starred);

		appContext = (ApplicationContext) getApplicationContext();

		settingsHelper = new PreferencesWrapper(this);

		navLayout = ((LinearLayout) findViewById(R.id.nav_layout));

		titleIconLayout = (LinearLayout) findViewById(R.id.action_title_icon);
		titleIconLayout.setVisibility(View.VISIBLE);
		titleIconLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.action_title_view);
		titleView.setText(R.string.app_favorite_title);

		menuButton = (Button) findViewById(R.id.action_menu);
		menuButton.setOnClickListener(this);

		favoriteButton = (ImageButton) findViewById(R.id.action_favorite);
		favoriteButton.setVisibility(View.INVISIBLE);

		chapterTitles = getResources().getStringArray(R.array.cate0);

		ListView listView = getListView();
		final LayoutInflater inflater = getLayoutInflater();
		listView.setDividerHeight(0);

		listView.setSelector(R.drawable.abs_list_selector);

		// Created before the scroll listener is set, since the adapter itself is that listener.
		adapter = new StarredCursorAdapter(this);
		setListAdapter(adapter);
		// The pinned color is read and the header view installed only for a PinnedHeaderListView;
		// configureHeader fades from that color.
		if (listView instanceof PinnedHeaderListView) {
			pinnedHeaderColor = getResources().getColor(
					R.color.pinned_header_background);
			((PinnedHeaderListView) listView).setHeaderView(inflater.inflate(
					R.layout.list_section, listView, false));
		}

		// The adapter updates the pinned header while scrolling
		listView.setOnScrollListener(adapter);
		listView.setFastScrollEnabled(false);

		listView.setOnTouchListener(this);

		// List state is not saved, since the list is queried again on every onResume.
		listView.setSaveEnabled(false);
	}

	/**
	 * A saved background image file replaces the default; without one, the landscape or portrait
	 * default is chosen by comparing the display's width and height, e.g. 1280x720 picks imageh.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// load background

		final File f = new File(ImageUtil.getImageDirectory(this)
				.getAbsoluteFile()
				+ File.separator
				+ CustomImageView.imageFileName);
		if (f.exists()) {

			// setBackground needs API 16; older releases fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				navLayout.setBackground(new BitmapDrawable(this.getResources(),
						f.getAbsolutePath()));
			} else {
				navLayout.setBackgroundDrawable(new BitmapDrawable(this
						.getResources(), f.getAbsolutePath()));
			}

		} else {
			// load default background
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.widthPixels > dm.heightPixels) {
				navLayout.setBackgroundResource(R.drawable.imageh);
			} else
				navLayout.setBackgroundResource(R.drawable.images);
		}
		// Read before the refresh so bindView decodes the new rows with the current setting.
		displayMode = settingsHelper.getDetailShowLang();
		refreshStarredList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * changeCursor(null) closes the old cursor and clears the section indexer; onResume runs both
	 * queries again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		adapter.changeCursor(null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menu:
			startActivity(new Intent(this, PrefsSettings.class));
			break;
		case R.id.action_title_icon:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by every bindView call; if decryption throws, it keeps the text of the previously
	 * bound row.
	 */
	private String wordText;

	/**
	 * Adapter over the starred-word cursor that also acts as the list's scroll listener, section
	 * indexer and pinned-header source, handing section lookups to the indexer built in
	 * changeCursor.
	 */
	private final class StarredCursorAdapter extends CursorAdapter implements
			OnScrollListener, SectionIndexer,
			PinnedHeaderListView.PinnedHeaderAdapter {

		// Text shown for items without a word
		private CharSequence emptyText;

		/**
		 * Null before a non-null cursor is loaded and after onStop; the section methods then
		 * report -1 or a single blank section.
		 */
		private SectionIndexer sectionIndexer;

		// While set, the adapter is not reported as empty
		private boolean cursorPending = true;

		/**
		 * Stays -1 in this class, so list and cursor positions match and every row is enabled.
		 */
		private int headerPosition = -1;

		public StarredCursorAdapter(Context context) {
			super(context, null, false);
			emptyText = context.getText(android.R.string.unknownName);
		}

		/**
		 * Content change notifications from the cursor run a fresh query through
		 * refreshStarredList instead of requerying the old cursor.
		 */
		@Override
		protected final void onContentChanged() {
			refreshStarredList();
		}

		/**
		 * Manually mark the cursor as dirty.
		 */
		public final void markDirty() {
			cursorPending = true;
		}

		/**
		 * Not empty while a cursor is pending after {@link #markDirty()}.
		 */
		@Override
		public final boolean isEmpty() {
			if (cursorPending)
				return false;

			return super.isEmpty();
		}

		@Override
		public final int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		/**
		 * Binds the row, then sets its header and divider from the indexer: a row shows its
		 * section title only when it is the first position of that section, and hides its divider
		 * when it is the last, e.g. with sections starting at 0 and 4, row 0 gets a header and row
		 * 3 has no divider.
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final Cursor cursor = getCursor();

			final int cursorPosition = toCursorPosition(position);
			// A position outside the cursor throws rather than binding the wrong row.
			if (!cursor.moveToPosition(cursorPosition))
				throw new IllegalStateException("couldn't move cursor to position "
						+ position);

			View v = convertView;
			// Recycled views without a tag are replaced by a new item view.
			if (v == null || v.getTag() == null) {
				v = newView(StarredActivity.this, cursor, parent);
			}
			bindView(v, StarredActivity.this, cursor);

			ThemeListItemView row = (ThemeListItemView) v;
			final int sectionIdx = getSectionForPosition(cursorPosition);
			if (getPositionForSection(sectionIdx) == cursorPosition) {
				row.setHeaderText((String) sectionIndexer.getSections()[sectionIdx]);

			} else {
				row.setDividerVisible(false);
				row.setHeaderText(null);
			}

			final int lastPositionOfCategory = getPositionForSection(sectionIdx + 1) - 1;

			if (lastPositionOfCategory == cursorPosition)
				row.setDividerVisible(false);
			else
				row.setDividerVisible(true);

			return v;
		}

		@Override
		public final View newView(Context context, Cursor cursor,
				ViewGroup parent) {
			ThemeListItemView view = new ThemeListItemView(context, null, 1);

			return view;
		}

		/**
		 * Decrypts the word blob chosen by displayMode with the application's key and shows it; an
		 * empty result shows the platform's unknown-name text.
		 */
		@Override
		public final void bindView(View view, Context context, Cursor cursor) {
			ThemeListItemView itemView = (ThemeListItemView) view;
			TextView titleView = itemView.getTitleView();

			try {
				if (displayMode == 2 || displayMode == 1) {
					wordText = new String(CipherUtil.decrypt(cursor.getBlob(3), ApplicationContext.decryptKey));
					if (displayMode == 2) {
						wordText = CipherUtil.toTraditional(wordText);
					}
				} else
					wordText = new String(CipherUtil.decrypt(cursor.getBlob(2),
							ApplicationContext.decryptKey));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(wordText)) {
				titleView.setText(wordText);
			} else {
				titleView.setText(emptyText);
			}
		}

		/**
		 * A non-null cursor clears the pending flag; the categories query then yields one row per
		 * category, with its id in column 0 and a count in column 1, which become the section
		 * titles and position entries of a new AlphabetSectionIndexer set on the list view.
		 */
		@Override
		public final void changeCursor(Cursor cursor) {
			if (cursor != null) {
				cursorPending = false;
			}
			super.changeCursor(cursor);
			if (cursor == null) {
				sectionIndexer = null;
			} else {
				Cursor cursorByCats = appContext.database.queryStarredCategories();

				if (cursorByCats != null) {
					final int groupCount = cursorByCats.getCount();

					Log.i("thread", "groupCount=" + groupCount);

					String[] mSections = new String[groupCount];
					int[] mPositions = new int[groupCount];
					int indexCount = 0;

					int catId;
					int catCount;
					for (int i = 0; i < groupCount; i++) {
						cursorByCats.moveToNext();
						 catId = cursorByCats.getInt(0);
						 // An id of zero or less is treated as 1, so it maps to the first title
						 // instead of index -1, e.g. catId 0 and catId 1 both use
						 // chapterTitles[0].
						 catId=catId<=0?1:catId;	
						 catCount = cursorByCats.getInt(1);
						Log.i("sql", "catId=" + catId + " ,count="+ catCount);
						mSections[indexCount] = chapterTitles[catId - 1];
						mPositions[indexCount] = catCount;
						indexCount++;
					}
					Log.i("sql", "indexCount=" + indexCount + " ,groupCount="
							+ groupCount);
					if (indexCount < groupCount) {
						String[] newSections = new String[indexCount];
						System.arraycopy(mSections, 0, newSections, 0,
								indexCount);

						int[] newPositions = new int[indexCount];
						System.arraycopy(mPositions, 0, newPositions, 0,
								indexCount);
						sectionIndexer = new AlphabetSectionIndexer(
								newSections, newPositions);
					} else {
						sectionIndexer = new AlphabetSectionIndexer(mSections,
								mPositions);
					}

					// Only the category cursor is closed here; the word cursor stays with the
					// adapter.
					cursorByCats.close();
				} else {
					sectionIndexer = null;
				}
				((PinnedHeaderListView) getListView())
						.setSectionIndexer(sectionIndexer);
			}

		}

		// ------------------------------------------------------------------------------------------------

		@Override
		public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return super.runQueryOnBackgroundThread(constraint);
		}

		/**
		 * Without an indexer a single blank section is returned, so callers always get a non-empty
		 * array.
		 */
		@Override
		public final Object[] getSections() {
			if (sectionIndexer == null) {
				return new String[] { " " };
			} else {
				return sectionIndexer.getSections();
			}
		}

		@Override
		public final int getPositionForSection(int sectionIndex) {
			if (sectionIndexer == null) {
				return -1;
			}

			return sectionIndexer.getPositionForSection(sectionIndex);
		}

		@Override
		public final int getSectionForPosition(int position) {
			if (sectionIndexer == null) {
				return -1;
			}

			return sectionIndexer.getSectionForPosition(position);
		}

		@Override
		public final boolean areAllItemsEnabled() {
			return true;
		}

		/**
		 * Every position except headerPosition is enabled.
		 */
		@Override
		public final boolean isEnabled(int position) {
			return position != headerPosition;
		}

		@Override
		public final int getCount() {
			return super.getCount();
		}

		/**
		 * Maps a list position to a cursor position, skipping the header
		 * position.
		 */
		private int toCursorPosition(int listviewPosition) {
			// E.g. with headerPosition 3, list position 5 maps to cursor position 4 and position 3
			// stays 3; with -1 every position is unchanged.
			return headerPosition != -1 && listviewPosition > headerPosition ? listviewPosition - 1
					: listviewPosition;
		}

		/**
		 * A negative mapped position gives null for the item and 0 for the id rather than reading
		 * the cursor.
		 */
		@Override
		public final Object getItem(int position) {
			position = toCursorPosition(position);
			return position < 0 ? null : super.getItem(position);
		}

		@Override
		public final long getItemId(int position) {
			position = toCursorPosition(position);
			return position < 0 ? 0 : super.getItemId(position);
		}

		/**
		 * The list view gets the first visible position on every scroll so it can redraw the
		 * pinned header.
		 */
		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view instanceof PinnedHeaderListView) {
				Log.i("Alphabetical", "firstVisibleItem" + firstVisibleItem);
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem,
						"onScroll");

			}
		}

		@Override
		public final void onScrollStateChanged(AbsListView view,
				int scrollState) {
		}

		// Pinned header state for the first visible item; 2 when it is the
		// last item of its section
		@Override
		public final int getHeaderState(int firstVisibleItem) {

			// No indexer, no cursor, an empty cursor or a negative position hides the header.
			if (sectionIndexer == null
					|| getCursor() == null) {
				return PINNED_HEADER_GONE;
			}

			if (getCursor().getCount() == 0) {
				return PINNED_HEADER_GONE;
			}

			int realPosition = toCursorPosition(firstVisibleItem);

			if (realPosition < 0) {
				return PINNED_HEADER_GONE;
			}

			final int section = getSectionForPosition(realPosition);
			final int nextSectionPosition = getPositionForSection(section + 1);

			Log.i("Alphabetical", "realPosition=" + realPosition
					+ " ,section=" + section + " ,nextSectionPosition="
					+ nextSectionPosition);

			// E.g. if the next section starts at 4, first visible row 3 returns the pushed-up
			// state; a next position of -1 means there is no next section.
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}

			return PINNED_HEADER_VISIBLE;
		}

		/**
		 * The header's tag caches its text view, original text colors and background on the first
		 * call, so later calls can restore them.
		 */
		@Override
		public final void configureHeader(View header, int position, int alpha) {

			StarredActivity.HeaderViewHolder holder = (StarredActivity.HeaderViewHolder) header
					.getTag();
			if (holder == null) {
				holder = new StarredActivity.HeaderViewHolder();
				holder.headerText = (TextView) header
						.findViewById(R.id.header_text);
				holder.headerTextColors = holder.headerText.getTextColors();
				holder.headerBackground = header.getBackground();
				header.setTag(holder);
			}

			final int realPosition = toCursorPosition(position);

			final int section = getSectionForPosition(realPosition);

			String title = (String) sectionIndexer.getSections()[section];
			holder.headerText.setText(title);

			// At full opacity the cached background and colors return; otherwise each channel of
			// the pinned color is scaled by alpha/255, e.g. red 200 at alpha 128 gives 200*128/255
			// = 100 after integer division.
			if (alpha == 255) {
				// Opaque: use the default background, and the original text
				// color
				header.setBackgroundDrawable(holder.headerBackground);
				holder.headerText.setTextColor(holder.headerTextColors);
			} else {
				// Faded: use a solid color approximation of the background, and
				// a translucent text color
				header.setBackgroundColor(Color.rgb(Color
						.red(pinnedHeaderColor) * alpha / 255, Color
						.green(pinnedHeaderColor) * alpha / 255, Color
						.blue(pinnedHeaderColor) * alpha / 255));

				// The text keeps its default color and takes alpha as its transparency.
				int textColor = holder.headerTextColors.getDefaultColor();
				holder.headerText.setTextColor(Color.argb(alpha,
						Color.red(textColor), Color.green(textColor),
						Color.blue(textColor)));
			}
		}
	}

	/**
	 * Stored on the pinned header's tag by configureHeader.
	 */
	static final class HeaderViewHolder {
		public TextView headerText;
		public Drawable headerBackground;
		public ColorStateList headerTextColors;
	}

	/**
	 * Marking dirty first keeps isEmpty false until changeCursor gets a non-null cursor; if the
	 * query returns null the flag stays set.
	 */
	final void refreshStarredList() {
		adapter.markDirty();

		Cursor cursor = appContext.database.queryStarredWords();
		adapter.changeCursor(cursor);

		// The call with the row count is made when there are starred words; otherwise the call
		// reports 0.
		if (cursor != null && cursor.getCount() > 0) {
			k.b().a(logTag, "page show",
					"starred words number", Long.valueOf(cursor.getCount()));
		} else {
			k.b().a(logTag, "page show",
					"no starred words", Long.valueOf(0));
		}
	}

	/**
	 * Column 0 is passed as the word id, column 1 as the category id and column 6 as the star
	 * value.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor listCursor = (Cursor) adapter.getItem(position);
		final int catId = listCursor.getInt(1);
		Intent detailIntent = new Intent(this, WordDetailView.class);
		detailIntent.putExtra("word_detail_id", listCursor.getString(0));
		detailIntent.putExtra("daily_cat_id", String.valueOf(catId));
		// The title index comes from the hundreds of the category id, e.g. catId 305 gives 305/100
		// - 1 = 2, so chapterTitles[2].
		detailIntent.putExtra("daily_chapter_title", chapterTitles[catId / 100 - 1]);
		detailIntent.putExtra("daily_sentence_star", listCursor.getInt(6));
		startActivity(detailIntent);
	}

	/**
	 * Returning false leaves every touch to the list's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

}
