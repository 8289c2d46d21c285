/*
 * Keeps an in-memory cache of tender bulletins and news items fetched through DataSource and hands
 * the UI live lists for recommendations, channels, industry news, searches, follows, collections
 * and a home page. Each item parsed from a response goes through setBulletin or setNews, which
 * registers the first object seen per id in m_bulletins or m_news; followed(), collected() and the
 * follow/collect toggles read and update those registered objects. List loading comes in pairs: a
 * load/reload method clears its list and asks for offset 0, and the matching request method passes
 * the current list size as the offset and appends. onStart reads a preference flag and then
 * onResume restores lists from bulletin.json, while onPause writes them back, capping most lists
 * at 30 entries. Follow, collect, correction and home loading change behaviour depending on
 * whether the user module reports a login.
 */
package com.bravofen.app.business.module;

import com.google.gson.Gson;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.common.Utility;
import com.bravofen.app.datasource.DataCallback;
import com.bravofen.app.datasource.DataSource;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network method is asynchronous: it returns right after handing callbacks to DataSource,
 * and success receives one of this module's own list fields, not a copy, so later loads change
 * what an earlier caller still holds.
 */
public class BulletinModule extends ModuleBase {
    /**
     * Preference key whose presence marks that the user has collected news at least once; onStart
     * only tests it against null.
     */
    private final static String COLLECTED_NEWS_KEY = "collectedNews";

    /**
     * Set to true only on the logged-in success path of collectNews and never cleared here, so a
     * reader must reset it with setCollectedChanged(false) after acting on it.
     */
    private boolean m_CollectedChanged;
    public void setCollectedChanged(boolean bChanged) {
        m_CollectedChanged = bChanged;
    }
    public boolean getCollectedChanged() {return  m_CollectedChanged;}
    /**
     * Cached form of the COLLECTED_NEWS_KEY preference, so hasCollected() needs no storage read.
     */
    private boolean m_hasCollectedNews;
    /**
     * Bulletin per id, keeping the first object parsed for that id; later parsed copies only add
     * fields to it through synchronizeBulletin, and the follow toggles change its is_followed
     * flag.
     */
    private Map<String, BulletinInfo> m_bulletins = new HashMap();
    /**
     * News item per id, handled the same way as m_bulletins through synchronizeNews, with
     * collectNews changing its is_collected flag.
     */
    private Map<String, NewsInfo> m_news = new HashMap();

    @Override
    public void onStart() {
        // Any stored value counts, even the text "false", because only null is tested; collectNews
        // writes "true" here the first time news is collected.
        m_hasCollectedNews = Utility.readPreference(COLLECTED_NEWS_KEY) != null;
        // Delegating to onResume makes the local file load both at start and on every resume, each
        // time replacing lists that the file holds non-empty.
        onResume();
    }

    @Override
    public void onResume() {
        // The map holds the keys onPause wrote; when nothing comes back every list keeps its
        // current in-memory contents.
        Map<String, Object> data = Utility.readLocalFile("bulletin.json");
        if (data != null) {
            ArrayList<String> searchHistory = (ArrayList) data.get("searchHistory");
            // A missing or empty stored list is skipped, so an empty file entry never wipes
            // entries that are already in memory.
            if (searchHistory != null && searchHistory.size() > 0) {
                m_searchHistory = searchHistory;
            }
            // Items restored here are put straight into the lists without passing through
            // setBulletin or setNews, so they are not in m_bulletins or m_news and followed() or
            // collected() returns false for them until the same id is parsed from a response.
            ArrayList<BulletinInfo>   follows = (ArrayList) data.get("follows");
            if(follows != null && follows.size() > 0) {
                m_follows = follows;
            }
            ArrayList<NewsInfo>   collections = (ArrayList) data.get("collections");
            if(collections != null && collections.size() > 0) {
                m_collections = collections;
            }

            // The home sections are restored uncapped, as onPause saved them.
            ArrayList<AssembleInfo>  listHome = (ArrayList) data.get("home");
            if (listHome != null && listHome.size() > 0) {
                m_home = listHome;
            }

            ArrayList<BulletinInfo>  listRecommend = (ArrayList) data.get("recommend");
            if (listRecommend != null && listRecommend.size() > 0) {
                m_recommends = listRecommend;
            }
        }
    }

