/*
 * Shows one bulletin as a row: init inflates the row layout into this view and looks up its four
 * text views, setData fills them from a BulletinInfo and keeps the data and type, and the click
 * handler reads those two fields to open the detail page. Every constructor runs init, so the
 * views exist before setData can be called.
 */
package com.bravofen.app.module.bulletindetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Row view for one bulletin in a list. Tapping anywhere on it opens the bulletin detail page,
 * passing the type and id last given to setData; without data it does nothing.
 */
public class BulletinListItemView extends LinearLayout implements View.OnClickListener{


	private View      mRootView;
	private TextView  mTitleTextView;
	private TextView  mBuyerTextView;
	private TextView  mSourceTextView;
	private TextView  mDateTextView;
	/**
	 * Both are overwritten on every setData call, including with null data, so a click always uses
	 * the latest binding.
	 */
	private BulletinInfo mData;
	private String  mType;
	
	/**
	 * Each line is the label, one space, then the value, with null shown as empty. With null data
	 * the texts are left as they were.
	 */
	public void setData(BulletinInfo data, String type){
		mData = data;
		mType = type;
		
		if(mData!=null){
			
			mTitleTextView.setText(mData.title==null?"":mData.title);
			String strBuyer = getResources().getString(R.string.text_collect_buyer);
			strBuyer += " ";
			strBuyer += mData.tender==null?"":mData.tender;
			mBuyerTextView.setText(strBuyer);
			
			
			String strSource  = getResources().getString(R.string.text_collect_source);
			strSource += " ";
			strSource += mData.source==null?"":mData.source;
			mSourceTextView.setText(strSource);
			mDateTextView.setText(Utils.getDate(mData.created));
		}
		
		
	}
	
	public BulletinListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BulletinListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BulletinListItemView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void onClick(View v) {
		
		// Without data there is no bulletin to open.
		if(mData==null){
			return;
		}
		// The detail page gets the type under the key Type and the bulletin id under the key
		// BulletinID.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("Type", mType);
		data.put("BulletinID", mData.id);
		StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_BULLETIN_DETAIL, data);
	}
	
	private void init(Context context){
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_bulletinlist_item,this);
		
		mTitleTextView  = (TextView)mRootView.findViewById(R.id.view_bulletinlist_item_text_title);
		mBuyerTextView  = (TextView)mRootView.findViewById(R.id.view_bulletinlist_item_text_caigouren);
		mSourceTextView = (TextView)mRootView.findViewById(R.id.view_bulletinlist_item_text_xinxilaiyuan);
		mDateTextView   = (TextView)mRootView.findViewById(R.id.view_bulletinlist_item_text_date);
		// The listener is set on the whole row, so a tap on any child that has no click listener
		// of its own reaches onClick.
		setOnClickListener(this);
	}

}
