/*
 * Plays a video from the URL passed in the launching intent in a fullscreen player, can switch
 * between a standard and an HD stream, and lets the user share or download the stream that is
 * playing. onCreate builds the player and its HTTP and extractor factories. It then either plays
 * the standard URL at once or, when a numeric video id is present, posts a link-resolution request
 * whose results come back through selectHdModel and chooseSource. playUrl prepares the player and
 * records currentUrl, which the share, download and HD-toggle actions all read. The HD choice is
 * kept under the "is_hd_enabled" preference. A download first requests storage permissions and is
 * only enqueued in onRequestPermissionsResult.
 */
package com.peldevia.makibase.activities

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.androidnetworking.AndroidNetworking
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util
import com.peldevia.makibase.R
import com.peldevia.makibase.listeners.VideoLinksListener
import com.peldevia.makibase.listeners.VideoMenuListener
import com.peldevia.makibase.theme.AppTheme
import com.peldevia.makibase.utils.MenuSheetClickListener
import com.peldevia.makibase.utils.VideoLinksFetcher
import com.peldevia.makibase.utils.VideoLinksResponseListener
import com.peldevia.makibase.utils.models.VideoModel

import java.io.File
import java.util.ArrayList
import java.util.Objects

class VideoActivity : AppCompatActivity(), Player.EventListener {
    private var volume: Float = 0f

    private lateinit var mVideoView: SimpleExoPlayerView
    private lateinit var exoPlayer: SimpleExoPlayer

    private var pendingFlag: Boolean = false
    /**
     * Set to true only in selectHdModel once an HD model is found; it gates the HD branch of both
     * chooseSource and the HD toggle.
     */
    private var hdAvailable: Boolean = false
    /**
     * Copy of the "is_hd_enabled" preference, read in onCreate and read again at the start of each
     * HD toggle.
     */
    private var hdEnabled: Boolean = false

    /**
     * Standard-quality URL from the "video_url" extra; several paths dereference it with !!, so it
     * must be present whenever HD is not chosen.
     */
    private var videoUrl: String? = null
    private var hdVideoUrl: String? = null

    /**
     * Written only just before an HD toggle and used by playUrl's seek, so switching quality
     * resumes at the same point; at 0 the first playback starts from the beginning.
     */
    private var playbackPosition: Long = 0L
    private lateinit var dataSourceFactory: DefaultHttpDataSourceFactory
    private lateinit var extractorsFactory: ExtractorsFactory
    private lateinit var mDownloadManager: DownloadManager
    /**
     * Null or empty means nothing has been handed to the player yet, and share and download then
     * show the wait message instead of acting.
     */
    private var currentUrl: String? = null
    /**
     * Null until onCreateOptionsMenu runs, hence the null checks: playUrl can be called from
     * onCreate before the options menu exists.
     */
    private var menu: Menu? = null
    private lateinit var mToolbar: Toolbar
    private lateinit var menuSheetView: MenuSheetView
    private lateinit var bottomSheetLayout: BottomSheetLayout
    private lateinit var preferences: SharedPreferences

    override fun onSeekProcessed() {
        super.onSeekProcessed()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        super.onLoadingChanged(isLoading)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        super.onPlaybackParametersChanged(playbackParameters)
    }

    /**
     * Any playback error ends the screen: the dialog's OK button dismisses it and then finishes
     * the activity.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(getString(R.string.video_stream_error))
        dialog.setMessage(getString(R.string.video_stream_error_summary))
        dialog.setPositiveButton("OK"){ i,x ->
            i.dismiss()
            finish()
        }
        dialog.show()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        super.onTracksChanged(trackGroups, trackSelections)
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        super.onRepeatModeChanged(repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        super.onShuffleModeEnabledChanged(shuffleModeEnabled)
    }

    /**
     * A non-null model only records its URL as hdVideoUrl, and a null one keeps the previous
     * value. HD is then played only if the preference is on, HD is available and a URL is known.
     * For example, with the preference off, an HD model is stored but videoUrl is played.
     */
    fun chooseSource(source: VideoModel?) {
        source?.let {
            hdVideoUrl = it.url
        }
        val selectedUrl: String
        val isHd: Boolean
        if(hdEnabled && hdAvailable && hdVideoUrl != null) {
            selectedUrl = hdVideoUrl!!
            isHd = true
        }else{
            selectedUrl = videoUrl!!
            isHd = false
        }

        playUrl(selectedUrl,isHd)
    }

