/*
 * Shows one bulletin's detail. The page info supplies a Type, which picks the title and the hint
 * line, and a BulletinID, which is used to fetch the detail. setData shows the loading view and
 * requests the detail. On success it stores mData and the follow flag, then fills the top view,
 * the hint and the HTML content. The title's right image opens the share popup, and the back key
 * closes that popup before it closes the page. onClickPopup turns popup item ids into one of four
 * share calls, the correction page, a web view of the reference, or a follow toggle.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.LoadingView;
import com.bravofen.app.baseView.SharePopupView;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.module.projectdetail.ProjectDetailTop;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletinDetailActivity extends BaseActivity implements SharePopupView.SharePopupCallback {
	private ProjectDetailTop mTopView;
	
	private TextView mTishiTextView;
	private TextView mContentView;
	
	private LoadingView mLoadingView;
	private TitleView mTitleView;
	
	private SharePopupView mSharePopupView;
	
	private LinearLayout mBulletinLayout;
	private View mRootView;
	
	/**
	 * Set to "" in onCreate before init runs, so the equals calls in setTitleByType have a
	 * non-null receiver when no page info exists.
	 */
	private String mType;
	private String mBulletinID;
	/**
	 * Stays null until a detail request succeeds with data; onClickPopup relies on this to ignore
	 * taps before loading.
	 */
	private BulletinInfo mData;
    
    /**
     * Starts false. It is overwritten by the loaded detail's is_followed and by each successful
     * follow request, and it is mirrored into the popup's collected state.
     */
    private boolean mFollowed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletindetail);
		
		mType = "";
		mData = null;
		
		init();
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
	public void onBackPressed() {
		// The back key dismisses a visible share popup first, so leaving the page takes a second
		// press.
		if(mSharePopupView.isShown()) {
			mSharePopupView.hide();
		} else {
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_BULLETIN_DETAIL);
		}
	}
	
	private void init() {
		Map<String, Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_BULLETIN_DETAIL);
		if(pageInfo != null) {
			mType = pageInfo.get("Type").toString();
			mBulletinID = (String)pageInfo.get("BulletinID");
		}

		mTopView = (ProjectDetailTop)findViewById(R.id.activity_bulletindetail_view_top);
		mTishiTextView = (TextView)findViewById(R.id.activity_bulletindetail_text_tishi);
		mContentView = (TextView)findViewById(R.id.activity_bulletindetail_text_content);
		mTitleView = (TitleView)findViewById(R.id.activity_bulletindetail_view_title);
		mLoadingView = (LoadingView)findViewById(R.id.activity_bulletindetail_view_loading);
		mBulletinLayout = (LinearLayout)findViewById(R.id.activity_bulletindetail_layout_bulletin);
		
		mSharePopupView = (SharePopupView)findViewById(R.id.activity_bulletindetail_view_popup);
		mSharePopupView.setType(0);
		mSharePopupView.setCallback(this);
		
		setTitleByType();
		setData();
		
		mTitleView.setCallback(mClickTitle);
		
		if(mSharePopupView != null) {
			// Marks the popup with the current flag now. The detail callback sets it again once
			// the real value is known.
			mSharePopupView.setCollected(mFollowed);
		}
	}
    
    private void setTitleByType(){
    	int id = 0;
    	
    	if(mType.equals(Define.BulletinType.BULLETIN_1)) {
    		id = R.string.bulletin_detailtitle_010001;
    	} else if(mType.equals(Define.BulletinType.BULLETIN_2)) {
    		id = R.string.bulletin_detailtitle_010002;
    	} else if(mType.equals(Define.BulletinType.BULLETIN_3)) {
    		id = R.string.bulletin_detailtitle_010003;
    	} else if(mType.equals(Define.BulletinType.BULLETIN_4)) {
    		id = R.string.bulletin_detailtitle_010004;
    	} else if(mType.equals(Define.BulletinType.BULLETIN_5)) {
    		id = R.string.bulletin_detailtitle_010005;
    	} 
    	
    	// Without page info, or with another type, the title is left unset.
    	if(id != 0) {
    		String name = getString(id);
    		mTitleView.setTitle(name);
    	}
    	
    	// The title type is applied whether or not a title text was found.
    	mTitleView.setTitleType(0);
    }
	
	private void setData() {
		mLoadingView.setVisibility(View.VISIBLE);
		
		BusinessManager.getInstance().bulletinModule().bulletinDetail(mBulletinID, 
			new ModuleCallback.BulletinInfoCallback(){
				@Override
				public void onSuccess(BulletinInfo bulletinInfo) {
					mLoadingView.setVisibility(View.GONE);
					mData = bulletinInfo;
					
					if(mData != null) {			
						// The server's follow state replaces the local flag, so the popup shows
						// the loaded value.
						mFollowed = mData.is_followed;
						mSharePopupView.setCollected(mFollowed);
						
						mTopView.setData(mData);
						
						// Only BULLETIN_2 gets the update hint; every other type, including
						// unknown ones, gets the general bulletin hint.
						if(mType.equals(Define.BulletinType.BULLETIN_2)) {
							mTishiTextView.setText(R.string.text_update_tishi);
						} else {
							mTishiTextView.setText(R.string.text_bulletin_tishi);	
						}
						if(mData != null && mData.content != null) {
							// Html.fromHtml turns the content markup into styled text. Null
							// content leaves the content view as it was.
							mContentView.setText(Html.fromHtml(mData.content));
						}
									
					}
				}
			},
			new ModuleCallback.ErrorCallback(){
				@Override
				public void onError(int status){
					mLoadingView.setVisibility(View.GONE);
					// Server errors are shown by the data layer; a request with no reply is not.
					if(status == 0) {
						StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
					}
				}
			});
	}
	
	private TitleView.TitleViewInterface mClickTitle = new TitleView.TitleViewInterface() {
		@Override
		public void clickLeftText() {
		}
		
		@Override
		public void clickLeftImage() {
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_BULLETIN_DETAIL);
		}
		
		@Override
		public void clickRightImage() {
			mSharePopupView.show();
		}
		
		@Override
		public void clickRightText() {
		}

		@Override
		public void clickSetButton() {
		}
	};	
	
	@Override
	public void onClickPopup(int id) {
		// Until the detail has loaded there is nothing to share, correct, open or follow.
		if(mData == null) {
			return;
		}
		// Ids 0 to 3 all share the bulletin but pass a different third argument: 0 passes 2, 1
		// passes 0, 2 passes 1, and 3 passes 3.
		switch(id) {
			case 0:{
				BusinessManager.getInstance().socialModule().shareBulletin(this, mData, 2);
			}
			break;
			
			case 1:{
				BusinessManager.getInstance().socialModule().shareBulletin(this, mData, 0);
			}
			break;
			
			case 2:{
				BusinessManager.getInstance().socialModule().shareBulletin(this, mData, 1);
			}
			break;
			
			case 3:{
				BusinessManager.getInstance().socialModule().shareBulletin(this, mData, 3);
			}
			break;
			
			case 4:{
				Map<String, Object> pageInfo = new HashMap<>();
				// The correction page receives the bulletin id under the "bulletin" key.
				pageInfo.put("bulletin", mData.id);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_CORRECT_BULLETIN, pageInfo);
			}
			break;
			
			case 5:{
				Map<String, Object> pageInfo = new HashMap<>();
				// The bulletin's reference value is opened as the "url" of the web view page.
				pageInfo.put("url", mData.reference);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEBVIEW, pageInfo);
			}
			break;
        	
        	case 6:{
        		// The request asks for the opposite of the current flag; for example, when
        		// mFollowed is false it sends follow = true.
        		final boolean follow = !mFollowed;
        		BusinessManager.getInstance().bulletinModule().followBulletin(mData.id, follow, 
        			new ModuleCallback.BulletinListCallback(){
			        	@Override
			        	public void onSuccess(List<BulletinInfo> data){
			        		// The local state takes the requested one only on success, so a failed
			        		// request leaves the flag and the popup unchanged, and a second tap
			        		// before the reply cannot turn it back.
			        		mFollowed = follow;
			        		
			        		if(mSharePopupView != null) {
			        			mSharePopupView.setCollected(mFollowed);
			        		}
			        	}
        			},
        			new ModuleCallback.ErrorCallback(){
						@Override
						public void onError(int status){
							// Server errors are shown by the data layer; a request with no reply is not.
							if(status == 0) {
								StaticFunction.getMessageHelper().showToast(getString(R.string.text_net_error_general));
							}
						}
					});
        	}
        	break;
			
			// Any other popup id is ignored.
			default:
				break;
		}
	}
}
