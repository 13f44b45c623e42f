/*
 * Handles a SearchOverlay's search box. When "search_suggestions" is on, typing schedules a
 * suggestion update 800 ms after the last keystroke. Submitting opens a Facebook mobile search for
 * the query, records the query as a recent suggestion, saves the list under "maki_suggestions" and
 * hides the search.
 */
package app.browser.support;

import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.widget.SearchView;

import app.common.AppUtils;
import app.common.model.BookmarkItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Objects;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final SearchOverlay host;
    public final Handler handler;

    @Override
    public boolean onQueryTextChange(String newText) {
        Intrinsics.checkNotNullParameter(newText, "newText");
        if (host.preferences.getBoolean("search_suggestions", true)) {
            // Clearing the handler's pending work debounces typing: "c", "ca", "cat" typed within
            // 800 ms run updateSuggestions for "cat" alone. Any other callbacks posted to this
            // handler are dropped as well.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SearchQueryListener.this.host.updateSuggestions(newText);
                }
            }, 800);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // Uri.encode escapes the query, so "a b&c" becomes a%20b%26c in the q parameter.
        AppUtils.openUrl("https://touch.facebook.com/search/top/?q=" + Uri.encode(query) + "&ref=content_filter", this.host.activity);
        SearchOverlay overlay = this.host;
        Objects.requireNonNull(overlay);

        BookmarkItem temp = new BookmarkItem(query, "https://touch.facebook.com/search/top/?q=" + Uri.encode(query) + "&ref=content_filter");
        ArrayList<BookmarkItem> suggestions = overlay.savedSuggestions;
        Intrinsics.checkNotNull(suggestions);

        // When the list holds exactly three entries, the oldest at index 0 is dropped before the
        // new one is added, so a list of three stays at three.
        if (suggestions.size() == 3) {
            suggestions.remove(0);
        }

        suggestions = overlay.savedSuggestions;
        Intrinsics.checkNotNull(suggestions);

        suggestions.add(temp);
        WebDataStore.saveBookmarks(overlay.savedSuggestions, overlay.activity, "maki_suggestions");
        this.host.hideSearch();
        return true;
    }

    public SearchQueryListener(SearchOverlay host, Handler handler) {
        this.host = host;
        this.handler = handler;
    }
}
