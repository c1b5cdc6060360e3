/*
 * Registers the background-location notification channel when constructed and builds notifications
 * on it. Constructing an instance before calling getAndroidChannelNotification ensures the channel
 * exists.
 */
package com.eltevo.saas.locationTracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.eltevo.saas.R;

/**
 * 后台定位的通知（Android 8.0 起通知需要自己的渠道）
 */
public class NotificationUtils extends ContextWrapper {
    public static final String ANDROID_CHANNEL_ID = "com.eltevo.saas.location";
    public static final String ANDROID_CHANNEL_NAME = "后台定位";

    public NotificationUtils(Context base) {
        super(base);
        // Creating a channel whose ID already exists does not add a second channel, so
        // constructing this class again is harmless.
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String text) {
        // Uses the application context and returns the builder unbuilt, so callers can add more
        // before build(); auto-cancel removes the notification when it is tapped.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
    }
}
