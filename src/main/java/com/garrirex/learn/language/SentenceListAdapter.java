/*
 * Fills each row of the sentence menu from a database cursor: the foreign text and a translation
 * are decrypted from blob columns, and a speaker icon either plays the row's audio through
 * MusicService or shows a lock. The translation language and the unlock state are read from
 * preferences whenever the cursor is changed or the data set is notified, so rows bound afterwards
 * use the latest settings. A loading flag keeps the list from reporting itself empty until a real
 * cursor arrives.
 */
package com.garrirex.learn.language;

import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.CipherUtil;
import com.garrirex.util.PreferencesWrapper;

/**
 * Binds menu rows from the category cursor. Column order is fixed: 1 category id, 2 and 3
 * encrypted translations, 5 encrypted foreign text, 7 audio name.
 */
public final class SentenceListAdapter extends CursorAdapter implements
		View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private boolean unlockedAll = false;
	/**
	 * Starts true and is cleared only by changeCursor with a non-null cursor; markLoading sets it
	 * again before a new query.
	 */
	private boolean loading = true;

	/**
	 * 1 shows the simplified Chinese translation, 2 the traditional one, any other value English
	 * */
	private int viewMode = 1;
	private String foreignText;
	private String meaningText;
	private int rawLevel;
	private int level;

	public SentenceListAdapter(Context context) {
		super(context, null, false);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	protected final void onContentChanged() {
		super.onContentChanged();
	}

	public final void markLoading() {
		this.loading = true;
	}

	@Override
	public final boolean isEmpty() {
		// While loading, report non-empty so the list does not show its empty view before the
		// query result is set.
		return this.loading ? false : super.isEmpty();
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		final Cursor cursor = getCursor();
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		View v;
		// Views made by newView always carry a SentenceTag; a recycled view without a tag is
		// replaced, because bindView needs that tag for its audio buffer.
		if (convertView == null || convertView.getTag() == null) {
			v = newView(this.context, cursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, this.context, cursor);
		return v;
	}

	@Override
	public final void bindView(final View view, final Context context,
			final Cursor cursor) {
		ItemHolder categoryHolder = new ItemHolder();
		SentenceTag sentenceTag = (SentenceTag) view.getTag();
		final int position = cursor.getPosition();
		// alternate row background
		categoryHolder.rowLayout = (LinearLayout) view
				.findViewById(R.id.layoutText);
		// Even rows get a translucent green, and odd rows are set back to transparent explicitly,
		// because a recycled view may still carry the green from an earlier row.
		if (position % 2 == 0) {
			categoryHolder.rowLayout.setBackgroundColor(Color
					.argb(60, 0, 255, 0));
		} else {

			categoryHolder.rowLayout
					.setBackgroundColor(Color.argb(0, 0, 255, 0));
		}

		// get content for description
		try {

			foreignText = new String(CipherUtil.decrypt(cursor.getBlob(5),
					ApplicationContext.decryptKey));

			// Modes 1 and 2 read the blob in column 3, with mode 2 converting it to traditional
			// characters; every other mode reads column 2.
			if (this.viewMode == 2 || this.viewMode == 1) {
				meaningText = new String(CipherUtil.decrypt(cursor.getBlob(3),
						ApplicationContext.decryptKey));
				if (viewMode == 2) {
					meaningText = CipherUtil.toTraditional(meaningText);
				}

			} else {
				meaningText = new String(CipherUtil.decrypt(cursor.getBlob(2),
						ApplicationContext.decryptKey));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		categoryHolder.foreignTextView = (TextView) view
				.findViewById(R.id.sentence_foreign);
		if (!TextUtils.isEmpty(foreignText)) {
			categoryHolder.foreignTextView.setText(foreignText);
		} else {
			categoryHolder.foreignTextView.setText("Unknow");
		}

		categoryHolder.sentenceText = (TextView) view
				.findViewById(R.id.sentence);

		if (!TextUtils.isEmpty(meaningText)) {
			categoryHolder.sentenceText.setText(meaningText);
		} else {
			categoryHolder.sentenceText.setText("Unknow");
		}
		rawLevel = cursor.getInt(1);
		// Only the last two digits count: a raw value of 102 gives level 2 and a playable icon,
		// while 205 gives 5 and a lock unless everything is unlocked.
		level = rawLevel % 100;

		int audioColumn = 7;
		// The audio name is copied into the view's reusable 128-char buffer instead of allocating
		// a String on each bind; sizeCopied tells how much of it is valid.
		cursor.copyStringToBuffer(audioColumn, sentenceTag.textBuffer);

		categoryHolder.speakerIcon = (ImageView) view
				.findViewById(R.id.ivspeaker);
		if (level < 3 || unlockedAll) {
			categoryHolder.speakerIcon
					.setBackgroundResource(R.drawable.play);
			categoryHolder.speakerIcon.setClickable(true);
			// The adapter itself handles the click and reads the audio name back from the icon's
			// tag.
			categoryHolder.speakerIcon.setOnClickListener(this);
		} else {
			categoryHolder.speakerIcon.setBackgroundResource(R.drawable.lock);
			categoryHolder.speakerIcon.setClickable(false);
		}

		final int sizeCopied = sentenceTag.textBuffer.sizeCopied;
		// An empty or null audio column leaves sizeCopied at 0, and the icon then falls back to a
		// fixed default audio name.
		if (sizeCopied != 0) {
			categoryHolder.speakerIcon.setTag(String.valueOf(
					sentenceTag.textBuffer.data, 0, sizeCopied));
		} else {
			categoryHolder.speakerIcon.setTag("101_1");
		}

	}

	@Override
	public final View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		final View v = this.inflater.inflate(R.layout.sentence_list_item, null);
		v.setTag(new SentenceTag());
		return v;
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		if (cursor != null) {
			this.loading = false;
		}
		// Preferences are reread after the swap, so a settings change shows up the next time the
		// cursor is replaced.
		super.changeCursor(cursor);
		// update the lock status
		PreferencesWrapper settings = new PreferencesWrapper(context);
		this.viewMode = settings.getDetailShowLang();
		unlockedAll = CipherUtil.isUnlocked(settings);
	}

	@Override
	public final void notifyDataSetChanged() {
		// Rereads the view mode and unlock state so rows bound after a notify use the current
		// settings.
		super.notifyDataSetChanged();
		PreferencesWrapper settings = new PreferencesWrapper(context);
		this.viewMode = settings.getDetailShowLang();
		unlockedAll = CipherUtil.isUnlocked(settings);
	}

	public static final class ItemHolder {
		LinearLayout rowLayout;
		TextView sentenceText;
		TextView foreignTextView;
		ImageView speakerIcon;
	}

	final static class SentenceTag {
		public CharArrayBuffer textBuffer = new CharArrayBuffer(128);
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
		// Only speaker icons are registered with this listener; the tag set in bindView becomes
		// the voice_name extra of the play action.
		case R.id.ivspeaker:
			Intent intent = new Intent();
			intent.setClass(this.context, MusicService.class);
			intent.setAction("com.garrirex.learn.language.arabic.musicplayer.action.PLAY");
			intent.putExtra("voice_name", v.getTag().toString());
			this.context.startService(intent);
			break;
		}
	}
}
