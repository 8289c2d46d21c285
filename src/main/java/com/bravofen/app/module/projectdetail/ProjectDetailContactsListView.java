/*
 * Builds a collapsible list of contact rows from BulletinInfo.Contact records. setData stores the
 * list and callback and runs ShowUI. For an empty list ShowUI hides the whole view. For one
 * contact it adds a single row and hides the pull bar. For more it adds every row but keeps only
 * the rows after the first in mListContactUI, hidden. The pull bar's listener, set up in init,
 * toggles those extra rows between gone and visible, swaps the arrow image and flips mIsExpand.
 * The first row is never in mListContactUI, so the toggle never hides it.
 */
package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ProjectDetailContactsListView extends LinearLayout {
	private Context mContext;
	private View mRootView;
	
	private LinearLayout mLayoutContacts;
	private RelativeLayout mPullLayout;
	private ImageView mPullIcon;
	/**
	 * Starts false, so the first tap on the pull bar takes the expand branch. ShowUI hides the
	 * extra rows but leaves this flag as it is.
	 */
	private boolean mIsExpand;
	
	private List<BulletinInfo.Contact> mContactList;
	/**
	 * Rows from the second contact on, which are the only rows the pull bar shows and hides.
	 * Created only in the two-or-more branch of ShowUI.
	 */
	private ArrayList<ProjectDetailContact> mListContactUI;
	private ProjectDetailContact.ClickPhone mCallback;
	
	public void setData(List<BulletinInfo.Contact> list, ProjectDetailContact.ClickPhone cp){
		mContactList = list;
		mCallback = cp;
		ShowUI();
	}
	
	
	
	public ProjectDetailContactsListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProjectDetailContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProjectDetailContactsListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		mIsExpand = false;
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_projectdetail_contactslist, this);

		mLayoutContacts = (LinearLayout) mRootView.findViewById(R.id.view_projectdetail_contactslist_layout_contact);
		mPullLayout = (RelativeLayout) mRootView.findViewById(R.id.view_projectdetail_contactslist_layout_pull);
		mPullIcon = (ImageView) mRootView.findViewById(R.id.view_projectdetail_contactslist_img_pull);
		mPullLayout.setOnClickListener(new OnClickListener() {//收缩或者张开布局
			
			@Override
			public void onClick(View v) {
				// The pull bar is set visible only in the branch that also creates mListContactUI.
				if(mIsExpand){//收缩布局
					int count = mListContactUI.size();
					for(int i = 0; i < count; i++){
						mListContactUI.get(i).setVisibility(View.GONE);
					}
					mPullIcon.setImageResource(R.drawable.jiantou2);
					mIsExpand = false;
				}else{//张开布局
					int count = mListContactUI.size();
					
					for( int i = 0; i < count; i++){
						ProjectDetailContact iv=mListContactUI.get(i);
						iv.setVisibility(View.VISIBLE);
					}
					mPullIcon.setImageResource(R.drawable.jiantou3);
					mIsExpand = true;
				}
			}
		});
	}
	
	private void ShowUI(){
		// A null list changes nothing, so the view keeps what its layout or an earlier call set.
		if(mContactList != null){
			int nCount = mContactList.size();
			if(nCount <= 0){
				this.setVisibility(View.GONE);
			}else if(nCount == 1){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ProjectDetailContact contactView = new ProjectDetailContact(mContext);
				contactView.setData(mContactList.get(0).name, mContactList.get(0).phone);
				contactView.setClickListener(mCallback);
				// Rows are added to mLayoutContacts but never removed, so each setData call
				// appends to the rows of earlier calls.
				mLayoutContacts.addView(contactView, params);
				mPullLayout.setVisibility(View.GONE);
			}else{
				if(null==mListContactUI){
					mListContactUI=new ArrayList<ProjectDetailContact>();
				}
				// Cleared so the list holds only the rows built by this call.
				mListContactUI.clear();
				mLayoutContacts.setVisibility(View.VISIBLE);
				mPullLayout.setVisibility(View.VISIBLE);
				for(int i = 0; i < nCount; i++){
					BulletinInfo.Contact contact = mContactList.get(i);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ProjectDetailContact contactView = new ProjectDetailContact(mContext);
					contactView.setData(contact.name, contact.phone);
					contactView.setClickListener(mCallback);
					mLayoutContacts.addView(contactView, params);
					// Example: three contacts add three rows, but only rows 1 and 2 go into
					// mListContactUI. The collapsed list then shows the first contact alone.
					if(i>0){
						mListContactUI.add(contactView);
					}
				}
				// Starts collapsed: every extra row is hidden, matching the collapsed state of the
				// list.
				for( int i = 0; i < mListContactUI.size(); i++){
					ProjectDetailContact iv=mListContactUI.get(i);
					iv.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
