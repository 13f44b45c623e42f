/*
 * Binds a mutable list of keyword strings to rows that show the word and its first character. The
 * list passed in is used as is, so addItem and removals edit the caller's list directly. Tapping a
 * row opens a confirmation dialog themed to match the app. Confirming removes that word and
 * refreshes every row. When no words remain, it also hides the given RecyclerView and shows the
 * given empty layout.
 */
package com.peldevia.makilite.adapters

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
import app.social.core.dialogs.DialogBuilder
import es.dmoral.toasty.Toasty

class BlockedKeywordsAdapter(val context: Context, val postBlockedKeywords: ArrayList<String> , val recyclerView: RecyclerView, val emptyLayout: LinearLayout) :
    RecyclerView.Adapter<BlockedKeywordsAdapter.ViewHolderBookmark>() {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Lets the inner view holder reach this adapter to call notifyDataSetChanged after a removal.
     */
    var adapter: BlockedKeywordsAdapter? = this

    inner class ViewHolderBookmark(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, View.OnLongClickListener {
        val bookmarkHolder: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.bookmarkHolder)!!
        val title: TextView = itemView.findViewById<TextView>(R.id.name)!!
        val firstLetter: TextView = itemView.findViewById<TextView>(R.id.thumbnail)!!
        /**
         * Set again on every bind because holders are recycled, so the dialog always removes the
         * word currently shown in this row.
         */
        var word: String? = null

        fun bind(word: String) {
            this.word = word
            title.text = word
            // Shows only the first character as the thumbnail, so "Spoiler" displays "S".
            firstLetter.text = word.take(1)
            // The holder is its own click listener and is re-attached on each bind.
            bookmarkHolder.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val dialog = DialogBuilder(context)
            // Reads the same theme keys as the activity's add dialog, so both dialogs pick the
            // dark or light colors under the same rules.
            val k = PreferenceManager.getDefaultSharedPreferences(context)
            val isDark = k.getString("themes_preference", "") == "darktheme"
            val isBlueGreyDark = k.getString("themes_preference", "") == "bluegreydark"
            val isMredDark = k.getString("themes_preference", "") == "mreddark"

            if (isDark || isBlueGreyDark || isMredDark || k.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(context)) {
                dialog.setBackgroundColorRes(R.color.drawer_back)
                dialog.setTopColorRes(R.color.drawer_back)
                dialog.setButtonsColorRes(R.color.colorPrimary)
            } else {
                dialog.setBackgroundColorRes(R.color.white)
                dialog.setTopColorRes(R.color.white)
                dialog.setButtonsColorRes(R.color.black)
            }

            dialog.setTitle(context.resources.getString(R.string.remove_keyword))
            dialog.setMessage(context.resources.getString(R.string.remove_keyword_summary))
            dialog.setPositiveButton(R.string.ok, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Removes the first entry equal to word. If a keyword was added twice,
                            // each confirmation removes only one copy.
                            postBlockedKeywords.remove(word)
                            adapter!!.notifyDataSetChanged()
                            // itemCount is read after the removal, so removing the last keyword
                            // takes it from 1 to 0 and switches to the empty layout.
                            if (itemCount == 0){
                                recyclerView.visibility = RecyclerView.GONE
                                emptyLayout.visibility = LinearLayout.VISIBLE
                            }
                            Toasty.info(
                                context,
                                context.resources.getString(R.string.removed),
                                Toast.LENGTH_LONG,
                                true
                            ).show()
                        }
                })
            dialog.setNegativeButton(R.string.cancel, null)
            dialog.show()
        }

        override fun onLongClick(v: View): Boolean {
            postBlockedKeywords.remove(word)
            adapter!!.notifyDataSetChanged()
            Toasty.info(context, context.resources.getString(R.string.removed), Toast.LENGTH_LONG, true).show()
            return true
        }

    }

    /**
     * Appends to the end, so a new keyword shows last. Duplicates become separate rows, and
     * notifyDataSetChanged rebinds every row.
     */
    fun addItem(bookmark: String) {
        postBlockedKeywords.add(bookmark)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolderBookmark, position: Int) {
        // Indexes the list directly; positions stay in range because getItemCount reports the same
        // list's size.
        val bookmark = postBlockedKeywords[position]
        holder.bind(bookmark)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBookmark {
        val view = layoutInflater.inflate(R.layout.keywords_layout, parent, false)
        return ViewHolderBookmark(view)
    }


    override fun getItemCount(): Int {
        return postBlockedKeywords.size
    }

}
