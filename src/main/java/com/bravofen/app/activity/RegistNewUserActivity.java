/*
 * Runs a phone-number sign-up page. Three text fields feed syncButton, which enables the
 * send-captcha button once a number is typed and the title bar's register action once all three
 * fields are filled. The first tap on send-captcha requests a text captcha, and every later tap
 * offers a voice captcha through a confirmation popup. Each successful send starts a 30-second
 * TimeCount that keeps the button disabled. The WeChat and QQ buttons run a two-stage third-party
 * login that ends on the home page or the phone-binding page, and focus changes and clicks are
 * reported to the statistics helper.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseView.ClearEditText;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and as the title bar callback; of the title bar
 * actions, only the left image and the right text do anything.
 */
public class RegistNewUserActivity extends BaseActivity
        implements View.OnClickListener, TitleView.TitleViewInterface {
    private TitleView mTitleView;
    /**
     * The register action is the title bar's right-hand text view, found inside mTitleView rather
     * than in the page layout, so its taps arrive through clickRightText and not onClick.
     */
    private TextView mRegisterBtn;

    private ClearEditText mUserNameInput;
    private ClearEditText mCaptchaInput;
    private ClearEditText mPasswordInput;
    private Button mSendCaptchaBtn;
    /**
     * Turns true after the first text captcha is sent successfully and is never reset, so from
     * then on the send button opens the voice-captcha popup instead.
     */
    private boolean mSendVoidCaptcha;
    /**
     * True from a successful send until the countdown finishes; while it is set, syncButton will
     * not re-enable the send button even if the phone field changes.
     */
    private boolean mWaitingToSend;
    /**
     * One 30-second timer serves both captcha kinds: it is created once in init, started on each
     * successful send and cancelled in onDestroy.
     */
    private TimeCount mTimer;

    private Button mLoginBtn;
    private Button mWechatBtn;
    private Button mQQBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registnewuser);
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

    /**
     * Looks up the views, wires the listeners and creates the timer, so it must run after
     * setContentView; both action buttons leave here disabled and are enabled only by later text
     * changes through syncButton.
     */
    private void init() {
        mTitleView = (TitleView) findViewById(R.id.activity_registnewuser_view_title);
        mTitleView.setTitle(getString(R.string.text_regist_title));
        mTitleView.setTitleType(6);
        mTitleView.setCallback(this);
        mRegisterBtn = (TextView) mTitleView.findViewById(R.id.view_title_other_text_right);

        mUserNameInput = (ClearEditText) findViewById(R.id.activity_registnewuser_edit_phone);
        mCaptchaInput = (ClearEditText) findViewById(R.id.activity_registnewuser_edit_authen);
        mPasswordInput = (ClearEditText) findViewById(R.id.activity_registnewuser_edit_password);
        mSendCaptchaBtn = (Button) findViewById(R.id.activity_registnewuser_text_getauthen);
        mSendCaptchaBtn.setOnClickListener(this);
        mLoginBtn = (Button) findViewById(R.id.activity_registnewuser_login_btn);
        mLoginBtn.setOnClickListener(this);
        mWechatBtn = (Button) findViewById(R.id.btn_wechat_login);
        mWechatBtn.setOnClickListener(this);
        mQQBtn = (Button) findViewById(R.id.btn_qq_login);
        mQQBtn.setOnClickListener(this);
        mTimer = new TimeCount(30000, 1000);
        mSendVoidCaptcha = false;
        mWaitingToSend = false;

        // Each of the three fields calls syncButton on every edit, which keeps both buttons in
        // step with the current text.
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
        // The focus listeners record one statistics event each time a field gains focus; losing
        // focus records nothing.
        mUserNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StaticFunction.getStatisticsHelper().onEvent(
                            StatisticsHelper.EVENT_GET_FOCUS_PHONENUMBER_FOR_REGISTER);
                }
            }
        });
        mCaptchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StaticFunction.getStatisticsHelper().onEvent(
                            StatisticsHelper.EVENT_GET_FOCUS_ENTERCODE_FOR_REGISTER);
                }
            }
        });
        mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StaticFunction.getStatisticsHelper().onEvent(
                            StatisticsHelper.EVENT_GET_FOCUS_ENTERPASSWORD_FOR_REGISTER);
                }
            }
        });
        mSendCaptchaBtn.setEnabled(false);
        mRegisterBtn.setEnabled(false);
    }

    @Override
    public void clickLeftImage() {
        // The back arrow closes this page through the page helper, using this page's id.
        StaticFunction.getPageHelper().finishPage(
                Define.KEY_PAGEID.PAGE_REGIST);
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
        // Fields are checked in the order phone, captcha, password; only the first empty one is
        // reported, and nothing is sent. This repeats at submit time the rule syncButton already
        // applies to the register action.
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
        // The processing indicator stays up until one of the two callbacks below dismisses it.
        StaticFunction.getMessageHelper().showProcessing(
                this,getString(R.string.text_process_register));
        BusinessManager.getInstance().userModule().register(userName, password, captcha,
                new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        StaticFunction.getMessageHelper().dismissProcessing();
                        Map<String, Object> map = new HashMap<>();
                        map.put("new_user", true);
                        StaticFunction.getPageHelper().jumpPage(
                                Define.KEY_PAGEID.PAGE_CHANGE_NICKNAME, map);
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        StaticFunction.getMessageHelper().dismissProcessing();
                    }
                });
        // Recorded as soon as the request is issued, whatever its outcome.
        StaticFunction.getStatisticsHelper().onEvent(
                StatisticsHelper.EVENT_CLICK_REGISTER);
    }

    @Override
    public void onClick(View v) {
        // The send button is disabled while the phone field is empty, but the same check runs
        // again here before any request is made.
        if (v == mSendCaptchaBtn) {
            if (mUserNameInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(
                        getString(R.string.text_error_phone_not_empty));
                return;
            }
            // The first tap sends a text captcha; once that has succeeded, later taps take the
            // else branch and ask for confirmation before requesting a voice captcha.
            if (!mSendVoidCaptcha) {
                BusinessManager.getInstance().utilModule().sendCaptcha(
                        mUserNameInput.getText().toString(), 1,
                        new ModuleCallback.VoidCallback() {
                            @Override
                            public void onSuccess() {
                                // Only success changes state: it moves focus to the captcha field
                                // and starts the countdown with the button disabled. The error
                                // callback is null, so a failed send leaves the button enabled for
                                // another try.
                                mSendVoidCaptcha = true;
                                mCaptchaInput.requestFocus();
                                mTimer.start();
                                mWaitingToSend = true;
                                mSendCaptchaBtn.setEnabled(false);
                            }
                        }, null);
                StaticFunction.getStatisticsHelper().onEvent(
                        StatisticsHelper.EVENT_CLICK_GETCODE_FOR_REGISTER);
            } else {
                StaticFunction.getMessageHelper().showPopup(this,
                        getString(R.string.text_dialog_tishi),
                        getString(R.string.text_send_void_captcha_content),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirming the popup requests a voice captcha for the number in
                                // the field at that moment. Success starts the same countdown, and
                                // mSendVoidCaptcha stays true, so further taps keep offering the
                                // voice option.
                                BusinessManager.getInstance().utilModule().sendVoiceCaptcha(
                                        mUserNameInput.getText().toString(), 1,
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
            // Opens the login page with no page data.
            StaticFunction.getStatisticsHelper().onEvent(
                    StatisticsHelper.EVENT_CLICK_HAVE_PASSWORD);
            StaticFunction.getPageHelper().jumpPage(
                    Define.KEY_PAGEID.PAGE_LOGIN, null);
        } else if (v == mWechatBtn) {
            // The indicator covers both stages: first the social login that yields an openId, then
            // the account login with that openId and the platform string "wechat".
            StaticFunction.getMessageHelper().showProcessing(this, getString(R.string.text_process_login));
            BusinessManager.getInstance().socialModule().loginToThirdPartyPlatform(this,
                    0,
                    new ModuleCallback.SocialUserInfoCallback() {
                        @Override
                        public void onSuccess(String openId) {
                            BusinessManager.getInstance().userModule().loginToThirdPartyPlatform(
                                    openId, "wechat",
                                    new ModuleCallback.VoidCallback() {
                                        @Override
                                        public void onSuccess() {
                                            StaticFunction.getMessageHelper().dismissProcessing();
                                            StaticFunction.getPageHelper().backToPage(
                                                    Define.KEY_PAGEID.PAGE_HOME);
                                        }
                                    },
                                    new ModuleCallback.ErrorCallback() {
                                        @Override
                                        public void onError(int errorCode) {
                                            // If the account login with that openId fails, the
                                            // user is sent to the phone-binding page with platform
                                            // set to "wechat"; the error code is not inspected.
                                            StaticFunction.getMessageHelper().dismissProcessing();
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("platform", "wechat");
                                            StaticFunction.getPageHelper().jumpPage(
                                                    Define.KEY_PAGEID.PAGE_BIND_PHONE, map);
                                        }
                                    });
                        }
                    },
                    new ModuleCallback.ErrorCallback() {
                        @Override
                        public void onError(int errorCode) {
                            // If the social login itself fails, only the indicator is hidden.
                            StaticFunction.getMessageHelper().dismissProcessing();
                        }
                    });
            // Counted when the login starts, before either stage completes.
            StaticFunction.getStatisticsHelper().onEvent(
                    StatisticsHelper.EVENT_CLICK_WECHAT_REGISTER);
        } else if (v == mQQBtn) {
            // Repeats the WeChat flow with platform argument 1, and with the string "qq" in both
            // the account login call and the binding page data.
            StaticFunction.getMessageHelper().showProcessing(this, getString(R.string.text_process_login));
            BusinessManager.getInstance().socialModule().loginToThirdPartyPlatform(this,
                    1,
                    new ModuleCallback.SocialUserInfoCallback() {
                        @Override
                        public void onSuccess(String openId) {
                            BusinessManager.getInstance().userModule().loginToThirdPartyPlatform(
                                    openId, "qq",
                                    new ModuleCallback.VoidCallback() {
                                        @Override
                                        public void onSuccess() {
                                            StaticFunction.getMessageHelper().dismissProcessing();
                                            StaticFunction.getPageHelper().backToPage(
                                                    Define.KEY_PAGEID.PAGE_HOME);
                                        }
                                    },
                                    new ModuleCallback.ErrorCallback() {
                                        @Override
                                        public void onError(int errorCode) {
                                            StaticFunction.getMessageHelper().dismissProcessing();
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("platform", "qq");
                                            StaticFunction.getPageHelper().jumpPage(
                                                    Define.KEY_PAGEID.PAGE_BIND_PHONE, map);
                                        }
                                    });
                        }
                    },
                    new ModuleCallback.ErrorCallback() {
                        @Override
                        public void onError(int errorCode) {
                            StaticFunction.getMessageHelper().dismissProcessing();
                        }
                    });
            StaticFunction.getStatisticsHelper().onEvent(
                    StatisticsHelper.EVENT_CLICK_QQ_REGISTER);
        }
    }

    /**
     * Recomputes both buttons from the three fields; it runs on every edit and when the countdown
     * ends. For example, with a number typed, the countdown finished and the password empty, the
     * send button is enabled and the register action disabled. setEnabled is called only when the
     * state actually changes.
     */
    private void syncButton() {
        String userName = mUserNameInput.getText().toString();
        String password = mPasswordInput.getText().toString();
        String captcha = mCaptchaInput.getText().toString();
        if (userName.length() > 0) {
            // A running countdown overrides a non-empty number, so typing during the 30 seconds
            // cannot re-enable sending, while clearing the number still disables it.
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
            if (!mRegisterBtn.isEnabled()) {
                mRegisterBtn.setEnabled(true);
            }
        } else {
            if (mRegisterBtn.isEnabled()) {
                mRegisterBtn.setEnabled(false);
            }
        }
    }

    /**
     * Drives the send button's label: each tick writes the remaining whole seconds into it, and
     * onFinish restores the normal text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The flag is cleared before syncButton runs so that it can re-enable the button if a
            // number is still present.
            mWaitingToSend = false;
            mSendCaptchaBtn
                    .setText(getString(R.string.text_send_captcha));
            syncButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 12,400 ms remaining shows as 12.
            mSendCaptchaBtn.setText(String.format(
                    getString(R.string.text_wait_to_send),
                    millisUntilFinished / 1000));
        }
    }
}
