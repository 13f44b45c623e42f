/*
 * Hosts the main screen: a pager of web-backed tab fragments, a tab bar placed at the top or
 * bottom, an expandable search overlay, bottom-sheet menus and the notification schedule. onCreate
 * builds the fragments and registers this activity as their listener. It then binds the pager and
 * the tab bar and calls setupTabs, which sets tab icons and colours and installs a tab listener
 * that recolours icons, clears badges and reloads pages. Whether appHelper.hasMessenger() is true
 * decides the shared layout state: how many pages exist, where the item tab sits and which
 * fragment each page index maps to. Every page-based lookup below depends on that same mapping.
 */
package com.peldevia.makilite.activities

import a.h.a.d.a_2
import a.j.a.b.x.b
import app.maki.core.activities.BaseActivity
import app.maki.core.activities.FabClickListener
import app.maki.core.activities.ListMenuListener
import app.maki.core.activities.OffsetListener
import app.maki.core.activities.SearchClickListener
import app.maki.core.activities.SocialMenuListener
import app.maki.core.adapters.HistoryAdapter
import app.maki.core.adapters.SearchResultsAdapter
import app.maki.core.enums.AppTheme
import app.maki.core.enums.MessengerClient
import app.maki.core.enums.SocialNetwork
import app.maki.core.fragments.HomeFragment
import app.maki.core.fragments.MessagesFragment
import app.maki.core.fragments.PagesFragment
import app.maki.core.fragments.SettingsFragment
import app.maki.core.fragments.SocialFragment
import app.maki.core.fragments.TabFragment
import app.maki.core.interfaces.NavigationListener
import app.maki.core.models.Bookmark
import app.maki.core.notifications.NotificationScheduler
import app.maki.core.utils.PinStorage
import app.maki.core.utils.SearchController
import app.maki.core.utils.SearchQueryListener
import app.maki.core.utils.SearchReceiver
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rahimlis.badgedtablayout.BadgedTabLayout
import com.peldevia.maki.R
import com.peldevia.makilite.activitiesweb.SocialsActivity
import com.peldevia.makilite.activitiesweb.TemplateActivity
import com.peldevia.makilite.utils.CustomViewPager
import h.k.a.q
import h.t.v
import h.w.a.b.j_2
import io.codetail.widget.RevealFrameLayout
import java.util.ArrayList
import java.util.Arrays
import java.util.Objects

class MainActivity : BaseActivity(), SearchResultsAdapter.Listener, HistoryAdapter.Listener, NavigationListener {
    /**
     * Index of the tab whose badge shows item counts. setupTabs moves it from 2 to 3 when a
     * messenger tab is inserted. The page-change callback, the badge setters and the tab reload
     * logic all read it.
     */
    private var itemTabIndex = 2
    /**
     * Returned by TabsAdapter.a(). onCreate lowers it to 4 when there is no messenger tab.
     */
    private var pageCount = 5
    /**
     * Request code for SocialsActivity. onActivityResult finishes this activity whenever a result
     * arrives with this code.
     */
    private val socialsRequestCode = 100
    private lateinit var viewPager: CustomViewPager
    private lateinit var tabLayout: BadgedTabLayout
    private var homeTab: HomeFragment? = null
    private var pagesTab: PagesFragment? = null
    private var socialTab: SocialFragment? = null
    /**
     * Stays null when there is no messenger tab, so every use of it goes through a safe call.
     */
    private var messagesTab: MessagesFragment? = null
    private var settingsTab: SettingsFragment? = null
    /**
     * Built once in setupSocialMenu and handed to the bottom sheet again on each showSocialMenu
     * call.
     */
    private lateinit var socialMenu: a_2
    private lateinit var bottomSheet: BottomSheetLayout
    private lateinit var searchController: SearchController
    /**
     * Captured in onCreateOptionsMenu. It stays null until the menu exists, which is why the page
     * callback checks it first.
     */
    private var optionsMenu: Menu? = null

    override fun getLayoutResId(): Int = R.layout.activity_main


    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Each fragment is created fresh here and given this activity as its listener.
        homeTab = HomeFragment().apply { setListener(this@MainActivity) }
        pagesTab = PagesFragment().apply { setListener(this@MainActivity) }
        // The messages fragment exists only when a messenger is available.
        if (appHelper.hasMessenger()) messagesTab = MessagesFragment().apply { setListener(this@MainActivity) }
        socialTab = SocialFragment().apply { setListener(this@MainActivity) }
        settingsTab = SettingsFragment().apply { setListener(this@MainActivity) }

