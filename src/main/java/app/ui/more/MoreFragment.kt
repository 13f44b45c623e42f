/*
 * Builds a "more" screen: a themed vertical list of web shortcuts under a profile header card,
 * plus a horizontal row of four action tiles. onCreateView does all the setup from
 * SharedPreferences, then hands both lists to adapters that call back into this fragment as their
 * listener. The "maki_plus" preference must give the same answer at build time and at click time,
 * because it decides whether index 0 is the Plus entry. When a network connection is up, profile
 * info loads on an io thread, arrives on the main thread, and its subscription is kept in
 * disposables until the view is destroyed.
 */
package app.ui.more

import android.content.Context
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browser.support.WebThemeInjector
import app.common.AppUtils
import app.common.model.AppTheme
import app.ui.lists.BookmarkAdapter
import app.ui.lists.MoreItemsAdapter
import app.social.core.models.ShortcutItem
import com.app.ui.model.ProfileInfo
import com.peldevia.maki.R
import com.peldevia.makibase.activities.FavoritesActivity
import com.peldevia.makibase.activities.SettingsHomeActivity
import com.peldevia.makibase.activitiesweb.MakiBrowser
import com.peldevia.makibase.utils.RecyclerViewHeader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class MoreFragment
    : Fragment(), MoreItemsAdapter.OnMoreItemSelectedListener, BookmarkAdapter.OnBookmarkActionListener {

    // Holds the profile-loading subscription; it is cleared in onDestroyView so a late result is
    // not delivered to a view that is gone, and clear (rather than dispose) leaves it usable if
    // the view is created again.
    private val disposables = CompositeDisposable()

    // Set in onCreateView from the host context; because it is lateinit, reading it before then,
    // or after the context was null there, throws.
    lateinit var mContext: Context
    private lateinit var mActivity: Activity
    // Default shared preferences, read both while building the lists and again in the click
    // callbacks.
    private lateinit var preferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_more, container, false)

        // Each assignment happens only when the fragment is attached; the rest of onCreateView and
        // every callback depend on these being set.
        context?.let { mContext = it }
        activity?.let { mActivity = it }

        preferences = PreferenceManager.getDefaultSharedPreferences(activity)

        // The !! turns a view id missing from the layout into an immediate failure here rather
        // than a later null access.
        val recyclerViewBookmarks: RecyclerView = rootView.findViewById(R.id.recycler_view_more)!!
        val recyclerViewSettingsItems: RecyclerView = rootView.findViewById(R.id.recyclerViewProperty)!!

        val headerView = rootView.findViewById<RecyclerViewHeader>(R.id.header)!!

        recyclerViewBookmarks.setHasFixedSize(true)

        // Branches are tried in order, so AMOLED mode wins over any theme: an AMOLED setting with
        // the DarkBlue theme gives black, and any theme not listed gives white.
        val currentTheme = WebThemeInjector.currentTheme
        @ColorRes val colorRes = when {
            WebThemeInjector.isAmoled(activity) -> R.color.black
            currentTheme == AppTheme.DarkBlue -> R.color.dark_theme_main
            currentTheme == AppTheme.MaterialDark -> R.color.main_dark
            currentTheme == AppTheme.DarkBlueOld -> R.color.dark_theme_main_old
            else -> R.color.white
        }

        recyclerViewBookmarks.setBackgroundColor(
            ContextCompat.getColor(
                mContext,
                colorRes
            )
        )
        recyclerViewBookmarks.layoutManager = LinearLayoutManager(activity)

        // The header can attach only once the list has a layout manager, which is why the manager
        // is assigned just above.
        if (recyclerViewBookmarks.layoutManager == null) {
            throw IllegalStateException("Be sure to attach RecyclerViewHeader after setting your RecyclerView's LayoutManager.")
        } else {
            headerView.attachTo(recyclerViewBookmarks)
        }

        // The profile card gets both tap and long-press handlers, each holding a reference to this
        // fragment.
        rootView.findViewById<CardView>(R.id.main_card)!!.apply {
            setOnClickListener(ProfileClickListener(this@MoreFragment))
            setOnLongClickListener(ProfileLongClickListener(this@MoreFragment))
        }

        // Profile info is fetched only while a connection is up; offline, the header card keeps
        // whatever the layout shows.
        val networkInfo = AppUtils.getActiveNetworkInfo(context)
        if (networkInfo != null && networkInfo.isConnected) {
            // defer runs the loader anew on each subscription, on an io thread; results are
            // observed on the main thread so ProfileMenuTarget can touch rootView. An error is
            // replaced by a ProfileInfo holding the app name and two nulls.
            Observable.defer(ProfileLoader.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(ProfileInfo(mActivity.getString(R.string.maki_name), null, null))
                .onErrorReturn(ProfileErrorMapper.INSTANCE)
                .doOnError(ProfileErrorLogger.INSTANCE)
                .subscribeWith(ProfileMenuTarget(rootView))
                .also(disposables::add)
        }

        // Just the bookmarks to show the user!
        val shortcutsToShow = arrayListOf<ShortcutItem>()

        // The Plus entry is shown by default and, when present, sits at index 0, shifting every
        // other shortcut down by one; both bookmark callbacks repeat this same check and default.
        if (preferences.getBoolean("maki_plus", true)) {
            shortcutsToShow.add(
                ShortcutItem(
                    mActivity.getString(R.string.maki_plus),
                    "plus",
                    R.drawable.gift,
                    context
                )
            )
        }

        // Each shortcut pairs a label with a relative path that AppUtils.openUrl later receives as
        // the url; the order here is the display order.
        arrayOf(
            ShortcutItem(
                mActivity.getString(R.string.facebook_play),
                "watch",
                R.drawable.facebook_watch,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.groups_nav),
                "groups_browse/your_groups/",
                R.drawable.account_group,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.live_video),
                "watch/live",
                R.drawable.video_wireless,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.find_friends_nav),
                "friends/center/suggestions",
                R.drawable.account_search,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.events_nav),
                "events/?ref=bookmarks",
                R.drawable.calendar,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.this_day_nav),
                "onthisday/?source=bookmark&ref=bookmarks",
                R.drawable.ic_history_white,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.saved_nav),
                "saved/?cref=29&ref=bookmarks",
                R.drawable.bookmark,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.pages_nav),
                "pages/launchpoint/?ref_type=bookmark&ref=bookmarks",
                R.drawable.flag,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.marketplace),
                "marketplace/",
                R.drawable.credit_card_settings,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.pokes),
                "pokes/",
                R.drawable.pokes,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.local_nav),
                "local_surface/?ref=bookmarks",
                R.drawable.map_marker,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.photos_nav),
                "me/photos?ref=bookmarks",
                R.drawable.image_multiple,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.jobs),
                "jobs",
                R.drawable.jobs,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.most_recent_nav),
                "home.php?sk=h_chr&ref=bookmarks",
                R.drawable.newsicon,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.log_activity),
                "me/allactivity",
                R.drawable.clipboard_list_outline,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.settings_more),
                "bookmarks",
                R.drawable.dots_white,
                context
            )
        ).also {
            shortcutsToShow.addAll(it)
        }

        // With Plus shown the adapter gets 17 items, otherwise 16.
        recyclerViewBookmarks.adapter = BookmarkAdapter(shortcutsToShow, this)

        recyclerViewSettingsItems.setHasFixedSize(true)
        // Horizontal and not reversed, so the four tiles appear left to right in the order built
        // below.
        val settingsLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recyclerViewSettingsItems.layoutManager = settingsLayoutManager

        // These tiles carry a color resource instead of a path; onMoreItemSelected maps positions
        // 0 to 3 in exactly this order.
        recyclerViewSettingsItems.adapter = MoreItemsAdapter(arrayOf(
            ShortcutItem(
                mActivity.getString(R.string.favorites),
                R.color.cyan_menu,
                R.drawable.favorites,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.switch_profile),
                R.color.yellow_menu,
                R.drawable.account_switch,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.title_activity_settings),
                R.color.red_menu,
                R.drawable.settings,
                context
            ),
            ShortcutItem(
                mActivity.getString(R.string.close),
                R.color.green_menu,
                R.drawable.exit_white,
                context
            )
        ), this)
        return rootView
    }

    override fun onStart() {
        super.onStart()
    }

    // Clears before the superclass call so a pending profile load is dropped while the view still
    // exists.
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    // Position 0 launches the Plus screen through an implicit intent whose action is the app
    // package plus ".PlusActivity", but only when the Plus entry was added; position 5 is the
    // events shortcut with it on and the on-this-day shortcut with it off. Every other tap opens
    // the item's url through AppUtils.openUrl.
    override fun onBookmarkOpened(title: String?, url: String?, position: Int) {
        val ctx = if (preferences.getBoolean("maki_plus", true)) {
            if (position == 0) {
                startActivity(Intent("${AppUtils.getAppPackage(mContext)}.PlusActivity"))
                return
            } else {
                mContext
            }
        } else {
            mContext
        }
        AppUtils.openUrl(title, url, ctx)
    }

    // Long presses do nothing unless quick view is enabled, which defaults to off; then the same
    // position-0 rule as a tap applies, and a null title throws at the !! below.
    override fun onBookmarkLongPressed(title: String?, url: String?, position: Int) {
        if (preferences.getBoolean("enable_quickview", false)) {
            val ctx = if (preferences.getBoolean("maki_plus", true)) {
                if (position == 0) {
                    startActivity(Intent("${AppUtils.getAppPackage(mContext)}.PlusActivity"))
                    return
                } else {
                    mContext
                }
            } else {
                mContext
            }
            AppUtils.openQuickView(url, ctx, title!!)
        }
    }

    // Positions follow the tile order built in onCreateView; any other position is ignored.
    override fun onMoreItemSelected(position: Int) {
        when (position) {
            0 -> {
                startActivity(Intent(activity, FavoritesActivity::class.java)
                    .apply { putExtra("preferenceKey", "simple_pins") })
            }
            1 -> {
                // Opens the in-app browser flagged as a profile changer and pointed at the site's
                // bookmarks page.
                startActivity(Intent(activity, MakiBrowser::class.java).apply {
                    putExtra("isProfileChanger", true)
                    data = Uri.parse("https://touch.facebook.com/bookmarks")
                })
            }
            2 -> {
                startActivity(Intent(activity, SettingsHomeActivity::class.java))
            }
            3 -> {
                // With the exit prompt enabled (the default), a dialog titled with the app name is
                // shown; otherwise the host activity finishes at once.
                if (preferences.getBoolean("enable_exit", true)) {
                    AppUtils.showExitDialog(mActivity.getString(R.string.maki_name), activity!!)
                } else {
                    mActivity.finish()
                }
            }
        }
    }

}
