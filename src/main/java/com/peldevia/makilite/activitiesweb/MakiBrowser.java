/*
 * An in-app browser screen that loads the URL from its launching intent into the inherited WebView
 * and reacts to page, resource, title and link callbacks through the listener interfaces it
 * implements. Intent extras pick one mode in onCreate: a dimmed dialog window (quick bar or quick
 * view), or a profile-changer flow that logs out and relaunches the app. The pageLoadCount counter
 * is shared: onPageStarted resets it and onLoadResource increments it to limit page tweaks to the
 * early resources of each page. The overflow menu sheet is built once in onCreate and shown from
 * the options menu.
 */
package com.peldevia.makilite.activitiesweb;

import com.peldevia.makilite.ViewIds;
import com.peldevia.makilite.base.BaseWebActivity;
import com.peldevia.makilite.base.BrowserMenuListener;
import com.peldevia.makilite.helpers.AppHelper;
import com.peldevia.makilite.web.WebViewController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;
import com.peldevia.makilite.activities.LaunchActivity;
import com.peldevia.makilite.webview.MakiChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import h.t.v;

import java.util.HashMap;

public final class MakiBrowser extends BaseWebActivity implements MakiChromeClient.PageListener, WebViewController.WebViewListener {
    public MenuSheetView bottomMenu;
    public boolean isProfileChanger;
    public boolean isQuickBar;
    /**
     * Progress of the profile-changer logout: 0 until the logout click has been injected, then 1;
     * no shown code moves it past 1.
     */
    public int logoutStep;
    /**
     * Counts resources loaded since the last reset in onPageStarted, which only happens for
     * facebook.com pages outside quick-bar mode.
     */
    public int pageLoadCount;
    /**
     * Created on first use by findCachedView and keyed by boxed view id.
     */
    public HashMap viewCache;

    // Shows the activity as a dimmed floating window at 90% of the screen size.
    public final void setupDialogWindow() {
        getWindow().setFlags(2, 2);
        Window window = getWindow();
        WindowManager.LayoutParams attribute = window.getAttributes();
        attribute.alpha = 1F;
        attribute.dimAmount = 0.4F;
        Window window3 = getWindow();
        window3.setAttributes(attribute);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Casts truncate, so a 1080x2340 screen gives a 972x2106 window.
        getWindow().setLayout((int)((double)point.x * 0.9), (int)((double)point.y * 0.9));
    }

    @Override
    public void onLoadResource(String url) {
        // Runs for counts 0 through 10, the first eleven resources after a reset. At count 10 the
        // refresh spinner is stopped. After that the counter keeps growing and nothing runs until
        // the next reset.
        if (this.pageLoadCount <= 10) {
            if (url.contains("facebook.com") && !this.isQuickBar) {
                v.f(this, this.getWebView());
                v.c(this, this.getWebView());
            }
            if (this.pageLoadCount == 10) {
                SwipeRefreshLayout swipeLayout = this.getSwipeLayout();
                swipeLayout.setRefreshing(false);
            }
        }
        this.pageLoadCount++;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (url.contains("facebook.com") && !this.isQuickBar) {
            v.a((Context) this, (WebView) this.getWebView());
            this.pageLoadCount = 0;
        }
    }

