/*
 * Shows the beta settings screen from the beta preference XML, and each time the fragment starts
 * it stores true under apply_changes in the default shared preferences.
 */
package app.settings;

import android.os.Bundle;

import com.peldevia.maki.R;

public final class BetaFragment extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.beta);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // apply() writes the value to memory at once and saves it to disk in the background, so
        // onStart does not wait on file I/O.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
