/*
 * Hosts the app's main screen: a tabbed pager of web fragments for the news feed, friends, an
 * optional messages page, notifications and a final "more" page. onCreate must build the fragments
 * and settle tabCount and notificationsTabIndex before the pager adapter and tabs are set up,
 * because TabPagerAdapter, the badge setters, onActivityResult and the page listener all rely on
 * the same position layout. That layout holds four pages when messenger is off and five when it is
 * on, with messages inserted at position 2 and notifications shifted to 3. onResume reschedules
 * the background notification job, onStart and onStop pair the EventBus registration, and
 * onBackPressed unwinds open UI layers before leaving.
 */
package com.peldevia.makibase.activities

import app.common.AppUtils
import app.ui.lists.SearchAdapter
import app.ui.lists.SearchHistoryAdapter
import app.maki.base.events.MessageEvent
import app.ui.more.FriendsRequestsFragment
import app.ui.more.HomeFragment
import app.ui.more.MessagesFragment
import app.ui.more.MessengerFragment
import app.ui.more.NotificationsFragment
import app.ui.more.WebFragment
import app.browser.support.SearchOverlay
import app.browser.support.WebThemeInjector
import com.app.ui.bridge.BackPressHandler
import app.common.model.MessengerVariant
import app.base.ActionFabListener
import app.base.AppBarOffsetListener
import app.base.FacebookFabListener
import app.base.MainMenuListener
import app.base.MainTabListener
import app.base.SocialMenuListener
import app.base.TabSwitchAnimator
import app.base.ThemedActivity
import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import es.dmoral.toasty.Toasty
import androidx.appcompat.widget.Toolbar
import app.ui.more.MoreFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.peldevia.maki.R
import com.peldevia.makibase.notifications.NotificationsJS
import com.peldevia.makibase.utils.CustomViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Besides the screen lifecycle, it takes search-history callbacks from the search overlay and acts
 * as an animation listener whose end callback swaps the toolbar title.
 */
