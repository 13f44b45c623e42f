/*
 * Refreshes a SearchOverlay's saved-search list when a broadcast arrives. If the "success" extra
 * is true or absent, it reloads the JSON list stored under "user_search_saving" in the default
 * preferences into overlay.results and copies at most the first five entries into overlay.items.
 * It then hides the progress bar, shows the overlay title only when nothing is saved, and notifies
 * the adapter. A false "success" leaves the overlay untouched.
 */
package app.browser.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.model.SearchResult;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class SavedSearchReceiver extends BroadcastReceiver {
    public final SearchOverlay host;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Because the default is true, a broadcast without the extra counts as a success.
        boolean success = intent.getBooleanExtra("success", true);
        if (success) {
            SearchOverlay overlay = this.host;
            Context activity = overlay.activity;

            Gson gson = new Gson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Type listType = (new SearchResultListType()).getType();
            // A missing key reads as "[]", which parses to an empty list.
            String searches = prefs.getString("user_search_saving", "[]");

            // Parse the saved searches; an empty document yields null. Anything after the first
            // value fails the load, for example "[] []".
            Object parsed = gson.fromJson(searches, listType);
            // An unchecked cast of the Gson result; a null from an empty stored string falls into
            // the no-results branch below.
            overlay.results = (ArrayList) parsed;

            final ArrayList<SearchResult> results = overlay.results;
            final ArrayList<SearchResult> items = overlay.items;
            Intrinsics.checkNotNull(items);

            // Cap example: with 8 saved entries, items gets entries 0 to 4; with 3, maximum drops
            // to 3, so subList(0, 3) stays within the size.
            int maximum = 5;
            // Cleared before either branch, so an empty or null result leaves the list empty.
            items.clear();

            ProgressBar progressBar = overlay.progressBar;
            Intrinsics.checkNotNull(progressBar);

            progressBar.setVisibility(View.GONE);
            if (results == null || results.size() <= 0) {
                TextView title = overlay.title;
                Intrinsics.checkNotNull(title);

                title.setVisibility(View.VISIBLE);
            } else {
                TextView title = overlay.title;
                Intrinsics.checkNotNull(title);

                title.setVisibility(View.GONE);

                if (results.size() < 5) {
                    maximum = results.size();
                }

                items.addAll(results.subList(0, maximum));
            }

            RecyclerView.Adapter adapter = overlay.adapter;
            Intrinsics.checkNotNull(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    public SavedSearchReceiver(SearchOverlay host) {
        super();
        this.host = host;
    }
}
