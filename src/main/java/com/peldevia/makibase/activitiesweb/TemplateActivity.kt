/*
 * Shows one web page in an activity built on BaseWebActivity. The page can also open as a dimmed
 * floating popup that covers 90% of the screen. onCreate reads the intent extras, rewrites
 * photoset links, picks a user agent and loads the start URL. It then registers this activity with
 * the chrome and web view clients, which call the page-event overrides below. Those overrides
 * reinject theme styles, add the share-header CSS, send URLs to in-app viewers or outside
 * handlers, and track the live-video state that sets menu visibility. The search card is inflated
 * from a stub on first use and opened or closed with circular reveals, so collapseSearch needs
 * that first inflation to have happened.
 */
package com.peldevia.makibase.activitiesweb

import android.animation.Animator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import app.common.AppUtils
import app.common.base.ActivityClickListener
import app.common.base.BaseWebActivity
import app.common.base.HideLayoutListener
import app.common.base.SearchQueryListener
import app.browser.support.UrlUtils
import app.browser.support.WebThemeInjector
import app.webview.CallbackWebViewClient.PageEventListener
import app.webview.FullscreenChromeClient.ChromeEventListener
import com.peldevia.maki.R
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import io.codetail.widget.RevealFrameLayout

class TemplateActivity : BaseWebActivity(), PageEventListener, ChromeEventListener {

    /**
     * The normalised LINK extra. onBackPressed treats it as the floor of back navigation, so
     * history never steps back past it.
     */
    var startUrl: String? = null
    var loadingType: String? = null
    /**
     * Counts resource loads since the last page start. onPageLoadStarted resets it, and
     * onResourceLoad acts on it only while it is 10 or less.
     */
    var refreshCount = 0
    /**
     * Keeps the share-header script to one injection per run of sharer.php loads. Any other
     * resource URL clears it, so the next sharer.php load injects it again.
     */
    var shareScriptAdded = false
    /**
     * Set in onHistoryUpdated. While true, onResourceLoad skips enableVideos.
     */
    var isWatchLive = false
    /**
     * Stored by onCreateOptionsMenu so onHistoryUpdated can toggle the first item. It stays null
     * until the menu exists.
     */
    var optionsMenu: Menu? = null
    /**
     * Guards the stub inflation. The three lateinit views below are assigned only when this
     * becomes true, and reading them earlier throws.
     */
    var searchInflated = false
    var isQuickView = false
    lateinit var searchLayout: RevealFrameLayout
    lateinit var searchCard: CardView
    lateinit var searchView: SearchView
    /**
     * The view is looked up on every access rather than cached. The !! throws if the layout has no
     * bottomsheet view.
     */
    private val bottomsheet: BottomSheetLayout get() = findViewById(R.id.bottomsheet)!!

