/*
 * Shows one bulletin type as a styled label with an optional count badge, and on a tap opens
 * either a bulletin list page or a single bulletin's detail page. All three constructors call
 * init, which inflates the row into this view and makes the row its own click listener. setData
 * stores the type and list and restyles at once, and onClick later reads the same two fields. Rows
 * of type BULLETIN_1 show no badge and never navigate.
 */
package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectStatusItemView extends LinearLayout implements View.OnClickListener{
	
	private View mRootView;
	private TextView mNumberTextView;
	private TextView mTypeTextView;
	
	private String mType;
	private List<BulletinInfo> mBulletinList;

	/**
	 * Call this before the view is clicked. type must be non-null, because both the click
	 * handling and the styling call equals on it.
	 */
	public void setData(String type,List<BulletinInfo> listInfo){
		this.mType = type;
		this.mBulletinList = listInfo;
		ChangeUIByType();
	}
	
	public ProjectStatusItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ProjectStatusItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProjectStatusItemView(Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public void onClick(View v) {
		// BULLETIN_1 rows ignore taps. Any other type sends "Type", plus either the whole list or
		// the single bulletin's id.
		if(!mType.equals(Define.BulletinType.BULLETIN_1)){
			Map<String,Object> data = new HashMap<String,Object>();
			data.put("Type", mType);
			// More than one bulletin opens the list page, and exactly one opens its detail. A null
			// or empty list opens nothing.
			if(mBulletinList!=null && mBulletinList.size()>1){
				data.put("BulletinList",mBulletinList);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_BULLETIN_LIST, data);
			}else if(mBulletinList!=null && mBulletinList.size()==1){
				data.put("BulletinID", mBulletinList.get(0).id);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_BULLETIN_DETAIL, data);
			}
		}
	}
	
	private void init(Context context){
		
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_project_status_item, this);
		mNumberTextView = (TextView)mRootView.findViewById(R.id.view_project_status_item_text_number);
		mTypeTextView = (TextView)mRootView.findViewById(R.id.view_project_status_item_text_type);
		
		// The whole row is the click target, so a tap anywhere in it reaches onClick.
		setOnClickListener(this);
	}
	
	private void ChangeUIByType(){
		
		// BULLETIN_1 gets the filled shape with white text, BULLETIN_5 its own bordered style, and
		// every other type the third bordered style.
		if(mType.equals(Define.BulletinType.BULLETIN_1)){
			mTypeTextView.setBackgroundResource(R.drawable.shape_unbook);
			mTypeTextView.setTextColor(getContext().getResources().getColor(R.color.color_text_white));
		}else if(mType.equals(Define.BulletinType.BULLETIN_5)){
			mTypeTextView.setBackgroundResource(R.drawable.shape_other_border);
			mTypeTextView.setTextColor(getContext().getResources().getColor(R.color.color_highlight_3));
		}else{
			mTypeTextView.setBackgroundResource(R.drawable.shape_update_border);
			mTypeTextView.setTextColor(getContext().getResources().getColor(R.color.color_highlight_5));
		}

		// The helper maps the type to a resource id, which setText(int) then resolves as a string
		// resource.
		int nId = Utils.getBulletinTypId(mType);
		mTypeTextView.setText(nId);
		
		if(mType.equals(Define.BulletinType.BULLETIN_1)){
			mNumberTextView.setVisibility(View.GONE);
		}else{
			// The badge appears only for two or more bulletins, and the count is capped. Three
			// bulletins show "3", and twelve show "9+". One bulletin or none hides the badge.
			if(mBulletinList!=null && mBulletinList.size()>1){
				mNumberTextView.setVisibility(View.VISIBLE);
				int nCount = mBulletinList.size();
				String count = nCount+"";
				if(nCount>9){
					count = "9+";
				}
				mNumberTextView.setText(count);
			}else{
				mNumberTextView.setVisibility(View.GONE);
			}
		}
	}

}
