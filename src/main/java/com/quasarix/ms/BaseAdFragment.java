/*
 * Fragment base that, in onCreate, takes the shared HTTP client from BaseApplication, sets its
 * cache expiry to 3000 ms and opens a DbUtils database; it needs an attached activity when
 * onCreate runs.
 */
package com.quasarix.ms;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

@SuppressWarnings("unused")
public class BaseAdFragment extends Fragment {
	protected DbUtils db;
	protected BaseApplication mApp;
	protected HttpUtils http;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (BaseApplication) getActivity().getApplication();
		if (http == null) {
			http = mApp.getHttp();
			http.configCurrentHttpCacheExpiry(3000);// 设置缓存，3秒失效
		}
		if (db == null) {
			db = DbUtils.create(getActivity());
		}
	}
}
