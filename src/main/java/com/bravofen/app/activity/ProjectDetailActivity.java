/*
 * Shows the detail page of one bulletin whose ID comes from the page helper's info for this page,
 * and builds its sections once the bulletin module returns the record. The loaded BulletinInfo and
 * the follow flag are shared state: every content view and every share-popup action reads them,
 * and only the follow request's success changes the flag. The title bar's right image opens the
 * share popup, whose item taps come back through onClickPopup. Contact rows open a bottom phone
 * popup that dials the chosen number. The back key closes whichever popup is open before it leaves
 * the page.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.baseView.BottomPopupView;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.baseView.SharePopupView;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.common.Utility;
import com.bravofen.app.module.projectdetail.ProjectDetailContact;
import com.bravofen.app.module.projectdetail.ProjectDetailContactsListView;
import com.bravofen.app.module.projectdetail.ProjectDetailStatus;
import com.bravofen.app.module.projectdetail.ProjectDetailTop;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives taps on the two bottom layouts through onClick and item taps from the share popup
 * through onClickPopup.
 */
public class ProjectDetailActivity extends BaseActivity
        implements View.OnClickListener, SharePopupView.SharePopupCallback
{
    private TitleView mTitleView;
    private LoadingView mLoadingView;
    private ScrollView mScrollView;
    private LinearLayout mContentViewLayout;
    private RelativeLayout mGuanzhuLayout;
    private RelativeLayout mPinglunLayout;
    private SharePopupView mSharePopupView;
    private BottomPopupView mPhonePopupView;
    /**
     * Stays null until the detail request succeeds, so onClickPopup tests it before it acts on any
     * item.
     */
    private BulletinInfo mBulletinInfo;
    /**
     * Taken from the page info's "ID" value; when it is null or empty, prepare sends no request.
     */
    private String mId;
    /**
     * Follow state as last confirmed by the server: is_followed seeds it on load, and afterwards
     * only a successful follow request changes it.
     */
    private boolean mFollowed;
    private String mSelectPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projectdetail);
        init();
    }

    @Override
    public void onBackPressed()
    {
        // Checks the share popup first and then the phone popup, so one back press closes at most
        // one popup and the page finishes only when neither is showing.
        if (mSharePopupView.isShown())
        {
            mSharePopupView.hide();
        }
        else if (mPhonePopupView.isShown())
        {
            mPhonePopupView.hide();
        }
        else
        {
            StaticFunction.getPageHelper()
                    .finishPage(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL);
        }
    }

    @Override
    public void onClick(View v)
    {
        final int nId = v.getId();
        // Only the two bottom layouts have this activity set as their click listener in init, so
        // no other view reaches this switch.
        switch (nId)
        {
        case R.id.activity_projectdetail_view_guanzhu:
            Toast.makeText(getApplicationContext(), "guanzhu", Toast.LENGTH_SHORT).show();
            break;
        case R.id.activity_projectdetail_view_pinglun:
            Toast.makeText(getApplicationContext(), "pinglun", Toast.LENGTH_SHORT).show();
            break;
        }
    }

    private void init()
    {
        mTitleView       = (TitleView)findViewById(R.id.activity_projectdetail_view_title);
        mContentViewLayout = (LinearLayout)findViewById(R.id.activity_projectdetail_view__content);
        mGuanzhuLayout = (RelativeLayout)findViewById(R.id.activity_projectdetail_view_guanzhu);
        mPinglunLayout = (RelativeLayout)findViewById(R.id.activity_projectdetail_view_pinglun);
        mLoadingView     = (LoadingView)findViewById(R.id.activity_projectdetail_view_loading);
        mScrollView      = (ScrollView)findViewById(R.id.activity_projectdetail_scrollview);
        mSharePopupView  =
                (SharePopupView) findViewById(R.id.activity_projectdetail_view_popup);
        mSharePopupView.setType(0);
        // Share-popup item taps arrive at onClickPopup.
        mSharePopupView.setCallback(this);
 
        mPhonePopupView =
                (BottomPopupView)findViewById(R.id.activity_projectdetail_view_phonepopup);

        // Of the callback's actions, only the right image (open the share popup) and the left
        // image (finish the page) do anything.
        mTitleView.setCallback(mTitleViewCallback);
        mTitleView.setTitleType(0);
        mGuanzhuLayout.setOnClickListener(this);
        mPinglunLayout.setOnClickListener(this);

        
        mTitleView.setTitle(getString(R.string.text_projectdetail_title));

        // The map is whatever the page helper holds for this page ID; when none exists, mId stays
        // null and no detail is loaded.
        final Map<String, Object> data =
                StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL);
        if (data != null)
        {
            // When a map exists it must hold a non-null "ID" value, because toString is called on
            // it directly.
            mId = data.get("ID").toString();
        }

        // 准备数据
        prepare();
    }

    // ============================================ UI 设置 ===================================================

    // 准备数据
    private void prepare()
    {
        if (mId != null && mId.length() > 0)
        {
            // The loading view covers the content while the request is in flight; both the success
            // and error paths hide it again and show the content layout.
            mLoadingView.setVisibility(View.VISIBLE);
            mContentViewLayout.setVisibility(View.INVISIBLE);
            BusinessManager.getInstance().bulletinModule().bulletinDetail(mId,
                    new ModuleCallback.BulletinInfoCallback()
                    {
                        @Override
                        public void onSuccess(BulletinInfo bulletin)
                        {
                            // Both fields are set before showData because showData reads them to
                            // build the sections and to set the popup's collected mark.
                            mBulletinInfo = bulletin;
                            mFollowed = bulletin.is_followed;
                            showData();
                            mLoadingView.setVisibility(View.INVISIBLE);
                            mContentViewLayout.setVisibility(View.VISIBLE);
                        }
                    }, new ModuleCallback.ErrorCallback()
                    {
                        @Override
                        public void onError(final int errorCode)
                        {
                            mLoadingView.setVisibility(View.INVISIBLE);
                            mContentViewLayout.setVisibility(View.VISIBLE);
                            // Server errors are shown by the data layer; a request with no reply is not.
                            if (errorCode == 0)
                            {
                                StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
                            }
                        }
                    });
        }
    };

    private void showData()
    {
        // 项目标题及类型
        ProjectDetailTop top = new ProjectDetailTop(getApplicationContext());

        // Clearing first means a repeated call rebuilds the sections instead of appending a second
        // copy.
        mContentViewLayout.removeAllViews();

        top.setData(mBulletinInfo);
        // These params, with a 10 dp top margin, are shared by the top section and the contacts
        // list.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin =
                Utils.convertDpToPixelInt(getApplicationContext(), 10);
        mContentViewLayout.addView(top, layoutParams);

        // 相关联系人
        List<BulletinInfo.Contact> listContacts = mBulletinInfo.contacters;
        // The contacts section is added only when the bulletin has at least one contact; otherwise
        // the status view follows the top view directly.
        if (listContacts != null && listContacts.size() > 0)
        {
            ProjectDetailContactsListView contactsListView =
                    new ProjectDetailContactsListView(this);
            // Passing mClickPhone makes a tap on a contact's number open the phone popup with that
            // number.
            contactsListView.setData(listContacts, mClickPhone);
            mContentViewLayout.addView(contactsListView, layoutParams);
        }

        // 相关竞品
        ProjectDetailStatus statusView =
                new ProjectDetailStatus(getApplicationContext());
        LinearLayout.LayoutParams layoutParamsStatus =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsStatus.topMargin =
                Utils.convertDpToPixelInt(getApplicationContext(), 10);
        // The status section is always added, even when related_bulletins holds nothing.
        statusView.setData(mBulletinInfo.related_bulletins);
        mContentViewLayout.addView(statusView, layoutParamsStatus);

        // 详情
        TextView detailView = new TextView(getApplicationContext());
        detailView.setTextColor(getResources().getColor(R.color.color_main_text));
        detailView.setBackgroundResource(R.drawable.layer_border_shadow);
        // The content is parsed as HTML, so its markup is shown as styled text rather than as raw
        // tags.
        detailView.setText(Html.fromHtml(mBulletinInfo.content));
        LinearLayout.LayoutParams layoutParamsDetail =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // One 10 dp pixel value serves as both the top margin and all four paddings of the detail
        // text.
        int nTemp = Utils.convertDpToPixelInt(getApplicationContext(), 10);
        layoutParamsDetail.topMargin = nTemp;
        detailView.setPadding(nTemp, nTemp, nTemp, nTemp);
        mContentViewLayout.addView(detailView, layoutParamsDetail);

        if (mSharePopupView != null)
        {
        // Brings the share popup's collected mark in line with the follow state that was just
        // loaded.
        mSharePopupView.setCollected(mFollowed);
    }
    }

    /**
     * CallBack Code
     */
    // =======================================================================================================
    private ProjectDetailContact.ClickPhone mClickPhone = new ProjectDetailContact.ClickPhone()
    {
        @Override
        public void onClick(String strPhone)
        {
            // The number is stored as the popup's OK text, and the OK listener reads it back from
            // there, so the dial uses exactly what the popup shows; each contact tap replaces the
            // previous listener.
            mPhonePopupView.setOKText(strPhone);
            mPhonePopupView.setOKListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Utility.dial(ProjectDetailActivity.this,
                            mPhonePopupView.getOKText());
                }
            });
            mPhonePopupView.show();
        }
    };

    private TitleView.TitleViewInterface mTitleViewCallback =
            new TitleView.TitleViewInterface()
            {
                @Override
                public void clickSetButton()
                {
                }

                @Override
                public void clickRightText()
                {
                }

                @Override
                public void clickRightImage()
                {
                    // Opening the share popup gives access to the share, correct, open and follow
                    // actions handled in onClickPopup.
                    mSharePopupView.show();
                }

                @Override
                public void clickLeftText()
                {
                }

                @Override
                public void clickLeftImage()
                {
                    StaticFunction.getPageHelper().finishPage(
                            Define.KEY_PAGEID.PAGE_PROJECT_DETAIL);
                }
            };

    @Override
    public void onClickPopup(int nItem)
    {
        // Popup items do not map to shareProject codes in order: item 0 sends 2, item 1 sends 0,
        // item 2 sends 1, and item 3 sends 3. Keep this mapping in step with the popup's item
        // order.
        // Until the detail has loaded there is nothing to share, correct, open or follow.
        if (mBulletinInfo == null)
        {
            return;
        }
        switch (nItem)
        {
        case 0:
            BusinessManager.getInstance().socialModule().shareProject(this, mBulletinInfo, 2);
            break;
        case 1:
            BusinessManager.getInstance().socialModule().shareProject(this, mBulletinInfo, 0);
            break;
        case 2:
            BusinessManager.getInstance().socialModule().shareProject(this, mBulletinInfo, 1);
            break;
        case 3:
            BusinessManager.getInstance().socialModule().shareProject(this, mBulletinInfo, 3);
            break;
        case 4:
            // Opens the correction page, which receives the bulletin's id under the "bulletin"
            // key.
            Map<String, Object> value0 = new HashMap<String, Object>();
            value0.put("bulletin", mBulletinInfo.id);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CORRECT_BULLETIN, value0);
            break;
        case 5:
            Map<String, Object> value1 = new HashMap<String, Object>();
            // Opens the web view page, which receives the bulletin's reference under the "url"
            // key.
            value1.put("url", mBulletinInfo.reference);
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEBVIEW, value1);
            break;
        case 6:
            // Asks the server for the opposite of the current state. mFollowed takes that state
            // only on success, so a failed request leaves the flag and the popup unchanged. A
            // second tap before the reply sends the same request again and sets the same state.
            final boolean follow = !mFollowed;
            BusinessManager.getInstance().bulletinModule()
                    .followBulletin(mBulletinInfo.id, follow,
                            new ModuleCallback.BulletinListCallback()
                            {
                                @Override
                                public void onSuccess(final List<BulletinInfo> arrayList)
                                {
                                    // Set first, so that both the popup's collected mark and the
                                    // toast show the new state.
                                    mFollowed = follow;
                                    // Updates the popup's collected mark only when the popup
                                    // exists.
                                    if (mSharePopupView != null)
                                    {
                                        mSharePopupView.setCollected(mFollowed);
                                    }
                                    if (mFollowed)
                                    {
                                        StaticFunction.getMessageHelper().showToast(
                                                GeneralHelper.getString(R.string.text_toast_follow_succeed));
                                    }
                                    else
                                    {
                                        StaticFunction.getMessageHelper().showToast(
                                                GeneralHelper.getString(R.string.text_toast_unfollow_succeed));
                                    }
                                }
                            }, new ModuleCallback.ErrorCallback()
                            {
                                @Override
                                public void onError(int nCode)
                                {
                                    // Server errors are shown by the data layer; a request with no reply is not.
                                    if (nCode == 0)
                                    {
                                        StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
                                    }
                                }
                            });
            break;
        }
    }
}
