/*
 * Drives the app through AppHost the way a person would, then checks what the screen shows:
 * titles, list rows, drawer rows, icons and the activity in front. Each test starts from a first
 * launch to the home pager, often logs in or subscribes a channel, and then acts through taps,
 * pulls, swipes and the Back key. The helpers at the end find views by id or by their text, scroll
 * lists so a row exists as a view, and wait on the host's looper loop until a condition holds. A
 * default uncaught-exception handler installed before each test collects crashes from any thread,
 * and the check after each test requires that none were collected.
 */
package com.bravofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravofen.app.activity.ChannelManagerActivity;
import com.bravofen.app.activity.ChannelSetActivity;
import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.NewsDetailActivity;
import com.bravofen.app.activity.ProjectDetailActivity;
import com.bravofen.app.activity.RegistNewUserActivity;
import com.bravofen.app.activity.SearchActivity;
import com.bravofen.app.activity.SettingActivity;
import com.bravofen.app.activity.TextNotificationActivity;
import com.bravofen.app.activity.UserActivity;
import com.bravofen.app.activity.WebViewActivity;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinModule;
import com.bravofen.app.business.module.NotificationInfo;
import com.bravofen.app.business.module.PushModule;
import com.bravofen.app.module.notification.NotificationItemView;
import com.bravofen.app.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Issue 8: home, drawer and feeds. One test per job from the app's start, then the rules they rest on. */
public class HomeTest extends AppTest {
    /** Exceptions that escaped a thread of the app: on a device, each ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
    /**
     * The handler that was installed before this test, put back after it so that the next test
     * class does not keep collecting into this instance's list.
     */
    private Thread.UncaughtExceptionHandler mHandler;

    @Before
    public void watchThreads() {
        mHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the JVM-wide default, so exceptions thrown on the app's Timer and network
        // threads land in crashes instead of only being printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noThreadCrashed() {
        // Settles first, so replies still in flight can run and any exception they throw is
        // recorded before the list is checked.
        host.settle();
        Thread.setDefaultUncaughtExceptionHandler(mHandler);
        // Compares copies as ArrayLists, so a failure prints every collected throwable rather than
        // only a count.
        assertEquals(new ArrayList<Throwable>(), new ArrayList<Throwable>(crashes));
    }

    @Test
    public void homeWithoutChannelsShowsRecommendationCards() {
        host.startHome(ExhibitionActivity.class);
        assertEquals("首页", title());
        // While no channel is subscribed, the home page is expected to show a single section head
        // and ten cards from the first page of recommendations.
        assertEquals(list("今日推荐"), texts(page(), R.id.view_exhibition_top_text_type));
        List<String> first = texts(page(), R.id.view_exhibition_contentitem_text_title);
        assertEquals(10, first.size());

        PullToRefreshBase<?> scroll = page().findViewById(R.id.view_exhibitionfragment_scrollview);
        // A pull up from the end loads the next page: the first ten titles must stay as the prefix
        // of twenty, and all twenty must be distinct, so the next page may not repeat an item.
        pull(scroll, false);
        host.waitUntil(() -> texts(page(), R.id.view_exhibition_contentitem_text_title).size() == 20);
        List<String> twenty = texts(page(), R.id.view_exhibition_contentitem_text_title);
        assertEquals(first, twenty.subList(0, 10));
        assertEquals(20, new HashSet<String>(twenty).size());
        // A pull down from the top reloads, so the list returns to exactly the first ten titles.
        pull(scroll, true);
        host.waitUntil(() -> texts(page(), R.id.view_exhibition_contentitem_text_title).equals(first));

        View card = card(0);
        View more = card.findViewById(R.id.view_exhibition_contentitem_layout_moreinfo);
        assertEquals(View.GONE, more.getVisibility());
        // The icon expands a card's extra info and the shrink button collapses it again. The same
        // card view is checked before and after, so the toggle must not rebuild the card.
        host.tap(card.findViewById(R.id.view_exhibition_contentitem_img_icon));
        assertEquals(View.VISIBLE, more.getVisibility());
        host.tap(card.findViewById(R.id.view_exhibition_contentitem_img_shrink));
        assertEquals(View.GONE, more.getVisibility());

        // Pressing the card opens that project's detail page, and once its reply has arrived the
        // page must show the first card's title.
        press(card);
        host.waitFor(ProjectDetailActivity.class);
        host.settle();
        assertTrue(host.texts().contains(first.get(0)));
    }

