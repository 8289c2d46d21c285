/*
 * Robolectric tests that drive the app from its home screen into settings, about, feedback, update
 * prompts and downloads, channel management, push reminders, web and text notification pages, the
 * demo screen and analytics, then check the views, dialogs, toasts, server records and files that
 * result. Each job test starts home through the inherited host and reaches screens only by taps a
 * person could make: press insists a view is shown and on screen, drawer opens the side menu and
 * clicks a labelled row, and swipeMenu drags a row left to uncover its buttons. idle runs the main
 * looper and then lets host follow any activity that opened, so helpers call it after each step
 * that may post work. Rule tests call Utility.versionCompare and UpdateUtil.checkUpdateInfo
 * directly, and build ChannelManagerActivity over channel lists prepared in place.
 */
package com.bravofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bravofen.app.activity.AboutActivity;
import com.bravofen.app.activity.AccountActivity;
import com.bravofen.app.activity.ChannelManagerActivity;
import com.bravofen.app.activity.ChannelSetActivity;
import com.bravofen.app.activity.DemoActivity;
import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.FeedbackActivity;
import com.bravofen.app.activity.LoginActivity;
import com.bravofen.app.activity.RegistNewUserActivity;
import com.bravofen.app.activity.SearchActivity;
import com.bravofen.app.activity.SettingActivity;
import com.bravofen.app.activity.TextNotificationActivity;
import com.bravofen.app.activity.WebViewActivity;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ChannelInfo;
import com.bravofen.app.common.UpdateUtil;
import com.bravofen.app.common.Utility;
import com.bravofen.app.ui.R;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Issue 10: settings, about, feedback, update check, channel manager and channel set, push, web and
 * text notification pages, the demo screen and analytics, each from the app's start.
 */
