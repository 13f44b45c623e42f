/*
 * Queues one NotificationsJIS run, then reschedules through NotificationScheduler using the
 * JobSyncTime value from the job extras; returning false marks the job finished at once.
 */
package com.peldevia.makilite.notifications;

import app.base.common.scheduler.NotificationScheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class NotificationsJS extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        final Intent intent = new Intent(this, NotificationsJIS.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationsJIS.enqueueWork(this, intent);
        NotificationScheduler notificationScheduler = new NotificationScheduler(this);
        // A missing JobSyncTime extra reads as 0.
        notificationScheduler.schedule(jobParameters.getExtras().getInt("JobSyncTime"), false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
