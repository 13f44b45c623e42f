/*
 * Robolectric tests of two time-schedule features. The first test builds an express-blocker
 * schedule through the UI and checks what is saved under blocked_hours_keywords. It then launches
 * the app with the schedule and lock switches on, follows LaunchActivity to BlockedActivity, and
 * presses its settings, share and unlock buttons. The second test opens quiet hours from the
 * notification settings and adds two intervals. It removes one by long press and the other by tap
 * plus confirmation, checking the saved list each time.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.support.WebDataStore;
import app.model.BlockedHours;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.BlockedActivity;
import com.peldevia.makibase.activities.LaunchActivity;
import com.peldevia.makibase.activities.SettingsActivity;
import com.peldevia.makibase.activities.SettingsHomeActivity;
import com.peldevia.makibase.pin.MakiPin;
import com.peldevia.makibase.preferences.ExpressBlockerActivity;
import com.peldevia.makibase.preferences.QuietHoursActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The express blocker with its blocked screen, and quiet hours. */
@RunWith(RobolectricTestRunner.class)
public class BlockingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void aSavedScheduleBlocksTheLauncherUntilUnlocked() {
        prefs.edit().putBoolean("maki_plus", false).putString("imagePreference", Ui.image()).commit();
        ActivityController<ExpressBlockerActivity> blocker = Robolectric.buildActivity(ExpressBlockerActivity.class).setup();
        blocker.get().findViewById(R.id.fab).performClick();
        // The first picker sets the start and the second the end, then the name is typed. The
        // saved strings below show times stored as four digits, with 0:00 as "0000".
        Ui.pickTime(0, 0);
        Ui.pickTime(23, 59);
        Ui.type("Night");
        // Schedules are read back only after pause(), the point where this test expects the screen
        // to have saved them.
        blocker.pause();
        ArrayList<BlockedHours> saved = WebDataStore.loadSchedules(context, "blocked_hours_keywords");
        assertEquals(1, saved.size());
        assertEquals("Night", saved.get(0).name);
        assertEquals("0000", saved.get(0).start);
        assertEquals("2359", saved.get(0).end);

        prefs.edit().putBoolean("block_hours_switch", true).putBoolean("maki_locker", true).commit();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent blockedIntent = shadowOf(launch).getNextStartedActivity();
        // A window from 00:00 to 23:59 covers nearly every minute of the day, so the block applies
        // at almost any time the test runs.
        BlockedActivity blocked = Robolectric.buildActivity(BlockedActivity.class, blockedIntent).setup().get();
        assertEquals(context.getString(R.string.blocked_description, "00:00", "23:59"),
                ((TextView) blocked.findViewById(R.id.descriptionText)).getText().toString());

        // Settings go through the PIN; only the right PIN (RESULT_OK) opens them.
        blocked.findViewById(R.id.email_about).performClick();
        ShadowActivity.IntentForResult pin = shadowOf(blocked).getNextStartedActivityForResult();
        assertEquals(MakiPin.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(4, pin.intent.getIntExtra("type", -1));
        // The PIN request also sits in the plain started-activity queue. Draining it here lets the
        // null check after the cancelled result see only what that result started.
        shadowOf(blocked).getNextStartedActivity();
        shadowOf(blocked).receiveResult(pin.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(blocked).getNextStartedActivity());
        shadowOf(blocked).receiveResult(pin.intent, Activity.RESULT_OK, null);
        assertEquals(SettingsHomeActivity.class.getName(), shadowOf(blocked).getNextStartedActivity().getComponent().getClassName());

        blocked.findViewById(R.id.more_about).performClick();
        // The more button starts a chooser, and the ACTION_SEND intent it wraps sits in the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(blocked).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.maki_name), share.getStringExtra(Intent.EXTRA_SUBJECT));

        blocked.findViewById(R.id.facebook_about).performClick();
        Intent unlock = shadowOf(blocked).getNextStartedActivity();
        // Unlocking goes back through LaunchActivity flagged with isUnlock instead of straight
        // into the app, and the blocked screen closes itself.
        assertEquals(LaunchActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(unlock.getBooleanExtra("isUnlock", false));
        assertTrue(blocked.isFinishing());
    }

    @Test
    public void quietHoursFromTheNotificationSettingsAreListedAddedAndRemoved() {
        SettingsActivity notifications = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class).putExtra("type", "notifications")).setup().get();
        Ui.pref(notifications, "quiet_hours").performClick();
        Intent next = shadowOf(notifications).getNextStartedActivity();
        assertEquals(QuietHoursActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<QuietHoursActivity> controller = Robolectric.buildActivity(QuietHoursActivity.class, next).setup();
        QuietHoursActivity quiet = controller.get();
        // This adds two intervals, 22:05 to 07:30 and 13:05 to 07:30. Each fab tap opens the start
        // picker and then the end picker.
        for (int hour : new int[]{22, 13}) {
            quiet.findViewById(R.id.fab).performClick();
            Ui.pickTime(hour, 5);
            Ui.pickTime(7, 30);
        }
        RecyclerView list = quiet.findViewById(R.id.recycler_view);
        Ui.layout(list);
        // An interval that ends before it starts, across midnight, is accepted and shown as
        // entered.
        assertEquals(context.getString(R.string.interval_from_to, "22:05", "07:30"),
                ((TextView) list.getChildAt(0).findViewById(R.id.interval)).getText().toString());
        // A long press on the second row, the 13:05 interval, removes it without asking, leaving
        // only the 22:05 interval in storage.
        list.getChildAt(1).findViewById(R.id.bookmarkHolder).performLongClick();
        controller.pause();
        ArrayList<BlockedHours> saved = WebDataStore.loadSchedules(context, "quiet_hours_keywords");
        assertEquals(1, saved.size());
        assertEquals("2205", saved.get(0).start);
        assertEquals("0730", saved.get(0).end);

        // A tap asks first; OK removes it.
        controller.resume();
        Ui.layout(list);
        list.getChildAt(0).findViewById(R.id.bookmarkHolder).performClick();
        Ui.ok();
        controller.pause();
        assertEquals(0, WebDataStore.loadSchedules(context, "quiet_hours_keywords").size());
    }
}
