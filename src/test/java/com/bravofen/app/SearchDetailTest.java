/*
 * Tests drive the app's search page, its history and results, the "more" lists and the project,
 * bulletin and news detail pages through the inherited `host` harness, and also call
 * BulletinModule and ProjectDetailStatus directly. Most UI tests follow one path: home() starts
 * the home page and may log in, search() opens the search page and submits a key, and section,
 * tapRow and open find a row by its section head, tap it and wait until the next page has loaded.
 * The helpers read the view tree of host.current(), so each must run after the page it inspects is
 * in front. host.server is the backend: fail and reset switch failures on a path, and serverGet
 * reads its state back over HTTP as the seed user.
 */
package com.bravofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bravofen.app.activity.BulletinDetailActivity;
import com.bravofen.app.activity.BulletinListActivity;
import com.bravofen.app.activity.CorrectBulletinActivity;
import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.LoginActivity;
import com.bravofen.app.activity.NewsDetailActivity;
import com.bravofen.app.activity.ProjectDetailActivity;
import com.bravofen.app.activity.RegistNewUserActivity;
import com.bravofen.app.activity.SearchActivity;
import com.bravofen.app.activity.SearchMoreActivity;
import com.bravofen.app.activity.WebViewActivity;
import com.bravofen.app.baseFunction.Define.BulletinType;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.AssembleInfo;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.BulletinModule;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.module.projectdetail.ProjectDetailStatus;
import com.bravofen.app.module.search.SearchBottomView;
import com.bravofen.app.module.search.SearchHeadView;
import com.bravofen.app.module.search.SearchItemView;
import com.bravofen.app.ui.R;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** Search, its history and results, and the project, bulletin and news pages with their popup (issue 9). */
public class SearchDetailTest extends AppTest {
    /**
     * Seed user's phone and password, used by home(true), the login form and the module login;
     * serverGet logs in with the same phone.
     */
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abcd1234";
    /**
     * The three status badge slots of the project page in display order; projectDetail and
     * badges() read them in this order.
     */
    private static final int[] BADGES = {R.id.view_projectdetail_status_one, R.id.view_projectdetail_status_two,
            R.id.view_projectdetail_status_three};

