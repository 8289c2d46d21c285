/*
 * Tracks page navigation as two parallel stacks, one of activities and one of page ids, plus a map
 * of info per page id. jumpPage records the target id and its info, then starts the mapped
 * activity class from the current top activity. addActivity is the only method that pushes onto
 * the activity stack. backToPage and finishPage pop from the top of both stacks, and getPageInfo
 * lets a page read the info passed to jumpPage. One instance is shared through StaticFunction, and
 * finishPage relies on the handler stored there.
 */
package com.bravofen.app.baseFunction;

import android.app.Activity;
import android.content.Intent;

import com.bravofen.app.activity.AboutActivity;
import com.bravofen.app.activity.AccountActivity;
import com.bravofen.app.activity.BindPhoneActivity;
import com.bravofen.app.activity.BulletinDetailActivity;
import com.bravofen.app.activity.BulletinListActivity;
import com.bravofen.app.activity.ChangeNicknameActivity;
import com.bravofen.app.activity.ChannelManagerActivity;
import com.bravofen.app.activity.ChannelSetActivity;
import com.bravofen.app.activity.CorrectBulletinActivity;
import com.bravofen.app.activity.ExhibitionActivity;
import com.bravofen.app.activity.FeedbackActivity;
import com.bravofen.app.activity.LoginActivity;
import com.bravofen.app.activity.NewsDetailActivity;
import com.bravofen.app.activity.ProjectDetailActivity;
import com.bravofen.app.activity.RegistLegacyUserActivity;
import com.bravofen.app.activity.RegistNewUserActivity;
import com.bravofen.app.activity.ResetPasswordActivity;
import com.bravofen.app.activity.SearchActivity;
import com.bravofen.app.activity.SearchMoreActivity;
import com.bravofen.app.activity.SettingActivity;
import com.bravofen.app.activity.TextNotificationActivity;
import com.bravofen.app.activity.TutorialActivity;
import com.bravofen.app.activity.UserActivity;
import com.bravofen.app.activity.WebViewActivity;
import com.bravofen.app.baseFunction.Define.KEY_PAGEID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageHelper {
	/**
	 * Keyed by page id, so jumping twice to the same id overwrites the earlier info, and both
	 * pages then read the newer map.
	 */
	private Map<KEY_PAGEID,Map<String,Object>> mActivityInfo = new HashMap<KEY_PAGEID, Map<String,Object>>();	
	/**
	 * The last element is the top page; getCurActivity, jumpPage and both finishing methods act on
	 * it.
	 */
	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Page ids in jump order, kept parallel to mActivityList; backToPage pops both by position, so
	 * their lengths must stay in step.
	 */
	private ArrayList<KEY_PAGEID> mPageIDList = new ArrayList<KEY_PAGEID>();
	
	public void release(){
		mActivityInfo.clear();
		mActivityList.clear();
		mPageIDList.clear();
	}
	
	public void addActivity(Activity activity){
		if(null != mActivityList){
			mActivityList.add(activity);
		}
	}
	
	public void jumpPage(KEY_PAGEID pageId,Map<String,Object> pageInfo){
		if(null != mActivityInfo){
			mActivityInfo.put(pageId, pageInfo);
			mPageIDList.add(pageId);
		}
		
		// With no registered activity there is nothing to start from: the id and info are still
		// recorded, but no page opens.
		if(null != mActivityList && mActivityList.size() > 0){
			// Null for any id that getJumpClassName has no case for.
			Class<?> className = getJumpClassName(pageId);
			Activity activity = mActivityList.get(mActivityList.size() - 1);
			Intent intent = new Intent(activity, className);
			activity.startActivity(intent);			
		}
	}
	//finish every page opened after the last occurrence of pageId
	public void backToPage(KEY_PAGEID pageId){
		if(mPageIDList.contains(pageId)){			
			int index = mPageIDList.lastIndexOf(pageId);
			// Example: ids [HOME, NEWS, SEARCH, NEWS, USER] with pageId NEWS give index 3 and 5 -
			// 1 - 3 = 1, so only USER is popped; HOME gives index 0 and finishes four pages.
			int needFinishCount = mPageIDList.size() - 1 - index;
			for(int i = 0; i < needFinishCount; i ++){
				KEY_PAGEID tmpID = mPageIDList.get(mPageIDList.size() - 1);
				mActivityInfo.remove(tmpID);
				Activity activity = mActivityList.get(mActivityList.size() - 1);
				mActivityList.remove(mActivityList.size() - 1);
				mPageIDList.remove(mPageIDList.size() - 1);
				activity.finish();	
			}
		}
	}
	public void finishPage(KEY_PAGEID pageId){
		if(null != mActivityInfo && null != pageId){
			// Goes on when the id has info, or when no info is held at all (a page that was never
			// opened through jumpPage). Otherwise it returns without finishing anything.
			if(mActivityInfo.containsKey(pageId) || mActivityInfo.size() <= 0){
				// Removes the top occurrence of pageId in the list; the info goes with the last one.
				if(mPageIDList.contains(pageId)){
					mPageIDList.remove(mPageIDList.lastIndexOf(pageId));
				}
				if(!mPageIDList.contains(pageId)){
					mActivityInfo.remove(pageId);
				}
			}
			else{
				return;
			}
		}
		// Drops pending messages with what 1 on the shared handler before the page closes.
		if (StaticFunction.getHandler().hasMessages(1)) {
			StaticFunction.getHandler().removeMessages(1);
		}
		// Pops the top activity whatever pageId was given; the id list is trimmed separately
		// above, so the two stacks stay aligned only if the top page matches pageId.
		if(null != mActivityList && mActivityList.size() > 0){
			Activity activity = mActivityList.get(mActivityList.size() - 1);
			mActivityList.remove(mActivityList.size() - 1);
			activity.finish();
		}
		// Closing the last activity for a non-null id also releases the general shared state.
		if(mActivityList.size() == 0 && pageId != null){
			GeneralHelper.release();
		}
	}
	
	public Map<String,Object> getPageInfo(KEY_PAGEID pageId){
		if(mActivityInfo.containsKey(pageId)){
			return mActivityInfo.get(pageId);
		}
		
		return null;
	}
	
	public Activity getCurActivity(){
		if(null != mActivityList && mActivityList.size() > 0){
			return mActivityList.get(mActivityList.size() - 1);
		}
		
		return null;
	}
	
	/**
	 * The id that opens the activity's class, or null for a page that no id opens.
	 */
	public KEY_PAGEID getPageId(Activity activity){
		for(KEY_PAGEID pageId : KEY_PAGEID.values()){
			// Scans ids in enum declaration order and returns the first whose mapped class is
			// exactly the activity's runtime class; subclasses do not match.
			if(activity.getClass() == getJumpClassName(pageId)){
				return pageId;
			}
		}
		
		return null;
	}
	
	/**
	 * Maps each page id to the activity class it opens; ids without a case fall to default and
	 * give null.
	 */
	private Class<?> getJumpClassName(KEY_PAGEID curPageId){
		Class<?> className = null;
		
		switch (curPageId) {			
			case PAGE_HOME:
				className = ExhibitionActivity.class;
				break;
			case PAGE_NEWS_DETAIL:
				className = NewsDetailActivity.class;
				break;	
			case PAGE_PROJECT_DETAIL:
				className = ProjectDetailActivity.class;
				break;
			case PAGE_FEEDBACK:
				className = FeedbackActivity.class;
				break;	
			case PAGE_SEARCH:
				className = SearchActivity.class;
				break;	
			case PAGE_SEARCH_MORE:
				className = SearchMoreActivity.class;
				break;	
			case PAGE_REGIST:
				className = RegistNewUserActivity.class;
				break;
			case PAGE_REGIST_LEGACY:
				className = RegistLegacyUserActivity.class;
				break;
			case PAGE_RESET_PASSWORD:
				className = ResetPasswordActivity.class;
				break;
			case PAGE_LOGIN:
				className = LoginActivity.class;
				break;	
			case PAGE_USER:
				className = UserActivity.class;
				break;
	        case PAGE_BIND_PHONE:
	        	className = BindPhoneActivity.class;
	        	break;
	        case PAGE_SETTING:
	        	className = SettingActivity.class;
	        	break;
	        case PAGE_ACCOUNT:
	        	className = AccountActivity.class;
	        	break;
	        case PAGE_ABOUT:
	        	className = AboutActivity.class;
	        	break;
	        case PAGE_CHANGE_NICKNAME:
	        	className = ChangeNicknameActivity.class;
	        	break;
	        case PAGE_BULLETIN_DETAIL:
	        	className = BulletinDetailActivity.class;
	        	break;
	        case PAGE_BULLETIN_LIST:
	        	className = BulletinListActivity.class;
	        	break;
	        case PAGE_CHANNEL_SETTING:
	        	className = ChannelSetActivity.class;
	        	break;
                case PAGE_CHANNEL_MANAGER:
                	className = ChannelManagerActivity.class;
                	break;
                case PAGE_CORRECT_BULLETIN:
                	className = CorrectBulletinActivity.class;
                	break;
                case PAGE_TUTORIAL:
                	className = TutorialActivity.class;
                	break;
				case PAGE_WEBVIEW:
					className = WebViewActivity.class;
					break;
				case PAGE_TEXTNOTIFICATION:
					className = TextNotificationActivity.class;
					break;

			default:
				break;
		}
		
		return className;
	}
}
