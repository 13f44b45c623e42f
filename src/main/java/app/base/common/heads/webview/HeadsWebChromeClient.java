package app.base.common.heads.webview;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.peldevia.makibase.heads.webview.HeadsWebView;

/**
 * Chrome client of a chat head's page: the location is given only to the origin of the page the
 * head shows, and the answer is not remembered.
 */
public class HeadsWebChromeClient extends WebChromeClient {
    public final HeadsWebView webView;

    public HeadsWebChromeClient(HeadsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, isCurrentPageOrigin(origin), false);
    }

    public boolean isCurrentPageOrigin(String origin) {
        String current = webView.getUrl();
        if (origin == null || current == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri page = Uri.parse(current);
        return requested.getHost() != null
                && requested.getHost().equalsIgnoreCase(page.getHost())
                && requested.getScheme() != null
                && requested.getScheme().equalsIgnoreCase(page.getScheme());
    }
}
