/*
 * Runs a password-reset page laid out like sign-up. Three fields feed syncButton, which enables
 * the send-captcha button once a number is typed and the submit button once all three are filled.
 * The first tap sends a text captcha, later taps offer a voice captcha through a popup, and each
 * successful send starts a 30-second TimeCount that keeps the button disabled. Submitting calls
 * resetPassword; on success the page returns home, first logging in with the new password when the
 * page data marks a new user.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.ClearEditText;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.Map;

/**
 * Only the title bar's left image does anything here; the reset is submitted through mLoginBtn in
 * onClick.
 */
public class ResetPasswordActivity extends BaseActivity
        implements View.OnClickListener, TitleView.TitleViewInterface {
    private TitleView mTitleView;

    /**
     * Read once in init from this page's data under new_user, and false when the page opened
     * without data; it sets the title bar style and decides whether a successful reset also logs
     * in.
     */
    private boolean mNewUser;

    private ClearEditText mUserNameInput;
    private ClearEditText mCaptchaInput;
    private ClearEditText mPasswordInput;
    private Button mSendCaptchaBtn;
    /**
     * As on the sign-up page, this turns true after the first successful text captcha and is never
     * cleared, so later taps lead to the voice popup.
     */
    private boolean mSendVoidCaptcha;
    /**
     * Set while the countdown runs so that syncButton leaves the send button disabled.
     */
    private boolean mWaitingToSend;
    private TimeCount mTimer;

    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep updating this page's views after it closes.
        mTimer.cancel();
    }

    private void init() {
        // When page data exists, it must hold a Boolean under new_user, since the value is cast
        // and unboxed directly.
        Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_RESET_PASSWORD);
        if (data != null) {
            mNewUser = (Boolean) data.get("new_user");
        } else {
            mNewUser = false;
        }

        mTitleView = (TitleView) findViewById(R.id.activity_reset_password_view_title);
        mTitleView.setTitle(getString(R.string.text_reset_password_title));
        if (mNewUser) {
            mTitleView.setTitleType(5);
        } else {
            mTitleView.setTitleType(1);
        }
        mTitleView.setCallback(this);

        mUserNameInput = (ClearEditText) findViewById(R.id.activity_reset_password_edit_phone);
        mCaptchaInput = (ClearEditText) findViewById(R.id.activity_reset_password_edit_authen);
        mPasswordInput = (ClearEditText) findViewById(R.id.activity_reset_password_edit_password);
        mSendCaptchaBtn = (Button) findViewById(R.id.activity_reset_password_text_getauthen);
        mSendCaptchaBtn.setOnClickListener(this);
        mLoginBtn = (Button) findViewById(R.id.activity_reset_password_login_btn);
        mLoginBtn.setOnClickListener(this);
        // 30 seconds in 1-second ticks; the same timer serves text and voice sends and is
        // cancelled in onDestroy.
        mTimer = new TimeCount(30000, 1000);
        mSendVoidCaptcha = false;
        mWaitingToSend = false;

        mUserNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCaptchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Both buttons start disabled and are enabled only through syncButton as the fields fill.
        mSendCaptchaBtn.setEnabled(false);
        mLoginBtn.setEnabled(false);
    }

    @Override
    public void clickLeftImage() {
        StaticFunction.getPageHelper().finishPage(
                Define.KEY_PAGEID.PAGE_RESET_PASSWORD);
    }

    @Override
    public void clickLeftText() {

    }

    @Override
    public void clickRightImage() {

    }

    @Override
    public void clickSetButton() {

    }

    @Override
    public void clickRightText() {

    }

    @Override
    public void onClick(View v) {
        if (v == mSendCaptchaBtn) {
            if (mUserNameInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(
                        getString(R.string.text_error_phone_not_empty));
                return;
            }
            // Unlike sign-up, a successful text send does not move focus to the captcha field, and
            // no statistics events are recorded.
            if (!mSendVoidCaptcha) {
                BusinessManager.getInstance().utilModule().sendCaptcha(
                        mUserNameInput.getText().toString(), 2,
                        new ModuleCallback.VoidCallback() {
                            @Override
                            public void onSuccess() {
                                mSendVoidCaptcha = true;
                                mTimer.start();
                                mWaitingToSend = true;
                                mSendCaptchaBtn.setEnabled(false);
                            }
                        }, null);
            } else {
                StaticFunction.getMessageHelper().showPopup(this,
                        getString(R.string.text_dialog_tishi),
                        getString(R.string.text_send_void_captcha_content),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BusinessManager.getInstance().utilModule().sendVoiceCaptcha(
                                        mUserNameInput.getText().toString(), 2,
                                        new ModuleCallback.VoidCallback() {
                                            @Override
                                            public void onSuccess() {
                                                mTimer.start();
                                                mWaitingToSend = true;
                                                mSendCaptchaBtn.setEnabled(false);
                                            }
                                        }, null);
                            }
                        });
            }
        } else if (v == mLoginBtn) {
            // Checks run phone, captcha, password and stop at the first empty field with a toast,
            // repeating the rule syncButton already applies to this button.
            if (mUserNameInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(
                        getString(R.string.text_error_phone_not_empty));
                return;
            }
            if (mCaptchaInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(
                        getString(R.string.text_error_captcha_not_empty));
                return;
            }
            if (mPasswordInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(
                        getString(R.string.text_error_password_not_empty));
                return;
            }
            final String userName = mUserNameInput.getText().toString();
            final String password = mPasswordInput.getText().toString();
            final String captcha = mCaptchaInput.getText().toString();
            // No processing indicator is shown and both error callbacks are null, so a failed
            // reset or follow-up login leaves the page as it is, with no message.
            BusinessManager.getInstance().userModule().resetPassword(userName, password, captcha,
                    new ModuleCallback.VoidCallback() {
                        @Override
                        public void onSuccess() {
                            // A new user is logged in with the password just set before going
                            // home, and the page stays open if that login fails; anyone else goes
                            // home directly.
                            if (mNewUser) {
                                BusinessManager.getInstance().userModule().login(userName, password,
                                        new ModuleCallback.VoidCallback() {
                                            @Override
                                            public void onSuccess() {
                                                StaticFunction.getPageHelper().backToPage(
                                                        Define.KEY_PAGEID.PAGE_HOME);
                                            }
                                        }, null);
                            } else {
                                StaticFunction.getPageHelper().backToPage(
                                        Define.KEY_PAGEID.PAGE_HOME);
                            }
                        }
                    }, null);
        }
    }

    /**
     * Follows the same rules as the sign-up page, with mLoginBtn as the submit button. Submit is
     * enabled only when phone, captcha and password are all non-empty; send is enabled only when a
     * number is present and no countdown is running.
     */
    private void syncButton() {
        String userName = mUserNameInput.getText().toString();
        String password = mPasswordInput.getText().toString();
        String captcha = mCaptchaInput.getText().toString();
        if (userName.length() > 0) {
            if (!mSendCaptchaBtn.isEnabled() && !mWaitingToSend) {
                mSendCaptchaBtn.setEnabled(true);
            }
        } else {
            if (mSendCaptchaBtn.isEnabled()) {
                mSendCaptchaBtn.setEnabled(false);
            }
        }
        if (userName.length() > 0 && password.length() > 0
                && captcha.length() > 0) {
            if (!mLoginBtn.isEnabled()) {
                mLoginBtn.setEnabled(true);
            }
        } else {
            if (mLoginBtn.isEnabled()) {
                mLoginBtn.setEnabled(false);
            }
        }
    }

    /**
     * Each tick shows the remaining whole seconds on the send button; onFinish clears the waiting
     * flag, restores the label and calls syncButton, so the button comes back only if a number is
     * still entered.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mWaitingToSend = false;
            mSendCaptchaBtn
                    .setText(getString(R.string.text_send_captcha));
            syncButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 29,800 ms left is shown as 29 because of integer division.
            mSendCaptchaBtn.setText(String.format(
                    getString(R.string.text_wait_to_send),
                    millisUntilFinished / 1000));
        }
    }
}
