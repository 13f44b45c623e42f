/*
 * Hosts one Messenger conversation inside a WebView. onCreate reads the theme, browser, image and
 * font preferences, turns the incoming LINK extra into a messenger.com URL, loads it, and installs
 * a WebViewClient and a WebChromeClient. The WebViewClient injects theme CSS and a link-rewriting
 * script while resources load, using per-page counters that onPageStarted resets, and sends taps
 * out to other activities, a browser or the download helper. Permission requests return through
 * onRequestPermissionsResult under codes 101 and 104. File uploads go out through openFileChooser
 * and come back in onActivityResult through the stored filePathCallback. The toolbar and two
 * bottom-sheet menus start the profile, call, share, favorite and shortcut actions.
 */
package com.peldevia.makilite.activities

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.maki.lib.base.BaseActivity
import app.maki.lib.bridge.DownloadBridge
import app.maki.lib.dialogs.AlertDialogBuilder
import app.maki.lib.media.MediaBlocker
import app.maki.lib.models.FavoriteItem
import app.maki.lib.utils.BlockedPages
import app.maki.lib.utils.ProfileFetchTask
import app.maki.lib.utils.ShareDialog
import app.maki.lib.utils.UrlUtils

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R
import com.peldevia.makilite.webview.WebViewMessenger

import e.a.a.d_2

import misc.tools.AppUtils

import java.io.File
import java.io.IOException
import java.util.ArrayList

/**
 * State is shared through these fields by onCreate, the two WebView clients, the menu handlers and
 * the lifecycle callbacks. webView is nullable because onDestroy clears it, and several callbacks
 * test it for null before use.
 */
@Suppress("DEPRECATION")
class MessengerActivity : BaseActivity(), ShareDialog.Listener {

    var webView: WebViewMessenger? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var link: String
    lateinit var messengerUrl: String
    /**
     * Holds a "file:"-prefixed path string for the camera output file created by openFileChooser.
     * onActivityResult parses it when the camera returns no data intent.
     */
    var photoPath: String? = null
    lateinit var mediaHelper: MediaBlocker

    lateinit var profilePicture: ImageView
    lateinit var profileName: TextView

    /**
     * These permission arrays are checked with hasPermissions on API 23 and up before a call
     * screen or the file chooser starts. Only the missing entries are requested.
     */
    var videoCallPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    var audioCallPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    var fileChooserPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    lateinit var bottomSheet: BottomSheetLayout
    /**
     * Holds the latest WebView permission request. requestPermission grants all of its resources
     * once RECORD_AUDIO is already held, so this field must be set before that call.
     */
    var permissionRequest: PermissionRequest? = null
    /**
     * Set by openFileChooser and consumed exactly once in onActivityResult, which then nulls it so
     * a later result with the same request code is ignored.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * At most one of the three theme flags is true, because each compares the same preference
     * against a different string. The default "googlebluedark" matches none of them, so all stay
     * false.
     */
    var darkTheme = false
    var blueGreyDarkTheme = false
    var materialDarkTheme = false

    /**
     * Set after the first automatic retry in onReceivedError. Nothing in this class resets it, so
     * only one automatic retry happens per activity instance.
     */
    var reloadedOnError = false
    /**
     * With the default browser_preference of "custom_tabs", customTabsEnabled is true and
     * makiBrowserEnabled is false. shouldOverrideUrlLoading tries them in that order.
     */
    var customTabsEnabled: Boolean = false
    var makiBrowserEnabled: Boolean = false

    /**
     * Both counters go up once per loaded resource in onLoadResource and are reset to zero in
     * onPageStarted. They limit how many times CSS and the link script are injected during one
     * page load.
     */
    var pageLoadCount: Int = 0
    var resourceCount: Int = 0

    /**
     * Passed to startActivityForResult by openFileChooser and matched in onActivityResult to
     * recognise the chooser's result.
     */
    var fileChooserRequestCode = 1

