/*
 * Drives the donation screen under Robolectric with the billing service made unbindable, then
 * follows the buy button through its dialog to the screen it starts. The static helper replaces
 * Picasso's singleton before the activity is built, so the screen's image loads are answered
 * locally instead of over the network. The order matters: Picasso must be set up and the bind made
 * to fail before setup() creates the activity.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.peldevia.maki.R;
import com.peldevia.makibase.activitiesweb.TemplateActivity;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.io.IOException;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Donation screen: without Google Play billing never comes up (nothing is bought), and the buy button offers mail or the page. */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    /**
     * Picasso for tests: addresses on this machine load as usual, fixed outside addresses (such as
     * this screen's background) answer 404 from here instead of the network.
     */
    public static void offlinePicasso() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates Picasso's content provider under this authority, as the manifest would on a
        // device, so Picasso is handed the application context before any screen asks for it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.peldevia.maki.com.squareup.picasso");
        // Built once and captured by the anonymous downloader, so every loopback request shares
        // this one real downloader.
        OkHttp3Downloader local = new OkHttp3Downloader(app);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
                @Override
                public Response load(Request request) throws IOException {
                    // Only this exact host string is passed on; any other host, including other
                    // names for this machine, gets the 404 below.
                    if (request.url().host().equals("127.0.0.1")) {
                        return local.load(request);
                    }
                    // The response is built in memory with an empty body, so Picasso sees a failed
                    // load without opening any socket.
                    return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(404).message("none")
                            .body(ResponseBody.create(null, new byte[0])).build();
                }

                // Nothing to release here, since the local downloader is not closed by this
                // downloader.
                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    @Test
    public void buyWithoutBillingOffersMailOrThePage() {
        offlinePicasso();
        // A device without Google Play: the billing service cannot be bound, so billing never becomes ready.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // setup() runs create, start and resume, so the billing connection is attempted, and
        // fails, inside this call.
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
        assertFalse(activity.billingReady);
        Button buy = activity.findViewById(R.id.buyMakiPlus);
        // The button's background tint for its current state must differ from its text colour, or
        // the label would vanish; 0 is the fallback when the tint list has no entry for that
        // state.
        assertNotEquals(buy.getBackgroundTintList().getColorForState(buy.getDrawableState(), 0), buy.getCurrentTextColor());
        buy.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.maki_plus), shadowOf(dialog).getTitle().toString());
        // The neutral button is the page choice; idling the main looper runs any start that the
        // click posted.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        // The page address reaches TemplateActivity through the LINK extra.
        assertEquals("https://m.facebook.com/examplepage/", next.getStringExtra("LINK"));
    }
}
