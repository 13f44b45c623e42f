/*
 * Routes the app at launch to a blocking screen, a PIN check, or the selected social network.
 * onCreate reads preferences, records the battery level and a numeric auto power threshold when
 * power saving is on, and looks for a matching blocked-hours entry. If one matches and the intent
 * carries no unlock flag, BlockedActivity opens. Otherwise the PIN screen opens for a result, or
 * proceed runs after a short delay. proceed sends Facebook to MainActivity unless the battery is
 * low under power saving, and sends everything else to SocialsActivity.
 */
package com.peldevia.makilite.activities

import maki.core.common.social.SocialNetwork
import maki.core.common.utils.AppHelper
import maki.core.common.utils.PinStorage
import com.peldevia.maki.R
import com.peldevia.makilite.activitiesweb.SocialsActivity
import com.peldevia.makilite.pin.MakiPin
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import shared.helpers.applyTheme
import shared.helpers.isEmptyRange
import shared.helpers.isEmptyText
import shared.helpers.themeColor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler

class LaunchActivity : AppCompatActivity() {
    var preferences: SharedPreferences? = null
    var blockedHoursActive = false
    var blockStartTime: String? = null
    var blockEndTime: String? = null
    /**
     * Stays 0 unless the preference holds only digits, so with power saving on and a non-numeric
     * value, Facebook still goes to MainActivity whenever the battery is above 0.
     */
    var autoPowerThreshold = 0
    var batteryLevel = 100
    var socialType: SocialNetwork? = null
    val requestCode = 11
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the PIN request is handled here: proceed runs on success, and finish runs either
        // way, so a cancelled PIN closes this screen.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK)
                proceed()
            finish()
        }
    }
    
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        applyTheme()
        setContentView(R.layout.activity_splash)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        window.navigationBarColor = themeColor()
        socialType =
                AppHelper(this, preferences!!).selectedSocial()
        if (preferences!!.getBoolean("power_saving", false)) {
            val batteryManager =
                    this.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryLevel = batteryManager
                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            val autoPower = preferences!!.getString("auto_power_values", "Disabled")
            // Only a numeric value sets the battery threshold
            val isNumber = !autoPower.isEmptyText() && autoPower.all { it.isDigit() }
            if (isNumber)
                autoPowerThreshold = preferences!!.getString("auto_power_values", "Disabled")!!.toInt()
        }
        
        val isUnlock: Boolean =
                if (preferences!!.getBoolean("block_hours_switch", false)) {
                    // The unlock flag is read only when the block-hours switch is on, so it is
                    // ignored otherwise.
                    val unlocked = intent.getBooleanExtra("isUnlock", false)
                    val hours = PinStorage.loadBlockedHours(this, "blocked_hours_keywords")
                    if (hours.size > 0) {
                        val filteredBlockedHour =
                                hours.firstOrNull { it.startTime.isEmptyRange(it.endTime) }
                        if (filteredBlockedHour != null) {
                            blockedHoursActive = true
                            blockStartTime = filteredBlockedHour.startTime
                            blockEndTime = filteredBlockedHour.endTime
                        }
                    }
                    unlocked
                } else
                    false
        
        if (blockedHoursActive && !isUnlock) {
            val blockActivity = Intent(this, BlockedActivity::class.java)
            // blockStartTime and blockEndTime are assigned in the same step that sets
            // blockedHoursActive, so they are non-null on this path.
            blockActivity.putExtra("startTime", blockStartTime!!)
            blockActivity.putExtra("endTime", blockEndTime!!)
            startActivity(blockActivity)
            finish()
        } else {
            if (preferences!!.getBoolean("maki_locker", false)) {
                val pin = Intent(this, MakiPin::class.java)
                pin.putExtra("type", 4)
                // The result comes back to onActivityResult under the same requestCode, which then
                // calls proceed.
                startActivityForResult(pin, requestCode)
            } else {
                // proceed runs 110 ms later on this thread's looper.
                Handler().postDelayed({ proceed() }, 110)
            }
        }
    }
    
    fun proceed() {
        var selectedSocial = socialType
        // With power saving on and the battery at or below the threshold, Facebook opens in SocialsActivity
        if (selectedSocial == SocialNetwork.FACEBOOK && (!preferences!!.getBoolean("power_saving", false) || autoPowerThreshold < batteryLevel)) {
            val mainIntent = Intent(this, MainActivity::class.java)
            startActivity(mainIntent)
            finish()
        } else {
            if (selectedSocial == SocialNetwork.FACEBOOK)
                selectedSocial = socialType
            val intent = Intent(this, SocialsActivity::class.java)
            // Throws if no social network was selected, because socialType is asserted non-null
            // here.
            intent.putExtra("selectedSocial", selectedSocial!!)
            startActivity(intent)
            finish()
        }
    }
}