        searchController = SearchController(this, prefs)
        bottomSheet = findViewById(R.id.bottomsheet)
        viewPager = findViewById<CustomViewPager>(R.id.container)
        // prefs is dereferenced with !! throughout this class, so a null prefs throws at this
        // point.
        viewPager.setPreferences(prefs!!)
        viewPager.offscreenPageLimit = pageCount
        // This must run before the adapter is attached, because the adapter returns pageCount.
        if (!appHelper.hasMessenger()) pageCount = 4
        viewPager.adapter = TabsAdapter(j())
        // Only b(position) has a body. It hides the main_group menu items on the page right after
        // the item tab and shows them on every other page.
        viewPager.a(object : j_2 {

            override fun a(state: Int) {

            }

            override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun b(position: Int) {
                // Example: without a messenger, itemTabIndex is 2, so the group is hidden on page
                // 3 and visible on pages 0 to 2.
                val showGroup = position != itemTabIndex + 1
                if (optionsMenu != null) optionsMenu!!.setGroupVisible(R.id.main_group, showGroup)
            }
        })
        // "top_tabs" (default false) chooses which of the two tab bars is used. The other one is
        // set to GONE.
        tabLayout = if (prefs!!.getBoolean("top_tabs", false)) {
            findViewById<BadgedTabLayout>(R.id.tabs).also { findViewById<View>(R.id.tabs_bottom).visibility = View.GONE }
        } else findViewById<BadgedTabLayout>(R.id.tabs_bottom).also { findViewById<View>(R.id.tabs).visibility = View.GONE }

