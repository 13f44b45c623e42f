/*
 * Shows a WebView home feed inside MainActivity and routes what the user does in it. onCreateView
 * reads shared preferences to pick colors, the feed URL and the link-opening mode, then installs a
 * WebViewClient and a WebChromeClient whose callbacks inject JavaScript, decide where each URL
 * goes and drive the swipe-refresh spinner. Links rewritten by the injected script are reported
 * through the "Downloader" JavaScript interface, while navigation requests pass through
 * shouldOverrideUrlLoading, which sends special schemes and unlisted hosts to other activities.
 * File uploads go from onShowFileChooser through openFileChooser and startActivityForResult to
 * onActivityResult, which answers the stored filePathCallback. onCreateView must set the lateinit
 * fields before the lifecycle and WebView callbacks use them.
 */
package com.peldevia.makilite.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import b.t.w

import com.google.android.material.snackbar.Snackbar
import com.peldevia.maki.R
import com.peldevia.makilite.activities.MainActivity
import com.peldevia.makilite.activities.PeekView
import com.peldevia.makilite.activities.PhotoViewer
import com.peldevia.makilite.activities.PhotoViewerTap
import com.peldevia.makilite.activities.SLoginActivity
import com.peldevia.makilite.activities.SocialsOpenActivity
import com.peldevia.makilite.dialogs.AlertDialogBuilder
import com.peldevia.makilite.helpers.PrefsHelper
import com.peldevia.makilite.javascript.DownloadBridge
import com.peldevia.makilite.media.MediaBlocker
import com.peldevia.makilite.utils.ActivityHelper
import com.peldevia.makilite.utils.BlockedPages
import com.peldevia.makilite.utils.LoginRedirectTask
import com.peldevia.makilite.utils.UrlUtils
import com.peldevia.makilite.webview.WebViewScroll

import e.a.a.d_2

import java.io.File
import java.io.IOException

class HomeFragment : Fragment() {
  lateinit var swipeLayout: SwipeRefreshLayout
  /**
   * Set in onCreateView. onStart, onStop, onActivityResult and setUserVisibleHint check
   * isInitialized before using it, but onPause, onResume and onDestroyView assume the view was
   * already created.
   */
  lateinit var webView: WebViewScroll
  lateinit var prefs: SharedPreferences
  lateinit var mainActivity: MainActivity
  /**
   * Chosen in onCreateView from "news_settings". The back-key handler stops going back once the
   * current URL equals this value.
   */
  lateinit var homeUrl: String
  /**
   * Both browser flags come from "browser_preference" compared with different strings, so at most
   * one is true. An unset preference defaults to "custom_tabs", which makes this flag true.
   */
  var customTabsEnabled: Boolean = false
  var makiBrowserEnabled: Boolean = false
  lateinit var videoHelper: MediaBlocker
  /**
   * Set by openFileChooser and answered then cleared in onActivityResult, so each WebView upload
   * request gets exactly one reply.
   */
  var filePathCallback: ValueCallback<Array<Uri>>? = null
  /**
   * Holds the capture target as "file:" plus an absolute path, so Uri.parse gives a file Uri. It
   * is used as the result when the camera returns no intent data.
   */
  var cameraPhotoPath: String? = null
  lateinit var linkOpener: ActivityHelper
  var materialDarkTheme: Boolean = false
  var darkTheme: Boolean = false
  /**
   * Reset to 0 in onPageStarted and increased on every onLoadResource. It limits the w.c and w.b
   * calls to the first ten resource loads of a page and stops the spinner at the tenth.
   */
  var loadCount = 0
  var scrollY = 0
  /**
   * Set when a finished page URL contains "login.php" and used once by the next onPageStarted,
   * which starts LoginRedirectTask and clears it.
   */
  var loginRedirect: Boolean = false
  /**
   * Request code for the file chooser. onActivityResult handles a result only when its code
   * matches this one.
   */
  var requestCode = 1
  /**
   * Kept so onStop can remove the same listener instance that onStart added.
   */
  private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  /**
   * Both permissions must be granted before onShowFileChooser opens the chooser on API 23 and
   * above.
   */
  var cameraPermissions = arrayOf(Manifest.permission.CAMERA,
      Manifest.permission.WRITE_EXTERNAL_STORAGE)

