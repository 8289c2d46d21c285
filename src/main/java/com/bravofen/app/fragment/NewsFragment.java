/*
 * Shows the bulletin module's news in a pull-to-refresh list. When the view is created, initView
 * finds the views, connects the adapter and the pull gestures, and then getData fills the list.
 * getData uses the news the module already holds or, failing that, requests it while a loading
 * view shows. Pulling down runs RefreshDataTask, which calls reloadNews; pulling up runs
 * LoadMoreDataTask, which calls requestNews. Every successful response replaces mData and is
 * handed whole to the adapter's updateNewsList.
 */
package com.bravofen.app.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravofen.app.adapter.exhibition.NewsAdapter;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.module.news.NewsItemView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
	/**
	 * Read only once, in initView, where it is handed to the adapter, so setCallback must run
	 * before onCreateView for the adapter to receive it.
	 */
	private NewsItemView.ShowCollectionPageIF mShowCollectionPageIF;

	public void setCallback(NewsItemView.ShowCollectionPageIF callback) {
		mShowCollectionPageIF = callback;
	}
	private View mRootView;

	/**
	 * Holds the list last handed to the adapter; each load replaces it rather than adding to it.
	 */
	private List<NewsInfo> mData;
	private LoadingView mLoadingView;
	private RelativeLayout mUnAttentionLayout;
	private PullToRefreshListView mNewsListView;
	private NewsAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRootView must be assigned before initView, which looks up every child view through it.
		mRootView = inflater.inflate(R.layout.view_news_fragment, null);
		initView();
		return mRootView;
	}

	private void initView() {
		mLoadingView = (LoadingView) mRootView.findViewById(R.id.view_newsfragment_view_loading);
		mNewsListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.view_newsfragment_collectlist);
		mUnAttentionLayout = (RelativeLayout) mRootView.findViewById(R.id.view_news_fragment_layout_unattention);

		mData = new ArrayList<NewsInfo>();
		// BOTH enables pull-down and pull-up on the same list, and the OnRefreshListener2 below
		// sends each to its own task.
		mNewsListView.setMode(PullToRefreshBase.Mode.BOTH);
		mNewsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadMoreDataTask().execute();
			}
		});
		// The adapter starts on the empty list created just above; real content arrives later
		// through updateNewsList.
		mAdapter = new NewsAdapter(mData, getActivity(), 2);
		mAdapter.setShowCollectPage(mShowCollectionPageIF);
		mNewsListView.getRefreshableView().setAdapter(mAdapter);
		// Runs last so that the adapter and the views its callbacks touch already exist.
		getData();
	}

	private void getData() {
		if (mData == null) {
			mData = new ArrayList<>();
		}
		// First takes whatever news the bulletin module already holds; a null or empty result
		// falls through to requestNews below.
		mData = BusinessManager.getInstance().bulletinModule().news();
		if (mData != null && mData.size() > 0) {
			mUnAttentionLayout.setVisibility(View.INVISIBLE);
			mAdapter.updateNewsList(mData);
		} else {
			mLoadingView.setVisibility(View.VISIBLE);
			// The loading view stays visible until one of the two callbacks hides it.
			BusinessManager.getInstance().bulletinModule()
					.requestNews(new ModuleCallback.NewsListCallback() {
						@Override
						public void onSuccess(List<NewsInfo> news) {
							mData = news;
							mLoadingView.setVisibility(View.INVISIBLE);
							if (mData != null && mData.size() > 0) {
								mUnAttentionLayout.setVisibility(View.INVISIBLE);
								mAdapter.updateNewsList(mData);
							} else {
								// A null or empty response shows the empty-state layout instead of
								// list content.
								mUnAttentionLayout.setVisibility(View.VISIBLE);
							}
						}
					}, new ModuleCallback.ErrorCallback() {

						@Override
						public void onError(int errorCode) {
							// On failure only the loading view is hidden; the adapter and the
							// empty-state layout are left as they were.
							mLoadingView.setVisibility(View.INVISIBLE);
						}
					});
		}
	}

	/**
	 * Called from RefreshDataTask; unlike getData it always calls reloadNews and ignores any news
	 * already held, and it touches neither the loading nor the empty-state view.
	 */
	private void refreshData() {
		BusinessManager.getInstance().bulletinModule()
				.reloadNews(new ModuleCallback.NewsListCallback() {

					@Override
					public void onSuccess(List<NewsInfo> news) {
						// Ending the pull gesture in both callbacks keeps the refresh indicator
						// from staying active after the request finishes.
						mNewsListView.onRefreshComplete();
						mData = news;
						mAdapter.updateNewsList(mData);
					}
				}, new ModuleCallback.ErrorCallback() {

					@Override
					public void onError(int errorCode) {
						mNewsListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Called from LoadMoreDataTask; the requestNews response replaces mData wholesale, so the list
	 * shows only what this call returns.
	 */
	private void loadMore() {
		BusinessManager.getInstance().bulletinModule()
				.requestNews(new ModuleCallback.NewsListCallback() {

					@Override
					public void onSuccess(List<NewsInfo> news) {
						mNewsListView.onRefreshComplete();
						mData = news;
						mAdapter.updateNewsList(mData);
					}
				}, new ModuleCallback.ErrorCallback() {

					@Override
					public void onError(int errorCode) {
						mNewsListView.onRefreshComplete();
					}
				});
	}

	/**
	 * doInBackground only starts the module request, and results arrive through the callbacks set
	 * in refreshData rather than through onPostExecute.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			refreshData();
			return null;
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadMore();
			return null;
		}

	}
}
