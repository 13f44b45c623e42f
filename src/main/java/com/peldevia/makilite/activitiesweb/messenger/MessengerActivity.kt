/*
 * Shows a Messenger conversation in a web view. onCreate turns the required "LINK" extra into a
 * messenger.com thread URL and loads it. It then fills the action-bar header from a link preview,
 * or labels the chat as a group, and attaches the message listener and chrome client. The page
 * callbacks re-apply web view setup on each load, with a counter that is reset when a page starts
 * and caps how often styling is re-injected when it finishes. Download-like URLs go to
 * startDownload and the rest to the app helper, while the options menu opens bottom sheets for
 * calls and for pin, share, open-in and shortcut actions.
 */
package com.peldevia.makilite.activitiesweb.messenger

import a.h.a.d.a_2
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.maki.core.activities.web.WebActivity
import app.maki.core.helpers.LinkPreviewTask
import app.maki.core.helpers.PinStorage
import app.maki.core.models.Bookmark
import com.flipboard.bottomsheet.BottomSheetLayout
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.peldevia.maki.R
import com.peldevia.makilite.webview.MakiChromeClient
import com.peldevia.makilite.webview.WebViewMessenger.MessageListener
import helpers.web.getFileName
import helpers.web.initWebView
import helpers.web.injectCss
import helpers.web.isDownloadLink
import helpers.web.readAsset
import helpers.web.setupWebView
import helpers.web.startDownload
import j.a.a.d
import kotlinx.android.synthetic.main.activity_messenger.*

