/*
 * Handles preference changes for the framework-based NotificationsFragment. A change to
 * notif_interval sends com.maki.receiver to this app's package. Turning chatheads on without
 * overlay permission opens the permission screen with request code 1000 and switches chatHeadsPref
 * back off. The fragment's onActivityResult sets overlayGranted, after which a later switch-on
 * skips the request.
 */
package app.settings;

import app.base.system.OverlayPermission;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Objects;

public final class NotificationsChangeListener  implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationsFragment fragment;

    public NotificationsChangeListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        NotificationsFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // The hash value is discarded, and a null key throws here.
        key.hashCode();
        if (!key.equals("notif_interval")) {
            if (key.equals("chatheads") && prefs.getBoolean(key, false) && !fragment.overlayGranted && !OverlayPermission.canDrawOverlays(fragment.getActivity())) {
                fragment.startActivityForResult(OverlayPermission.requestIntent(fragment.getContext()), 1000);
                // setChecked(false) stores false, so this listener runs again and takes no action.
                fragment.chatHeadsPref.setChecked(false);
            }
        } else {
            Intent intent = new Intent("com.maki.receiver");
            // Explicit to this app: the manifest receiver gets no implicit broadcast on Android 8+.
            intent.setPackage(fragment.getActivity().getPackageName());
            fragment.getActivity().sendBroadcast(intent);
        }
    }
}
