/*
 * Handles the video player's share menu as a function object that takes the chosen MenuItem,
 * closing the bottom sheet first on every call. The link and open actions read the player's
 * currentUrl and show a wait toast while it is still null. This per-action null check takes the
 * place of a single page-loaded check. The audio item toggles between the stored volume and
 * silence, using the player's isReady flag as the switch. It also rewrites the item's title and
 * icon so that the next press does the opposite.
 */
package app.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.widget.Toast
import com.peldevia.maki.R
import es.dmoral.toasty.Toasty

/**
 * Handler class for [VideoPlayerActivity] share menu
 */
class VideoMenuHandler(private val viewer: VideoPlayerActivity) :
    (MenuItem) -> Boolean {
    override operator fun invoke(itemChosen: MenuItem): Boolean {
        val itemId = itemChosen.itemId
        if (viewer.bottomSheetLayout.isSheetShowing)
            viewer.bottomSheetLayout.dismissSheet()

        when (itemId) {
            R.id.photo_link -> {
                // currentUrl is checked before Uri.parse because parsing needs a non-null string.
                if (viewer.currentUrl != null) {
                    val clipboardManager = viewer.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(
                        ClipData.newUri(viewer.contentResolver, "", Uri.parse(viewer.currentUrl))
                    )

                    Toasty.info(
                        viewer, viewer.getString(R.string.content_copy_link_done),
                        Toast.LENGTH_LONG, false
                    ).show()
                } else
                    Toasty.info(viewer, viewer.getString(R.string.wait), Toast.LENGTH_LONG, false).show()
            }
            R.id.open_in -> {
                // The same null guard as the copy action, so both items give the same wait toast
                // before a url exists.
                if (viewer.currentUrl != null) {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(viewer.currentUrl)
                    viewer.startActivity(i)
                } else
                    Toasty.info(viewer, viewer.getString(R.string.wait), Toast.LENGTH_LONG, false).show()
            }
            R.id.audio_setting -> {
                // When isReady is true, the last toggle muted the player, so this branch restores
                // viewer.volume and clears the flag.
                if (viewer.isReady) {
                    viewer.exoPlayer.setVolume(viewer.volume)
                    itemChosen.setTitle(R.string.mute_audio)
                    itemChosen.setIcon(R.drawable.volume_high)
                    viewer.isReady = false
                } else {
                    // A volume of zero silences the audio without pausing, so playback keeps
                    // running.
                    viewer.exoPlayer.setVolume(0F)
                    itemChosen.setTitle(R.string.unmute_audio)
                    itemChosen.setIcon(R.drawable.volume_off)
                    viewer.isReady = true
                }
            }
        }

        // true marks every item as handled, including ids that none of the branches match.
        return true
    }
}
