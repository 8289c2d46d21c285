package com.bravofen.app.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows, swiped to the left, reveal the menu that the SwipeMenuCreator builds for
 * them. Each adapter row is wrapped in a container that lays the menu buttons out to the right of
 * the row and slides both by the swipe. A swipe past half the menu width leaves the menu open;
 * a tap on a menu button reports it and closes the row. Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** The row under the current gesture, or null. */
	private SwipeMenuLayout mTouchLayout;
	/** The row whose menu is open, or null. */
	private SwipeMenuLayout mOpenLayout;
	private int mStartOffset;
	private boolean mSwiping;
	/** Set once the gesture moved further vertically than sideways: it stays a list scroll. */
	private boolean mScrolling;

	public SwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				mScrolling = false;
				mTouchLayout = null;
				int position = pointToPosition((int) mDownX, (int) mDownY);
				if (position != INVALID_POSITION) {
					View child = getChildAt(position - getFirstVisiblePosition());
					if (child instanceof SwipeMenuLayout) {
						mTouchLayout = (SwipeMenuLayout) child;
					}
				}
				// Touching another row closes the open one.
				if (mOpenLayout != null && mOpenLayout != mTouchLayout) {
					mOpenLayout.setOffset(0);
					mOpenLayout = null;
				}
				mStartOffset = mTouchLayout != null ? mTouchLayout.getOffset() : 0;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (!mSwiping && !mScrolling) {
					if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
						mScrolling = true;
					} else if (mTouchLayout != null && mTouchLayout.getMenuWidth() > 0
							&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
						mSwiping = true;
						// The rest of the gesture is the swipe: the list and the row's views
						// drop what they started (pressed state, pending click).
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (mSwiping) {
					mTouchLayout.setOffset(mStartOffset - (int) dx);
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (mSwiping) {
					mSwiping = false;
					// Open when more than half of the menu shows, otherwise close.
					if (mTouchLayout.getOffset() * 2 > mTouchLayout.getMenuWidth()) {
						mTouchLayout.setOffset(mTouchLayout.getMenuWidth());
						mOpenLayout = mTouchLayout;
					} else {
						mTouchLayout.setOffset(0);
						if (mOpenLayout == mTouchLayout) {
							mOpenLayout = null;
						}
					}
					return true;
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onMenuButtonClick(SwipeMenuLayout layout, int index) {
		layout.setOffset(0);
		if (mOpenLayout == layout) {
			mOpenLayout = null;
		}
		if (mOnMenuItemClickListener != null) {
			mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
		}
	}

	public interface OnMenuItemClickListener {
		/**
		 * position is the row's adapter position; index is the button's place in the order of
		 * SwipeMenu.addMenuItem.
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Hands out the wrapped adapter's rows inside SwipeMenuLayouts; everything else is forwarded.
	 */
	private class SwipeMenuAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				View content = mAdapter.getView(position, layout.getContentView(), parent);
				layout.setContentView(content);
			} else {
				View content = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new SwipeMenuLayout(getContext(), content, menu);
			}
			// A row bound again (new data or scrolled in) starts closed.
			if (mOpenLayout == layout) {
				mOpenLayout = null;
			}
			layout.setOffset(0);
			layout.setPosition(position);
			return layout;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/**
	 * A row: the adapter's view across the full width, and the menu buttons laid out just past
	 * its right edge. The offset (0 to the menu width) slides both to the left, bringing that
	 * much of the menu into view.
	 */
	private class SwipeMenuLayout extends ViewGroup {
		private View mContentView;
		private LinearLayout mMenuView;
		private SwipeMenu mMenu;
		private int mMenuWidth;
		private int mOffset;
		private int mPosition;

		SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
			super(context);
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				mMenuView.addView(createButton(context, items.get(i), i));
				mMenuWidth += items.get(i).getWidth();
			}
			setContentView(contentView);
			addView(mMenuView);
		}

		private View createButton(Context context, SwipeMenuItem item, final int index) {
			TextView button = new TextView(context);
			button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			button.setGravity(Gravity.CENTER);
			if (item.getBackground() != 0) {
				button.setBackgroundResource(item.getBackground());
			}
			button.setText(item.getTitle());
			if (item.getTitleSize() > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			button.setTextColor(item.getTitleColor());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuButtonClick(SwipeMenuLayout.this, index);
				}
			});
			return button;
		}

		View getContentView() {
			return mContentView;
		}

		void setContentView(View contentView) {
			if (contentView == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			mContentView = contentView;
			addView(contentView, 0);
			mContentView.setTranslationX(-mOffset);
		}

		SwipeMenu getMenu() {
			return mMenu;
		}

		int getMenuWidth() {
			return mMenuWidth;
		}

		int getOffset() {
			return mOffset;
		}

		void setOffset(int offset) {
			mOffset = Math.max(0, Math.min(offset, mMenuWidth));
			mContentView.setTranslationX(-mOffset);
			mMenuView.setTranslationX(-mOffset);
		}

		int getPosition() {
			return mPosition;
		}

		void setPosition(int position) {
			mPosition = position;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			int childHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, childHeight);
			int width;
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				mContentView.measure(widthMeasureSpec, childHeightSpec);
				width = mContentView.getMeasuredWidth();
			} else {
				width = MeasureSpec.getSize(widthMeasureSpec);
				mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			}
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			mContentView.layout(0, 0, width, height);
			mMenuView.layout(width, 0, width + mMenuWidth, height);
		}
	}
}
