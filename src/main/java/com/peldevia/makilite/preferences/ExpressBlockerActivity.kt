/*
 * Edits a list of blocked hour ranges kept by PinStorage under the key "blocked_hours_keywords"
 * and shows them through HoursAdapter in the recycler view. The floating button leads through
 * three dialogs: pick a start time, pick an end time, then confirm. On OK the two times go to
 * SaveRangeListener as HH:mm strings. The adapter's items are written back on every pause and on
 * destroy.
 */
package com.peldevia.makilite.preferences

import com.afollestad.materialdialogs.MaterialDialog
import app.main.shared.activities.BaseActivity
import app.main.shared.adapters.HoursAdapter
import app.main.shared.dialogs.MaterialDialogBuilder
import app.main.shared.models.BlockedHour
import app.main.shared.listeners.CancelListener
import app.main.shared.listeners.SaveRangeListener
import app.main.shared.utils.PinStorage
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.peldevia.maki.R
import com.afollestad.materialdialogs.datetime.timePicker
import kotlinx.android.synthetic.main.activity_favorites.*
import java.util.Calendar

class ExpressBlockerActivity : BaseActivity() {
    var blockedHours = ArrayList<BlockedHour>()
    var hoursAdapter: HoursAdapter? = null

    override fun getLayoutId() = R.layout.activity_favorites

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Loads under the same key that onPause and onDestroy write to.
        blockedHours = PinStorage.loadBlockedHours(this, "blocked_hours_keywords")

        recycler_view.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        recycler_view.setEmptyView(findViewById(R.id.list_empty))

        hoursAdapter = HoursAdapter(this, blockedHours)

        recycler_view.setAdapter(hoursAdapter)

        fab.setOnClickListener {
            val builder = MaterialDialog(this)
            builder.title(R.string.select_start_time)
            // Only the start time is chosen here. The calendar is passed on to the second picker,
            // and nothing is stored yet.
            builder.timePicker { _, calendar ->
                showEndTimeDialog(calendar)
            }
            builder.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reads the adapter's items, so the list must have been built in onCreate.
        PinStorage.saveBlockedHours(hoursAdapter!!.items, this, "blocked_hours_keywords")
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause as well keeps edits even when the activity is killed before onDestroy
        // runs.
        PinStorage.saveBlockedHours(hoursAdapter!!.items, this, "blocked_hours_keywords")
    }

    override fun onResume() {
        super.onResume()
        blockedHours = PinStorage.loadBlockedHours(this, "blocked_hours_keywords")
    }

    fun toggleKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Builds a 24-hour HH:mm string with zero padding. For example, hour 7 and minute 5 give
     * "07:05", and hour 13 and minute 45 give "13:45".
     */
    private fun formatTime(hours: Calendar): String {
        val hour = hours[Calendar.HOUR_OF_DAY]
        val minute = hours[Calendar.MINUTE]
        val sb = StringBuilder()
        sb.append(if (hour < 10) "0" else "")
                .append(hour).append(":").append(if (minute < 10) "0$minute" else "$minute")
        return sb.toString()
    }


    /**
     * The start calendar is captured by the end picker's callback. Start and end are passed on in
     * the order picked, so a range such as 22:00 to 06:00 reaches SaveRangeListener as given.
     */
    private fun showEndTimeDialog(start: Calendar) {

        val builder = MaterialDialog(this)
        builder.title(R.string.select_end_time)
        builder.timePicker { _, calendar ->


            val formattedStart = formatTime(start)

            val formattedEnd = formatTime(calendar)

            val tintDialog = MaterialDialogBuilder(this, R.style.EditTextTintTheme)
            tintDialog.title(R.string.lock_usage_title)
            tintDialog.icon(R.drawable.lock_clock_variant)
            // The listener receives only the formatted strings, not the Calendar objects.
            tintDialog.positiveButton(android.R.string.ok, SaveRangeListener(this, formattedStart, formattedEnd))
            tintDialog.negativeButton(android.R.string.cancel, CancelListener(this))
            tintDialog.show()
        }
        builder.show()
    }
}
