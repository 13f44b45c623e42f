/*
 * Shows one image full-screen in a zoomable PhotoView, with a toolbar that fades in and out on tap
 * and menus to open, copy, save or share the image. The image URL comes from the intent: in tap
 * mode with a non-empty URL it is fetched directly, and otherwise a WebView loads the page first.
 * In tap mode each resource the WebView loads runs a script that sends an image link through the
 * JavaScript bridge to handleImage, which fetches that image and then releases the WebView.
 * Outside tap mode the finished page URL itself is fetched as the image. Save and share both
 * request storage permission and finish in onRequestPermissionsResult, and only once the loaded
 * flag is set.
 */
package com.peldevia.makilite.activities

import app.main.base.helpers.AppHelper
import app.main.base.image.SaveBitmapTarget
import app.main.base.web.ImageHandler
import app.main.base.web.JavascriptBridge
import a.e.a.c
import a.e.a.o.m.k_2
import a.i.a.a.i_2
import a.i.a.a.j_2
import a.l.a.e
import a.l.a.q
import a.l.a.u
import h.a.k.l_2
import h.g.e.a_2
import h.t.v
import j.a.a.d

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.flipboard.bottomsheet.BottomSheetLayout
import com.github.chrisbanes.photoview.PhotoView
import com.peldevia.maki.R

import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.HashMap

class PhotoViewer : l_2(), ImageHandler, Animation.AnimationListener {
  private var url:String?=null
  private var fadeInAnimation:Animation?=null
  private var fadeOutAnimation:Animation?=null
  private var toolbar:Toolbar?=null
  private var sourceUrl:String?=null
  private var webView:WebView?=null
  /**
   * Set by the save menu item; cleared after a download is queued or when permission is denied.
   */
  private var savePending=false
  /**
   * From the intent; decides whether the URL is fetched directly and whether the WebView client
   * scans page resources or fetches the finished page URL.
   */
  private var tapMode=false
  /**
   * Set by both the success and the failure callback in loadUrl; every menu action shows a wait
   * message until then.
   */
  private var loaded=false
  /**
   * Only affects where a saved file goes below SDK 29.
   */
  private var twitterMode=false
  private var toolbarVisible=true