        // Binding to the pager comes before setupTabs, which then sets icons and colours by tab
        // index.
        tabLayout.setupWithViewPager(viewPager)
        setupTabs()
        val appTheme = appTheme
        // Amoled, or a true result from v.f(this), gives a black bar. The two dark themes get
        // their own colours, and any other theme keeps the layout's colour.
        if (appTheme == AppTheme.Amoled || v.f(this))
            tabLayout.setBackgroundColor(h.g.f.a_2.a(this, R.color.black))
        else if (appTheme == AppTheme.DarkBlue) tabLayout.setBackgroundColor(h.g.f.a_2.a(this, R.color.dark_theme_primary_dark))
        else if (appTheme == AppTheme.MaterialDark) tabLayout.setBackgroundColor(h.g.f.a_2.a(this, R.color.main_dark))
        if (p() != null) {
            p()!!.a(null as CharSequence?)
            p()!!.c(false)
            p()!!.f(false)
            p()!!.e(false)
        }
        setupSocialMenu()
        // With "scroll_elements" (default true), the toolbar gets the AppBarLayout scroll and
        // enter-always flags. Otherwise, for bottom tabs only, the pager gets a bottom margin
        // equal to the tab bar's height.
        if (prefs!!.getBoolean("scroll_elements", true)) {
            val menuParam = findViewById<View>(R.id.toolbarNavigation).layoutParams as AppBarLayout.c
            menuParam.a_5 = AppBarLayout.c.SCROLL_FLAG_SCROLL or
                    AppBarLayout.c.SCROLL_FLAG_ENTER_ALWAYS
        } else if (!prefs!!.getBoolean("top_tabs", false)) {
            // The height is only known after layout. The listener removes itself first, so the
            // margin is applied once.
            tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setBottomMargin(viewPager, tabLayout.height)
                }
            })
        }
        findViewById<AppBarLayout>(R.id.appbar).a(OffsetListener(this))

        // The intro is shown only while this flag is unset or true. It is cleared immediately
        // after launch, so later creations skip it.
        if (prefs!!.getBoolean("activity_intro_testing", true)) {
            startActivity(Intent(this, IntroActivity::class.java))
            prefs!!.edit().putBoolean("activity_intro_testing", false).apply()
        }
        searchButton.setOnClickListener(SearchClickListener(this))

        appHelper.init()
        // The FAB stays hidden unless "use_fab" is on. It gets the red tint only under
        // MaterialDark or DarkBlue.
        if (prefs!!.getBoolean("use_fab", false)) {
            val fab = findViewById<FloatingActionButton>(R.id.menuFAB)
            fab.setOnClickListener(FabClickListener(this))
            val appTheme = appTheme
            if (appTheme == AppTheme.MaterialDark || appTheme == AppTheme.DarkBlue) {
                fab.backgroundTintList = ColorStateList.valueOf(h.g.f.a_2.a(this, R.color.red_menu))
            }
            fab.visibility = View.VISIBLE
        }
    }

    /**
     * A page navigation updates the shared current URL and also dismisses any open search.
     */
    override fun onPageUrlChanged(url: String) {
        appHelper.currentUrl = url
        searchController.closeSearch()
    }

    override fun onPageTitleChanged(title: String) {
        appHelper.currentTitle = title
    }

    /**
     * Badges are skipped when the messenger client is an external app (MessengerApp,
     * MessengerLiteApp or Disa). Index 2 is fixed. A count of 5 passes "5", and zero or a negative
     * count passes null.
     */
    fun setMessageBadge(unreadMessagesCount: Int) {
        if (unreadMessagesCount > 0) {
            val messengerClient = messengerClient
            if (messengerClient !== MessengerClient.MessengerApp && messengerClient !== MessengerClient.MessengerLiteApp && messengerClient !== MessengerClient.Disa) {
                tabLayout.a(2, unreadMessagesCount.toString())
            }
        } else {
            val messengerClient = messengerClient
            if (messengerClient !== MessengerClient.MessengerApp && messengerClient !== MessengerClient.MessengerLiteApp && messengerClient !== MessengerClient.Disa) {
                tabLayout.a(2, null as String?)
            }
        }
    }

    /**
     * A positive count is passed as text at itemTabIndex. Zero or a negative count passes null at
     * the same index.
     */
    fun setItemBadge(unreadItemCount: Int) {
        if (unreadItemCount > 0) tabLayout.a(itemTabIndex, unreadItemCount.toString())
        else {
            tabLayout.a(itemTabIndex, null as String?)
        }
    }

    /**
     * Must run before showSocialMenu, since socialMenu is lateinit. The facebook entry of the grid
     * menu is always hidden.
     */
    fun setupSocialMenu() {
        socialMenu = appHelper.showMenu(R.menu.list_switch_social, a_2.c.GRID, getString(R.string.social_medias), SocialMenuListener(this))
        socialMenu.menu.findItem(R.id.facebook).isVisible = false
        appHelper.registerMenu(socialMenu)
        socialMenu.b()
    }


    /**
     * Routes the result to the fragment shown on the current page. With a messenger, page 2
     * reaches messagesTab, page 3 reaches socialTab, and both also reach socialTab. Without a
     * messenger, page 2 reaches socialTab and page 3 reaches only homeTab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val currentItem = viewPager.currentItem
        when (currentItem) {
            0 -> homeTab?.handleActivityResult(requestCode, resultCode, data)
            1 -> pagesTab?.handleActivityResult(requestCode, resultCode, data)
            else -> {
                if (currentItem == 2) {
                    if (!appHelper.hasMessenger()) socialTab?.handleActivityResult(requestCode, resultCode, data)
                    else messagesTab?.handleActivityResult(requestCode, resultCode, data)
                }
                if (currentItem == 2 || currentItem == 3) {
                    if (appHelper.hasMessenger()) socialTab?.handleActivityResult(requestCode, resultCode, data)
                }
                // Every page past the second one also hands the result to the home tab
                homeTab?.handleActivityResult(requestCode, resultCode, data)
            }
        }
        // Checked for any result code, including a cancelled one, so returning from
        // SocialsActivity always closes this activity.
        if (requestCode == this.socialsRequestCode) {
            finish()
        }
    }

    /**
     * Back handling takes the first case that applies. If bottomSheet.e() holds, bottomSheet.b()
     * runs. Otherwise an open search is closed, or a non-first page returns to page 0, or the exit
     * dialog is shown while "enable_exit" (default true) is set, or the default back behaviour
     * runs.
     */
    override fun onBackPressed() {
        if (bottomSheet.e()) bottomSheet.b()
        else if (searchController.isSearchOpen) searchController.closeSearch()
        else if (viewPager.currentItem != 0) viewPager.currentItem = 0
        else if (prefs!!.getBoolean("enable_exit", true)) appHelper.showExitDialog(getString(R.string.maki_name), this)
        else super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.also {
            // Stores the menu for the page-change callback before inflating into it.
            optionsMenu = menu
        }.inflate(R.menu.menu_main, menu)
        val messengerClient = messengerClient
        // The messenger shortcut appears only for the three external clients, the same ones whose
        // tab badges are suppressed.
        if (messengerClient === MessengerClient.MessengerApp ||
                messengerClient === MessengerClient.MessengerLiteApp ||
                messengerClient === MessengerClient.Disa)
            menu.findItem(R.id.maki_messenger).isVisible = true
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // When "first_social" equals "last_social_first", destroying the activity resets the
        // remembered social network to "facebook".
        if (prefs!!.getString("first_social", "") == "last_social_first") {
            prefs!!.edit().putString("last_used_social_media", "facebook").apply()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return when (itemId) {
            // Builds a list-style sheet menu on each selection and passes it to bottomSheet.a.
            R.id.maki_flow -> {
                val bottomSheetMenu = appHelper.showMenu(R.menu.list_sheet, a_2.c.LIST, getString(R.string.settings_more), ListMenuListener(this))
                bottomSheet.a(bottomSheetMenu)
                return true
            }
            R.id.maki_search -> {
                val search = searchController
                val centerX: Int
                val centerY: Int
                val radius: Float
                // The first opening inflates the search stub and wires its views, adapter and
                // click targets. It then sets isInflated so that later openings skip this block.
                if (!search.isInflated) {
                    (search.activity!!.findViewById<View>(R.id.stub_search) as ViewStub).inflate()
                    search.searchLayout = search.activity!!.findViewById<RevealFrameLayout>(R.id.search_layout)
                    search.nothingFound = search.activity!!.findViewById<TextView>(R.id.nothingFound)
                    search.searchCard = search.activity!!.findViewById<CardView>(R.id.search_card)
                    search.searchView = search.activity!!.findViewById<SearchView>(R.id.search_view)
                    search.searchLayout!!.visibility = View.VISIBLE
                    search.nothingFound!!.visibility = View.GONE
                    search.searchList = search.activity!!.findViewById<RecyclerView>(R.id.searchList)
                    search.searchList!!.layoutManager = LinearLayoutManager(search.activity)
                    search.searchResults = ArrayList()
                    search.searchAdapter = SearchResultsAdapter(search.activity, search.searchResults, search.activity)
                    search.searchList!!.adapter = search.searchAdapter
                    // Reveal the search card from its centre
                    val cardCenterX = search.searchCard!!.width / 2
                    val cardCenterY = search.searchCard!!.height / 2
                    val maxX = Math.max(cardCenterX, search.searchCard!!.width - cardCenterX)
                    val revealAnimator = ViewAnimationUtils.createCircularReveal(search.searchCard, cardCenterX, cardCenterY, 0.0f,
                            Math.hypot(maxX.toDouble(), Math.max(cardCenterY, search.searchCard!!.height - cardCenterY).toDouble()).toFloat())
                    revealAnimator.interpolator = AccelerateDecelerateInterpolator()
                    revealAnimator.duration = 200L
                    revealAnimator.start()
                    val searchText = search.searchView!!.findViewById<EditText>(R.id.search_src_text)
                    searchText.setHintTextColor(h.g.f.a_2.a(search.activity!!, R.color.md_grey_500))
                    searchText.setTextColor(h.g.f.a_2.a(search.activity!!, if (v.i(search.activity)) R.color.white else R.color.black))
                    search.searchView!!.setOnQueryTextListener(SearchQueryListener(search))
                    search.searchLoading = search.activity!!.findViewById<ProgressBar>(R.id.search_loading)
                    search.searchMore = search.activity!!.findViewById<RelativeLayout>(R.id.search_more)
                    search.searchMore!!.setOnClickListener(search)
                    search.activity!!.findViewById<View>(R.id.search_back).setOnClickListener(search)
                    search.activity!!.findViewById<View>(R.id.filter_people_check).setOnClickListener(search)
                    search.activity!!.findViewById<View>(R.id.filter_pages_check).setOnClickListener(search)
                    search.activity!!.findViewById<View>(R.id.filter_events_check).setOnClickListener(search)
                    search.activity!!.findViewById<View>(R.id.filter_groups_check).setOnClickListener(search)
                    search.isInflated = true
                    (search.activity!!.findViewById<View>(R.id.filter_people_check) as AppCompatCheckBox).isClickable = false
                    // The first opening uses these fixed reveal values rather than the card's
                    // measured size.
                    centerX = 720
                    centerY = 210
                    radius = 750.0f
                } else {
                    // Later openings reveal from the card's centre. Example: a 400×200 card gives
                    // centre (200, 100) and radius hypot(200, 100) ≈ 223.6.
                    centerX = search.searchCard!!.width / 2
                    centerY = search.searchCard!!.height / 2
                    val maxX = Math.max(centerX, search.searchCard!!.width - centerX)
                    radius = Math.hypot(maxX.toDouble(), Math.max(centerY, search.searchCard!!.height - centerY).toDouble()).toFloat()
                }
                // The history list gets a new adapter over search.historyItems on every opening,
                // not just the first.
                search.historyList = search.activity!!.findViewById<RecyclerView>(R.id.historyList)
                search.historyList!!.layoutManager = LinearLayoutManager(search.activity)
                search.historyAdapter = HistoryAdapter(search.activity, search.historyItems, search.activity)
                search.historyList!!.adapter = search.historyAdapter
                search.isSearchOpen = true
                search.searchLayout!!.visibility = View.VISIBLE
                search.searchLayout!!.isClickable = true
                val animator = ViewAnimationUtils.createCircularReveal(search.searchCard, centerX, centerY, 0.0f, radius)
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.duration = 200L
                animator.start()
                search.searchCard!!.isClickable = true
                // Setting isIconified to false expands the SearchView so it is ready for typing.
                search.searchView!!.isIconified = false
                try {
                    // A new receiver for "onSearchFetched" broadcasts is registered on each
                    // opening. If registration fails, the exception is only printed and the search
                    // stays open.
                    search.searchReceiver = SearchReceiver(search)
                    search.activity!!.registerReceiver(search.searchReceiver, IntentFilter("onSearchFetched"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                true
            }
            R.id.maki_messenger -> {
                // Launches the installed messenger app. If its package has no launch intent, it
                // opens the store page for that package instead.
                val packageName = messengerClient.packageName
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                        ?: Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        val notificationScheduler = NotificationScheduler(this)
        // Every resume cancels all scheduled jobs first. When "notif" is on, it reschedules using
        // "notif_interval" (default "30000") parsed as an Int. A non-numeric value throws
        // NumberFormatException.
        if (prefs!!.getBoolean("notif", true)) {
            notificationScheduler.scheduler.cancelAll()
            notificationScheduler.schedule(Integer.parseInt(Objects.requireNonNull(prefs!!.getString("notif_interval", "30000"))), true)
        } else {
            notificationScheduler.scheduler.cancelAll()
        }
    }

    override fun onStart() {
        super.onStart()
        appHelper.onActivityStart()
    }

    /**
     * Sets the tab icons, their colours and the tab listener. It must run after the tab bar is
     * bound to the pager.
     */
    fun setupTabs() {

        val tabIcons: MutableList<Int> = ArrayList(Arrays.asList(R.drawable.newsicon,
                R.drawable.account_multiple, R.drawable.bell, R.drawable.account_circle))

        // Example: without a messenger, the order is news, account_multiple, bell, account_circle,
        // with bell at index 2. With a messenger, its icon takes index 2, bell shifts to 3, and
        // itemTabIndex follows it.
        if (appHelper.hasMessenger()) {
            tabIcons.add(2, R.drawable.facebook_messenger_settings)
            itemTabIndex = 3
        }
        for (i in tabIcons.indices) {
            tabLayout.a(i, tabIcons[i])
        }
        when {
            v.i(this) -> {
                val active = h.g.f.a_2.a(this, android.R.color.white)
                val notActive = h.g.f.a_2.a(this, R.color.dark_inactive_tabs)
                tabLayout.c(0)!!.a!!.setColorFilter(active, PorterDuff.Mode.SRC_IN)
                for (i in 1 until tabIcons.size) {
                    tabLayout.c(i)!!.a!!.setColorFilter(notActive, PorterDuff.Mode.SRC_IN)
                }
            }
            prefs!!.getBoolean("top_tabs", false) -> {
                val active = h.g.f.a_2.a(this, R.color.white)
                val notActive = v.a(android.R.attr.colorPrimaryDark, this)
                tabLayout.c(0)!!.a!!.setColorFilter(active, PorterDuff.Mode.SRC_IN)
                for (i in 1 until tabIcons.size) {
                    tabLayout.c(i)!!.a!!.setColorFilter(notActive, PorterDuff.Mode.SRC_IN)
                }
            }
            else -> {
                val active = v.b(this)
                val notActive = h.g.f.a_2.a(this, R.color.tabs_notactivie)
                tabLayout.c(0)!!.a!!.setColorFilter(active, PorterDuff.Mode.SRC_IN)
                for (i in 1 until tabIcons.size) {
                    tabLayout.c(i)!!.a!!.setColorFilter(notActive, PorterDuff.Mode.SRC_IN)
                }
            }
        }
        // The listener's a(tab) tints the icon with the inactive colour used above. b(tab) tints
        // it with the active colour and clears badges. c(tab) reloads the tab's fragment.
        tabLayout.a(object : b.j_2(viewPager) {

            override fun a(tab: b.g_2) {
                val color: Int
                val activeDrawable: Drawable
                when {
                    v.i(this@MainActivity) -> {
                        color = h.g.f.a_2.a(this@MainActivity, R.color.dark_inactive_tabs)
                        activeDrawable = tab.a!!
                    }
                    prefs!!.getBoolean("top_tabs", false) -> {
                        activeDrawable = tab.a!!
                        color = v.a(android.R.attr.colorPrimaryDark, this@MainActivity)
                    }
                    else -> {
                        color = h.g.f.a_2.a(this@MainActivity, R.color.tabs_notactivie)
                        activeDrawable = tab.a!!
                    }
                }
                activeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }

            override fun b(tab: b.g_2) {
                super.b(tab)
                when {
                    v.i(this@MainActivity) -> {
                        val color = h.g.f.a_2.a(this@MainActivity, android.R.color.white)
                        tab.a!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                    !prefs!!.getBoolean("top_tabs", false) -> {
                        tab.a!!.setColorFilter(v.b(this@MainActivity), PorterDuff.Mode.SRC_IN)
                    }
                    else -> {
                        val color = h.g.f.a_2.a(this@MainActivity, android.R.color.white)
                        tab.a!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                }

                when {
                    // The itemTabIndex check comes first, so without a messenger (itemTabIndex 2)
                    // a tab at index 2 clears the item badge and its stored counter.
                    tab.d == itemTabIndex -> {
                        setItemBadge(0)
                        prefs!!.edit().putInt("badge_counter_item", 0).apply()
                    }
                    tab.d == 2 -> {
                        // This return leaves b(tab) entirely. The messages badge and
                        // "badge_counter_messages" are reset only when a messenger exists.
                        if (!appHelper.hasMessenger()) return
                        setMessageBadge(0)
                        prefs!!.edit().putInt("badge_counter_messages", 0).apply()
                    }
                }
            }

            override fun c(tab: b.g_2) {
                when {
                    // The fragments are dereferenced with !!. The social fragment is the one
                    // reloaded for the item tab index.
                    tab.d == 0 -> homeTab!!.reload()
                    tab.d == 1 -> pagesTab!!.reload()
                    tab.d == itemTabIndex -> socialTab!!.reload()
                }
            }
        })

    }

    /**
     * Each known menu id sets a SocialNetwork extra. An unmatched id still starts SocialsActivity,
     * just without the extra.
     */
    fun onSocialMenuItemSelected(item: MenuItem): Boolean {
        val intent = Intent(this, SocialsActivity::class.java)
        when (item.itemId) {
            R.id.tumblr -> {
                intent.putExtra("selectedSocial", SocialNetwork.TUMBLR)
            }
            R.id.pinterest -> {
                intent.putExtra("selectedSocial", SocialNetwork.PINTEREST)
            }
            R.id.telegram -> {
                intent.putExtra("selectedSocial", SocialNetwork.TELEGRAM)
            }
            R.id.instagram -> {
                intent.putExtra("selectedSocial", SocialNetwork.INSTAGRAM)
            }
            R.id.reddit -> {
                intent.putExtra("selectedSocial", SocialNetwork.REDDIT)
            }
            R.id.twitter -> {
                intent.putExtra("selectedSocial", SocialNetwork.TWITTER)
            }
            R.id.vk -> {
                intent.putExtra("selectedSocial", SocialNetwork.VK)
            }
            R.id.linkedin -> {
                intent.putExtra("selectedSocial", SocialNetwork.LINKEDIN)
            }
        }
        // Started for a result, so the activity is finished in onActivityResult when
        // SocialsActivity returns.
        startActivityForResult(intent, socialsRequestCode)

        if (bottomSheet.e()) {
            bottomSheet.b()
        }
        return true
    }

    /**
     * Replaces all four margins, leaving only the bottom one non-zero. It does nothing when the
     * view's layout params do not support margins.
     */
    private fun setBottomMargin(view: View, bottomMargin: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, 0, 0, bottomMargin)
            view.requestLayout()
        }
    }


    /**
     * The FAB moves by -6 times the offset and the bottom tab bar by -2 times it. Example: an
     * offset of -20 shifts the FAB down 120 px and the tabs down 40 px. Top tabs are not moved.
     */
    fun onOffsetChanged(layout: AppBarLayout, offset: Int) {
        if (prefs!!.getBoolean("use_fab", false))
            findViewById<View>(R.id.menuFAB).translationY = (offset * (-6)).toFloat()
        if (!prefs!!.getBoolean("top_tabs", false))
            tabLayout.translationY = (offset * (-2)).toFloat()
    }


    fun showSocialMenu(view: View) {
        bottomSheet.a(socialMenu)
    }

    /**
     * Opens TemplateActivity with a fixed LINK extra and loadingType "fab".
     */
    fun onFabClick(view: View) {
        val intent = Intent(this, TemplateActivity::class.java)
        intent.putExtra("LINK", "https://m.facebook.com/")
        intent.putExtra("loadingType", "fab")
        startActivity(intent)
    }

    /**
     * Forwards the listener request directly to the pager.
     */
    override fun setPagingEnabled(enabled: Boolean) {
        viewPager.setPagingEnabled(enabled)
    }

    /**
     * a() reads pageCount from the outer activity on each call. fm is dereferenced with !!, so a
     * null manager throws here.
     */
    inner class TabsAdapter(fm: h.k.a.j_2?) : q(fm!!) {
        override fun a(): Int {
            return pageCount
        }

    }

    fun onPageMenuItemSelected(item: MenuItem): Boolean {
        val url: String
        // Maps the current page to its fragment using the same layout as onActivityResult. Any
        // page without its own case, such as the settings page, falls back to homeTab.
        val fragment: TabFragment? = if (!appHelper.hasMessenger()) {
            when (viewPager.currentItem) {
                1 -> pagesTab
                2 -> socialTab
                else -> homeTab
            }

        } else {
            when (viewPager.currentItem) {
                1 -> pagesTab
                2 -> messagesTab
                3 -> socialTab
                else -> homeTab
            }

        }
        if (bottomSheet.e()) {
            bottomSheet.b()
        }
        when (item.itemId) {
            R.id.shortcut -> {
                // Uses the web view's favicon when present and falls back to the app icon. The
                // title falls back to the app name when there is no web view.
                var icon: Bitmap? = fragment!!.webView?.favicon
                if (icon == null) {
                    icon = BitmapFactory.decodeResource(fragment.resources, R.drawable.app_icon)
                }
                appHelper.addShortcut(if (fragment.webView != null) fragment.webView!!.title else fragment.getString(R.string.maki_name), fragment.currentUrl(), icon, this)
                return true
            }
            R.id.favorites -> {
                val bookmark = Bookmark()
                bookmark.title = if (fragment!!.webView != null) fragment.webView!!.title else fragment.getString(R.string.maki_name)
                bookmark.url = fragment.currentUrl()
                // Loads the "simple_pins" list, appends the bookmark without any duplicate check
                // and saves the whole list back.
                val list = PinStorage.load(this, "simple_pins")
                list.add(bookmark)
                PinStorage.save(list, this, "simple_pins")
                j.a.a.d.b(baseContext, getString(R.string.added), 0, true).show()
                return true
            }
            R.id.share -> {
                url = fragment!!.currentUrl()
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, url)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_action)))
                return true
            }
            R.id.open_in -> {
                url = fragment!!.currentUrl()
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
                return true
            }
            else -> return true
        }
    }
}
