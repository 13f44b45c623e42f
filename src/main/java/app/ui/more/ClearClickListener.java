/*
 * Click handler for the notifications screen. It stops the WebView's load, runs the bundled r.js
 * asset in the page, and then cancels every notification this app has posted.
 */
package app.ui.more;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import app.common.AppUtils;

import java.util.Objects;

public final class ClearClickListener implements View.OnClickListener {
  public final NotificationsFragment fragment;

  public ClearClickListener(NotificationsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onClick(View view) {
    WebFragment fragment = this.fragment;
    WebView webView = fragment.webView;
    Context context = fragment.context;
    // If the view or context is not yet set, the page script is skipped, but notifications are
    // still cleared below.
    if (webView != null && context != null) {
      webView.stopLoading();
      webView.evaluateJavascript(AppUtils.readAsset(context, "r.js"), null);
    }

    // The system service is looked up through the fragment's activity, so the fragment must be
    // attached.
    NotificationManager notificationManager =
        (NotificationManager) fragment.activity.getSystemService(
            Context.NOTIFICATION_SERVICE);
    Objects.requireNonNull(notificationManager).cancelAll();
  }
}
