/*
 * Lists the sentences of the host's category in the sliding menu and reports the id of a tapped
 * row back to the host. onAttach requires the host to be a WordDetailView, which supplies the
 * category id in onActivityCreated. The cursor is queried there and released in onDestroyView.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.util.ApplicationContext;

public final class WordListFragment extends android.support.v4.app.ListFragment {
	private SentenceListAdapter adapter;
	private ApplicationContext appContext;
	private WordDetailView host;
	private String categoryId;
	private OnWordSelectedListener listener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_layout, null);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented the callback
		try {
			// The host must be both the listener and a WordDetailView; if either cast fails, the
			// exception is rethrown with a message.
			this.listener = (OnWordSelectedListener) activity;
			this.host = (WordDetailView) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
		ListView lView = getListView();
		lView.setBackgroundColor(appContext.getResources().getColor(
				R.color.bookmark_background));
		adapter = new SentenceListAdapter(getActivity());
		setListAdapter(adapter);
		lView.setFastScrollEnabled(true);
		lView.setSaveEnabled(false);
		this.categoryId = host.getCategoryId();
		// Loading is marked before the query so the list does not flash its empty view, and
		// changeCursor clears the flag.
		adapter.markLoading();
		Cursor cursor = appContext.database
				.querySentences(categoryId);
		adapter.changeCursor(cursor);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Replacing the cursor with null lets CursorAdapter close the old one.
		adapter.changeCursor(null);
	}

	@Override
	public final void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		final Cursor cursor = (Cursor) adapter.getItem(position);
		if (this.listener != null) {
			// Column 0 holds the sentence id that WordDetailView looks up in its own id list.
			this.listener.onWordSelected(cursor.getString(0));
		}
	}

	public interface OnWordSelectedListener {
		public void onWordSelected(final String word_id);
	}

}
