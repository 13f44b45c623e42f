/*
 * Shows one photo full screen, either by loading its image address directly or by first loading a
 * web page in an off-screen WebView and pulling the image address out of it with injected
 * JavaScript. The chosen address is fetched into the zoomable container view, and the download and
 * share actions stay blocked until that fetch calls back. Both actions first ask for the storage
 * permission, and onRequestPermissionsResult then runs whichever one was flagged in shareState or
 * downloadPending. A callback on the photo container fades the toolbar in or out, and the
 * animation listener methods switch its visibility at the right end of each fade. The WebView is
 * paused, resumed and destroyed along with the activity's lifecycle.
 */
package com.peldevia.makibase.activities

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.flipboard.bottomsheet.BottomSheetLayout
import com.github.chrisbanes.photoview.PhotoView
import com.peldevia.makibase.R
import com.peldevia.makibase.listeners.PhotoMenuListener
import com.peldevia.makibase.listeners.ShareImageTarget
import com.peldevia.makibase.themes.Theme
import com.peldevia.makibase.utils.MenuItemClickAdapter
import com.peldevia.makibase.webview.ImageCallback
import com.peldevia.makibase.webview.ImageJavascriptInterface

import java.io.File
import java.text.DateFormat
import java.util.Date

import x.b.p.j
import x.t.w_2
import x.x.r0

import y.e.a.t.o.x_2
import y.h.a.g.d
import y.i.a.a.i
import y.i.a.a.p
import y.j.a.d.b0.e
import y.l.a.b0_2
import y.l.a.k
import y.l.a.p0

class PhotoViewer : AppCompatActivity(), ImageCallback, Animation.AnimationListener {

    private lateinit var toolbar: Toolbar
    private lateinit var moreSheet: d
    private lateinit var fadeOutAnimation: Animation
    private lateinit var fadeInAnimation: Animation

    private lateinit var bottomSheet: BottomSheetLayout
    /**
     * Set when download is chosen, read once the permission result arrives, and cleared after the
     * request is queued, when the folder cannot be created, or when permission is denied.
     */
    private var downloadPending = false
    /**
     * Values used: 0 idle or denied, 1 share waiting for the permission result, 2 share load
     * started.
     */
    private var shareState = 0
    /**
     * Starts as the intent's "url" extra; loadImage overwrites it with the address actually shown,
     * and download and share then use that address.
     */
    private var url: String? = null
    private lateinit var preferences: SharedPreferences
    private var webView: WebView? = null
    private var pageUrl: String? = null
    /**
     * When true, onCreate loads a non-empty url directly, and the web client injects its search
     * script on each resource load instead of treating the finished page URL as the image.
     */
    private var tapPhoto: Boolean = false
    /**
     * Only chooses which DownloadManager destination call the download uses.
     */
    private var twitter: Boolean = false
    /**
     * Target state of the toolbar, flipped on every toggle; it is tracked here because
     * toolbar.visibility changes only at a fade's start or end.
     */
    private var showToolbar = true
    /**
     * Set by either image callback, even after a failed load, so that download and share are no
     * longer answered with the wait message.
     */
    private var containerLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        e.E0(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        url = intent.getStringExtra("url")

        tapPhoto = intent.getBooleanExtra("isTapPhoto", false)
        twitter = intent.getBooleanExtra("isTwitter", false)

        preferences = w_2.a(this)
        webView = WebView(this)

        toolbar = findViewById(R.id.toolbar)
        // The layout flags set below let content draw under the navigation bar, so the toolbar is
        // lifted by that bar's height to stay clear of it.
        setBottomMargin(toolbar, navigationBarHeight)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.m(true)
            supportActionBar!!.n(true)
            supportActionBar!!.q(true)
            supportActionBar!!.s(null)
            supportActionBar!!.p(R.drawable.chevron_left)
        }

        bottomSheet = findViewById(R.id.bottomsheet)
        val menuId = R.menu.list_photo
        val headerText = getString(R.string.settings_more)
        val listener = PhotoMenuListener(this)
        val theme: Theme = e.b_3

