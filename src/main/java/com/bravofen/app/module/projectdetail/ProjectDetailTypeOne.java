/*
 * A two-text row that shows a title next to a content value. init inflates its layout into this
 * view and keeps both text views. setData writes both strings each time it is called, so the row
 * always shows the last pair passed in. ProjectDetailTop uses it for its method and opening date
 * rows.
 */
package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class ProjectDetailTypeOne extends LinearLayout {
	private View mRootView;
	
	private TextView mTitleTextView;
	private TextView mContentTextView;
	
	
	/**
	 * The view keeps no copy of the data. Each call overwrites both texts, and TextView shows a
	 * null string as empty.
	 */
	public void setData(String sTitle, String sContent){
		mTitleTextView.setText(sTitle);
		mContentTextView.setText(sContent);
	}

	public ProjectDetailTypeOne(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProjectDetailTypeOne(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProjectDetailTypeOne(Context context) {
		super(context);
		init(context);
	}

	
	/**
	 * Runs from every constructor, so the two text views are bound before setData can be called.
	 */
	private void init(Context context){
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_projectdetail_text1, this);
		mTitleTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_type1_text_title);
		mContentTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_type1_text_content);
	}
	
	

}
