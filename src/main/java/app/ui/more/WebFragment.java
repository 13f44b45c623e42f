/*
 * Base fragment for the app's web screens. onCreateView inflates the subclass layout and wires one
 * WebViewScroll to a swipe-refresh layout, a chrome client and a view client, plus key, scroll and
 * long-click listeners. Both clients call back into this fragment. Those callbacks reapply the
 * injected theme, stop the spinner and reveal the WebView, and send photos and off-site links to
 * other screens. They also record the last URL, title and icon in the inherited fields. Subclasses
 * supply the layout and start URL. The start URL loads on first visibility, and back navigation
 * stops there.
 */
package app.ui.more;

import app.common.AppUtils;
import com.app.ui.bridge.BackPressHandler;
import app.common.javascript.DownloadBridge;
import app.browser.support.WebThemeInjector;
import app.browser.support.UrlUtils;
import app.common.model.AppTheme;
import app.webview.CallbackWebViewClient;
import app.webview.FullscreenChromeClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makibase.webview.WebViewScroll;

import es.dmoral.toasty.Toasty;

import java.util.Objects;

public abstract class WebFragment extends BaseWebFragment implements CallbackWebViewClient.PageEventListener, WebViewScroll.EdgeScrollListener, FullscreenChromeClient.ChromeEventListener, BackPressHandler {

  public Context context;
  public WebViewScroll webView;
  public Activity activity;
  /**
   * Resource loads counted since the last page start. onResourceLoad stops counting at 11 and uses
   * the count to decide when to reapply the theme.
   */
  public int progressCount;
  /**
   * True once the start URL has been loaded, so later visibility changes only resume the WebView.
   */
  public boolean urlLoaded;
  /**
   * Last vertical offset reported by ScrollChangeListener. Above 10, back and reload scroll to the
   * top instead of navigating.
   */
  public int scrollY;
  public LinearLayout rootLayout;
  public SwipeRefreshLayout swipeLayout;
  public FullscreenChromeClient chromeClient;
  public SharedPreferences prefs;
  /**
   * Theme snapshot taken from WebThemeInjector.currentTheme when the view is created.
   */
  public AppTheme darkMode;

  public WebFragment() {
    this.scrollY = 0;
    this.progressCount = 0;
    this.urlLoaded = false;
  }

  /**
   * The returned view must contain constraintLayout, webView and maki_swipe, because onCreateView
   * looks them up by id without null checks.
   */
  public abstract View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
  /**
   * Loaded on first display and by reloadPage; back navigation stops once the WebView is on this
   * URL.
   */
  public abstract String getStartUrl();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflateLayout(inflater, container, savedInstanceState);

    // context and activity are assigned only when available; otherwise they keep their earlier
    // values.
    if (getContext() != null) {
      context = getContext();
    }
    if (getActivity() != null) {
      activity = getActivity();
    }

    rootLayout = view.findViewById(R.id.constraintLayout);

    // These defaults overwrite any title, icon or URL kept from an earlier view until page
    // callbacks replace them.
    super.appName = getString(R.string.maki_name);
    super.appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
    super.baseUrl = "https://touch.facebook.com/";

    // Preferences are read through this.context, so context must be set above; later callbacks use
    // prefs without a null check.
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    this.darkMode = WebThemeInjector.currentTheme;
    this.webView = view.findViewById(R.id.webView);
    this.chromeClient = new FullscreenChromeClient(this.activity);
    this.webView.setWebChromeClient(this.chromeClient);
    this.swipeLayout = view.findViewById(R.id.maki_swipe);
    this.swipeLayout.setOnRefreshListener(new RefreshListener(this));
    this.swipeLayout.setColorSchemeResources(android.R.color.white);
    this.swipeLayout.setProgressBackgroundColorSchemeColor(
        WebThemeInjector.resolveThemeColor(R.attr.maki_toolbarBackground, this.getContext()));

    view.findViewById(R.id.constraintLayout)
        .setBackgroundColor(WebThemeInjector.getBackgroundColor(this.getContext()));

    this.webView.setOnHorizontalScroll(this);
    WebThemeInjector.applyBackground(this.context, this.webView);
    // With tablet_mode off, which is the default, getUserAgent receives true; with it on,
    // getUserAgent receives false.
    this.webView.getSettings().setUserAgentString(AppUtils.getUserAgent(this.context, !this.prefs.getBoolean("tablet_mode", false)));
    // Page scripts reach the DownloadBridge under the name Downloader.
    this.webView.addJavascriptInterface(new DownloadBridge(this.activity, this.prefs), "Downloader");
    this.webView.setOnScrollChangedCallback(new ScrollChangeListener(this));
    this.webView.canGoBack();
    this.webView.setOnKeyListener(new BackKeyListener(this));

    // Quick-view long presses are installed only when enable_quickview is set; the default is off.
    if (this.prefs.getBoolean("enable_quickview", false)) {
      this.webView.setOnLongClickListener(new QuickViewLongClickListener(this));
    }

