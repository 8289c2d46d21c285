/*
 * Settings screen whose rows open the account, about and agreement pages, a share popup or a
 * clear-data popup. The activity is itself the click listener for every row, the title bar
 * callback and the share popup callback. onClick therefore tells rows apart by comparing the
 * clicked view with the stored fields. Back first hides whichever popup is shown, and closes the
 * page only when neither is.
 */
package com.bravofen.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.BottomPopupView;
import com.bravofen.app.baseView.SharePopupView;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.common.Utility;
import com.bravofen.app.ui.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener, TitleView.TitleViewInterface, SharePopupView.SharePopupCallback {

    private TitleView mTitleView;
    private RelativeLayout mAccountView, mClearDataView;
    private RelativeLayout mShareSonarView, mAboutSonarView, mAgreementView;
    private SharePopupView mSharePopupView;
    private BottomPopupView mClearView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        init();
    }

    @Override
    public void onBackPressed() {
        // The share popup is checked before the clear popup. Each back press hides at most one of
        // them, and the page closes only when none is shown.
        if (mSharePopupView.isShown()) {
            mSharePopupView.hide();
        } else if (mClearView.isShown()) {
            mClearView.hide();
        } else {
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_SETTING);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mTitleView = (TitleView) this.findViewById(R.id.activity_setting_view_title);
        mTitleView.setTitle(this.getString(R.string.text_setting_title));
        mTitleView.setTitleType(1);
        mTitleView.setCallback(this);

        mAccountView = (RelativeLayout) this.findViewById(R.id.activity_setting_layout_account);
        mAccountView.setOnClickListener(this);

        mClearDataView = (RelativeLayout) this.findViewById(R.id.activity_setting_layout_cleardata);
        mClearDataView.setOnClickListener(this);

        mShareSonarView = (RelativeLayout) this.findViewById(R.id.activity_setting_layout_share);
        mShareSonarView.setOnClickListener(this);

        mAboutSonarView = (RelativeLayout) this.findViewById(R.id.activity_setting_layout_about);
        mAboutSonarView.setOnClickListener(this);

        mAgreementView = (RelativeLayout) this.findViewById(R.id.activity_setting_layout_service);
        mAgreementView.setOnClickListener(this);

        mSharePopupView = (SharePopupView) this.findViewById(R.id.activity_setting_view_popup);
        mClearView = (BottomPopupView) this.findViewById(R.id.activity_setting_view_clear);

        // initPopup configures the two popup fields found just above, so it must run after them.
        initPopup();
    }

    private void initPopup() {
        mSharePopupView.setType(2);
        mSharePopupView.setCallback(this);

        mClearView.setOKText(getString(R.string.text_popup_clear_data));
        mClearView.setOKTextColor(Color.parseColor("#ff2626"));
        // The OK action of the clear-data popup deletes the saved "bulletin.json" file through
        // Utility.
        mClearView.setOKListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.deleteFile("bulletin.json");
            }
        });
    }

    @Override
    public void clickLeftImage() {
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_SETTING);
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
        // Rows are matched by identity against the views stored in init.
        if (v == mAccountView) {
            // Logged-in users go to the account page. Others first log an analytics event, then go
            // to registration.
            if (BusinessManager.getInstance().userModule().isLogin()) {
                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_ACCOUNT, null);
            } else {
                MobclickAgent.onEvent(this, "click_account_settings_in_system_settings_for_notlogin");

                StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
            }
        } else if (v == mClearDataView) {
            mClearView.show();
        } else if (v == mShareSonarView) {
            mSharePopupView.show();
        } else if (v == mAboutSonarView) {
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_ABOUT, null);
        } else if (v == mAgreementView) {
            // The webview page receives the address to load under the "url" key of the info map.
            Map<String, Object> info = new HashMap<>();
            info.put("url", Define.AGREEMENT_URL);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEBVIEW, info);
        }
    }

    // Maps the popup item index to the share channel expected by the social module
    @Override
    public void onClickPopup(int type) {
        // Index 1 passes channel 0 and index 0 passes channel 2. Indexes 2 and 3 pass 1 and 3, and
        // any other index does nothing.
        switch (type) {
            case 0:
                BusinessManager.getInstance().socialModule().shareApp(SettingActivity.this, 2);
                break;
            case 1:
                BusinessManager.getInstance().socialModule().shareApp(SettingActivity.this, 0);
                break;
            case 2:
                BusinessManager.getInstance().socialModule().shareApp(SettingActivity.this, 1);
                break;
            case 3:
                BusinessManager.getInstance().socialModule().shareApp(SettingActivity.this, 3);
                break;
        }
    }
}
