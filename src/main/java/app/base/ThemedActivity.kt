/*
 * Base activity that applies the app theme before any view exists, then loads the default shared
 * preferences and applies the keep-screen, navigation-bar color and font-scale settings from them.
 * Subclasses supply the layout through getLayoutResId and can call initToolbar. onPause, onStop
 * and onDestroy each set "maki_locker_opener" to true. Permission results with code 101 can prompt
 * again through a dialog. Grants under restartRequestCode offer a dialog that finishes the
 * activity.
 */
package app.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.browser.support.WebThemeInjector
import app.common.AppUtils
import app.social.core.dialogs.DialogBuilder
import app.common.model.AppTheme
import app.common.model.MessengerVariant
import com.peldevia.maki.R

abstract class ThemedActivity : AppCompatActivity() {
    /**
     * This is assigned in onCreate after setContentView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
    lateinit var toolbar: Toolbar
    private lateinit var currentTheme: AppTheme
    protected lateinit var themeStyle: MessengerVariant

    @JvmField val restartRequestCode = 104
    @JvmField val permissionRequestCode = 2
    @JvmField val pinRequestCode = 11

    /**
     * This is valid only after onCreate, which copies the theme from WebThemeInjector once
     * applyTheme has run.
     */
    fun getCurrentTheme(): AppTheme = currentTheme

    abstract fun getLayoutResId(): Int

    fun initToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.chevron_left)
        }
        // AMOLED mode paints the toolbar black, overriding whatever background the layout gave it.
        if (WebThemeInjector.isAmoled(this)) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that inflated views
        // pick it up.
        WebThemeInjector.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        currentTheme = WebThemeInjector.currentTheme
        themeStyle = AppUtils.getMessengerVariant(preferences)
        if (preferences.getBoolean("keep_screen", false)) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (preferences.getBoolean("nav_color", false)) window.navigationBarColor = WebThemeInjector.getPrimaryColor(this)
        try {
            // font_size is a percentage stored as a string, so "120" gives a scale of 1.2f. A
            // value outside 1..170, such as "200", is removed and the scale is reset to 1.
            // Non-numeric text takes the catch path with the same reset.
            val savedScaleValue = preferences.getString("font_size", "100")!!.toInt()
            if (savedScaleValue in 1..170) AppUtils.setFontScale(resources.configuration, savedScaleValue / 100F, this)
            else {
                preferences.edit().remove("font_size").apply()
                AppUtils.setFontScale(resources.configuration, 1f, this)
            }
        } catch (ignored: NumberFormatException) {
            preferences.edit().remove("font_size").apply()
            AppUtils.setFontScale(resources.configuration, 1f, this)
        }
    }

    open fun openPhotoViewer(url: String?) {
        // This is an implicit intent whose action is the app package plus ".PhotoViewer".
        // startActivity throws ActivityNotFoundException if nothing handles that action.
        val intent = Intent(AppUtils.getAppPackage(this) + ".PhotoViewer")
        intent.putExtra("url", url)
        startActivity(intent)
    }

    @TargetApi(Build.VERSION_CODES.M)
    open fun requestMissingPermissions(permissions: Array<String>) {
        // Only permissions not yet granted are requested. Code 101 matches the branch in
        // onRequestPermissionsResult.
        requestPermissions(permissions.filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }.toTypedArray(), 101)
    }

    override fun onDestroy() {
        preferences.edit().putBoolean("maki_locker_opener", true).apply()
        super.onDestroy()
    }

    /**
     * Home/up closes this activity instead of navigating to a declared parent.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        finish()
        true
    } else super.onOptionsItemSelected(item)

    public override fun onPause() {
        preferences.edit().putBoolean("maki_locker_opener", true).apply()
        super.onPause()
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // The first denied permission ends handling through return. The dialog appears only
            // when the system says a rationale should be shown. Allow re-requests the full array,
            // which requestMissingPermissions filters again.
            101 -> for (i in grantResults.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[i])) DialogBuilder(this).apply {
                        setIcon(R.drawable.no_ads)
                        setTitle(R.string.give_permission)
                        setMessage(R.string.give_permission_summary)
                        setPositiveButton(R.string.allow, View.OnClickListener {
                            requestMissingPermissions(permissions)
                        })
                        setNegativeButton(R.string.cancel, null)
                        show()
                    }
                    return
                }
            }
            // One dialog is shown per granted result, so two grants produce two dialogs. OK
            // finishes the activity.
            restartRequestCode -> for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) DialogBuilder(this).apply {
                    setIcon(R.drawable.no_ads)
                    setTitle(R.string.restart)
                    setMessage(R.string.restart_summary)
                    setPositiveButton(R.string.ok, View.OnClickListener { finish() })
                    setNegativeButton(R.string.later, null)
                    show()
                }
            }
        }
    }

    override fun onStop() {
        preferences.edit().putBoolean("maki_locker_opener", true).apply()
        super.onStop()
    }
}