    @Override
    public void onPause() {
        // Keys here must match those onResume reads: searchHistory, follows, collections, home and
        // recommend.
        Map<String, Object>  data = new HashMap<>();
        // Search history is stored in full, with no cap.
        data.put("searchHistory", m_searchHistory);
        // at most this many entries of each list are stored locally
        int count = 30;
        // subList(0, 30) keeps the front of the list, where followBulletin and collectNews insert
        // new items; with 45 follows, entries 0 to 29 are stored and the last 15 are dropped from
        // the file.
        if (m_follows.size() > count) {
            data.put("follows", m_follows.subList(0, count));
        }
        else {
            data.put("follows", m_follows);
        }

        if (m_collections.size() > count) {
            data.put("collections", m_collections.subList(0, count));
        }
        else {
            data.put("collections", m_collections);
        }
        // Home sections are never capped, unlike the three item lists.
        data.put("home", m_home);
        if (m_recommends.size() > count) {
            data.put("recommend", m_recommends.subList(0, count));
        }
        else {
            data.put("recommend", m_recommends);
        }

        // The sublists are views of the live lists, so they are read at this point, during the
        // write.
        Utility.writeLocalFile("bulletin.json", data);
    }

    /**
     * Answers from the cached flag set in onStart or by collectNews, not from the current
     * collection list, so it stays true after every collection is removed.
     */
    public boolean hasCollected() {
        return m_hasCollectedNews;
    }

    /**
     * Newest keyword first: each search method inserts at index 0 only when the exact,
     * case-sensitive string is not already present, and nothing limits its length.
     */
    private List<String>  m_searchHistory = new ArrayList<>();

    public List<String> searchHistory() {
        return m_searchHistory;
    }

    /**
     * Clears memory only; the emptied list reaches bulletin.json at the next onPause.
     */
    public void clearSearchHistory() {
        m_searchHistory.clear();
    }

    /**
     * First pages of recommended bulletins; also restored from and saved to bulletin.json under
     * the key "recommend".
     */
    private List<BulletinInfo>  m_recommends = new ArrayList<>();
    private List<AssembleInfo>  m_home = new ArrayList<>();
    /**
     * One list per channel name, created on the first successful reloadChannel or requestChannel
     * for that name.
     */
    private Map<String, List<BulletinInfo>>  m_channels = new HashMap<String, List<BulletinInfo>>();
    /**
     * Industry news list behind news(), filled by reloadNews and requestNews.
     */
    private List<NewsInfo>  m_industries = new ArrayList<>();
    /**
     * Sections of the most recent search; all four search methods replace its contents, whichever
     * page started them.
     */
    private List<AssembleInfo>  m_searches = new ArrayList<>();
    /**
     * Shared by the all-bulletins and all-channels pairs, so the offset used by a request method
     * is the size left by whichever of them last filled it.
     */
    private List<BulletinInfo> m_allBulletins = new ArrayList<>();
    private List<NewsInfo>   m_allNews = new ArrayList<>();
    /**
     * Followed bulletins, newest local follow first; persisted by onPause and refilled by
     * loadFollows when logged in.
     */
    private List<BulletinInfo>  m_follows = new ArrayList<BulletinInfo>();
    /**
     * Collected news, ordered and persisted like m_follows.
     */
    private List<NewsInfo>  m_collections = new ArrayList<>();

    /**
     * Each getter returns the live list field; changing it changes module state and what onPause
     * writes.
     */
    public List<BulletinInfo> recommends() {
        return m_recommends;
    }
    public List<AssembleInfo> home() {
        return m_home;
    }
    /**
     * Returns null until a channel load for that exact name has succeeded.
     */
    public List<BulletinInfo>  channel(String channel) {
        return m_channels.get(channel);
    }
    /**
     * Returns m_industries, the list filled by reloadNews and requestNews.
     */
    public List<NewsInfo> news() {
        return m_industries;
    }
    public List<AssembleInfo> searches() {
        return m_searches;
    }
    public List<BulletinInfo> allBulletins() {
        return m_allBulletins;
    }
    public List<NewsInfo>  allNews() {
        return m_allNews;
    }
    public List<BulletinInfo> follows() {
        return m_follows;
    }
    public List<NewsInfo> collections() {
        return m_collections;
    }
    /**
     * Empties the lists in place, so callers holding them see the change; the is_followed and
     * is_collected flags on cached objects are left as they are, so followed() and collected()
     * still read them.
     */
    public void clearUserData() {
        m_follows.clear();
        m_collections.clear();
    }

    /**
     * Unknown ids answer false; a known id answers the flag of its registered object, which follow
     * toggles and detail loads update.
     */
    public boolean followed(String bulletinID) {
        BulletinInfo  bulletinInfo = m_bulletins.get(bulletinID);
        return (bulletinInfo != null) ? bulletinInfo.is_followed : false;
    }

    /**
     * Same lookup as followed(), against m_news and is_collected.
     */
    public boolean collected(String newsID) {
        NewsInfo newsInfo = m_news.get(newsID);
        return (newsInfo != null) ? newsInfo.is_collected : false;
    }