    /**
     * Takes only the first model whose quality is exactly "HD", marks HD available, shows the HD
     * menu item and passes the model on. An empty list, or a list with no such model, starts
     * nothing here.
     */
    fun selectHdModel(result: ArrayList<VideoModel>){
        for(model in result) {
            if(model.quality == "HD") {
                hdAvailable = true
                if (menu != null) menu!!.findItem(R.id.hd_video).isVisible = true
                chooseSource(model)
                break
            }
        }

    }

    /**
     * Attaches the player to the view, prepares a fresh extractor source for the URL and starts
     * playback. The HD icon is coloured to match isHd, and the progress indicator is hidden once
     * preparation begins.
     */
    private fun playUrl(url: String,isHd: Boolean){
        currentUrl = url

        val hdIconId = when{
            isHd -> R.drawable.hd
            else -> R.drawable.hd_grey
        }
        if (menu != null) menu!!.findItem(R.id.hd_video).setIcon(hdIconId)

        val uri = Uri.parse(url)
        val mediaSource = ExtractorMediaSource(uri,dataSourceFactory, extractorsFactory, null, null)
        mVideoView.player = exoPlayer
        exoPlayer.prepare(mediaSource)
        // Seeking after prepare applies the saved position to the new source: a toggle made at
        // 42000 ms resumes the other stream at 42 s.
        exoPlayer.seekTo(exoPlayer.currentWindowIndex,playbackPosition)
        exoPlayer.playWhenReady = true
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    /**
     * Reapplies the status-bar offset to the toolbar whenever a configuration change is delivered
     * to the activity.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setTopMargin(mToolbar,statusBarHeight)
    }

    /**
     * Order matters here, because playUrl uses the lateinit player and factory fields, so they
     * must be assigned before either branch below can call it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        a.j.a.d.e0.d.E0(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        videoUrl = intent.getStringExtra("video_url")
        val vidId: String? = intent.getStringExtra("video_id")
        mToolbar = findViewById<Toolbar>(R.id.toolbar_ph)
        setSupportActionBar(mToolbar)
        if(supportActionBar != null){
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.chevron_left)
        }

        mVideoView = findViewById<SimpleExoPlayerView>(R.id.video_view)

        // The player is assembled from an adaptive track selector, the default renderers and load
        // control, an analytics collector on the default clock and the looper from
        // Util.getLooper().
        val bandwidthMeter = DefaultBandwidthMeter()
        val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(bandwidthMeter))
        val renderersFactory =  DefaultRenderersFactory(this)
        val loadControl = DefaultLoadControl()
        val handler = Util.getLooper()
        val eventLogger = AnalyticsCollector(Clock.DEFAULT)

        val sessionId = DefaultBandwidthMeter.getSingletonInstance(this)

        exoPlayer = ExoPlayerFactory.newSimpleInstance(this,renderersFactory,trackSelector,loadControl,null,sessionId,eventLogger,handler)
        // The string given here is sent as the user agent on the player's HTTP requests.
        dataSourceFactory = DefaultHttpDataSourceFactory("Maki_Player")
        extractorsFactory = DefaultExtractorsFactory()
        volume = exoPlayer.volume

        hdEnabled = preferences.getBoolean("is_hd_enabled",false)
        bottomSheetLayout = findViewById<BottomSheetLayout>(R.id.bottomsheet)

        val theme: AppTheme = a.j.a.d.e0.d.b_3
        val menuSheet = MenuSheetView(this, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), MenuSheetClickListener(VideoMenuListener(this)))
        menuSheet.inflateMenu(R.menu.list_video)
        menuSheet.updateMenu()
        // The first matching branch wins, so when the a.j.a.d.e0.d.U check passes the sheet is
        // black whatever the theme; otherwise the dark blue themes, then MaterialDark, get their
        // own colours, and all others get white.
        menuSheet.setBackgroundColor(ContextCompat.getColor(this, when {
            a.j.a.d.e0.d.U(this) -> android.R.color.black
            theme == AppTheme.DarkBlue || theme == AppTheme.DarkBlueOld -> R.color.dark_theme_main
            theme == AppTheme.MaterialDark -> R.color.main_dark_background
            else -> android.R.color.white
        }))
        menuSheetView = menuSheet
        mDownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // An id that is missing, empty or the literal "undefined" plays videoUrl directly in
        // standard quality. With a usable id, onCreate starts no playback itself and relies on the
        // link callbacks.
        if(vidId != null && vidId.isNotEmpty() && vidId != "undefined"){
            val videoLinksFetcher = VideoLinksFetcher()
            videoLinksFetcher.listener = VideoLinksListener(this)
            // The pattern accepts an optional minus sign, digits and an optional decimal part,
            // such as "12345" or "-3.5". Such ids are resolved asynchronously through
            // VideoLinksResponseListener wrapping the fetcher, while any other id goes straight to
            // the listener's onFailure.
            if(vidId.matches("""-?\d+(\.\d+)?""".toRegex())){
                // Resolve the direct video links through fbdown
                AndroidNetworking.post("https://fbdown.net/download.php")
                        .addUrlEncodeFormBodyParameter("URLz","https://www.facebook.com/video.php?v=" + vidId)
                        .addHeaders("User-agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36")
                        .build()
                        .getAsString(VideoLinksResponseListener(videoLinksFetcher))
            }else{
                videoLinksFetcher.listener.onFailure()
            }
        }else{
            playUrl(videoUrl!!,false)
        }

        //Hide the decor
        val window = window
        val decorView = window.decorView
        // Immersive sticky mode hides the status and navigation bars until the user swipes, and
        // the layout flags keep the content laid out as if the bars were hidden.
        val uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The toolbar follows the playback controls; INVISIBLE rather than GONE keeps its space in
        // the layout.
        mVideoView.setControllerVisibilityListener { visibility ->
            when(visibility) {
                View.VISIBLE-> mToolbar.visibility = View.VISIBLE
                else -> mToolbar.visibility = View.INVISIBLE
            }
        }
        // Pushes the toolbar down by the status bar height so it sits below that area.
        setTopMargin(mToolbar,statusBarHeight)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.media_menu,menu)
        // Kept so that playUrl and selectHdModel can update the HD item later.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Looks up the system "status_bar_height" dimension and falls back to 0 when the resource id
     * is not found.
     */
    private val statusBarHeight: Int
        get() {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if(resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    /**
     * Does nothing unless the view has margin layout params; otherwise it sets only the top margin
     * and resets the left, right and bottom margins to 0.
     */
    fun setTopMargin(v: View,height: Int){
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, height, 0, 0)
            v.requestLayout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only here; onPause merely pauses it.
        exoPlayer.release()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            android.R.id.home -> {
                finish()
                return true
            }
            // Only requests permissions, with request code 1; the download itself is started in
            // onRequestPermissionsResult once access is granted.
            R.id.download_media -> {
                if(currentUrl != null && currentUrl!!.isNotEmpty())
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
                else
                    h.a.a.d.b(this, getString(R.string.wait), 1, false).show()
                return true
            }
            R.id.share_media -> {
                // Shares the URL as plain text through a chooser; an ActivityNotFoundException is
                // caught and only printed.
                if(currentUrl != null && currentUrl!!.isNotEmpty())
                    try {
                        val sendIntent = Intent(Intent.ACTION_SEND)
                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, currentUrl)
                        startActivity(Intent.createChooser(sendIntent,getString(R.string.share_action)))
                    }catch (p: ActivityNotFoundException){
                        p.printStackTrace()
                    }
                else
                    h.a.a.d.b(this, getString(R.string.wait), 1, false).show()
                return true
            }
            // This branch does not return, so it also falls through to
            // super.onOptionsItemSelected.
            R.id.maki_flow -> bottomSheetLayout.showWithSheetView(menuSheetView,null)
            R.id.hd_video -> {
                // The position is saved before any switch so that playUrl can resume there. The
                // preference, read fresh, picks the case: if on, switch to standard and turn it
                // off; else if HD is available, switch to HD and turn it on; else stay on standard
                // and report that HD is missing. For example, with the preference off, HD
                // available and playback at 42 s, the preference becomes true and the HD URL plays
                // from 42 s.
                playbackPosition = exoPlayer.currentPosition
                hdEnabled = preferences.getBoolean("is_hd_enabled",false)
                when{
                    hdEnabled -> {
                        currentUrl = videoUrl
                        preferences.edit().putBoolean("is_hd_enabled",false).apply()
                        playUrl(videoUrl!!, false)
                    }
                    hdAvailable -> {
                        currentUrl = hdVideoUrl
                        preferences.edit().putBoolean("is_hd_enabled",true).apply()
                        playUrl(hdVideoUrl!!, true)
                    }
                    else -> {
                        playUrl(videoUrl!!, false)
                        preferences.edit().putBoolean("is_hd_enabled",false).apply()
                        h.a.a.d.b(this, "Sorry, HD is not available for this video", 1, false).show()
                        currentUrl = videoUrl
                    }
                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pauses without releasing, so the player keeps its source and position for when the
        // activity returns.
        exoPlayer.playWhenReady = false
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            // Code 1 matches the request made by the download menu item, and only the first grant
            // result is checked.
            1 -> {
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Prefers currentUrl; when that is null it uses the HD URL if hdEnabled
                    // (falling back to videoUrl), and otherwise videoUrl.
                    val downloadUrl: String? = currentUrl ?: when {
                        hdEnabled -> hdVideoUrl ?: videoUrl
                        else -> videoUrl
                    }
                    val uri = Uri.parse(downloadUrl)
                    val x = DownloadManager.Request(uri)
                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                    var downloadingFolder = Objects.requireNonNull<String>(preferences.getString("video_downloading_folder", Environment.DIRECTORY_MOVIES))
                    val rootFolder = Environment.getExternalStorageDirectory().toString()
                    // A folder saved as an absolute path under external storage is made relative
                    // by removing the root prefix: with root R, "R/Movies/X" becomes "/Movies/X",
                    // which is then resolved against the public directory.
                    if (downloadingFolder.contains(rootFolder))
                        downloadingFolder = downloadingFolder.replace(rootFolder, "")
                    val path: File = Environment.getExternalStoragePublicDirectory(downloadingFolder)
                    // The request is enqueued only if the folder exists or can be created. The
                    // file name is the last path segment of currentUrl, and requireNonNull throws
                    // when there is none.
                    if (path.exists() || path.mkdirs()) {
                        val uriParsed = Uri.parse(currentUrl)
                        val fileName = Objects.requireNonNull<String>(uriParsed.lastPathSegment)
                        val fullPath = File(path, fileName)
                        x.setDestinationUri(Uri.fromFile(fullPath))
                        x.setVisibleInDownloadsUi(true)
                        // The system notification stays visible while downloading and after it
                        // completes.
                        x.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        mDownloadManager.enqueue(x)
                    }
                    // Shown whenever permission is granted, after the folder check.
                    h.a.a.d.b(this, getString(R.string.fragment_main_downloading), 1, false).show()
                }else
                    h.a.a.d.d(this, getString(R.string.permission_denied), 1, false).show()
            }
        }
    }

}
