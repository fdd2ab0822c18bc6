/*
 * Shows the phrase chapters as an expandable list and reports a picked entry to the host activity.
 * onAttach takes the host as the listener, onCreateView finds the list, and onActivityCreated
 * builds the data. The chapter names come from one string array, and each chapter's entries come
 * from the array that getCategoryArrayId maps its index to. Every name is wrapped in a map under
 * "CAT_NAME" for CategoryAdapter. Group clicks are handled here so at most one chapter is open at
 * a time, and a child click reports an id built from both positions together with the row's tag.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.bokay.learn.language.arabic.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryListFragment extends Fragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private OnArticleSelectedListener listener;

	private ExpandableListView listView;

	private CategoryAdapter adapter;

	/**
	 * -1 when no group is open; otherwise the position of the single open group, kept in step by
	 * onGroupClick.
	 */
	private int expandedGroup = -1;
	
	/**
	 * Written on every group click but not read in this class.
	 */
	private int groupIndex;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_expandable_layout, null);

		listView = (ExpandableListView) view.findViewById(R.id.myExpandableListView);

		return view;
	}


	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// Failing here, at attach time, surfaces a host that lacks the interface before any
			// click tries to use it.
			listener = (OnArticleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// listView was found in onCreateView, which runs before onActivityCreated, so it is
		// non-null here.
		listView.setOnGroupClickListener(this);
		listView.setOnChildClickListener(this);
		List<Map<String, String>> groupMapList = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childMapList = new ArrayList<List<Map<String, String>>>();
		Map<String, String> groupMap;
		List<Map<String, String>> childList;
		Map<String, String> childMap;
		String[] cateName;

		// The number of groups equals the length of this array. Each index must also have a child
		// array in getCategoryArrayId and an icon in CategoryAdapter.categoryIcons.
		cateName = getResources().getStringArray(R.array.cate0);
		for (int i = 0; i < cateName.length; i++) {
			String parent = cateName[i];
			groupMap = new HashMap<String, String>();
			groupMap.put("CAT_NAME", parent);
			groupMapList.add(groupMap);
			childList = new ArrayList<Map<String, String>>();

			String[] child = getResources().getStringArray(getCategoryArrayId(i));
			for (int j = 0; j < child.length; j++) {
				childMap = new HashMap<String, String>();
				childMap.put("CAT_NAME", child[j]);
				childList.add(childMap);
			}
			childMapList.add(childList);
		}

		adapter = new CategoryAdapter(getActivity(),
				groupMapList,
				new String[] { "CAT_NAME" },
				new int[] { android.R.id.text1 },
				childMapList,
				new String[] { "CAT_NAME" },
				new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);
	}

	public interface OnArticleSelectedListener {
		public void onArticleSelected(String articleID, String title);
	}

	@Override
	public final boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
		try {
			if (listener != null) {
				// Id worked example: group 2, child 4 gives (2+1)*100 + (4+1) = 305. This stays
				// unambiguous only while a chapter has at most 99 entries. The title is the child
				// name CategoryAdapter stored as the view tag.
				listener.onArticleSelected(String
						.valueOf((groupPosition + 1) * 100 + (childPosition + 1)),v.getTag().toString());
			}
		} catch (Exception e) {
		}
		// Returning false leaves the list's default child-click handling in place.
		return false;
	}

	@Override
	public final boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
		// Three cases: nothing open, so expand; the open group tapped again, so collapse; another
		// group open, so collapse it first and then expand the new one, keeping a single group
		// open.
		if (this.expandedGroup == -1) {
			listView.expandGroup(groupPosition);
			listView.setSelectedGroup(groupPosition);
			this.expandedGroup = groupPosition;
		} else if (this.expandedGroup == groupPosition) {
			listView.collapseGroup(this.expandedGroup);
			this.expandedGroup = -1;
		} else {
			listView.collapseGroup(this.expandedGroup);
			listView.expandGroup(groupPosition);
			listView.setSelectedGroup(groupPosition);
			this.expandedGroup = groupPosition;
		}
		this.groupIndex = groupPosition;
		// Returning true consumes the click, so the list does not run its own toggle on top of the
		// expand or collapse done above.
		return true;
	}

	/**
	 * Maps indices 1 to 11 onto cate2 to cate12. Index 0, and any index outside 0 to 11, falls
	 * through to the default cate1.
	 */
	public static int getCategoryArrayId(final int catIdx) {
		int childList = R.array.cate1;
		switch (catIdx) {
			case 1:
				childList = R.array.cate2;
				break;
			case 2:
				childList = R.array.cate3;
				break;
			case 3:
				childList = R.array.cate4;
				break;
			case 4:
				childList = R.array.cate5;
				break;
			case 5:
				childList = R.array.cate6;
				break;
			case 6:
				childList = R.array.cate7;
				break;
			case 7:
				childList = R.array.cate8;
				break;
			case 8:
				childList = R.array.cate9;
				break;
			case 9:
				childList = R.array.cate10;
				break;
			case 10:
				childList = R.array.cate11;
				break;
			case 11:
				childList = R.array.cate12;
				break;
		}
		return childList;
	}
}
