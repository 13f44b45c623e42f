/*
 * Configures a WebView for the heads pages from shared preferences and decides where each clicked
 * link opens. Links on facebook.com hosts stay in the view. The rest go to other apps, a Custom
 * Tabs intent, the in-app MakiBrowser or the default browser, chosen by URL content and the
 * AppHelper browser setting. Page start, finish, resource and error callbacks are forwarded to an
 * optional PageListener set through setListener. Geolocation prompts are answered by comparing the
 * requesting origin with the loaded page.
 */
package com.peldevia.makilite.heads.webview;

import app.modules.main.browser.BrowserType;
import app.modules.main.util.AppHelper;
import app.modules.main.util.UrlCleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.activitiesweb.MakiBrowser;

import h.t.v;

public class HeadsWebView extends WebView {
    /**
     * Optional: every forwarding callback checks it for null, so pages load normally with no
     * listener set.
     */
    public PageListener listener;

    public HeadsWebView(Context context) {
        super(context);
        configure(context);
    }

    public HeadsWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configure(context);
    }

    /**
     * Only this constructor also turns on nested scrolling.
     */
    public HeadsWebView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        configure(context);
        setNestedScrollingEnabled(true);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public void configure(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AppHelper appHelper = new AppHelper(context, preferences);
        setLayerType(2, null);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false);
        // A fixed desktop-browser user agent replaces the WebView default for every page.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // Third-party cookies are accepted for this view, on top of the app-wide accept flag
        // above.
        instance.setAcceptThirdPartyCookies(this, true);
        // Location stays off unless allow_location is true, and the geolocation database is then
        // kept under the app's files directory.
        if (preferences.getBoolean("allow_location", false)) {
            settings.setGeolocationEnabled(true);
            settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        } else {
            settings.setGeolocationEnabled(false);
        }
        if (preferences.getBoolean("disable_images", false)) {
            settings.setLoadsImagesAutomatically(false);
        } else {
            settings.setLoadsImagesAutomatically(true);
        }
        try {
            // font_size is stored as a string with default "100"; a parse failure or a value
            // outside 1..170 removes the key and falls back to 100.
            int intValue = Integer.valueOf(preferences.getString("font_size", "100"));
            if (intValue >= 1 && intValue <= 170) {
                // Values above 140 get 20 more: 150 becomes 170 and 170 becomes 190, while 140
                // stays 140.
                settings.setTextZoom(intValue > 140 ? intValue + 20 : intValue);
            } else {
                preferences.edit().remove("font_size").apply();
                settings.setTextZoom(100);
            }
        } catch (NumberFormatException e) {
            preferences.edit().remove("font_size").apply();
            settings.setTextZoom(100);
        }
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // The URL is cleaned first, so every host and substring test below sees the
                // cleaned form.
                str = UrlCleaner.INSTANCE.clean(str);
                String host = Uri.parse(str).getHost();
                // Returning false keeps the page in this WebView. A host such as m.facebook.com
                // stays, unless the URL also contains l.messenger.com, which falls through to the
                // external handling.
                if (host != null && host.endsWith("facebook.com") && !str.contains("l.messenger.com")) {
                    return false;
                }
                Intent intent;
                if (str.contains("market://") || str.contains("mailto:") || str.contains("play.google") || str.contains("tel:") || str.contains("intent:") || str.contains("youtube") || str.contains("vid:") || str.startsWith("geo:") || str.startsWith("google.streetview:")) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                    // NEW_TASK is set on every launch because the context need not be an Activity,
                    // and starting an activity from a non-Activity context requires it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } else if (appHelper.getBrowserType() == BrowserType.ChromeCustomTabs) {
                    intent = new Intent("android.intent.action.VIEW");
                    Bundle bundle = new Bundle();
                    // The session key must be present, even with a null binder, for the intent to
                    // be treated as a Custom Tabs request.
                    bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(bundle);
                    intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", v.b(context));
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(str));
                    ContextCompat.startActivity(context, intent, null);
                    return true;
                } else if (appHelper.getBrowserType() == BrowserType.MakiBrowser) {
                    intent = new Intent(context, MakiBrowser.class);
                    intent.setData(Uri.parse(str));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                // Each page callback only forwards to the listener and adds no handling of its
                // own.
                if (HeadsWebView.this.listener != null) {
                    HeadsWebView.this.listener.onPageStarted2(str);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String str) {
                if (HeadsWebView.this.listener != null) {
                    HeadsWebView.this.listener.onPageFinished2(str);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String str) {
                if (HeadsWebView.this.listener != null) {
                    HeadsWebView.this.listener.onResourceLoaded(str);
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String str, String str2) {
                if (HeadsWebView.this.listener != null) {
                    HeadsWebView.this.listener.onReceivedError2(i, str, str2);
                }
            }
        });
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String str, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(str, callback);
                // Permission is granted only when the origin matches the current page, and retain
                // is false, so the answer is not remembered for later prompts.
                callback.invoke(str, isCurrentPageOrigin(str), false);
            }
        });
    }

    private boolean isCurrentPageOrigin(String origin) {
        String current = getUrl();
        if (origin == null || current == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri page = Uri.parse(current);
        return requested.getHost() != null
                && requested.getHost().equalsIgnoreCase(page.getHost())
                && requested.getScheme() != null
                && requested.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /**
     * Replaces any previous listener; passing null turns forwarding off.
     */
    public void setListener(PageListener pageListener) {
        this.listener = pageListener;
    }

    /**
     * Receives the WebViewClient events forwarded above, with the same arguments minus the
     * WebView.
     */
    public interface PageListener {
        void onPageFinished2(String str);

        void onPageStarted2(String str);

        void onReceivedError2(int i, String str, String str2);

        void onResourceLoaded(String str);
    }
}
