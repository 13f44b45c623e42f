/*
 * Runs as the scheduled job. Each start hands one poll to NotificationsJIS through
 * JobIntentService, then schedules this job again as job 1 with the period carried in its extras.
 * The polls thus form a chain that goes on until the job is cancelled.
 */
package com.peldevia.makibase.notifications;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

public class NotificationsJS extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent work = new Intent(NotificationsJS.this,
                    NotificationsJIS.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Job id 2 must stay the same for every enqueue of NotificationsJIS.
        JobIntentService.enqueueWork(NotificationsJS.this,
                new ComponentName(NotificationsJS.this, NotificationsJIS.class), 2, work);
            PreferenceManager.getDefaultSharedPreferences(this);

            JobScheduler scheduler = (JobScheduler)
                    getSystemService(JOB_SCHEDULER_SERVICE);

            // The period in milliseconds, put in the extras by Receiver or by the previous run; a
            // missing value reads as 0.
            int period = params.getExtras().getInt("JobSyncTime");

            JobInfo.Builder builder =
                    new JobInfo.Builder(1, new ComponentName(this, NotificationsJS.class));

            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("JobSyncTime", period);

            // Persisted like the job Receiver schedules under the same id, which this one replaces.
            builder.setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(period)
                    .setExtras(bundle);

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();

            // If a network is up at scheduling time, a deadline equal to the latency makes the job
            // run after exactly the period even with constraints unmet; otherwise the job waits
            // for any network.
            if (isConnected)
                builder.setOverrideDeadline(period);

            scheduler.schedule(builder.build());

        // false: nothing keeps running inside this job, because the poll proceeds in
        // NotificationsJIS.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
