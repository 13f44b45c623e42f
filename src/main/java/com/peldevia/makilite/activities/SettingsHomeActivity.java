/*
 * Lists the app's settings categories and routes each tap to the screen that handles it. onCreate
 * builds SettingItem entries in display order, each pairing a localized label and icon with a
 * string key, and hands them to a SettingsAdapter that reports taps back through onSettingClick.
 * That callback opens PlusActivity or AboutActivity directly for the "plus" and "about" keys, and
 * otherwise starts SettingsActivity with the key and label as "type" and "title" extras. Views are
 * looked up through findCachedView, which keeps them in viewCache after the first lookup. Back or
 * the toolbar home item restarts LaunchActivity in a fresh task.
 */
package com.peldevia.makilite.activities;

import app.common.core.ViewIds;
import app.common.core.base.BaseActivity;
import app.common.core.adapters.SettingsAdapter;
import app.common.core.themes.AppTheme;
import app.common.core.models.SettingItem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makilite.utils.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsHomeActivity extends BaseActivity implements SettingsAdapter.OnSettingClickListener {
    /**
     * Maps boxed view ids to views. findCachedView creates it lazily and nothing clears it, so
     * entries live as long as the activity.
     */
    public HashMap viewCache;

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK removes this activity and everything else in the task
        // before LaunchActivity starts. super.onBackPressed is not called, so this screen never
        // simply finishes back to its caller.
        Intent di = new Intent(this, LaunchActivity.class);
        di.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(di);
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RecyclerViewEmptySupport) this.findCachedView(ViewIds.recycler_view)).setHasFixedSize(true);
        // Only the two dark themes override the list background; every other theme keeps the one
        // from the layout.
        if (this.theme == AppTheme.DarkBlue) {
            ((RecyclerViewEmptySupport) this.findCachedView(ViewIds.recycler_view)).setBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_main));
        } else if (this.theme == AppTheme.MaterialDark) {
            ((RecyclerViewEmptySupport) this.findCachedView(ViewIds.recycler_view)).setBackgroundColor(ContextCompat.getColor(this, R.color.main_dark));
        }

        // Orientation 1 is LinearLayoutManager.VERTICAL and false means not reversed, so items run
        // top to bottom in list order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, 1, false);
        RecyclerViewEmptySupport recycler_view = (RecyclerViewEmptySupport) this.findCachedView(ViewIds.recycler_view);
        recycler_view.setLayoutManager(mLayoutManager);
        // Items are added in this order: special, general, notifications, Facebook, Instagram, the
        // optional plus entry, manage, power, privacy, about. Each step continues only when its
        // icon resolved. A missing drawable throws NullPointerException and the adapter is never
        // attached.
        ArrayList<SettingItem> SettingsList = new ArrayList<>();
        String special = this.getString(R.string.special);
        Drawable specialIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.emoticon, null);
        if (specialIcon != null) {
            SettingsList.add(new SettingItem(special, specialIcon, "special"));
            String generalSettings = this.getString(R.string.general_settings);
            Drawable generalIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.settings, null);
            if (generalIcon != null) {
                SettingsList.add(new SettingItem(generalSettings, generalIcon, "general"));
                String notifications = this.getString(R.string.notifications);
                Drawable notificationsIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.bell, null);
                if (notificationsIcon != null) {
                    SettingsList.add(new SettingItem(notifications, notificationsIcon, "notifications"));
                    String facebook = this.getString(R.string.facebook);
                    Drawable facebookIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.facebook_white, null);
                    if (facebookIcon != null) {
                        SettingsList.add(new SettingItem(facebook, facebookIcon, "facebook"));
                        String instagram = this.getString(R.string.instagram);
                        Drawable instagramIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.instagram_white, null);
                        if (instagramIcon != null) {
                            SettingsList.add(new SettingItem(instagram, instagramIcon, "instagram"));
                            // When "maki_plus" is true or unset the list has 10 items; when it is
                            // false the plus entry is left out and the list has 9.
                            if (this.preferences.getBoolean("maki_plus", true)) {

                                String plus = this.getString(R.string.maki_plus);

                                Drawable plusIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.gift, null);

                                if (plusIcon != null) {
                                    SettingsList.add(new SettingItem(plus, plusIcon, "plus"));
                                } else {
                                    throw new NullPointerException();
                                }

                            }

                            // The "manage" label maps to the "socials" key, which SettingsActivity
                            // turns into SocialsFragment.
                            String manage = this.getString(R.string.manage);
                            Drawable manageIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.menu, null);
                            if (manageIcon != null) {
                                SettingsList.add(new SettingItem(manage, manageIcon, "socials"));
                                String powerUsage = this.getString(R.string.power_usage);
                                Drawable powerIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.battery_white, null);
                                if (powerIcon != null) {
                                    SettingsList.add(new SettingItem(powerUsage, powerIcon, "power"));
                                    String privacy = this.getString(R.string.privacy);
                                    Drawable privacyIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.lock, null);
                                    if (privacyIcon != null) {
                                        SettingsList.add(new SettingItem(privacy, privacyIcon, "privacy"));
                                        String about = this.getString(R.string.preference_about_category);
                                        Drawable aboutIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.information_outline, null);
                                        if (aboutIcon != null) {
                                            SettingsList.add(new SettingItem(about, aboutIcon, "about"));
                                            // The adapter gets this activity as its
                                            // OnSettingClickListener, so taps come back to
                                            // onSettingClick below.
                                            SettingsAdapter settingsAdapter = new SettingsAdapter(SettingsList, this);
                                            RecyclerViewEmptySupport settingsRecyclerView = (RecyclerViewEmptySupport) this.findCachedView(ViewIds.recycler_view);
                                            settingsRecyclerView.setAdapter(settingsAdapter);
                                            // The layout carries a floating action button that
                                            // this screen does not use, so it is hidden.
                                            FloatingActionButton fab = (FloatingActionButton) this.findCachedView(ViewIds.fab);
                                            fab.setVisibility(View.GONE);
                                        } else {
                                            throw new NullPointerException();
                                        }
                                    } else {
                                        throw new NullPointerException();
                                    }
                                } else {
                                    throw new NullPointerException();
                                }
                            } else {
                                throw new NullPointerException();
                            }
                        } else {
                            throw new NullPointerException();
                        }
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public void onSettingClick(String type, String title) {
        Intent settingsIntent;
        // Only "plus" and "about" have their own activities and return early; without this check
        // both keys would reach SettingsActivity's default branch.
        if (type != null) {
            switch (type) {
                case "plus":
                    settingsIntent = new Intent(this, PlusActivity.class);
                    this.startActivity(settingsIntent);
                    return;
                case "about":
                    settingsIntent = new Intent(this, AboutActivity.class);
                    this.startActivity(settingsIntent);
                    return;
            }
        }

        // Every other key becomes extras for SettingsActivity. For example, "privacy" with the
        // label from R.string.privacy makes SettingsActivity.onCreate show PrivacyFragment and put
        // that label on its toolbar. A null type or title throws NullPointerException instead of
        // launching anything.
        if (type != null && title != null) {
            settingsIntent = new Intent(this, SettingsActivity.class);
            settingsIntent.putExtra("type", type);
            settingsIntent.putExtra("title", title);
            this.startActivity(settingsIntent);
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public int getLayoutResId() {
        // onCreate looks up ViewIds.recycler_view and ViewIds.fab in this favorites layout, which
        // the settings home uses as its own.
        return R.layout.activity_favorites;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the same menu as in SettingsActivity: restore is visible only while "maki_plus"
        // is true or unset, and a missing preferences object throws.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        MenuItem item = menu.findItem(R.id.restore);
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
            // Home goes through onBackPressed, so it also restarts LaunchActivity rather than
            // returning to the previous screen.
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

    // Looks up views by id once and keeps them for later calls.
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // The int id is autoboxed as the map key. If findViewById returns null, that null is
        // stored, but get returns null again next time, so the lookup is retried on each call
        // instead of being cached.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
