/*
 * Routes WebView navigation and page events for a browser view inside a SwipeRefreshLayout. Each
 * link first passes through UrlUtils.cleanUrl. It is then tried in order as a Messenger short
 * link, a link for another app, a download, and finally the optional PageEventListener or the
 * external-URL handler. Page start turns the refresh spinner on and hides the WebView, and page
 * finish turns it off and shows the WebView again, so the two calls are expected in pairs. Other
 * events are only forwarded to the listener when one is set.
 */
package app.webview;

import app.browser.support.UrlUtils;

import app.common.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;

import es.dmoral.toasty.Toasty;

import java.net.URISyntaxException;
import java.util.Objects;

public class CallbackWebViewClient extends WebViewClient {
    public Activity activity;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Optional and not taken by the constructor. When it is null, page events are dropped and link
     * handling falls back to AppUtils.openExternalUrl.
     */
    public PageEventListener listener;

    /**
     * Returns true when the link was handled here, so the WebView does not load it. In the final
     * step the listener or the external-URL handler decides.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            String processedUrl = UrlUtils.cleanUrl(url);

            // Messenger short links
            if ("m.me".equals(Uri.parse(processedUrl).getHost())) {
                AppUtils.openMessengerLink(AppUtils.toMessengerLink(processedUrl), activity, false);

                return true;
            }
            // Links handled by other apps
            if (processedUrl.startsWith("market://")
                    || processedUrl.startsWith("mailto:")
                    || String.valueOf(Uri.parse(processedUrl).getHost()).startsWith("play.google.")
                    || processedUrl.startsWith("tel:") || processedUrl.startsWith("intent:")
                    || processedUrl.startsWith("youtube") || processedUrl.startsWith("vid:")
                    || processedUrl.startsWith("geo:") || processedUrl.startsWith("google.streetview:")) {
                // Intent.parseUri turns a non-intent scheme such as tel: or geo: into a view
                // intent for that URI. Adding the browsable category and clearing the component
                // and selector stops the link from naming one specific activity to launch.
                try {
                    Intent intent = Intent.parseUri(processedUrl, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        webView.stopLoading();

                        // When no app can take the intent, the browser_fallback_url extra is
                        // opened instead. Schemes other than intent: carry no such extra, so the
                        // fallback passed on is null.
                        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            activity.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            AppUtils.openExternalUrl(fallbackUrl, activity, PreferenceManager.getDefaultSharedPreferences(activity));
                        }
                        return true;
                    }
                } catch (URISyntaxException e) {
                }
            }
            // A URI that fails to parse falls through to here. By Java precedence the test is
            // (download URL and downloading allowed) or any cdn.fbsbx.com link, so the latter
            // downloads even when canDownload is false.
            if (AppUtils.isDownloadUrl(processedUrl) && AppUtils.canDownload(activity) || processedUrl.contains("cdn.fbsbx.com")) {
                // Links containing facebook.com/download are downloaded without the toast.
                if (processedUrl.contains("facebook.com/download")) {
                    AppUtils.downloadFile(processedUrl, activity);
                    return true;
                }
                Toasty.info(activity, activity.getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, false).show();
                AppUtils.downloadFile(processedUrl, activity);
                return true;
            }
            // When a listener is set, its answer is returned unchanged and replaces the
            // external-URL handling.
            if (listener != null) return listener.onUrlOverride(processedUrl);
            return AppUtils.openExternalUrl(processedUrl, activity, PreferenceManager.getDefaultSharedPreferences(activity));
        } catch (NullPointerException e) {
            // A NullPointerException anywhere above is logged, and the load is cancelled by
            // returning true.
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (listener != null) listener.onHistoryUpdated(url, isReload);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onPageFinished(WebView webView, String url) {
        refreshLayout.setRefreshing(false);
        if (listener != null) listener.onPageLoadFinished(url);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        if (listener != null) listener.onResourceLoad(url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        refreshLayout.setRefreshing(true);
        if (listener != null) listener.onPageLoadStarted(url, favicon);
        // Stays hidden until onPageFinished makes it visible again.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (listener != null) listener.onLoadError(failingUrl);
    }

    /**
     * Both arguments must be non-null, since the page-event methods use them directly.
     */
    public CallbackWebViewClient(Activity activity, SwipeRefreshLayout swipeRefreshLayout) {
        super();
        this.activity = activity;
        this.refreshLayout = swipeRefreshLayout;
    }

    public interface PageEventListener {
        void onPageLoadStarted(String url, Bitmap icon);

        void onPageLoadFinished(String url);

        boolean onUrlOverride(String url);

        void onLoadError(String failingUrl);

        void onResourceLoad(String url);

        void onHistoryUpdated(String url, boolean isReload);
    }
}
