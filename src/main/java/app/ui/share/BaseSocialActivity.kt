/*
 * Hosts one social network's mobile site in the shared WebView screen and routes everything the
 * page does through this activity. onCreate picks the start URL from the intent or the network's
 * host, configures the WebView and toolbar, builds a grid sheet for switching networks, then loads
 * the page. The WebView and Chrome clients report back through the PageEventListener and
 * ChromeEventListener callbacks below, which inject theme CSS, open photos, decide which links
 * stay inside the app and drive the progress bar. onResume reschedules the background notification
 * job each time the screen returns, and onDestroy records which network was used last.
 */
package app.ui.share

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.PersistableBundle
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.common.AppUtils
import app.common.base.BaseWebActivity
import app.common.model.FacebookHost
import app.common.model.SocialNetwork
import app.browser.support.UrlUtils
import app.browser.support.WebThemeInjector
import app.webview.CallbackWebViewClient
import app.webview.FullscreenChromeClient
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.material.appbar.AppBarLayout
import com.peldevia.maki.R
import com.peldevia.makibase.activities.FavoritesActivity
import com.peldevia.makibase.activities.SettingsHomeActivity
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity
import com.peldevia.makibase.notifications.NotificationsJS
import com.peldevia.makibase.webview.WebViewScroll
import java.util.Locale

/**
 * Base activity for social media WebView activities (Facebook, Instagram, etc.).
 */
