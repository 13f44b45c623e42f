/*
 * Checks where the WebView clients of TemplateActivity and MessengerActivity send the URLs a page
 * asks for. It also checks how FullscreenChromeClient handles full screen video, permission
 * requests, geolocation and file uploads. The tests call the client methods directly on the shadow
 * WebView and read the results from Robolectric's queue of started activities, the DownloadManager
 * shadow, the last permission request and the latest dialog. Other apps exist only as intent
 * filters registered with the shadow package manager, so they must be installed before a link is
 * routed. MediaStand is registered under the MediaStore authority for the camera upload path.
 */
package com.peldevia.makibase.activitiesweb;

import static com.peldevia.makibase.activitiesweb.WebScreens.client;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.webview.FullscreenChromeClient;

import com.peldevia.makibase.activitiesweb.messenger.MessengerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The program's WebView clients route what a page asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Another app that opens the links of this scheme (and host). */
    private void installAppFor(String scheme, String host) {
        // The class name ends in the scheme, so the tel and https registrations become two
        // distinct activities of package com.other.
        ComponentName other = new ComponentName("com.other", "com.other.Open" + scheme);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        // A null host lets the filter match every URL of the scheme; with a host, only that
        // authority matches, on any port, since the port is null.
        if (host != null) filter.addDataAuthority(host, null);
        // The activity must be known to the shadow package manager before a filter can be attached
        // to it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    /** The system media store's scan call, which the platform uses for a file:// camera output. */
    public static class MediaStand extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        /**
         * onCreate must return true for the provider to count as loaded; the other operations just
         * return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A fully set up template screen on touch.facebook.com, whose WebView client and chrome client
     * the tests drive.
     */
    private TemplateActivity page() {
        return Robolectric.buildActivity(TemplateActivity.class, new Intent(context, TemplateActivity.class)
                .putExtra("LINK", "https://touch.facebook.com/")).setup().get();
    }

    @Test
    public void linksGoToMessengerOtherAppsDownloadsOrTheBrowser() {
        // maki_browser makes outside links start MakiBrowser, as checked for the fallback and
        // example.org links below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("browser_preference", "maki_browser").commit();
        // Both apps are registered before page() so that tel: and play.google.com links can
        // resolve to com.other when the client looks them up.
        installAppFor("tel", null);
        installAppFor("https", "play.google.com");
        TemplateActivity activity = page();
        ShadowActivity shadow = shadowOf(activity);
        WebView webView = activity.getWebView();
        WebViewClient client = client(webView);

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.me/ann"));
        Intent messenger = shadow.getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), messenger.getComponent().getClassName());
        assertEquals("https://www.messenger.com/t/ann", messenger.getStringExtra("LINK"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertEquals("tel:123", shadow.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=x"));
        // resolveActivity on the started intent picks com.other, which only the play.google.com
        // filter installed above can match.
        assertEquals("com.other", shadow.getNextStartedActivity().resolveActivity(context.getPackageManager()).getPackageName());
        // no app for the intent: its browser_fallback_url, opened as the browser setting says
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "intent://scan/#Intent;scheme=zxing;package=com.none;S.browser_fallback_url=https%3A%2F%2Fexample.org%2Fscan;end"));
        Intent fallback = shadow.getNextStartedActivity();
        assertEquals(MakiBrowser.class.getName(), fallback.getComponent().getClassName());
        assertEquals("https://example.org/scan", fallback.getDataString());

        // A .pdf link is not loaded but queued as exactly one DownloadManager request.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/file.pdf"));
        assertEquals(1, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // The template's own host stays in the WebView (false), while example.org is sent to
        // MakiBrowser.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://touch.facebook.com/groups"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/page"));
        assertEquals(MakiBrowser.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // the messenger client keeps messenger pages and hands hostless links on
        MessengerActivity messengerScreen = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        // This screen was built without an intent, so it has no LINK extra; only its WebView
        // client is used here.
        WebView messengerView = messengerScreen.getWebView();
        assertFalse(client(messengerView).shouldOverrideUrlLoading(messengerView, "https://www.messenger.com/t/1"));
        assertTrue(client(messengerView).shouldOverrideUrlLoading(messengerView, "tel:456"));
        // The tel: link goes to another app with the link as data, read through the application's
        // shadow.
        assertEquals("tel:456", shadowOf(context).getNextStartedActivity().getDataString());
        // a page whose path merely holds "png" is a link, not a photo
        assertTrue(client(messengerView).shouldOverrideUrlLoading(messengerView, "https://example.org/png-guide"));
        // The path only contains png, so the link goes to MakiBrowser as a page rather than being
        // handled as a photo.
        Intent guide = shadowOf(context).getNextStartedActivity();
        assertEquals("https://example.org/png-guide", guide.getDataString());
        assertEquals(MakiBrowser.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void theChromeClientShowsVideosFullScreenUploadsAndAsksForPermissions() {
        TemplateActivity activity = page();
        WebView webView = activity.getWebView();
        // The cast checks that the screen installs a FullscreenChromeClient, whose
        // fullscreenDialog and cameraImageUri fields are read directly below.
        FullscreenChromeClient chrome = (FullscreenChromeClient) shadowOf(webView).getWebChromeClient();

        boolean[] hidden = {false};
        // The callback records that onHideCustomView also tells the page its custom view is gone,
        // besides closing the dialog.
        chrome.onShowCustomView(new FrameLayout(activity), () -> hidden[0] = true);
        assertTrue(chrome.fullscreenDialog.isShowing());
        chrome.onHideCustomView();
        assertFalse(chrome.fullscreenDialog.isShowing());
        assertTrue(hidden[0]);

        // microphone and camera: asked for, then granted once
        List<String[]> granted = new ArrayList<>();
        // A page on messenger.com asks for audio and video capture; grant records each granted
        // array and deny does nothing.
        PermissionRequest call = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://www.messenger.com"); }
            @Override public String[] getResources() {
                return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE};
            }
            @Override public void grant(String[] resources) { granted.add(resources); }
            @Override public void deny() { }
        };
        // Without the app permissions, the request only asks the user for RECORD_AUDIO and CAMERA,
        // in that order, and grants nothing yet.
        chrome.onPermissionRequest(call);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permissions are held, the same request is granted with both resources, so
        // granted holds one entry of length 2.
        chrome.onPermissionRequest(call);
        assertEquals(1, granted.size());
        assertEquals(2, granted.get(0).length);

        boolean[] located = {false};
        // The callback stores the allow flag, which stays false until the positive button is
        // clicked.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> located[0] = allow);
        // location waits for the user's answer to the dialog
        assertFalse(located[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(located[0]);

        // Set up before any chooser is opened, so the camera path finds a provider under the
        // MediaStore authority.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
        // a file upload: a chooser with the camera, and the picked file goes back to the page
        Uri[][] picked = {null};
        // true tells the WebView that the client will answer the callback; the chooser is started
        // for a result.
        assertTrue(chrome.onShowFileChooser(webView, value -> picked[0] = value, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The first of EXTRA_INITIAL_INTENTS is the camera capture intent, offered next to the
        // file picker.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/1")));
        assertNotNull(picked[0]);
        assertEquals("content://files/1", picked[0][0].toString());
        // a camera that answers OK with an empty intent: the photo it was told to write goes back
        assertTrue(chrome.onShowFileChooser(webView, value -> picked[0] = value, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result with no data: the callback gets the cameraImageUri the chrome client made
        // for this chooser, a .jpg file.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(picked[0]);
        assertEquals(chrome.cameraImageUri, picked[0][0]);
        assertTrue(picked[0][0].getPath().endsWith(".jpg"));
    }
}