class MessengerActivity : WebActivity(), MessageListener {
    // The URL actually loaded. It is either the LINK extra unchanged, when that already contains
    // messenger.com, or a /t/ thread URL built from the extracted ID. It is passed on to the
    // profile screen as "LINK".
    var messengerUrl: String? = null
    // The raw LINK extra as received. Calls, pins and shortcuts use it, and the profile screen
    // gets it as "ORIG".
    var link: String? = null
    // Created at the end of onCreate and also given activity results from onActivityResult.
    var chromeClient: MakiChromeClient? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_messenger
    }

    // Runs mc.js after every finished load. Setup and conversation CSS are re-applied only while
    // the counter is at most 10, so one start allows 11 passes. For example, 12 finishes after one
    // start inject the CSS 11 times, because the counter reaches 11 and the condition then fails.
    override fun onPageFinished(url: String?) {
        // Space for Actions after WebPage was loaded
        webView!!.evaluateJavascript(readAsset(webView!!.context, "mc.js"), null)

        if (getRetryCount() <= 10) {
            setupWebView(this, webView)
            injectCss(this, webView, "messenger/conversation.css")
            setRetryCount(getRetryCount() + 1)
        }

    }

    override fun onPageStarted(url: String, bitmap: Bitmap?) {
        // Resetting here makes the cap in onPageFinished apply per page load, not over the
        // activity's lifetime.
        setRetryCount(0)
        setupWebView(this, webView)
        initWebView(this, webView)
    }

    // Always animates scrollY from 0, not from the current position. For contentHeight 2000 the
    // target is 2000 over 600 ms; for 3000 it becomes 9000 over 800 ms. Heights of 2500 or less
    // stay unscaled.
    override fun animateScrollToBottom(url: String?) {
        setupWebView(this, webView)

        var scrollAmount = webView!!.contentHeight
        var durationMillis: Long = 600

        if (scrollAmount > 2500) {
            scrollAmount *= 3
            durationMillis = 800
        }


        val anim = ObjectAnimator.ofInt(
            webView,
            "scrollY", 0, scrollAmount
        )
        anim.duration = durationMillis
        anim.start()

    }

    // Returns true when the URL was consumed here by starting a download. Otherwise the app
    // helper's result decides.
    override fun handleUrl(url: String): Boolean {
        return when {
            // This branch downloads only when downloads are enabled in the app helper.
            url.isDownloadLink() && appHelper!!.isDownloadEnabled() -> {
                d.a(
                    this,
                    getString(R.string.fragment_main_downloading),
                    Toast.LENGTH_LONG, true
                ).show()

                //start download
                startDownload(
                    url, getFileName(url),
                    this
                )
                true
            }
            // Reached only when the first branch did not match. These URLs are downloaded without
            // consulting isDownloadEnabled.
            url.contains("cdn.fbsbx.com") -> {
                d.a(
                    this,
                    getString(R.string.fragment_main_downloading),
                    Toast.LENGTH_LONG, true
                ).show()

                //start download
                startDownload(
                    url, getFileName(url),
                    this
                )
                true
            }
            else -> {
                appHelper!!.handleLink(url)
            }
        }
    }

    // Builds link options for the given URL, passing the group-chat flag and the parent layout,
    // and shows them. A null url throws at the !! before anything is shown.
    override fun loadConversation(url: String?) {
        showOptions(
            appHelper!!.buildLinkOptions(
                webView!!,
                url!!, isGroupChat(), findViewById<View>(R.id.parent_layout)
            )
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)

        // delegate what you can to the Chrome Client, in conjunction with super()
        chromeClient!!.onActivityResult(requestCode, resultCode, intent)
    }


    // When bottomsheet.e() returns true, bottomsheet.b() is called and the activity stays open.
    // Otherwise normal back handling runs.
    override fun onBackPressed() {
        if (bottomsheet.e()) {
            bottomsheet.b()
        } else
            super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.e(false)

        //Logout
        if (prefs!!.getBoolean("logout_messenger", false)) {
            // The flag is cleared after logging out, so the logout happens once per time it is
            // set.
            appHelper!!.logout()
            prefs!!.edit().putBoolean("logout_messenger", false).apply()
        }

        // The activity needs this extra: each following line dereferences link with !!, so a
        // missing extra throws here.
        link = intent.getStringExtra("LINK")
        val isProfileLink = appHelper!!.isProfileLink(link!!)
        val profileID = appHelper!!.extractId(link!!)
        messengerUrl = if (!link!!.contains("messenger.com"))
            "https://www.messenger.com/t/$profileID"
        else
            link


        // Load Messenger
        webView!!.loadUrl(messengerUrl);

        // Profile links fetch a preview by profileID. The title replaces the header name unless it
        // is null, empty or contains "Facebook", in which case the layout's text stays.
        if (isProfileLink) {
            // Load ActionBar Profile
            val myListener = LinkPreviewTask.OnQueryComplete { title, first_image ->
                if (!(title == null || title.isEmpty() || title.contains("Facebook"))) {
                    (findViewById<View>(R.id.profile_name_menu) as TextView).text = title
                }


                // Load ActionBar Profile Picture
                val requestCreator = Picasso.get()
                    .load(first_image)
                // NO_CACHE skips the memory cache lookup and NO_STORE keeps the result out of it,
                // so the picture is fetched again on each load.
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                requestCreator.b(R.drawable.profile_default)
                requestCreator.a(R.drawable.profile_default)
                requestCreator.into(findViewById<ImageView>(R.id.profile_picture_menu), null)
            }

            val webtask = LinkPreviewTask(
                profileID,
                myListener
            )

            webtask.execute()
        } else {
            // Group Chat
            (findViewById<View>(R.id.profile_name_menu) as TextView).setText(R.string.group_chat)
            // Group chats hide the picture, and the header shows only the group label.
            profile_picture_menu.visibility = View.GONE
        }



        //ProfileMenu Click Listener
        profileContainer!!.setOnClickListener {
            // Passes the raw link, the loaded URL and the name currently shown in the header,
            // which may still be the default if the preview has not finished.
            val intent = Intent(this, MessengerProfileActivity::class.java)
            intent.putExtra("ORIG", link)
            intent.putExtra("LINK", messengerUrl)
            intent.putExtra("NAME", profile_name_menu.text)
            startActivity(intent)
        }


        // MessageListener
        webView!!.setListener(this)



        // Chromeclient override for file INPUT Field
        chromeClient = MakiChromeClient(this)
        // Set after loadUrl has already been called, so the first page load can begin before this
        // client is attached.
        webView!!.webChromeClient = chromeClient
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_mess, menu)
        return true
    }


    // Home finishes the activity. The call and overflow items each show a bottom sheet and report
    // the item as handled, and any other item falls through to super.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            android.R.id.home -> {
                finish()
                true
            }


            R.id.maki_call -> {
                val bottomSheetLayout = findViewById<BottomSheetLayout>(R.id.bottomsheet)
                // Both sheet entries start CallActivity with the raw link and a TYPE of AUDIO or
                // VIDEO. When this.audioPermissions() or this.videoPermissions() is not granted on
                // API 23+, the handler only requests them and does not start the call.
                bottomSheetLayout.a(appHelper!!.buildSheet(R.menu.list_call,
                    a_2.c.LIST,
                    getString(R.string.call),
                    { itemChosen ->
                        val id = itemChosen.itemId
                        if (bottomSheetLayout.e()) {
                            bottomSheetLayout.b()
                        }
                        when (id) {
                            R.id.maki_call -> {
                                // Runtime permissions exist only from API 23, so older versions
                                // start the call without checking.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (appHelper!!.checkPermissions(this.audioPermissions(), this)) {
                                        val newintent = Intent(this, CallActivity::class.java)
                                        newintent.putExtra("LINK", link)
                                        newintent.putExtra("TYPE", "AUDIO")
                                        startActivity(newintent)
                                    } else {
                                        this.requestPermissions(this.audioPermissions())
                                    }
                                } else {
                                    val newintent = Intent(this, CallActivity::class.java)
                                    newintent.putExtra("LINK", link)
                                    newintent.putExtra("TYPE", "AUDIO")
                                    startActivity(newintent)
                                }
                            }

                            R.id.maki_video -> {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (appHelper!!.checkPermissions(this.videoPermissions(), this)) {
                                        val newintent = Intent(this, CallActivity::class.java)
                                        newintent.putExtra("LINK", link)
                                        newintent.putExtra("TYPE", "VIDEO")
                                        startActivity(newintent)
                                    } else {
                                        this.requestPermissions(this.videoPermissions())
                                    }
                                } else {
                                    val newintent = Intent(this, CallActivity::class.java)
                                    newintent.putExtra("LINK", link)
                                    newintent.putExtra("TYPE", "VIDEO")
                                    startActivity(newintent)
                                }
                            }
                        }
                        // Returns true for any chosen entry, including ids not matched above.
                        true
                    }
                ))
                true
            }


            R.id.maki_overflow -> {
                val bottomSheetLayoutSecond = findViewById<BottomSheetLayout>(R.id.bottomsheet)
                bottomSheetLayoutSecond.a(appHelper!!.buildSheet(R.menu.list_sheet,
                    a_2.c.LIST,
                    getString(R.string.settings_more),
                    { itemChosen ->
                        val id = itemChosen.itemId
                        if (bottomSheetLayoutSecond.e()) {
                            bottomSheetLayoutSecond.b()
                        }
                        when (id) {
                            R.id.favorites -> {
                                // Loads the "simple_pins" list, appends a bookmark with the header
                                // name and raw link, and saves it back. Nothing checks for an
                                // existing entry, so adding the same chat twice stores two pins.
                                val pin = Bookmark()
                                pin.title = profile_name_menu.text.toString()
                                pin.url = this.link
                                var s: ArrayList<Bookmark> =
                                    PinStorage.loadPins(
                                        this,
                                        "simple_pins"
                                    )
                                s.add(pin)
                                PinStorage.savePins(
                                    s,
                                    this,
                                    "simple_pins"
                                )
                                d.b(
                                    baseContext,
                                    getString(R.string.added),
                                    Toast.LENGTH_SHORT,
                                    true
                                ).show()
                            }


                            R.id.share -> {
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = ("text/plain")
                                // Shares the web view's current URL, which reflects any navigation
                                // since the conversation loaded, rather than link.
                                intent.putExtra(Intent.EXTRA_TEXT, webView!!.url)
                                startActivity(
                                    Intent.createChooser(
                                        intent,
                                        getString(R.string.share_action)
                                    )
                                )
                            }

                            R.id.open_in -> {
                                val intentIn = Intent(Intent.ACTION_VIEW)
                                intentIn.data = Uri.parse(webView!!.url)
                                startActivity(intentIn)
                            }

                            // The shortcut uses the web view's current title and favicon but the
                            // raw link.
                            R.id.shortcut -> appHelper!!.saveShortcut(
                                webView!!.title,
                                link!!, webView!!.favicon, this
                            )
                        }
                        true
                    }
                ))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