abstract class BaseSocialActivity : BaseWebActivity(),
    FullscreenChromeClient.ChromeEventListener,
    CallbackWebViewClient.PageEventListener {

    /**
     * Subclasses supply the network; it selects the default host, the toolbar title, which
     * switcher entry is hidden, the theme injected per resource and the name tested in
     * onUrlOverride.
     */
    abstract val socialNetwork: SocialNetwork

    private lateinit var menuSheetView: MenuSheetView
    /**
     * Request code for a started activity; onActivityResult finishes this screen whenever a result
     * with this code arrives, whatever the result code.
     */
    @JvmField
    val networkRequestCode = 100
    /**
     * Resource loads seen since the last page start; onResourceLoad uses it to limit theme
     * injection and is reset to zero by onPageLoadStarted.
     */
    private var loadCount = 0

    override fun provideLayoutId() = R.layout.activity_socials

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refreshLayout.isEnabled = false

        // Load URL from intent
        var url = intent.dataString

        // No intent data means opening the network's home host; a messenger link is handed to
        // MessengerActivity, and the early return skips the rest of setup for this finishing
        // activity.
        if (url == null) {
            url = socialNetwork.host
        } else if (url.contains("messenger")) {
            startActivity(Intent(this, MessengerActivity::class.java).apply {
                putExtra("LINK", url)
            })
            finish()
            return
        } else {
            // The non-null assertion throws if normalizeUrl returns null for the intent's URL.
            url = UrlUtils.normalizeUrl(url)!!
            if (url.contains("m.me")) {
                webView.settings.userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36"
            }
        }
        // For Facebook this value is replaced further down by the host chosen in the power saving
        // preference, so an intent URL is not the one loaded there.
        currentUrl = url

        // Registering as listener is what routes page and progress events from the two clients
        // into the override methods below.
        chromeClient.listener = this
        webViewClient.listener = this

        // Setup toolbar
        supportActionBar?.run {
            setShowHideAnimationEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
        }

        findCachedView<TextView>(R.id.toolbar_title).text = getString(socialNetwork.titleRes)
        // menuSheetView is assigned later in onCreate, but a tap can only come after onCreate
        // returns, so the lateinit field is set by then.
        toolbar.setOnClickListener {
            (findCachedView<BottomSheetLayout>(R.id.bottomsheet)).showWithSheetView(menuSheetView)
        }

        val title = getString(R.string.home_screen) + getString(socialNetwork.titleRes)
        supportActionBar?.let {
            it.title = title
            setTitle(title)
        }

        // Scroll elements
        if (preferences.getBoolean("scroll_elements", true)) {
            (findViewById<View>(R.id.toolbarNavigation)!!.layoutParams as AppBarLayout.LayoutParams)
                .scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        }

        // Setup social menu sheet
        menuSheetView = AppUtils.createMenuSheet(
            this, R.menu.list_switch_social, MenuSheetView.MenuType.GRID,
            getString(R.string.social_medias), ShareMenuItemClick(this)
        )!!
        AppUtils.setupSocialSheet(menuSheetView, preferences, this)
        // The entry for the network already on screen is hidden so the switcher lists only the
        // others; networks without a case hide the Facebook entry.
        val currentItem = when (socialNetwork) {
            SocialNetwork.FACEBOOK -> menuSheetView.menu.findItem(R.id.facebook)
            SocialNetwork.TWITTER -> menuSheetView.menu.findItem(R.id.twitter)
            SocialNetwork.INSTAGRAM -> menuSheetView.menu.findItem(R.id.instagram)
            SocialNetwork.TUMBLR -> menuSheetView.menu.findItem(R.id.tumblr)
            SocialNetwork.REDDIT -> menuSheetView.menu.findItem(R.id.reddit)
            SocialNetwork.VK -> menuSheetView.menu.findItem(R.id.vk)
            SocialNetwork.PINTEREST -> menuSheetView.menu.findItem(R.id.pinterest)
            SocialNetwork.TELEGRAM -> menuSheetView.menu.findItem(R.id.telegram)
            SocialNetwork.LINKEDIN -> menuSheetView.menu.findItem(R.id.linkedin)
            SocialNetwork.TIKTOK -> menuSheetView.menu.findItem(R.id.tiktok)
            else -> menuSheetView.menu.findItem(R.id.facebook)
        }
        currentItem.isVisible = false
        // Refreshes the sheet so the visibility change above takes effect.
        menuSheetView.updateMenu()

        // Facebook power saving mode host
        if (socialNetwork == SocialNetwork.FACEBOOK) {
            // The stored preference key must equal some FacebookHost.preferenceKey, otherwise
            // onCreate throws; the matching entry's host becomes the start URL.
            val mode = preferences.getString("saving_mode_preference", "default_facebook")!!
            val facebookHost = FacebookHost.values().find { it.preferenceKey == mode }
                ?: throw IllegalArgumentException("Power saving mode not found")
            currentUrl = facebookHost.host
            if (facebookHost == FacebookHost.DefaultFacebook) {
                webView.settings.userAgentString = AppUtils.getUserAgent(this, true)
            }
        } else if (socialNetwork == SocialNetwork.PINTEREST) {
            webView.settings.setSupportZoom(false)
            webView.settings.builtInZoomControls = false
        }

        // Auto play stories preference
        if (preferences.getBoolean("play_stories", true)) {
            webView.settings.mediaPlaybackRequiresUserGesture = false
        }

        val loadUrl = if (currentUrl!!.contains("http")) currentUrl!! else "https://" + currentUrl
        webView.loadUrl(loadUrl)

        // Track scroll for back-to-top
        webView.setOnScrollChangedCallback(object : WebViewScroll.ScrollChangedListener {
            override fun onScrollChanged(i: Int, t: Int) {
                // The vertical offset is kept so onBackPressed can scroll back to the top before
                // navigating back.
                scrollY = t
            }
        })

        AppUtils.applyStartupPreferences(preferences, this)
        AppUtils.setupDrawer(this, findViewById(R.id.parent_layout), preferences)
    }

    override fun onStart() {
        super.onStart()
        AppUtils.handleActivityStart(preferences, this)
    }

    override fun onResume() {
        super.onResume()

        PreferenceManager.getDefaultSharedPreferences(this)
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler

        // Every resume cancels all of this app's jobs and schedules job id 1 again, so the waiting
        // period restarts each time the screen is shown.
        if (preferences.getBoolean("notif", true)) {
            scheduler.cancelAll()
            // The interval is in milliseconds as a string preference; a value that is not an
            // integer makes toInt throw NumberFormatException.
            val interval = preferences.getString("notif_interval", "30000")!!.toInt()
            val builder = JobInfo.Builder(1, ComponentName(this, NotificationsJS::class.java))
            val bundle = PersistableBundle().apply { putInt("JobSyncTime", interval) }
            builder.setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(interval.toLong())
                .setExtras(bundle)
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            // With a live connection the override deadline equals the minimum latency, so the job
            // runs at the interval; offline it only has the latency and network constraint.
            if (netInfo != null && netInfo.isConnected) {
                builder.setOverrideDeadline(interval.toLong())
            }
            scheduler.schedule(builder.build())
        } else {
            scheduler.cancelAll()
        }
    }

    /**
     * Each new page resets the counter, so themes are injected again for that page's first
     * resources.
     */
    override fun onPageLoadStarted(url: String?, favicon: Bitmap?) {
        loadCount = 0
    }

    override fun onPageLoadFinished(url: String?) {
        // After a Pinterest OAuth page finishes, the WebView is sent to the Pinterest front page.
        if (url!!.contains("include_granted_scopes=true") && currentUrl!!.contains("pinterest")) {
            webView.loadUrl("https://pinterest.com/")
        }

        if (socialNetwork == SocialNetwork.INSTAGRAM && preferences.getBoolean("ig_stories_button", true)) {
            AppUtils.addStoriesButton(webView, this)
        }
    }

    override fun onPageTitle(title: String?) {
        if (title != null) {
            this.title = title
        }
    }

    /**
     * Returning true means this activity handled the link and the WebView must not load it; false
     * lets the WebView load it in place.
     */
    override fun onUrlOverride(url: String?): Boolean {
        // This check runs first, so any URL containing "jpg" opens the photo viewer even when it
        // is on the network's own host.
        if (url!!.contains("jpg")) {
            openPhotoViewer(url)
            return true
        }

        // The lowercased title string is matched as a substring of the link, so links to the
        // network's own domain stay in the WebView.
        val socialName = getString(socialNetwork.titleRes).lowercase()
        if (url.contains(socialName)) {
            return false
        }

        // On the free Facebook host, links to touch.facebook.com are kept in the WebView.
        if (currentUrl!!.contains("free.facebook") && url.contains("touch.facebook.com")) {
            return false
        }

        // Login and authorization flows stay in the WebView so the session is created inside it.
        if (url.contains("oauth") || url.contains("touch.facebook.com/v2.2/dialog/oauth?")) {
            return false
        }

        // Every other link is handed to AppUtils, whose return value becomes the override
        // decision.
        return AppUtils.openExternalUrl(url, this, preferences)
    }

    override fun onLoadError(url: String?) {
        // handleLoadError receives the current isActive flag and its return value replaces it.
        isActive = AppUtils.handleLoadError(webView!!, url!!, isActive, findViewById(R.id.parent_layout), this)
    }

    /**
     * Called for each resource the page loads; theme injection is limited to the early loads of
     * each page.
     */
    override fun onResourceLoad(url: String?) {
        // Inject CSS themes
        if (loadCount <= 10) {
            WebThemeInjector.applyBackground(this, webView)
            when (socialNetwork) {
                SocialNetwork.FACEBOOK -> {
                    // The Facebook background is only applied when power saving is on and the
                    // AMOLED theme is active.
                    if (preferences.getBoolean("power_saving", false) && WebThemeInjector.isAmoled(this)) {
                        WebThemeInjector.applyFacebookBackground(this, webView)
                    }
                }
                SocialNetwork.INSTAGRAM -> WebThemeInjector.applyInstagramTheme(this, webView)
                SocialNetwork.TUMBLR -> {
                    val css = if (WebThemeInjector.isDarkMode(this)) "css/tumblr/tumblr_dark.css" else "css/tumblr/tumblr.css"
                    WebThemeInjector.injectCss(this, webView, css)
                }
                SocialNetwork.REDDIT -> WebThemeInjector.applyRedditTheme(this, webView)
                SocialNetwork.VK -> WebThemeInjector.applyVkTheme(this, webView)
                SocialNetwork.PINTEREST -> WebThemeInjector.applyPinterestTheme(this, webView)
                SocialNetwork.TELEGRAM -> WebThemeInjector.applyTelegramTheme(this, webView)
                SocialNetwork.LINKEDIN -> WebThemeInjector.applyLinkedInTheme(this, webView)
                else -> {}
            }


            if (loadCount == 10) {
               refreshLayout!!.isRefreshing = false
                webView!!.visibility = View.VISIBLE
            }
            loadCount++
        }

        // A full-size photo request is diverted to the viewer and the WebView's own load of it is
        // stopped.
        if (url!!.contains("photo/view_full_size/")) {
            openPhotoViewer(url)
            webView.stopLoading()
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        val result = webView.hitTestResult
        val type = result.type
        // Only images and linked images get handling; other long-press targets do nothing here.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            val urlPhoto = result.extra!!
            if (socialNetwork == SocialNetwork.TWITTER) {
                // Twitter images go to an activity resolved by an action string built from the app
                // package, with a flag marking the Twitter origin.
                val photoP = Intent(AppUtils.getAppPackage(this) + ".PhotoViewer")
                photoP.putExtra("url", urlPhoto)
                photoP.putExtra("isTwitter", true)
                startActivity(photoP)
            } else {
                openPhotoViewer(urlPhoto)
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onDestroy() {
        super.onDestroy()
        // The lowercased title of the network is saved under last_used_social_media when the
        // activity is destroyed.
        preferences.edit()
            .putString("last_used_social_media", getString(socialNetwork.titleRes).lowercase(Locale.getDefault()))
            .apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.maki_overflow -> {
                // The overflow item opens a list sheet instead of a standard menu; the lambda
                // below runs when an entry is chosen.
                val overflowMenu = AppUtils.createMenuSheet(
                    this, R.menu.list_socials, MenuSheetView.MenuType.LIST,
                    getString(R.string.settings_more)
                ) { itemChosen ->
                    val sheet = findCachedView<BottomSheetLayout>(R.id.bottomsheet)
                    // The sheet is dismissed before acting on the choice so it does not stay over
                    // the page or a started screen.
                    if (sheet.isSheetShowing) {
                        sheet.dismissSheet()
                    }
                    when (itemChosen.itemId) {
                        R.id.refresh -> webView.reload()
                        R.id.favorites -> {
                            // Favorites for Facebook URLs go to the simple_pins list and all
                            // others to twitter_pins; the favorites list screen is opened with the
                            // same key.
                            if (currentUrl!!.contains("facebook.com")) {
                                AppUtils.addFavorite(title!!, currentUrl!!, this, "simple_pins")
                            } else {
                                AppUtils.addFavorite(title!!, currentUrl!!, this, "twitter_pins")
                            }
                        }
                        R.id.favorites_list -> {
                            val intent = Intent(this, FavoritesActivity::class.java)
                            if (currentUrl!!.contains("facebook.com")) {
                                intent.putExtra("preferenceKey", "simple_pins")
                            } else {
                                intent.putExtra("preferenceKey", "twitter_pins")
                            }
                            startActivity(intent)
                        }
                        R.id.share -> {
                            val shareI = Intent(Intent.ACTION_SEND)
                            shareI.type = "text/plain"
                            shareI.putExtra(Intent.EXTRA_TEXT, currentUrl)
                            val chooser = Intent.createChooser(shareI, getString(R.string.share_action))
                            startActivity(chooser)
                        }
                        R.id.settings -> startActivity(Intent(this, SettingsHomeActivity::class.java))
                        R.id.exit -> {
                            if (preferences.getBoolean("enable_exit", true)) {
                                AppUtils.showExitDialog(getString(R.string.maki_name), this)
                            } else finish()
                        }
                        R.id.shortcut -> AppUtils.createShortcut(title, currentUrl, icon, this)
                    }
                    // Reports the sheet item as handled.
                    true

                }
                (findCachedView<BottomSheetLayout>(R.id.bottomsheet)).showWithSheetView(overflowMenu)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled branches fall through here, consuming the menu event; other ids go to the
        // superclass.
        return true
    }

    /**
     * The annotation makes this callable from page JavaScript once the activity is registered with
     * the WebView; a null link fails the assertion.
     */
    @JavascriptInterface
    fun showImage(link: String?) {
        val photoP = Intent(AppUtils.getAppPackage(this) + ".PhotoViewer")
        photoP.putExtra("url", link!!)
        photoP.putExtra("isTapPhoto", true)
        startActivity(photoP)
    }

    /**
     * Back goes through these steps in order: close an open sheet, scroll to the top if scrolled
     * more than 10 pixels, go back in WebView history, and finally exit with or without a
     * confirmation dialog.
     */
    override fun onBackPressed() {
        val sheet = findCachedView<BottomSheetLayout>(R.id.bottomsheet)
        if (sheet.isSheetShowing) {
            sheet.dismissSheet()
        } else {
            if (scrollY > 10) {
                AppUtils.scrollToTop(webView)
            } else {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    if (preferences.getBoolean("enable_exit", true)) {
                        AppUtils.showExitDialog(getString(R.string.maki_name), this)
                    } else finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == this.networkRequestCode) {
            finish()
        }
    }

    override fun onPageProgress(newProgress: Int) {
        // The bar is shown again when a new load starts below 100 and hidden once progress reaches
        // 100.
        if (newProgress < 100 && findCachedView<ProgressBar>(R.id.progressBar).visibility == View.GONE) {
            findCachedView<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        findCachedView<ProgressBar>(R.id.progressBar).progress = newProgress

        if (newProgress == 100) {
            findCachedView<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks up a view once and reuses it afterwards; a null result is stored but looked up again
     * on the next call, and the unchecked cast fails at the call site if T does not match the
     * view's class.
     */
    open fun <T : View?> findCachedView(id: Int): T {
        if (viewCache == null)
            viewCache = HashMap<Int, View?>()

        var v: View? = viewCache!!.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }

        return v as T
    }
}
