/*
 * Relays the notification click broadcast to DownloadFileService as a start command, copying the
 * ad_id extra from the click intent and adding an isApk flag set to true.
 */
package com.quasarix.ms.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadApkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(DownloadFileService.NOTIFICATION_CLICK_ACTION)) {
            Intent _intent = new Intent();
            _intent.setClass(context, DownloadFileService.class);
            _intent.putExtra("ad_id", intent.getStringExtra("ad_id"));
            _intent.putExtra("isApk", true);
            context.startService(_intent);
        }
    }
}
