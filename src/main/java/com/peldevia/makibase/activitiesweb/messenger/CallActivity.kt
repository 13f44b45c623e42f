/*
 * Runs a web voice or video call in the inherited WebView and keeps the screen controlled by the
 * proximity sensor while the call is in the foreground. onCreate takes the wake lock, configures
 * the WebView and cookies, and loads the in-call page for the peer id taken from the LINK extra.
 * The WebViewMessenger callbacks re-inject the theme and CSS and drive the progress bar, and the
 * progressState counter limits how many page starts trigger re-injection. The lock is released in
 * onPause and onDestroy and reacquired in onResume.
 */
package com.peldevia.makibase.activitiesweb.messenger

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import app.common.AppUtils
import app.ui.webview.WebBrowserActivity
import app.webview.FullscreenChromeClient
import app.social.core.dialogs.DialogBuilder
import app.common.model.MediaType
import app.browser.support.WebThemeInjector
import com.peldevia.maki.R
import com.peldevia.makibase.webview.WebViewMessenger
import android.widget.ProgressBar

class CallActivity : WebBrowserActivity(), FullscreenChromeClient.ChromeEventListener, WebViewMessenger.MessengerListener {

    /**
     * Every lifecycle override below reads this, so onCreate must assign it before any of them
     * runs.
     */
    lateinit var wakeLock: PowerManager.WakeLock
    /**
     * Looked up on each access; the !! throws if the layout has no R.id.progressBar.
     */
    private val progressBar: ProgressBar get() = findViewById(R.id.progressBar)!!
    // replaced in onCreate by the platform's proximity wake lock level
    var wakeLockFlags = 32

    @SuppressLint("WakelockTimeout", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the static constant by reflection with a null receiver, which throws if the field
        // is absent on the device.
        wakeLockFlags = PowerManager::class.java.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null)
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A proximity wake lock turns the screen off while the sensor is covered, for example with
        // the phone held to the ear, and it is tagged with the activity's class name.
        wakeLock = pm.newWakeLock(wakeLockFlags, localClassName)
        // Acquired with no timeout, so it stays held until onPause or onDestroy releases it.
        if (!wakeLock.isHeld) wakeLock.acquire()

        val link = intent.getStringExtra("LINK")
        // A missing TYPE extra makes this non-null cast throw.
        val type = intent.getSerializableExtra("TYPE") as MediaType
        var peerId = AppUtils.extractPeerId(link!!)

        webView.settings.run {

            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true

            // API 21 and 22 get a desktop Firefox agent string, and every other version gets a
            // desktop Chrome string.
            userAgentString = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:70.0) Gecko/20100101 Firefox/70.0"
            } else {
                "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36"
            }

            setAppCachePath(applicationContext.cacheDir.absolutePath)
            setAppCacheEnabled(true)

            loadWithOverviewMode = false
            useWideViewPort = false

            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false

            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            cacheMode = WebSettings.LOAD_NO_CACHE

            allowUniversalAccessFromFileURLs = false
            allowFileAccess = true
            allowContentAccess = true

            mediaPlaybackRequiresUserGesture = false
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            javaScriptCanOpenWindowsAutomatically = true

            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        CookieManager.getInstance().run {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        // These assignments run after the settings block above, so loadWithOverviewMode ends up
        // true.
        webView.settings.useWideViewPort = false
        webView.settings.loadWithOverviewMode = true
        // The chrome client reports its events back to this activity through ChromeEventListener.
        webView.webChromeClient = FullscreenChromeClient(this@CallActivity).apply {
            listener = this@CallActivity
        }
        webView.setListener(this)

        // An AUDIO type adds audio_only=true to the peer query, and any other type loads the plain
        // video call URL.
        webView.loadUrl(
            if (type == MediaType.AUDIO)
                "https://www.messenger.com/videocall/incall/?peer_id=$peerId&audio_only=true"
            else
                "https://www.messenger.com/videocall/incall/?peer_id=$peerId"
        )

        toolbar.visibility = View.GONE
    }

    override fun provideLayoutId(): Int = R.layout.activity_messenger

    override fun onBackPressed() {

        // Only the positive button finishes the activity, so cancelling leaves the call running.
        DialogBuilder(this).apply {
            setTitle(resources.getString(R.string.finish_call))
            setMessage(resources.getString(R.string.finish_call_description))
            setPositiveButton(R.string.ok, View.OnClickListener { finish() })
            setNegativeButton(R.string.cancel, null)
            show()
        }
    }

    override fun onPageFinished(url: String?) {
        WebThemeInjector.applyMessengerCallsTheme(this, webView)
        WebThemeInjector.injectCss(this, webView, "messenger/call.css")
    }

    override fun shouldOverrideUrl(url: String?): Boolean {
        // Every navigation loads in this same WebView, and returning true stops the default
        // handling.
        webView.loadUrl(url!!)
        return true
    }

    override fun onPageTitle(title: String?) { }

    override fun onUrlChanged(url: String?) {
        // The value returned by handleLoadError is stored back into permissionGranted, so the flag
        // carries over to the next URL change.
        permissionGranted = AppUtils.handleLoadError(webView, url!!, permissionGranted, findViewById(R.id.parent_layout), this)
    }

    override fun onPageProgress(progress: Int) {

        // For example, progress 40 shows the bar at 40, and progress 100 sets it to 100 and hides
        // it.
        if (progress < 100 && progressBar.visibility == View.GONE) {
            progressBar.visibility = View.VISIBLE
        }

        progressBar.progress = progress
        if (progress == 100) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onPageStarted(url: String?) {

        // Injection repeats for at most 10 page starts until onFaviconReceived resets the counter
        // to 0.
        if (progressState < 10) {
            WebThemeInjector.applyMessengerCallsTheme(this, webView)
            WebThemeInjector.injectCss(this, webView, "messenger/call.css")
            progressState++
            webView.visibility = View.VISIBLE
        }
    }

    override fun onPageIcon(icon: Bitmap?) {
    }

    override fun onFaviconReceived(url: String?, icon: Bitmap?) {
        WebThemeInjector.applyBackground(this, webView)
        progressState = 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calling release on a lock that is not held throws, which is why isHeld is checked first.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    @SuppressLint("WakelockTimeout")
    override fun onResume() {
        super.onResume()
        if (!wakeLock.isHeld) {
            wakeLock.acquire()
        }
    }

}
