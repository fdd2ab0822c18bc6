/*
 * Draws a fading index strip of "#" and A to Z along the right edge of a ListView and turns
 * touches on it into list jumps. The owner must call setSize before draw or onTouchEvent, since
 * the strip rectangle is built there, and forwards its draw and touch calls here. A Handler drives
 * a small state machine: show fades the strip in, it stays opaque for three seconds, then it fades
 * out, while a touch on the strip holds it fully visible until release. A touched letter is looked
 * up in the indexer's section list, and the list scrolls to that section's position.
 */
package com.garrirex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AlphabetSideBar {
	private float density;
	private float scaledDensity;

	private float margin;
	private float itemWidth;
	private float padding;
	private String alphabet;
	private int width;
	private int height;


	private ListView listView;
	private AlphabetSectionIndexer indexer;
	
	private String[] letters;
	/**
	 * Opacity from 0 to 1 that scales the strip's background and letter paints; the handler steps
	 * it.
	 */
	private float alpha;
	private RectF indicatorRect;
	/**
	 * One of the STATE_ constants; changed only through setState, so the matching handler messages
	 * are posted or cancelled.
	 */
	private int state;
	private int touchIndex;
	/**
	 * Letter index of the previous touch, so the section lookup runs only when the finger reaches
	 * a new letter; -1 after release.
	 */
	private int lastTouchIndex;
	/**
	 * Last matched section; kept when the touched letter has no section, so the list stays at the
	 * last match.
	 */
	private int sectionPosition;
	private boolean touching;

	private List<String> sections;
	
	private Handler handler;

	public AlphabetSideBar(Context context, ListView view) {
		state = 0;
		touchIndex = -1;
		lastTouchIndex = -1;
		sectionPosition = 0;
		touching = false;
		listView = null;
		indexer = null;
		letters = null;
		sections = null;
		alphabet = null;
		
		// Each message advances one fade tick for the current state. Fade-in adds 20% of the
		// remaining distance to 1: alpha goes 0, 0.2, 0.36, 0.488 and exceeds 0.9 after 11 ticks
		// about 10 ms apart. Fade-out multiplies by 0.8 and drops below 0.1 after 11 ticks. A
		// message that arrives in STATE_OFF matches no case, which ends the loop.
		handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	super.handleMessage(msg);
	            switch (state) {
	            case STATE_SHOW:
	            	alpha = (float)(alpha + (1 - alpha) * 0.2);
	            	if (alpha > 0.9) {
	            		alpha = 1;
	            		setState(STATE_HIDE_DELAY);
	            	}
	        		listView.invalidate();
	            	// setState(STATE_HIDE_DELAY) above cancels queued messages, so this post is
	            	// what moves the end of fade-in into STATE_HIDE and its three-second wait.
	            	postHideDelayed(10);
	            	break;
	            case STATE_HIDE_DELAY:
	            	setState(STATE_HIDE);
	            	break;
	            case STATE_HIDE:
	            	alpha = (float)(alpha - alpha * 0.2);
	            	if (alpha < 0.1) {
	            		alpha = 0;
	            		setState(STATE_OFF);
	            	}
	        		listView.invalidate();
	            	postHideDelayed(10);
	            	break;
	            }
	        }
	    };
	    
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		listView = view;
		// Sizes in dp converted to pixels: at density 2 the strip is 40 px wide, with 20 px
		// margins and 10 px padding.
		itemWidth = 20 * density;
		margin = 10 * density;
		padding = 5 * density;
		
		alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
		letters = new String[alphabet.length()];
		for (int i = 0; i < alphabet.length(); i++) {
			letters[i] = String.valueOf(alphabet.charAt(i));
		}
		sections = new ArrayList<String>();
	}

	/**
	 * Draws nothing when off. Otherwise it draws a rounded translucent strip with the 27 letters
	 * spread evenly down it, and, while a letter is touched, that letter enlarged in a square at
	 * the view's centre.
	 */
	public final void draw(Canvas canvas) {
		if (state == STATE_OFF) {
			return;
		}
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAlpha((int)(64 * alpha));
		backgroundPaint.setAntiAlias(true);
		canvas.drawRoundRect(indicatorRect, 5 * density, 5 * density, backgroundPaint);
		if (letters == null || letters.length <= 0) {
			return;
		}
		
		if (touchIndex >= 0) {
			Paint touchedBackgroundPaint = new Paint();
			touchedBackgroundPaint.setColor(Color.BLACK);
			// The touched-letter overlay uses a fixed alpha, not the fade value.
			touchedBackgroundPaint.setAlpha(96);
			touchedBackgroundPaint.setAntiAlias(true);
			touchedBackgroundPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

			Paint touchedTextPaint = new Paint();
			touchedTextPaint.setColor(Color.WHITE);
			touchedTextPaint.setAntiAlias(true);
			touchedTextPaint.setTextSize(50 * scaledDensity);
			float textWidth = touchedTextPaint.measureText(letters[touchIndex]);
			// Side of the square box: the large font's line height plus padding above and below,
			// used for both width and height.
			float textHeight = touchedTextPaint.descent() - touchedTextPaint.ascent() + padding * 2;
			
			// draw background
			RectF touchedBackgroundRect = new RectF(
						(width - textHeight) / 2,
						(height - textHeight) / 2,
						(width - textHeight) / 2 + textHeight,
						(height - textHeight) / 2 + textHeight);
			canvas.drawRoundRect(touchedBackgroundRect, 5 * density, 5 * density, touchedBackgroundPaint);
			// draw character text
			canvas.drawText(letters[touchIndex], touchedBackgroundRect.left + (textHeight - textWidth) / 2 - 1, touchedBackgroundRect.top + padding - touchedTextPaint.ascent() + 1, touchedTextPaint);
		}		

		Paint textPaint = new Paint();	
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha((int)(255 * alpha));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12 * scaledDensity);
		
		// Each letter gets an equal share of the strip minus the top and bottom margins;
		// getSectionIndex uses the same formula, so drawn rows and touch rows line up.
		float itemHeight = (indicatorRect.height() - margin * 2) / letters.length;
		// Offset that centres the text line in its row; subtracting ascent below turns the line
		// top into a baseline.
		float top = (itemHeight - (textPaint.descent() - textPaint.ascent())) / 2;
		
		for (int i = 0; i < letters.length; i++) {								
			float textWidth = textPaint.measureText(letters[i]);
			canvas.drawText(letters[i], indicatorRect.left + (itemWidth - textWidth) / 2, indicatorRect.top + margin + i * itemHeight + top - textPaint.ascent(), textPaint);
		}
	}
	
	/**
	 * Returns true only for events it consumes: a down inside the strip while it is visible, and
	 * the moves and up of that same gesture.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {	
			case MotionEvent.ACTION_DOWN :
				if (state != STATE_OFF && isInside(event.getX(), event.getY())) {
					// Cancels pending fade messages so the strip stays visible for the whole
					// touch.
					setState(STATE_HIDE_DELAY);
					touching = true;
					touchIndex = getSectionIndex(event.getY());
					if (indexer != null && lastTouchIndex != touchIndex) {
						if (sections != null && sections.contains(letters[touchIndex])) {
							sectionPosition =   sections.indexOf(letters[touchIndex]);
						}
						lastTouchIndex = touchIndex;
					}
					if (indexer != null) {
						// Runs on every down and every in-strip move, even when the letter is
						// unchanged, and selects the same position again.
						listView.setSelection(indexer.getPositionForSection(sectionPosition));
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE :
				if (touching) {
					if (isInside(event.getX(), event.getY())) {
						touchIndex = getSectionIndex(event.getY());
						if (indexer != null && lastTouchIndex != touchIndex) {
							if (sections != null && sections.contains(letters[touchIndex])) {
								sectionPosition = sections.indexOf(letters[touchIndex]);
							}
							lastTouchIndex = touchIndex;
						}
						if (indexer != null) {
							listView.setSelection(indexer.getPositionForSection(sectionPosition));
						}
					}
					return true;
				}
				break;

			case MotionEvent.ACTION_UP :
				if (touching) {
					touchIndex = -1;
					lastTouchIndex = -1;
					sectionPosition = 0;
				}
				// After release, starts the three-second wait before fade-out.
				if (state == STATE_HIDE_DELAY) {
					setState(STATE_HIDE);
				}
				if (touching) {
					touching = false;
					return true;
				}
				break;
		}						
		return false;
	}
	
	/**
	 * Places the strip at the right edge: itemWidth wide, inset by margin on the right, top and
	 * bottom.
	 */
	public final void setSize(int w, int h) {
		width = w;
		height = h;
		indicatorRect = new RectF(width - margin - itemWidth, margin, width - margin, height - margin);
	}
	
	/**
	 * From off, the strip fades in. While it is waiting or fading out, opacity jumps back to 1 and
	 * the three-second wait restarts. During fade-in or a touch, nothing changes.
	 */
	public final void show() {
		if (state == STATE_OFF) {
			setState(STATE_SHOW);
		} else if (state == STATE_HIDE) {
			setState(STATE_HIDE);
		}
	}
	
	/**
	 * Only ends a hold: from STATE_HIDE_DELAY it starts the three-second wait, and other states
	 * stay as they are.
	 */
	public final void hide() {
		if (state == STATE_HIDE_DELAY) {
			setState(STATE_HIDE);
		}
	}
	
	/**
	 * The indexer must be an AlphabetSectionIndexer or the cast throws ClassCastException, and its
	 * sections must be a String[]; null clears the indexer but keeps the previous section list.
	 */
	public final void setSectionIndexer(SectionIndexer indexer) {
		this.indexer = (AlphabetSectionIndexer) indexer;
		if (this.indexer != null) {
			sections = Arrays.asList((String[])(this.indexer).getSections());
		}
	}

	// hidden, fading in, fully shown, waiting and then fading out
	static final int STATE_OFF = 0;
	static final int STATE_SHOW= 1;
	static final int STATE_HIDE_DELAY = 2;
	static final int STATE_HIDE = 3;
	/**
	 * Out-of-range values are ignored. Entering STATE_SHOW resets alpha to 0 and posts at once.
	 * Entering STATE_HIDE resets alpha to 1 and posts after 3000 ms, so fade-out starts from full
	 * opacity.
	 */
	private void setState(int state) {
		if (state < STATE_OFF || state > STATE_HIDE) return;
		
		this.state = state;
		switch (this.state) {
		case STATE_OFF: 
			handler.removeMessages(0);
			break;
		case STATE_SHOW: 
			alpha = 0;
			postHideDelayed(0); 
			break;
		case STATE_HIDE_DELAY: 
			handler.removeMessages(0); 
			break;
		case STATE_HIDE: 
			alpha = 1;
			postHideDelayed(3000); 
			break;
		}
	}

	/**
	 * Any x at or right of the strip's left edge counts, including the right margin.
	 */
	private boolean isInside(float x, float y) {
		return x >= indicatorRect.left
				&& y >= indicatorRect.top
				&& y <= indicatorRect.top + indicatorRect.height();
	}
	
	/**
	 * Touches in the top margin map to the first letter, and touches in the bottom margin map to
	 * the last. Example: a 560 px strip with 20 px margins gives rows of 520 / 27 ≈ 19.26 px, and
	 * a touch 100 px below the top margin gives (int)(100 / 19.26) = 5, the letter E.
	 */
	private int getSectionIndex(float y) {
		if (letters == null || letters.length == 0) return 0;
		
		if (y < indicatorRect.top + margin) {
			return 0;
		}
		if (y >= indicatorRect.top + indicatorRect.height() - margin) {
			return letters.length - 1;
		}
		float itemHeight = (indicatorRect.height() - 2 * margin) / letters.length;
		return  (int)((y - indicatorRect.top - margin) / itemHeight);
	}
	
	/**
	 * Every post uses message code 0, so removing code 0 first keeps at most one fade message
	 * queued.
	 */
	private void postHideDelayed(long delay) {
		handler.removeMessages(0);
		handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
	}
}
