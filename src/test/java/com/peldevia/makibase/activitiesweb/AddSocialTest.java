/*
 * Fills in AddSocial's title and URL fields, taps add, and reads the result back from default
 * shared preferences. The networks are stored there as a JSON array string under
 * user_saved_networks, one object per network with title and url keys.
 */
package com.peldevia.makibase.activitiesweb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.socials.AddSocial;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AddSocial saves a network's title and URL (nothing in the program starts it). */
@RunWith(RobolectricTestRunner.class)
public class AddSocialTest {
    @Test
    public void addingANetworkSavesItsTitleAndUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AddSocial activity = Robolectric.buildActivity(AddSocial.class).setup().get();
        ((EditText) activity.findViewById(R.id.social_title)).setText("Mastodon");
        ((EditText) activity.findViewById(R.id.social_url)).setText("https://mastodon.example/");
        activity.findViewById(R.id.add_button).performClick();
        // The "[]" default makes a missing key parse as an empty array, so a save that never
        // happened fails the length check instead of throwing.
        JSONArray saved = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("user_saved_networks", "[]"));
        assertEquals(1, saved.length());
        assertEquals("Mastodon", saved.getJSONObject(0).getString("title"));
        assertEquals("https://mastodon.example/", saved.getJSONObject(0).getString("url"));
    }
}
