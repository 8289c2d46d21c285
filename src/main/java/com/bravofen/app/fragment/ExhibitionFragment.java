/*
 * Builds the exhibition screen inside a pull-to-refresh scroll view and picks its content by
 * whether the user module reports any subscribed channels. With channels, getData shows the
 * bulletin module's cached home() sections and calls loadHome, whose result showDetailResult turns
 * into one subject or news view per AssembleInfo; pulling is disabled in this case. Without
 * channels, a single recommendations section is built from recommends(). Pull-down and pull-up
 * then run refreshData and updateData through AsyncTasks to reload or request recommendations. The
 * interfaces from setCallback are handed to each section view as it is created, and the
 * getActivity checks skip view creation once the fragment has no Activity.
 */
package com.bravofen.app.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.baseView.exhibition.ExhibitionItemView;
import com.bravofen.app.baseView.exhibition.ExhibitionNewsView;
import com.bravofen.app.baseView.exhibition.ExhibitionSubjectView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.AssembleInfo;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.module.news.NewsItemView;
import com.bravofen.app.module.search.SearchHeadView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionFragment extends Fragment{

    private SearchHeadView mBulletinHeadView;
    private SearchHeadView mNewsHeadView;

    private PullToRefreshScrollView mScrollView;
    private LinearLayout        mContentLayout;

    private LoadingView         mLoadingView;

    private String mStrTitle;

    private List<BulletinInfo> mBulletinInfos;
    private List<NewsInfo> mNewsInfos;
    private ExhibitionItemView.ClickMore mCallback;

    private View            mRootView;
    private TitleView mTitleView;
    private int mIndex = 0;
    private boolean mIsChannel;

    private Define.ShowChannelInterface mShowChannelInterface;
    private NewsItemView.ShowCollectionPageIF mShowCollectionPageIF;

    /**
     * Both interfaces are passed into each ExhibitionSubjectView and ExhibitionNewsView when it is
     * created, so this must run before onCreateView for the first views to receive them; otherwise
     * those views get null.
     */
    public void setCallback(ExhibitionItemView.ClickMore callback,
                            Define.ShowChannelInterface showChannelInterface,
                            NewsItemView.ShowCollectionPageIF showCollectionPageIF) {
        this.mCallback = callback;
        this.mShowChannelInterface = showChannelInterface;
        this.mShowCollectionPageIF = showCollectionPageIF;
    }

    public void setData()
    {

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
        // The activity's inflater is used instead of the inflater parameter, and the null root
        // leaves the layout unattached to container.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.view_exhibition_frament,null);
        // Arguments are required: without a Bundle from setArguments, b is null and the next line
        // throws; missing keys fall back to 0, null and false.
        Bundle b = getArguments();
        mIndex = b.getInt("index");
        mStrTitle = b.getString("arg");
        mIsChannel = b.getBoolean("isChannel");

        // Both lists start empty and are replaced by the module's lists once data is shown.
        mBulletinInfos = new ArrayList<>();
        mNewsInfos = new ArrayList<>();
        initView();
        return mRootView;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mScrollView = (PullToRefreshScrollView)mRootView.findViewById(R.id.view_exhibitionfragment_scrollview);
        mContentLayout = (LinearLayout)mRootView.findViewById(R.id.view_exhibitionfragment_layout_content);
        mLoadingView = (LoadingView)mRootView.findViewById(R.id.view_exhibition_loading);
        // Kept hidden until some content has been added, so the loading view is what the user sees
        // first.
        mScrollView.setVisibility(View.INVISIBLE);
        ArrayList<ChannelInfo> channelInfos = BusinessManager.getInstance().userModule().userChannels();
        // Pulling is disabled when channels exist and enabled both ways otherwise, matching
        // refreshData and updateData, which only act when there are no channels.
        if (channelInfos != null && channelInfos.size() > 0)
        {
            mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else
        {
            mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down goes through GetDataTask to refreshData, pull-up through
                // UpdateDataTask to updateData.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                new UpdateDataTask().execute();
            }
        });
        getData();
    }

    private void loadHome()
    {
        // On success the whole content is rebuilt by showDetailResult before the loading view is
        // removed (GONE) and the scroll view shown; on error only the loading view is hidden, so
        // any cached sections stay.
        BusinessManager.getInstance().bulletinModule().loadHome(new ModuleCallback.AssembleListCallback() {
            @Override
            public void onSuccess(List<AssembleInfo> assembles) {
                showDetailResult(assembles);
                mLoadingView.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
            }
        },new ModuleCallback.ErrorCallback(){

            @Override
            public void onError(int errorCode) {
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 获得数据
     */
    private void getData()
    {
        ArrayList<ChannelInfo> channelInfos = BusinessManager.getInstance().userModule().userChannels();
        if (channelInfos != null && channelInfos.size() > 0)
        {
            // Either flag forces a fresh loadHome; both are cleared right after the request is
            // issued, not when it completes, so the next getData does not react to the same change
            // again.
            boolean bCollectChanged = BusinessManager.getInstance().bulletinModule().getCollectedChanged();
            boolean bChannelChanged = BusinessManager.getInstance().userModule().getChannelChangeFlag();
            if (bChannelChanged || bCollectChanged)
            {
                loadHome();
                BusinessManager.getInstance().bulletinModule().setCollectedChanged(false);
                BusinessManager.getInstance().userModule().setChannelChangeFlag(false);
            }
            // Cached sections are drawn at once and then reloaded: for a cache of two sections,
            // two views appear immediately, and loadHome's success clears them and builds the
            // fresh set.
            List<AssembleInfo> listInfo = BusinessManager.getInstance().bulletinModule().home();
            if (listInfo != null && listInfo.size() > 0)
            {
                showDetailResult(listInfo);
                mLoadingView.setVisibility(View.INVISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                loadHome();
            }
            else
            {
                // With no cache, the loading view stays up until loadHome's callback hides it.
                loadHome();
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // With no channels, the recommendation cache is shown as a single section under a
            // fixed title.
            mBulletinInfos = BusinessManager.getInstance().bulletinModule().recommends();
            if ((mBulletinInfos != null && mBulletinInfos.size() > 0))
            {
                // Each section view needs the Activity as its Context, so nothing is added after
                // the fragment has lost its Activity.
                if (getActivity() != null) {
                    ExhibitionSubjectView exhibitionSubjectView = new ExhibitionSubjectView(getActivity());
                    exhibitionSubjectView.setData(mBulletinInfos,"今日推荐",R.drawable.biaoqian1,false,mShowChannelInterface);
                    mContentLayout.addView(exhibitionSubjectView);
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mScrollView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Nothing is cached, so recommendations are reloaded and then read back through
                // recommends() in the callback rather than taken from the bulletins argument.
                BusinessManager.getInstance().bulletinModule().reloadRecommends(new ModuleCallback.BulletinListCallback() {
                    @Override
                    public void onSuccess(List<BulletinInfo> bulletins) {
                        if (getActivity() != null) {
                            mBulletinInfos = BusinessManager.getInstance().bulletinModule().recommends();
                            ExhibitionSubjectView exhibitionSubjectView = new ExhibitionSubjectView(getActivity());
                            exhibitionSubjectView.setData(mBulletinInfos, "今日推荐", R.drawable.biaoqian1, false, mShowChannelInterface);
                            mContentLayout.addView(exhibitionSubjectView);
                            mLoadingView.setVisibility(View.INVISIBLE);
                            mScrollView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        // On error the scroll view is never made visible, so the screen is left
                        // without content.
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                });

                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示结果
     * @param listResult
     */
    private void showDetailResult(List<AssembleInfo> listResult)
    {
        // A null list leaves the current sections untouched; any other list clears the content
        // first, so each call replaces rather than appends. Entries are added in list order: keys
        // BULLETIN_PART then NEWS_PART yield a subject view followed by a news view, and other
        // keys add nothing.
        if(listResult != null)
        {
            mScrollView.setVisibility(View.VISIBLE);
            mContentLayout.removeAllViews();
            int nCount = listResult.size();
            for(int i = 0;i < nCount; i ++)
            {
                // A null key would make the switch throw, so each entry is expected to carry one.
                AssembleInfo.AssemblePart key = listResult.get(i).key;
                switch (key)
                {
                    case BULLETIN_PART:
                    {
                        AssembleInfo<BulletinInfo> bulletinAssembleInfo = listResult.get(i);
                        addBulletinList(bulletinAssembleInfo);
                    }
                    break;
                    case NEWS_PART:
                        // The news section goes through the mNewsInfos field, which addNewsList
                        // reads; if several NEWS_PART entries arrive, each replaces the field
                        // before its own view is added.
                        mNewsInfos = listResult.get(i).data;
                        addNewsList();
                        break;
                }
            }
        }
    }

    /**
     * 添加专题栏目
     */
    private void addBulletinList(AssembleInfo<BulletinInfo> bulletinAssembleInfo) {
        // A null AssembleInfo or a null data list adds no view; the section title comes from the
        // AssembleInfo's name.
        if (bulletinAssembleInfo != null) {
            mBulletinInfos = bulletinAssembleInfo.data;
            if (mBulletinInfos != null && getActivity() != null) {
                ExhibitionSubjectView exhibitionSubjectView = new ExhibitionSubjectView(getActivity());
                exhibitionSubjectView.setData(mBulletinInfos,bulletinAssembleInfo.name,R.drawable.biaoqian1,true,mShowChannelInterface);
                mContentLayout.addView(exhibitionSubjectView);
            }
        }
    }

    /**
     * 添加新闻模块
     */
    private void addNewsList()
    {
        // The Activity check also guards getString, which needs the fragment to be attached.
        if (mNewsInfos != null && getActivity() != null)
        {
            ExhibitionNewsView exhibitionNewsView = new ExhibitionNewsView(getActivity());
            exhibitionNewsView.setData(mNewsInfos,getString(R.string.text_exhibition_news),R.drawable.biaoqian3,
                    mShowChannelInterface,mShowCollectionPageIF);
            mContentLayout.addView(exhibitionNewsView);
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData()
    {
        // With channels, nothing is requested; the DISABLED mode set in initView keeps the pull
        // gestures from starting in that case.
        ArrayList<ChannelInfo> channelInfos = BusinessManager.getInstance().userModule().userChannels();
        if (channelInfos == null || channelInfos.size() <= 0)
        {
            BusinessManager.getInstance().bulletinModule().reloadRecommends(new ModuleCallback.BulletinListCallback() {
                @Override
                public void onSuccess(List<BulletinInfo> bulletins) {
                    // When the fragment has no Activity, the callback does nothing, including
                    // onRefreshComplete.
                    if (getActivity() != null) {
                        mScrollView.onRefreshComplete();
                        mBulletinInfos = BusinessManager.getInstance().bulletinModule().recommends();
                        // The content is cleared and rebuilt as one recommendations section from
                        // recommends(), not from the bulletins argument.
                        mContentLayout.removeAllViews();
                        ExhibitionSubjectView exhibitionSubjectView = new ExhibitionSubjectView(getActivity());
                        exhibitionSubjectView.setData(mBulletinInfos, "今日推荐", R.drawable.biaoqian1, false, mShowChannelInterface);
                        mContentLayout.addView(exhibitionSubjectView);
                    }
                }
            }, new ModuleCallback.ErrorCallback() {
                @Override
                public void onError(int errorCode) {
                    // A failed reload only ends the pull indicator and keeps the current content.
                    mScrollView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 更新数据
     */
    private void updateData()
    {
        ArrayList<ChannelInfo> channelInfos = BusinessManager.getInstance().userModule().userChannels();
        if (channelInfos == null || channelInfos.size() <= 0) {
            // requestRecommends is used instead of reloadRecommends; on success the whole content
            // is again replaced by a single section built from recommends().
            BusinessManager.getInstance().bulletinModule().requestRecommends(new ModuleCallback.BulletinListCallback() {
                @Override
                public void onSuccess(List<BulletinInfo> bulletins) {
                    if (getActivity() != null) {
                        mScrollView.onRefreshComplete();
                        mBulletinInfos = BusinessManager.getInstance().bulletinModule().recommends();
                        mContentLayout.removeAllViews();
                        ExhibitionSubjectView exhibitionSubjectView = new ExhibitionSubjectView(getActivity());
                        exhibitionSubjectView.setData(mBulletinInfos, "今日推荐", R.drawable.biaoqian1, false, mShowChannelInterface);
                        mContentLayout.addView(exhibitionSubjectView);
                    }
                }
            }, new ModuleCallback.ErrorCallback() {
                @Override
                public void onError(int errorCode) {
                    mScrollView.onRefreshComplete();
                }
            });
        }
    }


    /**
     * 刷新数据
     */
    private class GetDataTask extends AsyncTask<Void,Void,Void>
    {

        /**
         * doInBackground only triggers refreshData; the returned null carries nothing since the
         * result type is Void.
         */
        @Override
        protected Void doInBackground(Void... params) {
            refreshData();
            return null;
        }
    }

    /**
     * 更新数据
     */
    private class UpdateDataTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            // Same as GetDataTask, but it triggers updateData for the pull-up gesture.
            updateData();
            return null;
        }
    }
}
