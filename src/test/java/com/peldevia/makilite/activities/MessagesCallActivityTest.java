/*
 * Starts the call screen from an intent carrying a LINK and a TYPE extra, and checks the call
 * address it derives. The test then calls the WebView's client and chrome client by hand, as the
 * WebView would, to show that subresource errors are ignored, that main-page errors are counted,
 * and that a microphone request waits for the runtime permission. The permission answer goes
 * through PhotoTest.answer, so this test relies on the activity asking for it with
 * requestPermissions.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A call link opens the call page of its peer; a load error is retried once, then the page gives way to the refresh bar. */
@RunWith(RobolectricTestRunner.class)
public class MessagesCallActivityTest {

    @Test
    public void anAudioCallOpensItsPeersCallPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesCallActivity.class)
                .putExtra("LINK", "https://www.messenger.com/t/100").putExtra("TYPE", "AUDIO");
        MessagesCallActivity activity = Robolectric.buildActivity(MessagesCallActivity.class, intent).setup().get();
        WebView webView = activity.getWebView();
        // Worked example: the trailing 100 of the link becomes peer_id=100, and TYPE "AUDIO"
        // becomes audio_only=true.
        String callUrl = "https://www.messenger.com/videocall/incall/?peer_id=100&audio_only=true";
        assertEquals(callUrl, shadowOf(webView).getLastLoadedUrl());

        // The clients are taken from the shadow so that error and permission callbacks can be
        // driven without a real page load.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a picture of the page that fails to load leaves the call page alone
        WebResourceRequest picture = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://www.messenger.com/pixel.gif"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceError refused = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "refused"; }
        };
        client.onReceivedError(webView, picture, refused);
        client.onReceivedError(webView, picture, refused);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // No reload happened: the last loaded address is still the call page.
        assertEquals(callUrl, shadowOf(webView).getLastLoadedUrl());

        // The older four-argument overload stands for a main-page failure. Even after the two
        // subresource errors, this first failure only retries, so subresource errors do not count
        // toward the limit.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", callUrl);
        assertEquals(View.VISIBLE, webView.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", callUrl);
        // The second main-page failure uses up the single retry, and the page is hidden so the
        // refresh bar can take its place.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // the page asks for the microphone; granted in the system dialog, the page gets it
        List<String[]> granted = new ArrayList<>();
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://www.messenger.com/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted.add(resources); }
            @Override public void deny() { }
        });
        // Nothing is granted yet, because the request waits on the runtime permission dialog.
        assertEquals(0, granted.size());
        PhotoTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, granted.size());
        // The page is granted exactly the resource it asked for.
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, granted.get(0));
    }
}
