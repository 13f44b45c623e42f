/*
 * Shows the bookmarks stored under the twitter_pins key as a vertical list and opens a chosen one
 * in SocialsTemplateActivity. WebDataStore loads the list in onCreate and again in onResume. The
 * SocialPins adapter both displays the list and, through the onBookmarkSelected callback, calls
 * loadBookmark when an entry is picked. The adapter's current list is written back under the same
 * key in onPause and onDestroy, so changes made through the adapter carry over to the next launch.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.SocialPins;

import java.util.ArrayList;

import app.base.ThemedActivity;
import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;
import app.common.model.BookmarkItem;

public class FavoritesTwitter extends ThemedActivity implements SocialPins.onBookmarkSelected {
    public SocialPins pins_adapt_twitter;
    public RecyclerView recyclerView;
    public ArrayList<BookmarkItem> listBookmarksTwitter = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The floating add button from the shared layout is hidden on this screen.
        findViewById(R.id.fab).setVisibility(View.GONE);
        // Any failure while loading or wiring the list is swallowed, which leaves the activity
        // open with no adapter set on the list.
        try {
            listBookmarksTwitter = WebDataStore.loadBookmarks(this, "twitter_pins");

            recyclerView = findViewById(R.id.pins_recyclerView);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FavoritesTwitter.this,
                    LinearLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(mLayoutManager);

            pins_adapt_twitter = new SocialPins(FavoritesTwitter.this, listBookmarksTwitter, this);

            recyclerView.setAdapter(pins_adapt_twitter);
        } catch (Exception e) {}


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar turns black only when the auto_night preference is on and isAutoNightTime
        // reports night; otherwise it keeps the theme colour.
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

    @Override
    public void loadBookmark(String title, String link) {
        loadPage(link);
    }

    public void loadPage(String mUrl) {
        // The URL reaches SocialsTemplateActivity in the LINK extra.
        Intent intent = new Intent(FavoritesTwitter.this, SocialsTemplateActivity.class);
        intent.putExtra("LINK", mUrl);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            WebDataStore.saveBookmarks(pins_adapt_twitter.getListBookmarks(), this, "twitter_pins");
        } catch (Exception e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        WebDataStore.saveBookmarks(pins_adapt_twitter.getListBookmarks(), this, "twitter_pins");
    }

    @Override
    public void onResume() {
        super.onResume();
        listBookmarksTwitter = WebDataStore.loadBookmarks(this, "twitter_pins");
    }

}
