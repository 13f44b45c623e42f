/*
 * Starts PhotoViewerTap with a page path, then stands in for the page's script by calling the
 * JavaScript interface registered under "image". Once the image address arrives, the WebView
 * reference is dropped, and the sheet's save and share work on that address. The second test shows
 * that without a page the screen finishes at once, and that before the address arrives the sheet's
 * entries do nothing. It also shows that a bare image link is accepted as well as a style string.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListView;

import app.javascript.ImageJsInterface;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Photo from a page: the hidden WebView opens the page, the page's script hands over the image style, the viewer takes its address, and its sheet runs the action that the user chose last. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTapTest {

    @Test
    public void aPageIsScrapedForItsImage() {
        // The page extra is only a path; the screen adds the mobile host in front of it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerTap.class).putExtra("page", "/photo.php?fbid=7");
        PhotoViewerTap activity = Robolectric.buildActivity(PhotoViewerTap.class, intent).setup().get();
        WebView webView = activity.webView;
        assertEquals("https://m.facebook.com/photo.php?fbid=7", shadowOf(webView).getLastLoadedUrl());

        ImageJsInterface image = (ImageJsInterface) shadowOf(webView).getJavascriptInterface("image");
        // Worked example: from the style text, the address inside url("...") is kept, so imageUrl
        // becomes the quoted address without the quotes.
        image.handleImage("background-image: url(\"https://127.0.0.1:1/photo.jpg\");");
        assertEquals("https://127.0.0.1:1/photo.jpg", activity.imageUrl);
        // The WebView is released once an image address is known.
        assertNull(activity.webView);

        // Its sheet offers copy, save and share
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        BottomSheetLayout bottomSheet = activity.findViewById(R.id.bottomsheet);
        MenuSheetView sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        assertNotNull(sheet.getMenu().findItem(R.id.photo_save));
        assertNotNull(sheet.getMenu().findItem(R.id.photo_share));

        // A denied share, then a granted save: the save runs
        ((ListView) sheet.getChildAt(1)).performItemClick(null, 2, 0);
        // Share is denied here, so it must not run later.
        PhotoTest.answer(activity, PackageManager.PERMISSION_DENIED);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        sheet = (MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1);
        ((ListView) sheet.getChildAt(1)).performItemClick(null, 1, 0);
        PhotoTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // No chooser was started, so the denied share did not come back when save was granted.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAnImageYetTheScreenClosesOrItsSheetDoesNothing() {
        Intent nothing = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerTap.class);
        // Without a page extra, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(PhotoViewerTap.class, nothing).setup().get().isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerTap.class).putExtra("page", "/photo.php?fbid=7");
        PhotoViewerTap activity = Robolectric.buildActivity(PhotoViewerTap.class, intent).setup().get();
        BottomSheetLayout bottomSheet = activity.findViewById(R.id.bottomsheet);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        ((ListView) ((MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1)).getChildAt(1)).performItemClick(null, 0, 0);
        // Copy before any address is known leaves the clipboard empty.
        assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        ((ListView) ((MenuSheetView) bottomSheet.getChildAt(bottomSheet.getChildCount() - 1)).getChildAt(1)).performItemClick(null, 1, 0);
        PhotoTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        // A granted save with no address enqueues nothing.
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // the script's other report: the link of a .jpg
        ((ImageJsInterface) shadowOf(activity.webView).getJavascriptInterface("image")).handleImage("https://127.0.0.1:1/photo.jpg");
        assertEquals("https://127.0.0.1:1/photo.jpg", activity.imageUrl);
        assertNull(activity.webView);
    }
}
