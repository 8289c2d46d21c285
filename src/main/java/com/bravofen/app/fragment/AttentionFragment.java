/*
 * Shows the user's followed bulletins in a pull-to-refresh list, with a loading view and an
 * empty-state layout. onCreateView inflates the layout, and initView wires pull down to
 * loadFollows and pull up to requestFollows. initView then calls getData, which shows the cached
 * follows and starts a reload. Every success callback reads the list back from the module's
 * follows() rather than using its own argument. The module therefore owns the data, and mData and
 * the adapter only mirror it. The empty layout is shown whenever that mirrored list is null or
 * empty.
 */
package com.bravofen.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravofen.app.adapter.exhibition.AttentionAdapter;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends Fragment {

    private static final String TAG = "AttentionFragment";
    private PullToRefreshListView mAttentionListView;
    private RelativeLayout mUnAttentionLayout;
    private LoadingView mLoadingView;
    private List<BulletinInfo> mData;
    private AttentionAdapter mAdapter;
    /**
     * Handed to the adapter so it can reveal the empty layout. Only a refresh or pull-up that
     * brings back follows hides it again.
     */
    private AttentionAdapter.NoAttentionIF mNoAttentionIF = new AttentionAdapter.NoAttentionIF() {
        @Override
        public void showNoAttentionLayout() {
            mUnAttentionLayout.setVisibility(View.VISIBLE);
        }
    };
    private View mRootView;

    public AttentionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are not applied against the
        // container.
        mRootView = inflater.inflate(R.layout.view_attentionfragment, null);
        initView();
        return mRootView;
    }

    private void initView() {
        mAttentionListView = (PullToRefreshListView)mRootView.findViewById(R.id.view_attentionfragment_collectlist);
        mUnAttentionLayout = (RelativeLayout)mRootView.findViewById(R.id.view_attention_fragment_layout_unattention);
        mLoadingView = (LoadingView)mRootView.findViewById(R.id.view_attentionfragment_view_loading);

        mData = new ArrayList<BulletinInfo>();

        // BOTH enables pull down and pull up. Each gesture must end with onRefreshComplete, which
        // both the refresh and the pull-up callbacks call on success and on error.
        mAttentionListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAttentionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                new RefreshDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull up logs a statistics event that differs by login state before fetching
                // more.
                if (BusinessManager.getInstance().userModule().isLogin()) {
                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_PULL_UP_ON_ATTENTIONPAGE_LOGIN);
                } else {
                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_PULL_UP_ON_ATTENTIONPAGE_UNLOGIN);
                }
                new LoadMoreDataTask().execute();
            }
        });

        mAdapter = new AttentionAdapter(getActivity(), mData, mNoAttentionIF);
        mAttentionListView.setAdapter(mAdapter);
        getData();
    }

    private void getData() {

        // Cached follows are shown at once, and the loading view appears only when nothing is
        // cached. The reload below runs in either case.
        mData = BusinessManager.getInstance().bulletinModule().follows();
        if (mData != null && mData.size() > 0) {
            mAdapter.updateAttentionList(mData);
        }
        else {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        BusinessManager.getInstance().bulletinModule().loadFollows(new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> bulletins) {
                mData = BusinessManager.getInstance().bulletinModule().follows();
                // An empty result shows the empty layout, and so does a failed load with no cached
                // follows shown.
                if (mData == null || mData.size() <= 0) {
                    mUnAttentionLayout.setVisibility(View.VISIBLE);
                }
                mAdapter.updateAttentionList(mData);
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                mLoadingView.setVisibility(View.INVISIBLE);
                // mData still holds the list read before the request. Cached follows therefore
                // keep the empty layout hidden after a failed reload.
                if (mData == null || mData.size() <= 0) {
                    mUnAttentionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void refreshData() {
        BusinessManager.getInstance().bulletinModule().loadFollows(new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> bulletins) {
                mData = BusinessManager.getInstance().bulletinModule().follows();
                // The pull gesture is closed before the adapter update, on success as well as on
                // error.
                mAttentionListView.onRefreshComplete();
                mAdapter.updateAttentionList(mData);
                if (mData == null || mData.size() <= 0) {
                    mUnAttentionLayout.setVisibility(View.VISIBLE);
                } else {
                    // Unlike the first load, refresh hides the empty layout again once follows
                    // come back.
                    mUnAttentionLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                mAttentionListView.onRefreshComplete();
            }
        });
    }

    private void loadMore() {
        // Pull up calls requestFollows and pull down calls loadFollows. Either way, the list shown
        // is whatever follows() returns afterwards.
        BusinessManager.getInstance().bulletinModule().requestFollows(new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> bulletins) {
                mData = BusinessManager.getInstance().bulletinModule().follows();
                mAttentionListView.onRefreshComplete();
                mAdapter.updateAttentionList(mData);
                if (mData == null || mData.size() <= 0) {
                    mUnAttentionLayout.setVisibility(View.VISIBLE);
                } else {
                    mUnAttentionLayout.setVisibility(View.INVISIBLE);
                }
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                mAttentionListView.onRefreshComplete();
            }
        });
    }

    /**
     * doInBackground only starts the module request and returns null. The list and the pull
     * indicator are updated by the callbacks passed to the module, since onPostExecute is not
     * overridden.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            refreshData();
            return null;
        }
    }

    /**
     * Same pattern as RefreshDataTask, but it starts the requestFollows path used by pull up.
     */
    private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadMore();
            return null;
        }
    }
}
