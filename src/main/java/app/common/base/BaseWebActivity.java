/*
 * Base screen for web pages. onCreate wires the toolbar, swipe-to-refresh and a WebViewScroll,
 * then installs a CallbackWebViewClient and FullscreenChromeClient that report back through the
 * listener methods here. Those callbacks keep title, icon and currentUrl current, starting from
 * the defaults set in onCreate. The scroll callback feeds scrollY, which the toolbar click reads.
 * onPause and onResume mirror each other, and subclasses supply the layout.
 */
package app.common.base;

import app.base.ThemedActivity;
import app.common.AppUtils;
import app.common.javascript.DownloadBridge;
import app.common.model.AppTheme;
import app.browser.support.UrlUtils;
import app.browser.support.WebThemeInjector;
import app.webview.CallbackWebViewClient;
import app.webview.FullscreenChromeClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.webview.WebViewScroll;

import java.util.Objects;

public abstract class BaseWebActivity extends ThemedActivity
    implements CallbackWebViewClient.PageEventListener,
        FullscreenChromeClient.ChromeEventListener {

  /**
   * The layout needs views with the toolbar, maki_swipe and webView ids, because onCreate looks
   * them up and calls methods on the results.
   */
  public abstract int provideLayoutId();

  @Override
  public int getLayoutResId() {
    return provideLayoutId();
  }

  //quick reference to webview
  public WebViewScroll webView;

  //webviewclient
  public CallbackWebViewClient webViewClient;

  //chromeclient
  public FullscreenChromeClient chromeClient;

  //page title
  public String title;

  //page favicon
  public Bitmap icon;

  //current webpage
  public String currentUrl;

  public SwipeRefreshLayout refreshLayout;

  public boolean pageLoaded;

  //true while the error overlay is shown over the page
  public boolean isActive;

  //request code handled by the chrome client
  public final int requestCode = 1;

  @Override
  public void onActivityResult(int i, int result, Intent intent) {
    super.onActivityResult(i, result, intent);
    // Only results with request code 1 reach the chrome client; results with other codes get only
    // the superclass handling.
    if (i == requestCode) {
      this.chromeClient.handleActivityResult(i, result, intent);
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setToolbar(findViewById(R.id.toolbar));
    initToolbar(getToolbar());
    //scroll back to the top once scrolled down, otherwise reload
    getToolbar().setOnClickListener(v -> {
      // Above 10 a tap returns to the top; at or near the top it reloads instead. For example,
      // scrollY 400 scrolls up and scrollY 0 reloads.
      if (scrollY > 10) {
        AppUtils.scrollToTop(getWebView());
      } else {
        getWebView().reload();
      }
    });
    // These defaults stay until the page reports its own title and icon, since onPageTitle and
    // onPageIcon ignore null values.
    this.title = getString(R.string.maki_name);
    this.icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
    this.currentUrl = "https://touch.facebook.com/";
    //swipe to refresh
    this.refreshLayout = findViewById(R.id.maki_swipe);
    this.refreshLayout.setColorSchemeResources(android.R.color.white);
    int color;
    // Theme checks come first, so a dark theme gets black even when AMOLED mode is on.
    if (getCurrentTheme() == AppTheme.DarkBlue ||
        getCurrentTheme() == AppTheme.DarkBlueOld ||
        getCurrentTheme() == AppTheme.MaterialDark) {
      color = ContextCompat.getColor(this, R.color.black);
    } else if (WebThemeInjector.isAmoled(this)) {
      color = ContextCompat.getColor(this, R.color.dark_theme_main);
    } else {
      color = WebThemeInjector.getPrimaryColor(this);
    }
    this.refreshLayout.setProgressBackgroundColorSchemeColor(color);
    this.refreshLayout.setOnRefreshListener(() -> this.webView.reload());
    //find the WebView
    this.webView = findViewById(R.id.webView);
    // Page scripts reach DownloadBridge under the global name Downloader.
    this.webView.addJavascriptInterface(new DownloadBridge(this, getPreferences()), "Downloader");
    //quickview long press
    if (getPreferences().getBoolean("enable_quickview", false)) {
      this.webView.setOnLongClickListener(v -> {
        BaseWebActivity.this.webView.setHapticFeedbackEnabled(true);
        final WebView.HitTestResult result = BaseWebActivity.this.webView.getHitTestResult();
        // Returning true consumes the long press on links and image links; false leaves other hits
        // to the WebView's default handling.
        if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
            result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
          String finalUrl = result.getExtra();
          Objects.requireNonNull(finalUrl);
          finalUrl = UrlUtils.normalizeUrl(finalUrl);
          AppUtils.openUrl(finalUrl, BaseWebActivity.this);
          return true;
        }
        return false;
      });
    }
    //scroll listener for webView
    this.webView.setOnScrollChangedCallback((l, t) -> this.scrollY = t);
    //create a new WebViewClient for the WebView
    this.webViewClient = new CallbackWebViewClient(this, this.refreshLayout);
    this.chromeClient = new FullscreenChromeClient(this);
    this.webView.setWebViewClient(this.webViewClient);
    this.webView.setWebChromeClient(this.chromeClient);
  }

  public final WebViewScroll getWebView() {
    return this.webView;
  }

  public final CallbackWebViewClient getWebViewClient() {
    return this.webViewClient;
  }

  public final FullscreenChromeClient getChromeClient() {
    return this.chromeClient;
  }

  public final SwipeRefreshLayout getRefreshLayout() {
    return this.refreshLayout;
  }

  @Override
  public void onPause() {
    super.onPause();
    // pauseTimers applies to all WebViews in the process, so the resumeTimers call in onResume is
    // needed for pages to run timers again.
    unregisterForContextMenu(this.webView);
    this.webView.onPause();
    this.webView.pauseTimers();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.webView.removeAllViews();
    this.webView.destroy();
  }

  @Override
  public void onPageTitle(String title) {
    if (title != null) {
      this.title = title;
    }
  }

  @Override
  public void onPageIcon(Bitmap icon) {
    if (icon != null) {
      this.icon = icon;
    }
  }

  @Override
  public void onPageProgress(int progress) {
  }

  @Override
  public void onResume() {
    super.onResume();
    this.webView.onResume();
    this.webView.resumeTimers();
    registerForContextMenu(this.webView);
  }

  @Override
  public void onHistoryUpdated(String url, boolean isReload) {
    if (url != null) {
      // The style rule hiding div#login_top_banner is injected on every history update to a login
      // URL, reloads included.
      if (url.contains("facebook.com/login")) {
        this.webView.evaluateJavascript("javascript:function addStyleString(str) { var node = "
            + "document.createElement('style'); node.innerHTML = str; "
            + "document.head.appendChild(node); } "
            + "addStyleString('div#login_top_banner{display:none}');", null);
      }
      // A null URL leaves the previous value, which starts as the URL set in onCreate.
      this.currentUrl = url;
    }
  }

  /**
   * The scroll callback writes this value and the toolbar click reads it; it stays 0 until the
   * first scroll.
   */
  public int scrollY;
}
