/*
 * Exercises MessengerActivity, MessengerProfileActivity and CallActivity under Robolectric. The
 * tests set the LINK extra, plus ORIG and NAME for the profile. They then check loaded URLs,
 * cookies and preferences, bottom sheet items, the service and activities the profile menu starts,
 * and the call screen's wake lock and back confirmation. The third test chains screens: the intent
 * the profile menu starts for an audio call is the one used to build CallActivity, so its extras
 * decide the call URL.
 */
package com.peldevia.makibase.activitiesweb.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.common.model.MediaType;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.maki.R;
import com.peldevia.makibase.heads.HeadsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The messenger screen, a messenger profile's menu and the call screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessengerScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * A conversation URL whose last segment, 55, comes back as peer_id in the call URL.
     */
    private static final String PEER = "https://www.messenger.com/t/55";

    @Test
    public void afterALogoutMessengerStartsWithoutCookies() {
        // logout_messenger, committed before setup, makes the screen clear messenger cookies, load
        // the site root instead of LINK and reset the flag.
        prefs.edit().putBoolean("logout_messenger", true).commit();
        CookieManager.getInstance().setCookie("https://messenger.com", "c_user=1");
        MessengerActivity activity = Robolectric.buildActivity(MessengerActivity.class,
                new Intent(context, MessengerActivity.class).putExtra("LINK", PEER)).setup().get();
        assertEquals("https://messenger.com/", shadowOf(activity.getWebView()).getLastLoadedUrl());
        // getCookie returns null only when no cookie is left for that URL.
        assertNull(CookieManager.getInstance().getCookie("https://messenger.com"));
        // Reading with default true means that false proves the screen stored false, rather than
        // removing the key.
        assertFalse(prefs.getBoolean("logout_messenger", true));
    }

    @Test
    public void theShortcutMadeInAConversationOpensThatConversation() {
        MessengerActivity activity = Robolectric.buildActivity(MessengerActivity.class,
                new Intent(context, MessengerActivity.class).putExtra("LINK", PEER)).setup().get();
        // Loads the conversation so that it is the current page the shortcut item reads.
        activity.getWebView().loadUrl(PEER);
        shadowOf(activity).clickMenuItem(R.id.maki_overflow);
        BottomSheetLayout sheetLayout = activity.findViewById(R.id.bottomsheet);
        // Depends on the view order: the sheet is the last child of the bottomsheet layout, and
        // its list is the sheet's second child.
        ListView items = (ListView) ((MenuSheetView) sheetLayout.getChildAt(sheetLayout.getChildCount() - 1)).getChildAt(1);
        // Position 3 of the list must hold the shortcut item, or the click below hits another
        // item.
        assertEquals(R.id.shortcut, ((MenuItem) items.getAdapter().getItem(3)).getItemId());
        items.performItemClick(null, 3, 3);
        // The shortcut dialog fragment is added by a transaction that runs only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog receives the conversation URL as its webViewURL argument.
        assertEquals(PEER, activity.getSupportFragmentManager().findFragmentByTag("shortcut").getArguments().getString("webViewURL"));
    }

    @Test
    public void theProfileMenuOpensAHeadAndCallsAndTheCallAsksBeforeEnding() {
        Intent profile = new Intent(context, MessengerProfileActivity.class)
                .putExtra("LINK", PEER).putExtra("ORIG", PEER).putExtra("NAME", "Ann");
        // The page loads LINK, and the menu name view shows the NAME extra.
        MessengerProfileActivity activity = Robolectric.buildActivity(MessengerProfileActivity.class, profile).setup().get();
        assertEquals(PEER, shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.profile_name_menu)).getText().toString());

        // chat head: the service gets the conversation, and the overlay permission is asked for
        shadowOf(activity).clickMenuItem(R.id.maki_heads);
        // The heads tap starts HeadsService and leaves the conversation URL in its static
        // pendingUrl field.
        assertEquals(HeadsService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        assertEquals(PEER, HeadsService.pendingUrl);
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // back from that screen without granting: the next tap asks again
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).clickMenuItem(R.id.maki_heads);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // calls: the microphone / camera permission first, then the call screen
        shadowOf(activity).clickMenuItem(R.id.maki_call);
        // Without RECORD_AUDIO the call item only requests it, listed first, and starts nothing,
        // since the next started activity is the video one.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        shadowOf(activity).clickMenuItem(R.id.maki_video);
        // maki_video starts the call screen with TYPE VIDEO, and maki_call below gives TYPE AUDIO.
        assertEquals(MediaType.VIDEO, shadowOf(activity).getNextStartedActivity().getSerializableExtra("TYPE"));
        shadowOf(activity).clickMenuItem(R.id.maki_call);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(MediaType.AUDIO, call.getSerializableExtra("TYPE"));

        // The intent from the profile menu is reused to build the call screen, so LINK and TYPE
        // come from that menu.
        CallActivity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        WebView webView = callActivity.getWebView();
        // peer_id 55 comes from the /t/55 of the conversation URL, and audio_only=true from TYPE
        // AUDIO.
        assertEquals("https://www.messenger.com/videocall/incall/?peer_id=55&audio_only=true",
                shadowOf(webView).getLastLoadedUrl());
        // The call screen holds a wake lock while it is open.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the call page gets its style from the screen's listener
        shadowOf(webView).getWebViewClient().onPageFinished(webView, call.getStringExtra("LINK"));
        // Checks only that some script was evaluated, not what it contains.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript() != null);
        // Back does not end the call at once; it shows a confirmation dialog and the screen stays
        // open.
        callActivity.onBackPressed();
        assertFalse(callActivity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish that the positive button triggers is checked only after the main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callActivity.isFinishing());
    }
}
