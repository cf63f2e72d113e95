/*
 * Application object holding state shared by all screens: one HttpUtils client, the image loader
 * setup, and three maps of ads keyed by ad id for float, page and bottom-bar slots. onCreate
 * builds the client with 3-second timeouts and initialises ImageLoader once per process.
 * setCustomAdMap fills one ad map from a fresh list, using a JSON map of ad id to package name
 * kept in preferences to decide which ads to leave out. The activity and fragment bases read these
 * maps and the client through the getters.
 */
package com.quasarix.ms;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.CustomAd;
import com.quasarix.ms.utils.Helper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	private HttpUtils http;

	/**
	 * Filled by setCustomAdMap for AD_FLOAT ads.
	 */
	private Map<String, CustomAd> customAdBarMap = new HashMap<String, CustomAd>();
	private Map<String, CustomAd> customAdMap = new HashMap<String, CustomAd>();
	private Map<String, CustomAd> customAdBottomBarMap = new HashMap<String, CustomAd>();

	public List<String> tags = new ArrayList<String>();

	public boolean isShow3GDialog = false;

	public HttpUtils getHttp() {
		return http;
	}

	public void setHttp(HttpUtils http) {
		this.http = http;
	}

	public Map<String, CustomAd> getCustomAdMap() {
		return customAdMap;
	}

	public Map<String, CustomAd> getCustomAdBarMap() {
		return customAdBarMap;
	}

	public Map<String, CustomAd> getCustomAdBottomBarMap() {
		return customAdBottomBarMap;
	}

	/**
	 * adType must be AD_FLOAT, AD_PAGE or AD_BOTTOM_BAR, since the switch leaves the target map
	 * null for any other value; entries are only added, so ads from earlier calls stay in the map.
	 */
	public void setCustomAdMap(SharedPreferences mSharedPreferences,
			List<CustomAd> _customAdList, int adType) {
		String key = "setting_custom_ad";
		Map<String, CustomAd> customAdMap = null;
		switch (adType) {
			case Constants.AD_FLOAT:
				customAdMap = this.customAdBarMap;
				key = "setting_custom_ad_float";
				break;
			case Constants.AD_PAGE:
				customAdMap = this.customAdMap;
				key = "setting_custom_ad";
				break;
			case Constants.AD_BOTTOM_BAR:
				customAdMap = this.customAdBottomBarMap;
				key = "setting_bottom_bar_ad";
				break;
		}
		String adJson = mSharedPreferences.getString(key, null);
		if (adJson != null) {
			Log.e("fuck BaseApplication", "ad json =" + adJson);

			Gson _gson = new Gson();
			Map<String, String> adMap = _gson.fromJson(adJson, Map.class);

			// A stored value that parses to null is cleared from preferences, and every ad in the
			// list is added.
			if (adMap == null) {
				mSharedPreferences.edit().putString(key, null).commit();
				for (CustomAd customAd : _customAdList) {
					customAdMap.put(customAd.getAd_id(), customAd);
				}
			} else {
				for (CustomAd customAd : _customAdList) {
					// Ids and package names are compared trimmed, but the ad map is keyed by the
					// untrimmed id.
					if (adMap.containsKey(customAd.getAd_id().trim())) {
						if (customAd
								.getApp_package_name()
								.trim()
								.equals(adMap.get(customAd.getAd_id().trim()).trim())) {
							// Example: stored {"a1":"com.x"} and ad a1 with package com.x; if
							// Helper.hasPackage reports true the ad is left out, otherwise it is
							// added and a1 is removed from the stored map, which is rewritten at
							// once.
							if (!Helper.hasPackage(getApplicationContext(),
									customAd.getApp_package_name())) {
								customAdMap.put(customAd.getAd_id(), customAd);
								adMap.remove(customAd.getAd_id().trim());
								_gson = new Gson();
								mSharedPreferences
										.edit()
										.putString(key, _gson.toJson(adMap))
										.commit();
							}
						} else {
							// A stored entry with a different package name does not block the ad.
							customAdMap.put(customAd.getAd_id(), customAd);
						}
					} else {
						customAdMap.put(customAd.getAd_id(), customAd);
					}
				}
			}
		} else {
			for (CustomAd customAd : _customAdList) {
				customAdMap.put(customAd.getAd_id(), customAd);
			}
		}
	}

	/**
	 * Static, so these counts are shared by the whole process.
	 */
	public static int pageHeadlinesAdClickTimes = 0;
	public static int pageGDTAdClickTimes = 0;

	public void onCreate() {
		super.onCreate();

		if (http == null) {
			http = new HttpUtils();
			// Connection and socket timeouts are both 3000 ms.
			http.configTimeout(3000);
			http.configSoTimeout(3000);
		}

		// ImageLoader config
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.diskCache(new UnlimitedDiskCache(Helper.getCachePath(this)))
				.defaultDisplayImageOptions(options).build();
		// ImageLoader must be initialised before any screen asks it to display an image, which is
		// why this runs in the application's onCreate.
		ImageLoader.getInstance().init(config);

	}
}
