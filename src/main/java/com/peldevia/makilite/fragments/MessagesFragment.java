/*
 * Hosts the messages web page in a WebViewScroll inside a swipe-to-refresh layout, with two header
 * icons for chat and the active-friends page. View creation, the a overload taking a
 * LayoutInflater, reads theme and browser preferences, colours the views, and wires webView's
 * client, chrome client, key listener and the "Downloader" JavaScript bridge. e(boolean) then
 * loads the page lazily and pauses or resumes webView as its flag changes. While a page loads, the
 * WebViewClient counts resource loads in pageLoadCount, reset in onPageStarted, and re-injects
 * scripts that turn selected links and images into calls on the bridge. URLs outside a fixed
 * domain list are handed to another activity or browser instead of loading here.
 */
package com.peldevia.makilite.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b.k.a.e_2;
import b.t.w;

import app.maki.common.javascript.DownloadBridge;
import app.maki.common.media.MediaBlocker;
import app.maki.common.utils.ActivityHelper;

import com.peldevia.maki.R;
import com.peldevia.makilite.activities.MainActivity;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.activities.TemplateActivity;
import com.peldevia.makilite.webview.WebViewScroll;

import java.util.Objects;

public class MessagesFragment extends e_2 {
    /**
     * Cast from e() during view creation; the chat icon calls openChat on it.
     */
    public MainActivity mainActivity;
    public SwipeRefreshLayout swipeRefresh;
    public WebViewScroll webView;
    /**
     * Resource loads since the last onPageStarted; onLoadResource compares it with 5 and 10 to
     * decide when to repeat the w.c and w.b calls.
     */
    public int pageLoadCount;
    /**
     * Set once the messages URL has been loaded, so later calls of e(true) only resume webView.
     */
    public boolean moreLoaded;
    public SharedPreferences prefs;
    /**
     * useCustomTabs and useMakiBrowser come from the same "browser_preference" string, so at most
     * one is true; when both are false, external links go to a plain ACTION_VIEW intent.
     */
    public boolean useCustomTabs;
    public boolean useMakiBrowser;
    /**
     * Created right after webView is found; onLoadResource calls its handlers unless the matching
     * disable preference is set.
     */
    public MediaBlocker mediaHelper;

    public MessagesFragment() {
        pageLoadCount = 0;
        moreLoaded = false;
    }

    /**
     * The receiver is not used: a new empty Bundle goes to fragment.f and the same fragment is
     * returned.
     */
    public MessagesFragment applyArguments(final MessagesFragment fragment) {
        final Bundle args = new Bundle();
        fragment.f(args);
        return fragment;
    }


    @Override
    public void e(boolean z) {
        super.e(z);

        // Nothing happens while v() returns false; otherwise a true flag loads or resumes webView
        // and a false flag pauses it.
        if (v()) {
            // the messages page is only loaded the first time the tab becomes visible
            if (z && !moreLoaded) {
                webView.loadUrl("https://m.facebook.com/messages?more");
                moreLoaded = true;
                if (webView == null) {
                    return;
                }
            }
            else if (!z) {
                // Pausing also stops timers; the next true flag resumes both and requests focus.
                if (webView != null) {
                    webView.onPause();
                    webView.pauseTimers();
                }
                return;
            } else {
                if (webView == null) {
                    return;
                }
            }
            webView.onResume();
            webView.resumeTimers();
            webView.requestFocus();
        }
    }

