/*
 * Reads every activity the manifest declares from the package manager and builds each one under
 * Robolectric, with the intent its callers send. Every failure is collected before the single
 * assertion, so one run reports all screens that cannot be created. intentFor chooses the extras
 * and data by the class's simple name, and any class it does not list gets a bare explicit intent.
 */
package com.peldevia.maki;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.common.model.MediaType;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every Activity that the manifest registers exists in the build and opens from what its callers send. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    /** The intent each screen's callers send (extras and data it cannot open without). */
    static Intent intentFor(Context context, Class<?> type) {
        // The intent is explicit and names the class, so no intent filter has to match; only the
        // extras and data added below vary.
        Intent intent = new Intent(context, type);
        // Matching is by simple name, so two activities with the same simple name in different
        // packages would get the same extras; an unlisted name falls through to default.
        switch (type.getSimpleName()) {
            case "MakiBrowser":
            case "SocialsOpenActivity":
                return intent.setData(Uri.parse("https://touch.facebook.com/groups"));
            case "SocialsTemplateActivity":
            case "TemplateActivity":
                return intent.putExtra("LINK", "https://touch.facebook.com/groups");
            case "SharerFacebookActivity":
                return intent.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://example.org/page");
            case "CallActivity":
                // TYPE goes in here as a MediaType enum value, not as a string.
                return intent.putExtra("LINK", "https://www.messenger.com/t/100").putExtra("TYPE", MediaType.AUDIO);
            case "SettingsActivity":
                return intent.putExtra("type", "general").putExtra("title", "General");
            case "FavoritesActivity":
                return intent.putExtra("preferenceKey", "simple_pins");
            case "BlockedActivity":
                return intent.putExtra("startTime", "2200").putExtra("endTime", "0600");
            case "MessagesCallActivity":
                return intent.putExtra("LINK", "https://www.messenger.com/t/100").putExtra("TYPE", "AUDIO");
            case "MessagesActivity":
                return intent.putExtra("LINK", "https://www.messenger.com/requests");
            case "PhotoViewerTap":
                return intent.putExtra("url", "https://127.0.0.1:1/photo.jpg");
            case "Photo":
                return intent.putExtra("link", "https://127.0.0.1:1/photo.jpg");
            case "ArticleActivity":
                return intent.setData(Uri.parse("https://news.example/a")).putExtra("com.peldevia.articles.extra.EXTRA_TEXT_SIZE", 15);
            case "ImageViewActivity":
                return intent.setData(Uri.parse("https://127.0.0.1:1/photo.jpg"));
            default:
                return intent;
        }
    }

    @Test
    public void everyActivityOfTheManifestCanBeCreated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Picasso with its provider; fixed outside image addresses answer from the test, not the network.
        com.peldevia.makilite.activities.DonationActivityTest.offlinePicasso();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The count only guards against an empty or unreadable activity list; the exact number is
        // not checked.
        assertTrue(activities.length > 20);
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : activities) {
            // Class.forName runs outside the try, so a manifest entry whose class is absent from
            // the build stops the whole test at once instead of being collected.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // create() runs only onCreate; start, resume and the later lifecycle steps are not
                // exercised here.
                assertNotNull(Robolectric.buildActivity(type, intentFor(context, type)).create().get());
            } catch (Throwable e) {
                // The catch takes Throwable, so errors as well as exceptions, such as a missing
                // resource or a failed class initialisation, are recorded and the loop goes on.
                failed.append(info.name).append(": ").append(e).append('\n');
            }
        }
        // The collected names and causes, one per line, become the assertion message.
        assertTrue(failed.toString(), failed.length() == 0);
    }
}
