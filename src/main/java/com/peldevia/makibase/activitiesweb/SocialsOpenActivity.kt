/*
 * Shows a social network's page in a WebView, loading the URL from the intent data and detecting
 * the network from it. openIntent runs loadIntentUrl and finds the network by searching the URL
 * for each network's lowercased title. The web view and chrome clients report page events back
 * through this activity's listener methods. Those methods drive the progress bar, inject
 * per-network styles for the first resources of each page, and reveal the page. The fields
 * currentSocial, startUrl and loadAttempts are shared across these callbacks, and loadAttempts is
 * reset at each page start. A bottom sheet offers open, favorite, share and shortcut actions for
 * the current URL, and onBackPressed applies its own order of back steps.
 */
package com.peldevia.makibase.activitiesweb

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import app.common.AppUtils
import app.common.base.BaseWebActivity
import app.common.model.SocialNetwork
import app.browser.support.UrlUtils
import app.browser.support.WebThemeInjector
import app.webview.CallbackWebViewClient
import app.webview.FullscreenChromeClient
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.peldevia.maki.R
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity
import com.peldevia.makibase.pin.MakiPin
import java.util.Locale

class SocialsOpenActivity : BaseWebActivity(), FullscreenChromeClient.ChromeEventListener, CallbackWebViewClient.PageEventListener {

    /**
     * Counts the resources loaded since the last page start: onPageLoadStarted resets it, and
     * onResourceLoad increments it until it passes 10.
     */
    private var loadAttempts: Int = 0

    /**
     * isNotificationsList is cleared by the first back press, which sets notificationsDone so that
     * the next back press closes the activity.
     */
    private var isNotificationsList = false
    private var isMessagesList = false
    private var notificationsDone = false
    private var startUrl: String? = null

    private var currentSocial: SocialNetwork? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull-to-refresh stays off here and is switched on nowhere in this class.
        refreshLayout.isEnabled = false
        refreshLayout.isRefreshing = false

        openIntent(intent)

