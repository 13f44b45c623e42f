/*
 * Shows a PIN lock screen that vibrates on demand, records the lock state in the default shared
 * preferences and fills its background image. onCreate must run first, because it assigns the
 * preferences that clearLockFlags dereferences. The background comes from a Base64 image stored
 * under "imagePreference" or, when none is stored, from a remote image loaded with Picasso.
 */
package com.peldevia.makibase.pin

import com.squareup.picasso.Picasso
import app.base.core.pin.lock.PinCodeActivity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.widget.ImageView
import com.peldevia.maki.R
import androidx.preference.PreferenceManager

class MakiPin : PinCodeActivity() {

    /**
     * Stays null until onCreate assigns the default shared preferences, so clearLockFlags throws
     * if it is called earlier.
     */
    var preferences: SharedPreferences? = null

    override fun vibrate(s: Int) {
        val v = (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Android 8.0 (API 26) and later take a VibrationEffect. Older releases fall back to the
        // deprecated overload that takes milliseconds, so both paths vibrate for 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(200)
        }
    }

    /**
     * lockState() 0 sets maki_locker to true and 1 sets it to false; any other state leaves it as
     * is. maki_locker_opener is always cleared, so the screen that asked is not asked again until
     * the app is left.
     */
    override fun clearLockFlags(s: Int) {
        if (lockState() == 0) {
            preferences!!.edit().putBoolean("maki_locker", true).apply()
        }
        if (lockState() == 1) {
            preferences!!.edit().putBoolean("maki_locker", false).apply()
        }
        // Each change is its own edit committed with apply(), which writes to disk asynchronously.
        preferences!!.edit().putBoolean("maki_locker_opener", false).apply()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The default of "" makes a missing key take the same branch as a stored empty string.
        val encodedImage = preferences!!.getString("imagePreference", "")
        if (encodedImage != null && encodedImage != "") {
            val back = findViewById<ImageView>(R.id.backgroundImage)!!
            // The stored text is read as standard Base64, and the resulting bytes must be in a
            // format that BitmapFactory can decode.
            val decodedString = Base64.decode(encodedImage, Base64.DEFAULT)
            val decodedByte: Bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
            back.setImageBitmap(decodedByte)
        } else {
            // The same drawable serves as both placeholder and error image, so it shows while the
            // download runs and stays if the download fails.
            val picasso = Picasso.get()
            val request = picasso.load("https://habrastorage.org/webt/jg/uz/z4/jguzz4vkr1v-l8mjtfuhpbyaiia.jpeg")
            request.placeholder(R.drawable.hortensiaback)
            request.error(R.drawable.hortensiaback)
            val iv = findViewById<ImageView>(R.id.backgroundImage)!!
            request.into(iv, null)
        }
    }
}
