/*
 * Shows a three-item menu for backing up settings, restoring them from a file, or opening the
 * purchase screen. A backup is built as "key = value" lines before the storage permission is
 * requested, and written on a background thread once permission is granted. A restore asks for the
 * same permission under a different request code, then opens a file chooser whose selection goes
 * to RestoreBackupListener. The pending backup text survives activity recreation through the saved
 * instance state, so it is still there when the permission result arrives.
 */
package com.peldevia.makibase.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.base.BackupWriter
import app.base.RestoreBackupListener
import app.base.ThemedActivity
import app.ui.lists.SettingsAdapter
import app.social.core.models.SettingsItem
import app.browser.support.WebThemeInjector
import app.core.storage.chooser.FileChooser
import app.core.storage.chooser.config.ChooserConfig
import com.peldevia.maki.R
import es.dmoral.toasty.Toasty
import kotlin.concurrent.thread

class BackupActivity : ThemedActivity(),
        SettingsAdapter.OnSettingSelectedListener {

    /**
     * Holds the backup text from the time the backup item is tapped until the permission result
     * writes it out; it stays uninitialized until the first backup or restored state.
     */
    lateinit var builder: StringBuilder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores text saved in onSaveInstanceState, so a recreation while the permission dialog
        // is open keeps the pending backup.
        savedInstanceState?.getString(KEY_BACKUP_TEXT)?.let { builder = StringBuilder(it) }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        this.toolbar = toolbar
        setSupportActionBar(toolbar)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.setHasFixedSize(true)
        recyclerView.setBackgroundColor(WebThemeInjector.getBackgroundColor(this))
        recyclerView.layoutManager = LinearLayoutManager(this, 1, false)

        val list = ArrayList<SettingsItem>()

        // The array order sets the positions that onSettingSelected switches on: 0 backup, 1
        // restore, 2 purchase.
        val values = arrayOf(
                SettingsItem(getString(R.string.backup_settings), resources.getDrawable(R.drawable.content_save, null)!!, ""),
                SettingsItem(getString(R.string.restore_settings), resources.getDrawable(R.drawable.application_import, null)!!, ""),
                SettingsItem(getString(R.string.restore_purchase), resources.getDrawable(R.drawable.restore, null)!!, "")
        )
        for (value in values) list.add(value)

        recyclerView.adapter = SettingsAdapter(list, this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_backup
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized check is needed because builder is lateinit and is unset if no backup
        // was started.
        if (::builder.isInitialized) outState.putString(KEY_BACKUP_TEXT, builder.toString())
    }

    /**
     * Dispatches on the tapped row's position; title and summary are ignored.
     */
    override fun onSettingSelected(title: String?, summary: String?, position: Int) {
        when (position) {
            0 -> {
                builder = StringBuilder()
                // With readAgain set to true, each XML's defaults are written into the default
                // shared preferences for keys that have no value yet, even if this was done
                // before. Settings the user never changed then still have stored values to back
                // up.
                PreferenceManager.setDefaultValues(this, R.xml.advanced, true)
                PreferenceManager.setDefaultValues(this, R.xml.beta, true)
                PreferenceManager.setDefaultValues(this, R.xml.facebook, true)
                PreferenceManager.setDefaultValues(this, R.xml.general, true)
                PreferenceManager.setDefaultValues(this, R.xml.instagram, true)
                PreferenceManager.setDefaultValues(this, R.xml.linkedin, true)
                PreferenceManager.setDefaultValues(this, R.xml.navigation_preferences, true)
                PreferenceManager.setDefaultValues(this, R.xml.notifications_settings, true)
                PreferenceManager.setDefaultValues(this, R.xml.power, true)
                PreferenceManager.setDefaultValues(this, R.xml.privacy, true)
                PreferenceManager.setDefaultValues(this, R.xml.special, true)
                // Switch keys are read as booleans defaulting to false and list keys as strings
                // defaulting to empty, one "key = value" line each. An unset list key yields "key
                // = ".
                for (key in resources.getStringArray(R.array.backup_values_switch)) {
                    val value = preferences.getBoolean(key, false)
                    builder.append("$key = $value").append("\n")
                }
                for (key in resources.getStringArray(R.array.backup_values_lists)) {
                    val value = preferences.getString(key, "")
                    builder.append("$key = $value").append("\n")
                }
                // font_size is appended last with no trailing newline, so a default backup ends
                // with "font_size = 100".
                val defaultSize = preferences.getString("font_size", "100")
                builder.append("font_size = $defaultSize")
                // Request code 1 marks a backup; onRequestPermissionsResult writes the text only
                // after this grant.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1)
            }
            // Request code 2 marks a restore, which opens the file chooser only once permission is
            // granted.
            1 -> ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    2)
            else -> startActivity(Intent(AppUtils.getAppPackage(this) + ".PlusActivity"))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val string = builder.toString()
                // BackupWriter runs as the thread's block, so the file write happens off the main
                // thread with a snapshot of the text.
                thread(block = BackupWriter(this, string))
                // Returning skips the permission-denied toast at the end of the method.
                return
            }
        } else if (requestCode == 2) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val chooserConfig = ChooserConfig()
                chooserConfig.fragmentManager = fragmentManager
                val appConfig = AppUtils.getChooserTheme(this)
                chooserConfig.actionSave = false
                chooserConfig.showMemoryBar = true
                chooserConfig.allowCustomPath = false
                chooserConfig.allowAddFolder = true
                chooserConfig.showHidden = false
                chooserConfig.skipOverview = false
                chooserConfig.hideFreeSpaceLabel = true
                chooserConfig.resumeSession = false
                chooserConfig.multipleSelection = false
                chooserConfig.predefinedPath = null
                chooserConfig.customFilter = null
                chooserConfig.memoryBarHeight = 2.0f
                chooserConfig.showInternalOnly = false
                chooserConfig.applyCustomTheme = false
                chooserConfig.type = "file"
                val scheme = appConfig.scheme
                // Uses the chooser theme's colour scheme when it has one, otherwise the
                // default_light integer array.
                if (scheme == null) chooserConfig.scheme = resources.getIntArray(R.array.default_light) else chooserConfig.scheme = scheme
                FileChooser(this, chooserConfig).show()
                // The listener is assigned on the FileChooser class, so the picked file is handed
                // to RestoreBackupListener bound to this activity.
                FileChooser.onSelectListener = RestoreBackupListener(this)
                return
            }
        } else {
            // Unknown request codes return with no toast; only a denied code 1 or 2 reaches it.
            return
        }
        Toasty.custom(this, getString(R.string.permission_denied), AppCompatResources.getDrawable(this,
                R.drawable.ic_error_outline_white_24dp), ContextCompat.getColor(this, R.color.warningColor),
                ContextCompat.getColor(this, R.color.defaultTextColor), Toast.LENGTH_LONG, false, true).show()
    }

    companion object {
        private const val KEY_BACKUP_TEXT = "backup_text"
    }
}
