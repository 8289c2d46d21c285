/*
 * Shows one news item whose ID comes from the page info stored for the news-detail page. init
 * binds the views, sets up the title bar and share popup, reads the ID and calls prepareData. The
 * success callback of prepareData passes the item to parse, which stores it in mDataInfo, fills
 * the title, source, date and HTML body, and copies the collected flag into the popup. The title
 * bar's right image opens the popup, whose taps come back through onClickPopup. Back and the left
 * image both close the page, but back first hides an open popup. The popup actions read mDataInfo
 * and mCollected.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.SharePopupView;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity implements SharePopupView.SharePopupCallback{

    /**
     * Read once in init from the page info's "ID" entry. It stays null when there is no page info,
     * and prepareData is still called with it.
     */
    private String                mId;
    /**
     * Stays null until a detail request succeeds with a non-null item, and is set back to null if
     * onSuccess delivers null.
     */
    private NewsInfo			  mDataInfo;
    /**
     * Takes the server's is_collected value each time parse runs with an item; after that it
     * changes only when a collect request succeeds.
     */
    private boolean               mCollected;
    
    private TitleView             mTitleView;
    private TextView              mTitTextView;
    private LinearLayout          mContentViewLayout;
    private ImageView             mNewsPicture;
    private TextView              mSourceTextView;
    private TextView              mDateTextView;
    private TextView              mNewsDetailTextView;
    
    private SharePopupView        mSharePopupView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        
        init();
    }
    
    @Override
    public void onBackPressed() {
        // When the popup is showing, back only hides it, so one press hides the popup and a second
        // press closes the page.
        if (mSharePopupView.isShown()) {
            mSharePopupView.hide();
        } else {
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_NEWS_DETAIL);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClickPopup(int item) {
    	// Popup positions do not map one-to-one onto shareNews codes (0→2, 1→0, 2→1, 3→3).
    	// Reordering popup items requires updating this table.
    	// Until the news item has loaded there is nothing to share, correct, open or collect.
    	if (mDataInfo == null) {
    		return;
    	}
    	switch (item) {
		case 0:
			BusinessManager.getInstance().socialModule().shareNews(this, mDataInfo, 2);
			break;
		case 1:
			BusinessManager.getInstance().socialModule().shareNews(this, mDataInfo, 0);
			break;
		case 2:
			BusinessManager.getInstance().socialModule().shareNews(this, mDataInfo, 1);
			break;
		case 3:
			BusinessManager.getInstance().socialModule().shareNews(this, mDataInfo, 3);
			break;
		case 4://correction
		{
			Map<String, Object> value = new HashMap<String, Object>();
			// The correction page receives the loaded item's id under the key "bulletin".
			value.put("bulletin", mDataInfo.id);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CORRECT_BULLETIN, value);
		}
			break;
		case 5://link to source
		{
			Map<String, Object> value = new HashMap<String, Object>();
			// The web page receives the item's reference field as its url.
			value.put("url", mDataInfo.reference);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEBVIEW, value);
		}
			break;
		case 6://collect
			// This requests the opposite of the current state. mCollected takes that state only on
			// success, so a failed request leaves the toggle unchanged, and a second tap before the
			// reply cannot turn it back.
			final boolean collect = !mCollected;
			BusinessManager.getInstance().bulletinModule().collectNews(mDataInfo.id, collect, new ModuleCallback.NewsListCallback() {
				@Override
				public void onSuccess(List<NewsInfo> news) {
					mCollected = collect;
					if (mSharePopupView != null) {
						// Keeps the popup's collect state equal to mCollected, so the next tap
						// requests the reverse.
						mSharePopupView.setCollected(mCollected);
					}
					
					if (mCollected) {
						StaticFunction.getMessageHelper().showToast(GeneralHelper.getString(R.string.text_toast_collect_succeed));
					}
					else {
						StaticFunction.getMessageHelper().showToast(GeneralHelper.getString(R.string.text_toast_uncollect_succeed));
					}
				}
			}, new ModuleCallback.ErrorCallback() {
				
				@Override
				public void onError(int errorCode) {
					// Server errors are shown by the data layer; a request with no reply is not.
					if (errorCode == 0) {
						StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
					}
				}
			});
			break;
		default:
			break;
		}
    }
    
    private void init() {
        mTitTextView = (TextView) findViewById(R.id.activity_news_detail_text_title);
        mContentViewLayout  = (LinearLayout) findViewById(R.id.activity_news_detail_layout_content);
        mSourceTextView = (TextView) findViewById(R.id.activity_news_detail_text_source);
        mDateTextView = (TextView) findViewById(R.id.activity_news_detail_text_date);
        mNewsPicture = (ImageView) findViewById(R.id.activity_news_detail_img_news);
        mNewsDetailTextView = (TextView) findViewById(R.id.activity_news_detail_text_content);
        mTitleView = (TitleView) findViewById(R.id.activity_newsdetial_title);
        mSharePopupView = (SharePopupView) findViewById(R.id.activity_news_detail_view_popup);
        mSharePopupView.setType(1);
        mSharePopupView.setCallback(this);
        
        mTitleView.setTitle(getString(R.string.text_newsdetail_title));
        mTitleView.setTitleType(0);
        mTitleView.setCallback(mTitleViewInterface);
        
        Map<String, Object> data = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_NEWS_DETAIL);
        if (data != null) {
            // toString() turns whatever object the page stored under "ID" into the id used for the
            // request.
            mId = data.get("ID").toString();
        }
        prepareData();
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
            // The popup can open before the item has loaded; onClickPopup then ignores every tap.
            mSharePopupView.show();
        }
        
        @Override
        public void clickLeftText() {
            
        }
        
        @Override
        public void clickLeftImage() {
            // Unlike back, this closes the page even when the popup is showing.
            StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_NEWS_DETAIL);
        }
    };
    
    private void prepareData() {
        // The views are filled only when onSuccess runs. An error leaves the page with its layout
        // defaults, and a request with no reply is reported (the data layer shows server errors).
        BusinessManager.getInstance().bulletinModule().newsDetail(mId, new ModuleCallback.NewsInfoCallback(){

			@Override
			public void onSuccess(NewsInfo news) {
				parse(news);
			}}, new ModuleCallback.ErrorCallback(){

				@Override
				public void onError(int errorCode) {
					if (errorCode == 0) {
						StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
					}
				}});
    }
    
    private void parse(NewsInfo info) {
        // Assigned before the null check, so a null result clears an earlier item and the popup
        // actions stop working, while the views keep what they already showed.
        mDataInfo = info;
        if (info != null) {
        	mCollected = mDataInfo.is_collected;
        	mTitTextView.setText(info.title);
        	
        	// The source line is the localized label, a space, then origin_source. For example,
        	// the label "Source:" and the source "abc" give "Source: abc".
        	String strSource = getString(R.string.text_collect_source) + " ";
        	strSource += info.origin_source;
        	mSourceTextView.setText(strSource);
        	
        	// released is shown exactly as received, with no date formatting here.
        	mDateTextView.setText(info.released);
        	
        	// Html.fromHtml turns the content markup into styled text, so tags are rendered rather
        	// than shown as text.
        	mNewsDetailTextView.setText(Html.fromHtml(info.content));
        	
        	if (mSharePopupView != null) {
        		mSharePopupView.setCollected(mCollected);
        	}
        }
    }
}
