/*
 * Shows one news item as a row with a collect icon. init inflates the layout and routes clicks on
 * the container, the root and the icon to onClick, which opens the news detail page or toggles the
 * collected state. mFromPage picks which statistics events each action logs, and setCallback and
 * setShowCollectionPage register listeners that the collect success callback fires. setData copies
 * is_collected into mCollected and sets the icon; Collection asks the bulletin module for the
 * opposite state and changes mCollected, mData and the icon only on success.
 */
package com.bravofen.app.module.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsItemView extends LinearLayout implements View.OnClickListener { 


	private  RelativeLayout  mLayoutContainer;
	private  ImageView  mAttentionFlag;
	private  TextView   mDateTextView;
	private  TextView   mSourceTextView;
	private  TextView   mTitle;
	private  View       mRootView;

	private Context mContext;
	private boolean  mCollected;
	private NewsInfo mData;
	/**
	 * Fired with mData after a successful uncollect, and only when the row is a collection item.
	 */
	private UnCollectionIF mCallback;
	//判断这个View是否显示在收藏页面
	private boolean mIsCollectionItem = false;
	
	/**
	 * Defaults to 2 in every constructor; 2 matches no branch in ShowNewsDetail or Collection, so
	 * no pre-action event is logged until setFrompage sets another value. ShowNewsDetail logs for
	 * 0, 1 and 3, Collection only for 1 and 3.
	 */
	private int mFromPage;
	public NewsItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mFromPage = 2;
		init(context);
	}

	public NewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFromPage = 2;
		init(context);
	}

	public NewsItemView(Context context) {
		super(context);
		mFromPage = 2;
		init(context);
	}

	//用于区分统计时是首页/搜索页/收藏页面
	public void setFrompage(int page){
		mFromPage = page;
	}
	
	/**
	 * bCollectionItem selects which listener the success callback may fire: the unCollection
	 * callback only when true, the collection page listener only when false.
	 */
	public void setCallback(UnCollectionIF callback, boolean bCollectionItem) {
		mCallback = callback;
		mIsCollectionItem = bCollectionItem;
	}
	
	private ShowCollectionPageIF mShowCollectionPageIF;
	public void setShowCollectionPage(ShowCollectionPageIF callback) {
		mShowCollectionPageIF = callback;
	}

	public void setData(NewsInfo data){
		mData = data;
		if(mData!=null){
			// The source line is the label with no space, then origin_source, empty when null.
			// With null data nothing on screen changes and mCollected keeps its old value.
			String strSource = mContext.getString(R.string.text_collect_source)+(mData.origin_source==null?"":mData.origin_source);
			String strDate = Utils.getDate(mData.released);
			mTitle.setText(mData.title);
			mSourceTextView.setText(strSource);
			mDateTextView.setText(strDate);
			mCollected = mData.is_collected;
			if(mCollected){
				mAttentionFlag.setImageResource(R.drawable.shoucangxinwen1);
			}else{
				mAttentionFlag.setImageResource(R.drawable.shoucangxinwen2);
			}
		}
		
	 
	}

	@Override
	public void onClick(View v) {

		// A view id matching neither case is ignored.
		switch(v.getId()){
		case R.id.view_news_item_layout_root:
			ShowNewsDetail();
			break;
		case R.id.view_news_item_img_attention:
			Collection();
			break;
		}
	}

	private void init(Context context){
		mContext = context;
		mRootView          = LayoutInflater.from(mContext).inflate(R.layout.view_news_item,this);


		mLayoutContainer   = (RelativeLayout)mRootView.findViewById(R.id.view_news_item_layout_root);
		mLayoutContainer.setOnClickListener(this);
		mTitle             =  (TextView)mRootView.findViewById(R.id.view_news_item_text_title);
		mSourceTextView    =  (TextView)mRootView.findViewById(R.id.view_news_item_text_source);
		mDateTextView      =  (TextView)mRootView.findViewById(R.id.view_news_item_text_date);
		mAttentionFlag     =  (ImageView)mRootView.findViewById(R.id.view_news_item_img_attention);
		mRootView.setOnClickListener(this);
		mAttentionFlag.setOnClickListener(this);
		mCollected = false;
	}

	private void ShowNewsDetail() {
		if(mData != null){
			// The event depends on mFromPage and login: for example 0 while logged out logs
			// EVENT_CLICK_SEARCH_MORE_NEWS_ITEM_UNLOGIN. Any other value logs nothing, but the
			// page still opens.
			if(1 == mFromPage){
				if(BusinessManager.getInstance().userModule().isLogin()){
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_TO_NEWS_DETAIL_LOGIN);
				}else{
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_TO_NEWS_DETAIL_UNLOGIN);
				}
			}else if(0 == mFromPage){
				if(BusinessManager.getInstance().userModule().isLogin()){
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_MORE_NEWS_ITEM_LOGIN);
				}else{
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_SEARCH_MORE_NEWS_ITEM_UNLOGIN);
				}
			}else if(3 == mFromPage){
				if(BusinessManager.getInstance().userModule().isLogin()){
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_ITEM_ON_COLLECTIONPAGE_LOGIN);
				}else{
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_ITEM_ON_COLLECTIONPAGE_UNLOGIN);
				}
			}
			Map<String,Object> mValue = new HashMap<String,Object>();
			// The news detail page gets the news id under the key ID.
			mValue.put("ID", mData.id);
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_NEWS_DETAIL, mValue);
		}
	}
	
	private void Collection()
	{
		// Logs before the request, using the current state: page 1 splits by login, page 3 always
		// logs the _LOGIN variants.
		switch(mFromPage){
		case 1:
			if(!mCollected){
				if(!BusinessManager.getInstance().userModule().isLogin()){
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_COLLECT_NEWS_HOME_UNLOGIN);
				}else{
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_COLLECT_NEWS_HOME_LOGIN);
				}
			}else{
				if(!BusinessManager.getInstance().userModule().isLogin()){
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_UNCOLLECT_NEWS_HOME_UNLOGIN);
				}else{
					StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_UNCOLLECT_NEWS_HOME_LOGIN);
				}
			}
			break;
		case 3:
			if(!mCollected){
				StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_COLLECT_ON_COLLECTIONPAGE_LOGIN);
			}else{
				StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_UNCOLLECT_ON_COLLECTIONPAGE_LOGIN);
			}
			break;
		}

		// The request is for the inverse of the current state; with mCollected true, collectNews
		// gets false.
		final boolean collect = !mCollected;
		BusinessManager.getInstance().bulletinModule().collectNews(mData.id, collect, new ModuleCallback.NewsListCallback() {
			public void onSuccess(List<NewsInfo> news) {
				// State takes the requested value only in onSuccess. Writing it back into mData
				// keeps the icon right when the same NewsInfo is bound again.
				mCollected = collect;
				mData.is_collected = mCollected;
				// On success a home collect or uncollect event is logged by login state, whichever
				// page the row is on.
				if(mCollected == true){
					if(!BusinessManager.getInstance().userModule().isLogin()){
						StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_COLLECT_NEWS_HOME_UNLOGIN);
					}else{
						StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_COLLECT_NEWS_HOME_LOGIN);
					}

					mAttentionFlag.setImageResource(R.drawable.shoucangxinwen1);
					//收藏后，显示收藏页面
					if (!mIsCollectionItem && mShowCollectionPageIF != null) {
						mShowCollectionPageIF.showCollectionPage();
					}
				}else{
					if(!BusinessManager.getInstance().userModule().isLogin()){
						StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_UNCOLLECT_NEWS_HOME_UNLOGIN);
					}else{
						StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_UNCOLLECT_NEWS_HOME_LOGIN);
					}
					mAttentionFlag.setImageResource(R.drawable.shoucangxinwen2);
					//在收藏页面取消收藏，要刷新页面
					if (mCallback != null && mIsCollectionItem) {
						mCallback.unCollection(mData);
					}
				}
			}
		}, null);
	}
	
	//刷新收藏接口
	public interface UnCollectionIF {
		/**
		 * Receives the item whose collection was just removed.
		 */
		void unCollection(NewsInfo news);
	}
	
	//显示收藏页面
	public interface ShowCollectionPageIF {
		/**
		 * Called after a successful collect from a row not on the collection page.
		 */
		void showCollectionPage();
	}
}
