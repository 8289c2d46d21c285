/*
 * Lays out up to three status slots for a project from a map keyed by bulletin type. setData notes
 * which of the five BulletinType keys are present. It fills slot one with the first present of
 * types 1, 3 and 4, or with type 1 and a null list when none of them is. It then fills slots two
 * and three from types 2 and 5, and makes unused slots invisible. init inflates the layout and
 * binds the three ProjectStatusItemView slots, and every constructor runs it before setData can be
 * called.
 */
package com.bravofen.app.module.projectdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.ui.R;

import java.util.List;
import java.util.Map;

public class ProjectDetailStatus extends LinearLayout{
	private View mRootView;
	
	private ProjectStatusItemView mStatusOneView;
	private ProjectStatusItemView mStatusTwoView;
	
	private ProjectStatusItemView mStatusThreeView;
	
	Map<String, List<BulletinInfo>> mData;
	
	/**
	 * data must not be null, since toString and keySet are called on it first.
	 */
	public void setData(Map<String, List<BulletinInfo>> data){
		this.mData = data;
		boolean bHasBulletining = false;//存在正在招标
		boolean bHasOther = false;//存在异常公告
		boolean bHasUpdate = false;//存在变更 更正
		boolean bHasCanceled = false;//存在废标
		boolean bHasBidded = false;//存在中标
		
		String sTemp = data.toString();
		sTemp = data.keySet().toString();
		Log.d("ProjectDetailStatus:", mData.keySet().toString());
		// Only the presence of each key matters here; a key mapped to an empty or null list still
		// counts as present.
		if(mData.containsKey(Define.BulletinType.BULLETIN_1)){
			bHasBulletining = true;
		}
		
		if(mData.containsKey(Define.BulletinType.BULLETIN_2)){
			bHasUpdate = true;
		}
		
		if(mData.containsKey(Define.BulletinType.BULLETIN_3)){
			bHasBidded = true;
		}
		
		if(mData.containsKey(Define.BulletinType.BULLETIN_4)){
			bHasCanceled = true;
		}
		
		if(mData.containsKey(Define.BulletinType.BULLETIN_5)){
			bHasOther = true;
		}
		
		// Slot one takes type 1 first, then 3, then 4. Example: keys {3, 4} show type 3, and type
		// 4 is not shown in any slot.
		if(bHasBulletining){
			mStatusOneView.setData(Define.BulletinType.BULLETIN_1, mData.get(Define.BulletinType.BULLETIN_1));
		}else if(bHasBidded){
			mStatusOneView.setData(Define.BulletinType.BULLETIN_3, mData.get(Define.BulletinType.BULLETIN_3));
		}else if(bHasCanceled){
			mStatusOneView.setData(Define.BulletinType.BULLETIN_4, mData.get(Define.BulletinType.BULLETIN_4));
		}else{
			// With none of types 1, 3 and 4 present, slot one still shows type 1, but with a null
			// list.
			mStatusOneView.setData(Define.BulletinType.BULLETIN_1, null);
		}
		
		// Example: only type 5 gives slot two type 5 and hides slot three. Types 2 and 5 give slot
		// two type 2 and slot three type 5.
		if(bHasUpdate || bHasOther){
			if(bHasUpdate){
				mStatusTwoView.setData(Define.BulletinType.BULLETIN_2, mData.get(Define.BulletinType.BULLETIN_2));
				if(bHasOther){
					mStatusThreeView.setData(Define.BulletinType.BULLETIN_5, mData.get(Define.BulletinType.BULLETIN_5));
				}else{
					// INVISIBLE keeps the slot's space in the layout, so the slots that are shown
					// stay where they are.
					mStatusThreeView.setVisibility(View.INVISIBLE);
				}
			}else{
				mStatusTwoView.setData(Define.BulletinType.BULLETIN_5, mData.get(Define.BulletinType.BULLETIN_5));
				mStatusThreeView.setVisibility(View.INVISIBLE);
			}
		}else{
			mStatusTwoView.setVisibility(View.INVISIBLE);
			mStatusThreeView.setVisibility(View.INVISIBLE);
		}
		
	};
	
	public ProjectDetailStatus(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProjectDetailStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}



	public ProjectDetailStatus(Context context) {
		super(context);
		init(context);
	}



	private void init(Context context){
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_projectdetail_status, this);
		
		mStatusOneView = (ProjectStatusItemView) mRootView.findViewById(R.id.view_projectdetail_status_one);
		mStatusTwoView = (ProjectStatusItemView) mRootView.findViewById(R.id.view_projectdetail_status_two);
		mStatusThreeView = (ProjectStatusItemView) mRootView.findViewById(R.id.view_projectdetail_status_three);
	}
}
