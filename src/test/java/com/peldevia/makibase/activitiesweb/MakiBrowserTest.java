/*
 * Exercises the in-app browser, one test per launch mode. The profile-changer test follows a
 * single activity from its first load through the title callback and the overflow sheet. It then
 * fires two page-finished events from the web view client, which together log out and restart the
 * app. The second test checks only the user agent chosen for one host.
 */
package com.peldevia.makibase.activitiesweb;

import static com.peldevia.makibase.activitiesweb.WebScreens.client;
import static com.peldevia.makibase.activitiesweb.WebScreens.loaded;
import static com.peldevia.makibase.activitiesweb.WebScreens.tapSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser, here as the More screen's profile changer starts it. */
@RunWith(RobolectricTestRunner.class)
public class MakiBrowserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theProfileChangerLogsOutAndRestartsTheApp() {
        // The isProfileChanger extra puts the browser into the mode whose page-finished handling
        // the later steps check.
        Intent intent = new Intent(context, MakiBrowser.class).putExtra("isProfileChanger", true)
                .setData(Uri.parse("https://touch.facebook.com/bookmarks"));
        MakiBrowser browser = Robolectric.buildActivity(MakiBrowser.class, intent).setup().get();
        WebView webView = browser.getWebView();
        assertEquals("https://touch.facebook.com/bookmarks", loaded(webView));

        // No page really loads under Robolectric, so the title callback is invoked directly and
        // the toolbar must pick the title up.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Bookmarks");
        assertEquals("Bookmarks", browser.getToolbar().getTitle().toString());

        shadowOf(browser).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(browser, R.id.browser);
        // The browser item yields a view intent for the current address, and share wraps its text
        // intent under EXTRA_INTENT.
        Intent external = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://touch.facebook.com/bookmarks", external.getDataString());
        shadowOf(browser).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(browser, R.id.share);
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://touch.facebook.com/bookmarks", share.getStringExtra(Intent.EXTRA_TEXT));

        // Finishing the bookmarks page must inject script that targets the logout element.
        client(webView).onPageFinished(webView, "https://touch.facebook.com/bookmarks");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("[data-sigil='logout']"));
        // Reaching home.php afterwards ends the logout: the browser finishes, sets
        // logout_messenger and starts LaunchActivity.
        client(webView).onPageFinished(webView, "https://touch.facebook.com/home.php");
        assertTrue(browser.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("logout_messenger", false));
        Intent restart = shadowOf(browser).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with the two flags ignores any others, so the check passes only when both
        // NEW_TASK and CLEAR_TASK are set, not just one of them.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void theMobileFacebookHostGetsTheFacebookAgent() {
        Intent intent = new Intent(context, MakiBrowser.class).setData(Uri.parse("https://m.facebook.com/groups"));
        MakiBrowser browser = Robolectric.buildActivity(MakiBrowser.class, intent).setup().get();
        assertTrue(browser.getWebView().getSettings().getUserAgentString().contains("X11; Linux x86_64"));
    }
}
