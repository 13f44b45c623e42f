/*
 * Opens the help, keyword-list, login, profile and image-sharer screens under Robolectric and
 * checks the intents they start, the preferences and stored lists they write, and what their
 * WebViews load. Stored lists go through WebDataStore under the keys the screens read. Preferences
 * go through the default SharedPreferences. Dialogs are filled and confirmed with the Ui helpers.
 * Robolectric gives each test a fresh application, so each test seeds only the state it needs. The
 * private helpers lay out a list before clicking a row and run a login screen until its delayed
 * start.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.support.WebDataStore;
import app.settings.Ui;

import com.peldevia.maki.R;
import com.peldevia.makibase.activities.BlockedActivity;
import com.peldevia.makibase.activitiesweb.SocialsOpenActivity;
import com.peldevia.makibase.activitiesweb.TemplateActivity;
import com.peldevia.makilite.activitiesweb.SharerImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Other-version screens (help, keyword lists, login, profiles, image sharer), each opened as its own code expects. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    /**
     * Application context shared by the preference and store calls; it is the same object the
     * screens use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A RecyclerView creates no view holders until it has been measured and laid out. The 1000 by
     * 2000 layout gives room for the first rows; without it, findViewHolderForAdapterPosition
     * returns null. Idling the main looper afterwards runs any work the click posted, such as
     * showing a dialog.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helpMailsTheDeviceInfoAndOpensThePage() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.mail).performClick();
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped inside the chooser's EXTRA_INTENT, and the scheme-specific
        // part of its mailto data is the address alone.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals(context.getString(R.string.maki_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must begin with two newlines; only that prefix is checked, not what follows it.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\n"));

        help.findViewById(R.id.fbpage).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.facebook.com/placeholderpage/", page.getStringExtra("LINK"));
    }

    @Test
    public void highlightedKeywordsAreAddedRemovedAndSaved() {
        // One keyword is stored before the screen starts, so the list opens visible rather than
        // empty.
        WebDataStore.saveTitles(new ArrayList<>(Arrays.asList("news")), context, "post_highlighted_keywords");
        ActivityController<HighlightByKeywordActivity> controller =
                Robolectric.buildActivity(HighlightByKeywordActivity.class).setup();
        HighlightByKeywordActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.pins_recycler.getVisibility());

        screen.findViewById(R.id.fab).performClick();
        Ui.type("sale");
        // The stored keyword is row 0, so the new one is appended after it. Typing "sale" gives
        // the list news, sale; removing row 0 and confirming leaves only sale, as the final assert
        // shows.
        clickRow(screen.pins_recycler, 0);
        Ui.ok();
        // The list is read back only after pause, the lifecycle step at which the screen is
        // expected to have written it.
        controller.pause();
        assertEquals(Arrays.asList("sale"), WebDataStore.loadTitles(context, "post_highlighted_keywords"));
    }

    @Test
    public void blockedKeywordsShowTheEmptyViewWhenTheLastGoes() {
        ActivityController<RemoveByKeywordActivity> controller =
                Robolectric.buildActivity(RemoveByKeywordActivity.class).setup();
        RemoveByKeywordActivity screen = controller.get();
        // With nothing stored under the blocked key, the empty view shows instead of the list.
        assertEquals(View.VISIBLE, screen.getEmptyLayout().getVisibility());

        screen.findViewById(R.id.fab).performClick();
        Ui.type("spoiler");
        assertEquals(View.VISIBLE, screen.getPinsRecycler().getVisibility());
        assertEquals(View.GONE, screen.getEmptyLayout().getVisibility());
        controller.pause();
        assertEquals(Arrays.asList("spoiler"), WebDataStore.loadTitles(context, "post_blocked_keywords"));

        // Removing the only row flips the visibility back: the list is hidden with GONE and the
        // empty view shows again.
        clickRow(screen.getPinsRecycler(), 0);
        Ui.ok();
        assertEquals(View.GONE, screen.getPinsRecycler().getVisibility());
        assertEquals(View.VISIBLE, screen.getEmptyLayout().getVisibility());
    }

    private Intent nextAfterLogin(Intent intent) {
        SLoginActivity login = Robolectric.buildActivity(SLoginActivity.class, intent).setup().get();
        // Advancing the main looper's clock by one second runs the login screen's delayed start,
        // which is then read from the shadow.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void sLoginOpensTheFirstNetworkOrTheBlockedScreen() {
        // commit() writes synchronously, so the activity built next reads these values. The
        // first-launch flag is turned off, and first_social picks the network to open.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first_time_launch", false)
                .putString("first_social", "twitter_first").commit();
        Intent next = nextAfterLogin(new Intent(context, SLoginActivity.class));
        assertEquals(SocialsOpenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://mobile.twitter.com", next.getDataString());

        // A blocked window from 0000 to 2359 covers the whole day, so whatever the clock says,
        // login goes to the blocked screen and passes the window's end on as endTime.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blocked_hours_keywords",
                "[{\"name\":\"all day\",\"startTime\":\"0000\",\"endTime\":\"2359\"}]").commit();
        next = nextAfterLogin(new Intent(context, SLoginActivity.class));
        assertEquals(BlockedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2359", next.getStringExtra("endTime"));
        // With isUnlock set, the block is skipped and the first network opens as before.
        next = nextAfterLogin(new Intent(context, SLoginActivity.class).putExtra("isUnlock", true));
        assertEquals(SocialsOpenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void profilesLogsOutToTheLoginAndRetriesAFailedPageOnce() {
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        WebView webView = profiles.findViewById(R.id.text_box);
        assertEquals("https://touch.facebook.com/bookmarks", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onReceivedError(webView, -2, "offline", "https://touch.facebook.com/bookmarks?x");
        // The first failure reloads exactly the address that failed, query string included.
        assertEquals("https://touch.facebook.com/bookmarks?x", shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, -2, "offline", "https://touch.facebook.com/bookmarks?x");
        // The second failure of the same address ends the retries, and the page is hidden.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Reaching this home address is taken as a sign-out: the screen sets logout_messenger,
        // starts the login screen and finishes itself.
        client.shouldOverrideUrlLoading(webView, "https://m.facebook.com/home.php");
        Intent next = shadowOf(profiles).getNextStartedActivity();
        assertEquals(SLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("logout_messenger", false));
        assertTrue(profiles.isFinishing());
    }

    @Test
    public void sharedLinkGoesToTheComposerAndASharedImageToThePagesPicker() {
        Intent link = new Intent(context, SharerImageActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.org/a b");
        SharerImageActivity sharer = Robolectric.buildActivity(SharerImageActivity.class, link).setup().get();
        WebView webView = sharer.findViewById(R.id.webView);
        // Worked example: the shared text is form-encoded into the composer address, so ':'
        // becomes %3A, '/' becomes %2F and the space becomes '+'.
        assertEquals("https://mbasic.facebook.com/composer/?text=https%3A%2F%2Fexample.org%2Fa+b",
                shadowOf(webView).getLastLoadedUrl());

        sharer.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link"));
        // Text with no link in it loads the plain home page instead of the composer.
        assertEquals("https://touch.facebook.com/", shadowOf(webView).getLastLoadedUrl());

        Uri image = Uri.parse("content://media/external/images/1");
        sharer.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image));
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.facebook.com/");
        // For a shared image, the finished page is sent script that calls back into the activity's
        // switchState.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("Checker.switchState()"));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // While the shared image is pending, the file chooser answers at once with that image and
        // starts no activity.
        chrome.onShowFileChooser(webView, callback, params);
        assertEquals(image, picked[0][0]);
        assertEquals(null, shadowOf(sharer).getNextStartedActivity());

        // After switchState, the chooser request is passed to a system chooser instead of being
        // answered with the image.
        sharer.switchState();
        chrome.onShowFileChooser(webView, callback, params);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(sharer).getNextStartedActivity().getAction());

        // a link with no host is handed to another app
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:12345"));
        // The address without a host is the data of the started intent.
        assertEquals("sms:12345", shadowOf(sharer).getNextStartedActivity().getDataString());
    }
}
