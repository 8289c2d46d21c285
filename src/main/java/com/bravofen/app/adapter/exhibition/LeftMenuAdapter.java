package com.bravofen.app.adapter.exhibition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.module.exhibition.LeftMenuChildItem;
import com.bravofen.app.module.exhibition.LeftMenuData;
import com.bravofen.app.ui.R;

import java.util.ArrayList;

/**
 * Drawer menu: one group row per LeftMenuData (icon from its id, title, an expand arrow when it
 * has children, a separator), and one LeftMenuChildItem per child entry.
 */
public class LeftMenuAdapter extends BaseExpandableListAdapter {
	private ArrayList<LeftMenuData> mData;
	private Context mContext;

	public LeftMenuAdapter() {
	}

	/**
	 * Keeps the caller's list by reference.
	 */
	public void setData(ArrayList<LeftMenuData> data, Context context) {
		mData = data;
		mContext = context;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return (mData != null ? mData.size() : 0);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<Define.ExhibitionFragmentInfo> children = mData.get(groupPosition).getChildList();
		return (children != null ? children.size() : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_leftmenu_parentitem, null);
			holder = new GroupHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.view_leftmenu_parentitem_img_icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.view_leftmenu_parentitem_text_title);
			holder.mMore = (ImageView) convertView.findViewById(R.id.view_leftmenu_parentitem_img_more);
			holder.mSeparator = (ImageView) convertView.findViewById(R.id.view_leftmenu_parentitem_img_separator);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		LeftMenuData data = mData.get(groupPosition);
		// The id is the drawable of the group's icon; -1 means none was set.
		if (data.getId() > 0) {
			holder.mIcon.setImageResource(data.getId());
		} else {
			holder.mIcon.setImageDrawable(null);
		}
		holder.mTitle.setText(data.getTitle());
		// The arrow shows only on a group with children: jiantou3 expanded, jiantou2 collapsed.
		if (getChildrenCount(groupPosition) > 0) {
			holder.mMore.setVisibility(View.VISIBLE);
			holder.mMore.setImageResource(isExpanded ? R.drawable.jiantou3 : R.drawable.jiantou2);
		} else {
			holder.mMore.setVisibility(View.INVISIBLE);
		}
		holder.mSeparator.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LeftMenuChildItem itemView;
		if (convertView == null) {
			itemView = new LeftMenuChildItem(mContext);
			convertView = itemView;
			convertView.setTag(itemView);
		} else {
			itemView = (LeftMenuChildItem) convertView.getTag();
		}
		Define.ExhibitionFragmentInfo info = mData.get(groupPosition).getChildList().get(childPosition);
		// The separator line goes between two children, so the last one has none.
		itemView.setData(info.sTitle, !isLastChild);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Without this, ExpandableListView does not deliver child clicks.
		return true;
	}

	private class GroupHolder {
		public ImageView mIcon;
		public TextView mTitle;
		public ImageView mMore;
		public ImageView mSeparator;
	}
}
