/*
 * Sends GET requests through a shared HttpUtils and reports each stage to a Handler as a Message.
 * Its what field is one of the LOAD_ codes, arg1 is the caller's tag, and obj is the payload.
 * Every overload funnels into the six-argument LoadData. That method expects a JSON reply with a
 * numeric err_code. When a class is given, the reply is turned by Gson into a PhotoBean or
 * SettingBean, or into a List of Cate or Album. When the class is null, the raw data field is sent
 * as a string. The quiet flag suppresses the loading, error, empty and no-more messages.
 */
package com.quasarix.ms.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasarix.ms.utils.Helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	数据加载模块
 */
public class LoaderModel{
	/**
	 * JSON field names read from every reply; err_code must parse as an integer.
	 */
	public static final String DATA_FIELD_STATUS = "err_code";
	public static final String DATA_FIELD_DATA = "data";
	public static final String DATA_FIELD_TOTAL_PAGE = "totalPage";
	public static final String DATA_FIELD_CURRENT_PAGE = "currentPage";

	public static final int DATA_STATUS_SUCCESS = 0;
	public static final int DATA_STATUS_FAILURE = -1;

//		数据加载标记
	public static final int LOAD_FLAG_NONE = 0;
//		加载状态
	public static final int LOAD_DATA_LOADING = 100;
//		加载数据完成
	public static final int LOAD_DATA_SUCCESS = 101;
//		加载更多完成
	public static final int LOAD_MORE_SUCCESS = 102;
//		加载数据失败
	public static final int LOAD_DATA_FAILURE = 103;
//		数据解析异常
	public static final int LOAD_DATA_EXCEPTION = 104;
//		网络不可用
	public static final int LOAD_Wifi_EXCEPTION = 105;

//		数据已加载完毕
	public static final int LOAD_DATA_NOMORE = 106;
//		无数据
	public static final int LOAD_DATA_EMPTY = 107;

	/**
	 * Default for the overloads without a quiet argument, so they report every stage.
	 */
	public static final boolean LOAD_DATA_QUIET = false;//载入数据提示
	/**
	 * A null data argument means the response body itself is parsed.
	 */
	public static final String LOAD_DATA_NONE = null;//载入数据字段

	private Context mContext;
	private HttpUtils mHttp;
	private Handler mHandler;
	/**
	 * Left null by the three-argument constructor, so the overloads that use mUrl only fit the
	 * four-argument one.
	 */
	private String mUrl;

	public LoaderModel(Context context,HttpUtils http,Handler handle,String url){
		mContext = context;
		mHttp = http;
		mHandler = handle;
		mUrl = url;
	}

	public LoaderModel(Context context,HttpUtils http,Handler handle){
		mContext = context;
		mHttp = http;
		mHandler = handle;
	}


	public HttpHandler LoadData(int tag){
		return LoadData(tag,mUrl);
	}

	public HttpHandler LoadData(){
		return LoadData(LOAD_FLAG_NONE,mUrl);
	}

	public HttpHandler LoadData(String url){
		return LoadData(LOAD_FLAG_NONE,url);
	}

	public HttpHandler LoadData(String url, Class oClass){
		return LoadData(LOAD_FLAG_NONE, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, LOAD_DATA_NONE, oClass);
	}

	/**
	 * The request is still sent, but the given data string is parsed instead of the reply once it
	 * succeeds.
	 */
	public HttpHandler LoadData(String url, String data){
		return LoadData(LOAD_FLAG_NONE, url, data);
	}

	public HttpHandler LoadData(String url, String data,Class oClass){
		return LoadData(LOAD_FLAG_NONE, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, data, oClass);
	}

	public HttpHandler LoadData(int tag, String url,String data, Class oClass){
		return LoadData(tag, url, LOAD_DATA_QUIET, LOAD_FLAG_NONE, data, oClass);
	}


	public HttpHandler LoadData(int tag, String url){
		return LoadData(tag, url, LOAD_DATA_NONE);
	}

	public HttpHandler LoadData(int tag, String url, String data){
		// Passes a null class, so success delivers the data field as a plain string.
		return LoadData(tag,url,LOAD_DATA_QUIET,LOAD_FLAG_NONE,data,null);
	}

	public HttpHandler LoadData(int tag,String url,boolean quiet,String data){
		return LoadData(tag,url,quiet,LOAD_FLAG_NONE,data,null);
	}


