/*
 * Shows a single contact as a name and phone number and reports taps on it. init inflates the
 * layout and makes this view the click listener of its container. setData fills the two texts and
 * remembers the phone. A tap on the container passes that phone to the ClickPhone set through
 * setClickListener, and does nothing if none was set.
 */
package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.ui.R;

public class ProjectDetailContact extends RelativeLayout implements View.OnClickListener{
	/**
	 * Receives the phone string last given to setData, or null if setData was never called before
	 * the tap.
	 */
	public interface ClickPhone{
		public void onClick(String phone);
	}
	private Context mContext;
	private View mRootView;
	
	private RelativeLayout mContainer;
	private TextView mNameTextView;
	private TextView mPhoneTextView;
	/**
	 * Kept apart from the text view so the callback gets the exact string passed in, not the
	 * displayed text.
	 */
	private String mPhone;
	
	private ClickPhone mClickListener;
	
	public void setData(String name, String phone){
		mNameTextView.setText(name);
		mPhoneTextView.setText(phone);
		mPhone = phone;
	}
	
	public void setClickListener(ClickPhone cp){
		mClickListener = cp;
	}
	
	public ProjectDetailContact(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ProjectDetailContact(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProjectDetailContact(Context context) {
		super(context);
		init(context);
	}

	
	private void init(Context context){
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_projectdetail_contact, this);
		mContainer = (RelativeLayout) mRootView.findViewById(R.id.view_projectdetail_contact_container);
		mContainer.setOnClickListener(this);
		mNameTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_contact_name);
		mPhoneTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_contact_phone);
	}

	@Override
	public void onClick(View v) {
		// The identity check limits the callback to taps on the container, the only view this
		// listener is attached to.
		if(v == mContainer && mClickListener != null){
			mClickListener.onClick(mPhone);
		}
	}
	
}
