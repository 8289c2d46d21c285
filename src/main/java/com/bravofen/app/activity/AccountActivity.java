/*
 * Shows the signed-in user's name and lets them reset the password, bind or unbind WeChat and QQ,
 * and log out. init reads the user name and both bind flags once from the user module. After that,
 * only the success callbacks in onClick change the flags and labels. Binding is two steps: log in
 * to the platform through the social module, then bind the returned user id through the user
 * module. A processing indicator stays up from the first step until a success or error callback of
 * either step ends it. Unbinding and logout each start with a confirmation popup.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends BaseActivity implements View.OnClickListener, TitleView.TitleViewInterface {
    private TitleView mTitleView;

    private TextView mUserName;
    private RelativeLayout mResetPasswordView;
    private RelativeLayout mBindWechatView;
    private TextView mBindWechatText;
    private RelativeLayout mBindQQView;
    private TextView mBindQQText;
    private TextView mLogoutView;

    /**
     * These flags pick which branch a click takes, unbind when true and bind when false. Only init
     * and the success callbacks set them, so a failed call leaves both the flag and its label
     * unchanged.
     */
    private boolean mWechatBinded;
    private boolean mQQBinded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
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

    private void init() {
        mTitleView = (TitleView)findViewById(R.id.activity_account_title);
        mTitleView.setTitle(getString(R.string.text_account_title));
        mTitleView.setTitleType(1);
        mTitleView.setCallback(this);

        mUserName = (TextView)findViewById(R.id.view_account_user_name);
        mResetPasswordView = (RelativeLayout)findViewById(R.id.view_account_password);
        mResetPasswordView.setOnClickListener(this);
        mBindWechatView = (RelativeLayout)findViewById(R.id.view_account_wechat);
        mBindWechatView.setOnClickListener(this);
        mBindWechatText = (TextView)findViewById(R.id.view_account_bind_wechat);
        mBindQQView = (RelativeLayout)findViewById(R.id.view_account_qq);
        mBindQQView.setOnClickListener(this);
        mBindQQText = (TextView)findViewById(R.id.view_account_bind_qq);
        mLogoutView = (TextView)findViewById(R.id.view_account_logout);
        mLogoutView.setOnClickListener(this);

        // The name and bind states are read only here, called from onCreate. Changes made
        // elsewhere while this activity is alive show only when it is created again.
        mUserName.setText(BusinessManager.getInstance().userModule().userName());
        // 0 = WeChat, 1 = QQ
        mWechatBinded = BusinessManager.getInstance().userModule().isThirdPartyBind(0);
        mQQBinded = BusinessManager.getInstance().userModule().isThirdPartyBind(1);
        // The label names the action a tap will take: "unbind" when already bound, "bind"
        // otherwise.
        mBindWechatText.setText(mWechatBinded ?
                getString(R.string.text_account_unbind) :
                getString(R.string.text_account_bind));
        mBindQQText.setText(mQQBinded ?
                getString(R.string.text_account_unbind) :
                getString(R.string.text_account_bind));
    }

    @Override
    public void clickLeftImage() {
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_ACCOUNT);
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
    public void onClick(View view) {
        if(view == mResetPasswordView) {
            // The reset-password page gets a data map with new_user set to false.
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("new_user", false);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_RESET_PASSWORD, data);
        } else if(view == mBindWechatView) {
            // When already bound, nothing is sent at once. The unbind request goes inside the
            // listener passed to showPopup with the confirm-to-unbind text.
            if(mWechatBinded) {
                StaticFunction.getMessageHelper().showPopup(this,
                        getString(R.string.text_dialog_tishi),
                        getString(R.string.text_popup_confirm_to_unbind),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BusinessManager.getInstance().userModule().unbindToThirdPartyPlatform(
                                        "wechat",
                                        new ModuleCallback.VoidCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Flag and label change together, only after the
                                                // unbind succeeds, so the next tap on this row takes
                                                // the bind branch.
                                                mWechatBinded = false;
                                                mBindWechatText.setText(getString(R.string.text_account_bind));
                                            }
                                        },
                                        new ModuleCallback.ErrorCallback() {
                                            @Override
                                            public void onError(int errorCode) {
                                            }
                                        });
                            }
                        });
            } else {
                // Shown before the social login starts. It is dismissed in three places: the bind
                // success, the bind error and the login error. A login success alone leaves it
                // showing, because the bind request follows right away.
                StaticFunction.getMessageHelper().showProcessing(this, getString(R.string.text_process_bind));
                // Platform index 0 is used for this login, but the bind call below names the same
                // platform with the string "wechat".
                BusinessManager.getInstance().socialModule().loginToThirdPartyPlatform(
                        this,
                        0,
                        new ModuleCallback.SocialUserInfoCallback() {
                            @Override
                            public void onSuccess(String thirdPartyUserId) {
                                // The id returned by the platform login is passed straight to the
                                // account bind, paired with the platform string.
                                BusinessManager.getInstance().userModule().bindToThirdPartyPlatform(
                                        thirdPartyUserId,
                                        "wechat",
                                        new ModuleCallback.VoidCallback() {
                                            @Override
                                            public void onSuccess() {
                                                StaticFunction.getMessageHelper().dismissProcessing();
                                                // Set only after the server-side bind succeeds, not
                                                // after the platform login alone.
                                                mWechatBinded = true;
                                                mBindWechatText.setText(getString(R.string.text_account_unbind));
                                            }
                                        },
                                        new ModuleCallback.ErrorCallback() {
                                            @Override
                                            public void onError(int errorCode) {
                                                StaticFunction.getMessageHelper().dismissProcessing();
                                            }
                                        });
                            }
                        },
                        new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorCode) {
                                StaticFunction.getMessageHelper().dismissProcessing();
                            }
                        }
                );
            }
        } else if(view == mBindQQView) {
            // Same flow as the WeChat row, using platform index 1 for login and the string "qq"
            // for bind and unbind.
            if(mQQBinded) {
                StaticFunction.getMessageHelper().showPopup(this,
                        getString(R.string.text_dialog_tishi),
                        getString(R.string.text_popup_confirm_to_unbind),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BusinessManager.getInstance().userModule().unbindToThirdPartyPlatform(
                                        "qq",
                                        new ModuleCallback.VoidCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Only the success path updates the state; a failed
                                                // unbind leaves the QQ flag and label as they were.
                                                mQQBinded = false;
                                                mBindQQText.setText(getString(R.string.text_account_bind));
                                            }
                                        }, null
                                        );
                            }
                        });
            } else {
                // The same indicator rule as the WeChat bind: the bind success, bind error and
                // login error each dismiss it.
                StaticFunction.getMessageHelper().showProcessing(this, getString(R.string.text_process_bind));
                BusinessManager.getInstance().socialModule().loginToThirdPartyPlatform(
                        this,
                        1,
                        new ModuleCallback.SocialUserInfoCallback() {
                            @Override
                            public void onSuccess(String thirdPartyUserId) {
                                BusinessManager.getInstance().userModule().bindToThirdPartyPlatform(
                                        thirdPartyUserId,
                                        "qq",
                                        new ModuleCallback.VoidCallback() {
                                            @Override
                                            public void onSuccess() {
                                                StaticFunction.getMessageHelper().dismissProcessing();
                                                mQQBinded = true;
                                                mBindQQText.setText(getString(R.string.text_account_unbind));
                                            }
                                        },
                                        new ModuleCallback.ErrorCallback() {
                                            @Override
                                            public void onError(int errorCode) {
                                                StaticFunction.getMessageHelper().dismissProcessing();
                                            }
                                        });
                            }
                        },
                        new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorCode) {
                                StaticFunction.getMessageHelper().dismissProcessing();
                            }
                        }
                );
            }
        } else if(view == mLogoutView) {
            // Logout needs confirmation. The confirm listener shows the processing indicator,
            // calls logout, and dismisses the indicator in both callbacks.
            StaticFunction.getMessageHelper().showPopup(this,
                    getString(R.string.text_dialog_tishi),
                    getString(R.string.text_popup_confirm_to_logout),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // AccountActivity.this is needed here because plain this would be the
                            // anonymous click listener, not a context.
                            StaticFunction.getMessageHelper().showProcessing(AccountActivity.this, getString(R.string.text_process_logout));
                            BusinessManager.getInstance().userModule().logout(
                                    new ModuleCallback.VoidCallback() {
                                        @Override
                                        public void onSuccess() {
                                            StaticFunction.getMessageHelper().dismissProcessing();
                                            // Only a successful logout leaves this screen,
                                            // returning to the home page. On error the indicator
                                            // is dismissed and the user stays here.
                                            StaticFunction.getPageHelper().backToPage(Define.KEY_PAGEID.PAGE_HOME);
                                        }
                                    },
                                    new ModuleCallback.ErrorCallback() {
                                        @Override
                                        public void onError(int errorCode) {
                                            StaticFunction.getMessageHelper().dismissProcessing();
                                        }
                                    });
                        }
                    }
            );
        }
    }
}
