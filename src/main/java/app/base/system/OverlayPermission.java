package app.base.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** The permission to draw over other apps (chat heads). */
public final class OverlayPermission {

    private OverlayPermission() {
    }

    /** Whether the app may draw overlays (always true before Android 6, where it is granted at install). */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The system screen where the user grants this app the overlay permission. */
    public static Intent requestIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }
}
