package com.quasarix.ms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalia.jinqu.R;

/**
 * 下拉刷新列表: pulling down while the list is at its top opens a header; releasing it past
 * REFRESH_HEIGHT_DP starts a refresh (the listener's onRefresh) and the header stays open until
 * stopRefresh().
 */
public class XListView extends ListView {

    /**
     * Header height (dp) a pull must pass to start a refresh; a refreshing header keeps it.
     */
    private static final int REFRESH_HEIGHT_DP = 60;
    /**
     * The header grows by half the finger's way, so the pull feels heavier.
     */
    private static final float PULL_RESISTANCE = 2f;

    private TextView mHeaderView;
    private float mHeaderHeight;
    private int mRefreshHeight;
    private float mLastY = -1;
    private boolean mRefreshing = false;
    private IXListViewListener mListener;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText(R.string.xlistview_header_hint_normal);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setHeaderHeight(0);
        addHeaderView(mHeaderView, null, false);
    }

    /**
     * TextView.setHeight fixes both the minimum and the maximum height, so the header keeps this
     * height (0 included) although the list measures it without a limit.
     */
    private void setHeaderHeight(float height) {
        mHeaderHeight = Math.max(0, height);
        mHeaderView.setHeight((int) mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The DOWN may have gone to a row's child, so the first event seen here sets the start.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (!mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(mHeaderHeight + deltaY / PULL_RESISTANCE);
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past the threshold the refresh starts, otherwise the header closes.
                mLastY = -1;
                if (!mRefreshing && mHeaderHeight > 0) {
                    if (mHeaderHeight > mRefreshHeight) {
                        mRefreshing = true;
                        mHeaderView.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(mRefreshHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Closes the refresh header.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderView.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    /**
     * No caller loads more, so there is no footer to enable.
     */
    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