    @Test
    public void cardTappedTwiceOpensItsPageTwiceAndBackClosesBoth() {
        host.startHome(ExhibitionActivity.class);
        View card = card(0);
        card.performClick(); // the second tap lands before the page shows
        press(card);
        // Home plus two detail pages: both taps are expected to start a page. Each Back then
        // closes one, until only home is left on the host's stack.
        host.waitUntil(() -> host.activities().size() == 3);
        host.back();
        host.waitFor(ProjectDetailActivity.class);
        host.back();
        host.waitFor(ExhibitionActivity.class);
        assertEquals(1, host.activities().size());
    }

    @Test
    public void homeWithChannelsShowsOneSectionPerChannelAndNews() {
        host.startHome(ExhibitionActivity.class);
        // Subscribing one channel changes home into one section per channel plus a news section,
        // and the channel section is expected to hold three cards.
        subscribe("物业");
        assertEquals(list("物业", "行业资讯"), texts(page(), R.id.view_exhibition_top_text_type));
        assertEquals(3, texts(page(), R.id.view_exhibition_contentitem_text_title).size());
        // The "more projects" link switches the pager to that channel's page instead of starting
        // an activity, so the title changes and the channel's list is found in the page shown.
        press(host.find("查看更多项目"));
        assertEquals("物业", title());
        assertTrue(page().findViewById(R.id.view_channelfragment_collectlist) != null);

        // Back on a pager page other than home returns to the home page, so the next press reaches
        // the news rows of home.
        host.back();
        press(views(page(), R.id.view_news_item_text_title).get(0));
        host.waitFor(NewsDetailActivity.class);
        // The analytics stub records event names in a list, which the host clears after each test,
        // so this check sees only this test's events.
        assertTrue(MobclickAgent.events.contains("click_one_news_in_homepagelist_had_subscribed_once_channel_for_notlogin"));
        host.back();
        host.waitFor(ExhibitionActivity.class);
        // After login, the expected section heads come from that account's channel list and
        // replace the single channel subscribed while logged out.
        host.login("13900139000", "123456");
        assertEquals("首页", title());
        assertEquals(list("物业", "保洁", "电梯", "监控", "医疗设备", "行业资讯"), texts(page(), R.id.view_exhibition_top_text_type));
        press(host.find("查看更多项目"));
        assertEquals("物业", title());
        assertTrue(MobclickAgent.events.contains("click_more_projet_information_in_homepagelist_had_subscribed_once_channel_for_login"));
        host.back();
        press(host.find("查看更多资讯"));
        assertEquals("行业资讯", title());
        assertTrue(MobclickAgent.events.contains("click_more_news_information_in_homepagelist_had_subscribed_once_channel_for_login"));
    }

    @Test
    public void channelPageListsBulletinsAndOpensSettingsAndSearch() {
        host.startHome(ExhibitionActivity.class);
        host.login("13800138000", "abcd1234");
        openMenu();
        menu("物业");
        assertEquals("物业", title());
        // Waits until the channel list holds its first page of ten rows. The first row's buyer
        // line is then read from the rows bound to that reply.
        PullToRefreshListView list = pageList(R.id.view_channelfragment_collectlist, 10);
        assertEquals("采购人：科技园区管理中心", texts(list, R.id.view_attention_item_text_buyer).get(0));
        pull(list, false);
        // Paging adds four rows, for fourteen, and a pull from the top reloads back to ten.
        host.waitUntil(() -> rows(list) == 14);
        pull(list, true);
        host.waitUntil(() -> rows(list) == 10);

        // The settings icon in the title bar opens the set page for the channel shown, and that
        // page must show this channel's name.
        host.tap(R.id.view_title_hasback_img_set);
        host.waitFor(ChannelSetActivity.class);
        assertEquals("物业", ((TextView) host.view(R.id.activity_channelset_text_channelnamevalue)).getText().toString());
        host.back();
        host.waitFor(ExhibitionActivity.class);

        host.tap(R.id.view_title_hasback_img_right);
        host.waitFor(SearchActivity.class);
        // Search leaves the app on the search page, whose first section head names the keyword
        // typed.
        search("医院");
        assertEquals("“医院”相关频道", texts(decor(), R.id.view_search_head_text_title).get(0));
    }

