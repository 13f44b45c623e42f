/*
 * At start-up, initializes Firebase and makes the single ActivityTaskTracker from this application
 * and the shared event bus. When the app already has a task, it seeds the tracker with that task's
 * first activity and registers the tracker's lifecycle callbacks.
 */
package com.peldevia.maki;

import app.heads.view.BusHolder;
import app.heads.lifecycle.ActivityTaskTracker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

public class MakiApp extends Application{
    @Override
    public void onCreate(){
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        EventBus bus = BusHolder.bus;
        synchronized (ActivityTaskTracker.class) {
            ActivityTaskTracker.instance = new ActivityTaskTracker(this, bus);
        }
        Objects.requireNonNull(activityManager);
        // With no app task, nothing is recorded and the callbacks are not registered here.
        if (activityManager.getAppTasks().size() > 0) {
            ActivityTaskTracker tracker = ActivityTaskTracker.instance;
            if (tracker == null) {
                throw new RuntimeException("Did you forget to call init()? You must initialize AppStateTracker before obtaining its instance.");
            }
            // Register the activity that started the current task
            ComponentName origActivity = (tracker.taskInfo = activityManager.getAppTasks().get(0).getTaskInfo()).origActivity;
            if (origActivity != null) {
                // Named as the callbacks look records up (Activity.getLocalClassName)
                String name = origActivity.getClassName().startsWith(getPackageName() + ".") ? origActivity.getClassName().substring(getPackageName().length() + 1) : origActivity.getClassName();
                tracker.records.add(new ActivityTaskTracker.ActivityRecord(name, ActivityTaskTracker.ActivityRecord.ActivityState.CREATED));
            }
            tracker.application.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
        }
    }
}
