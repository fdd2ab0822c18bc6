/*
 * A ListView that draws a pinned section header over its top rows and can add an AlphabetSideBar
 * fast scroller. The adapter must implement PinnedHeaderAdapter. On every layout the list asks it
 * for the header state at the first visible position, then hides the header, shows it, or slides
 * it up and fades it as the first row's bottom rises above the header's height. The header view is
 * never added as a child: it is measured and laid out here and drawn in dispatchDraw after the
 * rows. The side bar draws after the list, gets touch events first, and is shown on a fling.
 */
package com.garrirex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class PinnedHeaderListView extends ListView {

	private boolean fastScrollEnabled = false;

	private AlphabetSideBar fastScroller = null;

	private GestureDetector gestureDetector = null;

	private PinnedHeaderAdapter headerAdapter;

	private View headerView;
	private boolean headerVisible;

	private int headerWidth;

	private int headerHeight;



	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	@Override
	public boolean isFastScrollEnabled() {
		return fastScrollEnabled;
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		fastScrollEnabled = enabled;
		if (fastScrollEnabled){
			if (fastScroller == null){
				// The side bar is created once and kept until fast scrolling is turned off.
				fastScroller = new AlphabetSideBar(getContext(), this);
			}
		} else{
			if (fastScroller != null){
				fastScroller.hide();
				fastScroller = null;
			}
		}
	}

	/**
	 * 	This method SHOULD be used for init.
	 * */	
	public final void setHeaderView(View view) {
		headerView = view;

		if (headerView != null){
			setFadingEdgeLength(0);
		}
		requestLayout();
	}


	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (fastScroller != null){
			fastScroller.draw(canvas);
		}
	}



	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for an adapter that doesn't implement
		// PinnedHeaderAdapter, and configureHeaderView relies on this field once a header view is
		// set.
		this.headerAdapter = (PinnedHeaderAdapter)adapter;
	}

	public final void setSectionIndexer(SectionIndexer indexer) {
		// This call does nothing unless fast scrolling is already on, so
		// setFastScrollEnabled(true) must come first.
		if (fastScroller != null){
			fastScroller.setSectionIndexer(indexer);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);			

		if (headerView != null) { 
			// The header isn't a child, so it is measured here with the list's own specs, and its
			// size is cached for onLayout and for the pushed-up offset.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();			
		} 
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null){
			headerView.layout(0, 0, headerWidth, headerHeight);		
			configureHeaderView(getFirstVisiblePosition(),"onLayout");
		}
	}

	public final void configureHeaderView(int position,String tag) {
		if (headerView == null){
			return;
		}		

		int state = this.headerAdapter.getHeaderState(position);
		Log.i("Alphabetical", "position="+position+" ,tag="+tag+" ,state="+state);
		switch (state){
		case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
			headerVisible = false;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
			headerAdapter.configureHeader(headerView, position, 255);			
			// The header is laid out again only when an earlier pushed-up state left it offset.
			if (headerView.getTop() != 0){
				headerView.layout(0, 0, headerWidth, headerHeight);			
			}
			headerVisible = true;
			break;
		}

		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = this.getChildAt(0);//Get the first line
			Log.i("Alphabetical", " (firstView=null)"+(firstView==null));
			// With no first child, neither headerVisible nor the header's position changes in this
			// pass.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int itemHeight = firstView.getHeight();
				// This local is the header's laid-out height and shadows the measured field, which
				// the layout call below uses.
				int headerHeight = headerView.getHeight();

				Log.i("Alphabetical", "bottom="+bottom+" ,itemHeight="+itemHeight+" ,headerHeight="+headerHeight);
				int y;
				int alpha;
				// For example, with a header 40 high and a first-row bottom at 30, y is -10 and
				// alpha is 255*30/40, which truncates to 191. The header shifts up 10 px and is
				// partly transparent. At a bottom of 40 or more it stays at 0, fully opaque.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = 255 * (headerHeight + y) / headerHeight; 
				} else {
					y = 0;
					alpha = 255;
				}
				headerAdapter.configureHeader(headerView, position, alpha);			

				Log.i("Alphabetical", "mHeaderView.getTop()="+headerView.getTop()+" ,y="+y);
				if (headerView.getTop() != y) { 
					headerView.layout(0, y, headerWidth, this.headerHeight + y); 
				}
				headerVisible = true;
			}
			break;
		}
		}
	} 

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is drawn after super has drawn the rows, so it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Show or hide scroller bar.
		if (fastScroller != null && fastScroller.onTouchEvent(ev)){
			return true;
		}else{

			if (gestureDetector == null) {
				// The detector is built on the first touch, and only its fling callback is used,
				// to reveal the side bar.
				gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						if (fastScroller != null){
							fastScroller.show();
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
			}
			// The detector's result is ignored, so every event not taken by the side bar still
			// reaches the ListView.
			gestureDetector.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fastScroller != null){
			fastScroller.setSize(w, h);
		}
	}

	public interface PinnedHeaderAdapter {

		// Constants
		/** Gone header */
		public static final int PINNED_HEADER_GONE = 0;
		/** Visible header */
		public static final int PINNED_HEADER_VISIBLE = 1;
		/** Push the header */
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * Determine the head position state
		 * @param position
		 * @return PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE, PINNED_HEADER_PUSHED_UP
		 */
		int getHeaderState(int position);

		/**
		 * Put the made header into a fixed view.
		 * @param header
		 * @param position 
		 * @param alpha 
		 */
		void configureHeader(View header, int position, int alpha);
	}
}
