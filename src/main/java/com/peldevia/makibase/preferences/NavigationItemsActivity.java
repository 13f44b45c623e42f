package com.peldevia.makibase.preferences;

import app.base.ThemedActivity;

import android.os.Bundle;

import com.peldevia.maki.R;

/**
 * The screen content comes from activity_navigation_items; onCreate adds nothing beyond the base
 * class.
 */
public final class NavigationItemsActivity extends ThemedActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_navigation_items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
