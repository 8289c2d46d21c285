/*
 * Shows a list of bulletins that arrive in the page info rather than being fetched. "Type" selects
 * the title and is handed to each item, and "BulletinList" supplies the entries. addItemView
 * builds one BulletinListItemView per entry and stacks the items in the content layout. The
 * title's left image closes the page.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseView.TitleView;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.module.bulletindetail.BulletinListItemView;
import com.bravofen.app.ui.R;

import java.util.List;
import java.util.Map;

public class BulletinListActivity extends BaseActivity {
	private LinearLayout mContentLayout;
	private String mType = "";
	/**
	 * Stays null when there is no page info, in which case addItemView adds nothing.
	 */
	private List<BulletinInfo> mBulletinList = null;
	private TitleView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin_list);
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
	
	private void init(){
		mContentLayout = (LinearLayout)findViewById(R.id.activity_bulletinlist_layout_content);
		
		mTitleView = (TitleView)findViewById(R.id.activity_bulletinlist_view_title);
		// The title type is set before the title text, which setTitleByType may leave unset.
		mTitleView.setTitleType(1);
		mTitleView.setCallback(mTitleViewInterface);
		
		Map<String,Object> pageInfo = StaticFunction.getPageHelper().getPageInfo(Define.KEY_PAGEID.PAGE_BULLETIN_LIST);
		if(pageInfo != null) {
			mType = pageInfo.get("Type").toString();
			mBulletinList = (List<BulletinInfo>)pageInfo.get("BulletinList");
		}

		setTitleByType();
		addItemView();
	}
	
	private void addItemView() {
		// A null or empty list leaves the content layout as the layout file defines it.
		if(mBulletinList == null || mBulletinList.size() <= 0) {
			return;
		}
		
		int size = mBulletinList.size();
		for(int i=0; i< size; i++){
			BulletinInfo data = mBulletinList.get(i);
			// Each item view is built with the application context rather than the activity.
			BulletinListItemView listItem = new BulletinListItemView(getApplicationContext());
			
			// The page's type is passed to every item along with its own data.
			listItem.setData(data, mType);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// LinearLayout margins are in pixels, so the gap is 30 px whatever the screen density.
			params.topMargin = 30;
			mContentLayout.addView(listItem, params);
		}
	}
	
	 private void setTitleByType(){
		 // With no type, or one not listed below, the title is left unset.
		 if(mType == null){
			 return;
		 }
    	
		 int nId = 0;

    	if(mType.equals(Define.BulletinType.BULLETIN_1)){
    		nId = R.string.bulletin_listtitle_010001;
    	}
    	else if(mType.equals(Define.BulletinType.BULLETIN_2)){
    		nId = R.string.bulletin_listtitle_010002;
    	} 
    	else if(mType.equals(Define.BulletinType.BULLETIN_3)){
    		nId = R.string.bulletin_listtitle_010003;
    	} 
    	else if(mType.equals(Define.BulletinType.BULLETIN_4)){
    		nId = R.string.bulletin_listtitle_010004;
    	} 
    	else if(mType.equals(Define.BulletinType.BULLETIN_5)){
    		nId = R.string.bulletin_listtitle_010005;
    	} 

	    if(nId != 0){
	    	String strName = getString(nId);
	    	mTitleView.setTitle(strName);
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
			StaticFunction.getPageHelper().finishPage(Define.KEY_PAGEID.PAGE_BULLETIN_LIST);
		}
	};
	
}
