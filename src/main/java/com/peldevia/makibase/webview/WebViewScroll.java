/*
 * Makes a WebView act as a vertical nested-scrolling child, so that a scrolling parent can take
 * part of each drag before and after the page scrolls. onTouchEvent offers each move to the parent
 * first and passes the rest to the WebView. When scrolling toward the top, it hands any distance
 * beyond the page top back to the parent. A touch down tells the edge listener to turn paging and
 * refresh off, and an overscroll turns them back on.
 */
package com.peldevia.makibase.webview;

import app.ui.more.WebFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.preference.PreferenceManager;

import java.util.Objects;

/**
 * HTML content view with support for nested
 * scrolling, pause, resume, and cookies
 */
public class WebViewScroll extends WebView implements NestedScrollingChild {
    /**
     * Output arrays reused across dispatch calls; index 1 holds the vertical value.
     */
    public final int[] offsetInWindow = new int[2];
    public final int[] consumed = new int[2];

    public ScrollChangedListener scrollChangedListener;
    public EdgeScrollListener edgeScrollListener;

    /**
     * lastY is the previous event's y corrected for view movement. totalNestedOffset sums how far
     * the parent has moved this view during the current gesture.
     */
    public int lastY;
    public int totalNestedOffset;

    public WebViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setSaveEnabled(true);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        // With disable_videos or disable_images off, the WebView defaults are left unchanged.
        if (prefs.getBoolean("disable_videos", false))
            settings.setMediaPlaybackRequiresUserGesture(true);

        if (prefs.getBoolean("allow_location", false)) {
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        } else {
            settings.setGeolocationEnabled(false);
        }

        if (prefs.getBoolean("disable_images", false)) {
            settings.setLoadsImagesAutomatically(false);
        }

        try {
            final int fontSize = Integer.parseInt(Objects.requireNonNull(prefs.getString("font_size", "100")));
            // 1 to 170 applies, and above 140 adds 20. Anything else, or a non-numeric value,
            // removes the preference and uses 100.
            if (fontSize <= 0 || fontSize > 170) {
                prefs.edit().remove("font_size").apply();
                settings.setTextZoom(100);
            } else {
                settings.setTextZoom(fontSize > 140 ? fontSize + 20 : fontSize);
            }
        } catch (NumberFormatException e) {
            prefs.edit().remove("font_size").apply();
            settings.setTextZoom(100);
        }

        this.setNestedScrollingEnabled(true);
    }

    /**
     * Only DOWN, MOVE, UP and CANCEL reach the WebView. Any other action, such as a second pointer
     * going down, returns false without calling super.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                totalNestedOffset = 0;
        }
        final int pastY = (int) event.getY();
        // Reports coordinates as if the parent had not moved the view during this gesture, so the
        // WebView's own drag tracking stays consistent.
        event.offsetLocation(0, totalNestedOffset);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved up.
                int deltaY = lastY - pastY;
                int oldY = getScrollY();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);

                // The parent may consume part of the move first, and only the rest counts here.
                // The event is shifted back by however far the view moved on screen.
                if (dispatchNestedPreScroll(0, deltaY, consumed, offsetInWindow)) {
                    deltaY -= consumed[1];
                    event.offsetLocation(0, -offsetInWindow[1]);
                    totalNestedOffset += offsetInWindow[1];
                }
                returnValue = super.onTouchEvent(event);
                final int oldPastY = pastY;
                lastY = oldPastY - offsetInWindow[1];

                // When scrolling toward the top, the part the page cannot take goes to the parent.
                // With scrollY 30 and deltaY -50, the page scrolls to 0, dyConsumed is -30, and
                // -20 is passed up.
                if (deltaY < 0) {
                    int newOverscrollY = Math.max(0, oldY + deltaY);
                    final int dyConsumed = newOverscrollY - oldY;
                    final int dyUnconsumed = deltaY - dyConsumed;
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, offsetInWindow)) {
                        event.offsetLocation(0, offsetInWindow[1]);
                        totalNestedOffset += offsetInWindow[1];
                        lastY -= offsetInWindow[1];
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(event);
                lastY = pastY;

                // The listener must be a WebFragment, since it is cast to one. Paging and refresh
                // stay off until onOverScrolled turns them back on.
                if (edgeScrollListener != null) {
                    ((WebFragment) edgeScrollListener).setPagingAndRefreshEnabled(false);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                returnValue = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        return returnValue;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Runs when the WebView scrolls past an edge.
        if (edgeScrollListener != null) {
            ((WebFragment) edgeScrollListener).setPagingAndRefreshEnabled(true);
        }
    }

    @Override
    public void onPause() {
        pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimers();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t);
        }
    }

    public void setOnHorizontalScroll(EdgeScrollListener edgeScrollListener) {
        this.edgeScrollListener = edgeScrollListener;
    }

    public void setOnScrollChangedCallback(ScrollChangedListener onViewScrollChanged) {
        this.scrollChangedListener = onViewScrollChanged;
    }

    /**
     * Has no methods; an implementer is used only after being cast to WebFragment.
     */
    public interface EdgeScrollListener {

    }

    public interface ScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY);
    }

}
