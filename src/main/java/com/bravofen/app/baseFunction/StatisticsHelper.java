/*
 * Holds the analytics event ids that are reported to Umeng as custom events: taps, focus changes
 * and drags on the login, register, home, search, navigation, followed-project, collected-news and
 * channel-management screens. Callers pass one of these strings to onEvent. onEvent forwards it
 * with the application context to MobclickAgent. The constants are grouped by screen. Most come in
 * pairs whose values end in _for_login or _for_notlogin, so the caller picks the member that
 * matches the current login state.
 */
package com.bravofen.app.baseFunction;

import com.umeng.analytics.MobclickAgent;

/**
 * There is no explicit constructor, so callers create an instance with the implicit no-argument
 * one in order to call onEvent. The constants are static and need no instance.
 */
public class StatisticsHelper {
	
	/**
	 * Login and registration screen events. The string value, not the constant name, is the id
	 * that onEvent sends.
	 */
	public static String EVENT_CLICK_HAVE_PASSWORD = "click_have_passport";
	public static String EVENT_CLICK_BACK_FOR_LOGIN = "click_back_for_login";
	public static String EVENT_GET_FOCUS_ENTER_PASSWORD = "get_focus_enter_password";
	public static String EVENT_CLICK_FORGOT_PASSWORD = "click_forgot_password";
	public static String EVENT_CLICK_LOGIN = "click_login";
	public static String EVENT_GET_FOCUS_PHONENUMBER_FOR_REGISTER = "get_focus_phonenumber_for_register";
	public static String EVENT_CLICK_GETCODE_FOR_REGISTER = "click_getcode_for_register";
	public static String EVENT_GET_FOCUS_ENTERCODE_FOR_REGISTER = "get_focus_entercode_for_register";
	public static String EVENT_GET_FOCUS_ENTERPASSWORD_FOR_REGISTER = "get_focus_enterpassword_for_register";
	public static String EVENT_CLICK_REGISTER = "click_register";
	public static String EVENT_CLICK_CANNOT_GETCODE_FOR_REGISTER = "click_cannot_getcode_for_register";
	/**
	 * These record the sure and cancel answers to the calling prompt shown when the register code
	 * does not arrive. A changed value reports under a different id from the one already recorded,
	 * so values must stay exactly as written.
	 */
	public static String EVENT_CLICK_SURE_FOR_CALLING_CANNOTGETCODE_REGISTER = "click_sure_for_calling_cannnotgetcode_register";
	public static String EVENT_CLICK_CANCEL_FOR_CALLING_CANNOTGETCODE_REGISTER = "click_cancel_for_calling_cannnotgetcode_register";
	/**
	 * Sign-up through WeChat or QQ, reported apart from the phone-number register flow above.
	 */
	public static String EVENT_CLICK_WECHAT_REGISTER = "click_wechat_register";
	public static String EVENT_CLICK_QQ_REGISTER = "click_QQ_register";
	
	
	/**
	 * Home list taps while not logged in, in a channel subscribed once. The logged-in ids follow
	 * below. Each value is written out in full rather than built from a shared stem, so editing
	 * one does not change its pair, and a pair can differ by more than its suffix.
	 */
	public static String EVENT_CLICK_MORE_PROJECT_UNLOGIN = "click_more_projet_information_in_homepagelist_had_subscribed_once_channel_for_notlogin";
	public static String EVENT_CLICK_MORE_NEWS_UNLOGIN = "click_more_news_information_in_homepagelist_had_subscribed_once_channel_for_notlogin";
	public static String EVENT_CLICK_EXPAND_UNLOGIN ="click_downwards_in_homepagelist_had_subscribed_once_channel_for_notlogin";
	public static String EVENT_CLICK_COLLECT_NEWS_HOME_UNLOGIN = "click_collect_news_in_homepagelist_had_subscribed_once_channel_for_notlogin";
	public static String EVENT_CLICK_UNCOLLECT_NEWS_HOME_UNLOGIN = "click_cancel_collect_news_in_homepagelist_had_subscribed_once_channel_for_notlogin";

