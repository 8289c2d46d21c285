/*
 * Runs third-party login through WeChat or QQ, and shares bulletins, projects, news or the app
 * itself through WeChat chat, WeChat Moments, SMS or email, using ShareSDK. Each public entry
 * point initialises ShareSDK, registers this object as the platform listener and starts an
 * asynchronous action. The SDK then reports through onComplete, onCancel or onError, which turn
 * the result into a message code and post it to mHandler. handleMessage processes that code on the
 * handler's thread, storing the open ID, nickname and avatar URL and calling the callbacks saved
 * by the last login request. onStart must run before any login or share so those listener methods
 * have a handler to post to.
 */
package com.bravofen.app.business.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.common.Utility;
import com.bravofen.app.ui.R;

import java.util.HashMap;

public class SocialModule extends ModuleBase implements PlatformActionListener, Handler.Callback {
	
	/**
	 * Codes passed in Message.what from the listener methods to handleMessage; login results use 1
	 * to 4 and share results use 9 to 11, so the two groups never collide.
	 */
	private static final int MSG_AUTH_CANCEL = 1;
	
	private static final int MSG_AUTH_ERROR = 2;
	
	private static final int MSG_AUTH_WECHAT_COMPLETE = 3;
	
	private static final int MSG_AUTH_QQ_COMPLETE = 4;
	
	private static final int MSG_SHARE_CANCEL = 9;
	
	private static final int MSG_SHARE_ERROR = 10;
	
	private static final int MSG_SHARE_COMPLETE = 11;
	
	/**
	 * Set only by handleMessage after a successful login, so it is null before the first one; a
	 * later cancel or error leaves the previous values in place.
	 */
	private String mOpenID;
	
	private String mNickName;
	
	private String mAvatarUrl;
	
	/**
	 * Replaced on every loginToThirdPartyPlatform call, so only the latest caller's callbacks run;
	 * share results never reach them.
	 */
	private ModuleCallback.SocialUserInfoCallback mSuccessCallback;
	
	private ModuleCallback.ErrorCallback mErrorCallback;
	
	private Handler mHandler;
	
	@Override
	public void onStart() {
		// Handler(Callback) binds to the Looper of the thread that runs onStart, so handleMessage
		// runs on that thread.
		mHandler = new Handler(this);
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}
	
	public String openID() {
		return mOpenID;
	}
	
	public String nickName() {
		return mNickName;
	}
	
	public String avatarUrl() {
		return mAvatarUrl;
	}
	
	/**
	 * platformType 0 starts WeChat login and 1 starts QQ login; any other value stores the
	 * callbacks but starts nothing, so neither callback fires.
	 */
	public void loginToThirdPartyPlatform(Activity activity, int platformType, ModuleCallback.SocialUserInfoCallback success, ModuleCallback.ErrorCallback error) {
		mSuccessCallback = success;
		mErrorCallback = error;
		switch (platformType) {
		case 0:
			loginToWechat(activity);
			break;
		case 1:
			loginToQQ(activity);
			break;
		default:
			break;
		}
	}
	
