/*
 * The picture view of CustomImageView, behaving exactly as a plain ImageView.
 */
package com.garrirex.learn.language;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of CustomImageView.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
