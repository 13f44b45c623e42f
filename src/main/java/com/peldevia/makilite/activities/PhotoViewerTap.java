/*
 * Shows one image full screen with pinch zoom, plus a menu to copy, save or share it. The image
 * comes either from the url extra, which Glide loads directly, or from the page extra: a hidden
 * WebView loads that page and, after each resource, runs a script that reports a photo address
 * back through the image JavaScript interface to handleImageUrl. handleImageUrl stores the
 * address, loads it and releases the WebView. Save and share first request storage permission;
 * pendingSave and pendingAction carry the chosen action to onRequestPermissionsResult, which
 * queues a DownloadManager download or hands a bitmap to ShareImageTarget.
 */
package com.peldevia.makilite.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import app.browser.support.WebThemeInjector;
import app.common.AppUtils;
import app.javascript.ImageJsInterface;
import app.javascript.ImageUrlHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.maki.R;
import com.peldevia.makilite.share.ShareImageTarget;
import com.peldevia.makilite.utils.ActivityHelper;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

/**
 * Implements ImageUrlHandler so that ImageJsInterface, which setupWebView creates with this
 * activity, can report the address it finds.
 */
public class PhotoViewerTap extends AppCompatActivity implements ImageUrlHandler {
    public ImageView imageView;
    public DownloadManager downloadManager;
    /**
     * Set by the first bitmap delivered to loadImage's target and never cleared afterwards.
     */
    public boolean imageLoaded = false;
    /**
     * Comes from the url extra or, when the page is scraped, from handleImageUrl; the copy, save
     * and share actions all read it.
     */
    public String imageUrl;
    /**
     * Either a full https address or a path; setupWebView prefixes a path with the mobile site
     * origin.
     */
    public String pageUrl;
    public SharedPreferences prefs;
    public boolean pendingSave = false;
    /**
     * These record a menu action waiting on the storage permission. pendingAction 1 means share
     * was requested, 2 means share ran and 0 that save was chosen after it. pendingSave stays
     * true until a download is enqueued.
     */
    public int pendingAction = 0;
    /**
     * Never added to the layout, so it is only used to load pageUrl and run the lookup script; it
     * is null once released.
     */
    public WebView webView;