public class SettingsTest extends AppTest {
    /**
     * The application Robolectric created for this test, used for the files and cache directories,
     * string resources, the feedback agent and the demo intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---- jobs ------------------------------------------------------------------------------------

    @Test
    public void settingsAccountOpensTheAccountPageWhenLoggedIn() {
        host.startHome(ExhibitionActivity.class);
        // Logging in matters: logged out, the same account row opens the registration page
        // instead, as screensReportTheirEventsToAnalytics checks.
        host.login("12345678901", "abcd1234");
        openSettings();
        press(R.id.activity_setting_layout_account);
        host.waitFor(AccountActivity.class);
    }

    @Test
    public void clearDataAsksThenDeletesTheCacheFile() {
        host.startHome(ExhibitionActivity.class);
        leaveAndComeBack(); // leaving the app writes the cache
        // The cache that leaving wrote; it must exist before clearing, or the check after OK would
        // prove nothing.
        File cache = new File(app.getFilesDir(), "bulletin.json");
        assertTrue(cache.exists());
        openSettings();
        // The confirm popup is part of the settings layout and stays hidden until the clear-data
        // row is pressed.
        View popup = host.view(R.id.activity_setting_view_clear);
        assertFalse(popup.isShown());
        press(R.id.activity_setting_layout_cleardata);
        // Pressing the row only shows the confirmation; the file must survive until OK is pressed.
        assertTrue(cache.exists());
        press(popup.findViewById(R.id.popup_ok));
        assertFalse(cache.exists());
        assertFalse(popup.isShown());
    }

    @Test
    public void shareTheAppBySmsWechatMomentsAndMail() {
        host.startHome(ExhibitionActivity.class);
        openSettings();
        shareApp(R.id.popup_share_sms_view);
        // host.external records intents sent outside the app, so its last entry is the one this
        // share produced.
        Intent sms = host.external.get(host.external.size() - 1);
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(Define.Share.SHARE_APP));

        // Wechat.shared and WechatMoments.shared collect share parameters; taking the size before
        // each share makes the index and the plus-one check hold whatever earlier tests left in
        // them.
        int wechat = Wechat.shared.size();
        shareApp(R.id.popup_share_wechat_sesion_view);
        assertEquals(wechat + 1, Wechat.shared.size());
        Platform.ShareParams session = Wechat.shared.get(wechat);
        assertEquals("推荐一款查招标信息的应用", session.getTitle());
        assertEquals(Define.Share.SHARE_APP, session.getUrl());

        int moments = WechatMoments.shared.size();
        shareApp(R.id.popup_share_wechat_timeline_view);
        assertEquals(moments + 1, WechatMoments.shared.size());
        assertEquals("招标信息随时查，推荐给你", WechatMoments.shared.get(moments).getTitle());

        shareApp(R.id.popup_share_email_view);
        Intent mail = host.external.get(host.external.size() - 1);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("向您推荐一款招标信息应用"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Define.Share.SHARE_APP));
        // After the last share the share popup must be closed again.
        assertFalse(host.view(R.id.activity_setting_view_popup).isShown());
    }

    @Test
    public void serviceAgreementOpensTheWebPageWithItsUrl() {
        host.startHome(ExhibitionActivity.class);
        openSettings();
        press(R.id.activity_setting_layout_service);
        host.waitFor(WebViewActivity.class);
        WebView web = host.view(R.id.activity_webview);
        // The shadow records the last URL the web view was asked to load, so no real page is
        // fetched.
        assertEquals(Define.AGREEMENT_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsInstalledAndServerVersions_feedbackRowOpensFeedback() {
        // The server's minimum is 1.0.0 and its target 1.2.0; with the installed version at 1.0.0
        // home shows the optional prompt, whose negative button skips it before the drawer can be
        // used.
        host.server.setVersion("1.0.0", "1.2.0");
        host.startHome(ExhibitionActivity.class);
        press(updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        openSettings();
        press(R.id.activity_setting_layout_about);
        host.waitFor(AboutActivity.class);
        // About shows the server's two versions, the minimum first and the target second, in the
        // order setVersion takes them.
        assertEquals("1.0.0", text(R.id.view_about_min_version_text));
        assertEquals("1.2.0", text(R.id.view_about_target_version_text));
        press(R.id.view_about_feedback);
        host.waitFor(FeedbackActivity.class);
    }

    /** Issue 13: after the Back key on a page, the back arrow of the page below still closes it. */
    @Test
    public void backKeyThenBackArrowGoPageByPageToHome() {
        host.startHome(ExhibitionActivity.class);
        openFeedback();
        // host.back is the Back key; the page below is then closed with its own back arrow, the
        // mix that must still step back one page at a time.
        host.back();
        host.waitFor(AboutActivity.class);
        press(titleButton(R.id.view_title_hasback_img_left));
        host.waitFor(SettingActivity.class);
        press(R.id.activity_setting_layout_service);
        host.waitFor(WebViewActivity.class);
        host.back();
        host.waitFor(SettingActivity.class);
        press(titleButton(R.id.view_title_hasback_img_left));
        host.waitFor(ExhibitionActivity.class);

        // Second round, logged out: the menu's account row opens registration, its login button
        // opens login, and Back then the arrow must again lead home.
        host.tap(R.id.menu_layout_left_account);
        host.waitFor(RegistNewUserActivity.class);
        press(R.id.activity_registnewuser_login_btn);
        host.waitFor(LoginActivity.class);
        host.back();
        host.waitFor(RegistNewUserActivity.class);
        press(titleButton(R.id.view_title_hasback_img_left));
        host.waitFor(ExhibitionActivity.class);
    }

    @Test
    public void feedbackCountsDown_sendsTextWithItsType_thenCloses() {
        host.startHome(ExhibitionActivity.class);
        openFeedback();
        // The default conversation's reply list; its size before sending is also the index of the
        // reply a send adds.
        List<Reply> replies = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        int sent = replies.size();

        // Three spaces leave 197 on the counter, so the count starts at 200 and includes blanks,
        // yet blank text is not sent and the page stays open.
        host.type(R.id.activity_feedback_edit_inputfeedback, "   ");
        assertEquals("197", text(R.id.activity_feedback_text_feedbacknumber));
        press(R.id.view_title_other_text_right);
        assertEquals(sent, replies.size());
        assertTrue(host.current() instanceof FeedbackActivity);

        // The chosen type's label becomes the prefix of the sent text; the text is trimmed, so "
        // 列表打不开 " goes out as the label, a colon, a space and the trimmed words.
        press(R.id.activity_feedback_rb_bug);
        String bug = text(R.id.activity_feedback_rb_bug);
        host.type(R.id.activity_feedback_edit_inputfeedback, " 列表打不开 ");
        press(R.id.view_title_other_text_right);
        assertEquals(sent + 1, replies.size());
        assertEquals(bug + ": 列表打不开", replies.get(sent).getContent());
        // A successful send shows the thanks toast and returns to About.
        assertEquals("反馈已提交，感谢您的意见", toast());
        host.waitFor(AboutActivity.class);
    }