    /**
     * Results delivered here are ignored.
     */
    @Override
    public void a(final int n, final int n2, final Intent intent) {
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    public View a(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.fragment_messages, viewGroup, false);
        this.swipeRefresh = (SwipeRefreshLayout)inflate.findViewById(R.id.maki_swipe);
        this.swipeRefresh.setColorSchemeResources(android.R.color.white);

        // The same preferences object also feeds DownloadBridge and ActivityHelper below.
        prefs = b.q.a_2.a(Objects.requireNonNull(e()));
        this.mainActivity = (MainActivity) this.e();
        final boolean darktheme = prefs.getString("themes_preference", "googlebluedark").equals("darktheme");
        final boolean bluegredark = prefs.getString("themes_preference", "googlebluedark").equals("bluegreydark");
        final boolean materialdark = prefs.getString("themes_preference", "googlebluedark").equals("materialdark");
        this.useCustomTabs = this.prefs.getString("browser_preference", "custom_tabs").equals("custom_tabs");
        this.useMakiBrowser = this.prefs.getString("browser_preference", "custom_tabs").equals("maki_browser");
        // Order matters: "bluegreydark" wins first, then "darktheme" or auto night with w.j(e())
        // true, then "materialdark"; any other value, including the default "googlebluedark", gets
        // the light colours.
        if (bluegredark) {
            this.swipeRefresh.setProgressBackgroundColorSchemeColor(this.o().getColor(R.color.black));
            inflate.findViewById(R.id.constraintLayout).setBackgroundColor(this.o().getColor(R.color.dark_theme_main));
        }
        else if (darktheme || (this.prefs.getBoolean("auto_night", false) && w.j(this.e()))) {
            this.swipeRefresh.setProgressBackgroundColorSchemeColor(this.o().getColor(R.color.dark_theme_main));
            inflate.findViewById(R.id.constraintLayout).setBackgroundColor(this.o().getColor(R.color.black));
        }
        else if (materialdark) {
            this.swipeRefresh.setProgressBackgroundColorSchemeColor(this.o().getColor(R.color.black));
            inflate.findViewById(R.id.constraintLayout).setBackgroundColor(this.o().getColor(R.color.main_dark));
        }
        else {
            this.swipeRefresh.setProgressBackgroundColorSchemeColor(w.c(Objects.requireNonNull(this.e())));
            inflate.findViewById(R.id.constraintLayout).setBackgroundColor(this.o().getColor(R.color.white));
        }
        // A pull reloads the page and also resumes webView and its timers, in case they were
        // paused when the tab was hidden.
        this.swipeRefresh.setOnRefreshListener(() -> {
            webView.reload();
            webView.onResume();
            webView.resumeTimers();
        });
        final ImageView imageView = inflate.findViewById(R.id.chatAction);
        imageView.setOnClickListener(v -> {
            mainActivity.openChat();
        });
        final ImageView imageView2 = inflate.findViewById(R.id.activeFriendsAction);
        imageView2.setOnClickListener(v -> {
            // The click is ignored when e() returns null; otherwise TemplateActivity opens on the
            // buddylist.php page through its "LINK" extra.
            if (this.e() != null) {
                final Intent intent = new Intent(this.e(), TemplateActivity.class);
                intent.putExtra("LINK", "https://m.facebook.com/buddylist.php");
                this.a(intent);
            }
        });
        // Found after the refresh listener is set; that listener reads the field only when a pull
        // happens, by which time it is assigned.
        this.webView = inflate.findViewById(R.id.webView);

        mediaHelper = new MediaBlocker(webView);

        w.a(this.e(), this.webView);
        this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        // The callback is onScrollChanged below, which ignores the offsets.
        this.webView.setOnScrollChangedCallback(this::onScrollChanged);
        final CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only.
        instance.setAcceptThirdPartyCookies(this.webView, true);
        // The bridge name "Downloader" must match the object that the injected scripts call for
        // showActivityMessages and showToast.
        this.webView.addJavascriptInterface(new DownloadBridge(this.e(), this.e(), this.prefs), "Downloader");

        // link handler
        final ActivityHelper helper = new ActivityHelper(this.e(), this.prefs);

        // The chat heads layout is set to white only in light mode, while the two icons are tinted
        // white only in the dark modes.
        final RelativeLayout relativeLayout = (RelativeLayout)inflate.findViewById(R.id.chatHeadsLayout);

        if (darktheme || (this.prefs.getBoolean("auto_night", false) && w.j(this.e())) || bluegredark || materialdark) {
            imageView2.setColorFilter(o().getColor(R.color.white));
            imageView.setColorFilter(o().getColor(R.color.white));
        } else {
            relativeLayout.setBackgroundColor(this.o().getColor(R.color.white));
        }

        this.webView.canGoBack();

        // Handled on ACTION_UP only, so the matching ACTION_DOWN is left alone; at the messages
        // URL itself, or with no history, returning false lets the back key reach the activity.
        this.webView.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.webView.canGoBack() && !this.webView.getUrl().equals("https://m.facebook.com/messages?more")) {
                this.webView.goBack();
                return true;
            }
            return false;
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Runs for every resource, so the script below is injected many times per page;
                // each block skips elements it already changed ("._5b6s" links lose their href,
                // "._7ab_" parents lose theirs, "_i81" elements get data-sheets "maki"), so each
                // element gets one click listener.
                pageLoadCount++;