    @Test
    public void newsPageListsNewsAndFirstCollectShowsCollectionPage() {
        host.startHome(ExhibitionActivity.class);
        subscribe("物业");
        openMenu();
        // Without any collected news the drawer has no collection row; it is expected to appear
        // after the first collect further down.
        assertFalse(menuTexts().contains("我的收藏"));
        menu("行业资讯");
        assertEquals("行业资讯", title());
        PullToRefreshListView list = pageList(R.id.view_newsfragment_collectlist, 10);
        pull(list, false);
        host.waitUntil(() -> rows(list) == 14);
        pull(list, true);
        host.waitUntil(() -> rows(list) == 10);

        // The first title is read before pressing, so the detail page can be checked for the same
        // text.
        String first = texts(list, R.id.view_news_item_text_title).get(0);
        press(views(list, R.id.view_news_item_text_title).get(0));
        host.waitFor(NewsDetailActivity.class);
        host.settle();
        assertTrue(host.texts().contains(first));
        host.back();
        host.waitFor(ExhibitionActivity.class);

        // Collecting from the news page keeps that page in front while a collection page is added.
        // A swipe to the next page is expected to land on it, so it sits right after the news
        // page.
        host.tap(views(list, R.id.view_news_item_img_attention).get(0));
        assertEquals("行业资讯", title());
        assertTrue(menuTexts().contains("我的收藏"));
        swipe(true);
        assertEquals("我的收藏", title());
    }

    @Test
    public void followFromHomeCardAndChannelRow() {
        host.startHome(ExhibitionActivity.class);
        subscribe("物业");
        host.tap(card(0).findViewById(R.id.view_exhibition_contentitem_img_icon));
        host.tap(card(0).findViewById(R.id.view_exhibition_contentitem_moreinfo_attention));
        // While logged out, following from a home card opens the register page instead of
        // following; the same is expected from a channel row a few lines down.
        visit(RegistNewUserActivity.class);
        openMenu();
        menu("物业");
        host.tap(views(pageList(R.id.view_channelfragment_collectlist, 10), R.id.view_attention_item_img_attention).get(0));
        visit(RegistNewUserActivity.class);

        host.login("13800138000", "abcd1234");
        View card = card(0);
        String cardTitle = ((TextView) card.findViewById(R.id.view_exhibition_contentitem_text_title)).getText().toString();
        host.tap(card.findViewById(R.id.view_exhibition_contentitem_img_icon));
        ImageView cardIcon = card.findViewById(R.id.view_exhibition_contentitem_moreinfo_guanzhu);
        // The card's icon shows the resource guanzhu2 while the project is not followed, and each
        // tap on the follow button flips it to guanzhu1 and back once the reply arrives.
        assertEquals(R.drawable.guanzhu2, drawable(cardIcon));
        host.tap(card.findViewById(R.id.view_exhibition_contentitem_moreinfo_attention));
        host.waitUntil(() -> drawable(cardIcon) == R.drawable.guanzhu1);
        host.tap(card.findViewById(R.id.view_exhibition_contentitem_moreinfo_attention));
        host.waitUntil(() -> drawable(cardIcon) == R.drawable.guanzhu2);

        openMenu();
        menu("绿化");
        PullToRefreshListView green = page().findViewById(R.id.view_channelfragment_collectlist);
        // The list is read only once rows have arrived, since the first page is loaded from the
        // server after the page is selected.
        host.waitUntil(() -> rows(green) > 0);
        String rowTitle = texts(green, R.id.view_attention_item_text_title).get(0);
        ImageView rowIcon = (ImageView) views(green, R.id.view_attention_item_img_attention).get(0);
        assertEquals(R.drawable.guanzhu2, drawable(rowIcon));
        // two taps before the reply arrives both ask to follow
        rowIcon.performClick();
        // The first click runs without idling the looper, so both clicks happen before either
        // reply is handled; afterwards the icon must show followed.
        host.tap(rowIcon);
        host.settle();
        assertEquals(R.drawable.guanzhu1, drawable(rowIcon));
        ListView greenRows = green.getRefreshableView();
        // Scrolling to the last row and fetching row 0 again makes the list lay out row 0 anew, so
        // its icon is read from a fresh binding and not from the view that was tapped.
        row(greenRows, greenRows.getCount() - 1);
        assertEquals(R.drawable.guanzhu1, drawable((ImageView) row(greenRows, 0).findViewById(R.id.view_attention_item_img_attention)));

        openMenu();
        menu("我的关注");
        // The attention page is expected to list three followed projects: the newly followed row
        // comes first, and the card's project is absent because it was followed and then
        // unfollowed.
        List<String> followed = texts(pageList(R.id.view_attentionfragment_collectlist, 3), R.id.view_attention_item_text_title);
        assertEquals(rowTitle, followed.get(0));
        assertFalse(followed.contains(cardTitle));
    }

