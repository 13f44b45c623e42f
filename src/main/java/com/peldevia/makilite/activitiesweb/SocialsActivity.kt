/*
 * Shows one social network site, chosen by the "selectedSocial" intent extra, in a WebView,
 * restyles its pages and decides where links and images go. onCreate sets the domain (for
 * Facebook, from the chosen variant), registers this activity as page and controller listener,
 * builds the network-switch sheet and then loads the domain. The WebView callbacks share domain,
 * currentSocial and redirectCount: onPageStarted resets the counter that onPageFinished raises,
 * and shouldOverrideUrl compares each link's host with domain. An overflow sheet offers settings,
 * refresh, sharing, shortcuts and bookmarks, and the activity reschedules notifications when it
 * resumes.
 */
package com.peldevia.makilite.activitiesweb

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.annotation.SuppressLint
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.peldevia.maki.R
import com.peldevia.makilite.activities.FavoritesActivity
import com.peldevia.makilite.activities.PhotoViewer
import com.peldevia.makilite.activities.SettingsHomeActivity
import com.peldevia.makilite.webview.MakiChromeClient

import app.common.core.base.BaseWebActivity
import app.common.core.base.BottomSheetListener
import app.common.core.enums.FacebookVariant
import app.common.core.enums.SocialNetwork
import app.common.core.models.Bookmark
import app.common.core.notifications.NotificationScheduler
import app.common.core.utils.PinStorage
import app.common.core.web.WebViewController.WebViewListener
import kotlinx.android.synthetic.main.activity_socials.*
import support.theming.injectCss
import support.theming.injectInstagram
import support.theming.injectPinterest
import support.theming.injectVk
import support.theming.isNightMode

class SocialsActivity : BaseWebActivity(), MakiChromeClient.PageListener, WebViewListener {

