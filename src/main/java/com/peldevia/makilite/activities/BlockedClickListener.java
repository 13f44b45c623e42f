/*
 * Acts on a BlockedActivity target through its sharedPreferences, appHelper and pinRequestCode
 * fields. The PIN path hands control back to BlockedActivity.onActivityResult, which opens
 * settings on success.
 */
package com.peldevia.makilite.activities;

import com.app.core.helpers.AppHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.peldevia.maki.R;
import com.peldevia.makilite.pin.MakiPin;

import kotlin.jvm.internal.Intrinsics;

// which: 0 unlocks, 1 opens the settings (behind the PIN when enabled), 2 shares the app
public final class BlockedClickListener implements View.OnClickListener {
    public final int which;
    public final Object target;

    public BlockedClickListener(int which, Object target) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        switch (which) {
            case 0:
                // Starts LaunchActivity with isUnlock set to true and finishes this screen, so
                // back does not return to it.
                Intent mmm = new Intent(((BlockedActivity) target), LaunchActivity.class);
                mmm.putExtra("isUnlock", true);
                ((BlockedActivity) target).startActivity(mmm);
                ((BlockedActivity) target).finish();
                return;
            case 1:
                // maki_locker defaults to false, so with no stored value the settings open
                // directly. A null sharedPreferences throws NullPointerException.
                SharedPreferences sharedPreferences = ((BlockedActivity) target).sharedPreferences;
                if (sharedPreferences == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else if (sharedPreferences.getBoolean("maki_locker", false)) {
                    Intent intent = new Intent(((BlockedActivity) target), MakiPin.class);
                    // Passes type 4 to the PIN screen and waits for a result under pinRequestCode,
                    // the same code onActivityResult checks before opening settings.
                    intent.putExtra("type", 4);
                    BlockedActivity activity = (BlockedActivity) target;
                    activity.startActivityForResult(intent, activity.pinRequestCode);
                    return;
                } else {
                    Activity activity2 = (BlockedActivity) target;
                    activity2.startActivity(new Intent(activity2, SettingsHomeActivity.class));
                    return;
                }
            case 2:
                AppHelper appHelper = ((BlockedActivity) target).appHelper;
                if (appHelper != null) {
                    // Shares using the localized app name; a null appHelper throws
                    // NullPointerException instead.
                    String string = ((BlockedActivity) target).getString(R.string.maki_name);
                    Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.maki_name)");
                    appHelper.share(string, (BlockedActivity) target);
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            // Any code other than 0, 1 or 2 throws NullPointerException when clicked.
            default:
                throw null;
        }
    }
}
