/*
 * Edits one stored keyword list, chosen by the caller through the "inputPreference" intent extra,
 * with the screen title taken from the "title" extra. onCreate loads the list with StorageUtils
 * and hands it to a KeywordsAdapter. The floating button opens a themed InputDialog, and its OK
 * action appends the typed keyword to the adapter's items. onPause and onDestroy save those items
 * under the same key. The empty layout stands in for the list while it holds no keyword.
 */
package com.peldevia.makilite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.s.w;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.maki.R;
import com.peldevia.makilite.adapters.KeywordsAdapter;
import com.peldevia.makilite.dialogs.InputDialog;
import com.peldevia.makilite.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Objects;

public class KeywordsActivity extends BaseActivity {

  public RecyclerView recyclerView;
  public KeywordsAdapter adapter;
  public String preferenceKey;
  public LinearLayout emptyLayout;

  public ArrayList<String> keywords = new ArrayList<>();

  @Override
  public void onDestroy() {
    super.onDestroy();

    try {
      // The catch stops a failing save from leaving onDestroy; onPause has already saved the same
      // items.
      StorageUtils.saveKeywords(adapter.items, this, preferenceKey);
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    StorageUtils.saveKeywords(adapter.items, this, preferenceKey);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorites);

    FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

    Intent intent = getIntent();
    // The loads here and in onResume and both saves use this key, so it is set before the first
    // load below.
    preferenceKey =
        intent.getStringExtra("inputPreference");
    String title = intent.getStringExtra("title");

    keywords = StorageUtils.loadKeywords(this, preferenceKey);

    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    adapter = new KeywordsAdapter(this, keywords);

    recyclerView.setAdapter(adapter);

    fab.setOnClickListener(
        view -> {
          InputDialog inputDialog = new InputDialog(KeywordsActivity.this);

          inputDialog.setTitle(R.string.add_keyword);
          // Dark colours are used for the darktheme, bluegreydark and mreddark themes, or when
          // auto_night is on and w.e(this) returns true. Every other theme gets white with black
          // text. A missing theme preference reads as "", which matches none of the three.
          boolean isDarkTheme = preferences.getString("themes_preference", "").equals("darktheme");
          boolean isBlueGreyDark =
              preferences.getString("themes_preference", "").equals("bluegreydark");
          boolean isMredDark = preferences.getString("themes_preference", "").equals("mreddark");
          if (isDarkTheme
              || isBlueGreyDark
              || isMredDark
              || (preferences.getBoolean("auto_night", false) && w.e(this))) {
            inputDialog.setBackgroundColor(R.color.drawer_back);
            inputDialog.setInputBackgroundColor(R.color.drawer_back);
            inputDialog.setTextColor(R.color.colorPrimary);
          } else {
            inputDialog.setBackgroundColor(R.color.white);
            inputDialog.setInputBackgroundColor(R.color.white);
            inputDialog.setTextColor(R.color.black);
          }

          inputDialog.setIcon(R.drawable.star);
          inputDialog.setPositiveButton(
              android.R.string.ok,
              keyword -> {
                // Checked before adding, because a count of 0 means onCreate hid the list, and the
                // first keyword has to make it visible again.
                if (adapter.getItemCount() == 0) {
                  recyclerView.setVisibility(View.VISIBLE);
                  findViewById(R.id.empty_layout).setVisibility(View.GONE);
                }
                hideKeyboard();

                // Writes straight into adapter.items, the list that onPause and onDestroy save.
                // Nothing checks for duplicates, so the same keyword can be added twice.
                adapter.items.add(keyword);
                adapter.notifyDataSetChanged();
              });
          inputDialog.setNegativeButton(
              android.R.string.cancel,
              view1 -> {
                hideKeyboard();
              });

          inputDialog.show();
        });

    emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

    // The loaded count sets visibility only here; after this, only the first add in the dialog
    // switches it.
    if (adapter.getItemCount() == 0) {
      recyclerView.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
    } else {
      recyclerView.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
    }

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(title);

    // Only the auto-night case blackens the toolbar here; the three dark themes do not change it.
    if (preferences.getBoolean("auto_night", false) && w.e(this)) {
      toolbar.setBackgroundColor(getResources().getColor(R.color.black));
    }

    a(toolbar);

    if (o() != null) {
      o().c(true);
      o().d(true);
      o().f(true);
      o().a(R.drawable.chevron_left);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    keywords = StorageUtils.loadKeywords(this, preferenceKey);
  }

  /**
   * This hides the soft keyboard. If the keyboard is already hidden when a dialog button is
   * pressed, it stays hidden.
   */
  public void hideKeyboard() {
    // The window token comes from the decor view, so the keyboard closes whichever view holds
    // focus. requireNonNull throws NullPointerException if the service is unavailable.
    InputMethodManager manager =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    Objects.requireNonNull(manager)
        .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
  }
}
