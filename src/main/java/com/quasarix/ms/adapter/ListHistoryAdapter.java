/*
 * Shows history Album entries in item_download cells, learning each picture's real size from the
 * loaded bitmap. getView reuses the tagged ViewHolder, resets the picture, binds the edit-mode
 * box, and sizes the picture up front only when the album already has a width. The Glide listener
 * resizes the picture once the bitmap arrives and stores its size on the album, so later binds
 * size it before loading. A normal tap opens CollectPageActivity with the list and a Photo built
 * from the album. An edit-mode tap toggles the album's flag and calls OnCheckChange.
 */
package com.quasarix.ms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quasarix.ms.model.Album;
import com.quasarix.ms.model.Photo;
import com.quasarix.ms.utils.ViewUtil;
import com.quasarix.ms.view.CollectPageActivity;
import com.tellalia.jinqu.R;

import java.util.ArrayList;

public class ListHistoryAdapter extends ArrayAdapter<Album> {

	private ArrayList<Album> lists;
	private Context mContext;
	private boolean isSquare = false;
	private boolean isEditMode = false;

	public ListHistoryAdapter(Context c, ArrayList<Album> lists) {
		super(c, 0, lists);
		mContext = c;
		this.lists = lists;
	}

	public ListHistoryAdapter(Context c, ArrayList<Album> lists, boolean square) {
		super(c, 0, lists);
		mContext = c;
		isSquare = square;
		this.lists = lists;
	}

	public ListHistoryAdapter(Context c, ArrayList<Album> lists,
			boolean square, boolean editMode) {
		super(c, 0, lists);
		mContext = c;
		isSquare = square;
		this.isEditMode = editMode;
		this.lists = lists;
	}

	public void setOnCheckChange(OnCheckChange onCheckChange) {
		mOnCheckChange = onCheckChange;
	}

	public OnCheckChange mOnCheckChange;

	public interface OnCheckChange {
		public void onCheckChange(View check);
	}

	/**
	 * The width is half of (screen width minus getRealLength(activity, 18)), and the height
	 * follows the height/width ratio, or equals the width when square. A 600×900 bitmap with an
	 * adjusted width of 1000 gives realHeight 1500, so the view becomes 500×750. mContext must be
	 * an Activity.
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
		// Clears the previous album's picture from a recycled cell before the new load starts.
		holder.pic.setImageResource(R.drawable.ic_pic_default);
		
		// In edit mode the box mirrors the album's flag. INVISIBLE keeps its space.
		// A recycled row still holds the listener of the album bound before: drop it first.
		holderFinal.check.setOnCheckedChangeListener(null);
		if (isEditMode) {
			holderFinal.check.setVisibility(View.VISIBLE);
			holderFinal.check.setChecked(album.isChecked());
		} else {
			holderFinal.check.setVisibility(View.INVISIBLE);
		}
		
		// Attached only after the box holds the album's state, so that binding does not call back
		// into the album or OnCheckChange.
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
		
		// A width of zero means no size is known yet; the view then keeps its current layout
		// params until onResourceReady resizes it.
		if(album.getWidth() != 0) {
			resetImageView(holderFinal.pic, album.getWidth(), album.getHeight());
		}
		
		try {
			// Loads the URL as a Bitmap at SIZE_ORIGINAL, so its pixel width and height give the
			// true ratio for sizing the view.
			Glide.with(mContext).load(album.getUrl()).asBitmap().listener(new RequestListener<String, Bitmap>() {
				
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves error handling to Glide's usual path.
                        return false ;
                }
                
                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The bitmap's real size resizes the view and is saved on the album, so
                        // the next bind can size it before loading.
                        int width = resource.getWidth() ;
                        int height = resource.getHeight() ;
                        resetImageView(holderFinal.pic, width, height);
                        album.setWidth(width);
                        album.setHeight(height);
                        // False lets Glide go on and set the bitmap into the picture as usual.
                        return false ;
                }
        }).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(holderFinal.pic);
		}catch(Exception e) {
			
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isEditMode) {
					// The Photo carries only the album's id and URL, which identify the tapped
					// entry for CollectPageActivity, since no index is sent.
					Photo photo = new Photo() ;
					photo.setAlbumId(album.getId());
					photo.setUrl(album.getUrl());
					Intent i = new Intent(mContext,
							CollectPageActivity.class);
					// Here the field is already an ArrayList, and it travels as a Serializable
					// extra along with its Album elements.
					i.putExtra("albumObject", (ArrayList<Album>) lists);
					i.putExtra("photo", photo) ;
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
