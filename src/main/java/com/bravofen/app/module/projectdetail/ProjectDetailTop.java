/*
 * Shows the header of a project detail page from one BulletinInfo. Title, buyer, source and
 * creation date are plain texts. Method and opening date go into two ProjectDetailTypeOne rows.
 * Opening place, subject matter, purchase time and deadline go into four ProjectDetailTypeTwo
 * rows. init inflates the layout, binds every view, and sets up a pull bar that toggles
 * mLayoutMore between gone and visible, swaps the arrow image and flips mMoreShowed. setData fills
 * all the views from the record and does nothing for a null record.
 */
package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.ui.R;

public class ProjectDetailTop extends LinearLayout {
	private View mRootView;
	private BulletinInfo mData;
	
	private TextView mProjectNameTextView;
	private TextView mBuyerTextView;
	private TextView mSourceTextView;
	private TextView mDateTextView;
	private ProjectDetailTypeOne mViewMethod;
	private ProjectDetailTypeOne mViewBulletingDate;
	
	private ProjectDetailTypeTwo mViewAddress;
	private ProjectDetailTypeTwo mViewContent;
	private ProjectDetailTypeTwo mViewBulletingtime;
	private ProjectDetailTypeTwo mViewDeadline;
	
	private RelativeLayout mPullLayout;
	private ImageView mPullImageView;
	private LinearLayout mLayoutMore;
	
	/**
	 * Starts false, so the first tap on the pull bar takes the else branch and shows mLayoutMore.
	 */
	private boolean mMoreShowed = false;
	
	public ProjectDetailTop(Context context) {
		super(context);
		init(context);
	}

	public ProjectDetailTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProjectDetailTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * init must have bound the views first; every constructor calls it before returning.
	 */
	public void setData(BulletinInfo pBulletinInfo){
		this.mData = pBulletinInfo;
		if(mData != null){
			mProjectNameTextView.setText(mData.title);
			// The label resource comes first and the tender is appended. A null tender gives the
			// label alone.
			mBuyerTextView.setText(getResources().getString(R.string.text_collect_buyer) + (mData.tender == null ? "" : mData.tender));
			mSourceTextView.setText(getResources().getString(R.string.text_collect_source) + mData.source);
			mDateTextView.setText(Utils.getDate(mData.created));
			// A null method shows an empty value. Otherwise Utils.getBulletinMethodId maps the
			// method to a string resource id, and getString reads that resource.
			mViewMethod.setData(getResources().getString(R.string.text_projectdetail_methodtitle), mData.method == null ? "" : getResources().getString(Utils.getBulletinMethodId(mData.method)));
			// The opening date is shown as the raw string from the record, with no date
			// formatting, unlike created above.
			mViewBulletingDate.setData(getResources().getString(R.string.text_projectdetail_startbulletintitle), mData.opened);
			mViewAddress.setData(getResources().getString(R.string.text_projectdetail_startbulletinaddress), mData.place_of_opening);
			// Falls back to the title when subject_matter is null or empty. Example:
			// subject_matter "" shows the project title as the content.
			mViewContent.setData(getResources().getString(R.string.text_projectdetail_bulletincontent), (mData.subject_matter == null) || mData.subject_matter.equalsIgnoreCase("") ? mData.title : mData.subject_matter);
			// Purchase time and deadline are passed as stored. Any null or empty handling is left
			// to ProjectDetailTypeTwo.
			mViewBulletingtime.setData(getResources().getString(R.string.text_projectdetail_buytime), mData.purchased);
			mViewDeadline.setData(getResources().getString(R.string.text_projectdetail_deadline), mData.deadline);
		}
	}
	
	private void init(Context context){
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_projectdetail_top, this);
		mProjectNameTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_top_text_title);
		mBuyerTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_top_text_caigouren);
		mSourceTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_top_text_xinxilaiyuan);
		mDateTextView = (TextView) mRootView.findViewById(R.id.view_projectdetail_top_text_date);
		mViewMethod = (ProjectDetailTypeOne) mRootView.findViewById(R.id.view_projectdetail_top_view_method);
		
		mViewBulletingDate = (ProjectDetailTypeOne) mRootView.findViewById(R.id.view_projectdetail_top_view_date);
		mViewAddress = (ProjectDetailTypeTwo) mRootView.findViewById(R.id.view_projectdetail_top_view_address);
		mViewContent = (ProjectDetailTypeTwo) mRootView.findViewById(R.id.view_projectdetail_top_view_bulletincontent);
		mViewBulletingtime = (ProjectDetailTypeTwo) mRootView.findViewById(R.id.view_projectdetail_top_view_bulletintime);
		mViewDeadline = (ProjectDetailTypeTwo) mRootView.findViewById(R.id.view_projectdetail_top_view_bulletindeadline);
		
		// The pull bar, its arrow and mLayoutMore must all exist in the inflated layout, since the
		// listener below uses them without null checks.
		mPullLayout = (RelativeLayout) mRootView.findViewById(R.id.view_projectdetail_layout_pull);
		mPullImageView = (ImageView) mRootView.findViewById(R.id.view_projectdetail_img_pull);
		mLayoutMore = (LinearLayout) mRootView.findViewById(R.id.view_projectdetail_top_layout_moreinfo);
		mPullLayout.setOnClickListener(new OnClickListener() {//收缩或者张开布局
			
			@Override
			public void onClick(View v) {
				// Collapsing hides mLayoutMore with GONE, so the header shrinks to the
				// always-shown fields.
				if(mMoreShowed){//收缩布局
					mMoreShowed = false;
					mLayoutMore.setVisibility(View.GONE);
					mPullImageView.setImageResource(R.drawable.jiantou2);
				}else{//张开布局
					mMoreShowed = true;
					// Expanding shows the extra block. The arrow image and mMoreShowed change
					// together, so the icon matches the state after each tap.
					mLayoutMore.setVisibility(View.VISIBLE);
					mPullImageView.setImageResource(R.drawable.jiantou3);
				}
			}
		});
		
	}
}
