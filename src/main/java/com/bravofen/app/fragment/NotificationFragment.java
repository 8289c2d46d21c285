/*
 * Shows the push module's notifications in a pull-to-refresh list, with a loading view during the
 * first load and an empty-state layout when there is nothing to show. init finds the views, builds
 * the adapter with the attention callback, sends pull-down to RefreshDataTask and pull-up to
 * LoadMoreDataTask, and then starts getNotificationList. The first load and pull-down both call
 * reloadNotifications, while pull-up calls requestNotifications. Each successful response replaces
 * mDataList, goes to the adapter's update, and decides whether the empty-state layout shows.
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
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NotificationInfo;
import com.bravofen.app.module.notification.NotificationAdapter;
import com.bravofen.app.ui.R;

import java.util.List;

public class NotificationFragment extends Fragment {
	/**
	 * Passed into the adapter's constructor in init, so it must be set through setCallback before
	 * onCreateView runs.
	 */
	private Define.ShowAttentionInterface mShowAttentionInterface;

	public void setCallback(Define.ShowAttentionInterface showAttentionInterface) {
		mShowAttentionInterface = showAttentionInterface;
	}

	private View mRootView;
	private PullToRefreshListView mNotificationListView;
	private RelativeLayout mNoNotificationLayout;
	private NotificationAdapter mAdapter;
	private LoadingView mLoadingView;
	/**
	 * Unset until the first successful response; after that it is whatever list the latest
	 * response carried, which may be null.
	 */
	private List<NotificationInfo> mDataList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRootView must be assigned before init, which finds every child view through it.
		mRootView = inflater.inflate(R.layout.view_notification_fragment, null);
		init();
		return mRootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void init() {
		mLoadingView = (LoadingView) mRootView.findViewById(R.id.view_notificationfragment_view_loading);
		mNoNotificationLayout = (RelativeLayout) mRootView.findViewById(R.id.view_notification_fragment_layout_nonotification);
		mNotificationListView = (PullToRefreshListView) mRootView.findViewById(R.id.view_notificationfragment_list);
		// Built before any data arrives, while mDataList is still unset; content comes later
		// through update.
		mAdapter = new NotificationAdapter(getActivity(), mDataList, mShowAttentionInterface);
		// BOTH lets one list handle pull-down reloading and pull-up requests.
		mNotificationListView.setMode(PullToRefreshBase.Mode.BOTH);
		mNotificationListView.setAdapter(mAdapter);
		mNotificationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new RefreshDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new LoadMoreDataTask().execute();
			}
		});
		// Starts only after the adapter and listener are in place, since its callbacks update the
		// adapter and the surrounding views.
		getNotificationList();
	}

	private void getNotificationList() {
		// Stays shown until one of the callbacks below hides it.
		mLoadingView.setVisibility(View.VISIBLE);
		BusinessManager.getInstance().pushModule()
				.reloadNotifications(new ModuleCallback.NotificationListCallback() {
					@Override
					public void onSuccess(List<NotificationInfo> notifications) {
						mLoadingView.setVisibility(View.INVISIBLE);
						mDataList = notifications;
						mAdapter.update(mDataList);
						// A null list and a zero-length list are handled alike: both show the
						// empty-state layout.
						if (mDataList == null || mDataList.size() <= 0) {
							mNoNotificationLayout.setVisibility(View.VISIBLE);
						} else {
							mNoNotificationLayout.setVisibility(View.INVISIBLE);
						}
					}
				}, new ModuleCallback.ErrorCallback() {
					@Override
					public void onError(int errorCode) {
						mLoadingView.setVisibility(View.INVISIBLE);
						// Only the first load shows the empty-state layout on failure, because no
						// update has given the adapter any content yet.
						mNoNotificationLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Pull-down path: the same request as the first load, but instead of a loading view it ends
	 * the pull gesture when the request finishes.
	 */
	private void reloadNotificationList() {
		BusinessManager.getInstance().pushModule()
				.reloadNotifications(new ModuleCallback.NotificationListCallback() {
					@Override
					public void onSuccess(List<NotificationInfo> notifications) {
						mNotificationListView.onRefreshComplete();
						mDataList = notifications;
						mAdapter.update(mDataList);
						if (mDataList == null || mDataList.size() <= 0) {
							mNoNotificationLayout.setVisibility(View.VISIBLE);
						} else {
							mNoNotificationLayout.setVisibility(View.INVISIBLE);
						}
					}
				}, new ModuleCallback.ErrorCallback() {
					@Override
					public void onError(int errorCode) {
						// On failure only the pull gesture is ended; the current list and
						// empty-state view are kept.
						mNotificationListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Pull-up path: the requestNotifications response replaces the whole list rather than being
	 * added to it here.
	 */
	private void getMoreList() {
		BusinessManager.getInstance().pushModule()
				.requestNotifications(new ModuleCallback.NotificationListCallback() {
					@Override
					public void onSuccess(List<NotificationInfo> notifications) {
						mNotificationListView.onRefreshComplete();
						mDataList = notifications;
						mAdapter.update(mDataList);
						if (mDataList == null || mDataList.size() <= 0) {
							mNoNotificationLayout.setVisibility(View.VISIBLE);
						} else {
							mNoNotificationLayout.setVisibility(View.INVISIBLE);
						}
					}
				}, new ModuleCallback.ErrorCallback() {
					@Override
					public void onError(int errorCode) {
						mNotificationListView.onRefreshComplete();
					}
				});
	}

	/**
	 * The task only starts the request; results come back through the module callbacks, not
	 * through onPostExecute.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			reloadNotificationList();
			return null;
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getMoreList();
			return null;
		}

	}
}
