/*
 * Starts LaunchActivity from the manifest's launcher intent, lets a second of main-looper time
 * pass, and reads the one activity it starts. Routing is checked for the default settings, power
 * saving on a low battery, a different first network, and the PIN lock. Preferences are written
 * with commit before each launch, so the screen reads them at once.
 */
package com.peldevia.makibase.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.peldevia.makibase.activitiesweb.socials.FacebookActivity;
import com.peldevia.makibase.activitiesweb.socials.TwitterActivity;
import com.peldevia.makibase.pin.MakiPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start job: the launcher intent reaches LaunchActivity, which routes as its settings say. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private Intent launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This first shows that the manifest's launcher entry points at LaunchActivity itself.
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // Routing may be posted with a delay; one second of looper time lets it run before the
        // started intent is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void facebookOpensTheMainScreen() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void powerSavingOnALowBatteryOpensTheLighterFacebookScreen() {
        prefs.edit().putBoolean("power_saving", true).putString("auto_power_values", "20").commit();
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // With the threshold at "20", a capacity of exactly 20 opens the lighter screen and 21
        // falls back to the main one, so the threshold value itself counts as low.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 20);
        assertEquals(FacebookActivity.class.getName(), launch().getComponent().getClassName());
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 21);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void anotherFirstNetworkOpensItsScreen() {
        prefs.edit().putString("first_social", "twitter_first").commit();
        assertEquals(TwitterActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theLockAsksForThePinFirst() {
        prefs.edit().putBoolean("maki_locker", true).commit();
        Intent next = launch();
        assertEquals(MakiPin.class.getName(), next.getComponent().getClassName());
        // The PIN screen receives an int extra "type" of 4; the default of -1 makes a missing
        // extra fail.
        assertEquals(4, next.getIntExtra("type", -1));
    }
}
