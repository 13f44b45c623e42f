/*
 * Base activity for screens that host a WebViewMessenger; subclasses supply the layout through
 * provideLayoutId, which getLayoutResId passes to ThemedActivity. onCreate sets up the toolbar and
 * finds the web view, then attaches a DownloadBridge for page scripts. The lifecycle methods pause
 * and resume the view along with the activity, turning its context menu and JavaScript timers off
 * and on, and onResume reapplies the themed background. The webView field is assigned in onCreate;
 * getWebView and each lifecycle method throw if they run while it is still null.
 */
package app.ui.webview;

import app.base.ThemedActivity;
import app.common.javascript.DownloadBridge;
import app.browser.support.WebThemeInjector;
import app.common.model.MediaType;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.messenger.CallActivity;
import com.peldevia.makibase.webview.WebViewMessenger;

import kotlin.jvm.internal.Intrinsics;

public abstract class WebBrowserActivity extends ThemedActivity {

    public boolean permissionGranted;
    public int progressState;

    public WebViewMessenger webView;

    /**
     * Camera together with microphone, and microphone alone, as arrays of Android permission
     * names.
     */
    public final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    public abstract int provideLayoutId();

    /**
     * Throws UninitializedPropertyAccessException when called before onCreate has assigned
     * webView.
     */
    public final WebViewMessenger getWebView() {
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            return webViewMessenger;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webView");
        // Never reached, because the call above always throws; it is there so the method has no
        // path that ends without a return or a throw.
        throw null;
    }

    /**
     * Starts CallActivity with the url in extra LINK and the media type in extra TYPE;
     * checkNotNullParameter throws if either argument is null.
     */
    public final void openCallActivity(String url, MediaType type) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(type, "type");

        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("LINK", url);
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return this.provideLayoutId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar and webView are looked up after super.onCreate, and each lookup is checked
        // for null, so the layout in place by then has to contain both ids or onCreate throws.
        View findViewById = findViewById(R.id.toolbar);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.toolbar)");
        setToolbar((Toolbar) findViewById);
        initToolbar(getToolbar());
        View findViewById2 = findViewById(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.webView)");
        WebViewMessenger webViewMessenger = (WebViewMessenger) findViewById2;
        this.webView = webViewMessenger;
        if (webViewMessenger != null) {
            // addJavascriptInterface exposes the bridge to page JavaScript as the global object
            // Downloader; pages loaded afterwards can call it.
            webViewMessenger.addJavascriptInterface(new DownloadBridge(this, getPreferences()), "Downloader");
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first; removeAllViews then detaches the view's children before
        // destroy releases the WebView, after which the view must not be used again.
        super.onDestroy();
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            webViewMessenger.removeAllViews();
            WebViewMessenger webViewMessenger2 = this.webView;
            if (webViewMessenger2 != null) {
                webViewMessenger2.destroy();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebViewMessenger webViewMessenger = this.webView;
        if (webViewMessenger != null) {
            // Context menu registration is dropped here and restored in onResume, so the two stay
            // paired across pause and resume.
            unregisterForContextMenu(webViewMessenger);
            WebViewMessenger webViewMessenger2 = this.webView;
            if (webViewMessenger2 != null) {
                webViewMessenger2.onPause();
                WebViewMessenger webViewMessenger3 = this.webView;
                if (webViewMessenger3 != null) {
                    // pauseTimers is process-wide: it pauses JavaScript timers and layout work for
                    // every WebView in the app, not only this one, until resumeTimers runs in
                    // onResume.
                    webViewMessenger3.pauseTimers();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewMessenger viewMessenger = this.webView;
        if (viewMessenger != null) {
            viewMessenger.onResume();
            WebViewMessenger webViewMessenger2 = this.webView;
            if (webViewMessenger2 != null) {
                webViewMessenger2.resumeTimers();
                WebViewMessenger webViewMessenger3 = this.webView;
                if (webViewMessenger3 != null) {
                    registerForContextMenu(webViewMessenger3);
                    WebViewMessenger webViewMessenger4 = this.webView;
                    if (webViewMessenger4 != null) {
                        // Reapplied on every resume, after the view and timers restart and the
                        // context menu is registered again.
                        WebThemeInjector.applyBackground(this, webViewMessenger4);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }
}
