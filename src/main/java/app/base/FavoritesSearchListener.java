/*
 * Runs a favourites search only when the query is submitted: it marks the activity as searching,
 * swaps the first menu item's icon to a close icon, filters by the query and then closes the
 * search box. Text changes do nothing, so typing alone never filters the list.
 */
package app.base;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.FavoritesActivity;

public final class FavoritesSearchListener implements SearchView.OnQueryTextListener {
    public final FavoritesActivity activity;

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String query) {
        this.activity.setSearching(true);
        Menu menu = this.activity.menu;
        // The activity's menu must already hold at least one item, since getItem(0) throws on an
        // empty menu.
        MenuItem first = menu.getItem(0);
        FavoritesActivity favoritesActivity = this.activity;
        first.setIcon(favoritesActivity.getDrawable(R.drawable.ic_close_white));
        this.activity.applyFilter(query, false);
        this.activity.closeSearch();
        // Returning true tells SearchView the submit was handled, so it takes no default action of
        // its own.
        return true;
    }

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String newText) {
        // Returning true without acting consumes each keystroke, which leaves filtering to submit
        // alone.
        return true;
    }

    public FavoritesSearchListener(FavoritesActivity favoritesActivity) {
        this.activity = favoritesActivity;
    }
}
