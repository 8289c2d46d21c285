/*
 * A child row of the left menu: init inflates its layout into this view and finds the title text
 * and separator image, and setData fills them.
 */
package com.bravofen.app.module.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class LeftMenuChildItem extends LinearLayout {

	private TextView   mTitleTextView;
	private ImageView  mSeperatorImageView;
	private View       mRootView;
	
	//showSeperator为了显示两个子item之间的分割线
	public void setData(String  title, boolean showSeperator){
		mTitleTextView.setText(title);
		if(showSeperator){
			// The separator image shows the separator colour when asked for and the white button
			// selector otherwise.
			mSeperatorImageView.setImageResource(R.color.color_separator_bg);
		}else{
			mSeperatorImageView.setImageResource(R.drawable.selector_white_button);
		}
	}
	
	
	public LeftMenuChildItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LeftMenuChildItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeftMenuChildItem(Context context) {
		super(context);
		init(context);
	}
	
	
	private void init(Context context){
		
		// All constructors run this, so the two views are set before setData is used.
		mRootView          = LayoutInflater.from(context).inflate(R.layout.view_leftmenu_child,this);
		mTitleTextView     = (TextView)mRootView.findViewById(R.id.view_leftmenu_child_text_item);
		mSeperatorImageView = (ImageView)mRootView.findViewById(R.id.view_leftmenu_child_img_seperator);
	}

}
