/*
 * Shares text from another app into a Facebook Messages page shown in an embedded WebView.
 * onCreate reads the trimmed shared text from a SEND intent, configures the WebView (JavaScript,
 * cache, location, user agent, text zoom) and installs a client. The client shows and hides the
 * refresh spinner and restyles the page as resources load. The first time a conversation page (a
 * URL containing "messages/read") finishes loading, the client writes the text into its composer
 * field. Views are fetched through getCachedView, and the WebView is paused, resumed and destroyed
 * with the activity lifecycle.
 */
package com.peldevia.makibase.activitiesweb.share;

import app.common.AppUtils;
import app.base.ThemedActivity;
import app.browser.support.WebThemeInjector;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.pin.MakiPin;

import org.json.JSONObject;

import java.util.HashMap;

import es.dmoral.toasty.Toasty;
import kotlin.text.StringsKt;

/**
 * Facebook Messages
 * Handles text shared from other apps
 */
public final class SharerMessagesActivity extends ThemedActivity {

	/**
	 * Lazily created by getCachedView; maps a view id to its looked-up View.
	 */
	public HashMap viewCache;
	/**
	 * Stays null unless a SEND intent with a text type carried EXTRA_TEXT.
	 */
	public String sharedText;
	/**
	 * Counts resource loads since the last page start; onLoadResource stops counting after it
	 * reaches 11.
	 */
	public int resourceLoadCount = 0;
	/**
	 * Set after the first injection, so later loads of a conversation page leave the composer
	 * untouched.
	 */
	public boolean messageInjected = false;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_float;
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbar((Toolbar) findViewById(R.id.toolbar));
		initToolbar(getToolbar());

		((SwipeRefreshLayout) getCachedView(R.id.maki_swipe)).setColorSchemeColors(WebThemeInjector.getPrimaryColor(this));
		((SwipeRefreshLayout) getCachedView(R.id.maki_swipe)).setOnRefreshListener(
			() -> ((WebView) getCachedView(R.id.webView)).reload());





		Intent intent = getIntent();

		// Only a SEND action reads shared text; any other launch still loads the messages page
		// below, with sharedText left null.
		if (intent != null && "android.intent.action.SEND".equals(intent.getAction())) {
			/* App was launched from a share intent, so handle message */
			if (intent.getType() != null) {
				// Both a "text" prefix and "text/plain" are checked, though any "text/plain" value
				// already matches the prefix.
				if (StringsKt.startsWith(intent.getType(), "text", false) || "text/plain".equals(intent.getType())) {
					/* Trim the shared text; it is quoted when it is injected into the page */
					String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
					if (extraText != null) {
						sharedText = StringsKt.trim((CharSequence) extraText).toString();
					}
				}

				((WebView) getCachedView(R.id.webView)).loadUrl("https://touch.facebook.com/messages");
			}
		}


		WebView webView = (WebView) getCachedView(R.id.webView);
		webView.setVisibility(View.VISIBLE);

		WebSettings settings = ((WebView) getCachedView(R.id.webView)).getSettings();
		settings.setJavaScriptEnabled(true);

		((WebView) getCachedView(R.id.webView)).getSettings().setAppCacheEnabled(true);

		WebSettings settings1 = ((WebView) getCachedView(R.id.webView)).getSettings();
		settings1.setCacheMode(WebSettings.LOAD_DEFAULT);

		WebSettings settings2 = ((WebView) getCachedView(R.id.webView)).getSettings();
		settings2.setGeolocationEnabled(getPreferences().getBoolean("allow_location", false));

		/* Get the user agent */
		WebSettings settings3 = ((WebView) getCachedView(R.id.webView)).getSettings();
		settings3.setUserAgentString(AppUtils.getUserAgent(this, true));

		/* Expose this activity to page scripts */
		((WebView) getCachedView(R.id.webView)).addJavascriptInterface(this, "Downloader");
		((WebView) getCachedView(R.id.webView)).loadUrl("https://touch.facebook.com/messages");

		try {
			/* Apply the text zoom preference */
			String rawScale = getPreferences().getString("font_size", "100");

			// Integer.valueOf throws NumberFormatException for a non-numeric preference, which the
			// catch below handles.
			final Integer textScale = Integer.valueOf(rawScale);

			// Values outside 1..170 are treated as corrupt: the preference is cleared and zoom
			// falls back to 100.
			if (textScale < 1 || textScale > 170) {
				getPreferences().edit().remove("font_size").apply();

				WebSettings settings4 = ((WebView) getCachedView(R.id.webView)).getSettings();
				settings4.setTextZoom(100);
			} else {

				// Sizes above 140 get an extra 20 points, e.g. 150 becomes a zoom of 170, while
				// 140 stays 140.
				final Integer scaleFactor = (textScale > 140) ? (textScale + 20) : textScale;

				WebSettings settings5 = ((WebView) getCachedView(R.id.webView)).getSettings();

				settings5.setTextZoom(scaleFactor);
			}

		} catch (NumberFormatException ignored) {
			// A non-numeric preference is handled like an out-of-range one: cleared, with zoom
			// reset to 100.
			getPreferences().edit().remove("font_size").apply();

			WebSettings settings5 = ((WebView) getCachedView(R.id.webView)).getSettings();

			settings5.setTextZoom(100);
		}