    /**
     * Searches the same key from four pages: home, a channel page, the attention page and the news
     * page. The asserted head orders show that each page moves its own section first and that the
     * attention page drops the channel section.
     */
    @Test
    public void searchFromEachPageOrdersSectionsHighlightsTheKeyAndOpensRows() {
        home(true);
        search("服务");
        assertEquals(Arrays.asList("“服务”相关公告", "“服务”相关频道", "“服务”相关资讯"), heads());
        // section() puts the head at index 0, so get(1) is the first result row.
        View row = section("“服务”相关公告").get(1);
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.view_search_item_text_projectname)).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The title must carry exactly one colour span, and that span must cover only the searched
        // key.
        assertEquals(0xff12a5ea, marks[0].getForegroundColor());
        assertEquals("服务", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());
        assertEquals("2016-03-22", text(row, R.id.view_search_item_text_date));
        // Index 0 means the first row; tapRow adds one to skip the head.
        tapRow("“服务”相关公告", 0);
        open(ProjectDetailActivity.class);
        assertTrue(shown().contains("科技园区综合物业服务项目更正公告"));
        back(SearchActivity.class);
        // Cancel returns to the page the search was opened from, so the next step starts from home
        // again.
        host.tap(R.id.activity_search_text_cancel);

        // the 绿化 channel page (its "more projects" on home) scopes the channel section to 绿化
        tapText("查看更多项目", 1);
        // openSearch waits for ExhibitionActivity, so the channel page reached through the second
        // "more projects" text is shown inside that activity.
        search("服务");
        assertEquals(Arrays.asList("“服务”相关频道", "“服务”相关公告", "“服务”相关资讯"), heads());
        // Elements 1 to 3 of the section are its first three rows, with the head skipped.
        for (View r : section("“服务”相关频道").subList(1, 4)) {
            assertTrue(text(r, R.id.view_search_item_text_projectname).contains("绿化"));
        }
        host.tap(R.id.activity_search_text_cancel);

        // On the attention page the channel section is missing from the result.
        drawer("我的关注");
        search("服务");
        assertEquals(Arrays.asList("“服务”相关公告", "“服务”相关资讯"), heads());
        host.tap(R.id.activity_search_text_cancel);

        // On the news page the news section comes first and its first row opens the news detail.
        drawer("行业资讯");
        search("服务");
        assertEquals(Arrays.asList("“服务”相关资讯", "“服务”相关公告", "“服务”相关频道"), heads());
        tapRow("“服务”相关资讯", 0);
        open(NewsDetailActivity.class);
        assertEquals("物业服务采购需求标准化指引发布", text(R.id.activity_news_detail_text_title));
    }

    /** Issue 21: a search that finds nothing shows the no-result text; the next one with hits hides it. */
    @Test
    public void searchWithNoHitsShowsTheNoResultText() {
        // Logged out; a search with no hits needs no account.
        home(false);
        openSearch();
        host.type(R.id.activity_search_edit_search, "无此关键词");
        ((TextView) host.view(R.id.activity_search_edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // search() waits for a new first child in the content layout, and a search with no hits
        // need not add one, so this waits on the no-result layout instead.
        host.waitUntil(() -> host.view(R.id.activity_search_layout_noresult).isShown());
        assertTrue(host.texts().contains("没有找到相关结果"));
        search("服务");
        // After a search with hits the no-result layout is hidden again.
        assertFalse(host.view(R.id.activity_search_layout_noresult).isShown());
    }

    @Test
    public void searchHistoryIsListedReusedDeletedClearedAndKeptOverTheBackground() {
        home(false);
        openSearch();
        // The history starts empty, and history() returns an empty list while its layout is
        // hidden.
        assertEquals(Collections.emptyList(), history());
        search("物业");
        search("绿化");
        search("医院");
        host.tap(R.id.activity_search_text_cancel);
        openSearch();
        // Three searches are listed newest first in the three slots.
        assertEquals(Arrays.asList("医院", "绿化", "物业"), history());

        // The current first result is kept so that awaitResults can tell the rerun's results apart
        // from the old ones.
        View before = firstResult();
        // Tapping the second slot reruns its key: the box is filled with it and its results
        // replace the old ones.
        host.tap(R.id.activity_search_view_historytwo);
        awaitResults(before);
        assertEquals("绿化", text(R.id.activity_search_edit_search));
        assertEquals("“绿化”相关公告", heads().get(0));

        // Deleting the first slot removes the newest key; the two older keys move up.
        host.tap(host.view(R.id.activity_search_view_historyone).findViewById(R.id.view_search_history_img_delete));
        assertEquals(Arrays.asList("绿化", "物业"), history());

        // Home key and then back to the app; the shortened history must survive this pause and
        // resume.
        background(true);
        background(false);
        host.tap(R.id.activity_search_text_cancel);
        openSearch();
        assertEquals(Arrays.asList("绿化", "物业"), history());

        // Clear empties every slot and shows the layout that stands in for the history.
        host.tap(R.id.activity_search_text_clear);
        assertEquals(Collections.emptyList(), history());
        assertEquals(View.VISIBLE, host.view(R.id.activity_search_layout_nosearch).getVisibility());
    }

    @Test
    public void subscribingAKeywordAddsItsChannelLocallyThenAsksToRegisterThenSavesOnTheServer() throws IOException {
        // Logged out on purpose: the first subscription succeeds locally without an account.
        home(false);
        search("医院");
        assertEquals("订阅", text(section("“医院”相关公告").get(0), R.id.view_search_head_text_operation));
        // The operation button of the first section head, whose label reads subscribe before the
        // tap.
        host.tap(R.id.view_search_head_layout_operation);
        assertEquals("订阅成功", toast());
        assertEquals("已订阅", text(section("“医院”相关公告").get(0), R.id.view_search_head_text_operation));
        // After subscribing the app returns home, where the subscribed key shows up among the
        // channels.
        host.waitFor(ExhibitionActivity.class);
        host.waitUntil(() -> shown().contains("医院"));

        // A second logged-out subscription opens the registration page instead; from there the
        // test goes to login.
        search("电梯");
        host.tap(R.id.view_search_head_layout_operation);
        host.waitFor(RegistNewUserActivity.class);
        host.tap(R.id.activity_registnewuser_login_btn);
        host.waitFor(LoginActivity.class);
        host.type(R.id.activity_login_edit_phone, PHONE);
        host.type(R.id.activity_login_edit_password, PASSWORD);
        host.tap(R.id.activity_login_login_btn);

        // After login, search() opens the search page again from home, since the search page is no
        // longer in front.
        search("电梯");
        // Clearing the toasts lets the waitUntil below see only the toast produced by this tap.
        ShadowToast.reset();
        host.tap(R.id.view_search_head_layout_operation);
        host.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("订阅成功", toast());
        host.waitFor(ExhibitionActivity.class);
        host.waitUntil(() -> shown().contains("电梯"));
        // The server's channel list for the seed user now holds the key as a JSON string.
        assertTrue(serverGet("/bulletin/api/channel/").contains("\"电梯\""));
    }

    @Test
    public void moreOnASectionListsAllBulletinsChannelBulletinsOrNewsAndPullsUpTheNextPage() {
        home(true);
        search("服务");
        // For each section index (bulletin, channel, news in home order): rows on the first page,
        // then rows after one pull-up. For example {10, 17} means 10 rows, then 17 after a pull;
        // {5, 5} means there is no next page, so no pull is made.
        int[][] counts = {{10, 20}, {10, 17}, {5, 5}};
        for (int type = 0; type < 3; type++) {
            // The sections keep home order, so the n-th "more" text belongs to section n.
            tapText("查看更多", type);
            open(SearchMoreActivity.class);
            assertTrue(shown().contains("服务"));
            final ListView list = ((PullToRefreshListView) host.view(R.id.activity_search_more_collectlist)).getRefreshableView();
            assertEquals(counts[type][0], list.getCount());
            if (counts[type][1] > counts[type][0]) {
                // Scrolling to the last row and idling the looper places the list at its end,
                // where the pull-up loads the next page.
                list.setSelection(list.getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                host.pull(host.view(R.id.activity_search_more_collectlist), false);
                // Copied into a final local so the lambda can read it.
                final int next = counts[type][1];
                host.waitUntil(() -> list.getCount() == next);
            }
            // The back arrow returns to the search page for the next section.
            back(SearchActivity.class);
        }
    }

    @Test
    public void moreNewsShowsItsListWhenTheLoadFailsAndPullsAgainAfterAFailedPage() {
        home(false);
        search("采购");
        // The first load fails: the loading view gives way to the empty list, which a pull fills
        host.server.fail("/bulletin/api/news", 10000400);
        // The third "more" text is the news section's, and the failure set just above makes its
        // first load fail.
        tapText("查看更多", 2);
        open(SearchMoreActivity.class);
        final ListView list = ((PullToRefreshListView) host.view(R.id.activity_search_more_collectlist)).getRefreshableView();
        // The failed load hides the loading view and leaves an empty list, so open() returns.
        assertEquals(0, list.getCount());
        // With the failure cleared, a pull-up loads the first page of 10 rows.
        host.server.reset();
        pullUp(list);
        host.waitUntil(() -> list.getCount() == 10);
        // A failed next page ends its pull, so the next pull loads it
        host.server.fail("/bulletin/api/news", 10000400);
        // This pull fails; settle lets it finish, and the next pull after reset loads the rest,
        // giving 10 + 4 = 14 rows.
        pullUp(list);
        host.settle();
        host.server.reset();
        pullUp(list);
        host.waitUntil(() -> list.getCount() == 14);
    }

    @Test
    public void projectDetailShowsTheTopCardContactsToDialAndStatusBadges() {
        // Logged out; the third row of the section opens this project.
        home(false);
        search("监控");
        tapRow("“监控”相关公告", 2);
        open(ProjectDetailActivity.class);
        List<String> texts = shown();
        assertTrue(texts.containsAll(Arrays.asList("公安局道路监控系统升级改造项目招标公告", "采购人：市公安局",
                "信息来源：市公共资源交易中心", "2016-03-06", "赵科长")));
        // Until expanded, the collapsed parts hide the opening place and the second contact.
        assertFalse(texts.contains("省招标有限公司第一开标厅"));
        assertFalse(texts.contains("王经理"));

        // The two pull taps expand the project card and the contact list.
        host.tap(R.id.view_projectdetail_layout_pull);
        host.tap(R.id.view_projectdetail_contactslist_layout_pull);
        assertTrue(shown().containsAll(Arrays.asList("公开招标", "2016-04-20 09:30", "省招标有限公司第一开标厅",
                "2016-03-06至2016-03-12", "2016-04-19 17:00", "王经理")));
        // Tapping a contact shows the phone popup; OK sends an ACTION_CALL intent, which
        // host.external records.
        tapText("王经理", 0);
        assertEquals(View.VISIBLE, host.view(R.id.activity_projectdetail_view_phonepopup).getVisibility());
        host.tap(R.id.popup_ok);
        Intent dial = lastExternal(Intent.ACTION_CALL);
        assertEquals("tel:13912345005", dial.getDataString());

        // Collects the type label of each of the three badge slots.
        List<String> badges = new ArrayList<String>();
        for (int id : BADGES) {
            badges.add(text(host.view(id), R.id.view_project_status_item_text_type));
        }
        assertEquals(Arrays.asList("招标", "更正", "其他"), badges);
        // The third badge opens the bulletin detail for its type.
        host.tap(R.id.view_projectdetail_status_three);
        open(BulletinDetailActivity.class);
        assertTrue(shown().containsAll(Arrays.asList("其他公告", "公安局道路监控系统升级改造项目澄清公告", "以下为公告原文")));
    }

    @Test
    public void bulletinListAndDetailShowTitleByTypeHintAndContent() {
        home(false);
        search("区政府");
        tapRow("“区政府”相关公告", 0);
        open(ProjectDetailActivity.class);
        // The second badge shows a count of 2 for the two correction bulletins.
        assertEquals("2", text(host.view(R.id.view_projectdetail_status_two), R.id.view_project_status_item_text_number));
        // With more than one bulletin, the badge opens a list of them rather than a single detail.
        host.tap(R.id.view_projectdetail_status_two);
        host.waitFor(BulletinListActivity.class);
        assertTrue(shown().containsAll(Arrays.asList("更正公告列表", "区政府办公大楼物业服务采购项目更正公告（一）",
                "区政府办公大楼物业服务采购项目更正公告（二）", "采购人： 区机关事务管理局", "信息来源： 省政府采购网", "2016-03-06")));
        tapText("区政府办公大楼物业服务采购项目更正公告（一）", 0);
        open(BulletinDetailActivity.class);
        assertTrue(shown().containsAll(Arrays.asList("更正公告", "区政府办公大楼物业服务采购项目更正公告（一）",
                "本公告为更正公告，以下为更正后的内容", "2016-03-05")));
        assertTrue(text(R.id.activity_bulletindetail_text_content).contains("开标时间顺延三个工作日"));
    }

    /** Issue 13: the Back key closes a page as its back arrow does, so the pages below still close. */
    @Test
    public void backKeyLeavesTheBackArrowsOfThePagesBelowWorking() {
        // The Back key is used on each page, with back arrows in between, to prove the arrows
        // still work after it.
        home(false);
        search("区政府");
        tapText("查看更多", 0);
        open(SearchMoreActivity.class);
        // The Back key on the "more" page returns to the search page.
        host.back();
        host.waitFor(SearchActivity.class);
        tapRow("“区政府”相关公告", 0);
        open(ProjectDetailActivity.class);
        host.tap(R.id.view_projectdetail_status_two);
        host.waitFor(BulletinListActivity.class);
        // The Back key on the bulletin list returns to the project page.
        host.back();
        host.waitFor(ProjectDetailActivity.class);
        // The back arrow still works after two Back keys and returns to the search page.
        back(SearchActivity.class);
        // The Back key on the search page returns home.
        host.back();
        host.waitFor(ExhibitionActivity.class);
    }

    @Test
    public void newsDetailShowsTitleSourceDateAndContent() {
        // Logged out; the news detail loads without an account.
        home(false);
        search("采购");
        tapRow("“采购”相关资讯", 0);
        open(NewsDetailActivity.class);
        // Title, source with its label, full date-time and body are each read from the loaded news
        // page.
        assertEquals("政府采购信息公开再提速，公告发布时限缩短", text(R.id.activity_news_detail_text_title));
        assertEquals("信息来源： 中国政府采购报", text(R.id.activity_news_detail_text_source));
        assertEquals("2016-03-20 08:00:00", text(R.id.activity_news_detail_text_date));
        assertTrue(text(R.id.activity_news_detail_text_content).contains("记者从有关部门了解到"));
    }

    @Test
    public void detailPopupSharesFollowsCollectsCorrectsAndOpensTheSource() throws IOException {
        // Logged in, since the follow, collect and correction steps act for the seed user.
        home(true);
        search("区政府");
        tapRow("“区政府”相关公告", 0);
        open(ProjectDetailActivity.class);
        // The share link that each share channel must carry for project 1007.
        String link = "http://app.sonar.example:8000/site/project/?project=1007&mode=share";
        // The SMS intent's body ends with the link.
        popup(R.id.popup_share_sms_view);
        assertTrue(lastExternal(Intent.ACTION_SENDTO).getStringExtra("sms_body").endsWith(link));
        // The chat share classes record what they shared in static lists; the last entry must
        // carry the link.
        popup(R.id.popup_share_wechat_sesion_view);
        assertEquals(link, Wechat.shared.get(Wechat.shared.size() - 1).getUrl());
        popup(R.id.popup_share_wechat_timeline_view);
        assertEquals(link, WechatMoments.shared.get(WechatMoments.shared.size() - 1).getUrl());
        popup(R.id.popup_share_email_view);
        assertTrue(lastExternal(Intent.ACTION_SENDTO).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        // Follow toggles: the label flips once the server answers, and serverGet confirms the
        // server's flag each way.
        assertEquals("关注", text(R.id.popup_share_collect_text));
        popup(R.id.popup_share_collect_view);
        awaitText(R.id.popup_share_collect_text, "取消关注");
        assertEquals("关注成功", toast());
        assertTrue(serverGet("/bulletin/api/bulletin/1007/").contains("\"is_followed\":true"));
        popup(R.id.popup_share_collect_view);
        awaitText(R.id.popup_share_collect_text, "关注");
        assertTrue(serverGet("/bulletin/api/bulletin/1007/").contains("\"is_followed\":false"));

        // The correction page refuses an empty reason with a toast and stays open.
        popup(R.id.popup_share_doubt_view);
        host.waitFor(CorrectBulletinActivity.class);
        host.tap(R.id.view_title_other_text_right);
        assertEquals("内容不能为空", toast());
        host.type(R.id.activity_correct_bulletin_reason, "开标地点有误");
        // With a reason, submitting returns to the project page and the server records one
        // correction with the bulletin id and the reason.
        host.tap(R.id.view_title_other_text_right);
        host.waitFor(ProjectDetailActivity.class);
        assertEquals("纠错信息已提交，感谢您的反馈", toast());
        Map<String, String> correction = host.server.corrections().get(0);
        assertEquals("1007", correction.get("bulletin_id"));
        assertEquals("开标地点有误", correction.get("summary"));

        // "Original" opens a web view on the server's site page for the bulletin in normal mode.
        popup(R.id.popup_share_original_view);
        host.waitFor(WebViewActivity.class);
        WebView web = host.view(R.id.activity_webview);
        assertEquals(host.server.url() + "/site/bulletin/?bulletin=1007&mode=normal", shadowOf(web).getLastLoadedUrl());
        back(ProjectDetailActivity.class);

        // a bulletin page shows the follow state it loaded
        host.tap(R.id.view_projectdetail_status_two);
        // On the first visit the bulletin is unfollowed, and the tap follows it; the second visit
        // must load the followed state, and its tap unfollows it again.
        for (String label : new String[] {"关注", "取消关注"}) {
            tapText("区政府办公大楼物业服务采购项目更正公告（一）", 0);
            open(BulletinDetailActivity.class);
            assertEquals(label, text(R.id.popup_share_collect_text));
            popup(R.id.popup_share_collect_view);
            awaitText(R.id.popup_share_collect_text, label.equals("关注") ? "取消关注" : "关注");
            back(BulletinListActivity.class);
        }

        // news 2001, which the seed user has collected
        back(ProjectDetailActivity.class);
        // Back to the search page through the project page, to reach the news section.
        back(SearchActivity.class);
        search("采购");
        tapRow("“采购”相关资讯", 0);
        open(NewsDetailActivity.class);
        // The seed user has already collected news 2001, so its popup starts with the uncollect
        // label.
        assertEquals("取消收藏", text(R.id.popup_share_collect_text));
        popup(R.id.popup_share_collect_view);
        awaitText(R.id.popup_share_collect_text, "收藏");
        assertEquals("已取消收藏", toast());
        assertTrue(serverGet("/bulletin/api/news/2001/").contains("\"is_collected\":false"));
        popup(R.id.popup_share_collect_view);
        awaitText(R.id.popup_share_collect_text, "取消收藏");
        assertEquals("收藏成功", toast());
        assertTrue(serverGet("/bulletin/api/news/2001/").contains("\"is_collected\":true"));
    }

    /** Issue 21: before a detail has loaded (here its request fails), each popup item leaves the page as it is. */
    @Test
    public void projectDetailPopupBeforeTheDetailLoads() {
        // Only the project's detail request fails, so the page stays without data; each popup item
        // must leave it in front.
        home(false);
        search("区政府");
        host.server.fail("/bulletin/api/bulletin/1007", 10000404);
        tapRow("“区政府”相关公告", 0);
        open(ProjectDetailActivity.class);
        pickEachPopupItem(ProjectDetailActivity.class);
    }

    @Test
    public void bulletinDetailPopupBeforeTheDetailLoads() {
        home(false);
        search("区政府");
        // The list still loads, but this bulletin's detail request fails; each popup item must
        // leave the bulletin page in front.
        host.server.fail("/bulletin/api/bulletin/1005", 10000404);
        tapRow("“区政府”相关公告", 0);
        open(ProjectDetailActivity.class);
        host.tap(R.id.view_projectdetail_status_two);
        tapText("区政府办公大楼物业服务采购项目更正公告（一）", 0);
        open(BulletinDetailActivity.class);
        pickEachPopupItem(BulletinDetailActivity.class);
    }

    @Test
    public void newsDetailPopupBeforeTheDetailLoads() {
        home(false);
        search("采购");
        host.server.fail("/bulletin/api/news/2001", 10000404);
        tapRow("“采购”相关资讯", 0);
        // waitFor and settle take the place of open(), which waits for a news title that a failed
        // load never fills.
        host.waitFor(NewsDetailActivity.class);
        host.settle();
        pickEachPopupItem(NewsDetailActivity.class);
    }

    @Test
    public void sectionOrderFollowsTheSearchType() {
        // The module is called directly, without the search page; parts() waits for each callback.
        final BulletinModule bulletins = BusinessManager.getInstance().bulletinModule();
        assertEquals("[BULLETIN_PART:“物业”相关公告, CHANNEL_PART:“物业”相关频道, NEWS_PART:“物业”相关资讯]",
                parts(cb -> bulletins.searchInHomePage("物业", cb, null)));
        assertEquals("[CHANNEL_PART:“物业”相关频道, BULLETIN_PART:“物业”相关公告, NEWS_PART:“物业”相关资讯]",
                parts(cb -> bulletins.searchInChannelPage("绿化", "物业", cb, null)));
        assertEquals("[NEWS_PART:“物业”相关资讯, BULLETIN_PART:“物业”相关公告, CHANNEL_PART:“物业”相关频道]",
                parts(cb -> bulletins.searchInNewsPage("物业", cb, null)));
        // the attention page's search leaves news out while logged out
        assertEquals("[BULLETIN_PART:“物业”相关公告]", parts(cb -> bulletins.searchInRecommendPage("物业", cb, null)));
        // Logs in through the module; the success callback sets the flag that waitUntil polls.
        final boolean[] in = new boolean[1];
        BusinessManager.getInstance().userModule().login(PHONE, PASSWORD, () -> in[0] = true, null);
        host.waitUntil(() -> in[0]);
        assertEquals("[BULLETIN_PART:“物业”相关公告, NEWS_PART:“物业”相关资讯]",
                parts(cb -> bulletins.searchInRecommendPage("物业", cb, null)));
        // Lets pending work finish before the test ends.
        host.settle();
    }

    @Test
    public void searchHistoryPutsNewKeysFirstOnceAndKeepsThemOverPauseAndResume() {
        BulletinModule bulletins = BusinessManager.getInstance().bulletinModule();
        // Null callbacks: each search still records its key. The channel search here uses the
        // green-space word as its key, so the keys are property, green-space, property again,
        // hospital.
        bulletins.searchInHomePage("物业", null, null);
        bulletins.searchInChannelPage("物业", "绿化", null, null);
        bulletins.searchInNewsPage("物业", null, null);
        bulletins.searchInRecommendPage("医院", null, null);
        // Trace: [property], then [green-space, property]; the repeated property leaves the order
        // as it is, and hospital goes first, giving [hospital, green-space, property].
        assertEquals(Arrays.asList("医院", "绿化", "物业"), bulletins.searchHistory());
        // onPause saves the history and onResume reads it back, so the clear in between is undone.
        bulletins.onPause();
        bulletins.clearSearchHistory();
        assertEquals(Collections.emptyList(), bulletins.searchHistory());
        bulletins.onResume();
        assertEquals(Arrays.asList("医院", "绿化", "物业"), bulletins.searchHistory());
        host.settle();
    }

    @Test
    public void statusBadgesAreChosenByBulletinType() {
        // slot one: 招标, else 中标, else 废标; then 更正 and 其他 in order; a count shows from 2, capped at 9+
        assertEquals("[招标, 更正2, 其他]", badges(BulletinType.BULLETIN_1, 3, BulletinType.BULLETIN_2, 2,
                BulletinType.BULLETIN_5, 1, BulletinType.BULLETIN_3, 1));
        // A single type of three bulletins fills only slot one, with its count; the others are
        // hidden.
        assertEquals("[中标3, -, -]", badges(BulletinType.BULLETIN_3, 3));
        assertEquals("[废标, 其他9+, -]", badges(BulletinType.BULLETIN_5, 10, BulletinType.BULLETIN_4, 1));
        // Slot one shows its default label even when only a correction came.
        assertEquals("[招标, 更正, -]", badges(BulletinType.BULLETIN_2, 1));
    }

    /** Issue 22: a badge whose type came with no bulletins opens nothing. */
    @Test
    public void statusBadgeWithNoBulletinsOpensNothing() {
        home(false);
        // Type BULLETIN_1 has one bulletin and type BULLETIN_2 has an empty list; slot two is the
        // one tapped.
        Map<String, List<BulletinInfo>> related = new HashMap<String, List<BulletinInfo>>();
        related.put(BulletinType.BULLETIN_1, Collections.singletonList(new BulletinInfo()));
        related.put(BulletinType.BULLETIN_2, new ArrayList<BulletinInfo>());
        // Built on the current activity, so a tap could start a page from it; the home page must
        // stay in front.
        ProjectDetailStatus status = new ProjectDetailStatus(host.current());
        status.setData(related);
        host.tap(status.findViewById(R.id.view_projectdetail_status_two));
        assertTrue(host.current() instanceof ExhibitionActivity);
    }

    /**
     * Starts the home page and logs in only when asked.
     */
    private void home(boolean login) {
        host.startHome(ExhibitionActivity.class);
        if (login) {
            host.login(PHONE, PASSWORD);
        }
    }

    /**
     * The title bar's right icon on home opens the search page.
     */
    private void openSearch() {
        host.waitFor(ExhibitionActivity.class);
        host.tap(R.id.view_title_hasback_img_right);
        host.waitFor(SearchActivity.class);
    }

    /** Types the key (on the search page, opened from home if need be) and presses the keyboard's search. */
    private void search(String key) {
        // Opens the search page only when it is not already in front, so repeated searches stay on
        // it.
        if (!(host.current() instanceof SearchActivity)) {
            openSearch();
        }
        host.type(R.id.activity_search_edit_search, key);
        // Read before submitting, so awaitResults waits for the content to be replaced.
        View before = firstResult();
        ((TextView) host.view(R.id.activity_search_edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitResults(before);
    }

    private View firstResult() {
        LinearLayout content = host.view(R.id.activity_search_layout_content);
        // Null when the content layout is empty.
        return content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    private void awaitResults(final View before) {
        // Done once the content has a first child that differs from the one before the search.
        host.waitUntil(() -> firstResult() != null && firstResult() != before);
    }

    /**
     * Titles of the section heads, top to bottom.
     */
    private List<String> heads() {
        List<String> out = new ArrayList<String>();
        LinearLayout content = host.view(R.id.activity_search_layout_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SearchHeadView) {
                out.add(text(content.getChildAt(i), R.id.view_search_head_text_title));
            }
        }
        return out;
    }

    /** The head of the section with this title, then its rows. */
    private List<View> section(String head) {
        // Walks the content: it starts at the head with this title, adds the SearchItemViews that
        // follow it and stops at the next head or bottom view. For example, [head A, row, row,
        // bottom, head B] gives [head A, row, row] for A.
        List<View> out = new ArrayList<View>();
        LinearLayout content = host.view(R.id.activity_search_layout_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (!out.isEmpty() && (v instanceof SearchHeadView || v instanceof SearchBottomView)) {
                break;
            } else if (v instanceof SearchHeadView && head.equals(text(v, R.id.view_search_head_text_title))
                    || !out.isEmpty() && v instanceof SearchItemView) {
                out.add(v);
            }
        }
        return out;
    }

    private void tapRow(String head, int n) {
        // n + 1 skips the head; the tap goes to the row's root layout, which takes the tap.
        host.tap(section(head).get(n + 1).findViewById(R.id.view_search_itme_layout_root));
    }

    private List<String> history() {
        List<String> out = new ArrayList<String>();
        // While the history layout is hidden the result is empty, whatever the slots show.
        if (host.view(R.id.activity_search_layout_searchhistory).getVisibility() == View.VISIBLE) {
            for (int id : new int[] {R.id.activity_search_view_historyone, R.id.activity_search_view_historytwo,
                    R.id.activity_search_view_historythree}) {
                if (host.view(id).getVisibility() == View.VISIBLE) {
                    out.add(text(host.view(id), R.id.view_search_history_text_searchname));
                }
            }
        }
        return out;
    }

    /** Taps the n-th shown text of the page, on the container of it that takes taps. */
    private void tapText(final String text, final int n) {
        // Cleared on each poll so matches from earlier passes don't pile up; polling ends once
        // there are n + 1 matches.
        final List<View> found = new ArrayList<View>();
        host.waitUntil(() -> {
            found.clear();
            collect(host.current().getWindow().getDecorView(), text, found);
            return found.size() > n;
        });
        View v = found.get(n);
        // Climbs from the text to the nearest ancestor with a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        host.tap(v);
    }

    /** Scrolls the more page's list to its end and pulls up. */
    private void pullUp(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        host.pull(host.view(R.id.activity_search_more_collectlist), false);
    }

    /** Opens the home page's drawer and taps its row with this text. */
    private void drawer(String text) {
        host.waitFor(ExhibitionActivity.class);
        // The left icon of the title bar opens the drawer.
        host.tap(R.id.view_title_hasback_img_left);
        ExpandableListView list = host.view(R.id.menu_listView_l);
        List<View> found = new ArrayList<View>();
        collect(list, text, found);
        View row = found.get(0);
        // Climbs to the list's direct child, the only view getPositionForView can place.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // performItemClick runs the list's item listener, the same one a real tap on the row would
        // run.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    /** The texts of the page, including what scrolling brings into view. */
    private List<String> shown() {
        // A null filter collects every TextView that collect reaches; collect skips the subtree of
        // any view that isn't visible.
        List<View> views = new ArrayList<View>();
        collect(host.current().getWindow().getDecorView(), null, views);
        List<String> out = new ArrayList<String>();
        for (View v : views) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The shown text views with this text (any text if null). */
    private static void collect(View v, String text, List<View> out) {
        // A view that is gone or invisible hides its whole subtree, so that subtree is skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only visibility flags are checked, not whether the view lies on screen, so rows scrolled
        // out of view are still included.
        if (v instanceof TextView && (text == null || text.equals(((TextView) v).getText().toString()))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    private String text(int id) {
        // Reads the text with this id from the front page's whole window.
        return text(host.current().getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the page and for its content to load. */
    private void open(Class<? extends Activity> page) {
        host.waitFor(page);
        // For the news page the wait ends once its title has text.
        if (page == NewsDetailActivity.class) {
            host.waitUntil(() -> text(R.id.activity_news_detail_text_title).length() > 0);
            return;
        }
        // Any other page is taken to be the "more" page and its loading view.
        final int loading = page == ProjectDetailActivity.class ? R.id.activity_projectdetail_view_loading
                : page == BulletinDetailActivity.class ? R.id.activity_bulletindetail_view_loading
                : R.id.activity_search_more_view_loading;
        // Done once the page's loading view is no longer visible, whether the load succeeded or
        // failed.
        host.waitUntil(() -> host.view(loading).getVisibility() != View.VISIBLE);
    }

    private void back(Class<? extends Activity> to) {
        // The back arrow of the title bar.
        host.tap(R.id.view_title_hasback_img_left);
        host.waitFor(to);
    }

    /** The share icon of the title bar, then the popup's item. */
    private void popup(int item) {
        // The title bar's right icon opens the popup; the second tap picks the item in it.
        host.tap(R.id.view_title_hasback_img_right);
        host.tap(item);
    }

    private void pickEachPopupItem(Class<? extends Activity> page) {
        // All seven popup items are picked in turn; after each one settles, the same page class
        // must still be in front.
        for (int item : new int[] {R.id.popup_share_sms_view, R.id.popup_share_wechat_sesion_view, R.id.popup_share_wechat_timeline_view,
                R.id.popup_share_email_view, R.id.popup_share_doubt_view, R.id.popup_share_original_view, R.id.popup_share_collect_view}) {
            popup(item);
            host.settle();
            assertEquals(page, host.current().getClass());
        }
    }

    private void awaitText(final int id, final String expected) {
        host.waitUntil(() -> expected.equals(text(id)));
    }

    private String toast() {
        // The app's toasts use a custom view, so the text is read from its toastText view.
        return text(ShadowToast.getLatestToast().getView(), R.id.toastText);
    }

    private Intent lastExternal(String action) {
        // The newest intent sent out of the app, whose action must match the one asked for.
        Intent intent = host.external.get(host.external.size() - 1);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** The Home key on the page, or back to the app from the launcher. */
    private void background(boolean away) {
        if (away) {
            host.home();
        } else {
            host.comeBack();
        }
        // Idling the main looper runs the lifecycle callbacks that Home or the return queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the server answers the seed user's GET of the path. */
    private String serverGet(String path) throws IOException {
        // Logs in over HTTP; the reply's ret.auth_token becomes the Authorization header of the
        // GET.
        String login = request(path("/account/api/login/"), "{\"username\":\"" + PHONE
                + "\",\"password\":\"7c8ee7befc93e3eb9a804b6694ffb3e64f9a59f0\"}");
        HttpURLConnection c = path(path);
        // The header takes the form "Token " followed by the auth_token.
        c.setRequestProperty("Authorization", "Token " + JsonParser.parseString(login).getAsJsonObject()
                .getAsJsonObject("ret").get("auth_token").getAsString());
        return request(c, null);
    }

    private HttpURLConnection path(String path) throws IOException {
        // Every request is JSON against the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + path).openConnection();
        c.setRequestProperty("Content-Type", "application/json");
        return c;
    }

    private static String request(HttpURLConnection c, String body) throws IOException {
        // With a body, setDoOutput turns the request into a POST; without one it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // The "\A" delimiter reads the whole reply as one token; an empty reply gives "".
        Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

    /**
     * Lets a lambda pass the callback to whichever module search the test runs.
     */
    private interface Search {
        void run(ModuleCallback.AssembleListCallback callback);
    }

    /** The parts a module search gives, as "KEY:name" in order. */
    private String parts(Search search) {
        // Filled by the callback with entries such as "NEWS_PART:name", in order; the list's
        // toString gives "[a, b]".
        final List<String> out = new ArrayList<String>();
        final boolean[] done = new boolean[1];
        search.run(list -> {
            for (AssembleInfo part : list) {
                out.add(part.key + ":" + part.name);
            }
            done[0] = true;
        });
        // Blocks until the callback has run.
        host.waitUntil(() -> done[0]);
        return out.toString();
    }

    /** The three status slots for related bulletins of these types and counts ("-" hidden). */
    private static String badges(Object... typesAndCounts) {
        // Reads the arguments in pairs of type and count; (BULLETIN_3, 3) maps that type to three
        // copies of one BulletinInfo.
        Map<String, List<BulletinInfo>> related = new HashMap<String, List<BulletinInfo>>();
        for (int i = 0; i < typesAndCounts.length; i += 2) {
            related.put((String) typesAndCounts[i], Collections.nCopies((Integer) typesAndCounts[i + 1], new BulletinInfo()));
        }
        // Built on the application context, since no page is needed to read its slots.
        ProjectDetailStatus status = new ProjectDetailStatus(RuntimeEnvironment.getApplication());
        status.setData(related);
        List<String> out = new ArrayList<String>();
        for (int id : BADGES) {
            View badge = status.findViewById(id);
            View number = badge.findViewById(R.id.view_project_status_item_text_number);
            // A hidden slot gives "-"; a visible one gives its type label plus its count when that
            // is shown, for example "中标3".
            out.add(badge.getVisibility() != View.VISIBLE ? "-" : text(badge, R.id.view_project_status_item_text_type)
                    + (number.getVisibility() == View.VISIBLE ? text(badge, R.id.view_project_status_item_text_number) : ""));
        }
        return out.toString();
    }
}
