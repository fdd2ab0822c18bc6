/*
 * A list row view that places its children by hand: an optional bold header label over a header
 * drawable at the top, then a title of up to two lines, with an optional divider along the bottom.
 * The constructor caches pixel dimensions from resources. getTitleView must be called before the
 * first measure, because onMeasure measures titleText without a null check. setHeaderText adds,
 * updates or hides the header, and setDividerVisible toggles the divider. The drawables are loaded
 * the first time they are needed and drawn in dispatchDraw, underneath the child text views.
 */
package com.garrirex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokay.learn.language.arabic.free.R;

public class ThemeListItemView extends ViewGroup {

	private final int normalHeight;
	private final int paddingLeft;
	private final int paddingTop;
	private final int textPaddingLeft;
	private final int imageTextGap;
	private final int labelDataGap;
	private final int callButtonPadding;
	private final int presenceIconMargin;
	private final int headerTextWidth;

	private final int paddingRight;
	private final int paddingBottom;

	private final Context context;

	private Drawable dividerDrawable;
	private int dividerHeight;
	private boolean showDivider;
	private final int dividerMargin;

	private Drawable headerDrawable;
	private int headerDrawableHeight;
	private boolean showHeader;

	private Drawable iconDrawable;
	private boolean showIcon;

	private TextView headerText;

	private TextView titleText;

	private int titleHeight;
	private int line2Height;
	private int line3Height;


	public ThemeListItemView(Context context, AttributeSet attr,int index) {
		super(context, attr);
		this.context = context;

		final Resources resources = context.getResources();
		normalHeight = resources.getDimensionPixelOffset(R.dimen.normal_height);
		dividerMargin = resources.getDimensionPixelOffset(R.dimen.list_item_vertical_divider_margin);

		paddingTop = resources.getDimensionPixelOffset(R.dimen.list_item_padding_top);		
		paddingBottom = resources.getDimensionPixelOffset(R.dimen.list_item_padding_bottom);
		
		// Index 0 selects the main left text padding, and any other index selects the star one.
		// This value becomes the title's left edge in onLayout.
		if(index == 0){
			textPaddingLeft = resources.getDimensionPixelOffset(R.dimen.list_item_padding_left_main);
		}else{
			textPaddingLeft = resources.getDimensionPixelOffset(R.dimen.list_item_padding_left_star);
		}
		paddingLeft = resources.getDimensionPixelOffset(R.dimen.list_item_padding_left);
		paddingRight = resources.getDimensionPixelOffset(R.dimen.list_item_padding_right);
		imageTextGap = resources
		.getDimensionPixelOffset(R.dimen.list_item_gap_between_image_and_text);
		labelDataGap = resources.getDimensionPixelOffset(R.dimen.list_item_gap_between_label_and_data);
		callButtonPadding = resources.getDimensionPixelOffset(R.dimen.list_item_call_button_padding);
		presenceIconMargin = resources.getDimensionPixelOffset(R.dimen.list_item_presence_icon_margin);
		headerTextWidth = resources.getDimensionPixelOffset(R.dimen.list_item_header_text_width);
	}

