/*
 * Hosts a WebView that opens the mobile bookmarks page so the user can log out and switch
 * profiles, styled from shared preferences. onCreate reads preferences to style the refresh
 * spinner, toolbar, window and text zoom, then installs a WebViewClient whose callbacks do the
 * rest. Those callbacks inject CSS and script, click the logout control once, and when a URL
 * containing home.php or similar markers appears, set the "logout_messenger" and "reload_heads"
 * flags and start SLoginActivity in a fresh task. The counters logoutAttempts, reloadCount and
 * hasRetried are shared by the callbacks for the activity's lifetime. The lifecycle overrides
 * pause, resume and destroy the WebView.
 */
package com.peldevia.makilite.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.browser.support.WebThemeInjector
import app.common.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R

class ProfilesActivity : AppCompatActivity() {

    /**
     * Default shared preferences, assigned in onCreate before any callback reads them.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Nullable so onDestroy can drop it; every other use dereferences it with !!, so it must still
     * be set when the client or onResume runs.
     */
    var webView: WebView? = null
    lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * Stays 0 until the first finished page, where the logout click is sent and it becomes 1;
     * nothing resets it.
     */
    var logoutAttempts = 0
    /**
     * Set to 0 at each page start and lowered by 10 after each injection pass in onLoadResource;
     * nothing raises it.
     */
    var reloadCount = 0
    /**
     * Limits onReceivedError to one automatic reload for the activity's lifetime.
     */
    var hasRetried = false

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WebThemeInjector.applyTheme(this)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        setContentView(R.layout.activity_profiles)

        webView = findViewById(R.id.text_box)
        webView!!.visibility = View.VISIBLE
        swipeRefresh = findViewById(R.id.maki_swipe)!!
        swipeRefresh.setColorSchemeColors(-0x1)

        // Each flag compares the same key with one value; the default "googlebluedark" matches
        // none, so the spinner background falls to the primary color.
        val darkTheme = prefs.getString("themes_preference", "googlebluedark") == "darktheme"
        val amoledTheme = prefs.getString("themes_preference", "googlebluedark") == "bluegreydark"
        val materialDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "materialdark"

        swipeRefresh.setProgressBackgroundColorSchemeColor(when {

            // The first true branch wins, so "bluegreydark" and "materialdark" both give black
            // before darkTheme is checked.
            amoledTheme || materialDarkTheme -> resources.getColor(R.color.black)

            darkTheme -> resources.getColor(R.color.dark_theme_main)
            else -> WebThemeInjector.getPrimaryColor(this)

        })

