/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no registry
 * serves: one button of a row's menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable mBackground;
	private int mIcon;
	private String mTitle;
	private int mTitleColor;
	private int mWidth;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public int getIcon() {
		return mIcon;
	}

	/**
	 * Keeps the resource id as given, unlike the library, where setIcon(int) loads a Drawable
	 * through the context.
	 */
	public void setIcon(int resId) {
		mIcon = resId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}
}