	/**
	 * The height is the title height, at least the normal height,
	 * plus the header height when a header is shown.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize(0, spec) returns the spec's size for EXACTLY or AT_MOST, but 0 for
		// UNSPECIFIED.
		int width = resolveSize(0, widthMeasureSpec);
		int height = 0;

		titleHeight = 0;
		
		// getTitleView must have run before measuring, because titleText is created there. The title
		// is measured at the width onLayout gives it, so a long one takes its second line, and its
		// height spec 0 is UNSPECIFIED; the row is never shorter than normalHeight.
		titleText.measure(MeasureSpec.makeMeasureSpec(width - textPaddingLeft - paddingRight, MeasureSpec.AT_MOST), 0);
		titleHeight = titleText.getMeasuredHeight();
		height += titleHeight;
		// For example, with normalHeight 64 and a 30 px title the row is 64, and a 24 px header
		// drawable makes it 88.
		height = Math.max(height, normalHeight);

		
		if (showHeader) {
			// There's not much text, so no need to take up the entire width
			if (headerDrawable == null) {
				// The drawable is loaded only here, on the first measure with a header, so
				// onLayout and dispatchDraw depend on a measure pass having run after
				// setHeaderText.
				headerDrawable = context.getResources().getDrawable(R.drawable.dark_header);
				headerDrawableHeight = headerDrawable.getIntrinsicHeight();
			}
			// The label gets a fixed width and exactly the drawable's height.
			headerText.measure(MeasureSpec.makeMeasureSpec(headerTextWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(headerDrawableHeight, MeasureSpec.EXACTLY));
			height += headerDrawable.getIntrinsicHeight();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int height = bottom - top;

		int headerBottom = 0;
		if (showHeader) {
			headerDrawable.setBounds(0, 0, width, headerDrawableHeight);
			// The label's frame runs from paddingLeft to the full width, although it was measured
			// at headerTextWidth.
			headerText.layout(paddingLeft, 0, width, headerDrawableHeight);
			headerBottom += headerDrawableHeight;
		}

		int iconWidth = this.textPaddingLeft;

		if (showDivider) {
			if (dividerDrawable == null) {
				// The divider is loaded during layout, so it exists before dispatchDraw draws it
				// when showDivider is set.
				dividerDrawable = context.getResources().getDrawable(R.drawable.divider_horizontal_dark);
				dividerHeight = dividerDrawable.getIntrinsicHeight();
			}

			// The divider covers the row's last dividerHeight pixels, across the full width.
			dividerDrawable.setBounds(0, height - dividerHeight, width, height);

		}

		int topBound = headerBottom + paddingTop;
		int bottomBound = height - paddingBottom;
		int rightBound = right - paddingRight;

		// The title is centered between topBound and bottomBound, and line2Height and line3Height
		// hold 0 here. For example, with no header, padding 8 and height 64: (56 + 8 - 30) / 2 =
		// 17, so a 30 px title spans 17 to 47.
		int lineHeight = (bottomBound + topBound - (titleHeight + line2Height + line3Height)) / 2;
		titleText.layout(iconWidth, lineHeight, rightBound, lineHeight + titleHeight);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The drawables are painted before super draws the children, so the text sits on top of
		// the header and divider.
		if (showHeader) {
			headerDrawable.draw(canvas);
		}
		if (showDivider) {
			dividerDrawable.draw(canvas);
		}
		if (showIcon) {
			iconDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	public final void setDividerVisible(boolean visible) {
		showDivider = visible;
	}

	public final void setHeaderText(String text) {
		// A null or empty text hides the existing label rather than removing it, and the TextView
		// is created and added only once.
		if (!TextUtils.isEmpty(text)) {
			if (headerText == null) {
				headerText = new TextView(context);
				headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
				headerText.setTextColor(
						context.getResources().getColor(R.color.dim_foreground_dark));
				headerText.setTextSize(14);
				headerText.setSingleLine(true);
				headerText.setEllipsize(TextUtils.TruncateAt.END);
				headerText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				addView(headerText);
			}
			headerText.setText(text);
			headerText.setVisibility(View.VISIBLE);
			showHeader = true;
		} else {
			if (headerText != null) {
				headerText.setVisibility(View.GONE);
			}
			showHeader = false;
		}
	}

	/**
	 * setTextSize comes after setTextAppearance, so 18 sp overrides the appearance's size. The
	 * view is created and added as a child only on the first call.
	 */
	public final TextView getTitleView() {
		if (titleText == null) {
			titleText = new TextView(context);
			titleText.setMaxLines(2);
			titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
			titleText.setTextColor(context.getResources().getColor(R.color.white));
			titleText.setTextAppearance(context, android.R.style.TextAppearance_Large);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setTextSize(18);
			titleText.setShadowLayer(2, 1, 1, context.getResources().getColor(R.color.black));
			addView(titleText);
		}
		return titleText;
	}
}
