package com.peldevia.makibase.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.material.tabs.TabLayout;
import com.peldevia.maki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsTabs() {
        // Offline: the More tab would otherwise fetch the profile page from the network
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        int last = tabs.getTabCount() - 1;
        assertEquals(activity.getString(R.string.news_feed), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.active_friends), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.notifications), tabs.getTabAt(last - 1).getText().toString());
        assertEquals(activity.getString(R.string.settings_more), tabs.getTabAt(last).getText().toString());
    }
}
