/*
 * Reads the tag from the intent, shows it as the title and loads the tag's first page of albums
 * through LoaderModel. LoaderModel reports each stage to mHandler by status code, and the handler
 * switches the TagViewModel's page state and adds successful results to mLists, which the grid's
 * adapter shares. The failure and Wi-Fi views retry by calling iniPage again.
 */
package com.quasarix.ms.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quasarix.ms.BaseActivity;
import com.quasarix.ms.adapter.ListAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.quasarix.ms.model.ViewModel;
import com.tellalia.jinqu.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The albums of one tag (extra Constants.TAG) in a two-column grid.
 */
public class TagActivity extends BaseActivity {

	@ViewInject(R.id.title_title)
	private TextView mTitle;
	@ViewInject(R.id.tag_grid)
	private GridView mGrid;

	private String mTag;
	/** An ArrayList: ListAdapter passes it on as an extra. */
	private ArrayList<Album> mLists = new ArrayList<Album>();
	private ListAdapter mAdapter;
	private LoaderModel mLoaderModel;
	private TagViewModel mViewModel;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each LoaderModel status code maps to one page state; other codes are ignored.
			switch (msg.what) {
			case LoaderModel.LOAD_DATA_LOADING:
				mViewModel.showLoading();
				break;
			case LoaderModel.LOAD_DATA_SUCCESS:
				mViewModel.showPageContent();
				mViewModel.setHasData(true);
				// Added to the list the adapter already holds, so notifyDataSetChanged below shows
				// them without a new adapter.
				mLists.addAll((List<Album>) msg.obj);
				mAdapter.notifyDataSetChanged();
				break;
			case LoaderModel.LOAD_DATA_FAILURE:
			case LoaderModel.LOAD_DATA_EXCEPTION:
				mViewModel.showFailure();
				break;
			case LoaderModel.LOAD_Wifi_EXCEPTION:
				mViewModel.showWifi();
				break;
			case LoaderModel.LOAD_DATA_EMPTY:
				mViewModel.showEmpty();
				break;
			default:
				break;
			}
		}
	};

	@OnClick(R.id.title_back)
	public void onFinish(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);
		ViewUtils.inject(this);
		// The tag is shown as the title here and URL-encoded in iniPage.
		mTag = getIntent().getStringExtra(Constants.TAG);
		mTitle.setText(mTag);
		mAdapter = new ListAdapter(this, mLists);
		mGrid.setAdapter(mAdapter);
		// Created before iniPage runs below, since iniPage calls LoadData on it.
		mLoaderModel = new LoaderModel(this, http, mHandler);
		mViewModel = new TagViewModel(this, getWindow().getDecorView().findViewById(android.R.id.content));
		mViewModel.iniPage();
	}

	private class TagViewModel extends ViewModel {

		public TagViewModel(Context context, View rootView) {
			super(context, rootView);
			// Tapping the failure or Wi-Fi view reloads the same first page.
			mViewFailure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iniPage();
				}
			});
			mViewWifi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iniPage();
				}
			});
		}

		/**
		 * Loads the first 20 albums of the tag. Also the retry of the failure and Wi-Fi views.
		 */
		@Override
		public void iniPage() {
			try {
				// The tag is percent-encoded as UTF-8 before it joins the query; for example, a
				// space becomes +.
				mLoaderModel.LoadData(Constants.URL_TAG + "tag=" + URLEncoder.encode(mTag, "UTF-8")
						+ "&pageSize=20&page=1", Album.class);
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this branch is not expected to run; if it did, no
				// request would be sent and the page state would stay as it was.
				e.printStackTrace();
			}
		}
	}
}
