package com.peldevia.makilite.activitiesweb;

import app.core.common.ViewIds;
import app.core.common.activities.ThemedActivity;
import app.core.common.links.LinkHandler;
import app.core.common.theme.AppTheme;

import android.annotation.SuppressLint;
import android.content.Context;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.maki.R;
import com.peldevia.makilite.pin.MakiPin;

import h.g.f.a_2;
import h.t.w;

import j.a.a.d;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import m.l.c.i_2;
import m.q.f;

public final class SharerImageActivity extends ThemedActivity {
    public Uri            streamUri;
    public ValueCallback<Uri[]>  filePathCallback;
    public String cameraPhotoPath;
    public HashMap viewCache;
    public int           resourceLoadCount;

    /**
     * Request code for the chooser started in onShowFileChooser; onActivityResult matches on it.
     */
    public final int fileChooserRequestCode = 1;

    /**
     * View lookups are cached by id. A null result is stored too, but it reads the same as a miss,
     * so the lookup is retried on the next call.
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
        super.onCreate(bundle);
        ((WebView) findCachedView(ViewIds.webView)).setVisibility(0);
        ((SwipeRefreshLayout) findCachedView(ViewIds.maki_swipe)).setColorSchemeResources(android.R.color.white);
        ((SwipeRefreshLayout) findCachedView(ViewIds.maki_swipe)).setProgressBackgroundColorSchemeColor(
                getAppTheme() == AppTheme.DarkBlue
                ||  getAppTheme() == AppTheme.MaterialDark
                        ? a_2.a(this, R.color.black)
                        : ((getAppTheme() == AppTheme.Amoled
                        ? a_2.a(this, R.color.dark_theme_main)
                        : w.b(this))));
        ((SwipeRefreshLayout) findCachedView(ViewIds.maki_swipe)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                ((WebView) findCachedView(ViewIds.webView)).reload();
            }
        });

        WebView webView = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView, "webView");
        WebSettings webSettings = webView.getSettings();
        i_2.a(webSettings, "webView.settings");
        webSettings.setJavaScriptEnabled(true);

        WebView webView2 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView2, "webView");
        WebSettings webSettings2 = webView2.getSettings();
        i_2.a(webSettings2, "webView.settings");
        // 2 is MIXED_CONTENT_COMPATIBILITY_MODE.
        webSettings2.setMixedContentMode(2);

        WebView webView3 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView3, "webView");
        WebSettings webSettings3 = webView3.getSettings();
        i_2.a(webSettings3, "webView.settings");
        webSettings3.setJavaScriptCanOpenWindowsAutomatically(true);

        WebView webView4 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView4, "webView");
        WebSettings webSettings4 = webView4.getSettings();
        SharedPreferences sharedPreferences = getAppPreferences();
        // A null here never proceeds: the throw below always ends onCreate.
        if (sharedPreferences == null) {
            i_2.a();
            throw null;
        }
        // Location access follows the "allow_location" setting and is off when it was never set.
        webSettings4.setGeolocationEnabled(sharedPreferences.getBoolean("allow_location", false));
        WebView webView5 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView5, "webView");
        WebSettings webSettings5 = webView5.getSettings();
        i_2.a(webSettings5, "webView.settings");
        webSettings5.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        WebView webView6 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView6, "webView");
        WebSettings webSettings6 = webView6.getSettings();
        i_2.a(webSettings6, "webView.settings");
        webSettings6.setDisplayZoomControls(false);
        ((WebView) findCachedView(ViewIds.webView)).setLayerType(2, null);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are switched per WebView, separately from the global cookie switch
        // above.
        cookieManager.setAcceptThirdPartyCookies((WebView) findCachedView(ViewIds.webView), true);
        WebView webView7 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView7, "webView");
        WebSettings webSettings7 = webView7.getSettings();
        i_2.a(webSettings7, "webView.settings");
        // This fixed user agent is sent with every request from this WebView.
        webSettings7.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

        ((WebView) findCachedView(ViewIds.webView)).addJavascriptInterface(this, "Checker");
        // Apply the stored font size; invalid or out-of-range values are reset to 100
        try {
            SharedPreferences preferences = getAppPreferences();
            String string;
            if (preferences != null) {
                string = preferences.getString("font_size", "100");
            } else {
                i_2.a();
                throw null;
            }
            if (string == null) {
                i_2.a();
                throw null;
            }

            // A non-numeric value such as "abc" or an empty string throws NumberFormatException
            // here. The catch below then resets to 100, as for an out-of-range value.
            int fontValue = Integer.valueOf(string);
            if (1 <= fontValue && 170 >= fontValue) {
                WebView webView8;
                WebSettings webSettings8;
                // Values above 140 get 20 more points of text zoom, so 150 becomes 170 and the
                // largest accepted value, 170, becomes 190. Values from 1 to 140 are used as
                // stored.
                if (fontValue > 140) {
                    fontValue += 20;
                }
                webView8 = (WebView)findCachedView(ViewIds.webView);
                i_2.a(webView8, "webView");
                webSettings8 = webView8.getSettings();
                i_2.a(webSettings8, "webView.settings");
                webSettings8.setTextZoom(fontValue);
            } else {
                SharedPreferences resetPreferences = getAppPreferences();
                if (resetPreferences == null) {
                    i_2.a();
                    throw null;
                }
                // Removing the key makes the next start read the default "100" instead of failing
                // on the same value again.
                resetPreferences.edit().remove("font_size").apply();
                WebView webView9 = (WebView)findCachedView(ViewIds.webView);
                i_2.a(webView9, "webView");
                WebSettings webSettings9 = webView9.getSettings();
                i_2.a(webSettings9, "webView.settings");
                webSettings9.setTextZoom(100);
            }

        } catch (NumberFormatException e) {
            SharedPreferences preferences = getAppPreferences();
            if (preferences != null) {
                preferences.edit().remove("font_size").apply();
            } else {
                i_2.a();
                throw null;
            }
            WebView webView12 = (WebView)findCachedView(ViewIds.webView);
            i_2.a(webView12, "webView");
            WebSettings webSettings12 = webView12.getSettings();
            i_2.a(webSettings12, "webView.settings");
            webSettings12.setTextZoom(100);
        }

        ((WebView) findCachedView(ViewIds.webView)).loadUrl("https://touch.facebook.com/");
        WebView webView15 = (WebView)findCachedView(ViewIds.webView);
        i_2.a(webView15, "webView");
        webView15.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (view == null) {
                    i_2.a("view");
                    throw null;
                } else if (url == null) {
                    i_2.a("url");
                    throw null;
                } else if (!f.a((CharSequence)url, (CharSequence)"market://", false, 2)
                        &&  !f.a((CharSequence)url, (CharSequence)"mailto:", false, 2)
                        &&  !f.a((CharSequence)url, (CharSequence)"play.google", false, 2)
                        &&  !f.a((CharSequence)url, (CharSequence)"tel:", false, 2)
                        &&  !f.a((CharSequence)url, (CharSequence)"intent:", false, 2)
                        &&  !f.a((CharSequence)url, (CharSequence)"youtube", false, 2)
                        &&  !f.a((CharSequence)url, (CharSequence)"vid:", false, 2)) {
                    // A URL without a host never gets past here: the throw below always ends the
                    // method.
                    String host = Uri.parse(url).getHost();
                    if (host == null) {
                        i_2.a();
                        throw null;
                    } else {
                        i_2.a(host, "Uri.parse(url).host!!");
                        if (!f.a(host, "facebook.com", false, 2)) {
                            host = Uri.parse(url).getHost();
                            if (host == null) {
                                i_2.a();
                                throw null;
                            }

                            i_2.a(host, "Uri.parse(url).host!!");
                            if (!f.a(host, "fbcdn.net", false, 2)) {
                                host = Uri.parse(url).getHost();
                                if (host == null) {
                                    i_2.a();
                                    throw null;
                                }

                                i_2.a(host, "Uri.parse(url).host!!");
                                if (!f.a(host, "akamaihd.net", false, 2)) {
                                    host = Uri.parse(url).getHost();
                                    if (host == null) {
                                        i_2.a();
                                        throw null;
                                    }

                                    i_2.a(host, "Uri.parse(url).host!!");
                                    if (!f.c(host, "intent://user", false, 2)) {
                                        host = Uri.parse(url).getHost();
                                        if (host == null) {
                                            i_2.a();
                                            throw null;
                                        }

                                        i_2.a(host, "Uri.parse(url).host!!");
                                        if (!f.a(host, "fb.me", false, 2)) {
                                            // Only URLs that fail every host test reach the link
                                            // handler, whose result decides whether the WebView
                                            // skips the load.
                                            LinkHandler linkHandler = getLinkHandler();
                                            if (linkHandler == null) {
                                                i_2.a();
                                                throw null;
                                            }

                                            return linkHandler.e(url);
                                        }
                                    }
                                }
                            }
                        }

                        // Any passing host test lands here, so the WebView loads the URL itself.
                        return false;
                    }
                } else {
                    // The schemes and app links tested above are handed to another app. Returning
                    // true keeps the WebView from loading them itself.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView wv, String url, Bitmap favicon) {
                if (wv == null) {
                    i_2.a("view");
                    throw null;
                } else if (url == null) {
                    i_2.a("url");
                    throw null;
                } else {
                    super.onPageStarted(wv, url, favicon);
                    w.a((Context)SharerImageActivity.this, wv);
                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(ViewIds.maki_swipe);
                    i_2.a(swipeLayout, "maki_swipe");
                    swipeLayout.setRefreshing(true);
                    // Resetting at each page start gives every page its own ten resource
                    // callbacks. Without it the helpers would stop running after the first page.
                    resourceLoadCount = 0;
                }
            }

            @Override
            public void onLoadResource(WebView wv, String url) {
                if (wv == null) {
                    i_2.a("view");
                    throw null;
                } else if (url == null) {
                    i_2.a("url");
                    throw null;
                } else {
                    SharerImageActivity activity = SharerImageActivity.this;
                    ++activity.resourceLoadCount;
                    // Only the first ten resources of a page trigger the helpers
                    if (resourceLoadCount <= 10) {
                        w.f(SharerImageActivity.this, wv);
                        w.c(SharerImageActivity.this, wv);
                        // The tenth resource hides the refresh indicator even if the page has not
                        // finished, so a page that keeps loading does not leave the spinner up.
                        if (resourceLoadCount == 10) {
                            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(ViewIds.maki_swipe);
                            i_2.a(swipeLayout, "maki_swipe");
                            swipeLayout.setRefreshing(false);
                        }

                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (view == null) {
                    i_2.a("view");
                    throw null;
                } else if (description == null) {
                    i_2.a("description");
                    throw null;
                } else if (failingUrl == null) {
                    i_2.a("failingUrl");
                    throw null;
                } else {
                    // Any error reported for the page closes the activity after the toast; the
                    // share is not retried.
                    d.b(SharerImageActivity.this, getString(R.string.no_network), 1).show();
                    SharerImageActivity.this.finish();
                }
            }

            @Override
            @SuppressLint("ResourceAsColor")
            public void onPageFinished(WebView wv, String url) {
                if (wv == null) {
                    i_2.a("view");
                    throw null;
                } else if (url == null) {
                    i_2.a("url");
                    throw null;
                } else {
                    String script;
                    // The sp.js script is injected after every finished page while a shared stream
                    // is pending. It stops once the page calls Checker.switchState and streamUri
                    // becomes null.
                    if (streamUri != null) {
                        script = w.a(wv.getContext(), "sp.js");
                        wv.evaluateJavascript(script, (ValueCallback)null);
                    }

                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)findCachedView(ViewIds.maki_swipe);
                    i_2.a(swipeLayout, "maki_swipe");
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        ((WebView) findCachedView(ViewIds.webView)).setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallB, FileChooserParams fileChooserParams) {
                if (webView == null) {
                    i_2.a("webView");
                    throw null;
                } else if (filePathCallB == null) {
                    i_2.a("filePathCallback");
                    throw null;
                } else if (fileChooserParams == null) {
                    i_2.a("fileChooserParams");
                    throw null;
                } else {
                    // A shared stream is handed to the page directly
                    if (streamUri != null){
                        filePathCallB.onReceiveValue(new Uri[]{streamUri});
                    }
                    // The callback is stored in every case. onActivityResult answers and clears it
                    // only for the chooser's request code.
                    filePathCallback = filePathCallB;

                    Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    File photoFile = null;
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                        } catch (IOException e) {
                        }

                        // If the temporary file could not be created, the camera entry is dropped
                        // and only the content picker remains in the chooser.
                        if (photoFile != null) {
                            // The "file:" prefix makes Uri.parse in onActivityResult yield a file
                            // URI for the photo the camera writes through the "output" extra.
                            cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            i_2.a(takePictureIntent.putExtra("output", Uri.fromFile(photoFile)), "takePictureIntent.putExt\u2026 Uri.fromFile(photoFile))");
                        } else {
                            takePictureIntent = null;
                        }
                    }

                    Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
                    contentIntent.addCategory("android.intent.category.OPENABLE");
                    contentIntent.setType("*/*");

