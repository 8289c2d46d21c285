/*
 * Drives the account screens end to end under Robolectric through the shared host helper: each
 * test starts the home activity, taps and types into real views, and waits for replies from the
 * test server reached through host.server. It then checks the visible UI, toasts and dialogs, and
 * reads the server's stored user records by reflection. recordBackend copies System.out into
 * backendLog before each test so server log lines can be searched, and restore undoes that and
 * resets the static WeChat and QQ identities and the ShareSDK platform map. Helpers at the end
 * wrap navigation, captcha requests, popups and avatar pictures, and MediaStoreScan answers the
 * media store scan call for the camera test.
 */
package com.bravofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bravofen.app.activity.AccountActivity;
import com.bravofen.app.activity.BindPhoneActivity;
import com.bravofen.app.activity.ChangeNicknameActivity;
import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.LoginActivity;
import com.bravofen.app.activity.RegistLegacyUserActivity;
import com.bravofen.app.activity.RegistNewUserActivity;
import com.bravofen.app.activity.ResetPasswordActivity;
import com.bravofen.app.activity.SettingActivity;
import com.bravofen.app.activity.UserActivity;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.UserModule;
import com.bravofen.app.business.module.UtilModule;
import com.bravofen.app.common.Utility;
import com.bravofen.app.datasource.ErrorHandler;
import com.bravofen.app.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The accounts jobs (issue 7): sign-up, log-in, passwords, WeChat/QQ sign-in, account, profile, restart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest extends AppTest {
    /**
     * Phone the tests register or bind to. Its server record is read back through serverField
     * after sign-up, migration and QQ binding.
     */
    private static final String NEW_PHONE = "13700137000";

    /**
     * Written by whatever thread prints and read by backend() on the test thread, so both sides
     * lock on this object.
     */
    private final ByteArrayOutputStream backendLog = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so restore can put it back after the test.
     */
    private PrintStream stdout;
    /**
     * Captured when JUnit builds the instance for a test, before that test assigns the static
     * WeChat and QQ fields, so restore can return them to these values.
     */
    private final String[] social = {Wechat.userId, Wechat.nickname, QQ.userId, QQ.nickname};

    @Before
    public void recordBackend() {
        stdout = System.out;
        final PrintStream out = stdout;
        // Each byte goes to the real stream first and then into the log. Autoflush is on, so
        // output still reaches the console as it is printed.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (backendLog) {
                    backendLog.write(b);
                }
            }
        }, true));
    }

    @After
    public void restore() {
        // Without this, the next test would print into this test's log stream.
        System.setOut(stdout);
        Wechat.userId = social[0];
        Wechat.nickname = social[1];
        QQ.userId = social[2];
        QQ.nickname = social[3];
        // Drops any platform a test put into ShareSDK's map, so an override such as the cancelling
        // WeChat does not carry into later tests.
        sharePlatforms().remove(Wechat.NAME);
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void signUp() {
        // signUp: register page, SMS code, then a voice code after the countdown, then nickname,
        // and finally home with the new name.
        home();
        openRegist();
        host.type(R.id.activity_registnewuser_edit_phone, NEW_PHONE);
        TextView send = host.view(R.id.activity_registnewuser_text_getauthen);
        host.tap(send);
        // The button goes disabled only once the captcha reply has arrived and the countdown has
        // begun, so this is the wait for the request.
        host.waitUntil(() -> !send.isEnabled());
        assertTrue(backend().contains("sms captcha for " + NEW_PHONE + " (register)"));
        assertEquals("30秒后重新获取", send.getText().toString());
        // Runs the main looper 31 seconds forward, one past the 30-second countdown, so the label
        // resets and the button enables again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        host.tap(send);
        // The second request goes through a confirmation popup and is logged as a voice captcha
        // rather than an SMS one.
        confirmPopup();
        host.waitUntil(() -> !send.isEnabled());
        assertTrue(backend().contains("voice captcha for " + NEW_PHONE + " (register)"));
        // lastCaptcha takes the purpose the code was sent for, here "register".
        host.type(R.id.activity_registnewuser_edit_authen, host.server.lastCaptcha(NEW_PHONE, "register"));
        host.type(R.id.activity_registnewuser_edit_password, "secret99");
        // The title bar's right text is the submit action. A successful registration moves on to
        // the nickname page.
        host.tap(R.id.view_title_other_text_right);
        host.waitFor(ChangeNicknameActivity.class);
        host.type(R.id.activity_change_nickname_edit_name, "新用户小张");
        host.tap(R.id.view_title_other_text_right);
        host.waitFor(ExhibitionActivity.class);
        host.settle();
        assertEquals("新用户小张", headerName());
        // Checks the server record as well as the header, so the nickname is known to have been
        // stored and not only shown.
        assertEquals("新用户小张", serverField(NEW_PHONE, "nickname"));
    }

    @Test
    public void signUpRefusesEmptyPhoneEmptyCaptchaAndWrongCaptcha() {
        // Checks that empty fields are refused by the handlers even when tapped, and that a wrong
        // code creates no account.
        home();
        openRegist();
        // The page keeps both controls disabled while a field is empty; their handlers refuse too
        TextView send = host.view(R.id.activity_registnewuser_text_getauthen);
        TextView register = host.view(R.id.view_title_other_text_right);
        assertFalse(send.isEnabled());
        host.tap(send);
        assertEquals("手机号不能为空", toast());
        host.type(R.id.activity_registnewuser_edit_phone, NEW_PHONE);
        host.type(R.id.activity_registnewuser_edit_password, "secret99");
        assertFalse(register.isEnabled());
        // Tapping while disabled still reaches the handler, which checks the captcha field and
        // toasts.
        host.tap(register);
        assertEquals("验证码不能为空", toast());
        host.tap(send);
        host.waitUntil(() -> !send.isEnabled());
        // Picks a code that cannot match: if the sent code is 000000 it types 000001, otherwise it
        // types 000000.
        String wrong = host.server.lastCaptcha(NEW_PHONE).equals("000000") ? "000001" : "000000";
        host.type(R.id.activity_registnewuser_edit_authen, wrong);
        host.tap(register);
        host.waitUntil(() -> "验证码错误".equals(toast()));
        host.settle();
        assertTrue(host.current() instanceof RegistNewUserActivity);
        // No user exists under the phone after the refused registration.
        assertNull(serverUser(NEW_PHONE));
    }

    @Test
    public void logIn() {
        ExhibitionActivity home = home();
        openLogin();
        host.type(R.id.activity_login_edit_phone, "13800138000");
        host.type(R.id.activity_login_edit_password, "wrong-pass");
        host.tap(R.id.activity_login_login_btn);
        // A wrong password leaves the log-in page in front and shows the server's error as a
        // toast.
        host.waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertTrue(host.current() instanceof LoginActivity);
        host.type(R.id.activity_login_edit_password, "abcd1234");
        host.tap(R.id.activity_login_login_btn);
        // Compares by identity: the same home instance returns to the front after log-in, rather
        // than a new one starting.
        host.waitUntil(() -> host.current() == home);
        host.settle();
        assertEquals("王小明", headerName());
    }

    @Test
    public void logInEndsItsSpinnerWhenTheServerBreaksOrTheAccountDetailFails() {
        home();
        openLogin();
        host.type(R.id.activity_login_edit_phone, "13800138000");
        host.type(R.id.activity_login_edit_password, "abcd1234");
        // The log-in request itself fails (code 0). reset clears that before the second case,
        // where log-in succeeds but the following account detail request fails.
        host.server.fail("/account/api/login", 0);
        host.tap(R.id.activity_login_login_btn);
        spinnerEnds();
        host.server.reset();
        host.server.fail("/account/api/me", 10000400);
        host.tap(R.id.activity_login_login_btn);
        spinnerEnds();
        // This toast is checked after the second case only, where the account detail failed.
        assertEquals("网络异常，请稍后重试", toast());
    }

    /**
     * The sign-up spinner must close after an account detail failure. The test then goes to the
     * log-in page and migrates a legacy account, whose spinner must close the same way.
     */
    @Test
    public void signUpAndLegacyMigrationEndTheirSpinnerWhenTheAccountDetailFails() {
        home();
        openRegist();
        host.server.fail("/account/api/me", 10000400);
        host.type(R.id.activity_registnewuser_edit_phone, NEW_PHONE);
        askCaptcha(R.id.activity_registnewuser_text_getauthen);
        host.type(R.id.activity_registnewuser_edit_authen, host.server.lastCaptcha(NEW_PHONE, "register"));
        host.type(R.id.activity_registnewuser_edit_password, "secret99");
        host.tap(R.id.view_title_other_text_right);
        spinnerEnds();
        // The failed sign-up left the register page up, so its log-in button is still there to
        // tap.
        host.tap(R.id.activity_registnewuser_login_btn);
        host.waitFor(LoginActivity.class);
        // A name rather than a phone number: this log-in is answered by sending the user to the
        // legacy migration page.
        host.type(R.id.activity_login_edit_phone, "zhangwei2013");
        host.type(R.id.activity_login_edit_password, "old-pass");
        host.tap(R.id.activity_login_login_btn);
        host.waitFor(RegistLegacyUserActivity.class);
        host.type(R.id.activity_register_legacy_user_edit_name, "zhangwei2013");
        host.type(R.id.activity_register_legacy_user_edit_phone, "13700137001");
        askCaptcha(R.id.activity_register_legacy_user_text_getauthen);
        host.type(R.id.activity_register_legacy_user_edit_authen, host.server.lastCaptcha("13700137001", "register"));
        host.type(R.id.activity_register_legacy_user_edit_password, "new-pass1");
        host.tap(R.id.view_title_other_text_right);
        spinnerEnds();
    }

    @Test
    public void legacyAccountMigrates() {
        ExhibitionActivity home = home();
        openLogin();
        host.type(R.id.activity_login_edit_phone, "zhangwei2013");
        host.type(R.id.activity_login_edit_password, "old-pass");
        host.tap(R.id.activity_login_login_btn);
        host.waitFor(RegistLegacyUserActivity.class);
        // The legacy log-in reply carries a code that ErrorHandler silences, as
        // errorCodesMapToMessagesAndTwoAreSilenced checks, so no toast appears.
        assertNull(toast());
        host.type(R.id.activity_register_legacy_user_edit_name, "zhangwei2013");
        host.type(R.id.activity_register_legacy_user_edit_phone, NEW_PHONE);
        askCaptcha(R.id.activity_register_legacy_user_text_getauthen);
        host.type(R.id.activity_register_legacy_user_edit_authen, host.server.lastCaptcha(NEW_PHONE, "register"));
        host.type(R.id.activity_register_legacy_user_edit_password, "new-pass1");
        host.tap(R.id.view_title_other_text_right);
        host.waitUntil(() -> host.current() == home);
        host.settle();
        assertEquals("张伟", headerName());
        // After migration, the old account's nickname is stored under the new phone on the server.
        assertEquals("张伟", serverField(NEW_PHONE, "nickname"));
    }

    @Test
    public void forgotPassword() {
        ExhibitionActivity home = home();
        openLogin();
        // Reached from the log-in page while logged out. changePasswordLoggedIn reaches the same
        // reset page from the account screen.
        host.tap(R.id.activity_login_forget_password);
        host.waitFor(ResetPasswordActivity.class);
        resetPassword("13800138000", "new-pass8");
        host.waitUntil(() -> host.current() == home);
        host.settle();
        // Success returns home with a toast, and the header still shows the user, so the reset
        // also signs the user in.
        assertEquals("密码重置成功，请重新登录", toast());
        assertEquals("王小明", headerName());
        // The server keeps the SHA-1 hex of the new password, matching what the client sends.
        assertEquals(Utility.SHA1("new-pass8"), serverField("13800138000", "password"));
    }

    @Test
    public void changePasswordLoggedIn() {
        ExhibitionActivity home = home();
        host.login("13800138000", "abcd1234");
        openAccount();
        host.tap(R.id.view_account_password);
        host.waitFor(ResetPasswordActivity.class);
        // Same reset flow, started while logged in, and it also lands back on the original home
        // instance.
        resetPassword("13800138000", "changed-7");
        host.waitUntil(() -> host.current() == home);
        host.settle();
        assertEquals("王小明", headerName());
        assertEquals(Utility.SHA1("changed-7"), serverField("13800138000", "password"));
    }

    @Test
    public void wechatSignInWithKnownOpenid() {
        // An openid the server already links to an account, so WeChat sign-in goes straight home
        // instead of to phone binding.
        Wechat.userId = "wx-openid-13800138000";
        ExhibitionActivity home = home();
        openRegist();
        host.tap(R.id.btn_wechat_login);
        host.waitUntil(() -> host.current() == home);
        host.settle();
        assertEquals("王小明", headerName());
    }

    @Test
    public void wechatSignInEndsItsSpinnerWhenCancelledOrTheAccountDetailFails() {
        Wechat.userId = "wx-openid-13800138000";
        home();
        openRegist();
        // The person backs out of WeChat's sign-in, which WeChat reports as a cancel
        sharePlatforms().put(Wechat.NAME, new Wechat() {
            private PlatformActionListener m_listener;

            @Override
            public void setPlatformActionListener(PlatformActionListener listener) {
                m_listener = listener;
            }

            @Override
            public void showUser(String account) {
                m_listener.onCancel(this, ACTION_USER_INFOR);
            }
        });
        host.tap(R.id.btn_wechat_login);
        // After a cancel the spinner closes and the register page stays in front.
        spinnerEnds();
        assertTrue(host.current() instanceof RegistNewUserActivity);
        // With the override gone, the next tap signs in normally and reaches the account detail
        // request, which is then made to fail.
        sharePlatforms().remove(Wechat.NAME);
        host.server.fail("/account/api/me", 10000400);
        host.tap(R.id.btn_wechat_login);
        spinnerEnds();
    }

    @Test
    public void qqSignInWithUnknownOpenidBindsPhone() {
        // An openid the server does not know, so QQ sign-in moves to the bind-phone page.
        QQ.userId = "qq-openid-new";
        QQ.nickname = "QQ新朋友";
        ExhibitionActivity home = home();
        openRegist();
        host.tap(R.id.btn_qq_login);
        host.waitFor(BindPhoneActivity.class);
        host.type(R.id.activity_bind_phone_edit_phone, NEW_PHONE);
        askCaptcha(R.id.activity_bind_phone_text_getauthen);
        // Captchas for social binding are sent with the purpose "sns_register".
        host.type(R.id.activity_bind_phone_edit_authen, host.server.lastCaptcha(NEW_PHONE, "sns_register"));
        host.tap(R.id.view_title_other_text_right);
        host.waitUntil(() -> host.current() == home);
        host.settle();
        assertEquals("QQ新朋友", headerName());
        // The server's sns map for the new user holds the QQ openid under the key "qq".
        assertEquals("qq-openid-new", ((Map<?, ?>) serverField(NEW_PHONE, "sns")).get("qq"));
    }

    @Test
    public void accountBindsAndUnbindsWechatAndQQ() {
        Wechat.userId = "wx-openid-li";
        QQ.userId = "qq-openid-li";
        home();
        host.login("12345678901", "abcd1234");
        openAccount();
        TextView wechat = host.view(R.id.view_account_bind_wechat);
        TextView qq = host.view(R.id.view_account_bind_qq);
        // This account starts with neither service bound.
        assertEquals("绑定", wechat.getText().toString());
        assertEquals("绑定", qq.getText().toString());
        host.tap(R.id.view_account_wechat);
        host.waitUntil(() -> "解除绑定".equals(wechat.getText().toString()));
        host.tap(R.id.view_account_qq);
        host.waitUntil(() -> "解除绑定".equals(qq.getText().toString()));
        // The map is read by reference, so the isEmpty check at the end sees the later unbinds.
        Map<?, ?> sns = (Map<?, ?>) serverField("12345678901", "sns");
        assertEquals("wx-openid-li", sns.get("wechat"));
        assertEquals("qq-openid-li", sns.get("qq"));
        // Unbinding, unlike binding, asks for confirmation in a popup first.
        host.tap(R.id.view_account_wechat);
        confirmPopup();
        host.waitUntil(() -> "绑定".equals(wechat.getText().toString()));
        host.tap(R.id.view_account_qq);
        confirmPopup();
        host.waitUntil(() -> "绑定".equals(qq.getText().toString()));
        assertTrue(sns.isEmpty());
    }

    @Test
    public void logOut() {
        ExhibitionActivity home = home();
        host.login("13800138000", "abcd1234");
        openAccount();
        // cancelled, it leaves nothing showing
        host.tap(R.id.view_account_logout);
        // Cancels the confirmation. The loop then checks that no dialog shown so far is still on
        // screen.
        host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_cancel_btn));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        host.tap(R.id.view_account_logout);
        confirmPopup();
        host.waitUntil(() -> host.current() == home);
        host.settle();
        // After confirming, home shows the logged-out header.
        assertEquals("未登录", headerName());
        // The next log-in starts from the last name
        openLogin();
        // The log-in page is prefilled with the phone that was last signed in.
        assertEquals("13800138000", ((TextView) host.view(R.id.activity_login_edit_phone)).getText().toString());
        // A restart stays logged out, and the stored token is gone.
        host.restart(ExhibitionActivity.class);
        host.settle();
        assertEquals("未登录", headerName());
        assertNull(Utility.readPreference("auth_token"));
    }

    @Test
    public void profileShowsAndChangesNickname() {
        UserActivity user = openProfile();
        assertEquals("王小明", ((TextView) host.view(R.id.view_user_name_view)).getText().toString());
        // The avatar shown before any change is 16 pixels wide, which the other profile tests
        // compare against.
        assertEquals(16, avatarShown().getWidth());
        host.tap(R.id.view_user_name);
        host.waitFor(ChangeNicknameActivity.class);
        assertEquals("王小明", ((TextView) host.view(R.id.activity_change_nickname_edit_name)).getText().toString());
        host.type(R.id.activity_change_nickname_edit_name, "王大明");
        host.tap(R.id.view_title_other_text_right);
        // Saving the nickname returns to the same profile instance, which already shows the new
        // name.
        host.waitUntil(() -> host.current() == user);
        assertEquals("王大明", ((TextView) host.view(R.id.view_user_name_view)).getText().toString());
        assertEquals("王大明", serverField("13800138000", "nickname"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void profileChangesAvatarFromGalleryAndCamera() throws Exception {
        UserActivity user = openProfile();

        // The gallery answers with a media store item holding a red picture
        ContentResolver resolver = user.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Registers a gallery item in Robolectric's media store and fills its file with a 300 by
        // 200 red picture.
        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writeJpeg(resolver, item, 300, 200, Color.RED);
        Intent pick = choose(user, R.id.popup_from_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picked item back to the profile as the gallery's result.
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        Bitmap uploaded = waitForUploadedAvatar(1);
        // Only the width is checked for the gallery picture, and only the height for the camera
        // picture. The centre pixel (64, 64) carries the colour.
        assertEquals(128, uploaded.getWidth());
        assertEquals(Color.RED, nearest(uploaded.getPixel(64, 64)));
        assertEquals(128, avatarShown().getWidth());

        // The camera writes a blue picture where the uri it was handed points (Robolectric's media
        // store fake has no scan call, so MediaStoreScan plays that part)
        Robolectric.buildContentProvider(MediaStoreScan.class).create(MediaStore.AUTHORITY);
        Intent capture = choose(user, R.id.popup_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to the output uri the intent carries. writeJpeg resolves it to a file
        // through MediaStoreScan's query.
        writeJpeg(resolver, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 300, Color.BLUE);
        // No data intent is passed, because the picture is already at the output uri.
        shadowOf(user).receiveResult(capture, Activity.RESULT_OK, null);
        uploaded = waitForUploadedAvatar(2);
        assertEquals(128, uploaded.getHeight());
        assertEquals(Color.BLUE, nearest(uploaded.getPixel(64, 64)));
        // The avatar shown on the profile is now the blue upload as well.
        assertEquals(Color.BLUE, nearest(avatarShown().getPixel(64, 64)));
    }

    @Test
    public void profileKeepsTheAvatarWhenThePickedPictureIsGone() {
        UserActivity user = openProfile();

        // The gallery answers with an item the media store no longer holds
        ContentResolver resolver = user.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0002.jpg");
        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Deleting the item right away makes the uri point at nothing when it is returned as the
        // result.
        resolver.delete(item, null, null);
        Intent pick = choose(user, R.id.popup_from_gallery);
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        host.settle();
        assertTrue(host.current() == user);
        // The photo popup is closed and the profile remains in front.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Still 16 pixels wide, so the old avatar was kept.
        assertEquals(16, avatarShown().getWidth());
    }

    @Test
    public void loginSurvivesRestart() throws Exception {
        home();
        host.login("13800138000", "abcd1234");
        // Changed elsewhere while the app is not running: only a fresh user detail shows it
        declared(serverUser("13800138000"), "nickname").set(serverUser("13800138000"), "王小明二号");
        host.restart(ExhibitionActivity.class);
        host.settle();
        assertEquals("王小明二号", headerName());
        openAccount();
        // The account screen also shows the phone after the restart.
        assertEquals("13800138000", ((TextView) host.view(R.id.view_account_user_name)).getText().toString());
    }

    // ---- rules ---------------------------------------------------------------------------------

    @Test
    public void passwordGoesOnTheWireAsSha1() {
        // The standard SHA-1 test vector for "abc", checking Utility.SHA1's hex output before it
        // is used below.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utility.SHA1("abc"));
        home();
        UserModule users = BusinessManager.getInstance().userModule();
        UtilModule util = BusinessManager.getInstance().utilModule();
        // Each success callback increments done[0], and each waitUntil waits for the next count,
        // so the calls run one after another.
        final int[] done = new int[1];
        util.sendCaptcha(NEW_PHONE, 1, () -> done[0]++, null);
        host.waitUntil(() -> done[0] == 1);
        // A password with non-ASCII characters and a space. The server must store exactly SHA1 of
        // that text.
        users.register(NEW_PHONE, "口令 pass", host.server.lastCaptcha(NEW_PHONE), () -> done[0]++, null);
        host.waitUntil(() -> done[0] == 2);
        assertEquals(Utility.SHA1("口令 pass"), serverField(NEW_PHONE, "password"));
        util.sendCaptcha(NEW_PHONE, 2, () -> done[0]++, null);
        host.waitUntil(() -> done[0] == 3);
        users.resetPassword(NEW_PHONE, "again-1", host.server.lastCaptcha(NEW_PHONE), () -> done[0]++, null);
        host.waitUntil(() -> done[0] == 4);
        assertEquals(Utility.SHA1("again-1"), serverField(NEW_PHONE, "password"));
        // The server compares what login sends with the stored hash
        users.login(NEW_PHONE, "again-1", () -> done[0]++, null);
        host.waitUntil(() -> done[0] == 5);
    }

    @Test
    public void errorCodesMapToMessagesAndTwoAreSilenced() {
        home();
        // Messages come straight from ErrorHandler. Codes 0 and 10010800 both fall to the general
        // network message.
        ErrorHandler errors = new ErrorHandler();
        assertEquals("请输入手机号", errors.getErrorMessage(10010111));
        assertEquals("请输入手机号", errors.getErrorMessage(10010114));
        assertEquals("手机号格式不正确", errors.getErrorMessage(10010413));
        assertEquals("验证码错误", errors.getErrorMessage(10010100));
        assertEquals("验证码已过期，请重新获取", errors.getErrorMessage(10010101));
        assertEquals("该手机号已被注册", errors.getErrorMessage(10010222));
        assertEquals("用户名或密码错误", errors.getErrorMessage(10010600));
        assertEquals("该账号已存在", errors.getErrorMessage(10010900));
        assertEquals("订阅的频道已达上限", errors.getErrorMessage(10020100));
        assertEquals("网络异常，请稍后重试", errors.getErrorMessage(0));
        assertEquals("网络异常，请稍后重试", errors.getErrorMessage(10010800));
        // 10010800 is both silenced and mapped to the general message. 10010600 has a message and
        // is not silenced.
        assertTrue(errors.isIngored(10010601));
        assertTrue(errors.isIngored(10010800));
        assertFalse(errors.isIngored(10010600));
        assertFalse(errors.isIngored(0));
        // Through DataSource: every code reaches the caller, only the silenced ones without a toast
        UserModule users = BusinessManager.getInstance().userModule();
        // -1 marks "no reply yet". A null success callback means only the failure callback records
        // anything.
        final int[] codes = {-1, -1};
        users.login("zhangwei2013", "old-pass", null, code -> codes[0] = code);
        host.waitUntil(() -> codes[0] != -1);
        assertEquals(10010601, codes[0]);
        // The silenced code reaches the caller without any toast. The unsilenced one below shows
        // its message.
        assertNull(toast());
        users.login("13800138000", "wrong-pass", null, code -> codes[1] = code);
        host.waitUntil(() -> codes[1] != -1);
        assertEquals(10010600, codes[1]);
        assertEquals("用户名或密码错误", toast());
    }

    @Test
    public void tokenIsKeptAndClearedOnLogout() {
        home();
        assertNull(Utility.readPreference("auth_token"));
        host.login("13800138000", "abcd1234");
        String token = Utility.readPreference("auth_token");
        // The server's token map links the stored token to the phone that logged in.
        assertEquals("13800138000", serverTokens().get(token));
        host.restart(ExhibitionActivity.class);
        // After a restart the stored token alone keeps the user logged in.
        assertTrue(BusinessManager.getInstance().userModule().isLogin());
        assertEquals(token, Utility.readPreference("auth_token"));
        final boolean[] done = new boolean[1];
        BusinessManager.getInstance().userModule().logout(() -> done[0] = true, null);
        host.waitUntil(() -> done[0]);
        assertNull(Utility.readPreference("auth_token"));
        assertFalse(BusinessManager.getInstance().userModule().isLogin());
        // Logging out clears the stored preference and also removes the token from the server's
        // map.
        assertFalse(serverTokens().containsKey(token));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private void openRegist() {
        // When logged out, the drawer's account row opens the register page. openProfile taps the
        // same row while logged in and gets the profile.
        host.tap(R.id.menu_layout_left_account);
        host.waitFor(RegistNewUserActivity.class);
    }

    private void openLogin() {
        // The log-in page is reached only through the register page's log-in button.
        openRegist();
        host.tap(R.id.activity_registnewuser_login_btn);
        host.waitFor(LoginActivity.class);
    }

    /** Drawer › Settings › Account, as a person taps them. */
    private void openAccount() {
        ExpandableListView menu = host.view(R.id.menu_listView_l);
        // Only rows currently laid out are searched. If the settings row is not among them, no
        // click is made and the wait below is left to fail.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView title = row.findViewById(R.id.view_leftmenu_parentitem_text_title);
            if (title != null && "设置".equals(title.getText().toString())) {
                // The adapter position is the first visible position plus the child index, because
                // child views cover only what is on screen.
                int position = menu.getFirstVisiblePosition() + i;
                menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
                break;
            }
        }
        host.waitFor(SettingActivity.class);
        host.tap(R.id.activity_setting_layout_account);
        host.waitFor(AccountActivity.class);
    }

    /** The progress spinner the last step showed goes away. */
    private void spinnerEnds() {
        // Takes the newest dialog at call time, so it must be called after the step that shows the
        // spinner.
        Dialog spinner = ShadowDialog.getLatestDialog();
        host.waitUntil(() -> !spinner.isShowing());
    }

    /** ShareSDK's platform objects by name (the stand-in makes one on first use). */
    @SuppressWarnings("unchecked")
    private static Map<String, Platform> sharePlatforms() {
        try {
            // Reads ShareSDK's static platform map by reflection. Entries put into it replace the
            // platform the app gets for that name.
            Field f = ShareSDK.class.getDeclaredField("sPlatforms");
            f.setAccessible(true);
            return (Map<String, Platform>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps "get code" and waits for the reply that starts its countdown. */
    private void askCaptcha(int button) {
        TextView send = host.view(button);
        host.tap(send);
        // The button disables only when the reply arrives and the countdown starts.
        host.waitUntil(() -> !send.isEnabled());
    }

    /** On the reset page: a captcha for the phone, then the new password. */
    private void resetPassword(String phone, String password) {
        host.type(R.id.activity_reset_password_edit_phone, phone);
        askCaptcha(R.id.activity_reset_password_text_getauthen);
        // Reset codes are sent with the purpose "reset". The final tap submits the new password.
        host.type(R.id.activity_reset_password_edit_authen, host.server.lastCaptcha(phone, "reset"));
        host.type(R.id.activity_reset_password_edit_password, password);
        host.tap(R.id.activity_reset_password_login_btn);
    }

    /** Avatar row, then a button of the photo popup; returns the intent sent to the other app. */
    private Intent choose(UserActivity user, int button) {
        host.tap(R.id.view_user_avatar);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Counts the intents sent to other apps before and after the tap, so exactly one is sent,
        // and that new one is returned.
        int sent = host.external.size();
        host.tap(popup.getContentView().findViewById(button));
        assertEquals(sent + 1, host.external.size());
        return host.external.get(sent);
    }

    /** Writes a picture of one colour to the file a media store uri stands for. */
    private static void writeJpeg(ContentResolver resolver, Uri uri, int width, int height, int color) throws Exception {
        // Looks up the file path through the uri's _data column. This works with Robolectric's
        // media store and with MediaStoreScan alike.
        Cursor row = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        // The parent folder may not exist yet. The picture is written at JPEG quality 95.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** The image the server now serves as the user's avatar, once the n-th upload has arrived. */
    private Bitmap waitForUploadedAvatar(int n) throws Exception {
        // Upload n is stored under a URL containing "/upload-n.", so waiting for that text means
        // the n-th upload has landed.
        host.waitUntil(() -> String.valueOf(serverField("13800138000", "avatar")).contains("/upload-" + n + "."));
        host.settle();
        // Fetches the picture from the URL the server now serves rather than reading it from the
        // app.
        try (InputStream in = new URL((String) serverField("13800138000", "avatar")).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private Bitmap avatarShown() {
        // Assumes the avatar view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) host.view(R.id.view_user_avatar_view)).getDrawable()).getBitmap();
    }

    /** Red or blue, whichever the (lossy) pixel is nearest to. */
    private static int nearest(int pixel) {
        // JPEG shifts colours slightly, so only red against blue decides. A pixel with red 250 and
        // blue 5 counts as RED.
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }

    /**
     * The system media store as a camera hand-off meets it: Android has it scan the file an older
     * app names and hands the camera the content uri it gives, whose _data is that file.
     */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Paths in scan order. The uri for the n-th path ends in n, which query maps back to index
         * n minus 1.
         */
        private final List<String> m_files = new ArrayList<String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            m_files.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + m_files.size()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // A uri ending in "1" returns the first scanned path as its single _data row.
            cursor.addRow(new Object[] {m_files.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Calls other than scan and query are not needed by the camera hand-off, so they do
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Map<?, ?> serverTokens() {
        // The server's token map, found through its accounts object by reflection.
        return (Map<?, ?>) field(field(host.server, "accounts"), "tokens");
    }

    private ExhibitionActivity home() {
        // Starts the home activity through the host and returns it, so tests can compare later
        // screens with it by identity.
        return host.startHome(ExhibitionActivity.class);
    }

    private String backend() {
        synchronized (backendLog) {
            // Copies the bytes under the same lock the writer uses and decodes them as UTF-8, so
            // the Chinese log text stays intact.
            return new String(backendLog.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private String headerName() {
        // The drawer header's name: the nickname when logged in, a fixed label when logged out.
        return ((TextView) host.view(R.id.view_leftmenu_account_text_name)).getText().toString();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown. Otherwise the text comes from the toastText view in
        // the app's own toast layout.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toastText)).getText().toString();
    }

    private void confirmPopup() {
        // The newest dialog must be showing before its OK button is tapped.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        host.tap(d.findViewById(R.id.popup_ok_btn));
    }

    private Object serverUser(String phone) {
        // Users are kept in a map keyed by phone, so an unregistered phone gives null.
        Map<?, ?> users = (Map<?, ?>) field(field(host.server, "accounts"), "users");
        return users.get(phone);
    }

    private Object serverField(String phone, String name) {
        return field(serverUser(phone), name);
    }

    /** A field of the backend stand-in's state (package-private there). */
    private static Field declared(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, so the field must be declared
            // there and not inherited.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object o, String name) {
        try {
            // declared already turns a missing field into IllegalStateException. This catch covers
            // only a failed read.
            return declared(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in from home as 13800138000 and opens the profile from the drawer's header. */
    private UserActivity openProfile() {
        home();
        host.login("13800138000", "abcd1234");
        // Logged in, the drawer's account row opens the profile instead of the register page.
        host.tap(R.id.menu_layout_left_account);
        UserActivity user = host.waitFor(UserActivity.class);
        host.settle();
        return user;
    }
}
