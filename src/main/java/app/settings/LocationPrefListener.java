/*
 * Listens for allow_location being switched on. When that happens and fine location is not yet
 * granted, it asks PrivacyFragment's activity for that permission. Other keys, and a change to
 * false, are ignored. The answer comes back with request code 1 in the activity's permission
 * callback.
 */
package app.settings;

import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class LocationPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PrivacyFragment fragment;

    public LocationPrefListener(PrivacyFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Fragment fragment2 = this.fragment;
        Objects.requireNonNull(fragment2);
        // getBoolean defaults to false, so a removed key counts as switched off.
        if ("allow_location".equals(key) && sharedPreferences.getBoolean("allow_location", false)) {
            androidx.fragment.app.FragmentActivity activity = fragment2.getActivity();
            Objects.requireNonNull(activity);
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION");
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
            // 0 is PackageManager.PERMISSION_GRANTED, and any other value means the permission is
            // still missing.
            if (permission != 0) {
                androidx.core.app.ActivityCompat.requestPermissions(fragment2.getActivity(), permissions, 1);
            }
        }
    }
}
