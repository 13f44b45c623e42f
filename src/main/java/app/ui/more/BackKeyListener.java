/*
 * Handles the back key for a WebFragment's WebView. On key release it steps back in page history,
 * unless the current page is the fragment's start URL, and otherwise leaves the event unconsumed.
 */
package app.ui.more;

import android.view.KeyEvent;
import android.view.View;

import java.util.Objects;

public final class BackKeyListener implements View.OnKeyListener {
  public final WebFragment fragment;

  public BackKeyListener(WebFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final boolean onKey(View view, int keyCode, KeyEvent event) {
    WebFragment fragment = this.fragment;
    Objects.requireNonNull(fragment);
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      // Only the release is acted on, so one press of back moves one page.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        if (fragment.webView.canGoBack()) {
          // At the start URL this returns false, so the event passes on instead of leaving the
          // start page.
          if (!Objects.requireNonNull(fragment.webView.getUrl()).equals(fragment.getStartUrl())) {
            fragment.webView.stopLoading();
            fragment.webView.goBack();
            return true;
          }
        }
      }
    }
    return false;
  }
}
