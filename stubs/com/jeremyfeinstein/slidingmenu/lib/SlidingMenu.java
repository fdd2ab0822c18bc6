/*
 * Stand-in for the sliding side menu library, under the names its callers use: a small working
 * replacement. The menu lies over the activity's content, a shadow strip at its edge, and shows
 * or hides at once; a sideways swipe opens it (from anywhere, or from the left margin only) and
 * closes it, and the content fades while it shows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	/** Touch mode: a swipe opens the menu only from the left margin. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Touch mode: a swipe opens the menu from anywhere on the screen. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final float density = getResources().getDisplayMetrics().density;
	private final FrameLayout menuFrame;
	private final View shadowView;
	private final LinearLayout panel;
	private View contentView;
	private int touchMode = TOUCHMODE_MARGIN;
	private float fadeDegree = 0;
	private int shadowWidth = 0;
	private int behindOffset = 0;
	private float downX;

	public SlidingMenu(Activity activity) {
		super(activity);
		menuFrame = new FrameLayout(activity);
		shadowView = new View(activity);
		panel = new LinearLayout(activity);
		panel.addView(menuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		panel.setVisibility(GONE);
	}

	/** Puts the menu around the activity's content view. */
	public void a(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		content.removeView(contentView);
		addView(contentView);
		panel.addView(shadowView, new LinearLayout.LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT));
		LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		panelParams.rightMargin = Math.max(0, behindOffset - shadowWidth);
		addView(panel, panelParams);
		content.addView(this);
	}

	/** Fills the menu with a layout. */
	public void a(int layoutRes) {
		LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame);
	}

	/** How much the content fades while the menu shows, 0 to 1. */
	public void a(float degree) {
		fadeDegree = degree;
	}

	public void c(int mode) {
		touchMode = mode;
	}

	/** The shadow drawn at the menu's edge. */
	public void d(int drawableRes) {
		shadowView.setBackgroundResource(drawableRes);
	}

	/** The default shadow width. */
	public void k() {
		shadowWidth = (int) (15 * density);
	}

	/** The default width of the content that stays in sight beside the menu. */
	public void j() {
		behindOffset = (int) (60 * density);
	}

	/** Shows the menu. */
	public void e() {
		panel.setVisibility(VISIBLE);
		contentView.setAlpha(1 - fadeDegree);
	}

	/** Shows the content again. */
	public void g() {
		panel.setVisibility(GONE);
		contentView.setAlpha(1);
	}

	/** Whether the menu shows. */
	public boolean h() {
		return panel.getVisibility() == VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float moved = event.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!h() && moved > slop && (touchMode == TOUCHMODE_FULLSCREEN || downX < behindOffset)) {
				e();
				return true;
			}
			if (h() && moved < -slop) {
				g();
				return true;
			}
		}
		return false;
	}
}
