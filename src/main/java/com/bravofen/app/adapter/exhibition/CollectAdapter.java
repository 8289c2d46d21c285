/*
 * List adapter for collected news items, drawing each row with a reused NewsItemView. It keeps the
 * list reference it is given, and the uncollect callback removes the entry from that same list,
 * refreshes the rows and, once nothing is left, asks the NoCollectionIF listener to show its empty
 * layout. Null entries are disabled for clicks, and getItem and getItemId return fixed
 * placeholders.
 */
package com.bravofen.app.adapter.exhibition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.module.news.NewsItemView;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
	private List<NewsInfo> mCollectList;
	private Context mContext;
	private NoCollectionIF mNoCollectionIF;

	public void updateAdapter(List<NewsInfo> list) {
		mCollectList = list;
		notifyDataSetChanged();
	}

	public CollectAdapter(List<NewsInfo> list, Context context,
			NoCollectionIF listener) {
		mCollectList = list;
		mContext = context;
		mNoCollectionIF = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (mCollectList != null ? mCollectList.size() : 0);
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
		// A null entry cannot be clicked; positions past the end fall back to the default enabled
		// state.
		if (null != mCollectList && position < mCollectList.size()) {
			NewsInfo info = mCollectList.get(position);
			if (info == null) {
				return false;
			}
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItemView itemView;
		// A new row view stores itself as its tag so a recycled convertView returns the same item
		// view to rebind.
		if (convertView == null) {
			itemView = new NewsItemView(mContext);
			convertView = itemView;
			convertView.setTag(itemView);
		} else {
			itemView = (NewsItemView) convertView.getTag();
		}
		NewsInfo info = mCollectList.get(position);
		// The callback is set on every bind because a recycled view may come from any position; a
		// null entry is bound without data.
		itemView.setCallback(mUnCollectionIF, true);
		if (info != null) {
			itemView.setData(info);
		}
		itemView.setFrompage(3);
		return convertView;
	}

	private NewsItemView.UnCollectionIF mUnCollectionIF = new NewsItemView.UnCollectionIF() {

		@Override
		public void unCollection(NewsInfo info) {
			// 用户取消收藏

			mCollectList.remove(info);
			notifyDataSetChanged();

			if (null == mCollectList || mCollectList.size() <= 0) {
				if (null != mNoCollectionIF) {
					mNoCollectionIF.showNoCollectionLayout();
				}
			}
		}
	};

	public interface NoCollectionIF {
		public void showNoCollectionLayout();
	}
}
