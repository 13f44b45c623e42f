/*
 * Shows one settings page chosen by the caller: onCreate reads the "type" and "title" string
 * extras from the launching intent, puts the title on the inherited toolbar and swaps the matching
 * fragment into R.id.settings_frame. Back navigation, from either the hardware button or the
 * toolbar home item, first unwinds any fragment back stack before leaving. The options menu offers
 * a restore entry, shown only while the "maki_plus" preference is true or unset, which opens
 * RestoreActivity.
 */
package com.peldevia.makilite.activities;

import app.common.core.base.BaseActivity;
import app.common.core.settings.GeneralFragment;
import app.common.core.settings.FacebookFragment;
import app.common.core.settings.InstagramFragment;
import app.common.core.settings.NotificationsFragment;
import app.common.core.settings.PowerFragment;
import app.common.core.settings.PrivacyFragment;
import app.common.core.settings.SocialsFragment;
import app.common.core.settings.SpecialFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.peldevia.maki.R;

import java.util.Objects;

public final class SettingsActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        // Back-stack entries are undone one per press; only when the count reaches 0 does the
        // default handling finish the activity.
        FragmentManager fm = this.getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Fragment fragment;
        super.onCreate(savedInstanceState);
        // Either extra may be absent. The title goes to setTitle as it is, while a missing type
        // stops creation at requireNonNull below.
        String type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        // With no toolbar, creation ends here with a NullPointerException before any fragment is
        // added.
        if (this.toolbar != null) {
            this.toolbar.setTitle(title);
        } else {
            throw new NullPointerException();
        }

        // The keys match those SettingsHomeActivity gives its list items. An unknown key falls to
        // the default branch and shows GeneralFragment. Each branch uses replace, so a fragment
        // already in the frame is swapped out rather than stacked under the new one.
        switch (Objects.requireNonNull(type)) {
            case "general":
                fragment = new GeneralFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "notifications":
                fragment = new NotificationsFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "facebook":
                fragment = new FacebookFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "instagram":
                fragment = new InstagramFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "socials":
                fragment = new SocialsFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "power":
                fragment = new PowerFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "privacy":
                fragment = new PrivacyFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            case "special":
                fragment = new SpecialFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
                break;
            default:
                fragment = new GeneralFragment();
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        MenuItem item = menu.findItem(R.id.restore);
        // The flag defaults to true when the key has never been written, so the restore item is
        // visible in that case; with no preferences object the menu setup ends in a
        // NullPointerException.
        if (this.preferences != null) {
            item.setVisible(this.preferences.getBoolean("maki_plus", true));
        } else {
            throw new NullPointerException();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow takes the same path as the back button, so it also pops
            // fragments first.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.restore:
                this.startActivity(new Intent(this, RestoreActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
