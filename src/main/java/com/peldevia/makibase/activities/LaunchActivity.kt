/*
 * Acts as the launch screen and decides where the app opens. onCreate reads preferences, the
 * battery level and a numeric threshold, and checks for a blocked-hours schedule that covers the
 * current time. A blocked launch goes to BlockedActivity unless the intent carries the unlock
 * extra. Otherwise the PIN screen runs first, and onActivityResult calls openSelectedSocial on
 * success; without the PIN, LaunchRefreshTask is posted after a short delay. openSelectedSocial
 * compares the battery level and threshold from onCreate to choose between MainActivity and the
 * per-network activities.
 */
package com.peldevia.makibase.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.common.AppUtils
import app.common.model.SocialNetwork
import app.browser.support.WebDataStore
import app.browser.support.WebThemeInjector
import app.base.LaunchRefreshTask
import com.peldevia.maki.R
import com.peldevia.makibase.activitiesweb.socials.FacebookActivity
import com.peldevia.makibase.activitiesweb.socials.InstagramActivity
import com.peldevia.makibase.activitiesweb.socials.LinkedInActivity
import com.peldevia.makibase.activitiesweb.socials.PinterestActivity
import com.peldevia.makibase.activitiesweb.socials.RedditActivity
import com.peldevia.makibase.activitiesweb.socials.TelegramActivity
import com.peldevia.makibase.activitiesweb.socials.TikTokActivity
import com.peldevia.makibase.activitiesweb.socials.TumblrActivity
import com.peldevia.makibase.activitiesweb.socials.TwitterActivity
import com.peldevia.makibase.activitiesweb.socials.VKActivity
import com.peldevia.makibase.pin.MakiPin

class LaunchActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences

    /**
     * startTime and endTime are lateinit and are set only together with blockedNow = true, so they
     * must only be read when blockedNow is true.
     */
    private var blockedNow = false
    private lateinit var startTime: String
    private lateinit var endTime: String
    /**
     * These defaults make the comparison in openSelectedSocial 0 >= 100, which is false, so
     * Facebook opens MainActivity unless both values were set from a real reading.
     */
    private var batteryLevel = 100
    private var batteryThreshold = 0
    private lateinit var selectedSocial: SocialNetwork

    /**
     * The PIN screen's result is matched against this code in onActivityResult.
     */
    private val REQUEST_PIN = 11

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WebThemeInjector.applyTheme(this)
        setContentView(R.layout.activity_splash)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        window.navigationBarColor = WebThemeInjector.getPrimaryColor(this)
        selectedSocial = AppUtils.getSelectedSocial(preferences)
        if (preferences.getBoolean("power_saving", false)) {
            val bm = getSystemService(BATTERY_SERVICE) as BatteryManager
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            val selectedBattery = preferences.getString("auto_power_values", "Disabled")
            // Only all-digit strings are parsed: the "Disabled" default fails the digit test, and
            // isNotEmpty is needed because all{} is true for an empty string, whose toInt would
            // throw. For example, "20" gives a threshold of 20.
            if (selectedBattery != null && selectedBattery.isNotEmpty() && selectedBattery.all { it.isDigit() }) {
                batteryThreshold = preferences.getString("auto_power_values", "Disabled")!!.toInt()
            }
        }

        // unlock stays false when blocked hours are switched off; it only matters when blockedNow
        // is true.
        var unlock = false
        if (preferences.getBoolean("block_hours_switch", false)) {
            unlock = intent.getBooleanExtra("isUnlock", false)
            val schedules = WebDataStore.loadSchedules(this, "blocked_hours_keywords")
            val foundSchedule = if (schedules.isNotEmpty()) {
                // The first schedule in the stored order whose range contains the current time
                // supplies the start and end shown on the block screen.
                schedules.firstOrNull { WebThemeInjector.isTimeInRange(it.start, it.end) }
            } else null
            if (foundSchedule != null) {
                blockedNow = true
                startTime = foundSchedule.start
                endTime = foundSchedule.end
            }
        }

        if (blockedNow && !unlock) {
            val homeIntent = Intent(this, BlockedActivity::class.java)
            homeIntent.putExtra("startTime", startTime)
            homeIntent.putExtra("endTime", endTime)
            startActivity(homeIntent)
            // Returning right after finish keeps the PIN or refresh step below from also running.
            finish()
            return
        }

        if (preferences.getBoolean("maki_locker", false)) {
            val i = Intent(this, MakiPin::class.java)
            i.putExtra("type", 4)
            startActivityForResult(i, REQUEST_PIN)
        } else {
            // The Handler is bound to the calling thread's looper, so LaunchRefreshTask runs on
            // the main thread about 110 ms later.
            Handler().postDelayed(LaunchRefreshTask(this), 110)
        }
    }

    fun openSelectedSocial() {
        // For example, with power saving on and a threshold of 20, a battery at 15 gives 20 >= 15
        // and opens FacebookActivity, while a battery at 50 opens MainActivity.
        if (selectedSocial == SocialNetwork.FACEBOOK) {
            // With power saving on and the battery at or below the threshold, the lighter web activity is used
            if (!(preferences.getBoolean("power_saving", false) &&
                    batteryThreshold >= batteryLevel)) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                openSocialActivity(selectedSocial)
            }
        } else {
            openSocialActivity(selectedSocial)
        }
        // Finishing removes the launch screen from the back stack once the destination has
        // started.
        finish()
    }

    private fun openSocialActivity(social: SocialNetwork) {
        // The else branch covers NOTFOUND and any other value by falling back to FacebookActivity.
        val intent = when (social) {
            SocialNetwork.FACEBOOK -> Intent(this, FacebookActivity::class.java)
            SocialNetwork.TWITTER -> Intent(this, TwitterActivity::class.java)
            SocialNetwork.INSTAGRAM -> Intent(this, InstagramActivity::class.java)
            SocialNetwork.TUMBLR -> Intent(this, TumblrActivity::class.java)
            SocialNetwork.REDDIT -> Intent(this, RedditActivity::class.java)
            SocialNetwork.VK -> Intent(this, VKActivity::class.java)
            SocialNetwork.PINTEREST -> Intent(this, PinterestActivity::class.java)
            SocialNetwork.TELEGRAM -> Intent(this, TelegramActivity::class.java)
            SocialNetwork.LINKEDIN -> Intent(this, LinkedInActivity::class.java)
            SocialNetwork.TIKTOK -> Intent(this, TikTokActivity::class.java)
            else -> Intent(this, FacebookActivity::class.java)
        }
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_PIN) {
            // Only an accepted PIN (RESULT_OK) goes on to the chosen network; otherwise this closes.
            if (resultCode == RESULT_OK) openSelectedSocial()
            // The activity finishes on both outcomes, after starting the chosen network when the
            // PIN succeeded.
            finish()
        }
    }
}
