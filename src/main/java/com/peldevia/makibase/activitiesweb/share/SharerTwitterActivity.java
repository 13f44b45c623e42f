/*
 * Shares text from another app as a draft tweet by loading Twitter's tweet intent page in the base
 * activity's WebView. onCreate registers this activity as the web client's page event listener
 * before loading, so the client's callbacks reach the handlers here. A navigation whose URL
 * contains "complete" is taken as a finished tweet: a "done" toast appears and the activity
 * closes. A load error shows a network error toast and also closes it. A PIN screen is started on
 * start when the locker preferences ask for it.
 */
package com.peldevia.makibase.activitiesweb.share;

import app.common.base.BaseWebActivity;
import app.webview.CallbackWebViewClient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.peldevia.maki.R;
import com.peldevia.makibase.pin.MakiPin;

import es.dmoral.toasty.Toasty;
import kotlin.text.StringsKt;

/**
 * Twitter
 * Handles text shared from other apps
 */
public final class SharerTwitterActivity extends BaseWebActivity implements CallbackWebViewClient.PageEventListener {

	@Override
	public int provideLayoutId() {
		return R.layout.activity_template;
	}

	@Override
	public void onPageLoadFinished(@Nullable String url) {}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		/* Retrieve text from extras and encode it for the URL */
		String text = Uri.encode(intent.getStringExtra(Intent.EXTRA_TEXT));

		// The listener is set before loadUrl so events from the first load already reach this
		// activity.
		getWebViewClient().listener = this;
		/* Load URL */
		getWebView().loadUrl("https://twitter.com/intent/tweet?text=" + text);
	}

	@Override
	public boolean onUrlOverride(@Nullable String url) {
		// The substring test matches "complete" anywhere in the URL. The method returns false in
		// every case, so the WebView still loads the URL even while the activity finishes.
		if (StringsKt.contains(url, "complete", false)) {
			Toasty.custom(this, getString(R.string.done), AppCompatResources.getDrawable(this, R.drawable.ic_check_white_24dp),
					ContextCompat.getColor(this, R.color.successColor),
					ContextCompat.getColor(this, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show();
			finish();
		}

		return false;
	}

	@Override
	public void onLoadError(@Nullable String url) {
		/* Handle errors */
		Toasty.error(this, getString(R.string.no_network), Toast.LENGTH_LONG, false).show();
		finish();
	}

	@Override
	public void onResourceLoad(String url) {}

	@Override
	public void onPageLoadStarted(@Nullable String url, @Nullable Bitmap favicon) {}

	@Override
	public void onStart() {
		super.onStart();

		// Same locker check as the other share activity: the PIN screen appears unless
		// "maki_locker" is off or "maki_locker_opener" is set to false.
		if (getPreferences().getBoolean("maki_locker", false) && getPreferences().getBoolean("maki_locker_opener", true)) {
			Intent intent = new Intent(this, MakiPin.class);
			intent.putExtra("type", 4);

			startActivityForResult(intent, pinRequestCode);
		}
	}
}
