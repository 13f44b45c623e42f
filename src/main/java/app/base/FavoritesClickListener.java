/*
 * Keeps the FavoritesActivity it was built with and, on every click, calls its closeSearch; the
 * clicked view is not read, so one instance can serve any view.
 */
package app.base;

import android.view.View;

import com.peldevia.makibase.activities.FavoritesActivity;

/**
 * Click handler that only closes the favourites search.
 */
public final class FavoritesClickListener implements View.OnClickListener {
    public final FavoritesActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FavoritesActivity favoritesActivity = this.activity;
        favoritesActivity.closeSearch();
    }

    public FavoritesClickListener(FavoritesActivity favoritesActivity) {
        this.activity = favoritesActivity;
    }
}