    override fun setContentView(layoutResID: Int) {
        // Set the theme: the floating style goes over the app theme before the window is made
        if (intent.getBooleanExtra("QUICKVIEW", false)) setTheme(R.style.FloatingPopUp)
        super.setContentView(layoutResID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Grab the intent data
        val startTitle = intent.getStringExtra("TITLE")
        // The title goes to both the action bar and the activity title. Favorites and shortcuts
        // later read the activity title.
        if (startTitle != null) {
            supportActionBar!!.title = startTitle
            title = startTitle
        }
        startUrl = UrlUtils.normalizeUrl(intent.getStringExtra("LINK"))
        isQuickView = intent.getBooleanExtra("QUICKVIEW", false)
        if (isQuickView) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )

            window.attributes = window.attributes.apply {
                alpha = 1f
                dimAmount = 0.4f
            }

            val point = Point()
            // For example, a 1080x1920 display gives a 972x1728 window, since each side is scaled
            // by 0.9 and truncated.
            windowManager.defaultDisplay.getSize(point)
            point.run {
                val width = (this.x * 0.9).toInt()
                val height = (this.y * 0.9).toInt()

                window.setLayout(width, height)
            }
            // In quick view, the home button shows a close icon, and pressing home finishes the
            // activity.
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_white)
        }
        loadingType = intent.getStringExtra("loadingType")
        if (loadingType != null && loadingType == "fab") {
            // Stays hidden until onPageLoadFinished clicks the element and shows the view, or until
            // the 11th resource load.
            webView.visibility = View.INVISIBLE
        }
        // Styles are applied once before the first load, and again on every page event that calls
        // applyWebViewSettings.
        applyWebViewSettings()

        // Convert a photoset link into a post link
        if (startUrl!!.contains("?photoset_token") && startUrl!!.contains("&profileid=")) {
            val profileId = startUrl!!.substring(startUrl!!.indexOf("&profileid=") + 11)
            val id = profileId.substringBefore("&")
            val photoId = startUrl!!.substring(startUrl!!.indexOf("?photoset_token=") + 16)
            val cleanPhotoId = photoId.substringBefore("&")
            startUrl = "https://touch.facebook.com/" + id + "/posts/" + cleanPhotoId + "/"
        }
        // The tablet_mode preference is passed inverted. Any /watch/live start URL then overrides
        // that with false.
        webView.settings.userAgentString =
            AppUtils.getUserAgent(this, !preferences.getBoolean("tablet_mode", false))
        if (startUrl!!.contains("/watch/live")) {
            webView.settings.userAgentString =
                AppUtils.getUserAgent(this, false)
        }
        // currentUrl is seeded here so the sheet actions have a URL before any history update
        // arrives.
        currentUrl = startUrl
        webView.loadUrl(startUrl!!)
        // From here on, the clients send page events to the overrides below.
        chromeClient.listener = this
        webViewClient.listener = this
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        optionsMenu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish() // Back button on an activity
            // Each sheet action first dismisses the sheet if it is showing, then acts on
            // currentUrl.
            R.id.maki_overflow -> {
                // Show the bottom sheet list
                val list = AppUtils.createMenuSheet(
                    this,
                    R.menu.list_sheet,
                    MenuSheetView.MenuType.LIST,
                    getString(R.string.settings_more)
                ) { sheetItem ->
                    if (bottomsheet.isSheetShowing) {
                        bottomsheet.dismissSheet()
                    }
                    when (sheetItem.itemId) {
                        R.id.open_in -> {
                            val openIntent = Intent(Intent.ACTION_VIEW)
                            openIntent.data = Uri.parse(currentUrl)
                            startActivity(openIntent)
                        }
                        R.id.favorites -> // Handle saving a URL to the user's favorites
                            AppUtils.addFavorite(this.title!!, currentUrl!!, this, "simple_pins")
                        R.id.share -> {
                            // Shares just the link, with no title
                            val share = Intent(Intent.ACTION_SEND)
                            share.type = "text/plain"
                            share.putExtra(Intent.EXTRA_TEXT, currentUrl)
                            val shareWith = Intent.createChooser(
                                share,
                                getString(R.string.share_action)
                            )
                            startActivity(shareWith)
                        }
                        R.id.shortcut -> // Handle creating a shortcut to a URL on the homescreen
                            AppUtils.createShortcut(
                                this.title,
                                currentUrl,
                                icon,
                                this
                            )
                        else -> if (bottomsheet.isSheetShowing) {
                            bottomsheet.dismissSheet()
                        }
                    }
                    // Returning true marks the sheet item as handled.
                    true
                }
                bottomsheet.showWithSheetView(list, null)
            }
            R.id.maki_search -> {
                val centerx: Int
                val centery: Int
                val endRadius: Float
                if (!searchInflated) {
                    (findViewById<View>(R.id.stub_search) as ViewStub).inflate()

                    // Setup search cards
                    searchLayout = findViewById(R.id.search_layout)!!
                    searchCard = findViewById(R.id.search_card)!!
                    searchView = findViewById(R.id.search_view)!!
                    searchInflated = true

                    //Go back button (only on searchview)
                    searchView.setOnQueryTextListener(SearchQueryListener(this))
                    findViewById<View>(R.id.search_back)!!.setOnClickListener(
                        ActivityClickListener(
                            this
                        )
                    )
                    // The card was just inflated and has no size yet, so fixed values are used
                    centerx = 720
                    centery = 210
                    endRadius = 750F
                } else {
                    // Use the coordinates of the current layout
                    centerx = searchCard.width / 2
                    centery = searchCard.height / 2
                    // Worked example: a 1000x200 card has its centre at (500,100). dx is 500, dy
                    // is 100, and the radius is hypot(500,100), about 509.9, which is the distance
                    // to a corner.
                    val dx = centerx.coerceAtLeast(searchCard.width - centerx)
                    val dy = centery.coerceAtLeast(searchCard.height - centery)
                    endRadius = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
                }
                // The layout must be visible and clickable before the reveal starts.
                // collapseSearch undoes the clickability.
                searchLayout.visibility = View.VISIBLE
                searchLayout.isClickable = true
                val revealAnim: Animator = ViewAnimationUtils.createCircularReveal(
                    searchCard,
                    centerx,
                    centery,
                    0F,
                    endRadius
                )
                revealAnim.interpolator = AccelerateDecelerateInterpolator()
                revealAnim.duration = 200
                revealAnim.start()
                searchCard.isClickable = true
                // Un-iconifying expands the search field so it takes input at once.
                searchView.isIconified = false
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        // The web view's own URL is preferred, and the cached currentUrl is used only when that is
        // null.
        var url = currentUrl
        if (webView.url != null) {
            url = webView.url
        }
        // The checks run in order: an open sheet is closed first, then marketplace pages close the
        // activity, then page history is tried.
        if (bottomsheet.isSheetShowing) {
            bottomsheet.dismissSheet()
        } else if (url!!.contains("marketplace")) {
            finish()
        } else if (startUrl != null && webView.canGoBack() && url != startUrl && !url.contains("_rdr")) {
            // Go back inside the page history, but not past the start page or a redirect
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // The refresh behaviour is set again every time the activity starts.
        AppUtils.setupRefreshBehavior(webView, refreshLayout, true, null, preferences)
    }

    override fun provideLayoutId(): Int = R.layout.activity_template

    override fun onPageLoadStarted(url: String?, favicon: Bitmap?) {
        // Reset the style injection counter
        refreshCount = 0
        applyWebViewSettings()
    }

    override fun onPageLoadFinished(url: String?) {
        applyWebViewSettings()

        // Check if text select is disabled
        if (!preferences.getBoolean("disable_selection", false)) {
            AppUtils.enableTextSelection(this, webView)
        }
        // Click the page element for the FAB loading type
        if (loadingType == "fab") {
            // This click runs after every page finish while the loading type is fab, not only the
            // first one. The view is shown right away, without waiting for the script's result.
            webView.evaluateJavascript(
                "document.querySelector('._4g34._6ber._5i2i._52we').click();",
                null
            )
            webView.visibility = View.VISIBLE
        }
    }

    override fun onPageTitle(title: String?) {
        if (title != null) {
            this.title = title
        }
        if (title != null && !title.isBlank() && title.isNotEmpty()) {
            // Check if the toolbar title is not null or empty and set the text
            supportActionBar!!.title = title
            toolbar.title = title
            // Check if the app is in offline mode
            if (title.contains("Offline")) {
                toolbar.setTitle(R.string.no_network)
            }
            // We are on about:blank
            if (title.contains("about:blank")) {
                toolbar.setTitle(R.string.maki_name)
            }
        } else {
            // Null, empty or blank titles fall back to the app name.
            toolbar.title = getString(R.string.maki_name)
        }
    }

    /**
     * The order matters. Any URL containing "jpg", even on a Facebook host, goes to the photo
     * viewer before the host check. Returning true stops the web view from loading the URL itself.
     */
    override fun onUrlOverride(url: String?): Boolean {
        if (url!!.contains("/?ref=browse_tab")) {
            AppUtils.openUrl(url, this)
            return true
        }
        if (url.contains("cdn.fbsbx.com")) {
            AppUtils.downloadFile(url, this)
            return true
        }
        if (url.contains("jpg")) {
            openPhotoViewer(url)
            return true
        }

        // Facebook and Messenger hosts stay in the web view, any other host is handed on
        return if (hostHandle(url)) {
            // Returning false lets the web view load the URL. For other hosts, openExternalUrl's
            // result is returned.
            false
        } else AppUtils.openExternalUrl(url, this, preferences)
    }

    private fun hostHandle(url: String): Boolean {
        val host = Uri.parse(url).host ?: ""

        // Match if the host belongs to Facebook or Messenger
        return isDomainOrSubdomain(host, "facebook.com") || isDomainOrSubdomain(host, "messenger.com") ||
                isDomainOrSubdomain(host, "fbcdn.net") || isDomainOrSubdomain(host, "akamaihd.net") ||
                url.startsWith("intent://user") || isDomainOrSubdomain(host, "fb.me")
    }

    private fun isDomainOrSubdomain(host: String, domain: String): Boolean {
        // The leading dot makes "m.facebook.com" match "facebook.com" while "notfacebook.com" does
        // not.
        return host == domain || host.endsWith(".$domain")
    }

    override fun onHistoryUpdated(url: String?, title: Boolean) {
        super.onHistoryUpdated(url, title)
        // The flag passed to getUserAgent is true for every URL except watch/live URLs that are
        // not messages pages.
        if (title) {
            webView.settings.userAgentString = AppUtils.getUserAgent(
                this, url!!.contains("facebook.com/messages") || !url.contains("facebook.com/watch/live")
            )
        }
        isWatchLive = url!!.contains("/watch/live")
        // The first menu item shows only on facebook.com/watch pages that are not live. Nothing
        // happens while the menu is still null.
        optionsMenu?.getItem(0)?.isVisible =
            if (optionsMenu == null || url.contains("facebook.com/watch/live")) {
                false
            } else {
                url.contains("facebook.com/watch")
            }
    }

    //
    // Whoops! Something happened and the page could not be loaded
    //
    override fun onLoadError(error: String?) {
        // The helper's return value becomes the new isActive, so the error state is carried across
        // calls.
        isActive = AppUtils.handleLoadError(webView, error!!, isActive, findViewById(R.id.parent_layout), this)
    }

    override fun onResourceLoad(
        currentUrl: String?
    ) {
        // Show the header of the share menu with CSS
        if (currentUrl!!.contains("sharer.php")) {
            if (!shareScriptAdded) {
                webView.evaluateJavascript(
                    "function addStyleString(str) { var node = document.createElement('style'); node.innerHTML = str; document.head.appendChild(node); } " +
                            "addStyleString('._129-{display:block!important}#MChromeHeader{display:block!important}');",
                    null
                )
                shareScriptAdded = true
            }
        } else {
            shareScriptAdded = false
        }
        // Open full size photos in the photo viewer
        if (currentUrl.contains("photo/view_full_size/")) {
            openPhotoViewer(currentUrl)
            // Loading stops once the photo viewer opens, so the viewer takes over from the web
            // view.
            webView.stopLoading()
        }
        // Set up videos unless they are disabled
        if (!preferences.getBoolean("disable_videos", false) && !isWatchLive) {
            AppUtils.enableVideos(webView, this)
        }

        // Set up the image viewer unless it is disabled
        if (!preferences.getBoolean(
                "disable_images_view", false
            )
        ) {
            AppUtils.enableImageViewer(webView, this)
        }

        // Reinject the styles for the first resource loads of a page
        if (refreshCount <= 10) {
            applyWebViewSettings()
            // Remove the pull to refresh indicator
            if (refreshCount == 10) {
                refreshLayout.isRefreshing = false
                webView.visibility = View.VISIBLE
            }
            refreshCount++
        }
    }

    override fun onPageProgress(progress: Int) {

    }

    /**
     * Runs at page start, at page finish and on early resource loads, so the styles land whenever
     * the page content appears.
     */
    fun applyWebViewSettings() {
        WebThemeInjector.applyBackground(this, webView)
        WebThemeInjector.applyFacebookBackground(this, webView)
        WebThemeInjector.applyFacebookStyles(this, webView)
    }

    companion object {
        @JvmStatic
        fun collapseSearch(activity: TemplateActivity) {
            activity.searchLayout.isClickable = false
            activity.searchCard.isClickable = false

            //Clear field
            activity.searchView.setQuery("", false)

            // get the center for the clipping circle
            val cx = activity.searchCard.width / 2
            val cy = activity.searchCard.height / 2

            // get the initial radius for the clipping circle
            val dx = cx.coerceAtLeast(activity.searchCard.width - cx)
            val dy = cy.coerceAtLeast(activity.searchCard.height - cy)
            val endRadius = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()

            // Animate with a circular reveal
            val revealAnim: Animator = ViewAnimationUtils.createCircularReveal(
                activity.searchCard,
                cx,
                cy,
                endRadius,
                0f
            )
            revealAnim.interpolator = AccelerateDecelerateInterpolator()
            revealAnim.duration = 200
            // The listener, given the activity, is attached before start so it is in place when
            // the animation ends.
            revealAnim.addListener(HideLayoutListener(activity))
            revealAnim.start()
        }
    }
}
