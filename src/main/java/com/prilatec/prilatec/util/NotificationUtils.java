package com.prilatec.prilatec.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the app's entries in the system notification shade.
 */
public class NotificationUtils {

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
