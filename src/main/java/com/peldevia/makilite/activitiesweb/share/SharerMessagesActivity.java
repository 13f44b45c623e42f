/*
 * Shows the mobile messages page in a WebView so that text received through a send intent can be
 * put into a conversation's composer. onCreate stores the shared text, sets up the WebView and its
 * zoom from preferences, then installs a client whose callbacks share the activity fields:
 * onPageStarted resets resourceLoadCount, onLoadResource styles the page for the first loads, and
 * onPageFinished inserts sharedText once, guarded by textInserted. Page scripts can call
 * showActivityMessages through the JavaScript bridge to move within the site. The lifecycle
 * callbacks pause, resume and destroy the same cached WebView, and onStart may open the PIN
 * screen.
 */
package com.peldevia.makilite.activitiesweb.share;

import app.common.base.ViewIds;
import app.common.base.activities.BaseActivity;
import app.common.base.helpers.AppHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makilite.pin.MakiPin;

import common.utils.WebUtils;

import j.a.a.d;

import java.util.HashMap;

import m.l.c.i_2;
import m.q.f;

import org.json.JSONObject;

public final class SharerMessagesActivity extends BaseActivity {
    /**
     * Keyed by view id and filled lazily by findCachedViewById, so the repeated casts in onCreate
     * and the callbacks reuse one lookup.
     */
    public HashMap<Integer, View> viewCache;
    /**
     * Set after the first insertion, so later page finishes, such as after a swipe reload, do not
     * write the text into the composer again.
     */
    public boolean textInserted;
    public String sharedText;
    /**
     * Counts resource loads since the last onPageStarted; the client stops restyling once it
     * passes 10.
     */
    public int resourceLoadCount;

    // Looks a view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null result is stored too, but because get then returns null, the next call looks the
        // view up again.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SwipeRefreshLayout) findCachedViewById(ViewIds.maki_swipe)).setColorSchemeColors(WebUtils.getThemeColor(this));
        ((SwipeRefreshLayout) findCachedViewById(ViewIds.maki_swipe)).setOnRefreshListener(() -> ((WebView) findCachedViewById(ViewIds.webView)).reload());

        // Only ACTION_SEND intents that carry a MIME type are treated as shares; other launches
        // just open the messages page below.
        if (getIntent() != null && Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getType() != null) {
            if (f.c(getIntent().getType(), "text", false, 2) || f.b(getIntent().getType(), "text/plain", false, 2)) {
                String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                // A text share without EXTRA_TEXT leaves sharedText null.
                if (text != null) {
                    sharedText = f.b(text).toString();
                }
            }
            ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("https://touch.facebook.com/messages");
        }
        WebView webView = (WebView) findCachedViewById(ViewIds.webView);
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        WebView webView2 = (WebView) findCachedViewById(ViewIds.webView);
        webView2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setGeolocationEnabled(this.preferences.getBoolean("allow_location", false));
        WebView webView3 = (WebView) findCachedViewById(ViewIds.webView);
        WebSettings webSettings1 = webView3.getSettings();
        webSettings1.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        // Exposes this activity's @JavascriptInterface methods, such as showActivityMessages, to
        // page scripts under the name Downloader.
        webView.addJavascriptInterface(this, "Downloader");
        ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("https://touch.facebook.com/messages");

