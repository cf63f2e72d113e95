/*
 * Fills list cells with Album thumbnails loaded by Glide, an optional count badge and a check box
 * used in edit mode. getView reuses the cell's ViewHolder, resets the picture, binds the box,
 * sizes the picture through resetImageView and starts the load. Outside edit mode a tap opens
 * PlayVideoPageActivity with the whole list and the tapped index. In edit mode a tap flips the
 * album's checked flag and the box, then calls OnCheckChange. Checked state lives on the Album
 * objects, so it survives recycling and the list's owner can read it.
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

public class ListAdapter extends ArrayAdapter<Album> {

	private List<Album> mList;
	private Context mContext;
	private boolean isSquare = false;
	private boolean isEditMode = false;

	public ListAdapter(Context c, List<Album> lists) {
		super(c, 0, lists);
		mList = lists;
		mContext = c;
	}

	public ListAdapter(Context c, List<Album> lists, boolean square) {
		super(c, 0, lists);
		mList = lists;
		mContext = c;
		isSquare = square;
	}

	public ListAdapter(Context c, List<Album> lists, boolean square,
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
	 * The width is half of the screen width minus getRealLength(activity, 18), and the height
	 * follows the height/width ratio, or equals the width in square mode. With an adjusted width
	 * of 1000 and a 186×255 album, realHeight is about 1370.97, so the view gets 500×685. mContext
	 * must be an Activity for the casts.
	 */
	public void resetImageView(ImageView imageView, int width, int height) {
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		int ScreenWidth = ViewUtil.getScreenWidth((Activity) mContext); // 获取屏幕的宽度
		ScreenWidth = ScreenWidth - ViewUtil.getRealLength((Activity) mContext,
				18);
		double realHeight = ScreenWidth * ((double) height / (double) width);
		if (isSquare) {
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
					R.layout.item_album, null);
			holder = new ViewHolder();

			holder.wrap = (RelativeLayout) convertView
					.findViewById(R.id.album_wrap);
			holder.pic = (ImageView) convertView.findViewById(R.id.album_pic);
			holder.count = (TextView) convertView
					.findViewById(R.id.album_count);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.album_check);

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		final ViewHolder holderFinal = holder;
		// The placeholder goes in first so a recycled cell does not show the previous album's
		// picture while Glide loads.
		holder.pic.setImageResource(R.drawable.ic_pic_default);

		// In edit mode the box shows the album's stored state. Otherwise it is INVISIBLE but keeps
		// its space.
		// A recycled row still holds the listener of the album bound before: drop it first.
		holderFinal.check.setOnCheckedChangeListener(null);
		if (isEditMode) {
			holderFinal.check.setVisibility(View.VISIBLE);
			holderFinal.check.setChecked(album.isChecked());
		} else {
			holderFinal.check.setVisibility(View.INVISIBLE);
		}

		// Attached after the box state is set, so the setChecked call above neither writes back to
		// the album nor fires OnCheckChange.
		holderFinal.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				album.setChecked(buttonView.isChecked());
				if (mOnCheckChange != null) {
					mOnCheckChange.onCheckChange(buttonView);
				}
			}
		});
		
		if(isSquare) {
			resetImageView(holderFinal.pic, 0, 0);
		}
		// An album with no width falls back to 186×255, stored on it so later binds reuse it and
		// the ratio is taken over a nonzero width.
		if(album.getWidth() == 0) {
			album.setWidth(186) ;
			album.setHeight(255) ;
		}
		resetImageView(holderFinal.pic, album.getWidth(), album.getHeight());
		try {
			
			Glide.with(mContext).load(album.getUrl()).dontAnimate()
					.into(holderFinal.pic);
		} catch (Exception e) {

		}
		// The badge shows only for a positive count and is set GONE otherwise, so a recycled cell
		// never keeps an older number.
		if (album.getCount() > 0) {
			holderFinal.count.setText("" + album.getCount());
			holderFinal.count.setVisibility(View.VISIBLE);
		} else {
			holderFinal.count.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isEditMode) {
					Intent i = new Intent(mContext,
							PlayVideoPageActivity.class);
					// The list given to the constructor must be an ArrayList for this cast, and it
					// travels as a Serializable extra together with its Album elements.
					i.putExtra("albumObject", (ArrayList<Album>) mList);
					i.putExtra("index", position);
					mContext.startActivity(i);
				} else {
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
