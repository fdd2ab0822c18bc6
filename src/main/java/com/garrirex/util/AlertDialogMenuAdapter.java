/*
 * Turns each AlertDialogMenu item code into a list row. getView inflates a new row on every call
 * and picks one of three layouts: a cancel layout with the cancel string, a title layout with the
 * title given to the constructor, or the plain row layout. NETWORK's plain row shows the
 * network-settings string, and any other code gets no text. Each row keeps a ViewHolder for its
 * TextView as its tag.
 */
package com.garrirex.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;

import java.util.List;

public final class AlertDialogMenuAdapter extends ArrayAdapter<Integer>{

	private String logTag = "AlertDialogMenuListViewAdapter";

	private Context context;	
	private LayoutInflater inflater;
	/**
	 * This single field is overwritten by every getView call, so it only holds the holder of the
	 * row built last.
	 */
	private ViewHolder holder;
	private String titleText;

	public AlertDialogMenuAdapter(Activity context, List<Integer> objects,String title) {
		// The plain row layout given here is the ArrayAdapter default, but getView never uses it,
		// because it inflates its own layouts.
		super(context, R.layout.alert_dialog_menu_list_layout, objects);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.titleText = title;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int item = getItem(position).intValue();
		Log.i(logTag, "item="+item);

		// convertView is never reused. A fresh row is inflated each time, so a recycled row of
		// another layout can't show up under the wrong code.
		if (item == AlertDialogMenu.CANCEL) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alert_dialog_menu_list_layout_cancel, null);
			holder.textView = (TextView) convertView.findViewById(R.id.popup_text);
			holder.textView.setText(R.string.text_cancel);
			convertView.setTag(holder);
			
		} else if (item == AlertDialogMenu.TITLE) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alert_dialog_menu_list_layout_title, null);
			holder.textView = (TextView) convertView.findViewById(R.id.popup_text);
			holder.textView.setText(titleText);
			convertView.setTag(holder);
			
		}else if (item == AlertDialogMenu.NETWORK) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alert_dialog_menu_list_layout, null);
			holder.textView = (TextView) convertView.findViewById(R.id.popup_text);
			holder.textView.setText(R.string.app_check_the_network_set);
			convertView.setTag(holder);			
		} else {
			// CAMERA, GALLERY, CLEAR and any other item get the plain row, with no text of their own.
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.alert_dialog_menu_list_layout, null);
			holder.textView = (TextView) convertView.findViewById(R.id.popup_text);
			convertView.setTag(holder);
		}
		return convertView;
	}


	//声明item Layout中的各个组件 
	public final class ViewHolder {
		TextView textView;
	}
}
