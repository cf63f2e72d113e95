/*
 * Extends the standard JZ video player so that a single registered listener is told when playback
 * completes by itself. The base completion handling runs first and the listener is called after
 * it. Setting null, or never setting a listener, turns the notice off.
 */
package com.quasarix.ms.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * 播放完成时通知监听器
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    private OnJZVideoPlayerListener listener;

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (listener != null) {
            listener.onAutoCompletion();
        }
    }

    public void setJZVideoPlayerListener(OnJZVideoPlayerListener listener) {
        this.listener = listener;
    }

    public interface OnJZVideoPlayerListener {
        void onAutoCompletion();
    }
}
