/*
 * Header for a search list that shows a title and an optional subscribe button. setData picks the
 * button's icon, text and background from the booked and news flags. updateOperationStatus(false)
 * switches the button to the booked look and stops taps from reaching the callback. The enabled
 * flag starts true in init, and setData never resets it.
 */
package com.bravofen.app.module.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class SearchHeadView extends LinearLayout implements View.OnClickListener{
	
	public static interface OperationCallback{
		public void onClick();
	};
	
	private View mRootView;
	
	private TextView mTitleTextView;
	private ImageView mOperationIcon;
	private TextView mOperationTextView;
	private LinearLayout mOperationLayout;
	private OperationCallback mCallback;
	
	private boolean mIsOperationEnable;

	public void setCallback(OperationCallback callback){
		mCallback = callback;
	}
	
	public void updateOperationStatus(boolean bEnable){
		mIsOperationEnable = bEnable;
		// Only disabling changes the look. Passing true re-enables taps but keeps the booked look
		// until setData is called again.
		if(!mIsOperationEnable){
			mOperationIcon.setImageResource(R.drawable.yidingyue);
			mOperationTextView.setText(R.string.text_searchlist_booked);
			mOperationLayout.setBackgroundResource(R.drawable.shape_booked);
		}
	}
	
	public void setData(String title,boolean bShowOperationLayout,boolean bBooked,boolean bNews){
	
		mTitleTextView.setText(title);
		if(bShowOperationLayout){
			
			int nId = R.drawable.tianjia;
			int nTextId = R.string.text_searchlist_unbook;
			// The text defaults to the unbooked string, the news variant replaces it, and booked
			// overrides both. With bBooked and bNews both true, the booked icon, text and
			// background are used.
			if(bNews){
				nTextId = R.string.text_searchlist_unbooknews;
			}
			int nBgId = R.drawable.shape_unbook;
			if(bBooked){
				nId = R.drawable.yidingyue;
				nTextId = R.string.text_searchlist_booked;
				nBgId = R.drawable.shape_booked;
			}
			
			mOperationIcon.setImageResource(nId);
			mOperationTextView.setText(nTextId);
			mOperationLayout.setBackgroundResource(nBgId);
			mOperationLayout.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the button's space, so the title does not shift.
			mOperationLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public SearchHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SearchHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchHeadView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public void onClick(View v) {
		// Only the operation layout registers this listener, so the id check is the single case
		// that acts.
		switch (v.getId()) {
		case R.id.view_search_head_layout_operation:
		{
			if(mCallback!=null){
				// Taps are dropped when no callback is set or while the button is disabled.
				if(mIsOperationEnable){
					mCallback.onClick();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	private void init(Context context){
		
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_search_head, this);
		mTitleTextView = (TextView)mRootView.findViewById(R.id.view_search_head_text_title);
		mOperationIcon = (ImageView)mRootView.findViewById(R.id.view_search_head_img_operation);
		mOperationLayout = (LinearLayout)mRootView.findViewById(R.id.view_search_head_layout_operation);
		mOperationTextView = (TextView)mRootView.findViewById(R.id.view_search_head_text_operation);
		
		mIsOperationEnable = true;
		mOperationLayout.setOnClickListener(this);
	}

}
