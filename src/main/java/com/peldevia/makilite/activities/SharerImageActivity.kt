/*
 * Hosts one WebView that shows a mobile social site and turns incoming ACTION_SEND intents into
 * posts. Shared links open the composer with the text prefilled. Shared image, video or audio
 * streams are held in pendingShareUri until the page's file chooser asks for a file. onCreate
 * configures the view and its clients, then passes the launching intent to handleShareIntent, and
 * onNewIntent does the same for later shares. onPageFinished injects a script that clicks through
 * the upload controls and calls switchState through the "Checker" bridge, which clears the pending
 * stream, while the maki_locker_opener preference, set and cleared across the lifecycle methods,
 * decides when the PIN screen is shown.
 */
package com.peldevia.makilite.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import shared.util.AppUtils

import common.modules.base.helpers.UrlUtils
import common.modules.base.helpers.ActivityHelper

import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R
import com.peldevia.makilite.pin.MakiPin

import e.a.a.d

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Objects

class SharerImageActivity : AppCompatActivity() {

    /**
     * Nullable because onDestroy destroys and nulls it; the many !! uses assume onCreate has run
     * and onDestroy has not.
     */
    var webView: WebView? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var prefs: SharedPreferences
    /**
     * Callback from the page's latest file chooser request, kept until onActivityResult answers it
     * and clears it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Stream from a media share that is waiting to be uploaded; while non-null, onPageFinished
     * runs the upload script and onShowFileChooser answers with this URI instead of opening a
     * chooser.
     */
    var pendingShareUri: Uri? = null
    /**
     * file: URI string of the temp image made for the camera intent; onActivityResult falls back
     * to it when an OK result carries no data.
     */
    var cameraImagePath: String? = null
    /**
     * Set after the first retry in onReceivedError; nothing in this class resets it, so every
     * later error goes straight to the offline snackbar.
     */
    var fallbackLoaded = false
    /**
     * Resources loaded since the last onPageStarted; onLoadResource injects scripts only at the
     * first few loads and again at the tenth.
     */
    var resourceLoadCount = 0
    /**
     * Request code for the file chooser, kept distinct from 11, which onStart uses for the PIN
     * screen.
     */
    var fileChooserRequestCode = 1


