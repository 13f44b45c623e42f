/*
 * Lists blocked pages, each a BookmarkItem with a title and URL, in a RecyclerView. A page is
 * removed after the user confirms in a themed DialogBuilder dialog. The caller's ArrayList is held
 * by reference and changed in place, and every change is followed by notifyDataSetChanged, which
 * rebinds all visible rows. When a removal leaves the list empty, the RecyclerView is hidden and
 * the supplied empty layout is shown instead. The view holder reaches the list, the layouts and
 * the adapter through its inner-class link.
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
import app.browser.support.WebThemeInjector
import app.common.model.BookmarkItem
import app.social.core.dialogs.DialogBuilder

import es.dmoral.toasty.Toasty

class BlockedPagesAdapter : RecyclerView.Adapter<BlockedPagesAdapter.ViewHolderBookmark>{
    private val context : Context
    private val layoutInflater: LayoutInflater
    /**
     * The caller's list of pages, shared rather than copied; positions passed to onBindViewHolder
     * index directly into it.
     */
    val postBlockedKeywords: ArrayList<BookmarkItem>
    val emptyLayout: LinearLayout
    val recyclerView: RecyclerView
    /**
     * Assigned this in the constructor so the holder can call notifyDataSetChanged through
     * adapter!!.
     */
    private var adapter: BlockedPagesAdapter? = null

    constructor(context: Context, postBlockedKeywords: ArrayList<BookmarkItem>, recyclerView: RecyclerView, emptyLayout: LinearLayout) {
        this.context = context
        this.postBlockedKeywords = postBlockedKeywords
        this.recyclerView = recyclerView
        layoutInflater = LayoutInflater.from(context)
        adapter = this
        this.emptyLayout = emptyLayout
    }

    override fun onBindViewHolder(holder: ViewHolderBookmark, position: Int) {
        holder.bindPage(postBlockedKeywords[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBookmark {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = layoutInflater.inflate(R.layout.blockedpages_layout, parent, false)
        return ViewHolderBookmark(view)
    }

    override fun getItemCount(): Int {
        return postBlockedKeywords.size
    }

    inner class ViewHolderBookmark : RecyclerView.ViewHolder,
            View.OnClickListener, View.OnLongClickListener {
        /**
         * Set on each bind so the handlers act on the item currently shown, since holders are
         * recycled across positions.
         */
        private var page: BookmarkItem? = null
        private val container: RelativeLayout
        private val nameView: TextView
        private val linkView: TextView
        private val thumbnailView: TextView

        internal constructor(itemView: View) : super(itemView) {
            // The !! makes a missing id in blockedpages_layout fail here with a
            // NullPointerException rather than later at bind time.
            container = itemView.findViewById<RelativeLayout>(R.id.bookmarkHolder)!!
            nameView = itemView.findViewById<TextView>(R.id.name)!!
            linkView = itemView.findViewById<TextView>(R.id.link)!!
            thumbnailView = itemView.findViewById<TextView>(R.id.thumbnail)!!

        }

        internal fun bindPage(blockedPage: BookmarkItem) {
            this.page = blockedPage
            // Takes the first character of the title, e.g. a title of "News" shows "N"; an empty
            // title would make substring(0, 1) throw.
            thumbnailView.text = blockedPage.title.substring(0, 1)
            nameView.text = blockedPage.title
            linkView.text = blockedPage.url
            container.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val dialog = DialogBuilder(context)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The three theme comparisons read the same preference, so at most one matches. Auto
            // night is consulted only when none matches, because && binds tighter than ||.
            val darkTheme = prefs.getString("themes_preference", "") == "darktheme"
            val blueGreyDark = prefs.getString("themes_preference", "") == "bluegreydark"
            val mredDark = prefs.getString("themes_preference", "") == "mreddark"
            // Dark themes, or automatic night mode while it is night, get the dark dialog colors
            if (darkTheme || blueGreyDark || mredDark || prefs.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(context)) {
                dialog.setTopColorRes(R.color.drawer_back)
                dialog.setBackgroundColorRes(R.color.drawer_back)
                dialog.setButtonsColorRes(R.color.colorPrimary)
            } else {
                dialog.setTopColorRes(R.color.white)
                dialog.setBackgroundColorRes(R.color.white)
                dialog.setButtonsColorRes(R.color.black)
            }
            dialog.setTitle(context.resources.getString(R.string.remove_page))
            dialog.setMessage(context.resources.getString(R.string.remove_page_summary))

            dialog.setPositiveButton(R.string.ok) {
                // Removes this exact BookmarkItem instance (it keeps Object's equals).
                postBlockedKeywords.remove(page)
                adapter!!.notifyDataSetChanged()
                // Checked after the removal and refresh, so it triggers only when the page just
                // removed was the last one.
                if (itemCount == 0) {
                    recyclerView.visibility = View.GONE
                    emptyLayout.visibility = View.VISIBLE
                }
                Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            }
            dialog.setNegativeButton(R.string.cancel, null)
            dialog.show()
        }

        /**
         * Drops the page right away without confirmation; returning true marks the long press as
         * consumed.
         */
        override fun onLongClick(v: View): Boolean {
            postBlockedKeywords.remove(page)
            adapter!!.notifyDataSetChanged()
            Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            return true
        }
    }
}
