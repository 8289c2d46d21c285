/*
 * Runs the search page: it reads the page's search type and channel title, shows up to three past
 * queries, and sends the typed query to one of four bulletinModule searches chosen by mSearchType.
 * Each search clears the held result sections and hands the reply to showSearchResult, which
 * rebuilds mContentLayout with a news, bulletin and/or channel section. Each section is a head,
 * the items with separators between them, and a footer that opens the search-more page. Tapping
 * the news or bulletin head subscribes to the current query through userModule().addChannel. On
 * success a Timer posts message 0 to mHandler, which returns to the home page one second later.
 * mSearchType, mCollected and the held sections are shared by the search, render and subscribe
 * paths, and init must run before any search because every path uses the views it looks up.
 */
package com.bravofen.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.baseView.ClearEditText;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.AssembleInfo;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.module.search.SearchBottomView;
import com.bravofen.app.module.search.SearchHeadView;
import com.bravofen.app.module.search.SearchHistoryItemView;
import com.bravofen.app.module.search.SearchItemView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the cancel text and the three history rows; the item-click method
 * it also implements has an empty body, and init registers the activity only through
 * setOnClickListener.
 */
public class SearchActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Spinner shown while a search request is pending and hidden when its reply or error arrives.
     */
    private LoadingView mLoadingView;
    /**
     * Shown when there is no search history, and also after any failed search, with the result and
     * no-result views hidden.
     */
    private LinearLayout mNoSearchLayout = null;
    /**
     * Shown when a reply arrives but every section in it has zero items; hidden on failure and
     * when at least one section has data.
     */
    private LinearLayout mNoResultLayout = null;
    private TextView mBackTextView = null;
    private ClearEditText mEditSearch = null;
    /**
     * Holds the rendered result; showSearchResult empties it and refills it on each non-null
     * reply.
     */
    private LinearLayout mContentLayout;
    /**
     * Head views of the news and bulletin sections, kept so that a successful subscription can
     * call updateOperationStatus(false) on them; each is replaced whenever its section is rebuilt,
     * and the channel section's head is never stored.
     */
    private SearchHeadView mNewsHeadView;
    private SearchHeadView mBulletinHeadView;
    private TextView mClearHistoryTextView;
    private ScrollView mSearchedScrollView;
    private LinearLayout mSearchHistoryLayout;
    /**
     * Sections of the latest reply; every search method sets all three to null before querying, so
     * a section missing from the new reply is not drawn from an older one.
     */
    private AssembleInfo<NewsInfo> mNewsInfo;
    private AssembleInfo<BulletinInfo> mBulletinInfo;
    private AssembleInfo<BulletinInfo> mChannelInfo;
    private SearchHistoryItemView mSearchHistoryItemViewOne;
    private SearchHistoryItemView mSearchHistoryItemViewTwo;
    private SearchHistoryItemView mSearchHistoryItemViewThree;
    /**
     * Replaced by updateUI with whatever bulletinModule().searchHistory() returns, which may be
     * null; the empty list here lasts only until init calls updateUI.
     */
    private List<String> mSearchKeyList = new ArrayList<String>();
    /**
     * Runs a search when the keyboard's search action fires; returning false reports the action as
     * not consumed, so the framework's default handling for it still runs.
     */
    private TextView.OnEditorActionListener mEditListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            return false;
        }
    };
    /**
     * Chooses the search in search(): 0 home, 1 channel, 2 searchInRecommendPage, 3 news; any
     * other value makes search() query nothing.
     */
    private int mSearchType;
    /**
     * True when the query exactly matches the name of one of the user's channels; search() resets
     * it to false, showSearchResult may set it true, and both subscribe callbacks do nothing while
     * it is true.
     */
    private boolean mCollected;
    /**
     * Channel title from the page info, used only as the channel argument of searchInChannelPage;
     * it stays null when the page has no info.
     */
    private String mChannel;
    /**
     * Subscribe action of the bulletin head. It first logs a statistics event picked by search
     * type, login state and, for home search, whether the user already has channels; for example a
     * home search by a logged-in user with no channels logs
     * EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_LOGIN. Types 2 and 3 log nothing, and the
     * subscription request is sent for every type.
     */
    private SearchHeadView.OperationCallback mCallback = new SearchHeadView.OperationCallback() {
        @Override
        public void onClick() {
            // mCollected reflects the last rendered result, so a click after a matching result is
            // ignored until a new search resets the flag.
            if (!mCollected) {
                switch (mSearchType) {
                    case 0:
                        ArrayList<ChannelInfo> listChannel = BusinessManager.getInstance().
                                userModule().userChannels();
                        if (listChannel == null || listChannel.size() <= 0) {
                            if (BusinessManager.getInstance().userModule().isLogin()) {
                                StaticFunction.getStatisticsHelper().onEvent(
                                        StatisticsHelper.EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_LOGIN);
                            } else {
                                StaticFunction.getStatisticsHelper().onEvent(
                                        StatisticsHelper.EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_UNLOGIN);
                            }
                        } else {
                            if (BusinessManager.getInstance().userModule().isLogin()) {
                                StaticFunction.getStatisticsHelper().onEvent(
                                        StatisticsHelper.EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_HAS_SUB_LOGIN);
                            } else {
                                StaticFunction.getStatisticsHelper().onEvent(
                                        StatisticsHelper.EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_HAS_SUB_UNLOGIN);
                            }
                        }
                        break;
                    case 1:
                        if (BusinessManager.getInstance().userModule().isLogin()) {
                            StaticFunction.getStatisticsHelper().onEvent(
                                    StatisticsHelper.EVENT_CLICK_SUBSCRIBE_CHANNEL_CHANNEL_SEARCH_LOGIN);
                        } else {
                            StaticFunction.getStatisticsHelper().onEvent(
                                    StatisticsHelper.EVENT_CLICK_SUBSCRIBE_CHANNEL_CHANNEL_SEARCH_UNLOGIN);
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
                // The key is read from the edit box at click time, so text edited after the search
                // is what gets subscribed.
                String key = mEditSearch.getText().toString();
                BusinessManager.getInstance().userModule().addChannel(key,
                        new ModuleCallback.ChannelListCallback() {
                            @Override
                            public void onSuccess(List<ChannelInfo> channels) {
                                // Either head may be absent, since a section is built only when
                                // the reply contains it.
                                if (mBulletinHeadView != null) {
                                    mBulletinHeadView.updateOperationStatus(false);
                                }
                                if (mNewsHeadView != null) {
                                    mNewsHeadView.updateOperationStatus(false);
                                }
                                StaticFunction.getMessageHelper().showToast(
                                        SearchActivity.this.getString(R.string.text_booked),
                                        R.drawable.yidingyue2);
                                // The return home is not immediate: startBackTimer schedules it
                                // one second later, and onPause cancels it if the page is left
                                // first.
                                BackToHomePage();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            // On failure the heads stay as they were and the page stays open.
                            // Server errors are shown by the data layer; a request with no reply
                            // is reported here.
                            @Override
                            public void onError(int errorCode) {
                                if (errorCode == 0) {
                                    StaticFunction.getMessageHelper().showToast(
                                            getString(R.string.text_net_error_general));
                                }
                            }
                        });
            }
        }
    };
    /**
     * Subscribe action of the news head, with the same flow as mCallback but news statistics
     * events; in a home search it logs only when the user has no channels, and with one or more
     * channels it logs nothing.
     */
    private SearchHeadView.OperationCallback mClickNewsCallback = new SearchHeadView.OperationCallback() {
        @Override
        public void onClick() {
            if (!mCollected) {
                switch (mSearchType) {
                    case 0:
                        ArrayList<ChannelInfo> listChannel = BusinessManager.getInstance().
                                userModule().userChannels();
                        if (listChannel == null || listChannel.size() <= 0) {
                            if (BusinessManager.getInstance().userModule().isLogin()) {
                                StaticFunction.getStatisticsHelper().onEvent(
                                        StatisticsHelper.EVENT_CLICK_SUBSCRIBE_NEWS_HOME_SEARCH_LOGIN);
                            } else {
                                StaticFunction.getStatisticsHelper().onEvent(
                                        StatisticsHelper.EVENT_CLICK_SUBSCRIBE_NEWS_HOME_SEARCH_UNLOGIN);
                            }
                        }
                        break;
                    case 1:
                        if (BusinessManager.getInstance().userModule().isLogin()) {
                            StaticFunction.getStatisticsHelper().onEvent(
                                    StatisticsHelper.EVENT_CLICK_SUBSCRIBE_NEWS_CHANNEL_SEARCH_LOGIN);
                        } else {
                            StaticFunction.getStatisticsHelper().onEvent(
                                    StatisticsHelper.EVENT_CLICK_SUBSCRIBE_NEWS_CHANNEL_SEARCH_UNLOGIN);
                        }
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
                String key = mEditSearch.getText().toString();
                BusinessManager.getInstance().userModule().addChannel(key,
                        new ModuleCallback.ChannelListCallback() {
                            @Override
                            public void onSuccess(List<ChannelInfo> channels) {
                                if (mBulletinHeadView != null) {
                                    mBulletinHeadView.updateOperationStatus(false);
                                }
                                if (mNewsHeadView != null) {
                                    mNewsHeadView.updateOperationStatus(false);
                                }
                                StaticFunction.getMessageHelper().showToast(
                                        SearchActivity.this.getString(R.string.text_booked),
                                        R.drawable.yidingyue2);
                                BackToHomePage();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorCode) {
                                if (errorCode == 0) {
                                    StaticFunction.getMessageHelper().showToast(
                                            getString(R.string.text_net_error_general));
                                }
                            }
                        });
            }
        }
    };

    /**
     * Shared by all three history rows; the row passes its own key, the key is removed from
     * mSearchKeyList, and updateUI then reloads the list from bulletinModule, so the rows show
     * whatever searchHistory() returns afterwards.
     */
    private SearchHistoryItemView.ClickDelete mClickDelete = new SearchHistoryItemView.ClickDelete() {
        @Override
        public void onClickDelete(String searchKey) {
            mSearchKeyList.remove(searchKey);
            updateUI();
        }
    };
    /**
     * Pending return-to-home after a subscription; both are created in startBackTimer and set back
     * to null in stopBackTimer.
     */
    private TimerTask mBackTimerTask;
    private Timer mBackTimer;
    /**
     * Created during activity construction on the main thread, so the no-argument constructor
     * binds it to that thread's looper; the timer thread posts here because page navigation has to
     * happen on the main thread. Only message 0 is handled, and it goes back to the home page.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    StaticFunction.getPageHelper().backToPage(Define.KEY_PAGEID.PAGE_HOME);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        // Default to home search; init overrides it when the page info is present.
        mSearchType = 0;

        init();

        // Bring up the soft keyboard shortly after the page is shown
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // The one task is done, so the timer's thread ends here.
                timer.cancel();
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels a return to home still pending from a subscription, so leaving the page inside
        // the one-second window leaves the user where they went.
        stopBackTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds no items; returning true is the only effect.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home keys close the search page through the page helper, and the key is still
        // passed to super so its default handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_SEARCH);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The history rows replay their stored title as a new query; the cancel text closes the
        // page the same way the back key does.
        int nId = v.getId();
        switch (nId) {
            case R.id.activity_search_text_cancel:
                StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_SEARCH);
                break;
            case R.id.activity_search_view_historyone:
                selectFromHistory(mSearchHistoryItemViewOne.getTitle());
                break;
            case R.id.activity_search_view_historytwo:
                selectFromHistory(mSearchHistoryItemViewTwo.getTitle());
                break;
            case R.id.activity_search_view_historythree:
                selectFromHistory(mSearchHistoryItemViewThree.getTitle());
                break;
        }
    }

    /**
     * Goes through the edit box because every search method reads its query from mEditSearch
     * rather than taking it as an argument.
     */
    private void selectFromHistory(String key) {
        mEditSearch.setText(key);
        search();
    }

    private void init() {
        // When page info exists it must hold an Integer under "Type", which is unboxed into
        // mSearchType; "Title" may be absent, leaving mChannel null.
        Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo
                (Define.KEY_PAGEID.PAGE_SEARCH);

        if (data != null) {
            mSearchType = (Integer) data.get("Type");
            mChannel = (String) data.get("Title");
        }

        mLoadingView = (LoadingView) findViewById(R.id.activity_search_view_loading);
        mBackTextView = (TextView) findViewById(R.id.activity_search_text_cancel);
        mNoSearchLayout = (LinearLayout) findViewById(R.id.activity_search_layout_nosearch);
        mNoResultLayout = (LinearLayout) findViewById(R.id.activity_search_layout_noresult);
        mEditSearch = (ClearEditText) findViewById(R.id.activity_search_edit_search);
        mEditSearch.setOnEditorActionListener(mEditListener);
        // Focus goes to the query box so the keyboard opened by the delayed task in onCreate types
        // into it.
        mEditSearch.requestFocus();

        mBackTextView.setOnClickListener(SearchActivity.this);

        mSearchedScrollView = (ScrollView) findViewById(R.id.activity_search_layout_result);
        mContentLayout = (LinearLayout) findViewById(R.id.activity_search_layout_content);

        mSearchHistoryLayout = (LinearLayout)
                findViewById(R.id.activity_search_layout_searchhistory);
        mSearchHistoryItemViewOne = (SearchHistoryItemView) findViewById
                (R.id.activity_search_view_historyone);
        // All rows share one delete callback; the row identifies itself by the key it passes.
        mSearchHistoryItemViewOne.setCallback(mClickDelete);
        mSearchHistoryItemViewTwo = (SearchHistoryItemView) findViewById
                (R.id.activity_search_view_historytwo);
        mSearchHistoryItemViewTwo.setCallback(mClickDelete);
        mSearchHistoryItemViewThree = (SearchHistoryItemView) findViewById
                (R.id.activity_search_view_historythree);
        mSearchHistoryItemViewThree.setCallback(mClickDelete);

        mClearHistoryTextView = (TextView) findViewById(R.id
                .activity_search_text_clear);
        mClearHistoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is cleared in the module first, so the following updateUI reads the
                // emptied list and switches to the no-search layout.
                BusinessManager.getInstance().bulletinModule().clearSearchHistory();
                updateUI();
            }
        });
        mSearchHistoryItemViewOne.setOnClickListener(this);
        mSearchHistoryItemViewTwo.setOnClickListener(this);
        mSearchHistoryItemViewThree.setOnClickListener(this);
        // Initial history display, which needs the row views looked up above.
        updateUI();
    }

    /**
     * Shows the first three history entries in rows one to three. Example: with two entries, rows
     * one and two get them and row three is GONE; with five entries only the first three appear. A
     * null or empty list shows the no-search layout and makes the history block INVISIBLE, which
     * keeps its space. The result and no-result views are left untouched.
     */
    private void updateUI() {
        mSearchKeyList = BusinessManager.getInstance().bulletinModule()
                .searchHistory();
        // Size checks go from one upward, so any size of three or more takes the last branch,
        // which reads only indices 0 to 2.
        if (mSearchKeyList == null || mSearchKeyList.size() <= 0) {
            mNoSearchLayout.setVisibility(View.VISIBLE);
            mSearchHistoryLayout.setVisibility(View.INVISIBLE);
        } else {
            mNoSearchLayout.setVisibility(View.INVISIBLE);
            if (1 == mSearchKeyList.size()) {
                mSearchHistoryItemViewOne.setData(mSearchKeyList.get(0));
                mSearchHistoryItemViewOne.setVisibility(View.VISIBLE);
                mSearchHistoryItemViewTwo.setVisibility(View.GONE);
                mSearchHistoryItemViewThree.setVisibility(View.GONE);
            } else if (2 == mSearchKeyList.size()) {
                mSearchHistoryItemViewOne.setData(mSearchKeyList.get(0));
                mSearchHistoryItemViewTwo.setData(mSearchKeyList.get(1));
                mSearchHistoryItemViewOne.setVisibility(View.VISIBLE);
                mSearchHistoryItemViewTwo.setVisibility(View.VISIBLE);
                mSearchHistoryItemViewThree.setVisibility(View.GONE);
            } else {
                mSearchHistoryItemViewOne.setData(mSearchKeyList.get(0));
                mSearchHistoryItemViewTwo.setData(mSearchKeyList.get(1));
                mSearchHistoryItemViewThree.setData(mSearchKeyList.get(2));
                mSearchHistoryItemViewOne.setVisibility(View.VISIBLE);
                mSearchHistoryItemViewTwo.setVisibility(View.VISIBLE);
                mSearchHistoryItemViewThree.setVisibility(View.VISIBLE);
            }
            mSearchHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Home-page search. On success the reply is rendered and the spinner hidden; on failure the
     * result and no-result views are hidden and the no-search layout is shown, so the screen falls
     * back to its idle state.
     */
    private void searchHome() {
        mBulletinInfo = null;
        mChannelInfo = null;
        mNewsInfo = null;
        mLoadingView.setVisibility(View.VISIBLE);

        String strKey = mEditSearch.getText().toString();
        // The query is the edit box text at request time, and the reply is handled through the two
        // callbacks given here.
        BusinessManager.getInstance().bulletinModule().searchInHomePage(strKey,
                new ModuleCallback.AssembleListCallback() {
                    @Override
                    public void onSuccess(List<AssembleInfo> assembles) {
                        showSearchResult(assembles);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        mSearchedScrollView.setVisibility(View.INVISIBLE);
                        mNoResultLayout.setVisibility(View.INVISIBLE);
                        mNoSearchLayout.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Channel-page search, scoped by mChannel (from the page's "Title") and the typed key; success
     * and failure are handled as in searchHome.
     */
    private void searchChannel() {
        mBulletinInfo = null;
        mChannelInfo = null;
        mNewsInfo = null;
        mLoadingView.setVisibility(View.INVISIBLE);

        String strKey = mEditSearch.getText().toString();
        BusinessManager.getInstance().bulletinModule().searchInChannelPage(mChannel, strKey,
                new ModuleCallback.AssembleListCallback() {
                    @Override
                    public void onSuccess(List<AssembleInfo> assembles) {
                        showSearchResult(assembles);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        mSearchedScrollView.setVisibility(View.INVISIBLE);
                        mNoResultLayout.setVisibility(View.INVISIBLE);
                        mNoSearchLayout.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * News-page search with the same clear, query and render steps as searchHome.
     */
    private void searchNews() {
        mBulletinInfo = null;
        mChannelInfo = null;
        mNewsInfo = null;
        mLoadingView.setVisibility(View.VISIBLE);

        String strKey = mEditSearch.getText().toString();
        BusinessManager.getInstance().bulletinModule().searchInNewsPage(strKey,
                new ModuleCallback.AssembleListCallback() {
                    @Override
                    public void onSuccess(List<AssembleInfo> assembles) {
                        showSearchResult(assembles);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        mSearchedScrollView.setVisibility(View.INVISIBLE);
                        mNoResultLayout.setVisibility(View.INVISIBLE);
                        mNoSearchLayout.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Search routed to searchInRecommendPage for type 2; the key is read before the spinner is
     * shown, with handling otherwise as in searchHome.
     */
    private void searchBulletin() {
        mBulletinInfo = null;
        mChannelInfo = null;
        mNewsInfo = null;

        String strKey = mEditSearch.getText().toString();
        mLoadingView.setVisibility(View.VISIBLE);
        BusinessManager.getInstance().bulletinModule().searchInRecommendPage(strKey,
                new ModuleCallback.AssembleListCallback() {
                    @Override
                    public void onSuccess(List<AssembleInfo> assembles) {
                        showSearchResult(assembles);
                        mLoadingView.setVisibility(View.INVISIBLE);
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        mSearchedScrollView.setVisibility(View.INVISIBLE);
                        mNoResultLayout.setVisibility(View.INVISIBLE);
                        mNoSearchLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * mCollected must be reset here because showSearchResult only ever sets it to true: when the
     * user has channels and none matches, it leaves the flag untouched, so without this reset a
     * match from an earlier query would carry over.
     */
    private void search() {
        mCollected = false;
        switch (mSearchType) {
            case 0:
                searchHome();
                break;
            case 1:
                searchChannel();
                break;
            case 2:
                searchBulletin();
                break;
            case 3:
                searchNews();
                break;
        }
    }

    /**
     * Rebuilds the result list. A null result leaves the screen as it was, and one with no item in
     * any section shows the no-result layout instead of sections. mCollected is worked out before
     * any section is added because the head views capture it when they are built.
     */
    private void showSearchResult(List<AssembleInfo> listResult) {
        if (listResult != null) {
            String keySearch = mEditSearch.getText().toString();
            ArrayList<ChannelInfo> channelInfos = BusinessManager.getInstance().
                    userModule().userChannels();
            int i;
            // Case-sensitive exact match of the query against each channel name. Example: channels
            // "A" and "B" with query "B" set mCollected true at i = 1 and stop the loop; a null
            // channel list sets it false; an empty list leaves the false that search() set.
            if (channelInfos != null) {
                int nCount = channelInfos.size();
                for (i = 0; i < nCount; i++) {
                    ChannelInfo info = channelInfos.get(i);
                    if (info.name.equals(keySearch)) {
                        mCollected = true;
                        break;
                    }
                }
            } else {
                mCollected = false;
            }
            // ORs "has items" over all sections; with section sizes 0, 3, 0 bFound is true. Every
            // section's data list must be non-null, since size() is called on each.
            boolean bFound = false;
            for (AssembleInfo part : listResult) {
                bFound = bFound || part.data.size() > 0;
            }
            mNoResultLayout.setVisibility(bFound ? View.INVISIBLE : View.VISIBLE);
            mSearchedScrollView.setVisibility(View.VISIBLE);
            mContentLayout.removeAllViews();
            // When nothing was found the loop runs zero times, so the just-emptied content view
            // stays empty and only the no-result layout shows.
            int nCount = bFound ? listResult.size() : 0;
            for (i = 0; i < nCount; i++) {
                AssembleInfo.AssemblePart key = listResult.get(i).key;
                // Sections with any other key are skipped; each unchecked cast relies on the part
                // key matching the type of the section's data.
                switch (key) {
                    case NEWS_PART:
                        mNewsInfo = (AssembleInfo<NewsInfo>) listResult.get
                                (i);
                        addNewsList();
                        break;
                    case BULLETIN_PART:
                        mBulletinInfo =
                                (AssembleInfo<BulletinInfo>) listResult.get
                                        (i);
                        addBulletinList();
                        break;
                    case CHANNEL_PART:
                        mChannelInfo =
                                (AssembleInfo<BulletinInfo>) listResult.get
                                        (i);
                        addChannelList();
                        break;
                }
            }
        }
    }

    /**
     * Appends the news section: a head and separator only when there are items, then each item,
     * then a footer. The footer is added even when the list is empty, so a reply where another
     * section has data still shows a lone news footer.
     */
    private void addNewsList() {
        if (mNewsInfo != null) {
            List<NewsInfo> listNews = mNewsInfo.data;
            int nCount = listNews.size();

            if (nCount > 0) {
                mNewsHeadView = new SearchHeadView(getApplicationContext());
                // The news head uses the news subscribe callback, and is stored so a successful
                // subscription can update it.
                mNewsHeadView.setCallback(mClickNewsCallback);
                String title = mNewsInfo.name;
                mNewsHeadView.setData(title, true, mCollected, true);
                LinearLayout.LayoutParams headParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // getDimension returns pixels as a float and the cast truncates, so for example
                // 15.75 px becomes a 15 px margin.
                headParams.leftMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                headParams.rightMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                headParams.topMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                mContentLayout.addView(mNewsHeadView, headParams);

                ImageView imgSeperator = new ImageView
                        (getApplicationContext());
                imgSeperator.setImageResource(R.color.color_separator_bg);
                LinearLayout.LayoutParams headSeperatorParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headSeperatorParams.leftMargin = (int) getResources()
                        .getDimension(R
                                .dimen.margin);
                headSeperatorParams.rightMargin = (int) getResources()
                        .getDimension(R.dimen.margin);

                headSeperatorParams.height = (int) getResources()
                        .getDimension(R.dimen.height_seperator);
                mContentLayout.addView(imgSeperator, headSeperatorParams);
            }

            for (int i = 0; i < nCount; i++) {
                SearchItemView itemView = new SearchItemView
                        (getApplicationContext());
                NewsInfo info = listNews.get(i);

                // The current query is read from the edit box for every item and passed with the
                // title to Utils.formateTitle.
                String title = Utils.formateTitle(info.title, mEditSearch
                        .getText
                                ().toString());
                String date = Utils.getDate(info.released);
                String id = info.id;
                boolean bNews = true;
                // bNews is true for this section and false in the other two; the search type is
                // passed to each item as well.
                itemView.setData(title, date, id, bNews, mSearchType);

                LinearLayout.LayoutParams itemparams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout
                                .LayoutParams.WRAP_CONTENT);
                itemparams.leftMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                itemparams.rightMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                mContentLayout.addView(itemView, itemparams);

                // Separators go only between items: three items get two separators, after the
                // first and the second.
                if (i < nCount - 1) {
                    ImageView imgSeperator = new ImageView
                            (getApplicationContext());
                    imgSeperator.setImageResource(R.color.color_separator_bg);
                    // The separator has an image in the separator color and a card-colored
                    // background; the horizontal padding equal to the margin lets the background
                    // show at both ends.
                    imgSeperator.setBackgroundResource(R
                            .color
                            .color_card_bg);
                    LinearLayout.LayoutParams params = new LinearLayout
                            .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                    int temp = (int) getResources().getDimension(R.dimen
                            .margin);
                    params.leftMargin = temp;
                    params.rightMargin = temp;
                    params.height = (int) getResources().getDimension(R
                            .dimen.height_seperator);
                    imgSeperator.setPadding(temp, 0, temp, 0);
                    mContentLayout.addView(imgSeperator, params);
                }
            }

            // Footer tap: when the user has at least one channel, a statistics event is logged for
            // search types 0 and 1; then, for any state, the search-more page opens with the
            // current text under "Key" and 2 under "Type" (the bulletin footer sends 0 and the
            // channel footer 1).
            SearchBottomView bottomView = new SearchBottomView(getApplicationContext());
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ChannelInfo> listChannel = BusinessManager.getInstance().
                            userModule().userChannels();
                    if (listChannel != null && listChannel.size() > 0) {
                        switch (mSearchType) {
                            case 0:
                                if (BusinessManager.getInstance().userModule().isLogin()) {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_SEARCH_MORE_NEWS_HAS_SUB_LOGIN);
                                } else {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_SEARCH_MORE_NEWS_HAS_SUB_UNLOGIN);
                                }
                                break;
                            case 1:
                                if (BusinessManager.getInstance().userModule().isLogin()) {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_MORE_NEWS_CHANNEL_SEARCH_LOGIN);
                                } else {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_MORE_NEWS_CHANNEL_SEARCH_UNLOGIN);
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                        }
                    }
                    Map<String, Object> data = new HashMap<String, Object>();
                    String key = mEditSearch.getText().toString();
                    data.put("Key", key);
                    data.put("Type", 2);
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH_MORE, data);
                }
            });
            bottomView.setData(getString(R.string.text_searchlist_booked_more));
            mContentLayout.addView(bottomView);
        }
    }

    /**
     * Appends the bulletin section with the same layout as addNewsList; its head uses mCallback
     * and is stored in mBulletinHeadView, and its footer sends 0 as "Type".
     */
    private void addBulletinList() {
        if (mBulletinInfo != null) {
            List<BulletinInfo> listBulletin = mBulletinInfo.data;
            int nCount = listBulletin.size();

            if (nCount > 0) {
                mBulletinHeadView = new SearchHeadView(getApplicationContext());
                mBulletinHeadView.setCallback(mCallback);
                String title = mBulletinInfo.name;
                // mCollected is passed as worked out for this reply; the news head passes true as
                // the last argument where this one passes false.
                mBulletinHeadView.setData(title, true, mCollected, false);
                LinearLayout.LayoutParams headParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headParams.leftMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                headParams.rightMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                headParams.topMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                mContentLayout.addView(mBulletinHeadView, headParams);

                ImageView imgSeperator = new ImageView
                        (getApplicationContext());
                imgSeperator.setImageResource(R.color.color_separator_bg);
                LinearLayout.LayoutParams headSeperatorParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headSeperatorParams.leftMargin = (int) getResources()
                        .getDimension(R
                                .dimen.margin);
                headSeperatorParams.rightMargin = (int) getResources()
                        .getDimension(R.dimen.margin);

                headSeperatorParams.height = (int) getResources()
                        .getDimension(R
                                .dimen.height_seperator);
                mContentLayout.addView(imgSeperator, headSeperatorParams);
            }

            for (int i = 0; i < nCount; i++) {
                SearchItemView itemView = new SearchItemView
                        (getApplicationContext());
                BulletinInfo info = listBulletin.get(i);

                String title = Utils.formateTitle(info.title, mEditSearch
                        .getText
                                ().toString());
                String date = Utils.getDate(info.released);
                String id = info.id;
                boolean bNews = false;
                itemView.setData(title, date, id, bNews, mSearchType);

                LinearLayout.LayoutParams itemparams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout
                                .LayoutParams.WRAP_CONTENT);
                itemparams.leftMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                itemparams.rightMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                mContentLayout.addView(itemView, itemparams);

                if (i < nCount - 1) {
                    ImageView imgSeperator = new ImageView
                            (getApplicationContext());
                    imgSeperator.setImageResource(R.color.color_separator_bg);
                    imgSeperator.setBackgroundResource(R
                            .color
                            .color_card_bg);
                    LinearLayout.LayoutParams params = new LinearLayout
                            .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                    int temp = (int) getResources().getDimension(R.dimen
                            .margin);
                    params.leftMargin = temp;
                    params.rightMargin = temp;
                    params.height = (int) getResources().getDimension(R
                            .dimen.height_seperator);
                    imgSeperator.setPadding(temp, 0, temp, 0);
                    mContentLayout.addView(imgSeperator, params);
                }
            }

            SearchBottomView bottomView = new SearchBottomView(getApplicationContext());
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ChannelInfo> listChannel = BusinessManager.getInstance().
                            userModule().userChannels();
                    if (listChannel != null && listChannel.size() > 0) {
                        switch (mSearchType) {
                            case 0:
                                if (BusinessManager.getInstance().userModule().isLogin()) {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_SEARCH_MORE_PROJECT_HAS_SUB_LOGIN);
                                } else {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_SEARCH_MORE_PROJECT_HAS_SUB_UNLOGIN);
                                }
                                break;
                            case 1:
                                if (BusinessManager.getInstance().userModule().isLogin()) {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_MORE_CHANNEL_CHANNEL_SEARCH_LOGIN);
                                } else {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_MORE_CHANNEL_CHANNEL_SEARCH_UNLOGIN);
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                        }
                    }
                    Map<String, Object> data = new HashMap<String, Object>();
                    String key = mEditSearch.getText().toString();
                    data.put("Key", key);
                    // The value passed as "Type" is what tells the three footers apart on the
                    // search-more page.
                    data.put("Type", 0);
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH_MORE, data);
                }
            });
            bottomView.setData(getString(R.string.text_searchlist_booked_more));
            mContentLayout.addView(bottomView);
        }
    }

    /**
     * Appends the channel section with the same layout as addNewsList. Its head is a local view
     * with no callback, and it gets false in place of mCollected, so it never reflects the
     * subscription state. Its footer sends 1 as "Type".
     */
    private void addChannelList() {
        if (mChannelInfo != null) {
            List<BulletinInfo> listBulletin = mChannelInfo.data;
            int nCount = listBulletin.size();

            if (nCount > 0) {
                SearchHeadView headView = new SearchHeadView(getApplicationContext());
                String title = mChannelInfo.name;
                // Both middle arguments are fixed to false here, while the news and bulletin heads
                // pass true and mCollected.
                headView.setData(title, false, false, false);
                LinearLayout.LayoutParams headParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headParams.leftMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                headParams.rightMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                headParams.topMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                mContentLayout.addView(headView, headParams);

                ImageView imgSeperator = new ImageView
                        (getApplicationContext());
                imgSeperator.setImageResource(R.color.color_separator_bg);
                LinearLayout.LayoutParams headSeperatorParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                headSeperatorParams.leftMargin = (int) getResources()
                        .getDimension(R
                                .dimen.margin);
                headSeperatorParams.rightMargin = (int) getResources()
                        .getDimension(R.dimen.margin);

                headSeperatorParams.height = (int) getResources()
                        .getDimension(R
                                .dimen.height_seperator);
                mContentLayout.addView(imgSeperator, headSeperatorParams);
            }

            for (int i = 0; i < nCount; i++) {
                SearchItemView itemView = new SearchItemView
                        (getApplicationContext());
                BulletinInfo info = listBulletin.get(i);

                String title = Utils.formateTitle(info.title, mEditSearch
                        .getText
                                ().toString());
                String date = Utils.getDate(info.released);
                String id = info.id;
                boolean bNews = false;
                itemView.setData(title, date, id, bNews, mSearchType);

                LinearLayout.LayoutParams itemparams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout
                                .LayoutParams.WRAP_CONTENT);
                itemparams.leftMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                itemparams.rightMargin = (int) getResources().getDimension(R
                        .dimen.margin);
                mContentLayout.addView(itemView, itemparams);

                if (i < nCount - 1) {
                    ImageView imgSeperator = new ImageView
                            (getApplicationContext());
                    imgSeperator.setImageResource(R.color.color_separator_bg);
                    imgSeperator.setBackgroundResource(R
                            .color
                            .color_card_bg);
                    LinearLayout.LayoutParams params = new LinearLayout
                            .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout
                                    .LayoutParams.WRAP_CONTENT);
                    int temp = (int) getResources().getDimension(R.dimen
                            .margin);
                    params.leftMargin = temp;
                    params.rightMargin = temp;
                    params.height = (int) getResources().getDimension(R
                            .dimen.height_seperator);
                    imgSeperator.setPadding(temp, 0, temp, 0);
                    mContentLayout.addView(imgSeperator, params);
                }
            }

            SearchBottomView bottomView = new SearchBottomView(getApplicationContext());
            bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ChannelInfo> listChannel = BusinessManager.getInstance().
                            userModule().userChannels();
                    if (listChannel != null && listChannel.size() > 0) {
                        switch (mSearchType) {
                            case 0:
                                if (BusinessManager.getInstance().userModule().isLogin()) {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_SEARCH_MORE_LOCAL_HAS_SUB_LOGIN);
                                } else {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_SEARCH_MORE_LOCAL_HAS_SUB_UNLOGIN);
                                }
                                break;
                            case 1:
                                if (BusinessManager.getInstance().userModule().isLogin()) {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_MORE_BOOKED_CHANNEL_SEARCH_LOGIN);
                                } else {
                                    StaticFunction.getStatisticsHelper().onEvent(
                                            StatisticsHelper.EVENT_CLICK_MORE_BOOKED_CHANNEL_SEARCH_UNLOGIN);
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                        }
                    }
                    Map<String, Object> data = new HashMap<String, Object>();
                    String key = mEditSearch.getText().toString();
                    data.put("Key", key);
                    data.put("Type", 1);
                    StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_SEARCH_MORE, data);
                }
            });
            bottomView.setData(getString(R.string.text_searchlist_booked_more));
            mContentLayout.addView(bottomView);
        }
    }

    /**
     * Left empty; no adapter view in this class registers the activity as its item-click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Only entry point for the delayed return home; both subscribe callbacks call it on success.
     */
    private void BackToHomePage() {
        startBackTimer();
    }

    // Returns to the home page one second after a successful subscription
    private void startBackTimer() {
        // A cancelled Timer cannot schedule again and a TimerTask can be scheduled only once, so
        // any previous pair is stopped and discarded. Since stopBackTimer nulls both fields, the
        // two null checks below always create fresh objects. Example: two subscriptions half a
        // second apart cancel the first return, and the second one fires one second after the
        // second subscription.
        stopBackTimer();
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }

        if (mBackTimerTask == null) {
            mBackTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
        }

        // The task runs on the Timer's own thread, so it only posts message 0 to mHandler, which
        // does the navigation on the main thread.
        mBackTimer.schedule(mBackTimerTask, 1000);
    }

    /**
     * Cancelling the Timer drops any task still scheduled on it and ends its thread; cancelling
     * the task as well and nulling both fields makes the next startBackTimer build new ones. It
     * does nothing when no timer is pending.
     */
    private void stopBackTimer() {
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }

        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
    }
}
