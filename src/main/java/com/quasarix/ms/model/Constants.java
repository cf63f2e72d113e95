/*
 * Holds the app's fixed values: request addresses, ad identifiers, numeric ad placement and
 * channel codes, string setting keys and two display switches. Most request addresses are built on
 * BASE_URL and end in a query prefix that the caller completes. TAG is the intent extra key
 * MoreCateAdapter uses to hand a tag name to TagActivity.
 */
package com.quasarix.ms.model;

/**
 * 常量类
 */
public class Constants {


	/****************接口地址**********************/
	public static final String BASE_URL = "https://api.example/api/";//接口基本地址
	/**
	 * These addresses, and the ones below that skip BASE_URL, are used exactly as written, with
	 * nothing appended.
	 */
	public static final String URL_SETTING = "http://config.example/";//初始化
	public static final String URL_SETTING_RECOMMEND = "http://config.example/";//初始化
	public static final String URL_ABOUT_PIC = "http://config.example/";//关于我们
	/**
	 * Ends with the album_id parameter name, so the caller appends the album id directly, for
	 * example the id 42 gives "...album_id=42".
	 */
	public static final String URL_COLLECT = BASE_URL+"v1/album/collect-counter?album_id=";//妹子图 点赞
	/**
	 * Ends with "?", so the caller must append the full query string; the list, recommend and view
	 * addresses below follow the same rule.
	 */
	public static final String URL_TAG = BASE_URL+"v1/album/tag?";//根据tag获取妹子图
	public static final String URL_DOWNLOAD = BASE_URL+"v1/album/download-counter?album_id=";//页面下载
	public static final String URL_RECOMMEND = BASE_URL+"v1/album/list?";//首页
	/**
	 * The caller appends the package name after "package_name=".
	 */
	public static final String URL_CATE = BASE_URL+"v1/server/setting?package_name=";//妹子图分类
	public static final String URL_LIST = BASE_URL+"v1/album/list?";//列表页列表
	public static final String URL_PAGE = BASE_URL+"v1/album/view?";//列表页详情
	public static final String URL_FOCUS = "http://config.example/";//焦点图获取
	public static final String URL_AD_LAUNCH = "http://config.example/";//启动广告
	public static final String URL_AD_PAGE = "http://config.example/";//列表页广告
	public static final String URL_AD_BAR = "http://config.example/";//首页底部小条广告
	public static final String URL_FEEDBACK =BASE_URL+"v1/feedback/create";  //意见反馈
	/**
	 * The caller appends the ad id after "ad_id=".
	 */
	public static final String URL_AD_CLICK =BASE_URL+"v1/server/ad-click?ad_id="; //广告点击统计
	public static final String URL_AD_RECOMMEND ="https://privacy.example/privacy2.html";

	/****************广告ID**********************/
	public static final String GDT_APPID = "YOUR_GDT_APP_ID";//gdt AppId
	public static final String GDT_PAGE = "YOUR_GDT_PAGE_AD_ID";//gdt 列表页广告ID
	public static final String GDT_LAUNCH= "YOUR_GDT_LAUNCH_AD_ID";//启动广告ID
	public static final String GDT_BAR = "YOUR_GDT_BAR_AD_ID";//gdt 底导广告ID
	public static final String BD_APPID = "YOUR_BD_APP_ID";//BD AppId

	/****************广告类型**********************/
	public static final int AD_PAGE = 2;//列表页广告类型
	public static final int AD_FLOAT = 1;//fix广告类型
	public static final int AD_BOTTOM_BAR = 3;//底导广告类型
	/**
	 * Channel codes 0 to 2 overlap the placement codes, since AD_FLOAT and AD_TYPE_BD are both 1,
	 * so a value can only be read against the group it came from.
	 */
	public static final int AD_TYPE_GDT = 0; //广点通
	public static final int AD_TYPE_BD = 1;//百度渠道
	public static final int AD_TYPE_WEB = 2;//web自定义渠道
	/**
	 * A separate channel code range, 11 to 13, that does not collide with the codes above.
	 */
	public static final int GDT_AD = 11;//广点通渠道
	public static final int COUSTOM_AD = 12;//自定义渠道
	public static final int HEADLINES_AD = 13;//头条渠道


	public static final String HEADLINES_APPID = "YOUR_HEADLINES_APP_ID";//头条 AppId

	public static final String HEADLINES_BANNER_AD_CODE = "YOUR_HEADLINES_BANNER_AD_CODE";

	public static final String HEADLINES_INSERT_AD_CODE = "YOUR_HEADLINES_INSERT_AD_CODE";


	public static final String HEADLINES_FULL_VIDEO_AD_CODE = "YOUR_HEADLINES_FULL_VIDEO_AD_CODE";

	/**
	 * 配置相关
	 */
	public static final String VIEWPAGER = "viewpager";
	/**
	 * String keys for stored setting values; each key must stay unique, or two settings would
	 * share one slot.
	 */
	public static final String SETTING = "setting";
	public static final String SETTING_LAUNCHTIME = "setting_launchTime";//启动时间
	public static final String SETTING_BARAD = "setting_barAd";
	public static final String SETTING_WIFI_DOWNLOAD = "setting_wifi_down";//是否启用wifi下载的标记
	public static final String SETTING_FLOATAD = "setting_float_ad";
	public static final String SETTING_BOTTOM_BAR_AD = "setting_bottom_bar_ad";
	public static final String SETTING_INDEXAD = "setting_indexAd";
	public static final String SETTING_INDEXADSHOWLASTTIME = "setting_indexAdShowLastTime";//照片页广告上次显示广告时间
	public static final String SETTING_INDEXADTIME = "setting_indexAdTime";
	public static final String SETTING_INDEXBARAD = "setting_indexBarAd";
	public static final String SETTING_INDEXADTYPE = "setting_indexAdType";
	public static final String SETTING_LAUNCHADTIME = "setting_launchADTime";//启动广告
	public static final String SETTING_PHOTOBAR = "setting_photoBar";
	public static final String SETTING_BARREFRESH = "setting_barRefresh";
	public static final String SETTING_CUSTOMAD = "setting_custom_ad";
	public static final String SETTING_CUSTOMAD_FLOAT = "setting_custom_ad_float";
	public static final String SETTING_CUSTOMAD_BAR = "setting_custom_ad_bar";
	public static final String SETTING_ADTYPEPAGE = "setting_adTypePage";
	public static final String SETTING_ADTYPEBAR = "setting_adTypeBar";
	public static final String SETTING_ADTYPELAUNCH = "setting_adTypeLaunch";
	public static final String SETTING_ADFLAG = "setting_adFlag";

	/**
	 * 其他参数
	 */
	public static final String TAG = "photo_tag";
	public static final int REFRESH_PAGE_AD_TIME = 5;//刷新照片页广告的时间


	/**
	 * 外部参数
	 */
	public static final boolean isSHOWAD = true;//是否展示广告
	public static final boolean isTencentAPK = true;//是否是tencent的apk


}
