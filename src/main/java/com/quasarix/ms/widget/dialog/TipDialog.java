package com.quasarix.ms.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalia.jinqu.R;

/**
 * A short tip (picture and text) shown in a dialog; with auto-hide on, it closes itself
 * AUTO_HIDE_DELAY ms after show().
 */
public class TipDialog {
    private static final long AUTO_HIDE_DELAY = 1500;

    private Activity mActivity;
    private Dialog dialog;
    private ImageView mPic;
    private TextView mTxt;
    private boolean isAutoHide = false;
    private Handler mHandler = new Handler();
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public TipDialog(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.view_tipdialog, null);
        mPic = (ImageView) view.findViewById(R.id.tip_pic);
        mTxt = (TextView) view.findViewById(R.id.tip_txt);
        dialog = new Dialog(activity, R.style.SelectTipDialogStyle);
        dialog.setContentView(view);
    }

    /**
     * Applies to the next show() calls.
     */
    public void setAutoHide(boolean autoHide) {
        isAutoHide = autoHide;
    }

    public void setPicURL(int drawableRes) {
        mPic.setImageResource(drawableRes);
    }

    public void setTxtSource(int stringRes) {
        mTxt.setText(stringRes);
    }

    public TextView getTxt() {
        return mTxt;
    }

    /**
     * Does nothing once the activity is finishing. A pending auto-hide of an earlier tip is
     * dropped, so it cannot close this one.
     */
    public void show() {
        if (mActivity.isFinishing()) {
            return;
        }
        mHandler.removeCallbacks(mHideRunnable);
        dialog.show();
        if (isAutoHide) {
            mHandler.postDelayed(mHideRunnable, AUTO_HIDE_DELAY);
        }
    }
}
