/*
 * Hosts a single settings page chosen by the "type" extra, with the toolbar titled from the
 * "title" extra. onCreate maps the type string to one preference fragment and puts it into
 * settings_frame; notifications on pre-O devices instead go through the platform fragment manager.
 * Back and the toolbar's Up button both pop the support fragment back stack before closing the
 * screen. The first fragment is never added to the back stack, so on arrival either key closes the
 * activity.
 */
package com.peldevia.makibase.activities;

import app.base.ThemedActivity;
import app.settings.BetaFragment;
import app.settings.ClearCacheFragment;
import app.settings.FacebookFragment;
import app.settings.GeneralFragment;
import app.settings.InstagramFragment;
import app.settings.LinkedInFragment;
import app.settings.NotificationChannelsFragment;
import app.settings.NotificationsFragment;
import app.settings.PowerFragment;
import app.settings.PrivacyFragment;
import app.settings.SettingsFragment;
import app.settings.SocialMediaFragment;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.peldevia.maki.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends ThemedActivity {
    @Override
    public void onBackPressed() {
        // Only the support manager's back stack is counted. A fragment shown through the platform
        // manager does not affect this choice.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        // With fragments on the back stack, back pops the last one; otherwise it closes the
        // screen.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "type" extra this is null, and requireNonNull below throws before any fragment
        // is shown.
        String settings = this.getIntent().getStringExtra("type");
        String title = this.getIntent().getStringExtra("title");
        View toolbarView = this.findViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbarView, "findViewById(R.id.toolbar)");
        this.setToolbar((Toolbar) toolbarView);
        this.setSupportActionBar(this.getToolbar());
        this.getToolbar().setTitle((CharSequence) title);
        Objects.requireNonNull(settings);
        FragmentTransaction transaction;
        PreferenceFragmentCompat fragment;
        // Matching uses exact, case-sensitive strings, so "Socials" falls through to the default
        // case.
        switch (settings) {
            case "socials": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new SocialMediaFragment();
                break;
            }
            // The keys do not match the fragment names: "special" opens SettingsFragment and
            // "advanced" opens ClearCacheFragment.
            case "special": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new SettingsFragment();
                break;
            }
            case "advanced": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new ClearCacheFragment();
                break;
            }
            case "privacy": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new PrivacyFragment();
                break;
            }
            case "general": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new GeneralFragment();
                break;
            }
            case "beta": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new BetaFragment();
                break;
            }
            case "instagram": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new InstagramFragment();
                break;
            }
            case "power": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new PowerFragment();
                break;
            }
            case "facebook": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new FacebookFragment();
                break;
            }
            case "linkedin": {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new LinkedInFragment();
                break;
            }
            case "notifications": {
                // Notification channels exist from Android 8.0 (API 26, O), so only those versions
                // get the channel settings page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FragmentManager fragmentManager = this.getSupportFragmentManager();
                    transaction = fragmentManager.beginTransaction();
                    fragment = new NotificationChannelsFragment();
                    break;
                }
                // Older Android versions use the platform fragment manager
                this.getFragmentManager().beginTransaction().replace(R.id.settings_frame, new NotificationsFragment()).commit();
                return;
            }
            // An unknown type shows GeneralFragment, the same page as "general".
            default: {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                fragment = new GeneralFragment();
                break;
            }
        }
        // replace removes whatever is in settings_frame. After a configuration change, onCreate
        // runs again and swaps the restored fragment for a new instance.
        transaction.replace(R.id.settings_frame, fragment);
        // commit schedules the change and does not run it immediately. Because the transaction is
        // not added to the back stack, Back from this first page closes the activity.
        transaction.commit();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item makes this check throw before any dispatch.
        Intrinsics.checkNotNullParameter(item, "item");
        // The toolbar's Up button follows the same path as the back key, so Up pops fragments first.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            this.onBackPressed();
            // Returning true marks the Up press as handled, so no other handler receives it.
            return true;
        }
    }
}