  /**
   * Attaches an empty Bundle to the fragment it is given and returns that same fragment. It does
   * not read or change the receiver.
   */
  fun withArguments(fragment: HomeFragment): HomeFragment {
    val args = Bundle()
    fragment.arguments = args
    return fragment
  }

  override fun onPause() {
    webView.onPause()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    webView.onResume()
  }

  /**
   * Adds a global layout listener that infers whether the soft keyboard is open from the visible
   * window frame. If the strip hidden below the frame is more than 15% of the root height, the
   * keyboard counts as open. With a 2000 px root, a frame bottom of 1600 leaves 400 > 300, so it
   * is open; a bottom of 1900 leaves 100, so it is closed.
   */
  override fun onStart() {
    super.onStart()
    if (::webView.isInitialized && ::swipeLayout.isInitialized) {
      try {
        webView.apply {
          layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            webView.getWindowVisibleDisplayFrame(r)
            val screenHeight = webView.rootView.height
            val keypadHeight = screenHeight - r.bottom
            // While the keyboard is open, swipe refresh is disabled so dragging inside a text
            // field does not reload the page. The bottom tabs are hidden only when "top_tabs" is
            // off.
            if (keypadHeight > screenHeight * 0.15) {
              try {
                if (swipeLayout != null) {
                  swipeLayout.isEnabled = false
                }
              } catch (ignored: Exception) {
              }
              if (!prefs.getBoolean("top_tabs", false)) {
                mainActivity.findViewById<View>(R.id.tabs_bottom).visibility = View.GONE
                // When "scroll_elements" is off, the container's bottom margin reserves room for
                // the tabs. It is set to 0 while they are hidden and set back to the tab height
                // once the keyboard closes.
                if (!prefs.getBoolean("scroll_elements", true)) {
                  setBottomMargin(mainActivity.findViewById(R.id.container), 0)
                }
              }
            } else {
              if (!prefs.getBoolean("top_tabs", false)) {
                mainActivity.findViewById<View>(R.id.tabs_bottom).visibility = View.VISIBLE
                if (!prefs.getBoolean("scroll_elements", true)) {
                  setBottomMargin(mainActivity.findViewById(R.id.container),
                      mainActivity.findViewById<View>(R.id.tabs_bottom).height)
                }
              }
              if (swipeLayout != null) {
                swipeLayout.isEnabled = true
              }
            }
          }
          // Each onStart adds a new listener, and onStop removes it, so listeners do not pile up
          // across start/stop cycles.
          viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
      } catch (ignored: Exception) {
      }
    }
  }

