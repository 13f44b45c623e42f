/*
 * Decides, for each link the chat head's page follows, whether the head's own web view loads it or
 * another activity opens it, and reports page events to the head's listener. Each link is first
 * cleaned and unwrapped with UrlUtils.cleanUrl, so the checks see the real target. Links with a
 * non-web scheme or a matching marker go to the system as VIEW intents; other links go to the
 * browser named in prefs. The listener on the HeadsWebView may be null, so every event callback
 * checks it first.
 */
package app.base.common.heads.webview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.support.UrlUtils;
import app.browser.support.WebThemeInjector;
import app.common.model.BrowserType;

import com.peldevia.makibase.activitiesweb.MakiBrowser;
import com.peldevia.makibase.heads.webview.HeadsWebView;

/**
 * Client of a chat head's page: tells the head's listener about page events, keeps Facebook pages
 * inside the head and opens any other link outside it, in the browser the user chose
 * ("browser_preference"). The head lives in a service, so every start opens a new task.
 */
public class HeadsWebViewClient extends WebViewClient {
    public final HeadsWebView webView;
    public final Context context;
    /**
     * Read again on every outside link, so a browser change in settings applies to the next tap.
     */
    public final SharedPreferences prefs;

    public HeadsWebViewClient(HeadsWebView webView, Context context, SharedPreferences prefs) {
        this.webView = webView;
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        url = UrlUtils.cleanUrl(url);
        String host = Uri.parse(url).getHost();
        // Returning false lets the head's web view load the page itself; any URL containing
        // "l.messenger.com" anywhere is sent outside even on a facebook.com host.
        if (host != null && UrlUtils.isDomainOrSubdomain(host, "facebook.com") && !url.contains("l.messenger.com")) {
            return false;
        }
        Intent intent;
        // These are substring checks over the whole URL, so a web address merely containing
        // "youtube" also goes out as a plain VIEW intent instead of the preferred browser.
        if (url.contains("market://") || url.contains("mailto:") || url.contains("play.google")
                || url.contains("tel:") || url.contains("intent:") || url.contains("youtube")
                || url.contains("vid:") || url.startsWith("geo:") || url.startsWith("google.streetview:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (url.startsWith("intent:")) {
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (java.net.URISyntaxException e) {
                    // An intent: link that cannot be parsed stays with the web view.
                    return false;
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With no component or selector and the BROWSABLE category, the intent resolves
                // only among activities that accept browsable links, not a class the link names.
                intent.setComponent(null);
                intent.setSelector(null);
            }
        } else {
            // Unset means Custom Tabs; an unknown value falls through to a plain VIEW intent.
            String browser = prefs.getString("browser_preference", BrowserType.ChromeCustomTabs.key);
            if (BrowserType.MakiBrowser.key.equals(browser)) {
                intent = new Intent(context, MakiBrowser.class);
                intent.setData(Uri.parse(url));
            } else if (BrowserType.ChromeCustomTabs.key.equals(browser)) {
                // A custom tab is a VIEW intent carrying the session extra, tinted like the app.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Bundle bundle = new Bundle();
                bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                intent.putExtras(bundle);
                intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", WebThemeInjector.getPrimaryColor(context));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Nothing handles the link: it stays in the head.
            return false;
        }
        // True tells the web view the link was handed off, so it does not load it too.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webView.listener != null) webView.listener.onPageStarted(url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Fires for every subresource (images, scripts), not only navigations, so the listener
        // sees many URLs per page.
        if (webView.listener != null) webView.listener.onUrlLoading(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView.listener != null) webView.listener.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (webView.listener != null) webView.listener.onError(errorCode, description, failingUrl);
    }
}
