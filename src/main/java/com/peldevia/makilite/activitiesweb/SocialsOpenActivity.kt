/*
 * Shows a social network site in a WebView, styling its pages by which platform the launching URL
 * belongs to. onCreate loads the intent's URL, derives the platform from it and then registers as
 * listener on the chrome client and WebView controller, whose callbacks drive the page handlers
 * below. onPageStarted resets a counter that limits how many onPageFinished calls re-inject
 * styling. Messenger links are handed to MessengerActivity, and back presses, the overflow sheet
 * and image long-presses are handled here.
 */
package com.peldevia.makilite.activitiesweb

import app.ui.sheet.menu.BottomSheetMenu
import app.main.core.activities.BaseWebActivity
import app.main.core.social.SocialNetwork
import app.main.core.models.Bookmark
import app.main.core.utils.AppHelper
import app.main.core.utils.PinStorage
import app.main.core.webview.WebViewController
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import com.peldevia.maki.R
import com.peldevia.makilite.activitiesweb.messenger.MessengerActivity
import com.peldevia.makilite.webview.MakiChromeClient
import helper.web.applyCss
import helper.web.applyFacebookScript
import helper.web.applyFacebookStyle
import helper.web.applyInstagramStyle
import helper.web.applyPinterestStyle
import helper.web.applyVkStyle
import helper.web.blockImages
import helper.web.isDarkTheme
import helper.web.removeVideos
import ext.ui.toast.CustomToast
import kotlinx.android.synthetic.main.activity_template.*

class SocialsOpenActivity : BaseWebActivity(), MakiChromeClient.PageListener, WebViewController.WebViewListener {

    // Set once in onCreate from the first loaded URL; while null, onPageFinished applies no
    // platform styling.
    private var platform: SocialNetwork? = null
    // Comes from the "isNotificationsList" extra; the first back press consumes it.
    private var notificationsMode = false
    private var messagesMode = false
    // URL returned by the first loadIntentUrl; onNewIntent does not update it, and back navigation
    // stops when the page returns to it.
    private var currentUrl: String? = null
    // Counts onPageFinished calls since the last onPageStarted.
    private var injectAttempts = 0
    // Set when leaving notifications mode and never cleared, so later back presses that don't
    // close the sheet end the task.
    private var skipBackNavigation = false

    override val layoutId: Int
        get() = R.layout.activity_template

