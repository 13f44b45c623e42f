/*
 * Sets up the application at process start. After f.a, it initializes AppStateTracker; then, if
 * the app has any task, it stores the first task's info, records that task's original activity as
 * CREATED and registers the tracker's lifecycle callbacks.
 */
package com.peldevia.makilite.activities;

import a.f.a.a_2;
import app.main.core.state.StateConfig;
import app.main.core.state.tracking.AppStateTracker;
import app.main.core.state.tracking.AppStateTracker.ActivityRecord;
import app.main.core.state.tracking.AppStateTracker.ActivityRecord.ActivityState;

import android.app.ActivityManager;
import android.app.Application;

import java.util.Objects;

import l.b.a.a.f;

public class  MakiApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        f.a(this, new a_2());
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        AppStateTracker.init(this, StateConfig.INSTANCE);

        // Seeds the tracker with the activity that started the current task.
        if (Objects.requireNonNull(activityManager).getAppTasks().size() > 0) {
            // instance is read after the init() call above, and the null check throws if init left
            // it unset.
            AppStateTracker tracker = AppStateTracker.instance;
            if (tracker == null) {
                throw new RuntimeException("Did you forget to call init()? You must initialize AppStateTracker before obtaining its instance.");
            }
            // getAppTasks is queried again here; the size check above keeps get(0) in range.
            tracker.taskInfo = ((ActivityManager.AppTask) activityManager.getAppTasks().get(0)).getTaskInfo();
            if (tracker.taskInfo.origActivity != null) {
                tracker.records.add(new ActivityRecord(tracker.taskInfo.origActivity.getClassName(), ActivityState.CREATED, null));
            }
            // Registration sits inside the task check, so with no task these callbacks are not
            // registered here.
            tracker.application.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
        }
    }
}
