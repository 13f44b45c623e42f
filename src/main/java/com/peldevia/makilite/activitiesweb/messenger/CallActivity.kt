/*
 * Hosts a live voice or video call page in the inherited web view. onCreate builds the page
 * address from the intent's LINK and TYPE extras and loads it. It then registers this activity
 * with a MakiChromeClient so that page and progress callbacks come back here. Each page start
 * resets the web view and zeroes pageCount, and each load or finish clears the view and injects
 * the call stylesheet again. A proximity screen-off wake lock is created in onCreate, then
 * acquired or released in resume, pause and destroy, so onCreate must run before those callbacks
 * touch it.
 */
package com.peldevia.makilite.activitiesweb.messenger

import common.app.base.ViewIds
import common.app.base.ui.activity.BaseActivity
import common.app.base.dialog.AlertDialogBuilder
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.View
import android.widget.ProgressBar
import com.peldevia.maki.R
import com.peldevia.makilite.webview.MakiChromeClient
import com.peldevia.makilite.webview.WebViewMessenger
import web.util.clearWebView
import web.util.injectCss
import web.util.resetWebView

@Suppress("PrivatePropertyName")
class CallActivity : BaseActivity(), MakiChromeClient.PageListener, WebViewMessenger.MessageListener {

    /**
     * Starts at the PowerManager constant; onCreate overwrites it with the value read by
     * reflection before the wake lock is built from it.
     */
    private var WAKE_LOCK_TYPE = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
    /**
     * Created once in onCreate and never replaced, which the non-null assertions in the lifecycle
     * methods rely on.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onPageLoaded(url: String?) {
        clearWebView(this, webView)
        injectCss(this, webView!!, "messenger/call.css")
    }

    /**
     * Shows the bar for any value under 100, always copies the value into it, and hides it at
     * exactly 100; for example 40 makes it visible at 40, then 100 sets it to 100 and hides it.
     */
    override fun onProgressChanged(progress: Int) {
        if (progress < 100) {
            val progressBar: ProgressBar = findViewById(ViewIds.progressBar)
            if (progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }
        }

        val progressBar: ProgressBar = findViewById(ViewIds.progressBar)
        progressBar.progress = progress

        if (progress == 100) {
            val progressBar: ProgressBar = findViewById(ViewIds.progressBar)
            progressBar.visibility = View.GONE
        }
    }

    override fun openUrl(url: String?): Boolean {
        webView!!.loadUrl(url)
        return false
    }

    /**
     * appHelper builds the request from the web view, the message, the current online state and
     * the parent layout; a null message throws here.
     */
    override fun sendMessage(message: String?) {
        attachRequest(appHelper!!.buildRequest(webView!!, message!!, isOnline(), findViewById(R.id.parent_layout)))
    }

    /**
     * Incoming messages are ignored on this screen.
     */
    override fun onMessageReceived(message: String?) {}

    /**
     * The activity only finishes on OK; Cancel just closes the dialog, so back never ends the call
     * without confirmation.
     */
    override fun onBackPressed() {
        val dialog = AlertDialogBuilder(this)
        dialog.setTitle(resources.getString(R.string.finish_call))
        dialog.setMessage(resources.getString(R.string.finish_call_description))
        dialog.setPositiveButton(R.string.ok, View.OnClickListener {
            finish()
        })
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.show()
    }


    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        resetWebView(this, webView)
        // Zeroing here gives each new page load a fresh allowance of ten stylesheet injections in
        // onPageFinished.
        pageCount = 0
    }

    override fun onPageFinished(url: String?) {
        // The call stylesheet is applied at most ten times per page load
        if(pageCount < 10) {
            clearWebView(this, webView)
            injectCss(this, webView, "messenger/call.css")
            pageCount++
        }
    }

    @SuppressLint("WakelockTimeout")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The proximity wake lock level is looked up by name at runtime
        val field = PowerManager::class.java.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK")
        WAKE_LOCK_TYPE = field.getInt(null)

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(WAKE_LOCK_TYPE, localClassName)
        // The wake lock is acquired without a timeout, so it stays held until onPause or onDestroy
        // releases it.
        if(!wakeLock!!.isHeld) {
            wakeLock!!.acquire()
        }

        // On API 23 and later the web view identifies itself as a desktop browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            webView!!.settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like " +
                    "Gecko) Chrome/74.0.3729.169 Safari/537.36"

        val facebookId = intent.getStringExtra("LINK")
        val callType = intent.getStringExtra("TYPE")
        // The peer id is encoded by appHelper before it is appended. A TYPE of exactly "AUDIO"
        // adds the audio-only flag, while any other or missing TYPE asks for video. A missing LINK
        // extra throws.
        webView!!.loadUrl("https://www.messenger.com/videocall/incall/?peer_id=" + appHelper!!.encode(facebookId!!) + if (callType == "AUDIO") "&audio_only=true" else "")

        webView!!.settings.useWideViewPort = false
        webView!!.settings.loadWithOverviewMode = true

        val myWebChromeClient = MakiChromeClient(this@CallActivity)
        webView!!.webChromeClient = myWebChromeClient
        // From here on, page and progress callbacks from the chrome client reach this activity.
        myWebChromeClient.setListener(this)

        contentLayout!!.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release is guarded because onPause has usually released the lock already.
        if(wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if(wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
    }

    @SuppressLint("WakelockTimeout")
    override fun onResume() {
        super.onResume()
        // Reacquires after onPause released it; on the first resume the check skips this because
        // onCreate already holds the lock.
        if(!wakeLock!!.isHeld) {
            wakeLock!!.acquire()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_messenger
    }
}
