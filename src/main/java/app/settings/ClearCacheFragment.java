/*
 * Shows the advanced settings screen and handles its clear_cache entry. A tap deletes the entries
 * of the app's data folder (the parent of the cache directory), except lib, shared_prefs and
 * databases, and then kills the app's own process. deleteRecursive removes each entry depth first.
 * onStart stores true under apply_changes in the default shared preferences.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import androidx.preference.Preference;

import com.peldevia.maki.R;

import java.io.File;

@SuppressLint({"UseRequireInsteadOfGet"})
public final class ClearCacheFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.advanced);
        // requireNonNull-style check: screen creation fails at once if the XML has no clear_cache
        // entry.
        Preference clearCache = findPreference("clear_cache");
        Intrinsics.checkNotNull(clearCache);
        clearCache.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intrinsics.checkNotNull(preference);
        if (Intrinsics.areEqual("clear_cache", preference.getKey())) {
            Activity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "activity!!.applicationContext");
            File cacheDir = applicationContext.getCacheDir();
            Intrinsics.checkNotNullExpressionValue(cacheDir, "cache");
            // The cache directory's parent is the app's data folder, so the sweep below covers the
            // cache folder itself and every sibling of it.
            String parent = cacheDir.getParent();
            Intrinsics.checkNotNull(parent);
            File file = new File(parent);
            // Delete everything in the app data folder except libraries, preferences and databases, then restart
            if (file.exists()) {
                String[] list = file.list();
                int length = list.length;
                int i = 0;
                while (i < length) {
                    String name = list[i];
                    // Example: with entries cache, files and shared_prefs, cache and files are
                    // deleted and shared_prefs is kept. Both branches advance i, so each entry is
                    // visited once.
                    if (!Intrinsics.areEqual(name, "lib") && !Intrinsics.areEqual(name, "shared_prefs") && !Intrinsics.areEqual(name, "databases")) {
                        // The boolean result is ignored, so a failed deletion does not stop the
                        // loop from moving on to the next entry.
                        deleteRecursive(new File(file, name));
                        i++;
                    } else {
                        i++;
                    }
                }
            }
            // The process ends right after deletion. Nothing in memory that matched the deleted
            // files survives, and the next launch starts a new process.
            Process.killProcess(Process.myPid());
            return true;
        }
        // Taps on any other key are reported as not handled.
        return false;
    }

    // Children are deleted before their parent because File.delete removes only empty directories.
    // Returns false at the first failure and leaves the remaining entries in place. A plain file
    // goes straight to file.delete().
    public final boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursive(new File(file, child))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
