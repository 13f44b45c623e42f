/*
 * Shows a Messenger profile page in a WebViewMessenger and reacts to its page events through the
 * MessageListener callbacks. onCreate registers this activity as the page's "Downloader" script
 * object and as the listener, then loads the LINK extra. Page scripts injected by
 * adjustProfilePanel call back into openSearch, which sets searchActive. That flag picks the
 * stylesheet in onPageFinished and makes a back press return to link. The options menu starts
 * heads or calls with the ORIG extra, after permission checks.
 */
package com.peldevia.makilite.activitiesweb.messenger;

import app.main.core.ui.base.BaseActivity;
import app.main.core.helpers.AppHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.peldevia.maki.R;
import com.peldevia.makilite.heads.HeadsService;
import com.peldevia.makilite.utils.RoundedImage;
import com.peldevia.makilite.webview.WebViewMessenger;

import common.ext.DialogExtKt;

import j.a.a.d;

import java.util.HashMap;

import m.q.f;

public final class MessengerProfileActivity extends BaseActivity implements WebViewMessenger.MessageListener {
  public HashMap viewCache;

  @Override
  public void onPageFinished(String url) {
    // A full-size photo page goes to handleFullSizePhoto and is stopped, but the script and
    // styling below still run for it.
    if (f.a((CharSequence) url, (CharSequence) "photo/view_full_size/", false, 2)) {
      handleFullSizePhoto(url);
      WebView webView = getWebView();
      webView.stopLoading();
    }
    WebView webView2 = getWebView();
    // mc.js is evaluated on every finished page, outside the page-count limit.
    webView2.evaluateJavascript(DialogExtKt.loadAsset(webView2.getContext(), "mc.js"), null);
    int pageCount = getPageCount();
    // onPageStarted resets the count to 0, so theme and CSS are applied at most 16 times per
    // started page: counts 0 through 15.
    if (pageCount <= 15) {
      DialogExtKt.applyTheme(this, getWebView());
      WebViewMessenger webViewMessenger = getWebView();
      String str = searchActive ? "messenger/conversation.css" : "messenger/profile.css";
      DialogExtKt.injectCss(this, webViewMessenger, str);
      setPageCount(getPageCount() + 1);
    }
  }

  @Override
  public void onPageStarted(String url, Bitmap favicon) {
    DialogExtKt.applyTheme(this, getWebView());
    setPageCount(0);
  }

  @Override
  public void adjustProfilePanel(String url) {
    WebView webView = getWebView();
    // The info panel lookup is not null-checked, so on a page without that panel the script fails
    // before setting the class.
    webView.evaluateJavascript("var sidePanel = document.querySelector('div[data-testid=\"info_panel\"]');\nsidePanel.setAttribute('class', '_4_j5');", null);
    WebView webView2 = getWebView();
    // The makiloader attribute marks the first button once it has a listener. Repeated calls
    // therefore add only one click handler, which calls the Downloader interface registered in
    // onCreate.
    webView2.evaluateJavascript("var allButtons = document.querySelectorAll('._3szo');\nif(!allButtons[0].hasAttribute(\"makiloader\")) {\nallButtons[0].setAttribute('makiloader', 'vkad');\nallButtons[0].addEventListener('click', function(event) {Downloader.openSearch();});}", null);
  }

  /**
   * Set by openSearch and cleared by onBackPressed. While true, pages get the conversation
   * stylesheet instead of the profile one.
   */
  public boolean searchActive;

  /**
   * URL first loaded from the LINK extra and reloaded when leaving search.
   */
  public String link;

  /**
   * From the ORIG extra. It is passed to HeadsService and CallActivity instead of link.
   */
  public String originalLink;

  @Override
  public boolean handleUrl(String url) {
    // This branch returns false and does nothing else. Every other branch downloads the URL or
    // hands it to appHelper.
    if (f.a((CharSequence) url, (CharSequence) "messenger", false, 2) && !f.a((CharSequence) url, (CharSequence) "l.messenger.com", false, 2)) {
      return false;
    } else {
      boolean isPhotoUrl = DialogExtKt.isDownloadableUrl(url);
      AppHelper appHelper = this.appHelper;
      if (isPhotoUrl && appHelper.isDownloadEnabled()) {
        d.a(this, getString(R.string.fragment_main_downloading), 1, true).show();
        DialogExtKt.downloadFile(url, DialogExtKt.getFileName(url), this);
        return true;
      } else if (f.a((CharSequence) url, (CharSequence) "cdn.fbsbx.com", false, 2)) {
        d.a(this, getString(R.string.fragment_main_downloading), 1, true).show();
        DialogExtKt.downloadFile(url, DialogExtKt.getFileName(url), this);
        return true;
      } else {
        Uri parse = Uri.parse(url);
        String host = parse.getHost();
        // Uri.getHost returns null for URLs without an authority; those skip to openExternalUrl.
        if (host != null && f.a(host, "facebook.com", false, 2)) {
          AppHelper appHelper2 = this.appHelper;
          appHelper2.openUrl(url);
          return true;
        }
        AppHelper appHelper3 = this.appHelper;
        return appHelper3.openExternalUrl(url);
      }
    }
  }

