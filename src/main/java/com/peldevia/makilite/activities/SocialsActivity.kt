/*
 * Hosts one social site in a WebViewScroll, inside a screen with a toolbar, a bottom sheet of
 * other sites, pull-to-refresh and a progress bar, and picks the site from the "url" intent extra.
 * onCreate reads preferences, sets the title and the WebView settings and loads the page. It also
 * installs a WebViewClient and a chrome client: the first restyles pages as their resources load,
 * routes special or foreign links out of the WebView and retries or reports load errors; the
 * second tracks progress and titles and handles file uploads. The url and initialUrl fields decide
 * the site-specific behaviour in every later callback, so they must be set before the clients and
 * setupSocialMenu run. Uploads pass through openFileChooser, which stores filePathCallback and
 * cameraPhotoPath for onActivityResult to answer, and image saving carries savedLink from the
 * context menu, through the storage-permission request, to downloadImage.
 */
package com.peldevia.makilite.activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.material.snackbar.Snackbar
import com.maki.lite.base.BaseActivity
import com.maki.lite.dialogs.AlertDialogBuilder
import com.maki.lite.helpers.AppUtils
import com.maki.lite.models.FavoriteItem
import com.maki.lite.notifications.NotificationScheduler
import com.maki.lite.utils.ActivityHelper
import com.maki.lite.utils.BlockedPages
import com.maki.lite.utils.ShareDialog
import com.maki.lite.utils.UrlUtils
import com.peldevia.maki.R
import com.peldevia.makilite.webview.CustomChromeClient
import com.peldevia.makilite.webview.WebViewScroll

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.IOException
import java.util.ArrayList

