/*
 * Keeps an ordered list of name-and-state records for the activities of one task, driven by
 * Application lifecycle callbacks. After each tracked callback it posts a sticky EventMarker so
 * subscribers can re-read the list. Each callback finds the matching record with findFirstIndex or
 * findLastIndex, limited to states that may come before the new one, and replaces it through
 * updateState. A creation without saved state appends a record, and a finishing destroy removes
 * one. taskInfo must be set before any callback fires, because every callback reads its id.
 */
package app.heads.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityTaskTracker {
    public static ActivityTaskTracker instance;
    public final EventBus bus;
    public final Application application;
    /**
     * Callbacks only track activities whose task id equals this id; if it is still null, the first
     * callback throws a NullPointerException.
     */
    public ActivityManager.RecentTaskInfo taskInfo;
    /**
     * Records are kept in creation order. One class name can appear several times, once per live
     * instance.
     */
    public List<ActivityRecord> records;

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            final ActivityRecord.ActivityState newState = ActivityRecord.ActivityState.CREATED;

            if (activity.getTaskId() == taskInfo.id) {
                // A null bundle means a brand-new instance, so a record is appended. A restored
                // instance reuses the latest DESTROYED record of the same name, left by a
                // non-finishing destroy, so no duplicate is added; if there is no such record,
                // nothing changes.
                if (savedInstanceState == null) {  // Brand new
                    records.add(new ActivityRecord(activity.getLocalClassName(), newState));
                } else {    // Restored
                    int index = findLastIndex(ActivityTaskTracker.this, activity.getLocalClassName(),
                            ActivityRecord.ActivityState.DESTROYED);
                    if (index >= 0) {
                        updateState(ActivityTaskTracker.this, index, newState);
                    }
                }

                // The event is posted even when no record matched.
                postTrackerEvent(ActivityTaskTracker.this);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.getTaskId() == taskInfo.id) {
                // Only a STOPPED record can be destroyed. If the activity is not finishing (for
                // example a configuration change), the record stays as DESTROYED so a later
                // recreation can find it; if it is finishing, the record is dropped.
                int index = findFirstIndex(ActivityTaskTracker.this, activity.getLocalClassName(),
                        ActivityRecord.ActivityState.STOPPED);
                if (index >= 0) {
                    if (!activity.isFinishing()) {
                        updateState(ActivityTaskTracker.this, index, ActivityRecord.ActivityState.DESTROYED);
                    } else {
                        records.remove(index);
                    }
                }

                postTrackerEvent(ActivityTaskTracker.this);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity.getTaskId() == taskInfo.id) {
                // Pausing takes the oldest RESUMED record of that name, for example index 0 in [A
                // RESUMED, A RESUMED].
                int index = findFirstIndex(ActivityTaskTracker.this, activity.getLocalClassName(),
                        ActivityRecord.ActivityState.RESUMED);
                if (index >= 0) {
                    updateState(ActivityTaskTracker.this, index, ActivityRecord.ActivityState.PAUSED);
                }

                postTrackerEvent(ActivityTaskTracker.this);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity.getTaskId() == taskInfo.id) {
                // Resuming takes the newest record that is PAUSED, or STARTED when the activity
                // was stopped and restarted in between.
                int index = findLastIndex(ActivityTaskTracker.this, activity.getLocalClassName(),
                        ActivityRecord.ActivityState.STARTED, //If the activity was stopped in-between
                        ActivityRecord.ActivityState.PAUSED);
                if (index >= 0) {
                    updateState(ActivityTaskTracker.this, index, ActivityRecord.ActivityState.RESUMED);
                }

                postTrackerEvent(ActivityTaskTracker.this);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity.getTaskId() == taskInfo.id) {
                // Starting accepts a newly created record, a stopped one, or a destroyed one that
                // was never marked recreated.
                int index = findLastIndex(ActivityTaskTracker.this, activity.getLocalClassName(),
                        ActivityRecord.ActivityState.CREATED,
                        ActivityRecord.ActivityState.STOPPED,
                        ActivityRecord.ActivityState.DESTROYED);
                if (index >= 0) {
                    updateState(ActivityTaskTracker.this, index, ActivityRecord.ActivityState.STARTED);
                }

                postTrackerEvent(ActivityTaskTracker.this);
            }

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.getTaskId() == taskInfo.id) {
                // Stopping takes the oldest PAUSED record, or a STARTED one when the activity was
                // resumed and paused in between.
                int index = findFirstIndex(ActivityTaskTracker.this, activity.getLocalClassName(),
                        ActivityRecord.ActivityState.PAUSED,
                        ActivityRecord.ActivityState.STARTED);      //If the activity was resumed in-between

                if (index >= 0) {
                    updateState(ActivityTaskTracker.this, index, ActivityRecord.ActivityState.STOPPED);
                }

                postTrackerEvent(ActivityTaskTracker.this);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Unused.
        }
    };

    /**
     * Scans from the front and returns the index of the first record whose name matches and whose
     * state is one of allowedStates. It returns -1 for an empty list, no match or no states given.
     * For example, with [A PAUSED, B RESUMED, A RESUMED], findFirstIndex(A, RESUMED) returns 2.
     */
    public static int findFirstIndex(ActivityTaskTracker tracker, String activityName, ActivityRecord.ActivityState... allowedStates) {
        for (int i = 0; i < tracker.records.size(); i++) {
            ActivityRecord rec = tracker.records.get(i);
            if (rec.activityName.equals(activityName)) {
                for (ActivityRecord.ActivityState s : allowedStates) {
                    if (s == rec.state) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Same match as findFirstIndex but scanning from the back, so the newest record wins. With [A
     * PAUSED, B RESUMED, A PAUSED], findLastIndex(A, PAUSED, RESUMED) returns 2.
     */
    public static int findLastIndex(ActivityTaskTracker tracker, String activityName, ActivityRecord.ActivityState... allowedStates) {
        for (int i = tracker.records.size() - 1; i >= 0; i--) {
            ActivityRecord rec = tracker.records.get(i);
            if (rec.activityName.equals(activityName)) {
                for (ActivityRecord.ActivityState s : allowedStates) {
                    if (s == rec.state) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Replaces the record at index with a fresh one, keeping its position and name. Callers pass
     * only indexes at or above 0 returned by the find methods.
     */
    public static void updateState(ActivityTaskTracker tracker, int index, ActivityRecord.ActivityState newState) {
        ActivityRecord existingRecord = tracker.records.remove(index);
        tracker.records.add(index, new ActivityRecord(existingRecord.activityName, newState));
    }

    /**
     * postSticky keeps the latest marker, so a subscriber that registers later still gets one.
     */
    public static void postTrackerEvent(ActivityTaskTracker tracker) {
        EventBus bus = tracker.bus;

        bus.postSticky(new EventMarker());
    }

    /**
     * taskInfo and the static instance are left unset here.
     */
    public ActivityTaskTracker(Application application, EventBus bus) {
        this.records = new ArrayList<>();
        this.application = application;
        this.bus = bus;
    }

    /**
     * Carries no data; it only signals that the record list changed.
     */
    public static class EventMarker {}

    public static class ActivityRecord {
        public enum ActivityState {
            CREATED,
            STARTED,
            RESUMED,
            PAUSED,
            STOPPED,
            DESTROYED
        }

        public String activityName;
        public ActivityState state;

        public ActivityRecord(String activityName, ActivityState state) {
            this.activityName = activityName;
            this.state = state;
        }
    }
}