                // For "._5b6s" the href moves to "makiselector", and a click sends the value found
                // on the target or up to four ancestors to showActivityMessages, skipping null and
                // "#". removeAttribute returns undefined, so the || clears both the parent's and
                // the grandparent's href of "._7ab_"; a click sends the inner "div i" background
                // image, where slice(4, -1) and the quote replace turn url("x.jpg") into x.jpg, to
                // showToast. "_i81" clicks send the first img src. addArray is hoisted, left
                // global and reused by the onPageFinished script.
                webView.evaluateJavascript("var classname_links = addArray(\"._5b6s\");\n" +
                        "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                        "if(classname_links[i_links].hasAttribute(\"href\")) {\n" +
                        "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
                        "classname_links[i_links].removeAttribute(\"href\");\n" +
                        "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
                        "classname_links[i_links].addEventListener('click', function(event) {\n" +
                        "var targetElementLinks = event.target.getAttribute(\"makiselector\") ||" +
                        " event.target.parentNode.getAttribute(\"makiselector\") ||" +
                        " event.target.parentNode.parentNode.getAttribute(\"makiselector\") ||" +
                        " event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\") ||" +
                        " event.target.parentNode.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                        "if(targetElementLinks !== null && targetElementLinks !== '#') {\n" +
                        "Downloader.showActivityMessages(targetElementLinks);}});}}\n" +
                        "var classname_home = document.querySelectorAll(\"._7ab_\");\n" +
                        "for (var i = 0; i < classname_home.length; i++) {\n" +
                        "if(classname_home[i].parentNode.hasAttribute(\"href\") ||" +
                        " classname_home[i].parentNode.parentNode.hasAttribute(\"href\")) {\n" +
                        "classname_home[i].parentNode.removeAttribute(\"href\") ||" +
                        " classname_home[i].parentNode.parentNode.removeAttribute(\"href\");\n" +
                        "classname_home[i].addEventListener('click', function(event) {\n" +
                        "var targetElement = event.target || event.srcElement;\n" +
                        "var hr = targetElement.querySelector('div i');\n" +
                        "var style = hr.currentStyle || window.getComputedStyle(hr, false);\n" +
                        "var bi = style.backgroundImage.slice(4, -1).replace(/\"/g, \"\");\n" +
                        "Downloader.showToast(bi);})}}\n" +
                        "var classname = document.getElementsByClassName(\"_i81\");\n" +
                        "for (var i = 0; i < classname.length; i++) {\n" +
                        "var dd = classname[i].getAttribute(\"data-sheets\");\n" +
                        "if (!dd) {\n" +
                        "classname[i].setAttribute(\"data-sheets\", \"maki\");\n" +
                        "classname[i].addEventListener('click', function(event) {\n" +
                        "var get = this.querySelector('img');\n" +
                        "var base = get.src;\n" +
                        "Downloader.showToast(base);});}}\n"

                        + "function addArray() {\n" +
                        "var fullArray = [];\n" +
                        "for (var i = 0; i < arguments.length; i++) {\n" +
                        "var singleArrayList = Array.from(document.querySelectorAll(arguments[i]));\n" +
                        "fullArray = fullArray.concat(singleArrayList);}\n" +
                        "return fullArray;}", null);

                // A NullPointerException from any step is printed and the rest of the block is
                // skipped for this resource only.
                try {
                    if (!prefs.getBoolean("disable_videos", false))
                        mediaHelper.handleVideos();

                    if (!prefs.getBoolean("disable_images_view", false))
                        mediaHelper.handleImages();

                    // The counter is incremented before this check, so the first four resources
                    // after onPageStarted (counts 1 to 4) get w.c and w.b, plus w.a when the URL
                    // contains "sharer"; counts 5 to 9 skip them.
                    if (pageLoadCount < 5) {
                        w.c(e(), view);
                        w.b(e(), view);

                        if (url.contains("sharer")) {
                            w.a(view, url);
                        }
                    }

                    // Only the tenth resource repeats both calls and stops the refresh spinner,
                    // possibly before onPageFinished does; later resources get only the script and
                    // media handling.
                    if (pageLoadCount == 10) {
                        w.c(e(), view);
                        w.b(e(), view);
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (final NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(final WebView webView, final String s) {
                // Resumes the fragment's webView field rather than the callback parameter.
                MessagesFragment.this.webView.onResume();
                MessagesFragment.this.webView.resumeTimers();

                try {
                    w.a(webView, s);

                    // Observes "threadlist_rows" and, on each child-list change anywhere below it,
                    // applies the onLoadResource link rewrite to ".touchable", ".primary" and
                    // "._5b6s", so rows added after load also open through showActivityMessages.
                    // It calls addArray, which exists only once the onLoadResource script has run
                    // in this page.
                    webView.evaluateJavascript("const targetNode = document.getElementById('threadlist_rows');\n" +
                            "const config = { attributes: true, childList: true, subtree: true };\n" +
                            "const callback = function(mutationsList, observer) {\n" +
                            "    for(let mutation of mutationsList) {\n" +
                            "        if (mutation.type === 'childList') {\n" +
                            "           var classname_links = addArray(\".touchable\"," +
                            "  \".primary\", \"._5b6s\");\n" +
                            "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                            "if(classname_links[i_links].hasAttribute(\"href\")) {\n" +
                            "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
                            "classname_links[i_links].removeAttribute(\"href\");\n" +
                            "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
                            "classname_links[i_links].addEventListener('click', function(event) {\n" +
                            "var targetElementLinks = event.target.getAttribute(\"makiselector\") ||" +
                            " event.target.parentNode.getAttribute(\"makiselector\") ||" +
                            " event.target.parentNode.parentNode.getAttribute(\"makiselector\") ||" +
                            " event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\") ||" +
                            " event.target.parentNode.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                            "if(targetElementLinks !== null && targetElementLinks !== '#') {\n" +
                            "Downloader.showActivityMessages(targetElementLinks);}});}}}}};\n" +
                            "const observer = new MutationObserver(callback);\n" +
                            "observer.observe(targetNode, config);", null);

                    // Skipped when an earlier step throws NullPointerException.
                    swipeRefresh.setRefreshing(false);
                } catch (final NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Each new page restarts the resource count, and making webView visible undoes the
                // hiding done by onReceivedError.
                pageLoadCount = 0;
                MessagesFragment.this.webView.setVisibility(View.VISIBLE);
                try {
                    w.a(e(), webView);
                    swipeRefresh.setRefreshing(true);
                } catch (final NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
                // Hides the view rather than showing an error page; the next onPageStarted makes
                // it visible again.
                MessagesFragment.this.webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
                // Returns false, keeping the load in this WebView, only when the value from
                // c.b.a.a.a_2.b(s) equals a listed domain or is a subdomain of one; every other
                // URL is handed off and not loaded here.
                if (!((endsWithDomain((String) c.b.a.a.a_2.b(s), "facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "m.facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "mobile.facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "h.facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "l.facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "0.facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "zero.facebook.com") || endsWithDomain((String) c.b.a.a.a_2.b(s), "fbcdn.net") || endsWithDomain((String) c.b.a.a.a_2.b(s), "akamaihd.net") || endsWithDomain((String) c.b.a.a.a_2.b(s), "fb.me")))) {
                    // A URL whose host is m.me goes to SocialsOpenActivity before the
                    // browser preference is consulted.
                    if ("m.me".equals(Uri.parse(s).getHost())) {
                        final Intent intent = new Intent(MessagesFragment.this.e(), SocialsOpenActivity.class);
                        intent.setData(Uri.parse(s));
                        MessagesFragment.this.a(intent);
                        return true;
                    }
                    // Each of the following branches returns true, so a URL outside the list never
                    // loads in this WebView.
                    if (useCustomTabs) {
                        helper.openInCustomTab(s);
                        return true;
                    }
                    if (useMakiBrowser) {
                        helper.openInMakiBrowser(s);
                        return true;
                    }
                    // With neither browser option set, a plain ACTION_VIEW intent is tried; when
                    // no activity can take it the exception is printed and true is still returned,
                    // so the tap has no visible effect.
                    final Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(s));
                    try {
                        MessagesFragment.this.a(intent2);
                        return true;
                    }
                    catch (final ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        return true;
                    }
                }
                return false;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(s, callback);
                // Location is granted only when isFacebookOrigin accepts the origin; the false
                // third argument keeps the answer from being retained, so each prompt is checked
                // again.
                callback.invoke(s, isFacebookOrigin(s), false);
            }
        });
        return inflate;
    }

    @Override
    public void w() {
        this.webView.release();
        super.w();
    }

    /**
     * A() pauses only webView, not its timers, and B() resumes only webView, so timers stopped by
     * e(false) stay stopped until e(true) or a pull to refresh.
     */
    @Override
    public void A() {
        this.webView.onPause();
        this.H = true;
    }

    @Override
    public void B() {
        this.H = true;
        this.webView.onResume();
    }

    public void onScrollChanged(int l, int t) {
    }

    /**
     * Matches the exact domain or any subdomain, requiring the dot: with domain "example.com",
     * "example.com" and "m.example.com" match but "notexample.com" does not. The comparison is
     * case-sensitive, unlike isFacebookOrigin.
     */
    private static boolean endsWithDomain(final String host, final String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Accepts only https origins whose host is the listed domain or a subdomain of it, ignoring
     * case; a null origin, another scheme or a missing host gives false, so an http origin on the
     * same host is refused.
     */
    private static boolean isFacebookOrigin(final String origin) {
        if (origin == null) {
            return false;
        }
        final Uri uri = Uri.parse(origin);
        final String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("facebook.com") || host.toLowerCase(java.util.Locale.ROOT).endsWith(".facebook.com"));
    }

}
