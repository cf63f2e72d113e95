/*
 * Shows a tip box of items with an arrow in a dialog that fills the window, placed next to an
 * anchor view. The constructor inflates the layout, sizes the outer parent to the window and
 * creates the dialog. addItem fills the box. setLayout measures the anchor and the wrap, then sets
 * margins so the box sits above or below the anchor. The margins are computed once per call from
 * the wrap's size at that moment, so items should be added before setLayout and before show.
 */
package com.quasarix.ms.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quasarix.ms.utils.ViewUtil;
import com.tellalia.jinqu.R;

public class SelectTipDialog {
    private LinearLayout mParent;
    private LinearLayout mWrap;
    private LinearLayout mBox;
    private ImageView mArrow;
    private ImageView mArrowUp;
    /**
     * True once any item is in the box; used to put a divider before every later item.
     */
    private boolean isAdded = false;
    private Dialog dialog;
    private double density;
    private Activity context;
    private View mView;

    public SelectTipDialog(Activity context) {
        this.context = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_selecttipdialog, null);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen density in pixels per dp, used in setLayout to turn the 10 dp width allowance
        // into pixels.
        density = dm.density;
        mParent = (LinearLayout) mView.findViewById(R.id.tipdialog_parent);
        mParent.setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.getWindowWidth(context), ViewUtil.getWindowHeight(context)));
        mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the full-window parent only hides the dialog, so show can
                // bring it back. hide() instead cancels it.
                dialog.hide();
            }
        });
        mWrap = (LinearLayout) mView.findViewById(R.id.tipdialog_wrap);
        mBox = (LinearLayout) mView.findViewById(R.id.tipdialog_box);
        mArrow = (ImageView) mView.findViewById(R.id.tipdialog_arrow);
        mArrowUp = (ImageView) mView.findViewById(R.id.tipdialog_arrow_up);

        dialog = new Dialog(context, R.style.SelectTipDialogStyle);
        dialog.setContentView(mView);
    }

    public void addItem(View v) {
        if (isAdded) {
            // Three items give two dividers, since none goes before the first item.
            View line = new View(context);
            line.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            mBox.addView(line);
        }
        mBox.addView(v);
        isAdded = true;
    }

    public void setLayout(View v) {
        int statusHeight = ViewUtil.getStatusHeight(context);
        int barHeight = 72;
        int[] position = new int[2];
        v.getLocationOnScreen(position);//获取某个View在屏幕中的位置
        // The screen y minus the status bar height, because the margins are measured from the top
        // of the dialog's parent and not from the top of the screen.
        int t = position[1] - statusHeight;
        int l = position[0];

        int maxHeight = ViewUtil.getViewHeight(context, mWrap);
        // The wrap's width plus 10 dp converted to pixels, e.g. 20 px at density 2.0.
        int maxWidth = (int) (ViewUtil.getViewWidth(context, mWrap) + (10 * density));
        // The anchor's padding is added to its measured size before the size is used for
        // placement.
        int vHeight = ViewUtil.getViewHeight(context, v) + v.getPaddingTop() + v.getPaddingBottom();
        int vWidth = ViewUtil.getViewWidth(context, v) + v.getPaddingLeft() + v.getPaddingRight();
        LinearLayout.LayoutParams layoutParams;
        int mtop = 0;
        int mleft = 0;
        // The box goes above the anchor, pointed at by the down arrow, only if 72 px plus its
        // height fit there; otherwise below, with the up arrow shown.
        if (t >= (barHeight + maxHeight)) {
            mtop = t - maxHeight;
            mArrowUp.setVisibility(View.GONE);
            mArrow.setVisibility(View.VISIBLE);
        } else {
            mArrowUp.setVisibility(View.VISIBLE);
            mArrow.setVisibility(View.GONE);
            // The box starts right under the anchor: t=50 and vHeight=40 give a top margin of 90.
            mtop = t + vHeight;
        }
        // Centres the box on the anchor: l=100, vWidth=200, maxWidth=160 gives 100+100-80=120.
        // Near the left edge this can go negative.
        mleft = l + vWidth / 2 - maxWidth / 2;

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mleft, mtop, 0, 0);
        mWrap.setLayoutParams(layoutParams);
    }

    public void hide() {
        // Cancels the dialog rather than only hiding it, unlike a tap on the outer parent.
        dialog.cancel();
    }

    public void show() {
        dialog.show();
    }
}
