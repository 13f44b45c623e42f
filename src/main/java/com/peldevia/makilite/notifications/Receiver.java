/*
 * Calls cancelAll on the scheduler's notificationManager and then, when the notif preference is on
 * (default true), reschedules at notif_interval, which is stored as a string and defaults to
 * 30000.
 */
package com.peldevia.makilite.notifications;

import app.base.common.scheduler.NotificationScheduler;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationScheduler notificationScheduler = new NotificationScheduler(context);

        notificationScheduler.notificationManager.cancelAll();

        if (notificationScheduler.prefs.getBoolean("notif", true)) {
            // A non-numeric stored interval makes parseInt throw.
            notificationScheduler.schedule(Integer.parseInt(notificationScheduler.prefs.getString("notif_interval", "30000")), true);
        }
    }
}
