/*
 * Shows the mobile notifications page in a scroll-tracking WebView inside a swipe-to-refresh
 * layout, coloured from the saved theme preference. onCreateView reads the preferences and
 * configures the WebView, cookies and the "Downloader" script bridge. It also installs a
 * WebViewClient that rewrites notification links on every resource load, injects page styles and
 * scripts, and sends other sites' links to the chosen browser. The page itself is first loaded
 * from setUserVisibleHint when the fragment becomes visible, so onCreateView must already have
 * run; that method also pauses and resumes the WebView as visibility changes. pageLoadCount is
 * shared by onPageStarted and onLoadResource, and decides when styles are injected.
 */
package com.peldevia.makilite.fragments;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.utils.AppUtils;

import core.module.base.bridge.DownloadBridge;
import core.module.base.browser.ActivityHelper;

import com.peldevia.maki.R;
import com.peldevia.makilite.activities.PhotoViewer;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.webview.WebViewScroll;

import java.util.Objects;

public class NotificationsFragment extends Fragment {

    /**
     * Created in onCreateView and used by every lifecycle override, so those overrides assume the
     * view has been built.
     */
    public WebViewScroll webView;

    public SwipeRefreshLayout swipeRefresh;
    public ActivityHelper browserOpener;
    /**
     * useCustomTabs and useMakiBrowser come from the same preference string, so at most one is
     * true. errorReloaded is only ever set to true here, which limits the automatic error retry to
     * once per fragment instance.
     */
    public boolean useCustomTabs, useMakiBrowser, errorReloaded;
    /**
     * pageLoadCount is reset to zero on each page start and increased once per loaded resource.
     * scrollY always holds the latest vertical offset reported by the WebView's scroll callback.
     */
    public int pageLoadCount = 0, scrollY = 0;
    public boolean initialUrlLoaded = false; // Prevent loading the initial URL multiple times