    /**
     * Creates an empty .jpg in the public Pictures directory for the camera to write into;
     * createTempFile adds random characters between prefix and suffix and throws IOException if
     * the file can't be created.
     */
    private fun createImageFile(): File {
        val timeStamp = System.currentTimeMillis().toString()
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_",
            ".jpg",
            storageDir
        )
    }

    fun handleShareIntent(intent: Intent) {
        if (Intent.ACTION_SEND == intent.action && intent.type != null) {
            if (URLUtil.isValidUrl(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                try {
                    webView!!.loadUrl("https://mbasic.facebook.com/composer/?text=" + URLEncoder.encode(
                        intent
                        .getStringExtra(Intent.EXTRA_TEXT), "utf-8"))
                } catch (e: UnsupportedEncodingException) { e.printStackTrace() }
            }
        }
        if (Intent.ACTION_SEND == intent.action && intent.type != null) {
            if (intent.type!!.startsWith("image/") ||
                intent.type!!.startsWith("video/") ||
                intent.type!!.startsWith("audio/")) {
                val streamUri = intent
                    .getParcelableExtra(Intent.EXTRA_STREAM) as Uri?
                pendingShareUri = if (isShareableStream(streamUri)) streamUri else null
                webView!!.loadUrl("https://m.facebook.com")
            }
        }
    }

    /**
     * The clients are installed after the first loadUrl but before handleShareIntent, whose own
     * loadUrl replaces the start page when the intent is a share.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        AppUtils.applyTheme(this, prefs)
        ActivityHelper(this, prefs)
        setContentView(R.layout.activity_float)

        if (prefs.getBoolean("keep_screen", false)) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (prefs.getBoolean("nav_color", false))
            window.navigationBarColor = AppUtils.getThemeColor(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (prefs.getBoolean("auto_night", false) && AppUtils.isNightMode(this))
            toolbar.setBackgroundColor(resources.getColor(R.color.black))
        webView = this.findViewById<View>(R.id.text_box) as WebView
        webView!!.visibility = View.VISIBLE
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        swipeRefresh = findViewById<View>(R.id.maki_swipe) as SwipeRefreshLayout
        swipeRefresh.setColorSchemeResources(android.R.color.white)
        // Each flag compares the same preference with one theme key, and the default key matches
        // none of them: the bluegreydark and materialdark themes get a black spinner background,
        // darktheme its own dark color, and any other theme the theme color.
        val dark = prefs.getString("themes_preference", "googlebluedark") == "darktheme"
        val black = prefs.getString("themes_preference", "googlebluedark") == "bluegreydark"
        val material = prefs.getString("themes_preference", "googlebluedark") == "materialdark"
        val color = when {
            black || material -> resources.getColor(R.color.black)
            dark -> resources.getColor(R.color.dark_theme_main)
            else -> AppUtils.getThemeColor(this)
        }
        swipeRefresh.setProgressBackgroundColorSchemeColor(color)
        swipeRefresh.setOnRefreshListener {
            webView!!.reload() }

        // These settings give the page JavaScript, DOM storage and file and content access; the
        // "Checker" bridge exposes this activity's @JavascriptInterface methods, here only
        // switchState.
        webView!!.settings.allowFileAccess = true
        webView!!.settings.allowContentAccess = true
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        // Geolocation is turned on only with allow_location, and its database is then kept under
        // the app's files directory.
        if (prefs.getBoolean("allow_location", false)) {
            webView!!.settings.setGeolocationEnabled(true)
            webView!!.settings.setGeolocationDatabasePath(filesDir.path)
        } else webView!!.settings.setGeolocationEnabled(false)
        webView!!.isVerticalScrollBarEnabled = true
        webView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.displayZoomControls = false
        webView!!.settings.builtInZoomControls = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.setAppCacheEnabled(true)
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView!!.settings.databaseEnabled = true
        webView!!.settings.domStorageEnabled = true
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView!!.isFocusable = true
        webView!!.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 " + "" +
                "(KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
        webView!!.isFocusableInTouchMode = true
        webView!!.addJavascriptInterface(this, "Checker")
        try {
            // font_size is stored as a string. Values outside 1..170, or values that are not
            // numbers, are removed and 100% is used. Inside that range, sizes above 140 get 20
            // more, so 150 becomes 170 while 120 stays 120.
            val fontsize = Integer.parseInt(prefs.getString("font_size", "100"))
            if (fontsize <= 0 || fontsize > 170) {
                prefs.edit()
                    .remove("font_size")
                    .apply()
                webView!!.settings.textZoom = 100
            } else {
                val zoom = if (fontsize > 140) fontsize + 20 else fontsize
                webView!!.settings.textZoom = zoom
            }
        } catch (ignore: NumberFormatException) {
            prefs.edit()
                .remove("font_size")
                .apply()
            webView!!.settings.textZoom = 100
        }

        try { webView!!.loadUrl("https://touch.facebook.com/") } catch (ex: Exception) { ex.printStackTrace() }

        webView!!.webViewClient = object : WebViewClient() {
            // Counts from onPageStarted's reset: loads 1 to 4 reapply the theme and scripts, plus
            // the page script on sharer URLs; load 10 applies them once more and stops the
            // spinner. Only NullPointerException is caught here.
            override fun onLoadResource(view: WebView, url: String) {
                resourceLoadCount++
                try {
                    if (resourceLoadCount < 5) {
                        AppUtils.applyWebTheme(this@SharerImageActivity, view)
                        AppUtils.applyWebScripts(this@SharerImageActivity, view)
                        if (url.contains("sharer")) AppUtils.applyPageScript(view, url)
                    }
                    if (resourceLoadCount == 10) {
                        AppUtils.applyWebTheme(this@SharerImageActivity, view)
                        AppUtils.applyWebScripts(this@SharerImageActivity, view)
                        swipeRefresh.isRefreshing = false
                    }
                } catch (e: NullPointerException) { e.printStackTrace() }
            }

            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {
                // The injected script re-polls every 500 ms until the second control exists,
                // clicks it 500 ms later, then calls Checker.switchState; until that call clears
                // pendingShareUri, each finished page reruns the script.
                if (pendingShareUri != null) {
                    val jsVoid: ValueCallback<String>? = null
                    // Clicks the composer's photo button, then waits for the upload button and clicks it too
                    view.evaluateJavascript(
                        "document.querySelector('._4g34._6ber._5i2i._52we').click(); \n" +
                                    "waitForElementToDisplay(\"button._50o7.touchable._21db\", " +
                                    "500);\n" +
                                    "\n" +
                                    "function waitForElementToDisplay(selector, time) {\n" +
                                    "var elementToBeClicked = document.querySelector" +
                                    "(selector);\n" +
                                    "        if(elementToBeClicked!==null) {\n" +
                                    "       setTimeout(function() {\n" +
                                    "            elementToBeClicked.click();\n" +
                                    "              Checker.switchState();" +
                                    "       }, 500);\n" +
                                    "            return;\n" +
                                    "        }\n" +
                                    "        else {\n" +
                                    "            setTimeout(function() {\n" +
                                    "                waitForElementToDisplay(selector, time);\n" +
                                    "            }, time);\n" +
                                    "        }\n" + "}", jsVoid
                    )
                }
                try {
                    AppUtils.applyPageScript(view, url)
                    swipeRefresh.isRefreshing = false
                    swipeRefresh.isEnabled = true
                } catch (e: NullPointerException) { e.printStackTrace() }
            }

            // The counter is reset after the page is prepared, so onLoadResource's thresholds
            // count per navigation.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    AppUtils.prepareWebView(this@SharerImageActivity, view)
                    swipeRefresh.isRefreshing = true
                    swipeRefresh.isEnabled = true
                    AppUtils.applyPageScript(view, url)
                } catch (e: NullPointerException) { e.printStackTrace() }
                resourceLoadCount = 0
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Retry once while online before showing the offline snackbar
                if (AppUtils.isOnline(this@SharerImageActivity) && !fallbackLoaded) {
                    // Retries the failing URL itself, not the current page.
                    webView!!.loadUrl(failingUrl)
                    fallbackLoaded = true
                } else {
                    // Hides the page behind an indefinite snackbar whose action shows the page
                    // again and reloads it.
                    webView!!.visibility = View.INVISIBLE
                    val snackbar = Snackbar.make(
                        findViewById(R.id.parent_layout),
                        getString(R.string.no_network),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    val layoutParams = snackbar.view.layoutParams as ViewGroup.MarginLayoutParams
                    // setMargins takes pixels, so this margin is 12 px on every device.
                    layoutParams.setMargins(12, 12, 12, 12)
                    snackbar.view.layoutParams = layoutParams
                    snackbar.view.background = getDrawable(R.drawable.bg_snackbar)
                    ViewCompat.setElevation(snackbar.view, 6f)
                    snackbar.setAction(R.string.refresh) {
                        webView!!.visibility = View.VISIBLE
                        webView!!.reload()
                        snackbar.dismiss()
                    }
                    snackbar.show()
                }
            }

            // Rules are checked in order and the first match wins. External schemes and video
            // links go to another app, m.me links go to SocialsOpenActivity, and download links
            // are downloaded when storage permission is granted. URLs containing "jpg" open the
            // photo viewer, and hosts outside the listed domains open outside. Anything else stays
            // in the WebView (false). A null url, or a URL whose host is null, throws
            // NullPointerException, and the catch returns true, so that load is dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                try {
                    val mUrl = UrlUtils.helper.process(url!!)
                    when {
                        mUrl.contains("market://") || mUrl.contains("mailto:") || mUrl.contains("play.google") || mUrl.contains("tel:") || mUrl.contains("intent:") ||
                                mUrl.contains("youtube") ||
                                mUrl.contains("vid:") -> {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
                                    // When no app can handle the intent, the stack trace is
                                    // printed and true is still returned, so the WebView doesn't
                                    // load it either.
                                    try { startActivity(intent) } catch (e: ActivityNotFoundException) { e.printStackTrace() }
                                    return true
                        }
                        Uri.parse(mUrl).host == "m.me" -> {
                            val sendMessage = Intent(this@SharerImageActivity, SocialsOpenActivity::class.java)
                            sendMessage.data = Uri.parse(mUrl)
                            startActivity(sendMessage)
                            return true
                        }
                        // Without the permission this case is skipped and the link is tested
                        // against the later rules.
                        AppUtils.isDownloadLink(mUrl) &&
                                hasStoragePermission() -> {
                                    d.b(
                                        this@SharerImageActivity, getString(R.string.fragment_main_downloading),
                                        1, true
                                    ).show()
                                    AppUtils.startDownload(this@SharerImageActivity,
                                        mUrl, AppUtils.getFileName(mUrl))
                                    return true
                        }
                        // This is a substring test, so any page URL with "jpg" in its path or
                        // query also goes to the viewer.
                        mUrl.contains("jpg") -> {
                            val photo = Intent(this@SharerImageActivity, PhotoViewerTap::class.java)
                            photo.putExtra("url", mUrl)
                            photo.putExtra("title", view.title)
                            startActivity(photo)
                            return true
                        }
                        !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("m.facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("messenger.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("mobile.facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("h.facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("l.facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("0.facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("zero.facebook.com") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("fbcdn.net") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("akamaihd.net") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).startsWith("intent://user") &&
                                !Objects.requireNonNull(Uri.parse(mUrl).host).endsWith("fb.me") -> {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
                                    try { startActivity(intent) } catch (e: ActivityNotFoundException) { e.printStackTrace() }
                            return true
                        }
                        else -> return false
                    }
                } catch (e: NullPointerException) { e.printStackTrace(); return true }
            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {

            // Titles with the site name or its mobile URLs show the app name, and other titles
            // show as they are; the later checks override this, so "Offline" or "about:blank" in a
            // title wins.
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                try {
                    if (title.contains("Facebook") ||
                        title.contains("https://m.facebook.com/") ||
                        title.contains("https://mobile.facebook.com/")
                    ) toolbar.setTitle(R.string.maki_name)
                    else toolbar.title = title
                    if (title.contains("Offline")) toolbar.setTitle(R.string.no_network)
                    if (title.contains("about:blank")) toolbar.setTitle(R.string.maki_name)
                } catch (ignore: NullPointerException) {} catch (e: Exception) { e.printStackTrace() }
            }

            // With a pending share, the stored stream is handed to the page at once and no chooser
            // starts. Otherwise a chooser offers any openable content, plus a camera capture into
            // a new temp file when a camera app exists and the file could be made. Returning true
            // tells the WebView that the callback will be answered.
            override fun onShowFileChooser(webView: WebView,
                                           filePathCallback: ValueCallback<Array<Uri>>,
                                           fileChooserParams: FileChooserParams): Boolean {
                if (pendingShareUri != null) {
                    filePathCallback.onReceiveValue(arrayOf(pendingShareUri!!))
                }
                this@SharerImageActivity.filePathCallback = filePathCallback
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent!!.resolveActivity(packageManager) != null) {
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", cameraImagePath)
                    } catch (ignored: IOException) {}
                    if (photoFile != null) {
                        // The "file:" prefix lets onActivityResult parse the string back into a
                        // URI.
                        cameraImagePath = "file:" + photoFile.absolutePath
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                    } else takePictureIntent = null
                }
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "*/*"
                val intentArray: Array<Intent> = if (takePictureIntent != null) {
                    arrayOf(takePictureIntent)
                } else {
                    arrayOf()
                }
                if (pendingShareUri == null) {
                    val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                    startActivityForResult(chooserIntent, fileChooserRequestCode)
                }
             return true
            }
        }
        if (intent != null) handleShareIntent(intent)
    }

    /**
     * Nulling the field makes the later ?. calls skip the destroyed view; setting
     * maki_locker_opener means the PIN is asked again the next time the activity starts.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView?.apply {
            removeAllViews()
            destroy()
            webView = null
        }
        prefs.edit().putBoolean("maki_locker_opener", true).apply()
    }

    /**
     * Request 11 is the PIN screen started in onStart, and its result clears maki_locker_opener.
     * For chooser results, a data URI is used first; an OK result with no data uses the camera
     * path. A cancel, or no path, delivers null, which the WebView treats as no file; the callback
     * is then cleared so it is answered once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 11) prefs.edit().putBoolean("maki_locker_opener", false).apply()
        if (requestCode != fileChooserRequestCode || filePathCallback == null)
            return
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null || intent.dataString == null) {
                if (cameraImagePath != null)
                    results = arrayOf(Uri.parse(cameraImagePath))
            } else if (intent.dataString != null)
                results = arrayOf(Uri.parse(intent.dataString))
        }
        filePathCallback?.onReceiveValue(results)
        filePathCallback = null
    }

    /**
     * The start page is loaded first, so for a share, handleShareIntent's own load replaces it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        try { webView!!.loadUrl("https://touch.facebook.com/") } catch (ex: Exception) { }
        handleShareIntent(intent)
    }

    /**
     * Called from page script on the WebView's JavaScript bridge thread rather than the UI thread;
     * it only clears the field.
     */
    @JavascriptInterface
    fun switchState() { pendingShareUri = null }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * pauseTimers pauses the timers of every WebView in the process; the context menu registration
     * is undone here and redone in onResume.
     */
    override fun onPause() {
        super.onPause()
        webView?.apply {
            unregisterForContextMenu(this)
            onPause()
            pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        // Assumes the view still exists, i.e. onDestroy has not run.
        webView!!.onResume()
        webView!!.resumeTimers()
        registerForContextMenu(webView!!)
        try { AppUtils.prepareWebView(this, webView!!) } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Shows the PIN screen with request code 11 when the lock preference is on and
     * maki_locker_opener is true, which is its default; onActivityResult turns the flag off when
     * the PIN returns, and onStop and onDestroy turn it back on.
     */
    override fun onStart() {
        super.onStart()
        if (prefs.getBoolean("maki_locker", false) &&
            prefs.getBoolean("maki_locker_opener", true)) {
            val locker = Intent(this, MakiPin::class.java)
            locker.putExtra("type", 4)
            startActivityForResult(locker, 11)
        }
    }

    override fun onStop() {
        super.onStop()
        prefs.edit().putBoolean("maki_locker_opener", true).apply()
    }

    /**
     * Non-file URIs such as content: pass unchecked. A file: URI passes only if its canonical
     * path, with .. and links resolved, is neither applicationInfo.dataDir nor inside it, so a
     * path under the app's own data directory is rejected. A missing path or an IOException also
     * rejects the URI.
     */
    private fun isShareableStream(uri: Uri?): Boolean {
        if (uri == null) return false
        if (!"file".equals(uri.scheme, ignoreCase = true)) return true
        val path = uri.path ?: return false
        return try {
            val target = File(path).canonicalPath
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            target != dataDir && !target.startsWith(dataDir + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Gates the download rule in shouldOverrideUrlLoading on write access to external storage.
     */
    fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
    }
}
