/*
 * Footer for search results that shows a title. A tap anywhere on it pops a short toast with a
 * fixed text.
 */
package com.bravofen.app.module.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.app.ui.R;

public class SearchBottomView extends LinearLayout{
	
	private View mRootView;
	private TextView mTitleTextView;
	
	public void setData(String title){
		mTitleTextView.setText(title);
	}

	public SearchBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public SearchBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchBottomView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		
		// Because inflate is given this view as the root, it returns this view. mRootView is
		// therefore the whole footer, and so is the click area set below.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_search_bottom, this);
		mTitleTextView = (TextView)mRootView.findViewById(R.id.view_search_bottom_text_title);
		
		mRootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), "searchbottom_gotochannel", Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}
	
}