    @Test
    public void attentionPageListsFollowedProjectsAndUnfollowRemovesRows() {
        host.startHome(ExhibitionActivity.class);
        host.login("13900139000", "123456");
        openMenu();
        menu("我的关注");
        assertEquals("我的关注", title());
        PullToRefreshListView list = pageList(R.id.view_attentionfragment_collectlist, 10);
        View empty = page().findViewById(R.id.view_attention_fragment_layout_unattention);
        // While the list has rows, the empty-state layout must not be visible.
        assertFalse(empty.getVisibility() == View.VISIBLE);

        // Row 1's title is kept so that, after row 0 is unfollowed, it can be checked to have
        // moved up to index 0.
        String kept = texts(list, R.id.view_attention_item_text_title).get(1);
        // two taps before the reply arrives unfollow that project once
        View flag = views(list, R.id.view_attention_item_img_attention).get(0);
        flag.performClick();
        // As with following, two clicks land before a reply; only one row may go, nine are
        // expected.
        host.tap(flag);
        host.settle();
        assertEquals(9, rows(list));
        assertEquals(kept, texts(list, R.id.view_attention_item_text_title).get(0));
        // Each pass taps the first row's flag and waits for one row fewer: starting from nine
        // rows, left runs from 8 to 0, so nine taps empty the list. The final int copy exists
        // because the lambda may only capture effectively final locals.
        for (int left = 8; left >= 0; left--) {
            final int n = left;
            host.tap(views(list, R.id.view_attention_item_img_attention).get(0));
            host.waitUntil(() -> rows(list) == n);
        }
        // An empty list shows the empty-state layout.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // the four followed projects beyond the first page load with a pull, and the empty text goes
        pull(list, true);
        // The reload after a full unfollow is expected to bring four more followed projects and to
        // hide the empty state again.
        host.waitUntil(() -> rows(list) == 4);
        assertFalse(empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void collectionPageListsCollectedNewsAndUncollectRemovesRows() {
        host.startHome(ExhibitionActivity.class);
        subscribe("物业");
        // The first news row on home is collected while logged out, which is expected to make the
        // collection page appear.
        String collected = texts(page(), R.id.view_news_item_text_title).get(0);
        host.tap(views(page(), R.id.view_news_item_img_attention).get(0));
        openMenu();
        menu("我的收藏");
        assertEquals("我的收藏", title());
        PullToRefreshListView list = pageList(R.id.view_collect_fragment_collectlist, 1);
        // A reload and then a page request keep exactly the one collected row; a request that
        // repeated it would make two.
        pull(list, true);
        pull(list, false);
        assertEquals(list(collected), texts(list, R.id.view_news_item_text_title));

        host.tap(views(list, R.id.view_news_item_img_attention).get(0));
        // Uncollecting the only row leaves an empty list and shows the no-record layout.
        host.waitUntil(() -> rows(list) == 0);
        assertEquals(View.VISIBLE, page().findViewById(R.id.view_collect_fragment_layout_norecord).getVisibility());
    }

    @Test
    public void notificationsPageOpensEachKindOfNotification() {
        host.startHome(ExhibitionActivity.class);
        host.login("13800138000", "abcd1234");
        openMenu();
        menu("消息通知");
        assertEquals("消息通知", title());
        // Notifications follow the same paging pattern: ten, then twelve after a pull up, then ten
        // again after a reload.
        PullToRefreshListView list = pageList(R.id.view_notificationfragment_list, 10);
        pull(list, false);
        host.waitUntil(() -> rows(list) == 12);
        pull(list, true);
        host.waitUntil(() -> rows(list) == 10);

        // Each press below picks a row by its content, so the notification kind decides the page
        // opened: a text page, a web page, a project page, or the attention page inside the pager.
        pressRow(list, "祝您工作顺利，生活愉快！");
        host.waitFor(TextNotificationActivity.class);
        assertEquals(list("2016-03-16 09:00:00"), texts(decor(), R.id.view_textnotification_item_text_time));
        assertEquals(list("祝您工作顺利，生活愉快！"), texts(decor(), R.id.view_textnotification_text_content));
        visit(null);

        pressRow(list, "参与用户调查，帮助我们做得更好。");
        WebViewActivity web = host.waitFor(WebViewActivity.class);
        assertEquals(host.server.url() + "/web/notification/3010/",
                shadowOf((WebView) web.findViewById(R.id.activity_webview)).getLastLoadedUrl());
        visit(null);

        pressRow(list, "“市实验小学校园绿化养护项目”已废标。");
        host.waitFor(ProjectDetailActivity.class);
        host.settle();
        assertTrue(host.texts().contains("市实验小学校园绿化养护项目招标公告"));
        visit(null);

        // This notification opens no activity; it switches the pager to the attention page, so
        // only the title is checked.
        pressRow(list, "您关注的项目有新的动态，点击查看关注列表。");
        assertEquals("我的关注", title());
    }

    @Test
    public void leftDrawerOpensPagesAndBackReturnsHomeThenLeaves() {
        ExhibitionActivity home = host.startHome(ExhibitionActivity.class);
        openMenu();
        // Logged out, the account header leads to the register page, and so do the drawer rows
        // that need an account, while the channel row leads to search.
        host.tap(R.id.menu_layout_left_account);
        visit(RegistNewUserActivity.class);
        drawerVisit("我的频道", SearchActivity.class);
        drawerVisit("我的关注", RegistNewUserActivity.class);
        drawerVisit("设置", SettingActivity.class);
        openMenu();
        menu("消息通知");
        assertEquals("消息通知", title());
        // Logged out and with no channels, a swipe to the previous page from notifications is
        // expected to land on home, and a swipe forward returns.
        swipe(false);
        assertEquals("首页", title());
        swipe(true);
        assertEquals("消息通知", title());

        host.login("13800138000", "abcd1234");
        openMenu();
        host.tap(R.id.menu_layout_left_account);
        visit(UserActivity.class);
        openMenu();
        // After login but before any channel is subscribed, the drawer has no channel-manager row;
        // subscribing adds it along with the channel's pages.
        assertFalse(menuTexts().contains("频道管理"));
        subscribe("医院");
        openMenu();
        menu("绿化");
        assertEquals("绿化", title());
        drawerVisit("频道管理", ChannelManagerActivity.class);

        // The first Back leaves a pager page for home. On home, the first Back only shows the exit
        // toast and keeps the activity, and a second Back finishes it.
        host.back();
        assertEquals("首页", title());
        host.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        host.back();
        assertTrue(home.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------
    // Rules the jobs rest on

    /** Every list asks for its next page at the count it holds (no item twice), and a reload starts at 0. */
    @Test
    public void listsPageByTheCountTheyHold() {
        // Logs in first, so the follow and notification calls below run for an account. The calls
        // then go straight to the business modules, without any UI.
        host.startHome(ExhibitionActivity.class);
        host.login("13800138000", "abcd1234");
        final BulletinModule bm = BusinessManager.getInstance().bulletinModule();
        final PushModule pm = BusinessManager.getInstance().pushModule();

        for (int i = 0; i < 4; i++) {
            // Four page requests are expected to hold 35 distinct recommendations. distinct fails
            // on any repeated id, which catches a request that asked from a wrong offset.
            await(d -> bm.requestRecommends(l -> d.run(), e -> d.run()));
        }
        // A reload drops everything paged so far and starts again from offset 0, leaving one page
        // of ten.
        assertEquals(35, distinct(bm.recommends(), b -> b.id));
        await(d -> bm.reloadRecommends(l -> d.run(), e -> d.run()));
        assertEquals(10, bm.recommends().size());

        await(d -> bm.reloadChannel("物业", l -> d.run(), e -> d.run()));
        assertEquals(10, bm.channel("物业").size());
        await(d -> bm.requestChannel("物业", l -> d.run(), e -> d.run()));
        // Ten after the reload, then four more, then a request at offset 14 that adds nothing: the
        // test expects fourteen distinct ids, not more.
        await(d -> bm.requestChannel("物业", l -> d.run(), e -> d.run()));
        assertEquals(14, distinct(bm.channel("物业"), b -> b.id));

        await(d -> bm.reloadNews(l -> d.run(), e -> d.run()));
        await(d -> bm.requestNews(l -> d.run(), e -> d.run()));
        await(d -> bm.requestNews(l -> d.run(), e -> d.run()));
        assertEquals(14, distinct(bm.news(), n -> n.id));

        final List<NotificationInfo> notes = new ArrayList<NotificationInfo>();
        await(d -> pm.reloadNotifications(l -> d.run(), e -> d.run()));
        // Only the list handed to the request's callback is collected, and it is expected to hold
        // twelve distinct contents.
        await(d -> pm.requestNotifications(l -> { notes.addAll(l); d.run(); }, e -> d.run()));
        assertEquals(12, distinct(notes, n -> n.content));

        // Follows and collections are loaded and then requested once more; the counts of two and
        // one show that the extra request repeats no item.
        await(d -> bm.loadFollows(l -> d.run(), e -> d.run()));
        await(d -> bm.requestFollows(l -> d.run(), e -> d.run()));
        assertEquals(2, distinct(bm.follows(), b -> b.id));
        await(d -> bm.loadCollections(l -> d.run(), e -> d.run()));
        await(d -> bm.requestCollections(l -> d.run(), e -> d.run()));
        assertEquals(1, distinct(bm.collections(), n -> n.id));
    }

    /**
     * Pages: home; each channel and news when there are channels; attention when logged in; collection once
     * anything was collected; notifications. Each drawer entry opens its own page in every such state.
     */
    @Test
    public void pageOrderFollowsLoginChannelsAndCollections() {
        host.startHome(ExhibitionActivity.class);
        host.login("12345678901", "abcd1234");
        // An account with no channels and no collections gets only home, attention and
        // notifications.
        assertEquals(list("首页", "我的关注", "消息通知"), pageTitles());
        drawerOpensPages("我的关注", "消息通知");

        // Logs out and collects a news item through the modules directly, then restarts the
        // process so home is built again from that state.
        await(d -> BusinessManager.getInstance().userModule().logout(() -> d.run(), e -> d.run()));
        await(d -> BusinessManager.getInstance().bulletinModule().collectNews("2001", true, l -> d.run(), e -> d.run()));
        host.restart(ExhibitionActivity.class);
        host.settle();
        assertEquals(list("首页", "我的收藏", "消息通知"), pageTitles());
        drawerOpensPages("我的收藏", "消息通知");

        await(d -> BusinessManager.getInstance().userModule().addChannel("物业", l -> d.run(), e -> d.run()));
        // The channel is added through the module, so visiting search and coming back is what lets
        // home show the new channel and news pages.
        host.tap(R.id.view_title_hasback_img_right);
        visit(SearchActivity.class);
        assertEquals(list("首页", "物业", "行业资讯", "我的收藏", "消息通知"), pageTitles());
        drawerOpensPages("物业", "行业资讯", "我的收藏", "消息通知");

        // Logging in with an account that has channels inserts them after home. The drawer is then
        // checked to open the listed pages and to show the channel-manager row.
        host.login("13900139000", "123456");
        assertEquals(list("首页", "物业", "保洁", "电梯", "监控", "医疗设备", "行业资讯", "我的关注", "我的收藏", "消息通知"),
                pageTitles());
        drawerOpensPages("医疗设备", "行业资讯", "我的关注", "我的收藏", "消息通知");
        assertTrue(menuTexts().contains("频道管理"));
    }

    /** A notification opens a page by its style; other styles, and inner ones naming no page here, leave home. */
    @Test
    public void notificationStyleSwitch() {
        ExhibitionActivity home = host.startHome(ExhibitionActivity.class);
        // The row view is built on the home activity and fed data directly, so each style's tap
        // can be checked without a notifications list.
        NotificationItemView row = new NotificationItemView(home);
        NotificationInfo noPage = note("inner", "project_detail");
        // An inner note whose comment map is present but holds no page key.
        noPage.comment.remove("page");
        // Each of these notes must leave home in front with its own title: sms, inner without a
        // comment map, inner without a page, and the followed-list page.
        for (NotificationInfo info : list(note("sms", null), note("inner", null), noPage, note("inner", "followed_project_list"))) {
            row.setData(info, home);
            host.tap(row.findViewById(R.id.view_notification_item_layout_root));
            assertTrue(host.current() == home);
            assertEquals("首页", title());
        }
        // The page name in upper case is still expected to open the project page; the project id
        // comes from the same comment map.
        NotificationInfo project = note("inner", "PROJECT_DETAIL");
        project.comment.put("project_id", "1008");
        row.setData(project, home);
        host.tap(row.findViewById(R.id.view_notification_item_layout_root));
        host.waitFor(ProjectDetailActivity.class);
        host.settle();
        assertTrue(host.texts().contains("市实验小学校园绿化养护项目招标公告"));
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers: what a person sees and does

    /** Subscribes the keyword as a person does: search on home, then the first section head's subscribe. */
    private void subscribe(String keyword) {
        // The search icon on the home title bar opens search; after searching, the first section
        // head's operation subscribes and the app returns home.
        host.tap(R.id.view_title_hasback_img_right);
        host.waitFor(SearchActivity.class);
        search(keyword);
        host.tap(R.id.view_search_head_layout_operation);
        host.waitFor(ExhibitionActivity.class);
        host.settle();
    }

    private void search(String keyword) {
        EditText edit = host.view(R.id.activity_search_edit_search);
        edit.setText(keyword);
        // Sends the keyboard's search action through the EditText, which is what runs its
        // editor-action listener, then waits for the replies.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    /** Waits for the page (any page if null), then Back to home. */
    private void visit(Class<? extends Activity> page) {
        // With null, any activity in front other than home counts, for pages whose class varies by
        // notification.
        host.waitUntil(() -> page == null ? !(host.current() instanceof ExhibitionActivity) : page.isInstance(host.current()));
        host.back();
        host.waitFor(ExhibitionActivity.class);
    }

    private void drawerVisit(String row, Class<? extends Activity> page) {
        openMenu();
        menu(row);
        visit(page);
    }

    /** Taps the menu icon; the drawer slides in over the frames the display draws. */
    private void openMenu() {
        host.tap(R.id.view_title_hasback_img_left);
        // The drawer's open animation runs on the scroller, so slide drives it frame by frame
        // before the drawer is used.
        slide(host.view(R.id.drawer_layout), true);
    }

    /** Frames pass until the drawer has slid fully in, or out of sight. */
    private void slide(DrawerLayout drawer, boolean in) {
        View left = drawer.findViewById(R.id.menu_layout_left);
        // Sixty frames of 16 ms is just under a second of looper time. computeScroll advances the
        // drawer's scroller each frame, and the final check fails if the drawer ended up on the
        // wrong side.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(in, drawer.isDrawerVisible(left));
    }

    /** The drawer's rows, scrolled through from the top. */
    private List<String> menuTexts() {
        List<String> out = new ArrayList<String>();
        // A ListView only holds views for visible rows, so each position is scrolled into view
        // through row before its first text is read.
        ExpandableListView list = host.view(R.id.menu_listView_l);
        for (int pos = 0; pos < list.getCount(); pos++) {
            out.add(firstText(row(list, pos)));
        }
        return out;
    }

    /** A tap on the drawer row that shows this text. */
    private void menu(String text) {
        ExpandableListView list = host.view(R.id.menu_listView_l);
        DrawerLayout drawer = host.view(R.id.drawer_layout);
        for (int pos = 0; pos < list.getCount(); pos++) {
            View row = row(list, pos);
            if (firstText(row).equals(text)) {
                // performItemClick takes the row view, its position and its id, as a real click on
                // the row would pass them.
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                // The drawer closes after the click; the wait after it then idles the looper once,
                // so a page switch or new activity has happened before this returns.
                slide(drawer, false);
                host.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the drawer: " + menuTexts());
    }

    /** Scrolls the list to the row at pos as a finger would, and gives its view. */
    private View row(ListView list, int pos) {
        // Only rows off screen are scrolled to. The child index is the position minus the first
        // visible one, so with rows 3 to 8 shown, position 5 is child 2.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            host.waitUntil(() -> true);
        }
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Scrolls the list until a row shows the text, then taps that row. */
    private void pressRow(PullToRefreshListView p, String text) {
        ListView list = p.getRefreshableView();
        for (int pos = 0; pos < list.getCount(); pos++) {
            // With id 0, views collects only TextViews that have text, so the cast below cannot
            // fail.
            for (View v : views(row(list, pos), 0)) {
                if (((TextView) v).getText().toString().equals(text)) {
                    press(v);
                    return;
                }
            }
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    private static String firstText(View row) {
        // The first non-empty TextView in layout order stands for the whole row.
        return ((TextView) views(row, 0).get(0)).getText().toString();
    }

    /** A finger dragged across the pager: to the next page (leftwards) or the previous one. */
    private void swipe(boolean next) {
        ViewPager pager = host.view(R.id.view_pager);
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // A swipe to the next page starts at 90% of the width and moves 20% leftwards four times,
        // ending at 10%: 80% of the width over 500 ms. The previous page mirrors it from 10% to
        // 90%.
        float from = pager.getWidth() * (next ? 0.9f : 0.1f);
        float step = pager.getWidth() * (next ? -0.2f : 0.2f);
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, from + 4 * step, y, 0));
        host.waitUntil(() -> true);
    }

    /** Scrolls to the top (down) or the end (up) of the list or scroll view, then pulls. */
    private void pull(PullToRefreshBase<?> p, boolean down) {
        View inner = p.getRefreshableView();
        // A pull down needs the list at its top and a pull up needs it at its end, otherwise the
        // pull-to-refresh view treats the drag as a scroll. Lists are moved with setSelection, and
        // the scroll view by its single child's height.
        if (inner instanceof ListView) {
            ((ListView) inner).setSelection(down ? 0 : ((ListView) inner).getCount() - 1);
        } else {
            inner.scrollTo(0, down ? 0 : ((ViewGroup) inner).getChildAt(0).getHeight());
        }
        host.waitUntil(() -> true);
        host.pull(p, down);
    }

    private String title() {
        return ((TextView) host.view(R.id.view_title_hasback_text_title)).getText().toString();
    }

    private View decor() {
        return host.current().getWindow().getDecorView();
    }

    /** The root view of the page the pager shows. */
    private View page() {
        FragmentActivity a = host.current();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Takes the first fragment that has a view and whose user-visible hint is set; the
            // pager adapter sets that hint for the page it shows.
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page shown on " + a);
    }

    /** The list of the page shown, once it holds the given number of rows. */
    private PullToRefreshListView pageList(int id, int rows) {
        PullToRefreshListView list = page().findViewById(id);
        // Waits for the row count because the first page of rows is loaded after the page appears.
        host.waitUntil(() -> rows(list) == rows);
        return list;
    }

    private static int rows(PullToRefreshListView list) {
        // Reads the count of the inner ListView, since the pull-to-refresh wrapper is not itself
        // the list.
        return list.getRefreshableView().getCount();
    }

    /** The title each page of the pager shows, in order. */
    private List<String> pageTitles() {
        ViewPager pager = host.view(R.id.view_pager);
        List<String> out = new ArrayList<String>();
        // Titles come from the pager's adapter, so pages not yet drawn are included.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return out;
    }

    private void drawerOpensPages(String... rows) {
        for (String row : rows) {
            openMenu();
            menu(row);
            assertEquals(row, title());
            // Checks both the title bar and the pager's current item, so a drawer row that changed
            // only one of them would fail.
            assertEquals(row, pageTitles().get(((ViewPager) host.view(R.id.view_pager)).getCurrentItem()));
        }
    }

    /** Shown views under root with this id (0: shown TextViews with text), in layout order. */
    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<View>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A non-zero id matches by id whatever the view's type; 0 matches only TextViews with
        // text. Hidden views and all of their children are skipped.
        if (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<String>();
        for (View v : views(root, id)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The home card at index i: the item view around its title. */
    private View card(int i) {
        // Walks up from the card's title to the nearest ancestor with a click listener, which is
        // the card's item view.
        return clickable(views(page(), R.id.view_exhibition_contentitem_text_title).get(i));
    }

    /** A finger on v: the touch goes to the innermost view under it that takes clicks. */
    private void press(View v) {
        host.tap(clickable(v));
    }

    private static View clickable(View v) {
        // If no ancestor has a click listener, the walk reaches the window's root and fails with
        // an exception instead of returning.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static int drawable(ImageView v) {
        // Compares by the resource id Robolectric records for a drawable loaded from resources,
        // which is how guanzhu1 and guanzhu2 are told apart.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private interface Call {
        /**
         * Receives the callback that marks the call done; each call passes it to both its success
         * and its error callback.
         */
        void run(Runnable done);
    }

    /** Runs a module call and lets its answer arrive. */
    private void await(Call call) {
        // A one-element array, because the lambda cannot assign to a captured local; waitUntil
        // then runs the looper until the flag flips, failing after 10 s.
        final boolean[] done = {false};
        call.run(() -> done[0] = true);
        host.waitUntil(() -> done[0]);
    }

    /** The number of items, after checking that none comes twice. */
    private static <T> int distinct(List<T> items, Function<T, String> key) {
        HashSet<String> keys = new HashSet<String>();
        for (T item : items) {
            keys.add(key.apply(item));
        }
        // Fails with the keys when any item shares a key with another. For example, three items
        // whose ids are 1, 2 and 2 give two keys and fail.
        assertEquals("duplicates in " + keys, items.size(), keys.size());
        return keys.size();
    }

    private static NotificationInfo note(String style, String page) {
        NotificationInfo info = new NotificationInfo();
        info.style = style;
        // The content joins style and page, so a note without a page reads as its style followed
        // by "null".
        info.content = style + " " + page;
        if (page != null) {
            // The comment map is created only when a page is given, so notes with a null page get
            // no map from this helper.
            info.comment = new HashMap<String, String>();
            info.comment.put("page", page);
        }
        return info;
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        // A fixed-size list; List.equals compares it by elements with the ArrayLists the views
        // helpers return.
        return Arrays.asList(items);
    }
}