  @Override
  public void openLink(String url) {
    AppHelper appHelper = this.appHelper;
    WebViewMessenger webViewMessenger = getWebView();
    boolean isConversation = isConversation();
    View findViewById = findViewById(R.id.parent_layout);
    handleResult(appHelper.handleMessengerLink(webViewMessenger, url, isConversation, findViewById));
  }

  /**
   * Lazily creates the map, keyed by the boxed id. A null lookup result is stored, but it is
   * looked up again on the next call because a null get counts as a miss.
   */
  public View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  public int overlayRequestCode = 1000;

  public boolean overlayResultReceived;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the request code is compared; any result code marks the overlay request as answered, so
    // the heads option stops prompting for the rest of this activity's life.
    if (overlayRequestCode == requestCode) {
      overlayResultReceived = true;
    }
  }

  @Override
  public void onBackPressed() {
    if (searchActive) {
      searchActive = false;
      WebView webView = getWebView();
      webView.loadUrl(link);
      return;
    }
    finish();
  }

  @Override
  @SuppressLint("JavascriptInterface")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    RoundedImage roundedImage = (RoundedImage) findCachedView(R.id.profile_picture_menu);
    // 8 is View.GONE.
    roundedImage.setVisibility(8);
    WebView webView = getWebView();
    // Registered before the first load so injected scripts can reach openSearch and showActivity.
    webView.addJavascriptInterface(this, "Downloader");
    WebViewMessenger webViewMessenger = getWebView();
    webViewMessenger.setListener(this);
    link = getIntent().getStringExtra("LINK");
    originalLink = getIntent().getStringExtra("ORIG");
    String name = getIntent().getStringExtra("NAME");
    TextView textView = (TextView) findCachedView(R.id.profile_name_menu);
    textView.setText(name);
    WebView webView2 = getWebView();
    webView2.loadUrl(link);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_profile, menu);
    return true;
  }

  @TargetApi(23)
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Class cls = CallActivity.class;
    Intent intent;
    String str;
    switch (item.getItemId()) {
      case R.id.maki_heads:
        // Heads start before the overlay check, so the permission screen is shown at most once and
        // does not gate the start.
        new HeadsService(this).startWithUrl(originalLink);
        if (!overlayResultReceived) {
          boolean isOverlayGranted = DialogExtKt.canDrawOverlays(this);
          if (!isOverlayGranted) {
            Intent overlayPermission = DialogExtKt.createOverlayPermissionIntent(this);
            startActivityForResult(overlayPermission, overlayRequestCode);
          }
        }
        return true;
      case R.id.maki_call:
        if (Build.VERSION.SDK_INT >= 23) {
          AppHelper appHelper = this.appHelper;
          if (appHelper.hasPermission(getAudioPermission(), this)) {
            intent = new Intent(this, cls);
          } else {
            // The call is not started after the request; the user must pick the item again once
            // permission is granted.
            requestPermission(getAudioPermission());
            return true;
          }
        } else {
          intent = new Intent(this, cls);
        }
        str = "AUDIO";
        break;
      case R.id.maki_video:
        if (Build.VERSION.SDK_INT >= 23) {
          AppHelper appHelper2 = this.appHelper;
          if (appHelper2.hasPermission(getVideoPermission(), this)) {
            intent = new Intent(this, cls);
          } else {
            requestPermission(getVideoPermission());
            return true;
          }
        } else {
          intent = new Intent(this, cls);
        }
        str = "VIDEO";
        break;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Reached only by the audio and video cases through break; the other cases return directly.
    intent.putExtra("LINK", originalLink);
    intent.putExtra("TYPE", str);
    startActivity(intent);
    return true;
  }

  @JavascriptInterface
  public final void openSearch() {
    // JavascriptInterface methods run off the UI thread, and WebView calls must be made on the
    // main thread, so the work is posted to the main looper.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public final void run() {
        WebView webView = getWebView();
        StringBuilder stringBuilder = new StringBuilder();
        WebView webView2 = getWebView();
        String url = webView2.getUrl().toString();
        stringBuilder.append(url);
        // The current URL plus "?q=" is loaded, e.g. ".../t/abc" becomes ".../t/abc?q=". A URL
        // that already has a query still gets a second "?".
        stringBuilder.append("?q=");
        webView.loadUrl(stringBuilder.toString());
        searchActive = true;
      }
    });
  }

  @JavascriptInterface
  public final void showActivity(String html) {
    AppHelper appHelper = this.appHelper;
    // Page scripts can pass any string here, and it goes straight to appHelper.openUrl.
    appHelper.openUrl(html);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_messenger;
  }
}
