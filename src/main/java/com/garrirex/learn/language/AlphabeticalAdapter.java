/*
 * Feeds a list of strings into a PinnedHeaderListView and groups the rows into alphabetical
 * sections through an AlphabetSectionIndexer, which is built from parallel arrays of section names
 * and start positions. Until setSections supplies those arrays, the adapter counts as loading, so
 * the list never reports itself empty. getView gives the first row of each section a header label
 * and removes the divider under the last row of each section. getHeaderState and configureHeader
 * drive the floating header, which the list view repositions from onScroll. Positions go through
 * toDataPosition before they reach the data.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;
import com.garrirex.util.AlphabetSectionIndexer;
import com.garrirex.util.PinnedHeaderListView;
import com.garrirex.util.ThemeListItemView;

import java.util.List;

public final class AlphabeticalAdapter extends ArrayAdapter<String>
		implements AbsListView.OnScrollListener,SectionIndexer,PinnedHeaderListView.PinnedHeaderAdapter
{
	/**
	 * Stays null until setSections receives non-null names. Until then the SectionIndexer methods
	 * return -1 and getSections returns a single blank entry.
	 */
	private SectionIndexer sectionIndexer;
	/**
	 * Starts true so that isEmpty reports false before the first setSections call; markLoading
	 * sets it back to true.
	 */
	private boolean loading = true;
	private int headerBackgroundColor;
	private String[] sectionNames;
	private int[] sectionStarts;
	/**
	 * Adapter position of an extra non-data row. At -1, toDataPosition leaves every position
	 * unchanged.
	 */
	private int headerPosition = -1;
	private List<String> items;
	private Context context;

	private CharSequence unknownName;

	public AlphabeticalAdapter(Context context,List<String> items, String[] sectionNames,int[] sectionStarts)
	{
		super(context, 0, items);
		this.sectionNames = sectionNames;
		this.sectionStarts = sectionStarts;
		this.context = context;
		this.items = items;

		unknownName = context
				.getText(android.R.string.unknownName);
		
		// Cached so that configureHeader can fade this colour on each scroll without reading the
		// resource again.
		headerBackgroundColor = this.context.getResources().getColor(R.color.pinned_header_background);
	}


	

	@Override
	public String getItem(int position) {
		// A negative data index returns null instead of reaching the backing list.
		position = toDataPosition(position);
		
		return position < 0 ? null : super.getItem(position);
	}


	public void markLoading()
	{
		loading = true;
	}
	
	@Override
	public boolean isEmpty() {
		// While loading, this returns false, so the list does not switch to its empty view before
		// data arrives.
		return loading ? false : super.isEmpty();
	}
	
	@Override
	public int getItemViewType(int position) {
		
		return super.getItemViewType(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int realPosition = toDataPosition(position);
		
		if (realPosition >= items.size())
		{
			throw new IllegalStateException("couldn't get the position data "+position);
		}
		
		// Only tagged views are reused; an untagged convertView is replaced by a new
		// ThemeListItemView, so the cast below holds.
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = new ThemeListItemView(context, null, 0);
		}
			
		
		// let's fill them!
		ThemeListItemView view = (ThemeListItemView)convertView;
		
		view.getTitleView().setText(items.get(realPosition));
		
		
		
		// show the indexer
		final int section = getSectionForPosition(realPosition);
		// A row shows the section label only if it is the first row of its section. For example,
		// with starts 0, 4, 9, row 4 is in section 1, which starts at 4, so it gets the label.
		final int positionForSection = getPositionForSection(section);
		final boolean showSection = positionForSection == realPosition;
		if (showSection) {
			view.setHeaderText((String)sectionIndexer.getSections()[section]);

		} else {
			view.setDividerVisible(false);
			view.setHeaderText(null);

		}
		
		
		// The row just before the next section's start is the last row of its section and loses
		// its divider. With starts 0, 4, 9, row 8 is compared against 9 - 1 = 8.
		final int positionForNextSection = getPositionForSection(section + 1) - 1;
		boolean isLastInSection = positionForNextSection == realPosition;
		if (isLastInSection)
		{
			view.setDividerVisible(false);
		}else
		{
			view.setDividerVisible(true);
		}
		
		return convertView;
		
	}

	

	/**
	 * The context must be an Activity whose android.R.id.list view is a PinnedHeaderListView,
	 * because that view is looked up and cast here to receive the new indexer. Null sections clear
	 * the indexer, which turns off section labels and the pinned header.
	 */
	public void setSections(String[] sections, int[] sectionStarts) {
		
		loading = false;
		
		super.notifyDataSetChanged();
	        
        this.sectionNames = sections;
        this.sectionStarts = sectionStarts;
        
		if (sectionNames != null)
		{
			sectionIndexer = new AlphabetSectionIndexer(sectionNames,sectionStarts);
		}
		else
		{
			sectionIndexer = null;
		}
		
		PinnedHeaderListView listView = (PinnedHeaderListView)((Activity)context).findViewById(android.R.id.list);
		listView.setSectionIndexer(sectionIndexer);
	}
	@Override
	public Object[] getSections() {
		// When there is no indexer, a single blank section is returned, so callers always get a
		// non-empty array.
		return sectionIndexer == null ? new String[] { " " }
				: sectionIndexer.getSections();
	}
	@Override
	public int getPositionForSection(int section) {
		return sectionIndexer == null ? -1 : sectionIndexer
				.getPositionForSection(section);
	}
	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer == null ? -1 : sectionIndexer
				.getSectionForPosition(position);
	}
	@Override
	public boolean areAllItemsEnabled() {

		return true;
	}
	@Override
	public boolean isEnabled(int position) {

		return position != headerPosition;

	}
	@Override
	public int getCount() {
		
		return super.getCount();
	}
	
	/**
	 * Positions after headerPosition move down by one to skip the extra row. For example, with
	 * headerPosition 3, position 5 maps to data index 4, while positions 0 to 3 stay the same.
	 */
	public int toDataPosition(int position)
	{
		if (headerPosition != -1)
		{
			if (position > headerPosition)
			{
				position--;
			}
			
		}
		
		return position;
	}



	@Override
	public long getItemId(int position) {
		position = toDataPosition(position);
		return position < 0 ? 0 : super.getItemId(position);
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if (listView instanceof PinnedHeaderListView)
		{
			Log.i("Alphabetical", "firstVisibleItem"+firstVisibleItem);
			((PinnedHeaderListView)listView).configureHeaderView(firstVisibleItem,"onScroll");
		}

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public int getHeaderState(int raw_position) {
		
		// Without sections there is nothing to pin, so the header is hidden.
		if (sectionIndexer == null 
				|| sectionNames == null
				|| sectionNames.length ==0)
		{
			// header gone
			return PINNED_HEADER_GONE;
		}
		final int realPosition = toDataPosition(raw_position);
		if (realPosition < 0) {
            // header gone
            return PINNED_HEADER_GONE;
        }
		
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		
		Log.i("Alphabetical", "realPosition="+realPosition+" ,section="+section+" ,nextSectionPosition="+nextSectionPosition);
        // The header is pushed up when the top row is the last row before the next section, for
        // example row 8 when the next section starts at 9. A next start of -1 never triggers this.
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            // header pushed up by the next section
            return PINNED_HEADER_PUSHED_UP;
        }
        
        // header visible
        return PINNED_HEADER_VISIBLE;
	}
	
	
	
	@Override
	public void configureHeader(View header, int raw_position, int alpha) {
		
		
		// The holder cached in the header's tag keeps the original background drawable and text
		// colours, so they can be restored when the header is fully opaque.
		StarredActivity.HeaderViewHolder indexViewHolder = (StarredActivity.HeaderViewHolder)header.getTag();
        if (indexViewHolder == null) {
            indexViewHolder = new StarredActivity.HeaderViewHolder();
            indexViewHolder.headerText = (TextView)header.findViewById(R.id.header_text);
            indexViewHolder.headerTextColors = indexViewHolder.headerText.getTextColors();
            indexViewHolder.headerBackground = header.getBackground();
            
            header.setTag(indexViewHolder);
        }
        
        final int realPosition = toDataPosition(raw_position);

        final int section = getSectionForPosition(realPosition);

        // Reads sectionIndexer directly, so it must be non-null here; getHeaderState reports GONE
        // whenever it is null.
        final String title = (String)sectionIndexer.getSections()[section];
        
        indexViewHolder.headerText.setText(title);
        
        Log.i("DailyChapter", "alpha="+alpha);
        // An alpha of 0xff means fully opaque, so the cached drawable and colours are restored
        // unchanged.
        if (alpha == 0xff) {
            header.setBackgroundDrawable(indexViewHolder.headerBackground);
            indexViewHolder.headerText.setTextColor(indexViewHolder.headerTextColors);
           
        } else {
            // Otherwise each RGB channel of the header colour is scaled by alpha/255 using integer
            // division. For example, red 200 at alpha 128 gives 200*128/255 = 100.
            header.setBackgroundColor(Color.rgb(
                    Color.red(headerBackgroundColor) * alpha / 0xff,
                    Color.green(headerBackgroundColor) * alpha / 0xff,
                    Color.blue(headerBackgroundColor) * alpha / 0xff));
            
            // The text keeps its default colour's RGB values but takes alpha as its opacity, so it
            // fades along with the background.
            int textColor = indexViewHolder.headerTextColors.getDefaultColor();
            indexViewHolder.headerText.setTextColor(Color.argb(alpha,
                    Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            
           
        }
		
		
		
	}
}
