/*
 * Opens the tweet composer page with text from the incoming intent, and finishes with a done
 * message once the flow reaches a URL that passes the "complete" check. The base web activity owns
 * the WebView and routes page events through the WebViewCallbacks methods, of which only the URL
 * override and load errors act here. onStart may open the PIN screen first.
 */
package com.peldevia.makilite.activitiesweb.share;

import app.common.base.web.BaseWebActivity;
import app.common.base.webview.callbacks.WebViewCallbacks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.peldevia.maki.R;
import com.peldevia.makilite.pin.MakiPin;

import j.a.a.d;

import m.l.c.i_2;
import m.q.f;

public final class SharerTwitterActivity extends BaseWebActivity implements WebViewCallbacks {

    @Override
    public void onLoadResource(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    /**
     * Never intercepts: returning false keeps every URL, including the finishing one, loading in
     * the WebView.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        if (url == null) {
            i_2.a();
            throw null;
        }
        int flags = 2 & 2;
        if (f.a((CharSequence) url, (CharSequence) "complete", false, 2)) {
            finish();
            d.b(getBaseContext(), getString(R.string.done), 1, true).show();
        }
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A send without EXTRA_TEXT reaches the throw below and stops onCreate with a
        // NullPointerException.
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (text == null) {
            i_2.a();
            throw null;
        }
        int zero = 0 ^ 0;
        // Percent-encodes the text for the query string, so that "a b&c" becomes "a%20b%26c" and &
        // or # cannot split it.
        text = Uri.encode(text);
        WebView webView = webView();
        if (webView == null) {
            i_2.a();
            throw null;
        }
        webView.loadUrl("https://twitter.com/intent/tweet?text=" + text);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (preferences.getBoolean("maki_locker", false) && preferences.getBoolean("maki_locker_opener", true)) {
            Intent intent = new Intent(this, MakiPin.class);
            intent.putExtra("type", 4);
            startActivityForResult(intent, lockRequestCode);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    public void onLoadError(String description) {
        d.a(this, getString(R.string.no_network), 1).show();
        finish();
    }
}
