/*
 * Enforces the hide_ads_linkedin switch from the maki_plus flag using three shared fields, all set
 * in onCreatePreferences: the default SharedPreferences, the switch, and a change listener. Each
 * call through the lifecycle resets the switch: start, then resume (which registers the listener),
 * then pause (which unregisters it). While the listener is registered, a change that leaves
 * hide_ads_linkedin true while maki_plus is true starts an activity named by the app package plus
 * .PlusActivity and unchecks the switch again.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.SwitchPreference;

import app.common.AppUtils;

import com.peldevia.maki.R;

/**
 * Keeps hide_ads_linkedin off while maki_plus is true, which is also the default when it is unset.
 * The switch is reset in onPause, onResume and onStart, and turning it on opens the Plus screen.
 */
public final class LinkedInFragment extends androidx.preference.PreferenceFragmentCompat {
    /**
     * The switch bound to hide_ads_linkedin. It is unchecked whenever maki_plus reads true.
     */
    public SwitchPreference hideAdsPref;
    public SharedPreferences prefs;
    /**
     * Created once and reused, so the object unregistered in onPause is the same one registered in
     * onResume.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Unregisters here and registers again in onResume, so the listener only fires between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = this.prefs;
        Intrinsics.checkNotNull((Object) sharedPreferences);
        // Unregistering before the reset means the setChecked(false) below does not reach the
        // listener.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        SharedPreferences sharedPreferences2 = this.prefs;
        Intrinsics.checkNotNull((Object) sharedPreferences2);
        if (sharedPreferences2.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            Intrinsics.checkNotNull((Object) switchPreference);
            switchPreference.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = this.prefs;
        Intrinsics.checkNotNull((Object) sharedPreferences);
        // The listener is registered before the reset, so the setChecked(false) below does reach
        // it. It then reads hide_ads_linkedin as false and takes no action.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this.prefsListener);
        SharedPreferences sharedPreferences2 = this.prefs;
        Intrinsics.checkNotNull((Object) sharedPreferences2);
        if (sharedPreferences2.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            Intrinsics.checkNotNull((Object) switchPreference);
            switchPreference.setChecked(false);
        }
    }

    @Override
    @SuppressLint({"UseRequireInsteadOfGet"})
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.linkedin);
        // prefs, hideAdsPref and prefsListener are first set here. onPause, onResume and onStart fail their
        // non-null checks if called before this runs.
        this.prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.hideAdsPref = (SwitchPreference) findPreference("hide_ads_linkedin");
        this.prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The hash comparison is a quick filter before equals. A null key is skipped.
                if (key != null && key.hashCode() == 535410570 && key.equals("hide_ads_linkedin")) {
                    SharedPreferences prefs = LinkedInFragment.this.prefs;
                    Intrinsics.checkNotNull((Object) prefs);
                    if (prefs.getBoolean("maki_plus", true)) {
                        SharedPreferences prefs2 = LinkedInFragment.this.prefs;
                        Intrinsics.checkNotNull((Object) prefs2);
                        // Defaults to true, so a missing hide_ads_linkedin value also triggers the
                        // redirect when maki_plus holds.
                        if (prefs2.getBoolean("hide_ads_linkedin", true)) {
                            // Open the Plus screen and switch the option back off
                            androidx.fragment.app.FragmentActivity activity = LinkedInFragment.this.getActivity();
                            Intrinsics.checkNotNull((Object) activity);
                            Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                            // The action is the app package plus a suffix; for a package x.y it is
                            // x.y.PlusActivity. The intent is implicit, so it goes to whichever
                            // activity declares that action.
                            String action = AppUtils.getAppPackage(activity) + ".PlusActivity";
                            Intent intent = new Intent(action);
                            LinkedInFragment.this.startActivity(intent);
                            SwitchPreference hideAds = LinkedInFragment.this.hideAdsPref;
                            Intrinsics.checkNotNull((Object) hideAds);
                            // Unchecking writes false back and fires this listener once more. That
                            // pass finds hide_ads_linkedin false and stops.
                            hideAds.setChecked(false);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = this.prefs;
        Intrinsics.checkNotNull((Object) sharedPreferences);
        // onStart runs before onResume registers the listener, so this reset writes without
        // starting the Plus redirect.
        if (sharedPreferences.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            Intrinsics.checkNotNull((Object) switchPreference);
            switchPreference.setChecked(false);
        }
        // This looks up the default SharedPreferences again, which is the same file held in prefs.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
