/*
 * Plays a video URL full-screen with ExoPlayer and lets the user switch between SD and HD sources,
 * share the URL being played, or download it. onCreate builds the player and its HTTP and
 * extractor factories. It then either hands a numeric video id to VideoLinkParser, whose
 * VideoUrlListener callback receives this activity, or plays the video_url extra directly.
 * loadVideo is the one path that prepares a media source, and the currentUrl it records is what
 * share and download act on. The "is_hd_enabled" preference keeps the HD choice across runs; the
 * HD menu item flips it and reloads at the saved playbackPosition. Download first asks for storage
 * permission with request code 1, and onRequestPermissionsResult then uses either
 * MediaDownloadTask or a DownloadManager request.
 */
package app.base

import app.common.AppUtils
import app.browser.support.VideoLinkParser
import app.browser.support.WebThemeInjector
import app.download.notify.MediaDownloadTask
import app.sortable.SortableLabel

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.peldevia.maki.R

import es.dmoral.toasty.Toasty

import java.io.File

/**
 * Full-screen video player with SD/HD switching, download and share actions.
 */
abstract class VideoPlayerActivity : AppCompatActivity() {

    /**
     * Set in onCreateOptionsMenu and null until the menu is inflated, so a video loaded before
     * that skips the HD icon update through the safe call in loadVideo.
     */
    @JvmField var optionsMenu: Menu? = null
    /**
     * Player volume, captured once in onCreate right after the player is built.
     */
    var volume = 0f
    var isReady = false
    /**
     * HD is picked by selectQuality or the HD menu item only when this is true; it is not assigned
     * here.
     */
    @JvmField var hasHdUrl = false
    /**
     * Mirror of the "is_hd_enabled" preference, read in onCreate and again on each HD toggle; the
     * download fallback also uses it to choose between the HD and SD urls.
     */
    private var hdEnabled = false

    @JvmField var videoUrl: String? = null
    private var hdVideoUrl: String? = null
    /**
     * Position that loadVideo seeks to; it starts at 0 and is updated only when HD is toggled, so
     * switching quality resumes where the viewer was.
     */
    private var playbackPosition: Long = 0

    lateinit var exoPlayer: SimpleExoPlayer
    private lateinit var videoView: SimpleExoPlayerView

    /**
     * Both factories are built once in onCreate and reused for every media source, so loadVideo
     * must not run before onCreate has assigned them.
     */
    private lateinit var dataSourceFactory: DefaultHttpDataSourceFactory
    private lateinit var extractorsFactory: ExtractorsFactory
    private lateinit var downloadManager: DownloadManager
    /**
     * The url last passed to loadVideo; share and download act on it and show the "wait" toast
     * while it is null or empty.
     */
    var currentUrl: String? = null

    private lateinit var toolbar: Toolbar
    private lateinit var menuSheetView: MenuSheetView
    lateinit var bottomSheetLayout: BottomSheetLayout
    private lateinit var preferences: SharedPreferences

    /**
     * A non-null label's description becomes the HD url, while a null label keeps the previous
     * hdVideoUrl. For example, with the preference on but hasHdUrl false, the SD videoUrl is
     * played.
     */
    fun selectQuality(video: SortableLabel?) {
        if (video != null)
            hdVideoUrl = video.description

        // HD is used only when the preference is on, an HD url was reported and hdVideoUrl is set.
        // Every other case falls back to SD; without videoUrl the stream error is shown.
        if (hdEnabled && hasHdUrl && hdVideoUrl != null) {
            loadVideo(hdVideoUrl!!, true)
        } else if (videoUrl != null) {
            loadVideo(videoUrl!!, false)
        } else {
            showStreamError()
        }
    }

