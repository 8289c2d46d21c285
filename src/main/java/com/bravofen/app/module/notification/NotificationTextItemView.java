/*
 * Shows one text notification as a time line and a content line. init inflates the layout into
 * this view and keeps the two text views. setData copies sTime and sContent from a
 * TextNotificationInfo into them. A null info leaves whatever was shown before.
 */
package com.bravofen.app.module.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.ui.R;

public class NotificationTextItemView extends RelativeLayout{
	private View mRootView;
		
	private TextView mTimeTextView;
	private TextView mContentTextView;
	
	private Define.TextNotificationInfo mData;
	/**
	 * init must have run first, since the text views are only bound there; every constructor calls
	 * it.
	 */
	public void setData(Define.TextNotificationInfo info){
		this.mData = info;
		if(this.mData != null){
			// Both strings go straight to setText; TextView shows a null string as empty.
			mTimeTextView.setText(mData.sTime);
			mContentTextView.setText(mData.sContent);
		}
	}
	
	public NotificationTextItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public NotificationTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotificationTextItemView(Context context) {
		super(context);
		init(context);
	}

	
	private void init(Context context){
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_textnotification_item, this);
		mTimeTextView = (TextView) mRootView.findViewById(R.id.view_textnotification_item_text_time);
		mContentTextView = (TextView) mRootView.findViewById(R.id.view_textnotification_text_content);
	}
}
