/*
 * Binds a two-level list of category names to rows. Groups show a name and an icon picked by
 * position from a fixed table, and children show a name that fades in. Both view methods read the
 * "CAT_NAME" entry of the map the base adapter holds for that position and fall back to a fixed
 * label when it is empty. Each fills its own inflated layout, then hands that view to the base
 * class as convertView, so the base class reuses it instead of inflating the built-in layout.
 */
package com.garrirex.learn.language;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryAdapter extends SimpleExpandableListAdapter {
	private LayoutInflater inflater;

	private Context context;

	/**
	 * Overwritten on every group bind and not read elsewhere in this class, so it only holds the
	 * icon of the group drawn last.
	 */
	private int currentIcon;

	/**
	 * Indexed directly by group position, so the group data must have at most as many entries as
	 * this table (12). A thirteenth group would throw ArrayIndexOutOfBoundsException in
	 * getGroupView.
	 */
	public static final int[] categoryIcons = new int[] {
			R.drawable.ic_common,
			R.drawable.ic_information,
			R.drawable.ic_eating,
			R.drawable.ic_shopping,
			R.drawable.ic_directions,
			R.drawable.ic_accommodation,
			R.drawable.ic_recreat_life,
			R.drawable.ic_guest,
			R.drawable.ic_romance,
			R.drawable.ic_bank,
			R.drawable.ic_life_service,
			R.drawable.ic_emergency};

	public CategoryAdapter(Context context,
			List<? extends Map<String, ?>> groupData, String[] groupFrom,
			int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			String[] childFrom, int[] childTo) {
		// The built-in layout given here is only used when the base class inflates a view itself,
		// which doesn't happen because both overrides always pass a non-null convertView.
		super(context, groupData, android.R.layout.simple_expandable_list_item_1,
				 groupFrom, groupTo,childData,
				android.R.layout.simple_expandable_list_item_1,childFrom, childTo);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public final View getChildView(int groupPosition,
								   int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new holder is made on every call and is not stored as the view's tag, because the tag
		// is used for the child name instead.
		ChildViewHolder childHolder = new ChildViewHolder();
		// The cast requires each child map to be a HashMap, which CategoryListFragment provides.
		String childName = (String) (((HashMap) getChild(groupPosition, childPosition)).get("CAT_NAME"));
		childName = TextUtils.isEmpty(childName)?"Greetings":childName;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.daily_list_child_item, null);
		}
		childHolder.layout = (LinearLayout) convertView.findViewById(R.id.layoutText);
		// Alpha 0 makes the background fully transparent, so a recycled row never keeps a color
		// from earlier use.
		childHolder.layout.setBackgroundColor(Color.argb(0, 0, 255, 0));
		childHolder.title = (TextView) convertView.findViewById(R.id.tv_book_child_item_name);
		childHolder.title.setText(childName);
		// CategoryListFragment.onChildClick reads this tag back as the title it reports, so the
		// tag must stay the displayed name, fallback included.
		convertView.setTag(childName);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		convertView.startAnimation(anim);
		return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}
	
	public final View getGroupView(final int groupPosition,
			final boolean isExpanded, final View convertView, final ViewGroup parent) {
		GroupViewHolder groupHolder = new GroupViewHolder();
		View groupView = convertView;
		String groupName = (String) (((HashMap) getGroup(groupPosition)).get("CAT_NAME"));
		groupName = TextUtils.isEmpty(groupName)?"Basic Expressions":groupName;
		if (groupView == null) {
			groupView = inflater.inflate(R.layout.daily_list_group, null);
		}
		
		// For example, group 0 gets ic_common and group 11 gets ic_emergency.
		currentIcon = categoryIcons[groupPosition];
		groupHolder.icon = (ImageView) groupView.findViewById(R.id.iv_category_icon);
		groupHolder.icon.setImageResource(currentIcon);
		groupHolder.name = (TextView) groupView.findViewById(R.id.tv_book_group_name);
		groupHolder.name.setText(groupName);
		return super.getGroupView(groupPosition, isExpanded, groupView, parent);
	}

	public static final class GroupViewHolder {
		ImageView icon;
		TextView name;
	}

	public static final class ChildViewHolder {
		TextView title;
		LinearLayout layout;
	}
}
