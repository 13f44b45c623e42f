/*
 * Shows one social page in a WebView, restyles it according to its URL, and sends links that leave
 * that page to other screens or apps. onCreate reads preferences and sets up the toolbar, swipe
 * refresh and both WebView clients. It then calls loadIntentUrl, which takes the target URL from
 * the intent and either passes messenger links to MessengerActivity or loads the fixed URL. The
 * WebViewClient injects CSS and scripts when a page starts, as its resources load, and when it
 * finishes, gated by the theme flags and pageLoadCount. File uploads pass through
 * onShowFileChooser, launchFileChooser and onActivityResult, which share uploadCallback,
 * cameraPhotoPath and fileChooserRequestCode. The lifecycle methods set and clear the
 * maki_locker_opener preference, which onStart reads to decide whether to show the PIN screen.
 */
package com.peldevia.makilite.activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import b.g.m.o

import base.tools.AppUtils

import com.maki.lite.dialogs.AlertDialogBuilder
import com.maki.lite.js.DownloadBridge
import com.maki.lite.media.MediaBlocker
import com.maki.lite.models.BlockedItem
import com.maki.lite.models.FavoriteItem
import com.maki.lite.ui.state.OpenActivityTracker
import com.maki.lite.utils.ActivityHelper
import com.maki.lite.utils.BlockedPages
import com.maki.lite.utils.ShareDialog
import com.maki.lite.utils.UrlUtils

import com.flipboard.bottomsheet.BottomSheetLayout
import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R
import com.peldevia.makilite.heads.HeadsService
import com.peldevia.makilite.pin.MakiPin
import com.peldevia.makilite.webview.CustomChromeClient
import com.peldevia.makilite.webview.WebViewScroll

import e.a.a.d

import java.io.File
import java.io.IOException

/**
 * All state lives in plain mutable fields that the anonymous WebViewClient and WebChromeClient
 * built in onCreate read at call time, so those clients see later changes such as a new targetUrl
 * set by onNewIntent.
 */
class SocialsOpenActivity : AppCompatActivity() {
    /**
     * Built in onCreate around the WebView just found; onLoadResource calls its video and image
     * attach methods on every facebook.com resource unless the matching disable preference is set.
     */
    lateinit var webViewHelper: MediaBlocker
    /**
     * The three theme flags are read once in onCreate from themes_preference, which defaults to
     * googlebluedark; they compare against different values, so at most one is true, and a theme
     * changed later is not seen until onCreate runs again.
     */
    var isDarkTheme: Boolean = false
    var isBlueGreyDarkTheme: Boolean = false
    var isMaterialDarkTheme: Boolean = false
    /**
     * Last vertical offset reported by the WebView scroll callback; the toolbar tap handler
     * scrolls to top when it is above 10 and reloads otherwise.
     */
    var scrollY: Int = 0
    /**
     * Gates the repeated injections in onLoadResource: work runs on each resource while the count
     * is below 5, and a second pass that also stops the refresh spinner runs when it equals 10;
     * onPageStarted resets it to 0 for each navigation.
     */
    var pageLoadCount: Int = 0
    /**
     * Set from the isNotificationsList extra at the end of onCreate; the first back press then
     * loads the notifications page, clears this flag and sets returnedFromNotifications.
     */
    var openedFromNotifications: Boolean = false
    /**
     * Once true, onBackPressed no longer walks WebView history, so the next back press that passes
     * the bottomSheet check finishes the task.
     */
    var returnedFromNotifications: Boolean = false
    /**
     * Taken from the Job_url extra or the intent data string in loadIntentUrl, and the data string
     * wins when both exist; several styling branches test this value rather than the URL of the
     * resource or page at hand.
     */
    var targetUrl: String? = null
    /**
     * Saved by onPermissionRequest so that requestPermissionOrGrant can grant all of the page's
     * requested resources when RECORD_AUDIO is already held.
     */
    var pendingPermissionRequest: PermissionRequest? = null

    // File chooser support
    var uploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code 1 links the chooser started by launchFileChooser to the upload branch of
     * onActivityResult, where uploadCallback receives the picked or captured URI and is then
     * cleared.
     */
    var fileChooserRequestCode = 1
    /**
     * file: URI string of the image file prepared for the camera app; onActivityResult returns it
     * when the result intent has no data string, as after a capture written to EXTRA_OUTPUT.
     */
    var cameraPhotoPath: String? = null
    /**
     * A second callback, answered by request code 100 in onActivityResult and cleared right after
     * it is answered.
     */
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Checked before the file chooser opens on API 23 and above; any entry not yet granted is
     * requested with code 101.
     */
    var requiredPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Lets onReceivedError retry the failing URL only once; this class never sets it back to
     * false, so every later error shows the offline snackbar.
     */
    var fallbackUrlLoaded = false
    /**
     * Set in onCreate and set to null in onDestroy after destroy(); the lifecycle methods check
     * for null before touching it, while the client callbacks use !! and expect it to be set.
     */
    var webView: WebViewScroll? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var bottomSheet: BottomSheetLayout
    lateinit var prefs: SharedPreferences
    lateinit var browserLauncher: ActivityHelper
    lateinit var progressBar: ProgressBar
    /**
     * Both browser flags come from browser_preference, which defaults to custom_tabs;
     * shouldOverrideUrlLoading checks custom tabs first, and a value matching neither sends links
     * to the external-app branch.
     */
    var useCustomTabs: Boolean = false
    var useMakiBrowser: Boolean = false

