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
        try {
            val time = DateFormat.getDateTimeInstance().format(Date())
            // The locale's date-time text is stripped of spaces, slashes, colons, dots and commas,
            // so the file name holds no path separator.
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/maki_backup_" + time.replace(" ", "").replace("/", "").replace(":", "").replace(".", "").replace(",", "") + ".txt"
            fos = FileOutputStream(File(path))
            fos.write(text.toByteArray())
        } catch (ignored: IOException) {
            ignored.printStackTrace()
        } finally {
            fos?.let {
                try {
                    it.close()
                    // Runs only when the stream was opened and then closed without error.
                    activity.runOnUiThread(SavedNavToast(this))
                } catch (ignored: IOException) {
                    ignored.printStackTrace()
                }
            }
        }
    }
}
