/*
 * Runs the main screen: a ViewPager of pages plus a left drawer whose expandable menu mirrors
 * those pages. init looks up the views and calls prepareData, which fills two lists from the user
 * and bulletin modules: mItemList, the pages the pager adapter shows, and mListDatas, the drawer
 * groups with the channel children. The drawer listeners, the title bar callback and the jump
 * methods turn menu positions or page types into pager indices, so they depend on the layout
 * prepareData builds. setFragmentTitle keeps mCurIndex and the title in step with the shown page.
 * init runs again on resume when channels have changed, or when a collection page first becomes
 * needed.
 */
package com.bravofen.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.bravofen.app.adapter.exhibition.ExhibitionFragmentAdapter;
import com.bravofen.app.adapter.exhibition.LeftMenuAdapter;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.baseView.exhibition.ExhibitionItemView;
import com.bravofen.app.baseView.leftMenu.AccountView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.common.UpdateUtil;
import com.bravofen.app.module.exhibition.LeftMenuData;
import com.bravofen.app.module.news.NewsItemView;
import com.bravofen.app.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitionActivity extends BaseFragmentActivity implements Define.ShowChannelInterface, Define.ShowAttentionInterface{
    /**
     * These are positions in the leftmenu_item string array and the ids icon array as prepareData
     * walks them. The channel and attention groups are always added, so 0 and 1 are also their
     * drawer group positions. The later groups move down one position when the collection group is
     * skipped.
     */
    private static final int ID_CHANNEL = 0;
    private static final int ID_ATTENTION = 1;
    private static final int ID_COLLECT = 2;
    private static final int ID_NOTIFICATION = 3;
    private static final int ID_SETTING = 4;

    /**
     * Channel count at or above which the channel group gets an extra manager child, which is not
     * a page. At this count GroupClick also stops consuming clicks on group 0, so the group can
     * expand and collapse.
     */
    private static final int MORE_CHANNEL = 3;

    private AccountView mAccountLayout;
    private LeftMenuAdapter mAdapter;
    private DrawerLayout mDrawer_layout;
    private ExhibitionFragmentAdapter mFragmentAdapter;
    private ExpandableListView mLeftMenuList;  // 左侧列表

    private RelativeLayout mMenu_layout_left;  // 左侧导航

    private ViewPager mViewPager;

    private ArrayList<ChannelInfo> mChannelList;
    /**
     * Index into both mItemList and the pager. setFragmentTitle writes it; back handling and
     * channel changes reset it to 0.
     */
    private int mCurIndex = 0;                             //当前显示的页面
    private ArrayList<LeftMenuData> mListDatas;            // 构造数据

    private boolean mLogined; // 是否登录
    /**
     * Set by prepareData. It is true only when the collection group and page were built.
     */
    private boolean mIsColletionPageShowed; // 收藏页面是否显示

    private TitleView mTitleView;
    /**
     * Pages in pager order: home (type 5); then, when channels exist, each channel (type 0) and
     * the news page (type 6); then attention (1) only when logged in, collection (2) only when
     * collections exist, and notification (3). Setting (4) and manager (7) entries live only in
     * the drawer.
     */
    private ArrayList<Define.ExhibitionFragmentInfo> mItemList;

    private TitleView.TitleViewInterface mCallback = new TitleView.TitleViewInterface() {
        @Override
        public void clickRightText() {

        }

        @Override
        public void clickRightImage() {
            // Maps the current page type to the search type passed on: channel gives 1, attention
            // 2, collection or news 3, and home or any other type such as notification keeps 0.
            // The statistics events split on login state and, for home, on whether the user has
            // channels.
            int type = mItemList.get(mCurIndex).sType;
            String channel = mItemList.get(mCurIndex).sTitle;
            int searchType = 0;
            if (type == 0){  // current page is a channel page
                searchType = 1;
                if (mLogined){
                    StaticFunction.getStatisticsHelper().onEvent(
                            StatisticsHelper.EVENT_CLICK_SEARCH_CHANNEL_PAGE_LOGIN);
                }else{
                    StaticFunction.getStatisticsHelper().onEvent(
                            StatisticsHelper.EVENT_CLICK_SEARCH_CHANNEL_PAGE_UNLOGIN);
                }
            }else if (type == 1){
                searchType = 2;
            }else if (type == 2 ||
                    type == 6){
                searchType = 3;
                if (type == 6){
                    if (mLogined){
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_NEWS_PAGE_LOGIN);
                    }else{
                        StaticFunction.getStatisticsHelper().onEvent(
                                StatisticsHelper.EVENT_CLICK_SEARCH_NEWS_PAGE_UNLOGIN);
                    }
                }
            }else if (type == 5){
                searchType = 0;
                if (mChannelList == null || mChannelList.size() <= 0){
                    if (! mLogined){
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_TODAY_RECOMMENT_UNLOGIN);
                    }else{
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_TODAY_RECOMMENT_LOGIN);
                    }
                }else{
                    if (! mLogined){
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_HAS_CHANNEL_HOME_UNLOGIN);
                    }else{
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_HAS_CHANNEL_HOME_LOGIN);
                    }
                }
            }

            // The search page receives the current page title and the chosen type. For example, on
            // a channel page titled Sports it gets Title=Sports and Type=1.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("Title", channel);
            data.put("Type", searchType);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH, data);
        }

        @Override
        public void clickLeftText() {

        }

        @Override
        public void clickLeftImage() {
            // Opening the drawer from the title bar is the same drawer the menu listeners close
            // after each click.
            mDrawer_layout.openDrawer(mMenu_layout_left);
        }

        @Override
        public void clickSetButton() {
            Map<String, Object> data = new HashMap<>();
            // Channel pages sit at pager indices 1..n after the home page, so subtracting one
            // picks the channel. For example, page 2 maps to mChannelList entry 1. This only holds
            // while the current page is a channel page.
            data.put("Channel", mChannelList.get(mCurIndex-1));
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CHANNEL_SETTING, data);
        }
    };

    private ExhibitionItemView.ClickMore mMoreCallback = new ExhibitionItemView.ClickMore() {
        @Override
        public void onClickMore(int index) {
            // setFragmentTitle also stores index in mCurIndex, so the search and set buttons act
            // on the new page.
            mViewPager.setCurrentItem(index);
            setFragmentTitle(index);
        }
    };

    private NewsItemView.ShowCollectionPageIF mShowCollectionPageIF = new NewsItemView.ShowCollectionPageIF(){
        @Override
        public void showCollectionPage() {
            // Rebuilds only when prepareData left out the collection group and page. A rebuild
            // lets prepareData re-check the bulletin module and add them.
            if (! mIsColletionPageShowed){
                init(getApplication());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exhibition);
        // Registers this activity with the shared page helper before the UI is built.
        StaticFunction.getPageHelper().addActivity(this);

        MobclickAgent.updateOnlineConfig(this.getApplicationContext());
        // Builds views, lists and adapters. onResume runs after this and relies on mAccountLayout
        // being assigned here.
        init(this);
    }

    @Override
    public void onBackPressed(){
        // Back from any page other than home returns to page 0. Only on the home page does the
        // default back handling run.
        if (mCurIndex != 0){
            mCurIndex = 0;
            mViewPager.setCurrentItem(mCurIndex);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state is re-read on each resume. The account view and any prepareData run
        // triggered below then see the current value.
        mLogined = BusinessManager.getInstance().userModule().isLogin();
        mAccountLayout.setData(mLogined);
        boolean bChanged = BusinessManager.getInstance().userModule().getChannelChangeFlag();
        // After channel edits, the pages and menu are rebuilt and the view returns to home,
        // because the old page indices no longer match.
        if (bChanged){
            mCurIndex = 0;
            init(this);
        }
        // Asks the util module for version info and hands the target version, minimum version and
        // download URL to UpdateUtil. The last argument of both calls is null.
        BusinessManager.getInstance().utilModule().getVersion(
                new ModuleCallback.VersionCallback() {
                    @Override
                    public void onSuccess(String targetVersion, String minVersion, String downloadUrl) {

                        UpdateUtil.getInstance(ExhibitionActivity.this).checkUpdateInfo(targetVersion,
                                minVersion,
                                downloadUrl,
                                null);
                    }
                }, null);
    }

    //navigation bar display
    private void init(Context context) {

        // Each call looks up the views again and replaces the adapters and listeners. This lets
        // onResume and the collection callback rebuild the whole screen from current data.
        mDrawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mMenu_layout_left = (RelativeLayout)findViewById(R.id.menu_layout_left);

        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mLeftMenuList= (ExpandableListView) mMenu_layout_left.findViewById(R.id.menu_listView_l);
        mAccountLayout = (AccountView) mMenu_layout_left.findViewById(R.id.menu_layout_left_account);
        mTitleView = (TitleView)findViewById(R.id.activity_exhibition_view_title);

        mTitleView.setCallback(mCallback);
        // Fresh lists on each run. prepareData then replaces mChannelList with the user module's
        // channels, which may be null, and the fragment adapter below keeps mItemList.
        mItemList = new ArrayList<>();

        mChannelList = new ArrayList<>();

        prepareData();

        mFragmentAdapter = new ExhibitionFragmentAdapter(getSupportFragmentManager(),
                mItemList, mMoreCallback, this, this, mShowCollectionPageIF);

        mViewPager.setAdapter(mFragmentAdapter);

        // The drawer shows mListDatas as groups. Only the channel group carries children, and only
        // when channels exist.
        mAdapter = new LeftMenuAdapter();
        mAdapter.setData(mListDatas, this.getApplicationContext());
        mLeftMenuList.setAdapter(mAdapter);
        mLeftMenuList.setGroupIndicator(null);  // 左侧列表不显示展开指示图标

        mLeftMenuList.setDivider(null);

        mLeftMenuList.setOnGroupClickListener(new GroupClick());
        mLeftMenuList.setOnChildClickListener(new DrawerItemClickListenerLeft());

        // With channels, the channel group starts open. With fewer than MORE_CHANNEL channels,
        // GroupClick consumes group clicks, so the group stays open.
        if (mChannelList != null && mChannelList.size() > 0) {
            mLeftMenuList.expandGroup(ID_CHANNEL); // 如果管理过频道，默认打开关注的频道组
        }

        // mCurIndex survives a rebuild, so the pager is asked to return to the previous page. A
        // rebuild after channel changes has already reset it to 0.
        mViewPager.setCurrentItem(mCurIndex);
        setFragmentTitle(mCurIndex);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title and mCurIndex in step with swipes and with programmatic page
                // changes.
                setFragmentTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-in users go to the user page. Others trigger an analytics event and are
                // sent to the register page.
                mDrawer_layout.closeDrawer(mMenu_layout_left);
                if( BusinessManager.getInstance().userModule().isLogin() ) {
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_USER, null);
                } else {
                    MobclickAgent.onEvent(ExhibitionActivity.this, "click_headphoto_homepage_na vigation_for_notlogin");
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
                }
            }
        });


    }

    private void setFragmentTitle(int index){
        // The index is stored even when it is past the end of the list. In that case the title is
        // left unchanged.
        mCurIndex = index;
        if (index < mItemList.size()){
            String title = mItemList.get(index).sTitle;
            boolean bChannel = false;
            // Channel pages get title type 8; every other page gets type 7.
            if (mItemList.get(index).sType == 0){
                 bChannel = true;
            }else{
                bChannel = false;
            }
            mTitleView.setTitle(title);
            if (bChannel){
                mTitleView.setTitleType(8);
            }else{
                mTitleView.setTitleType(7);
            }

        }
    }

    // 准备数据
    private void prepareData(){
        // This clears the empty list init assigned just before. The field is then replaced by the
        // user module's channel list, which may be null.
        mChannelList.clear();
        mChannelList = BusinessManager.getInstance().userModule().userChannels();
        // Icons are paired by position with the leftmenu_item strings; loop index i selects both.
        int[] ids = {R.drawable.pindao,R.drawable.guanzhuxiangmu,R.drawable.shoucangxinwen,R.drawable.xinxi,R.drawable.shezhi_cebian};
        String[] temp = getResources().getStringArray(R.array.leftmenu_item);
        if(mListDatas == null) {
            mListDatas = new ArrayList<LeftMenuData>();
        }
        // mListDatas is created once and reused, so the drawer adapter's data is cleared and
        // refilled here.
        mListDatas.clear();

        mItemList.clear();
        LeftMenuData data;
        Define.ExhibitionFragmentInfo info;
        for (int i = 0; i < temp.length; i++) {
            data = new LeftMenuData();
            data.setTitle(temp[i]);
            data.setId(ids[i]);
            if (i == ID_CHANNEL){
                // The home page (type 5) always comes first in mItemList. With no channels, the
                // channel group gets no child list and stands for home, and continue skips the
                // shared add at the end of the loop.
                if (mChannelList == null || mChannelList.size() <= 0){
                    data.setType(5);
                    info = new Define.ExhibitionFragmentInfo();
                    info.sTitle = getString(R.string.text_home_title);
                    info.sType = 5;
                    mItemList.add(info);
                    mListDatas.add(data);

                    continue;
                }else{
                    data.setType(5);

                    info = new Define.ExhibitionFragmentInfo();
                    info.sTitle = getString(R.string.text_home_title);
                    info.sType = 5;
                    mItemList.add(info);
                }
                int nChannelCount = mChannelList.size();
                String channel;

                // The children mirror mItemList from index 1: each channel, then news. So child
                // position c is page c+1, which onChildClick relies on.
                ArrayList<Define.ExhibitionFragmentInfo> listChild = new ArrayList<Define.ExhibitionFragmentInfo>();
                for(int index = 0; index < nChannelCount; index++){
                    channel = mChannelList.get(index).name;
                    info = new Define.ExhibitionFragmentInfo();
                    info.sTitle = channel;
                    info.sType = 0;
                    mItemList.add(info);
                    listChild.add(info);
                }
                String strNews = getString(R.string.text_exhibition_news);
                info = new Define.ExhibitionFragmentInfo();
                info.sTitle = strNews;
                info.sType = 6;
                mItemList.add(info);
                listChild.add(info);
                
                // The manager entry (type 7) goes only into the children, never into mItemList.
                // For example, with 3 channels there are 5 children, but the pages are home, the 3
                // channels and news.
                if (MORE_CHANNEL<=mChannelList.size()){
                    String strManager = getString(R.string.text_channelmanager_title);
                    info = new Define.ExhibitionFragmentInfo();
                    info.sTitle = strManager;
                    info.sType = 7;
                    listChild.add(info);
                }
                data.setChildList(listChild);
            }else {
                info = new Define.ExhibitionFragmentInfo();
                info.sTitle = temp[i];

                // Switches on the loop index, not the group position, so each group gets its fixed
                // type.
                switch(i){
                    case ID_ATTENTION:
                        data.setType(1);
                        info.sType = 1;
                        break;
                    case ID_COLLECT:
                        boolean bShow = BusinessManager.getInstance().bulletinModule().hasCollected();
                        List<NewsInfo> listNews = BusinessManager.getInstance().bulletinModule().collections();
                        // With no collections, the whole group is skipped via continue, before the
                        // add at the end of the loop. Later groups then move up one position, and
                        // so do their pages.
                        if (bShow || (listNews != null && listNews.size() > 0)){
                            mIsColletionPageShowed = true;
                            data.setType(2);
                            info.sType = 2;
                        }else{
                            mIsColletionPageShowed = false;
                            continue;
                        }
                        break;
                    case ID_NOTIFICATION:
                        data.setType(3);
                        info.sType = 3;
                        break;
                    case ID_SETTING:
                        data.setType(4);
                        info.sType = 4;
                        break;
                }

                // Attention is a page only when logged in, and mLogined is refreshed here for that
                // test. Setting (type 4) is a drawer group but never a page; the rest are both.
                if (info.sType == 1){
                    mLogined = BusinessManager.getInstance().userModule().isLogin();
                    if( mLogined ) {
                        mItemList.add(info);
                    }
                } else if(info.sType != 4) {
                    mItemList.add(info);
                }
            }

            mListDatas.add(data);
        }
    }

    /**
     * @Description:左侧菜单点击监听器
     */
    public class DrawerItemClickListenerLeft implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            switch (groupPosition){
                case ID_CHANNEL:
                    // The child is read from the drawer's own children. A manager child opens
                    // channel management instead of a page.
                    Define.ExhibitionFragmentInfo info1 = mListDatas.get(ID_CHANNEL).getChildList().get(childPosition);
                    if (info1.sType == 7){
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_MANAGE_LEFT_MENU);
                        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CHANNEL_MANAGER, null);
                    }
                    else{
                        // Otherwise child position plus one (ID_ATTENTION used as an offset) is
                        // the page index, skipping home at 0. For example, child 0, the first
                        // channel, is page 1.
                        info1 = mItemList.get(childPosition+ID_ATTENTION);
                        if (info1.sType == 1){
                            StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_ATTENTION_LEFT_MENU);
                        }else if (info1.sType == 2){
                            StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_COLLECTION_LEFT_MENU);
                        } else if (info1.sType == 0){
                            if (mChannelList != null){
                                if (MORE_CHANNEL > mChannelList.size()){
                                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_LESS_THAN_THRESS_LEFT_MENU);
                                }else{
                                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_LEFT_MENU);
                                }
                            }
                        }
                        mViewPager.setCurrentItem(childPosition + ID_ATTENTION);
                    }
                    break;
                default:


                    break;
            }
            // The drawer closes after every child click, including manager clicks.
            mDrawer_layout.closeDrawer(mMenu_layout_left);
            return false;
        }
    }

    /**
     * 左侧菜单列表组点击监听器
     */
    public class GroupClick implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (mChannelList != null && mChannelList.size() > 0) {
                if (groupPosition != ID_CHANNEL){
                    // nCount counts the channels, the news page and, with MORE_CHANNEL or more
                    // channels, the manager child. The pages after the channel block start at
                    // index channels+2. So group position plus nCount, less one when a manager
                    // child is counted, lands on the page. For example, with 2 channels and logged
                    // in, the attention group 1 gives 1+3=4.
                    int nCount = mListDatas.get(ID_CHANNEL).getChildList().size();
                    int type = mListDatas.get(groupPosition).getType();
                    if (4 == type){  //enter the setting page
                        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SETTING, null);
                    }else if (1 == type){ // enter the attention page
                        if (mLogined) {
                            int pageIndex = groupPosition + nCount;
                            if (MORE_CHANNEL<=mChannelList.size()){
                                pageIndex--;
                            }
                            mViewPager.setCurrentItem(pageIndex);
                        } else {
                            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
                        }
                    }else{
                        // Example with 4 channels, logged out and no collections: notification is
                        // group 2 and nCount is 6, so 2+6=8. Subtracting one for the manager and
                        // one for the missing attention page gives 6, its index in mItemList.
                        int pageIndex = groupPosition + nCount;
                        if (MORE_CHANNEL<=mChannelList.size()){
                            pageIndex--;
                        }
                        if (!mLogined){ // no attention page
                            pageIndex--;
                        }
                        mViewPager.setCurrentItem(pageIndex);
                    }
                    mDrawer_layout.closeDrawer(mMenu_layout_left);
                }else{
                    int nCount = mListDatas.get(ID_CHANNEL).getChildList().size();
                    if (nCount <= 0){
                        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH, null);
                        mDrawer_layout.closeDrawer(mMenu_layout_left);
                    }else{
                        // Clicking the channel group itself only logs statistics here. Whether the
                        // group toggles depends on the return value below.
                        boolean bLogined = BusinessManager.getInstance().userModule().isLogin();
                        if( ! bLogined ) {
                            MobclickAgent.onEvent(ExhibitionActivity.this,"click_downward_in_homepagelist_had_subscribed_once_channel_for_notlogin");
                        }
                        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_EXPAND_LEFT_MENU);
                    }
                }
            }else{ // 如果没有管理过频道，执行点击一级条目操作
                // With no channels there are no channel or news pages, so the group position is
                // used as the page index, less one past the attention group when logged out.
                int type = mListDatas.get(groupPosition).getType();
                if (4 == type){  //enter the setting page
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SETTING, null);
                }else if (1 == type){ // enter the attention page
                	if (mLogined) {
                		mViewPager.setCurrentItem(groupPosition);
                    } else {
                    	MobclickAgent.onEvent(ExhibitionActivity.this,"click_\ufb02owprojet_in_homepage_navigation_for_notlogin");
                        StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
                    }
                }else if (5 == type){
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH, null);
                }else{
                    mViewPager.setCurrentItem(mLogined ? groupPosition : groupPosition - 1);
                }
                mDrawer_layout.closeDrawer(mMenu_layout_left);
            }

            // Returning true consumes the click, so with fewer than MORE_CHANNEL channels group 0
            // never toggles and keeps the state init gave it. With MORE_CHANNEL or more, the
            // list's default expand and collapse runs. A null list counts as no channels.
            return mChannelList == null || mChannelList.size() < MORE_CHANNEL;
        }
    }

    @Override
    public void jumpToChannel(String channel) {
        // Moves to the first page whose title equals channel. With no match, the pager stays where
        // it is.
        if (mItemList != null){
            int nCount = mItemList.size();
            Define.ExhibitionFragmentInfo info;
            for(int i = 0; i < nCount; i++){
                info = mItemList.get(i);
                if (info.sTitle.equals(channel)){
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public void jumpToAttention() {
        // prepareData adds at most one type-1 page. So this moves to the attention page when
        // logged in, and does nothing otherwise.
        int nCount = mItemList.size();
        Define.ExhibitionFragmentInfo info;
        for(int i = 0; i < nCount; i++){
            info = mItemList.get(i);
            if (info.sType == 1){
                mViewPager.setCurrentItem(i);
            }
        }
    }
}
