package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call link opens the call page of its peer; a load error is retried once, then the page gives way to the refresh bar. */
@RunWith(RobolectricTestRunner.class)
public class MessagesCallActivityTest {

    @Test
    public void anAudioCallOpensItsPeersCallPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesCallActivity.class)
                .putExtra("LINK", "https://www.messenger.com/t/100").putExtra("TYPE", "AUDIO");
        MessagesCallActivity activity = Robolectric.buildActivity(MessagesCallActivity.class, intent).setup().get();
        WebView webView = activity.getWebView();
        String callUrl = "https://www.messenger.com/videocall/incall/?peer_id=100&audio_only=true";
        assertEquals(callUrl, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", callUrl);
        assertEquals(View.VISIBLE, webView.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", callUrl);
        assertEquals(View.INVISIBLE, webView.getVisibility());
    }
}
