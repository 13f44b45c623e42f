/*
 * Shows one web page in a WebView and handles its page, title, link, menu and back-button events.
 * onCreate reads the LINK and loadingType extras, rewrites photoset links, sets a desktop user
 * agent, loads startUrl and registers this activity with the chrome client and the web view
 * controller. Each page start resets retryCount, and each finished page injects helper scripts
 * until the count passes 10; a sharer.php page also gets one extra style. A bottom sheet found
 * through findCachedView backs both the overflow menu, whose choices ItemChosenAction handles, and
 * the back-button logic. A missing view, helper or argument leads to i_2.a() followed by throw
 * null, which raises a NullPointerException if i_2.a() returns, rather than to any fallback.
 */
package com.peldevia.makilite.activitiesweb;

import a.h.a.d.a_2;
import app.main.core.ViewIds;
import app.main.core.base.BaseWebActivity;
import app.main.core.models.Bookmark;
import app.main.core.utils.AppHelper;
import app.main.core.utils.PinStorage;
import app.main.core.web.WebViewController;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.makilite.webview.MakiChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import helpers.ext.DialogExtKt;

import java.util.ArrayList;
import java.util.HashMap;

import m.l.c.i_2;
import m.l.c.j_2;
import m.q.f;

/**
 * Implements the controller's WebViewListener and the chrome client's PageListener, so the
 * callbacks of both interfaces arrive here once onCreate has registered this instance with
 * getChromeClient() and getWebViewController().
 */
public final class TemplateActivity extends BaseWebActivity implements WebViewController.WebViewListener, MakiChromeClient.PageListener {

    /**
     * Created lazily by findCachedView. It is a raw map keyed by the boxed view id and holds
     * whatever findViewById returned, null included.
     */
    public HashMap viewCache;
    /**
     * Read from the loadingType intent extra. The value "fab" hides the WebView in onCreate, and
     * onPageReady then clicks a page element and shows the WebView again.
     */
    public String loadingType;
    /**
     * URL that AppHelper.parseLink produces from the LINK extra, possibly rewritten to a post link
     * in onCreate. onBackPressed also compares the current URL against it before going back in
     * history.
     */
    public String startUrl;
    /**
     * Counts onPageFinished calls since the last onPageStarted. Helpers are injected while it is
     * at most 10, so each page gets them on 11 finished events.
     */
    public int retryCount;
    /**
     * Set once the share style has been injected on a sharer.php page, so repeated finish events
     * on that page do not add the style again. The first finished page whose URL does not match
     * clears it.
     */
    public boolean shareScriptInjected;

