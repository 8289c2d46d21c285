/*
 * Shows one notification row and opens a page when that row is tapped. init inflates the row
 * layout into this view and registers this view as the click listener of the root layout. setData
 * stores the record and callback and shows the content text. On a tap, onClick dispatches on the
 * record's style: "text" opens the text notification page with content and sent time, "web" opens
 * the web view page with the url, and "inner" reads the comment map's "page" entry to call the
 * attention callback or open a project detail page. Taps before setData has stored a record are
 * ignored.
 */
package com.bravofen.app.module.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.module.NotificationInfo;
import com.bravofen.app.ui.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationItemView extends RelativeLayout implements View.OnClickListener{
	private Context mContext;
	private View mRootView;
	
	private ImageView mStatusImageView;
	private RelativeLayout mRootLayout;
	private TextView mContentView;
	
	private NotificationInfo mData;
	private Define.ShowAttentionInterface mShowAttentionInterface;
	
	public void setData(NotificationInfo info, Define.ShowAttentionInterface sai){
		this.mData = info;
		this.mShowAttentionInterface = sai;
		// A null record leaves the earlier text and record-free state as is, which matters when
		// the adapter reuses this view for another row.
		if(this.mData != null){
			// Null and empty content both set an empty string, so a reused row never keeps the
			// previous row's message.
			if(mData.content != null && mData.content.length() > 0){
				mContentView.setText(mData.content);
			}else{
				mContentView.setText("");
			}
		}
	}
	
	public NotificationItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public NotificationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotificationItemView(Context context) {
		super(context);
		init(context);
	}

	
	@Override
	public void onClick(View v) {
		if(R.id.view_notification_item_layout_root == v.getId() && mData != null){//点击了View 跳转页面
			String type = mData.style;
			// A style other than text, web or inner matches no branch, and the tap does nothing.
			if(type.equals("text")){
				Define.TextNotificationInfo info = new Define.TextNotificationInfo();
				// The content and sent time are copied into a TextNotificationInfo and passed
				// under the "content" key for the text notification page.
				info.sContent = mData.content;
				info.sTime = mData.sent;
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("content", info);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_TEXTNOTIFICATION, data);
			}else if(type.equals("web")){
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("url", mData.url);
				StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_WEBVIEW, data);
			}else if(type.equals("inner")){
				// An inner notification without a comment map, or whose map names no page, does
				// nothing.
				Map<String, String> map = mData.comment;
				if(map == null || map.get("page") == null){
					return;
				}
				String page = map.get("page");
				// Page names are matched ignoring case, so "Project_Detail" also opens the detail
				// page. An unknown page name does nothing.
				if(page.equalsIgnoreCase("followed_project_list")){
					// With no attention callback, a followed_project_list tap does nothing.
					if(null != mShowAttentionInterface){
						mShowAttentionInterface.jumpToAttention();
					}
				}else if(page.equalsIgnoreCase("project_detail")){
					// project_id may be absent from the map; whatever get returns, null included,
					// is passed on under the "ID" key.
					String sProjectId = map.get("project_id");
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("ID", sProjectId);
					StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_PROJECT_DETAIL, data);
				}
			}
		}
	}
	
	
	private void init(Context context){
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_notification_item, this);
		
		mStatusImageView = (ImageView) mRootView.findViewById(R.id.view_notification_item_img_status);
		mRootLayout = (RelativeLayout) mRootView.findViewById(R.id.view_notification_item_layout_root);
		mContentView = (TextView) mRootView.findViewById(R.id.view_notification_text_content);
		// Only the root layout gets this listener, and onClick also checks for its id before
		// acting.
		mRootLayout.setOnClickListener(this);
	}
	

}
