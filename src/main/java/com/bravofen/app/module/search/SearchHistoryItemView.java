/*
 * One row in the search history list, showing a saved search name with a delete icon. Only the
 * icon listens for taps, and it passes the row's name to the ClickDelete callback. getTitle
 * returns the name stored by the latest setData call, which is null before the first one.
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

public class SearchHistoryItemView extends LinearLayout implements View.OnClickListener{
	
	public static interface ClickDelete{
		public void onClickDelete(String name);
	}
	
	private View mRootView;
	private TextView mSearchNameTextView;
	private ImageView mDeleteImageView;
	
	private String mName;
	private ClickDelete mClickDelete;
	
	public void setData(String name){
		mName = name;
		mSearchNameTextView.setText(name);
	}
	
	public String getTitle(){
		return mName;
	}
	
	public void setCallback(ClickDelete clickDelete){
		mClickDelete = clickDelete;
	}
	

	public SearchHistoryItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SearchHistoryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchHistoryItemView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_search_history_img_delete:
		{
			if(mClickDelete!=null){
				// mName is read at tap time, so a reused row reports the name from its latest
				// setData call.
				mClickDelete.onClickDelete(mName);
			}
		}
			break;
		default:
			break;
		}
	}
	
	private void init(Context context){
		
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_search_history, this);
		mSearchNameTextView = (TextView)mRootView.findViewById(R.id.view_search_history_text_searchname);
		mDeleteImageView = (ImageView)mRootView.findViewById(R.id.view_search_history_img_delete);
		
		mDeleteImageView.setOnClickListener(this);
	}
}
