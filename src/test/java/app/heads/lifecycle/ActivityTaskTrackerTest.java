/*
 * Robolectric tests of ActivityTaskTracker. A single plain Activity is driven through its
 * lifecycle, and after each step the tracker's records list is checked. The tracker's callbacks
 * are registered on the application, and its task info carries the activity's task id. One test
 * covers an activity destroyed without finishing; the other covers one that finishes.
 */
package app.heads.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import app.heads.lifecycle.ActivityTaskTracker.ActivityRecord.ActivityState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityTaskTrackerTest {
    private final EventBus bus = new EventBus();
    private ActivityTaskTracker tracker;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        tracker = new ActivityTaskTracker(app, bus);
        controller = Robolectric.buildActivity(Activity.class);
        // The task info is filled in by hand with the task id of the activity under test, which
        // the controller has built but not yet created.
        tracker.taskInfo = new ActivityManager.RecentTaskInfo();
        tracker.taskInfo.id = controller.get().getTaskId();
        app.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
    }

    /**
     * Asserting a size of exactly one means every step also checks that no second record was added
     * for the same activity.
     */
    private ActivityState onlyState() {
        assertEquals(1, tracker.records.size());
        return tracker.records.get(0).state;
    }

    @Test
    public void followsTheActivityThroughItsLifecycle() {
        controller.create().start().resume();
        assertEquals(ActivityState.RESUMED, onlyState());
        assertNotNull(bus.getStickyEvent(ActivityTaskTracker.EventMarker.class));

        controller.pause().stop();
        assertEquals(ActivityState.STOPPED, onlyState());

        // Destroyed without finishing (the system reclaimed it): the record stays, to be restored
        controller.destroy();
        assertEquals(ActivityState.DESTROYED, onlyState());
        // Calling onActivityCreated with a saved-state bundle plays the part of the system
        // restoring the activity. The existing record returns to CREATED.
        tracker.lifecycleCallbacks.onActivityCreated(controller.get(), new Bundle());
        assertEquals(ActivityState.CREATED, onlyState());
    }

    @Test
    public void aFinishedActivityLeavesTheTask() {
        controller.create().start().resume();
        // finish() before pause, stop and destroy marks the activity as finishing, which is the
        // case where its record is expected to be dropped.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(tracker.records.isEmpty());
    }
}
