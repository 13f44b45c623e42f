/*
 * Edits a list of keyword strings stored by PinStorage under a preference key. The key comes from
 * the intent extra "inputPreference" and the toolbar title from the extra "title". Keywords are
 * shown through KeywordsAdapter, and the floating button opens a text-input dialog that appends
 * non-empty entries to the adapter's items. Those items are saved on every pause and on destroy.
 */
package com.peldevia.makilite.preferences

import app.main.shared.activities.BaseActivity
import app.main.shared.adapters.KeywordsAdapter
import app.main.shared.dialogs.MaterialDialogBuilder
import app.main.shared.utils.PinStorage
import app.main.shared.utils.ToastUtils
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.peldevia.maki.R
import kotlinx.android.synthetic.main.activity_favorites.*

class KeywordsActivity : BaseActivity() {

    // Taken from the intent without a check. It is null when the extra is absent and is passed to
    // PinStorage as is.
    private var preferenceKey: String? = null

    var keywordsAdapter: KeywordsAdapter? = null

    private var keywords = ArrayList<String>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent

        preferenceKey = intent.getStringExtra("inputPreference")

        val title = intent.getStringExtra("title")

        keywords = PinStorage.loadKeywords(this, preferenceKey )

        recycler_view.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        recycler_view.setEmptyView(findViewById<View>(R.id.list_empty))

        keywordsAdapter = KeywordsAdapter(this, keywords)

        recycler_view.setAdapter(keywordsAdapter)

        fab.setOnClickListener {
            val builder = MaterialDialogBuilder(this)
            builder.title(R.string.add_keyword)
            builder.icon(R.drawable.star)
            builder.positiveButton(android.R.string.ok, object : MaterialDialogBuilder.TextInputCallback {
                override fun onTextInput(text: String?) {
                    // The keyboard is hidden on both OK and Cancel.
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                    // Null or empty input only shows a toast. Any other text is appended, even if
                    // the list already holds it.
                    if (text.isNullOrEmpty()) {
                        ToastUtils.showToast(R.string.cant_add_keyword, this@KeywordsActivity)
                    } else {
                        // Adds to the adapter's own list and redraws the whole list. The change is
                        // persisted at the next pause.
                        keywordsAdapter!!.items.add(text)
                        keywordsAdapter!!.notifyDataSetChanged()
                    }
                }
            })
            builder.negativeButton(android.R.string.cancel, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                }
            })
            builder.show()

        }
        // Set after the list is built. It is null when the "title" extra is missing.
        toolbar!!.title = title
    }

    override fun onDestroy() {
        super.onDestroy()
        PinStorage.saveKeywords(keywordsAdapter!!.items, this, preferenceKey)
    }

    override fun onPause() {
        super.onPause()
        // Writes the adapter's items under the same key they were loaded from, so the list
        // survives the activity being killed before onDestroy.
        PinStorage.saveKeywords(keywordsAdapter!!.items, this, preferenceKey)
    }

    override fun onResume() {
        super.onResume()
        // Reloads into the field only. The adapter keeps the list it was given in onCreate.
        keywords = PinStorage.loadKeywords(this, preferenceKey)
    }

    override fun getLayoutId() = R.layout.activity_favorites
}
