/*
 * Configures a WebView from the default shared preferences once, in its constructor: a hardware
 * layer, JavaScript, mixed-content compatibility, a custom user agent, cookies including
 * third-party ones, and geolocation, image loading and text zoom taken from stored settings. Only
 * after the settings are applied does it install the view client and the chrome client; each
 * receives this view, and the view client also receives the preferences. Callers register a
 * WebEventListener through setListener.
 */
package com.peldevia.makibase.heads.webview;

import app.common.AppUtils;
import app.base.common.heads.webview.HeadsWebChromeClient;
import app.base.common.heads.webview.HeadsWebViewClient;
import androidx.preference.PreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Objects;

public class HeadsWebView extends WebView {

    /**
     * Public and null until setListener is called.
     */
    public WebEventListener listener;

    public HeadsWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUserAgentString(AppUtils.getUserAgent(context, true));

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(this, true);

        // Geolocation stays off unless "allow_location" is true; when it is on, the geolocation
        // database path is the app's files directory.
        if (prefs.getBoolean("allow_location", false)) {
            webSettings.setGeolocationEnabled(true);
            webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        } else {
            webSettings.setGeolocationEnabled(false);
        }

        if (prefs.getBoolean("disable_images", false)) {
            webSettings.setLoadsImagesAutomatically(false);
        } else {
            webSettings.setLoadsImagesAutomatically(true);
        }

        try {
            // A missing key reads as "100". Values 1 to 140 are used as they are, and 141 to 170
            // get 20 added, so 150 becomes 170 and 170 becomes 190. Out-of-range and non-numeric
            // values are removed from the preferences and the zoom falls back to 100, so the bad
            // value is not read again.
            int fontSize = Integer.parseInt(Objects.requireNonNull(prefs.getString("font_size", "100")));

            if (fontSize >= 1 && fontSize <= 170) {
                if (fontSize > 140) fontSize = fontSize + 20;
                webSettings.setTextZoom(fontSize);
            } else {
                prefs.edit().remove("font_size").apply();
                webSettings.setTextZoom(100);
            }
        } catch (NumberFormatException nfe) {
            prefs.edit().remove("font_size").apply();
            webSettings.setTextZoom(100);
        }

        super.setWebViewClient(new HeadsWebViewClient(this, context, prefs));
        super.setWebChromeClient(new HeadsWebChromeClient(this));
    }

    public void setListener(WebEventListener l) {
        listener = l;
    }

    public interface WebEventListener {
        void onPageStarted(String url);
        void onPageFinished(String url);
        void onUrlLoading(String url);
        void onError(int errorCode, String description, String failingUrl);
    }
}