    // Styling is re-applied on each of the first calls after a page starts; the refresh indicator stops on the tenth.
    override fun onPageFinished(url: String?) {
        // These two Facebook steps run on every call, outside the counter limit, unless their
        // preference is set to true.
        if (platform == SocialNetwork.FACEBOOK) {
            if (!preferences!!.getBoolean("disable_videos", false)) {
                removeVideos(webView)
            }
            if (!preferences!!.getBoolean("disable_images_view", false)) {
                blockImages(webView)
            }
        }
        // With the counter running from 0 to 10, a page gets eleven styling passes; the twelfth
        // and later calls skip styling until the next onPageStarted.
        if (injectAttempts <= 10) {
            platform?.let {
                when (it) {
                    SocialNetwork.FACEBOOK -> {
                        applyFacebookStyle(this, webView)
                    }
                    SocialNetwork.TWITTER -> {
                        // Twitter gets no injected styling; only pull-to-refresh is turned off.
                        maki_swipe.isEnabled = false
                    }
                    SocialNetwork.VK -> {
                        applyVkStyle(this, webView)
                    }

                    SocialNetwork.PINTEREST -> {
                        applyPinterestStyle(this, webView)
                    }
                    SocialNetwork.REDDIT -> {
                        if (isDarkTheme(this)) {
                            // The body class is set before the stylesheet is injected.
                            webView.evaluateJavascript("document.querySelector('body').setAttribute('class', 'nightMode');", null)
                        }
                        applyCss(this, webView, "css/reddit.css")
                    }
                    SocialNetwork.TELEGRAM -> {
                        if (isDarkTheme(this)) {
                            applyCss(this, webView, "css/telegram_dark.css")

                        }
                    }
                    SocialNetwork.INSTAGRAM -> {
                        applyInstagramStyle(this, webView)
                    }
                    SocialNetwork.TUMBLR -> {
                        applyCss(this, webView, if (isDarkTheme(this)) "css/tumblr/tumblr_dark.css" else "css/tumblr/tumblr.css")
                    }
                    else -> {
                    }
                }
            }
            // Only the eleventh pass (counter 10) clears the refresh indicator.
            if (injectAttempts == 10) {
                maki_swipe.isRefreshing = false
            }
            injectAttempts++
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        injectAttempts = 0
    }

    // The download check reads currentUrl, the URL resolved at creation, rather than the url
    // argument.
    override fun onUrlChanged(url: String?) {
        if (platform == SocialNetwork.FACEBOOK) {
            applyFacebookScript(this, webView)
        }
        if (currentUrl!!.contains("facebook.com/download")) {
            finish()
        }
    }

    override fun onProgressChanged(progress: Int) {
        // The bar is shown while loading is below 100 and hidden once it reaches 100.
        if (progress < 100 && progressBar.visibility == View.GONE) {
            progressBar.visibility = View.VISIBLE
        }
        progressBar.progress = progress
        if (progress == 100) {
            progressBar.visibility = View.GONE
        }
    }

    @SuppressLint("DefaultLocale")
    override fun handleUrl(url: String?): Boolean {
        // Returning false keeps the URL in this WebView when it contains the lowercased platform
        // domain; any other URL is judged by isExternalUrl.
        return if (url!!.contains(platform!!.domain.toString().toLowerCase())) {
            false
        } else {
            appHelper!!.isExternalUrl(url)
        }
    }

    override fun openUrl(url: String?) {
        // Goes through loadIntentUrl, so the built intent replaces the activity's intent before
        // loading.
        loadIntentUrl(appHelper!!.buildLoadIntent(webView!!, url!!, shouldShowPreview(), findViewById(R.id.parent_layout)))
    }

    override fun onTitleChanged(title: String?) {
        appHelper!!.applyTitle(toolbar, title!!)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadIntentUrl(intent: Intent): String {
        setIntent(intent)
        var url = getIntent().dataString

        if (intent.dataString != null) {
            url = getIntent().dataString
        }

        // Facebook URLs get a desktop browser user agent before loading.
        if (url != null && url.contains("facebook")) {
            webView!!.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36"
        }

        // Messenger links open MessengerActivity with the raw URL in the "LINK" extra and close
        // this activity; the unresolved URL is returned.
        if (url!!.contains("messenger")) {
            val intent = Intent(this, MessengerActivity::class.java)
            intent.putExtra("LINK", url)
            startActivity(intent)
            finish()
        } else {
            // Only non-messenger URLs pass through resolveUrl before loading.
            url = AppHelper(this).resolveUrl(url)
            // m.me links also get the desktop user agent, even when the URL does not contain
            // "facebook".
            if (url!!.contains("m.me")) {
                webView!!.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36"
                webView!!.loadUrl(url)
            } else {
                webView!!.loadUrl(url)
            }
        }

        return url
    }

    override fun onBackPressed() {
        // The order matters: leaving notifications mode wins over closing the sheet, which wins
        // over going back in history.
        when {
            notificationsMode -> {
                webView!!.loadUrl("https://touch.facebook.com/notifications")
                notificationsMode = false
                skipBackNavigation = true
            }
            bottomsheet.isSheetShowing -> {
                bottomsheet.dismissSheet()
            }
            // Goes back only if history exists, the page differs from the first URL and the URL
            // lacks "_rdr"; otherwise the task is removed.
            !skipBackNavigation && webView != null && webView!!.canGoBack() && webView!!.url != currentUrl && !webView!!.url.contains("_rdr") -> {
                webView!!.goBack()
            }
            else -> finishAndRemoveTask()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Pull-to-refresh is off for every platform.
        swipeRefreshLayout!!.isEnabled = false

        // The URL loads before the platform is known, so platform is still null during this call.
        currentUrl = loadIntentUrl(intent)
        platform = SocialNetwork.fromUrl(currentUrl!!, this)
        notificationsMode = intent.getBooleanExtra("isNotificationsList", false)
        messagesMode = intent.getBooleanExtra("isMessagesList", false)
        // Opening from a notifications or messages list clears every app notification and resets
        // both badge counters.
        if (notificationsMode || messagesMode) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
            preferences!!.edit().putInt("badge_counter_item", 0).apply()
            preferences!!.edit().putInt("badge_counter_messages", 0).apply()
        }

        chromeClient!!.setListener(this)
        webViewController!!.listener = this
    }

    override fun onCreateContextMenu(menu: ContextMenu?, view: View?, info: ContextMenu.ContextMenuInfo?) {
        // Only image hits open the link menu, passing the image URL; other hit types do nothing.
        val result = webView!!.hitTestResult
        if (result != null) {
            when (result.type) {
                WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                    val url = result.extra!!
                    openLinkMenu(url)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        // The new URL loads, but currentUrl and platform keep the values from onCreate.
        super.onNewIntent(intent)
        setIntent(intent)
        loadIntentUrl(intent!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishAndRemoveTask()
                true
            }
            R.id.maki_overflow -> {
                // The sheet callback closes the sheet first, then acts on the chosen item and
                // reports it handled.
                val sheet = appHelper!!.createSheet(R.menu.list_sheet, BottomSheetMenu.BottomSheetMenuType.LIST, getString(R.string.settings_more)) {
                    if (bottomsheet.isSheetShowing) {
                        bottomsheet.dismissSheet()
                    }
                    when (it.itemId) {
                        R.id.share -> {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(Intent.EXTRA_TEXT, webView!!.url)
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)))
                        }
                        R.id.open_in -> {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(webView!!.url)
                            startActivity(intent)
                        }
                        R.id.favorites -> {
                            val mBookmark = Bookmark()
                            mBookmark.title = webView!!.title
                            mBookmark.url = webView!!.url
                            // Facebook URLs are pinned under "simple_pins", all others under
                            // "twitter_pins"; the list is loaded, appended and saved back without
                            // a duplicate check.
                            val key = if (webView!!.url.contains("facebook")) "simple_pins" else "twitter_pins"
                            val mPins = PinStorage.loadPins(this, key)
                            mPins.add(mBookmark)
                            PinStorage.savePins(mPins, this, key)
                            CustomToast.makeText(baseContext, getString(R.string.added), Toast.LENGTH_SHORT, true).show()
                        }
                        R.id.shortcut -> {
                            // The shortcut uses the page's current title, URL and favicon.
                            appHelper!!.createShortcut(webView!!.title, webView!!.url, webView!!.favicon, this)
                        }
                        else -> {
                            if (bottomsheet.isSheetShowing) {
                                bottomsheet.dismissSheet()
                            }
                        }
                    }
                    true
                }

                bottomsheet.showWithSheetView(sheet)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
