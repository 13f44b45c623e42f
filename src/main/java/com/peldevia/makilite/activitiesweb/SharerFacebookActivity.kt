/*
 * Takes text shared into the app, pulls a link out of it and opens the Facebook mobile sharer for
 * that link in an embedded WebView. onCreate does all set-up in order: swipe-to-refresh, image and
 * font preferences, link extraction, WebView settings, then the WebViewClient and WebChromeClient
 * that react to page events. The WebViewClient injects script chosen by URL, shows a toast and
 * closes the activity when navigation reaches a home page or dialog return, and closes on load
 * errors. The lifecycle overrides pause, resume and destroy the same WebView, and onStart may
 * launch MakiPin before the page is used.
 */
package com.peldevia.makilite.activitiesweb

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.peldevia.maki.R
import com.peldevia.makilite.pin.MakiPin

import app.core.ui.base.BaseActivity

import app.helpers.ThemeUtils

import app.ui.toast.ToastHelper

class SharerFacebookActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_float
    }

    /**
     * Reset to 0 by onPageStarted at each new page; onLoadResource applies theme styling only
     * while it is at most 10.
     */
    var resourceCount = 0

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SwipeRefreshLayout>(R.id.maki_swipe)
                .setColorSchemeColors(ThemeUtils.accentColor(this))
        // Pull-to-refresh reloads the current page; the spinner is turned off again in
        // onPageFinished.
        findViewById<SwipeRefreshLayout>(R.id.maki_swipe).setOnRefreshListener {
            findViewById<WebView>(R.id.webView).reload()
        }
        // Images load unless "disable_images" is true; a missing preference counts as false, so
        // images load by default.
        findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically = !(preferences()!!.getBoolean("disable_images", false))
        val processTextExtra : String? = intent.getStringExtra(Intent.EXTRA_TEXT)!!
        // Stays null when no branch below assigns it.
        var theLink: String? = null
        // Text that starts with a scheme is used whole, including anything after the first space.
        if (processTextExtra!!.startsWith("https") || processTextExtra.startsWith("http")) {
            theLink = processTextExtra

        } else if (processTextExtra.contains("http") || processTextExtra.contains(".com") || processTextExtra.contains(".ru") || processTextExtra.contains(".ua") || processTextExtra.contains(".org") || processTextExtra.contains(".net")) {
            // The last word of the shared text that looks like a link is used
            for (theWord in processTextExtra.split(" ")) {
                if (theWord.contains("http") || theWord.contains(".com") || theWord.contains(".ru") || theWord.contains(".ua") || theWord.contains(".org") || theWord.contains(".net")) {
                    if (theWord.startsWith("http")) {
                        theLink = theWord
                    } else {
                        val start = theWord.indexOf("http")
                        theLink = if (start >= 0) theWord.substring(start) else theWord
                    }
                }
            }
        } else {
            // Text with no link-like part closes the activity and shows the facebook_limit error
            // toast.
            finish()
            ToastHelper.error(
                    this,
                    getString(R.string.facebook_limit),
                    Toast.LENGTH_LONG,
                    true
            ).show()
        }
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(true)
        findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_DEFAULT
        // The link is appended after "u=" as it stands, without URL encoding.
        findViewById<WebView>(R.id.webView).loadUrl("https://touch.facebook.com/sharer.php?u=" + theLink)
        // The per-origin grant decision is made later in onGeolocationPermissionsShowPrompt.
        findViewById<WebView>(R.id.webView).settings.setGeolocationEnabled(preferences()!!.getBoolean("allow_location", false))
        try {
            // font_size is stored as a string. "150" is in range and above 140, so textZoom
            // becomes 170; "140" stays 140; "200" or "abc" fall back to 100 and the stored value
            // is removed.
            var fontSize = preferences()!!.getString("font_size", "100")!!.toInt()
            if (1 <= fontSize && 170 >= fontSize) {
                if (fontSize > 140) fontSize += 20
                findViewById<WebView>(R.id.webView).settings.textZoom = fontSize
            } else {
                // The out-of-range value is removed, so later reads get the "100" default.
                preferences()!!.edit().remove("font_size").apply()
                findViewById<WebView>(R.id.webView).settings.textZoom = 100
            }
        } catch (ignored: NumberFormatException) {
            preferences()!!.edit().remove("font_size").apply()
            findViewById<WebView>(R.id.webView).settings.textZoom = 100
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                if (resourceCount <= 10) ThemeUtils.styleOnLoadResource(this@SharerFacebookActivity, view)
            }

            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Ends the refresh spinner that onPageStarted turned on.
                findViewById<SwipeRefreshLayout>(R.id.maki_swipe).isRefreshing = false
                var jsEvaluate: String? = null
                // Composer URLs run a fixed script at once through evaluateJavascript; checkin
                // URLs also ask for location permission through the base class.
                if (url.contains("?pageload=composer")) {
                    if (url.contains("checkin")) {
                        view.evaluateJavascript("(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_location%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_checkin%22%7D%7D)()", null)
                        requestLocationPermission()
                    } else {
                        view.evaluateJavascript("(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_overview%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer%22%7D%7D)()", null)
                    }
                    if (url.contains("?pageload=composer")) {
                        if (url.contains("photo")) {
                            view.evaluateJavascript("(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()", null)
                        }
                        // Any URL containing "photos" also contains "photo", so the script above
                        // runs at once and the file-input click runs at the end through
                        // jsEvaluate.
                        if (url.contains("photos")) {
                            jsEvaluate = "document.querySelector('input[type=\"file\"]').click();"
                        }
                    }
                } else if (url.contains("home.php") && !url.contains("sharer.php")) {
                    jsEvaluate = null
                } else {
                    // Every page other than composer and home pages is made visible.
                    findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                    if (url.contains("sharer.php")) {
                        // The sharer page gets a style element appended to its head, holding the
                        // listed CSS rules.
                        jsEvaluate = "function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; document.head.appendChild(node); } addStyleString('._5e9y { width: auto !important; }');addStyleString('.uiSelectorRight .uiSelectorMenuWrapper { left:auto; right:auto; }');addStyleString('._5l58 ._5h_u ._3_tq { bottom:auto; }');addStyleString('textarea{ height: auto; resize:  vertical; }');"
                    } else if (url.startsWith("https://www.facebook.com") || url.startsWith("https://web.facebook.com")) {
                        // Desktop hosts have three elements removed by id.
                        jsEvaluate = "function removeElement(id) { var node = document.getElementById(id); node.parentNode.removeChild(node); } removeElement('pagelet_bluebar');removeElement('leftCol');removeElement('rightCol');"
                    }
                }
                // At most one deferred script runs per finished page.
                if (jsEvaluate != null) view.evaluateJavascript(jsEvaluate, null)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each new page starts the spinner and resets the styling counter.
                findViewById<SwipeRefreshLayout>(R.id.maki_swipe).isRefreshing = true
                ThemeUtils.styleOnPageStarted(this@SharerFacebookActivity, view)
                resourceCount = 0
            }

            // Any load error reported here ends the activity with a no_network toast.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                ToastHelper.error(
                        this@SharerFacebookActivity,
                        getString(R.string.no_network),
                        Toast.LENGTH_LONG).show()
                finish()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Reaching a home page or dialog return counts as a finished share; returning
                // false still lets the WebView load the URL itself.
                if (url.contains("/home.php") || url.contains("dialog/return")) {
                    ToastHelper.success(baseContext, getString(R.string.done), Toast.LENGTH_LONG, true).show()
                    finish()
                }
                return false
            }
        }
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                // A script-closed window is destroyed and the activity finishes with it.
                window.destroy()
                window.removeAllViews()
                super.onCloseWindow(window)
                finish()
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                // Grants location only to Facebook https origins, and the false third argument
                // means the grant is not retained.
                callback.invoke(origin, isFacebookOrigin(origin), false)
            }
        }
    }

    private fun isFacebookOrigin(origin: String): Boolean {
        val uri = Uri.parse(origin)
        val host = uri.host?.toLowerCase() ?: return false
        return "https".equals(uri.scheme, ignoreCase = true) && (host == "facebook.com" || host.endsWith(".facebook.com"))
    }

    public override fun onDestroy() {
        super.onDestroy()
        // findViewById can return null once the view is gone, so the WebView is only cleared and
        // destroyed when found.
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
            System.gc()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView).onPause()
            // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this
            // one.
            findViewById<WebView>(R.id.webView).pauseTimers()
        }
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this activity's location request is handled; a grant reloads the page so the site
        // can ask again, and a denial shows a warning.
        if (requestCode == permissionRequestCode()) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById<WebView>(R.id.webView).reload()
            } else {
                ToastHelper.warning(
                        this,
                        getString(R.string.permission_denied),
                        Toast.LENGTH_SHORT,
                        true
                ).show()

            }
        }
    }

    public override fun onResume() {
        super.onResume()
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView).onResume()
            // Undoes pauseTimers from onPause.
            findViewById<WebView>(R.id.webView).resumeTimers()
        }
    }

    override fun onStart() {
        super.onStart()
        // The lock screen opens only when "maki_locker" is true (default false) and
        // "maki_locker_opener" is not turned off (default true).
        if (preferences()!!.getBoolean("maki_locker", false) && preferences()!!.getBoolean("maki_locker_opener", true)) {
            val n = Intent(this, MakiPin::class.java)
            n.putExtra("type", 4)
            startActivityForResult(n, pinRequestCode())
        }
    }
}
