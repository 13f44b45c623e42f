/*
 * Shows one social network, chosen by the "selectedSocial" intent extra, in the base class's
 * WebView, and registers itself with the web client manager and holder so that page events come
 * back here. onCreate builds a grid bottom sheet for switching networks. The toolbar overflow
 * builds a list sheet of page actions, which onMenuItemClicked runs. Page callbacks restyle each
 * load with per-network CSS or scripts, send image URLs to the photo viewer and drive a progress
 * bar; onPageStarted and onPageFinished share the pageCount counter. Lifecycle hooks reapply
 * preferences, reschedule notifications and save the last network used.
 */
package com.peldevia.makibase.activitiesweb

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.SupportMenuInflater
import androidx.core.content.ContextCompat
import app.theme.ThemeUtils
import com.flipboard.bottomsheet.BottomSheetLayout
import com.peldevia.makibase.R
import com.peldevia.makibase.activities.FavoritesActivity
import com.peldevia.makibase.activities.PhotoViewer
import com.peldevia.makibase.activities.SettingsHomeActivity
import com.peldevia.makibase.base.BaseActivity
import com.peldevia.makibase.base.SheetActions
import com.peldevia.makibase.dialogs.ExitDialogBuilder
import com.peldevia.makibase.enums.PreferedSocial
import com.peldevia.makibase.enums.SavingMode
import com.peldevia.makibase.enums.ThemeMode
import com.peldevia.makibase.models.FavoriteItem
import com.peldevia.makibase.notifications.NotificationScheduler
import com.peldevia.makibase.utils.ExitDialogClickListener
import com.peldevia.makibase.utils.FavoritesStore
import com.peldevia.makibase.utils.SheetItemClickHandler
import com.peldevia.makibase.utils.SocialUtils
import com.peldevia.makibase.webclient.WebClientHolder
import com.peldevia.makibase.webclient.WebClientManager
import sheet.menu.ui.view.MenuSheetView
import styled.toast.ui.StyledToast
import java.util.Locale

class SocialsActivity : BaseActivity(), WebClientManager.WebViewListener, WebClientHolder.PageEventListener {

    /**
     * The switch sheet built in onCreate and opened from the header. The overflow sheet is a local
     * of the same name, so this field only ever holds the switch sheet.
     */
    private var menuSheetView: MenuSheetView? = null
    /**
     * Set once from the intent in onCreate. Later code reads it with !!, and the cast there throws
     * if the extra is missing.
     */
    private var currentSocial: PreferedSocial? = null
    /**
     * Any result that comes back with this request code closes the activity, whatever its result
     * code or data.
     */
    private val finishRequestCode = 100

    private lateinit var socialHost: String

    override fun layoutId(): Int {
        return R.layout.activity_socials
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pull-to-refresh is off here; the overflow sheet's refresh item reloads the page instead.
        swipeRefresh!!.isEnabled = false

        currentSocial = intent.getSerializableExtra("selectedSocial") as PreferedSocial
        socialHost = currentSocial!!.baseUrl

        // Both listeners are set before loadUrl further down, so the first page's callbacks
        // already reach this activity.
        webClientManager!!.uiListener = this
        webClientHolder!!.listener = this

        supportActionBar?.let {
            it.setDisplayShowCustomEnabled(false)
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)
        }

        findViewById<TextView>(R.id.toolbar_title).text = getString(currentSocial!!.socialName)

        // The lambda reads menuSheetView only when the header is clicked, so it gets the sheet
        // assigned just below rather than the null it holds at this point.
        headerLayout!!.setOnClickListener {
            findViewById<BottomSheetLayout>(R.id.bottomsheet).showWithSheetView(menuSheetView, null)
        }

        menuSheetView = MenuSheetView(
            this, MenuSheetView.MenuSheetStyle.GRID,
            getString(R.string.social_medias),
            SheetItemClickHandler(SheetActions(this))
        )

        val switchMenu = R.menu.list_switch_social
        if (switchMenu != -1) {
            SupportMenuInflater(menuSheetView!!.context).inflate(switchMenu, menuSheetView!!.menu)
        }
        menuSheetView!!.updateMenu()
        menuSheetView!!.updateMenu()

