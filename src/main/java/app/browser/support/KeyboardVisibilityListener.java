/*
 * Watches global layout changes to tell whether the soft keyboard is open, by how much of the root
 * view's height the visible window frame leaves uncovered. While it is open, pull-to-refresh is
 * disabled and, unless "top_tabs" is set, the tabs are hidden; once closed, refresh goes back to
 * the constructor flag and the tabs reappear. With "scroll_elements" off, the container's top
 * offset also moves between 0 and the tabs' height.
 */
package app.browser.support;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.AppUtils;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;
    public final WebView webView;
    public final SwipeRefreshLayout refreshLayout;
    public final SharedPreferences preferences;
    public final boolean refreshEnabled;

    public KeyboardVisibilityListener(WebView view,
                                      SwipeRefreshLayout refreshLayout,
                                      MainActivity activity,
                                      SharedPreferences preferences,
                                      boolean scrollEnabled) {
        this.webView = view;
        this.refreshLayout = refreshLayout;
        this.activity = activity;
        this.preferences = preferences;
        // The constructor argument scrollEnabled becomes refreshEnabled, the state given back to
        // the refresh layout whenever the keyboard is judged closed.
        this.refreshEnabled = scrollEnabled;
    }

    @Override
    public final void onGlobalLayout() {
        final Rect r = new Rect();
        webView.getWindowVisibleDisplayFrame(r);
        View rootView = webView.getRootView();
        int screenHeight = rootView.getHeight();

        // r.bottom is the position above soft keypad or device button.
        // If keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // Anything covering more than 15% of the root height counts as the keyboard: on a 2000 px
        // root, 400 px hidden counts as open (400 > 300), while a 120 px navigation bar does not.
        if (keypadHeight > screenHeight * 0.15) {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(false);
            }

            // The tabs are only touched when an activity was given and tabs are not at the top;
            // the preference is read on every layout pass, so a change applies at the next pass.
            if (activity != null && !preferences.getBoolean("top_tabs", false)) {
                View tabs = activity.findViewById(R.id.tabs);
                tabs.setVisibility(View.GONE);
                if (!preferences.getBoolean("scroll_elements", true)) {
                    View container = activity.findViewById(R.id.container);
                    AppUtils.setTopOffset(container, 0);
                }
            }
        } else {
            if (refreshLayout != null) {
                refreshLayout.setEnabled(refreshEnabled);
            }

            if (activity != null && !preferences.getBoolean("top_tabs", false)) {
                View tabs = activity.findViewById(R.id.tabs);
                tabs.setVisibility(View.VISIBLE);
                if (!preferences.getBoolean("scroll_elements", true)) {
                    View container = activity.findViewById(R.id.container);
                    View tabsView = activity.findViewById(R.id.tabs);
                    // The container is pushed down by the tabs' current height so it sits below
                    // them again, undoing the zero offset set while the keyboard was open.
                    AppUtils.setTopOffset(container, tabsView.getHeight());
                }
            }
        }
    }
}
