/*
 * Binds Album entries to item_download cells with a Glide thumbnail and a check box shown only in
 * edit mode. Each getView call reuses the tagged ViewHolder, puts back the placeholder, syncs the
 * box with album.isChecked(), sizes the picture via resetImageView and loads the URL. A normal tap
 * starts PlayVideoPageActivity with the whole list and the position. An edit-mode tap flips the
 * album's flag and the box and then notifies OnCheckChange. Because selection is stored on each
 * Album, the list's owner can collect checked items after editing.
 */
package com.quasarix.ms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.utils.ViewUtil;
import com.quasarix.ms.view.PlayVideoPageActivity;
import com.tellalia.jinqu.R;

import java.util.ArrayList;
import java.util.List;

public class ListDownloadAdapter extends ArrayAdapter<Album> {

	private List<Album> mList;
	private Context mContext;
	private boolean isSquare = false;
	private boolean isEditMode = false;

	public ListDownloadAdapter(Context c, List<Album> lists) {
		super(c, 0, lists);
		mList = lists;
		mContext = c;
	}

	public ListDownloadAdapter(Context c, List<Album> lists, boolean square) {
		super(c, 0, lists);
		mList = lists;
		mContext = c;
		isSquare = square;
	}

	public ListDownloadAdapter(Context c, List<Album> lists, boolean square,
			boolean editMode) {
		super(c, 0, lists);
		mList = lists;
		mContext = c;
		isSquare = square;
		this.isEditMode = editMode;
	}

	public void setOnCheckChange(OnCheckChange onCheckChange) {
		mOnCheckChange = onCheckChange;
	}

	public OnCheckChange mOnCheckChange;

	public interface OnCheckChange {
		public void onCheckChange(View check);
	}

	/**
	 * The target width is (screen width minus getRealLength(activity, 18)) / 2, and the height
	 * keeps the given ratio or matches the width in square mode. An adjusted width of 1040 with
	 * 186×255 gives realHeight about 1425.81, so the view gets 520×712. The casts require an
	 * Activity context.
	 */
	public void resetImageView(ImageView imageView, int width, int height) {
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		int ScreenWidth = ViewUtil.getScreenWidth((Activity) mContext) ; // 获取屏幕的宽度
		ScreenWidth = ScreenWidth - ViewUtil.getRealLength((Activity) mContext, 18) ;
		double realHeight = ScreenWidth * ((double) height / (double) width);
		if(isSquare) {
			realHeight = ScreenWidth;
		}
		layoutParams.width = ScreenWidth / 2;
		layoutParams.height = (int) (realHeight / 2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Album album = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_download, null);
			holder = new ViewHolder();

			holder.wrap = (RelativeLayout) convertView
					.findViewById(R.id.item_wrap);
			holder.pic = (ImageView) convertView.findViewById(R.id.item_pic);
			holder.check = (CheckBox) convertView.findViewById(R.id.item_check);
			
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		final ViewHolder holderFinal = holder;
		// Resets the picture so a reused cell does not flash the previous album while the new one
		// loads.
		holder.pic.setImageResource(R.drawable.ic_pic_default);
		
		// In edit mode the box mirrors the album's flag. INVISIBLE keeps its space when hidden.
		// A recycled row still holds the listener of the album bound before: drop it first.
		holderFinal.check.setOnCheckedChangeListener(null);
		if (isEditMode) {
			holderFinal.check.setVisibility(View.VISIBLE);
			holderFinal.check.setChecked(album.isChecked());
		} else {
			holderFinal.check.setVisibility(View.INVISIBLE);
		}
		
		// Hooked up after the box state is set, so restoring the state during binding changes
		// neither the album nor the callback.
		holderFinal.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						album.setChecked(buttonView.isChecked());
						if (mOnCheckChange != null) {
							mOnCheckChange.onCheckChange(buttonView);
						}
					}
				});
		
		// Albums without a known width get 186×255, written back so the next bind uses it and the
		// ratio is taken over a nonzero width.
		if(album.getWidth() == 0) {
			album.setWidth(186) ;
			album.setHeight(255) ;
		}
		resetImageView(holderFinal.pic, album.getWidth(), album.getHeight());
		try {
			Glide.with(mContext).load(album.getUrl()).dontAnimate().into(holderFinal.pic);
		}catch(Exception e) {
			
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isEditMode) {
					Intent i = new Intent(mContext, PlayVideoPageActivity.class);
					// The list from the constructor must really be an ArrayList, and it is sent
					// whole as a Serializable extra with its Album elements.
					i.putExtra("albumObject", (ArrayList<Album>) mList);
					i.putExtra("index", position);
					mContext.startActivity(i);
				} else {
					// In edit mode the whole cell acts as the toggle, and the box is updated to
					// match the album's new flag.
					album.setChecked(!album.isChecked());
					holderFinal.check.setChecked(album.isChecked());
					if (mOnCheckChange != null) {
						mOnCheckChange.onCheckChange(v);
					}
				}

			}
		});

		return convertView;
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	class ViewHolder {
		RelativeLayout wrap;
		TextView count;
		ImageView pic;
		CheckBox check;
	}
}