    /**
     * Called from the share dialog. It pins a home-screen shortcut that reopens the current
     * WebView URL through SocialsOpenActivity, with the text the user typed as its label.
     */
    override fun createShortcut(dialog: AppCompatDialogFragment) {
        val editText = dialog.view!!.findViewById<EditText>(R.id.shortcut_name_edittext)
        // An empty name field means nothing is pinned and the dialog is left as is.
        if (editText.text.isEmpty()) return
        val shortcutIntent = Intent(this, SocialsOpenActivity::class.java)
        shortcutIntent.action = Intent.ACTION_VIEW
        shortcutIntent.data = Uri.parse(webView!!.url)
        // The profile name becomes the shortcut id, so pinning twice for the same contact reuses
        // that id. The typed text only sets the visible short label.
        val shortcutName = profileName.text.toString()

        val shortcut = ShortcutInfoCompat.Builder(this, shortcutName)
                .setShortLabel(editText.text.toString())
                .setIcon(IconCompat.a(activityHelper.toBitmap((profilePicture.drawable as BitmapDrawable).bitmap)))
                .setIntents(arrayOf(shortcutIntent))
                .build()
        ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger)
        // All three theme checks read the same key with the same default, so they classify a
        // single preference value.
        darkTheme = prefs.getString("themes_preference", "googlebluedark") == "darktheme"
        blueGreyDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "bluegreydark"
        materialDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "materialdark"
        customTabsEnabled = prefs.getString("browser_preference", "custom_tabs") == "custom_tabs"
        makiBrowserEnabled = prefs.getString("browser_preference", "custom_tabs") == "maki_browser"
        bottomSheet = findViewById(R.id.bottomsheet)
        webView = findViewById(R.id.text_box)
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        profileName = toolBar.findViewById(R.id.profile_name_menu)
        profilePicture = toolBar.findViewById(R.id.profile_picture_menu)
        // With automatic night mode on and the system currently in night mode, the toolbar is
        // painted black regardless of the chosen theme.
        if (prefs.getBoolean("auto_night", false)) {
            if (AppUtils.isNightModeActive(this)) {
                toolBar.setBackgroundColor(resources.getColor(R.color.black))
            }
        }
        setSupportActionBar(toolBar)
        if (supportActionBar != null) {
            supportActionBar!!.c(true)
            supportActionBar!!.d(true)
            supportActionBar!!.f(true)
            supportActionBar!!.e(false)
            supportActionBar!!.a(R.drawable.chevron_left)
        }

        // The blocker is bound to this WebView. onLoadResource calls it on every resource unless
        // the matching disable preference is set.
        mediaHelper = MediaBlocker(webView!!)

        swipeRefresh = findViewById(R.id.maki_swipe)
        swipeRefresh.setColorSchemeResources(android.R.color.white)

