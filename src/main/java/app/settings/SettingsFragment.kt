/*
 * Builds a settings screen from a preference XML resource and drives it through one
 * SharedPreferences instance. While "maki_plus" reads true, which is also its default when the key
 * is absent, tapping a folder or blocking entry opens the PlusActivity instead. Switching on a
 * gated switch also opens it, and the change listener then flips the switch back off. Otherwise,
 * folder entries open a FileChooser after a storage-permission check, and turning on auto_night
 * leads through two time-picker dialogs that save the range. onCreatePreferences must run first,
 * because it sets prefs and the switch fields that the listener and lifecycle methods use.
 */
package app.settings

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference
import app.common.AppUtils
import app.common.model.DownloadDirectory
import app.core.storage.chooser.FileChooser
import app.core.storage.chooser.config.ChooserConfig
import app.filepicker.PathCallback
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.datetime.timePicker
import com.peldevia.makibase.preferences.ExpressBlockerActivity
import com.peldevia.maki.R
import java.util.Calendar

@SuppressLint("UseRequireInsteadOfGet")
class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {
  /**
   * Set in onCreatePreferences and read by every other method, so none of them may run before it.
   */
  lateinit var prefs: SharedPreferences
  lateinit var picturesFolderPref: Preference
  lateinit var videosFolderPref: Preference
  lateinit var filesFolderPref: Preference
  /**
   * These are found by key and later dereferenced with !!, so the XML must define each key.
   */
  var hideAdsPref: SwitchPreference? = null
  var autoNightPref: SwitchPreference? = null
  var blockHoursSwitch: SwitchPreference? = null
  var quickbarPref: SwitchPreference? = null
  /**
   * Kept in a field so onResume and onPause register and unregister the same instance.
   */
  private var prefListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.special)
    prefs = PreferenceManager.getDefaultSharedPreferences(activity)

    hideAdsPref = findPreference("hide_ads")
    autoNightPref = findPreference("auto_night")
    blockHoursSwitch = findPreference("block_hours_switch")
    quickbarPref = findPreference("quickbar_pref")

    // Only a click listener is attached here; no field keeps this entry.
    val customActivitiesPref : Preference = findPreference("block_hours")!!

    customActivitiesPref.onPreferenceClickListener = this

    picturesFolderPref = findPreference<Preference>("pictures_download_folder")!!
    picturesFolderPref.onPreferenceClickListener = this
    picturesFolderPref.summary = AppUtils.getPicturesFolder(prefs)

    videosFolderPref = findPreference<Preference>("videos_download_folder")!!
    videosFolderPref.onPreferenceClickListener = this
    videosFolderPref.summary = AppUtils.getVideosFolder(prefs)

    filesFolderPref = findPreference<Preference>("files_download_folder")!!
    filesFolderPref.onPreferenceClickListener = this
    filesFolderPref.summary = AppUtils.getFilesFolder(prefs)

    // While "maki_plus" is set, enabling a switch opens the plus screen and turns the switch back off
    prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
      val preference: TwoStatePreference?
      when (key ?: return@OnSharedPreferenceChangeListener) {
        "block_hours_switch" -> {
          // The second check returns once the switch is off, so the write made by unchecking at
          // the end of the listener re-enters here and stops instead of looping.
          if (!prefs.getBoolean("maki_plus", true)) return@OnSharedPreferenceChangeListener
          if (!prefs.getBoolean("block_hours_switch", true)) return@OnSharedPreferenceChangeListener
          // The Intent is an action string built from the app package plus ".PlusActivity".
          startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          preference = blockHoursSwitch
        }
        "hide_ads" -> {
          if (!prefs.getBoolean("maki_plus", true)) return@OnSharedPreferenceChangeListener
          if (!prefs.getBoolean("hide_ads", true)) return@OnSharedPreferenceChangeListener
          startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          preference = hideAdsPref
        }
        "quickbar_pref" -> {
          if (!prefs.getBoolean("maki_plus", true)) return@OnSharedPreferenceChangeListener
          if (!prefs.getBoolean("quickbar_pref", true)) return@OnSharedPreferenceChangeListener
          startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          preference = quickbarPref
        }
        "auto_night" -> {
          // auto_night behaves like the other switches only while the flag is set; without it,
          // switching on starts the time pickers.
          if (prefs.getBoolean("maki_plus", true)) {
            if (prefs.getBoolean("auto_night", true)) {
              startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
              preference = autoNightPref
            } else return@OnSharedPreferenceChangeListener
          } else {
            if (prefs.getBoolean("auto_night", true)) {
              // Nothing is saved until the end time is picked, because the end dialog is built and
              // shown inside the start picker's callback.
              val materialDialog = MaterialDialog(activity!!).apply {
                title(R.string.select_start_time)
                timePicker { _, datetime ->
                  val endTimeDialog = MaterialDialog(activity!!).apply {
                    title(R.string.select_end_time)
                    // This callback still sees datetime from the start picker, so both times are
                    // available at once.
                    timePicker { end_dialog, end_datetime ->
                      val startHour = datetime[Calendar.HOUR_OF_DAY]
                      val startMinute = datetime[Calendar.MINUTE]
                      val endHour = end_datetime[Calendar.HOUR_OF_DAY]
                      val endMinute = end_datetime[Calendar.MINUTE]
                      end_dialog.dismiss()

                      // The times go where the theme code reads them, as "HHmm" (7:05 is "0705"),
                      // plus the raw hour and minute.
                      prefs.edit().putString("startTime", formatTime(this@SettingsFragment, datetime).replace(":", "")).apply()
                      prefs.edit().putString("endTime", formatTime(this@SettingsFragment, end_datetime).replace(":", "")).apply()

                      // The raw hour and minute are stored beside the strings, for example 22 and
                      // 30 for 22:30.
                      prefs.edit().putInt("auto_start_hour", startHour).apply()
                      prefs.edit().putInt("auto_start_minute", startMinute).apply()

                      prefs.edit().putInt("auto_end_hour", endHour).apply()
                      prefs.edit().putInt("auto_end_minute", endMinute).apply()

                      // The toast uses the colon form, for example "22:30" to "07:05".
                      Toast.makeText(requireActivity(), getString(R.string.enabled_dark_mode_message, formatTime(this@SettingsFragment, datetime), formatTime(this@SettingsFragment, end_datetime)), Toast.LENGTH_LONG).show()
                    }
                  }

                  endTimeDialog.show()
                }
                onCancel {
                  // Only the start dialog has a cancel handler; unchecking persists false, which
                  // re-enters the listener and exits at the auto_night check.
                  autoNightPref!!.isChecked = false
                }
              }
              materialDialog.show()
              // Returning here skips the final uncheck, so the switch stays on after the times are
              // chosen.
              return@OnSharedPreferenceChangeListener
            }
            else return@OnSharedPreferenceChangeListener
          }
        }
        else -> return@OnSharedPreferenceChangeListener
      }

      // This runs only on the gated paths, each of which assigned preference.
      preference!!.isChecked = false
    }
  }

  companion object {
    // Zero-pads the hour and minute of the given time
    @JvmStatic
    fun formatTime(settingsFragment: SettingsFragment, date: Calendar): String {
      val hour_of_day = date[Calendar.HOUR_OF_DAY]
      val minute_of_hour = date[Calendar.MINUTE]
      return StringBuilder()
          .append(if (hour_of_day < 10) "0" else "")
          .append(hour_of_day)
          .toString() + ":" + if (minute_of_hour < 10) "0$minute_of_hour" else "$minute_of_hour"
    }
  }

  fun showFolderPicker(dir: DownloadDirectory) {
    // Each option is set on a fresh ChooserConfig; scheme falls back to R.array.default_light when
    // the chooser theme has none.
    val picOptions = ChooserConfig().apply {
      // This is the platform fragment manager of the activity, not the AndroidX one.
      fragmentManager = activity!!.fragmentManager
      val folderConfig = AppUtils.getChooserTheme(activity!!)
      actionSave = false
      showMemoryBar = true
      allowCustomPath = false
      allowAddFolder = true
      showHidden = false
      skipOverview = false
      hideFreeSpaceLabel = true
      resumeSession = false
      multipleSelection = false
      predefinedPath = null
      customFilter = null
      memoryBarHeight = 2f
      showInternalOnly = false
      applyCustomTheme = false
      type = "dir"

      scheme = folderConfig.scheme ?: activity!!.resources.getIntArray(R.array.default_light)
    }

    FileChooser(activity!!, picOptions).show()
    // The callback is assigned on FileChooser itself, so each call replaces the previous one. The
    // chosen dir is captured here.
    FileChooser.onSelectListener = PathCallback { path ->
      var modifiedPath = path
      // Store the folder relative to the external storage root
      if (modifiedPath.startsWith(Environment.getExternalStorageDirectory().toString())) {
        // For example, with root "/storage/emulated/0", "/storage/emulated/0/Download/x" is stored
        // as "/Download/x" with its leading slash; paths outside the root are stored whole.
        modifiedPath = modifiedPath.removePrefix(Environment.getExternalStorageDirectory().toString())
      }
      // The preference key comes from the DownloadDirectory value, so the stored path and the
      // refreshed summary match.
      prefs.edit().putString(dir.key, modifiedPath).apply()
      when (dir) {
        // DirectoryDownloads and any other value fall to the else branch and update the files
        // entry.
        DownloadDirectory.DirectoryPictures -> picturesFolderPref.summary = modifiedPath
        DownloadDirectory.DirectoryVideos -> videosFolderPref.summary = modifiedPath
        else -> filesFolderPref.summary = modifiedPath
      }
    }
  }

  /**
   * Each handled key returns true to consume the click; any other key returns false so default
   * handling proceeds.
   */
  override fun onPreferenceClick(preference: Preference): Boolean {
      return when (preference.key) {
        "pictures_download_folder" -> {
          if (prefs.getBoolean("maki_plus", true)) {
            startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          } else {
            // When permission is missing, this branch only sends the request; the picker is not
            // opened in this call.
            if (hasStoragePermission()) {
                showFolderPicker(DownloadDirectory.DirectoryPictures)
            } else {
              requestStoragePermission()
            }
          }
          true
        }
        "videos_download_folder" -> {
          if (prefs.getBoolean("maki_plus", true)) {
            startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          } else {
            if (hasStoragePermission()) {
              showFolderPicker(DownloadDirectory.DirectoryVideos)
            } else {
              requestStoragePermission()
            }
          }
          true
        }
        "block_hours" -> {
          if (prefs.getBoolean("maki_plus", true)) {
            startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          } else {
            // Without the flag, block_hours opens ExpressBlockerActivity explicitly by class.
            startActivity(Intent(activity, ExpressBlockerActivity::class.java))
          }

          true
        }
        "files_download_folder" -> {
          if (prefs.getBoolean("maki_plus", true)) {
            startActivity(Intent(AppUtils.getAppPackage(activity!!) + ".PlusActivity"))
          } else {
            if (hasStoragePermission()) {
              showFolderPicker(DownloadDirectory.DirectoryDownloads)
            } else {
              requestStoragePermission()
            }
          }
          true
        }
        else -> false
      }
  }

  /**
   * Unregistering first means the switch resets below never reach the listener.
   */
  override fun onPause() {
    super.onPause()
    prefs.unregisterOnSharedPreferenceChangeListener(prefListener)

    // While the flag is set, all four gated switches are forced off whenever the screen pauses.
    if (prefs.getBoolean("maki_plus", true)) {
      autoNightPref!!.isChecked = false
      blockHoursSwitch!!.isChecked = false
      hideAdsPref!!.isChecked = false
      quickbarPref!!.isChecked = false
    }
  }

  override fun onResume() {
    super.onResume()

    // Registered before the reset, so the resets do reach the listener, but each branch finds its
    // switch off and returns early.
    prefs.registerOnSharedPreferenceChangeListener(prefListener)

    if (prefs.getBoolean("maki_plus", true)) {
      autoNightPref!!.isChecked = false
      blockHoursSwitch!!.isChecked = false
      hideAdsPref!!.isChecked = false
      quickbarPref!!.isChecked = false
    }
  }

  fun hasStoragePermission(): Boolean {
    // Only WRITE_EXTERNAL_STORAGE is checked; the result decides between showing the picker and
    // requesting the permission.
    return ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
  }

  @TargetApi(Build.VERSION_CODES.M)
  fun requestStoragePermission() {
    // The check is repeated so a request is sent only while the permission is still not granted.
    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // Because the request goes through the activity, the result with code 101 is delivered to
      // the activity rather than this fragment.
      ActivityCompat.requestPermissions(
        activity!!,
        arrayOf(
          Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), 101
      )
    }
  }

  /**
   * Adds nothing beyond the superclass behaviour.
   */
  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onStop() {
    super.onStop()
    // onPause, which unregisters the listener, always precedes onStop, so these resets fire no
    // callbacks.
    if (prefs.getBoolean("maki_plus", true)) {
      autoNightPref!!.isChecked = false
      hideAdsPref!!.isChecked = false
      quickbarPref!!.isChecked = false
      blockHoursSwitch!!.isChecked = false
    }

    // "apply_changes" is set to true on every stop, whether or not any setting changed; this reads
    // the same default preferences file as prefs.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("apply_changes", true).apply()
  }
}