  override fun onStop() {
    if (::webView.isInitialized) {
      layoutListener?.let { webView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }
    // Cleared so the next onStart installs a fresh listener rather than reusing a detached one.
    layoutListener = null
    super.onStop()
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    var backgroundColor: Int
    var swipeColor: Int
    val view = inflater.inflate(R.layout.fragment_main, container, false)
    // The cast throws ClassCastException if the host activity is not MainActivity. Later code
    // calls MainActivity's badge setters and finds views by id through this field.
    mainActivity = activity as MainActivity
    prefs = PreferenceManager.getDefaultSharedPreferences(activity!!)
    linkOpener = ActivityHelper(activity, prefs)
    swipeLayout = view.findViewById(R.id.maki_swipe)
    swipeLayout.setColorSchemeResources(android.R.color.white)
    // The theme preference is read with the same default, "googlebluedark". Each flag is true only
    // for its own exact value, so the default theme falls through to the last, light branch.
    darkTheme = prefs.getString("themes_preference", "googlebluedark") == "darktheme"
    val bluegreyDark = prefs.getString("themes_preference", "googlebluedark") == "bluegreydark"
    materialDarkTheme = prefs.getString("themes_preference", "googlebluedark") == "materialdark"

    customTabsEnabled = prefs.getString("browser_preference", "custom_tabs") == "custom_tabs"
    makiBrowserEnabled = prefs.getString("browser_preference", "custom_tabs") == "maki_browser"
    // Branches are tested in order: bluegreydark, then darktheme or "auto_night" together with
    // w.j, then materialdark, then the light default. The light branch is the only one that leaves
    // the root view's background unchanged.
    if (bluegreyDark) {
      swipeColor = R.color.black
      swipeLayout.setProgressBackgroundColorSchemeColor(resources.getColor(swipeColor))
      backgroundColor = R.color.dark_theme_main
      swipeLayout.setBackgroundColor(resources.getColor(backgroundColor))
      view.setBackgroundColor(resources.getColor(backgroundColor))
    } else if (darkTheme || (prefs.getBoolean("auto_night",
            false) && w.j(
            activity))) {
      swipeColor = R.color.dark_theme_main
      swipeLayout.setProgressBackgroundColorSchemeColor(resources.getColor(swipeColor))
      backgroundColor = R.color.black
      swipeLayout.setBackgroundColor(resources.getColor(backgroundColor))
      view.setBackgroundColor(resources.getColor(backgroundColor))
    } else if (materialDarkTheme) {
      backgroundColor = R.color.black
      swipeLayout.setProgressBackgroundColorSchemeColor(resources.getColor(backgroundColor))
      backgroundColor = R.color.main_dark
      swipeLayout.setBackgroundColor(resources.getColor(backgroundColor))
      view.setBackgroundColor(resources.getColor(backgroundColor))
    } else {
      swipeLayout.setProgressBackgroundColorSchemeColor(w.c(activity!!))
      backgroundColor = R.color.white
      swipeLayout.setBackgroundColor(resources.getColor(backgroundColor))
    }
    // Pull-to-refresh reloads the current page. The spinner stops in onPageFinished, or earlier at
    // the tenth resource load.
    swipeLayout.setOnRefreshListener { webView.reload() }
    homeUrl = if (prefs.getBoolean("news_settings",
            false)) "https://m.facebook.com/home.php?sk=h_nor&refid=8" else
      "https://m.facebook.com/home.php?sk=h_chr&refid=8"
    webView = view.findViewById(R.id.webView)
    videoHelper = MediaBlocker(webView)
    val webSettings = webView.settings
    // JavaScript must be on because the scripts injected in onLoadResource and the Downloader
    // interface depend on it.
    webSettings.javaScriptEnabled = true
    webSettings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 " + "Safari/537.36"
    // When "allow_location" is on, geolocation state is stored under the app's files directory.
    // The per-origin decision is still made in onGeolocationPermissionsShowPrompt.
    if (prefs.getBoolean("allow_location", false)) {
      webView.settings.setGeolocationEnabled(true)
      webView.settings.setGeolocationDatabasePath(activity!!.filesDir.path)
    } else
      webView.settings.setGeolocationEnabled(false)
    webView.settings.displayZoomControls = false
    webView.canScrollHorizontally(0)
    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    val cookieManager = CookieManager.getInstance()
    // Cookies are accepted, including third-party ones for this WebView, so the login session
    // persists across page loads.
    cookieManager.setAcceptCookie(true)
    cookieManager.setAcceptThirdPartyCookies(webView, true)
    // Exposes DownloadBridge to page scripts as window.Downloader. The injected scripts call its
    // showActivity and showToast methods.
    webView.addJavascriptInterface(DownloadBridge(activity, activity, prefs), "Downloader")
    if (prefs.getBoolean("disable_images", false))
      webView.settings.loadsImagesAutomatically = false
    else
      webView.settings.loadsImagesAutomatically = true
    // With quick view on, a long press on a link or an image link opens the cleaned URL in
    // PeekView and returns true to consume the press. Any other hit type, or an exception, returns
    // false so default handling runs.
    if (prefs.getBoolean("enable_quickview", false)) {
      webView.setOnLongClickListener(View.OnLongClickListener {
        try {
          webView.isHapticFeedbackEnabled = true
          val result = webView.hitTestResult
          if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            val url = UrlUtils.cleanUrl(result.extra)
            val quickIntent = Intent(activity, PeekView::class.java)
            quickIntent.putExtra("quick", "false")
            quickIntent.data = Uri.parse(url)
            quickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity!!.overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
            activity!!.startActivity(quickIntent)
            return@OnLongClickListener true
          }
        } catch (ignored: Exception) {
        }
        false
      })
    }
    w.a(activity, webView)
    webView.canGoBack()
    // Only ACTION_UP is handled, so one press goes back one page. At homeUrl, or with no history,
    // it returns false and the back key reaches the activity.
    webView.setOnKeyListener { _, keyCode, event ->
      if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
        if (webView.canGoBack() && webView.url != homeUrl) {
          webView.goBack()
          return@setOnKeyListener true
        }
      }
      false
    }
    // Records the latest vertical scroll offset reported by WebViewScroll.
    webView.setOnScrollChangedCallback { _, y ->
      scrollY = y
    }
    webView.loadUrl(homeUrl)
    webView.webViewClient = object : WebViewClient() {
      // Marks a login redirect for the next page start and stops the refresh spinner.
      override fun onPageFinished(view: WebView, url: String?) {
        if (url!!.contains("login.php")) {
          loginRedirect = true
        }
        try {
          w.a(view, url)
          swipeLayout.isRefreshing = false
        } catch (e: NullPointerException) {
          e.printStackTrace()
        }
      }

      // Each navigation resets loadCount and makes the WebView visible again after onReceivedError
      // hid it. A pending login redirect starts LoginRedirectTask once and is then cleared.
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loadCount = 0
        webView.visibility = View.VISIBLE
        if (loginRedirect) {
          LoginRedirectTask(activity as MainActivity).execute()
          loginRedirect = false
        }
        try {
          w.a(activity, view!!)
          swipeLayout.isRefreshing = true
        } catch (e: NullPointerException) {
          e.printStackTrace()
        }
      }

