/*
 * Moves two views along with the app bar as it scrolls. Each move is switched on or off by a
 * stored preference, which is read again on every offset callback.
 */
package app.base;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final MainActivity activity;

    public AppBarOffsetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        MainActivity mainActivity = activity;
        SharedPreferences sharedPreferences = mainActivity.preferences;

        if (sharedPreferences.getBoolean("use_fab", false)) {
            View menuFab = mainActivity.findViewById(R.id.menuFAB);
            // The app bar offset is zero when the bar is fully shown and grows more negative as it
            // collapses, so multiplying by -6 moves the button down; e.g. offset -10 gives a
            // translation of 60 pixels.
            menuFab.setTranslationY(-6 * i);
        }

        boolean top_tabs = sharedPreferences.getBoolean("top_tabs", false);
        if (!top_tabs) {
            View bottomScrollArea = mainActivity.findViewById(R.id.bottom_scroll_area);
            // Same direction at a third of the rate: offset -10 shifts the bottom scroll area down
            // 20 pixels. This is skipped when tabs sit at the top.
            bottomScrollArea.setTranslationY(i * -2);
        }
    }

}
