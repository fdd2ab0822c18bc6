/*
 * Side menu that turns each tapped entry into a (position, string) pair for the host activity.
 * onAttach binds the host as the listener, onCreateView wires every clickable entry to this
 * fragment, and onClick maps the clicked view's id to a pair. The search box gives 0 with null,
 * the four tabs give 1 with null or a short numeric string, and the other-app entries give 2 with
 * a string key. What each pair leads to depends entirely on the host's implementation.
 */
package com.garrirex.learn.language;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bokay.learn.language.arabic.free.R;

public final class LeftMenuFragment extends Fragment implements View.OnClickListener{
	
	private OnCategorySelectedListener listener;
	
	/**
	 * Kept as fields, but this class uses them only to attach the click listener.
	 */
	private LinearLayout dictTab,transTab,favoriteTab,settingsTab;
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_side_menu_fragment, null);

		// Every view wired here needs a matching case in onClick; a wired view without a case does
		// nothing when tapped.
		view.findViewById(R.id.searchbox).setOnClickListener(this);

		dictTab=(LinearLayout)view.findViewById(R.id.main_tab_dict); 
		dictTab.setOnClickListener(this);
		transTab=(LinearLayout)view.findViewById(R.id.main_tab_trans); 
		transTab.setOnClickListener(this);
		favoriteTab=(LinearLayout)view.findViewById(R.id.main_tab_favorite); 
		favoriteTab.setOnClickListener(this);
		settingsTab=(LinearLayout)view.findViewById(R.id.main_tab_settings); 
		settingsTab.setOnClickListener(this);
		view.findViewById(R.id.onClickOfflineDictionary).setOnClickListener(this);
		view.findViewById(R.id.onClickSpokenChinesePro).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnKorean).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnJapanese).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnSpainsh).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnThai).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnGerman).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnArabic).setOnClickListener(this);
		view.findViewById(R.id.onClickLearnFrench).setOnClickListener(this);
		return view;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is checked at attach time, so onClick can call the listener without a null
			// check once the view exists.
			listener = (OnCategorySelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnCategorySelectedListener");
		}
	}
	
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
			case R.id.searchbox:
				// Position 0 with a null string is the search request.
				listener.onCategorySelected(0,null);
				break;
			case R.id.main_tab_dict:
				// The four tabs share position 1 and are told apart only by the string: null, "1",
				// "2" and "4". These values are not consecutive, so the host must match these
				// exact strings.
				listener.onCategorySelected(1,null);
				break;
			case R.id.main_tab_trans:
				listener.onCategorySelected(1,"1");
				break;
			case R.id.main_tab_favorite:
				listener.onCategorySelected(1,"2");
				break;
			case R.id.main_tab_settings:
				listener.onCategorySelected(1,"4");
				break;
			case R.id.onClickOfflineDictionary://离线离线词典
				// Position 2 entries each send a fixed lowercase key, which is the only thing the
				// host receives to tell them apart.
				listener.onCategorySelected(2,"offlinecedict");
				break;
			case R.id.onClickSpokenChinesePro://汉语说(Pro)
				listener.onCategorySelected(2,"spokenchinese");
				break;
			case R.id.onClickLearnKorean://学习韩语(Pro)
				listener.onCategorySelected(2,"spokenkoreanpro");
				break;
			case R.id.onClickLearnJapanese://学习日语(Pro)
				listener.onCategorySelected(2,"speakjapanesepro");
				break;
			case R.id.onClickLearnSpainsh://学习西班牙语(Pro)
				listener.onCategorySelected(2,"speakspanishpro");
				break;
			case R.id.onClickLearnThai://学习泰语(Pro)
				listener.onCategorySelected(2,"learnthaibilling");
				break;
			case R.id.onClickLearnFrench://学习法语(Pro)
				listener.onCategorySelected(2,"learnfrenchbilling");
				break;
			case R.id.onClickLearnArabic://学习阿拉伯语(Pro)
				listener.onCategorySelected(2,"learnarabicbilling");
				break;
			case R.id.onClickLearnGerman://学习德语(Pro)
				listener.onCategorySelected(2,"learngermanbilling");
				break;
			// Ids that are not listed, including any view added to the layout later, are ignored.
			default:
				break;
		}
	}

	public interface OnCategorySelectedListener {
		/**
		 * itemCatIdx is null for the search box and the first tab, so implementations must accept
		 * null.
		 */
		public void onCategorySelected(int position, String itemCatIdx);
	}
}
