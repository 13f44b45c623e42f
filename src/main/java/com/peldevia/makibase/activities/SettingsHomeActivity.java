/*
 * Builds the settings home screen as a vertical list of SettingsItem rows, each holding a title,
 * an icon and a target key, and hands them to SettingsAdapter with this activity as the selection
 * listener. A picked row reaches onSettingSelected, which opens a dedicated screen for some keys
 * and SettingsActivity for the rest. Leaving the screen checks the "apply_changes" preference:
 * when set, the app restarts from LaunchActivity in a fresh task and the flag is cleared,
 * otherwise the activity just finishes. The "maki_plus" preference, true by default, controls both
 * the plus row and the restore menu item.
 */
package com.peldevia.makibase.activities;

import app.common.AppUtils;
import app.base.ThemedActivity;
import app.social.core.models.SettingsItem;
import app.ui.lists.SettingsAdapter;
import app.common.model.AppTheme;
import app.browser.support.WebThemeInjector;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makibase.utils.RecyclerViewEmptySupport;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsHomeActivity extends ThemedActivity
    implements SettingsAdapter.OnSettingSelectedListener {

  @Override
  public void onBackPressed() {
    // The flag defaults to false, so the screen only restarts the app when some other code has
    // stored true; clearing it afterwards means the next visit's back press simply finishes.
    if (getPreferences().getBoolean("apply_changes", false)) {
      Intent intent = new Intent(this, LaunchActivity.class);
      // NEW_TASK together with CLEAR_TASK removes every activity already in the task, this one
      // included, so no finish call is needed on this branch.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
          | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      getPreferences().edit().putBoolean("apply_changes", false).apply();
    } else {
      finish();
    }
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The toolbar must be stored before initToolbar reads it back through getToolbar.
    setToolbar((Toolbar) findViewById(R.id.toolbar));
    initToolbar(getToolbar());

    // findCachedView looks the id up once and reuses the stored view on later calls.
    RecyclerViewEmptySupport recyclerView =
        (RecyclerViewEmptySupport) findCachedView(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    // The AMOLED check takes priority over the theme; a theme not listed here keeps the layout's
    // own background.
    if (WebThemeInjector.isAmoled(this)) {
      recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
    } else if (getCurrentTheme() == AppTheme.DarkBlue) {
      recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_main));
    } else if (getCurrentTheme() == AppTheme.MaterialDark) {
      recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.main_dark));
    } else if (getCurrentTheme() == AppTheme.DarkBlueOld) {
      recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_theme_main_old));
    }
    LinearLayoutManager mLinearLayoutManager =
        new LinearLayoutManager(/* context= */ this,
            RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(mLinearLayoutManager);

    // The order of additions is the display order; each key string is matched in
    // onSettingSelected, and any key not matched there is sent to SettingsActivity as its "type"
    // extra.
    ArrayList<SettingsItem> items = new ArrayList<>();
    items.add(
        new SettingsItem(
            getString(R.string.special),
            ResourcesCompat.getDrawable(getResources(), R.drawable.auto_fix, null),
            "special"));
    items.add(
        new SettingsItem(
            getString(R.string.general_settings),
            ResourcesCompat.getDrawable(getResources(), R.drawable.settings, null),
            "general"));
    items.add(
        new SettingsItem(
            getString(R.string.notifications),
            ResourcesCompat.getDrawable(getResources(), R.drawable.bell, null),
            "notifications"));
    items.add(
        new SettingsItem(
            getString(R.string.facebook),
            ResourcesCompat.getDrawable(getResources(), R.drawable.facebook_white, null),
            "facebook"));
    items.add(
        new SettingsItem(
            getString(R.string.instagram),
            ResourcesCompat.getDrawable(getResources(), R.drawable.instagram_white, null),
            "instagram"));
    items.add(
        new SettingsItem(
            getString(R.string.linkedin),
            ResourcesCompat.getDrawable(getResources(), R.drawable.linkedin, null),
            "linkedin"));
    // Shown unless the preference was explicitly stored as false; onCreateOptionsMenu reads the
    // same preference for the restore item.
    if (getPreferences().getBoolean("maki_plus", true)) {
      items.add(
          new SettingsItem(
              getString(R.string.maki_plus),
              ResourcesCompat.getDrawable(getResources(), R.drawable.gift, null),
              "plus"));
    }
    items.add(
        new SettingsItem(
            getString(R.string.manage),
            ResourcesCompat.getDrawable(getResources(), R.drawable.menu, null),
            "socials"));
    items.add(
        new SettingsItem(
            getString(R.string.power_usage),
            ResourcesCompat.getDrawable(getResources(), R.drawable.battery_white, null),
            "power"));
    items.add(
        new SettingsItem(
            getString(R.string.privacy),
            ResourcesCompat.getDrawable(getResources(), R.drawable.lock, null),
            "privacy"));
    items.add(
        new SettingsItem(
            getString(R.string.backup_and_restore),
            ResourcesCompat.getDrawable(getResources(), R.drawable.restore, null),
            "backup"));
    items.add(
        new SettingsItem(
            getString(R.string.advanced_settings),
            ResourcesCompat.getDrawable(getResources(), R.drawable.cogs, null),
            "advanced"));

    // The beta entry is only offered on large and extra large screens
    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_LARGE
        || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_XLARGE) {
      items.add(
          new SettingsItem(
              getString(R.string.beta),
              ResourcesCompat.getDrawable(getResources(), R.drawable.beta, null),
              "beta"));
    }
    items.add(
        new SettingsItem(
            getString(R.string.preference_about_category),
            ResourcesCompat.getDrawable(getResources(), R.drawable.information_outline, null),
            "about"));

    // The adapter reports taps back through onSettingSelected because this activity is passed as
    // its listener.
    SettingsAdapter adapter = new SettingsAdapter(items, this);
    recyclerView.setAdapter(adapter);

    ((FloatingActionButton) findCachedView(R.id.fab)).setVisibility(View.GONE);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_favorites;
  }

  /**
   * Creates the map on first use and stores each looked-up view under its id; when findViewById
   * returns null, null is stored, so later calls for that id look it up again.
   */
  public View findCachedView(int key) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view;
    view = (View) viewCache.get(key);
    if (view == null) {
      view = findViewById(key);
      viewCache.put(key, view);
    }
    return view;
  }

  /**
   * Raw map from boxed view id to View, created on demand by findCachedView.
   */
  public HashMap viewCache;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.menu_settings, menu);
    MenuItem item = menu.findItem(R.id.restore);
    item.setVisible(getPreferences().getBoolean("maki_plus", true));
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow goes through onBackPressed, so it also triggers the apply_changes restart.
      case android.R.id.home:
        onBackPressed();
        return true;
      case R.id.restore:
        // Help for purchases that are not recognised.
        startActivity(new Intent(this, RestoreActivity.class));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * "about", "backup" and "plus" open their own screens and return early; every other key, for
   * example "privacy", falls through to SettingsActivity with type "privacy" and the row's title.
   */
  @Override
  public void onSettingSelected(String target, String title, int position) {
    switch (target) {
      case "about":
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        return;
      case "backup":
        Intent motsec = new Intent(this, BackupActivity.class);
        startActivity(motsec);
        return;
      case "plus":
        // An implicit action made of the app package plus ".PlusActivity"; for a package p the
        // action string is p.PlusActivity.
        Intent itent = new Intent(AppUtils.getAppPackage(this) + ".PlusActivity");
        startActivity(itent);
        return;
    }
    Intent intent = new Intent(this, SettingsActivity.class);
    intent.putExtra("type", target);
    intent.putExtra("title", title);
    startActivity(intent);
  }
}
