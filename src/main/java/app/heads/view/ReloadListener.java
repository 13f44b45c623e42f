/*
 * Pull-to-refresh listener that HoverView installs on its swipe container. Each refresh gesture
 * reloads HoverView's web view, found through its view cache. The spinner is stopped by
 * HoverView's load counting, not here.
 */
package app.heads.view;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.webview.HeadsWebView;

public final class ReloadListener implements SwipeRefreshLayout.OnRefreshListener {
    public final HoverView view;

    public ReloadListener(HoverView hoverView) {
        this.view = hoverView;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        ((HeadsWebView) this.view.findCachedView(R.id.webView)).reload();
    }
}