      // Runs on every resource load, so the injected scripts keep reaching content the page adds
      // later. Most steps are inside a try that catches NullPointerException.
      override fun onLoadResource(view: WebView?, url: String?) {
        loadCount++
        val imagesJavascript = "var classname_links = addArray(\"._4kk6\", \"._20u1\", \"._5msj\", " +
            "\"._26yo\", \"._4e81\", \"._5xu4 > a\", \"._4g34 > h3 > strong > a\", \"a[data-sigil='feed-ufi-trigger']\", " +
            "\"._15kq\", \"._5a-2\", \"._l-a\", \"._3kz9 > a\", \"._5qfo > a\", \"._5sci > a\", \".ib > a\", \".cc > a\", " +
            "\"._5qfi > a\", \".c > a\", \"div[data-sigil='story-div'] > a\", \"._1w_ > a\", \"._5qfl > a\", \"._52jd > a\", " +
            "\"._52jb > a\", \"._52jg > a\", \"._5qc3 > a\", \"._4vc > a\", \"._3rc4 > a\", \"._stb\", \"._20u0\", \"._3ptf > a\", " +
            "\".fcg > a\", \"._5ayv\", \"._qdx\", \"._52jc > a\", \"._5qc4 > a\", \"._24u0 > a\", \"._36xo > a\", \".mPollVotes > a\", \"p > a\", " +
            "\"._39pi\", \"._1mh-\", \"._4ulg\", \"._6bsm\", \"._484w\", \"._4g34 > a\", \"._1hb > a\", " +
            "\"._2jl2 > a\", \"._67lm > a\", \"._4qxt\", \"._52jc > strong > a\", \"._45m8\", \"._39pi\", " +
            "\"._3u3i\", \"._5b6s\", \"._4o50\", \"strong > a\", \"._2b05 > a\", \"._2b00 > a\", " +
            "\"._14v8\", \"._4edm\");\n" +
            "for (var i_links = 0; i_links < classname_links.length; i_links++) {\n" +
            "if(classname_links[i_links].hasAttribute(\"href\") && " +
            "!classname_links[i_links].hasAttribute(\"data-lynx-uri\") && !classname_links[i_links].href.includes(\"lm.facebook\") &&\n" +
            "!classname_links[i_links].href.includes(\"photoset_token\") &&\n" +
            "    !classname_links[i_links].href.includes(\"view_full_size\") && !classname_links[i_links].href.includes(\"scontent\")) {\n" +
            "var linkOpen = classname_links[i_links].getAttribute(\"href\");\n" +
            "classname_links[i_links].removeAttribute(\"href\");\n" +
            "classname_links[i_links].setAttribute(\"makiselector\", linkOpen);\n" +
            "\n" +
            "classname_links[i_links].addEventListener('click', function(event) {\n" +
            "var targetElementLinks = event.target.getAttribute(\"makiselector\") || " +
            "event.target.parentNode.getAttribute(\"makiselector\") || event.target.parentNode" +
            ".parentNode.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNo" +
            "de.getAttribute(\"makiselector\") || event.target.parentNode.parentNode.parentNo" +
            "de.parentNode.getAttribute(\"makiselector\");\n" +
            "if(targetElementLinks !== null && targetElementLinks !== '#' && (!targetElementLink" +
            "s.includes(\"/sharer.php?\"))) {\n" +
            "if(targetElementLinks.includes(\"https://m.facebook.com\") || targetElementLink" +
            "s.includes(\"https://mobile.facebook.com\") ||targetElementLinks.includes(\"https://touc" +
            "h.facebook.com\")) {\n" +
            "Downloader.showActivity(targetElementLinks);\n" +
            "} else {\n" +
            "Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks);}\n" +
            "}});}}\n"

        // Tags each "_i81" element with data-sheets="maki" so its click listener is added only
        // once, and sends the image src to showToast on click. For "_7ab_" elements, slice(4, -1)
        // strips the CSS url( ) wrapper and the regex removes quotes, so url("a.jpg") becomes
        // a.jpg.
        val imageDownloader = "var classname_list_images = document.getElementsByClassName(\"_i81\");\n" +
            "for (var iLissst = 0; iLissst < classname_list_images.length; iLissst++) {\n" +
            "var dd = classname_list_images[iLissst].getAttribute(\"data-sheets\");\n" +
            "if (!dd) {\n" +
            "classname_list_images[iLissst].setAttribute(\"data-sheets\", \"maki\");\n" +
            "classname_list_images[iLissst].addEventListener('click', function(event) {\n" +
            "var get = this.querySelector('img');\n" +
            "var base = get.src;\n" +
            "Downloader.showToast(base);" + "});}}\n" +
            "var classname_home = document.querySelectorAll(\"._7ab_\");\n" +
            "for (var i = 0; i < classname_home.length; i++) {\n" +
            "if(classname_home[i].parentNode.hasAttribute(\"makiselector\") || classname_home[i]." +
            "parentNode.parentNode.hasAttribute(\"makiselector\")) {\n" +
            "classname_home[i].parentNode.removeAttribute(\"makiselector\") || classname_home[i" +
            "].parentNode.parentNode.removeAttribute(\"makiselector\");\n" +
            "classname_home[i].addEventListener('click', function(event) {\n" +
            "var targetElement = event.target || event.srcElement;\n" +
            "var hr = targetElement.querySelector('div i');\n" +
            "var style = hr.currentStyle || window.getComputedStyle(hr, false);\n" +
            "var bi = style.backgroundImage.slice(4, -1).replace" + "(/\"/g, \"\");\n" +
            "Downloader.showToast(bi);});}}\n"

        /* Function to select multiple selectors with commas. Inside arguments,
        * Separate items and add a preceding ( " ) symbol on every selection.*/
        val addArrayJS = "function addArray() {\n" +
            "var fullArray = [];\n" +
            "for (var i = 0; i < arguments.length; i++) {\n" +
            "var singleArrayList = Array.from(document.querySelectorAll(arguments[i]));\n" +
            "fullArray = fullArray.concat(singleArrayList);}\n" + "return fullArray;" +
            "}"
        // The evaluated string is the link script, then the image script (or just a newline when
        // "disable_images_view" is on), then addArray. The link script can call addArray before
        // its text appears because a JavaScript function declaration is hoisted within the same
        // script. The link script moves each href into "makiselector" and attaches a click
        // listener that calls Downloader.showActivity, prefixing relative links with the mobile
        // site. An element stripped of its href fails the hasAttribute("href") test on later runs,
        // so it does not get a second listener.
        webView.evaluateJavascript(imagesJavascript +
            (if (prefs.getBoolean("disable_images_view", false)) "\n" else imageDownloader) +
            addArrayJS, null)
        // A full-size photo URL opens PhotoViewer with the page title, and the WebView stops
        // loading it.
        if (url != null && url.contains("photo/view_full_size/")) {
          openPhotoViewer(url, webView.title)
          webView.stopLoading()
        }
        try {
          // When there are blocked keywords, the script hides the parent of every story container
          // whose text contains any of them. The value of w.a(blockedKeywords) is inserted as the
          // searchText expression that the script loops over.
          val blockedKeywords = BlockedPages.getList(activity, "post_blocked_keywords")
          if (blockedKeywords.size > 0) {
            webView.evaluateJavascript(
                "var aTags = document.querySelectorAll(\"div[class='story_body_container']\");\n" +
                "var searchText = ${w.a(blockedKeywords)};\n" +
                "for (var i = 0; i < aTags.length; i++) {\n" +
                "for(var m = 0; m < searchText.length; m++) {\n" +
                "if ((aTags[i].querySelector(\"div[class='_5rgt _5nk5 _5msi'] > span > div\") !== " +
                "null && aTags[i].querySelector(\"div[class='_5rgt _5nk5 _5msi'] > span > div\")" +
                ".textContent.includes(searchText[m])) || (aTags[i] !== null && aTags[i].querySelector" +
                "(\"div > span > p\") !== null && aTags[i].querySelector(\"div > span > p\").textCont" +
                "ent.includes(searchText[m]))) {\n" +
                "aTags[i].parentNode.style.display = 'none';}}}", null)
          }
          w.a(webView,
              BlockedPages.getList(activity, "post_highlighted_keywords"), activity)
          // The video script is applied on every resource load unless "disable_videos" is on.
          if (!prefs.getBoolean("disable_videos", false))
            videoHelper.applyVideoScript()
          // loadCount values 1 to 10 run w.c and w.b. At exactly 10 the spinner is stopped, even
          // if the page has not finished.
          if (loadCount < 11) {
            w.c(activity, view)
            w.b(activity, view)
          }
          if (loadCount == 10)
            swipeLayout.isRefreshing = false
          // Badge counts come from preferences. A count of 0 skips the setter, so the existing
          // badge stays as it is.
          val itemCount = prefs.getInt("badge_counter_item", 0)
          val messageCount = prefs.getInt("badge_counter_messages", 0)
          if (itemCount != 0) {
            (activity!! as MainActivity).setItemBadge(itemCount)
          }
          if (messageCount != 0) {
            (activity!! as MainActivity).setMessagesBadge(messageCount)
          }
        } catch (e: NullPointerException) {
          e.printStackTrace()
        }
      }