    /**
     * The hdEnabled parameter shadows the field and only picks the menu icon; it does not change
     * the preference or the field.
     */
    private fun loadVideo(url: String, hdEnabled: Boolean) {
        currentUrl = url
        optionsMenu?.findItem(R.id.hd_video)
                ?.setIcon(if (hdEnabled) R.drawable.hd else R.drawable.hd_grey)

        // The two nulls mean no event handler or listener is attached to the source; errors reach
        // the player listener added in initWindow.
        val mediaSource = ExtractorMediaSource(
                Uri.parse(url), dataSourceFactory, extractorsFactory, null, null
        )
        videoView.player = exoPlayer

        // prepare resets position and state, so the seek must come after it; seeking first would
        // be discarded and a quality switch would restart at 0.
        exoPlayer.prepare(mediaSource, true, true)
        exoPlayer.seekTo(playbackPosition)
        exoPlayer.playWhenReady = true

        // Hides the spinner as soon as a source is prepared, not when the first frame actually
        // renders.
        findViewById<View>(R.id.progress)!!.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and setContentView so the inflated layout picks up the
        // theme.
        WebThemeInjector.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Without a usable video_id, this extra is played directly; without either, the stream
        // error is shown.
        videoUrl = intent.getStringExtra("video_url")
        val videoId = intent.getStringExtra("video_id")


        toolbar = findViewById<Toolbar>(R.id.toolbar_ph)!!

        // The layout's toolbar becomes the action bar, so the menu items handled in
        // onOptionsItemSelected appear on it.
        val superToolbar: Toolbar? = toolbar
        setSupportActionBar(superToolbar)
        if (supportActionBar != null) {
            supportActionBar?.run {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
                setHomeAsUpIndicator(R.drawable.chevron_left)
            }
        }

        videoView = findViewById<SimpleExoPlayerView>(R.id.video_view)!!


        // Track choice adapts to throughput measured by the bandwidth meter.
        val trackSelector = DefaultTrackSelector(
                AdaptiveTrackSelection.Factory(
                        DefaultBandwidthMeter()
                )
        )

        val renderersFactory = DefaultRenderersFactory(this)
        val defaultLoadControl = DefaultLoadControl()

        exoPlayer = ExoPlayerFactory.newSimpleInstance(
                this,
                renderersFactory,
                trackSelector,
                defaultLoadControl
        )

        // The string is sent as the User-Agent for every HTTP request the player makes.
        dataSourceFactory =
                DefaultHttpDataSourceFactory("Maki_Player")
        extractorsFactory = DefaultExtractorsFactory()

        volume = exoPlayer.volume

        // Initial HD choice; it defaults to SD when the preference has never been written.
        hdEnabled = preferences.getBoolean("is_hd_enabled", false)

        bottomSheetLayout = findViewById<BottomSheetLayout>(R.id.bottomsheet)!!
        // Menu sheet from R.menu.list_video, with its item clicks going to VideoMenuHandler; it is
        // shown from the maki_flow item. The non-null assertion throws if createMenuSheet returns
        // null.
        menuSheetView = AppUtils.createMenuSheet(
                this,
                R.menu.list_video,
                MenuSheetView.MenuType.LIST,
                getString(R.string.settings_more),
                VideoMenuHandler(this)
        )!!

        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // Fetch the video url from https://fbdown.net
        if (videoId != null && videoId.isNotEmpty() && videoId != "undefined") {
            val videoListener = VideoLinkParser()
            // The callback is attached first, so an id refused below reaches it too
            videoListener.listener = VideoUrlListener(this)
            val pattern = "-?\\d+(\\.\\d+)?" // matches a number with optional '-' and decimal.
            // An id such as "abc" goes straight to the error callback, while "12345" or "-3.5" is
            // passed to the parser.
            if (!videoId.matches(pattern.toRegex())) {
                videoListener.listener.onError()
            } else {
                videoListener.invoke(videoId)
            }
        } else {
            videoUrl?.let { loadVideo(it, false) } ?: showStreamError()
        }
        // Must run after the player, toolbar and videoView are assigned, because it registers a
        // listener on exoPlayer and touches both views.
        initWindow()
    }