	/**
	 * shareType 0 is a WeChat chat, 1 is WeChat Moments, 2 is SMS and 3 is email; other values do
	 * nothing. The chat share uses the full title with source and tender on two lines, while
	 * Moments gets the full title and no text.
	 */
	public void shareBulletin(Activity activity, BulletinInfo bulletin, int shareType) {
		String url = String.format(Define.Share.SHARE_BULLETIN, bulletin.id);
		String user = Utility.possibleAccountName();
		String title;
		// Titles over 15 characters become their first 15 plus six dots, so a 20-character title
		// turns into 21 characters; only the SMS and email texts use this short form.
		if (bulletin.title.length() > 15) {
			title = bulletin.title.substring(0, 15) + "......";
		} else {
			title = bulletin.title;
		}
		switch (shareType) {
		case 0:
			shareToWechatSession(activity, bulletin.title, String.format("%s\n%s", bulletin.source, bulletin.tender), url);
			break;
		case 1:
			shareToWechatTimeline(activity, bulletin.title, "", url);
			break;
		case 2:
			shareBySMS(activity, "", String.format(GeneralHelper.getString(R.string.text_share_bulletin_sms_body), title, url));
			break;
		case 3:
			shareByEmail(activity, String.format(GeneralHelper.getString(R.string.text_share_bulletin_email_title), user), 
					String.format(GeneralHelper.getString(R.string.text_share_bulletin_email_body), user, title, url));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same flow as shareBulletin except the link is built from SHARE_PROJECT; the SMS and email
	 * texts reuse the bulletin strings.
	 */
	public void shareProject(Activity activity, BulletinInfo bulletin, int shareType) {
		String url = String.format(Define.Share.SHARE_PROJECT, bulletin.id);
		String user = Utility.possibleAccountName();
		String title;
		if (bulletin.title.length() > 15) {
			title = bulletin.title.substring(0, 15) + "......";
		} else {
			title = bulletin.title;
		}
		switch (shareType) {
		case 0:
			shareToWechatSession(activity, bulletin.title, String.format("%s\n%s", bulletin.source, bulletin.tender), url);
			break;
		case 1:
			shareToWechatTimeline(activity, bulletin.title, "", url);
			break;
		case 2:
			shareBySMS(activity, "", String.format(GeneralHelper.getString(R.string.text_share_bulletin_sms_body), title, url));
			break;
		case 3:
			shareByEmail(activity, String.format(GeneralHelper.getString(R.string.text_share_bulletin_email_title), user), 
					String.format(GeneralHelper.getString(R.string.text_share_bulletin_email_body), user, title, url));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same flow for news; the chat description shows source and release instead of tender, and the
	 * news string resources are used.
	 */
	public void shareNews(Activity activity, NewsInfo news, int shareType) {
		String url = String.format(Define.Share.SHARE_NEWS, news.id);
		String user = Utility.possibleAccountName();
		String title;
		if (news.title.length() > 15) {
			title = news.title.substring(0, 15) + "......";
		} else {
			title = news.title;
		}
		switch (shareType) {
		case 0:
			shareToWechatSession(activity, news.title, String.format("%s\n%s", news.source, news.released), url);
			break;
		case 1:
			shareToWechatTimeline(activity, news.title, "", url);
			break;
		case 2:
			shareBySMS(activity, "", String.format(GeneralHelper.getString(R.string.text_share_news_sms_body), title, url));
			break;
		case 3:
			shareByEmail(activity, String.format(GeneralHelper.getString(R.string.text_share_news_email_title), user), 
					String.format(GeneralHelper.getString(R.string.text_share_news_email_body), user, title, url));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shares the fixed app link, so there is no title to shorten; Moments takes the timeline body
	 * string as its title.
	 */
	public void shareApp(Activity activity, int shareType) {
		String url = Define.Share.SHARE_APP;
		String user = Utility.possibleAccountName();
		switch (shareType) {
		case 0:
			shareToWechatSession(activity, GeneralHelper.getString(R.string.text_share_app_wechat_session_title), "", url);
			break;
		case 1:
			shareToWechatTimeline(activity, GeneralHelper.getString(R.string.text_share_app_wechat_timeline_body), "", url);
			break;
		case 2:
			shareBySMS(activity, "", String.format(GeneralHelper.getString(R.string.text_share_app_sms_body), url));
			break;
		case 3:
			shareByEmail(activity, String.format(GeneralHelper.getString(R.string.text_share_app_email_title), user), 
					String.format(GeneralHelper.getString(R.string.text_share_app_email_body), user, url));
			break;
		default:
			break;
		}
	}
	
	private void loginToWechat(Activity activity) {
		// ShareSDK is initialised on every call, before getPlatform, so each path works whichever
		// is used first.
		ShareSDK.initSDK(activity);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.SSOSetting(false);
		// showUser(null) asks for the signed-in user's profile, which comes back through
		// onComplete with ACTION_USER_INFOR.
		wechat.showUser(null);
	}
	
	/**
	 * Mirrors loginToWechat for QQ; onComplete tells the two apart by the platform name.
	 */
	private void loginToQQ(Activity activity) {
		ShareSDK.initSDK(activity);
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(this);
		qq.SSOSetting(false);
		qq.showUser(null);
	}
	
	/**
	 * Sends a web-page share whose thumbnail is the app logo; the cast requires R.drawable.logo to
	 * load as a BitmapDrawable.
	 */
	private void shareToWechatSession(Activity activity, String title, String content, String url) {
		ShareSDK.initSDK(activity);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		sp.setUrl(url);
		Drawable logoDrawable = activity.getResources().getDrawable(R.drawable.logo);
		Bitmap logoBitmap = ((BitmapDrawable) logoDrawable).getBitmap();
		sp.setImageData(logoBitmap);
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}
	
	/**
	 * Identical to shareToWechatSession except that it targets the WechatMoments platform.
	 */
	private void shareToWechatTimeline(Activity activity, String title, String content, String url) {
		ShareSDK.initSDK(activity);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		sp.setUrl(url);
		Drawable logoDrawable = activity.getResources().getDrawable(R.drawable.logo);
		Bitmap logoBitmap = ((BitmapDrawable) logoDrawable).getBitmap();
		sp.setImageData(logoBitmap);
		Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}
	
	/**
	 * SMS and email shares set only title and text, with no share type or image; every caller
	 * passes an empty SMS title.
	 */
	private void shareBySMS(Activity activity, String title, String content) {
		ShareSDK.initSDK(activity);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		Platform sms = ShareSDK.getPlatform(ShortMessage.NAME);
		sms.setPlatformActionListener(this);
		sms.share(sp);
	}
	
	private void shareByEmail(Activity activity, String title, String content) {
		ShareSDK.initSDK(activity);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		Platform email = ShareSDK.getPlatform(Email.NAME);
		email.setPlatformActionListener(this);
		email.share(sp);
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// Action codes other than user info and share are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		} else if (action == Platform.ACTION_SHARE) {
			mHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_SHARE) {
			mHandler.sendEmptyMessage(MSG_SHARE_COMPLETE);
		} else if (action == Platform.ACTION_USER_INFOR) {
			// The platform name picks the message code; a login result from any other platform
			// posts nothing.
			if (platform.getName().equalsIgnoreCase(Wechat.NAME)) {
				Message message = new Message();
				message.what = MSG_AUTH_WECHAT_COMPLETE;
				// Message.obj holds a single object, so the user ID from the platform's stored
				// account data and the raw profile map travel together as a two-element array.
				message.obj = new Object[] {platform.getDb().getUserId(), res};
				mHandler.sendMessage(message);
			} else if (platform.getName().equalsIgnoreCase(QQ.NAME)) {
				Message message = new Message();
				message.what = MSG_AUTH_QQ_COMPLETE;
				message.obj = new Object[] {platform.getDb().getUserId(), res};
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The Throwable is not passed on; only the action kind decides the code.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		} else if (action == Platform.ACTION_SHARE) {
			mHandler.sendEmptyMessage(MSG_SHARE_ERROR);
		}
	}

	/**
	 * Cancel and error both report code 0 to the error callback, and only error also shows a
	 * toast. Share completion and share error fall to the default branch and have no effect.
	 * Returning false lets the Handler's own handleMessage also run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL:
			if (mErrorCallback != null) {
				mErrorCallback.onError(0);
			}
			break;
		case MSG_AUTH_ERROR:
			StaticFunction.getMessageHelper().showToast(GeneralHelper.getString(R.string.text_social_auth_error));
			if (mErrorCallback != null) {
				mErrorCallback.onError(0);
			}
			break;
		case MSG_AUTH_WECHAT_COMPLETE:
			Object[] wechat = (Object[]) msg.obj;
			mOpenID = (String) wechat[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> wechatData = (HashMap<String, Object>) wechat[1];
			// The WeChat profile map supplies nickname and headimgurl; a missing key leaves the
			// field null. The success callback receives only the open ID, so callers read the name
			// and avatar through the getters.
			mNickName = (String) wechatData.get("nickname");
			mAvatarUrl = (String) wechatData.get("headimgurl");
			if (mSuccessCallback != null) {
				mSuccessCallback.onSuccess(mOpenID);
			}
			break;
		case MSG_AUTH_QQ_COMPLETE:
			Object[] qq = (Object[]) msg.obj;
			mOpenID = (String) qq[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> qqData = (HashMap<String, Object>) qq[1];
			mNickName = (String) qqData.get("nickname");
			// QQ's avatar comes from the figureurl_qq_2 key rather than headimgurl.
			mAvatarUrl = (String) qqData.get("figureurl_qq_2");
			if (mSuccessCallback != null) {
				mSuccessCallback.onSuccess(mOpenID);
			}
			break;
		case MSG_SHARE_CANCEL:
			StaticFunction.getMessageHelper().showToast(GeneralHelper.getString(R.string.text_share_cancel));
			break;
		default:
			break;
		}
		return false;
	}
}
