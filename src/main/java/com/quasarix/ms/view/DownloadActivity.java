/*
 * Shows the albums whose localurl column is non-empty, ordered by date, in a pull-to-refresh list,
 * and lets the user select and delete them. Clicks and the adapter's check callback post messages
 * to mHandler, which either reloads the page through DownloadViewModel.iniPage or counts the
 * checked albums to update the check-all label, the count badge and the delete button.
 * DownloadLoaderModel fills and prunes mLists, which is the same list the adapter holds, so the
 * adapter is notified after each change.
 */
package com.quasarix.ms.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.adapter.ListDownloadAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.ViewModel;
import com.quasarix.ms.widget.XListView;
import com.tellalia.jinqu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements XListView.IXListViewListener {
	// 能够点击 
	public static final boolean TAG_CAN_CLICK = true;
	public static final boolean CHECK_ALL = true;

	/** on create view **/
	private final static int ON_CREATE_VIEW = 9;
	//CheckView状态改变
	public static final int CHECK_CHANGE = 10;
	//是否数据改变
	public static final int REQUEST_ISDATACHANGE = 13;

	@ViewInject(R.id.listView)
	private XListView mListView;
	@ViewInject(R.id.list_btn_checkall)
	private Button mBtnCheckall;//全选
	@ViewInject(R.id.list_btn_delete)
	private TextView mBtnDelete;//删除上方的 本身
	@ViewInject(R.id.list_btn_checkcount)
	private TextView mBtnCheckCount;//删除上方的 选中计数
	@ViewInject(R.id.list_btn_delete_wrap)
	private LinearLayout mBtnDeleteWrap;
	@ViewInject(R.id.list_bar_edit)
	private RelativeLayout mBarEdit;	//删除上方的 编辑部分
	@ViewInject(R.id.title_title)
	private TextView mTitleTxt;	//标题文本
	@ViewInject(R.id.title_edit)
	private Button mBtnEdit; //编辑按钮

	@ViewInject(R.id.title_edit)
	private Button mTitleEdit;
	
	/** operator **/
	private XListView.IXListViewListener mListViewListener;
	private List<Album> mLists = new ArrayList<Album>();
	private ListDownloadAdapter mAdapter;

	/** models **/
	private DownloadViewModel mViewModel;
	private DownloadLoaderModel mLoaderModel;
	
	/** vars **/
	private Context mContext;
	private View mView;
	private boolean isEditMode = false;
	
	@OnClick(R.id.title_close)
	public void onCloseClick(View v){
		this.finish();
	}
	
	@OnClick(R.id.title_edit)
	public void onEditClick(View v){
		mViewModel.toggleEditMode();
	}

	@OnClick(R.id.list_btn_checkall)
	public void onCheckAllClick(View v) {
		// The label is the check-all text while not every album is checked, so true checks all and
		// anything else unchecks all; the posted CHECK_CHANGE then updates the label to match.
		mViewModel.toggleCheckAll(mBtnCheckall.getText().equals(getString(R.string.checkall)));
		mHandler.sendEmptyMessage(CHECK_CHANGE);
	}

	@OnClick(R.id.list_btn_delete)
	public void onListDeleteClick(View v) {
		// The tag is written by toggleBtnDelete on each CHECK_CHANGE and is true only while at
		// least one album is checked.
		boolean _canDelete=(Boolean) v.getTag();
		if(_canDelete==TAG_CAN_CLICK){
			mLoaderModel.proceedDelete();
			mViewModel.showTipDeleteSuccess();
			// isEditMode is forced to true so that toggleEditMode flips it to false, which hides
			// the edit bar and restores the Edit label.
			isEditMode=true;
			mAdapter.setEditMode(false);
			mViewModel.toggleEditMode();
			// Reloads from the database after 800 ms, so the list is rebuilt from the updated
			// rows.
			mHandler.sendEmptyMessageDelayed(ON_CREATE_VIEW, 800);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Only the result code is checked. A result of REQUEST_ISDATACHANGE with isDataChange set
		// to true reloads the page.
		switch (resultCode) {
			case REQUEST_ISDATACHANGE:
				boolean isDataChanged=data.getExtras().getBoolean("isDataChange");
                if(isDataChanged)mViewModel.iniPage();
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		ViewUtils.inject(this);
		mContext = this;
		// The first child of the content frame is the root of activity_download, which the view
		// model works on.
		mView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
		mListViewListener = this;
		mAdapter = new ListDownloadAdapter(this, mLists);
		mAdapter.setOnCheckChange(new ListDownloadAdapter.OnCheckChange(){
			@Override
			public void onCheckChange(View v) {
				mHandler.sendEmptyMessage(CHECK_CHANGE);
			}
		});
		mViewModel = new DownloadViewModel(this, mView);
		mLoaderModel = new DownloadLoaderModel();
		// The first load is posted rather than called directly, so it runs after onCreate returns.
		mHandler.sendEmptyMessage(ON_CREATE_VIEW);
	}

	@Override
	public void onRefresh() {
		mViewModel.iniPage();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.stopRefresh();
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * do data
	 */
	class DownloadLoaderModel {

		public void iniList() {
			List<Album> lists = new ArrayList<Album>();
			try {
				db.createTableIfNotExist(Album.class);
				// Albums whose localurl was cleared by proceedDelete no longer match this query.
				lists = db.findAll(Selector.from(Album.class).where("localurl", "!=", "").orderBy("date"));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The list is refilled in place because the adapter keeps this list object. If the
			// query fails, lists stays empty and the page shows the empty view.
			mLists.clear();
			mLists.addAll(lists);
		}

		public void proceedDelete() {
			List<Album> tempList = new ArrayList<Album>();
			for (Album album : mLists) {
				if (album.isChecked()) {
					try {
						// Errors while deleting the file are ignored, but the album is still
						// cleared and removed from the list.
						File file = new File(album.getLocalUrl());
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
					}
					album.setLocalUrl("");
					tempList.add(album);
				}
			}
			try {
				// Saves the cleared localurl of each deleted album.
				db.updateAll(tempList);
			} catch (DbException e) {
				e.printStackTrace();
			}
			mLists.removeAll(tempList);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ON_CREATE_VIEW:
					mViewModel.iniPage();
					break;
				case CHECK_CHANGE:
					// For example, with 3 albums and 2 checked, the label becomes check-all, the
					// badge shows 2 and the delete button is enabled.
					int checkcount = 0;
					for (int i = 0; i < mLists.size(); i++) {
						Album p = mLists.get(i);
						if (p.isChecked()) {
							checkcount++;
						}
					}
					// With an empty list, 0 equals 0, so the label shows uncheck-all.
					if (checkcount == mLists.size()) {
						mBtnCheckall.setText(R.string.uncheckall);
					} else {
						mBtnCheckall.setText(R.string.checkall);
					}
					if (checkcount >= 1) {
						mBtnCheckCount.setText(String.valueOf(checkcount));
						mBtnCheckCount.setVisibility(View.VISIBLE);
						mViewModel.toggleBtnDelete(true);
					} else {
						mBtnCheckCount.setVisibility(View.GONE);
						mViewModel.toggleBtnDelete(false);
					}
					break;
			}
		}
	};

	class DownloadViewModel extends ViewModel {
		
		public DownloadViewModel(Context context, View rootView) {
			super(context, rootView);
		}

		@Override
		public void iniPage() {
			mTitleTxt.setText(R.string.page_download_title);
			// mViewEmpty comes from ViewModel, and its text is reset on every load.
			TextView emptyTxt=(TextView) mViewModel.mViewEmpty.findViewById(R.id.viewloading_empty_txt);
			emptyTxt.setText(R.string.page_download_empty);
			
			mLoaderModel.iniList();
			if(mLists.size()==0){
				mViewModel.showEmpty();
				mTitleEdit.setVisibility(View.INVISIBLE);
			} else {
				mViewModel.showPageContent();
				mTitleEdit.setVisibility(View.VISIBLE);
			}
			// Loading more is turned off, and onLoadMore does nothing.
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(mListViewListener);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * 切换编辑模式
		 */
		private void toggleEditMode(){
			isEditMode = !isEditMode;
			mAdapter.setEditMode(isEditMode);
			// Entering edit mode unchecks every album and posts CHECK_CHANGE, so the badge is
			// hidden and delete starts disabled.
			if (isEditMode) {
				toggleCheckAll(!CHECK_ALL);
				mHandler.sendEmptyMessage(CHECK_CHANGE);
				mBarEdit.setVisibility(View.VISIBLE);
				mBtnEdit.setText(R.string.cancel);
			} else {
				mBarEdit.setVisibility(View.GONE);
				mBtnEdit.setText(R.string.edit);
			}
		}
		
		/**
		 * 删除按钮
		 */
		private void toggleBtnDelete(boolean canDelete) {
			// onListDeleteClick reads this tag to decide whether to delete.
			mBtnDelete.setTag(canDelete);
			if (canDelete) {
				mBtnDelete.setTextColor(getResources().getColor(R.color.blue));
			} else {
				mBtnDelete.setTextColor(getResources().getColor(R.color.color_999999));
			}
		}

		/**
		 * 全选和个数更改
		 * @param checkall
		 */
		private void toggleCheckAll(boolean checkall) {
			for (int i = 0; i < mLists.size(); i++) {
				Album album = mLists.get(i);
				album.setChecked(checkall);
			}
			mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Tip拦提示成功
		 */
		private void showTipDeleteSuccess(){
			// mTipDialog is inherited from ViewModel and shows the success tip, which hides itself
			// automatically.
			mTipDialog.setAutoHide(true);
			mTipDialog.setPicURL(R.drawable.ic_tip_success);
			mTipDialog.setTxtSource(R.string.delete_success);
			mTipDialog.show();
        }
		
	}
}
