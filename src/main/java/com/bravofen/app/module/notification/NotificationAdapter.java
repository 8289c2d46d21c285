/*
 * Feeds a list of NotificationInfo records to a list widget, building or reusing one
 * NotificationItemView per row and handing each row its record plus the shared attention callback.
 * update swaps in a new list and calls notifyDataSetChanged so the widget asks again for counts
 * and rows. getCount and getItem treat a null list as empty.
 */
package com.bravofen.app.module.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.business.module.NotificationInfo;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private List<NotificationInfo> mListNotificationInfos;
	private Context mContext;
	private Define.ShowAttentionInterface mShowAttentionInterface;
	public void update(List<NotificationInfo> listNotificationInfos){
		this.mListNotificationInfos = listNotificationInfos;
		this.notifyDataSetChanged();
	}
	
	
	public NotificationAdapter(Context context, List<NotificationInfo> listNotificationInfos, Define.ShowAttentionInterface sai){
		this.mContext = context;
		this.mListNotificationInfos = listNotificationInfos;
		mShowAttentionInterface = sai;
	}


	@Override
	public int getCount() {
		int nCount = 0;
		if(mListNotificationInfos != null){
			nCount = mListNotificationInfos.size();
		}
		return nCount;
	}

	@Override
	public Object getItem(int position) {
		NotificationInfo info = null;
		// Returns null for a position past the end, and for a null list, instead of throwing.
		if(mListNotificationInfos != null && position < mListNotificationInfos.size()){
			info = mListNotificationInfos.get(position);
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		// The row index is also its id, so ids follow positions and change when update swaps the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationItemView itemView = null;
		if(convertView == null){
			itemView = new NotificationItemView(mContext);
			convertView = itemView;
			// The view is tagged with itself, so a recycled convertView gives back the same
			// NotificationItemView through getTag.
			convertView.setTag(itemView);
		}else{
			itemView = (NotificationItemView) convertView.getTag();
		}
		// No null or range check here, unlike getItem.
		NotificationInfo info = mListNotificationInfos.get(position);
		itemView.setData(info, mShowAttentionInterface);
		return convertView;
	}
}
