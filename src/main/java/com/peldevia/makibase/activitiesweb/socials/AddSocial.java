/*
 * Lets the user save a titled link into a JSON array of {title, url} objects kept under the
 * "user_saved_networks" preference. onCreate sets up the toolbar and wires the add button. Each
 * tap reads the title and URL fields, loads the whole stored list into a map keyed by title, adds
 * or replaces the new entry, and writes the full list back.
 */
package com.peldevia.makibase.activitiesweb.socials;

import app.base.ThemedActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.peldevia.maki.R;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.model.BookmarkItem;

public final class AddSocial extends ThemedActivity {

    public HashMap viewCache;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_social;
    }

    /**
     * Calls findViewById only on a cache miss; a stored null reads the same as a missing key, so
     * an id with no view is looked up again on every call.
     */
    public View findViewCached (int i) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if(view == null) {
            view = this.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View xtoolbar = findViewById(R.id.toolbar);
        this.setToolbar((Toolbar) xtoolbar);
        this.initToolbar(this.getToolbar());

        ((Button)this.findViewCached(R.id.add_button)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                final EditText social_title = (EditText)AddSocial.this.findViewCached(R.id.social_title);
                String title_text = social_title.getText().toString();

                final EditText social_title2 = (EditText)AddSocial.this.findViewCached(R.id.social_title);
                String title = social_title2.getText().toString();

                final EditText social_url = (EditText)AddSocial.this.findViewCached(R.id.social_url);
                String url = social_url.getText().toString();

                BookmarkItem socialAddn = new BookmarkItem(title, url);

                final Context ctx = AddSocial.this;
                // The load and the save below both use the default preferences file, so the list is
                // read from and written back to the same preferences file.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The "[]" default makes a first run with nothing stored parse to an empty list.
                String jsonarr= prefs.getString("user_saved_networks", "[]");


                // Keyed by title, so stored records sharing a title collapse into one, and the
                // last one read wins.
                HashMap<String, BookmarkItem> networks = new HashMap<String, BookmarkItem>();
                try {
                    JSONArray jarr = new JSONArray(jsonarr);

                    for(int i = 0; i < jarr.length(); ++i) {
                        JSONObject jobi = jarr.getJSONObject(i);
                        String record_title = jobi.getString("title");
                        String record_url = jobi.getString("url");

                        BookmarkItem tempLink = new BookmarkItem(record_title, record_url);
                        networks.put(jobi.getString("title"), tempLink);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Put after the load so a matching title replaces the stored URL: stored {"Blog",
                // a} plus new {"Blog", b} saves one entry with b.
                networks.put(title_text, socialAddn);

                // write to disk
                JSONArray jarr = new JSONArray();
                // JSON array holder

                for (Map.Entry<String, BookmarkItem> entry : networks.entrySet()) {

                    // JSON object placeholder
                    JSONObject jobi = new JSONObject();

                    try {
                        jobi.put("title", entry.getKey());
                        jobi.put("url", entry.getValue().url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // HashMap iteration order is unspecified, so the saved array order need not
                    // match the order in which entries were stored or added.
                    jarr.put(jobi);
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                editor.putString("user_saved_networks", jarr.toString());
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the click handler does not wait on storage.
                editor.apply();
            }
        }));
    }

}
