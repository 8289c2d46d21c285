package com.bravofen.app.httpservice;

public class ConstValue {
	// HTTP server address
	public static String HTTP_SERVER_ADDRESS = "http://app.sonar.example:8000/%1$s";
	// http address for a specific website
	public static String HTTP_NORMAL_ADDRESS = "http://app.sonar.example:8000/site/%1$s/?%1$s=%2$d&mode=normal";
	// http address for a specific website
	public static String HTTP_CONTENT_ADDRESS = "http://app.sonar.example:8000/site/%1$s/?%1$s=%2$d&mode=content_only";
	// http address for a specific website
	public static String HTTP_SHARE_ADDRESS = "http://app.sonar.example:8000/site/%1$s/?%1$s=%2$d&mode=share";
	// HTTP return image address
	public static String HTTP_IMAGE_ADDRESS = "http://app.sonar.example:8000/media/%1$s";
	// Photo path
	public static String PHOTO_ADDRESS = "http://app.sonar.example:8000/upload/%1$s";
	// Registration Agreement
	public static String AGREEMENT = "http://cdn.sonar.example/docs/agreement.html";
	// About page
	public static String ABOUT = "http://app.sonar.example:8000/web/app/about.html";

	/* Log file name */
	public static String LOG_FILE_NAME = "/StatisticDemoLog.txt";

	// Bulletin Type
	public static String BULLETIN_BIDDING = "010001"; // Bidding
	public static String BULLETIN_UPDATED = "010002"; // Updated
	public static String BULLETIN_BIDDED = "010003"; // Bidded
	public static String BULLETIN_DISCARD_BID = "010004"; // Discard bid
	public static String BULLETIN_OTHER_BID = "010005"; // Other bid
	// Bulletin Type Data Information
	public static String BULLETIN_BIDDING_VALUE = "招标公告"; // Bidding
	public static String BULLETIN_UPDATED_VALUE = "更正公告"; // Updated
	public static String BULLETIN_BIDDED_VALUE = "中标公告"; // Bidded
	public static String BULLETIN_DISCARD_BID_VALUE = "废标公告"; // Discard bid
	public static String BULLETIN_OTHER_BID_VALUE = "其他公告"; // Other bid

	// Database
	public static String DATABASE_1 = "1"; // government
	public static String DATABASE_2 = "2"; // construction
	public static String DATABASE_3 = "3"; // finance
	public static String DATABASE_4 = "4"; // agency
	public static String DATABASE_5 = "5"; // communicate
	public static String DATABASE_6 = "6"; // teaching
	public static String DATABASE_7 = "7"; // medical treatment
	// Database Data Information
	public static String DATABASE_VALUE_1 = "政"; // government
	public static String DATABASE_VALUE_2 = "工"; // construction
	public static String DATABASE_VALUE_3 = "金"; // finance
	public static String DATABASE_VALUE_4 = "代"; // agency
	public static String DATABASE_VALUE_5 = "交"; // communicate
	public static String DATABASE_VALUE_6 = "教"; // teaching
	public static String DATABASE_VALUE_7 = "医"; // medical treatment

	// Channel detail Hash
	public static String PROJECT_KEY = "Project";
	// Visitor Level
	public static int VISITOR_LEVEL = 3;
	// Waiting time of SMS
	public static int WAITING_SMS_TIME = 60;
	// Limit of name
	public static int LIMIT_FOR_NAME = 30;
	// Limit of company
	public static int LIMIT_FOR_COMPANY = 100;

	// Abbreviation File
	public static String ABBREVIATION_FILE = "abbreviation.xml";
	// City File
	public static String CITY_FILE = "area.xml";
	// Category File
	public static String CATEGORY_FILE = "category.xml";

	// Init flag
	public static String INIT_BUNDLE_FLAG = "init";
	// Result flag
	public static String RESULT_BUNDLE_FLAG = "result";
	// Extra flag
	public static String EXTRA_BUNDLE_FLAG = "extra";

	// WeiXin APP ID
	public static String APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	public static String WeiBo_Share_ID = "WEIBO_APP_KEY_PLACEHOLDER";

	// Contact information
	public static String CONTACT_NUMBER = "01000000000";
	public static String CONTACT_EMAIL = "contact@sonar.example";
}
