/*
 * Shows the blocked post keywords stored under "post_blocked_keywords", lets the user add more
 * through a text dialog, and saves the list when the screen pauses or is destroyed. onCreate loads
 * the list and passes that same ArrayList to BlockedKeywordsAdapter. Adding or removing through
 * the adapter therefore changes the list that is later saved from adapter.postBlockedKeywords.
 * Only one of the recycler and the empty-state layout is visible at a time. onCreate picks one
 * from the starting count, the add dialog switches to the recycler when the first keyword arrives,
 * and the adapter switches back when the last one is removed.
 */
package com.peldevia.makilite.activities

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.peldevia.makilite.R
import com.peldevia.makilite.adapters.BlockedKeywordsAdapter
import app.base.ThemedActivity
import app.browser.support.WebDataStore
import app.browser.support.WebThemeInjector
import app.dialog.TextInputDialog

class RemoveByKeywordActivity : ThemedActivity() {
    var adapter: BlockedKeywordsAdapter? = null
    var emptyLayout: LinearLayout? = null
    var pinsRecycler: RecyclerView? = null
    lateinit var preferencesUtility: WebDataStore
    /**
     * Starts empty and is replaced in onCreate by the stored list; the adapter is built around
     * that loaded instance.
     */
    var listOfKeywords: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferencesUtility = WebDataStore()
        var fab: FloatingActionButton = findViewById<FloatingActionButton>(R.id.fab)!!

        try {
            listOfKeywords = WebDataStore.loadTitles(this, "post_blocked_keywords")
            pinsRecycler = findViewById<RecyclerView>(R.id.pins_recyclerView)
            emptyLayout = findViewById<LinearLayout>(R.id.empty_layout)
            pinsRecycler!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            // The adapter gets the recycler and empty layout so it can hide one and show the other
            // itself when its last keyword is removed.
            adapter = BlockedKeywordsAdapter(this, listOfKeywords, pinsRecycler!!, emptyLayout!!)
            pinsRecycler!!.adapter = adapter
        } catch (e:Exception){

        }

        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val dialog = TextInputDialog(this@RemoveByKeywordActivity, R.style.EditTextTintTheme)
                dialog.setTitle(R.string.blocked_keywords)
                // The fixed dark themes always get the dark dialog. Because && binds tighter than
                // ||, "auto_night" only counts while WebThemeInjector.isAutoNightTime is true.
                val isDark = preferences.getString("themes_preference", "") == "darktheme"
                val isBlueGreyDark = preferences.getString("themes_preference", "") == "bluegreydark"
                val isMredDark = preferences.getString("themes_preference", "") == "mreddark"

                if (isDark || isBlueGreyDark || isMredDark || preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this@RemoveByKeywordActivity)) {
                    dialog.setBackgroundColorRes(R.color.drawer_back)
                    dialog.setTopColorRes(R.color.drawer_back)
                    dialog.setButtonsColorRes(R.color.colorPrimary)
                } else {
                    dialog.setBackgroundColorRes(R.color.white)
                    dialog.setTopColorRes(R.color.white)
                    dialog.setButtonsColorRes(R.color.black)
                }

                dialog.setIcon(R.drawable.blacklist)
                dialog.setPositiveButton(android.R.string.ok, object: TextInputDialog.OnTextEnteredListener {
                            override fun onTextEntered(text: String) {
                                // This is checked before addItem because with no items the
                                // recycler is hidden. It must be made visible, and the empty
                                // layout hidden, before the first keyword goes in. A count of 0
                                // here becomes 1 after addItem.
                                if (adapter!!.itemCount == 0){
                                    pinsRecycler!!.visibility = View.VISIBLE
                                    findViewById<View>(R.id.empty_layout)!!.visibility = View.GONE
                                }
                                // Hides the soft keyboard left open by the dialog's text field
                                // before the list changes.
                                closeKeyboard()
                                adapter!!.addItem(text)
                            }
                        })
                dialog.setNegativeButton(android.R.string.cancel, object: View.OnClickListener{
                            override fun onClick(p0: View?) {
                                closeKeyboard()
                            }
                        })
                dialog.show()
            }
        })

        // Sets the starting visibility from the loaded list: zero keywords shows only the empty
        // layout, and any other count shows only the list.
        if (adapter!!.itemCount == 0){
            pinsRecycler!!.visibility = View.GONE
            emptyLayout!!.visibility = View.VISIBLE
        } else{
            pinsRecycler!!.visibility = View.VISIBLE
            emptyLayout!!.visibility = View.GONE
        }

        val toolbar: Toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        // Only the auto-night case recolors the toolbar black; the fixed dark theme values are not
        // checked here.
        if (preferences.getBoolean("auto_night", false) && WebThemeInjector.isAutoNightTime(this@RemoveByKeywordActivity)) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        }

        setSupportActionBar(toolbar)

        // Turns the home button into an up arrow that uses the chevron icon.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.chevron_left)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_keyword_list

    private fun closeKeyboard(){
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard is hidden for the window whichever
        // view has focus; 0 passes no hide flags.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Writes the adapter's list back under the same key onCreate read from; any exception
            // raised here is swallowed.
            WebDataStore.saveTitles(adapter!!.postBlockedKeywords, this, "post_blocked_keywords")
        } catch (e:Exception){

        }
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps the stored keywords current even if onDestroy is never
        // called.
        WebDataStore.saveTitles(adapter!!.postBlockedKeywords, this, "post_blocked_keywords")
    }

    override fun onResume() {
        super.onResume()
        listOfKeywords = WebDataStore.loadTitles(this, "post_blocked_keywords")
    }
}
