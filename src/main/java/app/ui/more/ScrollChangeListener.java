/*
 * Records the WebView's vertical scroll offset in fragment.scrollY, which onBackPressed and
 * reloadPage check before navigating.
 */
package app.ui.more;

import com.peldevia.makibase.webview.WebViewScroll;

public final class ScrollChangeListener implements WebViewScroll.ScrollChangedListener {
  public final WebFragment fragment;

  public ScrollChangeListener(WebFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onScrollChanged(int x, int y) {
    fragment.scrollY = y;
  }
}