    /**
     * The steps run in order: the share style toggle, the full-size photo redirect, the video and
     * image helpers that preferences can turn off, and last the counted theme, style and script
     * injection. A null url ends in i_2.a() and throw null before any of these steps.
     */
    @Override
    public void onPageFinished(String url) {
        if (url != null) {

            if (f.a((CharSequence) url, (CharSequence) "sharer.php", false, 2)) {
                if (!shareScriptInjected) {
                    // Builds a script that defines addStyleString, which appends a style element
                    // holding the given CSS to the document head, and then calls it with rules
                    // that force two page elements to display:block.
                    final StringBuilder jsShare = new StringBuilder();
                    jsShare.append("function addStyleString(str) { ");
                    jsShare.append("var node = document.createElement('style'); ");
                    jsShare.append("node.innerHTML = str; ");
                    jsShare.append("document.head.appendChild(node); } ");
                    jsShare.append(
                            "addStyleString('._129-{display:block!important}#MChromeHeader{display:block!important}');");


                    WebView webView1 = getWebView();
                    // The flag is set only after evaluateJavascript has been called, so a missing
                    // WebView leaves it false.
                    if (webView1 != null) {
                        webView1.evaluateJavascript(jsShare.toString(), null);
                        shareScriptInjected = true;
                    } else {
                        i_2.a();
                        throw null;
                    }
                }
            } else {
                shareScriptInjected = false;
            }

            // A full-size photo URL is passed to openPhoto and the WebView load is stopped, so the
            // viewer replaces the page. The remaining steps below still run for this url.
            if (f.a((CharSequence) url, (CharSequence) "photo/view_full_size/", false, 2)) {
                openPhoto(url);
                WebView webView2 = getWebView();
                if (webView2 != null) {
                    webView2.stopLoading();
                } else {
                    i_2.a();
                    throw null;
                }
            }

            // prefs is checked again before each read. Both flags default to false, so videos and
            // the image viewer stay enabled unless the stored preference turns them off.
            if (prefs == null) {
                i_2.a();
                throw null;
            }
            boolean disableVideos = prefs.getBoolean("disable_videos", false);

            if (!disableVideos) {
                WebView webView3 = getWebView();
                DialogExtKt.enableVideos(webView3);
            }

            if (prefs == null) {
                i_2.a();
                throw null;
            }
            boolean disableImages = prefs.getBoolean("disable_images_view", false);

            if (!disableImages) {
                WebView webView4 = getWebView();
                DialogExtKt.enableImageViewer(webView4);
            }
            // Page helpers are injected again on each of the first loads after a page starts
            if (retryCount <= 10) {
                WebView webView5 = getWebView();
                DialogExtKt.applyTheme(this, webView5);
                WebView webView6 = getWebView();
                DialogExtKt.applyStyles(this, webView6);
                WebView webView7 = getWebView();
                DialogExtKt.applyScripts(this, webView7);
                // On the call where retryCount is 10, the 11th since the page started, the swipe
                // refresh indicator is stopped. The increment then makes the count 11, so later
                // finish events for the same page skip this whole block until onPageStarted resets
                // it.
                if (retryCount == 10) {
                    SwipeRefreshLayout swipeLayout1 = getSwipeLayout();
                    if (swipeLayout1 != null) {
                        swipeLayout1.setRefreshing(false);
                    } else {
                        i_2.a();
                        throw null;
                    }
                }
                retryCount++;
            }
        } else {
            i_2.a();
            throw null;
        }
    }

    /**
     * Setting the count back to 0 here restarts the injection window of onPageFinished for every
     * new page.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        retryCount = 0;
    }

    /**
     * Binds appHelper to this activity and to the scrolling WebView each time a page is ready. In
     * fab mode the element matched by the selector is clicked. The WebView hidden in onCreate is
     * made visible as soon as the click script has been submitted, without waiting for it to
     * finish.
     */
    @Override
    public void onPageReady(String url) {
        AppHelper appHelper = this.appHelper;

        if (appHelper != null) {
            WebViewScroll webView = getWebView();

            if (webView != null) {
                appHelper.bind(this, webView);
            } else {
                i_2.a();
                throw null;
            }
        } else {
            i_2.a();
            throw null;
        }


        if (i_2.a((Object) loadingType, (Object) "fab")) {
            final String js = "document.querySelector('._4g34._6ber._5i2i._52we').click();";
            WebView webView1 = getWebView();
            if (webView1 != null) {
                webView1.evaluateJavascript(js, null);
                WebView webView2 = getWebView();
                if (webView2 != null) {
                    webView2.setVisibility(View.VISIBLE);
                } else {
                    i_2.a();
                    throw null;
                }
            } else {
                i_2.a();
                throw null;
            }
        }
    }

    /**
     * Progress updates are ignored; the swipe indicator is stopped only from onPageFinished.
     */
    @Override
    public void onProgressChanged(int progress) {

    }

