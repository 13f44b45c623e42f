/*
 * Shows blocked keyword strings in a RecyclerView and lets the user remove them. The adapter holds
 * the caller's ArrayList by reference, so addKeyword and the removals in the view holder change
 * that same list. Each change is followed by notifyDataSetChanged, which redraws every row.
 * Tapping a row opens a themed confirmation dialog whose OK action removes the keyword. When that
 * empties the list, the RecyclerView is swapped for the supplied empty-state layout.
 */
package com.peldevia.makilite.utils

import android.content.Context
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.peldevia.makilite.R
import com.peldevia.makilite.lovely.LovelyStandardDialog

import es.dmoral.toasty.Toasty

class BlockedKeywordsAdapter : RecyclerView.Adapter<BlockedKeywordsAdapter.ViewHolderBookmark> {
    private val context: Context
    private val layoutInflater: LayoutInflater
    /**
     * This is the caller's list, not a copy; row positions index straight into it, so it must
     * change only alongside a notify call.
     */
    val postBlockedKeywords: ArrayList<String>
    val recyclerView: RecyclerView
    /**
     * Set to this in the constructor, so the adapter!! calls in the holder never see null.
     */
    private var adapter: BlockedKeywordsAdapter? = null
    val emptyLayout: LinearLayout

    constructor(context: Context, postBlockedKeywords: ArrayList<String>, recyclerView: RecyclerView, emptyLayout: LinearLayout) {
        this.context = context
        this.postBlockedKeywords = postBlockedKeywords
        this.recyclerView = recyclerView
        layoutInflater = LayoutInflater.from(context)
        adapter = this
        this.emptyLayout = emptyLayout
    }

    fun addKeyword(bookmark: String) {
        postBlockedKeywords.add(bookmark)
        // A full refresh rather than an insert notification; the new keyword appears as the last
        // row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBookmark {
        val view = layoutInflater.inflate(R.layout.keywords_layout, parent, false)
        return ViewHolderBookmark(view)
    }

    override fun onBindViewHolder(holder: ViewHolderBookmark, position: Int) {
        holder.bindKeyword(postBlockedKeywords[position])
    }

    override fun getItemCount(): Int {
        return postBlockedKeywords.size
    }

    inner class ViewHolderBookmark : RecyclerView.ViewHolder,
            View.OnClickListener, View.OnLongClickListener{
        /**
         * Remembered at bind time so the click handlers know which entry to remove, since the
         * holder is reused for other positions.
         */
        private var keyword: String? = null
        private val container: RelativeLayout
        private val nameView: TextView
        private val thumbnailView: TextView

        internal constructor(itemView: View) : super(itemView) {
            container = itemView.findViewById(R.id.bookmarkHolder)
            nameView = itemView.findViewById(R.id.name)
            thumbnailView = itemView.findViewById(R.id.thumbnail)

        }

        internal fun bindKeyword(word: String) {
            this.keyword = word
            nameView.text = word
            // The thumbnail is the first character, e.g. "spam" shows "s"; the word must be
            // non-empty for substring(0, 1) to succeed.
            thumbnailView.text = word.substring(0, 1)
            // Only the container gets a click listener here, set again on each bind and pointing
            // at this holder.
            container.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val dialog = LovelyStandardDialog(context)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // All three flags compare the same preference value, so at most one of them is true.
            val darkTheme = prefs.getString("themes_preference", "") == "darktheme"
            val blueGreyDark = prefs.getString("themes_preference", "") == "bluegreydark"
            val mredDark = prefs.getString("themes_preference", "") == "mreddark"
            // Dark themes, or automatic night mode while it is night, get the dark dialog colors
            if (darkTheme || blueGreyDark || mredDark || prefs.getBoolean("auto_night", false) && ThemeUtils.isNightTime(context)) {
                dialog.setTopColorRes(R.color.drawer_back)
                dialog.setBackgroundColorRes(R.color.drawer_back)
                dialog.setButtonsColorRes(R.color.colorPrimary)
            } else {
                dialog.setTopColorRes(R.color.white)
                dialog.setBackgroundColorRes(R.color.white)
                dialog.setButtonsColorRes(R.color.black)
            }
            dialog.setTitle(context.resources.getString(R.string.remove_keyword))
            dialog.setMessage(context.resources.getString(R.string.remove_keyword_summary))

            dialog.setPositiveButton(R.string.ok) {
                // remove drops the first equal string, so with ["ads", "news", "ads"] tapping
                // either "ads" row removes the one at index 0.
                postBlockedKeywords.remove(keyword)
                adapter!!.notifyDataSetChanged()
                // itemCount reads the list size after the removal, so this fires only when the
                // last keyword was just removed.
                if (itemCount == 0) {
                    recyclerView.visibility = View.GONE
                    emptyLayout.visibility = View.VISIBLE
                }
                Toasty.b(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            }
            dialog.setNegativeButton(R.string.cancel, null)
            dialog.show()
        }

        override fun onLongClick(v: View): Boolean {
            // Removes at once with no dialog; returning true tells the view the long press was
            // consumed.
            postBlockedKeywords.remove(keyword)
            adapter!!.notifyDataSetChanged()
            Toasty.b(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            return true
        }
    }
}