    CallbackWebViewClient callbackWebViewClient =
        new CallbackWebViewClient(this.activity, this.swipeLayout);

    this.webView.setWebViewClient(callbackWebViewClient);
    // Both clients report page and chrome events to this fragment through their listener fields.
    callbackWebViewClient.listener = this;
    this.chromeClient.listener = this;

    return view;
  }

  /**
   * Results go to the chrome client. If there is no client, an error toast is shown when any
   * context can be found.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (this.chromeClient != null) {
      this.chromeClient.handleActivityResult(requestCode, resultCode, data);
    } else {
      Context context = this.context != null ? this.context : this.getContext();
      if (context != null) Toasty.error(context, getString(R.string.try_again), Toast.LENGTH_LONG, true)
          .show();
    }
  }

  @Override
  public void onDestroy() {
    // Assumes onCreateView ran. The WebView is detached from its parent and cleared before
    // destroy, and the parent is used without a null check.
    WebView webView = this.webView;
    ViewGroup parent = (ViewGroup) webView.getParent();
    parent.removeView(webView);
    webView.removeAllViews();
    webView.destroy();
    super.onDestroy();
  }

  /**
   * Turns ViewPager paging and pull-to-refresh on or off together; the activity must be a
   * MainActivity.
   */
  public void setPagingAndRefreshEnabled(boolean b) {
    ((MainActivity)this.activity).viewPager.setPagingEnabled(b);
    this.swipeLayout.setEnabled(b);
  }

  @Override public void onPause() {
    this.webView.onPause();
    super.onPause();
  }

  @Override @SuppressLint("UseRequireInsteadOfGet") public void onHistoryUpdated(String url,
      boolean isReload) {
    if (url != null) {

      // On login pages, a style tag that hides div#login_top_banner is appended to the document
      // head.
      if (url.contains("facebook.com/login")) {

        String jsApplyStyle = "javascript:function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; document.head.appendChild(node); } "
            + "addStyleString('div#login_top_banner{display:none}');";

        this.webView.evaluateJavascript(jsApplyStyle, null);
      }

      // open_new_page defaults to on. Feed, notification, message and friend pages stay in this
      // WebView, and any other page is undone here and reopened through AppUtils.openUrl.
      if (this.prefs.getBoolean("open_new_page", true)) {

        // A photo of a multi-photo post is opened as a photo set page
        if (url.contains("pcb.") && !url.contains("set=") && url.contains("?photo_id=")) {

          // Adding 10 skips "?photo_id=". For ".../pcb.55/?photo_id=77&x=1" this gives "77", and
          // "55" below. With no "&" after the id, the id runs to the end of the URL.
          int photoIdStart = url.indexOf("?photo_id=") + 10;
          int photoIdEnd = url.indexOf("&", photoIdStart);
          String postIdPhotoId = url.substring(photoIdStart, photoIdEnd == -1 ? url.length() : photoIdEnd);

          // The post id runs from after "pcb." to the first "/?"; that "/?" must come after
          // "pcb.", or substring throws.
          String id = url.substring(url.indexOf("pcb.") + 4, url.indexOf("/?"));

          // stopLoading followed by goBack returns this WebView to the previous page before the
          // photo opens elsewhere.
          this.webView.stopLoading();
          this.webView.goBack();

          // With the example above, this builds photo.php?fbid=77&set=pcb.55.
          String photoUrl = "https://touch.facebook.com/photo.php?fbid=" + postIdPhotoId + "&set=pcb." + id;

          AppUtils.openUrl(photoUrl, Objects.requireNonNull(getActivity()));
        } else if (!url.contains("home.php")
            && !url.contains("notifications")
            && !url.contains("messages")
            && !url.contains("friends")) {
          this.webView.stopLoading();
          this.webView.goBack();

          AppUtils.openUrl(url, Objects.requireNonNull(getActivity()));
        }
      }
      // Every non-null URL is recorded, including one just handed off to another screen.
      this.baseUrl = url;
    }
  }

  @Override public void onPageIcon(Bitmap icon) {
    // A null icon keeps the previous one.
    if (icon != null) {
      this.appIcon = icon;
    }
  }

  @Override public void onPageTitle(String title) {
    // A null title keeps the previous one.
    if (title != null) {
      this.appName = title;
    }
  }

  /**
   * A finished load (100) stops the refresh spinner and shows the page, as the tenth resource
   * load does in onResourceLoad.
   */
  @Override public void onPageProgress(int progress) {
    if (progress == 100) {
      this.swipeLayout.setRefreshing(false);
      this.webView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onLoadError(String msg) {
    //others to be handled by subclasses
  }

  @Override public void onResume() {
    super.onResume();
    this.webView.onResume();
  }

  @Override public void onResourceLoad(String url) {
    // Full-size photo requests open the photo viewer and stop the current page load.
    if (url.contains("photo/view_full_size/")) {
      this.openPhotoViewer(url);
      this.webView.stopLoading();
    }

    // The video and image-viewer helpers run on every resource load unless disabled; both defaults
    // leave them on.
    if (!this.prefs.getBoolean("disable_videos", false)) {
      AppUtils.enableVideos(this.webView, this.context);
    }
    if (!this.prefs.getBoolean("disable_images_view", false)) {
      AppUtils.enableImageViewer(this.webView, this.context);
    }

    // After a page start, the theme is reapplied on resource loads with counts 0 to 10. At 10 the
    // spinner stops and the WebView is shown. The count then stays at 11 until onPageLoadStarted
    // resets it to 0.
    if (this.progressCount <= 10) {
      this.applyTheme();
      if (this.progressCount == 10) {
        this.swipeLayout.setRefreshing(false);
        this.webView.setVisibility(View.VISIBLE);
      }
      this.progressCount++;
    }
  }

  @Override public void onPageLoadFinished(String url) {
    // The theme is reapplied once more at the end. Text selection is enabled unless
    // disable_selection is set.
    this.applyTheme();
    if (!this.prefs.getBoolean("disable_selection", false)) {
      AppUtils.enableTextSelection(this.context, this.webView);
    }
  }

  /**
   * Runs three WebThemeInjector passes in order. It is called at view creation, page start, early
   * resource loads and page finish.
   */
  public final void applyTheme() {
    WebThemeInjector.applyBackground(this.getContext(), this.webView);
    WebThemeInjector.applyFacebookBackground(this.getContext(), this.webView);
    WebThemeInjector.applyFacebookStyles(this.getContext(), this.webView);
  }

  @Override public void onPageLoadStarted(String url, Bitmap favicon) {
    // Resetting the count reopens the theme-reapplication window in onResourceLoad.
    this.progressCount = 0;
    this.applyTheme();
  }

  /**
   * Any URL containing "jpg" anywhere, including in its query, opens the photo viewer. Hosts
   * outside the listed domains go to openExternalUrl, as does a URL with no host. Returning false
   * keeps the page in this WebView.
   */
  @Override public boolean onUrlOverride(String url) {
    if (url.contains("jpg")) {
      this.openPhotoViewer(url);
      return true;
    }

    // Uri.getHost returns null for opaque URLs such as "mailto:x", which then go to
    // openExternalUrl.
    String host = Uri.parse(url).getHost();
    if (host == null
        || (!UrlUtils.isDomainOrSubdomain(host, "facebook.com")
        && !UrlUtils.isDomainOrSubdomain(host, "messenger.com")
        && !UrlUtils.isDomainOrSubdomain(host, "fbcdn.net")
        && !UrlUtils.isDomainOrSubdomain(host, "akamaihd.net")
        && !UrlUtils.isDomainOrSubdomain(host, "fb.me"))) {

      // The helper's boolean result becomes this override's result.
      return AppUtils.openExternalUrl(url, this.context, this.prefs);
    }
    return false;
  }

  public final void openPhotoViewer(String url) {
    // The viewer is reached through an implicit action built from the package name plus
    // ".PhotoViewer".
    Intent intent = new Intent(AppUtils.getAppPackage(this.context) + ".PhotoViewer");
    intent.putExtra("url", url);
    this.startActivity(intent);
  }

  @Override public boolean onBackPressed() {
    // When scrolled down, jump back to the top first
    if (this.scrollY > 10) {
      AppUtils.scrollToTop(this.webView);
      return true;
    } else if (this.webView.canGoBack()) {
      // Objects.equals lets a null current URL count as not the start URL instead of throwing.
      if (!Objects.equals(this.webView.getUrl(), this.getStartUrl())) {
        this.webView.stopLoading();
        this.webView.goBack();
        return true;
      }
    }
    return false;
  }

  /**
   * Applies the theme as soon as the view exists, before any page callback arrives.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    this.applyTheme();
  }

  /**
   * A scrolled page (scrollY > 10) only scrolls to the top. A second call made at the top reloads
   * the start URL, not the current page.
   */
  public void reloadPage() {
    if (this.webView != null) {
      if (this.scrollY > 10) AppUtils.scrollToTop(this.webView);
      else {
        this.webView.stopLoading();
        this.webView.loadUrl(this.getStartUrl());
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // Visibility hints that arrive while the fragment is not added are ignored.
    if (isAdded()) {

      // The first time the fragment is visible, it loads the start URL once and then resumes the
      // WebView and its timers.
      if (isVisibleToUser && !urlLoaded) {
        this.webView.loadUrl(this.getStartUrl());
        this.urlLoaded = true;

        if (this.webView == null) {
          return;
        }
        this.webView.onResume();
        this.webView.resumeTimers();
      } else if (!isVisibleToUser) {
        if (this.webView != null) {
          this.webView.onPause();
          this.webView.pauseTimers();
        }
      } else {
        // Visible again after the first load: the WebView resumes without reloading.
        if (this.webView == null) {
          return;
        }
        this.webView.onResume();
        this.webView.resumeTimers();
      }
    }
  }
}