    /**
     * Checks run in a fixed order: /?ref=browse_tab goes to openBrowseTab, cdn.fbsbx.com to
     * openCdnImage and jpg to openPhoto, and each of these returns true. The jpg test comes last,
     * so an image on the cdn host goes to openCdnImage. Any other url is tested by host, and a url
     * with no host ends in i_2.a() and throw null.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        if (url != null) {
            if (f.a((CharSequence) url, (CharSequence) "/?ref=browse_tab", false, 2)) {
                AppHelper appHelper = this.appHelper;
                if (appHelper != null) {
                    appHelper.openBrowseTab(url);
                    return true;
                } else {
                    i_2.a();
                    throw null;
                }
            } else if (f.a((CharSequence) url, (CharSequence) "cdn.fbsbx.com", false, 2)) {
                AppHelper appHelper1 = this.appHelper;
                if (appHelper1 != null) {
                    appHelper1.openCdnImage(url);
                    return true;
                } else {
                    i_2.a();
                    throw null;
                }
            } else if (f.a((CharSequence) url, (CharSequence) "jpg", false, 2)) {
                openPhoto(url);
                return true;
            } else {
                String host = Uri.parse(url).getHost();
                if (host == null) {
                    i_2.a();
                    throw null;
                }
                if (!f.a(host, "facebook.com", false, 2) &&
                        !f.a(host, "messenger.com", false, 2) &&
                        !f.a(host, "fbcdn.net", false, 2) &&
                        !f.a(host, "akamaihd.net", false, 2) &&
                        !f.c(url, "intent://user", false, 2) &&
                        !f.a(host, "fb.me", false, 2)) {
                    AppHelper appHelper2 = this.appHelper;

                    if (appHelper2 != null) {
                        return appHelper2.shouldHandleUrl(url);
                    } else {
                        i_2.a();
                        throw null;
                    }
                } else {
                    return false;
                }
            }
        } else {
            i_2.a();
            throw null;
        }
    }

    /**
     * Checks appHelper, then the WebView, then url. It then calls appHelper.resolveLongPress with
     * the current dark mode flag and the parent_layout view and passes the result to handleResult.
     */
    @Override
    public void onLinkLongPress(String url) {
        AppHelper appHelper = this.appHelper;
        if (appHelper != null) {
            WebViewScroll webViewScroll = getWebView();
            if (webViewScroll != null) {
                if (url == null) {
                    i_2.a();
                    throw null;
                }

                boolean isDark = this.isDarkMode();
                this.handleResult(appHelper.resolveLongPress(webViewScroll, url, isDark,
                        findViewById(
                                com.peldevia.maki.R.id.parent_layout)));

            } else {
                i_2.a();
                throw null;
            }
        } else {
            i_2.a();
            throw null;
        }
    }

    /**
     * Looks the id up in viewCache before calling findViewById and stores what it finds. A null
     * result is stored as well, but get then returns null again, so a view that is not found is
     * searched for on every call instead of being served from the cache.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) viewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    /**
     * A title that matches any of the four listed strings is replaced by the maki_name title. The
     * Offline and about:blank checks run afterwards and overwrite whatever was set, so a title
     * matching Offline ends up showing no_network.
     */
    @Override
    public void onTitleReceived(String title) {
        if (title != null) {
            if (!f.a((CharSequence) title, (CharSequence) "Facebook", false, 2) &&
                    !f.a((CharSequence) title, (CharSequence) "1", false, 2) &&
                    !f.a((CharSequence) title, (CharSequence) "https://m.facebook.com/", false, 2) &&
                    !f.a((CharSequence) title, (CharSequence) "https://mobile.facebook.com/", false, 2)) {

                Toolbar toolbar1 = this.toolbar;
                if (toolbar1 != null) {
                    toolbar1.setTitle((CharSequence) title);
                } else {
                    i_2.a();
                    throw null;
                }
            } else {
                Toolbar toolbar2 = this.toolbar;
                if (toolbar2 != null) {
                    toolbar2.setTitle(com.peldevia.maki.R.string.maki_name);
                } else {
                    i_2.a();
                    throw null;
                }
            }
            if (f.a((CharSequence) title, (CharSequence) "Offline", false, 2)) {
                Toolbar toolbar3 = this.toolbar;
                if (toolbar3 != null) {
                    toolbar3.setTitle(com.peldevia.maki.R.string.no_network);
                } else {
                    i_2.a();
                    throw null;
                }
            }
            if (f.a((CharSequence) title, (CharSequence) "about:blank", false, 2)) {
                Toolbar toolbar4 = this.toolbar;
                if (toolbar4 != null) {
                    toolbar4.setTitle(com.peldevia.maki.R.string.maki_name);
                } else {
                    i_2.a();
                    throw null;
                }
            }
        } else {
            i_2.a();
            throw null;
        }
    }

