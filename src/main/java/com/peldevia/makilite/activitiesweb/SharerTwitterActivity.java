/*
 * Opens a tweet-compose page in the WebView supplied by WebViewActivity, with the text from the
 * launching intent already filled in. Of the WebClientListener callbacks, only shouldOverrideUrl
 * and onLoadError act; the page-start, page-finish and resource callbacks are empty. onStart may
 * open the PIN screen when the lock preferences are on.
 */
package com.peldevia.makilite.activitiesweb;

import app.core.common.client.callbacks.WebClientListener;
import app.core.common.web.WebViewActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.peldevia.maki.R;
import com.peldevia.makilite.pin.MakiPin;

import j.a.a.d;

import m.l.c.i_2;
import m.q.f;

public final class SharerTwitterActivity extends WebViewActivity implements WebClientListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        if (url == null) {
            i_2.a();
            throw null;
        } else {
            // The tweet was sent once the page reports completion
            if (f.a((CharSequence)url, (CharSequence)"complete", false, 2)) {
                finish();
                d.c(getBaseContext(), getString(R.string.done), 1, true).show();
            }

            // Returns false for every URL, including the one that ends the activity.
            return false;
        }
    }

    @Override
    public void onLoadError(String url) {
        // Any load error ends the activity after a no_network message is shown.
        d.b(this, getString(R.string.no_network), 1).show();
        finish();
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onResourceLoad(String url) {
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without EXTRA_TEXT never reaches the page load, because this branch ends in a
        // throw.
        final String message_ = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if(message_ == null) {
            i_2.a();
            throw null;
        }

        // The text is percent-encoded, e.g. "hello world" becomes "hello%20world".
        final String message = Uri.encode(message_);
        // The compose URL is built from the encoded text, and a missing WebView from the base
        // class ends in a throw.
        WebView webView = getWebView();
        if(webView != null) {
            webView.loadUrl("https://twitter.com/intent/tweet?text=" + message);
        } else {
            i_2.a();
            throw null;
        }
    }

    @Override
    public void onStart() {
        // Opens the PIN screen on every start when "maki_locker" is true and "maki_locker_opener"
        // is true or missing. The request code comes from getLockRequestCode.
        super.onStart();
        SharedPreferences sharedPreferences = getAppPreferences();
        if(sharedPreferences == null) {
            i_2.a();
            throw null;
        }

        if(sharedPreferences.getBoolean("maki_locker", false)) {
            sharedPreferences = getAppPreferences();
            if(sharedPreferences == null) {
                i_2.a();
                throw null;
            }

            if(sharedPreferences.getBoolean("maki_locker_opener", true)) {
                Intent intent = new Intent(this, MakiPin.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, getLockRequestCode());
            }
        }
    }
}
