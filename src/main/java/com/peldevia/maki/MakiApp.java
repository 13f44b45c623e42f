package com.peldevia.maki;

import a.i.b.c;
import app.heads.view.BusHolder;
import app.heads.lifecycle.ActivityTaskTracker;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import h.t.j_2;

import java.util.Objects;

public class MakiApp extends Application{
    @Override
    public void onCreate(){
        super.onCreate();
        c.e(getApplicationContext());
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        q.b.a.c bus = BusHolder.bus;
        // The instance is set under the class lock, before the check below reads it.
        synchronized (ActivityTaskTracker.class) {
            ActivityTaskTracker.instance = new ActivityTaskTracker(this, bus);
        }
        Objects.requireNonNull(activityManager);
        // Tracking starts only when the app already has a task; otherwise no lifecycle callbacks
        // are registered here.
        if (activityManager.getAppTasks().size() > 0) {
            ActivityTaskTracker tracker = ActivityTaskTracker.instance;
            if (tracker == null) {
                throw new RuntimeException("Did you forget to call init()? You must initialize AppStateTracker before obtaining its instance.");
            }
            // Register the activity that started the current task
            ComponentName origActivity = (tracker.taskInfo = activityManager.getAppTasks().get(0).getTaskInfo()).origActivity;
            if (origActivity != null) {
                tracker.entries.add(new ActivityTaskTracker.ActivityEntry(origActivity.getClassName(), ActivityTaskTracker.ActivityEntry.State.CREATED, null));
            }
            tracker.application.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
        }
        SharedPreferences prefs = getSharedPreferences(j_2.b(MakiApp.this), Context.MODE_PRIVATE);
        // A missing key reads as true, so after this block the stored flag is false.
        if (prefs.getBoolean("maki_plus", true)){
            getSharedPreferences(j_2.b(MakiApp.this), Context.MODE_PRIVATE).edit().putBoolean("maki_plus", false).apply();
        }
    }
}