    /**
     * If the WebView has no URL yet, the press is swallowed: neither navigation nor
     * super.onBackPressed runs. Otherwise the bottom sheet comes first: when e() reports true, b()
     * is called on it and nothing else happens.
     */
    @Override
    public void onBackPressed() {
        WebView webView1 = this.getWebView();
        if (webView1 != null) {
            if (webView1.getUrl() != null) {
                BottomSheetLayout sheetLayout =
                        (BottomSheetLayout) this.findCachedView(ViewIds.bottomsheet);

                if (sheetLayout != null) {
                    if ((sheetLayout).e()) {
                        BottomSheetLayout bottomSheetLayout =
                                (BottomSheetLayout) this.findCachedView(ViewIds.bottomsheet);

                        if (bottomSheetLayout != null) {
                            (bottomSheetLayout).b();
                        } else {
                            i_2.a();
                            throw null;
                        }
                    } else {
                        WebView webView2 = this.getWebView();
                        if (webView2 != null) {
                            String url = webView2.getUrl();
                            // A current URL matching marketplace finishes the activity at once,
                            // without going through history.
                            if (!f.a((CharSequence) url, (CharSequence) "marketplace", false, 2)) {
                                // History is used only when startUrl is set, the WebView can go
                                // back, the current URL differs from startUrl and it does not
                                // match _rdr. If any of these fails, control falls through to
                                // super.onBackPressed, so on startUrl itself the press is handed
                                // to the superclass even when history exists.
                                if (this.startUrl != null) {
                                    WebView webView3 = this.getWebView();
                                    if (webView3 != null) {
                                        if (webView3.canGoBack()) {
                                            WebView webView4 = this.getWebView();
                                            if (webView4 != null) {
                                                if (!i_2.a((Object) webView4.getUrl(), (Object) this.startUrl)) {
                                                    WebView webView5 = this.getWebView();
                                                    if (webView5 != null) {
                                                        if (!f
                                                                .a((CharSequence) webView5.getUrl(), (CharSequence) "_rdr",
                                                                        false, 2)) {
                                                            WebView webView6 = this.getWebView();
                                                            if (webView6 != null) {
                                                                webView6.goBack();
                                                            } else {
                                                                i_2.a();
                                                                throw null;
                                                            }
                                                            return;
                                                        }
                                                    } else {
                                                        i_2.a();
                                                        throw null;
                                                    }
                                                }
                                            } else {
                                                i_2.a();
                                                throw null;
                                            }
                                        }
                                    } else {
                                        i_2.a();
                                        throw null;
                                    }
                                }
                                super.onBackPressed();
                                return;
                            }
                            this.finish();
                        } else {
                            i_2.a();
                            throw null;
                        }
                    }
                } else {
                    i_2.a();
                    throw null;
                }
            }
        } else {
            i_2.a();
            throw null;
        }
    }


    @Override
    public int getLayoutId() {
        return com.peldevia.maki.R.layout.activity_template;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("LINK");

        // startUrl must be non-null further down, since a null result from parseLink ends in
        // i_2.a() and throw null instead of a load.
        this.startUrl = (new AppHelper(this)).parseLink(link);
        this.loadingType = getIntent().getStringExtra("loadingType");

        // In fab mode the WebView stays invisible until onPageReady has clicked the page element.
        if (this.loadingType != null && i_2.a((Object) this.loadingType, (Object) "fab")) {
            WebView webView = this.getWebView();
            if (webView != null) {
                webView.setVisibility(View.INVISIBLE);
            } else {
                i_2.a();
                throw null;
            }
        }
        WebView tempWebView = this.getWebView();

        if (tempWebView != null) {
            WebSettings webSettings = tempWebView.getSettings();
            // The desktop browser user agent is set before the first loadUrl, so the start page is
            // already requested with it.
            webSettings.setUserAgentString(
                    "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41" +
                            ".0.2228.0 Safari/537.36");
            if (this.startUrl != null) {
                // Photoset links are turned into the post link of the owning profile
                if (f.a((CharSequence) this.startUrl, (CharSequence) "?photoset_token", false, 2)) {
                    String url = this.startUrl;
                    // The offsets 11 and 16 are the lengths of &profileid= and ?photoset_token=,
                    // so each substring starts right after its marker. Each id is then cut at the
                    // next &, or kept to the end of the string when the f.a result for & is
                    // negative.
                    String realId = url.substring(f.a(url, "&profileid=", 0, false, 6) + 11);

                    realId = realId.substring(0, f.a(realId, "&", 0, false, 6) < 0 ? realId.length() : f.a(realId, "&", 0, false, 6));

                    url = this.startUrl;
                    String photoSetId = url.substring(f.a(url, "?photoset_token=", 0,
                            false, 6) + 16);

                    photoSetId = photoSetId.substring(0, f.a(photoSetId, "&", 0, false, 6) < 0 ? photoSetId.length() : f.a(photoSetId, "&", 0, false, 6));

                    // The rewritten link takes the form host/realId/posts/photoSetId/ and replaces
                    // startUrl, so onBackPressed later compares against this form too.
                    this.startUrl = "https://touch.facebook.com/" + realId + "/posts/" + photoSetId + '/';
                }

                WebView tempWebView1 = this.getWebView();
                if (tempWebView1 != null) {
                    // loadUrl only starts the load. The chrome client and controller listeners are
                    // attached right after it, inside the same onCreate call.
                    tempWebView1.loadUrl(this.startUrl);
                    MakiChromeClient chromeClient = this.getChromeClient();
                    if (chromeClient != null) {
                        chromeClient.setListener(this);
                        WebViewController webViewController = this.getWebViewController();
                        if (webViewController != null) {
                            webViewController.listener = this;
                        } else {
                            i_2.a();
                            throw null;
                        }
                    } else {
                        i_2.a();
                        throw null;
                    }
                } else {
                    i_2.a();
                    throw null;
                }
            } else {
                i_2.a();
                throw null;
            }
        } else {
            i_2.a();
            throw null;
        }
    }

