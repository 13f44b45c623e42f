/*
 * Runs a messenger audio or video call inside a WebView, built from the "LINK" and "TYPE" intent
 * extras. onCreate applies the saved theme, font size and window flags, acquires a proximity wake
 * lock, loads the call URL and installs two clients: one re-injects theme CSS as the page loads
 * and handles load errors, the other shows progress and handles the page's microphone requests. A
 * page permission request is kept in a field until the Android runtime permission result arrives,
 * then granted or denied. The wake lock and WebView timers follow onPause and onResume, and
 * onDestroy tears both down.
 */
package com.peldevia.makilite.activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager

import app.browser.support.WebThemeInjector as AppUtils

import app.social.core.dialogs.DialogBuilder

import com.peldevia.makilite.utils.ActivityHelper

import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R

@SuppressLint("WakelockTimeout")
class MessagesCallActivity : AppCompatActivity() {

    /**
     * The fields are shared by the two WebView clients, the permission callbacks and the static
     * applyWebViewTheme, which reads the theme flags and preferences through the activity.
     */
    lateinit var progressBar: ProgressBar
    /**
     * Once set by the first automatic retry it is never cleared, so a later load error goes
     * straight to the refresh snackbar.
     */
    var errorRetried = false
    var blueGreyDark = false
    var darkTheme = false
    var materialDark = false
    var webView: WebView? = null
    lateinit var preferences: SharedPreferences
    lateinit var wakeLock: PowerManager.WakeLock
    /**
     * Fallback when the reflective lookup in onCreate fails; this wake lock type blanks the screen
     * while the proximity sensor is covered, as during a call held to the ear.
     */
    var wakeLockType = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
    /**
     * Holds the most recent page request so onRequestPermissionsResult can answer it after the
     * system dialog closes.
     */
    var permissionRequest: PermissionRequest? = null
    var resourceLoadCount = 0 // Number of resources loaded since the page started

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate so whatever applyTheme sets is already in place when
        // the base class creates the activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        AppUtils.applyTheme(this)

        super.onCreate(savedInstanceState)

