/*
 * Runs a full-screen search overlay inside MainActivity. openSearch binds the views once, shows
 * the saved suggestions and grows the card with a circular reveal; hideSearch shrinks it, saves
 * the suggestions and cancels pending "people" requests. Typing reaches updateSuggestions through
 * SearchQueryListener. That method builds a results URL from four filter checkboxes, of which
 * onClick keeps one checked, and hands it to WebDataStore.fetchPeople. Results return through an
 * "onSearchFetched" broadcast to a SavedSearchReceiver, which is registered only while the overlay
 * is open. hideSearch uses lateinit views that only openSearch binds, so it must not run before
 * the first open.
 */
package app.browser.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.content.SharedPreferences
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peldevia.maki.R
import com.peldevia.makibase.activities.MainActivity

import io.codetail.widget.RevealFrameLayout

import app.common.AppUtils
import app.common.model.BookmarkItem
import app.common.model.SearchResult
import app.ui.lists.SearchAdapter
import app.ui.lists.SearchHistoryAdapter

/**
 * Covers deprecated platform calls, such as the no-argument Handler constructor used in
 * openSearch.
 */
@Suppress("DEPRECATION")
class SearchOverlay(@JvmField val activity: MainActivity?, @JvmField val preferences: SharedPreferences) : View.OnClickListener, SearchHistoryAdapter.OnSearchHistoryListener,
    SearchAdapter.SearchListener {

    lateinit var progressBar: ProgressBar
    lateinit var suggestionsList: RecyclerView
    lateinit var resultsList: RecyclerView
    lateinit var searchCard: CardView
    lateinit var suggestionsLayout: RelativeLayout
    /**
     * Set to true as soon as openSearch starts, but set to false only when the closing animation
     * ends, so it stays true while the card shrinks.
     */
    var isOpen: Boolean = false
    lateinit var title: TextView
    var expanded: Boolean = false
    lateinit var revealLayout: RevealFrameLayout
    lateinit var adapter: SearchAdapter
    lateinit var searchView: SearchView
    lateinit var suggestionStore: SearchHistoryAdapter
    /**
     * The backing list given to SearchAdapter; hideSearch clears it in place so the adapter keeps
     * the same list.
     */
    lateinit var items: ArrayList<SearchResult>
    lateinit var results: ArrayList<SearchResult>
    /**
     * Used only until the first updateSearchUrl call, which overwrites it from the filter
     * checkboxes before each fetch.
     */
    var searchUrl: String = "https://touch.facebook.com/search/top/?q="
    /**
     * Loaded once at construction under the key "maki_suggestions"; hideSearch writes
     * suggestionStore.items back under the same key.
     */
    @JvmField var savedSuggestions: ArrayList<BookmarkItem> = WebDataStore.loadBookmarks(activity, "maki_suggestions")
    /**
     * Non-null only while registered; hideSearch nulls it after unregistering, so a second hide
     * skips unregisterReceiver, which throws for a receiver that isn't registered.
     */
    var receiver: BroadcastReceiver? = null

    /**
     * Reverses openSearch: stops fetches, empties the results, drops the broadcast receiver,
     * persists the suggestions and plays the reveal backwards before hiding the layout.
     */
    public fun hideSearch() {
        // cancel pending search requests
        // Cancels on the queue and under the "people" tag that WebDataStore.fetchPeople uses.
        WebDataStore.currentQueue?.let { RequestQueueHolder.getInstance(activity).getRequestQueue().cancelAll("people") }
        // Clickability is dropped at once rather than at animation end, so the overlay stops
        // taking taps during the 200 ms close.
        revealLayout.isClickable = false
        searchCard.isClickable = false
        items.clear()
        adapter.notifyDataSetChanged()
        if (receiver != null) {
            activity!!.unregisterReceiver(receiver)
            receiver = null
        }
        searchView.setQuery("", false)

        WebDataStore.saveBookmarks(suggestionStore.items, activity, "maki_suggestions")
        // The radius is the distance from the card centre to its farthest corner, so the circle
        // covers the whole card. Example: a 400 x 300 card gives cx 200 and cy 150, and hypot(200,
        // 150) = 250. The max with width - cx covers odd sizes: width 401 gives cx 200 but 201 on
        // the right side.
        val cx = searchCard.width / 2
        val cy = searchCard.height / 2
        val finalRadius = Math.hypot(Math.max(cx, searchCard.width - cx).toDouble(), Math.max(cy, searchCard.height - cy).toDouble()).toFloat()
        // Going from finalRadius to 0 shrinks the card into its centre.
        val circularReveal = ViewAnimationUtils.createCircularReveal(searchCard, cx, cy, finalRadius, 0f)
        circularReveal.interpolator = AccelerateDecelerateInterpolator()
        circularReveal.duration = 200
        circularReveal.addListener(object : AnimatorListenerAdapter() {
            // The layout is hidden only after the shrink finishes; hiding it earlier would cut off
            // the animation.
            override fun onAnimationEnd(animation: Animator) {
                revealLayout.visibility = View.GONE
                isOpen = false
            }
        })
        circularReveal.start()
    }

    /**
     * Binds the overlay views on the first open, then shows the saved suggestions, reveals the
     * search card from its centre and listens for "onSearchFetched" until hideSearch.
     */
    fun openSearch() {
        // Throws a NullPointerException if the overlay was built without an activity.
        val act = activity!!
        // revealLayout stands in for every binding in this block, since they are all assigned
        // together on the first open.
        if (!::revealLayout.isInitialized) {
            revealLayout = act.findViewById(R.id.search_layout)!!
            searchCard = act.findViewById(R.id.search_card)!!
            searchView = act.findViewById(R.id.search_view)!!
            title = act.findViewById(R.id.nothingFound)!!
            progressBar = act.findViewById(R.id.search_loading)!!
            suggestionsLayout = act.findViewById(R.id.search_more)!!
            suggestionsList = act.findViewById(R.id.historyList)!!
            resultsList = act.findViewById(R.id.searchList)!!
            items = ArrayList()
            adapter = SearchAdapter(act, items, act)
            resultsList.layoutManager = LinearLayoutManager(act)
            resultsList.adapter = adapter
            // Handler() attaches to the looper of the calling thread, here the UI thread that runs
            // openSearch.
            searchView.setOnQueryTextListener(SearchQueryListener(this, Handler()))
            suggestionsLayout.setOnClickListener(this)
            act.findViewById<View>(R.id.search_back)!!.setOnClickListener(this)
            act.findViewById<View>(R.id.filter_people_check)!!.setOnClickListener(this)
            act.findViewById<View>(R.id.filter_pages_check)!!.setOnClickListener(this)
            act.findViewById<View>(R.id.filter_events_check)!!.setOnClickListener(this)
            act.findViewById<View>(R.id.filter_groups_check)!!.setOnClickListener(this)
            // The people filter starts checked, so it starts unclickable like a chosen filter.
            act.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isClickable = false
        }
        // A new history adapter on every open shows the current saved suggestions.
        suggestionStore = SearchHistoryAdapter(act, savedSuggestions, act)
        // The layout manager is replaced along with the adapter on each open.
        suggestionsList.layoutManager = LinearLayoutManager(act)
        suggestionsList.adapter = suggestionStore
        isOpen = true
        revealLayout.visibility = View.VISIBLE
        revealLayout.isClickable = true
        searchCard.isClickable = true
        // Uses the same corner-distance radius as hideSearch, but animates from 0 outward.
        val cx = searchCard.width / 2
        val cy = searchCard.height / 2
        val finalRadius = Math.hypot(Math.max(cx, searchCard.width - cx).toDouble(), Math.max(cy, searchCard.height - cy).toDouble()).toFloat()
        val circularReveal = ViewAnimationUtils.createCircularReveal(searchCard, cx, cy, 0f, finalRadius)
        circularReveal.interpolator = AccelerateDecelerateInterpolator()
        circularReveal.duration = 200
        circularReveal.start()
        // Expands the SearchView into its editable state rather than leaving it as an icon.
        searchView.isIconified = false
        // A failed registration leaves the search open without fetched results.
        try {
            receiver = SavedSearchReceiver(this)
            act.registerReceiver(receiver, IntentFilter("onSearchFetched"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    public fun updateSuggestions(query: String) {
        // The preference defaults to true; when it is false, query changes leave the overlay
        // untouched.
        if (preferences.getBoolean("search_suggestions", true)) {
            try {
                // A non-empty query swaps the history list for the results list and starts a
                // fetch. Uri.encode percent-encodes the query, so "a b" is sent as "a%20b".
                if (query.isNotEmpty()) {
                    activity!!.findViewById<View>(R.id.suggestions_layout)!!.visibility = View.VISIBLE
                    suggestionsList.visibility = View.GONE
                    resultsList.visibility = View.VISIBLE
                    updateSearchUrl()
                    WebDataStore.fetchPeople(activity, searchUrl, Uri.encode(query))
                    progressBar.visibility = View.VISIBLE
                    suggestionsLayout.visibility = View.VISIBLE
                    val view = activity.findViewById<TextView>(R.id.search_more_title)!!
                    view.text = activity.resources.getString(R.string.see_more_results)
                } else {
                    activity!!.findViewById<View>(R.id.suggestions_layout)!!.visibility = View.GONE
                    suggestionsList.visibility = View.VISIBLE
                    resultsList.visibility = View.GONE
                    WebDataStore.currentQueue?.let { RequestQueueHolder.getInstance(activity).getRequestQueue().cancelAll("people") }
                    progressBar.visibility = View.GONE
                    suggestionsLayout.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the chosen history entry as a URL, then closes the overlay.
     */
    override fun onHistoryOpened(query: String?) {
        AppUtils.openUrl(query, activity!!)
        hideSearch()
    }

    /**
     * Checks the boxes in the order people, pages, events, groups, and the first checked box sets
     * the URL. Because onClick keeps at most one box checked, the order matters only if the layout
     * checks more than one. With no box checked, the general "top" search is used.
     */
    fun updateSearchUrl() {
        searchUrl = when {
            activity!!.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isChecked -> "https://mbasic.facebook.com/search/people/?q="
            activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isChecked -> "https://mbasic.facebook.com/search/pages/?q="
            activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isChecked -> "https://mbasic.facebook.com/search/events/?q="
            activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isChecked -> "https://mbasic.facebook.com/search/groups/?q="
            else -> "https://mbasic.facebook.com/search/top/?q="
        }
    }

    /**
     * Long presses are left entirely to AppUtils.handleHistoryLongPress.
     */
    override fun onHistoryLongPressed(query: String?) {
        AppUtils.handleHistoryLongPress(query, activity!!)
    }

    /**
     * A checkbox has already toggled itself when this runs, so the tapped filter is now checked.
     * Each filter branch clears the other three, so the filters behave like a radio group.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.search_back -> hideSearch()
            R.id.filter_people_check -> {
                activity!!.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isChecked = false

                // The chosen box is made unclickable so a second tap can't uncheck it and leave no
                // filter selected; the others become tappable again.
                activity.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isClickable = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isClickable = true

                // Reruns the search under the new filter with the current text; an empty query
                // just shows the history again.
                updateSuggestions(searchView.query.toString())
            }
            R.id.filter_pages_check -> {
                activity!!.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isChecked = false

                activity.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isClickable = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isClickable = true

                // Same rerun as the people branch, now with the pages URL.
                updateSuggestions(searchView.query.toString())
            }
            R.id.filter_events_check -> {
                activity!!.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isChecked = false

                activity.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isClickable = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isClickable = true

                // Same rerun as the people branch, now with the events URL.
                updateSuggestions(searchView.query.toString())
            }
            R.id.filter_groups_check -> {
                activity!!.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isChecked = false
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isChecked = false

                activity.findViewById<AppCompatCheckBox>(R.id.filter_people_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_pages_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_events_check)!!.isClickable = true
                activity.findViewById<AppCompatCheckBox>(R.id.filter_groups_check)!!.isClickable = false

                // Same rerun as the people branch, now with the groups URL.
                updateSuggestions(searchView.query.toString())
            }
            // "See more results" always opens the general top-search page on the touch host,
            // whichever filter is checked. It carries the encoded query and then closes the
            // overlay.
            R.id.search_more -> {
                AppUtils.openUrl("https://touch.facebook.com/search/top/?q=${Uri.encode(searchView.query.toString())}", activity!!)
                hideSearch()
            }
        }
    }
}
