/*
 * Shows one channel's bulletins, picked by the "title" argument, in a pull-to-refresh list with a
 * loading view. initView reads the title and wires pull down to reloadChannel and pull up to
 * requestChannel. It then creates the adapter and calls setData. setData shows the module's cached
 * channel list, or, if there is none, reloads it behind the loading view. Each success callback
 * replaces mChannelList with the list it receives and passes that list to the adapter.
 */
package com.bravofen.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravofen.app.adapter.exhibition.ChannelAdapter;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends Fragment {

    private static final String TAG = "ChannelFragment";

    private PullToRefreshListView mChannelListView;
    private String mTitle;
    private View mRootView;
    private LoadingView mLoadingView;
    private ChannelAdapter mAdapter;

    private List<BulletinInfo> mChannelList;

    public ChannelFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the root's layout params apply and
        // the fragment system adds the view itself.
        mRootView = inflater.inflate(R.layout.view_channelfragment, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        Bundle bundle = getArguments();
        // The fragment must be created with arguments. Without them, getArguments returns null and
        // this line throws, and a missing key passes a null title on to the module.
        mTitle = bundle.getString("title");
        mLoadingView = (LoadingView)mRootView.findViewById(R.id.view_channelfragment_view_loading);
        mChannelListView = (PullToRefreshListView)mRootView.findViewById(R.id.view_channelfragment_collectlist);
        mChannelListView.setMode(PullToRefreshBase.Mode.BOTH);
        mChannelListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new RefreshDataTask().execute();
        }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new LoadMoreDataTask().execute();
            }
        });
        mAdapter = new ChannelAdapter(mChannelList, getActivity());
        mChannelListView.setAdapter(mAdapter);
        setData();
    }

    private void setData() {
        if (mChannelList == null) {
            mChannelList = new ArrayList<BulletinInfo>();
        }

        // clear acts on the list held before this call, not on the module's list assigned on the
        // next line.
        mChannelList.clear();
        mChannelList = BusinessManager.getInstance().bulletinModule().channel(mTitle);
        // With a non-empty cached list, no request is made here, and fresh data comes only from a
        // pull down.
        if (mChannelList != null && mChannelList.size() > 0) {
            mAdapter.update(mChannelList);
            mChannelListView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);

            BusinessManager.getInstance().bulletinModule().reloadChannel(mTitle, new ModuleCallback.BulletinListCallback() {
                @Override
                public void onSuccess(List<BulletinInfo> bulletins) {
                    mChannelList = bulletins;
                    mAdapter.update(mChannelList);
                    mChannelListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
            }, new ModuleCallback.ErrorCallback() {
                @Override
                public void onError(int errorCode) {
                    // On error the loading view is hidden, the list keeps its current visibility,
                    // and no message is shown.
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void refreshData() {
        BusinessManager.getInstance().bulletinModule().reloadChannel(mTitle, new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> bulletins) {
                // Both callbacks call onRefreshComplete so that the pull gesture ends whether the
                // request succeeds or fails.
                mChannelListView.onRefreshComplete();
                mChannelList = bulletins;
                mAdapter.update(mChannelList);
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                mChannelListView.onRefreshComplete();
            }
        });
    }

    private void LoadMore() {
        BusinessManager.getInstance().bulletinModule().requestChannel(mTitle, new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> bulletins) {
                mChannelListView.onRefreshComplete();
                // The received list replaces mChannelList whole rather than being appended. What
                // the list shows after a pull up is exactly what requestChannel hands back.
                mChannelList = bulletins;
                mAdapter.update(mChannelList);
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                mChannelListView.onRefreshComplete();
            }
        });
    }

    /**
     * doInBackground only starts the module request and returns null. All view updates happen in
     * the callbacks passed to the module.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            refreshData();
            return null;
        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            LoadMore();
            return null;
        }
    }
}
