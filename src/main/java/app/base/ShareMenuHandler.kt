/*
 * Handles item clicks from the photo screen's share menu as a function object that takes the
 * chosen MenuItem. Each call first closes the bottom sheet if it is open. Until the activity
 * reports its page as loaded, the handler shows a wait toast and does nothing else. Once the page
 * is loaded, it either copies the activity's url to the clipboard as a URI clip or hands that url
 * to another app through a view intent.
 */
package app.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.peldevia.maki.R
import es.dmoral.toasty.Toasty

/**
 * Handler class for [PhotoActivity] share menu
 */
class ShareMenuHandler(private val activity: PhotoActivity) : (MenuItem) -> Boolean {
    override operator fun invoke(itemChosen: MenuItem): Boolean {
        // The sheet is dismissed before the load check, so it closes even when the action is then
        // refused.
        if (activity.bottomSheetLayout.isSheetShowing) activity.bottomSheetLayout.dismissSheet()
        if (!activity.pageLoaded) {
            Toasty.info(activity, activity.getString(R.string.wait), Toast.LENGTH_LONG, false).show()
            // Returning true here still marks the click as handled, even though no action ran.
            return true
        }

        when (itemChosen.itemId) {
            R.id.photo_link -> {
                val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(
                    ClipData.newUri(activity.contentResolver, "", Uri.parse(activity.url))
                )

                Toasty.custom(
                    activity, activity.getString(R.string.content_copy_link_done),
                    AppCompatResources.getDrawable(activity, R.drawable.ic_check_white_24dp),
                    ContextCompat.getColor(activity, R.color.successColor),
                    ContextCompat.getColor(activity, R.color.defaultTextColor),
                    Toast.LENGTH_LONG, false, true
                ).show()
            }
            R.id.open_in -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(activity.url)
                activity.startActivity(i)
            }
        }

        // Ids not matched above fall through the when and are still reported as handled.
        return true
    }
}
