/*
 * Checks, under Robolectric, that the application built from the manifest is the program's own
 * class, that it registered itself and the shared bus with the activity tracker, and that startup
 * leaves the paid-tier flag at its default.
 */
package com.peldevia.maki;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.heads.lifecycle.ActivityTaskTracker;
import app.heads.view.BusHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakiAppTest {

    @Test
    public void startsAsTheManifestApplicationAndKeepsThePlusCheck() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MakiApp);
        // assertSame compares references, so this fails if the tracker holds any other application
        // instance.
        assertSame(app, ActivityTaskTracker.instance.application);
        assertSame(BusHolder.bus, ActivityTaskTracker.instance.bus);
        // maki_plus true = not bought: starting the program must not unlock the paid tier
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("maki_plus", true));
    }
}
