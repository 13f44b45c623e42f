/*
 * Drives SocialsOpenActivity under Robolectric with two kinds of launch intent: ACTION_VIEW
 * intents that carry a URL, as home screen shortcuts send, and intents with the
 * isNotificationsList extra, as notifications send. Each test builds the screen with an
 * ActivityController. It then calls the shadow WebView's WebViewClient and WebChromeClient
 * directly, and reads the last loaded URL and the queue of started activities to see where a link
 * went. The newIntent calls reuse the same activity and WebView, so later assertions depend on the
 * state the earlier steps left behind. Preferences are committed before the screen is built so
 * that onCreate already sees them.
 */
package com.peldevia.makibase.activitiesweb;

import static com.peldevia.makibase.activitiesweb.WebScreens.client;
import static com.peldevia.makibase.activitiesweb.WebScreens.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;
import com.peldevia.makibase.pin.MakiPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Links from home screen shortcuts (VIEW + URL) and from notifications. */
@RunWith(RobolectricTestRunner.class)
public class SocialsOpenActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default preferences of the Robolectric application, which are the same values the activity
     * reads, so a value committed here shapes the screen built afterwards.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Builds the intent a shortcut sends, with the explicit component, ACTION_VIEW and the URL as
     * data; every VIEW launch in this class is made through it.
     */
    private static Intent view(Context context, String url) {
        return new Intent(context, SocialsOpenActivity.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
    }

    @Test
    public void aShortcutOpensItsNetworkAndMessengerLinksGoToMessenger() throws Exception {
        // With maki_browser set, links outside the network are expected to start MakiBrowser, as
        // checked below; commit rather than apply makes the value visible before setup runs
        // onCreate.
        prefs.edit().putString("browser_preference", "maki_browser").commit();
        // setup runs create, start, resume and visible, so the toolbar and WebView exist before
        // the title callbacks below are invoked.
        ActivityController<SocialsOpenActivity> controller =
                Robolectric.buildActivity(SocialsOpenActivity.class, view(context, "https://mobile.twitter.com/someone")).setup();
        SocialsOpenActivity activity = controller.get();
        WebView webView = activity.getWebView();
        assertEquals("https://mobile.twitter.com/someone", loaded(webView));
        // a page without a title after one with a title: the toolbar shows the app's name
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Someone");
        // A null title arrives after "Someone"; the toolbar must not keep the earlier title but
        // show maki_name instead.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, null);
        assertEquals(context.getString(R.string.maki_name), activity.getToolbar().getTitle().toString());
        // the network found from the URL keeps its own links, others leave
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://mobile.twitter.com/other"));
        assertTrue(client(webView).shouldOverrideUrlLoading(webView, "https://example.org/page"));
        // getNextStartedActivity pops the oldest started intent, so this reads the one that the
        // example.org link produced.
        assertEquals(MakiBrowser.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a new link reaches the open screen (it is single-top) and replaces its start URL (a
        // download link closes it when loaded)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, context.getPackageManager()
                .getActivityInfo(new ComponentName(context, SocialsOpenActivity.class), 0).launchMode);
        // it works out the network of the new link as of the first
        controller.newIntent(view(context, "https://www.reddit.com/r/android"));
        // The same webView object now shows the reddit URL, which shows that newIntent reached the
        // existing activity without recreating it.
        assertEquals("https://www.reddit.com/r/android", loaded(webView));
        // The kept network is now reddit, so the network is worked out again from each new intent
        // rather than kept from the twitter start URL.
        assertFalse(client(webView).shouldOverrideUrlLoading(webView, "https://www.reddit.com/r/other"));
        controller.newIntent(view(context, "https://touch.facebook.com/download/123"));
        assertEquals("https://touch.facebook.com/download/123", loaded(webView));
        // The shadow WebView never finishes a page by itself, so onPageFinished is called by hand
        // to reach the step that finishes the screen.
        client(webView).onPageFinished(webView, "https://touch.facebook.com/download/123");
        assertTrue(activity.isFinishing());

        // Only create is run: the hand-off to MessengerActivity, with the URL as the LINK extra
        // and this screen finishing, already happens during creation.
        SocialsOpenActivity messenger = Robolectric.buildActivity(SocialsOpenActivity.class,
                view(context, "https://www.messenger.com/t/7")).create().get();
        Intent next = shadowOf(messenger).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.messenger.com/t/7", next.getStringExtra("LINK"));
        assertTrue(messenger.isFinishing());
    }

    @Test
    public void aNotificationClearsTheCountersAndBackGoesToTheList() {
        // Posts one notification, id 3, on a channel named t so that the check below can see the
        // screen cancel active notifications.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("t", "t", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(3, new Notification.Builder(context, "t").setSmallIcon(android.R.drawable.star_on).build());
        // Counters 4 and 2 must come back as 0, and maki_locker true makes the screen start the
        // PIN screen before anything else.
        prefs.edit().putInt("badge_counter_item", 4).putInt("badge_counter_messages", 2)
                .putBoolean("maki_locker", true).commit();

        // No ACTION_VIEW here; the notification launch is marked only by the isNotificationsList
        // extra, with the story URL as data.
        Intent fromNotification = new Intent(context, SocialsOpenActivity.class)
                .setData(Uri.parse("https://touch.facebook.com/story.php?id=1")).putExtra("isNotificationsList", true);
        ActivityController<SocialsOpenActivity> controller =
                Robolectric.buildActivity(SocialsOpenActivity.class, fromNotification).setup();
        SocialsOpenActivity activity = controller.get();
        // size counts the notifications still active in the shadow manager, so 0 means the one
        // posted above was cancelled.
        assertEquals(0, shadowOf(manager).size());
        // The default of -1 makes a removed key fail the check, so 0 proves that the counter was
        // written back as zero.
        assertEquals(0, prefs.getInt("badge_counter_item", -1));
        assertEquals(0, prefs.getInt("badge_counter_messages", -1));
        // the lock asks for the PIN first
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakiPin.class.getName(), pin.getComponent().getClassName());
        assertEquals(4, pin.getIntExtra("type", -1));

        // Back from a notification's page loads the notifications list in the same WebView instead
        // of finishing the screen.
        activity.onBackPressed();
        assertEquals("https://touch.facebook.com/notifications", loaded(activity.getWebView()));
        assertFalse(activity.isFinishing());

        // a later notification reaches the open screen and is handled as the first
        manager.notify(3, new Notification.Builder(context, "t").setSmallIcon(android.R.drawable.star_on).build());
        // Only the item counter is raised again; the messages counter stays at the 0 written
        // earlier.
        prefs.edit().putInt("badge_counter_item", 1).commit();
        // The same intent object is delivered through newIntent, so it takes the single-top path
        // and not onCreate.
        controller.newIntent(fromNotification);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(0, prefs.getInt("badge_counter_item", -1));
        // Loading about:blank first means the next loaded() check passes only if back loads the
        // list again, not because of the earlier load.
        activity.getWebView().loadUrl("about:blank");
        activity.onBackPressed();
        assertEquals("https://touch.facebook.com/notifications", loaded(activity.getWebView()));
        assertFalse(activity.isFinishing());
    }
}