    @Override
    public void handleImageUrl(String str) throws UnsupportedEncodingException {
        // The script hands over either the style holding url(...) or the link of a .jpg. Other
        // reports are dropped and scraping goes on.
        if (str != null && (str.contains("url(") || str.contains(".jpg"))) {
            // WebThemeInjector.extractUrl turns the reported text into imageUrl before anything
            // loads.
            imageUrl = WebThemeInjector.extractUrl(str);
            try {
                // The report may arrive off the UI thread, and the ImageView and WebView must be
                // touched on it; releasing the WebView there also stops further script runs,
                // because the client checks for null.
                runOnUiThread(() -> {
                    loadImage();
                    releaseWebView();
                });
            } catch (Exception e) {
                // If posting fails, the WebView is still released so that scraping stops.
                e.printStackTrace();
                releaseWebView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        WebThemeInjector.applyTheme(this);
        setContentView(R.layout.activity_photo_new);
        imageView = findViewById(R.id.container);
        Toolbar toolbar = findViewById(R.id.toolbar_ph);
        // Immersive sticky mode with hidden bars keeps the image full screen, and a swipe shows
        // the bars only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Either extra may be absent; the checks below choose between direct loading, scraping, or
        // leaving.
        imageUrl = getIntent().getStringExtra("url");
        pageUrl = getIntent().getStringExtra("page");

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_left_circle);
        }
        new ActivityHelper(this, prefs).setup(this);
        // The attacher adds pinch zoom and panning to the ImageView; the empty tap listener makes
        // taps do nothing.
        new PhotoViewAttacher(imageView).setOnViewTapListener((view, x, y) -> {
        });
        // With both extras set, the image loads at once and the page is still scraped, and
        // imageLoaded keeps whichever bitmap arrives first. With neither extra there is nothing to
        // show, so the activity closes.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            loadImage();
            if (pageUrl == null || pageUrl.isEmpty()) {
                return;
            }
        } else if (pageUrl == null || pageUrl.isEmpty()) {
            onBackPressed();
            return;
        }
        setupWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the field is cleared so that no later
        // callback uses the destroyed WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // The request was started with the application context, so it is cleared here explicitly
        // and the drawable dropped to let go of the bitmap with the activity.
        Glide.with(getApplicationContext()).clear(imageView);
        imageView.setImageDrawable(null);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.photo_menu) {
            BottomSheetLayout bottomSheetLayout = findViewById(R.id.bottomsheet);
            // The sheet is built each time the overflow item is chosen, and it is dismissed before
            // the chosen action runs.
            MenuSheetView list_photo = AppUtils.createMenuSheet(this, R.menu.list_photo_share,
                    MenuSheetView.MenuType.LIST, getString(R.string.settings_more),
                    menuItem1 -> {
                        int k = menuItem1.getItemId();
                        if (bottomSheetLayout.isSheetShowing()) {
                            bottomSheetLayout.dismissSheet();
                        }
                        switch (k) {
                            case R.id.photo_link:
                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService
                                        (Context.CLIPBOARD_SERVICE);
                                // With no address yet, nothing is copied and no toast appears;
                                // otherwise the address goes to the clipboard as a URI clip with
                                // an empty label.
                                if (imageUrl == null) {
                                    return true;
                                }
                                ClipData clipData = ClipData.newUri(getContentResolver(), "",
                                        Uri.parse(imageUrl));
                                if (clipboardManager != null) {
                                    clipboardManager.setPrimaryClip(clipData);
                                }
                                Toasty.success(this, getString(R.string.content_copy_link_done),
                                        Toast.LENGTH_LONG, true).show();
                                return true;
                            case R.id.photo_save:
                                // Save and share both ask for storage permission with request code
                                // 1, and these flags tell onRequestPermissionsResult which action
                                // to run once the answer comes.
                                pendingSave = true;
                                pendingAction = 0;
                                ActivityCompat.requestPermissions(this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                                return true;
                            case R.id.photo_share:
                                pendingAction = 1;
                                ActivityCompat.requestPermissions(this,
                                        new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                                return true;
                            default:
                                return true;
                        }
                    });
            bottomSheetLayout.showWithSheetView(list_photo, null);
        }
        // The toolbar's up arrow behaves like back.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A finishing activity releases the WebView at once; otherwise the WebView is only paused.
        // pauseTimers applies to every WebView in the process, which is why onResume resumes them.
        if (isFinishing()) {
            releaseWebView();
        } else if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // A denial shows a warning and leaves the pending flags unchanged, so a later grant still
        // runs the waiting action.
        if (i == 1) {
            if (iArr.length <= 0 || iArr[0] != PackageManager.PERMISSION_GRANTED) {
                Toasty.warning(this, getString(R.string.permission_denied), Toast.LENGTH_LONG,
                        true).show();
            } else if (pendingAction == 1) {
                ShareImageTarget targetBitmap = new ShareImageTarget(this);
                if (imageUrl != null) {
                    RequestBuilder<Bitmap> bitmapRequest = Glide.with(this).asBitmap();
                    bitmapRequest.load(imageUrl);
                    // The bitmap is fetched without disk caching and handed to ShareImageTarget,
                    // which receives it when ready.
                    bitmapRequest.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(targetBitmap);
                }
                pendingAction = 2;
            } else if (pendingSave && imageUrl != null) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
                // The file goes into the public Pictures folder, which is created if missing; if
                // it cannot be created, nothing is queued and pendingSave stays true.
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (file.exists() || file.mkdirs()) {
                    // The file name is the last path segment of imageUrl, so an address ending in
                    // /photo.jpg saves as photo.jpg; requireNonNull throws if the address has no
                    // path segment.
                    request.setDestinationUri(Uri.fromFile(new File(file,
                            Objects.requireNonNull(Uri.parse(imageUrl).getLastPathSegment()))));
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);

                    // The toast appears as soon as the download is queued, and DownloadManager
                    // shows its own notification when the download completes.
                    Toasty.success(this, getString(R.string.download_complete), Toast.LENGTH_LONG,
                            true).show();

                    pendingSave = false;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {

            webView.resumeTimers();
            webView.onResume();
        }

    }

    /**
     * The request uses the application context, so it follows the app's lifecycle rather than this
     * activity's, which is why onDestroy clears it.
     */
    public final void loadImage() {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
        requestBuilder.thumbnail(0.2f);
        requestBuilder.load(imageUrl);

        // SIZE_ORIGINAL asks for the bitmap at its full pixel size instead of the view's size,
        // keeping detail when zooming.
        requestBuilder.into(new CustomTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Once a bitmap is shown, later callbacks are ignored.
                if (!imageLoaded) {
                    imageView.setImageBitmap(bitmap);
                    // The parent is expected to be a FrameLayout, and the view is stretched to
                    // fill it once a bitmap exists.
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    PhotoViewerTap.this.findViewById(android.R.id.progress).setVisibility(View.GONE);
                }
                imageLoaded = true;
            }

            @Override
            public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
            }
        });

    }

    /**
     * Does nothing once the WebView is already released, so handleImageUrl, its catch block and
     * onPause may each call it.
     */
    public final void releaseWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void setupWebView() {
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // CookieManager is shared across the process, so cookies stored by other WebViews in the
        // app apply to this page load.
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(true);
        // A fixed mobile browser user agent replaces the WebView default.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.10+ (KHTML, like Gecko)" +
                " Version/10.1.0.4633 Mobile Safari/537.10+");
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSaveFormData(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client runs the lookup script on every loaded resource, and the interface is exposed
        // to page scripts as window.image.
        webView.setWebViewClient(new ScriptInjectingWebViewClient());
        webView.addJavascriptInterface(new ImageJsInterface(this), "image");
        if (pageUrl != null && !pageUrl.contains("https://")) {
            pageUrl = new StringBuilder("https://m.facebook.com").append(pageUrl).toString();
        }
        webView.loadUrl(pageUrl);
    }

    /**
     * Runs the lookup after each resource because the photo element may appear only after later
     * loads; it keeps running until a report releases the WebView.
     */
    public class ScriptInjectingWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String str) {
            super.onLoadResource(webView, str);
            if (PhotoViewerTap.this.webView != null) {
                // The script first looks for a link whose href contains .jpg and reports that
                // href; failing that, it reports the style attribute of an element with class img
                // and a photo-image sigil. If neither exists, nothing is reported.
                PhotoViewerTap.this.webView.evaluateJavascript("var img = document.querySelector" +
                        "(\"a[href*='" +
                        ".jpg']\");" +
                        "if (img != null){window.image.handleImage(img.getAttribute(\"href\"));} else {img =" +
                        " " + "document.querySelector(\"i.img[data-sigil*='photo-image']\");if (img != null) " +
                        "{window.image.handleImage(img.getAttribute(\"style\"));}}", null);
            }
        }
    }
}