        // Dark theme wins over the theme mode. For example, DarkBlue with isDarkTheme false gives
        // dark_theme_main, and any other non-dark mode gives white.
        val themeMode = ThemeUtils.themeMode
        menuSheetView?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                when {
                    ThemeUtils.isDarkTheme(this) -> android.R.color.black
                    themeMode == ThemeMode.DarkBlue || themeMode == ThemeMode.DarkBlueOld ->
                        R.color.dark_theme_main
                    themeMode == ThemeMode.MaterialDark -> R.color.main_dark_background
                    else -> android.R.color.white
                }
            )
        )

        // Each network's item is hidden when its "<name>_hide" preference is true; LinkedIn reads
        // "linked_hide", not "linkedin_hide".
        menuSheetView!!.menu.findItem(R.id.facebook).isVisible =
            !preferences.getBoolean("facebook_hide", false)
        menuSheetView!!.menu.findItem(R.id.reddit).isVisible =
            !preferences.getBoolean("reddit_hide", false)
        menuSheetView!!.menu.findItem(R.id.twitter).isVisible =
            !preferences.getBoolean("twitter_hide", false)
        menuSheetView!!.menu.findItem(R.id.instagram).isVisible =
            !preferences.getBoolean("instagram_hide", false)
        menuSheetView!!.menu.findItem(R.id.tumblr).isVisible =
            !preferences.getBoolean("tumblr_hide", false)
        menuSheetView!!.menu.findItem(R.id.vk).isVisible =
            !preferences.getBoolean("vk_hide", false)
        menuSheetView!!.menu.findItem(R.id.pinterest).isVisible =
            !preferences.getBoolean("pinterest_hide", false)
        menuSheetView!!.menu.findItem(R.id.telegram).isVisible =
            !preferences.getBoolean("telegram_hide", false)
        menuSheetView!!.menu.findItem(R.id.linkedin).isVisible =
            !preferences.getBoolean("linked_hide", false)

        // The social currently open is not offered in the switch sheet
        when (currentSocial) {
            PreferedSocial.TWITTER -> menuSheetView!!.menu.findItem(R.id.twitter).isVisible =
                false
            PreferedSocial.INSTAGRAM -> menuSheetView!!.menu.findItem(R.id.instagram).isVisible =
                false
            PreferedSocial.TUMBLR -> menuSheetView!!.menu.findItem(R.id.tumblr).isVisible =
                false
            PreferedSocial.REDDIT -> menuSheetView!!.menu.findItem(R.id.reddit).isVisible =
                false
            PreferedSocial.VK -> menuSheetView!!.menu.findItem(R.id.vk).isVisible =
                false
            PreferedSocial.PINTEREST -> menuSheetView!!.menu.findItem(R.id.pinterest).isVisible =
                false
            PreferedSocial.TELEGRAM -> menuSheetView!!.menu.findItem(R.id.telegram).isVisible =
                false
            PreferedSocial.LINKEDIN -> menuSheetView!!.menu.findItem(R.id.linkedin).isVisible =
                false
            else -> menuSheetView!!.menu.findItem(R.id.facebook).isVisible = false
        }

        // The else branch above covers FACEBOOK and any value not listed there, and hides the
        // Facebook item for all of them.
        menuSheetView!!.updateMenu()

        webView!!.let {
            if (currentSocial == PreferedSocial.FACEBOOK) {
                // The stored saving mode string is compared with each SavingMode's value. The
                // first match supplies the URL that replaces socialHost, and every mode except
                // BasicFacebook also gets a desktop Chrome user agent.
                val savingValue = preferences.getString("saving_mode_preference", "default_facebook")!!
                var found = false
                for (mode in SavingMode.entries) {
                    if (mode.value == savingValue) {
                        socialHost = mode.url
                        found = true
                        if (mode != SavingMode.BasicFacebook) {
                            it.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
                        }
                        break
                    }
                }

                // If no mode matches the stored value, require throws IllegalArgumentException and
                // onCreate fails before the page loads.
                require(found) { "Power saving mode not found" }

            } else if (currentSocial == PreferedSocial.PINTEREST) {
                it.settings.setSupportZoom(false)
                it.settings.builtInZoomControls = false
            }


            // With "play_stories" on (the default), media can start playing without a user tap.
            if (preferences.getBoolean("play_stories", true)) {
                it.settings.mediaPlaybackRequiresUserGesture = false
            }
            // The scheme is added here, so socialHost and every SavingMode url must not include
            // one.
            it.loadUrl("https://$socialHost")
        }

        // This runs once per creation; onStart reapplies the preferences each time the activity
        // becomes visible again.
        SocialUtils.initialize(preferences, this)
    }

    override fun onStart() {
        super.onStart()
        SocialUtils.applyPreferences(preferences, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == finishRequestCode) {
            finish()
        }
    }

    /**
     * Back is tried in order: close an open sheet, then go back in the web history, then either
     * show the exit dialog or finish, depending on "enable_exit" (default true).
     */
    override fun onBackPressed() {
        if (findViewById<BottomSheetLayout>(R.id.bottomsheet).isSheetShowing) {
            findViewById<BottomSheetLayout>(R.id.bottomsheet).dismissSheet(null)
        } else {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                if (preferences.getBoolean("enable_exit", true)) {
                    val appName = getString(R.string.maki_name)

                    ExitDialogBuilder(this).apply {
                        setTitle(resources.getString(R.string.close) + " " + appName)
                        setMessage(resources.getString(R.string.exit_message))
                        setPositiveButton(R.string.ok, ExitDialogClickListener(this@SocialsActivity))
                        setNegativeButton(R.string.cancel, null)
                        show()
                    }
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * menu_theme supplies the toolbar items, including maki_overflow, which opens the list sheet.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_theme, menu)
        return true
    }

    /**
     * Every maki_overflow tap builds a new list sheet, colours it by the same rules as the switch
     * sheet, and routes its clicks to onMenuItemClicked. Ids not handled here go to super; handled
     * ones return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.maki_overflow -> {
                val menuSheetView = MenuSheetView(
                    this,
                    MenuSheetView.MenuSheetStyle.LIST,
                    getString(R.string.settings_more),
                    SheetItemClickHandler(::onMenuItemClicked)
                )
                val socialsMenu = R.menu.list_socials
                if (socialsMenu != -1) {
                    SupportMenuInflater(menuSheetView.context).inflate(socialsMenu, menuSheetView.menu)
                }
                menuSheetView.updateMenu()
                menuSheetView.updateMenu()

                val themeMode = ThemeUtils.themeMode
                menuSheetView.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        when {
                            ThemeUtils.isDarkTheme(this) -> android.R.color.black
                            themeMode == ThemeMode.DarkBlue || themeMode == ThemeMode.DarkBlueOld ->
                                R.color.dark_theme_main
                            themeMode == ThemeMode.MaterialDark -> R.color.main_dark_background
                            else -> android.R.color.white
                        }
                    )
                )

                findViewById<BottomSheetLayout>(R.id.bottomsheet).showWithSheetView(menuSheetView, null)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The sheet is closed before the action runs. Each branch reads the WebView's current title
     * and url at the moment of the click.
     */
    private fun onMenuItemClicked(menuItem: MenuItem): Boolean {
        val i: Intent
        if (findViewById<BottomSheetLayout>(R.id.bottomsheet).isSheetShowing) {
            findViewById<BottomSheetLayout>(R.id.bottomsheet).dismissSheet(null)
        }

        when (menuItem.itemId) {
            R.id.refresh -> webView!!.reload()
            R.id.favorites -> {
                // Favorites from every network are saved under the "twitter_pins" key. The
                // favorites_list branch opens FavoritesActivity with that same key, so it lists
                // these entries.
                val item = FavoriteItem(webView!!.title, webView!!.url)
                val itemsList = FavoritesStore.load(this, "twitter_pins")
                itemsList.add(item)
                FavoritesStore.save(itemsList, this, "twitter_pins")

                StyledToast.makeText(this, getString(R.string.added), Toast.LENGTH_SHORT).show()
            }
            R.id.share -> {
                i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_TEXT, webView!!.url)
                startActivity(Intent.createChooser(i, getString(R.string.share_action)))
            }
            R.id.favorites_list -> {
                i = Intent(this, FavoritesActivity::class.java)
                i.putExtra("preferenceKey", "twitter_pins")
                startActivity(i)
            }
            R.id.settings -> {
                i = Intent(this, SettingsHomeActivity::class.java)
                startActivity(i)
            }
            // The shortcut is built from the current page's title, url and favicon.
            R.id.shortcut -> SocialUtils.createShortcut(
                webView!!.title,
                webView!!.url,
                webView!!.favicon,
                this
            )
            // Same exit flow that onBackPressed uses once there is no web history left.
            R.id.exit -> {
                if (preferences.getBoolean("enable_exit", true)) {
                    val appName = getString(R.string.maki_name)

                    ExitDialogBuilder(this).apply {
                        setTitle(resources.getString(R.string.close) + " " + appName)
                        setMessage(resources.getString(R.string.exit_message))
                        setPositiveButton(R.string.ok, ExitDialogClickListener(this@SocialsActivity))
                        setNegativeButton(R.string.cancel, null)
                        show()
                    }

                } else {
                    finish()
                }
            }
        }
        // Returns true for every id, including ids that no branch matches.
        return true
    }


    /**
     * On each resume, cancelAll runs on the scheduler's manager. If "notif" is on (default true),
     * notifications are then scheduled again with the "notif_interval" string parsed as Int; a
     * non-numeric value throws NumberFormatException.
     */
    override fun onResume() {
        super.onResume()

        val notificationScheduler = NotificationScheduler(this)
        if (preferences.getBoolean("notif", true)) {
            notificationScheduler.manager.cancelAll()
            notificationScheduler.schedule(
                preferences.getString("notif_interval", "30000")!!.toInt(),
                true
            )
        } else {
            notificationScheduler.manager.cancelAll()
        }
    }

    @SuppressLint("DefaultLocale")
    override fun onDestroy() {
        super.onDestroy()
        // Saves the network's display name, lowercased with the default locale. shouldOverrideUrl
        // lowercases the same name with Locale.ROOT instead.
        preferences.edit().putString("last_used_social_media", getString(currentSocial!!.socialName).lowercase(Locale.getDefault())).apply()
    }

    /**
     * Styling runs only while pageCount is 10 or less. onPageStarted resets it to 0 and each
     * styled finish adds one, so finishes numbered 1 to 11 after a start are styled and the 12th
     * is not. Pinterest gets the base style twice.
     */
    override fun onPageFinished(url: String) {
        if (pageCount <= 10) {
            ThemeUtils.applyBaseStyle(this, webView!!)
            when (currentSocial) {
                PreferedSocial.FACEBOOK -> {
                    // Facebook's power saving style is applied only when the preference is on and
                    // the dark theme is active.
                    if (preferences.getBoolean("power_saving", false) && ThemeUtils.isDarkTheme(
                            this
                        )
                    ) {
                        ThemeUtils.applyPowerSaving(this, webView!!)
                    }
                }
                PreferedSocial.TWITTER -> {
                }
                PreferedSocial.INSTAGRAM -> {
                    ThemeUtils.applyInstagramStyle(this, webView!!)
                }
                PreferedSocial.TUMBLR -> {
                    ThemeUtils.injectCss(
                        this,
                        webView!!,
                        if (ThemeUtils.isNightMode(this)) "css/tumblr/tumblr_dark.css" else "css/tumblr/tumblr.css"
                    )
                }
                PreferedSocial.REDDIT -> {
                    // The body class is set before reddit.css is injected.
                    if (ThemeUtils.isNightMode(this)) {
                        webView!!.evaluateJavascript(
                            "document.querySelector('body').setAttribute('class', 'nightMode');",
                            null
                        )
                    }
                    ThemeUtils.injectCss(this, webView!!, "css/reddit.css")
                }
                PreferedSocial.VK -> {
                    ThemeUtils.applyVkStyle(this, webView!!)
                }
                PreferedSocial.PINTEREST -> {
                    ThemeUtils.applyBaseStyle(this, webView!!)

                }
                PreferedSocial.TELEGRAM -> {

                    if (ThemeUtils.isNightMode(this)) {
                        ThemeUtils.injectCss(
                            this,
                            webView!!,
                            "css/telegram_dark.css"
                        )
                    }
                }
                else -> {
                }
            }

            pageCount++
        }

        // This check runs on every finish, whatever the counter. It opens full-size photo pages in
        // the viewer and stops the WebView from loading them.
        if (url.contains("photo/view_full_size/")) {
            openPhoto(url)
            webView!!.stopLoading()
        }

    }

    /**
     * Declared here but used by onPageFinished above and onPageStarted below.
     */
    private var pageCount = 0

    override fun onPageStarted(url: String, favicon: Bitmap?) {
        pageCount = 0

    }

    /**
     * A redirect URL that carries include_granted_scopes=true sends a Pinterest session back to
     * the Pinterest home page. For Instagram, the image bridge is attached again on every redirect
     * while "ig_stories_button" is on (default true).
     */
    override fun onUrlRedirect(url: String) {
        if (url.contains("include_granted_scopes=true")) {
            if (socialHost.contains("pinterest")) {
                val webUrl = "https://pinterest.com/"
                webView!!.loadUrl(webUrl)
            }
        }
        if (currentSocial == PreferedSocial.INSTAGRAM) {
            if (preferences.getBoolean("ig_stories_button", true)) {
                ThemeUtils.attachImageBridge(webView, this)
            }
        }
    }

    /**
     * No menu items are added. Long-pressing an image opens the viewer straight away, and Twitter
     * images also get the isTwitter flag. The !! throws if the hit test gives an image type with
     * no extra.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        val result = webView!!.hitTestResult
        if (result != null) {
            if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                val url = result.extra!!
                if (currentSocial == PreferedSocial.TWITTER) {
                    val i = Intent(this, PhotoViewer::class.java)
                    i.putExtra("url", url)
                    i.putExtra("isTwitter", true)
                    startActivity(i)
                } else {
                    openPhoto(url)
                }
            }
        }
    }

    /**
     * The bar is shown once progress drops below 100 while it is hidden, and hidden again at
     * exactly 100.
     */
    override fun onProgressChanged(progress: Int) {
        if (progress < 100 && findViewById<ProgressBar>(R.id.progressBar).visibility == View.GONE) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
        findViewById<ProgressBar>(R.id.progressBar).progress = progress
        if (progress == 100) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        }
    }

    override fun onResourceLoaded(url: String) {}

    override fun shouldOverrideUrl(url: String): Boolean {
        if (url.contains("jpg")) {
            openPhoto(url)
            return true
        } else if (url.contains(getString(currentSocial!!.socialName).lowercase(Locale.ROOT))) {
            return false
        } else if (socialHost.contains("free.facebook") && url.contains("m.facebook.com")) {
            return false
        } else if (url.contains("oauth") || url.contains("m.facebook.com/v2.2/dialog/oauth?")) {
            return false
        }
        return SocialUtils.handleUrl(url, this, preferences)
    }

    /**
     * The fullscreen flag is passed in, and whatever handleNavigation returns replaces it.
     */
    override fun onPageNavigated(url: String) {
        fullscreen = SocialUtils.handleNavigation(
            webView!!,
            url,
            fullscreen,
            findViewById(R.id.parent_layout),
            this
        )

    }

    /**
     * Page JavaScript can call this through the JavascriptInterface annotation; WebView runs such
     * calls on its own background thread, not the UI thread. It opens the tapped image with the
     * isTapPhoto flag.
     */
    @JavascriptInterface
    fun showImage(path: String) {
        val i = Intent(this, PhotoViewer::class.java)
        i.putExtra("url", path)
        i.putExtra("isTapPhoto", true)
        startActivity(i)
    }
}
