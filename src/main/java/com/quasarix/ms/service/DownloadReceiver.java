/*
 * Turns DownloadFileService broadcasts into Handler messages: the finish key maps to
 * DOWNLOAD_FINISH, fail to DOWNLOAD_FAIL, and anything else under that action to UPDATE_PROGRESS
 * with the percentage in arg1. Each message carries the broadcast Album in obj.
 */
package com.quasarix.ms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class DownloadReceiver extends BroadcastReceiver {

    public static final int UPDATE_PROGRESS = 1010;
    public static final int DOWNLOAD_FINISH = 1011;
    public static final int DOWNLOAD_FAIL = 1012;
    private Handler handler;

    public DownloadReceiver() {
        super();
    }

    public DownloadReceiver(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadFileService.ACITON_DOWNLOADFILE)) {
            if (intent.hasExtra("finish")) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_FINISH;
                msg.obj = intent.getSerializableExtra("photo");
                handler.sendMessage(msg);
            } else if (intent.hasExtra("fail")) {
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_FAIL;
                msg.obj = intent.getSerializableExtra("photo");
                handler.sendMessage(msg);
            } else {
                Message message = Message.obtain();
                message.what = UPDATE_PROGRESS;
                // A progress broadcast without the progress extra reports 0.
                message.arg1 = intent.getIntExtra("progress", 0);
                message.obj = intent.getSerializableExtra("photo");
                handler.sendMessage(message);
            }
        }
    }

}