    /**
     * Uses the cached bulletin when it is marked complete; otherwise fetches the detail and parses
     * it with completed true so synchronizeBulletin can copy the detail fields into the cached
     * entry.
     */
    public void bulletinDetail(String bulletinID, final ModuleCallback.BulletinInfoCallback success, final ModuleCallback.ErrorCallback error) {
        BulletinInfo  bulletinInfo = m_bulletins.get(bulletinID);
        // Items parsed from list responses are marked incomplete, so a bulletin seen only in a
        // list still goes to the network here.
        if (bulletinInfo == null || !bulletinInfo.completed){
            DataSource.getInstance().bulletinDetail(bulletinID, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // The freshly parsed object is what success receives; when the id was already
                    // cached, that cached object is a different instance that only had fields
                    // copied into it.
                    BulletinInfo bulletinInfo = setBulletin(results.toString(), true);
                    if (success != null) {
                        success.onSuccess(bulletinInfo);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else if (success != null) {
            // Cache hit: success runs synchronously, before bulletinDetail returns, and error is
            // never called.
            success.onSuccess(bulletinInfo);
        }
    }

    /**
     * Same cache-or-fetch flow as bulletinDetail, for news items through m_news and setNews.
     */
    public void newsDetail(String newsID, final ModuleCallback.NewsInfoCallback success, final ModuleCallback.ErrorCallback error) {
        NewsInfo newsInfo = m_news.get(newsID);
        if ( newsInfo == null || !newsInfo.completed ){
            DataSource.getInstance().newsDetail(newsID, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // Parsing with completed true lets synchronizeNews copy the detail fields into
                    // an incomplete cached entry.
                    NewsInfo newsInfo =  setNews(results.toString(), true);
                    if (success != null) {
                        success.onSuccess(newsInfo);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else if (success != null) {
            success.onSuccess(newsInfo);
        }
    }

    /**
     * Refreshes from offset 0; the old entries are cleared only inside the success callback, so a
     * failed request leaves the previous list intact.
     */
    public void reloadRecommends(final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().bulletinList(0, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_recommends.clear();
                // org.json throws JSONException when "results" is absent or not an array; that
                // exception leaves onSucceed, skipping success, and goes to DataSource.
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // Each element is turned back into text and parsed by Gson; these list
                        // items are marked incomplete, so detail views still fetch them.
                        BulletinInfo  bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        m_recommends.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_recommends);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Paging uses the current list size as offset: with 20 recommendations loaded the request asks
     * from 20 and appends the new page after them.
     */
    public void requestRecommends(final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().bulletinList(m_recommends.size(), new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo  bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        m_recommends.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_recommends);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });

    }

    /**
     * Like reloadRecommends but for one channel's list, which is created on first use and
     * otherwise emptied in place so callers holding it see the new page.
     */
    public void reloadChannel(final String channel, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().bulletinList(channel, 0, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                // The list is looked up again inside the callback because the map may have changed
                // while the request was in flight.
                List<BulletinInfo>   channels = m_channels.get(channel);
                if (channels == null) {
                    channels = new ArrayList<BulletinInfo>();
                    m_channels.put(channel, channels);
                }
                else {
                    channels.clear();
                }

                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo  bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        channels.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(channels);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });

    }

    /**
     * Offset is 0 when this channel has no list yet, so the first call acts as a first-page load
     * without clearing.
     */
    public void requestChannel(final String channel, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        List<BulletinInfo> channels = m_channels.get(channel);
        int offset = (channels == null) ? 0 : channels.size();
        DataSource.getInstance().bulletinList(channel, offset, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                // Read again at callback time and created if still missing, then appended to;
                // success gets that same list.
                List<BulletinInfo>   channels = m_channels.get(channel);
                if (channels == null) {
                    channels = new ArrayList<BulletinInfo>();
                    m_channels.put(channel, channels);
                }
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        channels.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(channels);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Refreshes m_industries from offset 0, clearing it only on success.
     */
    public void reloadNews(final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().newsList(0, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_industries.clear();
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        m_industries.add(newsInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_industries);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    public void requestNews(final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        // Offset equals the number of news items already held, and the new page is appended.
        DataSource.getInstance().newsList(m_industries.size(), new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        m_industries.add(newsInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_industries);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Logged-in users get the server's index sections, ordered by their channel list; logged-out
     * users get a search on their first channel, split into a bulletin section and a news section.
     */
    public void loadHome(final ModuleCallback.AssembleListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().indexList(new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // Cleared at callback time, so a failed request keeps the previous home
                    // sections.
                    m_home.clear();

                    // Each top-level key of the response becomes one section: "news", in any
                    // letter case, becomes the news section with a localized title, and any other
                    // key becomes a bulletin section named after the key.
                    Iterator<String>  iter = results.keys();
                    while(iter.hasNext()) {
                        String   key = iter.next();
                        if (key.equalsIgnoreCase("news")) {
                            AssembleInfo<NewsInfo> allNewsInfo = new AssembleInfo<>();
                            allNewsInfo.key = AssembleInfo.AssemblePart.NEWS_PART;
                            allNewsInfo.name = GeneralHelper.getString(R.string.text_exhibition_news);
                            JSONArray jsonArray = results.getJSONArray(key);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                                    allNewsInfo.data.add(newsInfo);
                                }
                            }
                            m_home.add(allNewsInfo);
                        } else {
                            AssembleInfo<BulletinInfo>  bulletinPart = new AssembleInfo<>();
                            bulletinPart.key = AssembleInfo.AssemblePart.BULLETIN_PART;
                            bulletinPart.name = key;
                            JSONArray jsonArray = results.getJSONArray(key);
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                                    bulletinPart.data.add(bulletinInfo);
                                }
                            }

                            m_home.add(bulletinPart);
                        }
                    }

                    // Section order follows the position of each channel name in the user's
                    // channel list.
                    List<ChannelInfo>  channels = BusinessManager.getInstance().userModule().userChannels();
                    // Maps channel name to index; with channels [A, B] it holds A=0 and B=1.
                    final Map<String, Integer> sorting = new HashMap<>();
                    for (int i = 0; i < channels.size(); ++i) {
                        sorting.put(channels.get(i).name, i);
                    }
                    Collections.sort(m_home, new Comparator<AssembleInfo>() {
                        @Override
                        public int compare(AssembleInfo lhs, AssembleInfo rhs) {
                            // Pushes the news section toward the end: on the right it always
                            // compares greater, and on the left its localized name usually has no
                            // entry in sorting, so it gets the fallback rank.
                            if (rhs.key == AssembleInfo.AssemblePart.NEWS_PART) {
                                return -1;
                            }

                            // Names absent from sorting rank as m_home.size(): with 4 sections an
                            // unknown name ranks 4, which still comes before a channel at index 5
                            // or later in the user's list.
                            int    lPos = sorting.get(lhs.name) != null ? sorting.get(lhs.name) : m_home.size();
                            int    rPos = sorting.get(rhs.name) != null ? sorting.get(rhs.name) : m_home.size();
                            return Integer.compare(lPos, rPos);
                        }
                    });

                    if (success != null) {
                        success.onSuccess(m_home);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        }
        else {
            // Without a login the home page needs at least one user channel, whose name serves as
            // the search keyword.
            if (BusinessManager.getInstance().userModule().userChannels().size() > 0) {
                final String keyword = BusinessManager.getInstance().userModule().userChannels().get(0).name;
                // An empty channel argument searches across all channels, as in the search methods
                // below.
                DataSource.getInstance().searchList(keyword, "", new DataCallback.SuccessCallback() {
                    @Override
                    public void onSucceed(JSONObject results) throws JSONException {
                        m_home.clear();

                        AssembleInfo<BulletinInfo>  bulletinPart = new AssembleInfo<>();
                        bulletinPart.key = AssembleInfo.AssemblePart.BULLETIN_PART;
                        // The section is titled with the raw channel name, not a formatted search
                        // title.
                        bulletinPart.name = keyword;
                        // Bulletin section first, then news, so logged-out home always holds
                        // exactly these two sections on success.
                        JSONArray jsonArray = results.getJSONArray("bulletin");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                                bulletinPart.data.add(bulletinInfo);
                            }
                        }
                        m_home.add(bulletinPart);

                        AssembleInfo<NewsInfo> newsPart = new AssembleInfo<>();
                        newsPart.key = AssembleInfo.AssemblePart.NEWS_PART;
                        newsPart.name = GeneralHelper.getString(R.string.text_exhibition_news);
                        jsonArray = results.getJSONArray("news");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                                newsPart.data.add(newsInfo);
                            }
                        }
                        m_home.add(newsPart);

                        if (success != null) {
                            success.onSuccess(m_home);
                        }
                    }
                }, new DataCallback.FailureCallback() {
                    @Override
                    public void onFailed(Integer errorCode) {
                        if (error != null) {
                            error.onError(errorCode);
                        }
                    }
                });
            }
            else if (error != null) {
                // With no channels no request is made and error gets code 0, produced here rather
                // than by DataSource.
                error.onError(0);
            }
        }
    }

    /**
     * The keyword is recorded in history before the request, so failed searches stay in history
     * too.
     */
    public void searchInRecommendPage(final String keyword, final ModuleCallback.AssembleListCallback success, final ModuleCallback.ErrorCallback error) {
        if (!m_searchHistory.contains(keyword)) {
            m_searchHistory.add(0, keyword);
        }
        DataSource.getInstance().searchList(keyword, "", new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                // Cleared inside success, so on failure m_searches keeps the previous search's
                // sections.
                m_searches.clear();

                AssembleInfo<BulletinInfo>  bulletinPart = new AssembleInfo<>();
                bulletinPart.key = AssembleInfo.AssemblePart.BULLETIN_PART;
                // The localized title is a format string that takes the keyword as its only
                // argument.
                bulletinPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_bulletin_part_title),
                        keyword);
                JSONArray jsonArray = results.getJSONArray("bulletin");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        bulletinPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(bulletinPart);

                // The news section is built only when logged in; otherwise the "news" array in the
                // response is not read and m_searches holds only the bulletin section.
                if (BusinessManager.getInstance().userModule().isLogin()) {
                    AssembleInfo<NewsInfo>  newsPart = new AssembleInfo<>();
                    newsPart.key = AssembleInfo.AssemblePart.NEWS_PART;
                    newsPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_news_part_title), keyword);
                    jsonArray = results.getJSONArray("news");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                            newsPart.data.add(newsInfo);
                        }
                    }
                    m_searches.add(newsPart);
                }
                if (success != null) {
                    success.onSuccess(m_searches);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Home-page search builds three sections in the order bulletin, channel, news.
     */
    public void searchInHomePage(final String keyword, final ModuleCallback.AssembleListCallback success, final ModuleCallback.ErrorCallback error) {
        if (!m_searchHistory.contains(keyword)) {
            m_searchHistory.add(0, keyword);
        }
        DataSource.getInstance().searchList(keyword, "", new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_searches.clear();

                AssembleInfo<BulletinInfo>  bulletinPart = new AssembleInfo<>();
                bulletinPart.key = AssembleInfo.AssemblePart.BULLETIN_PART;
                bulletinPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_bulletin_part_title),
                        keyword);
                JSONArray jsonArray = results.getJSONArray("bulletin");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        bulletinPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(bulletinPart);

                AssembleInfo<BulletinInfo> channelPart = new AssembleInfo<>();
                channelPart.key = AssembleInfo.AssemblePart.CHANNEL_PART;
                channelPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_channel_part_title),
                        keyword);
                // Channel results are parsed as bulletins and registered in m_bulletins like the
                // others.
                jsonArray = results.getJSONArray("channel");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        channelPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(channelPart);

                AssembleInfo<NewsInfo>  newsPart = new AssembleInfo<>();
                newsPart.key = AssembleInfo.AssemblePart.NEWS_PART;
                newsPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_news_part_title), keyword);
                jsonArray = results.getJSONArray("news");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        newsPart.data.add(newsInfo);
                    }
                }
                m_searches.add(newsPart);

                if (success != null) {
                    success.onSuccess(m_searches);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Passes the channel to searchList and orders the sections channel, bulletin, news, so the
     * channel match comes first.
     */
    public void searchInChannelPage(final String channel, final String keyword, final ModuleCallback.AssembleListCallback success, final ModuleCallback.ErrorCallback error) {
        if (!m_searchHistory.contains(keyword)) {
            m_searchHistory.add(0, keyword);
        }
        DataSource.getInstance().searchList(keyword, channel, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_searches.clear();

                AssembleInfo<BulletinInfo> channelPart = new AssembleInfo<>();
                channelPart.key = AssembleInfo.AssemblePart.CHANNEL_PART;
                channelPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_channel_part_title),
                        keyword);
                JSONArray jsonArray = results.getJSONArray("channel");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        channelPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(channelPart);

                AssembleInfo<BulletinInfo>  bulletinPart = new AssembleInfo<>();
                bulletinPart.key = AssembleInfo.AssemblePart.BULLETIN_PART;
                bulletinPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_bulletin_part_title),
                        keyword);
                jsonArray = results.getJSONArray("bulletin");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        bulletinPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(bulletinPart);

                AssembleInfo<NewsInfo>  newsPart = new AssembleInfo<>();
                newsPart.key = AssembleInfo.AssemblePart.NEWS_PART;
                newsPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_news_part_title), keyword);
                jsonArray = results.getJSONArray("news");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        newsPart.data.add(newsInfo);
                    }
                }
                m_searches.add(newsPart);

                if (success != null) {
                    success.onSuccess(m_searches);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * News-page search puts the news section first, then bulletin and channel.
     */
    public void searchInNewsPage(final String keyword, final ModuleCallback.AssembleListCallback success, final ModuleCallback.ErrorCallback error) {
        if (!m_searchHistory.contains(keyword)) {
            m_searchHistory.add(0, keyword);
        }
        DataSource.getInstance().searchList(keyword, "", new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                // Each search method clears the same m_searches, so a slower earlier search can
                // overwrite a later one's sections when its response arrives last.
                m_searches.clear();

                AssembleInfo<NewsInfo>  newsPart = new AssembleInfo<>();
                newsPart.key = AssembleInfo.AssemblePart.NEWS_PART;
                newsPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_news_part_title), keyword);
                JSONArray jsonArray = results.getJSONArray("news");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        newsPart.data.add(newsInfo);
                    }
                }
                m_searches.add(newsPart);

                AssembleInfo<BulletinInfo>  bulletinPart = new AssembleInfo<>();
                bulletinPart.key = AssembleInfo.AssemblePart.BULLETIN_PART;
                bulletinPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_bulletin_part_title),
                        keyword);
                jsonArray = results.getJSONArray("bulletin");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        bulletinPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(bulletinPart);

                AssembleInfo<BulletinInfo> channelPart = new AssembleInfo<>();
                channelPart.key = AssembleInfo.AssemblePart.CHANNEL_PART;
                channelPart.name = String.format(GeneralHelper.getString(R.string.text_searchlist_channel_part_title),
                        keyword);
                jsonArray = results.getJSONArray("channel");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        channelPart.data.add(bulletinInfo);
                    }
                }
                m_searches.add(channelPart);

                if (success != null) {
                    success.onSuccess(m_searches);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Keyword search over all bulletins from offset 0, replacing m_allBulletins on success.
     */
    public void loadAllBulletins(String keyword, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().bulletinList(keyword, 0, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_allBulletins.clear();
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        m_allBulletins.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_allBulletins);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Continues from the current size of m_allBulletins, which loadAllChannels also fills, so it
     * should follow loadAllBulletins with the same keyword.
     */
    public void requestAllBulletins(String keyword, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().bulletinList(keyword, m_allBulletins.size(), new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        m_allBulletins.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_allBulletins);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Builds the query as the keyword, one space, then the user's channel names joined by "|":
     * keyword "steel" with channels [A, B] gives "steel A|B", and with no channels gives "steel "
     * alone.
     */
    public void loadAllChannels(String keyword, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        List<ChannelInfo>  userChannels = BusinessManager.getInstance().userModule().userChannels();
        StringBuilder sb = new StringBuilder(String.format("%s ", keyword));
        for (int i = 0; i < userChannels.size(); ++i) {
            if (i != 0) {
                sb.append("|");
            }
            sb.append(userChannels.get(i).name);
        }
        // Results replace m_allBulletins, the same list loadAllBulletins uses.
        DataSource.getInstance().bulletinList(sb.toString(), 0, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_allBulletins.clear();
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        m_allBulletins.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_allBulletins);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Rebuilds the same query text as loadAllChannels; if the user's channels changed in between,
     * the offset applies to a different query.
     */
    public void requestAllChannels(String keyword, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        List<ChannelInfo>  userChannels = BusinessManager.getInstance().userModule().userChannels();
        StringBuilder sb = new StringBuilder(String.format("%s ", keyword));
        for (int i = 0; i < userChannels.size(); ++i) {
            if (i != 0) {
                sb.append("|");
            }
            sb.append(userChannels.get(i).name);
        }
        // Offset is the number of bulletins already held, and new results are appended.
        DataSource.getInstance().bulletinList(sb.toString(), m_allBulletins.size(), new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                        m_allBulletins.add(bulletinInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_allBulletins);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Keyword news search from offset 0, replacing m_allNews on success.
     */
    public void loadAllNews(String keyword,  final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().newsList(keyword, 0, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_allNews.clear();
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        m_allNews.add(newsInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_allNews);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Appends the next page using the current size of m_allNews as offset.
     */
    public void requestAllNews(String keyword, final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().newsList(keyword, m_allNews.size(), new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                JSONArray jsonArray = results.getJSONArray("results");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                        m_allNews.add(newsInfo);
                    }
                }
                if (success != null) {
                    success.onSuccess(m_allNews);
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer errorCode) {
                if (error != null) {
                    error.onError(errorCode);
                }
            }
        });
    }

    /**
     * Sends the correction only when logged in; otherwise success runs at once and nothing is
     * sent.
     */
    public void correctBulletin(String bulletinID, String summary, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().correctBulletin(bulletinID, summary, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    if (success != null) {
                        success.onSuccess();
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        }else if (success != null){
            success.onSuccess();
        }
    }

    /**
     * The server call comes first; local state changes only in its success callback, so on failure
     * m_follows and the flags stay unchanged.
     */
    public void followBulletin(final String bulletinID, final boolean follow, final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().followBulletin(bulletinID, follow, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // Only a bulletin already in the cache can have its flag changed; an id never
                    // parsed leaves the flag and the follow list untouched, yet success still
                    // runs.
                    BulletinInfo  bulletinInfo = m_bulletins.get(bulletinID);
                    if (bulletinInfo != null) {
                        bulletinInfo.is_followed = follow;
                    }

                    if (!follow) {
                        // Matches ids case-insensitively; the break right after remove stops the
                        // loop, since continuing the iteration after removing from the list would
                        // throw ConcurrentModificationException.
                        for(BulletinInfo item : m_follows) {
                            if (item.id.equalsIgnoreCase(bulletinID)) {
                                m_follows.remove(item);
                                break;
                            }
                        }
                    }
                    else if (bulletinInfo != null) {
                        // The cached object goes to the front, so the onPause cap of 30 keeps it.
                        m_follows.add(0, bulletinInfo);
                    }
                    if (success != null) {
                        success.onSuccess(m_follows);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else {
            // Without a login the user is sent to the register page and neither callback is
            // called.
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
        }
    }

    /**
     * Logged in, the follow list is reloaded from the server at offset 0; otherwise success gets
     * the local list, possibly restored from bulletin.json.
     */
    public void loadFollows(final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().followList(0, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // Cleared inside success, so a failed reload keeps the previous follows.
                    m_follows.clear();
                    JSONArray jsonArray = results.getJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                            m_follows.add(bulletinInfo);
                        }
                    }
                    if (success != null) {
                        success.onSuccess(m_follows);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else if (success != null) {
            success.onSuccess(m_follows);
        }
    }

    /**
     * Offset equals the number of follows held, including any added locally by followBulletin.
     */
    public void requestFollows(final ModuleCallback.BulletinListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().followList(m_follows.size(), new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    JSONArray jsonArray = results.getJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            BulletinInfo bulletinInfo = setBulletin(jsonArray.get(i).toString(), false);
                            m_follows.add(bulletinInfo);
                        }
                    }
                    if (success != null) {
                        success.onSuccess(m_follows);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else if (success != null) {
            success.onSuccess(m_follows);
        }
    }

    /**
     * Logged in, the change goes to the server and is mirrored locally on success; logged out, it
     * is applied only locally and synchronously, and persisted later by onPause.
     */
    public void collectNews(final String newsID, final boolean collect, final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().collectNews(newsID, collect, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // Only this path raises the change flag; the logged-out path below leaves it
                    // as it was.
                    m_CollectedChanged = true;
                    // The preference is written only on the first collect or uncollect, since
                    // after that the flag is already true.
                    if (!m_hasCollectedNews) {
                        m_hasCollectedNews = true;
                        Utility.savePreference(COLLECTED_NEWS_KEY, Boolean.toString(m_hasCollectedNews));
                    }

                    // Same cache rule as followBulletin: an uncached id changes no flag and adds
                    // nothing, but success is still called.
                    NewsInfo newsInfo = m_news.get(newsID);
                    if (newsInfo != null) {
                        newsInfo.is_collected = collect;
                    }

                    if (!collect) {
                        // Case-insensitive id match, with break right after remove to end the
                        // iteration before it continues over a changed list.
                        for(NewsInfo item : m_collections) {
                            if (item.id.equalsIgnoreCase(newsID)) {
                                m_collections.remove(item);
                                break;
                            }
                        }
                    }
                    else if (newsInfo != null) {
                        m_collections.add(0, newsInfo);
                    }

                    if (success != null) {
                        success.onSuccess(m_collections);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else {
            // Logged-out path: no server call and error is never used; success runs before
            // collectNews returns.
            if (!m_hasCollectedNews) {
                m_hasCollectedNews = true;
                Utility.savePreference(COLLECTED_NEWS_KEY, Boolean.toString(m_hasCollectedNews));
            }

            NewsInfo newsInfo = m_news.get(newsID);
            if (newsInfo != null) {
                newsInfo.is_collected = collect;
            }

            if (!collect) {
                for(NewsInfo item : m_collections) {
                    if (item.id.equalsIgnoreCase(newsID)) {
                        m_collections.remove(item);
                        break;
                    }
                }
            }
            else if (newsInfo != null) {
                m_collections.add(0, newsInfo);
            }

            if (success != null) {
                success.onSuccess(m_collections);
            }
        }
    }

    /**
     * Logged in, reloads collections from offset 0; logged out, success gets the local list,
     * including items collected offline.
     */
    public void loadCollections(final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().collectionList(0, new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    // Cleared only on success, so items collected offline are replaced by the
                    // server's list at the next logged-in reload.
                    m_collections.clear();
                    JSONArray jsonArray = results.getJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                            m_collections.add(newsInfo);
                        }
                    }
                    if (success != null) {
                        success.onSuccess(m_collections);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else if (success != null) {
            success.onSuccess(m_collections);
        }
     }

    /**
     * Appends the next page, using the current collection count as offset, only when logged in.
     */
    public void requestCollections(final ModuleCallback.NewsListCallback success, final ModuleCallback.ErrorCallback error) {
        if (BusinessManager.getInstance().userModule().isLogin()) {
            DataSource.getInstance().collectionList(m_collections.size(), new DataCallback.SuccessCallback() {
                @Override
                public void onSucceed(JSONObject results) throws JSONException {
                    JSONArray jsonArray = results.getJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            NewsInfo newsInfo = setNews(jsonArray.get(i).toString(), false);
                            m_collections.add(newsInfo);
                        }
                    }
                    if (success != null) {
                        success.onSuccess(m_collections);
                    }
                }
            }, new DataCallback.FailureCallback() {
                @Override
                public void onFailed(Integer errorCode) {
                    if (error != null) {
                        error.onError(errorCode);
                    }
                }
            });
        } else if (success != null) {
            success.onSuccess(m_collections);
        }
    }

    /**
     * Returns the object Gson just parsed, which is not the cached instance when the id was
     * already registered.
     */
    private BulletinInfo setBulletin(String bulletinString, boolean completed) {
        Gson gson = new Gson();
        BulletinInfo  bulletinInfo = gson.fromJson(bulletinString, BulletinInfo.class);
        bulletinInfo.completed = completed;
        // Registers or merges the parsed bulletin so followed() and bulletinDetail see it under
        // its id.
        synchronizeBulletin(bulletinInfo);

        return bulletinInfo;
    }

    /**
     * Same parse-and-register step as setBulletin, for news items.
     */
    private NewsInfo setNews(String newsString, boolean completed) {
        Gson gson = new Gson();
        NewsInfo newsInfo = gson.fromJson(newsString, NewsInfo.class);
        newsInfo.completed = completed;
        synchronizeNews(newsInfo);

        return newsInfo;
    }

    /**
     * The first object parsed for an id stays in the map; its fields are overwritten from a new
     * object only when the cached one is incomplete and the new one is complete, so list data
     * never replaces detail data.
     */
    private void synchronizeBulletin(BulletinInfo bulletinInfo) {
        if (m_bulletins.get(bulletinInfo.id) == null) {
            m_bulletins.put(bulletinInfo.id, bulletinInfo);
        }
        else if(!m_bulletins.get(bulletinInfo.id).completed && bulletinInfo.completed) {
            m_bulletins.get(bulletinInfo.id).title = bulletinInfo.title;
            m_bulletins.get(bulletinInfo.id).source = bulletinInfo.source;
            m_bulletins.get(bulletinInfo.id).tender = bulletinInfo.tender;
            m_bulletins.get(bulletinInfo.id).created = bulletinInfo.created;
            // The detail response also sets the follow flag that followed() reads.
            m_bulletins.get(bulletinInfo.id).is_followed = bulletinInfo.is_followed;
            m_bulletins.get(bulletinInfo.id).location = bulletinInfo.location;
            m_bulletins.get(bulletinInfo.id).reference = bulletinInfo.reference;
            m_bulletins.get(bulletinInfo.id).kclass = bulletinInfo.kclass;
            m_bulletins.get(bulletinInfo.id).method = bulletinInfo.method;
            m_bulletins.get(bulletinInfo.id).released = bulletinInfo.released;
            m_bulletins.get(bulletinInfo.id).opened = bulletinInfo.opened;
            m_bulletins.get(bulletinInfo.id).purchased = bulletinInfo.purchased;
            m_bulletins.get(bulletinInfo.id).deadline = bulletinInfo.deadline;
            m_bulletins.get(bulletinInfo.id).place_of_opening = bulletinInfo.place_of_opening;
            m_bulletins.get(bulletinInfo.id).subject_matter = bulletinInfo.subject_matter;
            m_bulletins.get(bulletinInfo.id).contacters = bulletinInfo.contacters;
            m_bulletins.get(bulletinInfo.id).qualification = bulletinInfo.qualification;
            m_bulletins.get(bulletinInfo.id).content = bulletinInfo.content;
            m_bulletins.get(bulletinInfo.id).related_bulletins = bulletinInfo.related_bulletins;
        }
    }

    /**
     * Same merge rule as synchronizeBulletin: the first object is kept and filled from a complete
     * copy only while it is incomplete.
     */
    private void synchronizeNews(NewsInfo newsInfo) {
        if ( m_news.get(newsInfo.id) == null) {
            m_news.put(newsInfo.id, newsInfo);
        }
        else if (!m_news.get(newsInfo.id).completed && newsInfo.completed) {
            m_news.get(newsInfo.id).title = newsInfo.title;
            m_news.get(newsInfo.id).created = newsInfo.created;
            m_news.get(newsInfo.id).origin_source = newsInfo.origin_source;
            // The detail response sets the collected flag that collected() reads.
            m_news.get(newsInfo.id).is_collected = newsInfo.is_collected;
            m_news.get(newsInfo.id).released = newsInfo.released;
            m_news.get(newsInfo.id).reference = newsInfo.reference;
            m_news.get(newsInfo.id).source = newsInfo.source;
            m_news.get(newsInfo.id).modified = newsInfo.modified;
            m_news.get(newsInfo.id).img_url = newsInfo.img_url;
            m_news.get(newsInfo.id).content = newsInfo.content;
        }
    }
}