    /**
     * Assigned once in onCreate from the intent extra and read by styling, the context menu and
     * onDestroy; as a lateinit, reading it before onCreate throws.
     */
    private lateinit var currentSocial: SocialNetwork
    /**
     * A result that comes back with this code (100) finishes the activity in onActivityResult.
     */
    private val requestCode = 100
    private lateinit var menuSheet: a.h.a.d.a
    /**
     * Used to build the start URL and to decide which links stay in the WebView; empty until
     * onCreate fills it.
     */
    private var domain: String = ""
    /**
     * Counts onPageFinished calls since the last onPageStarted, so a chain of redirects that each
     * finish gets styled no more than ten times.
     */
    private var redirectCount = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_socials
    }

    /**
     * Page scripts can call this through the annotation; the URL goes to downloadImage unchanged.
     */
    @JavascriptInterface
    fun showImage(url: String) {
        downloadImage(url)
    }

    override fun onPageFinished(url: String) {
        redirectCount++

        // Styling is re-applied on each load, at most ten times per started page
        if (redirectCount <= 10) {
            // Reddit gets a nightMode class on body before its CSS, Telegram is styled only in
            // night mode, and networks with no branch are left unstyled.
            when (currentSocial) {
                SocialNetwork.TUMBLR -> {
                    injectCss(this, webView, if (isNightMode(this)) "css/tumblr/tumblr_dark.css" else "css/tumblr/tumblr.css")
                }
                SocialNetwork.REDDIT -> {
                    if (isNightMode(this)) webView.evaluateJavascript("document.querySelector('body').setAttribute('class', 'nightMode');", null)
                    injectCss(this, webView, "css/reddit.css")
                }
                SocialNetwork.VK -> {
                    injectVk(this, webView)
                }
                SocialNetwork.INSTAGRAM -> {
                    injectInstagram(this, webView)
                }
                SocialNetwork.PINTEREST -> {
                    injectPinterest(this, webView)
                }
                SocialNetwork.TELEGRAM -> {
                    if (isNightMode(this)) injectCss(this, webView, "css/telegram_dark.css")
                }
                else -> { }
            }
        }

        // A full-size photo page is handed to openPhoto, and then stopLoading is called on the
        // WebView.
        if (url.contains("photo/view_full_size/")) {
            openPhoto(url)
            webView.stopLoading()
        }
    }

    override fun onReceivedTitle(title: String) {
    }

    override fun onAuthCompleted(url: String) {
        // Only Pinterest reacts to an OAuth return that carries include_granted_scopes=true, by
        // loading its home page; other domains stay on the redirect target.
        if (url.contains("include_granted_scopes=true")) {
            if (domain.contains("pinterest")) {
                webView.loadUrl("https://pinterest.com/")
            }
        }
    }

    override fun onProgressChanged(progress: Int) {
        // The bar shows while progress is below 100 and hides at 100; e.g. 40 makes it visible at
        // 40, and a later 100 hides it.
        if (progress < 100 && progressBar.visibility == View.GONE) progressBar.visibility =
            View.VISIBLE
        progressBar.progress = progress
        if (progress == 100) progressBar.visibility = View.GONE
    }

    override fun onPageStarted(url: String, icon: Bitmap?) {
        redirectCount = 0
    }

    override fun shouldOverrideUrl(url: String): Boolean {
        // Any URL with "jpg" anywhere in it, such as ".../a.jpg?x=1", is sent to the photo viewer
        // before hosts are checked, and the WebView does not load it.
        if (url.contains("jpg")) {
            openPhoto(url)
            return true
        }
        val host = Uri.parse(url).host
        // Links to the current site stay in the WebView, others go to the helper
        return if (host == null || !isHostOf(host, domain)) {
            // The free Facebook variant may move to m.facebook.com and its subdomains inside the
            // WebView.
            if (domain.contains("free.facebook") && host != null && isHostOf(host, "m.facebook.com")) {
                return false
            }
            // OAuth URLs load in place even when off-site, so logins can finish inside the
            // WebView.
            if (url.contains("oauth") || url.contains("m.facebook.com/v2.2/dialog/oauth?")) {
                return false
            }
            // Whatever handleExternalUrl returns becomes the override result.
            appHelper.handleExternalUrl(url)
        } else {
            false
        }
    }

    private fun isHostOf(host: String, site: String): Boolean {
        val siteHost = Uri.parse("https://$site").host ?: site
        return host.equals(siteHost, ignoreCase = true) ||
            host.endsWith(".$siteHost", ignoreCase = true)
    }

    override fun injectPageScript(subtitle: String) {
        // Builds a script from the subtitle, the theme flag and the parent layout, then runs it in
        // the page.
        runScript(appHelper.buildScript(webView, subtitle, isDarkTheme, findViewById<View>(R.id.parent_layout)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back is handled in this order: the bottomsheet calls when e() is true, then WebView
        // history, then the exit dialog if "enable_exit" is set (default true), otherwise finish.
        if (bottomsheet.e()) bottomsheet.b()
        else if (webView.canGoBack()) webView.goBack() else if (preferences.getBoolean("enable_exit", true)) appHelper.confirmExit(
            getString(R.string.maki_name),
            this
        ) else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeRefreshLayout().isEnabled = false
        // The extra must be a SocialNetwork; if it is missing, this cast throws.
        currentSocial = intent.getSerializableExtra("selectedSocial") as SocialNetwork
        domain = currentSocial.domain
        chromeClient().setListener(this)
        webViewController().listener = this
        val actionBar = p()
        actionBar?.c(false)
        actionBar?.f(false)
        actionBar?.e(false)
        toolbar_title.text = getString(currentSocial.nameRes)
        // The listener reads menuSheet only when clicked, after the assignment below has run.
        parentLayout.setOnClickListener { bottomsheet.a(menuSheet) }
        menuSheet = appHelper.createMenuSheet(
            R.menu.list_switch_social, a.h.a.d.a.c.GRID,
            getString(R.string.social_medias), BottomSheetListener(this)
        )
        val menu: Menu = menuSheet.menu
        // Each entry is hidden when its "*_hide" preference is true; LinkedIn reads the key
        // "linked_hide".
        menu.findItem(R.id.facebook).isVisible = !preferences.getBoolean("facebook_hide", false)
        menu.findItem(R.id.reddit).isVisible = !preferences.getBoolean("reddit_hide", false)
        menu.findItem(R.id.twitter).isVisible = !preferences.getBoolean("twitter_hide", false)
        menu.findItem(R.id.instagram).isVisible = !preferences.getBoolean("instagram_hide", false)
        menu.findItem(R.id.tumblr).isVisible = !preferences.getBoolean("tumblr_hide", false)
        menu.findItem(R.id.vk).isVisible = !preferences.getBoolean("vk_hide", false)
        menu.findItem(R.id.pinterest).isVisible = !preferences.getBoolean("pinterest_hide", false)
        menu.findItem(R.id.telegram).isVisible = !preferences.getBoolean("telegram_hide", false)
        menu.findItem(R.id.linkedin).isVisible = !preferences.getBoolean("linked_hide", false)
        // The entry for the network already shown is hidden; networks with no branch here fall
        // back to the Facebook entry.
        when (currentSocial) {
            SocialNetwork.TWITTER -> menuSheet.menu.findItem(R.id.twitter)
            SocialNetwork.INSTAGRAM -> menuSheet.menu.findItem(R.id.instagram)
            SocialNetwork.PINTEREST -> menuSheet.menu.findItem(R.id.pinterest)
            SocialNetwork.REDDIT -> menuSheet.menu.findItem(R.id.reddit)
            SocialNetwork.VK -> menuSheet.menu.findItem(R.id.vk)
            SocialNetwork.TUMBLR -> menuSheet.menu.findItem(R.id.tumblr)
            SocialNetwork.TELEGRAM -> menuSheet.menu.findItem(R.id.telegram)
            SocialNetwork.LINKEDIN -> menuSheet.menu.findItem(R.id.linkedin)
            else -> menuSheet.menu.findItem(R.id.facebook)
        }.isVisible = false
        menuSheet.b()
        // For Facebook, the variant's domain replaces the network domain, and any variant other
        // than BasicFacebook gets a fixed user agent string.
        if (currentSocial == SocialNetwork.FACEBOOK) {
            val variant = appHelper.facebookVariant()
            domain = variant.domain
            if (variant != FacebookVariant.BasicFacebook) {
                webView.settings.userAgentString =
                    "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
            }
        } else if (currentSocial == SocialNetwork.PINTEREST) {
            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
        }
        // Loading comes after the user agent and zoom settings, so they apply to the first page.
        webView.loadUrl("https://$domain")
        appHelper.initialize()
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Only image hits are handled; with no hit-test result nothing happens, and the !! below
        // throws if the image URL is null.
        val result = webView.hitTestResult ?: return
        val type = result.type
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            val imageUrl = result.extra!!
            // Twitter images open PhotoViewer directly with an "isTwitter" flag; images from other
            // networks go through openPhoto.
            if (currentSocial == SocialNetwork.TWITTER) {
                val twitterPhotoIntent = Intent(this, PhotoViewer::class.java)
                twitterPhotoIntent.putExtra("url", imageUrl)
                twitterPhotoIntent.putExtra("isTwitter", true)
                startActivity(twitterPhotoIntent)
            } else {
                openPhoto(imageUrl)
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onDestroy() {
        super.onDestroy()
        // Saves the lowercase, localized network name, so the stored value depends on the device
        // language; the lint suppression covers toLowerCase using the default locale.
        val editor = preferences.edit()
        editor.putString("last_used_social_media",
            getString(currentSocial.nameRes).toLowerCase()).apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.maki_overflow -> {
                // A new list sheet is built each time overflow is tapped, and its listener always
                // returns true.
                val menuSheetView = appHelper.createMenuSheet(
                R.menu.list_socials, a.h.a.d.a.c.LIST,
                getString(R.string.settings_more)
                ) { itemChosen ->
                    if (bottomsheet.e()) bottomsheet.b()
                    when (itemChosen.itemId) {
                        R.id.settings -> {
                            val settingsIntent = Intent(this@SocialsActivity, SettingsHomeActivity::class.java)
                            startActivity(settingsIntent)
                        }
                        R.id.refresh -> webView.reload()
                        R.id.share -> {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(Intent.EXTRA_TEXT, webView.url)
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)))
                        }
                        R.id.shortcut -> appHelper.saveShortcut(
                            webView.title,
                            webView.url, webView.favicon, this@SocialsActivity
                        )
                        // The current title and URL are loaded, appended and saved back under
                        // "twitter_pins" for every network; duplicates are not checked.
                        // FavoritesActivity below is given the same key.
                        R.id.favorites -> {
                            val pin = Bookmark()
                            pin.title = webView.title
                            pin.url = webView.url
                            val pinList = PinStorage.load(this@SocialsActivity, "twitter_pins")
                            pinList.add(pin)
                            PinStorage.save(pinList, this@SocialsActivity, "twitter_pins")
                            j.a.a.d.b(baseContext, getString(R.string.added), 0, true).show()
                        }
                        R.id.favorites_list -> {
                            val listIntent = Intent(this@SocialsActivity, FavoritesActivity::class.java)
                            listIntent.putExtra("preferenceKey", "twitter_pins")
                            startActivity(listIntent)
                        }
                        R.id.exit -> if (preferences.getBoolean("enable_exit", true)) appHelper.confirmExit(
                            getString(R.string.maki_name),
                            this@SocialsActivity
                        ) else finish()
                    }
                    true
                }
                bottomsheet.a(menuSheetView)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    override fun onResume() {
        super.onResume()
        // Each resume cancels all shown notifications; when "notif" is on (default true), the
        // interval string (default "30000") is parsed and scheduled again, and a non-numeric value
        // makes toInt throw NumberFormatException.
        val notification = NotificationScheduler(this)
        if (preferences.getBoolean("notif", true)) {
            notification.notificationManager.cancelAll()
            notification.schedule(preferences.getString("notif_interval", "30000")!!.toInt(), true)
        } else {
            notification.notificationManager.cancelAll()
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start of the activity records a session through the helper.
        appHelper.trackSession()
    }
}
