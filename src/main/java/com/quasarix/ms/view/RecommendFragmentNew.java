package com.quasarix.ms.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quasarix.ms.BaseFragment;
import com.quasarix.ms.adapter.ListAdapter;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Constants;
import com.quasarix.ms.model.LoaderModel;
import com.tellalia.jinqu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "精彩推荐" last page of PageActivity: the first page of recommended albums, without the album
 * being viewed. A tap outside the items goes to the activity's Callbacks.
 */
public class RecommendFragmentNew extends BaseFragment {

	public interface Callbacks {
		void onRecommendClick(View v);
	}

	private Album mAlbum;
	/** An ArrayList: ListAdapter passes it on as an extra. */
	private ArrayList<Album> mLists = new ArrayList<Album>();
	private ListAdapter mAdapter;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LoaderModel.LOAD_DATA_SUCCESS) {
				// The pager may create this page's view again on the same instance, so the list
				// is refilled, not appended to.
				mLists.clear();
				for (Album album : (List<Album>) msg.obj) {
					if (album.getId() != mAlbum.getId()) {
						mLists.add(album);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	public static RecommendFragmentNew newInstance(Album album) {
		RecommendFragmentNew fragment = new RecommendFragmentNew();
		Bundle args = new Bundle();
		args.putSerializable("album", album);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlbum = (Album) getArguments().getSerializable("album");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommend, container, false);
		final GridView grid = (GridView) v.findViewById(R.id.recommend_grid);
		mAdapter = new ListAdapter(getActivity(), mLists);
		grid.setAdapter(mAdapter);
		// Taps below the grid reach the root.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Callbacks) getActivity()).onRecommendClick(view);
			}
		});
		// Taps on the grid between or beside the items; AdapterView takes no click listener.
		grid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& grid.pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
					((Callbacks) getActivity()).onRecommendClick(view);
				}
				return false;
			}
		});
		new LoaderModel(getActivity(), http, mHandler).LoadData(
				Constants.URL_RECOMMEND + "&pageSize=20&page=1", Album.class);
		return v;
	}
}
