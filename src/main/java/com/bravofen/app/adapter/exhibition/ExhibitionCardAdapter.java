/*
 * Card adapter that shows strings from its data in cards with a title text view. The card count is
 * fixed at 2 whatever the data size, and each position wraps onto the data by taking the remainder
 * of its size. With one string, positions 0 and 1 both map to index 0, so both cards show that
 * string.
 */
package com.bravofen.app.adapter.exhibition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravofen.app.baseView.cardView.CardAdapter;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.Collection;

public class ExhibitionCardAdapter extends CardAdapter<String>{

	public ExhibitionCardAdapter(Context context,ArrayList<String> data) {
		super(context, data);
	}
	public ExhibitionCardAdapter(Context context, Collection<? extends String> objects) {
        super(context, objects);
	}
	@Override
	public int getCount() {
		// Fixed count; the data is never read for the size here.
		return 2;
	}
	
	@Override
	protected View getCardView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_exhibition_contentitem, parent, false);
		}
		TextView tv = (TextView)convertView.findViewById(R.id.view_exhibition_contentitem_text_title);
		// The data must hold at least one string because its size is the divisor.
		String text = getItem(position % mData.size());
		tv.setText(text);
		return convertView;
	}
}
