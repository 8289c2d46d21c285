/*
 * List adapter for followed bulletins, drawing each row with a reused AttentionItemView. It keeps
 * the list reference it is given, so the unfollow callback removes the entry from that same list
 * object, refreshes the rows and, once the list is empty, asks the NoAttentionIF listener to show
 * its empty layout. getItem and getItemId return fixed placeholders, so callers read rows only
 * through the list they supplied.
 */
package com.bravofen.app.adapter.exhibition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.module.attention.AttentionItemView;

import java.util.List;

public class AttentionAdapter extends BaseAdapter{
	private Context mContext;
	private List<BulletinInfo> mAttentionList;
	private NoAttentionIF mNoAttentionIF;
	public AttentionAdapter(Context context,List<BulletinInfo> list,NoAttentionIF listener) {
		mAttentionList = list;
		mContext = context;
		mNoAttentionIF = listener;
	}
	
	public void updateAttentionList(List<BulletinInfo> list){
		mAttentionList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mAttentionList != null ? mAttentionList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// A null entry is drawn but cannot be clicked; positions past the end fall back to the
		// default enabled state.
		if(null != mAttentionList && position < mAttentionList.size()) {
			BulletinInfo info = mAttentionList.get(position);
			if(info == null) {
				return false;
			}
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttentionItemView itemView;
		// A new row view stores itself as its tag, so a recycled convertView gives back the same
		// item view to rebind.
		if (convertView == null) {
			itemView = new AttentionItemView(mContext);
			convertView = itemView;
			convertView.setTag(itemView);
		} else {
			itemView = (AttentionItemView) convertView.getTag();
		}
		
		BulletinInfo info = mAttentionList.get(position);
		// The same unfollow callback object is handed to every row.
		itemView.setData(true, info, mUnAttentionIF);
		
		return convertView;
	}
	
	private AttentionItemView.UnAttentionIF mUnAttentionIF = new AttentionItemView.UnAttentionIF() {
		public void unAttention(BulletinInfo info) {
			// 用户取消关注
			mAttentionList.remove(info);
			notifyDataSetChanged();
			
			if(null == mAttentionList || mAttentionList.size() <= 0) {
				if(null != mNoAttentionIF) {
					mNoAttentionIF.showNoAttentionLayout();
				}
			}
		}
	};
	public interface NoAttentionIF{
		public void showNoAttentionLayout();
	}
}
