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

import h.m.b.a0;
import h.m.b.r;
import h.t.f;

import java.util.ArrayList;
import java.util.Objects;

import m.n.c.h_2;

/**
 * Hosts one settings fragment in settings_frame, chosen by the "type" extra and titled by the
 * "title" extra.
 */
public final class SettingsActivity extends ThemedActivity {
    @Override
    public void onBackPressed() {
        r fragmentManager = this.B();
        h_2.d(fragmentManager, "supportFragmentManager");
        ArrayList<h.m.b.a_2> backStack = fragmentManager.d_4;
        // A missing back-stack list counts as empty. Only then does g.a() run instead of the
        // fragment manager call.
        if ((backStack != null ? backStack.size() : 0) > 0) {
            fragmentManager.z(fragmentManager.new f(null, -1, 0), false);
        } else {
            g.a();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String settings = this.getIntent().getStringExtra("type");
        String title = this.getIntent().getStringExtra("title");
        View toolbarView = this.findViewById(R.id.toolbar);
        h_2.d(toolbarView, "findViewById(R.id.toolbar)");
        this.setToolbar((Toolbar) toolbarView);
        this.setSupportActionBar(this.getToolbar());
        // title is null when the extra is absent.
        this.getToolbar().setTitle((CharSequence) title);
        // The "type" extra is required. Without it this throws NullPointerException before any
        // fragment is added.
        Objects.requireNonNull(settings);
        a0 transaction;
        f fragment;
        // Each case builds a fresh transaction on the support fragment manager. Unknown types fall
        // back to GeneralFragment, the same as "general".
        switch (settings) {
            case "socials": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new SocialMediaFragment();
                break;
            }
            case "special": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new SettingsFragment();
                break;
            }
            case "advanced": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new ClearCacheFragment();
                break;
            }
            case "privacy": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new PrivacyFragment();
                break;
            }
            case "general": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new GeneralFragment();
                break;
            }
            case "beta": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new BetaFragment();
                break;
            }
            case "instagram": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new InstagramFragment();
                break;
            }
            case "power": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new PowerFragment();
                break;
            }
            case "facebook": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new FacebookFragment();
                break;
            }
            case "linkedin": {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new LinkedInFragment();
                break;
            }
            case "notifications": {
                // Notification channels exist from API 26 (Android 8.0). Earlier versions get
                // NotificationsFragment on the platform fragment manager.
                if (Build.VERSION.SDK_INT >= 26) {
                    r fragmentManager = this.B();
                    transaction = new h.m.b.a_2(fragmentManager);
                    fragment = new NotificationChannelsFragment();
                    break;
                }
                // Older Android versions use the platform fragment manager
                this.getFragmentManager().beginTransaction().replace(R.id.settings_frame, new NotificationsFragment()).commit();
                // Returns so the support transaction below is skipped, since this branch never
                // sets it.
                return;
            }
            default: {
                r fragmentManager = this.B();
                transaction = new h.m.b.a_2(fragmentManager);
                fragment = new GeneralFragment();
                break;
            }
        }
        // Every branch that reaches here has set both transaction and fragment.
        transaction.g(R.id.settings_frame, fragment);
        transaction.c();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        h_2.e(item, "item");
        // 16908332 is android.R.id.home, the toolbar's Up button. It follows the same path as the
        // back key, so Up pops fragments first.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        } else {
            this.onBackPressed();
            return true;
        }
    }
}
