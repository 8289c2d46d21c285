/*
 * Search result row that shows an HTML-formatted title and a date. A tap on the container opens
 * the news detail page or the project detail page, passing the stored id under "ID". For project
 * results, search types 0 and 1 first log a channel-item event that depends on login state. Other
 * types skip the logging. setData only stores values, and the click handler reads them when the
 * tap happens.
 */
package com.bravofen.app.module.search;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.Map;

public class SearchItemView extends LinearLayout{
	
	private Context mContext;
	private View mRootView;
	private TextView mTitleTextView;
	private TextView mDateTextView;
	private LinearLayout mLayoutContainer;
	
	
	private String mIdString;
	private boolean mIsNews;
	private int mSearchType;
	
	public void setData(String title,String date,String id,boolean bNews,int searchType){
		mIsNews = bNews;
		mIdString = id;
		mSearchType = searchType;
		// Html.fromHtml turns markup in the title into styled text instead of showing the tags as
		// plain characters.
		mTitleTextView.setText(Html.fromHtml(title));
		mDateTextView.setText(date);
	}
	
	public SearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_search_item, this);
		mTitleTextView = (TextView)mRootView.findViewById(R.id.view_search_item_text_projectname);
		mDateTextView = (TextView)mRootView.findViewById(R.id.view_search_item_text_date);
		mLayoutContainer = (LinearLayout)mRootView.findViewById(R.id.view_search_itme_layout_root);
		
		// The listener reads mIsNews, mIdString and mSearchType at tap time, so a row reused with
		// new data opens its latest item.
		mLayoutContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsNews){
					Map<String,Object> data = new HashMap<String,Object>();
					data.put("ID", mIdString);
					StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_NEWS_DETAIL, data);
				}else{
					// Types 0 and 1 log the same pair of events. Any other type goes straight to
					// the project page without logging.
					switch (mSearchType) {
					case 0:
					{
						if(BusinessManager.getInstance().userModule().isLogin()){
							StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_ITEM_HOME_LOGIN);
						}else{
							StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_ITEM_HOME_UNLOGIN);
						}
					}
						break;
					case 1:
					{
						if(BusinessManager.getInstance().userModule().isLogin()){
							StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_ITEM_HOME_LOGIN);
						}else{
							StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_CHANNEL_ITEM_HOME_UNLOGIN);
						}
					}
						break;
					default:
						break;
					}
					Map<String,Object> data = new HashMap<String,Object>();
					data.put("ID", mIdString);
					StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL, data);
				}
			}
		});
	}
}
