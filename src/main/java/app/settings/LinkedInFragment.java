package app.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.SwitchPreference;

import app.common.AppUtils;

import com.peldevia.maki.R;

/**
 * Keeps hide_ads_linkedin off while maki_plus is true, which is also the default when it is unset.
 * The switch is reset in l0, p0 and r0, and turning it on opens the Plus screen.
 */
public final class LinkedInFragment extends h.t.f {
    public SwitchPreference hideAdsPref;
    public SharedPreferences prefs;
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Unregisters here and registers again in p0, so the listener only fires between p0 and l0.
     */
    @Override
    public void l0() {
        this.E = true;
        SharedPreferences sharedPreferences = this.prefs;
        m.n.c.h_2.c((Object) sharedPreferences);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        SharedPreferences sharedPreferences2 = this.prefs;
        m.n.c.h_2.c((Object) sharedPreferences2);
        if (sharedPreferences2.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            m.n.c.h_2.c((Object) switchPreference);
            switchPreference.K(false);
        }
    }

    @Override
    public void p0() {
        this.E = true;
        SharedPreferences sharedPreferences = this.prefs;
        m.n.c.h_2.c((Object) sharedPreferences);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this.prefsListener);
        SharedPreferences sharedPreferences2 = this.prefs;
        m.n.c.h_2.c((Object) sharedPreferences2);
        if (sharedPreferences2.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            m.n.c.h_2.c((Object) switchPreference);
            switchPreference.K(false);
        }
    }

    @Override
    @SuppressLint({"UseRequireInsteadOfGet"})
    public void Q0(Bundle bundle, String rootKey) {
        P0(R.xml.linkedin);
        // prefs, hideAdsPref and prefsListener are first set here. l0, p0 and r0 fail their
        // non-null checks if called before this runs.
        this.prefs = h.t.j_2.a(s());
        this.hideAdsPref = (SwitchPreference) j("hide_ads_linkedin");
        this.prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The hash comparison is only a pre-check; equals still confirms the key.
                if (key != null && key.hashCode() == 535410570 && key.equals("hide_ads_linkedin")) {
                    SharedPreferences prefs = LinkedInFragment.this.prefs;
                    m.n.c.h_2.c((Object) prefs);
                    // With maki_plus unset the default true applies, so the option is blocked.
                    if (prefs.getBoolean("maki_plus", true)) {
                        SharedPreferences prefs2 = LinkedInFragment.this.prefs;
                        m.n.c.h_2.c((Object) prefs2);
                        if (prefs2.getBoolean("hide_ads_linkedin", true)) {
                            // Open the Plus screen and switch the option back off
                            h.m.b.e activity = LinkedInFragment.this.s();
                            m.n.c.h_2.c((Object) activity);
                            m.n.c.h_2.d(activity, "activity!!");
                            // The action is derived from the package name: package p gives
                            // "p.PlusActivity".
                            String action = AppUtils.packageName(activity) + ".PlusActivity";
                            Intent intent = new Intent(action);
                            LinkedInFragment.this.N0(intent);
                            SwitchPreference hideAds = LinkedInFragment.this.hideAdsPref;
                            m.n.c.h_2.c((Object) hideAds);
                            hideAds.K(false);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void e0() {
        super.e0();
    }

    @Override
    public void r0() {
        super.r0();
        SharedPreferences sharedPreferences = this.prefs;
        m.n.c.h_2.c((Object) sharedPreferences);
        if (sharedPreferences.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            m.n.c.h_2.c((Object) switchPreference);
            switchPreference.K(false);
        }
        h.t.j_2.a(s()).edit().putBoolean("apply_changes", true).apply();
    }
}
