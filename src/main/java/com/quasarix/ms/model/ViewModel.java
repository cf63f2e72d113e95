/*
 * Switches a page between its content and a set of state views for loading, no network, empty and
 * failure. Once hasData is set, it reports the same states with a tip dialog instead, so content
 * already on screen stays visible. The constructor looks up every view by fixed ids, so the root
 * must contain them all. The context must be an Activity for the dialog cast. mCurrentView
 * remembers the state view last shown, so the next switch can hide it.
 */
package com.quasarix.ms.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quasarix.ms.widget.dialog.TipDialog;
import com.tellalia.jinqu.R;

/**
 *	界面展示模块
 */
public class ViewModel {
	private Context mContext;
	protected View mRootView;
	/**
	 * The state view shown last; showPageLoading hides it so only one state is visible at a time.
	 */
	protected View mCurrentView;

	protected View mPageContent;
	protected View mPageLoading;

	protected View mViewFailure;
	protected View mViewEmpty;
	protected View mViewLoading;
	protected View mViewWifi;
	/**
	 * Chooses between full-page state views (false) and tip dialogs (true); callers set it through
	 * setHasData once content is shown.
	 */
	protected boolean hasData = false;

	protected TipDialog mTipDialog;

	public ViewModel(Context context,View root){
		mContext = context;
		mRootView = root;
		// Throws ClassCastException unless the context is an Activity.
		mTipDialog = new TipDialog((Activity) mContext);
		mPageContent = mRootView.findViewById(R.id.page_content);
		mPageLoading = mRootView.findViewById(R.id.page_loading);
		mViewFailure = mRootView.findViewById(R.id.view_failure);
		mViewEmpty = mRootView.findViewById(R.id.view_empty);
		mViewLoading = mRootView.findViewById(R.id.view_Loading);
		mViewWifi = mRootView.findViewById(R.id.view_wifi);
	}

	public void iniPage(){

	}

	/**
	 * Hides the content and any earlier state view before one of the showView methods makes its
	 * own view visible and records it.
	 */
	public void showPageLoading(){
		mPageContent.setVisibility(View.GONE);
		mPageLoading.setVisibility(View.VISIBLE);
		if(mCurrentView!=null){
			mCurrentView.setVisibility(View.GONE);
		}
	}

	public void showPageContent(){
		mPageLoading.setVisibility(View.GONE);
		mPageContent.setVisibility(View.VISIBLE);
	}

	public void showLoading(){
		if(!hasData){
			showViewLoading();
		}else{
			showTipLoading();
		}
	}

	public void showWifi(){
		if(!hasData){
			showViewWifi();
		}else{
			showTipWifi();
		}
	}

	public void showEmpty(){
		if(!hasData){
			showViewEmpty();
		}else{
			showTipEmpty();
		}
	}

	public void showFailure(){
		if(!hasData){
			showViewFailure();
		}else{
			showTipFailure();
		}
	}

	public void showViewLoading(){
		showPageLoading();
		mViewLoading.setVisibility(View.VISIBLE);
		mCurrentView = mViewLoading;
	}

	public void showViewWifi(){
		showPageLoading();
		mViewWifi.setVisibility(View.VISIBLE);
		mCurrentView = mViewWifi;
	}

	public void showViewEmpty(){
		showPageLoading();
		mViewEmpty.setVisibility(View.VISIBLE);
		mCurrentView = mViewEmpty;
	}

	public void showViewFailure(){
		showPageLoading();
		mViewFailure.setVisibility(View.VISIBLE);
		mCurrentView = mViewFailure;
	}

	public void showTipLoading(){
		// The loading tip stays up (no auto hide), while the wifi, empty, failure and no-more tips
		// hide on their own.
		showTip(R.drawable.tipdialog_alert,R.string.tip_loading,false);
	}

	public void showTipWifi(){
		showTip(R.drawable.tipdialog_alert,R.string.tip_load_wifi_failure,true);
	}

	public void showTipEmpty(){
		showTip(R.drawable.tipdialog_alert,R.string.tip_load_data_no,true);
	}

	public void showTipFailure(){
		showTip(R.drawable.tipdialog_alert,R.string.tip_load_data_failure,true);
	}

	public void showTipNomore(){
		showTip(R.drawable.tipdialog_alert,R.string.tip_load_data_nomore,true);
	}

	/**
	 * Takes ready text; the overload below takes a string resource id, and both set up and show
	 * the same shared dialog.
	 */
	public void showTip(int picRes,String txt,boolean isAutoHide){
		mTipDialog.setAutoHide(isAutoHide);
		mTipDialog.setPicURL(picRes);
		mTipDialog.getTxt().setText(txt);
		mTipDialog.show();
	}

	public void showTip(int picRes,int txt,boolean isAutoHide){
		mTipDialog.setAutoHide(isAutoHide);
		mTipDialog.setPicURL(picRes);
		mTipDialog.getTxt().setText(txt);
		mTipDialog.show();
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
}