open class MainActivity : ThemedActivity(), SearchAdapter.SearchListener,
        SearchHistoryAdapter.OnSearchHistoryListener, Animation.AnimationListener {

    /**
     * Created in onCreate; when messenger is enabled, exactly one of messengerFragment and
     * messagesFragment is set, and neither is set when it is off.
     */
    @JvmField var newsFeedFragment: HomeFragment? = null
    @JvmField var friendsFragment: FriendsRequestsFragment? = null
    @JvmField var notificationsFragment: NotificationsFragment? = null
    @JvmField var messagesFragment: MessagesFragment? = null
    @JvmField var messengerFragment: MessengerFragment? = null

    /**
     * Assigned in onCreate, except optionsMenu, which is only set once onCreateOptionsMenu runs,
     * so code touching it must check isInitialized first.
     */
    lateinit var socialMediaSheet: MenuSheetView
    lateinit var settingsSheet: MenuSheetView
    lateinit var bottomSheet: BottomSheetLayout
    lateinit var searchHelper: SearchOverlay
    lateinit var optionsMenu: Menu

    override fun getLayoutResId(): Int
        = R.layout.activity_main

    /**
     * Set the messages badge count
     * @param messengerCount amount of new messages
     */
    fun setMessageBadge(messengerCount: Int) {
        // Update the messenger tab icon?
        if (messengerCount > 0
            && themeStyle != MessengerVariant.MessengerApp
            && themeStyle != MessengerVariant.MessengerLiteApp
            && themeStyle != MessengerVariant.Disa
        ) {
            // Always addresses the tab at position 2, the messages page when messenger is enabled;
            // for the three excluded variants the badge is left as it is in either branch.
            tabLayout!!.getTabAt(2)!!.orCreateBadge.number = messengerCount
        } else if (messengerCount <= 0
            && themeStyle != MessengerVariant.MessengerApp
            && themeStyle != MessengerVariant.MessengerLiteApp
            && themeStyle != MessengerVariant.Disa
        ) {
            tabLayout!!.getTabAt(2)!!.removeBadge()
        }

    }

    /**
     * Set the notification icon number
     * @param notifsCount amount of new notifications
     */
    fun setNotificationBadge(notifsCount: Int) {
        // Notifications
        if (notifsCount > 0) {
            // notificationsTabIndex is 2 or 3 depending on messenger, so a count of 4 sets the
            // badge to 4 on the right tab, and 0 or a negative count removes it.
            tabLayout!!.getTabAt(notificationsTabIndex)!!.orCreateBadge.number = notifsCount
        } else {
            tabLayout!!.getTabAt(notificationsTabIndex)!!.removeBadge()
        }
    }

    /**
     * Defaults assume messenger is enabled; onCreate lowers tabCount to 4 when it is not, and
     * raises notificationsTabIndex to 3 when it is.
     */
    @JvmField var notificationsTabIndex = 2
    var tabCount = 5
    /**
     * A result carrying finishRequestCode closes this activity whatever its result code;
     * friendsRequestCode results are routed to the fragment on the visible page.
     */
    @JvmField var finishRequestCode = 100
    var friendsRequestCode = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == finishRequestCode) {
            finish()
        } else if (requestCode == friendsRequestCode) {
            // Maps the visible page to its fragment. With messenger on, page 2 goes to whichever
            // messaging fragment exists and returns early, and page 3 goes to notifications; with
            // it off, page 2 is notifications and page 3 drops the result. Any other page,
            // including 0 and the last, goes to newsFeedFragment.
            val currentFragment: WebFragment? = when (viewPager!!.currentItem) {
                1 -> friendsFragment
                2 -> {
                    if (AppUtils.isMessengerEnabled(preferences)) {
                        if (messagesFragment != null) {
                            // Messages?
                            messagesFragment!!.onActivityResult(
                                requestCode,
                                resultCode,
                                data
                            )
                            return
                        } else if (messengerFragment != null) {
                            // The messenger fragment takes the result through its chromeClient,
                            // not through its own onActivityResult.
                            messengerFragment!!.chromeClient
                                .handleActivityResult(requestCode, resultCode, data)
                            return
                        } else {
                            return
                        }
                    } else {
                        notificationsFragment
                    }
                }
                3 -> {
                    if (AppUtils.isMessengerEnabled(preferences)) {
                        notificationsFragment
                    } else {
                        return
                    }
                }
                else -> newsFeedFragment
            }
            // A null fragment here means the result is silently dropped.
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        /** Fragments enabling back handling */
        val fragment = supportFragmentManager.fragments[viewPager!!.currentItem]
        if (fragment is BackPressHandler) {
            // onBackPressed acts (scroll to top or history back) and tells whether it consumed Back.
            if (fragment.onBackPressed()) {
                return
            }
        }
        // Close bottomsheet
        if (bottomSheet.isSheetShowing) {
            bottomSheet.dismissSheet()
        } else if (searchHelper.isOpen) {
            // Search overlay
            searchHelper.hideSearch()
        } else if (viewPager!!.currentItem != 0) {
            /**
             * Back to Item 0
             */
            viewPager!!.currentItem = 0
        } else if (preferences.getBoolean("enable_exit", true)) {
            AppUtils.showExitDialog(getString(R.string.maki_name), this)
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragments must exist before the adapter is attached, since getItem dereferences them
        // with !!.
        newsFeedFragment = HomeFragment()
        friendsFragment = FriendsRequestsFragment()

        // Adapt the messengerIntegration? (Conversations still enabled or disabled?)
        if (AppUtils.isMessengerEnabled(preferences)) {
            // The variant decides the messaging page: MessengerMaki uses MessengerFragment, and
            // every other variant uses MessagesFragment.
            if (AppUtils.getMessengerVariant(preferences) == MessengerVariant.MessengerMaki) {
                messengerFragment = MessengerFragment()
            } else {
                messagesFragment = MessagesFragment()
            }
        }

        notificationsFragment = NotificationsFragment()
        // The two strings are joined with no separator; the action bar title is cleared further
        // down anyway.
        val mTitle = "${getString(R.string.home_screen)}${getString(R.string.facebook)}"
        val supportBar = supportActionBar
        if (supportBar != null) {
            supportBar.title = mTitle
            title = mTitle
        }

        // Init search
        searchHelper = SearchOverlay(this, preferences)
        bottomSheet = findViewById<BottomSheetLayout>(R.id.bottomsheet)!!

        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        titleView = toolbar!!.findViewById(R.id.toolbar_title)
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_slow)
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow)
        val handler = Handler()
        // TabSwitchAnimator runs once, 3000 ms after creation, on the main thread's looper.
        handler.postDelayed(TabSwitchAnimator(this), 3000)
        // Feed, Active, Messages (depending), Notifications, More
        if (!AppUtils.isMessengerEnabled(preferences)) {
            // This must run before the adapter is created, because getCount returns tabCount
            // directly.
            tabCount = 4
        }
        val mSectionsPagerAdapter = TabPagerAdapter(supportFragmentManager)
        viewPager = findViewById(R.id.container)
        viewPager!!.adapter = mSectionsPagerAdapter
        viewPager!!.setPreferences(preferences)
        // A limit of 5 is at least the page count, so every page stays alive instead of being
        // rebuilt on swipe.
        viewPager!!.offscreenPageLimit = 5
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Do nothing
            }

            override fun onPageSelected(position: Int) {
                if (::optionsMenu.isInitialized) {
                    // Hides the main menu group on the page after notifications, the more page:
                    // index 4 with messenger on, 3 with it off.
                    optionsMenu.setGroupVisible(R.id.main_group, position != notificationsTabIndex + 1) // Don't show on more
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Don't do stuff
            }
        })
        // Floating action button or not?
        if (preferences.getBoolean("use_fab", false)) {
            val floatingButton = findViewById<FloatingActionButton>(R.id.menuFAB)!!
            // Only shown when "use_fab" is set (default false); in dark mode its tint switches to
            // red_menu.
            floatingButton.setOnClickListener(FacebookFabListener(this@MainActivity))
            if (WebThemeInjector.isDarkMode(this@MainActivity)) {
                floatingButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.red_menu)))
            }
            floatingButton.visibility = View.VISIBLE
        }
        val tabsOnTop = preferences.getBoolean("top_tabs", false)
        // The inflated tab bar goes either at the top of main_container, with its top shadow
        // hidden, or at the end of bottom_section, depending on "top_tabs".
        val layout = LayoutInflater.from(this).inflate(R.layout.material_tablayout, null, false) as LinearLayout
        if (tabsOnTop) {
            val linearLayout = findViewById<LinearLayout>(R.id.main_container)!!
            linearLayout.addView(layout, 0)
            layout.findViewById<View>(R.id.top_shadow)!!.visibility = View.GONE
        } else {
            val bottomScroll = findViewById<LinearLayout>(R.id.bottom_section)!!
            bottomScroll.addView(layout)
        }
        // Dynamic tab updating
        val pages = ArrayList<Int>()
        // Base order is feed, friends, notifications, more. With messenger on, inserting at index
        // 2 shifts notifications to 3 and more to 4, so both lists grow from 4 to 5 entries,
        // matching tabCount.
        pages.add(R.drawable.newsicon)
        pages.add(R.drawable.account_multiple)
        pages.add(R.drawable.bell)
        pages.add(R.drawable.account_circle)
        val pageTitles = ArrayList<String>()
        pageTitles.add(getString(R.string.news_feed))
        pageTitles.add(getString(R.string.active_friends))
        pageTitles.add(getString(R.string.notifications))
        pageTitles.add(getString(R.string.settings_more))
        if (AppUtils.isMessengerEnabled(preferences)) {
            pages.add(2, R.drawable.facebook_messenger_settings)
            pageTitles.add(2, getString(R.string.messages))
            notificationsTabIndex = 3
        }
        tabLayout = findViewById(R.id.tabs)
        // setupWithViewPager creates one tab per adapter page, so the loop below finds a tab for
        // every index in pages because its size equals tabCount.
        tabLayout!!.setupWithViewPager(viewPager)
        // Set tab icons and titles
        for (i in pages.indices) {
            tabLayout!!.getTabAt(i)!!.setIcon(pages[i])
            val tab = tabLayout!!.getTabAt(i)
            tab!!.text = pageTitles[i]
        }
        // The accent indicator color is overwritten with white in dark mode.
        tabLayout!!.setSelectedTabIndicatorColor(WebThemeInjector.getAccentColor(this))
        // Set colors to inactive tab = light dark, background = true black + active tab color
        if (WebThemeInjector.isDarkMode(this)) {
            tabLayout!!.setSelectedTabIndicatorColor(ContextCompat.getColor(this@MainActivity, R.color.white))
            val selectedNewColor = ContextCompat.getColor(this@MainActivity, android.R.color.white)
            val inactiveColor = ContextCompat.getColor(this@MainActivity, R.color.dark_inactive_tabs)
            // Page 0 is selected at startup, so its icon gets the active color and the rest get
            // the inactive color; SRC_IN recolors the icon's opaque pixels only.
            tabLayout!!.getTabAt(0)!!.icon!!.setColorFilter(selectedNewColor, PorterDuff.Mode.SRC_IN)
            for (i in 1 until pages.size) {
                tabLayout!!.getTabAt(i)!!.icon!!.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)
            }
        } else {
            val inactiveColor = ContextCompat.getColor(this@MainActivity, R.color.tabs_notactivie)
            tabLayout!!.getTabAt(0)!!.icon!!.setColorFilter(WebThemeInjector.getAccentColor(this@MainActivity), PorterDuff.Mode.SRC_IN)
            for (i in 1 until pages.size) {
                tabLayout!!.getTabAt(i)!!.icon!!.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)
            }
        }
        val mainTabListener = MainTabListener(this)
        tabLayout!!.addOnTabSelectedListener(mainTabListener)
        tabLayout!!.setBackgroundColor(WebThemeInjector.resolveThemeColor(R.attr.maki_darkBackgroundColor, this))
        val actionBar = supportActionBar
        if (actionBar != null) {
            // Clears the title set earlier, since the toolbar shows its own title view instead.
            actionBar.title = null
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // Social sheet?
        socialMediaSheet = AppUtils.createMenuSheet(this, R.menu.list_switch_social, MenuSheetView.MenuType.GRID, getString(R.string.social_medias),
            SocialMenuListener(this))
        AppUtils.setupSocialSheet(socialMediaSheet, preferences, this)
        // The Facebook entry is hidden because this screen already shows it, and updateMenu is
        // needed for the sheet to reflect the change.
        socialMediaSheet.menu.findItem(R.id.facebook).isVisible = false
        socialMediaSheet.updateMenu()

        // Settings sheet
        settingsSheet = AppUtils.createMenuSheet(this, R.menu.list_sheet, MenuSheetView.MenuType.LIST, getString(R.string.settings_more),
            MainMenuListener(this))

        // Scroll elements
        if (preferences.getBoolean("scroll_elements", true)) {
            // With "scroll_elements" on (default true), the toolbar scrolls away with content and
            // reappears on any upward scroll.
            val params = findViewById<View>(R.id.toolbarNavigation)!!.layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS)
        } else if (!preferences.getBoolean("top_tabs", false)) {
            // Resize viewpager to fit into the screen
            findViewById<View>(R.id.bottom_scroll_area)!!.viewTreeObserver
                .addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        // This is a one-shot listener: it removes itself first, then pushes the
                        // pager's bottom margin up by the bottom area's height so pages are not
                        // hidden behind bottom tabs, but only if the pager has margin layout
                        // params.
                        override fun onGlobalLayout() {
                            findViewById<View>(R.id.bottom_scroll_area)!!.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                            val view: View = viewPager!!
                            val height = findViewById<View>(R.id.bottom_scroll_area)!!.height
                            if (view.layoutParams is ViewGroup.MarginLayoutParams) {
                                (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, height)
                                view.requestLayout()
                            }
                        }
                    })
        }

        val appBar = findViewById<AppBarLayout>(R.id.appbar)!!
        val appBarOffsetListener = AppBarOffsetListener(this)
        appBar.addOnOffsetChangedListener(appBarOffsetListener)
        // The intro opens while "activity_intro_testing" is true (default true), and the flag is
        // then cleared so it shows only once.
        if (preferences.getBoolean("activity_intro_testing", true)) {
            val intent = Intent(this, IntroActivity::class.java)
            startActivity(intent)
            preferences.edit().putBoolean("activity_intro_testing", false).apply()
        }
        toolbar!!.setOnClickListener(ActionFabListener(this))
        AppUtils.applyStartupPreferences(preferences, this)
        // Is Maki +?
        if (!preferences.getBoolean("maki_plus", true)) {
            // The title changes only when "maki_plus" has been explicitly set to false.
            titleView!!.text = getString(R.string.maki_plus)
        }
        AppUtils.setupDrawer(
            this,
            findViewById(R.id.drawer), preferences
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Open messenger
        if (id == R.id.maki_messenger) {
            // Launches the app whose package belongs to the current variant; a null launch intent
            // means it is not installed, and an error toast is shown instead.
            val installedApp = themeStyle.packageName
            val intent = this.packageManager.getLaunchIntentForPackage(installedApp)
            if (intent != null) {
                startActivity(intent)
            } else {
                val toast = Toasty.error(this@MainActivity, getString(R.string.messenger_installed), Toast.LENGTH_LONG, false)
                toast.show()
            }
            return true
        }
        if (id == R.id.maki_search) {
            searchHelper.openSearch()
            return true
        }

        // open settings
        if (id == R.id.maki_flow) {
            bottomSheet.showWithSheetView(settingsSheet, null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        PreferenceManager.getDefaultSharedPreferences(this)

        // cancelAll removes every job this app has scheduled, not only job 1, before a fresh job
        // is scheduled.
        val jobScheduler = this.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Schedule notification checks
        if (preferences.getBoolean("notif", true)) {
            // Cancel job schedule if there is one pending
            jobScheduler.cancelAll()
            // "notif_interval" is stored as a string of milliseconds; a non-numeric value makes
            // parseInt throw.
            val jobSyncTime =
                Integer.parseInt(preferences.getString("notif_interval", "30000")!!)
            val builder = JobInfo.Builder(
                1,
                ComponentName(this, NotificationsJS::class.java)
            )
            val extras = PersistableBundle()
            extras.putInt("JobSyncTime", jobSyncTime)
            builder.setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(jobSyncTime.toLong())
                .setExtras(extras)
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            val isConnected = activeNetwork != null && activeNetwork.isConnected
            if (isConnected) {
                // The deadline is only forced when a network is connected: with "30000", the job
                // runs after 30 s and no later than 30 s when online, and only after the minimum
                // latency when offline.
                builder.setOverrideDeadline(jobSyncTime.toLong())
            }
            // Schedule a new job
            jobScheduler.schedule(builder.build())
        } else {
            jobScheduler.cancelAll()
        }
    }

    override fun onStart() {
        super.onStart()
        AppUtils.handleActivityStart(preferences, this)
        // Registration here is paired with unregistering in onStop, so events only arrive while
        // the activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onHistoryOpened(searchTerm: String) {
        // Opening a history entry also closes the search overlay so it does not stay over the
        // page.
        AppUtils.openUrl(searchTerm, this)
        searchHelper.hideSearch()
    }

    override fun onHistoryLongPressed(item: String) {
        AppUtils.handleHistoryLongPress(item, this)
    }

    /**
     * Runs when whichever animation this listener is attached to finishes: it restores the title
     * and fades in the layout switcher.
     */
    override fun onAnimationEnd(animation: Animation) {
        // Ended animation
        titleView!!.setText(R.string.facebook)
        toolbar!!.findViewById<View>(R.id.switch_layout)!!.startAnimation(fadeInAnimation)
    }

    override fun onAnimationRepeat(animation: Animation) {
        // Don't do stuff
    }

    override fun onAnimationStart(animation: Animation) {
        // Don't do stuff
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // Get optionsMenu when initializing to handle options later
        optionsMenu = menu
        // The messenger shortcut is only made visible here, for variants other than
        // SimplifiedMessenger and MessengerMaki; otherwise it keeps its inflated visibility.
        if (themeStyle != MessengerVariant.SimplifiedMessenger && themeStyle != MessengerVariant.MessengerMaki) {
            menu.findItem(R.id.maki_messenger).isVisible = true
        }
        return true
    }

    /**
     * All set during onCreate and then used with !!, so they must not be touched before it runs.
     */
    @JvmField var viewPager: CustomViewPager? = null
    @JvmField var tabLayout: TabLayout? = null
    @JvmField var titleView: TextView? = null
    @JvmField var fadeOutAnimation: Animation? = null
    @JvmField var fadeInAnimation: Animation? = null

    override fun onDestroy() {
        super.onDestroy()
        val lastUsedSocial = preferences.getString("first_social", "")!!
        // Only when "first_social" is "last_social_first" is Facebook recorded as the last used
        // social media on destroy.
        if (lastUsedSocial == "last_social_first") {
            preferences.edit().putString("last_used_social_media", "facebook").apply()
        }
    }

    /**
     * Page mapping mirrors onActivityResult: messaging at 2 when enabled, notifications at 2 or 3,
     * and a MoreFragment last.
     */
    inner class TabPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        /**
         * FragmentPagerAdapter calls this only when no fragment is already attached for the
         * position, so a new MoreFragment is built only then. Any position past 3 also falls
         * through to a MoreFragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return newsFeedFragment!!
                1 -> return friendsFragment!!
                2 -> if (AppUtils.isMessengerEnabled(preferences) && AppUtils.getMessengerVariant(
                        preferences
                    ) == MessengerVariant.MessengerMaki
                ) {
                    return messengerFragment!!
                } else if (AppUtils.isMessengerEnabled(preferences) && AppUtils.getMessengerVariant(
                        preferences
                    ) != MessengerVariant.MessengerMaki
                ) {
                    return messagesFragment!!
                } else {
                    return notificationsFragment!!
                }

                3 -> if (AppUtils.isMessengerEnabled(preferences)) {
                    return notificationsFragment!!
                } else {
                    return MoreFragment()
                }
            }
            return MoreFragment()
        }

        /**
         * Read each time the pager asks, so it depends on tabCount already being settled when the
         * adapter is attached.
         */
        override fun getCount(): Int {
            return tabCount
        }
    }
}
