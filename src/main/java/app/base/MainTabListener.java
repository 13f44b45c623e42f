/*
 * Keeps tab icon tints and unread badges in step with tab selection in MainActivity. An unselected
 * icon gets the inactive colour, and a selected icon gets white in dark mode or the theme's
 * primary colour in light mode. Selecting the notifications tab, or tab 2 while messenger is
 * enabled, clears that badge and its stored counter. Reselecting the feed, friends or
 * notifications tab reloads that fragment.
 */
package app.base;

import app.browser.support.WebThemeInjector;
import app.common.AppUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

import java.util.Objects;

public class MainTabListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public void onTabUnselected(TabLayout.Tab tab) {
        int notSelectedColor;
        // Dark mode is read again on every call, so a theme change takes effect at the next tab
        // switch without rebuilding this listener.
        if (WebThemeInjector.isDarkMode(this.activity)) {
            notSelectedColor = ContextCompat.getColor(this.activity, R.color.dark_inactive_tabs);
        } else {
            notSelectedColor = ContextCompat.getColor(this.activity, R.color.tabs_notactivie);
        }
        Drawable icon = tab.getIcon();
        // Every tab must have an icon; a tab without one makes this throw NullPointerException.
        Objects.requireNonNull(icon);
        icon.setColorFilter(notSelectedColor, PorterDuff.Mode.SRC_IN);
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public void onTabSelected(TabLayout.Tab tab) {
        int selectedColor;
        if (WebThemeInjector.isDarkMode(this.activity)) {
            selectedColor = ContextCompat.getColor(this.activity, android.R.color.white);
            Drawable icon = tab.getIcon();
            Objects.requireNonNull(icon);
            icon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        } else {
            selectedColor = WebThemeInjector.getPrimaryColor(this.activity);
            Drawable icon = tab.getIcon();
            Objects.requireNonNull(icon);
            icon.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        }
        int tabIndex = tab.getPosition();
        // notificationsTabIndex is checked first, so if it ever equals 2, selecting that tab
        // clears the notification badge and never the message badge.
        if (tabIndex == this.activity.notificationsTabIndex) {
            this.activity.setNotificationBadge(0);
            // Storing 0 as well as hiding the badge keeps a later badge refresh from showing the
            // old count again.
            this.activity.preferences.edit().putInt("badge_counter_item", 0).apply();
        } else if (tabIndex == 2 && AppUtils.isMessengerEnabled(this.activity.preferences)) {
            this.activity.setMessageBadge(0);
            this.activity.preferences.edit().putInt("badge_counter_messages", 0).apply();
        }
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public void onTabReselected(TabLayout.Tab tab) {
        int selectedItem = tab.getPosition();
        // Tabs 0 and 1 are matched before notificationsTabIndex, and any other position, such as a
        // messenger tab, does nothing on reselect.
        if (selectedItem == 0) {
            this.activity.newsFeedFragment.reloadPage();
        } else if (selectedItem == 1) {
            this.activity.friendsFragment.reloadPage();
        } else if (selectedItem == this.activity.notificationsTabIndex) {
            this.activity.notificationsFragment.reloadPage();
        }
    }

    public MainTabListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
