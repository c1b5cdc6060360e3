/*
 * Shows download progress in notification id 100, using one shared NotificationCompat.Builder.
 * setNotify posts the standard progress bar. At exactly 100 it posts a custom RemoteViews layout
 * showing completion and then cancels id 100, so that notification is removed right after it is
 * posted. Every post uses id 100, so each call replaces the previous notification.
 */
package com.eltevo.saas.utiletool;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.eltevo.saas.R;

public class DownLoadNotification {

    private Context context;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    public DownLoadNotification(Context context) {
        this.context = context;
        initNotify();
    }

    private void initNotify() {
        mNotificationManager = (NotificationManager)
                context.getSystemService(context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        // setWhen runs only once here, so every later update shows the construction time.
        mBuilder.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false).setSmallIcon(R.mipmap.ic_launcher);
    }

    public void setNotify(final int progress) {
        // The maximum is 100 and the bar is determinate, so progress is read as a percent from 0
        // to 100.
        mBuilder.setProgress(100, progress, false);
        //默认方法notify 使用默认的UI
        mNotificationManager.notify(100, mBuilder.build());
        // Only exactly 100 triggers completion; a value above 100 just updates the bar.
        if (progress == 100) {
            showCustomProgressNotify(100, "下载完成", "下载完成");
            mNotificationManager.cancel(100);
        }
    }

    /**
     * 自定义的进度条
     */
    public void showCustomProgressNotify(final int progress, String title, String message) {
        RemoteViews mRemoteViews = new RemoteViews(
                context.getPackageName(),
                R.layout.download_notification_layout);

        //通知栏标题LOGO
        mRemoteViews.setImageViewResource(R.id.custom_progress_icon, R.mipmap.ic_launcher);
        //通知栏标题
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, title);
        //通知栏百分比
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, progress + "%");
        //通知栏进度条
        mRemoteViews.setProgressBar(R.id.custom_progressbar, 100, progress, false);
        //通知栏进度条是否可见
        mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);

        // The builder is mutated, so the custom content stays on it and appears in later setNotify
        // posts too.
        mBuilder.setContent(mRemoteViews)
                .setTicker(message);
        Notification notification = mBuilder.build();
        // The RemoteViews are also assigned directly to the built notification's contentView.
        notification.contentView = mRemoteViews;
        mNotificationManager.notify(100, notification);
    }

}