        val sheet = d(this,
                d.a.LIST,
                headerText,
                MenuItemClickAdapter(listener)
        )
        if (menuId != -1) {
            j(sheet.context).inflate(menuId, sheet.b_3)
        }
        sheet.a()
        sheet.a()

        // Sheet background: black when e.U(this) is true; otherwise chosen by theme, with DarkBlue
        // and DarkBlueOld sharing one colour, MaterialDark using another, and every other theme
        // white.
        val bgColor: Int

        if (e.U(this)) {
            bgColor = android.R.color.black
        } else if (theme == Theme.DarkBlue || theme == Theme.DarkBlueOld) {
            bgColor = R.color.dark_theme_main
        } else if (theme == Theme.MaterialDark) {
            bgColor = R.color.main_dark_background
        } else {
            bgColor = android.R.color.white
        }
        val moreSheetBgColor = x.h.e.d.c(this, bgColor)
        sheet.setBackgroundColor(moreSheetBgColor)
        moreSheet = sheet

        // Sticky immersive full screen: status and navigation bars are hidden and laid out as if
        // absent, so when they reappear after a swipe the content is not resized.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        fadeInAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        fadeOutAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_out)
        // Both fades report to this activity; the animations only change alpha, and
        // onAnimationStart and onAnimationEnd set the real visibility.
        fadeInAnimation.setAnimationListener(this)
        fadeOutAnimation.setAnimationListener(this)

        val attacher = p(findViewById<PhotoView>(R.id.container))
        // This callback receives a view and coordinates, starts the fade opposite to the current
        // state and flips showToolbar.
        attacher.t = object : i {
            override fun a(view: View, x: Float, y: Float) {
                showToolbar = (if (showToolbar) {
                    toolbar.startAnimation(fadeOutAnimation)
                    false
                } else {
                    toolbar.startAnimation(fadeInAnimation)
                    true
                })
            }
        }

        CookieManager.getInstance().setAcceptCookie(true)
        // JavaScript must be on, since image extraction depends on evaluateJavascript and the
        // "image" interface registered in loadPage.
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.allowFileAccess = true
        webView!!.settings.userAgentString = "Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.10+ (KHTML, like Gecko) Version/10.1.0.4633 Mobile Safari/537.10+"
        webView!!.settings.setAppCachePath(cacheDir.absolutePath)
        webView!!.settings.setAppCacheEnabled(true)
        webView!!.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true

