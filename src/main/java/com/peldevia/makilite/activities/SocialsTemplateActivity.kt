/*
 * An Android activity that shows one social site inside a WebView and keeps the user there while
 * that site is in use. onCreate reads the theme preferences, configures the toolbar, the
 * pull-to-refresh layout and the WebView, then loads the URL passed in the "LINK" extra. An
 * anonymous WebViewClient re-injects per-site CSS or theme scripts as the page starts and as its
 * resources load, and it sends any link whose host differs from the start host to other apps or
 * viewers. A long press on an image stores its URL in pendingImageUrl, which the save, share and
 * copy actions read, including after a storage-permission round trip. The bottom-sheet overflow
 * menu shares, bookmarks or pins the current page, and the lifecycle overrides pause, resume and
 * destroy the WebView.
 */
package com.peldevia.makilite.activities

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.base.ThemedActivity
import app.browser.support.UrlUtils
import app.browser.support.WebDataStore
import app.browser.support.WebThemeInjector
import app.common.AppUtils
import app.common.model.BookmarkItem
import app.webview.CallbackWebViewClient

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R
import app.webview.FullscreenChromeClient
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity
import com.peldevia.makibase.preferences.PlusActivity
import com.peldevia.makibase.webview.WebViewScroll

import es.dmoral.toasty.Toasty

import java.io.File
import java.util.Objects

/**
 * Its state lives in mutable fields that the WebView callbacks, menus and lifecycle methods all
 * share, so the same values are read across many of the methods below.
 */
class SocialsTemplateActivity : ThemedActivity() {

    /**
     * Holds the overflow menu sheet; onBackPressed and the menu callback check isSheetShowing on
     * it before closing it.
     */
    var bottomSheet: BottomSheetLayout? = null
    /**
     * Each of the three flags compares the same "themes_preference" string against a different
     * value, so at most one of them is true at a time.
     */
    var isDarkTheme: Boolean = false
    var isNightDark: Boolean = false
    var isBlueGreyDark: Boolean = false
    var webView: WebViewScroll? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var hasError: Boolean = false
    var pendingImageUrl: String? = null
    /**
     * Used as a load counter by the WebView client: styles are injected while it is below 5 and
     * again when it equals exactly 10, and onPageStarted resets it to 0.
     */
    var pageProgress: Int = 0
    /**
     * Latest vertical scroll offset reported by WebViewScroll; the toolbar tap reads it to choose
     * between scrolling to the top and reloading.
     */
    var scrollY: Int = 0

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so what it applies is in place before the base activity sets
        // up the layout from getLayoutResId.
        WebThemeInjector.applyTheme(this)
        super.onCreate(savedInstanceState)

        // For example, a stored value of "bluegreydark" sets only isNightDark, "mreddark" sets
        // only isBlueGreyDark, and an empty or unknown value leaves all three false.
        isDarkTheme = preferences.getString("themes_preference", "") == "darktheme"
        isNightDark = preferences.getString("themes_preference", "") == "bluegreydark"
        isBlueGreyDark = preferences.getString("themes_preference", "") == "mreddark"

