/*
 * Forwards each content change to an OnChangeListener, dropping the selfChange flag and URI; with
 * a null listener changes are ignored.
 */
package com.quasarix.ms.service;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * 相册内容观察者
 *
 */
public class PhotoAlbumContentObserver extends ContentObserver {

    private OnChangeListener onChangeListener;

    public PhotoAlbumContentObserver(Handler handler, OnChangeListener onChangeListener) {
        super(handler);
        this.onChangeListener = onChangeListener;
    }

    /**
     * The platform calls this two-argument onChange only from API 16 on, hence the lint
     * suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        if (onChangeListener != null) {
            onChangeListener.onChange();
        }
    }

    /**
     * 内容改变监听
     * 
     */
    public interface OnChangeListener {
        public void onChange();
    }

}
