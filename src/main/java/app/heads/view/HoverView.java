/*
 * Overlay content view that inflates a swipe-refresh layout around a HeadsWebView and loads
 * urlMain in it. The constructor themes the refresh spinner, wires ReloadListener for
 * pull-to-refresh, registers this view as the web event listener, exposes JsBridge to page scripts
 * under the name "Downloader", and attaches BackKeyListener. onPageStarted shows the spinner and
 * resets loadCount. Each onUrlLoading injects a script and reapplies styles for at most eleven
 * calls, and the call where loadCount is 10 also hides the spinner and shows the web view. Child
 * views are looked up through findCachedView, which memoizes findViewById by id.
 */
package app.heads.view;

import app.core.heads.OverlayContent;

import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.heads.bridge.JsBridge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.HeadsService;
import com.peldevia.makibase.heads.webview.HeadsWebView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class HoverView extends FrameLayout implements OverlayContent, HeadsWebView.WebEventListener {
    
    public final Context context;
    /**
     * Counts onUrlLoading calls since the last page start; styling stops once it passes 10.
     */
    public int loadCount;
    /**
     * Maps an Integer view id to its View; created lazily by findCachedView.
     */
    public HashMap viewCache;

    public HeadsService.HeadsAdapter service;
    public String urlMain;

    public final Context getMContext() {
        return this.context;
    }

    public HoverView(Context context, String urlMain, HeadsService.HeadsAdapter service) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(urlMain, "urlMain");
        Intrinsics.checkNotNullParameter(service, "mutatingHoverMenu");

        Intrinsics.checkNotNullParameter(context, "mContext");
        this.context = context;
        this.urlMain = urlMain;
        this.service = service;

        WebThemeInjector.applyTheme(getContext());

        // Inflating with attachToRoot true makes the layout's children part of this view, which
        // the findCachedView lookups below depend on. The web view gets its listener before
        // loadUrl, so the first load's events reach this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_placeholder_content, this, true);

        PreferenceManager.getDefaultSharedPreferences(context);
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setColorSchemeResources(R.color.white);

        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setProgressBackgroundColorSchemeColor(WebThemeInjector.getPrimaryColor(context));
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setOnRefreshListener(new ReloadListener(this));

        ((HeadsWebView) findCachedView(R.id.webView)).setListener(this);
        ((HeadsWebView) findCachedView(R.id.webView)).addJavascriptInterface(new JsBridge(service, context), "Downloader");
        ((HeadsWebView) findCachedView(R.id.webView)).loadUrl(this.urlMain);
        ((HeadsWebView) findCachedView(R.id.webView)).setOnKeyListener(new BackKeyListener(this));
    }

    @Override // app.core.heads.OverlayContent
    public View getView() {
        return this;
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.WebEventListener
    public void onUrlLoading(String str) {
        // The branch depends on urlMain, not on the URL being loaded. Other pages get the c.js
        // asset, which is skipped if the web view or context is null.
        if (this.urlMain.startsWith("https://touch.facebook.com/messages")) {
            AppUtils.loadMessagesScript((HeadsWebView) findCachedView(R.id.webView), getContext());
        } else {
            WebView webView = (HeadsWebView) findCachedView(R.id.webView);
            Context pageContext = getContext();
            if (webView != null && pageContext != null) {
                webView.evaluateJavascript(AppUtils.readAsset(pageContext, "c.js"), null);
            }
        }
        // For loadCount 0 through 10, the background and styles are applied again, so 11 times per
        // page. At 10 the spinner stops and the web view is shown. After the count reaches 11,
        // nothing more happens until onPageStarted resets it.
        int i = this.loadCount;
        if (i <= 10) {
            WebThemeInjector.applyFacebookBackground(this.context, (HeadsWebView) findCachedView(R.id.webView));
            WebThemeInjector.applyFacebookStyles(this.context, (HeadsWebView) findCachedView(R.id.webView));
            if (i == 10) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.maki_swipe);
                Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
                swipeRefreshLayout.setRefreshing(false);
                HeadsWebView headsWebView = (HeadsWebView) findCachedView(R.id.webView);
                Intrinsics.checkNotNull(headsWebView);
                headsWebView.setVisibility(View.VISIBLE);
            }
            this.loadCount++;
        }
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.WebEventListener
    public void onError(int errorCode, String description, String failingUrl) {
        Context ctx = context;
        Intrinsics.checkNotNullParameter(ctx, "context");
        Toasty.info(ctx, ctx.getString(R.string.no_network), Toast.LENGTH_LONG, false).show();
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.WebEventListener
    public void onPageFinished(String str) {
        // Animates scrollY from 0 to a target. A content height of 2000 scrolls to 2000 over 600
        // ms, while 3000 is over 2500, so it scrolls to 15000 over 800 ms. Messages pages skip
        // this.
        if (!this.urlMain.startsWith("https://touch.facebook.com/messages")) {
            HeadsWebView headsWebView = (HeadsWebView) findCachedView(R.id.webView);
            Intrinsics.checkNotNullExpressionValue(headsWebView, "webView");
            int contentHeight = headsWebView.getContentHeight();
            int duration = 600;
            if (contentHeight > 2500) {
                contentHeight *= 5;
                duration = 800;
            }
            ObjectAnimator animator = ObjectAnimator.ofInt((HeadsWebView) findCachedView(R.id.webView), "scrollY", 0, contentHeight);
            Intrinsics.checkNotNullExpressionValue(animator, "anim");
            animator.setDuration((long) duration);
            animator.start();
        }
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.WebEventListener
    public void onPageStarted(String str) {
        WebThemeInjector.applyBackground(this.context, (HeadsWebView) findCachedView(R.id.webView));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.maki_swipe);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout, "maki_swipe");
        swipeRefreshLayout.setRefreshing(true);
        this.loadCount = 0;
    }

    /**
     * Looks up the id in the cache first and falls back to findViewById, storing the result. A
     * null result is stored too, but reads as a miss, so it is looked up again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
