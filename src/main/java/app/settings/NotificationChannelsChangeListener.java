/*
 * Handles preference changes for NotificationChannelsFragment. A change to notif_interval sends
 * the com.maki.receiver broadcast to this app's package. Turning chatheads on while overlay
 * permission is missing, both by the fragment's overlayGranted flag and by OverlayPermission,
 * opens the overlay permission screen with request code 1000 and unchecks the switch. The
 * fragment's onActivityResult later updates overlayGranted.
 */
package app.settings;

import app.base.system.OverlayPermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Objects;

public final class NotificationChannelsChangeListener  implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationChannelsFragment fragment;

    public NotificationChannelsChangeListener(NotificationChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        NotificationChannelsFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        // The hash value is discarded. The call dereferences key, so a null key throws here before
        // any comparison.
        key.hashCode();
        if (!key.equals("notif_interval")) {
            // All four conditions must hold. A fragment that has already recorded the grant, or a
            // device that reports overlay permission, skips the request.
            if (key.equals("chatheads") && prefs.getBoolean(key, false) && !fragment.overlayGranted && !OverlayPermission.canDrawOverlays(fragment.getActivity())) {
                Context context = fragment.getContext();
                Objects.requireNonNull(context);
                fragment.startActivityForResult(OverlayPermission.requestIntent(context), 1000);
                // Unchecking writes false, which fires this listener again. That pass reads
                // chatheads as false and does nothing.
                fragment.chatHeadsPref.setChecked(false);
            }
        } else {
            Intent intent = new Intent("com.maki.receiver");
            Activity activity = fragment.getActivity();
            Objects.requireNonNull(activity);
            // Explicit to this app: the manifest receiver gets no implicit broadcast on Android 8+.
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }
}
