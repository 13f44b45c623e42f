/*
 * Long-press handler for a WebFragment's WebView, installed only when quick view is enabled. A
 * press on a link or an image link opens the cleaned URL in a quick view and consumes the event.
 * Any other target returns false.
 */
package app.ui.more;

import android.view.View;
import android.webkit.WebView;

import app.common.AppUtils;
import app.browser.support.UrlUtils;

import java.util.Objects;

public final class QuickViewLongClickListener implements View.OnLongClickListener {
  public final WebFragment fragment;

  public QuickViewLongClickListener(WebFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final boolean onLongClick(View view) {
    WebFragment fragment = this.fragment;
    fragment.webView.setHapticFeedbackEnabled(true);
    WebView.HitTestResult result = fragment.webView.getHitTestResult();
    boolean ret = false;
    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
      // getExtra is expected to hold the URL; requireNonNull throws if it is null.
      AppUtils.openQuickView(UrlUtils.cleanUrl(Objects.requireNonNull(result.getExtra())), fragment.context);
      ret = true;
    }
    return ret;
  }
}
