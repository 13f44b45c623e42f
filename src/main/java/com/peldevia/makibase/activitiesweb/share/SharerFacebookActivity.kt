/*
 * Opens the mobile sharer page for a link pulled out of the EXTRA_TEXT string, inside a WebView
 * wrapped in swipe-to-refresh. The anonymous WebViewClient controls the refresh spinner and
 * applies background theming during the first resource loads. When a page finishes it runs a
 * script chosen by URL, and it closes the activity with a success toast once navigation reaches a
 * home or dialog-return URL, or with an error toast on any reported load error. pageLoadCount is
 * zeroed in onPageStarted and counted up in onLoadResource. Lifecycle overrides pause, resume and
 * destroy the WebView with the activity, and onStart can launch a PIN screen.
 */
package com.peldevia.makibase.activitiesweb.share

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
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.base.ThemedActivity
import app.browser.support.UrlUtils
import app.browser.support.WebThemeInjector
import com.peldevia.maki.R
import com.peldevia.makibase.pin.MakiPin
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import es.dmoral.toasty.Toasty

class SharerFacebookActivity : ThemedActivity() {

    override fun getLayoutResId() = R.layout.activity_float
    /**
     * Both views are looked up on every access, and the !! throws if the layout lacks the id.
     */
    private val maki_swipe: SwipeRefreshLayout get() = findViewById(R.id.maki_swipe)!!
    private val webView: WebView get() = findViewById(R.id.webView)!!
    /**
     * Counts the resources loaded since the latest page start and stops counting after 10.
     */
    private var pageLoadCount = 0

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        maki_swipe.setColorSchemeColors(WebThemeInjector.getPrimaryColor(this))
        maki_swipe.setOnRefreshListener {
            webView.reload()
        }

        webView.settings.run {
            loadsImagesAutomatically = !preferences.getBoolean("disable_images", false)
        }

        // A missing extra leaves this null, and the !! below then throws.
        var url = intent.getStringExtra(Intent.EXTRA_TEXT)

        // Text that already starts with http, including https, is used unchanged.
        if (!url!!.startsWith("https") && !url!!.startsWith("http")) {
            // Text with no http and none of these domain endings cannot give a link, so the else
            // branch shows an error and returns before anything loads.
            if (url!!.contains("http") || url!!.contains(".com") || url!!.contains(".ru")
                    || url!!.contains(".ua") || url!!.contains(".org") || url!!.contains(".net")) {

                val words = url!!.split(" ").toTypedArray()
                url = null

                for (word in words) {

                    if (word.contains("http") || word.contains(".com") || word.contains(".ru")
                            || word.contains(".ua") || word.contains(".org") || word.contains(".net")) {

                        if (word.startsWith("http")) url = word
                        else {
                            val start = word.indexOf("http")
                            url = if (start >= 0) word.substring(start) else word
                        }
                    }
                }
            } else {
                Toasty.error(this, getString(R.string.facebook_limit), Toast.LENGTH_LONG, false).show()
                this@SharerFacebookActivity.finish()
                return
            }
        }

        webView.settings.run {
            javaScriptEnabled = true

            setAppCacheEnabled(true)
            setCacheMode(WebSettings.LOAD_DEFAULT)
        }

        webView.loadUrl("https://touch.facebook.com/sharer.php?u=${Uri.encode(url)}")
        webView.settings.run {
            setGeolocationEnabled(preferences.getBoolean("allow_location", false))
        }