	//单个用户登录后首页
	public static String EVENT_CLICK_EXPAND_LOGIN = "click_downward_in_homepagelist_had_subscribed_once_channel_for_login";
	/**
	 * The attention, unattention and comment project events in this group have no not-logged-in
	 * counterpart in this class.
	 */
	public static String EVENT_CLICK_MORE_PROJECT_LOGIN = "click_more_projet_information_in_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_CLICK_MORE_NEWS_LOGIN = "click_more_news_information_in_homepagelist_had_subscribed_once_channel_for_login";
	/**
	 * The 'ﬂ' in this value, and in later values that show it, is a single ligature character and
	 * not the letters f and l. An id typed by hand with plain letters is a different string.
	 */
	public static String EVENT_CLICK_ATTENTION_PROJECT_LOGIN = "click_ﬂow_project_in_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_CLICK_COLLECT_NEWS_HOME_LOGIN = "click_collect_news_in_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_CLICK_UNCOLLECT_NEWS_HOME_LOGIN = "click_cancel_collect_news_in_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_CLICK_UNATTENTION_PROJECT_LOGIN = "click_cancelﬂow_project_in_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_CLICK_COMMENT_PROJECT_LOGIN = "click_comment_project_in_homepagelist_had_subscribed_once_channel_for_login";

	//单个未登录后首页
	public static String EVENT_TO_PROJECT_DETAIL_UNLOGIN = "click_one_project_in_homepagelist_had_subscribed_once_channel_for_notlogin";
	
	//单个登录后首页
	public static String EVENT_TO_PROJECT_DETAIL_LOGIN = "click_one_project_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_TO_NEWS_DETAIL_LOGIN = "click_one_news_homepagelist_had_subscribed_once_channel_for_login";
	public static String EVENT_TO_NEWS_DETAIL_UNLOGIN = "click_one_news_in_homepagelist_had_subscribed_once_channel_for_notlogin";
	
	/**
	 * Search button on the today-recommend list, split by login state like the home pairs.
	 */
	public static String EVENT_CLICK_SEARCH_TODAY_RECOMMENT_UNLOGIN ="click_search_on_todayrecommandlist_for_notlogin";
	public static String EVENT_CLICK_SEARCH_TODAY_RECOMMENT_LOGIN ="click_search_on_todayrecommandlist_for_login";
	//有频道首页
	public static String EVENT_CLICK_SEARCH_HAS_CHANNEL_HOME_LOGIN ="click_search_on_homepage_subscribed_projectlist_for_login";
	
	public static String EVENT_CLICK_SEARCH_HAS_CHANNEL_HOME_UNLOGIN ="click_search_on_homepage_subscribed_projectlist_for_notlogin";
	/**
	 * Search entry points on the subscribed channel details and the subscribed news list, one id
	 * per screen and login state.
	 */
	public static String EVENT_CLICK_SEARCH_CHANNEL_PAGE_UNLOGIN ="click_search_on_subscribed_channeldetails_for_notlogin";
	public static String EVENT_CLICK_SEARCH_CHANNEL_PAGE_LOGIN ="click_search_on_subscribed_channeldetails_for_login";
	public static String EVENT_CLICK_SEARCH_NEWS_PAGE_LOGIN ="click_search_on_subscribed_newslist_for_login";
	public static String EVENT_CLICK_SEARCH_NEWS_PAGE_UNLOGIN ="click_search_on_subscribed_newslist_for_notlogin";
	
	/**
	 * Subscribe taps in home page search results. The has-sub variants below carry had_subscribed
	 * in their values, and the caller chooses which of the two pairs to send.
	 */
	public static String EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_UNLOGIN = "click_subscribe_channel_in_homepage_search_result_for_notlogin";
	public static String EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_LOGIN = "click_subscribe_channel_in_homepage_search_result_for_login";
	
	public static String EVENT_CLICK_SUBSCRIBE_NEWS_HOME_SEARCH_UNLOGIN = "click_subscribe_news_channel_in_homepage_search_result_had_subscribed_for_notlogin";
	public static String EVENT_CLICK_SUBSCRIBE_NEWS_HOME_SEARCH_LOGIN = "click_subscribe_news_channel_in_homepage_search_result_had_subscribed_for_login";
	
	
	public static String EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_HAS_SUB_UNLOGIN = "click_subscribe_channel_in_homepage_search_result_had_subscribed_for_notlogin";
	public static String EVENT_CLICK_SUBSCRIBE_CHANNEL_HOME_SEARCH_HAS_SUB_LOGIN = "click_subscribe_channel_in_homepage_search_result_had_subscribed_for_login";
	
	public static String EVENT_CLICK_CHANNEL_ITEM_HOME_LOGIN = "click_one_in_list_in_homepage_search_result_had_subscribed_for_login";
	public static String EVENT_CLICK_CHANNEL_ITEM_HOME_UNLOGIN = "click_one_in_list_in_homepage_search_result_had_subscribed_for_notlogin";
	
	/**
	 * More buttons in home search results for the project, news and local sections, each section
	 * paired by login state. Back and item events for the expanded lists follow.
	 */
	public static String EVENT_CLICK_SEARCH_MORE_PROJECT_HAS_SUB_LOGIN = "click_more_project_information_for_homepage_search_result_had_subscribed_for_login";
	public static String EVENT_CLICK_SEARCH_MORE_PROJECT_HAS_SUB_UNLOGIN = "click_more_project_information_in_homepage_search_result_had_subscribed_for_notlogin";
	
