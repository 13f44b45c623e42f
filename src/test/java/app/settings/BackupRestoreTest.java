/*
 * Robolectric tests of settings backup and restore. A backup is started through BackupActivity's
 * first setting plus a granted storage permission. The test then waits for a file with the
 * maki_backup_ prefix in the public Downloads directory. Restore reads a hand-written text file
 * through RestoreBackupListener. The first test checks the written lines, the values restored and
 * refused, and the toasts for bad input. The second checks that a backup asked for before the
 * activity is recreated is still written once the new instance gets the permission result.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.preference.PreferenceManager;

import app.base.RestoreBackupListener;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Settings backup writes "key = value" lines; restore reads them back, checked. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** The work runs on its own thread and reports on the UI thread. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart (about five seconds). Each pass runs the main
        // looper's queued tasks, so results posted from the worker thread arrive. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void backupWritesThePreferencesAndRestoreValidatesAndWritesThem() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        prefs.edit().putString("first_social", "twitter_first").putBoolean("chatheads", true).commit();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();

        // Position 0 asks for a backup. The granted WRITE_EXTERNAL_STORAGE result with request
        // code 1 is delivered by hand, as Robolectric shows no permission dialog.
        backup.onSettingSelected(null, null, 0);
        backup.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Exactly one matching file is awaited, so a backup file left over in Downloads would keep
        // the count from being one.
        await(() -> downloads.listFiles((dir, name) -> name.startsWith("maki_backup_")).length == 1);
        File written = downloads.listFiles((dir, name) -> name.startsWith("maki_backup_"))[0];
        List<String> lines = Files.readAllLines(written.toPath());
        assertTrue(lines.contains("first_social = twitter_first"));
        assertTrue(lines.contains("chatheads = true"));
        assertTrue(lines.contains("font_size = 100"));
        // The screens' defaults, stored by the backup, are the values the code reads when none is
        assertTrue(lines.contains("themes_preference = googlebluedark"));
        assertTrue(lines.contains("notif_interval = 30000"));
        assertTrue(lines.contains("ig_stories_button = true"));
        // Both notification switches read true after the backup, though only two keys were set
        // above, so the backup writes those defaults into the preferences too.
        assertTrue(prefs.getBoolean("vibrate_notif", false) && prefs.getBoolean("led_msj", false));

        File restore = new File(downloads, "mine.txt");
        // Lines are joined with "\n", with no trailing newline, in the same "key = value" form the
        // backup writes. themes_preference and notif_interval carry values that are meant to be
        // refused.
        Files.write(restore.toPath(), String.join("\n", Arrays.asList(
                "first_social = instagram_first",
                "themes_preference = messenger_lite",
                "messenger_chooser = messenger_lite",
                "chatheads = false",
                "auto_night = true",
                "hide_ads = true",
                "maki_locker = true",
                "font_size = 120",
                "notif_interval = never")).getBytes(StandardCharsets.UTF_8));
        // apply_changes is cleared first, so the wait below ends only once restore has set it
        // again.
        prefs.edit().putBoolean("apply_changes", false).commit();
        new RestoreBackupListener(backup).onPathChosen(restore.getPath());
        await(() -> prefs.getBoolean("apply_changes", false));
        assertEquals(context.getString(R.string.successfully_imported), ShadowToast.getTextOfLatestToast());
        // Accepted values are stored in their own types: font_size keeps the string "120", and
        // chatheads becomes a boolean false.
        assertEquals("instagram_first", prefs.getString("first_social", null));
        assertEquals("messenger_lite", prefs.getString("messenger_chooser", null));
        assertEquals("120", prefs.getString("font_size", null));
        assertEquals(false, prefs.getBoolean("chatheads", true));
        // Switches bought with Plus stay off while it is not bought; no PIN comes with the lock.
        assertEquals(false, prefs.getBoolean("auto_night", false));
        assertEquals(false, prefs.getBoolean("hide_ads", false));
        assertEquals(false, prefs.getBoolean("maki_locker", false));
        // Values outside their lists are not taken.
        assertTrue(!"messenger_lite".equals(prefs.getString("themes_preference", null)));
        assertTrue(!"never".equals(prefs.getString("notif_interval", null)));

        // A file of another kind is refused with its message.
        new RestoreBackupListener(backup).onPathChosen(new File(downloads, "notes.json").getPath());
        await(() -> context.getString(R.string.error_format).equals(ShadowToast.getTextOfLatestToast()));
        // So is a backup file that is no longer there.
        int shown = ShadowToast.shownToastCount();
        new RestoreBackupListener(backup).onPathChosen(new File(downloads, "gone.txt").getPath());
        await(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(context.getString(R.string.error_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupAskedForBeforeTheScreenIsRecreatedIsStillWritten() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ActivityController<BackupActivity> controller = Robolectric.buildActivity(BackupActivity.class).setup();
        controller.get().onSettingSelected(null, null, 0);
        // recreate() destroys the first BackupActivity and builds a new one. The permission result
        // then goes to the new instance, which still has to carry out the backup asked for before.
        controller.recreate();
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> downloads.listFiles((dir, name) -> name.startsWith("maki_backup_")).length == 1);
        File written = downloads.listFiles((dir, name) -> name.startsWith("maki_backup_"))[0];
        assertTrue(Files.readAllLines(written.toPath()).contains("font_size = 100"));
        // The other test looks for the one backup file it writes
        assertTrue(written.delete());
    }
}
