/*
 * Adapts a list of ChannelInfo to list rows that each show a channel name, reusing recycled rows
 * through a holder stored in the view tag. The list is kept by reference, not copied.
 */
package com.bravofen.app.module.channel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.ui.R;

import java.util.List;

public class ChannelManagerAdapter extends BaseAdapter {

	private Context mContext;
	private List<ChannelInfo> mChannelDataList;
	
	/**
	 * Leaves context and list null, so the adapter reports zero items.
	 */
	public ChannelManagerAdapter() {
	}
	
	public ChannelManagerAdapter(Context c, List<ChannelInfo> datas) {
		mContext = c;
		mChannelDataList = datas;
	}
	
	@Override
	public int getCount() {
		int nCount = 0;
		if(mChannelDataList != null) {
			nCount = mChannelDataList.size();
		}
		return nCount;
	}

	@Override
	public ChannelInfo getItem(int position) {
		ChannelInfo data = null;
		// A missing list or a position at or past the end gives null instead of throwing.
		if(mChannelDataList != null && position < mChannelDataList.size()) {
			data = mChannelDataList.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder itemView;
		// A new row is inflated and its holder stored as the tag only when no recycled view is
		// offered; otherwise the holder is read back from the tag.
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_channelmanager_item, null);
			itemView = new ViewHolder();
			itemView.mChannelName = (TextView)convertView.findViewById(R.id.view_channelmanager_item_text_name);
			convertView.setTag(itemView);
		} else {
			itemView = (ViewHolder)convertView.getTag();
		}
		ChannelInfo data = getItem(position);
		itemView.mChannelName.setText(data.name);
		return convertView;
	}

	private class ViewHolder {
		public TextView mChannelName;
	}

}
