package com.bravofen.app.baseFunction;

import com.bravofen.app.httpservice.ConstValue;

/**
 * App-wide constants and the small value types the pages hand to each other.
 */
public class Define {

	// Server address without a trailing slash. Not final: a run or test may point it at another server.
	public static String SERVER_URL = "http://app.sonar.example:8000";
	// Service agreement page
	public static final String AGREEMENT_URL = ConstValue.AGREEMENT;

	// Pages that PageHelper can open
	public enum KEY_PAGEID {
		PAGE_HOME,
		PAGE_NEWS_DETAIL,
		PAGE_PROJECT_DETAIL,
		PAGE_FEEDBACK,
		PAGE_SEARCH,
		PAGE_SEARCH_MORE,
		PAGE_REGIST,
		PAGE_REGIST_LEGACY,
		PAGE_RESET_PASSWORD,
		PAGE_LOGIN,
		PAGE_USER,
		PAGE_BIND_PHONE,
		PAGE_SETTING,
		PAGE_ACCOUNT,
		PAGE_ABOUT,
		PAGE_CHANGE_NICKNAME,
		PAGE_BULLETIN_DETAIL,
		PAGE_BULLETIN_LIST,
		PAGE_CHANNEL_SETTING,
		PAGE_CHANNEL_MANAGER,
		PAGE_CORRECT_BULLETIN,
		PAGE_TUTORIAL,
		PAGE_WEBVIEW,
		PAGE_TEXTNOTIFICATION
	}

	// Shared links; %s is the id of the shared item
	public static class Share {
		public static final String SHARE_BULLETIN = "http://app.sonar.example:8000/site/bulletin/?bulletin=%s&mode=share";
		public static final String SHARE_PROJECT = "http://app.sonar.example:8000/site/project/?project=%s&mode=share";
		public static final String SHARE_NEWS = "http://app.sonar.example:8000/site/news/?news=%s&mode=share";
		public static final String SHARE_APP = ConstValue.ABOUT;
	}

	// Bulletin types
	public static class BulletinType {
		public static final String BULLETIN_1 = "010001";
		public static final String BULLETIN_2 = "010002";
		public static final String BULLETIN_3 = "010003";
		public static final String BULLETIN_4 = "010004";
		public static final String BULLETIN_5 = "010005";
		public static final String BULLETIN_6 = "010006";
	}

	// Bidding methods
	public static class BulletinMethod {
		public static final String METHOD_1 = "000001";
		public static final String METHOD_2 = "000002";
		public static final String METHOD_3 = "000003";
		public static final String METHOD_4 = "000004";
		public static final String METHOD_5 = "000005";
	}

	// A page of the home pager. sType: 0 channel, 1 attention, 2 collect, 3 notification,
	// 4 setting, 5 home, 6 news, 7 channel manager entry
	public static class ExhibitionFragmentInfo {
		public String sTitle;
		public int sType;
	}

	// Content of a text notification
	public static class TextNotificationInfo {
		public String sContent;
		public String sTime;
	}

	public interface ShowChannelInterface {
		void jumpToChannel(String channel);
	}

	public interface ShowAttentionInterface {
		void jumpToAttention();
	}
}
