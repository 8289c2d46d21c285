/*
 * Shows the full result list for one search term in one of three kinds (bulletins, channels or
 * news), chosen by the page info that the page helper holds for this page. init reads the term and
 * kind, builds the matching adapter and wires the pull-to-refresh list. LoadData then makes the
 * first request through the bulletin module and shows the loading view until a callback arrives. A
 * later pull-up runs UpdateData, which uses the module's request methods instead of the load ones.
 * Each success callback re-reads the module's full list and passes it to setData, which casts the
 * shared adapter using the same kind switch that created it.
 */
package com.bravofen.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravofen.app.adapter.exhibition.ChannelAdapter;
import com.bravofen.app.adapter.exhibition.NewsAdapter;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchMoreActivity extends BaseActivity {

    /**
     * Holds either a ChannelAdapter or a NewsAdapter. setData casts it back by mSearchMoreType, so
     * the switch in init and the switch in setData must stay in step.
     */
    private BaseAdapter mAdapter;
    /**
     * Shared by kinds 0 and 1. Each success callback replaces it with the module's allBulletins()
     * rather than appending to it.
     */
    private List<BulletinInfo> mBulletinInfos;
    /**
     * Used only by kind 2. It is replaced on each success with the module's allNews().
     */
    private List<NewsInfo> mNewsInfos;
    private ChannelAdapter mChannelAdapter;
    private NewsAdapter mNewsAdapter;

    private PullToRefreshListView mPullToRefreshListView;
    private TitleView mTitleView;
    private LoadingView mLoadingView;

    private String mTitle = "";
    // 0: bulletins, 1: channels, 2: news
    private int mSearchMoreType = 1;
    /**
     * Stays true until the first load callback returns, whether success or error. It decides
     * between swapping the loading view for the list and ending a pull-to-refresh.
     */
    private boolean mIsFirstLoadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);

        init();

        LoadData();
    }

    private void init() {
        mIsFirstLoadData = true;

        // With no page info, the title stays empty and the kind keeps its default of 1, so the
        // screen requests channels.
        Map<String, Object> value = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_SEARCH_MORE);
        if (value != null) {
            mTitle = value.get("Key").toString();
            // This unboxing cast needs the "Type" entry to be an Integer, otherwise it throws.
            mSearchMoreType = (Integer) value.get("Type");
        }

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_search_more_collectlist);
        // Only pull-up is enabled, so onPullDownToRefresh below is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @SuppressWarnings("unchecked")
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Runs UpdateData inside the task's doInBackground rather than on the calling
                // thread.
                new UpdateTask().execute();
            }

        });

        mLoadingView = (LoadingView) findViewById(R.id.activity_search_more_view_loading);

        mTitleView = (TitleView) findViewById(R.id.activity_search_more_view_title);
        mTitleView.setTitleType(1);
        mTitleView.setTitle(mTitle);
        mTitleView.setCallback(mTitleViewInterface);

        // Both lists are created before the adapter switch because each adapter is built around
        // one of them.
        mBulletinInfos = new ArrayList<>();
        mNewsInfos = new ArrayList<>();

        // Kinds 0 and 1 share the channel adapter over the bulletin list, and kind 2 uses the news
        // adapter. Any other value leaves mAdapter null, and LoadData, UpdateData and setData then
        // do nothing for it.
        switch (mSearchMoreType) {
            case 2:
                mAdapter = new NewsAdapter(mNewsInfos, this, 0);
                mPullToRefreshListView.setAdapter(mAdapter);
                break;
            case 0:
            case 1:
                mAdapter = new ChannelAdapter(mBulletinInfos, this);
                mPullToRefreshListView.setAdapter(mAdapter);
                break;
        }
    }

    /**
     * The loading view is shown only for the first load, then the load call is picked by kind. For
     * example, kind 2 calls LoadNewsData for mTitle.
     */
    private void LoadData() {
        if (mIsFirstLoadData) {
            mLoadingView.setVisibility(View.VISIBLE);
        }

        switch (mSearchMoreType) {
            case 0:
                LoadBulletinData();
                break;
            case 1:
                LoadChannelData();
                break;
            case 2:
                LoadNewsData();
                break;
        }
    }

    private void LoadBulletinData() {
        BusinessManager.getInstance().bulletinModule().loadAllBulletins(mTitle, new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> data) {
                // The callback's data argument is not used. The list is read back from the module,
                // so the adapter gets whatever the module holds after the load.
                mBulletinInfos = BusinessManager.getInstance().bulletinModule().allBulletins();
                if (mIsFirstLoadData) {
                    // On the first load, this reveals the list and hides the loading view.
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                else {
                    // Any later load ends the pull-to-refresh indicator instead.
                    mPullToRefreshListView.onRefreshComplete();
                }

                setData();

                mIsFirstLoadData = false;
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int error) {
                if (mIsFirstLoadData) {
                    // On error the list is still revealed, empty if nothing was loaded. The flag
                    // is cleared so a later call takes the refresh branch.
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                }
                mIsFirstLoadData = false;
            }
        });
    }

    private void LoadNewsData() {
        BusinessManager.getInstance().bulletinModule().loadAllNews(mTitle, new ModuleCallback.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsInfo> data) {
                // News results come back through allNews(), not through the callback's argument.
                mNewsInfos = BusinessManager.getInstance().bulletinModule().allNews();
                if (mIsFirstLoadData) {
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                else {
                    mPullToRefreshListView.onRefreshComplete();
                }
                mIsFirstLoadData = false;

                setData();
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int error) {
                if (mIsFirstLoadData) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                }
                mIsFirstLoadData = false;
            }
        });
    }

    private void LoadChannelData() {
        BusinessManager.getInstance().bulletinModule().loadAllChannels(mTitle, new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> data) {
                // Channel results are read back through allBulletins(), the same list the bulletin
                // kind uses.
                mBulletinInfos = BusinessManager.getInstance().bulletinModule().allBulletins();

                if (mIsFirstLoadData) {
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.INVISIBLE);
                }
                else {
                    mPullToRefreshListView.onRefreshComplete();
                }

                setData();

                mIsFirstLoadData = false;
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int error) {
                if (mIsFirstLoadData) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                }
                mIsFirstLoadData = false;
            }
        });
    }

    /**
     * This is the pull-up path. It picks by kind like LoadData, but goes through the module's
     * request methods and shows no loading view.
     */
    private void UpdateData() {
        switch (mSearchMoreType) {
            case 0:
                UpdateBulletinData();
                break;
            case 1:
                UpdateChannelData();
                break;
            case 2:
                UpdateNewsData();
                break;
        }
    }

    private void UpdateBulletinData() {
        BusinessManager.getInstance().bulletinModule().requestAllBulletins(mTitle, new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> data) {
                mBulletinInfos = BusinessManager.getInstance().bulletinModule().allBulletins();
                // The refresh indicator is ended on both success and error, so the list can be
                // pulled again after either.
                mPullToRefreshListView.onRefreshComplete();
                setData();
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int error) {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void UpdateChannelData() {
        BusinessManager.getInstance().bulletinModule().requestAllChannels(mTitle, new ModuleCallback.BulletinListCallback() {
            @Override
            public void onSuccess(List<BulletinInfo> data) {
                mBulletinInfos = BusinessManager.getInstance().bulletinModule().allBulletins();
                mPullToRefreshListView.onRefreshComplete();

                setData();
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int error) {
                // Ending the refresh on error keeps the previous list and adapter contents
                // unchanged.
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    private void UpdateNewsData() {
        BusinessManager.getInstance().bulletinModule().requestAllNews(mTitle, new ModuleCallback.NewsListCallback() {
            @Override
            public void onSuccess(List<NewsInfo> data) {
                mNewsInfos = BusinessManager.getInstance().bulletinModule().allNews();
                mPullToRefreshListView.onRefreshComplete();

                setData();
            }
        }, new ModuleCallback.ErrorCallback() {
            @Override
            public void onError(int error) {
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Hands the current list to the adapter. Cases 0 and 1 cast to ChannelAdapter and case 2 to
     * NewsAdapter, matching what init created for the same kind.
     */
    private void setData() {
        switch (mSearchMoreType) {
            case 0:
            case 1:
                ChannelAdapter channelAdapter = (ChannelAdapter) mAdapter;
                channelAdapter.update(mBulletinInfos);
                break;
            case 2:
                NewsAdapter newsAdapter = (NewsAdapter) mAdapter;
                newsAdapter.updateNewsList(mNewsInfos);
                break;
        }
    }

    private TitleView.TitleViewInterface mTitleViewInterface = new TitleView.TitleViewInterface() {
        @Override
        public void clickSetButton() {

        }

        @Override
        public void clickRightText() {

        }

        @Override
        public void clickRightImage() {

        }

        @Override
        public void clickLeftText() {

        }

        @Override
        public void clickLeftImage() {
            // Only kinds 0 and 2 log a back-click event, chosen by login state. Kind 1 goes
            // straight to closing the page.
            switch (mSearchMoreType) {
                case 0:
                    if (BusinessManager.getInstance().userModule().isLogin()) {
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_MORE_BOOKED_BACK_LOGIN);
                    } else {
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_MORE_BOOKED_BACK_UNLOGIN);
                    }
                    break;
                case 2:
                    if (BusinessManager.getInstance().userModule().isLogin()) {
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_MORE_NEWS_BACK_LOGIN);
                    } else {
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_MORE_NEWS_BACK_UNLOGIN);
                    }
                    break;
            }

            // Closes this page through the page helper by its page id rather than by calling
            // finish directly.
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_SEARCH_MORE);
        }
    };

    /**
     * A background task with no params or result. Its only job is to start UpdateData.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            UpdateData();

            return null;
        }
    }
}
