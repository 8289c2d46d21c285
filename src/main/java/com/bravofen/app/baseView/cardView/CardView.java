package com.bravofen.app.baseView.cardView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the adapter's cards as a stack: card i sits i * itemSpace pixels below the top, over the
 * cards before it, so the top strip of each earlier card stays visible. A tap on a card reports
 * the card view and its position.
 */
public class CardView extends FrameLayout {

	private BaseCardAdapter mAdapter;
	private int mItemSpace;
	private OnCardClickListener mOnCardClickListener;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildCards();
		}

		@Override
		public void onInvalidated() {
			buildCards();
		}
	};

	public CardView(Context context) {
		super(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(BaseCardAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		buildCards();
	}

	/** Vertical distance in pixels between the tops of two neighbouring cards. */
	public void setItemSpace(int space) {
		mItemSpace = space;
		buildCards();
	}

	public void setOnCardClickListener(OnCardClickListener listener) {
		mOnCardClickListener = listener;
	}

	private void buildCards() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View card = mAdapter.getView(i, null, this);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = i * mItemSpace;
			final int position = i;
			card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnCardClickListener != null) {
						mOnCardClickListener.onCardClick(v, position);
					}
				}
			});
			// Later cards are added later, so they are drawn over and touched before the
			// earlier ones.
			addView(card, lp);
		}
	}

	public interface OnCardClickListener {
		void onCardClick(View view, int position);
	}
}
