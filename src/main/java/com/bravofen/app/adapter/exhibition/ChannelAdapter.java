/*
 * List adapter for channel bulletins, drawing each row with a reused ChannelItemView. update swaps
 * in a new list reference and refreshes the rows, and a null list shows no rows. getItem returns
 * the bulletin at a position or null when out of range, and the row id is simply the position.
 */
package com.bravofen.app.adapter.exhibition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.module.channel.ChannelItemView;

import java.util.List;

public class ChannelAdapter extends BaseAdapter{
	private List<BulletinInfo> mChannelBulletinInfos;
	private Context mContext;
	public ChannelAdapter(List<BulletinInfo> list,Context context) {
		mChannelBulletinInfos = list;
		mContext = context;
	}
	public void update(List<BulletinInfo> list){
		mChannelBulletinInfos = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (mChannelBulletinInfos != null ? mChannelBulletinInfos.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size, or a null list, give null rather than throwing.
		return (mChannelBulletinInfos != null && position < mChannelBulletinInfos.size() ? mChannelBulletinInfos.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelItemView itemView ;
		// A new row view stores itself as its tag so a recycled convertView returns the same item
		// view to rebind.
		if (convertView == null) {
			itemView = new ChannelItemView(mContext);
			convertView = itemView;
			convertView.setTag(itemView);
		} else {
			itemView = (ChannelItemView) convertView.getTag();
		}
		BulletinInfo info = mChannelBulletinInfos.get(position);
		itemView.setData(info);
		return convertView;
	}

}