        try {
            // Values outside 1 to 170 and text that is not a number both remove the preference and
            // use 100; values above 140 get 20 added, so 150 gives a textZoom of 170.
            var fontSize = Integer.valueOf(preferences.getString("font_size", "100")!!)
            if (1 > fontSize || 170 < fontSize) {

                preferences.edit().remove("font_size").apply()
                webView.settings.run {
                    textZoom = 100
                }
            } else {
                if (fontSize > 140) fontSize += 20
                webView.settings.run {
                    textZoom = fontSize
                }
            }
        } catch (e: NumberFormatException) {

            preferences.edit().remove("font_size").apply()
            webView.settings.run {
                textZoom = 100
            }
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                // Theming runs for counts 0 to 10, which is eleven resources; at the tenth the
                // spinner stops and the WebView is shown.
                if (pageLoadCount <= 10) {
                    WebThemeInjector.applyFacebookBackground(this@SharerFacebookActivity, view)
                    if (pageLoadCount == 10) {
                        maki_swipe.isRefreshing = false
                        webView.visibility = View.VISIBLE
                    }
                    pageLoadCount++
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                maki_swipe.isRefreshing = true
                WebThemeInjector.applyBackground(this@SharerFacebookActivity, view)
                pageLoadCount = 0
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Reaching a home or dialog-return URL is taken as a finished share. The method
                // still returns false, so the WebView goes on loading that URL.
                if (url.contains("/home.php") || url.contains("dialog/return")) {
                    Toasty.custom(this@SharerFacebookActivity,
                            getString(R.string.done),
                            AppCompatResources.getDrawable(this@SharerFacebookActivity,
                                    R.drawable.ic_check_white_24dp),
                            ContextCompat.getColor(this@SharerFacebookActivity, R.color.successColor),
                            ContextCompat.getColor(this@SharerFacebookActivity, R.color.defaultTextColor),
                            Toast.LENGTH_LONG, false, true).show()
                    this@SharerFacebookActivity.finish()
                }
                return false
            }

            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                maki_swipe.isRefreshing = false
                var prepare: String

                if (url.contains("?pageload=composer")) {

                    if (!url.contains("?pageload=composer")) return

                    // A URL containing "photos" also contains "photo", so on such pages this
                    // script runs first and the file-input click script runs after it.
                    if (url.contains("photo")) {
                        prepare = "(function()" +
                                "%7B" +
                                "try%7B" +
                                "document.querySelector('button%5B" +
                                "name%3D%22view_photo%22%5D" +
                                "').click()" +
                                "%7D" +
                                "catch(_)%7B" +
                                "window.location.href%3D%22" +
                                "https%3A%2F%2Fmobile.facebook.com" +
                                "%2F%3Fpageload" +
                                "%3Dcomposer_photo" +
                                "%22" +
                                "%7D" +
                                "%7D)()"
                        view.evaluateJavascript(prepare, null)
                    }
                    // Composer URLs without "photos" stop here with no second script.
                    if (!url.contains("photos")) return
                    prepare = "document.querySelector('input[type=\"file\"]').click();"
                } else {

                    // A home page that is not the sharer gets no script and stays hidden.
                    if (url.contains("home.php") && !url.contains("sharer.php")) return
                    webView.visibility = View.VISIBLE

                    prepare = if (url.contains("sharer.php")) {
                        ("function addStyleString(str) { "
                                + "var node = document.createElement('style'); "
                                + "node.innerHTML = str; "
                                + "document.head.appendChild(node); } "
                                + "addStyleString('._5e9y { width: auto !important; }');"
                                + "addStyleString('.uiSelectorRight .uiSelectorMenuWrapper { left:auto; right:auto; }');"
                                + "addStyleString('._5l58 ._5h_u ._3_tq { bottom:auto; }');"
                                + "addStyleString('textarea{ height: auto; resize:  vertical; }');")
                    } else {

                        // Outside the sharer, only these two desktop hosts get their layout
                        // elements removed by id, and any other host returns without a script.
                        if (!url.startsWith("https://www.facebook.com") && !url.startsWith("https://web.facebook.com")) return
                        ("function removeElement(id) { "
                                + "var node = document.getElementById(id); "
                                + "node.parentNode.removeChild(node); } "
                                + "removeElement('pagelet_bluebar');"
                                + "removeElement('leftCol');"
                                + "removeElement('rightCol');")
                    }
                }
                // Reached only after one of the branches above has set prepare.
                view.evaluateJavascript(prepare, null)
            }

            // Any reported load error closes the activity, including one for a single sub-resource
            // if the platform reports it here.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Toasty.error(this@SharerFacebookActivity, getString(R.string.no_network), Toast.LENGTH_LONG, false).show()
                this@SharerFacebookActivity.finish()
            }
        }

        // This client replaces any chrome client, so only geolocation prompts get custom handling.
        webView.webChromeClient = GeolocationChromeClient()
    }

    class GeolocationChromeClient : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(origin: String,
                                                        callback: GeolocationPermissions.Callback) {

            super.onGeolocationPermissionsShowPrompt(origin, callback)
            // Only the site that is shared to gets location
            callback.invoke(origin, UrlUtils.isDomainOrSubdomain(Uri.parse(origin).host.orEmpty(), "facebook.com"), false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionRequestCode is not declared in this class. A grant reloads the page so it can
        // retry, and a denial or empty result only shows a warning toast.
        if (requestCode == permissionRequestCode) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) webView.reload()
            else {
                Toasty.custom(this, getString(R.string.permission_denied),
                        AppCompatResources.getDrawable(this, R.drawable.ic_error_outline_white_24dp),
                        ContextCompat.getColor(this, R.color.warningColor),
                        ContextCompat.getColor(this, R.color.defaultTextColor),
                        Toast.LENGTH_LONG, false, true).show()
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        // The PIN screen opens only when both lock preferences are on, with "maki_locker_opener"
        // defaulting to true. Its result comes back under pinRequestCode.
        if (preferences.getBoolean("maki_locker", false)) {
            if (preferences.getBoolean("maki_locker_opener", true)) {
                val intent = Intent(this,
                        MakiPin::class.java)
                intent.putExtra("type", 4)
                startActivityForResult(intent, pinRequestCode)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            // Child views are removed before destroy is called so the WebView is torn down with no
            // attached children.
            webView.removeAllViews()
            webView.destroy()
            System.gc()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView.onPause()
            // pauseTimers acts on all WebViews in the process, not just this one, and onResume
            // restarts them with resumeTimers.
            webView.pauseTimers()
        }
    }

    public override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.onResume()
            webView.resumeTimers()
        }
    }
}
