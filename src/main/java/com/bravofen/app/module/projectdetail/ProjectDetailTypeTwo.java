package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

/**
 * A two-line detail row: a title, and a content text below it that may be absent.
 */
public class ProjectDetailTypeTwo extends LinearLayout{

	private View mRootView;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	
	public void setData(String title,String content){
		
		mTitleTextView.setText(title);
		mContentTextView.setText(content);
		
		// Null or empty content hides the content line, so no blank gap is left under the title,
		// and other content shows it again. The title is always set.
		if(content==null||content.length()<=0){
			mContentTextView.setVisibility(View.GONE);
		}else{
			mContentTextView.setVisibility(View.VISIBLE);
		}
	}
	
	public ProjectDetailTypeTwo(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ProjectDetailTypeTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProjectDetailTypeTwo(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context){
		
		// Inflating with this as the parent attaches the layout and returns this view, so the
		// lookups below search its children.
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_projectdetail_type2, this);
		mTitleTextView = (TextView)mRootView.findViewById(R.id.view_projectdetail_type2_text_title);
		mContentTextView = (TextView)mRootView.findViewById(R.id.view_projectdetail_type2_text_content);
	}

}