        // With tapPhoto set and a non-empty url, the WebView never loads anything; if tapPhoto is
        // false, or url is null or empty, the page is loaded and the image is found from it.
        if (tapPhoto && !url.isNullOrEmpty()) {
            loadImage(url!!)
        } else loadPage()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.media_menu, menu)
        return true
    }

    /**
     * Items are checked one after another with no early return, and the method always returns
     * false. Download and share both request the same permission with code 1, so the result
     * handler tells them apart only by the flags set here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId

        if (id == R.id.maki_flow) {
            bottomSheet.k(moreSheet, null)
        }

        if (id == android.R.id.home) {
            onBackPressed()
        }

        if (containerLoaded) {
            if (id == R.id.download_media) {
                downloadPending = true
                x.h.e.d.i(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
            if (id == R.id.share_media) {
                shareState = 1
                x.h.e.d.i(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        } else a0.a.a.d.b(this, getString(R.string.wait), Toast.LENGTH_LONG, false).show()

        return false
    }

    /**
     * Gets the image address out of the page in one of two ways: without tapPhoto, the finished
     * page URL itself is passed to loadImage; with tapPhoto, a script is injected that reports
     * matches to the "image" interface.
     */
    inner class ImageWebClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            if (!tapPhoto) loadImage(url!!)
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
            // Because the script runs on every resource load, it can find elements added while the
            // page is still filling in, and handleImage may be called several times for one page.
            if (tapPhoto) {
                // Finds the photo link or the styled photo element and hands it to the "image" interface
                val script = "var img = document.querySelector(\"a[href*='.jpg']\");" +
                        "if (img != null){window.image.handleImage(img.getAttribute(\"href\"));} else {" +
                        "img = document.querySelector(\"i.img[data-sigil*='photo-image']\");" +
                        "if (img != null) {window.image.handleImage(img.getAttribute(\"style\"));}" +
                        "}"
                view.evaluateJavascript(script, null)

            }

        }
    }

    /**
     * The client and the "image" interface are set before loadUrl so that the first callbacks and
     * script calls find them.
     */
    private fun loadPage() {
        webView!!.webViewClient = ImageWebClient()
        webView!!.addJavascriptInterface(ImageJavascriptInterface(this), "image")
        pageUrl = if (pageUrl != null && !pageUrl!!.contains("https://") && tapPhoto) "https://touch.facebook.com" + pageUrl else url
        webView!!.loadUrl(pageUrl)
    }

    /**
     * Stores img in url so that later download and share act on the image actually displayed, then
     * fetches it into the container view.
     */
    fun loadImage(img: String) {
        url = img
        val request = p0.d().e(img)
        request.d(b0_2.NO_CACHE, b0_2.NO_STORE)
        request.c(findViewById(R.id.container), object : k {
            // On the failing path the spinner is hidden and the actions are unblocked, even though
            // no image is shown.
            override fun a(e: Exception) {
                findViewById<View>(android.R.id.progress).visibility = View.GONE
                containerLoaded = true
            }

            override fun b() {
                // The container is stretched to fill its parent and the spinner hidden only on the
                // first completion; later loads into the same view just keep the flag set.
                if (!containerLoaded) {
                    val iv = findViewById<ImageView>(R.id.container)
                    iv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    findViewById<View>(android.R.id.progress).visibility = View.GONE
                }
                containerLoaded = true
            }
        })
    }


    /**
     * Compares the real display size with the size the app may use; a difference on either axis
     * means a system bar takes space. For example, real 1080x2340 against usable 1080x2214 counts
     * as a bar, and the platform's navigation_bar_height dimension is returned, or 0 if that
     * resource is missing.
     */
    private val navigationBarHeight: Int
        get() {
            val display = windowManager.defaultDisplay
            val realDisplayMetrics = DisplayMetrics()
            display.getRealMetrics(realDisplayMetrics)
            val realWidth = realDisplayMetrics.widthPixels
            val realHeight = realDisplayMetrics.heightPixels
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)

            val displayWidth = displayMetrics.widthPixels
            val displayHeight = displayMetrics.heightPixels

            val hasNavigationBar = realWidth - displayWidth > 0 || realHeight - displayHeight > 0
            if (hasNavigationBar) {
                val resId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                return if (resId > 0) resources.getDimensionPixelSize(resId) else 0
            }
            return 0
        }

    /**
     * The bar can change size or side when the device rotates, so the margin is recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setBottomMargin(toolbar, navigationBarHeight)
    }

    /**
     * Applies only when the layout params support margins; the left, top and right margins are
     * reset to 0.
     */
    private fun setBottomMargin(view: View, bottomMargin: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, bottomMargin)
            view.requestLayout()
        }
    }

    override fun onBackPressed() {
        if (bottomSheet.h()) {
            bottomSheet.f(null)
        } else finish()
    }

    /**
     * Child views are removed before destroy, and the field is nulled so that the later null
     * checks in onPause, onResume, onDestroy and onDetachedFromWindow skip it.
     */
    private fun destroyWebView() {
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
    }

    /**
     * When finishing, the WebView is torn down here rather than waiting for onDestroy; otherwise
     * its timers and processing are paused until onResume.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            destroyWebView()
        } else {
            if (webView != null) {
                webView!!.pauseTimers()
                webView!!.onPause()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (webView != null) {
            webView!!.resumeTimers()
            webView!!.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs only if onPause did not already destroy and null the WebView.
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
        y.e.a.c.d(applicationContext).m(y.e.a.p(findViewById(R.id.container)))
        // Clears the drawable so the container no longer holds the loaded bitmap.
        findViewById<PhotoView>(R.id.container).setImageDrawable(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (webView != null) {
            webView!!.destroy()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Share wins when both flags are set; the image at url is loaded through the
                    // request chain below, with ShareImageTarget as the receiver of the result.
                    if (shareState == 1) {
                        val target = ShareImageTarget(this)
                        if (url != null) {
                            r0.u(this, "You cannot start a load on a not yet attached View or " +
                                    "a Fragment where getActivity() returns null (which usually occurs " +
                                    "when getActivity() is called before the Fragment is attached or after" +
                                    " the Fragment is destroyed).")
                            val manager = y.e.a.c.b(this).g
                            manager.b(this).l().x(url!!).a(y.e.a.x.e().e(x_2.a_3)).v(target)
                        }
                        shareState = 2
                    } else if (downloadPending) {
                        // Chooses the extension by substring, checked in order with the first
                        // match winning: "a.png?f=.gif" gives ".gif", and any address with none of
                        // the three gives ".jpg".
                        val extension: String = when {
                            url!!.contains(".gif") -> ".gif"
                            url!!.contains(".png") -> ".png"
                            url!!.contains(".3gp") -> ".3gp"
                            else -> ".jpg"
                        }

                        // The file name is the locale's formatted date and time with spaces,
                        // slashes, colons and dots removed; other characters, such as commas,
                        // remain, so the exact name depends on the locale.
                        var dateTime = DateFormat.getDateTimeInstance().format(Date())
                        dateTime = dateTime.replace(" ", "")
                        dateTime = dateTime.replace("/", "")
                        dateTime = dateTime.replace(":", "")
                        dateTime = dateTime.replace(".", "")
                        dateTime += extension
                        val request = DownloadManager.Request(Uri.parse(url))
                        val dir = preferences.getString("pictures_downloading_folder",
                                Environment.DIRECTORY_PICTURES)!!
                        // A stored absolute path under external storage is turned into one
                        // relative to it, for example "<root>/Pictures/App" becomes
                        // "/Pictures/App"; removePrefix only strips the root when the path starts
                        // with it.
                        val folder = if (dir.contains(Environment.getExternalStorageDirectory().toString())) {
                            dir.removePrefix(Environment.getExternalStorageDirectory().toString())
                        } else dir

                        // The "isTwitter" path names the file from the timestamp inside the public
                        // directory; the other path creates the folder if needed and names the
                        // file after the url's last path segment.
                        if (twitter) {
                            request.setDestinationInExternalPublicDir(folder, "/$dateTime")
                        } else {
                            val file = Environment.getExternalStoragePublicDirectory(folder)
                            if (!file.exists()) {
                                // If the folder cannot be created, the download is dropped
                                // silently and only the flag is cleared.
                                if (!file.mkdirs()) {
                                    downloadPending = false
                                    return
                                }
                            }
                            request.setDestinationUri(Uri.fromFile(File(file, Uri.parse(url).lastPathSegment!!)))
                        }
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        dm.enqueue(request)
                        // This toast is shown as soon as the request is queued with
                        // DownloadManager.
                        a0.a.a.d.c(this, getString(R.string.download_complete), Toast.LENGTH_LONG, false).show()

                        downloadPending = false
                    }
                } else {
                    // An empty result, for example when the request was cancelled, or a denial
                    // clears both pending actions.
                    shareState = 0
                    downloadPending = false
                    a0.a.a.d.d(this, getString(R.string.permission_denied), Toast.LENGTH_LONG, false).show()
                }
            }
        }
    }

    override fun onAnimationStart(animation: Animation) {
        // Made visible at the start of the fade-in so the fade can be seen.
        if (animation === fadeInAnimation) toolbar.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation) {
        // Hidden only at the end of the fade-out, so the toolbar stays visible while it fades.
        if (animation === fadeOutAnimation) toolbar.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
