/*
 * Keeps the cards' items in a list of its own and serves them to CardView by position; getView
 * hands each card straight to the subclass's getCardView, and addAll announces the change with
 * notifyDataSetChanged, to which CardView's observer answers by rebuilding every card.
 */
package com.bravofen.app.baseView.cardView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List-backed adapter for CardView. Subclasses build each card in getCardView.
 */
public abstract class CardAdapter<T> extends BaseCardAdapter {

	private Context mContext;
	protected List<T> mData;

	public CardAdapter(Context context) {
		mContext = context;
		mData = new ArrayList<T>();
	}

	/**
	 * The items are copied, so later changes to the caller's collection do not show; null gives an
	 * empty stack.
	 */
	public CardAdapter(Context context, Collection<? extends T> items) {
		mContext = context;
		mData = new ArrayList<T>();
		if (items != null) {
			mData.addAll(items);
		}
	}

	public Context getContext() {
		return mContext;
	}

	public void addAll(Collection<? extends T> items) {
		mData.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift when items are added before them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCardView(position, convertView, parent);
	}

	protected abstract View getCardView(int position, View convertView, ViewGroup parent);
}