	public static String EVENT_CLICK_SEARCH_MORE_NEWS_HAS_SUB_LOGIN = "click_more_news_information_in_homepage_search_result_had_subscribed_for_login";
	public static String EVENT_CLICK_SEARCH_MORE_NEWS_HAS_SUB_UNLOGIN = "click_more_news_information_in_homepage_search_result_had_subscribed_for_notlogin";
	
	public static String EVENT_CLICK_SEARCH_MORE_LOCAL_HAS_SUB_LOGIN = "click_more_local_information_in_homepage_search_result_had_subscribed_for_login";
	public static String EVENT_CLICK_SEARCH_MORE_LOCAL_HAS_SUB_UNLOGIN = "click_more_local_information_in_homepage_search_result_had_subscribed_for_notlogin";
	
	public static String EVENT_CLICK_SEARCH_MORE_NEWS_BACK_LOGIN="click_back_in_more_news_information_in_homepage_search_result_had_subscribed_for_login";
	public static String EVENT_CLICK_SEARCH_MORE_NEWS_BACK_UNLOGIN="click_back_in_more_news_information_in_homepage_search_result_had_subscribed_for_notlogin";
	
	public static String EVENT_CLICK_SEARCH_MORE_NEWS_ITEM_UNLOGIN="click_onenewslist_in_more_localproject_information_in_homepage_search_result_had_subscribed_for_notlogin";
	public static String EVENT_CLICK_SEARCH_MORE_NEWS_ITEM_LOGIN = "click_onenewslist_in_more_localproject_information_in_homepage_search_result_had_subscribed_for_login";
	
	public static String EVENT_CLICK_SEARCH_MORE_BOOKED_BACK_UNLOGIN = "click_back_in_more_recommand_project_information_in_homepage_search_result_had_subscribed_for_notlogin";
	public static String EVENT_CLICK_SEARCH_MORE_BOOKED_BACK_LOGIN = "click_back_in_more_recommand_project_information_in_homepage_search_result_had_subscribed_for_login";
	
	
	/**
	 * Channel search results screen: subscribe, open-item and more-section taps. These are
	 * declared as separate login and not-logged-in ids, like the home search group.
	 */
	public static String EVENT_CLICK_SUBSCRIBE_CHANNEL_CHANNEL_SEARCH_UNLOGIN = "click_subscribe_channel_in_channel_search_result_for_notlogin";
	public static String EVENT_CLICK_SUBSCRIBE_NEWS_CHANNEL_SEARCH_UNLOGIN = "click_subscribe_news_in_channel_search_result_for_notlogin";
	
	public static String EVENT_CLICK_SUBSCRIBE_CHANNEL_CHANNEL_SEARCH_LOGIN = "click_subscribe_channel_in_channel_search_result_for_login";
	public static String EVENT_CLICK_SUBSCRIBE_NEWS_CHANNEL_SEARCH_LOGIN = "click_subscribe_news_in_channel_search_result_for_login";
	
	public static String EVENT_CLICK_ITEM_CHANNEL_SEARCH_LOGIN = "click_one_list_in_channel_search_result_for_login";
	public static String EVENT_CLICK_ITEM_CHANNEL_SEARCH_UNLOGIN = "click_one_list_in_channel_search_result_for_notlogin";
	
	public static String EVENT_CLICK_MORE_CHANNEL_CHANNEL_SEARCH_LOGIN = "click_more_project_informationn_in_channel_search_result_for_login";
	public static String EVENT_CLICK_MORE_CHANNEL_CHANNEL_SEARCH_UNLOGIN= "click_more_project_informationn_in_channel_search_result_for_notlogin";
	
	public static String EVENT_CLICK_MORE_NEWS_CHANNEL_SEARCH_LOGIN = "click_more_news_informationn_in_channel_search_result_for_login";
	public static String EVENT_CLICK_MORE_NEWS_CHANNEL_SEARCH_UNLOGIN = "click_more_news_informationn_in_channel_search_result_for_notlogin";
	public static String EVENT_CLICK_MORE_BOOKED_CHANNEL_SEARCH_LOGIN = "click_more_subscribed_project_in_channel_search_result_for_login";
	public static String EVENT_CLICK_MORE_BOOKED_CHANNEL_SEARCH_UNLOGIN = "click_more_subscribed_project_in_channel_search_result_for_notlogin";
	
