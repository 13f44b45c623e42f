package app.browser.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.data.SearchResult;

import m.n.c.h_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * On broadcast, reloads saved searches from shared preferences and lists at most five of them.
 */
public final class SavedSearchReceiver extends BroadcastReceiver {
    public final SearchOverlay host;

    @Override
    public void onReceive(Context context, Intent intent) {
        h_2.e(context, "context");
        h_2.e(intent, "intent");
        // A missing "success" extra counts as success; only an explicit false skips the reload.
        boolean success = intent.getBooleanExtra("success", true);
        if (success) {
            SearchOverlay overlay = this.host;
            Context activity = overlay.activity;

            a.i.c.i_2 gson = new a.i.c.i_2();
            String prefsName = h.t.j_2.b(activity);
            SharedPreferences prefs = activity.getSharedPreferences(prefsName, 0);
            Type listType = (new SearchResultListType()).b;
            // A missing key reads as "[]", an empty list rather than null.
            String searches = prefs.getString("user_search_saving", "[]");

            // Parse the saved searches; an empty document yields null
            Object parsed = null;
            if (searches != null) {
                StringReader reader = new StringReader(searches);
                a.i.c.c0.a_2 jsonReader = new a.i.c.c0.a_2(reader);
                // d is set only while the value is read and is reset in finally, even when parsing
                // throws.
                jsonReader.d = false;
                boolean isEmpty = true;
                jsonReader.d = true;
                try {
                    jsonReader.d0();
                    isEmpty = false;
                    parsed = gson.b(new a.i.c.b0.a_2<>(listType)).a(jsonReader);
                } catch (EOFException e) {
                    // EOF after the first token was peeked means a truncated document, and it is
                    // rethrown.
                    if (!isEmpty) {
                        throw new a.i.c.v(e);
                    }
                } catch (IllegalStateException e) {
                    throw new a.i.c.v(e);
                } catch (IOException e) {
                    throw new a.i.c.v(e);
                } catch (AssertionError e) {
                    AssertionError error = new AssertionError("AssertionError (GSON 2.8.6): " + e.getMessage());
                    error.initCause(e);
                    throw error;
                } finally {
                    jsonReader.d = false;
                }
                // Anything after the first value fails the load. For example, "[] []" throws "not
                // fully consumed".
                if (parsed != null) {
                    try {
                        if (jsonReader.d0() != a.i.c.c0.b.END_DOCUMENT) {
                            throw new a.i.c.o_2("JSON document was not fully consumed.");
                        }
                    } catch (a.i.c.c0.d e) {
                        throw new a.i.c.v(e);
                    } catch (IOException e) {
                        throw new a.i.c.o_2(e);
                    }
                }
            }
            // An empty stored string leaves results null, which is treated like an empty list
            // below.
            overlay.results = (ArrayList) parsed;

            final ArrayList<SearchResult> results = overlay.results;
            final ArrayList<SearchResult> items = overlay.items;
            h_2.c(items);

            // Caps the shown entries at five. Eight saved entries show the first five; three show
            // all three.
            int maximum = 5;
            items.clear();

            ProgressBar progressBar = overlay.progressBar;
            h_2.c(progressBar);

            progressBar.setVisibility(View.GONE);
            // The title view is visible only when there is nothing to list.
            if (results == null || results.size() <= 0) {
                TextView title = overlay.title;
                h_2.c(title);

                title.setVisibility(View.VISIBLE);
            } else {
                TextView title = overlay.title;
                h_2.c(title);

                title.setVisibility(View.GONE);

                if (results.size() < 5) {
                    maximum = results.size();
                }

                ArrayList<SearchResult> items1 = overlay.items;
                h_2.c(items1);

                items1.addAll(results.subList(0, maximum));
            }

            RecyclerView.e adapter = overlay.adapter;
            h_2.c(adapter);

            adapter.a_5.b();
        }
    }

    public SavedSearchReceiver(SearchOverlay host) {
        super();
        this.host = host;
    }
}
