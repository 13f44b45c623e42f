/*
 * Hosts the Messenger web app in the inherited web view and reacts to its page events. onCreate
 * may clear cookies when the "logout_messenger" preference is set and loads the home URL. It also
 * registers this activity as the listener of both the web view and a FullscreenChromeClient, which
 * is later handed every activity result. Page callbacks run the "mc.js" asset, re-inject the theme
 * and a CSS file, update the title and progress bar, and scroll to the bottom when a page
 * finishes. The toolbar overflow item opens a bottom sheet whose items are all routed to one
 * shared action handler.
 */
package com.peldevia.makibase.activitiesweb.messenger;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;
import com.peldevia.makibase.webview.WebViewMessenger;

import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.ui.webview.WebBrowserActivity;
import app.webview.FullscreenChromeClient;

import es.dmoral.toasty.Toasty;

import kotlin.text.StringsKt;

public final class MessengerActivity extends WebBrowserActivity implements WebViewMessenger.MessengerListener, FullscreenChromeClient.ChromeEventListener {

    public String homeUrl;
    public FullscreenChromeClient chromeClient;

    /**
     * Handles bottom sheet items; ids that match no branch are ignored. The favorite takes its
     * title from the profile name view but its URL from homeUrl, not from the page currently
     * shown.
     */
    private void handleOverflowMenuClicks(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.favorites) {
            String title = ((TextView) findViewById(R.id.profile_name_menu)).getText().toString();
            String url = homeUrl;
            AppUtils.addFavorite(title, url, this, "simple_pins");
        } else if (itemId == R.id.shortcut) {
            AppUtils.createShortcut(getWebView().getTitle(), getWebView().getUrl(), getWebView().getFavicon(), this);
        } else if (itemId == R.id.open_in) {
            // Hands the current page URL to whichever app the system picks for ACTION_VIEW.
            Intent openIn = new Intent(Intent.ACTION_VIEW);
            openIn.setData(Uri.parse(getWebView().getUrl()));
            startActivity(openIn);
        } else if (itemId == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getWebView().getUrl());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)));
        }
    }

    private void conversationOverflowMenu() {
        // Create the menu item list
        MenuSheetView card = AppUtils.createMenuSheet(this, R.menu.list_sheet, MenuSheetView.MenuType.LIST, getString(R.string.settings_more),
                item -> {
                    // Close menu if it's open
                    BottomSheetLayout list = findViewById(R.id.bottomsheet);
                    // The sheet is dismissed before the action runs, so it is closed whether or
                    // not the action starts another activity.
                    if (list.isSheetShowing()) {
                        list.dismissSheet();
                    }

                    // Reuse the menu handler
                    handleOverflowMenuClicks(item);
                    return true;
                });

        BottomSheetLayout main = findViewById(R.id.bottomsheet);
        main.showWithSheetView(card, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The flag is reset right after clearing, so cookies are cleared once per request rather
        // than on every launch.
        if (getPreferences().getBoolean("logout_messenger", false)) {
            AppUtils.clearCookies();
            getPreferences().edit().putBoolean("logout_messenger", false).apply();
        }

        // homeUrl must be set here, before loadUrl and before any favorites action reads it.
        homeUrl = "https://messenger.com/";
        LinearLayout header = findViewById(R.id.header);
        header.setVisibility(View.GONE);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        getWebView().loadUrl(homeUrl);
        // Downloads the page triggers directly bypass shouldOverrideUrl and are always sent to
        // AppUtils.downloadFile.
        getWebView().setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            AppUtils.downloadFile(url, this);
            Toasty.info(this, getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, false).show();
        });

        getWebView().setListener(this);
        // chromeClient must exist before any onActivityResult call, which dereferences it.
        chromeClient = new FullscreenChromeClient(this);
        chromeClient.listener = this;
        getWebView().setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed on, whatever its request code.
        chromeClient.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public int provideLayoutId() {
        return R.layout.activity_messenger;
    }

    @Override
    public void onBackPressed() {
        BottomSheetLayout list = findViewById(R.id.bottomsheet);
        // Back first closes an open bottom sheet; only with no sheet showing does it fall through
        // to the inherited behaviour.
        if (list.isSheetShowing()) {
            list.dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mess, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home and the overflow item are consumed here and return true; other ids are left to the
        // superclass.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.maki_overflow) {
            conversationOverflowMenu();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPageTitle(String title) {
        // A null or blank title falls back to the app name. The action bar keeps the raw title,
        // while the toolbar may be overwritten by the later checks. For example, "about:blank"
        // shows the app name.
        if (title != null && !StringsKt.isBlank(title) && title.length() > 0) {
            getSupportActionBar().setTitle(title);
            getToolbar().setTitle(title);
            if (title.contains("Offline")) {
                getToolbar().setTitle(R.string.no_network);
            }
            if (title.contains("about:blank")) {
                getToolbar().setTitle(R.string.maki_name);
            }
        } else {
            getToolbar().setTitle(getString(R.string.maki_name));
        }
    }

    @Override
    public void onPageProgress(int progress) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // At 40 the bar is made visible if hidden and set to 40; at exactly 100 it is hidden
        // again.
        if (progress < 100 && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageIcon(Bitmap icon) {
    }

    @Override
    public void onPageStarted(String url) {
        WebView view = getWebView();
        if (view != null) {
            view.evaluateJavascript(AppUtils.readAsset(this, "mc.js"), null);
        }
        // progressState counts page starts and is reset to 0 in onFaviconReceived. Values 0 to 10
        // inject, which is eleven times, and the web view is shown when the counter reaches 10.
        if (progressState <= 10) {
            WebThemeInjector.applyMessengerTheme(this, getWebView());
            WebThemeInjector.injectCss(this, getWebView(), "messenger/eu_hotfix.css");
            progressState++;
            if (progressState == 10) getWebView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url) {
        WebThemeInjector.applyMessengerTheme(this, getWebView());
        WebThemeInjector.injectCss(this, getWebView(), "messenger/eu_hotfix.css");

        // Animate the scroll down to the bottom of the content
        int contentHeight = getWebView().getContentHeight();
        int timeInMillis = 600;
        // A height of 3000 scrolls to 9000 over 800 ms, while a height of 2000 scrolls to 2000
        // over 600 ms.
        if (contentHeight > 2500) {
            contentHeight *= 3;
            timeInMillis = 800;
        }

        ObjectAnimator anim = ObjectAnimator.ofInt(getWebView(), "scrollY", 0, contentHeight);
        anim.setDuration(timeInMillis);
        anim.start();
    }

    @Override
    public void onFaviconReceived(String url, Bitmap favicon) {
        // Resetting the counter lets the injection in onPageStarted run again for the new page.
        progressState = 0;
        WebThemeInjector.injectCss(this, getWebView(), "messenger/eu_hotfix.css");
        WebThemeInjector.applyMessengerTheme(this, getWebView());
        AppUtils.loadMessagesScript(getWebView(), this);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // A URL is downloaded when it is a download URL and downloading is allowed, or when it
        // contains "cdn.fbsbx.com". Every other URL goes to openExternalUrl, whose result is
        // returned.
        if ((!AppUtils.isDownloadUrl(url) || !AppUtils.canDownload(this)) && !url.contains("cdn.fbsbx.com")) {
            return AppUtils.openExternalUrl(url, this, getPreferences());
        }

        Toasty.info(this, getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, false).show();
        AppUtils.downloadFile(url, this);
        return true;
    }

    @Override
    public void onUrlChanged(String url) {
        // The permission flag goes through handleLoadError and its returned value is stored back
        // for the next call.
        permissionGranted = AppUtils.handleLoadError(getWebView(), url, permissionGranted, findViewById(R.id.parent_layout), this);
    }
}
