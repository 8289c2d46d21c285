/*
 * Shows one text notification, passed in through the page helper's info for this page under the
 * "content" key. It is rendered by a NotificationTextItemView added to the content layout. The
 * title bar's back image closes the page by its id.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.module.notification.NotificationTextItemView;
import com.bravofen.app.ui.R;

import java.util.Map;

public class TextNotificationActivity extends BaseActivity {

    private TitleView mTitleView;
    private LinearLayout mContentLayout;

    private Define.TextNotificationInfo mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textnotification);

        init();
    }

    private void init() {
        Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_TEXTNOTIFICATION);
        if (data != null) {
            // This cast needs the entry to be a Define.TextNotificationInfo. With no page info,
            // mData stays null.
            mData = (Define.TextNotificationInfo) data.get("content");
        }

        mTitleView = (TitleView) findViewById(R.id.activity_textnotification_view_title);
        mContentLayout = (LinearLayout) findViewById(R.id.activity_textnotification_layout_content);

        mTitleView.setTitleType(1);
        mTitleView.setTitle(getString(R.string.text_notification_activity_title));
        mTitleView.setCallback(mTitleViewInterface);

        // With no data the content layout stays empty, and only the title is shown.
        if (mData != null) {
            NotificationTextItemView view = new NotificationTextItemView(this);
            view.setData(mData);
            mContentLayout.addView(view);
        }
    }

    private TitleView.TitleViewInterface mTitleViewInterface = new TitleView.TitleViewInterface() {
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
            // Closes through the page helper by page id, as the other pages do.
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_TEXTNOTIFICATION);
        }
    };

}