        // Look up the proximity wake lock type and acquire the wake lock
        try {
            // Reads the static field by reflection, with null as the receiver; if the lookup
            // throws, the catch keeps the default above.
            wakeLockType = PowerManager::class.java.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null)
        } catch (ignored: Throwable) {}
        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(wakeLockType, localClassName)
        // The wake lock is acquired with no timeout and is released only in onPause or onDestroy.
        if (!wakeLock.isHeld) { wakeLock.acquire() }

        setContentView(R.layout.activity_call)

        // Read the selected theme
        darkTheme = preferences.getString("themes_preference", "googlebluedark") == "darktheme"
        // All three flags compare the same preference, so at most one of them is true.
        blueGreyDark = preferences.getString("themes_preference", "googlebluedark") == "bluegreydark"
        materialDark = preferences.getString("themes_preference", "googlebluedark") == "materialdark"

        val helper = ActivityHelper(this, preferences)

        // Keep screen on
        if (preferences.getBoolean("keep_screen", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        //Change nav bar
        if (preferences.getBoolean("nav_color", false))
            window.navigationBarColor = AppUtils.getPrimaryColor(this)

        // Get layout items
        webView = findViewById(R.id.text_box)
        // Text zoom is a percentage; for example 150 becomes 170 and 140 stays 140. A stored 0 or
        // 200 is out of range and is removed, giving 100. A non-number lands in the catch below
        // with the same reset.
        progressBar = findViewById(R.id.progressBar)!!

        // Configure the webview
        webView!!.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.mixedContentMode = 2
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.isVerticalScrollBarEnabled = false
        webView!!.isVerticalScrollBarEnabled = false
        webView!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView!!.settings.useWideViewPort = false
        webView!!.settings.loadWithOverviewMode = true
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // Set font size
        try {
            val fontPref = Integer.parseInt(preferences.getString("font_size", "100"))
            if (fontPref in 1..170) {
                // Sizes above 140 get an extra 20
                val adjustedFont =
                    if (fontPref > 140) fontPref + 20 else fontPref
                webView!!.settings.textZoom = adjustedFont
            } else {
                preferences.edit().remove("font_size").apply()     // clean up bad value
                webView!!.settings.textZoom = 100                  // default
            }
        } catch (e: NumberFormatException) {
            preferences.edit().remove("font_size").apply()
            webView!!.settings.textZoom = 100
        }

        // Extract the peer id

        val link = intent.getStringExtra("LINK")
        val callType = intent.getStringExtra("TYPE") // Extract if the call link is audio/video
        val peerId = app.common.AppUtils.extractPeerId(link)

        // Set the webview to the correct page


        try {
            // A missing TYPE extra makes callType!! throw inside this try; the catch only prints
            // it, so no call page is loaded.
            val callUrl = if (callType!! == "AUDIO") {
                "https://www.messenger.com/videocall/incall/?peer_id=$peerId&audio_only=true"
            } else {
                "https://www.messenger.com/videocall/incall/?peer_id=$peerId"
            }

            webView!!.loadUrl(callUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        webView!!.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Every navigation is loaded in this same WebView, and returning true stops
                    // the system from handing the URL to another app.
                    view.loadUrl(url)
                return true
            }

            override fun onLoadResource(view: WebView, url: String) {
                resourceLoadCount++
                try {
                    // The counter is reset in onPageStarted, so theme and call CSS are injected
                    // for resources 1 through 9 of each page (count 1 to 9 passes, 10 stops),
                    // covering the early part of loading.
                    if (resourceLoadCount < 10) {
                        applyWebViewTheme(this@MessagesCallActivity, view)
                        AppUtils.injectCss(this@MessagesCallActivity, view, "messenger/call.css")
                    }
                } catch (e: NullPointerException) { e.printStackTrace() }
            }

            @SuppressLint("ResourceAsColor")
           override fun onPageFinished(view: WebView, url: String) {

                // Injects once more after the page finishes, for content added after the first
                // nine resources.
                applyWebViewTheme(this@MessagesCallActivity, view)
                AppUtils.injectCss(this@MessagesCallActivity, view, "messenger/call.css")
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try { AppUtils.applyBackground(this@MessagesCallActivity, view) } catch (e: NullPointerException) { e.printStackTrace() }
                // Resetting here re-arms the injection window in onLoadResource for each new page.
                resourceLoadCount = 0
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Retry once while a network is available, otherwise offer a refresh
                if (app.common.AppUtils.getActiveNetworkInfo(this@MessagesCallActivity)?.isConnected == true && !errorRetried) {
                    webView!!.loadUrl(failingUrl)
                    errorRetried = true
                }else {
                        webView!!.visibility = View.INVISIBLE
                        // LENGTH_INDEFINITE keeps the snackbar up until its refresh action runs,
                        // which shows the WebView again and reloads it. The setMargins values are
                        // pixels.
                        val snackBar = Snackbar.make(findViewById<View>(R.id.parent_layout)!!, getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                        val params = (snackBar.view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            setMargins(12, 12, 12, 12)
                        }
                        snackBar.view.layoutParams = params
                        snackBar.view.background = getDrawable(R.drawable.bg_snackbar)
                        ViewCompat.setElevation(snackBar.view, 6f)

                        snackBar.setAction(R.string.refresh) {
                            webView!!.visibility = View.VISIBLE
                            webView!!.reload()
                            snackBar.dismiss()
                        }
                        snackBar.show()


                    }
                }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Forward main page failures to the legacy handler
                if (request.isForMainFrame) {
                    // Only main-frame failures reach the handler above, so a failed image or
                    // script does not hide the whole call page.
                    onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
                }
            }
        }

        // Create a client for the chrome webview
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // Only the call page itself may use the microphone or camera
                if (request.origin.scheme != "https" || request.origin.host != "www.messenger.com") {
                    request.deny()
                    return
                }
                permissionRequest = request
                val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)

                // Only an audio-capture entry starts the RECORD_AUDIO flow with request code 101.
                // A request without one is neither granted nor denied here.
                for (permission in request.resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE == permission) {
                        requestAudioPermissions(permissions, 101)
                    }
                }
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // Show the loading progress
                if (newProgress < 100 && progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }
                // The bar is shown when loading starts below 100 and hidden at 100, so a finished
                // page leaves it hidden.
                progressBar.progress = newProgress
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * With the single RECORD_AUDIO entry from onPermissionRequest: if it is not granted and no
     * rationale is due, the system dialog opens; if a rationale is due, nothing is asked and the
     * page request stays pending. If it is already granted, every resource the page asked for is
     * granted right away, video included.
     */
    fun requestAudioPermissions(permissions: Array<String>, requestCode: Int) {
        // Check for permissions
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }) {
            if (permissions.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {

                // Request the permissions unless a rationale is due for every one of them
                ActivityCompat.requestPermissions(this, permissions, requestCode)
            }
        } else {
            // At least one permission is granted
            permissionRequest!!.grant(permissionRequest!!.resources)
        }
    }

    /**
     * Answers the request stored by onPermissionRequest; 101 matches the code passed to
     * requestAudioPermissions. With no stored request it returns without acting.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101) {
            val request = permissionRequest ?: return
            if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                request.grant(request.resources)
            } else {
                request.deny()
            }
        }
    }

    /**
     * Asks before ending the call; only the positive button calls finish, and cancel leaves the
     * call running.
     */
    override fun onBackPressed() {
        // Configure the alert dialog

        val alertDialog = DialogBuilder(this)

        // && binds tighter than ||, so auto_night only counts inside its night hours,
        // while darkTheme or blueGreyDark alone are enough.
        if (darkTheme || blueGreyDark || preferences.getBoolean("auto_night", false) && AppUtils.isAutoNightTime(this)) {
            // The dark branch covers darkTheme, blueGreyDark, and auto_night only while
            // AppUtils.isAutoNightTime is true; materialDark gets its own dark colours in the else
            // branch.
            alertDialog.setBackgroundColorRes(R.color.drawer_back)
            alertDialog.setTopColorRes(R.color.drawer_back)
            alertDialog.setButtonsColor(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            if (!materialDark) {
                alertDialog.setBackgroundColorRes(R.color.white)
                    alertDialog.setTopColorRes(R.color.white)
                alertDialog.setButtonsColor(AppUtils.getPrimaryColor(this))
            } else {
                alertDialog.setBackgroundColorRes(R.color.main_dark_background)
                alertDialog.setTopColorRes(R.color.main_dark_background)
                alertDialog.setButtonsColor(ContextCompat.getColor(this, R.color.colorPrimary))
            }
        }
        alertDialog.setTitle(resources.getString(R.string.finish_call))
        alertDialog.setMessage(resources.getString(R.string.finish_call_description))
        alertDialog.setPositiveButton(R.string.ok) { finish() }
        alertDialog.setNegativeButton(R.string.cancel, null)
        alertDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is destroyed and the field is nulled, so any later pause or resume call
        // skips the WebView.
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }

        // Release wakelock
        if (wakeLock.isHeld) { wakeLock.release() }
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            // pauseTimers acts on every WebView in the process, not just this one; onResume undoes
            // it with resumeTimers.
            unregisterForContextMenu(webView!!)
            webView!!.onPause()
            webView!!.pauseTimers()
        }
        //Release wakelock
        if (wakeLock.isHeld) { wakeLock.release() }
    }

    override fun onResume() {
        super.onResume()
        // The local copy shadows the mutable property so the null check smart-casts it for the
        // calls below.
        val webView=webView
        if (webView != null) {
            webView!!.onResume()
            webView.resumeTimers()
            registerForContextMenu(webView)
            try {
                AppUtils.applyBackground(this,webView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Resume wakeLock
        if (!wakeLock.isHeld) {
            wakeLock.acquire()
        }
    }

    companion object {
        // Injects the call stylesheet that matches the current theme.
        @JvmStatic
        fun applyWebViewTheme(activity: MessagesCallActivity, view: WebView) {
            // The order of the branches decides overlaps: with materialDark and auto_night inside
            // its hours, the amoled branch matches first. A light theme with auto_night off
            // returns without injecting anything.
            val cssFile = when {
                activity.blueGreyDark -> "messenger/calls/darkblue.css"
                activity.darkTheme || (activity.preferences.getBoolean("auto_night", false) && AppUtils.isAutoNightTime(activity)) -> "messenger/calls/amoled.css"
                activity.materialDark -> "messenger/calls/dark.css"
                else -> return
            }
            AppUtils.injectCss(activity, view, cssFile)
        }
    }

}
