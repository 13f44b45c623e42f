/*
 * Lists the bookmarks stored under a preference key passed in the intent, with swipe and drag
 * reordering and a collapsible search box. The adapter's pins are saved on pause and destroy and
 * reloaded on resume, except while a search filter is active, so a filtered subset never
 * overwrites the full list. The search box is inflated lazily from a ViewStub on first use and
 * shown or hidden with a circular reveal animation. Filtering matches titles case-insensitively
 * against the full bookmarks list and puts the results in the adapter. Clearing the filter from
 * the menu restores that list.
 */
package com.peldevia.makibase.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.base.FavoritesClickListener
import app.base.FavoritesSearchListener
import app.base.ThemedActivity
import app.ui.lists.PinsAdapter
import app.client.core.callbacks.ItemDragListener
import app.common.model.BookmarkItem
import app.ui.swipe.SwipeCallback
import app.browser.support.WebDataStore
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.peldevia.maki.R
import com.peldevia.makibase.utils.RecyclerViewEmptySupport
import io.codetail.widget.RevealFrameLayout
import java.util.Locale

class FavoritesActivity : ThemedActivity(), PinsAdapter.PinListener, ItemDragListener {

    /**
     * Storage key for this screen's bookmark list; it is required in the intent, and the !! throws
     * if it is missing.
     */
    lateinit var preferenceKey: String
    /**
     * searchInflated records whether the ViewStub has been inflated, so the search views are
     * looked up only once. searchVisible tracks whether the search box is on screen. searching
     * marks that a filter is currently applied.
     */
    var searchInflated: Boolean = false
    var searchVisible: Boolean = false
    var searching: Boolean = false
    lateinit var searchLayout: RevealFrameLayout
    lateinit var searchCard: CardView
    lateinit var searchView: SearchView
    lateinit var menu: Menu
    lateinit var pinsAdapt: PinsAdapter
    lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * The full, unfiltered list; pinsAdapt.pins may point at a filtered copy instead.
     */
    var bookmarks = ArrayList<BookmarkItem>()

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        preferenceKey = intent.getStringExtra("preferenceKey")!!

        val fab = findViewById<FloatingActionButton>(R.id.fab)!!
        fab.visibility = View.GONE

        bookmarks = WebDataStore.loadBookmarks(this, preferenceKey)