      // Hides the WebView until the next onPageStarted and shows an indefinite snackbar with 12 px
      // margins on every side. Its refresh action starts SLoginActivity in a new, cleared task.
      override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        webView.visibility = View.INVISIBLE
        var snackbar = Snackbar.make(swipeLayout, getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE)
        val context: Context = activity!!
        val snackColor = 12
        val snackPadding = 12
        val snackElevation = 6.0f
        val snackView = snackbar.view
        val params = snackView.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(snackColor, snackColor, snackColor, snackPadding)
        snackView.layoutParams = params
        snackView.background = context.getDrawable(R.drawable.bg_snackbar)
        ViewCompat.setElevation(snackView, snackElevation)
        snackbar.setAction(R.string.refresh) { _: View? ->
          val refresh = Intent(activity, SLoginActivity::class.java)
          refresh.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
          startActivity(refresh)
        }
        snackbar.show()
      }

      // Checks are tried in order, and the first match wins: return true means the URL was handled
      // outside this WebView, false means the WebView loads it. The URL is cleaned before any
      // check.
      override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Open the intent if it's something like a youtube link or market
        return try {
          var url = url
          if (url != null) {
            url = UrlUtils.cleanUrl(url)
          }
          if (url.contains("market://") || url.contains("mailto:") || url.contains(
                  "play.google") || url.contains("tel:") || url.contains("intent:") || url.contains(
                  "youtube") || url.contains("vid:")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
          } else if (Uri.parse(url).host == "m.me") {
            val messengerIntent = Intent(activity, SocialsOpenActivity::class.java)
            messengerIntent.data = Uri.parse(url)
            startActivity(messengerIntent)
            return true
          } else if (w.h(url) && hasStoragePermission(this@HomeFragment)) {
            d_2.b(activity!!, getString(R.string.fragment_main_downloading), 1, true).show()
            w.a(activity, url, w.e(url))
            return true
          } else if (url.contains("jpg")) {
            val photoViewerIntent = Intent(activity, PhotoViewerTap::class.java)
            photoViewerIntent.putExtra("url", url)
            startActivity(photoViewerIntent)
            return true
          } else if (Uri.parse(url).host!!.let { h -> listOf("facebook.com", "messenger.com", "fbcdn.net",
                  "akamaihd.net", "fb.me").none { h == it || h.endsWith(".$it") } } && !Uri.parse(
                  url).host!!.startsWith("intent://user")) {
            // Only hosts that are not a listed domain or its subdomain leave the WebView. Matching
            // hosts fall through to false, so the WebView loads them itself.
            val intent: Intent?
            if (customTabsEnabled) {
              linkOpener.openCustomTab(url)
              return true
            } else if (makiBrowserEnabled) {
              linkOpener.openMakiBrowser(url)
              return true
            } else if (linkOpener.canOpenExternally(url)) {
              intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
              try {
                startActivity(intent)
              } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
              }
              return true
            } else {
              d_2.a(activity!!, getString(R.string.error_opening), 1).show()
            }
          }
          false
        } catch (e: NullPointerException) {
          // A NullPointerException from any step, such as host!! on a URL with no host, is
          // swallowed here. Returning true keeps the WebView from loading that URL.
          e.printStackTrace()
          true
        }
      }
    }
    webView.webChromeClient = object : WebChromeClient() {
      override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        // GeolocationPermission.Callback origin (String)
        //                callback (Callback)
        //                retain (boolean)
        callback.invoke(origin, isFacebookOrigin(origin), false)
      }

      private fun isFacebookOrigin(origin: String): Boolean {
        val uri = Uri.parse(origin)
        val host = uri.host ?: return false
        return uri.scheme == "https" && (host == "facebook.com" || host.endsWith(".facebook.com"))
      }

      // On API 23 and above, missing camera or storage permission triggers a request and returns
      // false, so this upload request gets no chooser and must be started again. Otherwise
      // openFileChooser keeps the callback and opens the chooser.
      override fun onShowFileChooser(view: WebView, filePath: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (!hasPermissions(cameraPermissions)) {
            // Request the missing permissions instead of opening the chooser
            requestPermissions(cameraPermissions)
            return false
          }
        }
        openFileChooser(this@HomeFragment, filePath)
        return true
      }
    }
    return view
  }

  /**
   * A camera capture can return a null intent; the prepared cameraPhotoPath is then used. A picker
   * result supplies its dataString. A cancelled or empty result passes null, which tells the
   * WebView that no file was chosen.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    if (!::webView.isInitialized) {
      return
    }
    if (requestCode == this.requestCode) {
      if (filePathCallback == null) {
        return
      }
      var results: Array<Uri>? = null
      if (resultCode == Activity.RESULT_OK) {
        if (intent == null) {
          val photoPath = cameraPhotoPath
          if (photoPath != null) {
            results = arrayOf(Uri.parse(photoPath))
          }
        } else {
          val dataString = intent.dataString
          if (dataString != null) {
            results = arrayOf(Uri.parse(dataString))
          }
        }
      }
      filePathCallback?.onReceiveValue(results)
      // Cleared after answering so a later chooser starts with a fresh callback.
      filePathCallback = null
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                          grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Only code 101 is handled, the code that requestPermissions uses. A non-zero grant result
    // means denied, since PERMISSION_GRANTED is 0.
    when (requestCode) {
      101 -> {
        // Checking if the permissions were granted
        for (index in grantResults.indices) {
          if (grantResults[index] != 0) {
            // Should we show a rationale?
            val permission = permissions[index]
            // A dialog appears only when the system allows a rationale. Its Allow button asks for
            // the whole array again, and requestPermissions filters that down to what is still
            // missing.
            if (shouldShowRequestPermissionRationale(permission)) { // Display a message showing
              // the premises of using these permissions
              val builder = AlertDialogBuilder(
                  context)
              if (darkTheme || materialDarkTheme || (prefs.getBoolean("auto_night",
                      false) && w.j(
                      context))) {
                PrefsHelper.applyDarkColors(builder, R.color.drawer_back,
                    R.color.drawer_back, R.color.colorPrimary)
              } else {
                builder.setTopColorRes(R.color.white)
                builder.setBackgroundColorRes(R.color.white)
                builder.setButtonsColor(w.c(context!!))
              }
              builder.setIcon(R.drawable.no_ads)
              builder.setTitle(R.string.give_permission)
              builder.setMessage(R.string.give_permission_photos)
              builder.setPositiveButton(R.string.allow, View.OnClickListener {
                requestPermissions(permissions)
              })
              builder.setNegativeButton(R.string.cancel, null)
              builder.show()
            }
            // Stops at the first denied permission, so at most one dialog is shown per result.
            break
          }
        }
      }
    }
  }

  /**
   * Sets the bottom margin of the given view.
   */
  fun setBottomMargin(view: View, bottomMargin: Int) {
    // Acts only on views whose layout params support margins. The left, top and right margins are
    // set to 0 as well.
    if (view.layoutParams is ViewGroup.MarginLayoutParams) {
      val p = view.layoutParams as ViewGroup.MarginLayoutParams
      p.setMargins(0, 0, 0, bottomMargin)
      view.requestLayout()
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  fun hasPermissions(permissions: Array<String>): Boolean {
    // 0 is PERMISSION_GRANTED. The method returns false at the first missing permission, and an
    // empty array returns true.
    for (permission in permissions) if (activity!!.checkSelfPermission(
            permission) != 0) return false
    return true
  }

  @TargetApi(Build.VERSION_CODES.M)
  fun requestPermissions(permissions: Array<String>) {
    // Removes already-granted permissions and requests the rest with code 101, the code
    // onRequestPermissionsResult checks.
    val permissionsToAsk = permissions.filterNot { activity!!.checkSelfPermission(
        it) == 0 }.toTypedArray()
    requestPermissions(permissionsToAsk, 101)
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
    if (isVisibleToUser) {
      if (::webView.isInitialized) {
        webView.onResume()
        webView.resumeTimers()
      }
    } else {
      if (::webView.isInitialized) {
        webView.onPause()
        webView.pauseTimers()
      }
    }
  }

  override fun onDestroyView() {
    webView.release()
    super.onDestroyView()
  }

  fun openPhotoViewer(url: String, title: String?) {
    // The page title goes along with the URL for PhotoViewer to use.
    val viewer = Intent(activity, PhotoViewer::class.java)
    viewer.putExtra("url", url)
    viewer.putExtra("title", title)
    startActivity(viewer)
  }

  companion object {

    /**
     * This allows for a callback to ValueCallBack when a file is selected.
     */
    fun openFileChooser(homeFragment: HomeFragment,
                        filePathCallback: ValueCallback<Array<Uri>>) {
      // The callback is stored before anything else so onActivityResult can answer it. The camera
      // option is added only when a camera app resolves and an image file was created; otherwise
      // only the content picker is offered.
      homeFragment.filePathCallback = filePathCallback
      var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      if (takePictureIntent!!.resolveActivity(
              homeFragment.activity!!.packageManager) != null) {
        var photoFile: File?
        // Create the File where the photo should go
        try {
          photoFile = homeFragment.linkOpener.createImageFile()
        } catch (ex: IOException) {
          // Error occurred while creating the File
          ex.printStackTrace()
          photoFile = null
        }

        takePictureIntent.putExtra("PhotoPath", homeFragment.cameraPhotoPath)

        // Continue only if the File was successfully created
        if (photoFile != null) {
          // The "file:" prefix makes Uri.parse in onActivityResult produce a file Uri for the
          // captured photo.
          homeFragment.cameraPhotoPath = "file:" + photoFile.absolutePath
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        } else {
          takePictureIntent = null
        }
      }

      // The picker accepts any MIME type from openable sources.
      val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
      contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
      contentSelectionIntent.type = "*/*"

      val intentArray: Array<Intent>?
      if (takePictureIntent != null) {
        intentArray = arrayOf(takePictureIntent)
      } else {
        // With no usable camera intent, an empty initial-intents array leaves only the content
        // picker.
        intentArray = arrayOf<Intent>()
      }

      val chooserIntent = Intent(Intent.ACTION_CHOOSER)
      chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
      chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

      // Uses the fragment's requestCode, which onActivityResult matches before answering the
      // callback.
      homeFragment.startActivityForResult(chooserIntent,
          homeFragment.requestCode)
    }

    /**
     * Returns true only when write storage permission is granted (result 0).
     * shouldOverrideUrlLoading uses it to decide whether the download branch can run.
     */
    fun hasStoragePermission(homeFragment: HomeFragment): Boolean {
      val result = ContextCompat.checkSelfPermission(
          homeFragment.activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      return result == 0
    }
  }
}