	/**
	 * A successFlag of LOAD_FLAG_NONE (0) is reported as LOAD_DATA_SUCCESS (101); passing
	 * LOAD_MORE_SUCCESS (102) lets the handler tell a page append from a first load. Returns null
	 * when there is no network, otherwise the handle of the request.
	 */
	public HttpHandler LoadData(int tag,String url,boolean quiet,final int successFlag,final String data, final Class oClass){
		Log.e("fuck","@url="+url);

		// Stays null on the no-network path, so callers must check before cancelling.
		HttpHandler mLoadHandler = null;
		if( !Helper.isNetworkAvailable(mContext) ){
			if( !quiet ){
				mHandler.sendMessage(mHandler.obtainMessage(LOAD_Wifi_EXCEPTION,tag,0,null));
			}

		}else{
			final boolean isQuiet = quiet;
			// The request runs asynchronously; the callbacks below fire later through HttpUtils,
			// after this method has returned.
			mLoadHandler = mHttp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {}

				@Override
				public void onSuccess(ResponseInfo<String> res) {
					String mData;
					if( data != null ){
						mData = data;
					}else{
						mData = res.result;
					}
					int mSuccessFlag;
					if( successFlag == LOAD_FLAG_NONE ) {
						mSuccessFlag = LOAD_DATA_SUCCESS;
					}else{
						mSuccessFlag = successFlag;
					}
					try {
						JSONObject mJson = new JSONObject(mData);
						// The status is read as a string and parsed, so a non-numeric err_code
						// throws and ends in LOAD_DATA_EXCEPTION.
						int status = Integer.valueOf(mJson.getString(DATA_FIELD_STATUS));
						if (status != DATA_STATUS_SUCCESS) {
							// On a non-zero status the data field holds the error text sent to the
							// handler.
							String errorMsg = mJson.getString(DATA_FIELD_DATA);
							if( !isQuiet ){
								mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_FAILURE,tag,0,errorMsg));
							}
						} else {
							if ( isQuiet ) {
								Log.e("fuck", "mData=" + mData);
							}
							if (oClass != null) {	//非空时转对象
								JSONArray data = null;
								int totalCount = 0;
								// Only Cate and Album lists have known array paths: Cate reads
								// data.site, Album reads the top-level data array plus
								// _meta.totalCount. Any other class leaves the array null, so the
								// list stays empty.
								if( oClass == Cate.class ) {
									JSONObject mobj = mJson.getJSONObject("data");
									data = mobj.getJSONArray("site");
								}else if( oClass == Album.class ){
									data = mJson.getJSONArray("data");
									JSONObject _meta = mJson.getJSONObject("_meta");
									totalCount = _meta.optInt("totalCount");
								}else if( oClass == PhotoBean.class ){
									JSONObject mdata = mJson.getJSONObject("data");
									Gson gson = new Gson();
									PhotoBean photoBean = (PhotoBean) gson.fromJson(mdata.toString(), oClass);
									mHandler.sendMessage(mHandler.obtainMessage(mSuccessFlag,tag,0,photoBean));
									// Single objects are sent even in quiet mode and skip the
									// empty and paging checks.
									return;
								}else if( oClass == SettingBean.class ){
									JSONObject mdata = mJson.getJSONObject("data");
									Gson gson = new Gson();
									SettingBean settingBean = (SettingBean) gson.fromJson(mdata.toString(), oClass);
									mHandler.sendMessage(mHandler.obtainMessage(mSuccessFlag,tag,0,settingBean));
									return;
								}
								List list = new ArrayList();
								for( int i=0; data!=null && i<data.length(); i++ ){
									JSONObject mObj = data.getJSONObject(i);
									Gson gson = new Gson();
									Object object = gson.fromJson(mObj.toString(), oClass);
									list.add(object);
								}
								// A non-empty list is sent even in quiet mode, with arg2 holding
								// totalCount, which stays 0 for anything but Album.
								if( list.size() >= 1 ){
									mHandler.sendMessage(mHandler.obtainMessage(mSuccessFlag,tag,totalCount,list));
								}else if( !isQuiet ) {
									mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_EMPTY,tag,0,null));
								}
								int totalPage = mJson.optInt(DATA_FIELD_TOTAL_PAGE,0);
								int currentPage = mJson.optInt(DATA_FIELD_CURRENT_PAGE,0);
								// Sent after the list when both counters are present and the last
								// page is reached, for example totalPage 3 and currentPage 3
								// yields the success message and then LOAD_DATA_NOMORE.
								if( ( totalPage != 0 ) && ( currentPage != 0 ) && (totalPage <= currentPage) && !isQuiet ){
									mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_NOMORE,tag,0,null));
								}
							} else {
								if (!isQuiet) {
									mHandler.sendMessage(mHandler.obtainMessage(mSuccessFlag, tag, 0, mJson.getString(DATA_FIELD_DATA)));
								}
							}
						}
					} catch (Exception e) {
						Log.e("fuck","LOAD_DATA_EXCEPTION="+e.getMessage());
						e.printStackTrace();
						// Parse and Gson errors share LOAD_DATA_EXCEPTION with network failures,
						// so the handler cannot tell them apart.
						if( !isQuiet ){
							mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_EXCEPTION, tag, 0, null));
						}
					}
				}

				@Override
				public void onStart() {
					if( !isQuiet ){
						mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_LOADING,tag,0,null));
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Log.e("fuck", "update http onFailure");
					if( !isQuiet ){
						mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_EXCEPTION,tag,0,null));
					}
				}
			});
		}
		return mLoadHandler;
	}

}
