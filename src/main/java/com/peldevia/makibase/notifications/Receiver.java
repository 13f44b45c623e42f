/*
 * Sets up polling on any broadcast it receives, without reading the intent. It cancels every job
 * of this app, then, when "notif" is on (the default), schedules NotificationsJS as job 1 to run
 * after the "notif_interval" period.
 */
package com.peldevia.makibase.notifications;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;

import androidx.preference.PreferenceManager;

import java.util.Objects;

public class Receiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        JobScheduler scheduler = (JobScheduler)
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Cancelling first means that turning "notif" off stops the running chain, and turning it
        // on restarts the chain with the current interval.
        scheduler.cancelAll();

        if (prefs.getBoolean("notif", true)) {
            // The interval is stored as a string of milliseconds, default 30000, which is thirty
            // seconds. A non-numeric value throws NumberFormatException out of onReceive.
            int period = Integer.parseInt(
                    Objects.requireNonNull(prefs.getString("notif_interval", "30000")));

            JobInfo.Builder builder = new JobInfo.Builder(1,
                        new ComponentName(context, NotificationsJS.class));

            PersistableBundle bundle = new PersistableBundle();
            // The period travels in the extras so NotificationsJS can schedule the next run with
            // it.
            bundle.putInt("JobSyncTime", period);

            builder.setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(period)
                        .setExtras(bundle);

            final ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

            // If connected now, the job runs no later than the period; otherwise it waits for a
            // network.
            if (isConnected)
                    builder.setOverrideDeadline(period);

            scheduler.schedule(builder.build());
        }
    }
}