    // Profile switching: log out first, then restart the app once the site redirects home.
    @Override
    public void onPageFinished(String url) {
        if (this.isProfileChanger) {
            // && binds tighter than ||, so any URL with home.php matches even if it contains stype
            // or login. A _rdr URL matches only if it contains none of login, stype or jlou.
            if (url.contains("home.php") || url.contains("_rdr") && !url.contains("login")
                    && !url.contains("stype") && !url.contains("jlou")) {
                // finish() does not return early, so the logoutStep checks below still run in this
                // same call.
                this.finish();
                SharedPreferences prefs = this.preferences;
                prefs.edit().putBoolean("logout_messenger", true).apply();
                Intent intent = new Intent((Context) this, LaunchActivity.class);
                intent.setFlags(268533760);
                this.startActivity(intent);
            }

            // The first page to finish in this mode clicks the element marked data-sigil='logout'.
            // Incrementing the step keeps this to one click per activity instance. The null
            // callback ignores the script result.
            if (this.logoutStep == 0) {
                WebView webView = this.getWebView();
                webView.evaluateJavascript("(function() {document.querySelector(\"[data-sigil='logout']\").click();})()", null);
                ++this.logoutStep;
            }

            // After the logout click, a page whose URL carries ?stype= makes the WebView visible.
            if (this.logoutStep == 1 && url.contains("?stype=")) {
                WebView webView = this.getWebView();
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        if (!url.contains("http://") && !url.contains("https://")) {
            AppHelper helper = this.appHelper;
            return helper.handleExternalUrl(url);
        }
        return false;
    }

    @Override
    public void onLinkSelected(String url) {
        AppHelper helper = this.appHelper;
        if (helper == null) {
            throw new NullPointerException();
        }
        WebViewScroll scroll = this.getWebView();
        // Null helper, WebView or URL fails here with an explicit NullPointerException before the
        // link menu is built.
        if (scroll == null || url == null) {
            throw new NullPointerException();
        }
        this.showLinkMenu(helper.createLinkMenu(scroll, url, this.isDarkTheme(), findViewById(R.id.parent_layout)));
    }

    /**
     * Returns a view from the cache, doing the findViewById lookup only on a miss. A null result
     * is stored but looks like a miss, so it is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(Integer.valueOf(id));
        View view = cached;
        if (cached == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onReceivedTitle(String title) {
        AppHelper helper = this.appHelper;
        if (helper == null || title == null) {
            throw new NullPointerException();
        }
        helper.setToolbarTitle(this.toolbar, title);
    }

    @Override
    public void onBackPressed() {
        WebView webView = this.getWebView();
        // Back steps through page history first. Only at the start does it leave the screen, and
        // then it clears the cache, including disk files, and the history.
        if (webView.canGoBack()) {
            webView = this.getWebView();
            webView.goBack();
        } else {
            super.onBackPressed();
            webView = this.getWebView();
            webView.clearCache(true);
            webView = this.getWebView();
            webView.clearHistory();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean quickView = this.getIntent().getBooleanExtra("isQuickView", false);
        boolean profileChanger = this.getIntent().getBooleanExtra("isProfileChanger", false);
        this.isQuickBar = this.getIntent().getBooleanExtra("isQuickBar", false);
        ActionBar actionBar;
        // Checked in order: quick bar wins over quick view, and the profile-changer mode applies
        // only when neither dialog flag is set.
        if (this.isQuickBar) {
            this.setupDialogWindow();
            actionBar = this.getSupportActionBar();
            actionBar.a(R.drawable.ic_close_white);
        } else if (quickView) {
            this.setupDialogWindow();
            actionBar = this.getSupportActionBar();
            actionBar.a(R.drawable.ic_close_white);
        } else if (profileChanger) {
            WebView webView = this.getWebView();
            WebSettings settings = webView.getSettings();
            // A desktop Chrome user agent is used for the profile-changer session.
            settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36");
            this.isProfileChanger = true;
        }

        AppHelper helper = this.appHelper;
        this.bottomMenu = helper.createMenuSheet(R.menu.list_browser, MenuSheetView.MenuType.LIST, this.getString(R.string.settings_more), new BrowserMenuListener(this));
        Intent intent = this.getIntent();
        // String.valueOf turns a missing data URI into the text "null", which is then loaded
        // instead of throwing.
        String url = String.valueOf(intent.getData());
        // Any facebook.com URL also gets the desktop user agent before loading.
        if (url.contains("facebook.com")) {
            WebView webView = this.getWebView();
            WebSettings settings = webView.getSettings();
            settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.111 Safari/537.36");
        }

        WebView webView = this.getWebView();
        webView.loadUrl(url);
        MakiChromeClient chromeClient = this.getChromeClient();
        chromeClient.setListener(this);
        WebViewController controller = this.getWebViewController();
        controller.listener = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_theme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Home finishes the screen. The overflow item shows the prebuilt bottomMenu in the cached
        // bottom-sheet view.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                handled = true;
                break;
            case R.id.maki_overflow:
                ((BottomSheetLayout) this.findCachedView(ViewIds.bottomsheet)).a(this.bottomMenu);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_template;
    }

}
