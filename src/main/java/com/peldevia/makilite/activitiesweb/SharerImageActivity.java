/*
 * Hosts a WebView that opens the touch mobile site and lets content shared from other apps be
 * posted through it. onCreate sets up the WebView, cookies and text zoom, then installs a
 * WebViewClient that decides which URLs stay in the page and a WebChromeClient that answers the
 * page's file pickers, and finally passes the launching intent to handleShareIntent. A shared text
 * URL opens a composer page, while a shared image, video or audio stream is kept in streamUri.
 * While streamUri is set, each finished page runs the sp.js asset and each file picker request is
 * answered with that stream, until the page calls switchState through the "Checker" interface.
 * Otherwise the picker is a system chooser whose result comes back through onActivityResult to the
 * stored filePathCallback, and onStart may open the PIN screen when the lock preferences are on.
 */
package com.peldevia.makilite.activitiesweb;

import app.base.ThemedActivity;
import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.common.model.AppTheme;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makibase.pin.MakiPin;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SharerImageActivity extends ThemedActivity {
    /**
     * Stream from the last image, video or audio SEND intent; it stays set until switchState
     * clears it.
     */
    public Uri            streamUri;
    /**
     * Pending picker callback from the page; onActivityResult answers it once and then sets it
     * back to null.
     */
    public ValueCallback<Uri[]>  filePathCallback;
    /**
     * Path, with a "file:" prefix, of the temp file the camera app was asked to write into; it
     * becomes the result when the chooser returns OK without a data intent.
     */
    public String cameraPhotoPath;
    /**
     * Raw map from layout id to view, created on first use by findCachedView.
     */
    public HashMap viewCache;
    /**
     * Resources loaded since the last page start; onPageStarted sets it to 0 and onLoadResource
     * counts up from there.
     */
    public int           resourceLoadCount;

    /**
     * Request code for the file chooser; onActivityResult handles results only for this code.
     */
    public final int fileChooserRequestCode = 1;

    /**
     * Looks a view up with findViewById only when the map has no entry for the id, then stores it.
     * A null lookup is stored too, but because null counts as a miss it is looked up again on the
     * next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle bundle) {
        // Shows the WebView and themes the pull-to-refresh spinner, whose background is black for
        // DarkBlue and MaterialDark, dark_theme_main for Amoled, and the injector's primary color
        // for any other theme. Pulling down reloads the current page.
        super.onCreate(bundle);
        ((WebView) findCachedView(R.id.webView)).setVisibility(View.VISIBLE);
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setColorSchemeResources(android.R.color.white);
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setProgressBackgroundColorSchemeColor(
                getCurrentTheme() == AppTheme.DarkBlue
                ||  getCurrentTheme() == AppTheme.MaterialDark
                        ? ContextCompat.getColor(this, R.color.black)
                        : ((getCurrentTheme() == AppTheme.Amoled
                        ? ContextCompat.getColor(this, R.color.dark_theme_main)
                        : WebThemeInjector.getPrimaryColor(this))));
        ((SwipeRefreshLayout) findCachedView(R.id.maki_swipe)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                ((WebView) findCachedView(R.id.webView)).reload();
            }
        });

        // Same cached WebView used by the other calls; the clients below are installed on this
        // reference.
        WebView webView = (WebView)findCachedView(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(webView, "webView");
        WebSettings webSettings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings, "webView.settings");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Geolocation follows the "allow_location" preference, default false; a null preferences
        // object ends in a thrown exception instead of a default.
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        webSettings.setGeolocationEnabled(sharedPreferences.getBoolean("allow_location", false));
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setDisplayZoomControls(false);
        ((WebView) findCachedView(R.id.webView)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Cookies, including third-party ones, are accepted process-wide through the shared
        // CookieManager, plus third-party cookies for this WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies((WebView) findCachedView(R.id.webView), true);
        // Every request from this WebView sends this fixed desktop browser user agent instead of
        // the device default.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

        ((WebView) findCachedView(R.id.webView)).addJavascriptInterface(this, "Checker");
        // Apply the stored font size; invalid or out-of-range values are reset to 100
        try {
            // A missing key yields the default "100", so a fresh install gets 100% text zoom.
            SharedPreferences preferences = getPreferences();
            String string;
            if (preferences != null) {
                string = preferences.getString("font_size", "100");
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
            if (string == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // A non-numeric value such as "abc" throws NumberFormatException, which the catch
            // below handles with the same reset as an out-of-range value.
            int fontValue = Integer.valueOf(string);
            // Example: 120 is used as is and 140 stays 140, but 150 becomes 170 and 170 becomes
            // 190. A value of 0 or 200 is removed from preferences and zoom falls back to 100.
            if (1 <= fontValue && 170 >= fontValue) {
                if (fontValue > 140) {
                    fontValue += 20;
                }
                webSettings.setTextZoom(fontValue);
            } else {
                SharedPreferences resetPreferences = getPreferences();
                if (resetPreferences == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                resetPreferences.edit().remove("font_size").apply();
                webSettings.setTextZoom(100);
            }

        } catch (NumberFormatException e) {
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                preferences.edit().remove("font_size").apply();
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
            webSettings.setTextZoom(100);
        }

        ((WebView) findCachedView(R.id.webView)).loadUrl("https://touch.facebook.com/");
        // Routes navigation. Special URLs go to other apps, the site's own hosts load in place,
        // and any other host goes to AppUtils.openExternalUrl.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (view == null) {
                    Intrinsics.checkNotNullParameter(null, "view");
                    throw null;
                } else if (url == null) {
                    Intrinsics.checkNotNullParameter(null, "url");
                    throw null;
                } else if (!url.contains("market://")
                        &&  !url.contains("mailto:")
                        &&  !url.contains("play.google")
                        &&  !url.contains("tel:")
                        &&  !url.contains("intent:")
                        &&  !url.contains("youtube")
                        &&  !url.contains("vid:")) {
                    // A URL without a host is not Facebook's, so it goes to the link handler.
                    String host = Uri.parse(url).getHost();
                    if (host == null) {
                        return AppUtils.openExternalUrl(url, SharerImageActivity.this, getPreferences());
                    } else {
                        Intrinsics.checkNotNullExpressionValue(host, "Uri.parse(url).host!!");
                        if (!host.contains("facebook.com")) {
                            host = Uri.parse(url).getHost();
                            if (host == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }

                            Intrinsics.checkNotNullExpressionValue(host, "Uri.parse(url).host!!");
                            if (!host.contains("fbcdn.net")) {
                                host = Uri.parse(url).getHost();
                                if (host == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                }

                                Intrinsics.checkNotNullExpressionValue(host, "Uri.parse(url).host!!");
                                if (!host.contains("akamaihd.net")) {
                                    host = Uri.parse(url).getHost();
                                    if (host == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    }

                                    Intrinsics.checkNotNullExpressionValue(host, "Uri.parse(url).host!!");
                                    if (!host.startsWith("intent://user")) {
                                        host = Uri.parse(url).getHost();
                                        if (host == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }

                                        Intrinsics.checkNotNullExpressionValue(host, "Uri.parse(url).host!!");
                                        if (!host.contains("fb.me")) {
                                            SharerImageActivity linkHandler = SharerImageActivity.this;
                                            if (linkHandler == null) {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }

                                            return AppUtils.openExternalUrl(url, linkHandler, getPreferences());
                                        }
                                    }
                                }
                            }
                        }

                        // Returning false lets the WebView itself load the URL.
                        return false;
                    }
                } else {
                    // Returns true even when no app handles the intent, so these URLs never load
                    // in the WebView; a missing handler is only logged.
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView wv, String url, Bitmap favicon) {
                if (wv == null) {
                    Intrinsics.checkNotNullParameter(null, "view");
                    throw null;
                } else if (url == null) {
                    Intrinsics.checkNotNullParameter(null, "url");
                    throw null;
                } else {
                    // Shows the spinner and resets the counter, so each new page again gets
                    // styling on its first ten resources.
                    super.onPageStarted(wv, url, favicon);
                    WebThemeInjector.applyBackground(SharerImageActivity.this, wv);
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(R.id.maki_swipe);
                    Intrinsics.checkNotNullExpressionValue(swipeLayout, "maki_swipe");
                    swipeLayout.setRefreshing(true);
                    resourceLoadCount = 0;
                }
            }

            @Override
            public void onLoadResource(WebView wv, String url) {
                if (wv == null) {
                    Intrinsics.checkNotNullParameter(null, "view");
                    throw null;
                } else if (url == null) {
                    Intrinsics.checkNotNullParameter(null, "url");
                    throw null;
                } else {
                    SharerImageActivity activity = SharerImageActivity.this;
                    // Example: resources 1 to 10 each reapply the injected background and styles,
                    // the 10th also stops the spinner, and the 11th onward do nothing. Pages with
                    // fewer resources have their spinner stopped by onPageFinished.
                    ++activity.resourceLoadCount;
                    // Only the first ten resources of a page trigger the helpers
                    if (resourceLoadCount <= 10) {
                        WebThemeInjector.applyFacebookBackground(SharerImageActivity.this, wv);
                        WebThemeInjector.applyFacebookStyles(SharerImageActivity.this, wv);
                        if (resourceLoadCount == 10) {
                            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(R.id.maki_swipe);
                            Intrinsics.checkNotNullExpressionValue(swipeLayout, "maki_swipe");
                            swipeLayout.setRefreshing(false);
                        }

                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (view == null) {
                    Intrinsics.checkNotNullParameter(null, "view");
                    throw null;
                } else if (description == null) {
                    Intrinsics.checkNotNullParameter(null, "description");
                    throw null;
                } else if (failingUrl == null) {
                    Intrinsics.checkNotNullParameter(null, "failingUrl");
                    throw null;
                } else {
                    // Any reported load error shows the no-network toast and closes the activity,
                    // dropping whatever share was in progress.
                    Toasty.error(SharerImageActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG, true).show();
                    SharerImageActivity.this.finish();
                }
            }

            @Override
            @SuppressLint("ResourceAsColor")
            public void onPageFinished(WebView wv, String url) {
                if (wv == null) {
                    Intrinsics.checkNotNullParameter(null, "view");
                    throw null;
                } else if (url == null) {
                    Intrinsics.checkNotNullParameter(null, "url");
                    throw null;
                } else {
                    String script;
                    // sp.js is run on every finished page for as long as streamUri is set, not
                    // just the first one.
                    if (streamUri != null) {
                        script = AppUtils.readAsset(wv.getContext(), "sp.js");
                        wv.evaluateJavascript(script, null);
                    }

                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(R.id.maki_swipe);
                    Intrinsics.checkNotNullExpressionValue(swipeLayout, "maki_swipe");
                    // Stops the spinner even when fewer than ten resources were seen.
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        ((WebView) findCachedView(R.id.webView)).setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallB, FileChooserParams fileChooserParams) {
                if (webView == null) {
                    Intrinsics.checkNotNullParameter(null, "webView");
                    throw null;
                } else if (filePathCallB == null) {
                    Intrinsics.checkNotNullParameter(null, "filePathCallback");
                    throw null;
                } else if (fileChooserParams == null) {
                    Intrinsics.checkNotNullParameter(null, "fileChooserParams");
                    throw null;
                } else {
                    // A shared stream is handed to the page directly
                    if (streamUri != null){
                        filePathCallB.onReceiveValue(new Uri[]{streamUri});
                    }
                    filePathCallback = filePathCallB;

                    // A camera capture intent is built only when some app can resolve it, with its
                    // output pointed at a fresh temp file.
                    Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File photoFile = null;
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        try {
                            // An IOException while creating the file leaves photoFile null, and
                            // the camera intent is then dropped.
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                        } catch (IOException e) {
                        }

                        if (photoFile != null) {
                            // The "file:" prefix lets Uri.parse in onActivityResult turn the path
                            // straight back into a file URI.
                            cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(takePictureIntent.putExtra("output", Uri.fromFile(photoFile)), "takePictureIntent.putExt\u2026 Uri.fromFile(photoFile))");
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
                    contentIntent.addCategory("android.intent.category.OPENABLE");
                    contentIntent.setType("*/*");

                    // takePictureIntent is null only when a camera app resolved but no file was
                    // created; the chooser then lists just the content picker.
                    Intent[] intentArray = takePictureIntent != null ? (new Intent[]{takePictureIntent}) : (new Intent[0]);
                    if(streamUri == null) {
                        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
                        chooserIntent.putExtra("android.intent.extra.INTENT", contentIntent);
                        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
                        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArray);
                        startActivityForResult(chooserIntent, fileChooserRequestCode);
                    }
                    return true;
                }
            }

            // Creates an empty file named "JPEG_<current millis>_" plus a random part from
            // createTempFile, with a .jpg suffix, in the public Pictures directory. It throws
            // IOException when the file cannot be created.
            private final File createImageFile() throws IOException {
                String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory("Pictures");
                return File.createTempFile(imageFileName, ".jpg", storageDir);
            }
        });

        // Runs after the start page load was issued, so a matching share replaces it with the
        // composer or the m.facebook.com page.
        if(getIntent() != null) {
            Intent startIntent = getIntent();
            Intrinsics.checkNotNullExpressionValue(startIntent, "intent");
            handleShareIntent(startIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes, such as the lock screen started in onStart, are ignored
        // here. fileChooserRequestCode must stay distinct from pinRequestCode.
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            Uri[] results;
            Uri resultUri;
            // A cancelled chooser falls through and answers null.
            if (resultCode == RESULT_OK) {
                // A camera capture returns no data intent, so the stored photo path becomes the
                // single result. With no photo path, the page receives null.
                if (intent == null) {
                    if (cameraPhotoPath != null) {
                        results = new Uri[1];
                        resultUri = Uri.parse(cameraPhotoPath);
                        Intrinsics.checkNotNullExpressionValue(resultUri, "Uri.parse(mCameraPhotoPath)");
                        results[0] = resultUri;
                    } else {
                        results = null;
                    }
                } else {
                    // A picked item arrives as the intent's data string, for example a content
                    // URI, and is wrapped in a one-element array. An OK result with no data string
                    // also gives null.
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[1];
                        resultUri = Uri.parse(dataString);
                        Intrinsics.checkNotNullExpressionValue(resultUri, "Uri.parse(dataString)");
                        results[0] = resultUri;
                    } else {
                        results = null;
                    }
                }
            } else {
                results = null;
            }

            ValueCallback<Uri[]> callback = filePathCallback;
            if (callback == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                callback.onReceiveValue(results);
                // Cleared after the single answer, so a later result with the same request code is
                // ignored.
                filePathCallback = null;

            }
        }
    }

    // Called from the page script once the shared stream has been used
    @JavascriptInterface
    public final void switchState() {
        // Once cleared, onPageFinished stops running sp.js and later picker requests open the
        // normal chooser. JavascriptInterface calls come in on a background thread rather than the
        // UI thread.
        streamUri = null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_float;
    }

    @Override
    public void onResume() {
        // Undoes onPause, resuming the WebView and its timers, registering the context menu again
        // and reapplying the injected background.
        super.onResume();
        ((WebView) findCachedView(R.id.webView)).onResume();
        ((WebView) findCachedView(R.id.webView)).resumeTimers();
        registerForContextMenu((WebView) findCachedView(R.id.webView));
        WebThemeInjector.applyBackground(SharerImageActivity.this, (WebView)findCachedView(R.id.webView));
    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this one;
        // onResume resumes them.
        super.onPause();
        if(findCachedView(R.id.webView) != null) {
            unregisterForContextMenu((WebView) findCachedView(R.id.webView));
            ((WebView) findCachedView(R.id.webView)).onPause();
            ((WebView) findCachedView(R.id.webView)).pauseTimers();
        }

    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy, and the WebView must not be used after this
        // call.
        super.onDestroy();
        if(findCachedView(R.id.webView) != null) {
            ((WebView) findCachedView(R.id.webView)).removeAllViews();
            ((WebView) findCachedView(R.id.webView)).destroy();
        }

    }

    @Override
    public void onStart() {
        // The PIN screen opens on every start when "maki_locker" is true and "maki_locker_opener"
        // is true or missing. Its result comes back under pinRequestCode, which onActivityResult
        // ignores.
        super.onStart();
        SharedPreferences sharedPreferences = getPreferences();
        if (sharedPreferences == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (sharedPreferences.getBoolean("maki_locker", false)) {
            sharedPreferences = getPreferences();
            if (sharedPreferences == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (sharedPreferences.getBoolean("maki_locker_opener", true)) {
                Intent intent = new Intent(this, MakiPin.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, pinRequestCode);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent replaces the stored one, the start page is loaded again, and then the
        // share is handled. A null intent ends in a thrown exception.
        super.onNewIntent(intent);
        setIntent(intent);
        ((WebView) findCachedView(R.id.webView)).loadUrl("https://touch.facebook.com/");
        if (intent != null) {
            handleShareIntent(intent);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Handles two cases in order. A SEND with any type whose EXTRA_TEXT is a valid URL opens the
     * composer. A SEND with an image, video or audio type stores the stream and loads
     * m.facebook.com, so when both apply the later load wins.
     */
    public final void handleShareIntent(Intent intent) {
        if (Intrinsics.areEqual("android.intent.action.SEND", intent.getAction()) && intent.getType() != null
                && URLUtil.isValidUrl(intent.getStringExtra(Intent.EXTRA_TEXT))) {
            try {
                ((WebView) findCachedView(R.id.webView)).loadUrl("https://mbasic.facebook.com/composer/?text=" + URLEncoder.encode(intent.getStringExtra(Intent.EXTRA_TEXT), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Example: "image/png" or "video/mp4" reaches the stream branch, while "text/plain"
        // returns early and leaves any earlier streamUri untouched.
        if (Intrinsics.areEqual("android.intent.action.SEND", intent.getAction()) && intent.getType() != null) {
            String type = intent.getType();
            if (type == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                Intrinsics.checkNotNullExpressionValue(type, "intent.type!!");
                // Only image, video and audio streams are handled
                if (!type.startsWith("image/")) {
                    type = intent.getType();
                    if (type == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    Intrinsics.checkNotNullExpressionValue(type, "intent.type!!");
                    if (!type.startsWith("video/")) {
                        type = intent.getType();
                        if (type == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }

                        Intrinsics.checkNotNullExpressionValue(type, "intent.type!!");
                        if (!type.startsWith("audio/")) {
                            return;
                        }
                    }
                }

                // Without an EXTRA_STREAM extra streamUri becomes null, so the page loads but no
                // stream is injected or handed to pickers.
                streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                ((WebView) findCachedView(R.id.webView)).loadUrl("https://m.facebook.com");
            }
        }
    }
}