        val recyclerView = findViewById<RecyclerViewEmptySupport>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this, 1, false)

        findViewById<RecyclerViewEmptySupport>(R.id.recycler_view)!!.setEmptyView(findViewById(R.id.list_empty))

        pinsAdapt = PinsAdapter(this, bookmarks,
                this, this)

        findViewById<RecyclerViewEmptySupport>(R.id.recycler_view)!!.adapter = pinsAdapt

        // SwipeCallback drives swipe and drag on the adapter, and startDrag forwards drag requests
        // to this same helper.
        mItemTouchHelper = ItemTouchHelper(SwipeCallback(pinsAdapt))
        mItemTouchHelper.attachToRecyclerView(findViewById(R.id.recycler_view))

        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        this.toolbar = toolbar
        setSupportActionBar(toolbar)

        // While a filter is applied, tapping the toolbar reopens search pre-filled with the
        // toolbar title, which applyFilter set to the query.
        toolbar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (searching) {
                    openSearch()
                    searchView.setQuery(toolbar.title, false)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Saving is skipped while searching because pins would then hold only the filtered items.
        if (!searching) {
            val bookmarks = pinsAdapt.pins
            WebDataStore.saveBookmarks(bookmarks, this, preferenceKey)
        }
    }

    override fun onPause() {
        super.onPause()

        if (!searching) {
            val bookmarks = pinsAdapt.pins
            WebDataStore.saveBookmarks(bookmarks, this, preferenceKey)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads from storage and replaces both the full list and the adapter's list. It is
        // skipped while searching so the visible filter result is kept.
        if (!searching) {
            bookmarks = WebDataStore.loadBookmarks(this, preferenceKey)
            pinsAdapt.pins = bookmarks
            pinsAdapt.notifyDataSetChanged()
        }
    }



    override fun getLayoutResId(): Int {
        return R.layout.activity_favorites
    }


    fun openSearch() {

        var animatorX: Int
        var animatorY: Int
        var animatorFinal: Float

        // On first open the reveal uses fixed centre coordinates and radius. Later opens derive
        // them from the card's measured size.
        if (!searchInflated) {
            findViewById<ViewStub>(R.id.stub_search)!!.inflate()
            searchLayout = findViewById(R.id.search_layout)!!
            searchCard = findViewById(R.id.search_card)!!
            searchView = findViewById(R.id.search_view)!!

            searchInflated = true

            searchView.setOnQueryTextListener(FavoritesSearchListener(this))

            findViewById<View>(R.id.search_back)!!.setOnClickListener(FavoritesClickListener(this))

            animatorX = 720
            animatorY = 210
            animatorFinal = 750f

        } else {
            animatorX = searchCard.width / 2
            animatorY = searchCard.height / 2

            // The radius reaches the farthest corner from the centre. For a 600x200 card the
            // centre is (300,100), and hypot(300,100) gives about 316.2.
            val hypotenuse = Math.max(animatorX, searchCard.width - animatorX)
            val vertical = Math.max(animatorY, searchCard.height - animatorY)
            animatorFinal = Math.hypot(hypotenuse.toDouble(), vertical.toDouble()).toFloat()
        }

        searchVisible = true

        searchLayout!!.visibility = View.VISIBLE
        searchLayout!!.isClickable = true
        val anim = ViewAnimationUtils.createCircularReveal(searchCard,
                animatorX, animatorY, 0f, animatorFinal!!)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 200
        anim.start()

        searchCard!!.isClickable = true

        // De-iconifying expands the SearchView so it is ready for input.
        searchView!!.setIconified(false)
    }

    /**
     * Clears the query, then plays the reveal in reverse from the full radius to zero.
     * searchVisible stays true until the animation ends, when the layout is set to GONE.
     */
    fun closeSearch() {
        searchLayout!!.isClickable = false
        searchCard!!.isClickable = false

        searchView!!.setQuery("", false)

        val animatorX = searchCard!!.width / 2
        val animatorY = searchCard!!.height / 2

        val hypotenuse = Math.max(animatorX, searchCard!!.width - animatorX)
        val vertical = Math.max(animatorY, searchCard!!.height - animatorY)
        val animatorFinal = Math.hypot(hypotenuse.toDouble(), vertical.toDouble()).toFloat()

        val anim = ViewAnimationUtils.createCircularReveal(searchCard,
                animatorX, animatorY, animatorFinal, 0f)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 200
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                searchLayout!!.visibility = View.GONE
                searchVisible = false
            }
        })
        anim.start()
    }

    /**
     * Back first closes an open search box, and only leaves the screen when none is shown.
     */
    override fun onBackPressed() {
        if (searchVisible) {
            closeSearch()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.favorites_menu, menu)
        this.menu = menu

        return true
    }

    /**
     * The search item opens the box when no filter is applied. Otherwise it clears the filter,
     * restoring the full list, the title and the search icon on the first menu item. The menu
     * field is assigned in onCreateOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.ic_search) {
            if (!searching) {
                openSearch()
            } else {
                searching = false

                applyFilter("", true)

                toolbar!!.title = getString(R.string.favorites)
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_search))
            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun startDrag(viewHolder: RecyclerView.ViewHolder?) {
        mItemTouchHelper.startDrag(viewHolder!!)
    }

    /**
     * Facebook links containing "/messages/" open through the messenger path; every other URL,
     * including other Facebook links, goes to openUrl.
     */
    override fun onPinClick(url: String?) {
        if (url!!.contains("facebook")) {
            if (url.contains("/messages/")) {
                AppUtils.openMessengerLink(url, this, true)
            } else {
                AppUtils.openUrl(url, this)
            }
        } else {
            AppUtils.openUrl(url, this)
        }
    }

    /**
     * showAll puts the full list back in the adapter. Otherwise titles are matched as lowercase
     * substrings using Locale.ROOT, so a query of "Face" keeps a bookmark titled "My Facebook
     * group". The !! on title and query throws if either is null when filtering.
     */
    fun applyFilter(query: String?, showAll: Boolean) {
        if (showAll) {
            pinsAdapt.pins = bookmarks
        } else {
            val list = ArrayList<BookmarkItem>()
            for (item in bookmarks) {
                if (item.title!!.lowercase(Locale.ROOT).contains(query!!.lowercase(Locale.ROOT)))
                    list.add(item)
            }
            pinsAdapt.pins = list
            toolbar!!.title = query
        }
        pinsAdapt.notifyDataSetChanged()
    }
}
