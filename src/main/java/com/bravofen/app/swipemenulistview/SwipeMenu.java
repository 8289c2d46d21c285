package com.bravofen.app.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a row is swiped left, in the order they were added. That order is
 * the index reported to SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
