/*
 * Drives the photo viewer and the video player through their intents against an HttpServer on a
 * loopback port. The server answers any path containing "missing" with 404 and every other path
 * with the same PNG bytes. Robolectric shadows provide external storage, the media player,
 * notifications, the clipboard and the permission prompts. The media-info provider records each
 * data source a player opens into played. Helpers start screens through manifest resolution, wait
 * on background loaders while advancing the main looper, and open the bottom-sheet menu. serve
 * gives each test a fresh server and storage folder, and stop closes the server.
 */
package com.peldevia.maki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import app.base.PhotoActivity;
import app.base.VideoUrlListener;
import app.browser.support.VideoLinkParser;
import app.javascript.ImageJsInterface;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.github.chrisbanes.photoview.PhotoView;
import com.peldevia.makilite.activities.PhotoTest;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The photo viewer, the video player and the downloads they start, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String host;
    private File storage;
    /**
     * Filled by the media-info provider set in serve; tests read its last element as the stream
     * opened most recently.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // a PNG of one pixel
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // Port 0 lets the system pick a free port, and backlog 0 leaves the queue length to the
        // system default; the real port is read back after start to build host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The choice depends on the path alone, so addresses such as /sd.mp4 or /hd.mp4
            // receive the same PNG bytes as /photo.png.
            byte[] body = exchange.getRequestURI().getPath().contains("missing") ? new byte[0] : png;
            // A length of -1 tells HttpServer that no body follows, which goes with the 404; for
            // the PNG the exact length is sent, so the client reads a complete response.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // The download task saves under the storage root only where it is the emulated one
        storage = Files.createTempDirectory("media").resolve("storage/emulated/0").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Registers Picasso's provider under the authority shown here, so Picasso can obtain its
        // context as it does from an installed provider.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.peldevia.maki.com.squareup.picasso");
        // Called for each data source a player sets: it reports a 60000 ms duration with no
        // preparation delay, so the later seekTo(5000) falls inside the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void stop() {
        // A delay of 0 closes the listener at once, so each test's server is independent of the
        // previous one.
        server.stop(0);
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds in all, then checks the condition once
     * more, so a timeout fails the assertion instead of passing silently.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // The real sleep gives the loaders' background threads time to progress.
            Thread.sleep(25);
            // the clock moves on too, for the delayed messages of the loaders' own threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the screen that the intent's action names, as startActivity would. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Resolving the implicit intent first shows that the manifest filter maps this action to
        // the expected class; the build below still uses type directly.
        assertEquals(type.getName(), context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs whatever those steps posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads PhotoActivity's private webView field by reflection; if the field is renamed,
     * getDeclaredField throws NoSuchFieldException.
     */
    private static WebView hiddenPage(PhotoActivity activity) throws Exception {
        Field field = PhotoActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }

    /** Opens the sheet of the screen's menu and clicks its item at position. */
    private static void clickSheetItem(Activity activity, int position) {
        // The overflow item opens the sheet. The sheet is taken as the layout's last child and its
        // list as the sheet's last child, so a change in that view order breaks this helper.
        shadowOf(activity).clickMenuItem(R.id.maki_flow);
        BottomSheetLayout layout = activity.findViewById(R.id.bottomsheet);
        MenuSheetView sheet = (MenuSheetView) layout.getChildAt(layout.getChildCount() - 1);
        ((ListView) sheet.getChildAt(sheet.getChildCount() - 1)).performItemClick(null, position, 0);
    }

    private static Notification download(Activity activity) {
        // The newest notification is the last in the list; the result is null until one is posted,
        // which is why the waitFor conditions check for null before reading extras.
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Answers the screen's permission request as the system does when the user allows it. */
    private static void grant(Activity activity) {
        // getNextStartedActivity consumes the permission prompt's intent; the answer is then
        // delivered with request code 1 and a single granted write permission.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void aFeedPhotoShowsWithItsToolbarShareAndSheet() throws Exception {
        String photo = host + "/photo.png";
        PhotoViewer viewer = start(PhotoViewer.class, new Intent("com.peldevia.maki.PhotoViewer").putExtra("url", photo));
        WebView page = hiddenPage(viewer);
        // The viewer loads the photo address into its hidden WebView; onPageFinished is called
        // directly because the shadow WebView does not finish pages on its own.
        assertEquals(photo, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, photo);
        // The image arrives from a background loader, so this polls until the viewer reports the
        // page loaded.
        waitFor(viewer::getPageLoaded);
        PhotoView image = viewer.findViewById(R.id.container);
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, viewer.findViewById(android.R.id.progress).getVisibility());

        // a tap fades the toolbar out, the next one brings it back
        View toolbar = viewer.findViewById(R.id.toolbar);
        // Each pass sends a down and an up at the same point 10 ms apart, which makes one tap,
        // then advances one second so the fade ends before the check: the first pass expects GONE
        // and the second VISIBLE.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(visibility, toolbar.getVisibility());
        }

        // Share asks for the storage permission first; after the grant the chooser appears only
        // once background work finishes, so it is awaited rather than read at once.
        shadowOf(viewer).clickMenuItem(R.id.share_media);
        grant(viewer);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and the image travels as a
        // stream, not as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Sheet position 0 copies the address to the clipboard as a URI; position 1 opens it with
        // ACTION_VIEW.
        clickSheetItem(viewer, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(photo, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        clickSheetItem(viewer, 1);
        Intent browser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(photo, browser.getDataString());
    }

    @Test
    public void aTapPhotoWithoutLinkTakesTheImageThePageScriptHandsOver() throws Exception {
        // With an empty url and isTapPhoto set, the hidden page loads the site's base page instead
        // of a photo.
        PhotoViewer viewer = start(PhotoViewer.class, new Intent("com.peldevia.maki.PhotoViewer")
                .putExtra("url", "").putExtra("isTapPhoto", true));
        WebView page = hiddenPage(viewer);
        assertEquals("https://touch.facebook.com", shadowOf(page).getLastLoadedUrl());
        // the script's first branch: the link of a full-size .jpg
        String photo = "https://127.0.0.1:1/full.jpg";
        ((ImageJsInterface) shadowOf(page).getJavascriptInterface("image")).handleImage(photo);
        // handleImage is called through the interface registered as "image" and sets the viewer's
        // url field before it returns, so no waiting is needed.
        assertEquals(photo, viewer.url);
    }

    @Test
    public void aVideoPlaysItsStreamAndSwitchesToHdAtThePosition() throws Exception {
        String sd = host + "/sd.mp4";
        String hd = host + "/hd.mp4";
        VideoActivity player = start(VideoActivity.class, new Intent("com.peldevia.maki.VideoActivity")
                .putExtra("video_url", sd).putExtra("video_id", "undefined"));
        assertEquals(DataSource.toDataSource(sd), played.get(played.size() - 1));
        assertEquals(sd, player.getCurrentUrl());

        // the HD lookup's answer, parsed by the program from a page made here
        VideoLinkParser lookup = new VideoLinkParser();
        // The listener is tied to this player, so the parsed HD address reaches this player's
        // menu.
        lookup.listener = new VideoUrlListener(player);
        // The page holds hdlink and sdlink anchors. Once the main looper runs, the HD menu item
        // becomes visible while playback stays on the SD stream until the user picks HD.
        lookup.onPage("<a id=\"hdlink\" href=\"" + hd + "\" download=\"\"></a>"
                + "<a id=\"sdlink\" href=\"" + sd + "\" download=\"\"></a>");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.optionsMenu.findItem(R.id.hd_video).isVisible());
        assertEquals(sd, player.getCurrentUrl());

        // The seek at 5000 ms falls within the 60-second stream. After the switch the position
        // must carry over to the HD source, and is_hd_enabled must be saved as true.
        player.exoPlayer.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(player).clickMenuItem(R.id.hd_video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(hd), played.get(played.size() - 1));
        assertEquals(5000, player.exoPlayer.getCurrentPosition());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_hd_enabled", false));

        // After the switch every action uses the HD address: share as text, copy, and open in a
        // browser; sheet position 2 mutes the player, so the volume reads 0.
        shadowOf(player).clickMenuItem(R.id.share_media);
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(hd, share.getStringExtra(Intent.EXTRA_TEXT));
        clickSheetItem(player, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(hd, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        clickSheetItem(player, 1);
        assertEquals(hd, shadowOf(player).getNextStartedActivity().getDataString());
        clickSheetItem(player, 2);
        assertEquals(0f, player.exoPlayer.getVolume(), 0f);
    }

    @Test
    public void aVideoWithOnlyAnIdThatIsNoNumberOrAStreamThatCannotOpenShowsTheStreamError() {
        // An id made of letters with no video_url leaves the player without a stream, so an error
        // dialog shows and getCurrentUrl stays null.
        VideoActivity player = start(VideoActivity.class, new Intent("com.peldevia.maki.VideoActivity")
                .putExtra("video_id", "abc"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(null, player.getCurrentUrl());

        String broken = host + "/broken.mp4";
        // addException makes the shadow player throw IOException when this source is set, which is
        // the second route to the same error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
        start(VideoActivity.class, new Intent("com.peldevia.maki.VideoActivity").putExtra("video_url", broken));
        // A different dialog object shows that the second screen raised its own error, rather than
        // the first dialog still being found.
        assertNotSame(error, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDownloadIsSavedUnderThePicturesFolderAndItsNotificationOpensIt() throws Exception {
        String photo = host + "/photo.png";
        PhotoViewer viewer = start(PhotoViewer.class, new Intent("com.peldevia.maki.PhotoViewer")
                .putExtra("url", photo).putExtra("isTapPhoto", true));
        // Here the image arrives without any onPageFinished call from the test.
        waitFor(viewer::getPageLoaded);
        // a share the user denied does not take over the download granted next
        shadowOf(viewer).clickMenuItem(R.id.share_media);
        // PhotoTest.answer replies to the share's permission prompt with a denial; the grant that
        // follows must then start the download, not the share.
        PhotoTest.answer(viewer, PackageManager.PERMISSION_DENIED);
        shadowOf(viewer).clickMenuItem(R.id.download_media);
        grant(viewer);
        // Right after the grant the download posts an indeterminate progress notification on the
        // downloader channel; the finished notification later replaces it as the newest.
        Notification progress = download(viewer);
        assertEquals("com.peldevia.maki.notif.downloader", progress.getChannelId());
        assertEquals(context.getString(R.string.fragment_main_downloading),
                progress.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // default folder "Pictures", joined with the storage root
        File folder = new File(storage, "Pictures");
        // The finished notification is recognised by the big picture in its extras; its text holds
        // the saved file's name.
        waitFor(() -> download(viewer) != null && download(viewer).extras.containsKey(Notification.EXTRA_PICTURE));
        Notification done = download(viewer);
        String name = done.extras.getString(Notification.EXTRA_TEXT);
        File saved = new File(folder, name);
        assertTrue(saved.length() > 0);
        assertEquals(context.getString(R.string.download_complete), done.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        // The open intent reaches the file through a content URI of the program's provider, made
        // of the external path name, Pictures and the file name, and it grants read access to the
        // receiving app.
        assertEquals("content://com.peldevia.maki.provider/external/Pictures/" + name, open.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags());
        // The saved path goes to the media scanner. No activity was started, so the denied share
        // never opened a chooser.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void aPhotoThatFailsToLoadStopsTheSpinner() throws Exception {
        // A path containing "missing" gets a 404; the loaded flag still turns true and the spinner
        // is hidden.
        PhotoViewer viewer = start(PhotoViewer.class, new Intent("com.peldevia.maki.PhotoViewer")
                .putExtra("url", host + "/missing.png").putExtra("isTapPhoto", true));
        waitFor(viewer::getPageLoaded);
        assertEquals(View.GONE, viewer.findViewById(android.R.id.progress).getVisibility());
    }

    @Test
    public void aFailedDownloadEndsInAnErrorNotification() throws Exception {
        // The video address returns 404, so the download ends in a notification titled with the
        // error string; waitFor polls until that title appears.
        VideoActivity player = start(VideoActivity.class, new Intent("com.peldevia.maki.VideoActivity")
                .putExtra("video_url", host + "/missing.mp4"));
        shadowOf(player).clickMenuItem(R.id.download_media);
        grant(player);
        waitFor(() -> download(player) != null
                && context.getString(R.string.error).equals(download(player).extras.getString(Notification.EXTRA_TITLE)));
    }
}
