/*
 * Handles clicks for an activity, with the behaviour chosen by a mode fixed at construction. Mode
 * 0 stores messenger_maki under messenger_chooser, clears the newMakiMessenger flag and restarts
 * at LaunchActivity. Mode 1 only clears that flag. Other modes throw NullPointerException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peldevia.makibase.activities.LaunchActivity;

import androidx.preference.PreferenceManager;

public final class MessengerClickListener implements View.OnClickListener {
    public final int mode;

    public final Object activity;

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        if (mode != 0) {
            if (mode == 1) {
                PreferenceManager.getDefaultSharedPreferences((Activity) this.activity).edit().putBoolean("newMakiMessenger", false).apply();
                return;
            }
            throw null;
        }
        // Switch to the built-in messenger and restart from the launch screen
        PreferenceManager.getDefaultSharedPreferences((Activity) this.activity).edit().putString("messenger_chooser", "messenger_maki").apply();
        PreferenceManager.getDefaultSharedPreferences((Activity) this.activity).edit().putBoolean("newMakiMessenger", false).apply();
        // Both preference writes come before the restart, and apply() updates memory at once, so
        // the new activity sees the changed values.
        Intent intent = new Intent((Activity) this.activity, LaunchActivity.class);
        // NEW_TASK with CLEAR_TASK drops the current task's activities so LaunchActivity starts as
        // the only root, and NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ((Activity) this.activity).startActivity(intent);
    }

    public MessengerClickListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }
}
