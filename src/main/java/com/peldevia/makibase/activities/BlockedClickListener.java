/*
 * Handles clicks for BlockedActivity's buttons. The index fixed at construction chooses the
 * action: 0 unlocks through LaunchActivity, 1 opens settings (through the PIN screen when the
 * locker is on), and 2 shares the app. owningActivity is stored as an Object and cast to
 * BlockedActivity on each click, so any other owner fails with ClassCastException only when a
 * button is pressed.
 */
package com.peldevia.makibase.activities;

import app.common.AppUtils;

import android.content.Intent;
import android.view.View;

import com.peldevia.maki.R;
import com.peldevia.makibase.pin.MakiPin;

import kotlin.jvm.internal.Intrinsics;

public final class BlockedClickListener implements View.OnClickListener {
    public final int index;
    public final Object owningActivity;

    public BlockedClickListener(int index, Object owningActivity) {
        this.index = index;
        this.owningActivity = owningActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.index) {
            case 0:
                Intent intent = new Intent((BlockedActivity) this.owningActivity, LaunchActivity.class);
                // The true "isUnlock" flag goes to LaunchActivity. finish then takes the blocked
                // screen off the back stack, so Back from the launched screen does not return to
                // it.
                intent.putExtra("isUnlock", true);
                ((BlockedActivity) this.owningActivity).startActivity(intent);
                ((BlockedActivity) this.owningActivity).finish();
                return;
            case 1:
                // With maki_locker on, settings open only through the PIN screen. The request code
                // must equal pinRequestCode so BlockedActivity.onActivityResult opens them.
                if (((BlockedActivity) this.owningActivity).getPreferences().getBoolean("maki_locker", false)) {
                    Intent pinIntent = new Intent((BlockedActivity) this.owningActivity, MakiPin.class);
                    // The "type" extra with value 4 is passed to MakiPin unchanged. The result
                    // comes back with the owner's pinRequestCode.
                    pinIntent.putExtra("type", 4);
                    ((BlockedActivity) this.owningActivity).startActivityForResult(pinIntent, ((BlockedActivity) this.owningActivity).pinRequestCode);
                } else {
                    ((BlockedActivity) this.owningActivity).startActivity(new Intent((BlockedActivity) this.owningActivity, SettingsHomeActivity.class));
                }
                return;
            case 2:
                // Index 2 shares the app under its name.
                String makiName = ((BlockedActivity) this.owningActivity).getString(R.string.maki_name);
                Intrinsics.checkNotNullExpressionValue(makiName, "getString(R.string.maki_name)");
                AppUtils.shareApp(makiName, (BlockedActivity) this.owningActivity);
                return;
            default:
                // Any index other than 0, 1 or 2 throws a NullPointerException at click time, not
                // at construction.
                throw null;

        }
    }
}
