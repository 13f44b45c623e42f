/*
 * Serves a PNG from a local HTTP server, opens Photo on its address and walks the bottom sheet's
 * entries in order: copy, save, then share. The sheet is rebuilt each time the toolbar menu is
 * chosen, so the test fetches it again before each click. Permission prompts are answered by
 * answer(), which replays the result the system would deliver for the activity's last request.
 * MessagesCallActivityTest and PhotoViewerTapTest reuse the same helper for their prompts.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.articles.ImageViewActivityTest;
import com.peldevia.maki.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Photo of a link: the toolbar's menu opens the sheet, whose copy entry puts the photo's link on the clipboard and whose save and share entries ask for storage and, once it is granted, download or share the photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void theSheetCopiesSavesAndSharesThePhoto() throws Exception {
        // The server is stopped in finally with no delay, so a failed assertion does not leave the
        // port bound.
        HttpServer server = ImageViewActivityTest.servePng("/photo.png");
        try {
            shareAndSave("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
        } finally {
            server.stop(0);
        }
    }

    private void shareAndSave(String link) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photo.class).putExtra("link", link);
        Photo activity = Robolectric.buildActivity(Photo.class, intent).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        BottomSheetLayout bottomSheet = activity.findViewById(R.id.bottomsheet);
        assertTrue(bottomSheet.isSheetShowing());

        // The sheet view is the layout's last child, and the ListView holding its entries is the
        // sheet's child at index 1.
        MenuSheetView sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        ListView items = (ListView) sheet.getChildAt(1);
        assertEquals(R.id.photo_link, ((android.view.MenuItem) items.getAdapter().getItem(0)).getItemId());
        // The entry is chosen by position alone; the view and id arguments are not needed here.
        items.performItemClick(null, 0, 0);
        assertFalse(bottomSheet.isSheetShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied as a URI clip, so it is read back with getUri() rather than as text.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());

        // Saving asks for the storage the download needs
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        items = (ListView) sheet.getChildAt(1);
        assertEquals(R.id.photo_save, ((android.view.MenuItem) items.getAdapter().getItem(1)).getItemId());
        assertEquals(R.id.photo_share, ((android.view.MenuItem) items.getAdapter().getItem(2)).getItemId());
        items.performItemClick(null, 1, 0);
        // Saving requests write access before any download starts.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The grant enqueues exactly one download request.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // Sharing asks for storage too, and the grant shares the downloaded photo
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        ((ListView) sheet.getChildAt(1)).performItemClick(null, 2, 0);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The share finishes asynchronously. The loop sleeps in real time and drains the main
        // looper up to 100 times, about 5 seconds in all, and stops as soon as an activity start
        // is queued; peek leaves that start in place for the next line.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The count is still 1, so sharing does not enqueue a second request with the download
        // manager.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    /** Answers the screen's last permission request as the system does with the user's choice. */
    public static void answer(android.app.Activity activity, int result) {
        // Consuming the recorded permission intent also checks that a prompt was actually shown;
        // without one, this call fails before any answer is sent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The extras use the platform's keys for permission names and results. A single result is
        // sent, matching the one permission each caller in these tests requests.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Dispatched under the requestPermissions result key with the original request code, so
        // the activity's onRequestPermissionsResult sees it as the system's answer.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                android.app.Activity.RESULT_OK, answer);
    }
}