  public override fun onCreate(bundle:Bundle?) {
    v.k(this)
    super.onCreate(bundle)
    setContentView(R.layout.activity_photo)
    url=getIntent().getStringExtra("url")
    tapMode=getIntent().getBooleanExtra("isTapPhoto", false)
    twitterMode=getIntent().getBooleanExtra("isTwitter", false)
    webView=WebView(this)
    toolbar=findViewById<Toolbar>(R.id.toolbar)
    // Keeps the toolbar above the navigation bar; onConfigurationChanged recomputes this on every
    // configuration change.
    setBottomMargin(toolbar!!, getNavigationBarHeight())
    a(toolbar)
    if(p() != null) {
      p()!!.c(true)
      p()!!.d(true)
      p()!!.f(true)
      p()!!.a(null as CharSequence?)
      p()!!.a(R.drawable.chevron_left)
    }
    getWindow().getDecorView().setSystemUiVisibility(5894)
    getWindow().addFlags(1024)
    getWindow().addFlags(128)
    downloadManager=getSystemService("download") as DownloadManager
    fadeInAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in)
    fadeOutAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out)
    fadeInAnimation!!.setAnimationListener(this)
    fadeOutAnimation!!.setAnimationListener(this)
    // A tap picks an animation from the toolbar's current visibility. The visibility itself
    // changes only in the listener callbacks: at the start of fade-in and at the end of fade-out.
    // This keeps the toolbar drawn while it fades out.
    j_2(findCachedView(R.id.container) as PhotoView).s = i_2 { _, _, _ ->
      if(toolbar != null) {
        if(toolbar!!.getVisibility() == 8) {
          toolbar!!.startAnimation(fadeInAnimation)
        } else {
          toolbar!!.startAnimation(fadeOutAnimation)
        } 
      } 
    }

    configureWebSettings()
    // This path skips the WebView entirely; the WebView created above stays idle until onPause or
    // onDestroy releases it.
    if(tapMode && url != null && url!!.length > 0) {
      loadUrl(url!!)
    } else {
      loadPage()
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun configureWebSettings() {
    CookieManager.getInstance().setAcceptCookie(true)
    webView!!.getSettings().setJavaScriptEnabled(true)
    webView!!.getSettings().setAllowFileAccess(true)
    webView!!.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 6.0) AppleWebKit/537.10+ (KHTML, like Gecko) Version/10.1.0.4633 Mobile Safari/537.10+")
    webView!!.getSettings().setAppCachePath(getCacheDir().getAbsolutePath())
    webView!!.getSettings().setAppCacheEnabled(true)
    webView!!.getSettings().setCacheMode(-1)
    webView!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
  }

  private fun loadPage() {
    webView!!.setWebViewClient(ImageWebViewClient())
    // The name "image" must match window.image.handleImage in the script run by
    // ImageWebViewClient.
    webView!!.addJavascriptInterface(JavascriptBridge(this), "image")
    sourceUrl=if(sourceUrl != null && !sourceUrl!!.contains("https://") && tapMode) "https://m.facebook.com" + sourceUrl else url
    webView!!.loadUrl(sourceUrl)
  }

  /**
   * Setting the field to null after destroy makes every later null check (lifecycle callbacks,
   * onLoadResource) skip it, so a second call does nothing.
   */
  private fun releaseWebView() {
    if(webView != null) {
      webView!!.removeAllViews()
      webView!!.destroy()
      webView=null
    } 
  }

  /**
   * An open bottom sheet absorbs the first back press; only a press with no sheet showing finishes
   * the activity.
   */
  public override fun onBackPressed() {
    val bottomSheetLayout=findCachedView(R.id.bottomsheet) as BottomSheetLayout
    if(bottomSheetLayout.isSheetShowing()) {
      (findCachedView(R.id.bottomsheet) as BottomSheetLayout).dismissSheet()
    } else {
      finish()
    }
  }

  public override fun onConfigurationChanged(configuration:Configuration) {
    super.onConfigurationChanged(configuration)
    setBottomMargin(toolbar!!, getNavigationBarHeight())
  }

  private fun setBottomMargin(view:View, bottomMargin:Int) {
    if(view.getLayoutParams() is ViewGroup.MarginLayoutParams) {
      (view.getLayoutParams() as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, bottomMargin)
      view.requestLayout()
    } 
  }

  /**
   * Compares the full display size from getRealMetrics with the app area from getMetrics. If
   * neither width nor height is reduced, no bar takes space and 0 is returned. For example, a real
   * height of 2280 against an app height of 2154 falls through to the system navigation_bar_height
   * dimension, or 0 if that resource is absent.
   */
  private fun getNavigationBarHeight():Int {
    val defaultDisplay=getWindowManager().getDefaultDisplay()
    val displayMetrics=DisplayMetrics()
    defaultDisplay.getRealMetrics(displayMetrics)
    val realHeight=displayMetrics.heightPixels
    val realWidth=displayMetrics.widthPixels
    val appMetrics=DisplayMetrics()
    defaultDisplay.getMetrics(appMetrics)
    val appHeight = appMetrics.heightPixels
    if ((realWidth - appMetrics.widthPixels <= 0 && realHeight - appHeight <= 0)) {
      return 0
    }
    val identifier = getResources().getIdentifier("navigation_bar_height", "dimen", "android")
    return if (identifier > 0) getResources().getDimensionPixelSize(identifier) else 0
  }

  public override fun onCreateOptionsMenu(menu:Menu):Boolean {
    getMenuInflater().inflate(R.menu.photo_menu, menu)
    return true
  }

  public override fun onOptionsItemSelected(menuItem:MenuItem):Boolean {
    val itemId=menuItem.getItemId()
    if(itemId == R.id.photo_menu) {
      val bottomSheetLayout=findViewById<BottomSheetLayout>(R.id.bottomsheet)
      // Sheet actions are dismissed first and then ignored until loaded. open_in sends a VIEW
      // intent for the current url, and photo_link puts it on the clipboard.
      bottomSheetLayout.showWithSheetView(AppHelper(this, h.q.j_2.a(this)).createMenuSheet(R.menu.list_photo, a.h.a.d.a_2.c.LIST, getString(R.string.settings_more), object:  Function1<MenuItem,Boolean> {
        override fun invoke(itemChosen: MenuItem): Boolean {
          if(bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet()
          } 
          if(!loaded) {
            d.a(this@PhotoViewer, getString(R.string.wait), 1).show()
          } else {
            val itemId=itemChosen.getItemId()
            if(itemId == R.id.open_in) {
              val intent=Intent("android.intent.action.VIEW")
              intent.setData(Uri.parse(url))
              startActivity(intent)
            } else if(itemId == R.id.photo_link) {
              (getSystemService("clipboard") as ClipboardManager).setPrimaryClip(ClipData.newUri(getContentResolver(), "", Uri.parse(url)))
              d.b(this@PhotoViewer, getString(R.string.content_copy_link_done), 1, true).show()
            } 
          } 
          return true
        }
      }))
    } 
    // Routing home through onBackPressed means it also closes an open sheet before finishing.
    if(itemId == android.R.id.home) {
      onBackPressed()
    } 
    val i=1
    // Save and share both use request code 1. Save sets savePending and share sets pendingAction
    // to 1, and onRequestPermissionsResult does the actual work.
    if(loaded) {
      if(itemId == R.id.photo_save) {
        savePending=true
        a_2.a(this, arrayOf<String>("android.permission.WRITE_EXTERNAL_STORAGE"), 1)
      } 
      if(itemId == R.id.photo_share) {
        pendingAction=1
        a_2.a(this, arrayOf<String>("android.permission.WRITE_EXTERNAL_STORAGE"), i)
      } 
    } else if(itemId == R.id.photo_save || itemId == R.id.photo_share) {
      d.a(this, getString(R.string.wait), i).show()
    }
    return false
  }

  private var pendingAction=0

  private var downloadManager:DownloadManager?=null

  /**
   * Accepts only a value containing "url(" (passed through v.o first) or ".jpg", and only in tap
   * mode; anything else is dropped.
   */
  override fun handleImage(url:String?) {
    if(url == null || (!url.contains("url(") && !url.contains(".jpg")) || !tapMode) {
      return
    }
    
    this.url=if(url.contains("url(")) v.o(url) else url
    try {
      // loadUrl touches views and the WebView is destroyed right after, so both steps run on the
      // UI thread in that order.
      runOnUiThread { 
        loadUrl(this.url!!)
        releaseWebView()
      }
    } catch (e:Exception) {
      e.printStackTrace()
      releaseWebView()
    }

  }

  /**
   * Stores the URL for later menu and save actions, then fetches it into the PhotoView with
   * q.NO_CACHE and q.NO_STORE set.
   */
  private fun loadUrl(url:String) {
    this.url=url
    val request=u.a().a(url)
    request.a(q.NO_CACHE, q.NO_STORE)
    request.a(findCachedView(R.id.container) as PhotoView, object : e {
      // On the first success the PhotoView is stretched to fill its parent and the progress view
      // is hidden.
      override fun a() {
        if(!loaded) {
          (findCachedView(R.id.container) as PhotoView).setLayoutParams(FrameLayout.LayoutParams(-1, -1))
          findViewById<View>(android.R.id.progress).setVisibility(8)
        } 
        loaded=true
      }

      // A failure also sets loaded, so the menus unlock even though no image is shown; the
      // exception text is displayed.
      override fun a(e:Exception) {
        findViewById<View>(android.R.id.progress).setVisibility(8)
        loaded=true
        d.c(this@PhotoViewer, e.toString(), 1, true).show()
      }
    })
  }

  private var viewCache:HashMap<Int,View>?=null

  /**
   * Fills a map from id to view lazily. A null lookup is stored, but the next call treats it as
   * missing and searches again.
   */
  private fun findCachedView(id:Int):View? {
    if(viewCache == null) {
      viewCache=HashMap()
    } 
    var view=viewCache!![id]
    if(view == null) {
      view=findViewById<View>(id)
      viewCache!!.put(id, view)
    } 
    return view
  }

  public override fun onResume() {
    super.onResume()
    if(webView != null) {
      webView!!.resumeTimers()
      webView!!.onResume()
    } 
  }

  public override fun onPause() {
    super.onPause()
    // Finishing releases the WebView for good; otherwise only its timers and processing are paused
    // until onResume.
    if(isFinishing()) {
      releaseWebView()
    } else if(webView != null) {
      webView!!.pauseTimers()
      webView!!.onPause()
    } 
  }

  public override fun onDestroy() {
    super.onDestroy()
    if(webView != null) {
      webView!!.removeAllViews()
      webView!!.destroy()
      webView=null
    } 
    // Detaches the image load from the PhotoView and drops its drawable.
    c.d(getApplicationContext()).a(findCachedView(R.id.container) as PhotoView)
    (findCachedView(R.id.container) as PhotoView).setImageDrawable(null)
  }

  public override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    if(webView != null) {
      webView!!.destroy()
    } 
  }

  public override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<out String>, grantResults:IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // pendingAction is checked before savePending, so share wins if both are set. If the first
    // result is anything other than 0, both flags are cleared and the denied message is shown.
    if(requestCode == 1) {
      if(grantResults.isNotEmpty() && grantResults[0] == 0) {
        var extension:String?

        if(pendingAction == 1) {
          val target=SaveBitmapTarget(this)
          if(url != null) {
            // Share fetches the current url as a bitmap into a SaveBitmapTarget. pendingAction
            // then becomes 2, so a later grant does not repeat it.
            val builder=c.c(this).a(this).e()
            builder.a(url)
            builder.a(a.e.a.s.f().a(k_2.a_5)).a(target)
          } 
          pendingAction=2
        } else if(savePending) {
          // The first substring match wins: "a.gif?f=.png" gives ".gif", and a URL with none of
          // them gives ".jpg".
          extension=if(url!!.contains(".gif")) ".gif" else if(url!!.contains(".png")) ".png" else if(url!!.contains(".3gp")) ".3gp" else ".jpg"
          val externalStoragePublicDirectory= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
          // Returns silently, leaving savePending set, if the Pictures directory is missing and
          // cannot be created.
          if(!externalStoragePublicDirectory.exists() && !externalStoragePublicDirectory.mkdirs()) {
            return
          }
          val uri=Uri.parse(url)
          // Named after the URL's last path segment; a URL without a path makes the !! throw.
          val file=File(externalStoragePublicDirectory, uri.getLastPathSegment()!!)
          // Spaces, colons, dots and slashes are stripped from the locale's date-time text. Any
          // other characters, such as commas, remain.
          var fileName="maki-saved-image-"+ DateFormat.getDateTimeInstance().format(Date()).replace(" ", "").replace(":", "").replace(".", "").replace("/", "")+extension
          val request= DownloadManager.Request(Uri.parse(url))
          // Below SDK 29 in twitterMode the file goes to Pictures/Maki under the generated name.
          // Otherwise it uses the path-segment file, and only if that file resolves inside
          // Pictures.
          if(Build.VERSION.SDK_INT < 29 && twitterMode) {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES + File.separator +"Maki", fileName)
          } else {
            if(!isInsideDirectory(externalStoragePublicDirectory, file)) {
              return
            }
            request.setDestinationUri(Uri.fromFile(file))
          }
          request.setNotificationVisibility(1)
          downloadManager!!.enqueue(request)
          // Shown as soon as the request is queued, before DownloadManager has fetched anything.
          d.b(this, getString(R.string.download_complete), 1, true).show()
          savePending=false
        } 
      } else {
        pendingAction=0
        savePending=false
        d.c(this, getString(R.string.permission_denied), 1, true).show()
      }
    } 
  }

  /**
   * Compares canonical paths with a trailing separator. With /s/Pictures, the file
   * /s/Pictures/a.jpg gives true. A segment of ".." resolves to /s and gives false, and
   * /s/PicturesX/a is rejected by the separator.
   */
  private fun isInsideDirectory(directory:File, file:File):Boolean {
    val basePath=directory.getCanonicalPath()
    val filePath=file.getCanonicalPath()
    return filePath.startsWith(if(basePath.endsWith(File.separator)) basePath else basePath + File.separator)
  }

  internal inner class ImageWebViewClient:WebViewClient {
    public constructor()

    public override fun onPageFinished(view:WebView?, url:String?) {
      super.onPageFinished(view, url)
      // Outside tap mode the finished page URL itself is treated as the image.
      if(!tapMode) {
        loadUrl(url!!)
      } 
    }

    public override fun onLoadResource(view:WebView, url:String) {
      super.onLoadResource(view, url)
      // Runs for every resource, so the script may report several links. It prefers an anchor
      // whose href has .jpg; otherwise it reports the style of a matching photo element, which
      // handleImage accepts through its "url(" check.
      if(webView != null && tapMode) {
        webView!!.evaluateJavascript("var img = document.querySelector(\"a[href*='.jpg']\");if (img != null){window.image.handleImage(img.getAttribute(\"href\"));} else {img = document.querySelector(\"i.img[data-sigil*='photo-image']\");if (img != null) {window.image.handleImage(img.getAttribute(\"style\"));}}", null)
      } 
    }
  }

  public override fun onAnimationRepeat(animation:Animation?) {
  }

  /**
   * Making the toolbar visible at the start lets the fade-in be seen.
   */
  public override fun onAnimationStart(animation:Animation?) {
    if(animation == fadeInAnimation) {
      toolbar!!.setVisibility(0)
    } 
  }

  /**
   * Hiding only at the end keeps the toolbar drawn for the whole fade-out.
   */
  public override fun onAnimationEnd(animation:Animation?) {
    if(animation == fadeOutAnimation) {
      toolbar!!.setVisibility(8)
    } 
  }
}