    /**
     * Returning true lets the menu_theme menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(com.peldevia.maki.R.menu.menu_theme, menu);
        return true;
    }

    /**
     * Home finishes the activity. maki_overflow builds a list sheet from list_sheet titled
     * settings_more, with an ItemChosenAction for the choice, and passes it to the bottom sheet's
     * a method. Other ids go to the superclass, and a null item ends in i_2.a("item") and throw
     * null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            boolean result;
            switch (item.getItemId()) {
                case android.R.id.home:
                    this.finish();
                    result = true;
                    break;
                case com.peldevia.maki.R.id.maki_overflow:
                    AppHelper appHelper = this.appHelper;
                    if (appHelper != null) {
                        a_2 sheet =
                                appHelper.createSheet(com.peldevia.maki.R.menu.list_sheet,
                                        a_2.c.LIST,
                                        this.getString(com.peldevia.maki.R.string.settings_more),
                                        new ItemChosenAction());

                        BottomSheetLayout sheetLayout =
                                (BottomSheetLayout) this.findCachedView(ViewIds.bottomsheet);
                        if (sheetLayout != null) {
                            sheetLayout.a(sheet);
                            result = true;
                        } else {
                            i_2.a();
                            throw null;
                        }

                    } else {
                        i_2.a();
                        throw null;
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }

            return result;
        } else {
            i_2.a("item");
            throw null;
        }
    }

    /**
     * appHelper is attached to the WebView and the swipe layout only when both exist. If either is
     * null the step is skipped without error, but a null appHelper still ends in i_2.a() and throw
     * null.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.getWebView() != null && this.getSwipeLayout() != null) {
            AppHelper appHelper = this.appHelper;
            if ((appHelper != null)) {
                WebViewScroll webViewScroll = this.getWebView();
                if (webViewScroll != null) {
                    appHelper.attach(webViewScroll, this.getSwipeLayout(), true, null);
                } else {
                    i_2.a();
                    throw null;
                }
            } else {
                i_2.a();
                throw null;
            }
        }
    }

    /**
     * Receives the chosen object through a and casts it to MenuItem. It first calls b() on the
     * bottom sheet when e() reports true, then acts on the item id, and it returns true for every
     * id it handles.
     */
    final class ItemChosenAction extends j_2 implements m.l.b.b {
        @Override
        public Object a(Object chosen) {
            final MenuItem itemChosen = (MenuItem) chosen;

            BottomSheetLayout sheetLayout;
            if (itemChosen != null) {
                sheetLayout = (BottomSheetLayout) TemplateActivity.this.findCachedView(ViewIds.bottomsheet);
                if (sheetLayout != null) {
                    if ((sheetLayout).e()) {
                        sheetLayout = (BottomSheetLayout) TemplateActivity.this.findCachedView(ViewIds.bottomsheet);
                        if (sheetLayout != null) {
                            (sheetLayout).b();
                        } else {
                            i_2.a();
                            throw null;
                        }
                    }

                    Intent sendIntent;
                    switch (itemChosen.getItemId()) {
                        case com.peldevia.maki.R.id.share:
                            // Shares the current page URL as plain text through a chooser titled
                            // share_action.
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.SEND");
                            WebView webView1 = TemplateActivity.this.getWebView();
                            if (webView1 != null) {
                                sendIntent.putExtra("android.intent.extra.TEXT", webView1.getUrl());
                                sendIntent.setType("text/plain");
                                TemplateActivity.this.startActivity(Intent.createChooser(sendIntent,
                                        TemplateActivity.this.getString(com.peldevia.maki.R.string.share_action)));
                                return true;
                            } else {
                                i_2.a();
                                throw null;
                            }
                        case com.peldevia.maki.R.id.open_in:
                            // Opens the current page URL with an ACTION_VIEW intent, so another
                            // app that handles the URL can show it.
                            sendIntent = new Intent();
                            sendIntent.setAction("android.intent.action.VIEW");
                            WebView webView2 = TemplateActivity.this.getWebView();
                            if (webView2 != null) {
                                sendIntent.setData(Uri.parse(webView2.getUrl()));
                                TemplateActivity.this.startActivity(sendIntent);
                                return true;
                            } else {
                                i_2.a();
                                throw null;
                            }
                        case com.peldevia.maki.R.id.shortcut:
                            // Title, URL and favicon are each read from a fresh getWebView() call
                            // and passed to createShortcut. The favicon is null when the page has
                            // not provided one.
                            AppHelper helper = TemplateActivity.this.appHelper;
                            if (helper != null) {
                                WebView pageView = TemplateActivity.this.getWebView();
                                if (pageView != null) {
                                    String title = pageView.getTitle();
                                    pageView = TemplateActivity.this.getWebView();
                                    if (pageView == null) {
                                        i_2.a();
                                        throw null;
                                    }
                                    String url = pageView.getUrl();
                                    WebView iconView = TemplateActivity.this.getWebView();
                                    if (iconView != null) {
                                        Bitmap favicon = iconView.getFavicon();
                                        helper.createShortcut(title, url, favicon, TemplateActivity.this);
                                        return true;
                                    } else {
                                        i_2.a();
                                        throw null;
                                    }
                                } else {
                                    i_2.a();
                                    throw null;
                                }
                            } else {
                                i_2.a();
                                throw null;
                            }
                        case com.peldevia.maki.R.id.favorites:
                            // Appends a Bookmark with the page title and URL to the list read
                            // under simple_pins and saves the whole list back. No existing entry
                            // is checked, so saving the same page twice stores two entries. It
                            // then shows the object that j.a.a.d.b returns for the added string.
                            final Bookmark bookmark = new Bookmark();
                            WebView webView = TemplateActivity.this.getWebView();
                            if (webView != null) {
                                bookmark.title = webView.getTitle();
                                webView = TemplateActivity.this.getWebView();
                                if (webView != null) {
                                    bookmark.url = webView.getUrl();
                                    ArrayList<Bookmark> comics;
                                    comics = PinStorage.getPins(TemplateActivity.this, "simple_pins");
                                    comics.add(bookmark);
                                    PinStorage.savePins(comics, TemplateActivity.this, "simple_pins");

                                    j.a.a.d.b(TemplateActivity.this.getBaseContext(),
                                            TemplateActivity.this.getString(com.peldevia.maki.R.string.added),
                            0, true).show();
                                    return true;
                                } else {
                                    i_2.a();
                                    throw null;
                                }
                            } else {
                                i_2.a();
                                throw null;
                            }
                        default:
                            // Unknown ids run the sheet check a second time, so b() runs here only
                            // if e() still reports true after the check at the top.
                            sheetLayout = (BottomSheetLayout) TemplateActivity.this.findCachedView(ViewIds.bottomsheet);
                            if (sheetLayout != null) {
                                if ((sheetLayout).e()) {
                                    BottomSheetLayout openSheetLayout =
                                            (BottomSheetLayout) TemplateActivity.this.findCachedView(ViewIds.bottomsheet);
                                    if (openSheetLayout != null) {
                                        (openSheetLayout).b();
                                    } else {
                                        i_2.a();
                                        throw null;
                                    }
                                }
                            } else {
                                i_2.a();
                                throw null;
                            }

                            return true;
                    }
                } else {
                    i_2.a();
                    throw null;
                }
            } else {
                i_2.a("itemChosen");
                throw null;
            }
        }

        ItemChosenAction() {
            super(1);
        }
    }
}
