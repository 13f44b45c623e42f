/*
 * Hosts a scrolling WebView for subclasses, which supply only the layout, and sets up its
 * settings, clients and toolbar from shared preferences. onCreate reads the theme and browser
 * preferences into fields, then installs a WebViewClient that screens loaded resources and routes
 * each navigation, and a WebChromeClient that handles titles, geolocation, page media permissions
 * and file uploads. An upload spans several calls: onShowFileChooser calls openFileChooser, which
 * stores filePathCallback and photoPath and launches a chooser, and onActivityResult later hands
 * the picked URI to the callback and clears it. Runtime permission requests use code 101 for the
 * file chooser and 104 for audio, and both are answered in onRequestPermissionsResult. The
 * lifecycle callbacks pause and resume the WebView, and onDestroy destroys it and sets the field
 * to null.
 */
package com.peldevia.makilite.activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import b.a.k.l
import b.g.m.o
import b.t.w

import com.maki.core.media.MediaBlocker
import com.maki.core.download.DownloadBridge
import com.maki.core.dialog.AlertDialogBuilder
import com.maki.core.model.BlockedPagesObject
import com.maki.core.util.ActivityHelper
import com.maki.core.util.BlockedPages
import com.maki.core.util.UrlUtils

import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R
import com.peldevia.makilite.webview.WebViewScroll

import e.a.a.d_2

import java.io.File
import java.io.IOException

/**
 * Abstract base that is not started by itself, so the lint check for activities missing from the
 * manifest is suppressed.
 */
@SuppressLint("Registered")
abstract class BaseWebViewActivity : l() {
    /**
     * The returned layout must contain the views with ids toolbar, maki_swipe, text_box and
     * parent_layout, because this class looks them up by those ids.
     */
    abstract fun getLayoutResId(): Int

    /**
     * Holds the latest page permission request from onPermissionRequest, so requestPermission can
     * grant its resources once the Android permission is held. Each new request replaces the
     * previous one.
     */
    var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Absolute path of the camera output file with a "file:" prefix, set by openFileChooser.
     * onActivityResult uses it when the result carries no data URI.
     */
    var photoPath: String? = null
    /**
     * String extra "FAB" from the launching intent. While it is non-null, the WebView stays
     * invisible until onPageFinished runs.
     */
    var fabTarget: String? = null
    /**
     * The WebView's upload callback. It is stored by openFileChooser, then answered and cleared by
     * onActivityResult.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code for the chooser launch; onActivityResult ignores results that carry any other
     * code.
     */
    var fileChooserRequestCode: Int = 1
    /**
     * The three theme flags compare the same preference string with different values, so at most
     * one of them is true.
     */
    var darkTheme: Boolean = false
    var blueGreyDarkTheme: Boolean = false
    var materialDarkTheme: Boolean = false
    /**
     * Once set, onReceivedError stops retrying the failing URL and goes straight to the offline
     * snackbar.
     */
    var fallbackLoaded = false
    /**
     * Both browser flags are false when browser_preference holds any other value, and outside
     * links then go through a plain ACTION_VIEW intent.
     */
    var useCustomTabs = false
    var useMakiBrowser = false

    /**
     * lateinit fields are assigned in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
    lateinit var linkOpener: ActivityHelper
    /**
     * Nullable so that onDestroy can release it. Most callbacks use !!, so they assume it is set
     * between onCreate and onDestroy.
     */
    var webView: WebViewScroll? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var mediaBlocker: MediaBlocker
    lateinit var toolbar: Toolbar
    /**
     * Set to 0 in onPageStarted; onLoadResource runs different branches when it is below 5 and
     * when it equals 10.
     */
    var reloadCount: Int = 0
    /**
     * Latest vertical scroll offset, kept current by the scroll callback. A toolbar tap scrolls to
     * the top only when it is above 10.
     */
    var scrollY: Int = 0

