/*
 * Shows the user's collected news items in a pull-to-refresh list backed by CollectAdapter, with a
 * loading view while nothing is cached and an empty-state layout when the collection is empty.
 * onCreateView inflates the layout and init wires up the list. prepareData then shows the bulletin
 * module's cached collections() at once and asks the module to load them again. Pulling down
 * reloads through loadCollections; pulling up records a statistics event that depends on login
 * state and fetches through requestCollections. Every success callback re-reads collections() from
 * the module, hands that list to the adapter and swaps between the list and the empty-state
 * layout.
 */
package com.bravofen.app.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravofen.app.adapter.exhibition.CollectAdapter;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends Fragment {

    private View mRootView;
    private LoadingView mLoadingView;
    private RelativeLayout mLayoutNoRecord;
    private PullToRefreshListView mCollectListView;
    /**
     * Starts as an empty list so the adapter has something to back it before data arrives; later
     * replaced by whatever collections() returns, which the checks below allow to be null.
     */
    private List<NewsInfo> mData;
    private CollectAdapter mAdapter;
    /**
     * Passed to CollectAdapter in init; when the adapter calls it, only the empty-state layout is
     * made visible and the list's own visibility stays as it was.
     */
    private CollectAdapter.NoCollectionIF mNoCollectionIF = new CollectAdapter.NoCollectionIF(){

        @Override
        public void showNoCollectionLayout() {
            mLayoutNoRecord.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the root element's layout_ attributes are not resolved
        // against container; init must run after this because it looks up every view in mRootView.
        mRootView = inflater.inflate(R.layout.view_collect_fragment,null);
        init();
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 初始化
     */
    private void init()
    {
        mLoadingView = (LoadingView)mRootView.findViewById(R.id.view_collect_fragment_view_loading);
        mLayoutNoRecord = (RelativeLayout)mRootView.findViewById(R.id.view_collect_fragment_layout_norecord);
        mCollectListView = (PullToRefreshListView)mRootView.findViewById(R.id.view_collect_fragment_collectlist);
        // BOTH enables pull-down (refreshData) and pull-up (LoadMore) on the same list.
        mCollectListView.setMode(PullToRefreshBase.Mode.BOTH);
        mData = new ArrayList<>();
        // The adapter is attached before prepareData runs, so cached items can be pushed through
        // updateAdapter as soon as they are read.
        mAdapter = new CollectAdapter(mData,getActivity(), mNoCollectionIF);
        mCollectListView.setAdapter(mAdapter);
        mCollectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshData(); // on the UI thread: logged out, the module calls back at once
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The login state only picks which statistics event is recorded; LoadMore runs in
                // either case.
                if (BusinessManager.getInstance().userModule().isLogin())
                {
                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_PULL_UP_ON_COLLECTIONPAGE_LOGIN);
                }
                else
                {
                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_PULL_UP_ON_COLLECTIONPAGE_UNLOGIN);
                }
                LoadMore();
            }
        });
        prepareData();
    }

    /**
     * 准备数据
     */
    private void prepareData()
    {
        // Cached collections are shown immediately if any exist; with none, the loading view stays
        // up until one of the callbacks below hides it.
        mData = BusinessManager.getInstance().bulletinModule().collections();
        if (mData == null || mData.size() <=0)
        {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        else
        {
            mAdapter.updateAdapter(mData);
        }

        // A load is requested even when the cache was shown, so for example three cached items
        // appear at once and are then replaced by the module's list when onSuccess runs.
        BusinessManager.getInstance().bulletinModule().loadCollections(new ModuleCallback.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsInfo> news) {
                mLoadingView.setVisibility(View.INVISIBLE);
                // The news argument is ignored; the module's collections() is read again and
                // becomes both mData and the adapter's contents.
                mData = BusinessManager.getInstance().bulletinModule().collections();
                mAdapter.updateAdapter(mData);
                // An empty or null result hides the list and shows the empty-state layout,
                // otherwise the reverse, so exactly one of the two is visible after a success.
                if (mData == null || mData.size()<= 0)
                {
                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                    mCollectListView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mLayoutNoRecord.setVisibility(View.INVISIBLE);
                    mCollectListView.setVisibility(View.VISIBLE);
                }
            }
        }, new ModuleCallback.ErrorCallback() {
            // On failure the empty-state layout is shown only when no cached collections are
            // shown, and the list's own visibility is left as it was.
            @Override
            public void onError(int errorCode) {
                mLoadingView.setVisibility(View.INVISIBLE);
                if (mData == null || mData.size() <= 0)
                {
                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData()
    {
        // Unlike prepareData, no loading view is shown; the pull indicator itself marks progress,
        // and both callbacks call onRefreshComplete to end it.
        BusinessManager.getInstance().bulletinModule().loadCollections(new ModuleCallback.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsInfo> news) {
                mCollectListView.onRefreshComplete();
                mData = BusinessManager.getInstance().bulletinModule().collections();
                mAdapter.updateAdapter(mData);
                if (mData == null || mData.size()<= 0)
                {
                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                    mCollectListView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mLayoutNoRecord.setVisibility(View.INVISIBLE);
                    mCollectListView.setVisibility(View.VISIBLE);
                }
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                // On failure only the indicator is stopped, so the items already in the adapter
                // and the current visibility are kept.
                mCollectListView.onRefreshComplete();
            }
        });
    }

    /**
     * 更多数据
     */
    private void LoadMore()
    {
        // requestCollections is used here instead of loadCollections, but the success path is the
        // same: the adapter is given collections() as read after the call, not the news argument.
        BusinessManager.getInstance().bulletinModule().requestCollections(new ModuleCallback.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsInfo> news) {
                mCollectListView.onRefreshComplete();
                mData = BusinessManager.getInstance().bulletinModule().collections();
                mAdapter.updateAdapter(mData);
                if (mData == null || mData.size()<= 0)
                {
                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                    mCollectListView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mLayoutNoRecord.setVisibility(View.INVISIBLE);
                    mCollectListView.setVisibility(View.VISIBLE);
                }
            }
        },new ModuleCallback.ErrorCallback(){
            @Override
            public void onError(int errorCode) {
                // As in refreshData, a failed fetch just ends the pull-up indicator.
                mCollectListView.onRefreshComplete();
            }
        });
    }


    /**
     * doInBackground returns null because the Void result type carries no value on to
     * onPostExecute.
     */
    private class LoadMoreDataTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            LoadMore();
            return null;
        }
    }

    /**
     * 刷新数据
     */
    private class RefreshDataTask extends AsyncTask<Void,Void,Void>
    {

        /**
         * Same shape as LoadMoreDataTask, but it calls refreshData instead.
         */
        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }
    }
}
