/*
 * Seeds the default SharedPreferences with one blocked link, starts BlockedLinksActivity and
 * checks the row it shows. It then removes that row and checks that the emptied list is written
 * back as JSON once the activity pauses.
 */
package com.peldevia.makilite.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.maki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The blocked-links screen lists the saved links; unblocking the last one empties it and is saved on pause. */
@RunWith(RobolectricTestRunner.class)
public class BlockedLinksActivityTest {

    @Test
    public void listsTheSavedLinksAndSavesAnUnblock() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the link is stored before setup() lets the activity
        // read it.
        prefs.edit().putString("blocked_links", "[{\"title\":\"Ads\",\"url\":\"https://example.org/ads\"}]").commit();
        ActivityController<BlockedLinksActivity> controller = Robolectric.buildActivity(BlockedLinksActivity.class).setup();
        BlockedLinksActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Without a measure and layout pass, the RecyclerView creates no rows and getChildAt(0)
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("https://example.org/ads", ((android.widget.TextView) row.findViewById(R.id.pin_link)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        row.findViewById(R.id.remove_pin).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty).getVisibility());
        // The saved list is checked only after pause(), when the list of zero links reads [].
        controller.pause();
        assertEquals("[]", prefs.getString("blocked_links", null));
    }
}