    /**
     * Permissions checked before the file chooser opens: the camera for the capture option and
     * storage write.
     */
    var permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE.toString()
    )

    companion object {
        // Builds a chooser whose main intent is ACTION_GET_CONTENT for any openable type, with
        // camera capture as an extra initial option. Capture is dropped only when createImageFile
        // throws IOException and leaves photoFile null. The result comes back in onActivityResult
        // under fileChooserRequestCode.
        fun openFileChooser(activity: BaseWebViewActivity,uploadMsg: ValueCallback<Array<Uri>>?) {
            activity.filePathCallback = uploadMsg

            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent!!.resolveActivity(activity.packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = activity.linkOpener.createImageFile()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }

                takePictureIntent.putExtra("PhotoPath", activity.photoPath)

                if (photoFile != null) {
                    // The "file:" prefix lets onActivityResult turn the path straight into a
                    // file-scheme Uri. EXTRA_OUTPUT tells the camera app where to write the
                    // picture.
                    activity.photoPath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else {
                    takePictureIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "*/*"

            // An empty array leaves the chooser with only the content pickers.
            val intentArray: Array<Intent> = if (takePictureIntent != null) arrayOf(takePictureIntent) else arrayOf()

            val chooserIntent =  Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            activity.startActivityForResult(chooserIntent, activity.fileChooserRequestCode)
        }
    }

    
    /**
     * When the check does not return PERMISSION_GRANTED, the system request is made under
     * requestCode depending on the second call's result. When the permission is already held,
     * every resource of pendingPermissionRequest is granted at once, so onPermissionRequest must
     * have stored a request first.
     */
    fun requestPermission(permission: String, requestCode: Int) {
        // Check permission
        if (b.g.f.a_2.a(applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!b.g.e.a_2.a(this, permission)) {
                b.g.e.a_2.a(this, arrayOf(permission), requestCode)
            }
        } else {
            pendingPermissionRequest!!.grant(pendingPermissionRequest!!.resources)
        }
    }
    
    /**
     * Opens PhotoViewer with the extras "url" and "title"; title may be null.
     */
    fun openPhotoViewer(url: String, title: String?) {
        val photoViewerIntent = Intent(this, PhotoViewer::class.java)
        photoViewerIntent.putExtra("url", url)
        photoViewerIntent.putExtra("title", title)
        startActivity(photoViewerIntent)
    }
     

    /**
     * True when find locates no ungranted entry, so an empty array gives true. checkSelfPermission
     * needs API 23, and the caller checks the SDK level before calling.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermissions(permissions: Array<String>): Boolean {
        return permissions.find { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED } == null
    }

    /**
     * Asks only for the permissions not yet granted, under code 101, which
     * onRequestPermissionsResult handles.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestMissingPermissions(permissions: Array<String>) {
        requestPermissions(permissions.filterTo(ArrayList()) {
            checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray(), 101)
    }

    /**
     * A camera capture usually returns RESULT_OK with no data string, so results becomes the
     * stored photoPath; a picked file returns its URI as dataString. A cancelled or empty result
     * leaves results null, and passing null tells the WebView that nothing was chosen.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (webView == null) return
        // Results for other request codes, or with no waiting callback, are left alone.
        if (requestCode != fileChooserRequestCode || filePathCallback == null) return

        var results: Array<Uri>? = null

        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || intent.dataString == null) {
                if (photoPath != null)
                    results = arrayOf(Uri.parse(photoPath))
            } else {
                val dataString = intent.dataString
                if (dataString != null)
                    results = arrayOf(Uri.parse(dataString))
            }
        }

        // The callback is cleared after use, so a later result cannot answer the same upload
        // twice.
        filePathCallback!!.onReceiveValue(results)
        filePathCallback = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        w.l(this)

        setContentView(getLayoutResId())

        preferences = b.q.a_2.a(this)
        linkOpener = ActivityHelper(this, preferences)
        linkOpener.setUp(this)

        // Check theme that is applied
        darkTheme = preferences.getString("themes_preference", "googlebluedark") == "darktheme"
        blueGreyDarkTheme = preferences.getString("themes_preference", "googlebluedark") == "bluegreydark"
        materialDarkTheme = preferences.getString("themes_preference", "googlebluedark") == "materialdark"

        // Check if Custom Tabs enabled
        useCustomTabs = preferences.getString("browser_preference", "custom_tabs") == "custom_tabs"
        useMakiBrowser = preferences.getString("browser_preference", "custom_tabs") == "maki_browser"

        if (preferences.getBoolean("keep_screen", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (preferences.getBoolean("nav_color", false)) {
            // The navigation bar takes the same color that the swipe-refresh background uses in
            // its default case.
            window.navigationBarColor = w.c(this)
        }

        // Initialize the toolbar
        toolbar = findViewById(R.id.toolbar)
        val nightMode: Boolean = preferences.getBoolean("auto_night", false)
        if (nightMode) {
            // Black toolbar while automatic night mode is active
            if (w.j(this)) {
                toolbar.setBackgroundColor(resources.getColor(R.color.black))
            }
        }
        a(toolbar)

        // Enable the back button
        if (p() != null) {
            p().c(true)
            p().d(true)
            p().f(true)
            p().a(R.drawable.chevron_left)
        }

        // Scroll back to the top of the Webview when clicked
        toolbar.setOnClickListener {
            // Example: when scrollY is 4, the page is already near the top, so a tap reloads it
            // instead.
            if (scrollY > 10)
                linkOpener.scrollToTop(webView!!)
            else
                webView!!.reload()
        }

        // Set the refreshing color to white
        swipeRefresh = findViewById(R.id.maki_swipe)
        swipeRefresh.setColorSchemeResources(android.R.color.white)
        // Check settings and set the background color of the Swipe Refresh Layout
        val refreshBackground: Int = when {
            blueGreyDarkTheme || materialDarkTheme -> resources.getColor(R.color.black)
            else -> if (darkTheme || (preferences.getBoolean("auto_night", false) && w.j(this)))
                    resources.getColor(R.color.dark_theme_main) else w.c(this)
        }
        swipeRefresh.setProgressBackgroundColorSchemeColor(refreshBackground)
        // Listen to refresh action, when true will refresh the webview
        swipeRefresh.setOnRefreshListener {
            // The spinner this starts is turned off in onPageFinished.
            webView!!.reload()
        }

        // Initialize the Webview itself
        webView = findViewById(R.id.text_box)
        // MediaBlocker wraps this WebView; onLoadResource calls its handlers.
        mediaBlocker = MediaBlocker(webView!!)

        // Change WebSettings
        webView!!.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"

        // Accept cookies, including third-party ones
        val cm = CookieManager.getInstance()
        cm.setAcceptCookie(true)
        cm.setAcceptThirdPartyCookies(webView, true)

        // Enable downloads
        webView!!.addJavascriptInterface(DownloadBridge(this, this, preferences), "Downloader")

        val intentFAB: Intent = intent
        fabTarget = intentFAB.getStringExtra("FAB")

        if (fabTarget != null) {
            // Kept hidden until onPageFinished runs the click script and shows the page.
            webView!!.visibility = View.INVISIBLE
        }

        // Add quick view preview
        if (preferences.getBoolean("enable_quickview", false)) {
            // Set on long Click
            webView!!.setOnLongClickListener(View.OnLongClickListener {
                // Only link and image-link hits qualify; their extra holds the URL, which is
                // cleaned before PeekView opens it. Returning true consumes the long press.
                // Returning false, on any other hit or on any exception, lets default handling
                // continue.
                try {
                    webView!!.isHapticFeedbackEnabled = true
                    val result = webView!!.hitTestResult
                    if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        var stringForProcess = result.extra

                        stringForProcess = UrlUtils.cleanUrl(stringForProcess)

                        val quickView = Intent(this@BaseWebViewActivity, PeekView::class.java)
                        quickView.putExtra("quick", "false")
                        quickView.data = Uri.parse(stringForProcess)
                        quickView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                        startActivity(quickView)
                        return@OnLongClickListener true
                    }
                } catch (e: Exception) {
                    return@OnLongClickListener false
                }

                false
            })
        }

        // Keeps scrollY current for the toolbar tap.
        webView!!.setOnScrollChangedCallback { _, y -> scrollY = y }

        webView!!.webViewClient = object : WebViewClient() {
            // Runs for every resource the page loads, so the blocked-page list is fetched again
            // each time the switch is on. Both URLs pass through the same w.c call with "?" before
            // they are compared, and the first match ends the loop.
            override fun onLoadResource(view: WebView, url: String) {
                try {
                    if (preferences.getBoolean("blocked_pages_switch", false)) {
                        val blockedPages: ArrayList<BlockedPagesObject> = BlockedPages.getBlockedPages(this@BaseWebViewActivity)

                        if (blockedPages.size > 0) {
                            var blocked = false
                            // Loop to find matching blocked Urls
                            for (blockedPage: BlockedPagesObject in blockedPages) {
                                if (w.c(url, "?") == w.c(blockedPage.url, "?")) {
                                    blocked = true
                                    break
                                }
                            }
                            if (blocked) {
                                // A blocked page stops loading and shows a dialog that cannot be
                                // cancelled. Its only button finishes the activity and removes its
                                // task.
                                webView!!.stopLoading()
                                val blockDialog = AlertDialogBuilder(this@BaseWebViewActivity)
                                // The blue-grey theme and the night condition share the first
                                // branch. The material dark theme reaches its own colors only when
                                // none of those hold.
                                when {
                                    darkTheme || blueGreyDarkTheme || (preferences.getBoolean(
                                        "auto_night",
                                        false
                                    ) && w.j(this@BaseWebViewActivity)) -> {
                                        blockDialog.setTopColorRes(R.color.drawer_back)
                                        blockDialog.setBackgroundColorRes(R.color.drawer_back)
                                        blockDialog.setButtonsColorRes(R.color.colorPrimary)
                                    }
                                    materialDarkTheme -> {
                                        blockDialog.setTopColorRes(R.color.main_dark_background)
                                        blockDialog.setBackgroundColorRes(R.color.main_dark_background)
                                        blockDialog.setButtonsColorRes(R.color.colorPrimary)
                                    }
                                    else -> {
                                        blockDialog.setTopColorRes(R.color.white)
                                        blockDialog.setBackgroundColorRes(R.color.white)
                                        blockDialog.setButtonsColor(w.c(this@BaseWebViewActivity))
                                    }
                                }
                                blockDialog.setTitleText(this@BaseWebViewActivity.resources
                                    .getString(R.string.blocked_page))
                                blockDialog.setIcon(R.drawable.heads)
                                blockDialog.dialog.setCancelable(false)
                                blockDialog.setMessageText(this@BaseWebViewActivity.resources
                                    .getString(R.string.blocked_page_summary))
                                blockDialog.setPositiveButton(R.string.ok
                                ) { _ ->
                                    this@BaseWebViewActivity.finishAndRemoveTask()
                                }
                                blockDialog.show()
                            }
                        }
                    }
                    // A full-size photo URL opens in PhotoViewer instead, and the WebView load is
                    // stopped.
                    if (url.contains("photo/view_full_size/")) {
                        openPhotoViewer(url, webView!!.title)
                        webView!!.stopLoading()
                    }

                    // Each media handler runs unless its preference is true.
                    if (!preferences.getBoolean("disable_videos", false))
                        mediaBlocker.handleVideos()
                    if (!preferences.getBoolean("disable_images_view", false))
                        mediaBlocker.handleImages()

                    if (reloadCount < 5) {
                        w.c(this@BaseWebViewActivity, view)
                        w.b(this@BaseWebViewActivity, view)
                        if (url.contains("sharer")) w.a(view, url)
                    }

                    if (reloadCount == 10) {
                        w.c(this@BaseWebViewActivity, view)
                        w.b(this@BaseWebViewActivity, view)
                        swipeRefresh.isRefreshing = false
                    }
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                }
            }

            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {
                // Opened from the FAB: click the target element and show the page
                if (fabTarget != null) {
                    webView!!.evaluateJavascript("document.querySelector('._4g34._6ber._5i2i._52we').click();", null)
                    webView!!.visibility = View.VISIBLE
                }
                try {
                    // The refresh spinner that onPageStarted turned on is turned off once the page
                    // finishes.
                    w.a(view, url)
                    linkOpener.applyPageTweaks(this@BaseWebViewActivity, view)
                    swipeRefresh.isRefreshing = false
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                }

            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    w.a(this@BaseWebViewActivity, view)
                    swipeRefresh.isRefreshing = true
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                }
                // A new page starts from 0, so the below-5 branch in onLoadResource applies to its
                // resources.
                reloadCount = 0
            }

            override fun onReceivedError(view: WebView,
                                         errorCode: Int,
                                         description: String,
                                         failingUrl: String)
            {
                // Example: on the first error, when w.g(this) is true, failingUrl is loaded once
                // more and fallbackLoaded is set. A second error then hides the WebView and shows
                // the snackbar, which stays until its action is tapped.
                if (w.g(this@BaseWebViewActivity) && !fallbackLoaded) {
                    webView!!.loadUrl(failingUrl)
                    fallbackLoaded = true
                } else {
                    webView!!.visibility = View.INVISIBLE
                    // Present the user with an easy way to refresh
                    val snackbar = Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                    val context: Context = this@BaseWebViewActivity

                    // Added margins for the snackbar
                    val params: ViewGroup.MarginLayoutParams = snackbar.view.layoutParams as ViewGroup.MarginLayoutParams
                    // setMargins takes raw pixels, not dp.
                    params.setMargins(12, 12, 12, 12)
                    snackbar.view.layoutParams = params
                    snackbar.view.background = context.getDrawable(R.drawable.bg_snackbar)
                    o.a(snackbar.view, 6f)

                    // Refresh shows the WebView again and reloads it.
                    snackbar.setAction(R.string.refresh) {
                        webView!!.visibility = View.VISIBLE
                        webView!!.reload()
                        snackbar.b()
                    }
                    snackbar.h()
                }
            }

            // The checks run in order and the first match wins. Returning true stops the WebView
            // from loading the URL; returning false lets it load the URL itself. A null passedUrl,
            // or a URL whose parsed host is null, throws at !! and goes to the catch.
            override fun shouldOverrideUrlLoading(view: WebView, passedUrl: String?): Boolean {
                try {
                    var url = passedUrl
                    if (url != null)
                        url = UrlUtils.cleanUrl(url)

                    // Matched schemes and store or video URLs go to whatever app handles
                    // ACTION_VIEW.
                    if (url!!.contains("market://") || url.contains("mailto:")
                        || url.contains("play.google") || url.contains("tel:")
                        || url.contains("intent:") || url.contains("youtube") || url.contains("vid:")) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                    // External link will open the dedicated socials open activity
                    else if (url.contains("/?ref=browse_tab")) {
                        val socialsStartIntent = Intent(this@BaseWebViewActivity, SocialsOpenActivity::class.java)
                        socialsStartIntent.data = Uri.parse(url)
                        this@BaseWebViewActivity.startActivity(socialsStartIntent)
                        return true
                    }
                    // Messenger links open in the socials activity
                    else if (Uri.parse(url).host == "m.me") {
                        val socialsStartIntent = Intent(this@BaseWebViewActivity, SocialsOpenActivity::class.java)
                        socialsStartIntent.data = Uri.parse(url)
                        this@BaseWebViewActivity.startActivity(socialsStartIntent)
                        finish()
                        return true
                    }
                    // Files on cdn.fbsbx.com open in the peek view
                    else if (url.contains("cdn.fbsbx.com")) {
                        val quickView = Intent(this@BaseWebViewActivity, PeekView::class.java)
                        quickView.data = Uri.parse(url)
                        quickView.putExtra("quick", "false")
                        this@BaseWebViewActivity.startActivity(quickView)
                        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                        return true
                    }
                    // Downloadable media is saved when storage permission is granted
                    else if (w.h(url) && hasStoragePermission()) {
                        d_2.b(this@BaseWebViewActivity, this@BaseWebViewActivity.getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, true).show()
                        w.a(this@BaseWebViewActivity, url, w.e(url))
                        return true
                    }
                    // Handle jpg clicks
                    else if (url.contains("jpg")) {
                        openPhotoViewer(url, view.title)
                        return true
                    }
                    // Links outside Facebook open in the chosen browser
                    else if (!Uri.parse(url).host!!.endsWith("facebook.com")
                        && !Uri.parse(url).host!!.endsWith("m.facebook.com")
                        && !Uri.parse(url).host!!.endsWith("messenger.com")
                        && !Uri.parse(url).host!!.endsWith("mobile.facebook.com")
                        && !Uri.parse(url).host!!.endsWith("h.facebook.com")
                        && !Uri.parse(url).host!!.endsWith("l.facebook.com")
                        && !Uri.parse(url).host!!.endsWith("0.facebook.com")
                        && !Uri.parse(url).host!!.endsWith("zero.facebook.com")
                        && !Uri.parse(url).host!!.endsWith("fbcdn.net")
                        && !Uri.parse(url).host!!.endsWith("akamaihd.net")
                        && !Uri.parse(url).host!!.startsWith("intent://user")
                        && !Uri.parse(url).host!!.endsWith("fb.me")
                    ) {
                        if (useCustomTabs) {
                            linkOpener.openCustomTab(url)
                            return true
                        } else if (useMakiBrowser) {
                            linkOpener.openInMakiBrowser(url)
                            return true
                        } else {
                            // When no app can open the link, a toast is shown and control falls
                            // through to return false, so the WebView loads the link itself.
                            if (linkOpener.canOpenExternally(url)) {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                try {
                                    this@BaseWebViewActivity.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    e.printStackTrace()
                                }
                                return true
                            } else {
                                d_2.a(
                                    this@BaseWebViewActivity,
                                    this@BaseWebViewActivity.getString(R.string.error_opening),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                    // Reached for URLs that are allowed to stay in the WebView.
                    return false
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                    // There is an error opening an external link so it simply finishes.
                    return true
                }

            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            // Ask the user before granting geolocation requests from the page
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                // The dialog cannot be cancelled, so the user must pick an answer. The third
                // argument of invoke is false, so the choice is not retained for this origin.
                val locationDialog = AlertDialogBuilder(this@BaseWebViewActivity)
                locationDialog.setTitleRes(R.string.give_permission)
                locationDialog.setMessageText(origin)
                locationDialog.dialog.setCancelable(false)
                locationDialog.setPositiveButton(R.string.allow
                ) { _ ->
                    callback.invoke(origin, true, false)
                }
                locationDialog.setNegativeButton(R.string.cancel
                ) { _ ->
                    callback.invoke(origin, false, false)
                }
                locationDialog.show()
            }

            // Only an audio-capture resource leads to an Android permission request, under code
            // 104. Other resources are neither granted nor denied here, but the request stays
            // stored in pendingPermissionRequest.
            override fun onPermissionRequest(request: PermissionRequest) {
                pendingPermissionRequest = request
                val requestedResources = request.resources
                for (r in requestedResources) {
                    if (r == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                        requestPermission(Manifest.permission.RECORD_AUDIO, 104)
                    }
                }
            }

            // Set the title for the Activity
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                try {
                    // Titles matching the listed strings show the app name. The later checks run
                    // after the first one and can override it; for example, a title containing
                    // "Offline" ends as no_network. A null title throws at !! and leaves the
                    // toolbar unchanged.
                    if (title!!.contains("Facebook") || title.contains("https://m.facebook.com/")
                        || title.contains("https://mobile.facebook.com/")
                    )
                        toolbar.setTitle(R.string.maki_name)
                    else
                        toolbar.title = title

                    if (title.contains("Offline"))
                        toolbar.setTitle(R.string.no_network)
                    if (title.contains("about:blank"))
                        toolbar.setTitle(R.string.maki_name)
                } catch (npe: NullPointerException) {
                    // No title received
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // On API 23 and later, missing permissions are requested under code 101. Returning
            // false tells the WebView that this callback will not be used, so the user has to open
            // the picker again after granting.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermissions(permissions)) {
                        requestMissingPermissions(permissions)
                        return false
                    }
                }
                openFileChooser(this@BaseWebViewActivity, filePathCallback)
                return true
            }
        }
    }

    /**
     * removeAllViews runs before destroy, and the field is set to null so that later null checks
     * skip the dead WebView.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
        c.j.a.c_2.b(this)
    }

    
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's home button closes this activity.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * pauseTimers applies to all WebViews in the process; onResume calls resumeTimers to pair with
     * it.
     */
    public override fun onPause() {
        super.onPause()
        webView?.let {
            unregisterForContextMenu(it)
            it.onPause()
            it.pauseTimers()
        }
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        c.j.a.c_2.c(this)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Example: camera granted and storage denied. The loop reaches the storage entry, shows
        // the retry dialog only if a rationale should be shown, and then returns, so later denials
        // are not examined.
        if (requestCode == 101) {
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        val permissionDialog = AlertDialogBuilder(this)
                        // Unlike the blocked-page dialog, the blue-grey theme falls to the light
                        // branch here.
                        when {
                            darkTheme || materialDarkTheme || (preferences.getBoolean(
                                "auto_night",
                                false
                            ) && w.j(this)) -> {
                                permissionDialog.setTopColorRes(R.color.drawer_back)
                                permissionDialog.setBackgroundColorRes(R.color.drawer_back)
                                permissionDialog.setButtonsColorRes(R.color.colorPrimary)
                            }
                            else -> {
                                permissionDialog.setTopColorRes(R.color.white)
                                permissionDialog.setBackgroundColorRes(R.color.white)
                                permissionDialog.setButtonsColor(w.c(this))
                            }
                        }
                        permissionDialog.setIcon(R.drawable.no_ads)
                        permissionDialog.setTitleRes(R.string.give_permission)
                        permissionDialog.setMessageRes(R.string.give_permission_photos)
                        permissionDialog.setPositiveButton(R.string.allow
                        ) { _ ->
                            this@BaseWebViewActivity.requestMissingPermissions(permissions)
                        }
                        permissionDialog.setNegativeButton(R.string.cancel, null)
                        permissionDialog.show()
                    }
                    return
                }
            }
        } else if (requestCode == 104) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    val permissionDialog = AlertDialogBuilder(this)
                    when {
                        darkTheme || materialDarkTheme || (preferences.getBoolean(
                            "auto_night",
                            false
                        ) && w.j(this)) -> {
                            permissionDialog.setTopColorRes(R.color.drawer_back)
                            permissionDialog.setBackgroundColorRes(R.color.drawer_back)
                            permissionDialog.setButtonsColorRes(R.color.colorPrimary)
                        }
                        else -> {
                            permissionDialog.setTopColorRes(R.color.white)
                            permissionDialog.setBackgroundColorRes(R.color.white)
                            permissionDialog.setButtonsColor(w.c(this))
                        }
                    }
                    permissionDialog.setIcon(R.drawable.no_ads)
                    permissionDialog.setTitleRes(R.string.restart)
                    permissionDialog.setMessageRes(R.string.restart_summary)
                    permissionDialog.setPositiveButton(R.string.ok
                    ) { _ ->
                        this@BaseWebViewActivity.finish()
                    }
                    permissionDialog.setNegativeButton(R.string.later, null)
                    permissionDialog.show()
                }
            }
        }
    }

    
    /**
     * webView!! assumes that onCreate has set the WebView. Resuming also clears the is_lock_needed
     * preference each time.
     */
    public override fun onResume() {
        super.onResume()
        webView!!.onResume()
        webView!!.resumeTimers()
        registerForContextMenu(webView)
        preferences.edit().putBoolean("is_lock_needed", false).apply()
        try {
            w.a(this, webView as WebView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Used by the download branch of shouldOverrideUrlLoading before a file is saved.
     */
    fun hasStoragePermission(): Boolean {
        return b.g.f.a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