    /**
     * The order of these steps matters: prefs and browserLauncher exist before any view code reads
     * them, the content view is set before findViewById, and webViewHelper needs the WebView found
     * just above it. Both clients are installed before loadIntentUrl starts the first load, so
     * they see that load from its start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.applyTheme(this)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        browserLauncher = ActivityHelper(this, prefs)
        setContentView(R.layout.activity_template)
        progressBar = findViewById(R.id.progressBar)
        webView = findViewById(R.id.text_box)
        bottomSheet = findViewById(R.id.bottomsheet)
        webViewHelper = MediaBlocker(webView!!)
        // Each read passes the same default, so a missing key yields googlebluedark, which matches
        // none of the three dark checks and leaves the light styling in place.
        isDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "darktheme"
        isBlueGreyDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "bluegreydark"
        isMaterialDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "materialdark"
        useCustomTabs = prefs.getString("browser_preference", "custom_tabs") == "custom_tabs"
        useMakiBrowser = prefs.getString("browser_preference", "custom_tabs") == "maki_browser"
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        //Set Toolbar
        val nightMode = prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this)
        // Checked once here for the toolbar color; the page-styling callbacks call
        // AppUtils.isNightTime again each time they run, so page styling can change during a
        // session while the toolbar keeps the color it got here.
        if (nightMode) {
            toolbar.setBackgroundColor(resources.getColor(R.color.black))
        }
        setSupportActionBar(toolbar)
        if (p() != null) {
            p()!!.c(true)
            p()!!.d(true)
            p()!!.f(true)
            p()!!.a(R.drawable.chevron_left)
        }
        // Example: after scrolling down 400, a toolbar tap scrolls back to the top; a tap at
        // offset 0 reloads the page instead.
        toolbar.setOnClickListener {
            if (scrollY > 10) {
                browserLauncher.scrollToTop(webView)
            } else {
                webView?.reload()
            }
        }

        // The screen-on flag and the navigation bar color are applied only here, so changing
        // either preference takes effect the next time the activity is created.
        if (prefs.getBoolean("keep_screen", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        if (prefs.getBoolean("nav_color", false)) {
            window.navigationBarColor = AppUtils.getPrimaryColor(this)
        }
        // changeActivity marks a hand-off from another screen of the app: the activity registers
        // with OpenActivityTracker, and onStart skips the PIN screen for such intents.
        if (intent.getBooleanExtra("changeActivity", false)) {
            OpenActivityTracker.setOpenActiviy(this)
        }

        swipeRefresh = findViewById(R.id.maki_swipe)
        swipeRefresh.setColorSchemeResources(android.R.color.white)
        // Blue-grey dark and material dark both get black, plain dark gets dark_theme_main, and
        // every other theme uses the app's primary color for the spinner background.
        val swipeRefreshColor: Int = if (isBlueGreyDarkTheme || isMaterialDarkTheme) {
            resources.getColor(R.color.black)
        } else if (isDarkTheme) {
            resources.getColor(R.color.dark_theme_main)
        } else {
            AppUtils.getPrimaryColor(this)
        }
        swipeRefresh.setProgressBackgroundColorSchemeColor(swipeRefreshColor)
        // Pull-to-refresh reloads the page, but onPageStarted and onPageFinished both set
        // isEnabled to false, and within this class only those lines change it.
        swipeRefresh.setOnRefreshListener {
            webView?.reload()
        }

        // Exposes DownloadBridge to the page's JavaScript as the global object Downloader.
        webView!!.addJavascriptInterface(DownloadBridge(this, this, prefs), "Downloader")

        // Keeps scrollY current so the toolbar tap handler can choose between scrolling to top and
        // reloading.
        webView?.setOnScrollChangedCallback { _, scrolly ->
            this@SocialsOpenActivity.scrollY = scrolly
        }

        // Quickview (peekview)
        if (prefs.getBoolean("enable_quickview", false)) {
            // Set only when enable_quickview is on at creation: a long press on a link or an image
            // link opens PeekView with the cleaned URL and returns true to consume the press. Any
            // other target, or any exception such as a null extra, falls through to false so the
            // WebView's default long-press handling runs.
            webView!!.setOnLongClickListener(
                object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        try {
                            webView!!.isHapticFeedbackEnabled = true
                            val result = webView!!.hitTestResult
                            if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                                    || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                val linkUrl = result.extra!!
                                val new_url = UrlUtils.cleanUrl(linkUrl)
                                val peek = Intent(this@SocialsOpenActivity, PeekView::class.java)
                                peek.putExtra("quick", "false")
                                peek.data = Uri.parse(new_url)
                                peek.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                                startActivity(peek)
                                return true
                            }
                        } catch (ignored: Exception) {
                        }

                        return false
                    }
                })
        }
        // onPageStarted resets pageLoadCount and applies first styles for each navigation,
        // onLoadResource repeats injections as resources arrive, and onPageFinished stops the
        // spinner; shouldOverrideUrlLoading decides where each clicked link goes.
        webView!!.webViewClient = object : WebViewClient() {
            // Runs for every resource the page fetches, so the same CSS may be injected many
            // times; the pageLoadCount gates limit this. Apart from the first block, which tests
            // targetUrl, each block matches the resource URL by substring, so one resource can
            // match several blocks.
            public override fun onLoadResource(view: WebView, url: String) {
                // Keyed on targetUrl, so every resource of a page opened for a messenger target is
                // styled. Example: material dark with pageLoadCount 3 injects dark.css then
                // hortensia.css; blue-grey dark would inject darkblue.css instead.
                if (targetUrl!!.contains("messenger")) {
                    if (pageLoadCount < 5) {
                        // Theme precedence is material dark, then blue-grey dark, then plain dark
                        // or auto-night at night; hortensia.css is injected in every case,
                        // including the light themes.
                        if (isMaterialDarkTheme) {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/dark.css")
                        } else if (isBlueGreyDarkTheme) {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/darkblue.css")
                        } else if (isDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/amoled.css")
                        }
                        AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/hortensia.css")
                        // Resources whose URL contains sharer also get the URL script, as on
                        // facebook.com resources below.
                        if (url.contains("sharer")) {
                            AppUtils.injectUrlScript(view, url)
                        }
                    }
                    // At count 10 the dark CSS is applied again without hortensia.css, and the
                    // refresh spinner is stopped.
                    if (pageLoadCount == 10) {
                        if (isMaterialDarkTheme) {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/dark.css")
                        } else if (isBlueGreyDarkTheme) {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/darkblue.css")
                        } else if (isDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "messenger/amoled.css")
                        }
                        swipeRefresh.setRefreshing(false)
                    }
                }
                // Two separate blocks match tumblr: this one applies the tumblr style helper, and
                // the later one adds tumblr_dark.css under a dark mode; the reddit, vk.com and
                // pinterest.com blocks follow the same below-5 and equals-10 pattern.
                if (url.contains("tumblr")) {
                    if (pageLoadCount < 5) {
                        AppUtils.applyTumblrStyle(this@SocialsOpenActivity, view)
                    }
                    if (pageLoadCount == 10) {
                        AppUtils.applyTumblrStyle(this@SocialsOpenActivity, view)
                        swipeRefresh.setRefreshing(false)
                    }
                }
                if (url.contains("reddit")) {
                    if (pageLoadCount < 5) {
                        AppUtils.applyRedditStyle(this@SocialsOpenActivity, view)
                    }
                    if (pageLoadCount == 10) {
                        AppUtils.applyRedditStyle(this@SocialsOpenActivity, view)
                        swipeRefresh.setRefreshing(false)
                    }
                }
                // instagram.css is injected whatever the theme, with any exception swallowed so
                // the dark pass still runs; the dark pass fires for any of the three dark themes
                // or for auto-night at night.
                if (url.contains("instagram")) {
                    if (pageLoadCount < 5) {
                        try {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "instagram.css")
                        } catch (ignored: Exception) {
                        }

                        if (isDarkTheme || isBlueGreyDarkTheme
                                || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.applyInstagramDark(this@SocialsOpenActivity, webView!!)
                        }
                    }
                    if (pageLoadCount == 10) {
                        try {
                            AppUtils.injectCss(this@SocialsOpenActivity, view, "instagram.css")
                        } catch (ignored: Exception) {
                        }

                        swipeRefresh.setRefreshing(false)
                        if (isDarkTheme || isBlueGreyDarkTheme
                                || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.applyInstagramDark(this@SocialsOpenActivity, webView!!)
                        }
                    }
                }
                // Under any dark mode the dark VK rules are applied before the base VK style, on
                // both passes.
                if (url.contains("vk.com")) {
                    if (pageLoadCount < 5) {
                        if (isDarkTheme || isBlueGreyDarkTheme
                                || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.applyVkDark(this@SocialsOpenActivity, webView!!)
                        }
                        AppUtils.applyVkStyle(this@SocialsOpenActivity, webView!!)
                    }
                    if (pageLoadCount == 10) {
                        swipeRefresh.setRefreshing(false)
                        if (isDarkTheme || isBlueGreyDarkTheme
                                || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.applyVkDark(this@SocialsOpenActivity, webView!!)
                        }
                        AppUtils.applyVkStyle(this@SocialsOpenActivity, webView!!)
                    }
                }
                if (url.contains("pinterest.com")) {
                    if (pageLoadCount < 5) {
                        if (isDarkTheme || isBlueGreyDarkTheme
                                || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.applyPinterestDark(this@SocialsOpenActivity, webView!!)
                        }
                    }
                    if (pageLoadCount == 10) {
                        swipeRefresh.setRefreshing(false)
                        if (isDarkTheme || isBlueGreyDarkTheme
                                || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            AppUtils.applyPinterestDark(this@SocialsOpenActivity, webView!!)
                        }
                    }
                }
                // Telegram pages get only dark CSS, so light themes leave them unstyled; the
                // injection targets the activity's webView field rather than the view argument.
                if (url.contains("telegram")) {
                    if (pageLoadCount < 5) {
                        if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            try {
                                AppUtils.injectCss(this@SocialsOpenActivity, webView, "telegram_dark.css")
                            } catch (ignored: Exception) {
                            }

                        }
                    }
                    if (pageLoadCount == 10) {
                        swipeRefresh.setRefreshing(false)
                        if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            try {
                                AppUtils.injectCss(this@SocialsOpenActivity, webView, "telegram_dark.css")
                            } catch (ignored: Exception) {
                            }

                        }
                    }
                }
                if (url.contains("tumblr")) {
                    if (pageLoadCount < 5) {
                        if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            try {
                                AppUtils.injectCss(this@SocialsOpenActivity, webView, "tumblr_dark.css")
                            } catch (ignored: Exception) {
                            }

                        }
                    }
                    if (pageLoadCount == 10) {
                        swipeRefresh.setRefreshing(false)
                        if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                            try {
                                AppUtils.injectCss(this@SocialsOpenActivity, webView, "tumblr_dark.css")
                            } catch (ignored: Exception) {
                            }

                        }
                    }
                }
                // Every facebook.com resource attaches the video and image handlers again unless
                // disable_videos or disable_images_view is set. Null pointers anywhere in this
                // block are printed and the rest of the block is skipped.
                if (url.contains("facebook.com")) {
                    try {
                        if (!prefs.getBoolean("disable_videos", false)) {
                            webViewHelper.attachVideoHandler()
                        }
                        if (!prefs.getBoolean("disable_images_view", false)) {
                            webViewHelper.attachImageHandler()
                        }

                        // A full-size photo URL opens PhotoViewer with the current page title and
                        // stops this load, so the raw image never replaces the page.
                        if (url.contains("photo/view_full_size/")) {
                            openPhotoViewer(url, webView!!.title)
                            webView!!.stopLoading()
                        }

                        // Below count 5 both the theme and extras are applied, and sharer URLs
                        // also get the URL script; at count 10 the same pair runs once more and
                        // the spinner stops.
                        if (pageLoadCount < 5) {
                            AppUtils.applyFacebookTheme(this@SocialsOpenActivity, view)
                            AppUtils.applyFacebookExtras(this@SocialsOpenActivity, view)
                            if (url.contains("sharer")) {
                                AppUtils.injectUrlScript(view, url)
                            }
                        }
                        if (pageLoadCount == 10) {
                            AppUtils.applyFacebookTheme(this@SocialsOpenActivity, view)
                            AppUtils.applyFacebookExtras(this@SocialsOpenActivity, view)
                            swipeRefresh.setRefreshing(false)
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }
            }

            // When a page finishes, the spinner stops and swipe refresh is disabled; exceptions
            // are caught so that a failed injection does not break the WebView callback, and null
            // pointers are dropped without logging.
            @SuppressLint("ResourceAsColor")
            public override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                try {
                    // facebook.com pages get the URL script again once loading ends, after any
                    // injections made during the load.
                    if (url.contains("facebook.com")) {
                        AppUtils.injectUrlScript(view, url)
                    }
                    swipeRefresh.setRefreshing(false)
                    swipeRefresh.isEnabled = false
                } catch (ignored: NullPointerException) {
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }

            }

            // Runs once per navigation, before its resources load, so it resets pageLoadCount to 0
            // and applies first-pass styles keyed on both targetUrl and the new url.
            public override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Messenger thread URLs are stopped and loaded again through
                // ActivityHelper.fixUrl; that new load starts another page, which calls this hook
                // again with the fixed URL.
                if (url.contains("messenger.com/t/") || url.contains("m.me/t/")) {
                    webView!!.stopLoading()
                    webView!!.loadUrl(ActivityHelper.fixUrl(url))
                }
                pageLoadCount = 0

                // This chain takes at most one branch: reddit, tumblr, or insta under a dark mode,
                // all tested on targetUrl. Only when none of these match does a url containing
                // facebook switch to the desktop user agent.
                if (targetUrl != null && targetUrl!!.contains("reddit"))
                    AppUtils.applyRedditStyle(this@SocialsOpenActivity, webView!!)
                else if (targetUrl != null && targetUrl!!.contains("tumblr"))
                    AppUtils.applyTumblrStyle(this@SocialsOpenActivity, webView!!)
                else if (targetUrl != null && targetUrl!!.contains("insta")
                        && (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme
                        || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity)))) {
                    AppUtils.applyPageStyle(this@SocialsOpenActivity, view!!)
                } else if (url.contains("facebook"))
                    webView!!.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
                // The checks from here on test the url argument and run whatever the chain above
                // chose, so a reddit or tumblr page styled there is styled a second time below.
                if (url.contains("insta")) {
                    try {
                        AppUtils.injectCss(this@SocialsOpenActivity, webView, "instagram.css")
                    } catch (ignored: Exception) {
                    }

                    if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                        AppUtils.applyInstagramDark(this@SocialsOpenActivity, webView!!)
                    }
                }
                if (url.contains("vk.com")) {
                    if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme
                            || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                        AppUtils.applyVkDark(this@SocialsOpenActivity, webView!!)
                    }
                    AppUtils.applyVkStyle(this@SocialsOpenActivity, webView!!)
                }
                if (url.contains("pinterest.com")) {
                    if (isDarkTheme || isBlueGreyDarkTheme
                            || isMaterialDarkTheme
                            || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                        AppUtils.applyPinterestDark(this@SocialsOpenActivity, webView!!)
                    }
                }
                if (url.contains("telegram")) {
                    if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                        try {
                            AppUtils.injectCss(this@SocialsOpenActivity, webView, "telegram_dark.css")
                        } catch (ignored: Exception) {
                        }
                    }
                }
                if (url.contains("tumblr")) {
                    if (isDarkTheme || isBlueGreyDarkTheme || isMaterialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                        try {
                            AppUtils.injectCss(this@SocialsOpenActivity, webView, "tumblr_dark.css")
                        } catch (ignored: Exception) {
                        }
                    }
                }
                if (url.contains("reddit")) {
                    AppUtils.applyRedditStyle(this@SocialsOpenActivity, webView!!)
                }
                if (url.contains("tumblr")) {
                    AppUtils.applyTumblrStyle(this@SocialsOpenActivity, webView!!)
                }

                // Every page gets the generic page style; facebook.com pages get it a second time,
                // followed by the URL script.
                AppUtils.applyPageStyle(this@SocialsOpenActivity, view!!)

                if (url.contains("facebook.com")) {
                    AppUtils.applyPageStyle(this@SocialsOpenActivity, view)
                    AppUtils.injectUrlScript(view, url)
                }
                // The spinner shows while the page loads, and onPageFinished or the count-10
                // passes stop it. For targets without insta the method returns here, so the extra
                // dark instagram.css pass runs only for those targets.
                try {
                    swipeRefresh.setRefreshing(true)
                    swipeRefresh.isEnabled = false
                    if (targetUrl == null || !targetUrl!!.contains("insta"))
                        return
                    if (isDarkTheme || isBlueGreyDarkTheme
                            || isMaterialDarkTheme
                            || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this@SocialsOpenActivity))) {
                        try {
                            AppUtils.injectCss(this@SocialsOpenActivity, webView, "instagram.css")
                        } catch (ignored: Exception) {
                        }

                    }
                } catch (ignored: NullPointerException) {
                    return
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }

            }

            // The first error while the network is up retries the failing URL once. Any later
            // error, or an error while offline, hides the WebView and shows an indefinite
            // no-network snackbar; its refresh action shows the WebView again and reloads it.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (AppUtils.isNetworkAvailable(this@SocialsOpenActivity) && !fallbackUrlLoaded) {
                    webView!!.loadUrl(failingUrl)
                    fallbackUrlLoaded = true
                } else {
                    if (webView != null) {
                        webView!!.visibility = View.INVISIBLE
                    }
                    val snackbar = Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                    val mlp = snackbar.view.layoutParams as ViewGroup.MarginLayoutParams
                    // Sets a margin of 12 pixels on all sides by writing the edited layout params
                    // back to the snackbar view.
                    val margin = 12
                    mlp.setMargins(margin, margin, margin, margin)
                    snackbar.view.layoutParams = mlp
                    snackbar.view.background = this@SocialsOpenActivity.getDrawable(R.drawable.bg_snackbar)
                    o.a(snackbar.view, 6f)
                    snackbar.setAction(R.string.refresh) { v ->
                        if (webView != null) {
                            webView!!.visibility = View.VISIBLE
                            webView!!.reload()
                        }
                        snackbar.b()
                    }
                    snackbar.h()
                }
            }

            // Returning true means this activity handled the link, and false lets the WebView load
            // it. The cleaned URL is tested in a fixed order and the first match wins: scheme or
            // app links, fbsbx CDN, downloads, jpg, facebook hosts, in-view hosts, then the
            // browser preference.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    val new_url = UrlUtils.cleanUrl(url)
                    // If the URL contains any of these substrings, the else branch below sends it
                    // to the system with ACTION_VIEW. Example: tel:123 skips all other routing; if
                    // no app handles it, the ActivityNotFoundException is printed and the link is
                    // still consumed.
                    if (!new_url.contains("market://") && !new_url.contains("mailto:") && !new_url.contains("play.google")
                            && !new_url.contains("tel:") && !new_url.contains("intent:") && !new_url.contains("youtube") && !new_url.contains("vid:")) {

                        // cdn.fbsbx.com links open in PeekView, with the same quick extra as the
                        // long-press path.
                        if (new_url.contains("cdn.fbsbx.com")) {
                            val peek = Intent(this@SocialsOpenActivity, PeekView::class.java)
                            peek.data = Uri.parse(new_url)
                            peek.putExtra("quick", "false")
                            startActivity(peek)
                            overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                            return true
                        }
                        // Downloadable URLs are fetched only when storage permission is held;
                        // without it nothing is requested and the link continues to the checks
                        // below.
                        if (AppUtils.isDownloadable(new_url)) {
                            if (hasStoragePermission()) {
                                d.b(this@SocialsOpenActivity, getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, true).show()
                                AppUtils.downloadFile(this@SocialsOpenActivity, new_url, AppUtils.getFileName(new_url))
                                return true
                            }
                        }
                        // Any URL with jpg anywhere in it opens PhotoViewer with the page title.
                        // Example: a link whose query string contains jpg matches here before the
                        // host checks.
                        if (new_url.contains("jpg")) {
                            val viewer = Intent(this@SocialsOpenActivity, PhotoViewer::class.java)
                            viewer.putExtra("url", new_url)
                            viewer.putExtra("title", view.title)
                            startActivity(viewer)
                            return true
                        }
                        // Any host ending in facebook.com reopens in TemplateActivity with the URL
                        // as LINK, and this activity finishes.
                        if (Uri.parse(new_url).host?.endsWith("facebook.com") == true) {
                            val intent = Intent(this@SocialsOpenActivity, TemplateActivity::class.java)
                            intent.putExtra("LINK", new_url)
                            startActivity(intent)
                            finish()
                            return true
                        }
                        // Links to these hosts return false so they load inside this WebView;
                        // l.messenger.com links are left out here and go on to the browser choice
                        // below.
                        if ((Uri.parse(new_url).host?.endsWith("messenger.com") == true && !new_url.contains("l.messenger.com")) || Uri.parse(new_url).host?.endsWith("fbcdn.net") == true
                                || Uri.parse(new_url).host?.endsWith("akamaihd.net") == true || Uri.parse(new_url).host?.startsWith("intent://user") == true) {
                            return false
                        }
                        // Browser preference order is custom tabs, then the in-app browser, then
                        // an external app when ActivityHelper reports one can open the link.
                        // Otherwise an error toast shows and the method falls through to return
                        // false, so the WebView loads the link itself.
                        if (useCustomTabs) {
                            browserLauncher.openCustomTab(new_url)
                            return true
                        }
                        if (useMakiBrowser) {
                            browserLauncher.openInMakiBrowser(new_url)
                            return true
                        }
                        if (browserLauncher.canOpenExternally(new_url)) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(new_url))
                            try {
                                startActivity(intent)
                            } catch (anfe: ActivityNotFoundException) {
                                anfe.printStackTrace()
                            }

                            return true
                        } else {
                            d.a(this@SocialsOpenActivity, getString(R.string.error_opening), Toast.LENGTH_LONG).show()
                        }
                    } else {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(new_url)))
                        } catch (anfe: ActivityNotFoundException) {
                            anfe.printStackTrace()
                        }
                        return true
                    }
                } catch (ignored: NullPointerException) {
                    ignored.printStackTrace()
                    return true
                }

                return false
            }
        }

        webView!!.setWebChromeClient(object : CustomChromeClient(this) {

            // On API 23 and above, if camera or storage permission is still missing, the code
            // requests it with code 101 and returns false, leaving this upload attempt to the
            // WebView's default handling. Once the permissions are held, the chooser is launched
            // and true promises that newUploadCallback will be answered.
            public override fun onShowFileChooser(webView: WebView, newUploadCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {

                // Check for permissions and launch file chooser
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasAllPermissions(requiredPermissions)) {
                        requestMissingPermissions(requiredPermissions)
                        return false
                    }
                }

                launchFileChooser(this@SocialsOpenActivity, newUploadCallback)
                return true
            }

            // Stores the request, then asks for RECORD_AUDIO with code 104 once for each
            // audio-capture resource in it; other resource types lead to no call from this method.
            public override fun onPermissionRequest(request: PermissionRequest) {
                this@SocialsOpenActivity.pendingPermissionRequest = request

                for (item in request.resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE == item) {
                        requestPermissionOrGrant(Manifest.permission.RECORD_AUDIO, 104)
                    }
                }
            }

            // Shows the bar when a load below 100 arrives while it is hidden, updates its value,
            // and hides it again at exactly 100.
            public override fun onProgressChanged(view: WebView, newProgress: Int) {

                if (newProgress < 100 && progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = newProgress
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }

            // The page title goes straight to the toolbar, then two substring checks may replace
            // it. Both checks run, so a title containing both Offline and about:blank ends up
            // showing the app name.
            public override fun onReceivedTitle(view: WebView, title: String) {

                super.onReceivedTitle(view, title)
                try {

                    toolbar.title = title
                    if (title.contains("Offline")) {
                        toolbar.setTitle(R.string.no_network)
                    }
                    if (title.contains("about:blank")) {
                        toolbar.setTitle(R.string.maki_name)
                    }

                } catch (ignored: NullPointerException) {
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }

            }
        })

        // The first load starts only after both clients are set; openedFromNotifications is read
        // after loadIntentUrl, which for messenger targets has already called finish.
        if (intent != null) {
            loadIntentUrl(intent)

            // Check if opened from notification
            openedFromNotifications = intent.getBooleanExtra("isNotificationsList", false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    /**
     * Removes the WebView's child views, destroys it and nulls the field so the null-checked
     * lifecycle code skips it; maki_locker_opener is set to true so that onStart asks for the PIN
     * again when the locker is on.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
        prefs.edit().putBoolean("maki_locker_opener", true).apply()
    }

    /**
     * A new link reuses this activity: the intent replaces getIntent() and the page loads from it
     * in the same WebView, keeping its back history.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        loadIntentUrl(intent)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadIntentUrl(intent: Intent) {
        // Makes getIntent() return this intent, which the data-string read below depends on when
        // this is called from onNewIntent.
        setIntent(intent)

        //Handle Intent
        if (intent.extras != null) {
            targetUrl = intent.extras!!.getString("Job_url")
        }
        if (intent.dataString != null) {
            targetUrl = getIntent().dataString
        }
        if (targetUrl!!.contains("facebook")) {
            webView!!.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36"
        }
        if (targetUrl!!.contains("messenger")) {
            val intent = Intent(this, MessengerActivity::class.java)
            intent.putExtra("LINK", targetUrl)
            startActivity(intent)
            finish()
        } else {
            val fixedUrl = ActivityHelper.fixUrl(targetUrl!!)
            // After fixUrl, an m.me host also gets the desktop user agent before loading.
            if (Uri.parse(fixedUrl).host == "m.me") {
                webView!!.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36"
            }
            webView!!.loadUrl(fixedUrl)
        }
    }

    /**
     * Pauses this WebView and the WebView timers, which apply to the whole process; onResume
     * undoes both.
     */
    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView!!.onPause()
            webView!!.pauseTimers()
        }
    }

    /**
     * Coming to the foreground resumes the WebView, cancels all of this app's notifications and
     * sets both badge counters in prefs to zero.
     */
    override fun onResume() {

        super.onResume()

        if (webView != null) {
            webView!!.onResume()
            webView!!.resumeTimers()
        }
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        nm?.cancelAll()

        // Reset unread counter
        prefs.edit().putInt("badge_counter_item", 0).apply()
        prefs.edit().putInt("badge_counter_messages", 0).apply()
    }

    /**
     * Back presses are handled in priority order: first a return from notifications, then the
     * bottomSheet check, then WebView history, otherwise finish and remove the task. History is
     * skipped after a notifications return, when the current URL equals targetUrl, or when it
     * contains _rdr. Example: on the start page the URL equals targetUrl, so back closes the task
     * even if history exists.
     */
    override fun onBackPressed() {

        if (openedFromNotifications) {
            // Notifications
            webView!!.loadUrl("https://touch.facebook.com/notifications")
            openedFromNotifications = false

            returnedFromNotifications = true
        } else if (bottomSheet.e()) {
            bottomSheet.b()
        } else if (!returnedFromNotifications
                && webView != null
                && webView!!.canGoBack()
                && webView!!.url != targetUrl
                && (webView!!.url != null && !webView!!.url!!.contains("_rdr"))) {
            webView!!.goBack()
        } else {
            finishAndRemoveTask()
        }

    }

    /**
     * Three separate checks run in turn. Code 11 from the PIN screen clears maki_locker_opener
     * whatever the result, so onStart does not reopen the PIN until onStop sets the flag again.
     * Code 100 answers fileChooserCallback. A code equal to fileChooserRequestCode answers
     * uploadCallback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {
            prefs.edit().putBoolean("maki_locker_opener", false).apply()
        }
        if (1000 != requestCode) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        if (requestCode == 100) {
            // After answering, an existing chat head is closed and a finish is posted to run in
            // 10000 ms, that is 10 seconds, on the main thread.
            if (fileChooserCallback == null) return
            fileChooserCallback!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            fileChooserCallback = null

            // Close Head if exists
            val chatHead = HeadsService.chatHead
            if (chatHead != null) {
                chatHead.close()

                // Finish activity after 10 seconds
                val handler = Handler()
                handler.postDelayed({ this@SocialsOpenActivity.finish() }, 10000)
            }
        }

        // Handle file chooser result
        if (webView != null && requestCode == fileChooserRequestCode) {
            // result stays null when the user cancels or nothing usable comes back; passing null
            // still completes the WebView's pending upload, so a later chooser can open.
            var result: Array<Uri>? = null
            if (uploadCallback != null) {

                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    // A missing data string is treated as a camera capture and uses
                    // cameraPhotoPath; a present one is taken as the picked file, and a single URI
                    // is returned either way.
                    if (data == null || data.dataString == null) {

                        // If there is not data, then we may have taken a photo
                        if (cameraPhotoPath != null) {
                            result = arrayOf(Uri.parse(cameraPhotoPath))
                        }
                    } else {
                        val dataString = data.dataString
                        if (dataString != null) {
                            result = arrayOf(Uri.parse(dataString))
                        }
                    }
                }

                // Run Callback
                uploadCallback!!.onReceiveValue(result)
                uploadCallback = null
            }
        }
    }

    /**
     * When the locker is on, the opener flag is set and the intent is not a changeActivity
     * hand-off, the PIN screen opens with type 4 for result code 11. Because onStop sets the flag
     * to true again, each return from the background asks for the PIN.
     */
    override fun onStart() {
        super.onStart()

        if (prefs.getBoolean("maki_locker", false) && prefs.getBoolean("maki_locker_opener", true)
                && !intent.getBooleanExtra("changeActivity", false)) {
            val pin = Intent(this, MakiPin::class.java)
            pin.putExtra("type", 4)
            startActivityForResult(pin, 11)
        }
    }

    /**
     * Every stop sets the lock flag again, pairing with the clear done for code 11 in
     * onActivityResult.
     */
    override fun onStop() {
        super.onStop()
        prefs.edit().putBoolean("maki_locker_opener", true).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {

            // Builds the overflow sheet from list_sheet; each chosen item first passes the
            // bottomSheet check, then acts on the WebView's current URL or title, and the lambda
            // returns true.
            R.id.maki_overflow -> {
                val sheetMenu = browserLauncher.createMenuSheet(R.menu.list_sheet,
                        c.g.a.d.a.c.GRID, getString(R.string.settings_more)
                ) { item ->
                    if (bottomSheet.e()) {
                        bottomSheet.b()
                    }
                    val id = item.getItemId()

                    when (id) {
                        R.id.share -> {
                            val sendIntent = Intent(Intent.ACTION_SEND)
                            sendIntent.type = "text/plain"
                            sendIntent.putExtra(Intent.EXTRA_TEXT, webView!!.getUrl())
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_action)))
                            return@createMenuSheet true
                        }

                        R.id.favorites -> {
                            // The pin list is chosen by URL: simple_pins when it contains
                            // facebook, otherwise twitter_pins. The new item is appended and the
                            // whole list saved back, so saving the same page twice stores it
                            // twice.
                            val itemf = FavoriteItem()
                            itemf.title = webView!!.title
                            itemf.url = webView!!.url
                            val pins = if (webView!!.url!!.contains("facebook")) "simple_pins" else "twitter_pins"
                            val simple_arrayList = BlockedPages.getPins(this, pins)
                            simple_arrayList.add(itemf)
                            BlockedPages.savePins(simple_arrayList, this, pins)
                            d.c(baseContext, getString(R.string.added), Toast.LENGTH_SHORT, true).show()
                            return@createMenuSheet true
                        }

                        R.id.shortcut -> {
                            // Below API 26 a ShareDialog is built from the favicon and title. From
                            // API 26 the branch builds an intent that reopens this activity with
                            // ACTION_VIEW on the current URL, using the title as shortTitle, or
                            // the URL when the title is empty; the two checks throw
                            // IllegalArgumentException when builder.e is empty or builder.c holds
                            // no intent.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                val dialog = ShareDialog().setIconAndTitle(webView!!.getFavicon(), webView!!.getTitle())
                                dialog.a(j(), getString(R.string.addHome))
                            } else {
                                val intent = Intent(this@SocialsOpenActivity, SocialsOpenActivity::class.java)
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(webView!!.url)

                                //Set Shortcut
                                val shortTitle = if (TextUtils.isEmpty(webView!!.title)) webView!!.url else webView!!.title

                                val builder = b.g.f.b.a()
                                builder.a = this
                                builder.b = shortTitle
                                builder.e = shortTitle
                                webView!!.favicon?.let { builder.h = IconCompat.a(it) }
                                builder.c = arrayOf(intent)

                                if (TextUtils.isEmpty(builder.e)) {
                                    throw IllegalArgumentException("Shortcut must have a non-empty label")
                                }
                                val intents = builder.c
                                if (intents == null || intents.isEmpty()) {
                                    throw IllegalArgumentException("Shortcut must have an intent")
                                }
                                a.a.a.a.a.a(this, builder, null)
                            }
                            return@createMenuSheet true
                        }

                        R.id.open_in -> {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(webView!!.url)
                            startActivity(intent)
                            return@createMenuSheet true
                        }

                        // When maki_plus is true, which is also its default, PlusActivity opens
                        // instead. Otherwise the page title and URL are appended to the blocked
                        // list and saved; this branch has no return of its own, so the lambda's
                        // final true applies.
                        R.id.add_to_blocked -> {
                            if (prefs.getBoolean("maki_plus", true)) {
                                startActivity(Intent(this, PlusActivity::class.java))
                            } else {
                                val simpleItem = BlockedItem(webView!!.title, webView!!.url)
                                val blockedPages = BlockedPages.getBlockedItems((this))
                                blockedPages.add(simpleItem)
                                BlockedPages.saveBlockedItems(blockedPages, (this))
                                d.c(baseContext, getString(R.string.locked), Toast.LENGTH_SHORT, true).show()
                            }
                        }
                        else -> {
                            if (bottomSheet.e()) {
                                bottomSheet.b()
                            }
                        }
                    }
                    true
                }
                bottomSheet.a(sheetMenu)
                return true
            }

            // The toolbar up arrow finishes and removes the whole task, not just this screen.
            android.R.id.home -> {
                finishAndRemoveTask()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Used only to gate downloads in shouldOverrideUrlLoading; nothing is requested when it
     * returns false.
     */
    fun hasStoragePermission(): Boolean {
        return b.g.f.a.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for the permission only when it is missing and no rationale is due; when a rationale is
     * due, nothing happens here. When the permission is already held, every resource of
     * pendingPermissionRequest is granted, so it must be set first, as onPermissionRequest does.
     */
    fun requestPermissionOrGrant(permission: String, requestCode: Int) {
        val hasPermission = b.g.f.a.a(applicationContext, permission)
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
            }
        } else pendingPermissionRequest!!.grant(pendingPermissionRequest!!.resources)
    }

    /**
     * Code 101 comes from requestMissingPermissions for the file chooser: at the first denied
     * entry it stops without a dialog if no rationale is due, or shows a dialog whose allow button
     * asks again, and the loop ends there. Code 104 is the microphone request: each granted entry
     * shows a restart dialog whose OK finishes the activity.
     */
    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 101) {
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        return
                    } else {
                        val dialog = AlertDialogBuilder(this)
                        // Dark dialog colors are used for plain dark, material dark or auto-night
                        // at night; blue-grey dark is not in this test and gets the white colors.
                        if (isDarkTheme || isMaterialDarkTheme
                                || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this))) {
                            dialog.setHeaderColorRes(R.color.drawer_back)
                            dialog.setBodyColorRes(R.color.drawer_back)
                            dialog.setAccentColor(R.color.colorPrimary)
                        } else {
                            dialog.setHeaderColorRes(R.color.white)
                            dialog.setBodyColorRes(R.color.white)
                            dialog.setAccentColor(AppUtils.getThemeColor(this))
                        }
                        dialog.setIcon(R.drawable.no_ads)
                        dialog.setTitle(R.string.give_permission)
                        dialog.setMessage(R.string.give_permission_photos)
                        dialog.setPositiveButton(R.string.allow) { _ -> this@SocialsOpenActivity.requestMissingPermissions(permissions) }
                        dialog.setNegativeButton(R.string.cancel, null)
                        dialog.show()
                    }
                    break
                }
            }
        } else if (requestCode == 104) {
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    val dialog = AlertDialogBuilder(this)
                    if (isDarkTheme || isMaterialDarkTheme
                            || (prefs.getBoolean("auto_night", false) && AppUtils.isNightTime(this))) {
                        dialog.setHeaderColorRes(R.color.drawer_back)
                        dialog.setBodyColorRes(R.color.drawer_back)
                        dialog.setAccentColor(R.color.colorPrimary)
                    } else {
                        dialog.setHeaderColorRes(R.color.white)
                        dialog.setBodyColorRes(R.color.white)
                        dialog.setAccentColor(AppUtils.getPrimaryColor(this))
                    }
                    dialog.setIcon(R.drawable.no_ads)
                    dialog.setTitle(R.string.restart)
                    dialog.setMessage(R.string.restart_summary)
                    dialog.setPositiveButton(R.string.ok) { _ -> this@SocialsOpenActivity.finish() }
                    dialog.setNegativeButton(R.string.later, null)
                    dialog.show()
                }
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted; an empty array returns true.
     */
    @TargetApi(23)
    fun hasAllPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Requests only the permissions not yet granted, always with code 101, so the results in
     * onRequestPermissionsResult line up with this filtered list. Example: with camera granted and
     * storage denied, a one-entry array holding storage is sent.
     */
    @TargetApi(23)
    fun requestMissingPermissions(permissions: Array<String>) {
        val filtered = ArrayList<String>()

        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                filtered.add(permission)
            }
        }

        requestPermissions(filtered.toTypedArray(), 101)
    }

    /**
     * Uses the same extras as the jpg branch of shouldOverrideUrlLoading, a url and a title that
     * may be null.
     */
    fun openPhotoViewer(url: String, title: String?) {
        val viewer = Intent(this@SocialsOpenActivity, PhotoViewer::class.java)
        viewer.putExtra("url", url)
        viewer.putExtra("title", title)
        startActivity(viewer)
    }

    companion object {
        @JvmStatic
        fun launchFileChooser(activity: SocialsOpenActivity, callback: ValueCallback<Array<Uri>>?) {
            activity.uploadCallback = callback

            // Define camera as standard Intent.
            var cameraIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity returns null when no installed app handles image capture, and then
            // only the content picker is offered.
            val resolveActivity = cameraIntent?.resolveActivity(activity.packageManager)

            // If a camera app is available, add the camera file chooser
            if (resolveActivity != null) {

                var photoFile: File? = null
                try {
                    photoFile = activity.browserLauncher.createImageFile()
                } catch (ioe: IOException) {
                    ioe.printStackTrace()
                }

                // This extra carries the cameraPhotoPath from before the assignment below, so on a
                // first call it holds null.
                cameraIntent!!.putExtra("PhotoPath", activity.cameraPhotoPath)
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The file: prefix lets onActivityResult parse the stored string straight into
                    // a file URI; for example, a path /x/a.jpg is stored as file:/x/a.jpg.
                    activity.cameraPhotoPath = "file:" + photoFile.absolutePath
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else {
                    // If the file could not be created, the camera option is dropped and the
                    // chooser offers only the content picker.
                    cameraIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "*/*"

            // Define photo chooser
            var intentArray: Array<Intent?>
            if (cameraIntent != null) {
                intentArray = arrayOf(cameraIntent)
            } else {
                intentArray = arrayOf()
            }

            // Create the file chooser Intent.
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            // EXTRA_INITIAL_INTENTS adds the camera intent, when there is one, to the targets the
            // chooser lists for the content intent.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            activity.startActivityForResult(chooserIntent, activity.fileChooserRequestCode)
        }
    }
}
