/*
 * Base activity that connects each screen to the state held by BaseApplication. onCreate takes the
 * application's shared HttpUtils client, opens a DbUtils database and opens the "setting"
 * preferences, so it must run before any method that reads mApp. intCustomAdList copies the
 * application's page or bottom-bar ad map into a list owned by this activity. saveData records an
 * ad's id and package name as JSON under the same preference keys that
 * BaseApplication.setCustomAdMap reads back.
 */
package com.quasarix.ms;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.CustomAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class BaseActivity extends FragmentActivity {
	protected List<CustomAd> customAdList;
	protected List<CustomAd> customBottomAdList;
	protected BaseApplication mApp;
	public int fullVideoRestTimes;
	protected HttpUtils http;
	protected DbUtils db;
	private int width;
	private SharedPreferences mSharedPreferences;
	/**
	 * 页面
	 */
	private List<Integer> pageAdKindList = new ArrayList<Integer>();
	private List<Integer> bottomBarAdKindList = new ArrayList<Integer>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageAdKindList.add(Constants.GDT_AD);
		pageAdKindList.add(Constants.HEADLINES_AD);
		bottomBarAdKindList.add(Constants.GDT_AD);
		bottomBarAdKindList.add(Constants.HEADLINES_AD);

		mApp = (BaseApplication) this.getApplication();
		// The client comes from the application, so the 3000 ms cache expiry set here applies to
		// that one shared HttpUtils instance and to every other holder of it.
		if (http == null) {
			http = mApp.getHttp();
			http.configCurrentHttpCacheExpiry(3000);// 设置缓存，3秒失效
		}
		if (db == null) {
			db = DbUtils.create(this);
		}
		mSharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 显示页面广告条
	 */
	public void showPageAd(int fragmentResoureId, int ad_type) {
		showPageAd(fragmentResoureId, ad_type, false);
	}

	/**
	 * Each call builds a new list from a snapshot of the map's values, and an empty map gives an
	 * empty list rather than null; an adType other than AD_PAGE or AD_BOTTOM_BAR leaves both lists
	 * as they were.
	 */
	public void intCustomAdList(int adType) {
		if (adType == Constants.AD_PAGE) {
			customAdList = new ArrayList<CustomAd>();
			if (mApp.getCustomAdMap().size() > 0) {
				for (CustomAd customAd : mApp.getCustomAdMap().values()) {
					customAdList.add(customAd);
				}
			}
		} else if (adType == Constants.AD_BOTTOM_BAR) {
			customBottomAdList = new ArrayList<CustomAd>();
			if (mApp.getCustomAdBottomBarMap().size() > 0) {
				for (CustomAd customAd : mApp.getCustomAdBottomBarMap()
						.values()) {
					customBottomAdList.add(customAd);
				}
			}
		}
	}

	public void showPageAd(int fragmentResoureId, int ad_type, boolean isScroll) {

	}

	public void showPageAd(SharedPreferences mSharedPreferences, int index) {

	}

	private void loadInteractionAd(String codeId) {

	}

	/**
	 * 初始化头条
	 */
	public void initHeadlinesAd() {

	}

	// 存储数据
	private void saveData(CustomAd customAd, int adKind) {
		// Only AD_BOTTOM_BAR switches the key, so every other kind is written under the page-ad
		// key.
		String key = "setting_custom_ad";
		if (adKind == Constants.AD_BOTTOM_BAR) {
			key = "setting_bottom_bar_ad";
		}
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"setting", MODE_PRIVATE);
		String adJson = mSharedPreferences.getString(key, null);

		Map<String, String> adMap = null;

		Gson _gson = new Gson();
		// With no stored value the method starts from an empty map; otherwise it parses the stored
		// JSON object so earlier entries are kept.
		if (adJson == null) {
			adMap = new HashMap<String, String>();
		} else {
			adMap = _gson.fromJson(adJson, Map.class);
		}
		// A repeated ad id overwrites its earlier package name, for example stored {"a1":"p.x"}
		// plus ad a1 with package p.y gives {"a1":"p.y"}.
		adMap.put(customAd.getAd_id(), customAd.getApp_package_name());

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		String jsonResult = _gson.toJson(adMap);
		editor.putString(key, jsonResult).commit();
		Log.e("fuck", "jsonResult=" + jsonResult);
	}

}
