/*
 * News-feed fragment that loads its start URL once the activity exists. On each resource load it
 * runs b.js with the stored blocked keywords and hl.js with the highlighted keywords and accent
 * color. It then copies the stored badge counts to MainActivity. When permission request 101 is
 * denied it offers a rationale dialog. A load error shows a snackbar whose action relaunches the
 * app.
 */
package app.ui.more;

import app.common.AppUtils;
import app.social.core.dialogs.DialogBuilder;
import app.browser.support.WebDataStore;
import app.browser.support.WebThemeInjector;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.snackbar.Snackbar;
import com.peldevia.maki.R;
import com.peldevia.makibase.activities.MainActivity;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;

public class HomeFragment extends WebFragment {

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (this.activity != null && this.isAdded()) {
      this.webView.loadUrl(this.getStartUrl());
      // Setting urlLoaded stops setUserVisibleHint from loading the same start URL a second time.
      this.urlLoaded = true;
      this.webView.canScrollHorizontally(0);
      if (this.webView != null && this.swipeLayout != null) {
        // Refresh behavior is wired only when both the WebView and the swipe layout exist; the
        // activity is cast to MainActivity.
        AppUtils.setupRefreshBehavior(this.webView, this.swipeLayout, true, (MainActivity)this.activity, this.prefs);
      }
    }
  }

  @Override public void onResourceLoad(String url) {
    super.onResourceLoad(url);

    WebView view = this.webView;
    // Keywords are reread from WebDataStore on every resource load, so edits to the lists take
    // effect without recreating the fragment.
    ArrayList<String> titles = WebDataStore.loadTitles(this.context, "post_blocked_keywords");
    Context context = this.context;
    if (view != null && context != null && titles.size() > 0) {
      String js = Objects.requireNonNull(AppUtils.readAsset(context, "b.js"));
      // Each blocked keyword is lowercased in place through the iterator, so "Sale" becomes "sale"
      // before the array is built.
      ListIterator<String> iterator = titles.listIterator();
      while (iterator.hasNext()) {
        String keyword = iterator.next();
        iterator.set(keyword.toLowerCase());
      }
      String jsTitles = AppUtils.toJsArray(titles);
      // The placeholder is replaced together with its quotes, so the array literal becomes
      // JavaScript code rather than a string.
      js = js.replace("'%var1%'", jsTitles);
      view.evaluateJavascript(js, null);
    }

    WebView webView = this.webView;
    titles = WebDataStore.loadTitles(this.context, "post_highlighted_keywords");
    Activity activity = this.activity;
    if (webView != null && activity != null && titles.size() > 0) {

      // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six hex digits. An accent of
      // 0xFF3F51B5 gives "#3F51B5".
      String color = String.format("#%06X",
          (0xFFFFFF & WebThemeInjector.getAccentColor(activity)));

      String js = Objects.requireNonNull(AppUtils.readAsset(activity, "hl.js"));
      String jsTitles = AppUtils.toJsArray(titles);
      // Unlike the blocked list, highlight keywords keep their original case.
      // Literal replacement, so a "$" or "\\" in a keyword is not read as a group reference.
      js = js.replace("'%var1%'", jsTitles).replace("%var2%", color);
      // %var3% receives the localized highlighted_post label.
      js = js.replace("%var3%", activity.getString(R.string.highlighted_post));
      webView.evaluateJavascript(js, null);
    }

    // Both counts default to 0 when never stored; each call below assumes the host activity is
    // MainActivity.
    int itemCount = this.prefs.getInt("badge_counter_item", 0);
    int msgCount = this.prefs.getInt("badge_counter_messages", 0);

    ((MainActivity)this.activity).setNotificationBadge(itemCount);
    ((MainActivity)this.activity).setMessageBadge(msgCount);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {
    // Only request code 101 is handled; results for other codes are ignored.
    if (requestCode == 101) {
      for (int i = 0; i < grantResults.length; i++) {
        // Handling stops at the first denied permission. It shows at most one dialog and then
        // returns, so later denials in the same result are not examined.
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

          boolean showRationale;
          String permission = permissions[i];

          showRationale = false;

          // getHost is null when the fragment is not hosted; the rationale check is then skipped
          // and no dialog appears.
          if (this.getHost() != null) {
            showRationale = shouldShowRequestPermissionRationale(permission);
          }

          if (showRationale) {
            DialogBuilder builder = new DialogBuilder(this.context);
            builder.setIcon(R.drawable.no_ads);
            builder.setTitle(R.string.give_permission);
            builder.setMessage(R.string.give_permission_photos);
            // Allow passes the whole permissions array, not only the denied one, to
            // PermissionRequestClickListener.
            builder.setPositiveButton(R.string.allow, new PermissionRequestClickListener(this, permissions));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
          }
          return;
        }
      }
    }
  }

  @Override public View inflateLayout(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main, container, false);
  }

  @Override public String getStartUrl() {
    String base = "https://touch.facebook.com/";

    // news_settings defaults to true, which selects sk=h_nor; false selects sk=h_chr.
    String homePath =
        prefs.getBoolean("news_settings", true) ? "home.php?sk=h_nor&refid=8" : "home.php?sk=h_chr&refid=8";
    return base + homePath;
  }

  @Override public void onLoadError(String msg) {
    // INVISIBLE rather than GONE, so the WebView keeps its layout space while hidden.
    this.webView.setVisibility(View.INVISIBLE);

    // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or its refresh action
    // is used.
    Snackbar snackbar =
        Snackbar.make(this.swipeLayout, getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction(R.string.refresh, new LaunchClickListener(this));
    snackbar.show();
  }
}
