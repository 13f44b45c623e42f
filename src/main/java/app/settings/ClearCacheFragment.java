package app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import androidx.preference.Preference;

import com.peldevia.maki.R;

import java.io.File;

/**
 * Its clear_cache entry deletes most of the app data folder and then kills the process.
 */
@SuppressLint({"UseRequireInsteadOfGet"})
public final class ClearCacheFragment extends h.t.f implements Preference.d {

    @Override
    public void Q0(Bundle bundle, String rootKey) {
        P0(R.xml.advanced);
        Preference clearCache = j("clear_cache");
        m.n.c.h_2.c((Object) clearCache);
        clearCache.g = this;
    }

    @Override
    public boolean h(Preference preference) {
        m.n.c.h_2.c((Object) preference);
        if (m.n.c.h_2.a("clear_cache", (Object) preference.m)) {
            Activity activity = s();
            m.n.c.h_2.c((Object) activity);
            m.n.c.h_2.d(activity, "activity!!");
            Context applicationContext = activity.getApplicationContext();
            m.n.c.h_2.d(applicationContext, "activity!!.applicationContext");
            File cacheDir = applicationContext.getCacheDir();
            m.n.c.h_2.d(cacheDir, "cache");
            // The parent of the cache folder is the app data folder, e.g. <data>/cache gives
            // <data>.
            String parent = cacheDir.getParent();
            m.n.c.h_2.c((Object) parent);
            File file = new File(parent);
            // Delete everything in the app data folder except libraries, preferences and databases, then restart
            if (file.exists()) {
                String[] list = file.list();
                int length = list.length;
                int i = 0;
                while (i < length) {
                    String name = list[i];
                    // lib, shared_prefs and databases are kept, so settings and databases survive.
                    // Every other entry, the cache folder included, is deleted.
                    if (!m.n.c.h_2.a((Object) name, (Object) "lib") && !m.n.c.h_2.a((Object) name, (Object) "shared_prefs") && !m.n.c.h_2.a((Object) name, (Object) "databases")) {
                        deleteRecursive(new File(file, name));
                        i++;
                    } else {
                        i++;
                    }
                }
            }
            // Killing the process drops in-memory state that still points at the deleted files.
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }

    // Deletes depth-first. It returns false at the first failed delete and leaves the remaining
    // entries in place. A plain file is deleted directly.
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
    public void e0() {
        super.e0();
    }

    @Override
    public void r0() {
        super.r0();
        // Sets apply_changes to true on every call. Nothing in this class clears it.
        h.t.j_2.a(s()).edit().putBoolean("apply_changes", true).apply();
    }
}