        // Pull-to-refresh reloads the current page; onPageFinished disables the layout, and
        // nothing here enables it again.
        swipeRefresh.setOnRefreshListener { webView!!.reload() }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.switch_profile)
        // Both the preference and WebThemeInjector's time check must be true; otherwise the
        // toolbar keeps its layout color.
        if (prefs.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this)) {
            toolbar.setBackgroundColor(resources.getColor(R.color.black))
        }

        if (prefs.getBoolean("keep_screen", false)) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        if (prefs.getBoolean("nav_color", false)) {
            this.window.navigationBarColor = WebThemeInjector.getPrimaryColor(this)
        }

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.chevron_left)
        }

        //Javascript
        webView!!.settings.javaScriptEnabled = true

        //Change settings
        val desktopUA = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
        // Every request from this WebView sends this desktop user agent.
        webView!!.settings.userAgentString = desktopUA

        //Load
        webView!!.loadUrl("https://touch.facebook.com/bookmarks")

        // Worked cases: "120" stays 120; "150" passes the range check and becomes 170; "0" or
        // "200" removes the key and falls back to 100; "abc" throws NumberFormatException, which
        // also removes the key.
        try {
            var fontZoom = prefs.getString("font_size", "100")!!.toInt()
            if (fontZoom <=0 || fontZoom>170){
                prefs.edit().remove("font_size").apply()
                fontZoom = 100
            }
            // Values 141 to 170 gain 20, so the final zoom lies in 1..140 or 161..190.
            if (fontZoom > 140) fontZoom += 20
            webView!!.settings.textZoom = fontZoom

        }catch (e: NumberFormatException){
            prefs.edit().remove("font_size").apply()
            webView!!.settings.textZoom = 100
        }

        webView!!.webViewClient = object : WebViewClient() {
            // Called for every resource, so these injections can run many times per page; any
            // exception is swallowed so loading continues.
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)

                try {
                    if (reloadCount < 5) WebThemeInjector.applyFacebookBackground(this@ProfilesActivity, view)
                    if (reloadCount == 10) WebThemeInjector.applyFacebookBackground(this@ProfilesActivity, view)

                    // Runs only past half progress; subtracting 10 afterwards keeps reloadCount
                    // below 3 and 5, so both this block and the background call above keep firing
                    // for every later resource until onPageStarted resets the counter.
                    if (view.progress > 50 && reloadCount < 3 && view.url != null) {

                        if (view.url!!.startsWith("https://www.facebook.com/") || view.url!!.startsWith("https://web.facebook.com/")) {


                            // Share dialogs keep their layout here; onPageFinished styles them
                            // separately.
                            if (!view.url!!.contains("sharer.php")) {

                                view.evaluateJavascript("function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; " +
                                        "document.head.appendChild(node); } " +
                                        "addStyleString('#pagelet_bluebar, #leftCol, li._1tm3:nth-child(2), #rightCol, ._5pcb, ._4-u2.mvm._495i._4-u8 { display: none !important; }');" +
                                        "addStyleString('li._1tm3:nth-child(2), ._5pcb, ._4-u2.mvm._495i._4-u8 { display: none !important; }');" +
                                        "addStyleString('#contentCol { margin: auto !important; }');" +
                                        "addStyleString('#globalContainer, #contentArea, ._59s7  { width: auto !important; }');", null)

                                WebThemeInjector.applyFacebookBackground(this@ProfilesActivity, view)

                            }
                        }
                        reloadCount -= 10
                    }
                } catch (e: Exception) { }

            }

            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Clears the spinner set in onPageStarted and turns pull-to-refresh off for good.
                swipeRefresh.isRefreshing = false
                swipeRefresh.isEnabled = false
                try {
                    // finish() only schedules the close, so the flag writes and the new activity
                    // still run; NEW_TASK with CLEAR_TASK leaves SLoginActivity alone in its task.
                    if (url.contains("home.php") || url.contains("?refsrc=")) {
                        finish()
                        prefs.edit().putBoolean("logout_messenger", true).apply()
                        prefs.edit().putBoolean("reload_heads", true).apply()
                        clearSession()
                        val intent = Intent(this@ProfilesActivity, SLoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                        startActivity(intent)
                    }

                    // A composer URL skips the share and desktop-host styling branch below.
                    if (url.contains("?pageload=composer")) {
                        if (url.contains("?pageload=composer")) {
                            if (url.contains("photo")) view.evaluateJavascript("(function()%7Btry%7Bdocument.querySelector('button%5Bname%3D%22view_photo%22%5D').click()%7Dcatch(_)%7Bwindow.location.href%3D%22https%3A%2F%2Fmobile.facebook.com%2F%3Fpageload%3Dcomposer_photo%22%7D%7D)()", null)
                            if (url.contains("photos")) {
                                view.evaluateJavascript("document.querySelector('input[type=\"file\"]').click();", null)
                            }
                        }
                    }
                    else if (!url.contains("home.php") || url.contains("sharer.php")) {
                        if (url.contains("sharer.php")) view.evaluateJavascript("function addStyleString(str) { " +
                                "var node = document.createElement('style'); node.innerHTML = str; " +
                                "document.head.appendChild(node); } " +
                                "addStyleString('._5e9y { width: auto !important; }');" +
                                "addStyleString('.uiSelectorRight .uiSelectorMenuWrapper { left:auto; right:auto; }');" +
                                "addStyleString('._5l58 ._5h_u ._3_tq { bottom:auto; }');" +
                                "addStyleString('textarea{ height: auto; resize:  vertical; }');", null)

                        else if (url.startsWith("https://www.facebook.com") || url.startsWith("https://web.facebook.com"))
                            view.evaluateJavascript("function removeElement(id) { " +
                                    "var node = document.getElementById(id); " +
                                    "node.parentNode.removeChild(node); } " +
                                    "removeElement('pagelet_bluebar');" +
                                    "removeElement('leftCol');" +
                                    "removeElement('rightCol');", null)
                    }

                    // Runs on the first finished page only; logoutAttempts rises even if no
                    // element has that data-sigil, so the click is never retried.
                    if (logoutAttempts == 0) {
                        webView!!.evaluateJavascript("(function() {document.querySelector(\"[data-sigil='logout']\").click();})()", null)
                        logoutAttempts++
                    }
                    // After the click, a URL with "?stype=" shows the WebView again, undoing an
                    // INVISIBLE set by onReceivedError.
                    if (logoutAttempts == 1 && url.contains("?stype=")) {
                        webView!!.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    // Each page start shows the spinner and reapplies theme styles; resetting
                    // reloadCount re-arms the injections in onLoadResource.
                    swipeRefresh.isRefreshing = true
                    WebThemeInjector.applyBackground(this@ProfilesActivity, view)
                    WebThemeInjector.applyFacebookStyles(this@ProfilesActivity, view)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                reloadCount = 0
            }

            // Any URL containing home.php, "?_rdr" or "dialog/return" ends the session as
            // onPageFinished does; returning false in every case lets the WebView load the URL
            // itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if ((url.contains("home.php") || url.contains("?_rdr") || url.contains("dialog/return")) || (url.contains("/home.php?s") && !url.contains("/home.php?sk="))) {
                    finish()
                    prefs.edit().putBoolean("logout_messenger", true).apply()
                    prefs.edit().putBoolean("reload_heads", true).apply()
                    clearSession()
                    val intent = Intent(this@ProfilesActivity, SLoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(intent)
                }
                return false
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // With a connection and no earlier retry, the failing URL is loaded once more;
                // otherwise the page is hidden behind a snackbar that stays until its action is
                // used.
                if (AppUtils.getActiveNetworkInfo(this@ProfilesActivity)?.isConnected == true && !hasRetried) {
                    webView!!.loadUrl(failingUrl)
                    hasRetried = true
                }
                else {
                    webView!!.visibility = View.INVISIBLE

                    val snackbar = Snackbar
                            .make(findViewById<View>(R.id.parent_layout)!!, getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)

                    val snackView = snackbar.view
                    val context = this@ProfilesActivity
                    var params = snackView.layoutParams as ViewGroup.MarginLayoutParams
                    // setMargins takes pixels, so the inset is 12 px on each side whatever the
                    // screen density.
                    params.setMargins(12, 12, 12, 12)
                    snackView.layoutParams = params
                    snackView.background = context.getDrawable(R.drawable.bg_snackbar)
                    ViewCompat.setElevation(snackView, 6f)
                    // The action shows and reloads the WebView; hasRetried stays true, so a
                    // further error goes straight back to the snackbar.
                    snackbar.setAction(R.string.refresh) {
                        webView!!.visibility = View.VISIBLE
                        webView!!.reload()
                        snackbar.dismiss()
                    }
                    snackbar.show()
                }
            }

        }

    }

    fun clearSession() {}

    public override fun onDestroy() {
        super.onDestroy()
        // Nulling the field after destroy makes onPause skip the WebView from then on.
        val current = webView
        if (current != null) {
            current.removeAllViews()
            current.destroy()
            webView = null
            System.gc()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The toolbar's up arrow only closes this activity.
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        val current = webView
        if (current != null) {
            current.onPause()
            // pauseTimers affects every WebView in the process, so onResume must call resumeTimers
            // to restart them.
            current.pauseTimers()
        }
    }

    public override fun onResume() {
        super.onResume()
        webView!!.onResume()
        webView!!.resumeTimers()
    }

}
