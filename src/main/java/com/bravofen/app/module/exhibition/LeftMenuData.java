/*
 * Holds one left menu entry: a title, a drawable id read and written through setId and getId, a
 * type, and a list of child entries; clear puts all of these back to their empty values.
 */
package com.bravofen.app.module.exhibition;

import com.bravofen.app.baseFunction.Define;

import java.util.ArrayList;

public class LeftMenuData {

	private String             mItemTitle;
	private int                mItemDrawableId;
	private int                mType;
	private ArrayList<Define.ExhibitionFragmentInfo> mChildList;

	public LeftMenuData( ){
		mChildList = new ArrayList<Define.ExhibitionFragmentInfo>();
		clear();
	}
	
	public void setTitle(String strTitle){
		mItemTitle = strTitle;
	}
	
	public String getTitle(){
		
		return mItemTitle;
	}
	
	public void setType(int type){
		mType = type;
	}
	
	public int getType(){
		return mType;
	}
	
	public void setId(int id){
		mItemDrawableId = id;
	}
	
	public int getId(){
		return mItemDrawableId;
	}
	
	public void setChildList(ArrayList<Define.ExhibitionFragmentInfo> list){
		// The list is stored by reference, so a later clear also empties the caller's list.
		mChildList  =  list;
	}
	
	
	public ArrayList<Define.ExhibitionFragmentInfo>  getChildList(){
		return mChildList;
	}
	
	public void clear( ){
		
		// -1 marks an unset drawable id and type, and the title becomes empty rather than null.
		mItemDrawableId = -1;
		mItemTitle      = "";
		mType           = -1;
		if(mChildList!=null){
			mChildList.clear();
		}
		
	}
}