        try {
            String fontSizeValue = this.preferences.getString("font_size", "100");
            if (fontSizeValue == null) {
                i_2.a();
                throw null;
            }
            // A non-numeric value raises NumberFormatException and goes to the catch, which resets
            // it the same way as an out-of-range value.
            int fontSize = Integer.valueOf(fontSizeValue).intValue();
            // The accepted range is 1 to 170; for example, 0 or 200 removes the stored preference
            // and zooms to 100 percent.
            if (1 > fontSize || 170 < fontSize) {
                preferences.edit().remove("font_size").apply();
                webView = (WebView) findCachedViewById(ViewIds.webView);
                WebSettings webSettings2 = webView.getSettings();
                webSettings2.setTextZoom(100);
            } else {
                // Sizes above 140 get an extra 20 percent
                if (fontSize > 140) {
                    // So 150 becomes 170, and the maximum of 170 becomes 190, which is above the
                    // accepted stored range.
                    fontSize += 20;
                }
                webView = (WebView) findCachedViewById(ViewIds.webView);
                WebSettings webSettings2 = webView.getSettings();
                webSettings2.setTextZoom(fontSize);
            }
        } catch (NumberFormatException ignored) {
            preferences.edit().remove("font_size").apply();
            webView = (WebView) findCachedViewById(ViewIds.webView);
            WebSettings webSettings2 = webView.getSettings();
            webSettings2.setTextZoom(100);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                WebUtils.updatePage(view);
                // Styling runs for counts 0 through 10, which covers the first eleven loads after
                // a page start; at 10 the spinner is also stopped, and after that the count stays
                // at 11.
                if (resourceLoadCount <= 10) {
                    WebUtils.applyPageStyle((Activity) SharerMessagesActivity.this, view);
                    if (resourceLoadCount == 10) {
                        ((SwipeRefreshLayout) findCachedViewById(ViewIds.maki_swipe)).setRefreshing(false);
                    }
                    resourceLoadCount++;
                }
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((SwipeRefreshLayout) findCachedViewById(ViewIds.maki_swipe)).setRefreshing(false);
                // Only the first finished page whose URL passes the "messages/read" check gets the
                // text; JSONObject.quote escapes it as a string literal, so quotes or newlines in
                // the shared text cannot break the script.
                if (!textInserted && f.a((CharSequence) url, (CharSequence) "messages/read", false, 2)) {
                    view.evaluateJavascript("const messagesInput = document.getElementById('composerInput');\n" +
                            "messagesInput.value = " + JSONObject.quote(sharedText) + ";\n" +
                            "messagesInput.focus();", null);
                    textInserted = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ((SwipeRefreshLayout) findCachedViewById(ViewIds.maki_swipe)).setRefreshing(true);
                WebUtils.preparePage((Context) SharerMessagesActivity.this, view);
                // Restarts the styling window in onLoadResource for each new page.
                resourceLoadCount = 0;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error ends the share screen after showing the no-network
                // message.
                d.a(SharerMessagesActivity.this, getString(R.string.no_network), 1).show();
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // facebook.com hosts stay in this WebView; any other host, or none, is decided by appHelper.
                if (host != null && f.a(host, "facebook.com", false, 2)) {
                    return false;
                }
                AppHelper appHelper = SharerMessagesActivity.this.appHelper;
                if (appHelper == null) {
                    i_2.a();
                    throw null;
                }
                // The helper's result is passed straight back; true cancels the load in this
                // WebView.
                return appHelper.handleUrl(url);
            }
        });
        WebView webView4 = (WebView) findCachedViewById(ViewIds.webView);
        webView4.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // Runs when a page closes its window; the WebView is torn down and the activity
                // finished.
                window.destroy();
                window.removeAllViews();
                super.onCloseWindow(window);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, the WebView must not be used again.
        if ((WebView) findCachedViewById(ViewIds.webView) != null) {
            ((WebView) findCachedViewById(ViewIds.webView)).removeAllViews();
            ((WebView) findCachedViewById(ViewIds.webView)).destroy();
            System.gc();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers is process-wide, so it also pauses JavaScript timers in any other WebView in
        // the app until onResume resumes them.
        if ((WebView) findCachedViewById(ViewIds.webView) != null) {
            ((WebView) findCachedViewById(ViewIds.webView)).onPause();
            ((WebView) findCachedViewById(ViewIds.webView)).pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((WebView) findCachedViewById(ViewIds.webView) != null) {
            ((WebView) findCachedViewById(ViewIds.webView)).onResume();
            ((WebView) findCachedViewById(ViewIds.webView)).resumeTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The PIN screen opens only when the locker is on and the opener option has not been
        // turned off; its result comes back under lockRequestCode.
        if (preferences.getBoolean("maki_locker", false) && preferences.getBoolean("maki_locker_opener", true)) {
            Intent intent = new Intent(this, MakiPin.class);
            intent.putExtra("type", 4);
            startActivityForResult(intent, lockRequestCode);
        }
    }

    /**
     * Page scripts call this off the UI thread, so the load is posted with runOnUiThread, since
     * WebView calls must run there; only paths starting with a slash are accepted, so the URL
     * always keeps the fixed host prefix.
     */
    @JavascriptInterface
    public final void showActivityMessages(String url) {
        if (url == null || !url.startsWith("/")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ((WebView) findCachedViewById(ViewIds.webView)).loadUrl("https://touch.facebook.com" + url);
            }
        });
    }

    /**
     * The layout must contain the maki_swipe and webView ids that the casts in this class expect.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_float;
    }
}
