/*
 * Shows one bulletin as a row with a follow icon. init inflates the layout, finds the views and
 * wires two clicks: the row opens the project detail page for mData.id, and the icon calls
 * toggleFollow. setData binds the texts and copies is_followed into mFollowed, which setFollowIcon
 * reads to pick the icon. toggleFollow asks the bulletin module for the opposite state and changes
 * mFollowed and the icon only in its success callback.
 */
package com.bravofen.app.module.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelItemView extends LinearLayout{

	
	private View      mRootView;
	private TextView  mTitTextView;
	private TextView  mBuyerTextView;
	private TextView  mSourceTextView;
	private TextView  mDateTextView;
	private ImageView mAttentionImageView;
	private BulletinInfo mData;
	/**
	 * Starts false, so the icon drawn in init is the not-followed one until setData runs.
	 */
	private boolean       mFollowed;
	private Context   mContext;
	
	/**
	 * data must not be null. Label and value are joined with no space. The buyer comes from
	 * tender and the date from released. mFollowed is taken from the data so the icon matches
	 * it.
	 */
	public void setData(BulletinInfo data){
		
		mData = data;
		String strtmp;
		strtmp = data.title==null?"":data.title;
		mTitTextView.setText(strtmp);
		strtmp = mContext.getString(R.string.text_collect_buyer)+(data.tender==null?"":data.tender);
		mBuyerTextView.setText(strtmp);
		strtmp = mContext.getString(R.string.text_collect_source)+(data.source==null?"":data.source);
		mSourceTextView.setText(strtmp);
		strtmp = Utils.getDate(data.released);
		mDateTextView.setText(strtmp);
		mFollowed = mData.is_followed;
		setFollowIcon();
	}
	
	public ChannelItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChannelItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_attention_item,this);
		mTitTextView   = (TextView)mRootView.findViewById(R.id.view_attention_item_text_title);
		mBuyerTextView = (TextView)mRootView.findViewById(R.id.view_attention_item_text_buyer);
		mSourceTextView = (TextView)mRootView.findViewById(R.id.view_attention_item_text_source);
		mDateTextView     = (TextView)mRootView.findViewById(R.id.view_attention_item_text_date);
		mAttentionImageView = (ImageView)mRootView.findViewById(R.id.view_attention_item_img_attention);
		setFollowIcon();
		
		//点击Item进入项目页面
		mRootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,Object> data = new HashMap<String,Object>();
				// The project page receives the bulletin id under the key ID.
				data.put("ID", mData.id);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL, data);
			}
		});
		
		//点击关注图标时切换关注状态
		mAttentionImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleFollow();
			}
		});
	}
	
	/**
	 * Does nothing until setData has bound data. The request is for the inverse of mFollowed: with
	 * mFollowed false, followBulletin gets the id and true.
	 */
	private void toggleFollow(){
		
		if(mData!=null){
			// The bound bulletin is captured here so the callback can tell whether the row has
			// been rebound to another bulletin before the reply arrives.
			final BulletinInfo info = mData;
			String id = mData.id;
			final boolean followed = !mFollowed;
			ModuleCallback.BulletinListCallback l = new ModuleCallback.BulletinListCallback() {
				
				@Override
				public void onSuccess(List<BulletinInfo> bulletins) {
					// mFollowed takes the requested state and the icon redraws only after success,
					// and only while the row still shows the bulletin asked for. An error leaves
					// both as they were.
					info.is_followed = followed;
					if(mData == info){
						mFollowed = followed;
						setFollowIcon();
					}
				}
			};
			
			ModuleCallback.ErrorCallback err = new ModuleCallback.ErrorCallback() {
				
				@Override
				public void onError(int errorCode) {
				}
			};
			
			BusinessManager.getInstance().bulletinModule().followBulletin(id,followed,l,err);
		}
		
	}
	
	/**
	 * guanzhu1 is drawn for followed and guanzhu2 otherwise; setData and the success callback both
	 * call this after changing mFollowed.
	 */
	private void setFollowIcon(){
		int nID = R.drawable.guanzhu2;
		if(mFollowed){
			nID= R.drawable.guanzhu1;
		}
		mAttentionImageView.setImageResource(nID);
	}
}
