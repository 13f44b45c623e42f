package app.heads.view;

import app.core.overlay.OverlayContent;

import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.heads.bridge.JsBridge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.HeadsService;
import com.peldevia.makibase.heads.webview.HeadsWebView;

import h.t.j_2;

import i.a.a.a_2;

import java.util.HashMap;

import m.n.c.h_2;
import m.s.g_2;

public final class HoverView extends FrameLayout implements OverlayContent, HeadsWebView.Listener {
    
    public final Context context;
    public int loadCount;
    public HashMap viewCache;

    public HeadsService.HeadsAdapter service;
    public String urlMain;

    public final Context getMContext() {
        return this.context;
    }

    public HoverView(Context context2, String urlMain2, HeadsService.HeadsAdapter hoverMenu) {
        super(context2);
        h_2.e(context2, "context");
        h_2.e(urlMain2, "urlMain");
        h_2.e(hoverMenu, "mutatingHoverMenu");

        h_2.e(context2, "mContext");
        this.context = context2;
        this.urlMain = urlMain2;
        this.service = hoverMenu;

        WebThemeInjector.applyTheme(getContext());

        LayoutInflater.from(getContext()).inflate(R.layout.view_placeholder_content, this, true);

        context2.getSharedPreferences(j_2.b(context2), 0);
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setColorSchemeResources(R.color.white);

        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setProgressBackgroundColorSchemeColor(WebThemeInjector.getPrimaryColor(context2));
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setOnRefreshListener(new ReloadListener(this));

        ((HeadsWebView) findCachedView(R.id.webView)).setListener(this);
        ((HeadsWebView) findCachedView(R.id.webView)).addJavascriptInterface(new JsBridge(service, context2), "Downloader");
        ((HeadsWebView) findCachedView(R.id.webView)).loadUrl(this.urlMain);
        ((HeadsWebView) findCachedView(R.id.webView)).setOnKeyListener(new BackKeyListener(this));
    }

    @Override // app.core.overlay.OverlayContent
    public View getView() {
        return this;
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.Listener
    public void onLoadProgress(String str) {
        if (g_2.c(this.urlMain, "https://touch.facebook.com/messages", false, 2)) {
            AppUtils.loadMessagesScript((HeadsWebView) findCachedView(R.id.webView), getContext());
        } else {
            WebView webView = (HeadsWebView) findCachedView(R.id.webView);
            Context pageContext = getContext();
            if (webView != null && pageContext != null) {
                webView.evaluateJavascript(AppUtils.readAsset(pageContext, "c.js"), null);
            }
        }
        int i = this.loadCount;
        if (i <= 10) {
            Context context2 = this.context;
            WebThemeInjector.applyFacebookBackground(context2, (HeadsWebView) findCachedView(R.id.webView));
            Context context3 = this.context;
            WebThemeInjector.applyFacebookStyles(context3, (HeadsWebView) findCachedView(R.id.webView));
            if (i == 10) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.maki_swipe);
                h_2.d(swipeRefreshLayout, "maki_swipe");
                swipeRefreshLayout.setRefreshing(false);
                HeadsWebView headsWebView = (HeadsWebView) findCachedView(R.id.webView);
                h_2.c(headsWebView);
                headsWebView.setVisibility(View.VISIBLE);
            }
            this.loadCount++;
        }
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.Listener
    public void onReceivedError(int i, String str, String str2) {
        Context ctx = context;
        h_2.e(ctx, "context");
        a_2.b(ctx, ctx.getString(R.string.no_network), 1, false).show();
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.Listener
    public void onScrollToBottom(String str) {
        if (!g_2.c(this.urlMain, "https://touch.facebook.com/messages", false, 2)) {
            HeadsWebView headsWebView = (HeadsWebView) findCachedView(R.id.webView);
            h_2.d(headsWebView, "webView");
            int contentHeight = headsWebView.getContentHeight();
            int i = 600;
            if (contentHeight > 2500) {
                contentHeight *= 5;
                i = 800;
            }
            ObjectAnimator ofInt = ObjectAnimator.ofInt((HeadsWebView) findCachedView(R.id.webView), "scrollY", 0, contentHeight);
            h_2.d(ofInt, "anim");
            ofInt.setDuration((long) i);
            ofInt.start();
        }
    }

    @Override // com.peldevia.makibase.heads.webview.HeadsWebView.Listener
    public void onPageStarted(String str) {
        Context context2 = this.context;
        WebThemeInjector.applyBackground(context2, (HeadsWebView) findCachedView(R.id.webView));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.maki_swipe);
        h_2.d(swipeRefreshLayout, "maki_swipe");
        swipeRefreshLayout.setRefreshing(true);
        this.loadCount = 0;
    }

    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view2 = (View) this.viewCache.get(Integer.valueOf(i));
        if (view2 == null) {
            view2 = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view2);
        }
        return view2;
    }
}
