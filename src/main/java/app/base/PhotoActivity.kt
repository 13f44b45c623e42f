/*
 * Shows one image full-screen in a zoomable PhotoView, either loading it straight from a link or
 * loading a page in an off-screen WebView and taking the image link from the page. onCreate
 * chooses the path: with isTapPhoto and a non-empty url it calls loadImage at once, otherwise
 * loadWebUrl loads the page, and PageClient or the script bridge (handleImageUrl) later call
 * loadImage. Once Picasso reports success or error, pageLoaded turns true, which unlocks the
 * download and share menu items. Both items request the same storage permission, and
 * onRequestPermissionsResult uses shareState and pendingDownload to decide which action to run.
 * Tapping the photo fades the toolbar, and the WebView is paused, resumed and destroyed along with
 * the activity.
 */
package app.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaScannerConnection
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
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.common.AppUtils
import app.browser.support.WebThemeInjector
import app.download.notify.MediaDownloadTask
import app.javascript.ImageJsInterface
import app.javascript.ImageUrlHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.github.chrisbanes.photoview.OnViewTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.peldevia.maki.R
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.UnsupportedEncodingException
import java.text.DateFormat
import java.util.Date

/**
 * Implements ImageUrlHandler so the page script can hand back an image link, and AnimationListener
 * so the toolbar fades can switch its visibility at the right moment.
 */
abstract class PhotoActivity : AppCompatActivity(), ImageUrlHandler, Animation.AnimationListener {
    private lateinit var menuSheetView: MenuSheetView
    lateinit var bottomSheetLayout: BottomSheetLayout
    private lateinit var toolbar: Toolbar
    private lateinit var animFadein: Animation
    private lateinit var animFadeout: Animation
    /**
     * The current image link: it starts as the "url" extra, and loadImage and handleImageUrl
     * overwrite it, so downloads and shares use whichever image was loaded last.
     */
    @JvmField var url: String? = null
    /**
     * Set by the download item and cleared once the permission result has been handled, whether
     * granted or denied.
     */
    private var pendingDownload: Boolean = false
    /**
     * 0 means idle, 1 means a share waits for the permission result, and 2 means the share bitmap
     * load has started; only a denied permission sets it back to 0.
     */
    private var shareState = 0

    private lateinit var preferences: SharedPreferences
    private lateinit var webView: WebView
    private var isTapPhoto: Boolean = false
    private var isTwitter: Boolean = false
    private var pageUrl: String? = null
    /**
     * Becomes true after the first Picasso success or error and is never reset;
     * onOptionsItemSelected refuses download and share until then.
     */
    var pageLoaded = false

    // Height of the navigation bar, or 0 when the display shows none
    private fun getNavigationBarHeight(): Int {
        val wm = windowManager
        val d = wm.defaultDisplay

        val realDisplayMetrics = DisplayMetrics()
        d.getRealMetrics(realDisplayMetrics)

        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels

        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)

        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        // Compares the full screen size with the size the app may draw in; any gap means a
        // navigation bar exists. For example, real 1080x2340 against 1080x2214 leads to the system
        // dimen being returned, not the 126 px difference.
        return if (realWidth - displayWidth > 0 || realHeight - displayHeight > 0) {
            // getIdentifier returns 0 when the platform has no such dimen, which falls through to
            // 0.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        } else {
            0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before setContentView, so whatever it sets on the activity is in place when the
        // layout inflates.
        app.browser.support.WebThemeInjector.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)

