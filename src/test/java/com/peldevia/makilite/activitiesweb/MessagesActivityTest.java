/*
 * Starts MessagesActivity under Robolectric with a LINK extra and checks, all on that one
 * activity, what its WebView loaded, how links are routed, that the overflow sheet's second entry
 * pins the page, and that LinkPreviewTask.parse reads a preview from a parsed document.
 * Robolectric shadows make the side effects visible: the WebView shadow reports the last loaded
 * URL, and the activity shadow hands back started intents one at a time, so the checks on started
 * activities must follow the order in which links were routed.
 */
package com.peldevia.makilite.activitiesweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import app.main.core.utils.LinkPreviewTask;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** A messages link opens in the screen's WebView; its links are routed, its sheet pins the page, a conversation's preview is read from its page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    @Test
    public void opensTheLinkRoutesLinksAndPinsThePage() {
        String link = "https://www.messenger.com/requests";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("LINK", link);
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        assertEquals(link, shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_picture_menu).getVisibility());

        // A false result means the page loads inside the WebView, so a messages URL stays in this
        // screen.
        assertFalse(activity.onUrlOverride("https://m.facebook.com/messages/"));
        assertTrue(activity.onUrlOverride("https://scontent.example/photo.jpg"));
        // getNextStartedActivity removes the intent it returns, so this call gets the photo intent
        // and the later call gets the sms intent.
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.peldevia.maki.PhotoViewer", photo.getAction());
        assertEquals("https://scontent.example/photo.jpg", photo.getStringExtra("url"));
        // a link with no host, tapped in the page, goes to another app
        assertTrue(shadowOf(activity.getWebView()).getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), "sms:123"));
        assertEquals("sms:123", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_overflow));
        BottomSheetLayout sheetLayout = activity.findViewById(R.id.bottomsheet);
        // The layout adds the dimmed backdrop first and the sheet last, so the sheet is the last
        // child.
        MenuSheetView sheet = (MenuSheetView) sheetLayout.getChildAt(sheetLayout.getChildCount() - 1);
        // Index 1 assumes a title TextView at index 0, which MenuSheetView adds only when the
        // title is not empty.
        ListView items = (ListView) sheet.getChildAt(1);
        assertEquals(R.id.favorites, ((android.view.MenuItem) items.getAdapter().getItem(1)).getItemId());
        items.performItemClick(null, 1, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("simple_pins", "").contains(link.replace("/", "\\/")));

        // The parser gets a Jsoup document directly, so no page is fetched; index 0 holds og:title
        // and index 1 holds og:image.
        String[] preview = LinkPreviewTask.parse(Jsoup.parse("<html><head><meta property=\"og:title\" content=\"Ann\">"
                + "<meta property=\"og:image\" content=\"https://127.0.0.1:1/ann.jpg\"></head></html>"));
        assertEquals("Ann", preview[0]);
        assertEquals("https://127.0.0.1:1/ann.jpg", preview[1]);
    }
}
