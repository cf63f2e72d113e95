/*
 * Shows each Cate in the list as a RecyclerView row with its name. The entry whose isCurrent() is
 * true gets full white text and a visible divider, and the others get the transparent white colour
 * with the divider invisible. onCreateViewHolder inflates item_index_nav and caches its views in
 * ItemViewHolder, which onBindViewHolder then fills by position. A listener given to
 * setOnItemClickLitener receives the row view and its position, but it is attached only to rows
 * bound after it was set.
 */
package com.quasarix.ms.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarix.ms.model.Cate;
import com.tellalia.jinqu.R;

import java.util.ArrayList;
import java.util.List;

public class IndexNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mLinearLayout;
		public TextView mTextView;
		public View mDivider;
		public View line;
		
		public ItemViewHolder(View itemView) {
			super(itemView);
		}
	}

	private Context mContext;
	/**
	 * The only view type, returned for every position, so each holder made by onCreateViewHolder
	 * passes the instanceof check in onBindViewHolder.
	 */
	private static final int TYPE_ITEM = 0; // Normal item
	private List<Cate> mList = new ArrayList<Cate>();

	/**
	 * The list is kept by reference, not copied, so changes to it show up once the adapter is
	 * notified; a null list fails at once in the size log.
	 */
	public IndexNavAdapter(Context context, List<Cate> list) {
		mList = list;
		mContext = context;
		Log.e("list.size", mList.size() + "");
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		if(holder instanceof ItemViewHolder) {
			Cate cate = mList.get(position);
			((ItemViewHolder) holder).mTextView.setText(cate.getName());
			((ItemViewHolder) holder).mTextView.setTextColor(cate.isCurrent() ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.white_transparent)) ;
			((ItemViewHolder) holder).mDivider.setVisibility(cate.isCurrent() ? View.VISIBLE : View.INVISIBLE) ;
			// The last row hides its separator with GONE and every other row sets it VISIBLE
			// again, since a recycled holder may come from the last position.
			if(position == mList.size()-1) {
				((ItemViewHolder) holder).line.setVisibility(View.GONE) ;
			}else {
				((ItemViewHolder) holder).line.setVisibility(View.VISIBLE) ;
			}
			// 如果设置了回调，则设置点击事件
			if (mOnItemClickLitener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickLitener.onItemClick(((ItemViewHolder) holder).itemView,
								position);
					}
				});
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = View.inflate(parent.getContext(), R.layout.item_index_nav, null);
		ItemViewHolder holder = new ItemViewHolder(view);
		// The root of item_index_nav must be a LinearLayout for this cast to succeed.
		holder.mLinearLayout = (LinearLayout) view;
		holder.mTextView = (TextView) view.findViewById(R.id.index_nav_txt);
		holder.mDivider = view.findViewById(R.id.index_nav_divider);
		holder.line = view.findViewById(R.id.line);
		return holder;
	}

	private OnItemClickLitener mOnItemClickLitener;

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener listener) {
		this.mOnItemClickLitener = listener;
	}

}
