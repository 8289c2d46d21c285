/*
 * Runs the login screen: the login button is enabled only while both fields hold text, both fields
 * are checked again on tap, and their values go to the user module's login. onCreate lays out the
 * page, init wires the views and listeners and may prefill the phone field, and a one-shot timer
 * then toggles the soft keyboard. A login tap shows a processing dialog that both callbacks
 * dismiss. Success returns to the home page, and one error code opens the legacy registration
 * page. Statistics events are logged when the password field gains focus and on taps of
 * forgot-password, login and the back image.
 */
package com.bravofen.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TitleView.TitleViewInterface {
    private TitleView mTitleView;
    private ClearEditText mUserNameInput;
    private ClearEditText mPasswordInput;
    private TextView mForgetPasswordView;
    /**
     * Disabled in init; syncButton is the only place that enables it again.
     */
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();

        // Bring up the soft keyboard shortly after the page opens
        final Timer timer = new Timer();
        // This runs on the Timer thread after 300 ms. toggleSoftInput flips the keyboard, so it
        // hides the keyboard if it is already showing. The task runs once, so its thread ends
        // with it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init() {
        mTitleView = (TitleView) findViewById(R.id.activity_login_view_title);
        mTitleView.setTitle(getString(R.string.text_login_title));
        mTitleView.setTitleType(5);
        mTitleView.setCallback(this);

        mUserNameInput = (ClearEditText) findViewById(R.id.activity_login_edit_phone);
        mPasswordInput = (ClearEditText) findViewById(R.id.activity_login_edit_password);
        mForgetPasswordView = (TextView) findViewById(R.id.activity_login_forget_password);
        mForgetPasswordView.setOnClickListener(this);
        mLoginBtn = (Button) findViewById(R.id.activity_login_login_btn);
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setEnabled(false);

        // The phone field is prefilled with lastLoginName() only when userName() is non-null. The
        // text watchers are added after this, so the prefill does not run syncButton and the
        // button keeps the disabled state set above.
        if (BusinessManager.getInstance().userModule().userName() != null) {
            mUserNameInput.setText(BusinessManager.getInstance().userModule().lastLoginName());
        }

        // Both watchers call syncButton on every change to either field, so the button follows the
        // pair: deleting the last character of either field disables it again.
        mUserNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Logs a statistics event each time the password field gains focus; losing focus logs
        // nothing.
        mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_GET_FOCUS_ENTER_PASSWORD);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen by comparing the clicked view with the stored fields; any other
        // view given this listener does nothing.
        if (v == mForgetPasswordView) {
            Map<String,Object> value = new HashMap<>();
            // The reset-password page is opened with new_user = true in its page data map.
            value.put("new_user",true);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_RESET_PASSWORD,value);
            StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_FORGOT_PASSWORD);
        } else if (v == mLoginBtn) {
            // These checks repeat the enabling rule in syncButton and trim nothing, so a single
            // space counts as input. The phone check comes first, so when both fields are empty
            // only the phone message shows.
            if (mUserNameInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_phone_not_empty));
            } else if (mPasswordInput.getText().toString().equalsIgnoreCase("")) {
                StaticFunction.getMessageHelper().showToast(getString(R.string.text_error_password_not_empty));
            } else {
                String userName = mUserNameInput.getText().toString();
                String password = mPasswordInput.getText().toString();
                // The dialog is shown before the request starts and is dismissed in both
                // callbacks, so any result that reaches a callback clears it.
                StaticFunction.getMessageHelper().showProcessing(this, getString(R.string.text_process_login));
                BusinessManager.getInstance().userModule().login(userName, password, new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        StaticFunction.getMessageHelper().dismissProcessing();
                        StaticFunction.getPageHelper().backToPage(Define.KEY_PAGEID.PAGE_HOME);
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorCode) {
                        StaticFunction.getMessageHelper().dismissProcessing();
                        // Only this error code leads anywhere: it opens the legacy registration
                        // page with no data. Other codes only dismiss the dialog here.
                        if (errorCode == 10010601) {
                            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST_LEGACY,null);
                        }
                    }
                });
                // Logged as soon as the request starts and before its result, so it counts taps
                // that passed the empty checks, not successful logins.
                StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_LOGIN);
            }
        }
    }

    @Override
    public void clickSetButton() {
    }

    @Override
    public void clickRightText() {
    }

    @Override
    public void clickRightImage() {
    }

    @Override
    public void clickLeftText() {
    }

    @Override
    public void clickLeftImage() {
        // Back closes the login page through the page helper and logs an event; login state is not
        // touched.
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_LOGIN);
        StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_BACK_FOR_LOGIN);
    }

    /**
     * The button is enabled exactly when both untrimmed texts are non-empty: "138" with ""
     * disables it, and "138" with "a" enables it. setEnabled is called only when the state
     * actually changes.
     */
    private void syncButton() {
        String userName = mUserNameInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        if (userName.length() > 0 && password.length() > 0) {

            if (!mLoginBtn.isEnabled()) {
                mLoginBtn.setEnabled(true);
            }
        } else {

            if (mLoginBtn.isEnabled()) {
                mLoginBtn.setEnabled(false);
            }
        }
    }
}
