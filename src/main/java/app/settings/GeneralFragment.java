/*
 * Shows the general settings. It disables the nav_color option when the usable screen area equals
 * the full display, and it opens a fixed Twitter display-settings URL through AppUtils.openUrl
 * when twitter_theme is tapped. The screen is measured twice: getRealMetrics gives the whole panel
 * and getMetrics gives the area the app receives. onStart stores true under apply_changes in the
 * default shared preferences.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.preference.Preference;

import app.common.AppUtils;

import com.peldevia.maki.R;

import java.util.Objects;

public class GeneralFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.general);
        if (getActivity() != null) {
            Preference preference = findPreference("nav_color");
            WindowManager windowManager = getActivity().getWindowManager();
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics reports the full physical display, including space taken by system
            // decorations.
            defaultDisplay.getRealMetrics(displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            int realWidth = displayMetrics.widthPixels;
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            // getMetrics reports only the size available to the app, which leaves out system
            // decorations such as a navigation bar.
            defaultDisplay.getMetrics(displayMetrics2);
            int height = displayMetrics2.heightPixels;
            int width = displayMetrics2.widthPixels;
            // A navigation bar makes the usable area smaller than the real screen
            boolean hasNavBar = false;
            // Example: a real size of 1080x2340 and a usable size of 1080x2214 give a height
            // difference of 126, so hasNavBar becomes true. Equal sizes on both axes leave it
            // false.
            if ((realWidth - width > 0) || (realHeight - height > 0)) {
                hasNavBar = true;
            }
            if (!hasNavBar) {
                // No navigation bar: mark the option as not supported
                Objects.requireNonNull(preference);
                // Enabled and selectable are switched off only if they were set. The summary text
                // is always replaced.
                Preference preference2 = preference;
                if (preference2.isEnabled()) {
                    preference2.setEnabled(false);
                }
                if (preference.isSelectable()) {
                    preference.setSelectable(false);
                }
                // The summary changes even when the option was already disabled, so the
                // not-supported text is always shown on such displays.
                preference.setSummary(getString(R.string.not_supported));
            }
        }
        // Unlike nav_color, this handler is attached even when getActivity() is null.
        Preference twitterTheme = findPreference("twitter_theme");
        Objects.requireNonNull(twitterTheme);
        ((Preference) twitterTheme).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!"twitter_theme".equals(preference.getKey())) {
            return false;
        }
        // The URL is fixed. Returning true consumes the tap.
        AppUtils.openUrl("https://mobile.twitter.com/i/display", getActivity());
        return true;
    }

    @Override
    @SuppressLint({"UseRequireInsteadOfGet"})
    public void onStart() {
        super.onStart();
        Context context = (Context) getActivity();
        Objects.requireNonNull(context);
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("apply_changes", true).apply();
    }
}
