package com.bravofen.app.adapter.exhibition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.module.news.NewsItemView;

import java.util.List;

/**
 * News rows (NewsItemView). fromPage is handed to each row for its statistics (0 search-more,
 * 2 news page), and so is the callback that opens the collection page after a first collect.
 */
public class NewsAdapter extends BaseAdapter {
	private List<NewsInfo> mNewsList;
	private Context mContext;
	private int mFromPage;
	private NewsItemView.ShowCollectionPageIF mShowCollectionPageIF;

	public NewsAdapter(List<NewsInfo> list, Context context, int fromPage) {
		mNewsList = list;
		mContext = context;
		mFromPage = fromPage;
	}

	/**
	 * Keeps the caller's list by reference.
	 */
	public void updateNewsList(List<NewsInfo> list) {
		mNewsList = list;
		notifyDataSetChanged();
	}

	public void setShowCollectPage(NewsItemView.ShowCollectionPageIF callback) {
		mShowCollectionPageIF = callback;
	}

	@Override
	public int getCount() {
		return (mNewsList != null ? mNewsList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return mNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItemView itemView;
		if (convertView == null) {
			itemView = new NewsItemView(mContext);
			convertView = itemView;
			convertView.setTag(itemView);
		} else {
			itemView = (NewsItemView) convertView.getTag();
		}
		NewsInfo info = mNewsList.get(position);
		itemView.setShowCollectionPage(mShowCollectionPageIF);
		if (info != null) {
			itemView.setData(info);
		}
		itemView.setFrompage(mFromPage);
		return convertView;
	}
}
