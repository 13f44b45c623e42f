/*
 * Configures a WebView in its constructor for JavaScript, DOM and database storage, first- and
 * third-party cookies, no caching and single-column layout. It then applies the user's preferences
 * for images, location and text zoom, and installs a MessengerWebViewClient built with this view,
 * its context and the preferences. A listener for page and URL events can be attached afterwards,
 * and pausing or resuming also stops or restarts WebView timers.
 */
package com.peldevia.makibase.webview;

import app.webview.MessengerWebViewClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import java.util.Objects;

/**
 * WebView configured from the default shared preferences, with
 * MessengerWebViewClient attached.
 */
public class WebViewMessenger extends WebView {
    public static final int INITIAL_STATE;

    public MessengerListener listener;

    static {
        INITIAL_STATE = 0;
    }

    public WebViewMessenger(Context context, AttributeSet attrs) {
        super(context, attrs);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The user agent is a desktop browser string, with a different string on API levels 21 and
        // 22.
        final WebSettings webSettings = getSettings();
        //Set Web view Settings
        webSettings.setUserAgentString(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:70.0) Gecko/20100101 Firefox/70.0"
                : "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36");
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // These repeat the earlier wide-viewport and overview-mode calls with true; being later,
        // they set the final values.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this, true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Unset preferences leave images loading and location off.
        if (prefs.getBoolean("disable_images", false)) {
            webSettings.setLoadsImagesAutomatically(false);
        } else {
            webSettings.setLoadsImagesAutomatically(true);
        }
        if (prefs.getBoolean("allow_location", false)) {
            webSettings.setGeolocationEnabled(true);
            // Geolocation data is stored in the app's private files directory.
            webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        } else {
            webSettings.setGeolocationEnabled(false);
        }
        try {
            // font_size is a percentage string. Values 1 to 170 apply, and anything above 140 is
            // raised by 20, so 150 becomes 170 and 170 becomes 190. An out-of-range or non-numeric
            // value is removed from the preferences, and text zoom falls back to 100.
            final int fontSize = Integer.parseInt(Objects.requireNonNull(prefs.getString("font_size", "100")));
            if (fontSize >= 1 && fontSize <= 170) {
                webSettings.setTextZoom(fontSize > 140 ? fontSize + 20 : fontSize);
            } else {
                prefs.edit().remove("font_size").apply();
                webSettings.setTextZoom(100);
            }
        } catch (NumberFormatException e) {
            prefs.edit().remove("font_size").apply();
            webSettings.setTextZoom(100);
        }
        super.setWebViewClient(new MessengerWebViewClient(this, context, prefs));
    }

    /**
     * pauseTimers halts JavaScript timers and layout for every WebView in the process, not only
     * this one; onResume restarts them after super.
     */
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

    public void setListener(MessengerListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for page start and finish, favicon arrival and URL changes, plus a boolean
     * decision on overriding a URL load, set through setListener.
     */
    public interface MessengerListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        void onFaviconReceived(String url, Bitmap icon);

        boolean shouldOverrideUrl(String url);

        void onUrlChanged(String url);
    }
}
