/*
 * Handles navigation and page events for the Messenger web view. Page events go to the
 * WebViewMessenger's listener when one is set: resource loads as onPageStarted, page finish as
 * onPageFinished, page start as onFaviconReceived, and load errors as onUrlChanged with the
 * failing URL. Links are tried in order against the photo viewer, in-view Messenger and CDN loads,
 * other apps, Facebook hosts, the external-URL handlers, and finally the listener.
 */
package app.webview;

import app.browser.support.UrlUtils;

import app.common.AppUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peldevia.maki.R;
import com.peldevia.makibase.webview.WebViewMessenger;

import es.dmoral.toasty.Toasty;

import java.net.URISyntaxException;
import java.util.Objects;

public class MessengerWebViewClient extends WebViewClient {
    public final WebViewMessenger messenger;
    public final Context context;
    public final SharedPreferences preferences;

    public MessengerWebViewClient(WebViewMessenger messenger, Context context, SharedPreferences preferences) {
        super();
        this.messenger = messenger;
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (messenger.listener != null) messenger.listener.onPageStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (messenger.listener != null) messenger.listener.onPageFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (messenger.listener != null) messenger.listener.onFaviconReceived(url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (messenger.listener != null) messenger.listener.onUrlChanged(failingUrl);
    }

    /**
     * Returning false lets the WebView load the URL itself; true means it was handled here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        String processedUrl = UrlUtils.cleanUrl(url);

        // images open in the photo viewer
        String imagePath = String.valueOf(Uri.parse(processedUrl).getPath());
        // This check runs first, so an image on a Messenger or CDN host still opens in the viewer.
        // Hosts containing scontent match whatever the path is.
        if (String.valueOf(Uri.parse(processedUrl).getHost()).contains("scontent") || imagePath.endsWith(".jpg")
                || imagePath.endsWith(".png") || imagePath.endsWith(".gif")) {
            // The viewer is started by an action string made of the app package plus .PhotoViewer,
            // with the URL in the url extra.
            Intent photoIntent = new Intent(AppUtils.getAppPackage(context) + ".PhotoViewer");
            photoIntent.putExtra("url", processedUrl);
            context.startActivity(photoIntent);
            return true;
        }

        String host = String.valueOf(Uri.parse(processedUrl).getHost());
        if (UrlUtils.isDomainOrSubdomain(host, "messenger.com")
                && !processedUrl.contains("l.messenger.com")
                || UrlUtils.isDomainOrSubdomain(host, "fbcdn.net")
                || UrlUtils.isDomainOrSubdomain(host, "akamaihd.net")
                || processedUrl.startsWith("intent://user")) {
            return false;
        }
        // These tests use contains, so a link whose query mentions youtube also leaves the
        // WebView. Only geo: and google.streetview: must start the URL.
        if (processedUrl.contains("market://") || processedUrl.contains("mailto:")
                || processedUrl.contains("play.google") || processedUrl.contains("tel:")
                || processedUrl.contains("intent:") || processedUrl.contains("youtube")
                || processedUrl.contains("vid:") || processedUrl.startsWith("geo:")
                || processedUrl.startsWith("google.streetview:")) {
            try {
                Intent sendIntent;
                // Only intent: links are parsed as intents, with the browsable category and no
                // component or selector; the rest open through ACTION_VIEW.
                if (processedUrl.startsWith("intent:")) {
                    sendIntent = Intent.parseUri(processedUrl, Intent.URI_INTENT_SCHEME);
                    sendIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    sendIntent.setComponent(null);
                    sendIntent.setSelector(null);
                } else {
                    sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(processedUrl));
                }
                context.startActivity(sendIntent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                // A parse error or a missing app shows a toast, and the link still counts as
                // handled.
                Toasty.info(context, context.getString(R.string.error_opening), Toast.LENGTH_LONG, false).show();
            }
            return true;
        }
        // Any host ending in facebook.com, including subdomains, goes to AppUtils.openUrl.
        if (String.valueOf(Uri.parse(processedUrl).getHost()).endsWith("facebook.com")) {
            AppUtils.openUrl(processedUrl, context);
            return true;
        }
        if (AppUtils.openExternalUrl(processedUrl, context, preferences)) {
            return true;
        }
        if (AppUtils.isExternalUrl(processedUrl, context)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(processedUrl));
            context.startActivity(i);
            return true;
        }
        // With no listener, a toast is shown, and returning false lets the WebView try the URL
        // itself.
        if (messenger.listener != null) return messenger.listener.shouldOverrideUrl(processedUrl);
        Toasty.info(context, context.getString(R.string.error_opening), Toast.LENGTH_LONG, false).show();
        return false;
    }
}
