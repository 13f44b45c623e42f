/*
 * Click handler that shows the WebView again, reloads its current page and dismisses the snackbar
 * given at construction.
 */
package app.browser.support;

import android.view.View;
import android.webkit.WebView;

import com.google.android.material.snackbar.Snackbar;

public final class ReloadClickListener implements View.OnClickListener {
    public final WebView webView;
    public final Snackbar snackbar;

    public ReloadClickListener(WebView webView, Snackbar snackbar) {
        this.webView = webView;
        this.snackbar = snackbar;
    }

    @Override
    public final void onClick (View v) {
        WebView view = webView;
        // The view is made visible before reloading so the refreshed page can be seen even if the
        // view had been hidden.
        view.setVisibility(View.VISIBLE);
        view.reload();
        snackbar.dismiss();
    }
}