		/**
		 * Home navigation menu events. Apart from this first one, these values carry no
		 * login-state suffix, so the id alone does not record whether the user was logged in.
		 */
		public static String EVENT_CLICK_ATTENTION_LEFT_MENU = "click_ﬂow_project_in_homepage_navigation_for_login";
		public static String EVENT_CLICK_COLLECTION_LEFT_MENU ="click_collect_news_in_homepage_navigation";
		public static String EVENT_CLICK_CHANNEL_EXPAND_LEFT_MENU ="click_subscirbed_channel_to_expansion_homepage_navigation";
		/**
		 * This pair splits a tap on channel keywords by count. The under3 value is for fewer than
		 * three, and the other is for three or more. Nothing in this class checks the count; the
		 * caller decides.
		 */
		public static String EVENT_CLICK_CHANNEL_LESS_THAN_THRESS_LEFT_MENU ="click_channel_keywords_quantity_under3_in_homepage_navigation";
		public static String EVENT_CLICK_CHANNEL_LEFT_MENU ="click_channel_keywords_subscribed_channel_not_less_than3_in_homepage_navigation";
		public static String EVENT_CLICK_CHANNEL_MANAGE_LEFT_MENU ="click_control_channel_subscribed_channel_not_less_than3_in_homepage_navigation";
		
		/**
		 * Followed project list page. Attention and unattention taps exist only as logged-in ids,
		 * while item taps and pull-up loading have ids for both states.
		 */
		public static String EVENT_CLICK_ATTENTION_ON_ATTENTIONPAGE_LOGIN ="click_ﬂow_in_ﬂowed_project_list_for_login";
		public static String EVENT_CLICK_UNATTENTION_ON_ATTENTIONPAGE_LOGIN ="click_cancel_ﬂow_in_ﬂowed_project_list_for_login";
		
		public static String EVENT_CLICK_ITEM_ON_ATTENTIONPAGE_UNLOGIN ="click_one_project_in_ﬂowed_project_list_for_notlogin";
		public static String EVENT_CLICK_ITEM_ON_ATTENTIONPAGE_LOGIN ="click_one_project_in_ﬂowed_project_list_for_login";
		/**
		 * The pull-up values name the project list, while the collection page pull-ups below name
		 * the news list. Those words are what tell the two screens apart in reports.
		 */
		public static String EVENT_PULL_UP_ON_ATTENTIONPAGE_UNLOGIN ="drag_upward_project_list_loading_more_info_for_notlogin";
		public static String EVENT_PULL_UP_ON_ATTENTIONPAGE_LOGIN ="drag_upward_project_list_loading_more_info_for_login";
		
		/**
		 * Collected news list page, laid out like the followed project group: collect and
		 * uncollect only for logged in, item and pull-up for both states.
		 */
		public static String EVENT_CLICK_COLLECT_ON_COLLECTIONPAGE_LOGIN ="click_collect_news_in_collected_news_list_for_login";
		public static String EVENT_CLICK_UNCOLLECT_ON_COLLECTIONPAGE_LOGIN ="click_cancel_collect_news_in_collected_news_list_for_login";
		public static String EVENT_CLICK_ITEM_ON_COLLECTIONPAGE_UNLOGIN ="click_one_news_in_collected_project_list_for_notlogin";
		public static String EVENT_CLICK_ITEM_ON_COLLECTIONPAGE_LOGIN ="click_one_news_in_collected_project_list_for_login";
		public static String EVENT_PULL_UP_ON_COLLECTIONPAGE_UNLOGIN ="drag_upward_news_list_loading_more_info_for_notlogin";
		public static String EVENT_PULL_UP_ON_COLLECTIONPAGE_LOGIN ="drag_upward_news_list_loading_more_info_for_login";
		
		/**
		 * Channel management page events. None of these values carries a login-state suffix.
		 */
		public static String EVENT_CLICK_PLUS_ON_CHANNELMANAGEPAGE ="click_plus_in_navigation_control_channels";
		public static String EVENT_CLICK_CANCEL_ON_CHANNELMANAGEPAGE ="click_cancel_ﬂow_in_control_channel_pages";
		public static String EVENT_CLICK_TOP_ON_CHANNELMANAGEPAGE ="click_top_in_control_channel_pages";
		public static String EVENT_CLICK_CANCELTOP_ON_CHANNELMANAGEPAGE ="click_cancel_top_in_control_channel_pages";


	
	/**
	 * Sends the given id unchanged as a custom event through MobclickAgent, with the context from
	 * GeneralHelper.getApplicationContext(). Nothing here checks that the string is one of the ids
	 * declared above.
	 */
	public void onEvent(String event) {
		MobclickAgent.onEvent(GeneralHelper.getApplicationContext(), event);
	}

}