        // Can be null when the intent lacks the extra; loadUrl below then throws through the !!
        // and is caught, which leaves a blank WebView.
        val startUrl : String?
        startUrl = intent.getStringExtra("LINK")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        // Auto night only takes effect when the preference is on and WebThemeInjector reports
        // night time; both must hold.
        if (preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this)) {
            toolbar.setBackgroundColor(resources.getColor(R.color.black))
        }
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.chevron_left)
        }
        // The toolbar works as a quick action: past 10 pixels of scroll a tap animates back to the
        // top, and otherwise it reloads the page.
        toolbar.setOnClickListener {
            if (scrollY > 10) {
                animateScroll(webView!!)
            } else {
                webView!!.reload()
            }
        }
        // Instantiate a BottomSheetLayout.
        bottomSheet = findViewById(R.id.bottomsheet)

        swipeRefresh = findViewById(R.id.maki_swipe)
        swipeRefresh!!.setColorSchemeResources(android.R.color.white)

        // The two darkest theme flags give the refresh spinner a black background, the plain dark
        // theme uses its own colour, and all other themes use the primary colour.
        if (isNightDark || isBlueGreyDark) {
            swipeRefresh!!.setProgressBackgroundColorSchemeColor(resources.getColor(R.color.black))
        } else {
            if (isDarkTheme) {
                swipeRefresh!!.setProgressBackgroundColorSchemeColor(resources.getColor(R.color.dark_theme_main))
            } else {
                swipeRefresh!!.setProgressBackgroundColorSchemeColor(WebThemeInjector.getPrimaryColor(this))
            }
        }

        swipeRefresh!!.setOnRefreshListener { webView!!.reload() }

        // Every WebView setting below must run before loadUrl, because the first request already
        // uses this user agent, the JavaScript setting and the zoom options.
        webView = findViewById(R.id.webView)

        webView!!.settings.setAllowFileAccess(true)
        webView!!.settings.setAllowContentAccess(true)
        webView!!.settings.userAgentString =
                "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        // With location off, geolocation stays disabled and no database path is set.
        if (preferences.getBoolean("allow_location", false)) {
            webView!!.settings.setGeolocationEnabled(true)
            webView!!.settings.setGeolocationDatabasePath(filesDir.path)
        } else {
            webView!!.settings.setGeolocationEnabled(false)
        }
        if (preferences.getBoolean("disable_images", false)) {
            webView!!.settings.loadsImagesAutomatically = false
        } else {
            webView!!.settings.loadsImagesAutomatically = true
        }
        webView!!.isVerticalScrollBarEnabled = true
        webView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.displayZoomControls = false
        webView!!.settings.builtInZoomControls = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        // Database and DOM storage are turned on here too, so sites that keep login or state in
        // web storage keep it between visits.
        webView!!.settings.setAppCacheEnabled(true)
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView!!.settings.databaseEnabled = true
        webView!!.settings.domStorageEnabled = true
        val manager = CookieManager.getInstance()

        manager.setAcceptCookie(true)
        // Third-party cookies are accepted only for this WebView instance, while setAcceptCookie
        // applies to the whole process.
        manager.setAcceptThirdPartyCookies(webView, true)
        webView!!.isFocusable = true
        webView!!.isFocusableInTouchMode = true
        // This client shows up only briefly: an anonymous WebViewClient set further down replaces
        // it, so only that later client receives callbacks.
        webView!!.webViewClient = CallbackWebViewClient(this, swipeRefresh)
        // Makes this activity's public methods that carry the JavaScript-interface annotation
        // callable from page scripts under the name "Downloader".
        webView!!.addJavascriptInterface(this, "Downloader")
        // Keeps scrollY in step with the view so the toolbar tap can decide what to do.
        webView!!.setOnScrollChangedCallback { _, currentScrollY ->
            scrollY = currentScrollY
        }
        // The long-press listener is installed only when quick view is enabled, so otherwise the
        // long press falls through to the context menu registered in onResume.
        if (preferences.getBoolean("enable_quickview", false)) {
            webView!!.setOnLongClickListener {
                try {
                    webView!!.isHapticFeedbackEnabled = true
                    val link = webView!!.hitTestResult
                    // Only hit-test results of type code 7 or 8 are treated as links; for any
                    // other type the listener returns false and the long press goes on to the
                    // context menu.
                    if (link.type == 7 || link.type == 8) {
                        val hrefLink = link.extra
                        val newsLink = UrlUtils.cleanUrl(hrefLink)
                        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                        AppUtils.openQuickView(newsLink, this)
                        return@setOnLongClickListener true
                    }
                } catch (e: Exception) {

                }
                // Returning false, after any failure or for a non-link target, lets the default
                // long-press handling run.
                false
            }
        }

        try {
            // The stored font size is a string. For example "150" sets textZoom to 150, while
            // "300" or "0" fall outside 1..299 and are reset to 100.
            val text = Integer.valueOf(preferences.getString("font_size", "100"))
            if (text > 0 && text < 300) {
                webView!!.settings.textZoom = text
            } else {
                // Reset an out-of-range value to the default.
                preferences.edit().remove("font_size").apply()
                webView!!.settings.textZoom = 100
            }
        } catch (e: NumberFormatException) {
            // Remove the preference as it is invalid anyway.
            preferences.edit().remove("font_size").apply()
            webView!!.settings.textZoom = 100
        }


        try {
            // Loads the extra's URL; shouldOverrideUrlLoading later compares link hosts against
            // this same startUrl.
            webView!!.loadUrl(startUrl!!)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // The site checks below are plain substring tests on the URL, so one URL can match several
        // branches, and each matching branch runs in the order written.
        webView!!.webViewClient = object : WebViewClient() {

            // Re-applies the site styles while the page loads its resources.
            override fun onLoadResource(view: WebView, url: String) {
                // onLoadResource fires for every subresource, so styles are re-applied repeatedly
                // while pageProgress is below 5, then once more at exactly 10, which also stops
                // the refresh spinner.
                if (url.contains("tumblr")) {
                    if (pageProgress < 5) {
                        WebThemeInjector.injectCss(this@SocialsTemplateActivity, view, "css/tumblr/tumblr.css")
                    }
                    if (pageProgress == 10) {
                        WebThemeInjector.injectCss(this@SocialsTemplateActivity, view, "css/tumblr/tumblr.css")
                        swipeRefresh!!.isRefreshing = false
                    }
                }
                if (url.contains("reddit")) {
                    if (pageProgress < 5) {
                        WebThemeInjector.applyRedditTheme(this@SocialsTemplateActivity, view)
                    }
                    if (pageProgress == 10) {
                        WebThemeInjector.applyRedditTheme(this@SocialsTemplateActivity, view)
                        swipeRefresh!!.isRefreshing = false
                    }
                }
                if (url.contains("instagram")) {
                    if (pageProgress < 5) {
                        try {
                            WebThemeInjector.injectCss(this@SocialsTemplateActivity, view, "css/instagram/instagram.css")
                        } catch (e: Exception) {

                        }
                        // The condition reads as "any dark flag, or (auto night on and it is night
                        // time)" because && binds tighter than ||.
                        if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                            WebThemeInjector.applyInstagramTheme(this@SocialsTemplateActivity, webView)
                        }
                    }
                    if (pageProgress == 10) {
                        try {
                            WebThemeInjector.injectCss(this@SocialsTemplateActivity, view, "css/instagram/instagram.css")
                        } catch (e: Exception) {

                        }
                        swipeRefresh!!.isRefreshing = false
                        if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                            WebThemeInjector.applyInstagramTheme(this@SocialsTemplateActivity, webView)
                        }
                    }
                }
                if (url.contains("vk.com")) {
                    if (pageProgress < 5) {
                        if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                            WebThemeInjector.applyVkTheme(this@SocialsTemplateActivity, webView)
                        }
                        WebThemeInjector.applyVkTheme(this@SocialsTemplateActivity, webView)
                    }
                    if (pageProgress == 10) {
                        swipeRefresh!!.isRefreshing = false
                        if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                            WebThemeInjector.applyVkTheme(this@SocialsTemplateActivity, webView)
                        }
                        WebThemeInjector.applyVkTheme(this@SocialsTemplateActivity, webView)
                    }
                }
                if (url.contains("telegram")) {
                    if (pageProgress < 5 && (isDarkTheme || isNightDark || isBlueGreyDark ||
                                    preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity))) {
                        try {
                            WebThemeInjector.applyTelegramTheme(this@SocialsTemplateActivity, webView)
                        } catch (e: Exception) {

                        }
                    }
                    if (pageProgress == 10) {
                        swipeRefresh!!.isRefreshing = false
                        if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                            try {
                                WebThemeInjector.applyTelegramTheme(this@SocialsTemplateActivity, webView)
                            } catch (e: Exception) {

                            }
                        }
                    }
                }
                // This second tumblr check runs after the first one in the same callback, so the
                // dark sheet is injected after the base tumblr.css.
                if (url.contains("tumblr")) {
                    if (pageProgress < 5 && (isDarkTheme || isNightDark || isBlueGreyDark ||
                                    preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity))) {
                        try {
                            WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/tumblr/tumblr_dark.css")
                        } catch (e: Exception) {

                        }
                    }
                    if (pageProgress == 10) {
                        swipeRefresh!!.isRefreshing = false
                        if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                            try {
                                WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/tumblr/tumblr_dark.css")
                            } catch (e: Exception) {

                            }
                        }
                    }
                }
                // Videos are enabled on every Facebook resource load unless disabled, independent
                // of pageProgress; a NullPointerException from the injections is only logged.
                if (url.contains("facebook.com")) {
                    try {
                        if (!preferences.getBoolean("disable_videos", false)) {
                            AppUtils.enableVideos(view, this@SocialsTemplateActivity)
                        }
                        if (pageProgress < 5) {
                            WebThemeInjector.applyFacebookBackground(this@SocialsTemplateActivity as Activity, view)
                            WebThemeInjector.applyFacebookStyles(this@SocialsTemplateActivity as Activity, view)
                            if (url.contains("sharer")) {
                                WebThemeInjector.applyFacebookStyles(this@SocialsTemplateActivity, view)
                            }
                        }
                        if (pageProgress == 10) {
                            WebThemeInjector.applyFacebookBackground(this@SocialsTemplateActivity as Activity, view)
                            WebThemeInjector.applyFacebookStyles(this@SocialsTemplateActivity as Activity, view)
                            swipeRefresh!!.isRefreshing = false
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            }

            // Ends the loading state that onPageStarted began: the spinner stops and
            // pull-to-refresh is enabled again.
            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {

                try{
                    swipeRefresh!!.isRefreshing = false
                    swipeRefresh!!.isEnabled = true

                } catch (e: NullPointerException){
                    e.printStackTrace()
                }
            }

            // Runs at the start of each navigation and resets pageProgress so the onLoadResource
            // injections start over for the new page.
            override fun onPageStarted(view: WebView, urls: String, icon: Bitmap?) {

                super.onPageStarted(view, urls, icon)
                pageProgress = 0

                // Only one branch of this else-if chain runs; a URL containing both "reddit" and
                // "insta" gets only the reddit theme here, although the separate checks further
                // down can still style it.
                if (urls.contains("reddit")) {
                    WebThemeInjector.applyRedditTheme(this@SocialsTemplateActivity, webView)
                } else if (urls.contains("tumblr")) {
                    WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/tumblr/tumblr.css")
                } else if (urls.contains("insta") && (isDarkTheme || isNightDark || isBlueGreyDark ||
                                preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity))) {
                    WebThemeInjector.applyBackground(this@SocialsTemplateActivity, view)
                } else if (urls.contains("facebook")) {
                    // Facebook URLs switch the WebView to a desktop-style user agent, and it stays
                    // in effect for later loads because nothing here switches it back.
                    webView!!.settings.userAgentString =
                            "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
                }
                if (urls.contains("insta")) {
                    try {
                        WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/instagram/instagram.css")
                    } catch (e: Exception) {

                    }
                    if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                            WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                        WebThemeInjector.applyInstagramTheme(this@SocialsTemplateActivity, webView)
                    }
                }


                if (urls.contains("vk.com")) {
                    if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                            WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                        WebThemeInjector.applyVkTheme(this@SocialsTemplateActivity, webView)
                    }
                    WebThemeInjector.applyVkTheme(this@SocialsTemplateActivity, webView)
                }
                if (urls.contains("telegram")) {
                    if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false)
                            && WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                        try {
                            WebThemeInjector.applyTelegramTheme(this@SocialsTemplateActivity, webView)
                        } catch (e: Exception) {

                        }
                    }
                }
                if (urls.contains("tumblr")) {
                    if (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                            WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity)) {
                        try {
                            WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/tumblr/tumblr_dark.css")
                        } catch (e: Exception) {

                        }
                    }
                }
                if (urls.contains("reddit")) {
                    WebThemeInjector.applyRedditTheme(this@SocialsTemplateActivity, webView)
                }
                if (urls.contains("tumblr")) {
                    WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/tumblr/tumblr.css")
                }

                // The background is applied to every page, whether or not a site branch above
                // matched.
                WebThemeInjector.applyBackground(this@SocialsTemplateActivity, view)

                if (urls.contains("facebook.com")) {
                    WebThemeInjector.applyFacebookStyles(this@SocialsTemplateActivity, view)
                }
                try{
                    // Shows the spinner and disables pull-to-refresh while loading; onPageFinished
                    // and onBackPressed turn the gesture back on.
                    swipeRefresh!!.isRefreshing = true
                    swipeRefresh!!.isEnabled = false


                    if (urls.contains("insta") && (isDarkTheme || isNightDark || isBlueGreyDark || preferences.getBoolean("auto_night", false) &&
                                    WebThemeInjector.isAutoNightTime(this@SocialsTemplateActivity))) {
                        try {
                            WebThemeInjector.injectCss(this@SocialsTemplateActivity, webView!!, "css/instagram/instagram.css")
                        } catch (e: Exception) {

                        }
                    }
                } catch (npe: NullPointerException){
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // With a live connection the failing URL is retried once and hasError is set, so a
            // second error, or any error while offline, hides the WebView and shows the indefinite
            // snackbar.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

                val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connManager.activeNetworkInfo
                if (networkInfo?.isConnected == true && !hasError) {
                    webView!!.loadUrl(failingUrl)
                    hasError = true
                } else {
                    webView!!.visibility = View.INVISIBLE
                    val snackbar = Snackbar.make(findViewById<View>(R.id.parent_layout)!!,
                            getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                    snackbar.view.setBackgroundColor(WebThemeInjector.getPrimaryColor(this@SocialsTemplateActivity))
                    // The refresh action makes the WebView visible again before reloading, since
                    // the error path hid it.
                    snackbar.setAction(R.string.refresh) {
                        webView!!.visibility = View.VISIBLE
                        webView!!.reload()
                        snackbar.dismiss()
                    }
                    snackbar.show()
                }
            }

            // Returning true means this activity handled the link and the WebView will not load
            // it; false lets the WebView load it in place.
            override fun shouldOverrideUrlLoading(view: WebView, link: String?): Boolean {
                try {

                    // The link is cleaned first, and the scheme and host tests below are run on
                    // the cleaned string.
                    val url = UrlUtils.cleanUrl(link!!)

                    // The branches are tested in order and the first match wins; app-store, mail,
                    // phone, intent, YouTube and "vid:" links are all handed to the system with
                    // ACTION_VIEW.
                    if (url.contains("market://")) {
                        val appIntent = Intent(Intent.ACTION_VIEW,
                                Uri.parse(url))
                        startActivity(appIntent)

                        return true
                    } else if (url.contains("mailto:")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } else if (url.contains("play.google")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } else if (url.contains("tel:")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } else if (url.contains("intent:")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } else if (url.contains("youtube")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } else if (url.contains("vid:")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } else if (Uri.parse(url).host == "m.me") {
                        val intent: Intent = Intent(this@SocialsTemplateActivity, SocialsOpenActivity::class.java)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    } else if (AppUtils.isDownloadUrl(url) && hasStoragePermission()) {
                        Toasty.info(this@SocialsTemplateActivity, getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, true).show()
                        AppUtils.downloadFile(url, this@SocialsTemplateActivity)
                        return true
                    } else if (!(Objects.requireNonNull<String>(Uri.parse(url).host).contains(Uri.parse(startUrl).host!!))) {
                        // With GIF playback on, media-looking links such as giphy, imgur or any
                        // ".gif" URL open in the photo viewer instead of a page.
                        if (preferences.getBoolean("play_gifs", false) && (url.contains("giphy") || url.contains("gifspace") ||
                                        url.contains("tumblr") || url.contains("gph.is") || (url.contains(".gif")) || url.contains("fbcdn.net") ||
                                        url.contains("imgur"))) {
                            openPhotoViewer(url)
                            return true
                        } else if (!preferences.getBoolean("allow_inside", true)) {
                            val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                            return true
                        }else if (preferences.getBoolean("allow_article", false)) {
                            AppUtils.openArticle(url, this@SocialsTemplateActivity)
                        } else {
                            AppUtils.openUrl(url, this@SocialsTemplateActivity)
                        }
                        // Article mode and openUrl both consume the link, so external pages never
                        // load in this WebView.
                        return true
                    } else {
                        // Same-host links load in place.
                        return false
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                // Reached only after a NullPointerException, for example from a null link or host,
                // and it blocks the load.
                return true

            }

        }

        // onActivityResult casts the chrome client back to FullscreenChromeClient, so it must keep
        // being this type.
        webView!!.setWebChromeClient(object : FullscreenChromeClient(this) {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                try {
                    // The checks are not exclusive, and later ones override earlier ones. For
                    // example, a title "Offline | Facebook" first sets the app name, then the
                    // no-network text.
                    if (title.contains("Facebook") || title.contains("https://m.facebook.com/") ||
                            title.contains("https://mobile.facebook.com/")) {
                        toolbar.setTitle(R.string.maki_name)
                    } else {
                        toolbar.title = title
                    }
                    if (title.contains("Offline")) {
                        toolbar.setTitle(R.string.no_network)
                    }
                    if (title.contains("about:blank")) {
                        toolbar.setTitle(R.string.maki_name)
                    }
                } catch (ignored: NullPointerException) {

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {

                super.onGeolocationPermissionsShowPrompt(origin, callback)

            }
        })


    }

    /**
     * Inflates the toolbar menu whose overflow item opens the bottom sheet in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    /**
     * Destroys the WebView and clears the field so nothing else keeps using a destroyed view;
     * onPause already checks for null.
     */
    override fun onDestroy() {

        super.onDestroy()
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }

    }

    /**
     * The overflow item builds a new MenuSheetView on each tap, the home arrow finishes the
     * activity, and all other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        when (id) {

            R.id.maki_overflow -> {
                try {
                    val sheet = MenuSheetView(this, MenuSheetView.MenuType.LIST, getString(R.string.settings_more)
                    ) { item1 ->
                        val isChecked = item1.itemId
                        // The sheet is closed before any action runs, so a share chooser or a new
                        // activity does not open over it.
                        if (bottomSheet!!.isSheetShowing) {
                            bottomSheet!!.dismissSheet()
                        }
                        when (isChecked) {
                            R.id.share -> {
                                val shareIntent = Intent(Intent.ACTION_SEND)
                                shareIntent.type = "text/plain"
                                shareIntent.putExtra(Intent.EXTRA_TEXT, webView!!.url)
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)))
                            }
                            R.id.open_in -> {
                                val iOpen = Intent(Intent.ACTION_VIEW)
                                iOpen.data = Uri.parse(webView!!.url)
                                startActivity(iOpen)
                            }
                            // Appends the current page to the bookmark list stored under
                            // "twitter_pins" by loading the whole list, adding one item and saving
                            // it back, so the same page can be stored twice.
                            R.id.favorites -> {

                                val items = BookmarkItem(null, null)
                                items.title = webView!!.title
                                items.url = webView!!.url
                                val pins = WebDataStore.loadBookmarks(this, "twitter_pins")
                                pins.add(items)
                                WebDataStore.saveBookmarks(pins, this, "twitter_pins")
                                Toasty.success(baseContext, getString(R.string.added), Toast.LENGTH_SHORT, true).show()
                            }
                            R.id.shortcut -> {
                                // The preference defaults to true, so unless it has been set to
                                // false the shortcut action opens PlusActivity instead of creating
                                // a shortcut.
                                if (preferences.getBoolean("maki_plus", true)) {
                                    val ii = Intent(this, PlusActivity::class.java)
                                    startActivity(ii)
                                } else {
                                    // Before Android O the helper creates the shortcut; from O on
                                    // a pinned shortcut is requested through ShortcutManagerCompat
                                    // instead.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        AppUtils.createShortcut(webView!!.title, webView!!.url, webView!!.favicon, this)
                                    } else {
                                        val shortcutIntent = Intent(this, SocialsOpenActivity::class.java)
                                        shortcutIntent.action = Intent.ACTION_VIEW
                                        shortcutIntent.data = Uri.parse(webView!!.url)
                                        val title = webView?.title
                                        // The page title serves as both shortcut id and label, so
                                        // a null title throws here and the outer catch silently
                                        // drops the action.
                                        val builder = ShortcutInfoCompat.Builder(this, title!!)
                                        builder.setShortLabel(webView?.title!!)
                                        // The favicon becomes the icon only when one is loaded;
                                        // otherwise the shortcut is built without an icon.
                                        this.webView?.favicon?.let { builder.setIcon(IconCompat.createWithBitmap(it)) }
                                        builder.setIntents(arrayOf(shortcutIntent))
                                        ShortcutManagerCompat.requestPinShortcut(this, builder.build(), null)
                                    }
                                }
                            }
                        }
                        true
                    }
                    // Menu items are inflated into the sheet after it is built and updateMenu is
                    // called, so the items show up in the sheet.
                    menuInflater.inflate(R.menu.list_sheet, sheet.menu)
                    sheet.updateMenu()
                    // Sheet colours follow the same theme order as the refresh spinner: the two
                    // darkest flags, then dark or auto night, then white.
                    if (isNightDark || isBlueGreyDark) {
                        sheet.setBackgroundColor(resources.getColor(R.color.drawer_back))
                    } else {
                        if (isDarkTheme || preferences.getBoolean("auto_night", false) &&
                                WebThemeInjector.isAutoNightTime(this)) {
                            sheet.setBackgroundColor(resources.getColor(R.color.black))
                        } else {
                            sheet.setBackgroundColor(resources.getColor(R.color.white))
                        }
                    }
                    bottomSheet?.showWithSheetView(sheet)
                } catch (e: Exception) {

                }

                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Runs for the WebView because onResume registers it; image targets get three items whose
     * numeric ids must match those in onContextItemSelected.
     */
    public override fun onCreateContextMenu(menu: ContextMenu,
                                            view: View,
                                            menuInfo: ContextMenu.ContextMenuInfo?) {

        val result = webView!!.hitTestResult

        if (result != null) {
            val type = result.type
            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // Saves the image URL in a field so it is still there after the asynchronous
                // permission request triggered from onContextItemSelected.
                pendingImageUrl = result.extra
                menu.setHeaderTitle(webView?.title)
                menu.add(0, 2562617, 0, getString(R.string.save_img))
                menu.add(0, 2562618, 1, getString(R.string.context_share_image))
                menu.add(0, 2562619, 2, getString(R.string.context_copy_image_link))
            }
        }

    }

    /**
     * Saving asks for storage permission with request code 1 if it is missing, and
     * onRequestPermissionsResult resumes the save with that code and the pending URL.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            2562617 -> {
                val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!hasStoragePermission()) {
                    ActivityCompat.requestPermissions(this, perms, 1)
                } else {
                    if (pendingImageUrl != null) {
                        saveImage(pendingImageUrl!!)
                    }
                }
            }
            2562618 -> {
                val i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_TEXT, pendingImageUrl)
                startActivity(Intent.createChooser(i, getString(R.string.context_share_image)))
            }
            2562619 -> {
                // The copy action puts the pending URL on the clipboard as a URI clip; a missing
                // clipboard service skips it without a message.
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newUri(contentResolver, "URI", Uri.parse(pendingImageUrl))
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip)
                    Toasty.success(this, getString(R.string.content_copy_link_done), Toast.LENGTH_LONG, true).show()
                }
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Checks only the write-external-storage permission, which both link downloads and image saves
     * depend on.
     */
    fun hasStoragePermission(): Boolean =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Queues the image with the system DownloadManager into a folder under public Pictures named
     * after the app, and always clears pendingImageUrl afterwards.
     */
    fun saveImage(url: String) {
        // When the app reports it cannot download, the pending URL is dropped so a later
        // permission result does not retry it.
        if (!AppUtils.canDownload(this)) {
            pendingImageUrl = null
            return
        } else {
            try {
                val folder = File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), getString(R.string.maki_name))
                if (!folder.exists()) folder.mkdirs()
                // The extension comes from substring checks, with .gif tested first. For example
                // ".../a.png?s=1" gives "IMG_<millis>.png", and a URL with neither marker gets
                // ".jpg".
                val t = "IMG_" + System.currentTimeMillis() + if (
                        url.contains(".gif")) ".gif" else if (url.contains(".png")) ".png" else ".jpg"
                val request = DownloadManager.Request(Uri.parse(url))
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                        .setDestinationInExternalPublicDir(Environment
                                .DIRECTORY_PICTURES + File.separator + getString(R.string.maki_name), t)
                        .setTitle(t)
                        .setDescription(getString(R.string.save_img))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
                Toasty.info(this, getString(R.string.fragment_main_downloading), Toast.LENGTH_SHORT, true).show()
            } catch (e: IllegalStateException) {
                Toasty.warning(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT, true).show()
            } catch (e: Exception) {
                Toasty.error(this, e.toString(), Toast.LENGTH_SHORT, true).show()
            } finally {
                // Cleared whether or not the download was queued, so each saved URL is used only
                // once.
                pendingImageUrl = null
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty result array, for example when the request was cancelled, counts as a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingImageUrl != null) {
                        saveImage(pendingImageUrl!!)
                    }
                } else {
                    Toasty.warning(this, getString(R.string.permission_denied), Toast.LENGTH_LONG, true).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        webView!!.onResume()
        webView!!.resumeTimers()
        // Registering here and unregistering in onPause keeps the image context menu active only
        // while the activity is in the foreground.
        this.registerForContextMenu(webView!!)
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            this.unregisterForContextMenu(webView!!)
            webView!!.onPause()
            // pauseTimers affects JavaScript timers across all WebViews in the process, and
            // onResume turns them back on with resumeTimers.
            webView!!.pauseTimers()
        }

    }

    /**
     * Passes the result to the fullscreen chrome client, which handles requests that the chrome
     * client itself started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (webView!!.webChromeClient as FullscreenChromeClient).handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back closes an open sheet first, then steps back in the WebView history, and only leaves the
     * activity when neither applies.
     */
    override fun onBackPressed() {
        if (bottomSheet!!.isSheetShowing) {
            bottomSheet!!.dismissSheet()
        } else if (this.webView!!.canGoBack()) {
            this.webView!!.goBack()
            try {
                // Turns pull-to-refresh back on, since onPageStarted disabled it and the history
                // step might not finish a load.
                swipeRefresh!!.isEnabled = true


            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            }

        } else {
            super.onBackPressed()

        }
    }

    /**
     * The base activity uses this to pick the layout holding the toolbar, bottom sheet, refresh
     * layout and WebView.
     */
    override fun getLayoutResId(): Int = R.layout.activity_template

    fun animateScroll(view: WebView) {
        // Animates the view's scrollY property from its current offset down to 0 over 500 ms, so
        // the page glides back to the top.
        val animation = ObjectAnimator.ofInt(view, "scrollY", view.scrollY, 0)
        animation.duration = 500
        animation.start()
    }
}