        chromeClient.listener = this
        webViewClient.listener = this
    }

    private fun openIntent(intent: Intent) {
        startUrl = loadIntentUrl(intent)
        currentSocial = SocialNetwork.values()
            .firstOrNull { startUrl!!.contains(getString(it.titleRes).lowercase(Locale.getDefault())) }
            ?: SocialNetwork.NOTFOUND

        isNotificationsList = intent.getBooleanExtra("isNotificationsList", false)
        isMessagesList = intent.getBooleanExtra("isMessagesList", false)

        // Arriving from a notifications or messages list cancels all of the app's notifications
        // and resets both badge counters to 0.
        if (isNotificationsList || isMessagesList) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
            preferences.edit().putInt("badge_counter_item", 0).apply()
            preferences.edit().putInt("badge_counter_messages", 0).apply()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so with both switches on (the
        // opener switch defaults to true) the PIN is asked again on each return.
        if (preferences.getBoolean("maki_locker", false) && preferences.getBoolean("maki_locker_opener", true)) {
            val i = Intent(this, MakiPin::class.java)
            i.putExtra("type", 4)
            startActivityForResult(i, pinRequestCode)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent that is now being
        // opened.
        setIntent(intent)
        openIntent(intent!!)
    }

    @SuppressLint("DefaultLocale")
    override fun onUrlOverride(url: String?): Boolean {
        // Links containing the current network's lowercased title stay in the WebView (returning
        // false lets it load them); all other links go to AppUtils.openExternalUrl, and its result
        // is returned.
        return if (url!!.contains(getString(currentSocial!!.titleRes).lowercase(Locale.getDefault()))) {
            false
        } else {
            AppUtils.openExternalUrl(url, this, preferences)
        }
    }

    override fun onPageProgress(progress: Int) {
        // The bar is shown whenever progress is below 100 and hidden at exactly 100.
        if (progress < 100) {
            if (findViewById<ProgressBar>(R.id.progressBar)!!.visibility == View.GONE) {
                findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.VISIBLE
            }
        }
        findViewById<ProgressBar>(R.id.progressBar)!!.progress = progress
        if (progress == 100) {
            findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
        }
    }

    override fun onPageLoadFinished(url: String?) {
        if (currentSocial == SocialNetwork.FACEBOOK) {
            WebThemeInjector.applyFacebookStyles(this, webView)
        }

        // This tests startUrl, the page the activity was opened with, rather than the URL that
        // just finished loading.
        if (startUrl!!.contains("facebook.com/download")) {
            finish()
        }

        if (currentSocial == SocialNetwork.INSTAGRAM) {
            if (preferences.getBoolean("ig_stories_button", true)) {
                AppUtils.addStoriesButton(webView, this)
            }
        }

        refreshLayout.isRefreshing = false
    }

    override fun onPageLoadStarted(url: String?, favicon: Bitmap?) {
        loadAttempts = 0
    }

    override fun onResourceLoad(url: String?) {
        // The Facebook video and image-viewer hooks run on every resource load, with no limit from
        // loadAttempts.
        if (currentSocial == SocialNetwork.FACEBOOK) {
            if (!preferences.getBoolean("disable_videos", false)) {
                AppUtils.enableVideos(webView, this)
            }
            if (!preferences.getBoolean("disable_images_view", false)) {
                AppUtils.enableImageViewer(webView, this)
            }
        }
        // Styling is injected for the first resources of a page; the page is revealed at the tenth one
        if (loadAttempts <= 10) {
            when (currentSocial) {
                SocialNetwork.TWITTER -> refreshLayout.isEnabled = false
                SocialNetwork.FACEBOOK -> {
                    WebThemeInjector.applyFacebookBackground(this, webView)
                }
                SocialNetwork.INSTAGRAM -> {
                    WebThemeInjector.applyInstagramTheme(this, webView)
                }
                SocialNetwork.LINKEDIN -> {
                    WebThemeInjector.applyLinkedInTheme(this, webView)
                    refreshLayout.isEnabled = false
                }
                SocialNetwork.TUMBLR -> {
                    val css = if (WebThemeInjector.isDarkMode(this)) "css/tumblr/tumblr_dark.css" else "css/tumblr/tumblr.css"
                    WebThemeInjector.injectCss(this, webView, css)
                }
                SocialNetwork.TELEGRAM -> {
                    WebThemeInjector.applyTelegramTheme(this, webView)
                }
                SocialNetwork.REDDIT -> {
                    WebThemeInjector.applyRedditTheme(this, webView)
                }
                SocialNetwork.VK -> {
                    WebThemeInjector.applyVkTheme(this, webView)
                }
                SocialNetwork.PINTEREST -> {
                    WebThemeInjector.applyPinterestTheme(this, webView)
                }
                else -> {
                }
            }

            // loadAttempts reaches 10 on the eleventh resource after a page start; after the
            // increment to 11 this block is skipped until onPageLoadStarted resets the counter.
            if (loadAttempts == 10) {
                refreshLayout.isRefreshing = false
                webView.visibility = View.VISIBLE
            }
            loadAttempts++
        }
    }

    override fun onLoadError(url: String?) {
        // handleLoadError returns the new value of isActive, which is stored back into the field.
        isActive = AppUtils.handleLoadError(webView, url!!, isActive, findViewById(R.id.parent_layout), this)
    }

    override fun onPageTitle(s: String?) {
        if (s != null) {
            title = s
        }
        // The toolbar title is set even when s is null, while the activity title keeps its last
        // non-null value.
        AppUtils.setToolbarTitle(toolbar, s)
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        val result = webView.hitTestResult
        // A long press on an image opens the photo viewer with the image URL from
        // hitTestResult.extra, and no context menu items are added.
        if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            openPhotoViewer(result.extra!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        if (item.itemId == android.R.id.home) {
            finishAndRemoveTask()
        } else if (item.itemId == R.id.maki_overflow) {
            // Each sheet action reads currentUrl and title when the item is chosen, not when the
            // sheet is built.
            val menu = AppUtils.createMenuSheet(this, R.menu.list_sheet, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), { itemChosen: MenuItem ->
                if (findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.isSheetShowing) {
                    findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.dismissSheet()
                }
                when (itemChosen.itemId) {
                    R.id.open_in -> {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(currentUrl)
                        startActivity(intent)
                    }
                    R.id.favorites -> {
                        // Pages whose URL contains "facebook" are saved to the "simple_pins" list,
                        // and every other page goes to "twitter_pins".
                        if (currentUrl!!.contains("facebook")) {
                            AppUtils.addFavorite(title!!, currentUrl!!, this, "simple_pins")
                        } else {
                            AppUtils.addFavorite(title!!, currentUrl!!, this, "twitter_pins")
                        }
                    }
                    R.id.share -> {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "text/plain"
                        share.putExtra(Intent.EXTRA_TEXT, currentUrl)
                        startActivity(Intent.createChooser(share, getString(R.string.share_action)))
                    }
                    R.id.shortcut -> AppUtils.createShortcut(title, currentUrl, icon, this)
                    else -> {
                        if (findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.isSheetShowing) {
                            findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.dismissSheet()
                        }
                    }
                }
                // Returning true marks the chosen sheet item as handled.
                true
            })
            findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.showWithSheetView(menu, null)
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }


    override fun onBackPressed() {
        // Back steps are tried in this order: reload the Facebook notifications page once, dismiss
        // an open sheet, close, or go back in the WebView history.
        if (isNotificationsList) {
            webView.loadUrl("https://touch.facebook.com/notifications")
            isNotificationsList = false
            notificationsDone = true
        } else if (findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.isSheetShowing) {
            findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.dismissSheet()
        } else if (notificationsDone || !webView.canGoBack() || webView.url == startUrl || webView.url!!.contains("_rdr")) {
            finishAndRemoveTask()
        } else {
            webView.goBack()
        }
    }

    /**
     * The base activity inflates this layout.
     */
    override fun provideLayoutId() = R.layout.activity_template

    @SuppressLint("SetJavaScriptEnabled")
    fun loadIntentUrl(intent: Intent): String {
        setIntent(intent)
        var url: String? = getIntent().dataString
        if (intent.dataString != null) {
            url = getIntent().dataString
        }
        // The user agent is chosen by whether the URL contains touch.facebook.com.
        webView.settings.userAgentString = AppUtils.getUserAgent(this, url!!.contains("touch.facebook.com"))
        // Messenger links are handed to MessengerActivity under the "LINK" extra and this activity
        // finishes; the raw URL is still returned to openIntent.
        if (url.contains("messenger")) {
            val i = Intent(this, MessengerActivity::class.java)
            i.putExtra("LINK", url)
            startActivity(i)
            finish()
        } else {
            // The cleaned URL is the one loaded and returned, so it becomes startUrl.
            url = UrlUtils.cleanUrl(url)
            if (url!!.contains("m.me")) {
                // m.me links get a fixed desktop Chrome user agent that replaces the one set
                // above.
                webView.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36"
            }
            webView.loadUrl(url)
        }
        return url
    }
}