        url = intent.getStringExtra("url")
        isTapPhoto = intent.getBooleanExtra("isTapPhoto", false)
        isTwitter = intent.getBooleanExtra("isTwitter", false)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Built in code and never added to the layout; it only loads the page and runs script, so
        // the user never sees it.
        webView = WebView(this)

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        // The immersive flags set below let content draw behind the navigation bar, so the toolbar
        // is lifted by the bar's height to stay reachable.
        toolbar.setToolbarBottomMargin(getNavigationBarHeight())
        delegate.setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setCustomView(null)
            setHomeAsUpIndicator(R.drawable.chevron_left)
        }

        bottomSheetLayout = findViewById<BottomSheetLayout>(R.id.bottomsheet)!!
        menuSheetView = AppUtils.createMenuSheet(this, R.menu.list_photo, MenuSheetView.MenuType.LIST,
                getString(R.string.settings_more), ShareMenuHandler(this))!!

        val decor = window.decorView
        // Sticky immersive mode hides the status and navigation bars, and a swipe reveals them
        // only for a moment.
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        animFadein = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        animFadeout = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_out)
        animFadein.setAnimationListener(this)
        animFadeout.setAnimationListener(this)

        // Each tap flips toolbarVisible at once and starts the opposite fade; the actual
        // visibility change happens in the animation callbacks.
        PhotoViewAttacher(findViewById<PhotoView>(R.id.container)!!).setOnViewTapListener(object : OnViewTapListener {
            override fun onViewTap(view: View?, x: Float, y: Float) {
                if (toolbarVisible) {
                    toolbar.startAnimation(animFadeout)
                    toolbarVisible = false
                } else {
                    toolbar.startAnimation(animFadein)
                    toolbarVisible = true
                }
            }
        })

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        webView.settings.javaScriptEnabled = true
        webView.settings.setAllowFileAccess(true)
        webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.10+ (KHTML, like Gecko) Version/10.1.0.4633 Mobile Safari/537.10+"
        webView.settings.setAppCachePath(cacheDir.absolutePath)
        webView.settings.setAppCacheEnabled(true)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // Direct path: the return skips loadWebUrl, so the WebView is configured but never loads a
        // page.
        if (isTapPhoto && url != null) {
            val image = url
            if (image != null && image.isNotEmpty()) {
                loadImage(image)
                return
            }
        }
        loadWebUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the WebView and then cancels any Glide request on the PhotoView and drops its
        // drawable, so the bitmap is not held after the activity dies.
        webView.removeAllViews()
        webView.destroy()
        Glide.with(applicationContext).clear(findViewById<PhotoView>(R.id.container)!!)
        findViewById<PhotoView>(R.id.container)?.setImageDrawable(null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.media_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Every id is tested separately, and the method returns false for every item.
        if (id == R.id.maki_flow) {
            bottomSheetLayout.showWithSheetView(menuSheetView, null)
        }
        if (id == android.R.id.home) {
            onBackPressed()
        }
        // Before loading ends, the wait toast appears for any item, including the home and
        // overflow taps handled just above.
        if (pageLoaded) {
            if (id == R.id.download_media) {
                pendingDownload = true
                // Download and share use the same request code 1, so only the flags tell the
                // permission result which action was asked for.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
            if (id == R.id.share_media) {
                shareState = 1
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        } else {
            Toasty.info(this@PhotoActivity, getString(R.string.wait), Toast.LENGTH_LONG, false).show()
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Only the first grant result is checked, which matches the single permission
            // requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Share is checked first: a pending download is handled only when shareState is
                // not 1, and shareState 2 left by an earlier share does not block it.
                if (shareState == 1) {
                    val target = ShareImageTarget(this)
                    if (url != null) {
                        // Glide decodes the link into a bitmap for the share target;
                        // DiskCacheStrategy.ALL caches both the source data and the decoded
                        // result.
                        Glide.with(this)
                                .asBitmap()
                                .load(url!!)
                                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(target)
                    }
                    shareState = 2
                } else if (pendingDownload) {
                    // AppUtils decides whether MediaDownloadTask does the work; otherwise
                    // DownloadManager is used below.
                    if (AppUtils.useMediaDownloadTask()) {
                        MediaDownloadTask(this, preferences, AppUtils.getPicturesFolder(preferences)).execute(url)
                    } else {
                        // The first matching substring anywhere in the link wins, so "a.png?x.gif"
                        // gives ".gif", and a link with none of them is saved as ".jpg".
                        var ext = when {
                            url!!.contains(".gif") -> ".gif"
                            url!!.contains(".png") -> ".png"
                            url!!.contains(".3gp") -> ".3gp"
                            else -> ".jpg"
                        }
                        // The locale's date-time text, with spaces, slashes, colons and dots
                        // removed, serves as the file name; other characters, such as commas,
                        // stay.
                        var name = DateFormat.getDateTimeInstance().format(Date())
                        name = name.replace(" ", "")
                        name = name.replace("/", "")
                        name = name.replace(":", "")
                        name = name.replace(".", "")
                        name += ext

                        val request = DownloadManager.Request(Uri.parse(url))
                        // The stored folder may be an absolute path; removePrefix strips the
                        // external storage root only when the path begins with it, leaving a path
                        // relative to public storage.
                        var subDir = AppUtils.getPicturesFolder(preferences)!!
                        val dir = Environment.getExternalStorageDirectory().toString()
                        if (subDir.contains(dir)) {
                            subDir = subDir.removePrefix(dir)
                        }
                        // Outside isTwitter mode the file keeps the link's own name inside the
                        // folder, and in isTwitter mode DownloadManager gets the timestamp name.
                        if (!isTwitter) {
                            val dest = Environment.getExternalStoragePublicDirectory(subDir)
                            val isValid: Boolean
                            // If the folder is missing and mkdirs fails, the download is dropped
                            // without a message and the pending flag is cleared.
                            isValid = if (!dest.exists()) {
                                dest.mkdirs()
                            } else {
                                true
                            }
                            if (isValid) {
                                // The link's last segment is used as the name only if the resolved
                                // file sits directly in dest; a segment that resolves anywhere
                                // else falls back to the timestamp name.
                                val segment = Uri.parse(url).lastPathSegment
                                val target = File(dest, segment)
                                val destFile = if (target.canonicalFile.parentFile == dest.canonicalFile) {
                                    Uri.fromFile(target)
                                } else {
                                    Uri.fromFile(File(dest, name))
                                }
                                request.setDestinationUri(destFile)
                            } else {
                                pendingDownload = false
                                return
                            }
                        } else {
                            request.setDestinationInExternalPublicDir(subDir, name)
                        }

                        // Asks DownloadManager to let the media scanner index the file and to show
                        // a notification that stays after completion.
                        request.allowScanningByMediaScanner()
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        dm.enqueue(request)
                        // Scans the destination folder path right after queueing; the callback
                        // ignores the result.
                        MediaScannerConnection.scanFile(this@PhotoActivity,
                                arrayOf(Environment.getExternalStoragePublicDirectory(subDir).toString()), null,
                                { _, _ -> })

                        Toasty.custom(this@PhotoActivity, getString(R.string.download_complete),
                                AppCompatResources.getDrawable(this@PhotoActivity, R.drawable.ic_check_white_24dp),
                                ContextCompat.getColor(this@PhotoActivity, R.color.successColor),
                                ContextCompat.getColor(this@PhotoActivity, R.color.defaultTextColor),
                                Toast.LENGTH_LONG, false, true).show()
                    }
                    // Cleared on both the task path and the DownloadManager path, but not on the
                    // mkdirs failure, which cleared it and returned earlier.
                    pendingDownload = false
                }
            } else {
                // A denial cancels both requested actions, so a later grant runs nothing until an
                // item is chosen again.
                shareState = 0
                pendingDownload = false
                Toasty.custom(this@PhotoActivity, getString(R.string.permission_denied),
                        AppCompatResources.getDrawable(this@PhotoActivity, R.drawable.ic_error_outline_white_24dp),
                        ContextCompat.getColor(this@PhotoActivity, R.color.warningColor),
                        ContextCompat.getColor(this@PhotoActivity, R.color.defaultTextColor),
                        Toast.LENGTH_LONG, false, true).show()
            }
        }
    }

    /**
     * Holds the state the last tap asked for, not the current visibility, which changes only when
     * an animation starts or ends.
     */
    private var toolbarVisible = true

    /**
     * Used once the image link has been taken from the page and when the activity is finishing;
     * the WebView cannot be used again afterwards.
     */
    private fun clearWebView() {
        webView.removeAllViews()
        webView.destroy()
    }

    @SuppressLint("JavascriptInterface")
    private fun loadWebUrl() {
        webView.webViewClient = PageClient()
        // The name "image" must match window.image, which the script in PageClient calls.
        webView.addJavascriptInterface(ImageJsInterface(this), "image")

        pageUrl = if (url != null && !url!!.contains("https://") && isTapPhoto) {
            "https://touch.facebook.com" + url
        } else {
            url
        }

        // Without a link there is nothing to show
        pageUrl?.let { webView.loadUrl(it) } ?: finish()
    }

    private fun loadImage(url_: String) {
        url = url_
        // NO_CACHE and NO_STORE make Picasso fetch from the network each time and keep no disk
        // copy.
        val request = Picasso.get().load(url_)
        request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
        request.into(findViewById<PhotoView>(R.id.container)!!, object : com.squareup.picasso.Callback {
            override fun onSuccess() {
                // Only the first success stretches the PhotoView to fill its parent and hides the
                // progress view; later loads just swap the image.
                if (!pageLoaded) {
                    findViewById<PhotoView>(R.id.container)!!.layoutParams =
                            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    findViewById<View>(android.R.id.progress)!!.visibility = View.GONE
                }
                pageLoaded = true
            }

            override fun onError(e: Exception) {
                findViewById<View>(android.R.id.progress)?.visibility = View.GONE
                // An error also unlocks the menu, so download and share can run even though no
                // image is shown.
                pageLoaded = true
            }
        })
    }

    // Sets the bottom margin when the view's layout params support margins
    private fun View.setToolbarBottomMargin(margin: Int) {
        // Layout params without margin support are left unchanged, so the toolbar keeps its
        // position.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, margin)
            requestLayout()
        }
    }

    @Throws(UnsupportedEncodingException::class)
    override fun handleImageUrl(imageUrl: String) {
        // The page script hands over either the style holding url(...) or the link of a .jpg
        if (imageUrl.contains("url(") || imageUrl.contains(".jpg")) {
            // Ignored unless isTapPhoto is set; url is replaced before the UI work is posted, so
            // the posted loadImage reads the new link.
            if (isTapPhoto) {
                url = WebThemeInjector.extractUrl(imageUrl)
                try {
                    // The call arrives from the JavaScript bridge rather than the main thread, so
                    // the image load and WebView teardown are posted to the UI thread.
                    this@PhotoActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            loadImage(url!!)
                            clearWebView()
                        }
                    })
                } catch (e: Exception) {
                    // Only the posting is inside the try; an exception thrown later inside run is
                    // not caught here.
                    e.printStackTrace()
                    clearWebView()
                }

            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation can move or resize the navigation bar, so the margin is recomputed whenever a
        // configuration change reaches the activity.
        toolbar.setToolbarBottomMargin(getNavigationBarHeight())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Destroys the WebView when the window goes away, even if onPause or onDestroy has already
        // destroyed it.
        webView.destroy()
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
        webView.resumeTimers()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        // When finishing, the WebView is destroyed at once; otherwise it is only paused so
        // onResume can restart it.
        if (isFinishing) {
            clearWebView()
        } else {
            webView.pauseTimers()
            webView.onPause()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        // GONE is set only after fade-out, so the toolbar stays visible while the animation plays.
        if (animation == animFadeout) {
            toolbar.visibility = View.GONE
        }
    }

    override fun onAnimationStart(animation: Animation?) {
        // VISIBLE is set as fade-in starts, or the animation would run on a hidden view.
        if (animation == animFadein) {
            toolbar.visibility = View.VISIBLE
        }
    }

    inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url_: String?) {
            super.onPageFinished(view, url_)
            // In the non-tap mode the finished page's own link is loaded as the image, so the page
            // link must itself point to an image.
            if (!isTapPhoto) {
                loadImage(url_!!)
            }
        }

        /**
         * In isTapPhoto mode the script runs again for each resource the page loads, so
         * handleImage can fire many times and each call reloads the image.
         */
        override fun onLoadResource(view: WebView, url_: String) {
            super.onLoadResource(view, url_)
            if (isTapPhoto) {
                // Passes the full-size image link, or the style holding it, to the "image" interface
                view.evaluateJavascript("var img = document.querySelector(\"a[href*='.jpg']\");" +
                        "if (img != null){window.image.handleImage(img.getAttribute(\"href\"));} else {" +
                        "img = document.querySelector(\"i.img[data-sigil*='photo-image']\");" +
                        "if (img != null) {window.image.handleImage(img.getAttribute(\"style\"));}}", null)
            }
        }
    }
}
