/*
 * A cancelable dialog pinned to the bottom of the screen that lists integer item codes as rows.
 * The caller passes a title and a list of codes. On first show, onCreate wraps them in an
 * AlertDialogMenuAdapter, which draws one row per code, and this dialog handles the clicks itself.
 * Choosing NETWORK opens the system Wi-Fi settings screen, and every click then dismisses the
 * dialog. The context must be an Activity, because it is cast for the adapter and for starting the
 * settings screen.
 */
package com.garrirex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bokay.learn.language.arabic.free.R;

import java.util.ArrayList;

public final class AlertDialogMenu extends Dialog implements AdapterView.OnItemClickListener {

	private final Context context;
	private ListView listView;

	private String logTag = "AlertDialogMenu";

	private String title;
	/**
	 * These are the item codes a caller puts in the items list. AlertDialogMenuAdapter picks each
	 * row's layout and text from them, and onItemClick branches on them.
	 */
	public static final int TITLE = 0;
	public static final int NETWORK = 1;
	public static final int CAMERA = 2;
	public static final int GALLERY = 3;
	public static final int CLEAR = 4;
	public static final int CANCEL = 99;


	private ArrayList<Integer> items;
	private AlertDialogMenuAdapter menuAdapter;
	private MenuActionListener listener;

	public interface MenuActionListener {
	}


	public AlertDialogMenu(Context context,String title,ArrayList<Integer> items) {
		super(context, R.style.mmdialog);

		this.context = context;
		this.title = title;
		this.items = items; 
		listener = null;
		setCancelable(true);
		setCanceledOnTouchOutside(true);//Click the blank place retracts the pop-up
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = this.getWindow();
		win.setGravity(Gravity.BOTTOM);
		this.setContentView(R.layout.alert_dialog_menu_layout);

		listView = (ListView) findViewById(R.id.content_list);
		if(menuAdapter !=null){
			menuAdapter.clear();
			for(Integer i: items){
				menuAdapter.add(i);
			}
			menuAdapter.notifyDataSetChanged();
		}else{
			// The context is cast to Activity here, so a dialog built with any other Context
			// throws ClassCastException when it is first shown.
			menuAdapter = new AlertDialogMenuAdapter((Activity) context,items,title);
			listView.setAdapter(menuAdapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The code is read from the adapter, so the position maps to the same list the rows were
		// drawn from.
		final int item = menuAdapter.getItem(position).intValue();
		Log.i(logTag, "item="+item);

		if (item != CANCEL) {
			if(item == NETWORK){
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				((Activity)context).startActivity(intent);  
			}else if(item == CAMERA || item == GALLERY || item == CLEAR || item == 5){
				// no MenuActionListener is set, so these items only close the menu
			}
		}
		// The dismiss runs after any branch, so CANCEL and TITLE rows also close the dialog.
		dismiss();
	}


}