                    Intent[] intentArray = takePictureIntent != null ? (new Intent[]{takePictureIntent}) : (new Intent[0]);
                    // With a pending stream no chooser is shown. Returning true in both cases
                    // tells the WebView this activity owns the file request.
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

            // createTempFile adds a unique part between prefix and suffix, so two shots in the
            // same millisecond still get distinct files. An unwritable Pictures directory surfaces
            // as IOException.
            private final File createImageFile() throws IOException {
                String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory("Pictures");
                return File.createTempFile(imageFileName, ".jpg", storageDir);
            }
        });

        // Share handling comes after both clients are installed, so its page loads pass through
        // them.
        if(getIntent() != null) {
            Intent startIntent = getIntent();
            i_2.a(startIntent, "intent");
            handleShareIntent(startIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes, such as the lock screen started in onStart, are ignored
        // here. fileChooserRequestCode must stay distinct from getLockRequestCode().
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            Uri[] results;
            Uri resultUri;
            // -1 is RESULT_OK. A cancelled chooser falls through and answers null.
            if (resultCode == -1) {
                // A camera capture written to the "output" file returns no data intent, so the
                // saved photo path is used instead.
                if (intent == null) {
                    if (cameraPhotoPath != null) {
                        results = new Uri[1];
                        resultUri = Uri.parse(cameraPhotoPath);
                        i_2.a(resultUri, "Uri.parse(mCameraPhotoPath)");
                        results[0] = resultUri;
                    } else {
                        results = null;
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[1];
                        resultUri = Uri.parse(dataString);
                        i_2.a(resultUri, "Uri.parse(dataString)");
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
                i_2.a();
                throw null;
            } else {
                callback.onReceiveValue(results);
                // The callback is answered once, with null on cancel, and then dropped, since the
                // WebView expects exactly one answer per request.
                filePathCallback = null;

            }
        }
    }

    // Called from the page script once the shared stream has been used
    @JavascriptInterface
    public final void switchState() {
        streamUri = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_float;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WebView) findCachedView(ViewIds.webView)).onResume();
        ((WebView) findCachedView(ViewIds.webView)).resumeTimers();
        registerForContextMenu((WebView) findCachedView(ViewIds.webView));
        w.a((Context)SharerImageActivity.this, (WebView)findCachedView(ViewIds.webView));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(findCachedView(ViewIds.webView) != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
            // one; onResume resumes them.
            unregisterForContextMenu((WebView) findCachedView(ViewIds.webView));
            ((WebView) findCachedView(ViewIds.webView)).onPause();
            ((WebView) findCachedView(ViewIds.webView)).pauseTimers();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before the WebView is destroyed.
        if(findCachedView(ViewIds.webView) != null) {
            ((WebView) findCachedView(ViewIds.webView)).removeAllViews();
            ((WebView) findCachedView(ViewIds.webView)).destroy();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = getAppPreferences();
        if (sharedPreferences == null) {
            i_2.a();
            throw null;
        } else if (sharedPreferences.getBoolean("maki_locker", false)) {
            sharedPreferences = getAppPreferences();
            if (sharedPreferences == null) {
                i_2.a();
                throw null;
            } else if (sharedPreferences.getBoolean("maki_locker_opener", true)) {
                Intent intent = new Intent(this, MakiPin.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, getLockRequestCode());
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest share. The base page loads first, so an
        // intent that is not a share still leaves it shown.
        setIntent(intent);
        ((WebView) findCachedView(ViewIds.webView)).loadUrl("https://touch.facebook.com/");
        if (intent != null) {
            handleShareIntent(intent);
        } else {
            i_2.a();
            throw null;
        }
    }

    public final void handleShareIntent(Intent intent) {
        if (i_2.a("android.intent.action.SEND", (Object) intent.getAction()) && intent.getType() != null
                && URLUtil.isValidUrl(intent.getStringExtra(Intent.EXTRA_TEXT))) {
            // Shared text that is a valid URL opens the composer with the text form-encoded, e.g.
            // "a b&c" becomes "a+b%26c".
            try {
                ((WebView) findCachedView(ViewIds.webView)).loadUrl("https://mbasic.facebook.com/composer/?text=" + URLEncoder.encode(intent.getStringExtra(Intent.EXTRA_TEXT), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // This check runs independently of the one above, so a media share issues its load after
        // the composer load.
        if (i_2.a("android.intent.action.SEND", (Object) intent.getAction()) && intent.getType() != null) {
            String type = intent.getType();
            if (type == null) {
                i_2.a();
                throw null;
            } else {
                i_2.a(type, "intent.type!!");
                // Only image, video and audio streams are handled
                if (!f.c(type, "image/", false, 2)) {
                    type = intent.getType();
                    if (type == null) {
                        i_2.a();
                        throw null;
                    }

                    i_2.a(type, "intent.type!!");
                    if (!f.c(type, "video/", false, 2)) {
                        type = intent.getType();
                        if (type == null) {
                            i_2.a();
                            throw null;
                        }

                        i_2.a(type, "intent.type!!");
                        if (!f.c(type, "audio/", false, 2)) {
                            return;
                        }
                    }
                }

                // The stream URI stays set until the page calls switchState. Meanwhile
                // onShowFileChooser hands it over instead of opening a chooser.
                streamUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                ((WebView) findCachedView(ViewIds.webView)).loadUrl("https://m.facebook.com");
            }
        }
    }
}
