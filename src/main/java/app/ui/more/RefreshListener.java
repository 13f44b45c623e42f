/*
 * Swipe-to-refresh handler that reloads the WebView's current page, not its start URL.
 * WebFragment's progress callbacks stop the spinner.
 */
package app.ui.more;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  public final WebFragment fragment;

  public RefreshListener(WebFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onRefresh() {
    fragment.webView.reload();
  }
}
