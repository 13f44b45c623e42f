/*
 * Shows the navigation preferences screen. When the app runs under either of two specific package
 * names, it hides the "tiktok_hide" switch. On stop it resets the activity title to the social
 * media string and raises the "apply_changes" flag in the default shared preferences.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.peldevia.maki.R;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("UseRequireInsteadOfGet")
public final class SocialMediaFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.navigation_preferences);

        // The cast throws ClassCastException if the key maps to a non-switch preference. A missing
        // key yields null, which is caught only on the path that hides the switch.
        Preference hide = (SwitchPreference) findPreference("tiktok_hide");

        Activity activity = getActivity();
        Intrinsics.checkNotNull(activity);
        Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
        // The early return fires only when the package name matches neither value, so reaching the
        // hide step means it matched one of them.
        if (!activity.getPackageName().equals("com.peldevia.makilite.facebook.huawei")) {
            Activity activity2 = getActivity();
            Intrinsics.checkNotNull(activity2);
            Intrinsics.checkNotNullExpressionValue(activity2, "activity!!");
            if (!activity2.getPackageName().equals("com.peldevia.maki.facebook.huawei")) return;
        }
        Intrinsics.checkNotNull(hide);
        hide.setVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // getActivity() is null once the fragment is detached, so both the title change and the
        // flag update are skipped then.
        if (getActivity() != null) {
            Activity activity = getActivity();
            Intrinsics.checkNotNull(activity);
            activity.setTitle(R.string.social_medias);
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
        }
    }
}
