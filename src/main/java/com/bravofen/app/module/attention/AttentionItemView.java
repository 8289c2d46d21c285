/*
 * Shows one bulletin as a list row and lets the user open it or toggle its follow state. setData
 * binds a BulletinInfo and a listener to the views that init inflated. A click on the root layout
 * opens the project detail page for the bulletin id. A click on the flag image asks the bulletin
 * module to flip the follow state, and the listener is told when an unfollow succeeds.
 */
package com.bravofen.app.module.attention;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.StatisticsHelper;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionItemView extends RelativeLayout implements  View.OnClickListener{

	//view
	private View mRootView;
	private TextView mTitleTextView;
	private TextView mSourceTextView;
	private TextView mDateTextView;
	private TextView mBuyerTextView;
	private ImageView mAttentionFlag;
	private RelativeLayout mRootLayout;
	
	//data
	private Context mContext;
	private BulletinInfo mData;
	/**
	 * Mirrors is_followed of the bound bulletin; toggleFollow reads it to choose the direction.
	 */
	private boolean mFollowed;
	private boolean mFromAttenPage;
	/**
	 * Told about each successful unfollow; when null, nothing is notified.
	 */
	private UnAttentionIF mCallback;
	
	public AttentionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public AttentionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AttentionItemView(Context context){
		super(context);
		init(context);
	}
	
	/**
	 * Null info leaves the text, icon and mFollowed from the previous binding while mData becomes
	 * null, so taps on the row then do nothing.
	 */
	public void setData(Boolean fromAttentionPage, BulletinInfo info, UnAttentionIF callback){
		
		mData = info;
		mCallback = callback;
		mFromAttenPage = fromAttentionPage;
		
		if (mData != null) {
			mTitleTextView.setText(mData.title);
			String strSource = mContext.getString(R.string.text_collect_source) + mData.source;
			mSourceTextView.setText(strSource);
			String date = Utils.getDate(mData.released);
			mDateTextView.setText(date);
			String strBuyer = mContext.getString(R.string.text_collect_buyer)
								+(mData.tender == null ? "" : mData.tender);
			mBuyerTextView.setText(strBuyer);
			mFollowed = mData.is_followed;
			if(mFollowed){
				// guanzhu1 marks followed and guanzhu2 unfollowed; the success callback in
				// toggleFollow uses the same pair.
				mAttentionFlag.setImageResource(R.drawable.guanzhu1);
			}else{
				mAttentionFlag.setImageResource(R.drawable.guanzhu2);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		switch (nID) {
		case R.id.view_attention_item_img_attention:
			toggleFollow();
			break;
		case R.id.view_attention_item_layout_root:
			ShowBulletinDetail();
			break;
		default:
			break;
		}
	}
	
	private void init(Context context){
		mContext = context;
		// Inflating with this view as root attaches the layout to it, so the returned view is this
		// one and the lookups below search its children.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_attention_item, this);
		
		mTitleTextView = (TextView)mRootView.findViewById(R.id.view_attention_item_text_title);
		mSourceTextView = (TextView)mRootView.findViewById(R.id.view_attention_item_text_source);
		mDateTextView = (TextView)mRootView.findViewById(R.id.view_attention_item_text_date);
		mBuyerTextView = (TextView)mRootView.findViewById(R.id.view_attention_item_text_buyer);
		mAttentionFlag = (ImageView)mRootView.findViewById(R.id.view_attention_item_img_attention);
		mRootLayout = (RelativeLayout)mRootView.findViewById(R.id.view_attention_item_layout_root);
		
		mRootLayout.setOnClickListener(this);
		mAttentionFlag.setOnClickListener(this);
	}

	private void ShowBulletinDetail(){
		if (mData != null) {
			// Only the analytics event depends on login; the page jump happens either way.
			if (BusinessManager.getInstance().userModule().isLogin()) {
				StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_ITEM_ON_ATTENTIONPAGE_LOGIN);
			} else {
				StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_ITEM_ON_ATTENTIONPAGE_UNLOGIN);
			}
			Map<String, Object> mValue = new HashMap<String, Object>();
			// The detail page receives the bulletin id under the key ID.
			mValue.put("ID", mData.id);
			
			StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL, mValue);
		}
	}
	
	
	private void toggleFollow(){
		if (mFollowed) {
			StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_UNATTENTION_ON_ATTENTIONPAGE_LOGIN);
		} else {
			StaticFunction.getStatisticsHelper().onEvent(StatisticsHelper.EVENT_CLICK_ATTENTION_ON_ATTENTIONPAGE_LOGIN);
		}
		
		// Captured so the callback acts on the bulletin that was tapped, even if setData rebinds
		// this row before the reply.
		final BulletinInfo info = mData;
		// Asks for the opposite of the state shown now. mFollowed changes only on success, so the
		// icon waits for the server.
		final boolean follow = !mFollowed;
		BusinessManager.getInstance().bulletinModule().followBulletin(info.id, follow,
																	new ModuleCallback.BulletinListCallback() {
			@Override
			public void onSuccess(List<BulletinInfo> bulletins) {
				// Sets the state that was requested, on the bulletin it was requested for: a
				// second tap before the reply asks the same, and the row may show another
				// bulletin by now, whose flag stays as it is.
				info.is_followed = follow;
				if(mData == info){
					mFollowed = follow;
				}
				
				if(follow){
					if(mData == info){
						mAttentionFlag.setImageResource(R.drawable.guanzhu1);
					}
				}else{
					if(mData == info){
						mAttentionFlag.setImageResource(R.drawable.guanzhu2);
					}
					// The listener hears about every successful unfollow, even if the row now
					// shows another bulletin.
					if(mCallback != null){
						mCallback.unAttention(info);
					}
				}
    		}
			
		}, new ModuleCallback.ErrorCallback() {
			
			// On failure neither the bulletin nor the icon changes, so the row keeps showing the
			// old state.
			@Override
			public void onError(int errorCode) {
			}
		});
	}
	
	public interface UnAttentionIF{
		void unAttention(BulletinInfo info);
	}
}