    @Test
    public void feedbackSendsTheContactGivenWithTheText() {
        host.startHome(ExhibitionActivity.class);
        openFeedback();
        List<Reply> replies = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        int sent = replies.size();
        press(R.id.activity_feedback_rb_suggestion);
        String suggestion = text(R.id.activity_feedback_rb_suggestion);
        host.type(R.id.activity_feedback_edit_inputfeedback, "希望能按地区筛选");
        // The contact is trimmed as well and is appended after a newline.
        host.type(R.id.activity_feedback_edit_contacts, " 13800138000 ");
        press(R.id.view_title_other_text_right);
        assertEquals(suggestion + ": 希望能按地区筛选\n13800138000", replies.get(sent).getContent());
        host.waitFor(AboutActivity.class);
    }

    @Test
    public void updateCheckOnHome_mandatoryBelowMinimum_optionalWithSkipBelowTarget() {
        // Minimum and target both 1.1.0, above the installed version: the minimum decides, so the
        // mandatory prompt shows with its skip button hidden.
        host.server.setVersion("1.1.0", "1.1.0");
        host.startHome(ExhibitionActivity.class);
        AlertDialog must = updateDialog();
        assertEquals(app.getString(R.string.download_text_for_must_to_update), dialogMessage(must));
        assertFalse(must.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

        // Lowering only the minimum and restarting home makes the check run again; settle lets it
        // finish.
        host.server.setVersion("1.0.0", "1.1.0");
        host.restart(ExhibitionActivity.class);
        host.settle();
        AlertDialog optional = updateDialog();
        // A new dialog must have been shown, not the mandatory one still being the latest.
        assertNotEquals(must, optional);
        assertEquals(app.getString(R.string.download_text_for_need_to_update), dialogMessage(optional));
        // Skipping the optional prompt closes it.
        press(optional.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(optional.isShowing());
    }

    @Test
    public void updateDownloadWritesTheServedFile_andTheInstallCheckRefusesAForeignPackage() throws Exception {
        host.server.setVersion("1.0.0", "1.1.0");
        host.startHome(ExhibitionActivity.class);
        File apk = apkTarget();
        File copy = new File(app.getCacheDir(), "served.apk");
        // The served archive is fetched directly into the cache directory, so the app's download
        // can be compared with it byte for byte.
        Files.copy(new URL(host.server.url() + "/download/sonar-1.0.0.apk").openStream(), copy.toPath());
        byte[] served = Files.readAllBytes(copy.toPath());

        // The backend's lock holds the download until the progress dialog shows; from then on the
        // main thread is not run while waiting, so the file is seen before the install step.
        synchronized (host.server) {
            press(updateDialog().getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progress).isShown());
        }
        // Polls for up to ten seconds in 20 ms sleeps, off the main looper, until the target file
        // is at least as long as the served bytes.
        long end = System.currentTimeMillis() + 10000;
        while (apk.length() < served.length && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
        // Install step: the archive is no package of this app, so it is deleted and not installed.
        host.waitUntil(() -> !apk.exists());
        // No intent sent outside the app may be ACTION_VIEW, so no installer was asked to open the
        // file.
        for (Intent intent : host.external) {
            assertNotEquals(Intent.ACTION_VIEW, intent.getAction());
        }
    }

    @Test
    public void updateDownloadThatFailsBringsThePromptBack_aCancelledOneLeavesTheNextToRun() throws Exception {
        host.server.setVersion("1.0.0", "1.1.0");
        host.startHome(ExhibitionActivity.class);
        File apk = apkTarget();
        // Deleting the file first means any file seen later comes from a download in this test.
        apk.delete();
        // Requests under the download path fail from here until the server is reset.
        host.server.fail("/download", 0);
        AlertDialog prompt = updateDialog();
        press(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The failed download must bring the same prompt back, and no dialog with a progress view
        // may still be showing.
        host.waitUntil(() -> prompt.isShowing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.findViewById(R.id.progress) != null && d.isShowing());
        }

        // Cancelled before the file arrives: the download stops and nothing is installed
        host.server.reset();
        host.server.setVersion("1.0.0", "1.1.0");
        // Holding the server's lock keeps the download waiting while the progress dialog, the
        // latest one shown, is cancelled by its negative button.
        synchronized (host.server) {
            press(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
            press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        }
        // Bytes still arrive after the cancel, but after settling the file is kept, which shows
        // the install step, which would delete this foreign package, never ran.
        host.waitUntil(() -> apk.length() > 0);
        host.settle();
        assertTrue(apk.exists());
        // The prompt of the next visit downloads again, through to the install step
        leaveAndComeBack();
        host.settle();
        // The prompt shown on return starts a fresh download; the file vanishing marks the install
        // step refusing it, as in the download test.
        press(updateDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        host.waitUntil(() -> !apk.exists());
    }

    @Test
    public void channelManagerListsTheChannels_swipeCancelsOrTops_addOpensSearchUnderFive() {
        host.startHome(ExhibitionActivity.class);
        host.login("13900139000", "123456");
        drawer("频道管理");
        host.waitFor(ChannelManagerActivity.class);
        ListView list = host.view(R.id.activity_channel_manager_listView);
        View add = titleButton(R.id.view_title_hasback_img_right);
        // This account has five channels, and at five the add button in the title is hidden.
        assertEquals(Arrays.asList("物业", "保洁", "电梯", "监控", "医疗设备"), rows(list));
        assertFalse(add.isShown());

        // Cancelling the first row leaves four, which brings the add button back.
        press(swipeMenu(list, 0, "取消订阅"));
        host.settle();
        assertEquals(Arrays.asList("保洁", "电梯", "监控", "医疗设备"), rows(list));
        assertTrue(add.isShown());

        // Topping the last of the four moves it to the front and keeps the others in order.
        press(swipeMenu(list, 3, "置顶"));
        host.settle();
        assertEquals(Arrays.asList("医疗设备", "保洁", "电梯", "监控"), rows(list));

        press(add);
        host.waitFor(SearchActivity.class);
    }

    /** Issue 21: after the app has been in the background, the rows still follow a top and a cancel. */
    @Test
    public void channelManagerRowsFollowTopAndCancelAfterTheAppComesBack() {
        host.startHome(ExhibitionActivity.class);
        host.login("13900139000", "123456");
        drawer("频道管理");
        host.waitFor(ChannelManagerActivity.class);
        ListView list = host.view(R.id.activity_channel_manager_listView);
        // Leaving and returning before each swipe is the background case the rows must still
        // follow.
        leaveAndComeBack();
        // Topping the fifth row moves it to the front; the next cancel on row 0 removes that same
        // channel.
        press(swipeMenu(list, 4, "置顶"));
        host.settle();
        assertEquals(Arrays.asList("医疗设备", "物业", "保洁", "电梯", "监控"), rows(list));
        leaveAndComeBack();
        press(swipeMenu(list, 0, "取消订阅"));
        host.settle();
        assertEquals(Arrays.asList("物业", "保洁", "电梯", "监控"), rows(list));
    }

    @Test
    public void channelSetShowsTheName_switchOffTops_cancelClosesAndHomeDropsIt() {
        host.startHome(ExhibitionActivity.class);
        host.login("13800138000", "abcd1234");
        openChannelSet("绿化");
        View toggle = host.view(R.id.activity_channelset_switch);
        host.settle();
        // The request count before toggling shows whether switching on contacts the server.
        int requests = host.server.requestCount();
        press(toggle); // on: no request
        host.settle();
        assertEquals(requests, host.server.requestCount());
        press(toggle); // off: the channel goes on top
        host.settle();
        // The back arrow returns home, where the drawer must list the topped channel before the
        // one that came first.
        press(titleButton(R.id.view_title_hasback_img_left));
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        List<String> menu = drawerRows();
        assertTrue(menu.indexOf("绿化") < menu.indexOf("物业"));

        openChannelSet("绿化");
        // Cancelling from the settings page returns home with the channel gone from the drawer and
        // the others kept.
        press(R.id.activity_channel_text_cancel);
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        assertFalse(drawerRows().contains("绿化"));
        assertTrue(drawerRows().contains("物业"));
    }

    @Test
    public void channelSubscribedLoggedOutCanBeCancelledFromItsSettings() {
        host.startHome(ExhibitionActivity.class);
        // Logged out, the title's right button on home opens search.
        press(titleButton(R.id.view_title_hasback_img_right));
        host.waitFor(SearchActivity.class);
        host.type(R.id.activity_search_edit_search, "物业");
        ((EditText) host.view(R.id.activity_search_edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // The operation area in the result head subscribes and returns home, where the drawer must
        // then list the channel.
        press(R.id.view_search_head_layout_operation);
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        assertTrue(drawerRows().contains("物业"));

        openChannelSet("物业");
        press(R.id.activity_channel_text_cancel);
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        assertFalse(drawerRows().contains("物业"));
        // After cancelling the channel that was shown, the title goes back to the home title.
        assertEquals("首页", text(R.id.view_title_hasback_text_title));
    }

    @Test
    public void pushTokenReachesTheServer_backgroundSchedulesTheReminder_foregroundClearsIt() {
        host.startHome(ExhibitionActivity.class);
        // The server keeps push tokens by device ID; a non-empty one must have arrived during
        // start.
        String token = host.server.pushTokens().get(GeneralHelper.getDeviceID());
        assertTrue(token != null && !token.isEmpty());

        // Home on the home page, then on settings: each pauses while the app still counts as in front
        host.home();
        // Leaving schedules exactly one local reminder, and coming back removes it.
        assertEquals(1, XGPushManager.localMessages.size());
        host.comeBack();
        assertTrue(XGPushManager.localMessages.isEmpty());
        openSettings();
        host.home();
        assertEquals(1, XGPushManager.localMessages.size());
        XGLocalMessage reminder = XGPushManager.localMessages.get(0);
        assertEquals(app.getString(R.string.app_name), reminder.getTitle());
        assertEquals(app.getString(R.string.text_local_notification), reminder.getContent());
        // The expected date is today plus seven days in yyyy-MM-dd, computed from the same clock
        // as the app.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(week.getTime()), reminder.getDate());
        // Hour and minute are compared as the zero-padded strings the message holds.
        assertEquals("14", reminder.getHour());
        assertEquals("00", reminder.getMin());

        host.comeBack();
        assertTrue(XGPushManager.localMessages.isEmpty());
    }

    @Test
    public void webPageShowsTheLoadingOverlayThenThePageTitle() {
        host.startHome(ExhibitionActivity.class);
        drawer("消息通知");
        host.settle();
        tapNotification("参与用户调查，帮助我们做得更好。");
        host.waitFor(WebViewActivity.class);
        WebView web = host.view(R.id.activity_webview);
        // The notification's page is loaded from the test server's address plus its path.
        assertEquals(host.server.url() + "/web/notification/3010/", shadowOf(web).getLastLoadedUrl());
        // Until pages load, the loading overlay shows and the title holds a placeholder.
        assertTrue(host.view(R.id.activity_webview_loading).isShown());
        assertEquals("加载中…", text(R.id.view_title_hasback_text_title));

        // After host.loadWebPages completes the loads, the overlay is gone and the title is the
        // page's own.
        host.loadWebPages();
        assertFalse(host.view(R.id.activity_webview_loading).isShown());
        assertEquals(web.getTitle(), text(R.id.view_title_hasback_text_title));
    }

    @Test
    public void webPageThatFailsToLoadKeepsTheRetryOverlay() {
        host.startHome(ExhibitionActivity.class);
        openSettings();
        press(R.id.activity_setting_layout_service);
        host.waitFor(WebViewActivity.class);
        // The web engine cannot reach the page: it reports the error, then the same load finished
        WebView web = host.view(R.id.activity_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The error comes first and the finished callback follows for the same URL; the failure
        // overlay must survive that callback.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", Define.AGREEMENT_URL);
        client.onPageFinished(web, Define.AGREEMENT_URL);
        assertTrue(host.view(R.id.activity_webview_failure).isShown());

        // Retry shows the loading overlay again, and a successful load hides both overlays.
        press(R.id.activity_webview_retry);
        assertTrue(host.view(R.id.activity_webview_loading).isShown());
        host.loadWebPages();
        assertFalse(host.view(R.id.activity_webview_failure).isShown());
        assertFalse(host.view(R.id.activity_webview_loading).isShown());
    }

    @Test
    public void textNotificationPageShowsContentAndTime() {
        host.startHome(ExhibitionActivity.class);
        drawer("消息通知");
        host.settle();
        tapNotification("祝您工作顺利，生活愉快！");
        host.waitFor(TextNotificationActivity.class);
        assertEquals("祝您工作顺利，生活愉快！", text(R.id.view_textnotification_text_content));
        // Content and time are those of the server's notification, the time shown in full.
        assertEquals("2016-03-16 09:00:00", text(R.id.view_textnotification_item_text_time));
    }

    @Test
    public void demoScreenButtonsShowTheModuleResultsOrErrorCodes() {
        host.startHome(ExhibitionActivity.class);
        // The demo screen is built and set up outside host, so the test destroys it itself at the
        // end.
        ActivityController<DemoActivity> demo = Robolectric.buildActivity(DemoActivity.class, new Intent(app, DemoActivity.class)).setup();
        TextView out = demo.get().findViewById(R.id.toastText);
        press(demo.get().findViewById(R.id.btn_qq_login)); // a bulletin the server does not have
        // The module's error code appears as text in the output view once the request returns.
        host.waitUntil(() -> "10000404".equals(out.getText().toString()));
        press(demo.get().findViewById(R.id.button5));
        host.waitUntil(() -> "login".equals(out.getText().toString()));
        press(demo.get().findViewById(R.id.button6));
        host.waitUntil(() -> "logout".equals(out.getText().toString()));
        press(demo.get().findViewById(R.id.button8));
        // The toast's text is read from its custom view by toast().
        assertEquals("hello world", toast());
        press(demo.get().findViewById(R.id.button10));
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's OK button shows its own toast.
        assertEquals("hello world", ((TextView) popup.findViewById(R.id.popup_content)).getText().toString());
        press(popup.findViewById(R.id.popup_ok_btn));
        assertEquals("click ok", toast());
        demo.pause().stop().destroy();
    }

    @Test
    public void screensReportTheirEventsToAnalytics() {
        host.startHome(ExhibitionActivity.class);
        press(titleButton(R.id.view_title_hasback_img_right));
        host.waitFor(SearchActivity.class);
        // MobclickAgent.events collects event ids and resumedPage names the screen that last
        // resumed.
        assertTrue(MobclickAgent.events.contains("click_search_on_todayrecommandlist_for_notlogin"));
        assertEquals(SearchActivity.class.getName(), MobclickAgent.resumedPage);
        press(R.id.activity_search_text_cancel);
        host.waitFor(ExhibitionActivity.class);
        openSettings();
        press(R.id.activity_setting_layout_account);
        host.waitFor(RegistNewUserActivity.class);
        // Logged out, the account row opens registration and reports its not-logged-in event.
        assertTrue(MobclickAgent.events.contains("click_account_settings_in_system_settings_for_notlogin"));
    }

    // ---- rules -----------------------------------------------------------------------------------

    @Test
    public void versionComparisonAndTheDialogItChooses() {
        // Parts compare as numbers, not text: 10 is above 9 and 2 is below 10; a missing part
        // counts as zero, so 1.0 equals 1.0.0.
        assertTrue(Utility.versionCompare("1.0.10", "1.0.9") > 0);
        assertTrue(Utility.versionCompare("1.2", "1.10") < 0);
        assertTrue(Utility.versionCompare("2.0", "1.9.9") > 0);
        assertEquals(0, Utility.versionCompare("1.0", "1.0.0"));

        ExhibitionActivity home = host.startHome(ExhibitionActivity.class);
        // A one-element array lets the callback lambda set the flag.
        boolean[] done = {false};
        // checkUpdateInfo takes the target, then the minimum, then an unused-here string and the
        // callback run when the check counts as done.
        UpdateUtil update = UpdateUtil.getInstance(home);
        // The latest dialog before the check proves no new dialog appears when up to date.
        Dialog before = ShadowDialog.getLatestDialog();
        update.checkUpdateInfo("1.0.0", "0.9", "", () -> done[0] = true); // installed 1.0.0: up to date
        assertTrue(done[0]);
        assertEquals(before, ShadowDialog.getLatestDialog());

        done[0] = false;
        // Installed 1.0.0 meets the minimum 1.0.0 but is below the target 1.0.1, so the optional
        // prompt shows.
        update.checkUpdateInfo("1.0.1", "1.0.0", "", () -> done[0] = true);
        AlertDialog optional = updateDialog();
        assertEquals(app.getString(R.string.download_text_for_need_to_update), dialogMessage(optional));
        // Pending main-thread work runs before the skip button is pressed.
        idle();
        press(optional.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(done[0]); // skipping counts as done

        done[0] = false;
        update.checkUpdateInfo("1.0.1", "1.0.1", "", () -> done[0] = true); // below both: the minimum wins
        idle();
        AlertDialog must = updateDialog();
        assertEquals(app.getString(R.string.download_text_for_must_to_update), dialogMessage(must));
        assertFalse(must.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // The mandatory prompt never calls the callback, since it cannot be skipped.
        assertFalse(done[0]);
    }

    @Test
    public void channelManagerAddButtonOnlyBelowFiveChannels() {
        host.startHome(ExhibitionActivity.class);
        // The user module's channel list is changed in place; each page built afterwards reads it.
        List<ChannelInfo> channels = BusinessManager.getInstance().userModule().userChannels();
        // Counts 0 to 6 cross the threshold on both sides: the add button shows for 0 to 4 and is
        // hidden for 5 and 6.
        for (int count = 0; count <= 6; count++) {
            channels.clear();
            for (int i = 0; i < count; i++) {
                ChannelInfo c = new ChannelInfo();
                c.name = "频道" + i;
                channels.add(c);
            }
            ActivityController<ChannelManagerActivity> page = Robolectric.buildActivity(ChannelManagerActivity.class).setup();
            // The button is found under the page's own title view, since the page was built
            // directly.
            View add = page.get().findViewById(R.id.activity_channel_manager_title).findViewById(R.id.view_title_hasback_img_right);
            // The message names the count that failed.
            assertEquals("channels: " + count, count < 5, add.isShown());
            page.pause().stop().destroy();
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private void openSettings() {
        drawer("设置");
        host.waitFor(SettingActivity.class);
    }

    /** Settings › About › Feedback. */
    private void openFeedback() {
        openSettings();
        press(R.id.activity_setting_layout_about);
        host.waitFor(AboutActivity.class);
        press(R.id.view_about_feedback);
        host.waitFor(FeedbackActivity.class);
    }

    private void shareApp(int item) {
        // The share row opens the share popup; the item is pressed inside it and settle lets the
        // share finish.
        press(R.id.activity_setting_layout_share);
        press(item);
        host.settle();
    }

    /** From home: the channel's page through the drawer, then the title's settings button. */
    private void openChannelSet(String channel) {
        drawer(channel);
        // The channel's page must be showing, its name in the title, before its settings button is
        // pressed.
        assertEquals(channel, text(R.id.view_title_hasback_text_title));
        press(titleButton(R.id.view_title_hasback_img_set));
        host.waitFor(ChannelSetActivity.class);
        assertEquals(channel, text(R.id.activity_channelset_text_channelnamevalue));
    }

    /** Opens home's drawer and taps its row with the label, as a finger on the list does. */
    private void drawer(String label) {
        // The left title button on home opens the drawer.
        press(titleButton(R.id.view_title_hasback_img_left));
        ExpandableListView list = host.view(R.id.menu_listView_l);
        // Only laid-out children are searched, so the row must be on screen; its adapter position
        // is the first visible position plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (within(row, label) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                // The drawer and the pager animate: time passes and a frame is drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                View decor = host.current().getWindow().getDecorView();
                // Drawing the window into a bitmap of its size makes a frame happen, so views laid
                // out after the animation are measured.
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
                idle();
                return;
            }
        }
        // The failure lists the rows that were shown.
        throw new AssertionError("no drawer row " + label + " in " + drawerRows());
    }

    private List<String> drawerRows() {
        return rows(host.view(R.id.menu_listView_l));
    }

    /** The first text of each row the list shows. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without any non-empty text are left out of the result.
            TextView t = firstText(list.getChildAt(i));
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /**
     * Depth-first search that returns the first TextView with non-empty text, or null when none is
     * found.
     */
    private static TextView firstText(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Swipes the row to the left with a finger and returns its menu button with the label. */
    private View swipeMenu(ListView list, int position, String label) {
        // The child index is the adapter position minus the first visible position, so the row
        // must be laid out.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger starts at 90% of the width at the row's middle and moves left in five steps
        // of 12%, ending at 30%; for a width of 1000 that is 900 to 300.
        float x = list.getWidth() * 0.9f;
        float step = list.getWidth() * 0.12f;
        long t = SystemClock.uptimeMillis();
        // Moves are 10 ms apart and the lift comes at 60 ms, a quick drag rather than a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * step, y, 0));
        idle();
        // Only visible views are searched, so a button still hidden by the swipe is not found.
        View button = within(row, label);
        if (button == null) {
            throw new AssertionError("no " + label + " on row " + position);
        }
        return button;
    }

    private void tapNotification(String content) {
        View v = host.find(content);
        // Climbs from the matching text to the notification row's root, the view that takes the
        // tap.
        while (v.getId() != R.id.view_notification_item_layout_root) {
            v = (View) v.getParent();
        }
        press(v);
    }

    /** A tap on a view a person can see: shown and on the screen. */
    private void press(View v) {
        // getGlobalVisibleRect is false when the view lies off the screen, so a shown but
        // scrolled-away view fails here.
        assertTrue("not shown: " + v, v.isShown() && v.getGlobalVisibleRect(new Rect()));
        if (v instanceof CompoundButton) {
            v.performClick(); // a radio button may have no click listener of its own
            idle();
        } else {
            // Other views get host's tap.
            host.tap(v);
        }
    }

    private void press(int id) {
        press(host.view(id));
    }

    private View titleButton(int id) {
        // On home the lookup is limited to its title view, so the id matches that bar's button; on
        // other pages the whole window is searched.
        View title = host.current() instanceof ExhibitionActivity
                ? host.view(R.id.activity_exhibition_view_title) : host.current().getWindow().getDecorView();
        return title.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private static TextView within(View v, String text) {
        // An invisible view and all its children are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly, not only contain the label.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = within(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AlertDialog updateDialog() {
        // The update prompt is taken to be the latest dialog shown, and it must still be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no update dialog", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    private static String dialogMessage(AlertDialog d) {
        // AlertDialog shows its message in the platform's android.R.id.message text view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String toast() {
        // The app's toasts use a custom view whose text is in toastText.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** The user leaves the app with the Home key and comes back. */
    private void leaveAndComeBack() {
        host.home();
        host.comeBack();
        // idle lets the resumed screens run their posted work.
        idle();
    }

    private void idle() {
        // Runs all due main-thread work, then host.follow so a newly started activity becomes the
        // current one.
        shadowOf(Looper.getMainLooper()).idle();
        host.follow();
    }

    /** Where the update download is written; the path was fixed when the class loaded, maybe under an earlier test's data directory. */
    private static File apkTarget() throws ReflectiveOperationException {
        // saveFileName is a private static field, read by reflection with access opened.
        Field target = UpdateUtil.class.getDeclaredField("saveFileName");
        target.setAccessible(true);
        File apk = new File((String) target.get(null));
        // Creates the directories two levels above the file, so the download has somewhere to be
        // written.
        apk.getParentFile().getParentFile().mkdirs();
        return apk;
    }
}