/**
 * Implements ShareDialog.Listener; its onShortcutDialogReady below turns a name typed in the
 * ShareDialog into a pinned shortcut. Most state lives in public mutable fields that onCreate
 * fills and the WebView callbacks read later.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class SocialsActivity : BaseActivity(), ShareDialog.Listener {

    /**
     * Holds the "url" extra, or an empty string when the extra is absent. For any value containing
     * "facebook", onCreate replaces it with a full https facebook address. Link routing, styling
     * and onDestroy all match substrings of this value, and it may have no scheme, e.g.
     * "reddit.com".
     */
    var url = ""
    /**
     * Unchanged copy of the extra, kept because url may be rewritten; setupSocialMenu uses it to
     * hide the entry for the site already open.
     */
    var initialUrl = ""

    lateinit var bottomSheet: BottomSheetLayout
    lateinit var socialMenu: MenuSheetView

    /**
     * Set once in onCreate from "themes_preference". Its default, "googlebluedark", sets none of
     * the three, and the dark-styling checks combine these flags with the auto-night setting.
     */
    var darkTheme = false
    var blueGreyTheme = false
    var materialDarkTheme = false
    /**
     * Set when the first failed load is retried and never cleared, so every later error in this
     * screen goes straight to the no-network snackbar.
     */
    var errorRetried = false
    /**
     * Both come from "browser_preference" and at most one of them is true; when neither is,
     * outside links fall through to an external ACTION_VIEW intent if tools allows it.
     */
    var useCustomTabs = false
    var useMakiBrowser = false
    lateinit var tools: ActivityHelper

    /**
     * Pending upload callback from the WebView, stored by openFileChooser and then delivered and
     * cleared in onActivityResult.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * URI string ("file:" plus an absolute path) of the file prepared for a camera capture; it
     * becomes the upload result when the chooser returns RESULT_OK without data.
     */
    var cameraPhotoPath: String? = null
    /**
     * Permissions the file chooser needs on API 23 and up; all three must be granted before
     * openFileChooser runs.
     */
    var requiredPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    lateinit var downloadManager: DownloadManager
    /**
     * Nullable so that onDestroy can drop it after destroy(); most callers use !! and assume the
     * screen is still alive.
     */
    var webView: WebViewScroll? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var prefs: SharedPreferences
    lateinit var progressBar: ProgressBar
    /**
     * Created only in onResume, and only when AppUtils reports a notification source.
     */
    var notifier: NotificationScheduler? = null


    /**
     * Registered in onCreate as the WebViewScroll scroll callback; its body is empty, so scroll
     * positions are ignored.
     */
    fun onScrollChanged(x: Int, y: Int) {

    }

    /**
     * Builds the screen in sequence: preferences, theme flags and font scale come first, then the
     * layout, the title and the facebook address, and only then the WebView settings, because
     * several of those settings test url after its facebook rewrite.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra becomes the empty string, which matches none of the site checks below;
        // initialUrl is captured before url can be rewritten.
        url = intent.getStringExtra("url") ?: ""
        initialUrl = url
        super.onCreate(savedInstanceState)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        AppUtils.applyTheme(this, prefs)
        tools = ActivityHelper(this, prefs)

        darkTheme = prefs.getString("themes_preference", "googlebluedark") == "darktheme"
        blueGreyTheme = prefs.getString("themes_preference", "googlebluedark") == "bluegreydark"
        materialDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "materialdark"
        useCustomTabs = prefs.getString("browser_preference", "custom_tabs") == "custom_tabs"
        useMakiBrowser = prefs.getString("browser_preference", "custom_tabs") == "maki_browser"

        try {
            // The font size is stored as a percentage string, so "120" gives a scale of 1.2f.
            // Values outside 1..170, such as "0" or "200", and non-numbers such as "abc" are
            // removed from preferences, and the scale falls back to 1f.
            val newSize = Integer.valueOf(prefs.getString("font_size", "100"))

            if ((newSize > 0) && (newSize <= 170)) {
                tools.setFontScale(resources.configuration, newSize / 100f)
            } else {
                prefs.edit().remove("font_size").apply()
                tools.setFontScale(resources.configuration, 1f)
            }

        } catch (e: NumberFormatException) {
            prefs.edit().remove("font_size").apply()
            tools.setFontScale(resources.configuration, 1f)
        }
        setContentView(R.layout.activity_socials)
        bottomSheet = findViewById(R.id.bottomsheet)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val mTitle =toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        mTitle.text = getString(R.string.maki_name)
        progressBar = findViewById(R.id.progressBar)


        // The first match wins, so the checks run in this order; e.g. "vk.com" sets the vk title.
        // For facebook the address itself is replaced by a host chosen from preferences:
        // free_facebook is checked before basic_facebook, and the touch host is the default.
        when {
            url.contains("twitter") -> {
                mTitle.setText(R.string.twitter)
            }
            url.contains("vk") -> {
                mTitle.setText(R.string.vk)
            }
            url.contains("instagram") -> {
                mTitle.setText(R.string.instagram)
            }
            url.contains("tumblr") -> {
                mTitle.setText(R.string.tumblr)
            }
            url.contains("reddit") -> {
                mTitle.setText(R.string.reddit)
            }
            url.contains("telegram") -> {
                mTitle.setText(R.string.telegram)
            }
            url.contains("pinterest") -> {
                mTitle.setText(R.string.pinterest)
            }
            url.contains("facebook") -> {
                mTitle.setText(R.string.facebook)
                facebookUrl = if (prefs.getBoolean("free_facebook",false)) {
                    "https://free.facebook.com/"
                } else if (prefs.getBoolean("basic_facebook",false)) {
                    "https://mbasic.facebook.com/"
                } else {
                    "https://touch.facebook.com/"
                }
                // From here on, url holds a full https facebook address while initialUrl still
                // holds the original extra.
                url = facebookUrl!!
            }
            url.contains("linkedin") -> {
                mTitle.setText(R.string.linkedin)
            }
        }

        webView = findViewById(R.id.text_box)

        // setupSocialMenu reads prefs, initialUrl and tools, so it must run after all three are
        // set.
        setupSocialMenu()
        toolbar.setOnClickListener {
            bottomSheet.a(socialMenu)
        }

        // Auto night counts only when the "auto_night" setting is on and AppUtils also reports it
        // active.
        if (darkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this))) {
            toolbar.context.setTheme(R.style.ToolBarStyle)
        }

        supportActionBar!!.e(false)
        supportActionBar?.apply {
            c(false)
            d(false)
        }


        swipeRefresh = findViewById(R.id.maki_swipe)
        swipeRefresh.setColorSchemeResources(android.R.color.white)
        // Background of the refresh spinner: black for the blue-grey and material dark themes, the
        // dark main color for the dark theme, and the app theme color otherwise.
        val swipeColor = when {
            (blueGreyTheme || materialDarkTheme) -> resources.getColor(R.color.black)
            darkTheme -> resources.getColor(R.color.dark_theme_main)
            else -> AppUtils.getThemeColor(this)
        }
        swipeRefresh.setProgressBackgroundColorSchemeColor(swipeColor)

        // A pull reloads the current page, but the WebViewClient disables the gesture again at
        // every page start and finish.
        swipeRefresh.setOnRefreshListener {
            webView!!.reload()
        }

        // Zoom support and the built-in zoom controls stay on for every site except pinterest.
        if (!url.contains("pinterest")) {
            webView!!.settings.setSupportZoom(true)
            webView!!.settings.setBuiltInZoomControls(true)
        } else {
            webView!!.settings.setSupportZoom(false)
            webView!!.settings.setBuiltInZoomControls(false)
        }

        webView!!.settings.setJavaScriptCanOpenWindowsAutomatically(true)

        // Optional window tweaks: keep the screen on, and tint the navigation bar with the theme
        // color.
        if (prefs.getBoolean("keep_screen", false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (prefs.getBoolean("nav_color", false)) {
            window.navigationBarColor = AppUtils.getThemeColor(this)
        }

        // Accepts first-party cookies, and third-party cookies for this WebView.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Only the m.facebook and touch.facebook hosts get this desktop browser user agent; the
        // free and mbasic hosts chosen above keep the default one.
        if ((url.contains("m.facebook.com")) || (url.contains("touch.facebook.com"))) {
            webView!!.settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
        }

        // Pinterest gets a phone browser user agent here, and onPageStarted sets it again whenever
        // a pinterest URL starts loading.
        if (url.contains("pinterest")) {
            webView!!.settings.setUserAgentString("Mozilla/5.0 (compatible; MSIE 10.0; Windows Phone 8.0; Trident/6.0; IEMobile/10.0; ARM; Touch; NOKIA; Lumia 920)")
        }

        webView!!.setOnScrollChangedCallback(this::onScrollChanged)

        // Quick view: a long press on a link or an image link opens PeekView with the cleaned URL
        // and returns true, which consumes the press. Any other target returns false, so the
        // normal long-press handling, including the registered context menu, goes on.
        if (prefs.getBoolean("enable_quickview", false)) {
            webView!!.setOnLongClickListener {
                try {
                    webView!!.setHapticFeedbackEnabled(true)
                    val r = webView!!.hitTestResult
                    if (r.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || r.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        val u = r.extra
                        val replaced = UrlUtils.cleanUrl(u)
                        val quickviewThis = Intent(this, PeekView::class.java)
                        quickviewThis.putExtra("quick", "false")
                        quickviewThis.data = Uri.parse(replaced)
                        quickviewThis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                        startActivity(quickviewThis)
                        true
                    } else {
                        false
                    }
                } catch (e : Exception){
                    // Any failure while resolving the target is treated as not handled.
                    false
                }
            }
        }

        val urlNew = if (!url.startsWith("https://")) "https://$url" else url
        webView!!.loadUrl(urlNew)

        // Client that styles pages while they load, decides where each navigation goes and handles
        // load errors.
        webView!!.setWebViewClient(object : WebViewClient() {

            // Counts the resources loaded since the latest onPageStarted, which resets it to 0.
            // The per-site styling below runs for counts 1 to 4 and again at exactly 10.
            var pageLoadCount = 0

            // Here url is the resource's own address and shadows the field, so a site's styling
            // runs only for resources whose address contains that site's name. E.g. on a tumblr
            // page, resource 3 from a tumblr host gets styleTumblr and resource 3 from another
            // host gets nothing; resource 10 from a tumblr host is styled again and stops the
            // refresh spinner.
            override fun onLoadResource(view: WebView, url: String) {

                pageLoadCount++

                try {

                    // Counts 1 to 4 pass pageLoadCount < 5, and the == 10 pass repeats the styling
                    // and turns off the refresh indicator.
                    if (url.contains("tumblr")) {

                        if (pageLoadCount < 5) {
                            AppUtils.styleTumblr(this@SocialsActivity, view)
                        }

                        if (pageLoadCount == 10) {
                            AppUtils.styleTumblr(this@SocialsActivity, view)
                            swipeRefresh.isRefreshing = false
                        }
                    }

                    if (url.contains("reddit")) {

                        if (pageLoadCount < 5) {
                            AppUtils.styleReddit(this@SocialsActivity, view)
                        }

                        if (pageLoadCount == 10) {
                            AppUtils.styleReddit(this@SocialsActivity, view)
                            swipeRefresh.isRefreshing = false
                        }
                    }

                    if (url.contains("instagram")) {

                        if (pageLoadCount < 5) {
                            try
                            {
                                // A failure to inject the stylesheet is swallowed, so the
                                // dark-theme step after it still runs.
                                AppUtils.injectCss(this@SocialsActivity, view, "instagram.css")
                            }
                            catch (e: Exception){

                            }
                            // Kotlin binds && tighter than ||, so this reads: any of the three
                            // dark themes, or auto night both enabled and active. The same
                            // condition guards every dark-styling call in this client.
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                AppUtils.applyInstagramDarkTheme(this@SocialsActivity, webView)
                            }
                        }

                        if (pageLoadCount == 10) {
                            try
                            {
                                AppUtils.injectCss(this@SocialsActivity, view, "instagram.css")
                            }
                            catch (e: Exception){

                            }
                            swipeRefresh.isRefreshing = false
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                AppUtils.applyInstagramDarkTheme(this@SocialsActivity, webView)
                            }
                        }
                    }

                    // When VK dark styling applies, it runs before the general VK styling, both in
                    // the first four passes and at count 10.
                    if (url.contains("vk.com")) {

                        if (pageLoadCount < 5) {

                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                AppUtils.applyVkDarkTheme(this@SocialsActivity, webView)
                            }
                            AppUtils.styleVk(this@SocialsActivity, webView)
                        }

                        if (pageLoadCount == 10) {
                            swipeRefresh.isRefreshing = false
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                AppUtils.applyVkDarkTheme(this@SocialsActivity, webView)
                            }
                            AppUtils.styleVk(this@SocialsActivity, webView)
                        }
                    }

                    if (url.contains("pinterest.com")) {

                        if (pageLoadCount < 5) {
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                AppUtils.applyPinterestDarkTheme(this@SocialsActivity, webView)
                            }
                        }

                        if (pageLoadCount == 10) {
                            swipeRefresh.isRefreshing = false
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                AppUtils.applyPinterestDarkTheme(this@SocialsActivity, webView)
                            }
                        }
                    }

                    if (url.contains("telegram")) {
                        if (pageLoadCount < 5) {
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                try
                                {
                                    AppUtils.injectCss(this@SocialsActivity, webView, "telegram_dark.css")
                                }
                                catch (e: Exception){

                                }
                            }
                        }

                        if (pageLoadCount == 10) {
                            swipeRefresh.isRefreshing = false
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                try
                                {
                                    AppUtils.injectCss(this@SocialsActivity, webView, "telegram_dark.css")
                                }
                                catch (e: Exception){

                                }
                            }

                        }
                    }

                    // A second tumblr block, which adds the dark stylesheet; for the same resource
                    // it runs after the styleTumblr block above.
                    if (url.contains("tumblr")) {
                        if (pageLoadCount < 5) {
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                try
                                {
                                    AppUtils.injectCss(this@SocialsActivity, webView, "tumblr_dark.css")
                                }
                                catch (e: Exception){

                                }
                            }
                        }

                        if (pageLoadCount == 10) {
                            swipeRefresh.isRefreshing = false
                            if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                                try
                                {
                                    AppUtils.injectCss(this@SocialsActivity, webView, "tumblr_dark.css")
                                }
                                catch (e: Exception){

                                }
                            }
                        }
                    }

                } catch (e: NullPointerException) {
                    // Only NullPointerException is caught here, so one failing call skips the
                    // remaining styling for this resource.
                    e.printStackTrace()
                }
            }

            // Runs when a page finishes: it redirects an auth return on pinterest, can hook file
            // downloads, and stops the refresh indicator.
            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView?, url: String) {

                super.onPageFinished(view, url)

                try {

                    // A finished URL containing "include_granted_scopes=true", while this screen
                    // was opened for pinterest, sends the WebView to the pinterest home page.
                    if (url.contains("include_granted_scopes=true") && (this@SocialsActivity.url.contains("pinterest"))) {
                        webView!!.loadUrl("https://pinterest.com/")
                    }

                    // With "telegramfiles" on, installs a document click handler. A click on an
                    // element whose ng-click is docSave() and that has data-ext passes its
                    // data-ext and data-name values to Android.getFileExtension; any other click
                    // only assigns window.variable. Assigning document.onclick replaces an earlier
                    // handler, so injecting it again on each finished page does not stack
                    // handlers.
                    if (prefs.getBoolean("telegramfiles", false))
                    {
                        webView!!.evaluateJavascript(("(function() {" +
                                "  document.onclick = function(e) {\n" +
                                "    if (e.target.getAttribute(\"ng-click\") == 'docSave()' && e.target.hasAttribute(\"data-ext\")) {\n" +
                                "var fileExtension = e.target.getAttribute(\"data-ext\");\n" +
                                "var fileName = e.target.getAttribute(\"data-name\");\n" +
                                "Android.getFileExtension(fileExtension, fileName);\n" +
                                "    } else {\n" +
                                "    window.variable = \"asd\";\n" +
                                "    }\n" +
                                "  };" +
                                "})();"), null)
                    }

                    // The gesture is also disabled after every finished page, so the
                    // pull-to-refresh set up in onCreate stays off once a page has loaded.
                    swipeRefresh.isRefreshing = false
                    swipeRefresh.isEnabled = false

                } catch (e: NullPointerException) {
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }

            // Runs before each page loads: it adjusts the user agent, calls AppUtils.preparePage
            // and shows the refresh indicator. It then applies styling chosen by the screen's url
            // field, not by the page URL, and resets pageLoadCount.
            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // Google account pages get the desktop user agent, otherwise pinterest URLs get
                // the phone one; every other URL keeps whichever agent was set last.
                if (url.contains("accounts.google.com")) {
                    webView!!.settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36")
                } else if (url.contains("pinterest")) {
                    webView!!.settings.setUserAgentString("Mozilla/5.0 (compatible; MSIE 10.0; Windows Phone 8.0; Trident/6.0; IEMobile/10.0; ARM; Touch; NOKIA; Lumia 920)")
                }

                AppUtils.preparePage(this@SocialsActivity, view)
                try {

                    swipeRefresh.isRefreshing = true
                    swipeRefresh.isEnabled = false

                    // Matches "insta" here, while onLoadResource matches the longer "instagram".
                    if (this@SocialsActivity.url.contains("insta")) {
                        try
                        {
                            AppUtils.injectCss(this@SocialsActivity, webView, "instagram.css")
                        }
                        catch (e: Exception){

                        }

                        if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                            AppUtils.applyInstagramDarkTheme(this@SocialsActivity, webView)
                        }
                    }

                    if (this@SocialsActivity.url.contains("vk.com")) {
                        if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                            AppUtils.applyVkDarkTheme(this@SocialsActivity, webView)
                        }
                        AppUtils.styleVk(this@SocialsActivity, webView)
                    }

                    if (this@SocialsActivity.url.contains("pinterest.com")) {

                        if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                            AppUtils.applyPinterestDarkTheme(this@SocialsActivity, webView)
                        }
                    }

                    if (this@SocialsActivity.url.contains("telegram")) {

                        if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                            try
                            {
                                AppUtils.injectCss(this@SocialsActivity, webView, "telegram_dark.css")
                            }
                            catch (e: Exception){

                            }
                        }
                    }

                    // For tumblr, the dark stylesheet is applied first and the general styleTumblr
                    // call follows in the next block.
                    if (this@SocialsActivity.url.contains("tumblr")) {

                        if (darkTheme || blueGreyTheme || materialDarkTheme || prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this@SocialsActivity)) {
                            try
                            {
                                AppUtils.injectCss(this@SocialsActivity, webView, "tumblr_dark.css")
                            }
                            catch (e: Exception){

                            }
                        }
                    }

                    if (this@SocialsActivity.url.contains("tumblr")) {
                        AppUtils.styleTumblr(this@SocialsActivity, webView)
                    }


                } catch (e: NullPointerException) {
                }
                catch (e: Exception){
                    e.printStackTrace()
                }

                // Reset last, so that onLoadResource counts the new page's resources from 1.
                pageLoadCount = 0
            }

            // The first error, while the network is up, gets one silent retry of the failing URL.
            // After that, or when offline, the WebView is hidden and an indefinite snackbar with a
            // refresh action appears; refresh makes the WebView visible again and reloads it.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

                if (!AppUtils.isNetworkAvailable(this@SocialsActivity) || errorRetried) {
                    webView!!.visibility = View.INVISIBLE
                    val snackbar = Snackbar.make(findViewById<View>(R.id.parent_layout), getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                    val sbView = snackbar.view

                    val margLayParams = (sbView.layoutParams as ViewGroup.MarginLayoutParams)
                    // The margins are raw pixel values, 12 on each side, set on the snackbar
                    // view's existing layout params.
                    margLayParams.setMargins(12, 12, 12, 12)

                    sbView.layoutParams = margLayParams
                    sbView.background = getDrawable(R.drawable.bg_snackbar)

                    ViewCompat.setElevation(sbView, 6f)
                    snackbar.setAction(R.string.refresh) {
                        webView!!.visibility = View.VISIBLE
                        webView!!.reload()
                        snackbar.b()
                    }
                    snackbar.h()
                } else {
                    webView!!.loadUrl(failingUrl)
                    errorRetried = true
                }
            }

            // Checks run in order and the first match decides. App and scheme links go to an
            // ACTION_VIEW intent, m.me hosts to SocialsOpenActivity and URLs containing "jpg" to
            // PhotoViewer. Downloadable files go to AppUtils.downloadFile, free facebook links
            // stay, and foreign hosts leave according to the browser preference. Everything else
            // returns false and loads in this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, standardUrl: String): Boolean {

                var url = standardUrl

                try {
                    // All the matching below uses the cleaned URL, not the one the WebView
                    // reported.
                    url = UrlUtils.cleanUrl(url)

                    // These are substring tests, so any URL containing, say, "youtube" or "tel:"
                    // anywhere is handed to ACTION_VIEW. When no app handles it, the link is still
                    // consumed and nothing opens.
                    if (url.contains("market://") || url.contains("mailto:") || url.contains("play.google") || url.contains("tel:") || url.contains("intent:") || url.contains("vid:") || url.contains("youtube") || url.contains("fb-messenger://") || url.contains("whatsapp://")) {
                        val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(sendIntent)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                        return true
                    }

                    if (Uri.parse(url).host == "m.me") {
                        val messenger = Intent(this@SocialsActivity, SocialsOpenActivity::class.java)
                        messenger.data = Uri.parse(url)
                        startActivity(messenger)
                        return true
                    }

                    // Any URL containing "jpg", e.g. ".../photo.jpg?size=l", opens in PhotoViewer
                    // together with the current page title.
                    if (url.contains("jpg")) {
                        val viewImage = Intent(this@SocialsActivity, PhotoViewer::class.java)
                        viewImage.putExtra("url", url)
                        viewImage.putExtra("title", view.title)
                        startActivity(viewImage)
                        return true
                    }

                    // Downloads happen only with storage permission; without it, a downloadable
                    // URL falls through to the checks below.
                    if (AppUtils.isDownloadable(url) && hasStoragePermission()) {
                        Toasty.b(this@SocialsActivity, getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, true).show()
                        val fileName = AppUtils.getFileName(url)
                        AppUtils.downloadFile(this@SocialsActivity, url, fileName)
                        return true
                    }

                    // With free_facebook on and a facebook screen, a URL stays in the WebView when
                    // either the chosen host or the URL itself is on free.facebook. facebookUrl is
                    // non-null only on facebook screens.
                    if (prefs.getBoolean("free_facebook", false) && this@SocialsActivity.url.contains("facebook") && facebookUrl != null && (facebookUrl!!.contains("free.facebook") || url.contains("free.facebook"))) {
                        return false
                    }

                    // if url does not contain the visiting url, open it outside of this screen
                    if ((!Uri.parse(url).host!!.endsWith(this@SocialsActivity.url)) && !url.contains(this@SocialsActivity.url) && (!url.contains("youtube")) && (!Uri.parse(url).host!!.contains(this@SocialsActivity.url)) && !url.contains("oauth") && !url.contains("m.facebook.com/v2.2/dialog/oauth?")) {

                        if (useCustomTabs) {
                            tools.openCustomTab(url)
                            return true
                        } else if (useMakiBrowser) {
                            tools.openInAppBrowser(url)
                            return true
                        } else if (tools.canOpenExternally(url)) {
                            try {
                                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                startActivity(i)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }

                            return true
                        } else {
                            Toasty.a(this@SocialsActivity, getString(R.string.error_opening), Toast.LENGTH_LONG).show()
                            return false
                        }
                    }
                } catch (e: NullPointerException) {
                    // A URL without a host, e.g. "about:blank", throws on host!! and ends here, so
                    // the navigation is cancelled.
                    e.printStackTrace()
                    return true
                }

                return false
            }
        })


        // Chrome client that tracks load progress, title changes and file upload requests.
        webView!!.setWebChromeClient(object : CustomChromeClient(this@SocialsActivity) {

            // Shows the bar when loading starts while it is hidden, and hides it once progress
            // reaches 100.
            override fun onProgressChanged(view: WebView, progress: Int) {

                if (progress < 100 && progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                }

                progressBar.progress = progress

                if (progress == 100) {
                    progressBar.visibility = View.GONE
                }
            }

            // A title containing "Offline" switches the toolbar title to the no-network text, and
            // one containing "about:blank" switches it back to the app name; other titles leave
            // the toolbar as onCreate set it.
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)

                try {

                    if (title.contains("Offline")) {
                        mTitle.setText(R.string.no_network)
                    }

                    if (title.contains("about:blank")) {
                        mTitle.setText(R.string.maki_name)
                    }
                } catch (e: NullPointerException) {
                } catch (e: Exception){
                    e.printStackTrace()
                }

            }

            // On API 23 and up, with any required permission missing, asks for the missing ones
            // and returns false. The callback is then not kept and the page's request ends without
            // files, so the user has to start the upload again after granting. Otherwise
            // openFileChooser stores the callback, and returning true promises a later
            // onReceiveValue.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!hasPermissions(requiredPermissions)) {
                        requestMissingPermissions(requiredPermissions)
                        return false
                    }
                }

                openFileChooser(this@SocialsActivity, filePathCallback)
                return true
            }

        })

        tools.finishSetup()
    }

    /**
     * Exposed to page JavaScript; opens PhotoViewerTap on the given image URL with a fixed title.
     */
    @JavascriptInterface
    fun showImage(url: String) {
        val photoViewer = Intent(this, PhotoViewerTap::class.java)
        photoViewer.putExtra("url", url)
        photoViewer.putExtra("title", "Maki")
        startActivity(photoViewer)
    }

    /**
     * Builds a pinned shortcut from the ShareDialog. The name typed in the dialog becomes the
     * label, the icon comes from the page favicon through tools.getShortcutIcon, and the shortcut
     * reopens the current page through SocialsOpenActivity. An empty name stops here without
     * pinning. The shortcut id is the page title, so two pages with the same title share an id.
     */
    override fun onShortcutDialogReady(shortcutDialog: AppCompatDialogFragment?) {

        // Need to get shortcut name from dialog
        val mShortcutNameEditText = shortcutDialog!!.view!!.findViewById<EditText>(R.id.shortcut_name_edittext)
        if (mShortcutNameEditText.text.isEmpty()) return

        // Set shortcut icon
        val bitmap = tools.getShortcutIcon(webView!!.favicon)

        // Add shortcut
        val intent = Intent(this@SocialsActivity, SocialsOpenActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(webView!!.url)

        val shortcutInfo = ShortcutInfoCompat.Builder(this, webView!!.title!!)
                .setShortLabel(mShortcutNameEditText.text.toString()) //shortcut name
                .setIcon(IconCompat.createWithBitmap(bitmap)) //icon
                .setIntent(intent) //shortcut intent
                .build()
        ShortcutManagerCompat.requestPinShortcut(this, shortcutInfo, null)

    }

    /**
     * Returns true only when every listed permission is granted; an empty array gives true.
     */
    @TargetApi(23)
    fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    /**
     * Requests only the permissions not yet granted, under code 101, which
     * onRequestPermissionsResult checks.
     */
    @TargetApi(23)
    fun requestMissingPermissions(permissions: Array<String>) {
        val missingPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission)
            }
        }
        requestPermissions(missingPermissions.toTypedArray(), 101)
    }

    /**
     * Image URL from the last image context menu, used by the save, share and copy actions;
     * downloadImage clears it when it finishes or gives up.
     */
    var savedLink: String? = null

    /**
     * Request code that ties the chooser started in openFileChooser to its result in
     * onActivityResult.
     */
    val fileChooserRequestCode = 5

    /**
     * Adds the save, share and copy entries only for image and image-link hits, and records the
     * image URL in savedLink; other targets get no entries. onContextItemSelected matches the ids
     * 2562617 to 2562619.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {

        val result = webView!!.hitTestResult

        if (result != null) {

            if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                val url = result.extra

                savedLink = url


                menu.setHeaderTitle(webView!!.title)

                // Add a context menu option to save the image.
                menu.add(Menu.NONE, 2562617, Menu.NONE, getString(R.string.save_img))
                menu.add(Menu.NONE, 2562618, 1, getString(R.string.context_share_image))
                menu.add(Menu.NONE, 2562619, 2, getString(R.string.context_copy_image_link))

            }
        }
    }

    /**
     * Saves an image through DownloadManager into the public Pictures directory. If the system
     * downloads package is in any disabled state, it shows a non-cancelable dialog whose OK button
     * goes to AppUtils.handleDownloadManagerDialog, clears savedLink and stops.
     */
    fun downloadImage(url: String) {

        val packageManager = packageManager
        val applicationEnabledSetting = packageManager.getApplicationEnabledSetting("com.android.providers.downloads")

        var isDownloaderEnabled = true
        if (applicationEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || applicationEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || applicationEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            isDownloaderEnabled = false
        }

        if (!isDownloaderEnabled) {
            val title = AppCompatTextView(this)
            title.textSize = 16f
            title.text = getString(R.string.download_manager_disabled)

            val alertDialog = AlertDialog.Builder(this)
                    .setView(title, 50, 30, 50, 30)
                    .setPositiveButton(R.string.ok) { dialog, which -> AppUtils.handleDownloadManagerDialog(this, dialog, which) }
                    .setCancelable(false)
                    .create()
            alertDialog.show()

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
        if (!isDownloaderEnabled) {
            savedLink = null
            return
        }
        try {

            val request = DownloadManager.Request(Uri.parse(url))
            // If the directory is missing and cannot be created, the method returns, and finally
            // still clears savedLink.
            val cachePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!cachePath.exists()) {
                if (!cachePath.mkdirs()) {
                    return
                }
            }
            request.setDestinationUri(Uri.fromFile(File(cachePath, Uri.parse(url).lastPathSegment!!)))
            request.setVisibleInDownloadsUi(true)
            request.setNotificationVisibility(1)
            downloadManager.enqueue(request)
            Toasty.c(this, getString(R.string.download_complete), Toast.LENGTH_LONG, true).show()
        } catch (ex: IllegalStateException) {
            // An IllegalStateException from the request is reported as a permission problem.
            Toasty.d(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT, true).show()
        } catch (e: Exception) {
            Toasty.a(this, e.toString(), Toast.LENGTH_SHORT, true).show()
        } finally {
            // Runs on every exit, so saving again needs a new context-menu selection.
            savedLink = null
        }
    }

    /**
     * Handles two request codes. Code 1, used by the social switch menu, finishes this screen once
     * the launched screen returns; fileChooserRequestCode delivers the upload result.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == 1) {
            finish()
        }

        if (webView == null) return
        // Choosing the result: RESULT_OK without data is taken as a camera capture, so
        // cameraPhotoPath is sent; RESULT_OK with data sends the picked item's URI; a cancel, or
        // no usable value, sends null, which the WebView takes as no file chosen.
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            val results: Array<Uri>?

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {

                    if (cameraPhotoPath != null) {
                        val photo = Uri.parse(cameraPhotoPath)
                        results = arrayOf(photo)
                    } else {
                        results = null
                    }
                } else {

                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    } else {
                        results = null
                    }
                }
            } else {
                results = null
            }
            filePathCallback!!.onReceiveValue(results)
            // Cleared after delivery, so a later result cannot reach this callback again.
            filePathCallback = null
        }
    }

    /**
     * Back goes to bottomSheet first: when its e() returns true, its b() is called and nothing
     * else happens. Otherwise the WebView history is used, and on the first page the exit dialog
     * is shown, or the screen finishes when "enable_exit" is off.
     */
    override fun onBackPressed() {

        if (bottomSheet.e()) {
            bottomSheet.b()
            return
        }

        if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
            swipeRefresh.isEnabled = false
        } else {
            if (prefs.getBoolean("enable_exit", true)) {
                tools.showExitDialog(getString(R.string.maki_name), this)
            } else {
                finish()
            }
        }
    }

    /**
     * Handles the three image entries for savedLink. Saving asks for write storage permission
     * under code 3 first, and onRequestPermissionsResult then downloads; sharing sends the link as
     * plain text; copying puts it on the clipboard as a URI clip.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            2562617 -> {

                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                if (!hasStoragePermission()) {
                    ActivityCompat.requestPermissions(this, permissions, 3
                    )
                } else {
                    if (savedLink != null)
                        downloadImage(savedLink!!)
                }
            }

            2562618 -> {

                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_TEXT, savedLink)
                startActivity(Intent.createChooser(share, getString(R.string.context_share_image)))
            }

            2562619 -> {

                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newUri(contentResolver, "URI", Uri.parse(savedLink))
                // setPrimaryClip returns Unit, so the confirmation toast shows whenever a
                // clipboard service exists.
                clipboard?.setPrimaryClip(clip)?.let {
                    Toasty.c(this, getString(R.string.content_copy_link_done), Toast.LENGTH_LONG, true).show()
                }
            }
        }

        return super.onContextItemSelected(item)
    }

    fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Builds the grid sheet of other sites. Each choice starts a new screen with request code 1,
     * so onActivityResult finishes this one when that screen returns. Facebook opens MainActivity
     * unless "power_saving" is on, in which case it opens this activity on the touch host.
     */
    fun setupSocialMenu() {
        // Bottom sheet for Social Medias
        socialMenu = tools.createMenuSheet(R.menu.list_switch_social, MenuSheetView.MenuType.GRID, getString(R.string.social_medias)) { item ->
            when (item.itemId) {
                R.id.facebook -> {
                    if (prefs.getBoolean("power_saving", false)) {
                        val facebook = Intent(this, SocialsActivity::class.java)
                        facebook.putExtra("url", "https://touch.facebook.com/")
                        startActivityForResult(facebook, 1)
                    } else {
                        val facebook = Intent(this, MainActivity::class.java)
                        startActivityForResult(facebook, 1)
                    }
                }
                R.id.instagram -> {
                    val i = Intent(this, SocialsActivity::class.java)
                    i.putExtra("url", "www.instagram.com/#")
                    startActivityForResult(i, 1)

                }
                R.id.linkedin -> {
                    val linked = Intent(this, SocialsActivity::class.java)
                    linked.putExtra("url", "www.linkedin.com")
                    startActivityForResult(linked, 1)

                }
                R.id.pinterest -> {
                    val twitter = Intent(this, SocialsActivity::class.java)
                    twitter.putExtra("url", "pinterest.com")
                    startActivityForResult(twitter, 1)

                }
                R.id.reddit -> {
                    val reddit = Intent(this, SocialsActivity::class.java)
                    reddit.putExtra("url", "reddit.com")
                    startActivityForResult(reddit, 1)

                }
                R.id.telegram -> {
                    val telegram= Intent(this, SocialsActivity::class.java)
                    telegram.putExtra("url", "web.telegram.org")
                    startActivityForResult(telegram, 1)
                }
                R.id.tumblr -> {
                    val tumblr = Intent(this, SocialsActivity::class.java)
                    tumblr.putExtra("url", "tumblr.com")
                    startActivityForResult(tumblr, 1)

                }
                R.id.twitter -> {
                    val twitter = Intent(this, SocialsActivity::class.java)
                    twitter.putExtra("url", "mobile.twitter.com")
                    startActivityForResult(twitter, 1)

                }
                R.id.vk -> {
                    val vk = Intent(this, SocialsActivity::class.java)
                    vk.putExtra("url", "vk.com")
                    startActivityForResult(vk, 1)
                }

            }

            if (bottomSheet.e()) {
                bottomSheet.b()
            }
            true
        }


        // Each site is hidden when its "_hide" preference is true; linkedin uses the key
        // "linked_hide".
        socialMenu.menu.findItem(R.id.facebook).isVisible = if (prefs.getBoolean("facebook_hide", false)) false else true
        socialMenu.menu.findItem(R.id.reddit).isVisible = if (prefs.getBoolean("reddit_hide", false)) false else true
        socialMenu.menu.findItem(R.id.twitter).isVisible = if (prefs.getBoolean("twitter_hide", false)) false else true
        socialMenu.menu.findItem(R.id.instagram).isVisible = if (prefs.getBoolean("instagram_hide", false)) false else true
        socialMenu.menu.findItem(R.id.tumblr).isVisible = if (prefs.getBoolean("tumblr_hide", false)) false else true
        socialMenu.menu.findItem(R.id.vk).isVisible = if (prefs.getBoolean("vk_hide", false)) false else true
        socialMenu.menu.findItem(R.id.pinterest).isVisible = if (prefs.getBoolean("pinterest_hide", false)) false else true
        socialMenu.menu.findItem(R.id.telegram).isVisible = if (prefs.getBoolean("telegram_hide", false)) false else true

        if (prefs.getBoolean("linked_hide", false)) {
            socialMenu.menu.findItem(R.id.linkedin).isVisible = false
        } else {
            socialMenu.menu.findItem(R.id.linkedin).isVisible = true
        }


        // Hide the social this screen was started with

        when {
            // Only the first matching site is hidden; an initialUrl that matches none leaves every
            // entry as the preferences set it.
            initialUrl.contains("facebook") -> {
                socialMenu.menu.findItem(R.id.facebook).isVisible = false
            }
            initialUrl.contains("twitter") -> {
                socialMenu.menu.findItem(R.id.twitter).isVisible = false
            }
            initialUrl.contains("instagram") -> {
                socialMenu.menu.findItem(R.id.instagram).isVisible = false
            }
            initialUrl.contains("pinterest") -> {
                socialMenu.menu.findItem(R.id.pinterest).isVisible = false
            }
            initialUrl.contains("reddit") -> {
                socialMenu.menu.findItem(R.id.reddit).isVisible = false
            }
            initialUrl.contains("vk") -> {
                socialMenu.menu.findItem(R.id.vk).isVisible = false
            }
            initialUrl.contains("tumblr") -> {
                socialMenu.menu.findItem(R.id.tumblr).isVisible = false
            }
            initialUrl.contains("telegram") -> {
                socialMenu.menu.findItem(R.id.telegram).isVisible = false
            }
            initialUrl.contains("linkedin") -> {
                socialMenu.menu.findItem(R.id.linkedin).isVisible = false
            }
        }

        socialMenu.b()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    /**
     * Destroys the WebView and nulls the field. Then, when "first_social" is "last_social_first",
     * it stores which site this screen showed under "last_used_social_media", using the same
     * first-match order as the title; a rewritten facebook URL still stores "facebook", and an
     * unmatched url returns without writing.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }

        if (prefs.getString("first_social", "") == "last_social_first") {
            val last = when {
                url.contains("twitter") -> "twitter"
                url.contains("vk") -> "vk"
                url.contains("instagram") -> "instagram"
                url.contains("tumblr") -> "tumblr"
                url.contains("reddit") -> "reddit"
                url.contains("telegram") -> "telegram"
                url.contains("pinterest") -> "pinterest"
                url.contains("facebook") -> "facebook"
                url.contains("linkedin") -> "linkedin"
                else -> return
            }
            prefs.edit().putString("last_used_social_media", last).apply()
        }
    }

    /**
     * The overflow item opens a list sheet of page actions, android.R.id.home finishes the screen,
     * and any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.maki_overflow -> {

                val menu = tools.createMenuSheet(R.menu.list_socials, MenuSheetView.MenuType.LIST, getString(R.string.settings_more)) { item1 ->


                    if (bottomSheet.e()) {
                        bottomSheet.b()
                    }

                    when (item1.itemId) {

                        R.id.exit -> {
                            if (prefs.getBoolean("enable_exit", true)) {
                                tools.showExitDialog(getString(R.string.maki_name), this)
                            } else {
                                finish()
                            }
                            true
                        }

                        R.id.refresh -> {
                            webView!!.reload()
                            true
                        }

                        R.id.share -> {
                            // Shares the current page address as plain text through a chooser.
                            val sendIntent = Intent(Intent.ACTION_SEND)
                            sendIntent.type = "text/plain"
                            sendIntent.putExtra(Intent.EXTRA_TEXT, webView!!.url)
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_action)))
                            true
                        }

                        R.id.shortcut -> {
                            // Below API 26, the ShareDialog receives the favicon and title, and
                            // pinning is completed in onShortcutDialogReady. From API 26 on, the
                            // shortcut is pinned directly, with the page title as its id and label
                            // and the favicon as its icon only when one exists.
                            if (Build.VERSION.SDK_INT < 26) {
                                val shortcutDialog = ShareDialog()
                                        .setShortcutData(webView!!.favicon, webView!!.title)

                                shortcutDialog.show(supportFragmentManager, getString(R.string.addHome))
                            } else {
                                // Add shortcut
                                val intent = Intent(this@SocialsActivity, SocialsOpenActivity::class.java)
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(webView!!.url)

                                val shortcutInfo = ShortcutInfoCompat.Builder(this, webView!!.title!!)
                                        .setShortLabel(webView!!.title!!) //shortcut name
                                        .apply { webView!!.favicon?.let { setIcon(IconCompat.createWithBitmap(it)) } } //icon
                                        .setIntent(intent) //shortcut intent
                                        .build()
                                ShortcutManagerCompat.requestPinShortcut(this, shortcutInfo, null)
                            }

                            true
                        }

                        // Favorites for every site go into one list under the "twitter_pins" key:
                        // the list is loaded, the current title and URL are appended, and the list
                        // is saved back.
                        R.id.favorites -> {
                            val favoriteItem = FavoriteItem()
                            favoriteItem.title = webView!!.title
                            favoriteItem.url = webView!!.url
                            val favoritePages = BlockedPages.getPages(this, "twitter_pins")
                            favoritePages.add(favoriteItem)
                            BlockedPages.savePages(favoritePages, this, "twitter_pins")
                            Toasty.c(baseContext, getString(R.string.added), Toast.LENGTH_SHORT, true).show()
                            true
                        }

                        // Opens the favorites screen on that same key.
                        R.id.favorites_list -> {
                            val favoriteList = Intent(this, FavoritesActivity::class.java)
                            favoriteList.putExtra("preferenceKey", "twitter_pins")
                            startActivity(favoriteList)
                            true
                        }

                        R.id.settings -> {
                            val settings = Intent(this, SettingsHomeActivity::class.java)
                            startActivity(settings)
                            true
                        }

                        else -> true
                    }
                }

                bottomSheet.a(menu)
                true
            }

            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Unregisters the context menu and pauses the WebView. pauseTimers applies to every WebView in
     * the process, and onResume undoes each step.
     */
    override fun onPause() {
        super.onPause()

        if (webView != null){
            unregisterForContextMenu(webView)
            webView!!.onPause()
            webView!!.pauseTimers()
        }
    }

    /**
     * Code 101 comes from requestMissingPermissions. At the first denied permission, if the system
     * says a rationale should be shown, a dialog appears whose allow button asks again for the
     * missing ones; the loop ends either way. Code 3 comes from the save-image entry: a grant
     * downloads savedLink and a denial shows a toast.
     */
    @TargetApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 101) {
            for (permission in grantResults.indices) {
                if (grantResults[permission] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[permission])) {
                        val dialog = AlertDialogBuilder(this)
                        // The header and button colors follow the dark, material dark or active
                        // auto-night state; blue-grey is not part of this check.
                        if (darkTheme || materialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this))) {
                            dialog.setHeaderColorRes(R.color.drawer_back)
                            dialog.setButtonColorRes(R.color.drawer_back)
                            dialog.setAccentColor(R.color.colorPrimary)
                        } else {
                            dialog.setHeaderColorRes(R.color.white)
                            dialog.setButtonColorRes(R.color.white)
                            dialog.setAccentColor(AppUtils.getThemeColor(this))
                        }

                        dialog.setIcon(R.drawable.no_ads)
                        dialog.setTitle(R.string.give_permission)
                        dialog.setMessage(R.string.give_permission_photos)
                        dialog.setPositiveButton(R.string.allow) { requestMissingPermissions(permissions) }
                        dialog.setNegativeButton(R.string.cancel, null)

                        dialog.show()
                    }

                    return
                }
            }
        } else if (requestCode == 3) {
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (savedLink != null)
                    downloadImage(savedLink!!)
            } else {
                Toasty.d(this, getString(R.string.permission_denied), Toast.LENGTH_LONG, true).show()
            }

        }
    }

    /**
     * Mirrors onPause and registers the WebView for context menus, so image long presses reach
     * onCreateContextMenu. When AppUtils reports a notification source, a new
     * NotificationScheduler either schedules using the parsed "notif_interval" string or, with
     * "notif" off, cancels all notifications.
     */
    override fun onResume() {
        super.onResume()

        webView!!.onResume()
        webView!!.resumeTimers()

        registerForContextMenu(webView)

        if (AppUtils.getNotificationSource() != null) {

            notifier = NotificationScheduler(this)

            if (prefs.getBoolean("notif", true)) {
                notifier!!.scheduleNotifications(Integer.parseInt(prefs.getString("notif_interval", "30000")), true)
            } else {
                notifier!!.notificationManager.cancelAll()
            }
        }
    }

    /**
     * Each start increments "plus_updated_counter" with no upper bound. At exactly 200, 700, 1500,
     * 5000 or 10000 a prompt appears: the plus purchase dialog while "maki_plus" is true, the
     * donation dialog otherwise. Any other value above 100 runs an update check when
     * "check_updates" is on, so the milestone starts skip that check.
     */
    override fun onStart() {
        super.onStart()

        // Check for Maki Plus
        val updateCounterPlus = prefs.getInt("plus_updated_counter", 0)

        if (updateCounterPlus == 200 || updateCounterPlus == 700 || updateCounterPlus == 1500 || updateCounterPlus == 5000 || updateCounterPlus == 10000) {

            if (prefs.getBoolean("maki_plus", true)) {

                val dialog = AlertDialogBuilder(this)
                // Dialog colors: dark, blue-grey or active auto night use the drawer colors,
                // material dark uses the dark background, and every other theme uses white with
                // the theme accent.
                if (darkTheme || blueGreyTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this))) {
                    dialog.setHeaderColorRes(R.color.drawer_back)
                    dialog.setButtonColorRes(R.color.drawer_back)
                    dialog.setAccentColor(R.color.colorPrimary)
                } else if (materialDarkTheme) {
                    dialog.setHeaderColorRes(R.color.main_dark_background)
                    dialog.setButtonColorRes(R.color.main_dark_background)
                    dialog.setAccentColor(R.color.colorPrimary)
                } else {
                    dialog.setHeaderColorRes(R.color.white)
                    dialog.setButtonColorRes(R.color.white)
                    dialog.setAccentColor(AppUtils.getThemeColor(this))
                }

                dialog.setIcon(R.drawable.love_donation)
                dialog.setTitle(R.string.buy_plus)
                dialog.setMessage(R.string.buy_plus_more)

                dialog.setPositiveButton(R.string.lets_do_it) {
                    val plus = Intent(this, PlusActivity::class.java)
                    startActivity(plus)
                }
                dialog.setNegativeButton(R.string.later, null)

                dialog.show()

            } else {

                val dialog = AlertDialogBuilder(this)
                if (darkTheme || blueGreyTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isAutoNightActive(this))) {
                    dialog.setHeaderColorRes(R.color.drawer_back)
                    dialog.setButtonColorRes(R.color.drawer_back)
                    dialog.setAccentColor(R.color.colorPrimary)
                } else if (materialDarkTheme) {
                    dialog.setHeaderColorRes(R.color.main_dark_background)
                    dialog.setButtonColorRes(R.color.main_dark_background)
                    dialog.setAccentColor(R.color.colorPrimary)
                } else {
                    dialog.setHeaderColorRes(R.color.white)
                    dialog.setButtonColorRes(R.color.white)
                    dialog.setAccentColor(AppUtils.getThemeColor(this))
                }

                dialog.setIcon(R.drawable.love_donation)
                dialog.setTitle(R.string.donate_maki)
                dialog.setMessage(R.string.donate_maki_more)

                dialog.setPositiveButton(R.string.lets_do_it) {
                    val donate = Intent(this, DonationActivity::class.java)
                    startActivity(donate)
                }
                dialog.setNegativeButton(R.string.later, null)
                dialog.show()

            }
        } else if (updateCounterPlus > 100) {

            if (prefs.getBoolean("check_updates", true)) {
                tools.checkForUpdates(false, null)
            }
        }

        prefs.edit().putInt("plus_updated_counter", updateCounterPlus + 1).apply()

        // Check how many times Maki has been started and is runing
        val rateCounter = prefs.getInt("rate_counter_updated", 0)

        // The rate counter stops at 51. The start that reads 50 shows the rate dialog and stores
        // 51, and every later start reads 51 or more and returns before writing; starts reading 0
        // to 49 only increment it.
        if (rateCounter == 50) {
            tools.showRateDialog()
        } else if (rateCounter >= 50) {
            return
        }

        prefs.edit().putInt("rate_counter_updated", rateCounter + 1).apply()
    }

    /**
     * openFileChooser takes the activity as an argument and writes that activity's
     * filePathCallback and cameraPhotoPath fields.
     */
    companion object {

        /**
         * Builds a chooser whose main intent picks any openable file and whose extra initial
         * intent captures a photo into a new file from tools.createImageFile. The callback is
         * stored first, so onActivityResult can answer it with the picked URI or cameraPhotoPath.
         */
        fun openFileChooser(activity: SocialsActivity, filePathCallback: ValueCallback<Array<Uri>>?) {

            activity.filePathCallback = filePathCallback

            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent!!.resolveActivity(activity.packageManager) != null) {
                // Create the File where the photo should go
                var photoFile: File? = null
                try {
                    photoFile = activity.tools.createImageFile()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }

                // The PhotoPath extra carries cameraPhotoPath as it was before this call, because
                // the new path is assigned below.
                takePictureIntent.putExtra("PhotoPath", activity.cameraPhotoPath)

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Stored with a "file:" prefix so that onActivityResult can parse it straight
                    // into a Uri, e.g. "/data/x.jpg" becomes "file:/data/x.jpg".
                    activity.cameraPhotoPath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else {
                    // When no file could be created, the camera option is dropped and only content
                    // selection is offered.
                    takePictureIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "*/*"

            val intentArray: Array<Intent>
            // Zero or one initial intent, depending on whether the camera intent survived.
            intentArray = takePictureIntent?.let { arrayOf(it) } ?: emptyArray()

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            // Request code fileChooserRequestCode (5) routes the result to onActivityResult.
            activity.startActivityForResult(chooserIntent, activity.fileChooserRequestCode)
        }
    }
    /**
     * Host chosen in onCreate for facebook screens; it stays null for other sites, and
     * shouldOverrideUrlLoading checks that before using it.
     */
    var facebookUrl: String? = null
}
