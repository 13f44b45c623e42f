/*
 * Robolectric tests of the settings home list, the category screens it opens, and the switches
 * that need Plus. The home test walks every row of the adapter and checks where each one leads.
 * Category rows are built as SettingsActivity and checked for the fragment in settings_frame, and
 * then stopped so the "apply_changes" flag gets set; back must then restart through the launcher
 * and clear that flag. The other tests tap preferences found through Ui.pref and read the results
 * from the default SharedPreferences. Writing "maki_plus" as false switches the Plus-gated
 * behaviour for the rest of a test.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.core.storage.chooser.FileChooser;
import app.social.core.models.SettingsItem;
import app.ui.lists.SettingsAdapter;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.AboutActivity;
import com.peldevia.makibase.activities.BackupActivity;
import com.peldevia.makibase.activities.LaunchActivity;
import com.peldevia.makibase.activities.RestoreActivity;
import com.peldevia.makibase.activities.SettingsActivity;
import com.peldevia.makibase.activities.SettingsHomeActivity;
import com.peldevia.makibase.preferences.ExpressBlockerActivity;
import com.peldevia.makibase.preferences.PlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/** The settings home, its categories, and the Plus-gated switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Builds a settings screen whose "type" extra picks the category fragment.
     */
    private SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsHomeOpensEachCategoryAndRestartsThroughTheLauncherAfterChanges() {
        // Maps each category action to the fragment class expected in settings_frame; the plus,
        // about and backup rows open other activities and have no entry. An unlisted action gets
        // null here and fails the fragment check, with the action as the message.
        Map<String, Class<?>> fragments = new HashMap<>();
        fragments.put("special", SettingsFragment.class);
        fragments.put("general", GeneralFragment.class);
        fragments.put("notifications", NotificationChannelsFragment.class);
        fragments.put("facebook", FacebookFragment.class);
        fragments.put("instagram", InstagramFragment.class);
        fragments.put("linkedin", LinkedInFragment.class);
        fragments.put("socials", SocialMediaFragment.class);
        fragments.put("power", PowerFragment.class);
        fragments.put("privacy", PrivacyFragment.class);
        fragments.put("advanced", ClearCacheFragment.class);
        fragments.put("beta", BetaFragment.class);

        SettingsHomeActivity home = Robolectric.buildActivity(SettingsHomeActivity.class).setup().get();
        SettingsAdapter adapter = (SettingsAdapter) ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter();
        // Records that the home list, before anything is bought, has a Plus row; this is checked
        // after the loop.
        boolean plusRow = false;
        for (SettingsItem item : adapter.settings) {
            // Calls the row handler directly with each row's action and title, as a tap would.
            home.onSettingSelected(item.action, item.title, 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (item.action.equals("plus")) {
                plusRow = true;
                assertEquals(PlusActivity.class.getName(),
                        context.getPackageManager().resolveActivity(next, 0).activityInfo.name);
            } else if (item.action.equals("about")) {
                assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
            } else if (item.action.equals("backup")) {
                assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());
            } else {
                // Each category intent becomes a full settings screen; pausing and stopping it
                // afterwards leaves the category behind, which the apply_changes check below
                // relies on.
                ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
                Fragment shown = settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_frame);
                // The action is the assertion message, so a failure names the row.
                assertEquals(item.action, fragments.get(item.action), shown.getClass());
                settings.pause().stop();
            }
        }
        assertTrue(plusRow);
        // Not bought: the menu offers the purchase-problem help.
        shadowOf(home).clickMenuItem(R.id.restore);
        // The restore menu item opens RestoreActivity by explicit class.
        assertEquals(RestoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A category left behind sets apply_changes; back restarts through the launcher once.
        assertTrue(prefs.getBoolean("apply_changes", false));
        home.onBackPressed();
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be among the flags, so the restart replaces the existing
        // task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Reading false with a default of true shows that back wrote the flag as false.
        assertFalse(prefs.getBoolean("apply_changes", true));

        // Bought (test only): no Plus row.
        prefs.edit().putBoolean("maki_plus", false).commit();
        // A new home is built after "maki_plus" is written, so its list is made from the new
        // value; none of its rows may have the "plus" action.
        home = Robolectric.buildActivity(SettingsHomeActivity.class).setup().get();
        for (SettingsItem item : ((SettingsAdapter) ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter()).settings) {
            assertFalse(item.action.equals("plus"));
        }
    }

    @Test
    public void chatHeadsWithoutOverlayPermissionAskForItOnceEachTimeTheyAreTurnedOn() {
        SettingsActivity notifications = open(new Intent(context, SettingsActivity.class).putExtra("type", "notifications"));
        TwoStatePreference heads = Ui.pref(notifications, "chatheads");
        // The test grants no overlay permission, so turning the switch on starts the overlay
        // permission screen instead of turning it on.
        heads.performClick();
        Intent overlay = shadowOf(notifications).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Exactly one start: a second read of the queue is empty.
        assertNull(shadowOf(notifications).getNextStartedActivity());
        assertFalse(heads.isChecked());

        // Back without granting: turning them on asks again.
        shadowOf(notifications).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        heads.performClick();
        assertFalse(heads.isChecked());
        // After a canceled result the switch is still off, and clicking it again starts the
        // overlay permission screen again.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(notifications).getNextStartedActivity().getAction());
    }

    @Test
    public void plusSwitchesOpenThePlusScreenUntilBoughtThenKeepTheirValues() {
        SettingsActivity special = open(new Intent(context, SettingsActivity.class).putExtra("type", "special"));
        // These four switches are tried while "maki_plus" has not been written as false.
        for (String key : new String[]{"block_hours_switch", "hide_ads", "quickbar_pref", "auto_night"}) {
            TwoStatePreference gated = Ui.pref(special, key);
            gated.performClick();
            assertEquals(key, context.getPackageName() + ".PlusActivity",
                    shadowOf(special).getNextStartedActivity().getAction());
            assertFalse(key, gated.isChecked());
            // A default of true that reads false shows each key was stored as false, not left
            // absent.
            assertFalse(key, prefs.getBoolean(key, true));
        }
        SettingsActivity linkedin = open(new Intent(context, SettingsActivity.class).putExtra("type", "linkedin"));
        ((TwoStatePreference) Ui.pref(linkedin, "hide_ads_linkedin")).performClick();
        assertEquals(context.getPackageName() + ".PlusActivity", shadowOf(linkedin).getNextStartedActivity().getAction());
        assertFalse(prefs.getBoolean("hide_ads_linkedin", true));
        // With a default of true, this holds whether "maki_plus" is stored as true or not stored
        // at all.
        assertTrue(prefs.getBoolean("maki_plus", true));

        // From here on "maki_plus" reads false, and the gated switches keep the value the click
        // gives them.
        prefs.edit().putBoolean("maki_plus", false).commit();
        linkedin = open(new Intent(context, SettingsActivity.class).putExtra("type", "linkedin"));
        ((TwoStatePreference) Ui.pref(linkedin, "hide_ads_linkedin")).performClick();
        assertTrue(prefs.getBoolean("hide_ads_linkedin", false));
        special = open(new Intent(context, SettingsActivity.class).putExtra("type", "special"));
        // Auto night is left out of this loop because turning it on opens two time dialogs; it is
        // handled just below.
        for (String key : new String[]{"block_hours_switch", "hide_ads", "quickbar_pref"}) {
            ((TwoStatePreference) Ui.pref(special, key)).performClick();
            assertTrue(key, prefs.getBoolean(key, false));
        }
        // No Plus screen was started by any of the three clicks.
        assertNull(shadowOf(special).getNextStartedActivity());

        // Auto night asks for two times and stores them where the theme code reads them.
        ((TwoStatePreference) Ui.pref(special, "auto_night")).performClick();
        // The first time picked is the start time and the second the end time.
        Ui.pickTime(21, 30);
        Ui.pickTime(6, 5);
        assertTrue(prefs.getBoolean("auto_night", false));
        assertEquals("2130", prefs.getString("startTime", null));
        // Times are stored as four zero-padded digits, hours then minutes: 6:05 becomes "0605" and
        // 21:30 becomes "2130".
        assertEquals("0605", prefs.getString("endTime", null));

        // The blocker row opens the express blocker; a picked folder is stored under its key.
        Ui.pref(special, "block_hours").performClick();
        // The blocker row opens ExpressBlockerActivity by explicit class.
        assertEquals(ExpressBlockerActivity.class.getName(),
                shadowOf(special).getNextStartedActivity().getComponent().getClassName());
        // Write access to storage is granted before the folder row is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.pref(special, "pictures_download_folder").performClick();
        // The chooser's static listener gets the full path under external storage, as if the user
        // had picked that folder.
        FileChooser.onSelectListener.onPathChosen(Environment.getExternalStorageDirectory() + "/Maki pictures");
        // The folder setting reads back relative to external storage: the full path given gives
        // back "/Maki pictures".
        assertEquals("/Maki pictures", AppUtils.getPicturesFolder(prefs));
    }
}
