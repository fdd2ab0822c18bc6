/*
 * Shows a drop-down language menu under an anchor view and reports the choice to a listener. show
 * inflates a fresh menu layout for mode 1 or 2, makes the detect entry visible only in mode 1, and
 * records the mode. onClick dismisses the popup and maps the tapped entry to an index, which it
 * passes back with that mode. The popup wraps its content, and its touch interceptor dismisses it
 * on an ACTION_OUTSIDE event.
 */
package com.garrirex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bokay.learn.language.arabic.free.R;

public final class LanguageMenuPopup implements OnClickListener{
	private PopupWindow popupWindow;
	private Context context;
	private LayoutInflater inflater;
	private OnLanguageSelectedListener listener;
	/**
	 * Mode from the last show call, echoed back with each selection.
	 */
	private int selectedMode;
	
	public LanguageMenuPopup(Context context, OnLanguageSelectedListener listener) {
		this.context = context;
		this.listener = listener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Consumes an outside-touch event by dismissing the popup; other events go on to the
		// content.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				boolean rv = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					rv = true;
				}
				return rv;
			}
		});
		popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Called last, so the final outside-touchable setting is false, overriding the true set
		// above.
		popupWindow.setOutsideTouchable(false);
	}
	
	/**
	 * Each call inflates a new layout and binds all listeners again, so no view state carries over
	 * between showings.
	 */
	public final void show(View anchorView, int mode) {
		View menuLayout = null;
		if (mode == 1 || mode == 2) {
			menuLayout = inflater.inflate(R.layout.menu_layout, null, false);
			View v = menuLayout.findViewById(R.id.onClickDetect);
			selectedMode = mode;
			// In mode 1 the detect entry is shown and clickable; in mode 2 it is GONE, so it takes
			// no space and cannot be tapped.
			if (mode == 1) {
				v.setVisibility(View.VISIBLE);
				v.setOnClickListener(this);
			} else {
				v.setVisibility(View.GONE);
			}
			
			menuLayout.findViewById(R.id.onClickChinese).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickEnglish).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickFrench).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickSpanish).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickMalay).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickArabic).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickGerman).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickJapanese).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickPortuguese).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickFilipino).setOnClickListener(this);
			menuLayout.findViewById(R.id.onClickKorean).setOnClickListener(this);
		}
		popupWindow.setContentView(menuLayout);
		popupWindow.showAsDropDown(anchorView, 0, 0);
	}
	
	@Override
	public final void onClick(View view) {
		popupWindow.dismiss();
		switch (view.getId()) {		
			case R.id.onClickDetect: {
				listener.onLanguageSelected(selectedMode, 0);
				}	
				break;
			case R.id.onClickChinese: {
				listener.onLanguageSelected(selectedMode, 1);
				}
				break;
	
			case R.id.onClickEnglish: {
				listener.onLanguageSelected(selectedMode, 2);	
				}	
				break;
		
			case R.id.onClickFrench: {
				listener.onLanguageSelected(selectedMode, 3);
				}	
				break;
		
			case R.id.onClickSpanish: {
				listener.onLanguageSelected(selectedMode, 4);
				}	
				break;
			
			case R.id.onClickMalay: {
				listener.onLanguageSelected(selectedMode, 5);	
				}
				break;

			case R.id.onClickArabic: {
				listener.onLanguageSelected(selectedMode, 6);				
				}
				break;
			
			case R.id.onClickGerman: {
				listener.onLanguageSelected(selectedMode, 7);
				}
				break;

			case R.id.onClickJapanese: {
				listener.onLanguageSelected(selectedMode, 8);
				}
				break;
		
			case R.id.onClickPortuguese: {
				listener.onLanguageSelected(selectedMode, 9);
				}	
				break;
			
			case R.id.onClickFilipino: {
				listener.onLanguageSelected(selectedMode, 10);	
				}
				break;
				
			case R.id.onClickKorean: {
				listener.onLanguageSelected(selectedMode, 11);	
				}
				break;
		}
	}
	
	/**
	 * Receives the mode given to show and the chosen entry's index, from 0 to 11.
	 */
	public interface OnLanguageSelectedListener {
		void onLanguageSelected(int mode, int index);
	}
}