    /**
     * Puts an empty argument Bundle on the fragment passed in and returns that same fragment.
     */
    public NotificationsFragment withArguments(NotificationsFragment fragment) {
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onPause() {
        // The WebView is paused before the superclass handles the pause, and on resume it is
        // resumed only after the superclass.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Find the Swipe Refresh Layout & set Scheme Colours
        swipeRefresh = rootView.findViewById(R.id.maki_swipe);
        swipeRefresh.setColorSchemeResources(android.R.color.white);

        // Load user's shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(getActivity()));

        // Check current theme
        boolean isDark = preferences.getString("themes_preference", "googlebluedark").equals("darktheme");
        // The default "googlebluedark" matches none of the three values, so with no saved theme
        // all three flags are false and the accent-colour branch below is used.
        boolean isBlueGreyDark = preferences.getString("themes_preference", "googlebluedark").equals("bluegreydark");
        boolean isMaterialDark = preferences.getString("themes_preference", "googlebluedark").equals("materialdark");

        // Check which browser opens external links
        useCustomTabs = preferences.getString("browser_preference", "custom_tabs").equals("custom_tabs");
        // Any other browser value leaves both flags false, and shouldOverrideUrlLoading then falls
        // through to a plain ACTION_VIEW intent.
        useMakiBrowser = preferences.getString("browser_preference", "custom_tabs").equals("maki_browser");

        // Check current main colour
        if (isBlueGreyDark || isMaterialDark) {
            // Both black-based themes share a black spinner background; only the plain dark theme
            // and the light themes reach the else branch.
            swipeRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
        } else {
            swipeRefresh.setProgressBackgroundColorSchemeColor(isDark ? getResources().getColor(R.color.dark_theme_main) : AppUtils.getAccentColor(Objects.requireNonNull(getActivity())));
        }

        // Add Swipe to Refresh Listener
        swipeRefresh.setOnRefreshListener(() -> webView.reload());

        // Find the WebView
        webView = rootView.findViewById(R.id.webView);

        // Set web view data like zoom, user agent, etc
        AppUtils.prepareWebView(getActivity(), webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // A fixed user agent string replaces the WebView's default one, so the server sees that
        // string for every request from this view.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Set WebView to accept cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies must be enabled per WebView instance, separately from the global
        // accept flag set on the line above.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Add native downloader javascript interface
        webView.addJavascriptInterface(new DownloadBridge(getActivity(), getActivity(), preferences), "Downloader");

        // Set clicker layout
        RelativeLayout clickerLayout = rootView.findViewById(R.id.topLayout);
        // Tapping the top bar stops any load in progress, then the script clicks every
        // notification div that onLoadResource marked with "makiselector", skipping the "see more"
        // link. The attribute is removed for the moment of each click and put back afterwards, so
        // the element keeps its stored link for later clicks.
        clickerLayout.setOnClickListener(view -> {
            if (webView != null) {
                webView.stopLoading();
                webView.evaluateJavascript("var classname_links_marked = document.querySelectorAll(\"div[data-sigil='notification marea'] > div > a > div\");\n" +
                        "for (var i = 0; i < classname_links_marked.length; i++) {\n" +
                        "if(classname_links_marked[i].hasAttribute(\"makiselector\") && !classname_links_marked[i].parentNode.href.includes(\"/notifications.php?more\")){\n" +
                        "var currentMakiSelector = classname_links_marked[i].getAttribute(\"makiselector\");\n" +
                        "classname_links_marked[i].removeAttribute(\"makiselector\");\n" +
                        "classname_links_marked[i].click();\n" +
                        "classname_links_marked[i].setAttribute('makiselector', currentMakiSelector);" +
                        "}}", null);
                NotificationManager notificationManager = (NotificationManager) (Objects.requireNonNull(getActivity())).getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // cancelAll clears only the notifications this app posted, so the status bar
                    // matches the page after everything has been opened.
                    notificationManager.cancelAll();
                }
            }
        });

        // Colour the mark-as-read bar for the current theme
        ImageView readIcon = rootView.findViewById(R.id.iconMarkRead);
        TextView readTitle = rootView.findViewById(R.id.markNotificationsActionText);
        // Auto night is checked only in this first branch, so when it is active it wins over the
        // blue-grey and material themes and their bar backgrounds are not set.
        if (isDark || (preferences.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(getActivity()))) {
            readIcon.setColorFilter(getResources().getColor(R.color.white));
            readTitle.setTextColor(getResources().getColor(R.color.white));
        } else if (isBlueGreyDark) {
            readIcon.setColorFilter(getResources().getColor(R.color.white));
            readTitle.setTextColor(getResources().getColor(R.color.white));
            clickerLayout.setBackgroundColor(getResources().getColor(R.color.dark_theme_main));
        } else if (isMaterialDark) {
            readIcon.setColorFilter(getResources().getColor(R.color.white));
            readTitle.setTextColor(getResources().getColor(R.color.white));
            clickerLayout.setBackgroundColor(getResources().getColor(R.color.main_dark));
        } else {
            // The light theme leaves the icon and text colours from the layout and whitens the bar
            // and its container instead.
            clickerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            rootView.findViewById(R.id.constraintLayout).setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Track the scroll position
        webView.setOnScrollChangedCallback((l, t) -> scrollY = t);

        // Load URL Opener class
        browserOpener = new ActivityHelper(getActivity(), preferences);

        // Check if images should be disabled or not
        if (preferences.getBoolean("disable_images", false)) {
            // Applied once when the view is created, so a changed preference takes effect only
            // when the view is built again.
            webView.getSettings().setLoadsImagesAutomatically(false);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }

        // Create a web view client
        webView.setWebViewClient(new WebViewClient() {
            // This runs for every resource, so the link-rewriting script runs many times per page.
            // Its hasAttribute("href") guard makes reruns harmless: once a link's href has been
            // moved into "makiselector", that link is skipped and no second click listener is
            // added. A click looks up to three ancestor levels for the stored path and hands the
            // full URL to the "Downloader" bridge, unless the path is "#".
            @Override
            public void onLoadResource(WebView view, String url) {

                // Occasionally check if photo viewer should be opened
                if (url.contains("photo/view_full_size/")) {
                    // A full-size photo request is diverted to the native viewer and the page load
                    // is stopped.
                    openPhotoViewer(url, webView.getTitle());
                    webView.stopLoading();
                }

                // Increase the count of the number of page loads by 1
                pageLoadCount++;

                // Add code to find and add 'a' links
                webView.evaluateJavascript("var classname_links = document.getElementsByClassName(\"touchable-notification\");\n" +
                        "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                        "var tempLink = classname_links[i_links].querySelector(\"a\");\n" +
                        "if(tempLink.hasAttribute(\"href\")){\n" +
                        "var linkOpen = tempLink.getAttribute(\"href\");\n" +
                        "tempLink.removeAttribute(\"href\");\n" +
                        "tempLink.querySelector(\"div\").setAttribute(\"makiselector\", linkOpen);\n" +
                        "tempLink.querySelector(\"div\").addEventListener('click', function(event) {\n" +
                        "var targetElementLinks = event.target.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                        "if(targetElementLinks !== null && targetElementLinks !== \'#\') {\n" +
                        "Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks);}});}}", null);

                try {
                    // Injection happens on the first four resources and once more on the tenth.
                    // For example, with counts 1 to 4 styles and scripts are injected; with 5 to 9
                    // nothing happens; at 10 they are injected again and the refresh spinner is
                    // stopped; past 10 nothing happens until the next page start resets the count.
                    if (pageLoadCount < 5) {
                        AppUtils.injectPageStyles(getActivity(), view);
                        AppUtils.injectPageScripts(getActivity(), view);

                        if (url.contains("sharer")) {
                            AppUtils.handlePageUrl(view, url);
                        }

                    }
                    if (pageLoadCount == 10) {
                        AppUtils.injectPageStyles(getActivity(), view);
                        AppUtils.injectPageScripts(getActivity(), view);
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException from these calls is logged and swallowed, so a failed
                    // injection never ends the WebView callback with a crash.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    // The spinner is stopped here and also at the tenth resource, whichever comes
                    // first.
                    AppUtils.handlePageUrl(view, url);
                    swipeRefresh.setRefreshing(false);
                    // Attempt to reset notification label
                    view.evaluateJavascript("try{document.querySelector('#notifications_jewel > a').click();}catch(e){}", null);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Resetting the count here is what lets the injection windows in onLoadResource
                // start again for each new page.
                pageLoadCount = 0;

                try {
                    AppUtils.prepareWebView(getActivity(), view);
                    // Run the swipe refresh layout loading indicator
                    swipeRefresh.setRefreshing(true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // With the network up and no retry yet, the view stays visible and the failing URL
                // is loaded again. Otherwise the WebView is hidden and nothing is retried.
                if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !errorReloaded) {
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    webView.loadUrl(failingUrl);
                    errorReloaded = true;
                } else {
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; true means the URL was
                // handed elsewhere. A URL without a host gives null, which isHostOf rejects, so
                // such URLs go to the external branches.
                String host = (Uri.parse(url)).getHost();
                if (isHostOf(host, "facebook.com")) {
                    return false;
                } else if (isHostOf(host, "m.facebook.com")) {
                    return false;
                } else if (isHostOf(host, "mobile.facebook.com")) {
                    return false;
                } else if (isHostOf(host, "h.facebook.com")) {
                    return false;
                } else if (isHostOf(host, "l.facebook.com")) {
                    return false;
                } else if (isHostOf(host, "0.facebook.com")) {
                    return false;
                } else if (isHostOf(host, "zero.facebook.com")) {
                    return false;
                } else if (isHostOf(host, "fbcdn.net")) {
                    return false;
                } else if (isHostOf(host, "akamaihd.net")) {
                    return false;
                } else if (isHostOf(host, "fb.me")) {
                    return false;
                } else {
                    // Links on m.me or its subdomains open in SocialsOpenActivity instead of any
                    // browser.
                    if (isHostOf(host, "m.me")) {
                        Intent intent = new Intent(getActivity(), SocialsOpenActivity.class);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (useCustomTabs) {
                        browserOpener.openInCustomTab(url);
                        return true;
                    } else if (useMakiBrowser) {
                        browserOpener.openInMakiBrowser(url);
                        return true;
                    } else {
                        // If no app can handle the intent, the exception is only logged, and true
                        // is still returned so the WebView does not load the link either.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(viewIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
        });

        // Add web chrome client
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The callback arguments are origin, allow and retain. Passing false for retain
                // means the decision is not remembered, so each request is decided again by the
                // host check.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Allow location access for the site's own pages only
                callback.invoke(origin, isHostOf(Uri.parse(origin).getHost(), "facebook.com"), false);
            }

        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Matches the domain itself or any subdomain, ignoring case through a locale-independent
     * lowercase. For example, "M.Facebook.com" becomes "m.facebook.com", which ends with
     * ".facebook.com" and matches. "notfacebook.com" does not match, because the leading dot
     * forces a label boundary. A null host never matches.
     */
    private static boolean isHostOf(String host, String domain) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Opens the internal photo viewer activity
     *
     * @param url   The URL to open
     * @param title The title to use
     */
    public final void openPhotoViewer(String url, String title) {
        // PhotoViewer receives the image URL and page title as the "url" and "title" extras.
        Intent intent = new Intent(getActivity(), PhotoViewer.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing happens until the fragment is attached, because the branches below use the
        // WebView created in onCreateView.
        if (isAdded()) {
            // If the fragment is visible to the user, load the initial URL and resume the WebView
            if (isVisibleToUser && !initialUrlLoaded) {
                // The notifications page is loaded only on the first visible call;
                // initialUrlLoaded keeps later visible calls from reloading it and losing the
                // current page.
                webView.loadUrl("https://m.facebook.com/notifications.php"); // Load the initial URL
                initialUrlLoaded = true; // Set the flag to true
                if (webView != null) {
                    webView.onResume();
                    webView.resumeTimers();
                }
            } else if (isVisibleToUser) {
                // If the fragment is visible to the user and the initial URL is already loaded, simply resume the WebView
                if (webView != null) {
                    webView.onResume();
                    webView.resumeTimers();
                }
            } else {
                // If the fragment is not visible to the user, pause the WebView
                if (webView != null) {
                    webView.onPause();
                    // pauseTimers and resumeTimers act on every WebView in the process, not only
                    // this one, so hiding this fragment also pauses timers in other WebViews.
                    webView.pauseTimers();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is released before the superclass tears down the view hierarchy.
        webView.release();
        super.onDestroyView();
    }
}