		/* Set the web view client */
		WebView webView1 = (WebView) getCachedView(R.id.webView);
		webView1.setWebViewClient(new WebViewClient() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				/* Hide spinner when loading has finished */
				SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);

				swipeRefreshLayout.setRefreshing(false);

				/* Inject text if within reply activity */
				if (!messageInjected && StringsKt.contains(url, "messages/read", false)) {
					String text = "const messagesInput = document.getElementById('composerInput');\n" +
					"messagesInput.value = " + JSONObject.quote(sharedText) + ";\n" +
					"messagesInput.focus();";

					view.evaluateJavascript(text, null);

					messageInjected = true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				/* Show spinner when loading has started */

				SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);
				swipeRefreshLayout.setRefreshing(true);

				WebThemeInjector.applyBackground(SharerMessagesActivity.this, view);

				// Resetting here makes the resource-count window in onLoadResource start again for
				// each new page.
				resourceLoadCount = 0;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				/* Handle errors */
				Toasty.error(SharerMessagesActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG, false).show();
				// Any load error ends the share, so the user is not left on a broken page.
				finish();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				AppUtils.applyPageStyle(view, SharerMessagesActivity.this);

				/* Check if resources within the page have finished loading */
				if (resourceLoadCount <= 10) {
					WebThemeInjector.applyFacebookBackground(SharerMessagesActivity.this, view);

					if (resourceLoadCount == 10) {
						/* Hide spinner when resources have finished loading */
						SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getCachedView(R.id.maki_swipe);
						swipeRefreshLayout.setRefreshing(false);

						WebView webView = (WebView) getCachedView(R.id.webView);
						webView.setVisibility(View.VISIBLE);
					}
					resourceLoadCount++;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri getUri = Uri.parse(url);


				String host = getUri.getHost();

				/* Loads the URL normally if the host is part of Facebook */
				if (isFacebookHost(host)) {
					return false;
				} else {
					return AppUtils.openExternalUrl(url, SharerMessagesActivity.this, getPreferences());
				}
			}

		});

		WebView webView2 = (WebView) getCachedView(R.id.webView);
		webView2.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onCloseWindow(WebView window) {
				/* Called if Facebook calls the JavaScript function Window.close() */
				window.destroy();
				window.removeAllViews();
				super.onCloseWindow(window);

				// A page calling window.close() also closes this activity.
				finish();
			}

		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// The PIN screen appears only when the locker is enabled; "maki_locker_opener" defaults to
		// true, so it is shown unless that preference is turned off.
		if (getPreferences().getBoolean("maki_locker", false) && getPreferences().getBoolean("maki_locker_opener", true)) {
			Intent intent = new Intent(this, MakiPin.class);
			intent.putExtra("type", 4);

			startActivityForResult(intent, pinRequestCode);
		}
	}

	private static boolean isFacebookHost(String host) {
		// Matches the bare domain or any subdomain: "m.facebook.com" passes, while
		// "notfacebook.com" fails because the suffix must include the dot.
		return host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"));
	}

	public View getCachedView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		// A null from findViewById is stored too, but get returns null for it, so that id is
		// looked up again on every call.
		View view = (View)this.viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			this.viewCache.put(id, view);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((WebView) getCachedView(R.id.webView) != null) {
			((WebView) getCachedView(R.id.webView)).removeAllViews();
			((WebView) getCachedView(R.id.webView)).destroy();
			// Runs only after the WebView has been torn down.
			System.gc();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pausing timers stops JavaScript timers, which the WebView shares process-wide, while the
		// activity is in the background.
		if ((WebView) getCachedView(R.id.webView) != null) {
			((WebView) getCachedView(R.id.webView)).onPause();
			((WebView) getCachedView(R.id.webView)).pauseTimers();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if ((WebView) getCachedView(R.id.webView) != null) {
			((WebView) getCachedView(R.id.webView)).onResume();
			((WebView) getCachedView(R.id.webView)).resumeTimers();
		}
	}



	@JavascriptInterface
	public final void showActivityMessages(String id) {
		// Only site-relative paths are accepted, so the loaded URL always stays on
		// touch.facebook.com, e.g. "/messages/read/?tid=1".
		if (id == null || !id.startsWith("/")) {
			return;
		}
		// Page scripts call this method off the UI thread, so loadUrl is posted to the UI thread.
		runOnUiThread(() -> ((WebView) getCachedView(R.id.webView)).loadUrl("https://touch.facebook.com" + id));
	}
}
