package com.bravofen.app.swipemenulistview;

import android.content.Context;

/**
 * One button of a row's swipe menu: its background resource, width in pixels and title.
 */
public class SwipeMenuItem {

	private Context mContext;
	private int mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleSize;
	private int mTitleColor;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/**
	 * A resource id: a drawable or a colour (callers pass R.color values).
	 */
	public void setBackground(int resId) {
		mBackground = resId;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Title size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	Context getContext() {
		return mContext;
	}

	int getBackground() {
		return mBackground;
	}

	int getWidth() {
		return mWidth;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	int getTitleColor() {
		return mTitleColor;
	}
}
