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

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makibase.webview.WebViewMessenger;

import m.s.g_2;
import maki.app.base.Utils;
import maki.app.base.activities.web.WebActivity;
import maki.app.base.chrome.MessengerChromeClient;
import maki.app.base.injection.WebInjector;

public final class MessengerActivity extends WebActivity implements WebViewMessenger.Listener, MessengerChromeClient.Listener {

    public String homeUrl;
    public MessengerChromeClient chromeClient;

    private void handleOverflowMenuClicks(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.favorites) {
            String title = ((TextView) findViewById(R.id.profile_name_menu)).getText().toString();
            String url = homeUrl;
            Utils.faveWebPage(title, url, this);
        } else if (itemId == R.id.shortcut) {
            Utils.createWebappShortcut(getWebView().getTitle(), homeUrl, getWebView().getFavicon(), this);
        } else if (itemId == R.id.open_in) {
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
        a.g.a.f.a_2 card = Utils.buildMenu(this, R.menu.list_sheet, a.g.a.f.a_2.c.LIST, getString(R.string.settings_more),
                item -> {
                    // Close menu if it's open
                    BottomSheetLayout list = findViewById(R.id.bottomsheet);
                    if (list.h()) {
                        list.f(null);
                    }

                    // Reuse the menu handler
                    handleOverflowMenuClicks(item);
                    return true;
                });

        BottomSheetLayout main = findViewById(R.id.bottomsheet);
        main.k(card, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        G().o(false);
        if (getPrefs().getBoolean("logout_messenger", false)) {
            Utils.clearCookies();
            getPrefs().edit().putBoolean("logout_messenger", false).apply();
        }

        homeUrl = "https://messenger.com/";
        LinearLayout header = findViewById(R.id.header);
        header.setVisibility(View.GONE);

        G().o(true);

        getWebView().loadUrl(homeUrl);
        getWebView().setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Utils.download(url, this);
            i.a.a.a_2.b(this, getString(R.string.fragment_main_downloading), 1, false).show();
        });

        getWebView().setListener(this);
        chromeClient = new MessengerChromeClient(this);
        getWebView().setWebChromeClient(chromeClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        chromeClient.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public int provideLayoutId() {
        return R.layout.activity_messenger;
    }

    @Override
    public void onBackPressed() {
        BottomSheetLayout list = findViewById(R.id.bottomsheet);
        if (list.h()) {
            list.f(null);
        } else {
            g.a();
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
    public void onReceivedTitle(String title) {
        if (title != null && !g_2.j(title) && title.length() > 0) {
            G().s(title);
            getToolbar().setTitle(title);
            if (g_2.a(title, "Offline", false, 2)) {
                getToolbar().setTitle(R.string.no_network);
            }
            if (g_2.a(title, "about:blank", false, 2)) {
                getToolbar().setTitle(R.string.maki_name);
            }
        } else {
            getToolbar().setTitle(getString(R.string.maki_name));
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (progress < 100 && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedIcon(Bitmap icon) {
    }

    @Override
    public void onLoadResource(String url) {
        WebView view = getWebView();
        if (view != null) {
            view.evaluateJavascript(Utils.assets(this, "mc.js"), null);
        }
        if (progressState <= 10) {
            WebInjector.injectTheme(this, getWebView());
            WebInjector.injectCss(this, getWebView(), "messenger/eu_hotfix.css");
            progressState++;
            if (progressState == 10) getWebView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url) {
        WebInjector.injectTheme(this, getWebView());
        WebInjector.injectCss(this, getWebView(), "messenger/eu_hotfix.css");

        // Animate the scroll down to the bottom of the content
        int contentHeight = getWebView().getContentHeight();
        int timeInMillis = 600;
        if (contentHeight > 2500) {
            contentHeight *= 3;
            timeInMillis = 800;
        }

        ObjectAnimator anim = ObjectAnimator.ofInt(getWebView(), "scrollY", 0, contentHeight);
        anim.setDuration(timeInMillis);
        anim.start();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        progressState = 0;
        WebInjector.injectCss(this, getWebView(), "messenger/eu_hotfix.css");
        WebInjector.injectTheme(this, getWebView());
        WebInjector.injectScripts(this, getWebView());
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        if ((!Utils.isDownloadable(url) || !Utils.hasStoragePermission(this)) && !g_2.a(url, "cdn.fbsbx.com", false, 2)) {
            return Utils.openNatively(url, this, getPrefs());
        }

        i.a.a.a_2.b(this, getString(R.string.fragment_main_downloading), 1, false).show();
        Utils.download(url, this);
        return true;
    }

    @Override
    public void onPermissionRequest(String url) {
        permissionGranted = Utils.handlePermissionRequest(getWebView(), url, permissionGranted, findViewById(R.id.parent_layout), this);
    }
}
