/*
 * Lets the user keep a list of keywords, stored under post_highlighted_keywords, that mark posts
 * for highlighting. onCreate loads the saved titles into a HighlightedKeywordsAdapter, and the
 * floating button opens a text dialog whose OK action adds the entered word through the adapter.
 * The screen switches between the list and an empty-state layout depending on whether the adapter
 * holds any items. The adapter's keywords are saved back in onPause and onDestroy, and
 * closeKeyboard dismisses the soft keyboard after either dialog button.
 */
package com.peldevia.makilite.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peldevia.makilite.R;
import com.peldevia.makilite.adapters.HighlightedKeywordsAdapter;

import java.util.ArrayList;
import java.util.Objects;

import app.base.ThemedActivity;
import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;
import app.dialog.TextInputDialog;

public class HighlightByKeywordActivity extends ThemedActivity {
    public ArrayList<String> listOfKeywords = new ArrayList<>();
    public HighlightedKeywordsAdapter keywordsAdapter;
    public LinearLayout empty_layout;
    public RecyclerView pins_recycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WebDataStore();

        FloatingActionButton fab = findViewById(R.id.fab);

        // If loading or setting up the list throws, the exception is swallowed and the adapter
        // stays unset.
        try {
            listOfKeywords = WebDataStore.loadTitles(this, "post_highlighted_keywords");
            pins_recycler = findViewById(R.id.pins_recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HighlightByKeywordActivity.this,
                    LinearLayoutManager.VERTICAL, false);
            pins_recycler.setLayoutManager(mLayoutManager);
            keywordsAdapter = new HighlightedKeywordsAdapter(HighlightByKeywordActivity.this, listOfKeywords);
            pins_recycler.setAdapter(keywordsAdapter);
        } catch (Exception e) {}

        fab.setOnClickListener(view -> {
            TextInputDialog inputDialog = new TextInputDialog(HighlightByKeywordActivity.this);
            inputDialog.setTitle(R.string.highlight_posts);

            // Because the default is an empty string, a missing theme preference matches none of
            // the three dark theme names.
            boolean isDarkTheme = getPreferences().getString("themes_preference", "").equals("darktheme");
            boolean isBlueGreyDark = getPreferences().getString("themes_preference", "").equals("bluegreydark");
            boolean isMredDark = getPreferences().getString("themes_preference", "").equals("mreddark");

            // Dark dialog colours are used for any of the three dark themes, or when auto night is
            // on and it is currently night time; every other case gets white with black buttons.
            if (isDarkTheme || isBlueGreyDark || isMredDark || (getPreferences().getBoolean("auto_night", false)
                    && WebThemeInjector.isAutoNightTime(HighlightByKeywordActivity.this))) {
                inputDialog.setBackgroundColorRes(R.color.drawer_back);
                inputDialog.setTopColorRes(R.color.drawer_back);
                inputDialog.setButtonsColorRes(R.color.colorPrimary);
            } else {
                inputDialog.setBackgroundColorRes(R.color.white);
                inputDialog.setTopColorRes(R.color.white);
                inputDialog.setButtonsColorRes(R.color.black);
            }

            inputDialog.setIcon(R.drawable.star);
            inputDialog.setPositiveButton(android.R.string.ok, text -> {
                // The count is checked before addItem, so only the first keyword added to an empty
                // list swaps the empty layout for the list; for example, with 0 items the layouts
                // swap and the count then becomes 1.
                if (keywordsAdapter.getItemCount() == 0) {
                    pins_recycler.setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_layout).setVisibility(View.GONE);
                }
                closeKeyboard();
                keywordsAdapter.addItem(text);
            });

            inputDialog.setNegativeButton(android.R.string.cancel, view1 -> closeKeyboard());

            inputDialog.show();
        });

        // Sets the starting state: 0 saved keywords shows the empty layout and hides the list, and
        // any other count shows the list.
        empty_layout = findViewById(R.id.empty_layout);
        if (keywordsAdapter.getItemCount() == 0) {
            pins_recycler.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            pins_recycler.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar goes black only when auto_night is enabled and isAutoNightTime is true.
        if (getPreferences().getBoolean("auto_night", false)) {
            if (WebThemeInjector.isAutoNightTime(this))
                toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.chevron_left);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_keyword_list;
    }

    public void closeKeyboard() {
        // The decor view's token identifies this activity's whole window rather than a single
        // input field.
        InputMethodManager iMm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow only hides the keyboard, so it never shows it when it is
        // already hidden.
        Objects.requireNonNull(iMm).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving on destroy is wrapped in a try block; onPause, which runs before destroy, saves
        // the same list.
        try {
            WebDataStore.saveTitles(keywordsAdapter.getPostHighlightedKeywords(), this,
                    "post_highlighted_keywords");
        }catch (Exception e){}
    }

    @Override
    public void onPause() {
        super.onPause();
        WebDataStore.saveTitles(keywordsAdapter.getPostHighlightedKeywords(), this,
                "post_highlighted_keywords");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored keywords into listOfKeywords each time the activity returns to the
        // foreground.
        listOfKeywords = WebDataStore.loadTitles(this, "post_highlighted_keywords");
    }

}
