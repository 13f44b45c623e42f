/*
 * Writes the given text to a timestamped .txt file in the public Downloads directory each time it
 * is invoked. It reports success by posting a SavedNavToast to the activity's UI thread. Failures
 * are only printed.
 */
package app.base

import android.os.Environment
import com.peldevia.makibase.activities.BackupActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.util.Date

class BackupWriter(@JvmField val activity: BackupActivity, val text: String) : () -> Unit {
    override fun invoke() {
        var fos: FileOutputStream? = null
        var written = false
        try {
            val time = DateFormat.getDateTimeInstance().format(Date())
            // The formatted date-time has its spaces, slashes, colons, dots and commas stripped so
            // it fits in one file name; a time shown as "3:04:05 PM" adds "30405PM".
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/maki_backup_" + time.replace(" ", "").replace("/", "").replace(":", "").replace(".", "").replace(",", "") + ".txt"
            fos = FileOutputStream(File(path))
            fos.write(text.toByteArray())
            // This is set only after write returns, so an exception in write leaves it false and
            // no toast is shown.
            written = true
        } catch (ignored: IOException) {
            ignored.printStackTrace()
        } finally {
            // fos stays null if opening the stream failed, so nothing is closed and no toast is
            // posted.
            fos?.let {
                try {
                    it.close()
                    // Runs only when the text was written and the stream then closed without error.
                    if (written) {
                        activity.runOnUiThread(SavedNavToast(this))
                    }
                } catch (ignored: IOException) {
                    ignored.printStackTrace()
                }
            }
        }
    }
}
