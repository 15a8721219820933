/*
 * Registers a receiver for the lock screen's commands for the service's whole life, and mirrors
 * posted and removed notifications into the static list the lock screen reads. A notification is
 * matched by id, package and tag, and every stored match is dropped, so a repost replaces the old
 * entry instead of adding a second one.
 */
package beltaza.notification.lockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.Iterator;

import beltaza.notification.lockscreen.layouts.LockScreenLayout;

/**
 * Keeps LockScreenLayout.notificationList in step with the notifications that show, and clears
 * one when the lock screen sends the clearnoti command for it.
 */
public class LockScreenNotificationService extends NotificationListenerService {

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other command value, or none at all, is ignored.
            if ("clearnoti".equals(intent.getStringExtra("commandNotiLockOS10"))) {
                // The lock screen names a notification by its key from API 21 on, by its id before.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Before Lollipop, cancel takes package, tag and id; the tag is passed as null
                    // and a missing id defaults to 0.
                    cancelNotification(intent.getStringExtra("packagerNoti"), null, intent.getIntExtra("idNotyRemove", 0));
                } else {
                    cancelNotification(intent.getStringExtra("idNotyRemove"));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // service.
        registerReceiver(commandReceiver, new IntentFilter("com.noti.NOTIFICATION_LISTENER_SERVICE"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // An update replaces the stored notification.
        onNotificationRemoved(notification);
        LockScreenLayout.notificationList.add(notification);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        for (Iterator<StatusBarNotification> stored = LockScreenLayout.notificationList.iterator(); stored.hasNext(); ) {
            StatusBarNotification next = stored.next();
            if (next.getId() == notification.getId() && next.getPackageName().equals(notification.getPackageName())
                    && TextUtils.equals(next.getTag(), notification.getTag())) {
                stored.remove();
            }
        }
    }
}