    /**
     * Tells that the stream cannot be played; no url is known for it.
     */
    fun showStreamError() {
                    // Pressing OK also finishes the activity, so the user leaves the player
                    // instead of staying on an empty view.
                    val positiveListener = DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        this@VideoPlayerActivity.finish()
                    }

                    AlertDialog.Builder(this@VideoPlayerActivity)
                            .run {
                                setTitle(this@VideoPlayerActivity.getString(R.string.video_stream_error))
                                setMessage(this@VideoPlayerActivity.getString(R.string.video_stream_error_summary))
                                setPositiveButton("OK", positiveListener)
                            }
                            .create()
                            .show()
    }

    private fun initWindow() {
        // hide system UIs
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Keep the screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The listener receives a View visibility value, and 0 equals View.VISIBLE. The toolbar
        // therefore shows and hides with the playback controls, and INVISIBLE keeps its space in
        // the layout.
        videoView.setControllerVisibilityListener { visibility -> toolbar.visibility = if (visibility == 0) View.VISIBLE else View.INVISIBLE }


        // Pushes the toolbar below the status bar area, since the layout flags let content draw
        // behind it.
        setTopMargin(toolbar, statusBarHeight)

        // This listener handles playback errors thrown by ExoPlayer
        val playerEventListener: Player.EventListener = object : Player.EventListener {
            // Any playback failure, such as an unreachable url, shows the same dialog as
            // showStreamError and finishes the activity on OK.
            override fun onPlayerError(error: ExoPlaybackException) {
                AlertDialog.Builder(this@VideoPlayerActivity)
                    .run {
                        setTitle(getString(R.string.video_stream_error))
                        setMessage(getString(R.string.video_stream_error_summary))
                        setPositiveButton("OK") { dialog, which ->
                            dialog.dismiss(); this@VideoPlayerActivity.finish()
                        }
                    }
                    .create()
                    .show()
            }
        }

        exoPlayer.addListener(playerEventListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player's decoders and network resources; exoPlayer must not be used after
        // this point.
        exoPlayer.release()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        if (itemId == android.R.id.home) {
            onBackPressed(); return true
        }

        if (itemId == R.id.download_media) {
            // Only requests permission here; the download itself starts in
            // onRequestPermissionsResult under request code 1.
            if (!TextUtils.isEmpty(currentUrl)) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    1
                )
            } else {
                Toasty.info(this, getString(R.string.wait), Toast.LENGTH_LONG, false).show()
            }
            return true
        }

        if (itemId == R.id.share_media) {
            if (!TextUtils.isEmpty(currentUrl)) {
                // Shares the url as plain text through a chooser; if no activity can handle it,
                // the exception is only logged.
                try {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, currentUrl)
                    startActivity(
                        Intent.createChooser(
                            sendIntent,
                            getString(R.string.share_action)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            } else {
                Toasty.info(this, getString(R.string.wait), Toast.LENGTH_LONG, false).show()
            }
            return true
        }

        // There is no return here, so control continues through the later checks and ends in
        // super.onOptionsItemSelected.
        if (itemId == R.id.maki_flow) {
            bottomSheetLayout.showWithSheetView(menuSheetView, null)
        }

        if (itemId == R.id.hd_video) {
            // The position is saved before reloading so the new source resumes at the same point.
            playbackPosition = exoPlayer.currentPosition
            hdEnabled = preferences.getBoolean("is_hd_enabled", false)

            // The field keeps the value read before the toggle; only the preference records the
            // new choice. Trace: preference false and hasHdUrl true plays HD and stores true;
            // preference false and hasHdUrl false reloads SD and shows the toast.
            if (hdEnabled) {
                // enable sd video
                currentUrl = videoUrl
                preferences.edit().putBoolean("is_hd_enabled", false).apply()
                loadVideo(videoUrl!!, false)
            } else {
                if (hasHdUrl) {
                    currentUrl = hdVideoUrl
                    preferences.edit().putBoolean("is_hd_enabled", true).apply()
                    loadVideo(hdVideoUrl!!, true)
                } else {
                    loadVideo(videoUrl!!, false)
                    preferences.edit().putBoolean("is_hd_enabled", false).apply()
                    Toasty.info(
                        this,
                        "Sorry, HD is not available for this video",
                        Toast.LENGTH_LONG,
                        false
                    ).show()
                    currentUrl = videoUrl
                }
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1) {
            // Only the first result, for WRITE_EXTERNAL_STORAGE, decides whether the download
            // proceeds.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {

                // AppUtils.useMediaDownloadTask chooses between the app's own task and the system
                // DownloadManager.
                if (AppUtils.useMediaDownloadTask()) {
                    MediaDownloadTask(this, preferences, AppUtils.getVideosFolder(preferences))
                            .execute(currentUrl)
                } else {
                    // Falls back only when currentUrl is null. For example, with hdEnabled true
                    // and hdVideoUrl null, videoUrl is used.
                    val downloadUrl = currentUrl ?: if (hdEnabled) hdVideoUrl ?: videoUrl else videoUrl
                    val request = DownloadManager.Request(Uri.parse(downloadUrl))

                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)

                    // A preference path under the external storage root is made relative for
                    // getExternalStoragePublicDirectory. With root /storage/emulated/0,
                    // "/storage/emulated/0/Movies/App" becomes "/Movies/App".
                    var path = AppUtils.getVideosFolder(preferences)!!
                    if (path.startsWith(Environment.getExternalStorageDirectory().toString()))
                        path = path.replace(Environment.getExternalStorageDirectory().toString(), "")
                    val destination = Environment.getExternalStoragePublicDirectory(path)

                    // True if the directory already exists or was just created. When neither
                    // holds, no request is enqueued and no "downloading" toast is shown.
                    val destinationDirectoryCreated = destination.exists() || destination.mkdirs()

                    if (destinationDirectoryCreated) {
                        // The file name is the url's last path segment, so query parameters are
                        // left out; the assertion throws for a url with no path.
                        val filePath = Uri.parse(downloadUrl).lastPathSegment!!
                        request.setDestinationUri(Uri.fromFile(File(destination, filePath)))
                        request.setVisibleInDownloadsUi(true)
                        // The notification shows during the download and stays after it completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                        downloadManager.enqueue(request)
                    } else return
                }
                // Reached after either path; only the failed-directory case returns before this
                // toast.
                Toasty.info(
                    this,
                    getString(R.string.fragment_main_downloading),
                    Toast.LENGTH_LONG,
                    false
                ).show()

            } else {
                // Denial shows a warning-coloured toast, and nothing is downloaded.
                Toasty.custom(
                    this,
                    getString(R.string.permission_denied),
                    AppCompatResources.getDrawable(this, R.drawable.ic_error_outline_white_24dp),
                    ContextCompat.getColor(this, R.color.warningColor),
                    ContextCompat.getColor(this, R.color.defaultTextColor),
                    Toast.LENGTH_LONG,
                    false,
                    true
                ).show()
            }
        }
    }

    // A method to find height of the status bar
    val statusBarHeight: Int
        get() {
            // Looks up the platform's status_bar_height dimension by name; if it is not found, the
            // identifier is 0 and the height stays 0.
            var result = 0
            val resourceId: Int = getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId)
            }
            return result
        }

    /**
     * Views without margin layout params are left unchanged; otherwise left, right and bottom
     * margins are overwritten with 0.
     */
    private fun setTopMargin(v: View, topMargin: Int) {
        if (v.layoutParams is MarginLayoutParams) {
            val p = v.layoutParams as MarginLayoutParams
            p.setMargins(0, topMargin, 0, 0)
            v.requestLayout()
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Recomputes the margin from the current resources after a configuration change.
        setTopMargin(toolbar, statusBarHeight)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.media_menu, menu)
        // Kept so loadVideo can swap the HD icon between its coloured and grey drawables.
        optionsMenu = menu

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        // Stops playback when the activity leaves the foreground; the player itself lives until
        // onDestroy releases it.
        exoPlayer.playWhenReady = false
    }
}
