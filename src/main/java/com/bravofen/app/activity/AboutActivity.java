/*
 * Shows the about screen: a title bar whose left image closes the page, two version labels and a
 * feedback row that opens the feedback page. One label shows the utility module's current version
 * and the other shows the installed package's versionName. Everything is set up once in init,
 * which onCreate calls after the layout is inflated.
 */
package com.bravofen.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.ui.R;

public class AboutActivity extends BaseActivity implements TitleView.TitleViewInterface, View.OnClickListener {
    private TitleView mTitleView;

    private RelativeLayout mFeedback;
    private TextView mTargetVersionText;
    private TextView mMinVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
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
        mTitleView = (TitleView)findViewById(R.id.activity_about_title);
        mTitleView.setTitle(getString(R.string.text_about_title));
        mTitleView.setCallback(this);
        mTitleView.setTitleType(1);

        mMinVersionText = (TextView)findViewById(R.id.view_about_min_version_text);
        mTargetVersionText = (TextView)findViewById(R.id.view_about_target_version_text);
        // This label takes the utility module's version string, while mMinVersionText below gets
        // the package manager's versionName, so the two can differ.
        mTargetVersionText.setText(BusinessManager.getInstance().utilModule().currentVersion());
        // Used only if looking up this app's own package throws NameNotFoundException; the label
        // then shows this default instead of staying empty.
        String version = "1.0.0";
        try {
            PackageManager pm = this.getPackageManager();    // 获得PackageManager对象
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);    // 获得PackageInfo对象
            version = pi.versionName;    // 返回版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mMinVersionText.setText(version);
        mFeedback = (RelativeLayout)findViewById(R.id.view_about_feedback);
        mFeedback.setOnClickListener(this);
    }

    @Override
    public void clickLeftImage() {
        // Closes through the page helper under this page's id instead of calling finish()
        // directly.
        StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_ABOUT);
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
        // Compares by identity; the feedback row is the only view this screen registers with this
        // listener.
        if(view == mFeedback) {
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_FEEDBACK, null);
        }
    }
}
