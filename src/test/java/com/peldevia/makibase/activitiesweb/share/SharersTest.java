/*
 * Robolectric tests for the three text sharers. Each test builds an ACTION_SEND text/plain intent
 * with send and starts the activity through Robolectric. It then checks the activity through the
 * WebView shadow: the URL it loaded, the JavaScript it evaluated, and how its WebViewClient and
 * WebChromeClient answer callbacks that the test calls by hand. Toasts and isFinishing show what
 * the user was told and whether the screen closed. The first test checks that the manifest
 * resolves all three sharers for a plain-text share.
 */
package com.peldevia.makibase.activitiesweb.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldevia.maki.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Text shared from another app (ACTION_SEND text/plain) to Facebook, Twitter or a Messenger thread. */
@RunWith(RobolectricTestRunner.class)
public class SharersTest {
    /**
     * The Robolectric application, used to build the intents, read the string resources that
     * toasts are compared with, and query the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an explicit intent for one sharer that carries the same action, type and EXTRA_TEXT
     * another app would send, so the activity takes its share path.
     */
    private Intent send(Class<?> screen, String text) {
        return new Intent(context, screen).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Returns the WebViewClient the activity installed, read through the shadow, so tests can fire
     * page callbacks such as shouldOverrideUrlLoading or onPageFinished directly.
     */
    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void theManifestOffersTheThreeSharers() {
        // MATCH_DEFAULT_ONLY keeps only activities whose filters carry the default category, which
        // is what an implicit share from another app can reach.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), PackageManager.MATCH_DEFAULT_ONLY);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : found) names.add(info.activityInfo.name);
        // The resolved names are the failure message, so a missing sharer shows what did resolve
        // instead.
        assertTrue(names.toString(), names.contains(SharerFacebookActivity.class.getName())
                && names.contains(SharerTwitterActivity.class.getName())
                && names.contains(SharerMessagesActivity.class.getName()));
    }

    @Test
    public void facebookSharesTheLinkInTheTextAndClosesWhenDone() {
        SharerFacebookActivity activity = Robolectric.buildActivity(SharerFacebookActivity.class,
                send(SharerFacebookActivity.class, "Read this https://example.org/a?b=1&c=2")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Only the link is shared, and the preceding words are dropped. The whole link is
        // percent-encoded as the u parameter: ':' becomes %3A, '/' %2F, '?' %3F, '=' %3D and '&'
        // %26, so its own query cannot split the sharer's query.
        assertEquals("https://touch.facebook.com/sharer.php?u=https%3A%2F%2Fexample.org%2Fa%3Fb%3D1%26c%3D2",
                shadowOf(webView).getLastLoadedUrl());
        // a cancelled permission request (no results) is told as denied
        activity.onRequestPermissionsResult(activity.permissionRequestCode, new String[0], new int[0]);
        assertEquals(context.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // location: only for the site shared to
        boolean[] located = {true, false};
        // Each callback stores the allow flag it receives. Slot 0 starts true, so false afterwards
        // proves a denial was given. Slot 1 starts false, so true proves a grant.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://ads.example", (o, allow, r) -> located[0] = allow);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://touch.facebook.com", (o, allow, r) -> located[1] = allow);
        assertFalse(located[0]);
        assertTrue(located[1]);
        // Loading the home page counts as the share being finished: a done toast appears and the
        // activity closes.
        client(webView).shouldOverrideUrlLoading(webView, "https://touch.facebook.com/home.php");
        assertEquals(context.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // text without a link: told so, and nothing is loaded
        SharerFacebookActivity noLink = Robolectric.buildActivity(SharerFacebookActivity.class,
                send(SharerFacebookActivity.class, "just words")).create().get();
        assertEquals(context.getString(R.string.facebook_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(noLink.isFinishing());
        assertNull(shadowOf((WebView) noLink.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void twitterOpensATweetOfTheTextAndClosesWhenSent() {
        SharerTwitterActivity activity = Robolectric.buildActivity(SharerTwitterActivity.class,
                send(SharerTwitterActivity.class, "hi & bye")).setup().get();
        WebView webView = activity.getWebView();
        // "hi & bye" is encoded with %20 for each space (not '+') and %26 for the ampersand, so
        // the tweet text keeps its literal '&'.
        assertEquals("https://twitter.com/intent/tweet?text=hi%20%26%20bye", shadowOf(webView).getLastLoadedUrl());
        // Reaching the complete intent page is taken as the tweet having been sent.
        client(webView).shouldOverrideUrlLoading(webView, "https://twitter.com/intent/tweet/complete");
        assertEquals(context.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessengerThreadGetsTheTextOnce() {
        SharerMessagesActivity activity = Robolectric.buildActivity(SharerMessagesActivity.class,
                send(SharerMessagesActivity.class, "  say \"hi\"  ")).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The messages list loads first, whatever the text; the text waits for a conversation
        // page.
        assertEquals("https://touch.facebook.com/messages", shadowOf(webView).getLastLoadedUrl());
        client(webView).onPageFinished(webView, "https://touch.facebook.com/messages/read/?tid=1");
        // The injected value is the trimmed text quoted as a JSON string, so its inner double
        // quotes arrive escaped and cannot end the script's string.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
                .contains("messagesInput.value = " + JSONObject.quote("say \"hi\"") + ";"));
        // Evaluating a marker script, then finishing a second conversation page, shows the text is
        // not injected again: the last evaluated script is still the marker.
        webView.evaluateJavascript("other", null);
        client(webView).onPageFinished(webView, "https://touch.facebook.com/messages/read/?tid=2");
        assertEquals("other", shadowOf(webView).getLastEvaluatedJavascript());

        // a text share without any text still opens the messages
        SharerMessagesActivity noText = Robolectric.buildActivity(SharerMessagesActivity.class,
                new Intent(context, SharerMessagesActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")).setup().get();
        assertEquals("https://touch.facebook.com/messages",
                shadowOf((WebView) noText.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
