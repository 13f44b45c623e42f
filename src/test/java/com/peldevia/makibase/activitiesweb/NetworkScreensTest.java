/*
 * Drives the network screens through Robolectric and checks what their menus, sheets and redirects
 * start. The first test keeps one Twitter screen and its controller across every step. It reads
 * each started intent from the activity shadow in the order the taps produced it, then runs the
 * lifecycle down to destroy to see which network is stored. The second test builds a Facebook
 * screen under a saving mode, then a screen given a messenger link, which must hand off and finish
 * during create.
 */
package com.peldevia.makibase.activitiesweb;

import static com.peldevia.makibase.activitiesweb.WebScreens.loaded;
import static com.peldevia.makibase.activitiesweb.WebScreens.shownSheet;
import static com.peldevia.makibase.activitiesweb.WebScreens.tapSheetItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import app.browser.support.WebDataStore;
import app.common.model.SocialNetwork;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.FavoritesActivity;
import com.peldevia.makibase.activities.SettingsHomeActivity;
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;
import com.peldevia.makibase.activitiesweb.socials.FacebookActivity;
import com.peldevia.makibase.activitiesweb.socials.RedditActivity;
import com.peldevia.makibase.activitiesweb.socials.TwitterActivity;
import com.peldevia.makibase.notifications.NotificationsJS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The network screens as the launcher and the switch grid open them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences are written with commit, so the values are in place before the
     * activity under test reads them.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void aNetworkScreenLoadsItsSiteAndItsMenusAct() {
        // setup runs create through resume, so the first load and onResume's job scheduling have
        // already happened. The controller is kept for the later pause, stop and destroy.
        ActivityController<TwitterActivity> controller =
                Robolectric.buildActivity(TwitterActivity.class, new Intent(context, TwitterActivity.class)).setup();
        TwitterActivity activity = controller.get();
        WebView webView = activity.getWebView();
        assertEquals("https://mobile.twitter.com", loaded(webView));
        assertEquals("Home - Twitter", activity.getTitle().toString());

        // onResume schedules the notification job
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(NotificationsJS.class.getName(), job.getService().getClassName());

        // toolbar tap: the switch grid, without the open network; a tap opens that network for a result
        activity.getToolbar().performClick();
        assertFalse(shownSheet(activity).getMenu().findItem(R.id.twitter).isVisible());
        tapSheetItem(activity, R.id.reddit);
        ShadowActivity.IntentForResult reddit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RedditActivity.class.getName(), reddit.intent.getComponent().getClassName());
        assertEquals(100, reddit.requestCode);

        // the overflow sheet
        ((app.webview.CallbackWebViewClient) WebScreens.client(webView))
                .doUpdateVisitedHistory(webView, "https://mobile.twitter.com/home", false);
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.favorites);
        // Favorites stores the current address as the first bookmark under twitter_pins. The
        // favorites list then passes that same key to FavoritesActivity as preferenceKey.
        assertEquals("https://mobile.twitter.com/home", WebDataStore.loadBookmarks(context, "twitter_pins").get(0).url);
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.favorites_list);
        Intent pins = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), pins.getComponent().getClassName());
        assertEquals("twitter_pins", pins.getStringExtra("preferenceKey"));
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://mobile.twitter.com/home", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.settings);
        assertEquals(SettingsHomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.shortcut);
        // A fragment commit runs later on the main looper, so the looper is idled before the
        // shortcut fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("shortcut"));

        // a long press on an image asks the photo viewer for it
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://pbs.example/p.jpg"));
        // The hit test result set just before decides what the context menu sees. An image makes
        // the screen start the PhotoViewer action, prefixed with the package name, with the image
        // address under url.
        activity.onCreateContextMenu(null, webView, null);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(context.getPackageName() + ".PhotoViewer", photo.getAction());
        assertEquals("https://pbs.example/p.jpg", photo.getStringExtra("url"));

        // exit without the dialog, and leaving stores the network
        prefs.edit().putBoolean("enable_exit", false).commit();
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        tapSheetItem(activity, R.id.exit);
        assertTrue(activity.isFinishing());
        // last_used_social_media is read only after pause, stop and destroy have all run, so the
        // assertion holds whichever of those steps writes it.
        controller.pause().stop().destroy();
        assertEquals("twitter", prefs.getString("last_used_social_media", null));
    }

    @Test
    public void facebookTakesItsHostFromTheSavingModeAndMessengerLinksLeave() {
        // With basic_facebook as the saving mode, the Facebook screen loads the mbasic host and
        // reports the FACEBOOK network.
        prefs.edit().putString("saving_mode_preference", "basic_facebook").commit();
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        assertEquals("https://mbasic.facebook.com", loaded(facebook.getWebView()));
        assertEquals(SocialNetwork.FACEBOOK, facebook.getSocialNetwork());

        // a messenger link goes to the messenger screen, and this one loads nothing after finishing
        Intent link = new Intent(context, TwitterActivity.class).setData(Uri.parse("https://www.messenger.com/t/1"));
        // Only create runs, so both the handoff to MessengerActivity, with the address under LINK,
        // and the finish happen in onCreate. loaded must be null because no page was loaded.
        TwitterActivity activity = Robolectric.buildActivity(TwitterActivity.class, link).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.messenger.com/t/1", next.getStringExtra("LINK"));
        assertTrue(activity.isFinishing());
        assertNull(loaded(activity.getWebView()));
    }
}
