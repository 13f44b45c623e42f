/*
 * Shows a web view that loads the URI from the starting intent, in a mode chosen by intent extras:
 * quick bar or quick view, both shown as a dimmed floating window with a close icon, or profile
 * changer. Registering itself as the listener of the web view client and the chrome client routes
 * page events into the callbacks below. When a page on a host accepted by isFacebookUrl starts
 * loading, pageLoadCount is reset, and the early resource loads after that inject styling and then
 * reveal the web view. In profile changer mode, logoutStage drives a scripted logout, and a later
 * page showing that login has finished restarts the app from LaunchActivity.
 */
package com.peldevia.makibase.activitiesweb;

import app.common.AppUtils;
import app.browser.support.WebThemeInjector;
import app.common.base.BaseWebActivity;
import app.common.base.BrowserMenuListener;
import app.webview.CallbackWebViewClient;
import app.webview.FullscreenChromeClient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.LaunchActivity;

import java.util.HashMap;

public final class MakiBrowser extends BaseWebActivity
    implements FullscreenChromeClient.ChromeEventListener, CallbackWebViewClient.PageEventListener {

  /**
   * Taken from the intent data in onCreate; onBackPressed compares it with the current URL to tell
   * whether the view is still on its first page.
   */
  public String startUrl;
  /**
   * 0 until the logout script has run, then 1.
   */
  public int logoutStage;
  /**
   * Counts resource loads since the last reset in onPageLoadStarted; only values 0 to 10 trigger
   * styling.
   */
  public int pageLoadCount;
  public boolean profileChangerMode;
  public boolean quickViewMode;
  public boolean quickBarMode;
  /**
   * Built once in onCreate and shown in the bottom sheet when the overflow item is chosen.
   */
  public MenuSheetView menuSheetView;
  public HashMap viewCache;

  // Handle navigation bar back press by going back in the browser
  @Override
  public void onBackPressed() {
    // For an accepted start host, back steps through history only while the view has moved away
    // from the start page, and a current URL containing "_rdr" closes the activity instead; other
    // start URLs use plain history and then the default behaviour.
    if (isFacebookUrl(startUrl) && startUrl != null && getWebView().canGoBack()
        && !startUrl.equals(getWebView().getUrl())) {
      String url = getWebView().getUrl();
      //noinspection ConstantConditions
      if (url.contains("_rdr")) {
        finish();
      } else {
        getWebView().goBack();
      }
    } else if (isFacebookUrl(startUrl) && (startUrl == null || !getWebView().canGoBack()
        || startUrl.equals(getWebView().getUrl()))) {
      finish();
    } else if (getWebView().canGoBack()) {
      getWebView().goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    quickViewMode = getIntent().getBooleanExtra("isQuickView", false);
    boolean isProfileChanger = getIntent().getBooleanExtra("isProfileChanger", false);
    quickBarMode = getIntent().getBooleanExtra("isQuickBar", false);
    String title = getIntent().getStringExtra("title");

    // Quick bar is checked first, so when both extras are true the quick view title is not
    // applied.
    if (quickBarMode) {
      setupDialogWindow();
      ActionBar actionBar = getSupportActionBar();
      //noinspection ConstantConditions
      actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
    } else if (quickViewMode) {
      setupDialogWindow();
      if (title != null) {
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(title);
        setTitle(title);
      }
      ActionBar actionBar = getSupportActionBar();
      //noinspection ConstantConditions
      actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
    } else if (isProfileChanger) {
      profileChangerMode = true;
    }
    menuSheetView = AppUtils.createMenuSheet(this, R.menu.list_browser,
        MenuSheetView.MenuType.LIST, getString(R.string.settings_more),
        new BrowserMenuListener(this));

    Intent intent = getIntent();
    Uri link = intent.getData();
    //noinspection ConstantConditions
    startUrl = link.toString();
    currentUrl = startUrl;

    if (isFacebookUrl(startUrl)) {
      // Accepted hosts get a desktop Linux browser user agent string for every request this web
      // view makes.
      getWebView().getSettings().setUserAgentString(
          "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809"
              + ".111 Safari/537.36");
    }

    // Both listeners are set before loadUrl so the first page's events already reach this
    // activity.
    getWebViewClient().listener = this;
    getChromeClient().listener = this;
    getWebView().loadUrl(startUrl);
  }

  @Override
  public int provideLayoutId() {
    return R.layout.activity_template;
  }

  public View findCachedView(int key) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = (View) viewCache.get(key);
    if (view == null) {
      view = findViewById(key);
      viewCache.put(key, view);
    }
    return view;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_theme, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      case R.id.maki_overflow:
        //noinspection ConstantConditions
        ((BottomSheetLayout) findCachedView(R.id.bottomsheet))
            .showWithSheetView(menuSheetView, null);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public final boolean isFacebookUrl(String url) {
    Uri uri = Uri.parse(url);
    String host = uri.getHost();
    return "facebook.com".equals(host) || "touch.facebook.com".equals(host)
        || "m.facebook.com".equals(host) || "www.facebook.com".equals(host);
  }

  // Shows the activity as a dimmed floating window covering 90% of the screen
  public final void setupDialogWindow() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams
        .FLAG_DIM_BEHIND);
    WindowManager.LayoutParams lp = getWindow().getAttributes();

    // An alpha of 1 keeps the window itself fully opaque; only the content behind it is dimmed.
    lp.alpha = 1f / 1f;
    lp.dimAmount = 0.4f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
    getWindow().setAttributes(lp);

    WindowManager wm = getWindowManager();
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    // Each side is truncated to 90% of the display size; a 1080 by 1920 display gives a 972 by
    // 1728 window.
    int width = (int) (size.x * 0.9);
    int height = (int) (size.y * 0.9);

    getWindow().setLayout(width, height);
  }

  @Override
  public void onLoadError(String url) {
    // The result of handleLoadError replaces isActive.
    isActive = AppUtils.handleLoadError(getWebView(), url, isActive,
        findViewById(R.id.parent_layout), this);
  }

  @Override
  public void onPageLoadStarted(String url, Bitmap favicon) {
    //noinspection ConstantConditions
    if (isFacebookUrl(url) && !quickBarMode) {
      WebThemeInjector.applyBackground(this, getWebView());
      pageLoadCount = 0;
    }
  }

  @Override
  public void onPageLoadFinished(String url) {
    if (profileChangerMode) {
      // A finished URL containing "home.php", or containing "_rdr" but none of "login", "stype" or
      // "jlou", counts as a completed login: the activity finishes, "logout_messenger" is set and
      // the app restarts in a cleared task.
      if (url.contains("home.php") || (url.contains("_rdr") && !url.contains("login") && !url
          .contains("stype") && !url.contains("jlou"))) {
        finish();
        getPreferences().edit().putBoolean("logout_messenger", true).apply();

        Intent intent = new Intent(this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
      }
      // On the first finished page the script clicks the element marked with the logout sigil;
      // moving to stage 1 stops it from running again.
      if (logoutStage == 0) {
        // Stage 0: logout
        getWebView().evaluateJavascript(
            "(function() {document.querySelector(\"[data-sigil='logout']\").click();})()", null);
        logoutStage = logoutStage + 1;
      }

      // After the logout, a URL carrying "?stype=" makes the web view visible.
      if (logoutStage == 1 && url.contains("?stype=")) {
        getWebView().setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onPageTitle(String title) {
    // The field keeps the last non-null title, while the toolbar receives whatever title was
    // passed.
    if (title != null) {
      this.title = title;
    }
    AppUtils.setToolbarTitle(getToolbar(), title);
  }

  @Override
  public void onPageProgress(int progress) {

  }

  @Override
  public void onResourceLoad(String url) {
    // Page specific stylings for Facebook, applied during the first resource loads of a page
    if (pageLoadCount <= 10) {
      //noinspection ConstantConditions
      if (isFacebookUrl(url) && !quickBarMode) {
        WebThemeInjector.applyFacebookStyles(this, getWebView());
        WebThemeInjector.applyFacebookBackground(this, getWebView());
      }
      if (pageLoadCount == 10) {
        getRefreshLayout().setRefreshing(false);
        getWebView().setVisibility(View.VISIBLE);
      }
    }
    pageLoadCount = pageLoadCount + 1;
  }

  @Override
  public boolean onUrlOverride(String url) {
    // Schemes other than http and https go to openExternalUrl. Plain web URLs return false and are
    // not overridden.
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      return AppUtils.openExternalUrl(url, this, getPreferences());
    } else {
      return false;
    }
  }
}
