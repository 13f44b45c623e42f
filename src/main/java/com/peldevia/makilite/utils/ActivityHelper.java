package com.peldevia.makilite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppUtils;

/**
 * Screen setup for the other-version screens that are no ThemedActivity: the text size the user
 * chose ("font_size", a percent) applied as ThemedActivity applies it.
 */
public class ActivityHelper {
    public final SharedPreferences prefs;

    public ActivityHelper(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Applies the saved text size to the activity (values outside 1..170 or not a number give 100). */
    public void setup(Activity activity) {
        float scale = 1f;
        try {
            int percent = Integer.parseInt(prefs.getString("font_size", "100"));
            if (percent >= 1 && percent <= 170) scale = percent / 100f;
        } catch (NumberFormatException ignored) {
        }
        AppUtils.setFontScale(activity.getResources().getConfiguration(), scale, activity);
    }
}
