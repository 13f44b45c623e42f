/*
 * Shows one Messenger profile page, opened from an intent carrying the "LINK", "ORIG" and "NAME"
 * extras. The activity registers itself as the web view listener and as a JavaScript interface
 * named "Downloader", so page script can call showActivity and openSearch. The inConversation
 * flag, set by openSearch and cleared by back, chooses which CSS is injected and makes back reload
 * the profile. Menu items start the heads service with the original URL, or open an audio or video
 * call once the permissions are held.
 */
package com.peldevia.makibase.activitiesweb.messenger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevia.maki.R;
import com.peldevia.makibase.heads.HeadsService;
import com.peldevia.makibase.webview.WebViewMessenger;

import app.base.system.OverlayPermission;
import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.common.model.MediaType;
import app.ui.webview.WebBrowserActivity;

import es.dmoral.toasty.Toasty;

public final class MessengerProfileActivity extends WebBrowserActivity implements WebViewMessenger.MessengerListener {

    /**
     * Request code for the overlay permission screen, matched in onActivityResult.
     */
    public int overlayRequestCode = 1000;
    public boolean overlayGranted;
    public String profileLink;
    public String originalUrl;
    /**
     * True after openSearch has loaded the conversation view, and false again after back.
     */
    public boolean inConversation;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;

            case R.id.maki_heads:
                HeadsService service = new HeadsService(this);
                // The static pending URL fields are set before the service is started.
                HeadsService.pendingUrl = originalUrl;
                HeadsService.hasPendingUrl = true;
                service.context.startService(new Intent(service.context, HeadsService.class));
                // The service is started even without the overlay permission; the permission
                // screen is requested afterwards. Its result updates overlayGranted, so later taps
                // skip the request.
                if (!overlayGranted && !OverlayPermission.canDrawOverlays(this)) {
                    Intent intent = OverlayPermission.requestIntent(MessengerProfileActivity.this);
                    startActivityForResult(intent, overlayRequestCode);
                }
                break;

            case R.id.maki_call:
                // On M and above, missing permissions are requested and no call is opened by this
                // tap. Below M, the call opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !AppUtils.hasPermissions(audioPermissions, MessengerProfileActivity.this)) {
                    requestMissingPermissions(audioPermissions);
                } else {
                    openCallActivity(originalUrl, MediaType.AUDIO);
                }
                break;

            case R.id.maki_video:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !AppUtils.hasPermissions(cameraPermissions, MessengerProfileActivity.this)) {
                    requestMissingPermissions(cameraPermissions);
                } else {
                    openCallActivity(originalUrl, MediaType.VIDEO);
                }
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (overlayRequestCode == requestCode) {
            overlayGranted = OverlayPermission.canDrawOverlays(this);
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "Downloader" is the name page script uses; the script injected in onPageFinished calls
        // Downloader.openSearch().
        getWebView().addJavascriptInterface(this, "Downloader");
        getWebView().setListener(this);

        profileLink = getIntent().getStringExtra("LINK");
        originalUrl = getIntent().getStringExtra("ORIG");
        String name = getIntent().getStringExtra("NAME");

        TextView titleView = findViewById(R.id.profile_name_menu);
        titleView.setText(name);
        getWebView().loadUrl(profileLink);
    }

    @Override
    public int provideLayoutId() {
        return R.layout.activity_messenger;
    }

    @Override
    public void onUrlChanged(String url) {
        permissionGranted = AppUtils.handleLoadError(getWebView(), url, permissionGranted, findViewById(R.id.parent_layout), this);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        boolean handled = false;

        // Only links outside Messenger, or wrapped by l.messenger.com, are handled here
        if (!url.contains("messenger") || url.contains("l.messenger.com")) {
            // && binds tighter than ||, so a URL is downloaded if it is a download URL and
            // downloading is allowed, or if it contains "cdn.fbsbx.com".
            if (AppUtils.isDownloadUrl(url) && AppUtils.canDownload(this) ||
                    url.contains("cdn.fbsbx.com")) {
                Toasty.info(this, getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, false).show();
                AppUtils.downloadFile(url, this);
                return true;
            }

            String host = Uri.parse(url).getHost();

            // External browser
            if (host == null || !host.endsWith("facebook.com")) {
                return AppUtils.openExternalUrl(url, this, getPreferences());
            }

            AppUtils.openUrl(url, this);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPageStarted(String url) {
        // Full-size photo URLs open the photo viewer and stop the load, yet the script and CSS
        // injection below still run.
        if (url.contains("photo/view_full_size/")) {
            openPhotoViewer(url);
            getWebView().stopLoading();
        }

        WebView view = getWebView();
        if (view != null) {
            view.evaluateJavascript(AppUtils.readAsset(this, "mc.js"), null);
        }

        // The limit here is 15, so sixteen injections run (0 to 15) and the view is shown when the
        // counter reaches 15.
        if (progressState <= 15) {
            WebThemeInjector.applyMessengerTheme(this, getWebView());

            if (inConversation)
                WebThemeInjector.injectCss(this, getWebView(), "messenger/conversation.css");
            else
                WebThemeInjector.injectCss(this, getWebView(), "messenger/profile.css");

            progressState++;
            if (progressState == 15) getWebView().setVisibility(View.VISIBLE);
        }
    }

    @JavascriptInterface
    public final void showActivity(String id) {
        AppUtils.openUrl(id, this);
    }

    /**
     * The "makiloader" attribute marks the first button so repeated finishes do not attach a
     * second click listener.
     */
    @Override
    public void onPageFinished(String url) {
        // Restyle the info side panel
        getWebView().evaluateJavascript("var sidePanel = document.querySelector('div[data-testid=\"info_panel\"]');\n" +
                "sidePanel.setAttribute('class', '_4_j5');", null);

        // Route clicks on the first button to openSearch()
        getWebView().evaluateJavascript("var allButtons = document.querySelectorAll('._3szo');\n" +
                "if(!allButtons[0].hasAttribute(\"makiloader\")) {\n" +
                "allButtons[0].setAttribute('makiloader', 'vkad');\n" +
                "allButtons[0].addEventListener('click', function(event) {Downloader.openSearch();});" +
                "}", null);
    }

    @Override
    public void onFaviconReceived(String url, Bitmap icon) {
        WebThemeInjector.applyMessengerTheme(this, getWebView());

        // Resetting the counter restarts the injection in onPageStarted for the new page.
        progressState = 0;
    }

    @JavascriptInterface
    public final void openSearch() {
        // JavaScript interface calls arrive off the main thread, and WebView methods must run on
        // it, so the load is posted. A URL ".../t/abc" becomes ".../t/abc?q=".
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(getWebView().getUrl() + "?q=");
                inConversation = true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving the conversation reloads the profile link instead of closing the activity.
        if (inConversation) {
            inConversation = false;
            getWebView().loadUrl(profileLink);
        } else {
            super.onBackPressed();
        }
    }
}
