/*
 * Shows the power settings screen from its XML resource. Whenever the fragment stops, it raises
 * the "apply_changes" flag in the default shared preferences.
 */
package app.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.maki.R;

public final class PowerFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.power);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The flag is set on every stop, whether or not any setting changed; apply() writes
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