        // The refresh spinner background follows the theme: black for the material and blue-grey
        // dark themes, the dark main colour for darktheme, and otherwise the app's theme colour.
        if (materialDarkTheme || blueGreyDarkTheme) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(resources.getColor(R.color.black))
        } else if (darkTheme) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(resources.getColor(R.color.dark_theme_main))
        } else {
            swipeRefresh.setProgressBackgroundColorSchemeColor(AppUtils.themeColor(this))
        }

        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.mixedContentMode = 2

        webSettings.javaScriptCanOpenWindowsAutomatically = true

        // Location is enabled only when the allow_location preference is set. Its database lives
        // in the app's files directory, and pages still go through the prompt in
        // onGeolocationPermissionsShowPrompt.
        if (prefs.getBoolean("allow_location", false)) {
            webSettings.setGeolocationEnabled(true)
            webSettings.setGeolocationDatabasePath(filesDir.path)
        } else {
            webSettings.setGeolocationEnabled(false)
        }
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.setSupportZoom(true)
        webSettings.displayZoomControls = false
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // DOM storage, the database and cookies, including third-party cookies for this WebView,
        // are all enabled so the logged-in session persists between launches.
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        // logout_messenger acts as a one-shot flag. The session is cleared once, and the flag is
        // written back to false so the next launch keeps the session.
        if (prefs.getBoolean("logout_messenger",false)) {
            activityHelper.clearSession()
            prefs.edit().putBoolean("logout_messenger", false).apply()
        }

        // Exposes DownloadBridge to page scripts under the global name Downloader. The script
        // injected in onLoadResource calls Downloader.showActivity with this name.
        webView!!.addJavascriptInterface(DownloadBridge(this,this,prefs), "Downloader")

        if (prefs.getBoolean("disable_images", false)) {
            webView!!.settings.loadsImagesAutomatically = false
        } else {
            webView!!.settings.loadsImagesAutomatically = true
        }

        // The quick-view long press is installed only when enable_quickview is on. Otherwise the
        // WebView keeps its default long-press handling.
        if (prefs.getBoolean("enable_quickview", false)) {
            webView!!.setOnLongClickListener {
                try {
                    webView!!.isHapticFeedbackEnabled = true
                    val result = webView!!.hitTestResult
                    // Only plain links and image links open the preview. Any other hit type falls
                    // through and returns false, so the WebView's own long-press behaviour still
                    // runs.
                    if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                            result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        val imgUrl = result.extra
                        val url = UrlUtils.cleanUrl(imgUrl)
                        val quickIntent = Intent(this, PeekView::class.java)
                        quickIntent.putExtra("quick", "false")
                        quickIntent.data = Uri.parse(url)
                        quickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                        startActivity(quickIntent)
                        // Returning true consumes the long press. Any exception, such as a null
                        // extra reaching cleanUrl, is swallowed and the handler returns false.
                        return@setOnLongClickListener true
                    }
                } catch (ignored: Exception) {}
                false
            }
        }

        // font_size is stored as a string. Examples: "100" gives a zoom of 100; "150" is above
        // 140, so it gets 20 added and becomes 170; "0", "200" or "abc" remove the preference and
        // fall back to 100.
        try {
            val textZoomInt = Integer.valueOf(prefs.getString("font_size", "100")!!)
            if (textZoomInt <= 0 || textZoomInt > 170) {
                prefs.edit().remove("font_size").apply()
                webSettings.textZoom = 100
            } else {
                var textZoom = textZoomInt
                if (textZoom > 140)
                    textZoom += 20
                webSettings.textZoom = textZoom
            }
        } catch (e: NumberFormatException) {
            prefs.edit().remove("font_size").apply()
            webSettings.textZoom = 100
        }

        val intent = intent
        // The LINK extra is required. A launch without it throws here, before anything is loaded.
        link = intent.getStringExtra("LINK")!!
        val groupChat = activityHelper.isGroupChat(link)
        val id = activityHelper.extractId(link)

        messengerUrl = if (!isMessengerUrl(link)) "https://www.messenger.com/t/" + id else link

        webView!!.loadUrl(messengerUrl)

        // For one-to-one chats, ProfileFetchTask receives the activity and the id. Group chats
        // skip the fetch, show the group label and hide the picture, which later shortcut code
        // reads from profilePicture.
        if (!groupChat) {
            try {
                ProfileFetchTask(this, id).execute()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val toolbarTextView = findViewById<TextView>(R.id.profile_name_menu)
            toolbarTextView.setText(R.string.group_chat)
            profilePicture.visibility = View.GONE
        }

        // Tapping the toolbar opens the profile screen with the original link as ORIG, the
        // resolved messenger URL as LINK and the displayed name as NAME.
        toolBar.setOnClickListener {
            val newIntent = Intent(this, MessengerProfileActivity::class.java)
            newIntent.putExtra("ORIG", link)
            newIntent.putExtra("LINK", messengerUrl)
            newIntent.putExtra("NAME", profileName.text)
            startActivity(newIntent)
        }

        // Page hooks: onPageStarted resets the counters and shows the spinner, onLoadResource
        // injects styles and script, onPageFinished finishes styling and scrolls, and
        // shouldOverrideUrlLoading decides where each navigation goes.
        webView!!.webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView, url: String) {
                // onPageStarted resets both counters, so their values count resources since the
                // current page began loading.
                pageLoadCount++
                resourceCount++
                if (url.contains("photo/view_full_size/")) {
                    openPhotoViewer(url, webView!!.title)
                    webView!!.stopLoading()
                }
                // The link script is evaluated on each of the first 24 resource loads of a page,
                // resourceCount 1 through 24, so links added while the page builds are still
                // rewritten.
                if(resourceCount < 25) {
                    // Routes profile link taps through the Downloader bridge
                    webView?.evaluateJavascript("var targetNode = document.querySelector('body');\n" +
                            "var config = { attributes: true, childList: true, subtree: true };\n" +
                            "var callback = function(mutationsList, observer) {\n" +
                            "var classname_links = addArray(\"href\", \".actor-link\", \"a[data-sigil='actor-link']\", \".darkTouch\", \".l\", \"._4kk6\");\n" +
                            "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
                            "if(classname_links[i_links].hasAttribute(\"href\") && !classname_links[i_links].hasAttribute(\"data-lynx-uri\") && " +
                            "!classname_links[i_links].href.includes(\"lm.facebook\")) {\n" +
                            "var linkOpen = classname_links[i_links].getAttribute(\"href\");\t\n" +
                            "classname_links[i_links].removeAttribute(\"href\");\t\n" +
                            "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
                            "classname_links[i_links].addEventListener('click', function(event) {\n" +
                            "var targetElementLinks = event.target.getAttribute(\"makiselector\") || event.target.parentNode.getAttribute(\"makiselector\") " +
                            "|| event.target.parentNode.parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNode.getAttribute(\"makiselector\") " +
                            "|| event.target.parentNode.parentNode.parentNode.parentNode.getAttribute(\"makiselector\");\n" +
                            "if(targetElementLinks !== null && targetElementLinks !== '#') {\n" +
                            "Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks);}});}" +
                            "}};\n" +
                            "var observer = new MutationObserver(callback);\n" +
                            "observer.observe(targetNode, config);\n" +
                            "function addArray() {\n" +
                            "var fullArray = [];\n" +
                            "for (var i = 0; i < arguments.length; i++) {\n" +
                            "var singleArrayList = Array.from(document.querySelectorAll(arguments[i]));\n" +
                            "fullArray = fullArray.concat(singleArrayList);}\n" +
                            "return fullArray;}", null)
                }
                // Each preference being false is what turns blocking on. For example,
                // disable_videos left unset means blockVideos runs on every resource.
                try {
                    if (!prefs.getBoolean("disable_videos", false)) mediaHelper.blockVideos()
                    if (!prefs.getBoolean("disable_images_view", false)) mediaHelper.blockImages()
                    // Theme CSS and the base stylesheet go in on resources 1 to 4 of a page. Only
                    // the theme CSS is applied once more at exactly the tenth resource, which also
                    // stops the refresh spinner. Sharer URLs also get the sharer script early on.
                    if (pageLoadCount < 5) {
                        if (materialDarkTheme) {
                            AppUtils.injectCss(this@MessengerActivity, view, "messenger/dark.css")
                        }else if (blueGreyDarkTheme) {
                            AppUtils.injectCss(this@MessengerActivity, view, "messenger/darkblue.css")
                        }else if (darkTheme || prefs.getBoolean("auto_night", false) &&
                                AppUtils.isNightModeActive(this@MessengerActivity)){
                            AppUtils.injectCss(this@MessengerActivity, view, "messenger/amoled.css")
                        }
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/hortensia.css")
                        if (url.contains("sharer")){
                            AppUtils.injectSharerScript(view, url)
                        }
                    }
                    if (pageLoadCount == 10) {
                        if (materialDarkTheme) {
                            AppUtils.injectCss(this@MessengerActivity, view, "messenger/dark.css")
                        }else if (blueGreyDarkTheme) {
                            AppUtils.injectCss(this@MessengerActivity, view, "messenger/darkblue.css")
                        }else if (darkTheme || prefs.getBoolean("auto_night", false) &&
                                AppUtils.isNightModeActive(this@MessengerActivity)){
                            AppUtils.injectCss(this@MessengerActivity, view, "messenger/amoled.css")
                        }
                        swipeRefresh.isRefreshing = false
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            // When loading ends, the theme CSS is applied again and the spinner is hidden, and
            // swiping stays disabled so a pull gesture cannot reload the conversation.
            @SuppressLint("ResourceAsColor")
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    if (materialDarkTheme) {
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/dark.css")
                    } else if (blueGreyDarkTheme) {
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/darkblue.css")
                    } else if (darkTheme || prefs.getBoolean("auto_night", false) &&
                            AppUtils.isNightModeActive(this@MessengerActivity))
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/amoled.css")
                    swipeRefresh.isRefreshing = false
                    swipeRefresh.isEnabled = false

                    // Scrolling animates from the top toward the content height so the newest
                    // messages come into view. A height of 2000 scrolls to 2000 over 600 ms; a
                    // height of 3000 is over 2500, so it scrolls to 9000 over 800 ms.
                    var duration = 600
                    var scrollY = webView!!.contentHeight
                    if (scrollY > 2500) {
                        scrollY *= 3
                        duration = 800
                    }
                    val mAnimator = ObjectAnimator.ofInt(webView, "scrollY", 0, scrollY)
                    mAnimator.duration = duration.toLong()
                    mAnimator.start()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }

            // Runs before any resource of the new page. It applies the WebView theme and dark CSS
            // early, so the page shows less unstyled content.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                try {
                    AppUtils.applyWebViewTheme(this@MessengerActivity, view)
                    swipeRefresh.isRefreshing = true
                    swipeRefresh.isEnabled = false
                    if (materialDarkTheme) {
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/dark.css")
                    } else if (blueGreyDarkTheme) {
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/darkblue.css")
                    } else if (darkTheme || prefs.getBoolean("auto_night", false) &&
                            AppUtils.isNightModeActive(this@MessengerActivity))
                        AppUtils.injectCss(this@MessengerActivity, view, "messenger/amoled.css")
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                // The counters are reset after theming, so the first resource of this page counts
                // as 1 in onLoadResource.
                pageLoadCount = 0
                resourceCount = 0
            }

            // Uses the older error callback, which reports errors with a failing URL.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Retry the failing page once before showing the offline snackbar
                if (AppUtils.canRetry(this@MessengerActivity) && !reloadedOnError && webView != null) {
                    webView!!.loadUrl(failingUrl)
                    reloadedOnError = true
                    return
                }
                // When the retry has already been used or is not allowed, the WebView is hidden
                // behind an indefinite snackbar. Only its refresh action makes the WebView visible
                // again.
                webView!!.visibility = View.INVISIBLE
                val snackbar = Snackbar.make(findViewById(R.id.parent_layout), this@MessengerActivity.getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
                val context = this@MessengerActivity
                val params = snackbar.view.layoutParams as ViewGroup.MarginLayoutParams
                // The 12-pixel margins and the custom background make the snackbar float apart
                // from the screen edges.
                params.setMargins(12, 12, 12, 12)
                snackbar.view.layoutParams = params
                snackbar.view.background = context.getDrawable(R.drawable.bg_snackbar)
                ViewCompat.setElevation(snackbar.view, 6f)
                snackbar.setAction(R.string.refresh) {
                    webView!!.visibility = View.VISIBLE
                    webView!!.reload()
                    snackbar.dismiss()
                }
                snackbar.show()
            }

            // Each URL is cleaned first and then tested in order, and the first match wins. For
            // example, a facebook.com link whose text contains "jpg" reaches PhotoViewer before
            // the facebook.com host check.
            override fun shouldOverrideUrlLoading(view: WebView, url1: String?): Boolean {
                try {
                    var url: String? = url1
                    if (url != null) {
                        url = UrlUtils.cleanUrl(url)
                    }
                    // Scheme-like markers and store or video URLs are handed to the system as
                    // ACTION_VIEW. If no app handles one, the exception is logged and the WebView
                    // still skips the load.
                    if (url!!.contains("market://") || url.contains("mailto:") || url.contains("play.google")
                            || url.contains("tel:") || url.contains("intent:") || url.contains("youtube")
                            || url.contains("vid:")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(intent)
                        } catch (anf: ActivityNotFoundException) {
                            anf.printStackTrace()
                        }
                        return true
                    } else if (url.contains("cdn.fbsbx.com")) {
                        val intent = Intent(this@MessengerActivity, PeekView::class.java)
                        intent.data = Uri.parse(url)
                        intent.putExtra("quick", "false")
                        startActivity(intent)
                        overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
                        return true
                    } else if (AppUtils.isDownloadableUrl(url) && hasStoragePermission()) {
                        d_2.b(this@MessengerActivity,
                                getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, true).show()
                        AppUtils.downloadFile(this@MessengerActivity, url, AppUtils.getFileName(url))
                        return true
                    } else if (url.contains("jpg")) {
                        val intent = Intent(this@MessengerActivity, PhotoViewer::class.java)
                        intent.putExtra("url", url)
                        intent.putExtra("title", view.title)
                        startActivity(intent)
                        return true
                    } else if (Uri.parse(url).host!!.endsWith("facebook.com")) {
                        val facebookActivity = Intent(this@MessengerActivity, SocialsOpenActivity::class.java)
                        facebookActivity.data = Uri.parse(url)
                        startActivity(facebookActivity)
                        return true
                    } else if ((!Uri.parse(url).host!!.endsWith("messenger.com") || url.contains("l.messenger.com")) && !Uri.parse(url).host!!.endsWith("fbcdn.net")
                            && !Uri.parse(url).host!!.endsWith("akamaihd.net") && !Uri.parse(url).host!!.startsWith("intent://user")) {
                        if (customTabsEnabled) {
                            activityHelper.openInCustomTab(url)
                            return true
                        } else if (makiBrowserEnabled) {
                            activityHelper.openInMakiBrowser(url)
                            return true
                        } else if (activityHelper.canOpenUrl(url)) {
                            val browserActivity = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            try {
                                startActivity(browserActivity)
                            } catch (anf: ActivityNotFoundException) {
                                anf.printStackTrace()
                            }
                            return true
                        } else {
                            d_2.a(this@MessengerActivity,
                                    getString(R.string.error_opening), Toast.LENGTH_LONG).show()
                        }
                        // When no custom tab, built-in browser or external app can take the URL,
                        // an error toast is shown and false lets the WebView load it itself.
                        return false
                    } else {
                        return false
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    return true
                }

            }
        }
        // Chrome hooks: they handle location prompts, page permission requests, title changes and
        // file inputs.
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Passing false as the third callback argument means the answer is not remembered,
                // so the page's next location request prompts again.
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                // The user is asked, with the page's origin shown, before location is given to it
                AlertDialog.Builder(this@MessengerActivity).setTitle(R.string.give_permission).setMessage(origin).setCancelable(false)
                        .setPositiveButton(R.string.allow) { _, _ -> callback.invoke(origin, true, false) }
                        .setNegativeButton(R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }.show()
            }

            // Only audio capture is acted on. Other requested resources are stored with the
            // request and get no answer from this method.
            override fun onPermissionRequest(request: PermissionRequest) {
                permissionRequest = request
                val requestedResources = request.resources
                for (r in requestedResources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE == r) {
                        requestPermission(Manifest.permission.RECORD_AUDIO, 104)
                    }
                }
            }

            // A null title throws on the !! and is silently caught, leaving the toolbar title as
            // it was.
            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                try {
                    // Titles that look like Facebook pages or raw Facebook URLs show the app name.
                    // The later "Offline" and "about:blank" checks override whatever was set
                    // first.
                    if (title!!.contains("Facebook") || title.contains("https://m.facebook.com/")
                            || title.contains("https://mobile.facebook.com/")) {
                        toolBar.setTitle(R.string.maki_name)
                    }else {
                        toolBar.title = title
                    }
                    if (title.contains("Offline")) {
                        toolBar.setTitle(R.string.no_network)
                    }
                    if (title.contains("about:blank")) {
                        toolBar.setTitle(R.string.maki_name)
                    }
                } catch (npe: NullPointerException) {
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Returning false while permissions are missing tells the WebView the chooser was not
            // shown. The callback is not stored, so the page must request files again after the
            // user grants access.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermissions(fileChooserPermissions)) {
                        requestMissingPermissions(fileChooserPermissions)
                        return false
                    }
                }
                // After this returns true, the WebView waits for filePathCallback to be invoked in
                // onActivityResult.
                openFileChooser(this@MessengerActivity, filePathCallback)
                return true
            }
        }
    }

    /**
     * If the permission is already held, every resource in the stored permissionRequest is granted
     * at once. Otherwise the system dialog is shown, unless a rationale is due, and its result
     * comes back under the given code.
     */
    fun requestPermission(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(applicationContext, permission) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this@MessengerActivity, permission)) {
                ActivityCompat.requestPermissions(this@MessengerActivity, arrayOf(permission), requestCode)
            }
        } else {
            permissionRequest!!.grant(permissionRequest!!.resources)
        }
    }

    private fun isMessengerUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.toLowerCase() ?: return false
        val host = uri.host?.toLowerCase() ?: return false
        return (scheme == "https" || scheme == "http") &&
                (host == "messenger.com" || host.endsWith(".messenger.com"))
    }

    /**
     * Opens PhotoViewer with the image URL and an optional title. onLoadResource uses it for
     * full-size photo requests.
     */
    fun openPhotoViewer(url: String, title: String?) {
        val intent = Intent(this@MessengerActivity, com.peldevia.makilite.activities.PhotoViewer::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    /**
     * Returns false at the first permission not granted and true when all are held, including for
     * an empty array. Callers only use it on API 23 and up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Requests only the missing permissions under code 101. The result comes back in
     * onRequestPermissionsResult, which may offer to ask again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun requestMissingPermissions(permissions: Array<String>) {
        val permissionsNeeded = ArrayList<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission)
            }
        }
        requestPermissions(permissionsNeeded.toTypedArray(), 101)
    }

    /**
     * Delivers the file chooser's result to the page. A cancelled or failed pick sends null, so
     * the page's file input is released either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (webView != null && requestCode == fileChooserRequestCode && filePathCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                // A camera capture written to EXTRA_OUTPUT returns no data intent, so the file
                // path saved by openFileChooser is used instead. A picked document comes back as
                // the intent's data string.
                if (intent == null) {
                    if (photoPath != null) {
                        results = arrayOf(Uri.parse(photoPath))
                    }
                } else {
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            // Only one URI is ever passed on, even if the picker returned several.
            filePathCallback!!.onReceiveValue(results)
            filePathCallback = null
        }
    }

    /**
     * Back first closes an open bottom sheet. Only a second press leaves the activity.
     */
    override fun onBackPressed() {
        if (bottomSheet.isSheetShowing) {
            bottomSheet.dismissSheet()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_mess, menu)
        return true
    }

    /**
     * The WebView's child views are removed before it is destroyed, and the field is nulled so
     * later null checks skip it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }
    }

    /**
     * The home button finishes the activity. The overflow and call items each open a bottom-sheet
     * menu whose clicks dismiss the sheet before acting.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> finish()
            R.id.maki_overflow -> {
                val sheetLayout = findViewById<BottomSheetLayout>(R.id.bottomsheet)
                val sheet = activityHelper.createMenuSheet(R.menu.list_messages, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), MenuSheetView.OnMenuItemClickListener {
                    val menuId = it.itemId
                    if (sheetLayout.isSheetShowing) {
                        sheetLayout.dismissSheet()
                    }
                    when (menuId) {
                        R.id.favorites -> {
                            val newFavorite = FavoriteItem()
                            newFavorite.title = profileName.text.toString()
                            newFavorite.url = link
                            // The current link is appended to the saved "simple_pins" list without
                            // any duplicate check, so adding the same chat twice stores two
                            // entries.
                            val favorites = BlockedPages.loadList(this, "simple_pins")
                            favorites.add(newFavorite)
                            BlockedPages.saveList(favorites, this, "simple_pins")
                            d_2.c(baseContext,
                                    getString(R.string.added),
                                    Toast.LENGTH_SHORT,
                                    true).show()
                            return@OnMenuItemClickListener true
                        }
                        R.id.share -> {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(Intent.EXTRA_TEXT, webView!!.url)
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)))
                            return@OnMenuItemClickListener true
                        }
                        R.id.shortcut -> {
                            // Below API 26 the ShareDialog is shown with the profile bitmap and
                            // name. From API 26 the shortcut is pinned directly, with the profile
                            // name as both id and label.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                ShareDialog().setBitmap((profilePicture.drawable as BitmapDrawable).bitmap, profileName.text.toString())
                                        .show(supportFragmentManager, getString(R.string.addHome))
                            } else {
                                val newIntent = Intent(this, SocialsOpenActivity::class.java)
                                newIntent.action = Intent.ACTION_VIEW
                                newIntent.data = Uri.parse(webView!!.url)
                                val name = profileName.text.toString()

                                val shortcut = ShortcutInfoCompat.Builder(this, name)
                                        .setShortLabel(profileName.text.toString())
                                        .setIcon(IconCompat.a((profilePicture.drawable as BitmapDrawable).bitmap))
                                        .setIntents(arrayOf(newIntent))
                                        .build()
                                ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)
                            }
                            return@OnMenuItemClickListener true

                        }
                        R.id.open_in -> {
                            val urlOpen = Intent(Intent.ACTION_VIEW)
                            urlOpen.data = Uri.parse(webView!!.url)
                            startActivity(urlOpen)
                            return@OnMenuItemClickListener true
                        }
                    }
                    true
                })
                sheetLayout.showWithSheetView(sheet)
            }
            R.id.maki_call -> {
                val sheetLayout = findViewById<BottomSheetLayout>(R.id.bottomsheet)
                val sheet2 = activityHelper.createMenuSheet(R.menu.list_call, MenuSheetView.MenuType.LIST, getString(R.string.call), MenuSheetView.OnMenuItemClickListener {
                    val itemId = it.itemId
                    if (sheetLayout.isSheetShowing) {
                        sheetLayout.dismissSheet()
                    }
                    when(itemId) {
                        R.id.maki_call -> {
                            // From API 23, missing microphone permission is requested under code
                            // 101 and the call is not started, so the user must tap again after
                            // granting. Earlier versions start the call directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!hasPermissions(audioCallPermissions)) {
                                    requestMissingPermissions(audioCallPermissions)
                                    return@OnMenuItemClickListener true
                                } else {
                                    val intent = Intent(this, MessagesCallActivity::class.java)
                                    intent.putExtra("LINK", link)
                                    intent.putExtra("TYPE", "AUDIO")
                                    startActivity(intent)
                                }
                            } else {
                                val intent = Intent(this, MessagesCallActivity::class.java)
                                intent.putExtra("LINK", link)
                                intent.putExtra("TYPE", "AUDIO")
                                startActivity(intent)
                            }
                            return@OnMenuItemClickListener true

                        }
                        // Video calls need both camera and microphone. With those granted, this
                        // branch ends at the sheet's shared return of true.
                        R.id.maki_video -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!hasPermissions(videoCallPermissions)) {
                                    requestMissingPermissions(videoCallPermissions)
                                    return@OnMenuItemClickListener true
                                } else {
                                    val intent = Intent(this, MessagesCallActivity::class.java)
                                    intent.putExtra("LINK", link)
                                    intent.putExtra("TYPE", "VIDEO")
                                    startActivity(intent)
                                }
                            } else {
                                val intent = Intent(this, MessagesCallActivity::class.java)
                                intent.putExtra("LINK", link)
                                intent.putExtra("TYPE", "VIDEO")
                                startActivity(intent)
                            }
                        }
                    }
                    true
                })
                sheetLayout.showWithSheetView(sheet2)
            }
            else -> { return super.onOptionsItemSelected(item) }
        }
        return true
    }

    /**
     * pauseTimers affects JavaScript timers for all WebViews in the process, and onResume resumes
     * them along with this WebView.
     */
    public override fun onPause() {
        super.onPause()
        if (webView != null) {
            unregisterForContextMenu(webView!!)
            webView!!.onPause()
            webView!!.pauseTimers()
        }
    }

    /**
     * Code 101 comes from requestMissingPermissions and code 104 from requestPermission for
     * microphone access requested by the page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 101) {
            for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // At the first denied permission, a themed dialog offers to ask again, but
                    // only when the system says a rationale should be shown. The loop then stops,
                    // so at most one dialog appears.
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        val builder = AlertDialogBuilder(this)

                        if (darkTheme || materialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightModeActive(this))) {
                            builder.setTitleColor(R.color.drawer_back)
                            builder.setMessageColor(R.color.drawer_back)
                            builder.setButtonColor(R.color.colorPrimary)
                        } else {
                            builder.setTitleColor(R.color.white)
                            builder.setMessageColor(R.color.white)
                            builder.setButtonColor(AppUtils.themeColor(this))
                        }

                        builder.setIcon(R.drawable.no_ads)
                        builder.setTitle(R.string.give_permission)
                        builder.setMessage(R.string.give_permission_summary)
                        // Allow re-requests the whole original array. requestMissingPermissions
                        // then filters it down to the still-missing entries.
                        builder.setPositiveButton(R.string.allow) { requestMissingPermissions(permissions) }
                        builder.setNegativeButton(R.string.cancel, null)
                        builder.show()
                    }
                    break
                }
            }
        } else if (requestCode == 104) {
            // For each granted result, a restart dialog is shown. Choosing OK finishes the
            // activity so the chat can be opened again with the permission in place.
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    val builder = AlertDialogBuilder(this)

                    if (darkTheme || materialDarkTheme || (prefs.getBoolean("auto_night", false) && AppUtils.isNightModeActive(this))) {
                        builder.setTitleColor(R.color.drawer_back)
                        builder.setMessageColor(R.color.drawer_back)
                        builder.setButtonColor(R.color.colorPrimary)
                    } else {
                        builder.setTitleColor(R.color.white)
                        builder.setMessageColor(R.color.white)
                        builder.setButtonColor(AppUtils.themeColor(this))
                    }

                    builder.setIcon(R.drawable.no_ads)
                    builder.setTitle(R.string.restart)
                    builder.setMessage(R.string.restart_summary)
                    builder.setPositiveButton(R.string.ok) { finish() }
                    builder.setNegativeButton(R.string.later, null)
                    builder.show()
                }
            }
        }
    }

    /**
     * Undoes onPause by resuming the WebView and its timers, registering the context menu again
     * and reapplying the WebView theme. A theme failure is logged and does not stop the resume.
     */
    public override fun onResume() {
        super.onResume()
        webView!!.apply {
            onResume()
            resumeTimers()
        }
        registerForContextMenu(webView!!)
        try {
            AppUtils.applyWebViewTheme(this, webView!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks only write access to external storage. shouldOverrideUrlLoading uses it to decide
     * whether it handles download links itself.
     */
    fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * Stores the callback on the activity first, because onActivityResult needs it to deliver
         * the result. It then opens a chooser that offers a camera capture next to a generic
         * openable-content picker.
         */
        fun openFileChooser(activity: MessengerActivity, filePathCallback: ValueCallback<Array<Uri>>?) {
            activity.filePathCallback = filePathCallback

            // A camera option is offered only if a camera app resolves and the image file can be
            // created. If creating the file fails, the intent is dropped and only the content
            // picker remains.
            var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent!!.resolveActivity(activity.packageManager) != null) {
                var photoFile: File? = null
                try {
                    photoFile = activity.activityHelper.createImageFile()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }

                takePictureIntent.putExtra("PhotoPath", activity.photoPath)

                // photoPath is updated only when a new file exists. It keeps the "file:" prefix so
                // onActivityResult can parse it directly as a URI.
                if (photoFile != null) {
                    activity.photoPath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else {
                    takePictureIntent = null
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
            contentSelectionIntent.type = "*/*"

            // With no usable camera intent, the initial-intents array is empty and the chooser
            // lists only content sources.
            var intentArray: Array<Intent>
            if (takePictureIntent != null) {
                intentArray = arrayOf(takePictureIntent)
            } else {
                intentArray = arrayOf()
            }

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            // The result returns to onActivityResult with fileChooserRequestCode, where the stored
            // callback is answered and cleared.
            activity.startActivityForResult(chooserIntent, activity.fileChooserRequestCode)
        }
    }
}
